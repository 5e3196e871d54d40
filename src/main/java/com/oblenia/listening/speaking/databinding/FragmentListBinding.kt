package com.oblenia.listening.speaking.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblenia.listening.speaking.R

/**
 * View binding of R.layout.fragment_list, written in the shape the view binding generator gives.
 */
class FragmentListBinding private constructor(
    private val rootView: RecyclerView,
) {
    val root: RecyclerView get() = rootView

    @JvmField val recyclerView: RecyclerView = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentListBinding {
            val root = inflater.inflate(R.layout.fragment_list, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): FragmentListBinding = FragmentListBinding(
            rootView as RecyclerView
        )
    }
}
