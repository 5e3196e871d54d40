/*
 * Builds the navigation requests that leave the home screen. The settings and pronunciation
 * targets need no arguments, so they are wrapped as action-only directions. The category screen
 * gets a private data class that packs an EntryItem and a title into a Bundle each time its
 * arguments are read. Callers reach these only through the companion factories, because the class
 * cannot be instantiated.
 */
package com.oblenia.listening.speaking.ui.presenter.navigation.home

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.app.module.domain.model.EntryItem
import com.oblenia.listening.speaking.R
import java.io.Serializable

class HomeFragmentDirections private constructor() {
  private data class ActionNavigationHomeToCateFragment(
    val item: EntryItem,
    val title: String,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_navigation_home_to_cate_fragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // The check runs against EntryItem's declared class, not this instance, so every item
        // takes the same branch. If EntryItem is neither Parcelable nor Serializable, every read
        // of arguments throws.
        if (Parcelable::class.java.isAssignableFrom(EntryItem::class.java)) {
          result.putParcelable("item", this.item as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(EntryItem::class.java)) {
          result.putSerializable("item", this.item as Serializable)
        } else {
          throw UnsupportedOperationException(EntryItem::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // The category screen must read the same "item" and "title" keys.
        result.putString("title", this.title)
        return result
      }
  }

  public companion object {
    public fun actionNavigationHomeToSettingsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_home_to_settingsFragment)

    public fun actionNavigationHomeToPronunciationFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_home_to_pronunciationFragment)

    public fun actionNavigationHomeToCateFragment(item: EntryItem, title: String): NavDirections =
        ActionNavigationHomeToCateFragment(item, title)
  }
}
