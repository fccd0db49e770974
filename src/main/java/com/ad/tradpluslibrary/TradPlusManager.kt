/*
 * Collects ad consent through Google's UMP and the TradPlus region check, then starts the TradPlus
 * SDK and, on success, runs the stored callback and loads all ads through TPAdManager. init must
 * run before setPrivacyConsent, because the lateinit app id and callback are read later. initTPSDK
 * is reached from several paths: the consent form closing, consent already given, a non-EU region,
 * or a failed region check. Its getIsInit guard skips initSdk once the SDK reports it is
 * initialized.
 */
package com.ad.tradpluslibrary

import android.app.Activity
import android.util.Log
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.tradplus.ads.base.common.TPPrivacyManager
import com.tradplus.ads.open.TradPlusSdk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object TradPlusManager {

    lateinit var mAppId: String
    lateinit var callBack: () -> Unit
    /**
     * Stores the values that initTPSDK and onInitSuccess read later; calling setPrivacyConsent
     * first throws UninitializedPropertyAccessException on mAppId or callBack.
     */
    fun init(appId: String,tag: String, initSDkSuccessCallback: () -> Unit) {
        mAppId = appId
        mTag = tag
        callBack = initSDkSuccessCallback
    }

    var mTag: String = "TP AD"

    /**
     * 调用这个方法和初始化TPSDK
     */
    fun setPrivacyConsent(activity: Activity) {

        // Set tag for under age of consent. Here false means users are not under age
        // of consent.
        val params = ConsentRequestParameters
            .Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()
        val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            {
                // The form is shown only when UMP requires it, and the SDK starts after it closes
                // only if ads may be requested; loadAndShowError is not inspected.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                    activity
                ) { loadAndShowError ->
                    if (consentInformation.canRequestAds()) {
                        Log.i(mTag, "授权完成,初始化SDK: ")
                        initTPSDK(activity)
                    }
                }
            },
            {
                    requestConsentError ->
            }
        )


        // Consent was already given in an earlier session.
        if (consentInformation.canRequestAds()) {
            Log.i(mTag, "用户已经进行过UMP选择,初始化SDK: ")
            initTPSDK(activity)
        }


        // The region check runs alongside the UMP flow and can start the SDK too.
        checkAreaSetCCPA(activity)
    }


    /**
     * 判断是否是欧盟国家
     */
    private fun checkAreaSetCCPA(activity: Activity) {
        TradPlusSdk.isFirstShowGDPR(activity)
        TradPlusSdk.checkCurrentArea(activity, object : TPPrivacyManager.OnPrivacyRegionListener {
            override fun onSuccess(isEu: Boolean, isCn: Boolean, isCalifornia: Boolean) {
                Log.i(mTag, "onSuccess isCalifornia=" + isCalifornia + " ")
                if (isCalifornia) {
                    TradPlusSdk.setCCPADoNotSell(activity, false)
                    MetaFacebookLDUHelper.enableLDUForCalifornia()
                }

                // EU users are left to the UMP path; users elsewhere start the SDK directly.
                if (!isEu) {
                    //Target area is requested successfully, initConfig when target area is not in EU.
                    Log.i(mTag, "isEu= initTPSDK ")
                    initTPSDK(activity)
                }
            }

            override fun onFailed() {
                Log.i(mTag, "onFailed ")
                MetaFacebookLDUHelper.checkAndEnableLDU(activity)
                // Even when the region is unknown, the SDK still starts after the LDU helper
                // checks the activity.
                initTPSDK(activity) // The request fail and initConfig
            }
        })
    }


    internal fun initTPSDK(activity: Activity) {
        GlobalScope.launch(Dispatchers.Main) {
            if (!TradPlusSdk.getIsInit()) {
                TradPlusSdk.initSdk(
                    activity,
                    mAppId
                )
                // onInitSuccess runs callBack first, then loads every ad with the same activity.
                TradPlusSdk.setTradPlusInitListener(object : TradPlusSdk.TradPlusInitListener {
                    override fun onInitSuccess() {
                        Log.i(mTag, "onInitSuccess: ")
                        // Initialization has been completed，you can goto load resource now
                        callBack()
                        TPAdManager.loadAllAd(activity)
                    }
                })
            }
        }
    }
}
