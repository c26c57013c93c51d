package com.bellabex.kuyueyundongtv

/**
 * Points the app at loopback servers; call before Robolectric creates the app.
 */
object Harness {
    fun beforeApp(apiUrl: String, socketUrl: String) {
        System.setProperty("kuyue.api.url", apiUrl)
        System.setProperty("kuyue.socket.url", socketUrl)
    }
}
