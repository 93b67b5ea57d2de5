/*
 * Groups preference name and key strings as compile-time constants, reachable without creating an
 * instance.
 */
package inc.behindmask.lovesms.data.preference

class PrefConstants {

    companion object {

        const val PREF_NAME = "love_sms"
        const val IS_FIRST_OPEN = "is_first_open"
        const val ASKED_TO_RATE = "asked_to_rate"
    }
}
