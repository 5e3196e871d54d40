/*
 * Builds the shared media objects once and exposes them as lateinit singletons. provide creates a
 * download cache, a DownloadManager that fills it over HTTP, a PlaybackManager that reads through
 * the same cache, and a PlayerViewModel on top of that manager. provide must run before any of the
 * three properties is read, or the access throws.
 */
package com.library.media.di

import android.content.Context
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.DatabaseProvider
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.offline.DownloadManager
import com.library.media.handler.DownloadTracker
import com.library.media.handler.PlaybackManager
import com.library.media.ui.PlayerViewModel
import java.io.File

object Media {

    lateinit var downloadManager: DownloadManager

    lateinit var playbackManager: PlaybackManager

    lateinit var playerViewModel: PlayerViewModel

    @UnstableApi
    private fun provideHttpDataSourceFactory(): DataSource.Factory {
        return DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true)
            .setUserAgent("Mozilla/5.0 (Windows NT 10.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/113.0.0.0 Safari/537.36")
            .setConnectTimeoutMs(5000)
    }

    @UnstableApi
    private fun provideDataSourceFactory(downloadCache: Cache): CacheDataSource.Factory {
        // Reads are served from the download cache first and fall back to HTTP. Because there is
        // no write sink, streamed bytes are not stored, so only DownloadManager fills the cache.
        return CacheDataSource.Factory()
            .setCache(downloadCache)
            .setUpstreamDataSourceFactory(provideHttpDataSourceFactory())
            .setCacheWriteDataSinkFactory(null) // disable writing
    }

    fun provide(context: Context) {

        // NoOpCacheEvictor never evicts, so downloaded files stay until they are removed
        // explicitly.
        val downloadCache: Cache = SimpleCache(
            provideDownloadDirectory(context),
            NoOpCacheEvictor(),
            provideDatabaseProvider(context)
        )

        // Runnable::run is an executor that runs each task directly on the thread that submits it.
        downloadManager = DownloadManager(
            context,
            provideDatabaseProvider(context),
            downloadCache,
            provideHttpDataSourceFactory(),
            Runnable::run
        )

        // At most five downloads run at once.
        downloadManager.setMaxParallelDownloads(5)

        playbackManager = PlaybackManager(
            context,
            provideDataSourceFactory(downloadCache),
            provideDownloadTracker(context, downloadManager)
        )

        playerViewModel = PlayerViewModel(context, playbackManager)
    }

    private fun provideDatabaseProvider(context: Context): DatabaseProvider {
        return StandaloneDatabaseProvider(context)
    }

    private fun provideDownloadDirectory(context: Context): File {
        // Falls back to internal app storage when getExternalFilesDir returns null, for example
        // when external storage is unavailable.
        return File(context.getExternalFilesDir(null) ?: context.filesDir, "audios")
    }

    private fun provideDownloadTracker(context: Context, downloadManager: DownloadManager): DownloadTracker {
        return DownloadTracker(context, downloadManager)
    }
}
