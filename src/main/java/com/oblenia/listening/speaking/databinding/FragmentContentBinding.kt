/*
 * Wraps a layout whose root is itself the WebView, so root and webView are the same object.
 * inflate builds the layout detached and hands it to bind, which only casts it.
 */
package com.oblenia.listening.speaking.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.oblenia.listening.speaking.R

/**
 * View binding of R.layout.fragment_content, written in the shape the view binding generator gives.
 */
class FragmentContentBinding private constructor(
    private val rootView: WebView,
) {
    /**
     * The WebView that ContentFragment returns from onCreateView.
     */
    val root: WebView get() = rootView

    /**
     * The root itself; the layout has no child views.
     */
    @JvmField val webView: WebView = rootView

    companion object {
        /**
         * Inflates detached so bind gets the WebView, not the parent; it is attached by hand only
         * when asked and parent is not null.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentContentBinding {
            val root = inflater.inflate(R.layout.fragment_content, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The cast throws unless the layout's root is a WebView.
         */
        @JvmStatic
        fun bind(rootView: View): FragmentContentBinding = FragmentContentBinding(
            rootView as WebView
        )
    }
}
