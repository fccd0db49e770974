// Stand-in for the consent platform (not served here): it has no form to show, so consent is
// given once the form step has run.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class FormError

class ConsentRequestParameters {
    class Builder {
        fun setTagForUnderAgeOfConsent(underAge: Boolean) = this

        fun build() = ConsentRequestParameters()
    }
}

class ConsentInformation {
    var consentGiven = false

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: () -> Unit,
        onFailure: (FormError) -> Unit
    ) {
        Handler(Looper.getMainLooper()).post(onSuccess)
    }

    fun canRequestAds() = consentGiven
}

object UserMessagingPlatform {
    val consentInformation = ConsentInformation()

    fun getConsentInformation(context: Context) = consentInformation

    fun loadAndShowConsentFormIfRequired(activity: Activity, onDismissed: (FormError?) -> Unit) {
        consentInformation.consentGiven = true
        onDismissed(null)
    }
}
