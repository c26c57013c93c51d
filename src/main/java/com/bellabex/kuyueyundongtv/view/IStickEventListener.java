/*
 * Callback through which StickView reports axis values and asks for haptic feedback on touch down.
 */
package com.bellabex.kuyueyundongtv.view;

import android.view.View;

public interface IStickEventListener {
    void onUpdateAxis(View view, int x, int y, boolean recordUt);
    void vibrateIf();
}
