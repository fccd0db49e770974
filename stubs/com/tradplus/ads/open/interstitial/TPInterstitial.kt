// Stand-in for the ad SDK's interstitial (not served here): loads on the main looper, and its ad
// closes as soon as it is shown.
package com.tradplus.ads.open.interstitial

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.tradplus.ads.base.bean.TPAdError
import com.tradplus.ads.base.bean.TPAdInfo

interface InterstitialAdListener {
    fun onAdLoaded(info: TPAdInfo?)
    fun onAdFailed(error: TPAdError?)
    fun onAdImpression(info: TPAdInfo?)
    fun onAdClicked(info: TPAdInfo?)
    fun onAdClosed(info: TPAdInfo?)
    fun onAdVideoError(info: TPAdInfo?, error: TPAdError?)
    fun onAdVideoStart(info: TPAdInfo?)
    fun onAdVideoEnd(info: TPAdInfo?)
}

class TPInterstitial(context: Context, private val adUnitId: String) {
    private val info = TPAdInfo(adUnitId)
    private var listener: InterstitialAdListener? = null
    var isReady = false
        private set

    fun setAdListener(listener: InterstitialAdListener) {
        this.listener = listener
    }

    fun loadAd() {
        Handler(Looper.getMainLooper()).post {
            if (adUnitId.isEmpty()) {
                listener?.onAdFailed(TPAdError(1, "empty ad unit id"))
            } else {
                isReady = true
                listener?.onAdLoaded(info)
            }
        }
    }

    /**
     * Reports the impression and then the close at once, without waiting for the user. It never
     * calls onAdClicked or the video start and end callbacks that the SDK can send.
     */
    fun showAd(activity: Activity, sceneId: String?) {
        if (!isReady || activity.isFinishing) {
            listener?.onAdVideoError(info, TPAdError(2, "ad not ready or activity finishing"))
            return
        }
        isReady = false
        listener?.onAdImpression(info)
        Log.d("TPInterstitial", "$adUnitId closed")
        listener?.onAdClosed(info)
    }
}
