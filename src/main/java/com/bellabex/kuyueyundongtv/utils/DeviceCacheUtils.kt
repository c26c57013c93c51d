/*
 * Saves and reads the device code under the key "code" in the "deviceCache" SharedPreferences
 * file, through SPUtils.
 */
package com.bellabex.kuyueyundongtv.utils

import com.blankj.utilcode.util.SPUtils

object DeviceCacheUtils {
    private const val DEVICE_CACHE = "deviceCache"
    private const val CODE = "code"

    fun saveCode(deviceCode: String) {
        SPUtils.getInstance(DEVICE_CACHE).put(CODE, deviceCode)
    }

    fun getCode(): String {
        return SPUtils.getInstance(DEVICE_CACHE).getString(CODE)
    }
}
