/*
 * Sets the saved night mode app-wide when the process starts, then runs Data.provide and then
 * Media.provide, before any activity is created.
 */
package com.oblenia.listening.speaking

import android.app.Application
import com.app.module.data.di.Data
import com.app.module.preferences.Pref
import com.library.media.di.Media
import com.oblenia.listening.speaking.helper.ThemeHelper

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        ThemeHelper.setNightMode(this, Pref.isNightMode(this))
        Data.provide(this)
        Media.provide(this)
    }
}
