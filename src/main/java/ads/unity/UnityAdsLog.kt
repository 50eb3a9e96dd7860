/*
 * Logging hook for the Unity ads code; its method ignores its arguments.
 */
package ads.unity

object UnityAdsLog {
    fun logInfo(tag: String, msg: String) {
    }
}
