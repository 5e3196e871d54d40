/*
 * Shows the pronunciation groups in a list and reacts to taps on their sounds. onCreateView builds
 * a PronounceAdapter whose click callback either plays the sound or asks the view model for the
 * sound's examples and then opens a dialog with them. It then starts loading and feeds each state
 * value into the adapter for as long as the view lives. showSound builds a small RecyclerView of
 * examples inside an AlertDialog, and each example plays through the same view model.
 */
package com.oblenia.listening.speaking.ui.presenter.pronunciation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.module.domain.model.EntryItem
import com.app.module.domain.model.Item
import com.oblenia.listening.speaking.databinding.FragmentNavigationMoreBinding
import com.oblenia.listening.speaking.helper.ClickEvent
import com.oblenia.listening.speaking.ui.presenter.adapter.MoreAdapter
import com.oblenia.listening.speaking.ui.presenter.adapter.PronounceAdapter
import kotlinx.coroutines.launch

/**
 * The pronunciation categories with their sounds; a sound's speaker plays it, a tap on it shows
 * its description and examples.
 */
class PronunciationFragment : Fragment() {

    /**
     * viewModels() keeps the view model in this fragment's ViewModelStore, so a rotation keeps the
     * instance and the map it has loaded.
     */
    private val viewModel: PronunciationViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val binding = FragmentNavigationMoreBinding.inflate(inflater, container, false)
        // Only OPEN plays the sound. Every other event, including any not named here, goes to
        // loadItems. The callback captures item, so the dialog's title and description come from
        // the tapped row, while its examples come from the repository.
        val adapter = PronounceAdapter { item, event ->
            when (event) {
                ClickEvent.OPEN -> viewModel.play(item)
                else -> viewModel.loadItems(item) { examples -> showSound(item, examples) }
            }
        }
        binding.recyclerView.adapter = adapter
        // Loading starts before collection. state is a StateFlow, so the collector below still
        // gets the current map even if loading finished first.
        viewModel.loadData()
        // The view lifecycle scope cancels this collection when the view is destroyed, so a dead
        // view's adapter is never fed.
        viewLifecycleOwner.lifecycleScope.launch { viewModel.state.collect { adapter.addData(it) } }
        return binding.root
    }

    private fun showSound(item: EntryItem, examples: List<Item>) {
        val list = RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            // Tapping an example plays it the same way as a sound, since play accepts any Base.
            adapter = MoreAdapter { viewModel.play(it) }.apply { submitList(examples) }
        }
        // A button with a null listener only dismisses the dialog.
        AlertDialog.Builder(requireContext()).setTitle(item.title).setMessage(item.description)
            .setView(list).setPositiveButton(android.R.string.ok, null).show()
    }
}
