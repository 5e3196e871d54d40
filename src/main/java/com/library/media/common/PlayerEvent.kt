package com.library.media.common

/**
 * What the player controls ask of PlaybackManager.onPlayerEvent.
 */
sealed class PlayerEvent {
    object PlayPause : PlayerEvent()
    object SkipPrevious : PlayerEvent()
    object SkipNext : PlayerEvent()
    object Backward : PlayerEvent()
    object Forward : PlayerEvent()
    object Stop : PlayerEvent()
    data class Speed(val newSpeed: Float) : PlayerEvent()
    /** newProgress is a percentage of the duration. */
    data class UpdateProgress(val newProgress: Int) : PlayerEvent()
    data class Repeat(val repeatMode: Int) : PlayerEvent()
}
