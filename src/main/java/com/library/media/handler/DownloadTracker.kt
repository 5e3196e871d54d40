/*
 * Keeps an in-memory map from URI to completed Download, so callers can ask whether a media URI is
 * available offline. On construction it loads completed downloads from the manager's index and
 * registers as a listener, and later completion events add to the map. startDownload hands
 * requests to MediaDownloadService and stores one state callback, which receives every later
 * download change.
 */
package com.library.media.handler

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.Download.STATE_COMPLETED
import androidx.media3.exoplayer.offline.DownloadIndex
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.offline.DownloadService
import com.library.media.di.Media
import com.library.media.service.MediaDownloadService
import java.io.IOException

class DownloadTracker(
    val context: Context,
    downloadManager: DownloadManager = Media.downloadManager
) : DownloadManager.Listener {

    /**
     * Keyed by request URI. isDownloaded parses its string argument so that it matches these keys.
     */
    private val downloads = HashMap<Uri, Download>()
    private val downloadIndex: DownloadIndex = downloadManager.downloadIndex

    private var onDownload: ((state: Int) -> Unit)? = null

    init {
        loadDownloads()
        downloadManager.addListener(this)
    }

    fun isDownloaded(uri: String): Boolean {
        val download = downloads[Uri.parse(uri)]
        return download != null && download.state == STATE_COMPLETED
    }

    private fun loadDownloads() {
        try {
            downloadIndex.getDownloads(STATE_COMPLETED).use { loadedDownloads ->
                while (loadedDownloads.moveToNext()) {
                    val download: Download = loadedDownloads.download
                    downloads[download.request.uri] = download
                }
            }
        } catch (e: IOException) {
            // If reading the index fails, the map stays partly or fully empty, so isDownloaded
            // returns false for those items.
            e.localizedMessage
        }
    }

    fun startDownload(mediaItem: MediaItem, onDownload: (state: Int) -> Unit) {

        // Only the latest callback is kept. A second call replaces the first, which then gets no
        // further updates.
        this.onDownload = onDownload

        val downloadRequest = DownloadRequest.Builder(
            mediaItem.mediaId, checkNotNull(mediaItem.localConfiguration).uri
        ).build()

        DownloadService.sendAddDownload(
            context, MediaDownloadService::class.java, downloadRequest, false
        )
    }

    override fun onDownloadChanged(
        downloadManager: DownloadManager,
        download: Download,
        finalException: Exception?
    ) {
        // Entries are only added here, never removed.
        if (download.state == STATE_COMPLETED) {
            downloads[download.request.uri] = download
        }
        onDownload?.invoke(download.state)
    }
}
