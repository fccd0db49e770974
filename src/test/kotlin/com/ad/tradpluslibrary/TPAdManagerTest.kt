/*
 * Tests TPAdManager and MetaFacebookLDUHelper under Robolectric against stub SDKs whose state each
 * test sets and then reads back. reset clears the shared ad list and every stub flag before each
 * test, and gives the shadow LocationManager a passive location so that a position is on hand.
 * Most tests go through start, which calls init and then drains the main looper, because the stub
 * consent check, SDK start and ad loads all arrive as posted main-looper tasks. Readiness is read
 * from TPAdManager.list, and load counts come from log lines under the tag passed to init.
 */
package com.ad.tradpluslibrary

import android.app.Activity
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper.getMainLooper
import com.facebook.ads.AdSettings
import com.google.android.ump.UserMessagingPlatform
import com.tradplus.ads.open.TradPlusSdk
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLog
import java.io.IOException
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TPAdManagerTest.ResultGeocoder::class])
class TPAdManagerTest {
    /** The helper makes its own Geocoder, so its reverse lookup answers from here: null throws. */
    @Implements(Geocoder::class)
    class ResultGeocoder {
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, max: Int): List<Address> =
            geocoded ?: throw IOException("no geocoder")
    }

    companion object {
        /**
         * This is static so that the shadow, which Robolectric creates rather than the test, can
         * read it; reset sets it back to null, which makes lookups throw.
         */
        var geocoded: List<Address>? = null
    }

    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh activity and an
     * inits count of zero.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private var inits = 0

    @Before
    fun reset() {
        // TPAdManager and the stub SDKs are objects that outlive a test, so their state is cleared
        // by hand; without this, ads loaded in one test would count as ready in the next.
        TPAdManager.list.clear()
        TradPlusSdk.initialized = false
        TradPlusSdk.isCalifornia = false
        TradPlusSdk.regionFails = false
        TradPlusSdk.ccpaDoNotSell = null
        UserMessagingPlatform.consentInformation.consentGiven = false
        AdSettings.setDataProcessingOptions(emptyArray())
        geocoded = null
        val location = Location(LocationManager.PASSIVE_PROVIDER).apply { latitude = 36.0; longitude = -119.0 }
        shadowOf(activity.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, location)
    }

    private fun placeIn(state: String) = listOf(Address(Locale.US).apply { adminArea = state })

    private fun init(id3: String = "p3") = TPAdManager.init(activity, "TAG", "app", "p1", "p2", id3) { inits++ }

    private fun start(id3: String = "p3") {
        init(id3)
        // idle runs every task already due on the main looper, including tasks those tasks post,
        // so consent, the SDK start and the loads finish before the asserts.
        shadowOf(getMainLooper()).idle()
    }

    private fun idleFor(millis: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun ready() = TPAdManager.list.count { it.isReady }

    /**
     * This relies on TPAdManager logging a message that starts with ----onAdLoaded under the init
     * tag for each successful load.
     */
    private fun loads() = ShadowLog.getLogsForTag("TAG").count { it.msg.startsWith("----onAdLoaded") }

    private fun assertLdu(options: Array<String>, country: Int, state: Int) {
        assertArrayEquals(options, AdSettings.options)
        assertEquals(country, AdSettings.country)
        assertEquals(state, AdSettings.state)
    }

    @Test
    fun initGetsConsentStartsTheSdkOnceAndLoadsThreeAds() {
        start()
        assertTrue(UserMessagingPlatform.consentInformation.canRequestAds())
        assertEquals(1, inits)
        assertEquals(3, ready())
    }

    @Test
    fun loadAllAdAgainReloadsOnlyAdsNotReadyAndAnEmptyIdStaysNotReady() {
        // With id3 empty, the stub interstitial fails that unit's load, so only two of the three
        // ads become ready.
        start(id3 = "")
        assertEquals(2, ready())
        val ads = TPAdManager.list.toSet()
        // The stub ad closes as soon as it is shown, so one show takes one ad out of the ready
        // count: 2 becomes 1.
        TPAdManager.showTPAD(activity) {}
        assertEquals(1, ready())
        val loaded = loads()
        // The expected single extra load shows that only the shown ad is loaded again: the
        // empty-id ad fails without logging onAdLoaded, and the still-ready ad is not reloaded;
        // the set check shows the list keeps the same ad objects.
        TPAdManager.loadAllAd(activity)
        shadowOf(getMainLooper()).idle()
        assertEquals(ads, TPAdManager.list.toSet())
        assertEquals(2, ready())
        assertEquals(loaded + 1, loads())
    }

    @Test
    fun showTpadRunsTheListenerOnceAfterTheAdClosesOrAtOnceWithoutAd() {
        var done = 0
        // Before init the list is empty, so the listener runs at once.
        TPAdManager.showTPAD(activity) { done++ }
        assertEquals(1, done)
        start()
        // The stub shows and closes synchronously inside showAd, so done reaches 2 without idling,
        // and one ad leaves the ready count: 3 becomes 2.
        TPAdManager.showTPAD(activity) { done++ }
        assertEquals(2, done)
        assertEquals(2, ready())
    }

    @Test
    fun showTpadRunsTheListenerOnceWhenTheShowFails() {
        start()
        // A finishing activity makes the stub report onAdVideoError instead of closing; the
        // listener must still run exactly once.
        activity.finish()
        var done = 0
        TPAdManager.showTPAD(activity) { done++ }
        assertEquals(1, done)
    }

    @Test
    fun welcomeAdShowsAnAdThatLoadsDuringTheCountdownOnceThenGoesMain() {
        val left = mutableListOf<Long>()
        var main = 0
        // There is no idle here, so the loads are still pending when the countdown starts.
        init()
        TPAdManager.showWelcomeAd(activity, 3000, { left += it }, { main++ }).start()
        // Within 500 ms an ad has loaded and been shown, goMain has run once, and one of the three
        // ads is used up.
        idleFor(500)
        assertEquals(1, main)
        assertEquals(2, ready())
        // The rest of the 3000 ms must not call goMain again or show another ad.
        idleFor(4000)
        assertEquals(1, main)
        assertEquals(2, ready())
        // Every tick passes a remaining time from 1 to 3000 ms, never zero or negative.
        assertTrue(left.isNotEmpty() && left.all { it in 1..3000 })
    }

    @Test
    fun welcomeAdWithoutAdGoesMainOnceAtTheEnd() {
        var main = 0
        // Without init no ad can load, so the countdown runs to its end.
        TPAdManager.showWelcomeAd(activity, 3000, {}, { main++ }).start()
        // At 2900 ms of 3000, goMain has not run; by 3900 ms it has run once.
        idleFor(2900)
        assertEquals(0, main)
        idleFor(1000)
        assertEquals(1, main)
    }

    @Test
    fun californiaSetsDoNotSellAndLdu() {
        // The stub reports California from checkCurrentArea, so no geocoding is needed.
        TradPlusSdk.isCalifornia = true
        start()
        assertEquals(false, TradPlusSdk.ccpaDoNotSell)
        assertLdu(arrayOf("LDU"), 1, 1000)
    }

    @Test
    fun aFailedRegionCheckLetsTheGeocoderDecideLduAndStillStartsTheSdk() {
        // When the region check fails, the LDU choice falls to the geocoder, which here answers
        // California.
        TradPlusSdk.regionFails = true
        geocoded = placeIn("California")
        start()
        assertLdu(arrayOf("LDU"), 1, 1000)
        assertEquals(1, inits)
    }

    @Test
    fun checkAndEnableLduDisablesOutsideCaliforniaAndOnAnEmptyGeocoderResult() {
        // Outside California, LDU is turned off: no options, with country and state both 0.
        geocoded = placeIn("Nevada")
        MetaFacebookLDUHelper.checkAndEnableLDU(activity)
        assertLdu(emptyArray(), 0, 0)
        geocoded = emptyList()
        MetaFacebookLDUHelper.checkAndEnableLDU(activity)
        assertLdu(emptyArray(), 0, 0)
        // Null makes the shadow throw, and a geocoder failure turns LDU on, the same result as for
        // California.
        geocoded = null
        MetaFacebookLDUHelper.checkAndEnableLDU(activity)
        assertLdu(arrayOf("LDU"), 1, 1000)
    }
}
