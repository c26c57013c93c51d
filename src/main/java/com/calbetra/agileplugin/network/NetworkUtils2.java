/*
 * Reports whether a network is connected, without checking that any host answers.
 */
package com.calbetra.agileplugin.network;

import android.content.Context;

import com.alibaba.cloudgame.base.utils.NetworkUtil;

public class NetworkUtils2 {
    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkConnectedWithoutPing(context);
    }
}
