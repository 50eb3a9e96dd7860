/*
 * Checks AppUtils' meta-data and screen helpers on screens set by Robolectric qualifiers, where
 * pixels are dp times the density: 1 at mdpi, 2 at xhdpi, 3 at xxhdpi.
 */
package com.evrarel.facebook_ads

import example.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class AppUtilsTest {
    private val ctx = Host.start().activity

    @Test
    fun ttAppIdAndNameComeFromTheMetaDataOrAreEmpty() {
        assertEquals("5001121", AppUtils.getTTAppId(ctx))
        assertEquals("Example", AppUtils.getTTAppName(ctx))
        // Clearing the app's meta-data bundle turns both values into empty strings rather than
        // null.
        shadowOf(ctx.packageManager).getInternalMutablePackageInfo(ctx.packageName).applicationInfo!!.metaData.clear()
        assertEquals("", AppUtils.getTTAppId(ctx))
        assertEquals("", AppUtils.getTTAppName(ctx))
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp-mdpi")
    fun onANarrowScreenTheAdTakesTheWidthLessItsMargins() {
        assertEquals(listOf(320, 470, 160), listOf(AppUtils.getScreenWidth(ctx), AppUtils.getScreenHeight(ctx), AppUtils.getScreenDensityDpi(ctx)))
        assertEquals(1f, AppUtils.getScreenDensity(ctx))
        // 288 is 320 less 32dp; at density 1 pixels and dp agree, so both widths are 288.
        assertEquals(288, AppUtils.getAdWidth(ctx))
        assertEquals(288f, AppUtils.getAdWidthX(ctx))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    fun onAMidSizedScreenTheAdIs350dp() {
        assertEquals(listOf(1233, 2673, 480), listOf(AppUtils.getScreenWidth(ctx), AppUtils.getScreenHeight(ctx), AppUtils.getScreenDensityDpi(ctx)))
        // 411dp is 1233 px at density 3, and the 350dp ad width is 1050 px.
        assertEquals(1050, AppUtils.getAdWidth(ctx))
        assertEquals(350f, AppUtils.getAdWidthX(ctx))
        assertEquals(30, AppUtils.dp2px(ctx, 10f))
        // 10dp is 30 px; 31 px is 10.33dp, which gives 10.
        assertEquals(10, AppUtils.px2dp(ctx, 31f))
    }

    @Test
    @Config(qualifiers = "w960dp-h600dp-land-xhdpi")
    fun onAWideScreenTheAdTakesSevenTenthsOfTheShorterSide() {
        assertEquals(1920, AppUtils.getScreenWidth(ctx))
        // 960dp is 1920 px at density 2; the ad is 398dp, which is 796 px.
        assertEquals(796, AppUtils.getAdWidth(ctx))
        assertEquals(398f, AppUtils.getAdWidthX(ctx))
    }
}
