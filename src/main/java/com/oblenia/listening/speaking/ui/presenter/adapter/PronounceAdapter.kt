/*
 * Lists pronunciation groups. Each map key is an EntryItem shown as a title, and its mapped list
 * of Base entries becomes child rows inside a PredicateLayout. Data enters through addData, which
 * swaps in the whole map and redraws every row. getItem and getItemCount are overridden to read
 * that map instead of ListAdapter's own list, so positions follow the HashMap's key iteration
 * order. Each child row reports ClickEvent.ITEM when tapped and ClickEvent.OPEN from its speak
 * button, both through the constructor callback.
 */
package com.oblenia.listening.speaking.ui.presenter.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.app.module.domain.model.Base
import com.app.module.domain.model.EntryItem
import com.app.module.domain.model.Item
import com.oblenia.listening.speaking.R
import com.oblenia.listening.speaking.helper.ClickEvent
import com.oblenia.listening.speaking.ui.views.PredicateLayout

class PronounceAdapter(
    private val onClickListener: (entryItem: EntryItem, event: ClickEvent) -> Unit,
) : ListAdapter<Item, PronounceAdapter.ViewHolder>(ItemDiffCallback) {

    /**
     * Keys are the rows and values are each row's children. The map starts empty, so the count is
     * 0 until addData is called.
     */
    private var itemsMap: HashMap<Item, List<Base>> = hashMapOf()

    override fun getItem(position: Int): Item {
        // elementAt walks the key set on each call, so reaching position p takes p steps.
        return itemsMap.keys.elementAt(position)
    }

    override fun getItemCount(): Int {
        return itemsMap.keys.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.pronunciation_item, parent, false)

        return ViewHolder(view, onClickListener, parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        val items = itemsMap[item]
        // A key with no mapped list gets an empty one and shows no child rows. Every key must be
        // an EntryItem.
        holder.bindView(item as EntryItem, items ?: listOf())
    }

    fun addData(maps: HashMap<Item, List<Base>>) {
        // Replaces the whole map, whose key count may differ from the last one.
        itemsMap = maps
        // Every row is rebound, and no diffing takes place on this path.
        notifyDataSetChanged()
    }

    object ItemDiffCallback : DiffUtil.ItemCallback<Item>() {
        override fun areItemsTheSame(oldItem: Item, newItem: Item): Boolean =
            oldItem == newItem

        /**
         * Items with the same isSection value count as having the same contents.
         */
        override fun areContentsTheSame(oldItem: Item, newItem: Item): Boolean =
            oldItem.isSection == newItem.isSection

    }

    class ViewHolder(
        itemView: View,
        val onItemClick: (entryItem: EntryItem, event: ClickEvent) -> Unit,
        private val viewGroup: ViewGroup,
    ) : RecyclerView.ViewHolder(itemView) {

        private var titleTV: TextView
        private var predicateLayout: PredicateLayout

        init {
            titleTV = itemView.findViewById(R.id.titleTextView)
            predicateLayout = itemView.findViewById(R.id.predicate_layout)
        }

        fun bindView(item: EntryItem, entryItems: List<Base>) {
            titleTV.text = item.title

            val items = entryItems.map {
                // Every child must be an EntryItem, or this cast throws.
                it as EntryItem
            }

            // Holders are recycled, so children from the previous bind are cleared first; without
            // this step, rows would pile up.
            if (predicateLayout.childCount > 0) {
                predicateLayout.removeAllViews()
            }

            items.forEach { entryItem ->
                val itemLayout = LayoutInflater.from(itemView.context)
                    .inflate(R.layout.pronunciation_predicate_item, viewGroup, false)
                itemLayout.apply {
                    findViewById<TextView>(R.id.titleTextView).text = entryItem.title
                    val btnSpeak = findViewById<ImageButton>(R.id.buttonSpeak)

                    // An entry with blank or null audio gets no speak button. Every child layout
                    // is freshly inflated, so no listener carries over from a previous bind.
                    if (entryItem.audio.isNullOrBlank()) {
                        btnSpeak.visibility = View.GONE
                    } else {
                        btnSpeak.visibility = View.VISIBLE
                        btnSpeak.setOnClickListener {
                            onItemClick.invoke(entryItem, ClickEvent.OPEN)
                        }
                    }
                }

                // The explicit LayoutParams given here replace those that came from inflation.
                predicateLayout.addView(
                    itemLayout,
                    ViewGroup.LayoutParams(20, 20)
                )
                // A tap anywhere else on the child row sends ClickEvent.ITEM for that entry.
                itemLayout.setOnClickListener {
                    onItemClick.invoke(entryItem, ClickEvent.ITEM)
                }
            }
        }
    }
}
