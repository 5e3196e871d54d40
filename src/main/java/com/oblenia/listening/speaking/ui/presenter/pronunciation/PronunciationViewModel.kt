/*
 * Holds the pronunciation data for the screen and starts playback. loadData copies each emission
 * of the repository's pronunciation map into a StateFlow that the fragment collects. loadItems
 * hands each emission of one sound's examples straight to a callback instead of storing it in
 * state. play turns any Base into a MediaItem for the shared playback manager. Both loads run in
 * viewModelScope and stop when the view model is cleared.
 */
package com.oblenia.listening.speaking.ui.presenter.pronunciation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.app.module.data.di.Data
import com.app.module.domain.model.Base
import com.app.module.domain.model.Item
import com.app.module.domain.repository.AppRepository
import com.library.media.di.Media
import com.library.media.handler.PlaybackManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The defaults come from the Data and Media holders, so viewModels() can build this class without
 * a factory. A test can pass its own repository or player.
 */
class PronunciationViewModel(
    private val appRepository: AppRepository = Data.appRepository,
    private val playbackManager: PlaybackManager = Media.playbackManager
) : ViewModel() {
    /**
     * Keys are groups and values are their sounds. The flow starts with an empty map, so the first
     * collector gets an empty list before any data arrives.
     */
    private val _state = MutableStateFlow<HashMap<Item, List<Base>>>(hashMapOf())
    val state: StateFlow<HashMap<Item, List<Base>>> = _state

    fun loadData() {
        viewModelScope.launch {
            // Each emission replaces the whole map. A StateFlow skips a value equal to the one it
            // already holds.
            appRepository.getPronunciation().collect { _state.value = it }
        }
    }

    /**
     * Hands the examples of one sound to onLoaded.
     */
    fun loadItems(item: Base, onLoaded: (List<Item>) -> Unit) {
        viewModelScope.launch {
            // onLoaded runs once per emission. If the flow emits again, the callback runs again,
            // and in the fragment that opens another dialog.
            appRepository.getPronunciationItems(item).collect { onLoaded(it) }
        }
    }

    fun play(item: Base) {
        // The media id is the item's id as text, and the title goes into the metadata that the
        // player shows.
        val mediaItem = MediaItem.Builder().setUri(item.audio)
            .setMediaId(item.id.toString())
            .setMediaMetadata(MediaMetadata.Builder().setTitle(item.title).build())
            .build()
        playbackManager.setMediaItem(mediaItem, true)
    }
}
