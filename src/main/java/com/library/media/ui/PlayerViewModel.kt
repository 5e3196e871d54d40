package com.library.media.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import com.library.media.handler.PlaybackManager

/**
 * The player's shared view model, made once by Media.provide around its PlaybackManager.
 */
@androidx.media3.common.util.UnstableApi
class PlayerViewModel(
    val context: Context,
    val playbackManager: PlaybackManager
) : ViewModel()
