/*
 * Drives a lesson screen: it fetches a lesson's HTML from the repository, wraps it with the title
 * into the page text exposed by content, and hands the lesson's audio to the playback manager.
 * From construction it is the manager's transition listener, so a move to another playlist item
 * reloads content and the favorite flag the same way until onCleared unregisters it. The lesson in
 * view is kept as JSON under the recent preference, which favorite toggling and printing read back
 * instead of taking an item. Favorite changes are also merged into a stored list matched by item
 * id.
 */
package com.oblenia.listening.speaking.ui.presenter.lesson

import android.app.Activity
import android.content.Context
import android.webkit.WebView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.app.module.data.di.Data
import com.app.module.domain.model.Base
import com.app.module.domain.model.EntryItem
import com.app.module.domain.repository.AppRepository
import com.app.module.preferences.Pref
import com.oblenia.listening.speaking.helper.createWebPrintJob
import com.oblenia.listening.speaking.helper.execute
import com.oblenia.listening.speaking.helper.wrapStringToHtml
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.library.media.di.Media
import com.library.media.handler.PlaybackManager
import com.library.media.handler.PlaybackManager.OnMediaItemTransition
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class LessonViewModel(
    private val appRepository: AppRepository = Data.appRepository,
    val playbackManager: PlaybackManager = Media.playbackManager
) : ViewModel(), OnMediaItemTransition {
    private val _content = MutableStateFlow("")
    val content: StateFlow<String> = _content
    /**
     * Holds "0" or "1" as strings, mirroring the item's favorite field, with a null field shown as
     * "0".
     */
    val isFavorite = MutableStateFlow("0")

    init {
        playbackManager.setTransitionListener(this)
    }

    /**
     * Each value the repository flow emits is wrapped again and, once content is set, passed to
     * playRadio, so every emission also restarts this item's audio and saves it as recent.
     */
    fun loadContentWithItem(context: Context, item: EntryItem) {
        viewModelScope.launch {
            appRepository.getContentWithItem(item).collect { html ->
                execute(
                    scope = viewModelScope,
                    doInBackground = { isFavorite.value = item.favorite ?: "0" },
                    doOnBackground = { wrapStringToHtml(context, item.title, html) },
                    doOnMain = { result ->
                        _content.value = result
                        playRadio(context, item)
                    })
            }
        }
    }

    /**
     * Called by the playback manager on a transition; unlike loadContentWithItem it starts no
     * playback, and it saves the new item as recent so later favorite and print calls act on it.
     */
    override fun updateUiForPlayingMediaItem(context: Context, item: Base) {
        viewModelScope.launch {
            appRepository.getContentWithItem(item).collect { html ->
                execute(
                    scope = viewModelScope,
                    doInBackground = { Pref.saveRecent(context, Gson().toJson(item)) },
                    doOnBackground = { wrapStringToHtml(context, item.title, html) },
                    doOnMain = { result ->
                        _content.value = result
                        isFavorite.value = item.favorite ?: "0"
                    })
            }
        }
    }

    fun onFavoriteClick(context: Context) {
        val recent = Pref.getRecent(context)
        // Acts on the item last saved as recent by playRadio or a media transition, not on a
        // passed-in item; with none saved yet there is nothing to change.
        if (recent.isBlank()) return
        val item = Gson().fromJson(recent, EntryItem::class.java)
        // The value from doOnBackground reaches doOnMain; an update result of exactly 1 counts as
        // success, and any other result keeps the old flag, though the flag and recent JSON are
        // still rewritten.
        execute(
            scope = viewModelScope,
            doInBackground = {},
            doOnBackground = { appRepository.updateFavorite(item) == 1 },
            doOnMain = { isUpdatedSuccessful ->
                if (isUpdatedSuccessful) {
                    addItemToFavoriteChange(context, item)
                    // Toggle: "1" becomes "0", while "0", null or any other value becomes "1".
                    item.favorite = if (item.favorite == "1") "0" else "1"
                    // The playlist's copy too, which a move back to this lesson shows.
                    playbackManager.getPlaylist().firstOrNull { it.id == item.id }?.favorite = item.favorite
                }
                isFavorite.value = item.favorite ?: "0"
                Pref.saveRecent(context, Gson().toJson(item))
            })
    }

    /**
     * Reads the stored JSON list, sets the favorite of the entry with the same id or appends the
     * item when none matches, then writes the whole list back.
     */
    private fun addItemToFavoriteChange(context: Context, item: EntryItem) {
        // The anonymous TypeToken subclass keeps the generic ArrayList<EntryItem> type, so Gson
        // builds EntryItem elements rather than maps.
        val typeToken = object : TypeToken<ArrayList<EntryItem>>() {}.type
        val items = Gson().fromJson<ArrayList<EntryItem>>(Pref.getFavoriteItems(context), typeToken)
        val existingItem = items.firstOrNull { it.id == item.id }
        existingItem?.let {
            it.favorite = item.favorite
        } ?: run {
            items.add(item)
        }
        Pref.saveFavoriteItems(context, Gson().toJson(items))
    }

    /**
     * The media id is the item id as text and the title goes into metadata; the auto-start
     * preference is passed alongside the item.
     */
    fun playRadio(context: Context, item: EntryItem) {
        execute(scope = viewModelScope,
            doInBackground = {
                Pref.saveRecent(context, Gson().toJson(item))
            },
            doOnBackground = {
                MediaItem.Builder()
                    .setUri(item.audio)
                    .setMediaId(item.id.toString())
                    .setMediaMetadata(
                        MediaMetadata.Builder()
                            .setTitle(item.title)
                            .build()
                    )
                    .build()
            },
            doOnMain = { mediaItem ->
                playbackManager.playMediaItem(mediaItem, Pref.isAutoStartOn(context))
            })
    }

    /**
     * Prints under the title of the recent lesson; with nothing saved as recent no print job is
     * created.
     */
    fun printLesson(activity: Activity, webView: WebView) {
        val recent = Pref.getRecent(activity)
        if (recent.isNotBlank()) {
            val item = Gson().fromJson(recent, EntryItem::class.java)
            createWebPrintJob(activity, webView, item.title)
        }
    }

    /**
     * Unregisters so the playback manager no longer calls back into a cleared view model.
     */
    override fun onCleared() {
        super.onCleared()
        playbackManager.removeTransitionListener()
    }
}
