/*
 * Tracks the device's network type from connectivity broadcasts in a static field and keeps a
 * registry of RequestQueues. Queues register through addQueue and removeQueue. On each
 * connectivity change onReceive recomputes currentNetwork. When the type has just become WIFI, it
 * asks every registered queue to resume its auto-resume requests.
 */
package com.taobao.downloader.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taobao.downloader.util.DownloadLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ReqQueueReceiver extends BroadcastReceiver {
  private static final String TAG = "ReqQueueReceiver";

  /**
   * Synchronized wrapper, because queues may be added or removed while a broadcast is iterating
   * over them.
   */
  private static final Set<RequestQueue> requestQueues = Collections.synchronizedSet(new HashSet<RequestQueue>());
  /**
   * Volatile so other threads read the latest value. It stays NONE until the first connectivity
   * broadcast arrives.
   */
  public static volatile Request.Network currentNetwork = Request.Network.NONE;
  public static void addQueue(RequestQueue queue) {
    // A duplicate add or a remove of an absent queue leaves the set unchanged, and nothing is
    // logged.
    if (requestQueues.add(queue)) {
      if (DownloadLog.isPrintLog(1)) {
        DownloadLog.debug(TAG, "addReqQueue", queue.getQueueSeqText());
      }
    }
  }
  public static void removeQueue(RequestQueue queue) {
    if (requestQueues.remove(queue)) {
      if (DownloadLog.isPrintLog(1)) {
        DownloadLog.debug(TAG, "removeReqQueue", queue.getQueueSeqText());
      }
    }
  }

  @Override public void onReceive(Context context, Intent intent) {
    if (intent == null) {
      return;
    }
    String action = intent.getAction();

    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
      ConnectivityManager connectivityManager =
          (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = connectivityManager.getActiveNetworkInfo();

      // Saved before the update so that the transition can be detected below.
      Request.Network previousNetwork = currentNetwork;
      // No active network gives a null info, which counts as NONE, the same as an unavailable one.
      if (info != null && info.isAvailable()) {
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
          currentNetwork = Request.Network.WIFI;
        } else {
          currentNetwork = Request.Network.MOBILE;
        }
      } else {
        currentNetwork = Request.Network.NONE;
      }

      if (DownloadLog.isPrintLog(1)) {
        DownloadLog.debug(TAG, "updateNetworkStatus", null, "cur", previousNetwork, "new", currentNetwork);
      }

      // Fires only on a change into WIFI. MOBILE or NONE to WIFI resumes the queues; WIFI to WIFI
      // does nothing, so repeated broadcasts do not resume the same requests twice.
      if (currentNetwork == Request.Network.WIFI && currentNetwork != previousNetwork) {
        if (DownloadLog.isPrintLog(1)) {
          DownloadLog.debug(TAG, "updateNetworkStatus", null,
              "retry auto resume all (network limit) request in requestQueue.size",
              requestQueues.size());
        }

        // A synchronized set must be iterated under its own lock.
        synchronized (requestQueues) {
          for (RequestQueue reqQueue : requestQueues) {
            reqQueue.resumeAutoResumeRequests();
          }
        }
      }
    }
  }
}
