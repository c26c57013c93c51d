package com.taobao.downloader

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.CountDownLatch

/**
 * A loopback file server for download tests: serves each file whole or from a Range, with or
 * without Content-Length, optionally slowly or held until released; records each request.
 */
class FileServer {
    class Served(val bytes: ByteArray, val contentLength: Boolean = true, val chunkDelayMs: Long = 0, val hold: CountDownLatch? = null)

    val files = Collections.synchronizedMap(HashMap<String, Served>())
    /** "path range" of every request, in order ("-" for no Range). */
    val hits: MutableList<String> = Collections.synchronizedList(ArrayList())
    /** The Host header of every request, in order. */
    val hosts: MutableList<String> = Collections.synchronizedList(ArrayList())
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    init {
        server.executor = java.util.concurrent.Executors.newCachedThreadPool()
        server.createContext("/") { ex ->
            val path = ex.requestURI.path
            val range = ex.requestHeaders.getFirst("Range")
            hits.add("$path ${range ?: "-"}")
            hosts.add(ex.requestHeaders.getFirst("Host"))
            val file = files[path]
            if (file == null) {
                ex.sendResponseHeaders(404, -1)
                ex.close()
                return@createContext
            }
            file.hold?.await()
            val from = range?.removePrefix("bytes=")?.substringBefore('-')?.toInt() ?: 0
            val body = file.bytes.copyOfRange(from, file.bytes.size)
            if (range != null) ex.responseHeaders.add("Content-Range", "bytes $from-${file.bytes.size - 1}/${file.bytes.size}")
            ex.sendResponseHeaders(if (range != null) 206 else 200, if (file.contentLength) body.size.toLong() else 0)
            try {
                ex.responseBody.use { out ->
                    for (chunk in body.toList().chunked(1024)) {
                        out.write(chunk.toByteArray())
                        out.flush()
                        if (file.chunkDelayMs > 0) Thread.sleep(file.chunkDelayMs)
                    }
                }
            } catch (ignored: java.io.IOException) {
            }
        }
        server.start()
    }

    fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    fun stop() = server.stop(0)
}
