/*
 * A Parcelable pair of scheme id and title, whose constructor reads back in writeToParcel's order.
 */
package com.bravebex.networking.pulse.services.data

import android.os.Parcel
import android.os.Parcelable

/**
 * A remote video that another app asks to open.
 */
class ResourceModel(val schemeId: String?, val title: String) : Parcelable {

    /**
     * After a round trip schemeId may stay null, while a null title comes back as an empty string.
     */
    constructor(source: Parcel) : this(source.readString(), source.readString().orEmpty())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(schemeId)
        dest.writeString(title)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ResourceModel> {
            override fun createFromParcel(source: Parcel) = ResourceModel(source)
            override fun newArray(size: Int) = arrayOfNulls<ResourceModel>(size)
        }
    }
}
