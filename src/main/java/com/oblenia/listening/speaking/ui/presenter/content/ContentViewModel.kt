/*
 * Holds the text for a content screen as a StateFlow that starts as an empty string and is updated
 * from repository flows.
 */
package com.oblenia.listening.speaking.ui.presenter.content

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.module.data.di.Data
import com.app.module.domain.model.Base
import com.app.module.domain.repository.AppRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ContentViewModel(
    private val appRepository: AppRepository = Data.appRepository
) : ViewModel() {
    internal val _state = MutableStateFlow("")
    val state: StateFlow<String> = _state

    /**
     * Each emission from getContentWithItem replaces the state; collection runs in viewModelScope,
     * so it stops when the ViewModel is cleared.
     */
    fun getContentWithId(item: Base) {
        viewModelScope.launch {
            appRepository.getContentWithItem(item).collect {
                _state.value = it
            }
        }
    }
}
