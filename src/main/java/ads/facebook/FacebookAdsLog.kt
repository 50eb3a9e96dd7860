/*
 * Logging hooks for the Facebook ads code; both methods ignore their arguments.
 */
package ads.facebook

object FacebookAdsLog {
    fun logInfo(tag: String, msg: String) {
    }

    fun logEvent(tag: String, msg: String) {
    }
}
