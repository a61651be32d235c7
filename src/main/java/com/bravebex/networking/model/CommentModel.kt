/*
 * Holds one comment for passing between Android components as a Parcelable. Only position has a
 * public setter. writeToParcel and the Parcel constructor must keep the same field order (profile,
 * message, emotion, created, position), because a Parcel is read back in the order it was written.
 * CREATOR is how the framework reaches the Parcel constructor.
 */
package com.bravebex.networking.model

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads

/**
 * Parcelable comment: author profile, message text, emotion, creation time and position.
 */
class CommentModel : Parcelable {
    lateinit var message: String
        private set
    lateinit var emotion: String
        private set
    lateinit var profileItem: ProfileItem
        private set
    var created: Long = 0
        private set
    var position: Long = 0

    constructor(source: Parcel) {
        // Read with ProfileItem's class loader. The cast throws if the parcel held a null profile.
        this.profileItem = source.readParcelable<ProfileItem>(ProfileItem::class.java.classLoader)
                as ProfileItem
        this.message = source.readString()
        this.emotion = source.readString()
        this.created = source.readLong()
        this.position = source.readLong()
    }

    @JvmOverloads
    constructor(profileItem: ProfileItem, message: String, emotion: String,
                created: Long = 0, position: Long = 0) {
        this.profileItem = profileItem
        this.message = message
        this.emotion = emotion
        this.created = created
        this.position = position
    }

    override fun describeContents(): Int {
        // 0 means no file descriptors are held.
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(this.profileItem, flags)
        dest.writeString(this.message)
        dest.writeString(this.emotion)
        dest.writeLong(this.created)
        dest.writeLong(this.position)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CommentModel> = object : Parcelable.Creator<CommentModel> {
            override fun createFromParcel(source: Parcel): CommentModel {
                return CommentModel(source)
            }

            override fun newArray(size: Int): Array<CommentModel?> {
                // The framework fills these null slots afterwards.
                return arrayOfNulls(size)
            }
        }
    }
}
