/*
 * Holds the home screen's views: a LinearLayout root with its own toolbar and a list. inflate
 * builds the layout and passes the root to bind, which finds both children once by id. The toolbar
 * lives here because MainActivity hides the action bar on the home destination.
 */
package com.oblenia.listening.speaking.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.oblenia.listening.speaking.R

/**
 * View binding of R.layout.fragment_navigation_home, written in the shape the view binding generator gives.
 */
class FragmentNavigationHomeBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val toolbar: Toolbar,
    @JvmField val recyclerView: RecyclerView,
) {
    /**
     * The layout's top view, returned from the fragment's onCreateView.
     */
    val root: LinearLayout get() = rootView

    companion object {
        /**
         * Inflates detached so the returned view is the layout root; attaching happens by hand
         * only when attachToParent is true and parent is not null.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentNavigationHomeBinding {
            val root = inflater.inflate(R.layout.fragment_navigation_home, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The cast throws unless the root is a LinearLayout; toolbar and recyclerView are looked
         * up under it.
         */
        @JvmStatic
        fun bind(rootView: View): FragmentNavigationHomeBinding = FragmentNavigationHomeBinding(
            rootView as LinearLayout,
            rootView.findViewById(R.id.toolbar),
            rootView.findViewById(R.id.recyclerView)
        )
    }
}
