/*
 * Wraps one ExoPlayer that reads media through the supplied cache data source factory, maps
 * incoming PlayerEvents to player commands, and publishes player callbacks as PlayerState values
 * on a StateFlow. addMediaItems only stores a queue and a media-ID-to-Base map. playMediaItem
 * later uses the queue to load the chosen item with its neighbours. The map drives both the
 * transition listener and getPlaylist. While the player is playing, a coroutine publishes the
 * position every 500 ms; pause, stop or a not-playing callback cancels it.
 */
package com.library.media.handler

import android.content.Context
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.app.module.domain.model.Base
import com.app.module.preferences.Pref
import com.library.media.common.PlayerEvent
import com.library.media.common.PlayerState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@Suppress("DEPRECATION")
@androidx.media3.common.util.UnstableApi
class PlaybackManager(
    val context: Context,
    cacheDataSource: CacheDataSource.Factory,
    val downloadHandler: DownloadTracker
) : Player.Listener {
    /**
     * StateFlow keeps only the latest value, so a rapid Progress can replace a Playing or Ready
     * update before a collector reads it.
     */
    private val _state = MutableStateFlow<PlayerState>(PlayerState.Initial)
    val state: StateFlow<PlayerState> = _state.asStateFlow()
    private var transition: OnMediaItemTransition? = null
    private var mediaItems: List<MediaItem> = emptyList()
    private var mapItems: Map<String, Base> = emptyMap()
    /**
     * Starts as an unlaunched Job so stopProgressUpdate can cancel something before any progress
     * coroutine has run.
     */
    private var job: Job? = Job()
    /**
     * Passing true with the audio attributes lets the player manage audio focus. The 5000 ms and
     * 10000 ms increments are what Backward and Forward move by.
     */
    private var player = ExoPlayer.Builder(context)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                .setUsage(C.USAGE_MEDIA).build(),
            true
        )
        .setHandleAudioBecomingNoisy(true)
        .setTrackSelector(DefaultTrackSelector(context))
        .setSeekBackIncrementMs(5000)
        .setSeekForwardIncrementMs(10000)
        .setMediaSourceFactory(DefaultMediaSourceFactory(context).setDataSourceFactory(cacheDataSource))
        .build().apply {
            addListener(this@PlaybackManager)
            // Repeat mode is read from preferences once, here; Repeat events change it only on the
            // player.
            this.repeatMode = Pref.getRepeat(context)
        }

    fun setMediaItem(mediaItem: MediaItem, playWhenReady: Boolean) {
        player.setMediaItem(mediaItem)
        player.playWhenReady = playWhenReady
        player.prepare()
    }

    fun playMediaItem(mediaItem: MediaItem, playWhenReady: Boolean) {
        // Selecting the item already loaded resumes it through continuousPlaying instead of
        // reloading it from position 0.
        if (mediaItem != player.currentMediaItem) {
            // indexOf relies on MediaItem equality; an item missing from the stored queue is
            // played on its own, replacing the whole queue.
            val index = mediaItems.indexOf(mediaItem)
            if (index != -1) playMediaItems(mediaItems, index, playWhenReady)
            else setMediaItem(mediaItem, playWhenReady)
        } else continuousPlaying(playWhenReady)
    }

    private fun playMediaItems(items: List<MediaItem>, index: Int?, playWhenReady: Boolean) {
        // A null index starts the queue at its first item, always from position 0.
        player.setMediaItems(items, index ?: 0, 0L)
        player.playWhenReady = playWhenReady
        player.prepare()
    }

    fun onPlayerEvent(playerEvent: PlayerEvent) {
        when (playerEvent) {
            PlayerEvent.SkipPrevious -> {
                player.seekToPrevious()
                // The auto-start preference decides whether playback continues after the skip or
                // stays paused.
                player.playWhenReady = Pref.isAutoStartOn(context)
            }

            PlayerEvent.SkipNext -> {
                player.seekToNext()
                player.playWhenReady = Pref.isAutoStartOn(context)
            }

            PlayerEvent.Backward -> player.seekBack()
            PlayerEvent.Forward -> player.seekForward()
            is PlayerEvent.Speed -> player.setPlaybackSpeed(playerEvent.newSpeed)
            PlayerEvent.Stop -> {
                player.playWhenReady = false
                player.stop()
                // Stopping leaves the player idle at 0, so the next PlayPause goes through the
                // idle branch of continuousPlaying and prepares again from the start.
                player.seekTo(0)
                stopProgressUpdate()
            }

            PlayerEvent.PlayPause -> {
                if (player.isPlaying) {
                    player.pause()
                    stopProgressUpdate()
                } else continuousPlaying(Pref.isAutoStartOn(context))
            }

            is PlayerEvent.UpdateProgress -> {
                // newProgress is a percentage of the duration: a 200000 ms track with progress 25
                // seeks to 50000 ms.
                val newPosition = (player.duration * playerEvent.newProgress) / 100
                player.seekTo(newPosition)
            }

            is PlayerEvent.Repeat -> player.repeatMode = playerEvent.repeatMode
        }
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        super.onMediaItemTransition(mediaItem, reason)
        _state.value = PlayerState.Change(title = mediaItem?.mediaMetadata?.title.toString())
        // The UI listener is called only when a listener is set and the new item's mediaId is a
        // key in the map from addMediaItems.
        mediaItem?.mediaId?.let { mapItems[it] }?.let {
            transition?.updateUiForPlayingMediaItem(context, it)
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> _state.value = PlayerState.Buffering(player.currentPosition)
            Player.STATE_READY -> _state.value = PlayerState.Ready(player.duration)
            Player.STATE_ENDED -> _state.value = PlayerState.End
            else -> {}
        }
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        super.onPlaybackParametersChanged(playbackParameters)
        _state.value = PlayerState.Speed(playbackParameters.speed)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        _state.value = PlayerState.Playing(isPlaying = isPlaying)
        // The job field is overwritten on each start, and stopProgressUpdate cancels only the
        // coroutine it currently points to.
        if (isPlaying) job = GlobalScope.launch(Dispatchers.Main) { startProgressUpdate() }
        else stopProgressUpdate()
    }

    // Publishes the playback position every 500 ms until the coroutine is cancelled
    private suspend fun startProgressUpdate() {
        // The first position is published 500 ms after playback starts, not at once.
        delay(500)
        while (true) {
            _state.value = PlayerState.Progress(player.currentPosition)
            delay(500)
        }
    }

    private fun stopProgressUpdate() {
        // Cancelling ends the loop at its next delay, because delay is cancellable.
        job?.cancel()
        _state.value = PlayerState.Playing(isPlaying = false)
    }

    /**
     * The action depends on the player state. Idle prepares the current item again. Buffering plays
     * once loaded. Ready resumes. Ended restarts from the beginning.
     */
    private fun continuousPlaying(playWhenReady: Boolean) {
        when (player.playbackState) {
            ExoPlayer.STATE_IDLE -> {
                // The queue is kept, so next and previous still move through the playlist.
                player.currentMediaItem?.let { player.playWhenReady = playWhenReady; player.prepare() }
            }

            // A skip with auto-start off left it paused: it plays once buffering completes.
            ExoPlayer.STATE_BUFFERING -> player.play()
            ExoPlayer.STATE_READY -> {
                // Ready is published again so collectors get the duration even though the player
                // state did not change.
                _state.value = PlayerState.Ready(player.duration)
                player.playWhenReady = Pref.isAutoStartOn(context)
                player.play()
            }

            ExoPlayer.STATE_ENDED -> {
                // A finished item restarts from 0 instead of staying at its end.
                player.seekTo(0)
                player.playWhenReady = Pref.isAutoStartOn(context)
                player.play()
            }

            else -> Unit
        }
    }

    fun getPlaylist(): List<Base> {
        // Orders the mapped items by ascending id; the map's own order is not used.
        return mapItems.values.toList().sortedWith { a, b -> if (a.id > b.id) 1 else -1 }
    }

    fun isVisibility(): Boolean {
        // Reports true only for a prepared player with at least one item loaded.
        return player.playbackState == ExoPlayer.STATE_READY && player.mediaItemCount > 0
    }

    fun currentMediaTitle(): String {
        return player.mediaMetadata.title.toString()
    }

    fun addMediaItems(mediaItems: List<MediaItem>, maps: Map<String, Base>) {
        // Both collections are replaced, not merged, and nothing is loaded into the player until
        // playMediaItem is called.
        this.mediaItems = mediaItems
        this.mapItems = maps
    }

    fun removeTransitionListener() {
        // Transitions still update state after this, but no UI callback is made.
        transition = null
    }

    fun setTransitionListener(transition: OnMediaItemTransition) {
        this.transition = transition
    }

    interface OnMediaItemTransition {
        fun updateUiForPlayingMediaItem(context: Context, item: Base)
    }
}
