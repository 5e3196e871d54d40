/*
 * Opens the Pronunciation screen from Home. Each category row is found by title among the
 * RecyclerView's attached children, and the sound views are read from its PredicateLayout. Tests
 * check that the sounds run left to right and wrap to a new line when the width runs out, and that
 * a new map passed to the adapter replaces the rows. They also check that a sound's speaker plays
 * it and that tapping a sound opens a dialog with its description and examples, which play when
 * tapped. The activity controller is set when the screen is opened and closed after each test.
 */
package com.oblenia.listening.speaking

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.app.module.domain.model.EntryItem
import com.library.media.di.Media
import com.oblenia.listening.speaking.ui.presenter.adapter.PronounceAdapter
import com.oblenia.listening.speaking.ui.views.PredicateLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class PronunciationTest {

    /**
     * Assigned by openPronunciation, which each test calls first; close destroys the activity
     * after the test.
     */
    private lateinit var controller: ActivityController<MainActivity>

    @After
    fun close() = controller.close()

    /** Starts the app and taps Home's Pronunciation row; returns the pronunciation list. */
    private fun openPronunciation(): RecyclerView {
        controller = startHome()
        val activity = controller.get()
        tapHomeRow(activity, "Pronunciation")
        // The row tap navigates asynchronously, so the test waits until the pronunciation
        // destination is current.
        idleUntil { activity.findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.pronunciationFragment }
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { texts(list).containsAll(listOf("Vowels", "Consonants")) }
        return list
    }

    /** The sounds of the category row titled category, in the order shown. */
    private fun sounds(list: RecyclerView, category: String): List<View> {
        // Only attached children are searched, so the category row must be on screen. first throws
        // if no row has that title.
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.titleTextView).text == category }
        val layout = row.findViewById<PredicateLayout>(R.id.predicate_layout)
        // Child order is the order the sounds were added, which the checks below treat as display
        // order.
        return (0 until layout.childCount).map { layout.getChildAt(it) }
    }

    private fun title(sound: View) = sound.findViewById<TextView>(R.id.titleTextView).text.toString()

    @Test
    fun listShowsCategoriesWithTheirSoundsLeftToRight() {
        val list = openPronunciation()
        assertEquals(listOf("/æ/", "/iː/", "/ʊ/"), sounds(list, "Vowels").map(::title))
        assertEquals(listOf("/θ/", "/r/"), sounds(list, "Consonants").map(::title))
        val vowels = sounds(list, "Vowels")
        // Equal tops and positive widths mean all three vowels sit laid out on one line.
        assertTrue(vowels.all { it.width > 0 && it.top == vowels[0].top })
        // Each sound starts at or right of the previous one's right edge, so they do not overlap
        // and run left to right.
        assertTrue(vowels.zipWithNext().all { (a, b) -> b.left >= a.right })

        // Where a line holds only two sounds, the third starts the next line.
        val layout = vowels[0].parent as PredicateLayout
        // Exactly wide enough for the first two sounds plus the right padding, leaving no room for
        // the third.
        val width = vowels[1].right + layout.paddingRight
        // A height spec of 0 is UNSPECIFIED, so the layout chooses its own height for the lines it
        // needs.
        layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0)
        layout.layout(0, 0, width, layout.measuredHeight)
        // The third sound starts where the first does, that is, at the start of a new line.
        assertEquals(vowels[0].left, vowels[2].left)
        // It sits below the second sound and inside the measured height, so the height counts the
        // extra line.
        assertTrue(vowels[2].top > vowels[1].bottom && vowels[2].bottom <= layout.measuredHeight)

        // A later map with fewer categories replaces the rows.
        (list.adapter as PronounceAdapter).addData(hashMapOf(EntryItem(title = "Vowels") to emptyList()))
        // Only the one category in the new map is left, and it shows no sounds.
        idleUntil { texts(list) == listOf("Vowels") }
    }

    @Test
    fun speakerPlaysItsSound() {
        val list = openPronunciation()
        sounds(list, "Consonants").first { title(it) == "/θ/" }.findViewById<View>(R.id.buttonSpeak).performClick()
        // The speaker plays the sound under its own symbol as the media title.
        idleUntil { Media.playbackManager.currentMediaTitle() == "/θ/" }
    }

    @Test
    fun soundTapShowsDescriptionAndExamplesAndAnExampleTapPlaysIt() {
        val list = openPronunciation()
        sounds(list, "Vowels").first { title(it) == "/æ/" }.performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The dialog is AndroidX's AlertDialog; its decor view is searched below.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val root = dialog.window!!.decorView
        // Walks the dialog's views level by level. Each step yields the children of the previous
        // level, and ifEmpty ends the sequence once a level has none. The first RecyclerView found
        // holds the examples.
        val examples = generateSequence(listOf(root)) { views ->
            views.flatMap { v -> if (v is ViewGroup) (0 until v.childCount).map { v.getChildAt(it) } else emptyList() }
                .ifEmpty { null }
        }.flatten().filterIsInstance<RecyclerView>().first()
        idleUntil { texts(examples) == listOf("cat", "apple") }
        // Joining with "|" keeps layout order, so the symbol directly followed by its description
        // proves they are shown together.
        val shown = texts(root).joinToString("|")
        assertTrue(shown, shown.contains("/æ/|Open your mouth wide and keep the tongue low, as in cat."))

        // The second example row, "apple" from the order checked above.
        examples.getChildAt(1).performClick()
        idleUntil { Media.playbackManager.currentMediaTitle() == "apple" }
    }
}
