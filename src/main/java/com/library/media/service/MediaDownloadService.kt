/*
 * Runs downloads as a foreground service backed by the shared download manager, and shows the
 * download progress in its ongoing notification. The base service calls the overrides here, and
 * each notification refresh builds a progress notification from the current downloads.
 */
package com.library.media.service

import android.app.Notification
import android.content.Context

import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadNotificationHelper
import androidx.media3.exoplayer.offline.DownloadService
import androidx.media3.exoplayer.scheduler.Scheduler

import com.library.media.R
import com.library.media.di.Media

/**
 * Foreground notification id 1, refreshed at the default interval; the channel id must match the
 * one used by the notification helper below.
 */
class MediaDownloadService : DownloadService(
    1,
    DownloadService.DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
    "download_channel",
    R.string.download_channel_name,
    R.string.download_channel_description
) {

    override fun getDownloadManager(): DownloadManager {
        return Media.downloadManager
    }

    /**
     * With no Scheduler, the service is not restarted when unmet download requirements later
     * become met.
     */
    override fun getScheduler(): Scheduler? {
        return null
    }

    override fun getForegroundNotification(
        downloads: MutableList<Download>,
        notMetRequirements: Int
    ): Notification {
        // The notification has no content intent and no message, so the helper's progress bar and
        // count come only from the downloads list.
        return provideDownloadNotificationHelper(this).buildProgressNotification(
            this,
            R.drawable.ic_downloading_24,
            null,
            null,
            downloads,
            notMetRequirements
        )
    }

    /**
     * A new helper is built on every notification refresh.
     */
    private fun provideDownloadNotificationHelper(context: Context): DownloadNotificationHelper {
        return DownloadNotificationHelper(context, "download_channel")
    }
}
