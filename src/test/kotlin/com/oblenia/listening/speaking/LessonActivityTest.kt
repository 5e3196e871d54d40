/*
 * Runs the lesson screen end to end under Robolectric with a real ExoPlayer playing audio from a
 * local HTTP server. It covers auto-start through the playlist, seeking, skipping, repeat and
 * speed, the recent lesson, playlist taps, the favorite toggle and printing. start() serves the
 * audio and builds MainActivity. openLesson goes from Home to Level 1 to Greetings, rebuilds the
 * playlist with server addresses through CateViewModel, and launches LessonActivity with the
 * rewritten item. The player is read by reflection from the shared Media.playbackManager and
 * released with the server after each test.
 */
package com.oblenia.listening.speaking

import android.app.Activity
import android.content.ComponentName
import android.os.Looper
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.media3.common.Player
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.RecyclerView
import com.app.module.data.di.Data
import com.app.module.domain.model.Base
import com.app.module.domain.model.EntryItem
import com.app.module.domain.repository.AppRepository
import com.app.module.preferences.Pref
import com.google.gson.Gson
import com.library.media.di.Media
import com.library.media.handler.PlaybackManager
import com.library.media.service.PlaybackService
import com.oblenia.listening.speaking.ui.presenter.cate.CateViewModel
import com.oblenia.listening.speaking.ui.presenter.lesson.LessonActivity
import com.oblenia.listening.speaking.ui.presenter.lesson.LessonViewModel
import com.oblenia.listening.speaking.ui.presenter.navigation.home.HomeFragment
import com.sun.net.httpserver.HttpServer
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class LessonActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: HttpServer
    private lateinit var url: String
    private lateinit var main: MainActivity
    /**
     * This is a getter, so every read goes through reflection on the manager's current player.
     */
    private val player get() = playerOf(Media.playbackManager)

    @Before
    fun start() {
        // The 30 goes with the "00:30" duration that openLesson waits for.
        serveAudio(30).let { server = it.first; url = it.second }
        // The media session is PlaybackService's job; unbound here, the lesson screen runs without it.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, PlaybackService::class.java))
        // setup() takes the activity through create, start and resume, so Home's list can load.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun stop() {
        player.release()
        server.stop(0)
    }

    /** Level 1's first lesson, opened from Home and the category screen, with auto-start as given. */
    private fun openLesson(autoStart: Boolean): LessonActivity {
        // commit() writes synchronously, so the lesson reads the new auto-start value when it
        // starts. The keys come from the preferences module's resources.
        app.getSharedPreferences(app.getString(com.app.module.preferences.R.string.STORAGE), 0).edit()
            .putBoolean(app.getString(com.app.module.preferences.R.string.PREFS_AUTO_START), autoStart).commit()
        tap(main, "Level 1")
        tap(main, "Greetings")
        // The started intent is only recorded. The lesson is built below from this same intent.
        val intent = shadowOf(main).nextStartedActivity
        @Suppress("DEPRECATION") val row = intent.getParcelableExtra<EntryItem>(LessonActivity.ITEM)!!
        // The playlist again as the category screen makes it, with the audio on the loopback server.
        val cate = CateViewModel(object : AppRepository by Data.appRepository {
            override fun getMainItems(item: Base, favorite: Boolean) = Data.appRepository.getMainItems(item, favorite)
                .map { rows -> rows.map { (it as EntryItem).copy(audio = "$url/${it.id}.wav") } }
        })
        // homes()[1] is the Home entry whose rows include Greetings, the same entry the favorite
        // test reads back.
        cate.loadData(main, HomeFragment().homes()[1] as EntryItem)
        idleUntil { cate.viewState.value.isNotEmpty() }
        // The opened lesson gets the same rewritten audio as its playlist row.
        val item = row.copy(audio = "$url/${row.id}.wav")
        cate.createMediaPlaylist(item)
        val lesson = Robolectric.buildActivity(LessonActivity::class.java, intent.putExtra(LessonActivity.ITEM, item))
            .setup().get()
        // The duration appears only once the player has loaded the clip from the server.
        await { lesson.text(R.id.durationTextView) == "00:30" }
        return lesson
    }

    @Test
    fun lessonPlaysOnAutoStartThroughItsPlaylist() {
        val lesson = openLesson(autoStart = true)
        // the host's audio output takes the whole clip at once: both lessons play to their end
        await { player.playbackState == Player.STATE_ENDED }
        // Index 1 shows that playback went on from Greetings into At the Cafe.
        assertEquals(1, player.currentMediaItemIndex)
        // moving to the next lesson refreshed the page and saved it as recent
        await { page(lesson).contains("<h2>At the Cafe</h2><h3>At the Cafe</h3><p>A: Can I have") }
        assertEquals("At the Cafe", recent().title)
        assertEquals(listOf("At the Cafe", "00:30", "Play"), bar(lesson))
    }

    @Test
    fun controlsDriveThePlayerAndKeepRepeatAndSpeed() {
        val lesson = openLesson(autoStart = false)
        assertTrue(page(lesson).contains("<h2>Greetings</h2><h3>Greetings</h3><p>A: Good morning!"))
        assertEquals(listOf("Greetings", "00:30", "Play"), bar(lesson))
        assertTrue(!player.isPlaying)

        // a user's key moves the seek bar to 50 of 100: half of 30 s
        lesson.findViewById<SeekBar>(R.id.seekBar).apply { keyProgressIncrement = 50 }
            .onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(0, KeyEvent.KEYCODE_DPAD_RIGHT))
        assertEquals(15_000L, player.currentPosition)
        await { lesson.text(R.id.positionTextView) == "00:15" }
        // Forward moves 10 s, from 15 000 to 25 000 ms. Backward then moves 5 s, back to 20 000
        // ms.
        lesson.click(R.id.forwardButton)
        assertEquals(25_000L, player.currentPosition)
        lesson.click(R.id.backwardButton)
        assertEquals(20_000L, player.currentPosition)
        lesson.click(R.id.repeatButton)
        assertEquals("Repeat one", lesson.text(R.id.repeatButton))
        assertEquals(Player.REPEAT_MODE_ONE, player.repeatMode)
        // A new PlaybackManager starts in REPEAT_MODE_ONE, which shows that the repeat mode
        // outlasts one player.
        val next = playerOf(PlaybackManager(app, CacheDataSource.Factory(), Media.playbackManager.downloadHandler))
        assertEquals(Player.REPEAT_MODE_ONE, next.repeatMode)
        next.release()

        lesson.click(R.id.speedButton)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog
        // Position 2 is the speed in use before the change. Item 4 is 1.50x, which Pref stores as
        // "1.5".
        assertEquals(2, dialog.listView.checkedItemPosition)
        shadowOf(dialog).clickOnItem(4)
        await { lesson.text(R.id.speedButton) == "1.50x" }
        assertEquals("1.5", Pref.getSpeed(app))
        assertEquals(1.5f, player.playbackParameters.speed)

        lesson.click(R.id.nextButton)
        await { lesson.text(R.id.playerTitleTextView) == "At the Cafe" }
        // the clock stands still in click: the skipped-to lesson still loads when play is tapped
        lesson.click(R.id.previousButton)
        assertEquals(listOf(0, Player.STATE_BUFFERING), listOf(player.currentMediaItemIndex, player.playbackState))
        assertEquals("Greetings", lesson.text(R.id.playerTitleTextView))
        lesson.click(R.id.playPauseButton)
        await { player.isPlaying && lesson.text(R.id.playPauseButton) == "Pause" }
        lesson.click(R.id.playPauseButton)
        idleUntil { !player.isPlaying && lesson.text(R.id.playPauseButton) == "Play" }
    }

    @Test
    fun recentOpensTheLastLessonOrTellsThereIsNone() {
        tap(main, "Recent")
        // Before any lesson has been opened, the Recent row only shows this toast.
        assertEquals("There is no recent lesson yet.", ShadowToast.getTextOfLatestToast())
        openLesson(autoStart = false)
        main.onBackPressedDispatcher.onBackPressed()
        idleUntil { "Recent" in texts(main.findViewById(R.id.recyclerView)) }
        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_recent, 0)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(LessonActivity::class.java.name, intent.component!!.className)
        @Suppress("DEPRECATION") val item = intent.getParcelableExtra<EntryItem>(LessonActivity.ITEM)!!
        // The recent item keeps the rewritten audio, so it holds the item the lesson was opened
        // with.
        assertEquals(listOf("Greetings", "$url/1.wav"), listOf(item.title, item.audio))
    }

    @Test
    fun playlistTapPlaysThatLesson() {
        val lesson = openLesson(autoStart = false)
        shadowOf(lesson).clickMenuItem(R.id.menu_playlist)
        val list = lesson.findViewById<RecyclerView>(R.id.playlistView)
        idleUntil { texts(list) == listOf("Greetings", "At the Cafe") }
        tap(lesson, "At the Cafe", R.id.playlistView)
        await { player.currentMediaItemIndex == 1 && lesson.text(R.id.playerTitleTextView) == "At the Cafe" }
        // After the tap the playlist view is hidden again.
        assertTrue(!list.isShown)
    }

    @Test
    fun favoriteFlipsTheLessonRowAndItsIcon() {
        // Before any lesson is saved as recent, a tap changes nothing and does not crash.
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        val crashes = mutableListOf<Throwable>()
        // Uncaught exceptions are collected instead of ending the test. Anything thrown from the
        // favorite tap with no recent lesson shows up in crashes.
        thread.setUncaughtExceptionHandler { _, e -> crashes += e }
        LessonViewModel().apply { onFavoriteClick(app); assertEquals("0", isFavorite.value) }
        // runCatching lets the wait end without failing when nothing is thrown within 1 000 ms.
        runCatching { idleUntil(1_000) { crashes.isNotEmpty() } }
        // The earlier handler is put back before any assertion, so later code runs with it.
        thread.uncaughtExceptionHandler = handler
        assertEquals(emptyList<Throwable>(), crashes)
        val lesson = openLesson(autoStart = false)
        val icon = { shadowOf(lesson.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu.findItem(R.id.menu_favorite).icon).createdFromResId }
        // The icon starts as favorited because the Greetings row is stored with favorite "1".
        assertEquals(R.drawable.ic_action_favorited, icon())
        shadowOf(lesson).clickMenuItem(R.id.menu_favorite)
        idleUntil { icon() == R.drawable.ic_action_favorite }
        // The repository is read directly to check that the tap changed the stored row, not just
        // the icon.
        val rows = runBlocking { Data.appRepository.getMainItems(HomeFragment().homes()[1] as Base, false).first() }
        assertEquals("0", rows.first { it.title == "Greetings" }.favorite)
        // back on it from the next lesson, the icon still tells the row's favorite
        lesson.click(R.id.nextButton)
        await { page(lesson).contains("<h2>At the Cafe</h2>") }
        lesson.click(R.id.previousButton)
        await { page(lesson).contains("<h2>Greetings</h2>") }
        assertEquals(R.drawable.ic_action_favorite, icon())
    }

    @Test
    @Config(shadows = [PrintSpy::class])
    fun printHandsThePageToPrinting() {
        val lesson = openLesson(autoStart = false)
        lesson.click(R.id.nextButton)
        await { page(lesson).contains("<h2>At the Cafe</h2>") }
        shadowOf(lesson).clickMenuItem(R.id.menu_print)
        assertEquals(listOf("At the Cafe"), PrintSpy.jobs)
    }

    /** Android's print spooler is the device's: this records what the app hands it. */
    @Implements(PrintManager::class)
    class PrintSpy {
        /**
         * This replaces PrintManager.print and records the job name. It returns no PrintJob.
         */
        @Implementation
        fun print(name: String, adapter: PrintDocumentAdapter?, attributes: PrintAttributes?): PrintJob? {
            jobs += name
            return null
        }

        companion object { val jobs = mutableListOf<String>() }
    }

    /**
     * The HTML that the lesson last handed to its WebView.
     */
    private fun page(lesson: Activity) = shadowOf(lesson.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data

    /** idleUntil, with the clock moving on (it stands still in idleUntil): the player's thread runs on it. */
    private fun await(condition: () -> Boolean) = idleUntil(30_000) {
        // Each poll moves the main looper's clock 500 ms ahead, up to the 30 000 ms limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        condition()
    }

    private fun bar(lesson: Activity) =
        listOf(R.id.playerTitleTextView, R.id.durationTextView, R.id.playPauseButton).map { lesson.text(it) }

    private fun recent() = Gson().fromJson(Pref.getRecent(app), EntryItem::class.java)

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        // idleUntil { true } runs the main looper's pending tasks once without moving the clock.
        idleUntil { true }
    }

    private fun tap(activity: Activity, text: String, list: Int = R.id.recyclerView) {
        var row: View? = null
        idleUntil {
            val rv = activity.findViewById<RecyclerView>(list)
            // Only rows attached to the RecyclerView are searched, so the wanted row must be on
            // screen. That is why the screen is 2000dp tall.
            row = (0 until rv.childCount).map(rv::getChildAt).firstOrNull { text in texts(it) }
            row != null
        }
        row!!.performClick()
        idleUntil { true }
    }

    /**
     * player is a private field of PlaybackManager, so reflection reads it.
     */
    private fun playerOf(manager: PlaybackManager) = PlaybackManager::class.java.getDeclaredField("player")
        .apply { isAccessible = true }.get(manager) as ExoPlayer
}
