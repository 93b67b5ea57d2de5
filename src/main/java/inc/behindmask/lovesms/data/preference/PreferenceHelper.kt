/*
 * Gets the preferences through App.getInstance() on every call, so it works only after
 * App.onCreate has run. Writes go through apply, which updates memory at once and saves to disk in
 * the background.
 */
package inc.behindmask.lovesms.data.preference

import android.content.Context
import android.content.SharedPreferences

import inc.behindmask.lovesms.app.App

/**
 * Reads and writes values in the preferences file PrefConstants.PREF_NAME.
 */
object PreferenceHelper {

    private val preferences: SharedPreferences
        get() = App.getInstance().getSharedPreferences(PrefConstants.PREF_NAME, Context.MODE_PRIVATE)

    fun getBoolean(key: String, defaultValue: Boolean) = preferences.getBoolean(key, defaultValue)

    fun put(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()
}
