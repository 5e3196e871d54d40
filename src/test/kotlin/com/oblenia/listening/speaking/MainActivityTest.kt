/*
 * Starts the app, waits for Home's rows, prints every visible text and saves a PNG of the whole
 * window, then switches to the More tab and does the same. Each step checks a few of the texts
 * shown and the adapter's item count.
 */
package com.oblenia.listening.speaking

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes drawing on a Canvas produce real pixels, so the saved screenshots
 * show the screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class MainActivityTest {

    /**
     * The start, as the README runs it: prints the rows on screen and saves a screenshot of each.
     */
    @Test
    fun startShowsHomeThenMore() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A lambda so each call looks the view up again, because switching tabs replaces the
        // fragment and its RecyclerView.
        val list = { activity.findViewById<RecyclerView>(R.id.recyclerView) }
        idleUntil { texts(list()).contains("Level 1") }
        val home = show(activity.window.decorView, "home")
        assertTrue(home.containsAll(listOf("English Listening", "Level 1", "220 lessons.", "English Conversation")))
        // The count covers every adapter item, including rows off screen, unlike texts, which
        // reads only views that are shown.
        assertEquals(21, list().adapter!!.itemCount)

        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_more
        idleUntil { texts(list()).contains("Most Common Phrases") }
        val more = show(activity.window.decorView, "more")
        assertTrue(more.containsAll(listOf("Common Words & Phrases", "Most Common Phrases", "More")))
        // More's list has 20 items, one fewer than Home's 21.
        assertEquals(20, list().adapter!!.itemCount)
    }

    private fun show(root: View, name: String): List<String> {
        // Blank texts, such as empty labels, are dropped from both the printout and the result.
        val rows = texts(root).filter { it.isNotBlank() }
        println("-- $name --\n" + rows.joinToString("\n"))
        // Sized to the laid-out root, so the screenshot covers the whole window.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The folder is relative to the working directory the tests run in; mkdirs does nothing if
        // it exists.
        File("target").mkdirs()
        // PNG is lossless, so the quality of 100 has no effect.
        File("target/screen-$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return rows
    }
}
