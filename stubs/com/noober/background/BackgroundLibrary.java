/*
 * Stand-in for BackgroundLibrary (com.noober.background), which no registry here serves. The real
 * inject lets layouts draw backgrounds from bl_* attributes; the layouts here use none, so there
 * is nothing to inject.
 */
package com.noober.background;

import android.content.Context;

public final class BackgroundLibrary {
    public static void inject(Context context) {
    }
}
