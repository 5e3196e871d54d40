/*
 * Shows playlist entries as base_item rows through view binding. onCreateViewHolder binds the
 * inflated layout, onBindViewHolder casts each Base to EntryItem, and bindView fills in the title
 * and description and routes taps to onItemClick with that entry. Lists come through ListAdapter
 * and are compared with BaseDiffCallback.
 */
package com.oblenia.listening.speaking.ui.presenter.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.app.module.domain.model.Base
import com.app.module.domain.model.EntryItem
import com.oblenia.listening.speaking.R
import com.oblenia.listening.speaking.databinding.BaseItemBinding

class PlaylistAdapter(
    private val onItemClick: (item: Base) -> Unit,
) : ListAdapter<Base, PlaylistAdapter.ViewHolder>(BaseDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = BaseItemBinding.bind(
            LayoutInflater.from(parent.context).inflate(R.layout.base_item, parent, false)
        )
        return ViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every element of the submitted list must be an EntryItem, or this cast throws
        // ClassCastException.
        val item = getItem(position) as EntryItem
        holder.bindView(item)
    }

    object BaseDiffCallback : DiffUtil.ItemCallback<Base>() {
        /**
         * Rows match by full equality, while contents match by id alone.
         */
        override fun areItemsTheSame(oldItem: Base, newItem: Base) = oldItem == newItem
        override fun areContentsTheSame(oldItem: Base, newItem: Base) = oldItem.id == newItem.id
    }

    class ViewHolder(private val binding: BaseItemBinding, val onItemClick: (item: Base) -> Unit) :
        RecyclerView.ViewHolder(
            binding.root
        ) {

        fun bindView(entryItem: EntryItem) {
            binding.run {
                titleTextView.text = entryItem.title

                // A blank or null description hides the view, and both branches reset visibility
                // for recycled holders.
                if (entryItem.description.isNullOrBlank()) {
                    descriptionTextView.visibility = View.GONE
                } else {
                    descriptionTextView.visibility = View.VISIBLE
                    descriptionTextView.text = entryItem.description
                }

                // The listener is replaced on every bind, so a tap passes the entry currently
                // shown rather than the one first bound to the holder.
                itemView.setOnClickListener {
                    onItemClick.invoke(entryItem)
                }
            }
        }
    }
}
