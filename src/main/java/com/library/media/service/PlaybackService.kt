/*
 * Exposes a media session so that media buttons and transport controls reach the shared playback
 * manager, each as a player event. onCreate must build the session before onStartCommand or
 * onDestroy touch it, and the session token it publishes is what browser clients connect through.
 * The browse tree has only a root and no children.
 */
package com.library.media.service

import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver

import com.library.media.common.PlayerEvent
import com.library.media.di.Media
import com.library.media.handler.PlaybackManager

class PlaybackService : MediaBrowserServiceCompat() {

    /**
     * The manager is taken from the shared Media holder when the service is constructed, not in
     * onCreate.
     */
    var playbackManager: PlaybackManager = Media.playbackManager

    private val callback = object : MediaSessionCompat.Callback() {
        override fun onPlay() {
            // Play and pause send the same toggle event, so the manager's own state decides the
            // result.
            playbackManager.onPlayerEvent(PlayerEvent.PlayPause)
        }

        // The requested position is not passed on, so every seek is reported as a Forward event.
        override fun onSeekTo(position: Long) {
            playbackManager.onPlayerEvent(PlayerEvent.Forward)
        }

        override fun onPause() {
            playbackManager.onPlayerEvent(PlayerEvent.PlayPause)
        }

        override fun onStop() {
            playbackManager.onPlayerEvent(PlayerEvent.Stop)
        }

        override fun onSkipToNext() {
            playbackManager.onPlayerEvent(PlayerEvent.SkipNext)
        }

        override fun onSkipToPrevious() {
            playbackManager.onPlayerEvent(PlayerEvent.SkipPrevious)
        }

        override fun onCustomAction(action: String?, extras: Bundle?) {
        }
    }
    /**
     * This is assigned in onCreate, and both onStartCommand and onDestroy depend on it.
     */
    private lateinit var mediaSessionCompat: MediaSessionCompat

    override fun onCreate() {
        super.onCreate()

        val mediaButtonReceiver =
            ComponentName(applicationContext, MediaButtonReceiver::class.java)

        mediaSessionCompat = MediaSessionCompat(this, "PlaybackService", mediaButtonReceiver, null)

        // Media Update
        val pbBuilder = PlaybackStateCompat.Builder().apply {
            // These actions tell controllers which buttons to offer. The state sets no playback
            // status or position.
            setActions(
                PlaybackStateCompat.ACTION_PLAY_PAUSE or
                        PlaybackStateCompat.ACTION_FAST_FORWARD or
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                        PlaybackStateCompat.ACTION_REWIND or
                        PlaybackStateCompat.ACTION_PLAY or
                        PlaybackStateCompat.ACTION_PAUSE
            )
        }
        mediaSessionCompat.setPlaybackState(pbBuilder.build())
        mediaSessionCompat.setCallback(callback)
        // Without these flags, older platforms do not route media buttons and transport controls
        // to the callback.
        mediaSessionCompat.setFlags(
            MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or
                    MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
        )
        val intent = Intent(Intent.ACTION_MEDIA_BUTTON)
        intent.setClass(this, MediaButtonReceiver::class.java)
        // Request code 0 with FLAG_IMMUTABLE, which Android 12 and later require for a
        // PendingIntent.
        val mediaButtonPendingIntent = PendingIntent.getBroadcast(
            this,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
        mediaSessionCompat.setMediaButtonReceiver(mediaButtonPendingIntent)
        // Setting the token is what lets MediaBrowser clients connect to this session.
        sessionToken = mediaSessionCompat.sessionToken
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Media button key events in the intent are forwarded to the session callback.
        // START_STICKY asks the system to recreate the service after it is killed.
        MediaButtonReceiver.handleIntent(mediaSessionCompat, intent)
        return Service.START_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        // The service stops itself when the app's task is removed from recents.
        stopSelf()
    }

    override fun onDestroy() {
        super.onDestroy()
        mediaSessionCompat.release()
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot {
        // Every client gets the same root, because the package and uid are never checked.
        return BrowserRoot("root", null)
    }

    override fun onLoadChildren(
        parentId: String,
        result: Result<MutableList<MediaBrowserCompat.MediaItem>>
    ) {
        // An empty list is returned, so clients see nothing to browse.
        result.sendResult(mutableListOf())
    }
}
