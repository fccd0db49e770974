/*
 * Manages three TradPlus interstitial placements and reports show results through integer codes.
 * init stores the placement ids and tag, starts TradPlusManager and sets privacy consent.
 * loadAllAd builds the shared list of ads once and loads any that are not ready. showCheck picks a
 * random ready ad, attaches a listener that turns SDK callbacks into type_ codes, and shows it.
 * showTPAD and showWelcomeAd turn those codes into caller callbacks, so init's ids must be set
 * before loadAllAd first runs.
 */
package com.ad.tradpluslibrary

import android.app.Activity
import android.os.CountDownTimer
import android.util.Log
import com.tradplus.ads.base.bean.TPAdError
import com.tradplus.ads.base.bean.TPAdInfo
import com.tradplus.ads.open.interstitial.InterstitialAdListener
import com.tradplus.ads.open.interstitial.TPInterstitial
import java.util.Collections

object TPAdManager {
    /**
     * Codes passed to showCheck's action: no ready ad, a ready ad found, then the three show
     * outcomes from the SDK listener.
     */
    const val type_no_cache = 0
    const val type_has_cache = 1
    const val type_show_success = 2
    const val type_show_close = 3
    const val type_show_fail = 4

    var place1Id = ""
    var place2Id = ""
    var place3Id = ""

    var place1LoadFail = false
    var place2LoadFail = false
    var place3LoadFail = false

    /**
     * Shared pool of ads, shuffled in place on every getReadyAd call, so after that its order no
     * longer follows place1 to place3.
     */
    val list: MutableList<TPInterstitial> = ArrayList()

    var mTAG = "TP AD"

    fun init(activity: Activity,tag:String,appId:String,id1:String,id2:String,id3:String,initSuccessCallBack: (() -> Unit)){
        place1Id = id1
        place2Id = id2
        place3Id = id3
        mTAG = tag
        TradPlusManager.init(appId, mTAG,initSuccessCallBack)
        TradPlusManager.setPrivacyConsent(activity)
    }


    fun loadAllAd(activity: Activity){
        // Ads are created only while the list is empty, so later calls reuse the same three
        // objects and reload only those not ready.
        if(list.isEmpty()){
            place1LoadFail = false
            place2LoadFail = false
            place3LoadFail = false
            // 位置1
            val mInterstitialAd1 = TPInterstitial(activity, place1Id)
            // 位置2
            val mInterstitialAd2 = TPInterstitial(activity, place2Id)
            //位置3
            val mInterstitialAd3 = TPInterstitial(activity, place3Id)

            list.add(mInterstitialAd1)
            list.add(mInterstitialAd2)
            list.add(mInterstitialAd3)
        }

        list.forEach {
            if(!it.isReady){
                // Load-time listener with empty callbacks; showCheck sets its own listener on an
                // ad before showing it.
                setCallBack(it,object : AdListener{
                    override fun loadFail() {
                    }
                })
                it.loadAd()
            }
        }
    }

    fun getReadyAd(): TPInterstitial? {

        // Shuffling randomises which ready ad is returned: with two ready ads, each is first about
        // half the time. Null is returned when none is ready, including when the list is empty.
        Collections.shuffle(list)
        list.forEach {
            if(it.isReady){
                Log.d(mTAG,"-cache------------")
                return  it
            }
        }
        return null
    }


    /**
     * The caller must start() the returned timer; it ticks every 100 ms for totalTim ms and passes
     * the remaining time to countAction on each tick.
     */
    fun showWelcomeAd(activity: Activity,totalTim:Long,countAction:((Long)->Unit),goMain:(()->Unit)): CountDownTimer{
        var alreadyShow  = false
        // lateinit lets onTick log the timer object it belongs to.
        lateinit var timer: CountDownTimer
        timer = object : CountDownTimer(totalTim, 100) {

            override fun onTick(millisUntilFinished: Long) {

                countAction.invoke(millisUntilFinished)
                Log.d(mTAG,"onTick "+Thread.currentThread().name+"  timer="+timer)

                // Each tick retries until an ad is found; a no_cache result on a tick is ignored
                // so polling continues, and once a cached ad is found alreadyShow stops further
                // attempts.
                if(!alreadyShow){
                    showCheck(activity) {
                        if (it == TPAdManager.type_has_cache) {
                            alreadyShow = true
                        }
                        when (it) {
                            TPAdManager.type_show_close, TPAdManager.type_show_fail -> {
                                Log.d(mTAG,"goMain 111 "+Thread.currentThread().name+"   ")
                                goMain.invoke()
                            }
                        }
                    }
                }
            }

            override fun onFinish() {
                Log.d(mTAG,"onFinish()  "+Thread.currentThread().name+"   ")
                // If no ad was shown by the end, one last check runs, and this time no_cache also
                // calls goMain. If an ad was shown, goMain waits for its close or fail code.
                if(!alreadyShow){
                    showCheck(activity) {

                        when (it) {
                            TPAdManager.type_no_cache,
                            TPAdManager.type_show_close, TPAdManager.type_show_fail -> {
                                Log.d(mTAG,"goMain 222 "+Thread.currentThread().name+"   ")
                                goMain.invoke()
                            }
                        }
                    }
                }
            }
        }
        return timer
    }



    /**
     * Routes SDK events to the AdListener: failed load to loadFail, impression to showSuccess,
     * close to showClose, video error to showFail; clicks and video start and end are ignored.
     */
    private fun setCallBack(ad: TPInterstitial, listener: AdListener) {
        ad.setAdListener(object : InterstitialAdListener {
            override fun onAdLoaded(info: TPAdInfo?) {
                Log.d(mTAG,"----onAdLoaded  "+info?.tpAdUnitId)
            }

            override fun onAdFailed(error: TPAdError?) {
                listener.loadFail()
                Log.d(mTAG,"----onAdFailed  code="+error?.errorCode+"  msg="+error?.errorMsg)
            }

            override fun onAdImpression(info: TPAdInfo?) {
                listener.showSuccess()
                Log.d(mTAG,"----onAdImpression  "+info?.tpAdUnitId)
            }

            override fun onAdClicked(info: TPAdInfo?) {

            }

            override fun onAdClosed(info: TPAdInfo?) {
                listener.showClose()
            }

            override fun onAdVideoError(info: TPAdInfo?, error: TPAdError?) {
                listener.showFail()
            }

            override fun onAdVideoStart(info: TPAdInfo?) {

            }

            override fun onAdVideoEnd(info: TPAdInfo?) {

            }
        })
    }

    internal  fun showCheck(activity: Activity,action:((Int)->Unit)){
        val readyAd = getReadyAd()
        if(readyAd!=null){
            Log.d(mTAG,"readyAd    ")
            // type_has_cache is reported before the listener is set and the show begins, so
            // callers see it before any show outcome.
            action.invoke(type_has_cache)
            setCallBack(readyAd,object : AdListener{
                override fun loadFail() {

                }

                override fun showSuccess() {
                    action.invoke(type_show_success)
                }

                override fun showFail() {
                    action.invoke(type_show_fail)
                }

                override fun showClose() {
                    action.invoke(type_show_close)
                }
            })
            if(readyAd.isReady){
                readyAd.showAd(activity, null)
            }
        }else{
            action.invoke(type_no_cache)
        }
    }


    /**
     * listener runs when no ad is ready, or after a shown ad closes or fails to play; has_cache
     * and show_success are ignored.
     */
    fun showTPAD(activity: Activity,listener:(()->Unit)){
        showCheck(activity) {
            when (it) {
                type_no_cache,
                type_show_close, type_show_fail -> {
                    listener.invoke()
                }
            }
        }
    }
}
