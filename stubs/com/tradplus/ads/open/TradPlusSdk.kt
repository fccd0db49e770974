// Stand-in for the ad SDK's entry point (not served here): no network; the region is what a test sets.
package com.tradplus.ads.open

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.tradplus.ads.base.common.TPPrivacyManager

object TradPlusSdk {
    interface TradPlusInitListener {
        fun onInitSuccess()
    }

    var initialized = false
    var ccpaDoNotSell: Boolean? = null
    var isEu = false
    var isCn = false
    var isCalifornia = false
    var regionFails = false
    private var initListener: TradPlusInitListener? = null

    fun initSdk(context: Context, appId: String) {
        initialized = true
        Handler(Looper.getMainLooper()).post { initListener?.onInitSuccess() }
    }

    fun getIsInit() = initialized

    fun setTradPlusInitListener(listener: TradPlusInitListener) {
        initListener = listener
    }

    fun isFirstShowGDPR(context: Context) = false

    /**
     * Answers at once on the caller's thread, whereas the SDK looks the region up over the network
     * before calling back.
     */
    fun checkCurrentArea(context: Context, listener: TPPrivacyManager.OnPrivacyRegionListener) {
        if (regionFails) listener.onFailed() else listener.onSuccess(isEu, isCn, isCalifornia)
    }

    fun setCCPADoNotSell(context: Context, doNotSell: Boolean) {
        ccpaDoNotSell = doNotSell
    }
}
