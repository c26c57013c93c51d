package com.alibaba.cloudgame.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import com.alibaba.cloudgame.service.event.CGGameEventUtil;

import java.net.InetAddress;

/**
 * Connectivity checks: the connected state alone, or reaching a host.
 */
public class NetworkUtil {

    public static boolean isNetworkConnectedWithoutPing(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Connected, and the game's ping host answers within a second.
     */
    public static boolean isNetworkAccessible(Context context) {
        return isNetworkConnectedWithoutPing(context)
                && checkAccessAble(CGGameEventUtil.getPingHost(), 1000, 0).first;
    }

    /**
     * Whether host answers within maxRespTimeout ms; a failed try is repeated once after interval
     * ms when interval is positive. The result carries the time the answering try took, or the
     * last exception.
     */
    public static Pair<Boolean, Pair<Long, Exception>> checkAccessAble(String host, int maxRespTimeout, int interval) {
        Exception error = null;
        for (int attempt = 0; attempt < (interval > 0 ? 2 : 1); attempt++) {
            if (attempt > 0) {
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            long begin = System.currentTimeMillis();
            try {
                if (InetAddress.getByName(host).isReachable(maxRespTimeout)) {
                    return new Pair<>(true, new Pair<>(System.currentTimeMillis() - begin, null));
                }
            } catch (Exception e) {
                error = e;
            }
        }
        return new Pair<>(false, new Pair<>(-1L, error));
    }
}
