/*
 * Lists the phrases or words under one item, taken from the navigation arguments. It hands the
 * list from the view model to ListFragment.show, sends row taps to the view model, and redraws a
 * row when its favorite change reports a positive result.
 */
package com.oblenia.listening.speaking.ui.presenter.items

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.app.module.domain.model.Base
import com.oblenia.listening.speaking.helper.ClickEvent
import com.oblenia.listening.speaking.ui.presenter.ListFragment

/**
 * The phrases or words under one row, from the "item" and "title_args" arguments.
 */
class ItemsFragment : ListFragment() {

    private val viewModel: ItemsViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reloads each time the view is created, so a return from the back stack shows fresh rows.
        viewModel.loadData(requireContext(), ItemsFragmentArgs.fromBundle(requireArguments()).item)
        show(viewModel.state)
    }

    /**
     * The view model keeps which item it shows, so only the context is passed.
     */
    override fun onFavoritesToggle() = viewModel.onActionButtonClick(requireContext())

    override fun onItemClick(item: Base, event: ClickEvent) {
        when (event) {
            // The row tap is left wholly to the view model; nothing opens here.
            ClickEvent.ITEM -> viewModel.onItemClick(item)
            // Zero or less leaves the row as drawn.
            ClickEvent.FAVORITE -> if (viewModel.onFavoriteItemClick(item) > 0) adapter.updateItem(item, event)
            else -> Unit
        }
    }
}
