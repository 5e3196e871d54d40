/*
 * Drives MainActivity's Home screen under Robolectric. It covers a level row leading to its
 * lessons, the day/night toolbar item and how it carries into the next App start, the purchase and
 * timer items, settings that Pref reads back, and the rows that open store and mail intents. Each
 * test starts Home with start(), which keeps the controller so close() can shut the activity. The
 * helpers wait with idleUntil because lists, rows and toolbar listeners appear only after the main
 * looper has run.
 */
package com.oblenia.listening.speaking

import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.module.preferences.Pref
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class HomeJobsTest {

    /**
     * Set in start(). After a night-mode recreation, the test reads the new activity from this
     * controller.
     */
    private lateinit var controller: ActivityController<MainActivity>

    /** Leaves no live activity behind: a later night-mode change would recreate it too. */
    @After
    fun close() = controller.close()

    private fun start(): MainActivity {
        controller = startHome()
        return controller.get()
    }

    /**
     * Looks up the list of whichever fragment is showing. Home and the category screen both use
     * this id.
     */
    private fun list(activity: MainActivity) = activity.findViewById<RecyclerView>(R.id.recyclerView)

    /** Taps a Home toolbar item once its listener is in place. */
    private fun tapMenu(activity: MainActivity, id: Int) =
        idleUntil { activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0) }

    /**
     * Gives null when the nav controller has no current destination.
     */
    private fun destination(activity: MainActivity) =
        activity.findNavController(R.id.nav_host_fragment).currentDestination?.id

    @Test
    fun levelRowOpensThatLevelsLessons() {
        val activity = start()
        tapHomeRow(activity, "Level 1")
        idleUntil { texts(list(activity)).contains("Greetings") }
        assertEquals(R.id.cateFragment, destination(activity))
        assertEquals("Level 1", activity.supportActionBar!!.title)
        // Filtering against LESSONS keeps only lesson titles, dropping any other rows in the list.
        assertEquals(listOf("Greetings", "At the Cafe"), texts(list(activity)).filter { it in LESSONS })

        activity.onBackPressedDispatcher.onBackPressed()
        // Seeing "English Conversation" again shows that Home's rows have come back after going
        // back.
        idleUntil { texts(list(activity)).contains("English Conversation") }
        tapHomeRow(activity, "Level 1", nth = 1) // Conversation Level 1, at position 8
        idleUntil { texts(list(activity)).contains("A Job Interview") }
        assertEquals(listOf("A Job Interview"), texts(list(activity)).filter { it in LESSONS })
    }

    @Test
    fun dayNightSavesAppliesRecreatesAndNextStartApplies() {
        val activity = start()
        // The tap saves night mode and applies it at once. That recreates the activity, so the
        // test waits for the old one to be destroyed.
        tapMenu(activity, R.id.menu_day_night_node)
        assertTrue(Pref.isNightMode(activity))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        idleUntil { activity.isDestroyed }
        // The test relies on controller.get() returning the recreated activity here.
        val night = controller.get()
        // The night bits of uiMode are masked out so that only night versus day is compared.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, night.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        idleUntil { texts(list(night)).contains("Level 1") }

        // The next start reads the saved mode.
        controller.close()
        // The mode is reset first, so the assertion below can pass only if App.onCreate applied
        // the saved preference.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        startApp(activity.applicationContext)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    /** A second App start on the same preferences, with its own audio cache folder. */
    private fun startApp(context: Context) {
        // Only getExternalFilesDir is overridden. Everything else, including preferences, goes to
        // the real context, so the second App sees the saved night mode.
        val dir = File(context.filesDir, "next-start")
        val base = object : ContextWrapper(context) {
            override fun getExternalFilesDir(type: String?) = dir
        }
        val app = App()
        // attachBaseContext is protected, so it is called through reflection to give App its base
        // context before onCreate, as the framework would.
        ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
            .apply { isAccessible = true }.invoke(app, base)
        app.onCreate()
    }

    @Test
    fun purchaseIsToldUnpaidAndTimerDoesNothing() {
        val activity = start()
        tapMenu(activity, R.id.menu_purchase)
        assertEquals(activity.getString(R.string.not_purchased_message), ShadowToast.getTextOfLatestToast())

        // After the reset, a null toast means the timer item showed no toast at all.
        ShadowToast.reset()
        tapMenu(activity, R.id.menu_timer_off)
        assertNull(ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(R.id.navigation_home, destination(activity))
    }

    @Test
    fun settingsItemOpensSettingsThatPrefReads() {
        val activity = start()
        tapMenu(activity, R.id.menu_settings)
        // The test waits first for the destination and then for the fragment's view, because
        // findPreference needs the preferences the fragment has created.
        idleUntil { destination(activity) == R.id.settingsFragment }
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        idleUntil { host.childFragmentManager.primaryNavigationFragment?.view != null }
        val settings = host.childFragmentManager.primaryNavigationFragment as PreferenceFragmentCompat

        // Auto-start is on by default. performClick flips the switch and writes it to the file
        // that Pref reads.
        assertTrue(Pref.isAutoStartOn(activity))
        settings.findPreference<SwitchPreferenceCompat>(activity.getString(R.string.PREFS_AUTO_START))!!.performClick()
        assertFalse(Pref.isAutoStartOn(activity))

        val speed = settings.findPreference<ListPreference>(activity.getString(R.string.PREFS_SPEED))!!
        assertEquals(activity.resources.getStringArray(R.array.speed_entries).toList(), speed.entries.map { it.toString() })
        val value = speed.entryValues.last().toString()
        // callChangeListener checks that any listener accepts the value. Setting the value then
        // stores it, as a user's pick would.
        assertTrue(speed.callChangeListener(value))
        speed.value = value
        assertEquals(value, Pref.getSpeed(activity))
    }

    @Test
    fun rateMoreAppAndFeedbackRowsStartStoreAndMailIntents() {
        val activity = start()
        // Each call takes the next started intent, so each check sees only the intent from the
        // latest tap.
        val started = { shadowOf(activity).nextStartedActivity }

        tapHomeRow(activity, "Rate app")
        started().let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("market://details?id=${activity.packageName}", it.dataString)
        }
        tapHomeRow(activity, "More app")
        assertEquals("market://developer?id=Example%20Studio", started().dataString)

        tapHomeRow(activity, "Feedback")
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
        assertEquals(listOf("feedback@example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals(activity.getString(R.string.feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT))

        // With no store app, the store's web page in a browser.
        shadowOf(activity.application).checkActivities(true)
        val browser = ComponentName("browser", "Browser")
        shadowOf(activity.packageManager).addActivityIfNotPresent(browser)
        shadowOf(activity.packageManager).addIntentFilterForActivity(
            browser, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https"); addCategory(Intent.CATEGORY_DEFAULT) }
        )
        tapHomeRow(activity, "Rate app")
        assertEquals("https://play.google.com/store/apps/details?id=${activity.packageName}", started().dataString)
    }

    private companion object {
        /**
         * Lesson titles across the levels shown. The filters above drop every row not in this set.
         */
        val LESSONS = setOf("Greetings", "At the Cafe", "Asking for Directions", "Weekend Plans", "A Job Interview")
    }
}
