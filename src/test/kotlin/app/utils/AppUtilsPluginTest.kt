/*
 * Calls the app_utils plugin classes over their method channels and checks their replies and the
 * activity starts they queue with Robolectric. Host's device has viewers for http, https and
 * market links. The tests add or remove viewers to steer openMarket between a pinned store, the
 * default one and a web page.
 */
package app.utils

import android.content.ComponentName
import android.content.Intent
import example.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Both versions of the app_utils plugin, each attached through its registerWith. */
@RunWith(RobolectricTestRunner::class)
class AppUtilsPluginTest {
    private val host = Host.start()
    /**
     * Host.attach gets each of these through its registerWith, with a Registrar over the activity.
     */
    private val starts = listOf("app.utils.AppUtilsPlugin", "com.evrarel.app_utils.AppUtilsPlugin")

    /**
     * Pops the oldest queued start, or null when none is left, so each test reads starts in the
     * order the calls made them.
     */
    private fun nextStart(): Intent? = shadowOf(host.activity.application).nextStartedActivity

    @Test
    fun isAppInstalledIsTrueOnlyForAnInstalledPackage() {
        for (start in starts) {
            // com.android.vending counts as installed because Host's init adds a viewer activity
            // for it; an unknown, empty or absent pkgName answers false.
            assertEquals(true, host.call(start, "isAppInstalled", mapOf("pkgName" to "com.android.vending")))
            assertEquals(false, host.call(start, "isAppInstalled", mapOf("pkgName" to "com.example.missing")))
            assertEquals(false, host.call(start, "isAppInstalled", mapOf("pkgName" to "")))
            assertEquals(false, host.call(start, "isAppInstalled"))
        }
    }

    @Test
    fun launchAppStartsTheLaunchIntentInANewTaskOrAnswersFalse() {
        for (start in starts) {
            // com.evrarel.example is this test app's own package, and its launch intent points at
            // MainActivity.
            assertEquals(true, host.call(start, "launchApp", mapOf("pkgName" to "com.evrarel.example")))
            val launch = nextStart()!!
            assertEquals(ComponentName("com.evrarel.example", "example.MainActivity"), launch.component)
            // The flags are exactly FLAG_ACTIVITY_NEW_TASK, with no other flag set.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, launch.flags)
            // Installed, but with no launcher activity.
            assertEquals(false, host.call(start, "launchApp", mapOf("pkgName" to "com.android.vending")))
            assertEquals(false, host.call(start, "launchApp", mapOf("pkgName" to "")))
            // Neither launch that answered false queued a start.
            assertNull(nextStart())
            assertSame(Host.NotImplemented, host.call(start, "launchApps"))
        }
    }

    @Test
    fun openMarketOpensTheStoreLinkOfTheGivenPackageOrTheAppsOwn() {
        for (start in starts) {
            val arguments = mapOf("package" to "com.other.app", "argName" to "referrer", "argValue" to "x")
            // openMarket replies null and starts a view of a market link of the form
            // details?id=<package>&<argName>=<argValue>, not pinned to any package.
            assertNull(host.call(start, "openMarket", arguments))
            val market = nextStart()!!
            assertEquals(Intent.ACTION_VIEW, market.action)
            assertEquals("market://details?id=com.other.app&referrer=x", market.dataString)
            assertNull(market.`package`)
            // With no arguments the link names the app's own package and carries no extra
            // parameter.
            host.call(start, "openMarket")
            assertEquals("market://details?id=com.evrarel.example", nextStart()!!.dataString)
        }
    }

    @Test
    fun openMarketPinsTheHuaweiStoreWhereItIsInstalled() {
        // Installs a viewer for market links; with isHuaWeiVersion set the start is pinned to it,
        // while the link still names the app's own package and leaves appId out.
        host.addViewer("com.huawei.appmarket", "market")
        for (start in starts) {
            host.call(start, "openMarket", mapOf("isHuaWeiVersion" to true, "appId" to "42"))
            val market = nextStart()!!
            assertEquals("com.huawei.appmarket", market.`package`)
            assertEquals("market://details?id=com.evrarel.example", market.dataString)
        }
    }

    @Test
    fun openMarketOpensTheWebPageWhenNoStoreTakesTheLink() {
        // Once this market viewer is removed, Host makes an unresolved start fail, so the market
        // link cannot start. openMarket then starts a web store page with the same parameters. In
        // the isHuaWeiVersion case it starts a gallery page whose ID is C followed by appId.
        shadowOf(host.activity.packageManager).removeActivity(ComponentName("com.android.vending", "com.android.vending.View"))
        for (start in starts) {
            host.call(start, "openMarket", mapOf("package" to "com.other.app", "argName" to "a", "argValue" to "b"))
            assertEquals("https://play.google.com/store/apps/details?id=com.other.app&a=b", nextStart()!!.dataString)
            host.call(start, "openMarket", mapOf("package" to "com.other.app", "isHuaWeiVersion" to true, "appId" to "42"))
            assertEquals("https://appgallery.huawei.com/#/app/C42", nextStart()!!.dataString)
            // Only the two web links were queued; the market starts that failed left nothing
            // behind.
            assertNull(nextStart())
        }
    }
}
