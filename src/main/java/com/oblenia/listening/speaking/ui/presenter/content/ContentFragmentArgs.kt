/*
 * Moves a single required EntryItem between a navigation destination's argument Bundle or
 * SavedStateHandle and a typed holder, always under the key "item". The two writers and the two
 * companion readers must agree on that key, so renaming it in one place breaks the others. Writing
 * chooses Parcelable or Serializable storage from the declared class EntryItem rather than from
 * the runtime object, and throws UnsupportedOperationException if it is neither. Reading rejects
 * both an absent key and a stored null with IllegalArgumentException, so a built instance always
 * holds a non-null item.
 */
package com.oblenia.listening.speaking.ui.presenter.content

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.app.module.domain.model.EntryItem
import java.io.Serializable

data class ContentFragmentArgs(
  val item: EntryItem
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    // The test looks at EntryItem's class, not at this.item, so every instance takes the same
    // branch; if EntryItem implements both interfaces the Parcelable branch wins.
    if (Parcelable::class.java.isAssignableFrom(EntryItem::class.java)) {
      result.putParcelable("item", this.item as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(EntryItem::class.java)) {
      result.putSerializable("item", this.item as Serializable)
    } else {
      throw UnsupportedOperationException(EntryItem::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(EntryItem::class.java)) {
      result.set("item", this.item as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(EntryItem::class.java)) {
      result.set("item", this.item as Serializable)
    } else {
      throw UnsupportedOperationException(EntryItem::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): ContentFragmentArgs {
      // The class loader is set before get so that a parcelled EntryItem can be unmarshalled with
      // this app's classes.
      bundle.classLoader = ContentFragmentArgs::class.java.classLoader
      val __item : EntryItem?
      if (bundle.containsKey("item")) {
        if (Parcelable::class.java.isAssignableFrom(EntryItem::class.java) ||
            Serializable::class.java.isAssignableFrom(EntryItem::class.java)) {
          // Casting to EntryItem? lets a stored null through to the check below, while a value of
          // another type under "item" fails here with ClassCastException.
          __item = bundle.get("item") as EntryItem?
        } else {
          throw UnsupportedOperationException(EntryItem::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__item == null) {
          throw IllegalArgumentException("Argument \"item\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"item\" is missing and does not have an android:defaultValue")
      }
      return ContentFragmentArgs(__item)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ContentFragmentArgs {
      val __item : EntryItem?
      if (savedStateHandle.contains("item")) {
        if (Parcelable::class.java.isAssignableFrom(EntryItem::class.java) ||
            Serializable::class.java.isAssignableFrom(EntryItem::class.java)) {
          __item = savedStateHandle["item"]
        } else {
          throw UnsupportedOperationException(EntryItem::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__item == null) {
          throw IllegalArgumentException("Argument \"item\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"item\" is missing and does not have an android:defaultValue")
      }
      return ContentFragmentArgs(__item)
    }
  }
}
