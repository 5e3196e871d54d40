/*
 * Drives the app's list screens under Robolectric through one MainActivity per test, built on
 * first use. Helpers switch to the More tab, find the current navigation fragment's RecyclerView
 * and read row titles from whichever adapter backs it. They also scroll a titled row into view,
 * click it or one of its child controls, and then drain the main looper. Each test goes from Home
 * or More into a category, lesson, items or content screen and checks titles, the action bar,
 * search and favorite menu items, text-to-speech, the translate chooser, dialogs, playback and
 * downloads. Lists fill asynchronously, so most checks wait through idleUntil rather than
 * asserting at once.
 */
package com.oblenia.listening.speaking

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.app.module.domain.model.EntryItem
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.library.media.di.Media
import com.library.media.service.MediaDownloadService
import com.oblenia.listening.speaking.ui.presenter.adapter.BaseAdapter
import com.oblenia.listening.speaking.ui.presenter.adapter.MoreAdapter
import com.oblenia.listening.speaking.ui.presenter.lesson.LessonActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowTextToSpeech

/**
 * Every test runs on a 400 by 800 dp screen, so how many rows are laid out at once, and so when a
 * row must be scrolled to, stays the same from run to run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class ListScreensTest {

    /**
     * Built lazily and fully set up (created, started, resumed and shown). JUnit makes a new test
     * instance per test method, so each test gets a fresh activity on its first use of a.
     */
    private val a by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    private fun more() {
        a.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_more
        // "3000 Words" is a More row, so its presence shows the More list has been loaded, not
        // just the tab selected.
        idleUntil { "3000 Words" in titles() }
    }

    /**
     * The primary navigation fragment of the NavHostFragment's child manager is the destination
     * now on screen; the !! fails the test if there is none.
     */
    private fun screen() = (a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment!!

    /**
     * Null while the fragment has no view yet or shows no recyclerView, as on the WebView content
     * screen.
     */
    private fun list() = screen().view?.findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * BaseAdapter reports its filtered list, so search and favorite filters show up here.
     * MoreAdapter entries that are not EntryItem give null, which keeps indexes equal to adapter
     * positions. With no list or another adapter the result is empty, so callers of idleUntil keep
     * waiting.
     */
    private fun titles(): List<String?> = when (val ad = list()?.adapter) {
        is BaseAdapter -> ad.itemsListFiltered.map { it.title }
        is MoreAdapter -> ad.currentList.map { (it as? EntryItem)?.title }
        else -> emptyList()
    }

    /** The row titled title on the current screen, once it is there. */
    private fun row(title: String): View {
        // Waits first, because the rows may still be loading when the tap is asked for.
        idleUntil { title in titles() }
        // indexOf takes the first match, so with duplicate titles the first row is the one used.
        val i = titles().indexOf(title)
        // Scrolling only takes effect on the next layout pass, hence the wait for the view holder
        // below.
        list()!!.scrollToPosition(i)
        idleUntil { list()!!.findViewHolderForAdapterPosition(i) != null }
        return list()!!.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * With the default View.NO_ID the whole row is clicked; otherwise it is the row's child with
     * that id, such as its star or download button.
     */
    private fun tap(title: String, child: Int = View.NO_ID) {
        val row = row(title)
        (if (child == View.NO_ID) row else row.findViewById(child)).performClick()
        // Runs the work the click posted, such as navigation or adapter updates, before the caller
        // checks the result.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /**
     * The appcompat action bar is a Toolbar with this id, so its menu holds the search and
     * favorite items the screen adds.
     */
    private fun menu() = a.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu

    private fun back() {
        // Goes through the dispatcher, so fragments' back callbacks and navigation pop run as on a
        // device back press.
        a.onBackPressedDispatcher.onBackPressed()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /**
     * The shadow records the resource id the button's background drawable was created from, which
     * tells which icon, such as favorited or delete, a row shows.
     */
    private fun icon(title: String, button: Int) = shadowOf(row(title).findViewById<View>(button).background).createdFromResId

    @Test
    fun categoryListIsTitledSearchableAndFiltersFavorites() {
        more()
        tap("English Proverbs.")
        // The category's four rows in the order shown; the filter checks below compare against
        // this order.
        val all = listOf(
            "Actions speak louder than words.", "Better late than never.",
            "Practice makes perfect.", "The early bird catches the worm."
        )
        idleUntil { titles() == all }
        assertEquals("English Proverbs.", a.supportActionBar!!.title)
        // The search item may only turn visible once the screen has built its menu, so it is
        // awaited before use.
        idleUntil { menu().findItem(R.id.menu_search)?.isVisible == true }

        val search = menu().findItem(R.id.menu_search)
        // Expanding first attaches the SearchView, so the query set next reaches the screen's
        // filter.
        search.expandActionView()
        (search.actionView as SearchView).setQuery("EARLY", false)
        // "EARLY" matches the lower-case "early", so the filter ignores case.
        idleUntil { titles() == listOf("The early bird catches the worm.") }
        (search.actionView as SearchView).setQuery("", false)
        // An empty query brings back every row.
        idleUntil { titles() == all }
        search.collapseActionView()

        // With the favorites toggle on, only starred rows stay: here the first and fourth
        // proverbs, which are already starred when the test starts.
        menu().performIdentifierAction(R.id.menu_favorite, 0)
        idleUntil { titles() == listOf(all[0], all[3]) }
        assertTrue("the toggle shows that it is on", menu().findItem(R.id.menu_favorite).isChecked)
        // A second press turns the toggle off and restores the full list.
        menu().performIdentifierAction(R.id.menu_favorite, 0)
        idleUntil { titles() == all }
    }

    @Test
    fun rowControlsStarSpeakAndTranslate() {
        more()
        tap("English Proverbs.")
        // Stars the second proverb through its row's favoriteButton.
        tap("Better late than never.", R.id.favoriteButton)
        // The star's background switches to the favorited drawable once the change is saved and
        // the row redrawn.
        idleUntil { icon("Better late than never.", R.id.favoriteButton) == R.drawable.ic_action_favorited }
        menu().performIdentifierAction(R.id.menu_favorite, 0)
        // With the two rows that were already starred, the newly starred one makes three.
        idleUntil { titles().size == 3 && "Better late than never." in titles() }

        // The row's imageView speaks its title through TextToSpeech; the shadow keeps the last
        // text spoken.
        tap("Better late than never.", R.id.imageView)
        assertEquals(
            "Better late than never.",
            shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText
        )

        tap("Better late than never.", R.id.translateButton)
        // The translate button starts no activity directly. It opens a chooser whose EXTRA_INTENT
        // is an ACTION_PROCESS_TEXT intent carrying the row text.
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // getParcelableExtra(String) is deprecated from API 33, hence the suppression.
        @Suppress("DEPRECATION")
        val target = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_PROCESS_TEXT, target.action)
        assertEquals("Better late than never.", target.getStringExtra(Intent.EXTRA_PROCESS_TEXT))
    }

    /** Taps the download control of the row titled title; then the row shows its audio downloaded. */
    private fun download(title: String) {
        // A loopback server that answers any path with a short WAV; the finally block stops it
        // even when an assertion fails.
        val (server, base) = serveAudio()
        try {
            // The rows' audio host is not reachable here: the row is re-pointed at the loopback server.
            val adapter = list()!!.adapter as BaseAdapter
            val url = "$base/a1.wav"
            // The index among the filtered titles is the adapter position, since the adapter shows
            // itemsListFiltered.
            val i = titles().indexOf(title)
            // The list is replaced with a copy in which only that row has the new audio URL.
            adapter.itemsListFiltered = adapter.itemsListFiltered.toMutableList()
                .also { it[i] = (it[i] as EntryItem).copy(audio = url) }
            // Rebinds the rows, so the download button acts on the new URL.
            adapter.notifyDataSetChanged()
            // Robolectric's network is not validated, which the download manager waits for.
            val app = RuntimeEnvironment.getApplication()
            val cm = app.getSystemService(ConnectivityManager::class.java)
            // Replaces the active network's capabilities with a fresh set holding VALIDATED.
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance()
                .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
            // The tap only asks for MediaDownloadService to start; Robolectric records that
            // request without running the service.
            tap(title, R.id.downloadButton)
            // Runs the recorded service request, so the download actually happens.
            val service = runDownloadService(shadowOf(app).nextStartedService)
            // Waits on the shared download handler first, then on the row's icon, which is redrawn
            // only after the download is recorded.
            idleUntil { Media.playbackManager.downloadHandler.isDownloaded(url) }
            idleUntil { icon(title, R.id.downloadButton) == R.drawable.ic_delete_selector }
            // The redrawn control no longer downloads.
            tap(title, R.id.downloadButton)
            // The second tap starts no service.
            assertNull(shadowOf(app).nextStartedService)
            // Destroying the service stops its download manager before the server shuts down.
            service.destroy()
        } finally {
            // A stop delay of zero closes the server at once.
            server.stop(0)
        }
    }

    @Test
    fun downloadShowsTheLessonRowDownloaded() {
        tap("Level 1")
        // Tapping the Home row "Level 1" opens its lessons in this order, under the row's title.
        idleUntil { titles() == listOf("Greetings", "At the Cafe") }
        assertEquals("Level 1", a.supportActionBar!!.title)
        download("Greetings")
    }

    @Test
    fun rowTapsOpenLessonItemsOrMeaning() {
        tap("Level 1")
        tap("At the Cafe")
        // A lesson row starts LessonActivity rather than navigating inside MainActivity.
        val lesson = shadowOf(a).nextStartedActivity
        assertEquals(LessonActivity::class.java.name, lesson.component!!.className)
        @Suppress("DEPRECATION")
        assertEquals("At the Cafe", lesson.getParcelableExtra<EntryItem>(LessonActivity.ITEM)!!.title)
        // The playlist holds only the tapped lesson.
        assertEquals(listOf("At the Cafe"), Media.playbackManager.getPlaylist().map { it.title })
        // Returns to Home before switching to More.
        back()

        more()
        tap("Common Phrases by Categories")
        tap("Greetings")
        // A category opens its own list of phrases, titled with the category.
        idleUntil { titles() == listOf("Nice to meet you.") }
        assertEquals("Greetings", a.supportActionBar!!.title)
        back()
        // Two backs pop the phrases list and then the category list, leaving More on screen.
        back()

        tap("3000 Words")
        tap("borrow")
        // A word row shows its meaning in a dialog instead of opening a screen.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(
            "(verb) to take something and promise to return it",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        )
    }

    @Test
    fun itemsScreenPlaysStarsFiltersFavoritesAndDownloads() {
        more()
        tap("Most Common Phrases")
        // An items screen shows its phrases directly, under the screen's title.
        idleUntil { titles() == listOf("How are you?", "Thank you very much.", "See you later.") }
        assertEquals("Most Common Phrases", a.supportActionBar!!.title)

        tap("Thank you very much.")
        // Tapping a phrase row plays it, so the player's current title becomes the row's.
        idleUntil { Media.playbackManager.currentMediaTitle() == "Thank you very much." }

        tap("See you later.", R.id.favoriteButton)
        idleUntil { icon("See you later.", R.id.favoriteButton) == R.drawable.ic_action_favorited }
        menu().performIdentifierAction(R.id.menu_favorite, 0)
        // "How are you?" is starred already, so the filter keeps it along with the newly starred
        // row.
        idleUntil { titles() == listOf("How are you?", "See you later.") }
        // Downloading from this screen works the same way as from the lesson list.
        download("How are you?")
    }

    @Test
    fun contentScreenShowsTheItemsPage() {
        more()
        tap("English Tenses")
        tap("Past Simple")
        // A content destination is a WebView, not a list. The check is on the start of the HTML
        // last passed to loadDataWithBaseURL.
        idleUntil {
            (screen().view as? WebView)?.let { shadowOf(it).lastLoadDataWithBaseURL?.data }
                ?.startsWith("<h3>Past Simple</h3><p>Use it for finished actions") == true
        }
    }
}
