/*
 * Holds one entry's fields as a data class implementing Base and Item, and flattens it into a
 * Parcel so it can be passed between Android components. writeToParcel and
 * CREATOR.createFromParcel must use the same field order; the Boolean travels as an int and TABLE
 * as its name.
 */
package com.app.module.domain.model

import android.os.Parcel
import android.os.Parcelable

data class EntryItem(
    override val id: Int = 0,
    override var position: Int = 0,
    override val title: String,
    override val audio: String? = null,
    val image: String? = null,
    override val content: String? = null,
    val description: String? = null,
    val video: String? = null,
    override val category: String? = null,
    override var favorite: String? = null,
    override val isSection: Boolean = false,
    override val table: TABLE = TABLE.RADIO,
) : Base, Item, Parcelable {

    /**
     * Writes fields in constructor order, so a new field must be added here and in
     * createFromParcel at the same position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(position)
        parcel.writeString(title)
        parcel.writeString(audio)
        parcel.writeString(image)
        parcel.writeString(content)
        parcel.writeString(description)
        parcel.writeString(video)
        parcel.writeString(category)
        parcel.writeString(favorite)
        parcel.writeInt(if (isSection) 1 else 0)
        parcel.writeString(table.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EntryItem> {
        override fun createFromParcel(parcel: Parcel): EntryItem {
            // Reads positionally in write order; title and table use !!, so a null there throws,
            // and valueOf throws for a name matching no TABLE constant.
            return EntryItem(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                TABLE.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<EntryItem?> {
            return arrayOfNulls(size)
        }
    }

}
