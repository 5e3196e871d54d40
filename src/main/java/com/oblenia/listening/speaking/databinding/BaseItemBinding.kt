/*
 * Holds the views of one list row: title, description, picture and the favorite, download and
 * translate buttons. inflate builds the row layout and passes its root to bind, which looks up
 * each child once, so an adapter can fill the row without searching the views again.
 */
package com.oblenia.listening.speaking.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.oblenia.listening.speaking.R

/**
 * View binding of R.layout.base_item, written in the shape the view binding generator gives.
 */
class BaseItemBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val titleTextView: TextView,
    @JvmField val descriptionTextView: TextView,
    @JvmField val favoriteButton: ImageButton,
    @JvmField val downloadButton: ImageButton,
    @JvmField val translateButton: Button,
    @JvmField val imageView: ImageView,
) {
    /**
     * The row's top view, which the adapter uses as the item's view.
     */
    val root: LinearLayout get() = rootView

    companion object {
        /**
         * Inflates detached so bind receives the row's own root; it is added to parent only when
         * attachToParent is set and parent is not null.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): BaseItemBinding {
            val root = inflater.inflate(R.layout.base_item, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Throws ClassCastException unless rootView is a LinearLayout; every other view is found
         * under it by id.
         */
        @JvmStatic
        fun bind(rootView: View): BaseItemBinding = BaseItemBinding(
            rootView as LinearLayout,
            rootView.findViewById(R.id.titleTextView),
            rootView.findViewById(R.id.descriptionTextView),
            rootView.findViewById(R.id.favoriteButton),
            rootView.findViewById(R.id.downloadButton),
            rootView.findViewById(R.id.translateButton),
            rootView.findViewById(R.id.imageView)
        )
    }
}
