/*
 * Application subclass that, at process start, initializes the cloud-game SDK with stored access
 * credentials, registers a log adapter, teaches Glide to decode SVG streams into drawables,
 * configures the HTTP client and obtains the socket singleton. A static reference set in onCreate
 * lets other code reach the application object.
 */
package com.bellabex.kuyueyundongtv.app

import android.app.Application
import android.graphics.drawable.PictureDrawable
import com.alibaba.cloudgame.ACGGamePaasService
import com.alibaba.cloudgame.service.CloudGameService
import com.alibaba.cloudgame.service.protocol.CGTlogProtocol
import com.bellabex.kuyueyundongtv.CGTlogAdapter
import com.bellabex.kuyueyundongtv.StorageTools
import com.bellabex.kuyueyundongtv.socket.MySocket
import com.bellabex.kuyueyundongtv.svgLoader.SvgDecoder
import com.bellabex.kuyueyundongtv.svgLoader.SvgDrawableTranscoder
import com.bumptech.glide.Glide
import com.caverock.androidsvg.SVG
import com.tamsiree.rxkit.RxTool
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.cache.model.CacheMode
import java.io.InputStream

/**
 * @PackageName:    com.bellabex.kuyueyundongtv.app
 */
open class MyApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Set first so getInstance already works for anything called later in this method.
        instance=this
        ACGGamePaasService.getInstance().init(this, StorageTools.getAccessKey(this), StorageTools.getAccessSecret(this))
        CloudGameService.registerService(CGTlogProtocol::class.java,CGTlogAdapter())
        RxTool.init(this)
        // SVG loading is two steps: SvgDecoder turns an InputStream into an SVG, then the
        // transcoder turns that SVG into a PictureDrawable.
        Glide.get(this).registry.register(SVG::class.java, PictureDrawable::class.java, SvgDrawableTranscoder())
            .append(InputStream::class.java, SVG::class.java, SvgDecoder())
        initEasyHttp()
        MySocket.getInstance()

    }

    private fun initEasyHttp(){
        EasyHttp.init(this)
        // The kuyue.api.url system property can override the base URL, and responses are never
        // cached.
        EasyHttp.getInstance().setBaseUrl(System.getProperty("kuyue.api.url", "https://cloud-game.example/api/")) .setCacheMode(CacheMode.NO_CACHE)
                .debug("bellabex",true)
    }

    companion object{
        /**
         * Calling getInstance before onCreate has run throws UninitializedPropertyAccessException.
         */
        private lateinit var instance:MyApp
        fun getInstance():MyApp{
            return instance
        }
    }
}
