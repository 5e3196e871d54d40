package com.oblenia.listening.speaking.ui.presenter.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.app.module.domain.model.Base
import com.app.module.domain.model.EntryItem
import com.app.module.domain.model.TABLE
import com.oblenia.listening.speaking.R
import com.oblenia.listening.speaking.databinding.BaseItemBinding
import com.oblenia.listening.speaking.helper.ClickEvent
import com.library.media.handler.DownloadTracker

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Adapter class for recycler view
 */
class BaseAdapter(
    private val downloadHandler: DownloadTracker,
    private val onItemClick: (entryItem: Base, eventType: ClickEvent) -> Unit
) : ListAdapter<Base, BaseAdapter.ViewHolder>(BaseDiffCallback), Filterable,
    CoroutineScope by MainScope() {

    internal var itemsList = emptyList<Base>()
    var itemsListFiltered = emptyList<Base>()

    /**
     * Rows are read from itemsListFiltered, not from the list ListAdapter keeps, so the contents
     * come only from addData and the filter.
     */
    override fun getItem(position: Int): Base = itemsListFiltered[position]

    override fun getItemCount(): Int = itemsListFiltered.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = BaseItemBinding.bind(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.base_item, parent, false)
        )
        return ViewHolder(binding = binding, downloadHandler = downloadHandler, onItemClick = onItemClick)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // bindView needs an EntryItem, so any other Base subtype here throws ClassCastException.
        return holder.bindView(getItem(position) as EntryItem)
    }

    /**
     * Add new data to adapter
     */
    fun addData(list: List<Base>) {
        launch {
            withContext(Dispatchers.IO) {
                // RecyclerView reads the lists and takes change notifications on the main thread,
                // so both are changed there.
                withContext(Dispatchers.Main) {
                    // A new list also resets the filtered view to the full list, which clears any
                    // active search.
                    itemsList = list
                    itemsListFiltered = itemsList
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Update model value and trigger item change notification
     */
    fun updateItem(item: Base, type: ClickEvent) {
        launch {
            withContext(Dispatchers.IO) {
                when (type) {
                    ClickEvent.FAVORITE -> {
                        // The match uses equality, and the new value flips item's own flag: "1"
                        // becomes "0", and anything else, null included, becomes "1".
                        itemsListFiltered
                            .find { it == item }
                            ?.apply { favorite = if (item.favorite == "1") "0" else "1" }
                    }
                    else -> Unit
                }
                withContext(Dispatchers.Main) {
                    // indexOf uses the same equality as find above, so the same row is refreshed.
                    notifyItemChanged(itemsListFiltered.indexOf(item))
                }
            }
        }
    }

    /**
     * Checks the full list, so search stays available even when the current filter matches
     * nothing.
     */
    fun searchAvailable() = itemsList.isNotEmpty()

    /**
     * Override filter method for handling search view filtering
     */
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val charString = constraint.toString()
                // A blank query restores the full list instead of matching every title. This runs
                // on a worker thread, so the shown list changes only in publishResults.
                val filtered = if (charString.isBlank()) itemsList
                else {
                    // Both sides are lowercased with Locale.ROOT, so matching ignores case and the
                    // device locale; "Hello" matches the query "ELL".
                    val query = charString.lowercase(Locale.ROOT)
                    itemsList.filter { model ->
                        (model.title).lowercase(Locale.ROOT).contains(query)
                    }
                }
                return FilterResults().apply { values = filtered }
            }

            /**
             * Filter delivers results on the UI thread, so notifying from here is allowed.
             */
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                itemsListFiltered = results?.values as List<Base>
                notifyDataSetChanged()
            }

        }
    }

    object BaseDiffCallback : DiffUtil.ItemCallback<Base>() {
        /**
         * Only needed to build the ListAdapter; the lists above are never submitted through it.
         */
        override fun areItemsTheSame(oldItem: Base, newItem: Base) = oldItem == newItem
        override fun areContentsTheSame(oldItem: Base, newItem: Base) = oldItem.id == newItem.id
    }

    class ViewHolder(
        val binding: BaseItemBinding,
        private val downloadHandler: DownloadTracker,
        val onItemClick: (entryItem: Base, eventType: ClickEvent) -> Unit,
    ) :
        RecyclerView.ViewHolder(binding.root) {
        fun bindView(entryItem: EntryItem) {
            // Holders are recycled, so every listener is set again on each bind to capture the
            // current entry.
            itemView.setOnClickListener { onItemClick(entryItem, ClickEvent.ITEM) }
            binding.apply {

                // Show title
                titleTextView.text = entryItem.title

                // Show Description if available or gone.
                descriptionTextView.apply {
                    if (entryItem.description.isNullOrBlank()) isGone = true
                    else {
                        isVisible = true
                        text = entryItem.description
                    }
                }

                // Add favorite button if available or gone
                favoriteButton.apply {
                    if (entryItem.favorite.isNullOrBlank()) isGone = true
                    else {
                        isVisible = true
                        // Only "1" shows the favorited icon; any other non-blank value shows the
                        // plain one.
                        setBackgroundResource(if (entryItem.favorite == "1") R.drawable.ic_action_favorited else R.drawable.ic_action_favorite)
                        setOnClickListener { onItemClick(entryItem, ClickEvent.FAVORITE) }
                    }
                }

                /**
                 * Add download button if available or gone
                 */
                downloadButton.apply {
                    if (entryItem.audio.isNullOrBlank()) isGone = true
                    else {
                        isGone = false
                        // Download state is keyed by the audio string; DOWNLOAD clicks are wired
                        // only while it is not yet downloaded, and a recycled holder's are cleared.
                        if (downloadHandler.isDownloaded(entryItem.audio.toString())) {
                            background = ContextCompat.getDrawable(context, R.drawable.ic_delete_selector)
                            setOnClickListener(null)
                        } else {
                            background = ContextCompat.getDrawable(context, R.drawable.ic_action_download)
                            setOnClickListener { onItemClick(entryItem, ClickEvent.DOWNLOAD) }
                        }
                    }
                }

                /**
                 * Translate button is hidden if table name is radio
                 */
                translateButton.apply {
                    isGone = when (entryItem.table) {

                        /**
                         * Remove translate button if its radio
                         */
                        TABLE.RADIO -> true
                        else -> false
                    }

                    // The listener is set even when hidden; a gone view gets no clicks.
                    setOnClickListener { onItemClick(entryItem, ClickEvent.TRANSLATE) }
                }

                /**
                 * Update background with headphones icon if its radio or text to speech icon otherwise
                 */
                imageView.apply {
                    when (entryItem.table) {
                        /**
                         * Update background based on table name
                         */
                        TABLE.RADIO -> setBackgroundResource(R.drawable.ic_headphones_24)

                        /**
                         * Any other table shows the text to speech icon
                         */
                        else -> setBackgroundResource(R.drawable.ic_abc_24)
                    }
                    setOnClickListener { onItemClick(entryItem, ClickEvent.TEXT_TO_SPEECH) }
                }
            }
        }
    }
}
