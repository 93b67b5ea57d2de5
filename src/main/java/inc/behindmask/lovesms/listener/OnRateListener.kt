/*
 * Callback pair for a rating prompt: rate now or later.
 */
package inc.behindmask.lovesms.listener

interface OnRateListener {
  fun onRateLater()

  fun onRateNow()
}
