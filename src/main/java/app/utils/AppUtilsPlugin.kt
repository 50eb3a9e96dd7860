/*
 * Serves the "app_utils" method channel through the Registrar API with three calls: check whether
 * a package is installed, launch a package, and open a store listing. Each call reads its
 * arguments from the MethodCall and replies once through Result. openUrl first tries a store deep
 * link and falls back to a web URL if no activity can handle it. The registrar's activity and
 * context are read on each call.
 */
package app.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

class AppUtilsPlugin(private val registrar: Registrar) : MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "isAppInstalled") {
            val pkgName: String? = call.argument("pkgName")
            // Null or empty pkgName answers false without querying the package manager.
            if (pkgName == null || pkgName.isEmpty()) {
                result.success(false)
                return
            }

            val packageContext = registrar.context();
            if (isPackageInstalled(packageContext, pkgName)) {
                result.success(true)
            } else {
                result.success(false)
            }
        } else if (call.method == "launchApp") {
            val pkgName: String? = call.argument("pkgName")
            val activity = registrar.activity()
            // Replies false when pkgName is null or empty or has no launch intent. Otherwise it
            // replies true after starting the activity.
            result.success(launchPackage(activity, pkgName))
        } else if (call.method == "openMarket") {
            var packageName: String? = call.argument("package")
            val argName: String? = call.argument("argName")
            val argValue: String? = call.argument("argValue")
            val isHuaWeiVersion: Boolean = call.argument("isHuaWeiVersion") ?: false

            if (packageName == null) {
                // Without a package argument, the listing defaults to the calling app's own
                // package.
                packageName = registrar.activity().packageName
            }
            var marketUrl = "market://details?id=${packageName}"
            var defaultUrl: String = if (isHuaWeiVersion) {
                val appId: String = call.argument("appId") ?: ""
                "https://appgallery.huawei.com/#/app/C$appId"
            } else {
                "https://play.google.com/store/apps/details?id=${packageName}"
            }
            if (argName != null) {
                defaultUrl += "&$argName=${argValue}"
                marketUrl += "&$argName=${argValue}"
            }

            // The deep link is bound to the Huawei market package only when isHuaWeiVersion is
            // true; otherwise any handler of the market scheme may take it.
            openUrl(marketUrl, packageName = if (isHuaWeiVersion) "com.huawei.appmarket" else null, defaultUrl)

            // Replies null whichever URL ended up opening. An exception from the fallback start is
            // not caught here.
            result.success(null)

        } else {
            result.notImplemented()
        }
    }

    private fun openUrl(url: String, packageName: String?, defaultUrl: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName)
            }
            registrar.activity().startActivity(intent);
        } catch (e: ActivityNotFoundException) {
            // The fallback intent sets no package, so whatever handles the web URL opens it.
            registrar.activity().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(defaultUrl)));
        }
    }

    private fun launchPackage(context: Context, pkgName: String?): Boolean {
        if (pkgName.isNullOrEmpty()) {
            return false
        }
        val launchIntent: Intent? = context.packageManager.getLaunchIntentForPackage(pkgName)
        if (launchIntent != null) {
            // Assigning flags replaces any flags the launch intent already had with
            // FLAG_ACTIVITY_NEW_TASK alone.
            launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(launchIntent)
            return true
        }
        return false
    }

    private fun isPackageInstalled(context: Context?, packageName: String?): Boolean {
        var result = false
        if (context != null && !packageName.isNullOrEmpty()) {

            var packageInfo: PackageInfo? = null;
            try {
                // Flags 0 request no extra package data; success alone proves the package is
                // installed. NameNotFoundException leaves packageInfo null, so the result is
                // false.
                packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            if (packageInfo != null) {
                result = true
            }
        }
        return result
    }

    companion object {
        @JvmStatic
        fun registerWith(registrar: Registrar) {
            // Registers a new handler bound to this registrar on the "app_utils" channel.
            val channel = MethodChannel(registrar.messenger(), "app_utils")

            channel.setMethodCallHandler(AppUtilsPlugin(registrar))
        }

    }


}
