/* Stand-in for RxTool (com.tamsiree.rxkit), which no registry here serves: keeps the app context. */
package com.tamsiree.rxkit;

import android.annotation.SuppressLint;
import android.content.Context;

public final class RxTool {
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
