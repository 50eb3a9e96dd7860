/*
 * Answers three calls on the "app_utils" method channel: whether a package is installed, launching
 * another app by package name, and opening a store listing for a package. onMethodCall picks a
 * branch by method name, reads that branch's arguments from the call, and hands off to a private
 * helper. Each helper gets its context or activity from the registrar at call time, so the
 * registrar passed at registration must still be attached. Each branch replies once on its normal
 * path, and unknown methods get notImplemented.
 */
package com.evrarel.app_utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

/**
 * Keeps only the registrar, so the context and current activity are looked up on every call rather
 * than stored.
 */
class AppUtilsPlugin(private val mRegistrar: PluginRegistry.Registrar): MethodChannel.MethodCallHandler {


  companion object {
    @JvmStatic
    fun registerWith(registrar: PluginRegistry.Registrar) {
      // Only calls sent on a channel with this exact name reach this handler.
      val channel = MethodChannel(registrar.messenger(), "app_utils")
      channel.setMethodCallHandler(AppUtilsPlugin(registrar))
    }
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    if (call.method == "isAppInstalled") {
      val pkgName = call.argument<String>("pkgName")

      // A missing or empty name answers false without asking the package manager.
      if (pkgName == null || pkgName.isEmpty()) {
        result.success(false)
        return
      }

      if (checkAppInstalled(mRegistrar.context(), pkgName)) {
        result.success(true)
      } else {
        result.success(false)
      }

    } else if (call.method == "launchApp") {
      val pkgName = call.argument<String>("pkgName")
      val activity = mRegistrar.activity()
      // Replies with launchApp's Boolean: false for a missing or empty name, or when the package
      // has no launch intent.
      result.success(launchApp(activity, pkgName))
    } else if (call.method == "openMarket") {
      var pkgName = call.argument<String>("package")
      val argName = call.argument<String>("argName")
      val argValue = call.argument<String>("argValue")
      val isHuaWeiVersion = call.argument<Boolean>("isHuaWeiVersion") ?: false

      // With no "package" argument, the listing opened is the host app's own.
      if (pkgName == null) {
        pkgName = mRegistrar.activity().packageName
      }

      var urlAction = "market://details?id=$pkgName"
      var httpUrl = "https://play.google.com/store/apps/details?id=$pkgName"
      if (isHuaWeiVersion) {
        val appId = call.argument<String>("appId")
        httpUrl = "https://appgallery.huawei.com/#/app/C" + (appId?:"")
      }

      // The same extra query pair goes on both URLs; for example, argName "ref" and argValue "x"
      // append "&ref=x".
      if (argName != null) {
        httpUrl += "&$argName=$argValue"
        urlAction += "&$argName=$argValue"
      }

      openAppMark(urlAction, if(isHuaWeiVersion) "com.huawei.appmarket" else null, httpUrl)

      // Replies null once the activity is started, without saying whether the market URI or the
      // web fallback was used.
      result.success(null)
    }else {
      result.notImplemented()
    }
  }

  private fun openAppMark(urlAction: String, markPkgName: String?, httpUrl: String) {
    try {
      val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlAction))
      if(!TextUtils.isEmpty(markPkgName))
        intent.setPackage(markPkgName)
      mRegistrar.activity().startActivity(intent)
    } catch (e:ActivityNotFoundException) {
      val intent = Intent(Intent.ACTION_VIEW, Uri.parse(httpUrl))
      mRegistrar.activity().startActivity(intent)
    }
  }

  private fun launchApp(context: Context, pkgName: String?): Boolean {
    if(pkgName == null || pkgName.isEmpty()) return false

    val intent = context.packageManager.getLaunchIntentForPackage(pkgName)
    intent?.let {
      // Assignment replaces any flags the launch intent already had with NEW_TASK alone.
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      context.startActivity(intent)
      return true
    }
    return false
  }

  private fun checkAppInstalled(context: Context?, pkgName: String?): Boolean {
    if (context == null || pkgName == null || pkgName.isEmpty()) {
      return false
    }

    // getPackageInfo throws NameNotFoundException for a package that is not installed; that case
    // becomes null, and so false.
    val info: PackageInfo? = try {
      context.packageManager.getPackageInfo(pkgName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
      e.printStackTrace()
      null
    }

    if (info == null) {
      return false
    }

    return true
  }
}
