/*
 * Renders a mixed list of section headers and clickable entries in a RecyclerView. getItemViewType
 * picks the section or entry type from isSection, onCreateViewHolder inflates the matching layout
 * and passes that type to ViewHolder, which looks up only the views that layout holds, and
 * onBindViewHolder hands the item to bindView. Taps on entry rows reach the constructor callback
 * with the item most recently bound to that holder. Lists are supplied through ListAdapter and
 * compared with ItemDiffCallback.
 */
package com.oblenia.listening.speaking.ui.presenter.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.app.module.domain.model.EntryItem
import com.app.module.domain.model.Item
import com.app.module.domain.model.SectionItem
import com.app.module.domain.model.TABLE
import com.oblenia.listening.speaking.R

/**
 * These view types are shared by getItemViewType, onCreateViewHolder and the ViewHolder init, so
 * the two values must stay distinct.
 */
private const val VIEW_TYPE_SECTION = 0
private const val VIEW_TYPE_ITEM = 1

class MoreAdapter(
    private val onClickListener: (entryItem: EntryItem) -> Unit,
) : ListAdapter<Item, MoreAdapter.ViewHolder>(ItemDiffCallback) {

    override fun getItemViewType(position: Int): Int {
        // An item with isSection true gets type 0, and every other item gets type 1.
        return if (getItem(position).isSection) VIEW_TYPE_SECTION else VIEW_TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = if (viewType == VIEW_TYPE_SECTION) {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.section_item, parent, false)
        } else {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.base_item, parent, false)
        }

        // The type is passed on so the holder looks up ids that exist in the layout just inflated.
        return ViewHolder(view, viewType, onClickListener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bindView(item)
    }

    private object ItemDiffCallback : DiffUtil.ItemCallback<Item>() {
        /**
         * Two items are the same row only when Item's equals says so. Contents are then judged by
         * isSection alone, so an item whose other fields change but whose isSection stays the same
         * is not rebound.
         */
        override fun areItemsTheSame(oldItem: Item, newItem: Item): Boolean =
            oldItem == newItem

        override fun areContentsTheSame(oldItem: Item, newItem: Item): Boolean =
            oldItem.isSection == newItem.isSection

    }

    class ViewHolder(
        itemView: View,
        viewType: Int,
        val onClick: (entryItem: EntryItem) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        private var titleTV: TextView
        /**
         * Only entry holders assign these fields. A section holder leaves them unset, so bindView
         * must touch them only on its entry branch.
         */
        private lateinit var descriptionTV: TextView
        private lateinit var imageView: ImageView

        /**
         * bindView sets this field, and the click listener reads it at tap time, so a recycled
         * holder reports its current item.
         */
        lateinit var item: Item

        init {
            if (viewType == VIEW_TYPE_SECTION) {
                titleTV = itemView.findViewById(R.id.sectionTextView)
            } else {
                titleTV = itemView.findViewById(R.id.titleTextView)
                descriptionTV = itemView.findViewById(R.id.descriptionTextView)
                imageView = itemView.findViewById(R.id.imageView)

                // Only entry rows get a listener, so section rows are not clickable.
                itemView.setOnClickListener {
                    onClick.invoke(item as EntryItem)
                }
            }
        }

        fun bindView(item: Item) {
            this.item = item

            if (item.isSection) {
                // This cast assumes every item with isSection true is a SectionItem.
                titleTV.text = (this.item as SectionItem).title
            } else {
                (item as EntryItem).let {
                    titleTV.text = it.title

                    // A null, empty or whitespace-only description hides the view with GONE. Both
                    // branches set visibility because a recycled holder keeps its last state.
                    if (it.description.isNullOrBlank()) {
                        descriptionTV.visibility = View.GONE
                    } else {
                        descriptionTV.visibility = View.VISIBLE
                        descriptionTV.text = it.description
                    }

                    // The icon follows the entry's table, and it is set as the background rather
                    // than the image. For example, TABLE.RADIO gives the headphones drawable, and
                    // any table not listed falls back to ic_abc_24.
                    imageView.background = ContextCompat.getDrawable(
                        itemView.context,
                        when (it.table) {
                            TABLE.FEEDBACK -> R.drawable.ic_drawer_feedback_24dp
                            TABLE.RADIO -> R.drawable.ic_headphones_24
                            TABLE.MORE -> R.drawable.ic_drawer_more_app_24dp
                            TABLE.RECENT -> R.drawable.ic_drawer_recent_24dp
                            TABLE.RATE -> R.drawable.ic_drawer_rate_24dp
                            TABLE.PRONUNCIATION -> R.drawable.ic_pronunciation
                            else -> R.drawable.ic_abc_24
                        }
                    )

                }
            }
        }
    }
}
