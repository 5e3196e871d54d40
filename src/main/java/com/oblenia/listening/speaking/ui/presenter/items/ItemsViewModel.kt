/*
 * Loads the Base records belonging to one parent item from the repository, exposes them as a
 * StateFlow and plays a record's audio when it is tapped. loadData stores the parent item and
 * starts collecting. onActionButtonClick flips the favorite filter and reruns loadData with the
 * stored item, so loadData must be called first. Taps on word and phrase records become media
 * items that are handed to the playback manager.
 */
package com.oblenia.listening.speaking.ui.presenter.items

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.app.module.data.di.Data
import com.app.module.domain.model.Base
import com.app.module.domain.model.TABLE
import com.app.module.domain.repository.AppRepository
import com.oblenia.listening.speaking.R
import com.library.media.di.Media
import com.library.media.handler.PlaybackManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ItemsViewModel(
    private val appRepository: AppRepository = Data.appRepository,
    private val playbackManager: PlaybackManager = Media.playbackManager

) : ViewModel() {
    /**
     * Filter passed to getItems. It starts false and only onActionButtonClick toggles it.
     */
    private var favorite: Boolean = false

    /**
     * Set by loadData and reused by onActionButtonClick. Reading it before loadData has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var item: Base

    private val _state = MutableStateFlow<List<Base>>(emptyList())
    val state: StateFlow<List<Base>>
        get() = _state

    fun loadData(context: Context, item: Base) {
        this.item = item
        viewModelScope.launch {
            // Each emission replaces the whole list. For word or phrase tables it also shows a
            // short hint toast, so every emission shows the hint again.
            appRepository.getItems(item, favorite).collect { data ->
                // Update View with the latest data
                _state.value = data

                when (item.table) {
                    TABLE.MOST_WORD, TABLE.MOST_WORD_CATEGORIES -> {
                        Toast.makeText(
                            context,
                            context.getString(R.string.touch_word_audio_message),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    TABLE.MOST_PHRASE, TABLE.MOST_PHRASE_CATEGORIES -> {
                        Toast.makeText(
                            context,
                            context.getString(R.string.touch_phrase_audio_message),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    else -> {}
                }
            }
        }
    }

    fun onItemClick(clickedItem: Base) {
        when (clickedItem.table) {
            TABLE.MOST_PHRASE, TABLE.MOST_PHRASE_CATEGORIES -> {
                // The audio path is lowercased before use and the record id becomes the media id.
                // The word branch below builds an identical item.
                val mediaItem = MediaItem.Builder().setUri(clickedItem.audio?.lowercase())
                    .setMediaId(clickedItem.id.toString()).setMediaMetadata(
                        MediaMetadata.Builder().setTitle(clickedItem.title).build()
                    )
                    .build()
                playbackManager.setMediaItem(mediaItem, true)
            }

            TABLE.MOST_WORD, TABLE.MOST_WORD_CATEGORIES -> {
                val mediaItem = MediaItem.Builder().setUri(clickedItem.audio?.lowercase())
                    .setMediaId(clickedItem.id.toString()).setMediaMetadata(
                        MediaMetadata.Builder().setTitle(clickedItem.title).build()
                    )
                    .build()
                playbackManager.setMediaItem(mediaItem, true)
            }

            else -> {}
        }
    }

    fun onFavoriteItemClick(item: Base): Int {
        // The repository's return value is passed back unchanged.
        return appRepository.updateFavoriteItem(item)
    }

    fun onActionButtonClick(context: Context) {
        // For example, the first call sets favorite to true, so the reload asks getItems for
        // favorites; a second call sets it back to false.
        favorite = !favorite
        loadData(context, item)
    }
}
