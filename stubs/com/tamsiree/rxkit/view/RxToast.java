/* Stand-in for RxTool's toasts (see RxTool.java): plain Android toasts on the main thread. */
package com.tamsiree.rxkit.view;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tamsiree.rxkit.RxTool;

public final class RxToast {
    public static void info(String message) {
        show(message);
    }

    public static void success(String message) {
        show(message);
    }

    public static void error(String message) {
        show(message);
    }

    private static void show(String message) {
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(RxTool.getContext(), message, Toast.LENGTH_SHORT).show());
    }
}
