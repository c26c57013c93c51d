package com.alibaba.cloudgame.service.plugin_protocol;

import android.view.View;

/**
 * Receives the remote-control stick's axis values, scaled to -100..100.
 */
public interface IRcStickEventListener {
    void onUpdateAxis(View view, int x, int y, boolean recordUt);

    void vibrateIf();
}
