/*
 * Drives the unity ads plugin through Host's channel calls. A placement is ready only after
 * initializeAds with a game ID while an activity is attached, and showing it replies true and
 * sends its events. The tests take the instance from host.plugins to detach and reattach its
 * activity as a configuration change would.
 */
package ads.unity

import example.Host
import example.Host.Event
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnityAdsPluginTest {
    private val host = Host.start()
    private val start = "ads.unity.UnityAdsPlugin"
    private val placement = mapOf("placementId" to "rewardedVideo")

    /**
     * These events carry type 10 and the placement ID rather than a tag.
     */
    private fun event(action: String) =
        Event(mapOf("type" to "10", "action" to action, "placementId" to "rewardedVideo"), true)

    @Test
    fun anInitializedPlacementIsReadyAndShowsWithItsEvents() {
        assertEquals(false, host.call(start, "isUnityAdReady", placement))
        // initializeAds replies null; readiness is asked again only after it.
        assertEquals(null, host.call(start, "initializeAds", mapOf("gameId" to "1234567")))
        assertEquals(true, host.call(start, "isUnityAdReady", placement))
        // A ready placement's show replies true, then the three events below arrive in exactly
        // that order.
        assertEquals(true, host.call(start, "showUnityAd", placement))
        assertEquals(listOf(event("15"), event("14"), event("10")), host.events)
    }

    @Test
    fun anEmptyGameIdSendsAnError() {
        host.call(start, "initializeAds", mapOf("gameId" to ""))
        val error = host.events.single().value as Map<*, *>
        // An empty game ID sends one error event with action 11, an empty tag and a non-empty
        // errMsg, and leaves the placement not ready.
        assertEquals(listOf("10", "11", ""), listOf(error["type"], error["action"], error["tag"]))
        assertNotEquals("", error["errMsg"])
        assertEquals(false, host.call(start, "isUnityAdReady", placement))
    }

    @Test
    fun showAnswersFalseForAPlacementNotReadyOrWithoutAnActivity() {
        host.call(start, "initializeAds", mapOf("gameId" to "1234567"))
        // An empty placement ID is not ready, so show replies false. After detaching, even the
        // ready placement replies false. Neither attempt sends an event.
        assertEquals(false, host.call(start, "showUnityAd", mapOf("placementId" to "")))
        (host.plugins.getValue(start) as ActivityAware).onDetachedFromActivityForConfigChanges()
        assertEquals(false, host.call(start, "showUnityAd", placement))
        assertEquals(emptyList<Event>(), host.events)
    }

    @Test
    fun initializeWithoutAnActivityDoesNothingUntilTheActivityIsReattached() {
        // Attached first so that host.plugins holds the instance before it is detached.
        host.attach(start)
        val plugin = host.plugins.getValue(start) as ActivityAware
        plugin.onDetachedFromActivityForConfigChanges()
        host.call(start, "initializeAds", mapOf("gameId" to "1234567"))
        assertEquals(false, host.call(start, "isUnityAdReady", placement))
        plugin.onReattachedToActivityForConfigChanges(ActivityPluginBinding { host.activity })
        // initializeAds must be called again after reattaching, since the call made while detached
        // left the placement not ready.
        host.call(start, "initializeAds", mapOf("gameId" to "1234567"))
        assertEquals(true, host.call(start, "showUnityAd", placement))
    }
}
