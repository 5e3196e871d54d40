/*
 * Holds the views of the lesson layout, looked up by id once, so LessonActivity can reach the
 * page, playlist, seek bar, time labels and player buttons without repeated lookups. inflate
 * builds the layout and hands its root to bind, which resolves every view and wraps them in one
 * object. Both are static, so Java callers can use them as well.
 */
package com.oblenia.listening.speaking.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oblenia.listening.speaking.R

/**
 * View binding of R.layout.activity_lesson, written in the shape the view binding generator gives.
 */
class ActivityLessonBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val webView: WebView,
    @JvmField val playlistView: RecyclerView,
    @JvmField val playerTitleTextView: TextView,
    @JvmField val positionTextView: TextView,
    @JvmField val seekBar: SeekBar,
    @JvmField val durationTextView: TextView,
    @JvmField val previousButton: Button,
    @JvmField val backwardButton: Button,
    @JvmField val playPauseButton: Button,
    @JvmField val forwardButton: Button,
    @JvmField val nextButton: Button,
    @JvmField val repeatButton: Button,
    @JvmField val speedButton: Button,
) {
    /**
     * The layout's top view, the one the activity passes to setContentView.
     */
    val root: LinearLayout get() = rootView

    companion object {
        /**
         * Inflates without attaching, so the returned view is the layout's own root rather than
         * the parent; attaching, if asked, is done by hand next.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityLessonBinding {
            val root = inflater.inflate(R.layout.activity_lesson, parent, false)
            // With a null parent, nothing is attached even when attachToParent is true.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Wraps an already inflated layout; the cast throws unless the root is a LinearLayout, and
         * each view is looked up under the root by its id.
         */
        @JvmStatic
        fun bind(rootView: View): ActivityLessonBinding = ActivityLessonBinding(
            rootView as LinearLayout,
            rootView.findViewById(R.id.webView),
            rootView.findViewById(R.id.playlistView),
            rootView.findViewById(R.id.playerTitleTextView),
            rootView.findViewById(R.id.positionTextView),
            rootView.findViewById(R.id.seekBar),
            rootView.findViewById(R.id.durationTextView),
            rootView.findViewById(R.id.previousButton),
            rootView.findViewById(R.id.backwardButton),
            rootView.findViewById(R.id.playPauseButton),
            rootView.findViewById(R.id.forwardButton),
            rootView.findViewById(R.id.nextButton),
            rootView.findViewById(R.id.repeatButton),
            rootView.findViewById(R.id.speedButton)
        )
    }
}
