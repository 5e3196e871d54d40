/*
 * Wraps a layout whose root is the list itself, so root and recyclerView are one object.
 * ListFragment inflates it with inflate and gets the cast view back from bind.
 */
package com.oblenia.listening.speaking.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblenia.listening.speaking.R

/**
 * View binding of R.layout.fragment_navigation_more, written in the shape the view binding generator gives.
 */
class FragmentNavigationMoreBinding private constructor(
    private val rootView: RecyclerView,
) {
    /**
     * The RecyclerView that ListFragment returns from onCreateView.
     */
    val root: RecyclerView get() = rootView

    /**
     * Same object as root; the layout has no children.
     */
    @JvmField val recyclerView: RecyclerView = rootView

    companion object {
        /**
         * Inflates detached so bind receives the RecyclerView; it is added to parent only when
         * attachToParent is set.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentNavigationMoreBinding {
            val root = inflater.inflate(R.layout.fragment_navigation_more, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The cast throws unless the layout's root is a RecyclerView.
         */
        @JvmStatic
        fun bind(rootView: View): FragmentNavigationMoreBinding = FragmentNavigationMoreBinding(
            rootView as RecyclerView
        )
    }
}
