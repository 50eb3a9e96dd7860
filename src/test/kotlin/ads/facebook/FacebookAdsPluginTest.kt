/*
 * Drives the facebook_ads plugin classes through Host as Dart would. Each test walks every start
 * and, for ads, every kind. It compares the events the plugin sent with the expected ones. An ad
 * is made by a new…Ad call whose reply is a tag, and later load, show, validity and destroy calls
 * name it by that tag. Within a test a start stays attached across loop turns.
 */
package ads.facebook

import example.Host
import example.Host.Event
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Both versions of the facebook_ads plugin, the newer one attached both ways. */
@RunWith(RobolectricTestRunner::class)
class FacebookAdsPluginTest {
    /**
     * A new Host for each test instance; JUnit makes one instance per test method, so plugin state
     * never carries from one test to the next.
     */
    private val host = Host.start()
    /**
     * The last two name one class, but Host.attach keys by the whole string, so the registerWith
     * form is a second, separate attachment made through a Registrar.
     */
    private val starts = listOf(
        "ads.facebook.FacebookAdsPlugin",
        "com.evrarel.facebook_ads.FacebookAdsPlugin",
        "com.evrarel.facebook_ads.FacebookAdsPlugin.registerWith",
    )

    /** Each kind of ad: its name in the method names, its type, and the actions its show sends. */
    private val kinds = listOf(
        Triple("Interstitial", "10", listOf("13", "14")),
        Triple("Rewarded", "11", listOf("13", "15", "14")),
    )

    /**
     * Every event the tests expect carries these three keys and reached the sink on the main
     * thread.
     */
    private fun event(type: String, action: String, tag: Any?) =
        Event(mapOf("type" to type, "action" to action, "tag" to tag), true)

    /**
     * Copies and then clears the collected events, so each assertion sees only what arrived after
     * the previous take.
     */
    private fun takeEvents(): List<Event> = host.events.toList().also { host.events.clear() }

    @Test
    fun answersThePlatformVersionAndThatThisIsNotTheAdsProcess() {
        for (start in starts) {
            assertEquals("Android 15", host.call(start, "getPlatformVersion"))
            assertEquals(false, host.call(start, "isInAdsProcess"))
        }
    }

    @Test
    fun adsLoadShowAndAreDestroyedByTheirTags() {
        for (start in starts) for ((kind, type, shown) in kinds) {
            val tag = host.call(start, "new${kind}Ad", mapOf("placementID" to "placement"))
            assertEquals(null, host.call(start, "load${kind}Ad", mapOf("tag" to tag)))
            // Loading sends exactly one event, with action 10 and the ad's tag.
            assertEquals(listOf(event(type, "10", tag)), takeEvents())
            assertEquals(true, host.call(start, "is${kind}AdValid", mapOf("tag" to tag)))

            assertEquals(null, host.call(start, "show${kind}Ad", mapOf("tag" to tag)))
            // show replies null, then sends the kind's actions in this order; afterwards the same
            // ad is no longer valid.
            assertEquals(shown.map { event(type, it, tag) }, takeEvents())
            assertEquals(false, host.call(start, "is${kind}AdValid", mapOf("tag" to tag)))

            host.call(start, "load${kind}Ad", mapOf("tag" to tag))
            assertEquals(null, host.call(start, "destroy${kind}Ad", mapOf("tag" to tag)))
            assertEquals(false, host.call(start, "is${kind}AdValid", mapOf("tag" to tag)))
            // Drops the events of the load made before destroy; once destroyed the tag is unknown,
            // so a later load and show send nothing.
            takeEvents()
            host.call(start, "load${kind}Ad", mapOf("tag" to tag))
            host.call(start, "show${kind}Ad", mapOf("tag" to tag))
            assertEquals(emptyList<Event>(), takeEvents())
        }
    }

    @Test
    fun eachOfTwoAdsSendsItsOwnTag() {
        for (start in starts) for ((kind, type, _) in kinds) {
            val first = host.call(start, "new${kind}Ad", mapOf("placementID" to "first"))
            val second = host.call(start, "new${kind}Ad", mapOf("placementID" to "second"))
            // Two ads of one kind get different tags; loading them in reverse order of creation
            // checks that each event carries its own ad's tag.
            assertNotEquals(first, second)
            host.call(start, "load${kind}Ad", mapOf("tag" to second))
            host.call(start, "load${kind}Ad", mapOf("tag" to first))
            assertEquals(listOf(event(type, "10", second), event(type, "10", first)), takeEvents())
        }
    }

    @Test
    fun anEmptyPlacementSendsAnErrorAndAnUnknownTagNothing() {
        for (start in starts) for ((kind, type, _) in kinds) {
            val tag = host.call(start, "new${kind}Ad", mapOf("placementID" to ""))
            host.call(start, "load${kind}Ad", mapOf("tag" to tag))
            // With an empty placement, load sends exactly one event, an error with action 11, the
            // tag and a non-empty errMsg.
            val error = takeEvents().single().value as Map<*, *>
            assertEquals(listOf(type, "11", tag), listOf(error["type"], error["action"], error["tag"]))
            assertNotEquals("", error["errMsg"])
            assertEquals(false, host.call(start, "is${kind}AdValid", mapOf("tag" to tag)))

            host.call(start, "load${kind}Ad", mapOf("tag" to "unknown"))
            // show with no tag argument at all also sends nothing.
            host.call(start, "show${kind}Ad")
            assertEquals(false, host.call(start, "is${kind}AdValid", mapOf("tag" to "unknown")))
            assertEquals(emptyList<Event>(), takeEvents())
        }
    }

    @Test
    fun sendEventXFromAnotherThreadReachesTheSinkOnTheMainThread() {
        val start = "com.evrarel.facebook_ads.FacebookAdsPlugin"
        host.attach(start)
        // sendEventX runs on a worker thread, and Host then idles the main looper; the event must
        // still reach the sink on the main thread, with only type and action in its map.
        host.invoke(start, "sendEventX", mapOf("type" to "10", "action" to "12"), onWorker = true)
        assertEquals(listOf(Event(mapOf("type" to "10", "action" to "12"), true)), host.events)
    }
}
