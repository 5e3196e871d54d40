/*
 * Sealed set of player updates that LessonActivity.show maps onto its views; Ready carries the
 * duration its seek bar divides by, and Progress the position that follows it.
 */
package com.library.media.common

/**
 * What PlaybackManager.state publishes; positions and durations are in milliseconds.
 */
sealed class PlayerState {
    object Initial : PlayerState()
    object End : PlayerState()
    data class Change(val title: String) : PlayerState()
    data class Buffering(val progress: Long) : PlayerState()
    data class Ready(val duration: Long) : PlayerState()
    data class Progress(val progress: Long) : PlayerState()
    data class Playing(val isPlaying: Boolean) : PlayerState()
    data class Speed(val speed: Float) : PlayerState()
}
