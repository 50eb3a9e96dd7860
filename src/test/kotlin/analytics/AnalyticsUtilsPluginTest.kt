/*
 * Checks that the analytics plugin answers getPlatformVersion and replies notImplemented to
 * another method, which Host reports as its NotImplemented object, hence assertSame.
 */
package analytics

import example.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsUtilsPluginTest {

    @Test
    fun answersThePlatformVersionAndNothingElse() {
        val host = Host.start()
        assertEquals("Android 15", host.call("analytics.AnalyticsUtilsPlugin", "getPlatformVersion"))
        assertSame(Host.NotImplemented, host.call("analytics.AnalyticsUtilsPlugin", "getBatteryLevel"))
    }
}
