/*
 * Reads application manifest metadata and screen metrics, and from them derives an ad width in
 * pixels and in dp. Metadata lookups swallow failures and fall back to an empty string. Screen
 * size comes from the window manager's default display when one is available, and otherwise from
 * the resources' display metrics. The dp and px conversions round to the nearest integer by adding
 * 0.5 before truncating.
 */
package com.evrarel.facebook_ads

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Build
import android.view.WindowManager

import com.facebook.ads.AudienceNetworkAds

import kotlin.math.ceil
import kotlin.math.min

object AppUtils {

    /**
     * The default is returned in three cases: when the package lookup throws, when the application
     * has no metadata bundle, or when the key is absent from it.
     */
    private fun getMetadata(ctx: Context, key: String, defaultValue: Any): Any {
        var value = defaultValue
        try {
            val metaData = ctx.packageManager.getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA).metaData
            metaData?.let {
                value = metaData[key] ?: defaultValue
            }
        } catch (e: Exception) {
        }
        return value
    }
    
    /**
     * Gives "" on any failure, and a metadata value that is not a string comes back as its
     * toString form.
     */
    fun getTTAppId(ctx: Context): String {
        var value = ""
        try {
            val id = getMetadata(ctx, "com.bytedance.sdk.openadsdk.APPLICATION_ID", "")
            value = id.toString()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return value
    }

    fun getTTAppName(ctx: Context): String {
        var value = ""
        try {
            val id = getMetadata(ctx, "com.bytedance.sdk.openadsdk.APP_NAME", "")
            value = id.toString()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return value
    }
    
    fun isInFBAdsProcess(ctx: Context): Boolean {
        return AudienceNetworkAds.isInAdsProcess(ctx)
    }
    
    fun getScreenWidth(ctx: Context): Int {
        val mWindowManager = ctx.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        if (mWindowManager != null) {
            val point = Point()
            // On API 17 and later getRealSize includes areas taken by system decorations, while
            // getSize on older versions excludes them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mWindowManager.defaultDisplay.getRealSize(point)
            } else {
                mWindowManager.defaultDisplay.getSize(point)
            }
            return point.x
        }

        // Used only when the context yields no WindowManager.
        return ctx.resources.displayMetrics.widthPixels
    }

    fun getScreenHeight(ctx: Context): Int {
        val mWindowManager = ctx.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        if (mWindowManager != null) {
            val point = Point()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mWindowManager.defaultDisplay.getRealSize(point)
            } else {
                mWindowManager.defaultDisplay.getSize(point)
            }
            return point.y
        }

        return ctx.resources.displayMetrics.heightPixels
    }

    fun getScreenDensity(ctx: Context): Float {
        return ctx.resources.displayMetrics.density
    }

    fun getScreenDensityDpi(ctx: Context): Int {
        return ctx.resources.displayMetrics.densityDpi
    }

    /**
     * Measures the shorter screen side, so the result is the same in either orientation. At
     * density 2.0 with 720 px, dpWidth is 360 and the width is 720 - 2*32 = 656. With 900 px,
     * dpWidth is 450, so the width is dp2px(350) = 700. With 1200 px, dpWidth is 600, so the width
     * is ceil(1136 * 0.7) = 796.
     */
    fun getAdWidth(ctx: Context): Int {
        val margin = dp2px(ctx, 16f)
        val screenWidth = min(getScreenWidth(ctx), getScreenHeight(ctx))
        val density = getScreenDensity(ctx)
        var width = screenWidth - margin * 2
        val dpWidth = ceil(screenWidth.toDouble() / density).toInt()
        width = if (dpWidth in 381..500) {
            dp2px(ctx, 350f)
        } else if (dpWidth > 500) {
            ceil(width * 0.7).toInt()
        } else {
            width
        }
        return width
    }

    fun getAdWidthX(ctx: Context): Float {
        val adWidth = getAdWidth(ctx)
        // Converting back to dp rounds again, so the result can differ by one from the dp value
        // the pixel width came from.
        return px2dp(ctx, adWidth.toFloat()).toFloat()
    }

    fun dp2px(ctx: Context, dpValue: Float): Int {
        val scale = ctx.resources.displayMetrics.density
        // At density 2.625, 16 dp gives 42.0 + 0.5 = 42.5, which truncates to 42.
        return (dpValue * scale + 0.5f).toInt()
    }

    fun px2dp(ctx: Context, pxValue: Float): Int {
        val scale = ctx.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }
}
