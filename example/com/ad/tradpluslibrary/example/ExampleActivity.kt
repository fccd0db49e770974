package com.ad.tradpluslibrary.example

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.ad.tradpluslibrary.TPAdManager

/** A splash screen: it starts the ads, shows the welcome ad, then one more ad before going on. */
class ExampleActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TPAdManager.init(this, TAG, "example-app", "placement-1", "placement-2", "placement-3") {
            Log.d(TAG, "the ad SDK has started")
        }
        TPAdManager.showWelcomeAd(this, 3000, { Log.d(TAG, "welcome ad: $it ms left") }, {
            Log.d(TAG, "goMain")
            TPAdManager.showTPAD(this) { Log.d(TAG, "the app goes on") }
        }).start()
    }

    companion object {
        const val TAG = "Example"
    }
}
