/*
 * Lists the rows of one table from the parcelable item argument and decides what a tap opens.
 * Radio rows build a playlist and start LessonActivity; category and topic rows navigate to
 * ItemsFragment; grammar and tense rows navigate to ContentFragment; vocabulary rows show the
 * word's meaning in a dialog, looked up off the main thread. Favorite taps update the row only
 * when the view model reports a positive result.
 */
package com.oblenia.listening.speaking.ui.presenter.cate

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.app.module.domain.model.Base
import com.app.module.domain.model.EntryItem
import com.app.module.domain.model.TABLE
import com.oblenia.listening.speaking.R
import com.oblenia.listening.speaking.helper.ClickEvent
import com.oblenia.listening.speaking.helper.execute
import com.oblenia.listening.speaking.ui.presenter.ListFragment
import com.oblenia.listening.speaking.ui.presenter.content.ContentFragmentArgs
import com.oblenia.listening.speaking.ui.presenter.items.ItemsFragmentArgs
import com.oblenia.listening.speaking.ui.presenter.lesson.LessonActivity

/**
 * The rows of one table (or the lessons of one level), from the "item" and "title" arguments.
 */
class CateFragment : ListFragment() {

    /**
     * Same instance as ListFragment's downloads, as both are CateViewModel taken from this
     * fragment's store.
     */
    private val viewModel: CateViewModel by viewModels()
    /**
     * Read from the arguments on each access; the !! throws if "item" is missing.
     */
    @Suppress("DEPRECATION")
    private val item: EntryItem
        get() = requireArguments().getParcelable("item")!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loads again each time a view is made, for example after coming back from a destination.
        viewModel.loadData(requireContext(), item)
        show(viewModel.viewState)
    }

    /**
     * Passes the current item along so the view model can reload the favorites-only list for it.
     */
    override fun onFavoritesToggle() = viewModel.onActionButtonClick(requireContext(), item)

    override fun onItemClick(item: Base, event: ClickEvent) {
        when (event) {
            // A result of zero or less leaves the row as it was drawn.
            ClickEvent.FAVORITE -> if (viewModel.onFavoriteClick(item) > 0) adapter.updateItem(item, event)
            // Row taps on this screen are expected to carry an EntryItem; the cast throws on any
            // other Base.
            ClickEvent.ITEM -> open(item as EntryItem)
            else -> Unit
        }
    }

    private fun open(item: EntryItem) {
        // The table decides the target; tables not listed do nothing.
        when (item.table) {
            TABLE.RADIO -> {
                // The playlist is built before the lesson screen opens, so its player has tracks
                // to show.
                viewModel.createMediaPlaylist(item)
                startActivity(Intent(requireContext(), LessonActivity::class.java).putExtra(LessonActivity.ITEM, item))
            }

            TABLE.MOST_PHRASE_CATEGORIES, TABLE.MOST_WORD_CATEGORIES, TABLE.TOPIC, TABLE.TOPIC_IDIOMS ->
                findNavController().navigate(R.id.itemsFragment, ItemsFragmentArgs(item, item.title).toBundle())

            TABLE.TENSES, TABLE.GRAMMAR, TABLE.GRAMMAR_USE ->
                findNavController().navigate(R.id.contentFragment, ContentFragmentArgs(item).toBundle())

            // The meaning is read on the IO dispatcher and the dialog shown on the main thread,
            // within the view's scope, so a destroyed view cancels it.
            TABLE.VOCAB_3000 -> execute(
                scope = viewLifecycleOwner.lifecycleScope,
                doInBackground = {},
                doOnBackground = { viewModel.getMeaningWord(item) },
                doOnMain = { meaning ->
                    AlertDialog.Builder(requireContext()).setTitle(item.title).setMessage(meaning)
                        .setPositiveButton(android.R.string.ok, null).show()
                })

            else -> Unit
        }
    }
}
