/*
 * Carries two required arguments for an items screen, an EntryItem under "item" and a String under
 * "title_args", converting them to and from a Bundle or a SavedStateHandle. The writers and the
 * companion readers share those key strings, so the Kotlin property name titleArgs is never used
 * as a key. The item is stored as Parcelable or Serializable depending on what the declared class
 * EntryItem implements, with UnsupportedOperationException if neither. Readers check item first
 * and then title, throwing IllegalArgumentException for a missing key or a null value, so a Bundle
 * lacking both reports only the item.
 */
package com.oblenia.listening.speaking.ui.presenter.items

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.app.module.domain.model.EntryItem
import java.io.Serializable

data class ItemsFragmentArgs(
  val item: EntryItem,
  val titleArgs: String
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is tried before Serializable, and the choice depends on EntryItem's class rather
    // than on the object, so all instances take the same branch.
    if (Parcelable::class.java.isAssignableFrom(EntryItem::class.java)) {
      result.putParcelable("item", this.item as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(EntryItem::class.java)) {
      result.putSerializable("item", this.item as Serializable)
    } else {
      throw UnsupportedOperationException(EntryItem::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    // The title is written after the item under "title_args"; fromBundle and fromSavedStateHandle
    // read it back under that exact key.
    result.putString("title_args", this.titleArgs)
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
    result.set("title_args", this.titleArgs)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): ItemsFragmentArgs {
      // Setting the class loader first lets the Bundle unmarshal a parcelled EntryItem using this
      // app's classes.
      bundle.classLoader = ItemsFragmentArgs::class.java.classLoader
      val __item : EntryItem?
      if (bundle.containsKey("item")) {
        if (Parcelable::class.java.isAssignableFrom(EntryItem::class.java) ||
            Serializable::class.java.isAssignableFrom(EntryItem::class.java)) {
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
      val __titleArgs : String?
      if (bundle.containsKey("title_args")) {
        // getString yields null both for a stored null and for a non-String value under this key,
        // so either case ends in the null check below.
        __titleArgs = bundle.getString("title_args")
        if (__titleArgs == null) {
          throw IllegalArgumentException("Argument \"title_args\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"title_args\" is missing and does not have an android:defaultValue")
      }
      // Both values have passed their checks by this point, so the constructor never receives a
      // null.
      return ItemsFragmentArgs(__item, __titleArgs)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ItemsFragmentArgs {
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
      val __titleArgs : String?
      if (savedStateHandle.contains("title_args")) {
        __titleArgs = savedStateHandle["title_args"]
        if (__titleArgs == null) {
          throw IllegalArgumentException("Argument \"title_args\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"title_args\" is missing and does not have an android:defaultValue")
      }
      return ItemsFragmentArgs(__item, __titleArgs)
    }
  }
}
