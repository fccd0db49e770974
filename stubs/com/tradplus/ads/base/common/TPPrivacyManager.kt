// Stand-in for the ad SDK's privacy-region listener (not served here).
package com.tradplus.ads.base.common

class TPPrivacyManager {
    interface OnPrivacyRegionListener {
        fun onSuccess(isEu: Boolean, isCn: Boolean, isCalifornia: Boolean)
        fun onFailed()
    }
}
