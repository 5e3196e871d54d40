/*
 * Base activity that binds to PlaybackService through a MediaBrowserCompat. The browser is built
 * once in onCreate, connected in onStart and disconnected in onStop, so the connection lasts only
 * while the activity is started. The connection callback only logs success or failure.
 */
package com.library.media

import android.content.ComponentName
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.library.media.service.PlaybackService

abstract class MediaPlayerActivity : AppCompatActivity() {

    private lateinit var mMediaBrowser: MediaBrowserCompat

    private val TAG = MediaPlayerActivity::class.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must run before onStart, because onStart is the first use of the lateinit browser.
        mMediaBrowser = MediaBrowserCompat(
            this, ComponentName(this, PlaybackService::class.java),
            object : MediaBrowserCompat.ConnectionCallback() {
                override fun onConnected() {
                    Log.e(TAG, "onConnected")
                }

                override fun onConnectionFailed() {
                    super.onConnectionFailed()
                    Log.e(TAG, "onConnectionFailed")
                }
            }, null
        )
    }

    override fun onStart() {
        super.onStart()
        mMediaBrowser.connect()
    }

    override fun onStop() {
        super.onStop()
        mMediaBrowser.disconnect()
    }
}
