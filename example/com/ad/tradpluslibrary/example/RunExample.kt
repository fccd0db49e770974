package com.ad.tradpluslibrary.example

import android.os.Looper.getMainLooper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** Starts the example under Robolectric, runs it through the countdown and prints its log. */
@RunWith(RobolectricTestRunner::class)
class RunExample {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        Robolectric.buildActivity(ExampleActivity::class.java).setup()
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4))
    }
}
