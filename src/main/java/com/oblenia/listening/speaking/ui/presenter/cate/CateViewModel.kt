/*
 * Backs a category screen by loading a list of Base items from the repository into a state flow,
 * reloading it when the favorite filter is flipped, downloading one item's audio, and handing a
 * playlist to the playback manager. The list held in _mutableBaseState is written by loadData's
 * collector and read by createMediaPlaylist, so a playlist can only be built after the list has
 * emitted at least once.
 */
package com.oblenia.listening.speaking.ui.presenter.cate

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.app.module.data.di.Data
import com.app.module.domain.model.Base
import com.app.module.domain.model.EntryItem
import com.app.module.domain.model.TABLE
import com.app.module.domain.repository.AppRepository
import com.oblenia.listening.speaking.R
import com.library.media.di.Media
import com.library.media.handler.PlaybackManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class CateViewModel(
    private val appRepository: AppRepository = Data.appRepository,
    val playbackManager: PlaybackManager = Media.playbackManager
) :
    ViewModel() {
    private val _mutableBaseState = MutableStateFlow<List<Base>>(emptyList())
    val viewState: StateFlow<List<Base>> = _mutableBaseState
    /**
     * Read once per loadData call and passed to getMainItems as the filter flag.
     */
    var isFavorite = MutableStateFlow(false)

    /**
     * Load data
     */
    fun loadData(context: Context, item: Base) {
        viewModelScope.launch {
            // Each emission replaces the whole list and shows the table's hint toast again, so a
            // flow that emits twice shows the toast twice.
            appRepository.getMainItems(item, isFavorite.value).collect{
                _mutableBaseState.value = it
                when(item.table){
                    TABLE.MOST_WORD_CATEGORIES,
                    TABLE.MOST_PHRASE_CATEGORIES,
                    TABLE.TOPIC,
                    TABLE.TOPIC_IDIOMS->{
                        Toast.makeText(context,
                            context.getString(R.string.touch_to_detail_message),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    TABLE.VOCAB_3000->{
                        Toast.makeText(context,
                            context.getString(R.string.touch_mean_message),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    else->{}
                }
            }

        }
    }

    fun getMeaningWord(item: Base): String {
        return appRepository.getMeaningWord(item)
    }


    /**
     * Favorite
     */
    fun onFavoriteClick(item: Base) = appRepository.updateFavorite(item)

    /**
     * Action
     */
    fun onActionButtonClick(
        context: Context,
        item: Base
    ) {
        // Flipped before loadData so the new value is the one passed to getMainItems.
        isFavorite.value = !isFavorite.value
        loadData(context, item)
    }

    /**
     * Download
     */
    fun onDownloadItem(item: Base, onFinish: (item: Base) -> Unit) {
        val mediaItem = MediaItem.Builder().setUri(item.audio)
            .setMediaId(item.id.toString())
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(item.title).build()
            )
            .build()
        // The completion callback returns the original Base to onFinish rather than the built
        // MediaItem.
        playbackManager.downloadHandler.startDownload(mediaItem) {
            onFinish.invoke(item)
        }
    }

    /**
     * Media Player
     */
    fun createMediaPlaylist(item: Base) {
        val mediaItems = arrayListOf<MediaItem>()
        val mediaMapItems = hashMapOf<String, EntryItem>()
        try {
            // Yields -1 when the item is not in the current list, which makes subList throw and
            // sends control to the catch branch.
            val fromIndex = _mutableBaseState.value.indexOf(item)
            // at most SUB_ITEMS entries starting at the selected item
            val toIndex =
                if (_mutableBaseState.value.size - fromIndex < SUB_ITEMS) _mutableBaseState.value.size
                else fromIndex + SUB_ITEMS

            _mutableBaseState.value.subList(fromIndex, toIndex).forEach {
                val mediaItem = MediaItem.Builder().setUri(it.audio)
                    .setMediaId(it.id.toString())
                    .setMediaMetadata(
                        MediaMetadata.Builder()
                            .setTitle(it.title).build()
                    )
                    .build()
                mediaItems.add(mediaItem)
                // The key is the item id as a string, so items sharing an id leave only the last
                // one in the map.
                mediaMapItems[mediaItem.mediaId] = it as EntryItem
            }

        } catch (ex: Exception) {
            // The fallback queues the entire current list, ignoring SUB_ITEMS.
            _mutableBaseState.value.forEach {
                val mediaItem = MediaItem.Builder().setUri(it.audio)
                    .setMediaId(it.id.toString())
                    .setMediaMetadata(
                        MediaMetadata.Builder()
                            .setTitle(it.title).build()
                    )
                    .build()
                mediaItems.add(mediaItem)
                mediaMapItems[mediaItem.mediaId] = it as EntryItem
            }
        }

        // Items are queued in list order, beginning with the selected item.
        playbackManager.addMediaItems(mediaItems, mediaMapItems)
    }

    companion object {
        const val SUB_ITEMS = 99
    }
}
