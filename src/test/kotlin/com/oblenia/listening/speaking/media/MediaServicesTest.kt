/*
 * Two Robolectric shadows take the place of the system's media session routing. RoutedSession
 * records each framework MediaSession as it is constructed. RoutedControls takes a
 * TransportControls command, finds the recorded session whose token matches its controller, and
 * calls the matching method on that session's callback stub by reflection. The tests check the
 * manifest's service declarations and a download through the tracker and MediaDownloadService that
 * a fresh tracker finds and that then plays with the server stopped. They also check that a compat
 * controller on PlaybackService's session pauses, resumes, seeks, skips and stops PlaybackManager.
 * States are gathered by collecting the manager's state flow, and playUntil moves the shadow clock
 * forward so ExoPlayer's thread makes progress.
 */
package com.oblenia.listening.speaking.media

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.AudioTrack
import android.media.session.MediaController
import android.media.session.MediaSession
import android.os.Bundle
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.support.v4.media.session.MediaControllerCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.exoplayer.offline.Download
import com.library.media.common.PlayerState
import com.library.media.di.Media
import com.library.media.handler.DownloadTracker
import com.library.media.service.MediaDownloadService
import com.library.media.service.PlaybackService
import com.oblenia.listening.speaking.idleUntil
import com.oblenia.listening.speaking.runDownloadService
import com.oblenia.listening.speaking.serveAudio
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/** Registers each framework session, for [RoutedControls] to find. */
@Implements(MediaSession::class)
class RoutedSession {
    /**
     * The session being constructed, filled in by Robolectric.
     */
    @RealObject lateinit var session: MediaSession

    @Implementation
    fun __constructor__(context: Context, tag: String, info: Bundle?) {
        // The Direct call runs the framework constructor itself, so the session is fully built
        // before it is recorded.
        reflector(Real::class.java, session).__constructor__(context, tag, info)
        sessions += session
    }

    /**
     * Reflector interface whose Direct method reaches the real constructor, bypassing this shadow.
     */
    @ForType(MediaSession::class)
    interface Real { @Direct fun __constructor__(context: Context, tag: String, info: Bundle?) }

    /**
     * Kept in the companion, so it lasts for the whole process. send takes the last match, so the
     * newest session for a token is used.
     */
    companion object { val sessions = mutableListOf<MediaSession>() }
}

/**
 * Plays the system's part, which Robolectric's own shadow leaves out (it only records): a
 * controller's command reaches the session of its token as the system would hand it on.
 */
@Implements(MediaController.TransportControls::class)
class RoutedControls {
    @RealObject lateinit var controls: MediaController.TransportControls

    private fun send(name: String, vararg extra: Any) {
        // The controller this TransportControls belongs to, read from the instance's this$0 field.
        val controller = controls.javaClass.getDeclaredField("this$0").apply { isAccessible = true }.get(controls)
        val token = (controller as MediaController).sessionToken
        // last throws if no recorded session has the controller's token.
        val session = RoutedSession.sessions.last { it.sessionToken == token }
        // The session's callback stub, which receives commands from controllers.
        val stub = MediaSession::class.java.getDeclaredField("mCbStub").apply { isAccessible = true }.get(session)
        // Calls the first public stub method with that name, passing a caller name and two zero
        // ints ahead of any extra arguments.
        stub.javaClass.methods.first { it.name == name }.invoke(stub, "controller", 0, 0, *extra)
    }

    @Implementation fun play() = send("onPlay")
    @Implementation fun pause() = send("onPause")
    @Implementation fun stop() = send("onStop")
    @Implementation fun skipToNext() = send("onNext")
    @Implementation fun skipToPrevious() = send("onPrevious")
    /**
     * The only command with an extra argument: the position is passed on as it is.
     */
    @Implementation fun seekTo(position: Long) = send("onSeekTo", position)
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RoutedSession::class, RoutedControls::class])
class MediaServicesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use reads the current Media.playbackManager rather than one fetched when
     * the test was built.
     */
    private val manager get() = Media.playbackManager

    /**
     * The title is both the media id and the display title, which the Change states compare
     * against.
     */
    private fun item(url: String, title: String) = MediaItem.Builder().setMediaId(title).setUri(url)
        .setMediaMetadata(MediaMetadata.Builder().setTitle(title).build()).build()

    /** Every state but Progress that PlaybackManager publishes from now on. */
    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    private fun states() = mutableListOf<PlayerState>().also { seen ->
        GlobalScope.launch(Dispatchers.Unconfined) { manager.state.collect { if (it !is PlayerState.Progress) seen += it } }
    }

    /** idleUntil with the clock running, which ExoPlayer's playback thread waits on. */
    private fun playUntil(condition: () -> Boolean) =
        idleUntil { ShadowSystemClock.advanceBy(Duration.ofMillis(20)); condition() }

    /** The manifest lets media-browser clients bind PlaybackService and the downloads run in the foreground. */
    @Test
    fun manifestDeclaresTheServices() {
        val pm = app.packageManager
        // Limited to this package, so only the app's own browser services are listed.
        val browse = Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setPackage(app.packageName)
        val download = pm.getServiceInfo(ComponentName(app, MediaDownloadService::class.java), 0)
        // PlaybackService must answer the media browser intent, and MediaDownloadService must be
        // declared as a data sync foreground service.
        assertTrue(
            pm.queryIntentServices(browse, 0).any { it.serviceInfo.name == PlaybackService::class.java.name } &&
                download.foregroundServiceType == ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
        )
    }

    /** Job 11: a lesson's audio downloads into Media's cache, then plays from it alone. */
    @Test
    fun downloadThenPlayFromCache() {
        // A device online: the download manager waits for a validated network.
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        // A copy of the active network's capabilities, so only VALIDATED is added to what is
        // already there.
        val caps = NetworkCapabilities(cm.getNetworkCapabilities(cm.activeNetwork))
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        val (server, base) = serveAudio()
        val url = "$base/lesson.wav"
        val lesson = item(url, "Lesson")
        val tracker = manager.downloadHandler
        // Collects every download state the tracker reports through the callback.
        val got = mutableListOf<Int>()
        tracker.startDownload(lesson) { got += it }
        // startDownload only asks for the service; the recorded request is run next.
        val intent = shadowOf(app).nextStartedService
        val service = runDownloadService(intent)
        idleUntil { tracker.isDownloaded(url) }
        assertTrue(got.contains(Download.STATE_COMPLETED))
        // A later start finds it in the download index.
        assertTrue(DownloadTracker(app, Media.downloadManager).isDownloaded(url))

        // With the server stopped, the audio can only come from the cache.
        server.stop(0)
        // Collection starts before the item is set, so no state is missed.
        val seen = states()
        manager.setMediaItem(lesson, true)
        // Ready is reached only if the cached bytes load.
        playUntil { seen.any { it is PlayerState.Ready } }
        service.destroy()
    }

    /** Job 12: a media controller on PlaybackService's session drives PlaybackManager. */
    @Test
    fun controllerDrivesPlaybackManager() {
        // Audio plays out in real time, as on a device: the shadow takes every write at once.
        val realTime = ShadowAudioTrack.OnAudioDataWrittenListener { track, data, format ->
            if (track.playState == AudioTrack.PLAYSTATE_PLAYING)
                // Sleeps for as long as the written audio lasts at 16 bits a sample: at 8000 Hz
                // mono, 16000 bytes sleep 1000 ms.
                Thread.sleep(data.size * 1000L / (format.sampleRate * format.channelCount * 2))
        }
        // Removed again at the end, so later tests do not play out in real time.
        ShadowAudioTrack.addAudioDataListener(realTime)
        // Thirty seconds of audio, so playback does not end while the commands run.
        val (server, base) = serveAudio(30)
        val items = listOf("One", "Two", "Three").map { item("$base/$it.wav", it) }
        manager.addMediaItems(items, emptyMap())
        val seen = states()
        manager.playMediaItem(items[0], true)
        // Playback must be under way before the service and its session are used.
        playUntil { seen.last() == PlayerState.Playing(true) }

        // Built after playback has started; its session token leads the controller to
        // PlaybackService's session.
        val service = Robolectric.buildService(PlaybackService::class.java).create().get()
        // The shadowed framework controls route these commands to the recorded session.
        val controls = MediaControllerCompat(app, service.sessionToken!!).transportControls
        controls.pause()
        idleUntil { seen.last() == PlayerState.Playing(false) }
        controls.play()
        idleUntil { seen.last() == PlayerState.Playing(true) }
        // As written, a seek asks for PlayerEvent.Forward: 10 s on.
        controls.seekTo(0)
        // The forward jump shows as a Buffering state at 10000 ms or more.
        idleUntil { seen.any { it is PlayerState.Buffering && it.progress >= 10_000 } }
        controls.skipToNext()
        // Only the latest Change state counts, since Playing and Buffering states come in between.
        idleUntil { seen.last { it is PlayerState.Change } == PlayerState.Change("Two") }
        controls.skipToPrevious()
        idleUntil { seen.last { it is PlayerState.Change } == PlayerState.Change("One") }
        controls.stop()
        // Stop both pauses playback and reports the manager as no longer visible.
        idleUntil { seen.last() == PlayerState.Playing(false) && !manager.isVisibility() }
        // Play after stop loads the same lesson again, and the playlist still moves on.
        controls.play()
        // Buffering from zero means the lesson is loaded again from its start.
        idleUntil { seen.last() == PlayerState.Buffering(0) }
        controls.skipToNext()
        idleUntil { seen.last { it is PlayerState.Change } == PlayerState.Change("Two") }
        // Stopped only once the final skip is seen.
        server.stop(0)
        ShadowAudioTrack.removeAudioDataListener(realTime)
    }
}
