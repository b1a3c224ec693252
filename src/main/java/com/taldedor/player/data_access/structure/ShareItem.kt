/*
 * Holds the details of shared content and carries them between Android components as a Parcelable,
 * building its share link lazily from the app's site string on first access.
 */
package com.taldedor.player.data_access.structure

import android.os.Parcel
import android.os.Parcelable

import app.res.StringResourceIds

import com.taldedor.player.PlayerApp

data class ShareItem(
    val contentId: Long,
    val referrer: String,
    val coverLink: String,
    val title: String,
    val description: String,
    val isFree: Boolean
) : Parcelable {
    val link: String by lazy {
        var url = PlayerApp.getAppContext().getString(StringResourceIds.public_url_official_site)
        url = url.replace("https://", "")
        "${url}b/$contentId${if (referrer.isEmpty()) "" else "?u=$referrer"}"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(contentId)
        out.writeString(referrer)
        out.writeString(coverLink)
        out.writeString(title)
        out.writeString(description)
        out.writeInt(if (isFree) 1 else 0)
    }

    class ShareItemCreator : Parcelable.Creator<ShareItem> {
        override fun createFromParcel(parcel: Parcel): ShareItem {
            // Reads must follow writeToParcel's order exactly; a null string throws here, and any
            // nonzero int becomes true.
            return ShareItem(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ShareItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareItem> = ShareItemCreator()
    }
}
