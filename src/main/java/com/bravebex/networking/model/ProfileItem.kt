/*
 * A comment author that can be passed in a Parcel as three strings, written and read in the same
 * order.
 */
package com.bravebex.networking.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The author of a comment.
 */
data class ProfileItem(val id: String, val name: String, val avatarUrl: String) : Parcelable {

    /**
     * Reads the fields in the order writeToParcel wrote them, and a null string comes back as
     * empty.
     */
    constructor(source: Parcel) : this(source.readString().orEmpty(), source.readString().orEmpty(), source.readString().orEmpty())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(avatarUrl)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProfileItem> {
            override fun createFromParcel(source: Parcel) = ProfileItem(source)
            override fun newArray(size: Int) = arrayOfNulls<ProfileItem>(size)
        }
    }
}
