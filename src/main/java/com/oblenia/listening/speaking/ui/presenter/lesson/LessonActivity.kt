/*
 * Shows a lesson's HTML page above a player bound to the shared PlaybackManager. Buttons send
 * PlayerEvents; the manager's state flows back through show, which updates the title, times, seek
 * bar and buttons. Repeat and speed are stored in Pref and sent on change, and the saved speed is
 * sent again at each create. The page, the favorite icon and the player state are collected only
 * while the activity is started; the playlist list picks another lesson, which hides the list and
 * loads that lesson's page.
 */
package com.oblenia.listening.speaking.ui.presenter.lesson

import android.os.Bundle
import android.text.format.DateUtils
import android.view.Menu
import android.view.MenuItem
import android.widget.SeekBar
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.media3.common.Player
import com.app.module.domain.model.EntryItem
import com.app.module.preferences.Pref
import com.library.media.MediaPlayerActivity
import com.library.media.common.PlayerEvent
import com.library.media.common.PlayerState
import com.library.media.helper.speedDialog
import com.oblenia.listening.speaking.R
import com.oblenia.listening.speaking.databinding.ActivityLessonBinding
import com.oblenia.listening.speaking.ui.presenter.adapter.PlaylistAdapter
import kotlinx.coroutines.launch

/**
 * A lesson's page and its player, opened with the lesson under ITEM.
 */
@androidx.media3.common.util.UnstableApi
class LessonActivity : MediaPlayerActivity() {

    private lateinit var binding: ActivityLessonBinding
    private val viewModel: LessonViewModel by viewModels()
    /**
     * Kept from the last Ready state; while it is 0 the seek bar is not moved, which also avoids
     * dividing by zero.
     */
    private var duration = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLessonBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        @Suppress("DEPRECATION")
        val item = intent.getParcelableExtra<EntryItem>(ITEM)!!
        title = item.title

        val playbackManager = viewModel.playbackManager
        // Every control goes through this one entry point of the manager.
        fun send(event: PlayerEvent) = playbackManager.onPlayerEvent(event)
        binding.apply {
            playPauseButton.setOnClickListener { send(PlayerEvent.PlayPause) }
            previousButton.setOnClickListener { send(PlayerEvent.SkipPrevious) }
            nextButton.setOnClickListener { send(PlayerEvent.SkipNext) }
            backwardButton.setOnClickListener { send(PlayerEvent.Backward) }
            forwardButton.setOnClickListener { send(PlayerEvent.Forward) }
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Only drags by the user seek; the seek bar is also moved by Progress updates,
                    // and those must not seek back.
                    if (fromUser) send(PlayerEvent.UpdateProgress(progress))
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
                override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
            })
            // The button's label starts from the saved mode.
            showRepeat(Pref.getRepeat(this@LessonActivity))
            repeatButton.setOnClickListener {
                // off, one, all, then off again
                val repeatMode = (Pref.getRepeat(this@LessonActivity) + 1) % 3
                // Saved first, so both the label and the next tap read the new mode.
                Pref.saveRepeat(this@LessonActivity, repeatMode)
                send(PlayerEvent.Repeat(repeatMode))
                showRepeat(repeatMode)
            }
            speedButton.setOnClickListener {
                // The dialog hands back the entry value, such as "1.5"; it is stored as text and
                // sent as a Float.
                speedDialog { speed ->
                    Pref.saveSpeed(this@LessonActivity, speed)
                    send(PlayerEvent.Speed(speed.toFloat()))
                }.show()
            }
            // A tap hides the list and loads the chosen lesson's page; the cast expects EntryItem
            // rows.
            playlistView.adapter = PlaylistAdapter {
                playlistView.isVisible = false
                viewModel.loadContentWithItem(this@LessonActivity, it as EntryItem)
            }
        }
        // Re-sends the saved speed at each create, so the player matches the stored setting.
        send(PlayerEvent.Speed(Pref.getSpeed(this).toFloat()))

        lifecycleScope.launch {
            // The collectors run while started and are cancelled on stop; each StateFlow replays
            // its current value when they restart.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.content.collect {
                        binding.webView.loadDataWithBaseURL(null, it, "text/html", "utf-8", null)
                    }
                }
                // Rebuilding the menu makes onCreateOptionsMenu read the new favorite value.
                launch { viewModel.isFavorite.collect { invalidateOptionsMenu() } }
                launch { playbackManager.state.collect(::show) }
            }
        }
        // Only on first creation; after a configuration change the view model still holds the
        // loaded page.
        if (savedInstanceState == null) viewModel.loadContentWithItem(this, item)
    }

    /**
     * Any mode other than one or all shows as off.
     */
    private fun showRepeat(repeatMode: Int) = binding.repeatButton.setText(
        when (repeatMode) {
            Player.REPEAT_MODE_ONE -> R.string.repeat_one
            Player.REPEAT_MODE_ALL -> R.string.repeat_all
            else -> R.string.repeat_off
        }
    )

    /**
     * Each state updates only the views it concerns; Initial changes nothing.
     */
    private fun show(state: PlayerState) = binding.run {
        when (state) {
            is PlayerState.Change -> playerTitleTextView.text = state.title
            is PlayerState.Ready -> {
                // Stored for the seek bar's percentage in Progress.
                duration = state.duration
                // formatElapsedTime takes seconds: 125000 ms becomes 125 s, shown as 2:05.
                durationTextView.text = DateUtils.formatElapsedTime(duration / 1000)
            }
            is PlayerState.Buffering -> positionTextView.text = DateUtils.formatElapsedTime(state.progress / 1000)
            is PlayerState.Progress -> {
                // While buffering and playing alike, the position label shows the position in
                // whole seconds.
                positionTextView.text = DateUtils.formatElapsedTime(state.progress / 1000)
                // The bar runs 0 to 100: 30000 ms of a 120000 ms lesson gives 25.
                if (duration > 0) seekBar.progress = (state.progress * 100 / duration).toInt()
            }
            is PlayerState.Playing -> playPauseButton.setText(if (state.isPlaying) R.string.pause else R.string.play)
            is PlayerState.Speed -> speedButton.text = getString(R.string.speed_value, state.speed)
            // When playback ends the button offers play again.
            PlayerState.End -> playPauseButton.setText(R.string.play)
            PlayerState.Initial -> Unit
        }
    }

    /**
     * Re-run on invalidateOptionsMenu, so the icon follows isFavorite.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.lesson_menu, menu)
        // Only the value "1" counts as a favorite.
        menu.findItem(R.id.menu_favorite).setIcon(
            if (viewModel.isFavorite.value == "1") R.drawable.ic_action_favorited else R.drawable.ic_action_favorite
        )
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_favorite -> viewModel.onFavoriteClick(this)
            R.id.menu_print -> viewModel.printLesson(this, binding.webView)
            // Refreshed from the manager before each toggle, so the list shows the playlist as it
            // stands now.
            R.id.menu_playlist -> binding.playlistView.apply {
                (adapter as PlaylistAdapter).submitList(viewModel.playbackManager.getPlaylist())
                isVisible = !isVisible
            }
            // Up closes the screen rather than navigating to a parent.
            android.R.id.home -> finish()
            else -> return super.onOptionsItemSelected(item)
        }
        // Every handled item reports the tap as consumed.
        return true
    }

    companion object {
        /**
         * Extra key under which callers pass the EntryItem to open.
         */
        const val ITEM = "item"
    }
}
