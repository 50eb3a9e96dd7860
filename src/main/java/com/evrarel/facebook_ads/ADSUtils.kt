/*
 * String codes used as the "type" and "action" values in ad events; "10" and "11" appear in both
 * sets, so the key decides which is meant.
 */
package com.evrarel.facebook_ads

object ADSUtils {
    const val AD_TYPE_INTERSTITIAL: String = "10"
    const val AD_TYPE_REWARDED_VIDEO: String = "11"


    const val AD_ACTION_LOADED: String = "10"
    const val AD_ACTION_ERROR: String = "11"
    const val AD_ACTION_CLICKED: String = "12"
    const val AD_ACTION_IMPRESSION: String = "13"
    const val AD_ACTION_CLOSED: String = "14"
    const val AD_ACTION_REWARDED: String = "15"
}
