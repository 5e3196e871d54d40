package com.app.module.preferences

import android.content.Context
import android.content.SharedPreferences
import androidx.media3.common.Player

/**
 * The app's settings, kept in the one preferences file named by R.string.STORAGE. The settings
 * screen writes the same file, so a change there is read here at once.
 */
object Pref {
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(context.getString(R.string.STORAGE), Context.MODE_PRIVATE)

    private fun key(context: Context, id: Int) = context.getString(id)

    fun getDatabaseName(context: Context): String = context.getString(R.string.DATABASE_NAME)

    fun isAutoStartOn(context: Context) =
        prefs(context).getBoolean(key(context, R.string.PREFS_AUTO_START), true)

    fun isNightMode(context: Context) =
        prefs(context).getBoolean(key(context, R.string.PREFS_NIGHT_MODE), false)

    fun setNightMode(context: Context, nightMode: Boolean) =
        prefs(context).edit().putBoolean(key(context, R.string.PREFS_NIGHT_MODE), nightMode).apply()

    /**
     * The speed as its entry value, such as "1.0"; the speed list shows it as "1.0x".
     */
    fun getSpeed(context: Context): String =
        prefs(context).getString(key(context, R.string.PREFS_SPEED), "1.0") ?: "1.0"

    fun saveSpeed(context: Context, speed: String) =
        prefs(context).edit().putString(key(context, R.string.PREFS_SPEED), speed).apply()

    fun getRepeat(context: Context) =
        prefs(context).getInt(key(context, R.string.PREFS_REPEAT), Player.REPEAT_MODE_OFF)

    fun saveRepeat(context: Context, repeatMode: Int) =
        prefs(context).edit().putInt(key(context, R.string.PREFS_REPEAT), repeatMode).apply()

    /**
     * The last lesson as JSON, or "" when none has been opened.
     */
    fun getRecent(context: Context): String =
        prefs(context).getString(key(context, R.string.PREFS_RECENT_OBJECT), "") ?: ""

    fun saveRecent(context: Context, json: String) =
        prefs(context).edit().putString(key(context, R.string.PREFS_RECENT_OBJECT), json).apply()

    /**
     * The lessons whose favorite changed, as a JSON list; "[]" when none.
     */
    fun getFavoriteItems(context: Context): String =
        prefs(context).getString(key(context, R.string.PREFS_FAVORITES_ITEM), "[]") ?: "[]"

    fun saveFavoriteItems(context: Context, json: String) =
        prefs(context).edit().putString(key(context, R.string.PREFS_FAVORITES_ITEM), json).apply()
}
