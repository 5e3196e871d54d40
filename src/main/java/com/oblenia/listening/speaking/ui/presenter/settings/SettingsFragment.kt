package com.oblenia.listening.speaking.ui.presenter.settings

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.oblenia.listening.speaking.R

/**
 * Auto-start and audio speed, kept in the preferences file that Pref reads.
 */
class SettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        preferenceManager.sharedPreferencesName = getString(R.string.STORAGE)
        setPreferencesFromResource(R.xml.settings, rootKey)
    }
}
