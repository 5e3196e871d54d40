/*
 * Base for the category and items screens: it builds one BaseAdapter whose click callback handles
 * speaking, translating and downloading itself and passes every other event to the subclass's
 * onItemClick. A subclass supplies its rows by calling show with a StateFlow after the view
 * exists, and gets onFavoritesToggle when the favorite menu item is tapped. The search box filters
 * the adapter, and its menu item is visible only when adapter.searchAvailable() says so, checked
 * both when the menu is prepared and whenever the whole list changes. Text to speech is made with
 * each view and shut down with it.
 */
package com.oblenia.listening.speaking.ui.presenter

import android.content.Intent
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.app.module.domain.model.Base
import com.library.media.di.Media
import com.oblenia.listening.speaking.R
import com.oblenia.listening.speaking.databinding.FragmentNavigationMoreBinding
import com.oblenia.listening.speaking.helper.ClickEvent
import com.oblenia.listening.speaking.ui.presenter.adapter.BaseAdapter
import com.oblenia.listening.speaking.ui.presenter.cate.CateViewModel
import java.util.Locale
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * A list of BaseAdapter rows, as the category and items screens show them: search, a
 * favorites-only toggle, and the speak, translate and download controls of each row.
 */
abstract class ListFragment : Fragment(), TextToSpeech.OnInitListener {

    /**
     * Set in onCreateView and cleared in onDestroyView; binding throws if used outside those
     * bounds.
     */
    private var _binding: FragmentNavigationMoreBinding? = null
    protected val binding get() = _binding!!
    /**
     * Rebuilt with each new view, so it is valid only after onCreateView.
     */
    protected lateinit var adapter: BaseAdapter
    private var textToSpeech: TextToSpeech? = null
    /**
     * Kept so the data observer can show or hide search after the menu is made; null until
     * onCreateMenu runs.
     */
    private var searchItem: MenuItem? = null
    /**
     * Scoped to this fragment; in CateFragment it is the same instance as its viewModel, since
     * both ask this fragment's store for CateViewModel under the default key.
     */
    private val downloads: CateViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentNavigationMoreBinding.inflate(inflater, container, false)
        // Speak, translate and download are handled here for every subclass; all other events go
        // to onItemClick.
        adapter = BaseAdapter(Media.playbackManager.downloadHandler) { item, event ->
            when (event) {
                ClickEvent.TEXT_TO_SPEECH ->
                    textToSpeech?.speak(item.title, TextToSpeech.QUEUE_FLUSH, null, item.id.toString())

                // Offers every app that can process plain text, with the row's title as the text.
                ClickEvent.TRANSLATE -> startActivity(
                    Intent.createChooser(
                        Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
                            .putExtra(Intent.EXTRA_PROCESS_TEXT, item.title),
                        getString(R.string.translate_with)
                    )
                )

                // When the download reports back, the row is redrawn at its position in the list
                // as currently filtered.
                ClickEvent.DOWNLOAD -> downloads.onDownloadItem(item) {
                    adapter.notifyItemChanged(adapter.itemsListFiltered.indexOf(it))
                }

                else -> onItemClick(item, event)
            }
        }
        // Search is offered once the adapter holds rows.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Fires only on whole-list changes, such as notifyDataSetChanged, not on single-row
            // updates.
            override fun onChanged() { searchItem?.isVisible = adapter.searchAvailable() }
        })
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addItemDecoration(
            DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        )
        // Starts the engine asynchronously; onInit runs when it is ready.
        textToSpeech = TextToSpeech(requireContext(), this)
        // The menu is added only while the view is resumed and removed with the view.
        requireActivity().addMenuProvider(menuProvider, viewLifecycleOwner, Lifecycle.State.RESUMED)
        return binding.root
    }

    override fun onInit(status: Int) {
        // The US English voice is set only when the engine started; otherwise the language stays
        // unset.
        if (status == TextToSpeech.SUCCESS) textToSpeech?.language = Locale.US
    }

    private val menuProvider = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.list_menu, menu)
            // The search view's listener is attached once per menu creation.
            searchItem = menu.findItem(R.id.menu_search)
            (searchItem!!.actionView as SearchView)
                .setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    // Returning false leaves submit to the SearchView's default handling;
                    // filtering already follows each keystroke.
                    override fun onQueryTextSubmit(query: String?) = false
                    override fun onQueryTextChange(newText: String?): Boolean {
                        // Filtering runs through the adapter's Filter, so the list changes after
                        // the call returns.
                        adapter.filter.filter(newText)
                        return true
                    }
                })
        }

        override fun onPrepareMenu(menu: Menu) {
            // Rechecked each time the menu is prepared, so search hides again when the list holds
            // no searchable rows.
            menu.findItem(R.id.menu_search).isVisible = adapter.searchAvailable()
        }

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            // Only the favorite item is handled here; other items fall through to other providers.
            if (menuItem.itemId != R.id.menu_favorite) return false
            // The check mark is flipped by hand, since menu items do not toggle themselves.
            menuItem.isChecked = !menuItem.isChecked
            onFavoritesToggle()
            return true
        }
    }

    /**
     * Shows each list that state gives while the view is there.
     */
    protected fun show(state: StateFlow<List<Base>>) {
        // Collection stops when the view is destroyed; a StateFlow hands over its current list at
        // once, so the rows show without waiting for a change.
        viewLifecycleOwner.lifecycleScope.launch { state.collect { adapter.addData(it) } }
    }

    /**
     * Called for every event except speak, translate and download, which this class handles.
     */
    abstract fun onItemClick(item: Base, event: ClickEvent)

    /**
     * Called after the favorites menu item's check mark has been flipped.
     */
    abstract fun onFavoritesToggle()

    override fun onDestroyView() {
        super.onDestroyView()
        // Frees the speech engine; a new one is made with the next view.
        textToSpeech?.shutdown()
        _binding = null
    }
}
