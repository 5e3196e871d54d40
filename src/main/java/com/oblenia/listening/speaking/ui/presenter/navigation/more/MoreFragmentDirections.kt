/*
 * Builds the two navigation requests that leave the "More" screen. Each is a private data class
 * that assembles its Bundle only when arguments is read. Both carry the tapped EntryItem under
 * "item" and differ in action ID and in the key used for the title. Callers get them through the
 * companion factories, and the data classes give them value equality by item and title.
 */
package com.oblenia.listening.speaking.ui.presenter.navigation.more

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.app.module.domain.model.EntryItem
import com.oblenia.listening.speaking.R
import java.io.Serializable

class MoreFragmentDirections private constructor() {
  private data class ActionNavigationMoreToCateFragment(
    val item: EntryItem,
    val title: String,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_navigation_more_to_cateFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // Checks EntryItem's declared class rather than this instance, so every item takes the
        // same branch. If EntryItem is neither Parcelable nor Serializable, every read of
        // arguments throws.
        if (Parcelable::class.java.isAssignableFrom(EntryItem::class.java)) {
          result.putParcelable("item", this.item as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(EntryItem::class.java)) {
          result.putSerializable("item", this.item as Serializable)
        } else {
          throw UnsupportedOperationException(EntryItem::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // The category screen reads its title from the "title" key.
        result.putString("title", this.title)
        return result
      }
  }

  private data class ActionNavigationMoreToItemsFragment(
    val item: EntryItem,
    val titleArgs: String,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_navigation_more_to_itemsFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // This is the same declared-class check as in the category action, so both must stay in
        // step with how EntryItem is declared.
        if (Parcelable::class.java.isAssignableFrom(EntryItem::class.java)) {
          result.putParcelable("item", this.item as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(EntryItem::class.java)) {
          result.putSerializable("item", this.item as Serializable)
        } else {
          throw UnsupportedOperationException(EntryItem::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // The items screen expects "title_args", so a title stored under "title" would not reach
        // it.
        result.putString("title_args", this.titleArgs)
        return result
      }
  }

  public companion object {
    /**
     * MoreFragment uses this for the MOST_PHRASE and MOST_WORD tables.
     */
    public fun actionNavigationMoreToItemsFragment(item: EntryItem, titleArgs: String):
        NavDirections = ActionNavigationMoreToItemsFragment(item, titleArgs)

    /**
     * MoreFragment uses this for every other table.
     */
    public fun actionNavigationMoreToCateFragment(item: EntryItem, title: String): NavDirections =
        ActionNavigationMoreToCateFragment(item, title)
  }
}
