package com.oblenia.listening.speaking

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until condition holds, for work that other threads hand back to it.
 */
fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("condition not met in $timeoutMs ms")
        Thread.sleep(20)
    }
}

/**
 * Starts the app and waits for Home's rows.
 */
fun startHome(): org.robolectric.android.controller.ActivityController<MainActivity> =
    org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup().also { controller ->
        idleUntil { texts(controller.get().findViewById(R.id.recyclerView)).contains("Level 1") }
    }

/**
 * Taps the nth Home row titled title, scrolled into view as a user would.
 */
fun tapHomeRow(activity: MainActivity, title: String, nth: Int = 0) {
    val rv = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
    val pos = (rv.adapter as com.oblenia.listening.speaking.ui.presenter.adapter.MoreAdapter).currentList.withIndex()
        .filter { (it.value as? com.app.module.domain.model.EntryItem)?.title == title }[nth].index
    rv.scrollToPosition(pos)
    idleUntil { rv.findViewHolderForAdapterPosition(pos) != null }
    rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
    idleUntil { true }
}

/**
 * The texts of every shown TextView below view, in layout order.
 */
fun texts(view: View): List<String> = if (!view.isShown) emptyList() else when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * Starts an HTTP server on the loopback address that answers every path with a short WAV file
 * (seconds of silence), and returns its base URL, such as "http://127.0.0.1:PORT". Stop it with
 * the returned server's stop(0).
 */
fun serveAudio(seconds: Int = 3): Pair<com.sun.net.httpserver.HttpServer, String> {
    val rate = 8000
    val data = ByteArray(rate * 2 * seconds)
    val wav = java.nio.ByteBuffer.allocate(44 + data.size).order(java.nio.ByteOrder.LITTLE_ENDIAN).apply {
        put("RIFF".toByteArray()); putInt(36 + data.size); put("WAVEfmt ".toByteArray())
        putInt(16); putShort(1); putShort(1); putInt(rate); putInt(rate * 2); putShort(2); putShort(16)
        put("data".toByteArray()); putInt(data.size); put(data)
    }.array()
    val server = com.sun.net.httpserver.HttpServer.create(
        java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0
    )
    server.createContext("/") { exchange ->
        exchange.responseHeaders.add("Content-Type", "audio/wav")
        exchange.sendResponseHeaders(200, wav.size.toLong())
        exchange.responseBody.use { it.write(wav) }
    }
    server.start()
    return server to "http://${server.address.hostString}:${server.address.port}"
}

/**
 * Runs MediaDownloadService on intent as Android would. media3 keeps one helper per download
 * service class for the whole process, which under Robolectric outlives each test's application
 * and its DownloadManager, so the helper of an earlier test is dropped first.
 */
fun runDownloadService(intent: android.content.Intent) =
    androidx.media3.exoplayer.offline.DownloadService::class.java.getDeclaredField("downloadManagerHelpers")
        .apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        .let {
            org.robolectric.Robolectric.buildService(com.library.media.service.MediaDownloadService::class.java, intent)
                .create().startCommand(0, 1)
        }
