/*
 * Shows a single-choice dialog of playback speeds with the saved speed preselected, and passes the
 * picked value string to the caller before closing.
 */
package com.library.media.helper

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context

import com.app.module.preferences.Pref
import com.library.media.R

fun Context.speedDialog(onFinished: (speed: String) -> Unit): Dialog {
    // setup the alert builder
    val builder = AlertDialog.Builder(this)

    // add a list
    val speed = resources.getStringArray(R.array.speed_entries)
    // The saved speed plus an "x" suffix is matched against the labels; with no match, indexOf
    // gives -1 and nothing starts checked.
    val selectedSpeed = Pref.getSpeed(this)
    builder.setTitle("Select Audio Speed")
        .setSingleChoiceItems(speed, speed.indexOf("${selectedSpeed}x")) { dialog, which ->
            val speedValues = resources.getStringArray(R.array.speed_entryValues)
            // The values array must have the same order and length as the labels, because the
            // label position picks the value.
            val selected = speedValues[which]
            onFinished(selected)
            dialog.dismiss()
        }
        .setNegativeButton("Cancel") { dialogInterface, _ ->
            dialogInterface.cancel()
        }

    // create the alert dialog
    return builder.create()
}
