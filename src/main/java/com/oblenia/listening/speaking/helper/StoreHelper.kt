/*
 * Opens outside apps for rating, the maker's page and feedback. The two store links share
 * openStore, which first tries the store app's market scheme and, when no app handles it, opens
 * the same path on the store's web site.
 */
package com.oblenia.listening.speaking.helper

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.oblenia.listening.speaking.R

object StoreHelper {
    /**
     * The app's page in the store app, or on the store's web site when no store app is there.
     */
    fun rateApp(context: Context) =
        openStore(context, "details?id=${context.packageName}")

    /**
     * The maker's page in the store.
     */
    fun moreApp(context: Context) =
        openStore(context, "developer?id=${Uri.encode(context.getString(R.string.developer_name))}")

    /**
     * Opens a mail composer with the recipient and subject filled in from string resources.
     */
    fun sendEmail(context: Context) {
        // ACTION_SENDTO with a bare mailto: address only matches apps that send email.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(context.getString(R.string.feedback_email)))
            .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject))
        // A chooser lets the user pick the mail app each time.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.feedback_title)))
    }

    /**
     * path is the part after the store's base, such as details?id= followed by the package name.
     */
    private fun openStore(context: Context, path: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://$path")))
        } catch (e: ActivityNotFoundException) {
            // Same path on the web site, opened in whatever handles https links.
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/$path"))
            )
        }
    }
}
