// Stand-ins for the ad SDK's ad info and error (not served here).
package com.tradplus.ads.base.bean

class TPAdInfo(val tpAdUnitId: String?)

class TPAdError(val errorCode: Int, val errorMsg: String?)
