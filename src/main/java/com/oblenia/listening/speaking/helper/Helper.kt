package com.oblenia.listening.speaking.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.print.PrintAttributes
import android.print.PrintManager
import android.text.TextUtils
import android.webkit.WebView
import android.widget.Toast
import com.app.module.domain.model.EntryItem
import com.app.module.preferences.Pref
import com.google.gson.Gson
import com.oblenia.listening.speaking.R
import com.oblenia.listening.speaking.ui.presenter.lesson.LessonActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs doInBackground, then doOnBackground, off the main thread, and hands the result of
 * doOnBackground to doOnMain on the main thread, all within scope.
 */
fun <T> execute(
    scope: CoroutineScope,
    doInBackground: () -> Unit,
    doOnBackground: () -> T,
    doOnMain: (T) -> Unit
) {
    scope.launch(Dispatchers.Main) {
        val result = withContext(Dispatchers.IO) {
            doInBackground()
            doOnBackground()
        }
        doOnMain(result)
    }
}

/**
 * A page with the title over the content; the content is HTML already.
 */
fun wrapStringToHtml(context: Context, title: String, content: String): String =
    context.getString(R.string.lesson_page, TextUtils.htmlEncode(title), content)

/**
 * Hands the page shown in webView to Android printing, under title.
 */
fun createWebPrintJob(activity: Activity, webView: WebView, title: String) {
    val printManager = activity.getSystemService(Context.PRINT_SERVICE) as PrintManager
    printManager.print(title, webView.createPrintDocumentAdapter(title), PrintAttributes.Builder().build())
}

/**
 * Opens the lesson screen on the last lesson, or tells that there is none yet.
 */
fun recentToListen(context: Context) {
    val recent = Pref.getRecent(context)
    if (recent.isBlank()) {
        Toast.makeText(context, R.string.no_recent_message, Toast.LENGTH_SHORT).show()
    } else {
        val item = Gson().fromJson(recent, EntryItem::class.java)
        context.startActivity(Intent(context, LessonActivity::class.java).putExtra(LessonActivity.ITEM, item))
    }
}
