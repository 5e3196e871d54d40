package com.oblenia.listening.speaking.helper

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import com.app.module.preferences.Pref

object ThemeHelper {
    /**
     * Saves the mode and applies it to the whole app.
     */
    fun setNightMode(context: Context, nightMode: Boolean) {
        Pref.setNightMode(context, nightMode)
        AppCompatDelegate.setDefaultNightMode(
            if (nightMode) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        )
    }
}
