package com.ad.tradpluslibrary

import android.content.Context
import android.location.Geocoder
import android.location.LocationManager
import android.util.Log
import com.facebook.ads.AdSettings
import java.util.Locale

/**
 * Facebook Limited Data Use (LDU) 启用助手
 */
object MetaFacebookLDUHelper {
    
    private const val TAG = "FacebookLDU"
    
    /**
     * 检查并启用 Facebook LDU
     */
    fun checkAndEnableLDU(context: Context) {
        // Any exception from the lookup (no location permission, no geocoder) falls back to enabling LDU.
        try {
            val geocoder = Geocoder(context, Locale.US)

            // The state of the device's last known place decides between enable and disable.
            val location = (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
                .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
            val locationList = location?.let { geocoder.getFromLocation(it.latitude, it.longitude, 1) }

            if (locationList != null && locationList.isNotEmpty() && locationList[0].adminArea == "California") {
                // 加州用户，启用 LDU
                enableLDUForCalifornia()
            } else {
                // 其他用户，禁用 LDU
                disableLDU()
            }
        } catch (e: Exception) {
            // 默认保守处理，加州使用
            enableLDUForCalifornia()
        }
    }
    
    /**
     * 启用加州 LDU
     */
    fun enableLDUForCalifornia() {
        AdSettings.setDataProcessingOptions(
            arrayOf("LDU"),
            1,  // Country = US
            1000 // State = California (code 1000)
        )
        Log.d(TAG, "Facebook LDU 已启用 (加州用户)")
    }
    
    /**
     * 禁用 LDU
     */
    private fun disableLDU() {
        // An empty options array turns the data-processing restriction off.
        AdSettings.setDataProcessingOptions(emptyArray())
        Log.d(TAG, "Facebook LDU 已关闭 (非加州用户)")
    }
}
