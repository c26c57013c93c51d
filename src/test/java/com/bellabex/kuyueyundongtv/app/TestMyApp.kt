package com.bellabex.kuyueyundongtv.app

import com.bellabex.kuyueyundongtv.Harness
import com.blankj.utilcode.util.Utils

/**
 * MyApp as Robolectric starts it (robolectric.properties), pointed at the backend stand-in (the
 * socket it opens is process-wide, so the first app of a run decides where it connects). Android
 * creates the manifest's content providers before Application.onCreate, so utilcode's provider has
 * inited its Utils on the main thread before MyApp opens the socket; Robolectric creates them after
 * onCreate. This does that provider's work first, then MyApp's.
 */
class TestMyApp : MyApp() {
    override fun onCreate() {
        Harness.beforeApp()
        Utils.init(this)
        super.onCreate()
    }
}
