package model

import android.net.Uri
import android.os.Environment
import android.os.Parcel
import android.os.Parcelable

/**
 * One music track of the picker: a MediaStore audio row, or a row of the app's own MusicID3 table
 * (isId3 = true, no MediaStore uri). Kept in SavedStateHandle, so it is Parcelable; data-class
 * equality lets DiffUtil compare rows.
 */
data class ContactFilterParams(
    @JvmField val id: Long,
    @JvmField val title: String,
    @JvmField val artistName: String,
    @JvmField val artistId: Long,
    @JvmField val album: String,
    @JvmField val duration: Long,
    @JvmField val trackNumber: Int,
    @JvmField val path: String,
    @JvmField val fileSize: Long,
    @JvmField val isRingtone: Boolean,
    @JvmField val isAlarm: Boolean,
    @JvmField val isNotification: Boolean,
    @JvmField val isMusic: Boolean,
    @JvmField val isId3: Boolean,
    @JvmField val uri: Uri?
) : Parcelable {

    // Names the readers use for the same fields.
    @JvmField val artist: String = artistName
    @JvmField val ringtone: Boolean = isRingtone
    @JvmField val alarm: Boolean = isAlarm
    @JvmField val notification: Boolean = isNotification
    @JvmField val isManual: Boolean = isId3
    // A MusicID3 row has no MediaStore id, so it can only be matched by its path.
    @JvmField val pathOnly: Boolean = isId3
    @JvmField val position: Int = trackNumber
    // Rows are told apart by id and source table.
    @JvmField val itemId: Long = id
    @JvmField val itemKind: Boolean = isId3
    // Sort keys: title, album, artist.
    @JvmField val displayName: String = title
    @JvmField val sortName: String = album
    @JvmField val lookupKey: String = artist
    @JvmField val rank: Long = duration

    /** The path below the shared storage root, e.g. "Music/RingtoneMaker/a.mp3". */
    val relativePath: String
        get() {
            val root = Environment.getExternalStorageDirectory().path.trimEnd('/') + "/"
            return when {
                path.startsWith(root) -> path.substring(root.length)
                path.startsWith("/sdcard/") -> path.substring("/sdcard/".length)
                else -> path.trimStart('/')
            }
        }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(title)
        dest.writeString(artistName)
        dest.writeLong(artistId)
        dest.writeString(album)
        dest.writeLong(duration)
        dest.writeInt(trackNumber)
        dest.writeString(path)
        dest.writeLong(fileSize)
        dest.writeInt(if (isRingtone) 1 else 0)
        dest.writeInt(if (isAlarm) 1 else 0)
        dest.writeInt(if (isNotification) 1 else 0)
        dest.writeInt(if (isMusic) 1 else 0)
        dest.writeInt(if (isId3) 1 else 0)
        dest.writeParcelable(uri, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContactFilterParams> = object : Parcelable.Creator<ContactFilterParams> {
            override fun createFromParcel(source: Parcel): ContactFilterParams = ContactFilterParams(
                source.readLong(),
                source.readString() ?: "",
                source.readString() ?: "",
                source.readLong(),
                source.readString() ?: "",
                source.readLong(),
                source.readInt(),
                source.readString() ?: "",
                source.readLong(),
                source.readInt() != 0,
                source.readInt() != 0,
                source.readInt() != 0,
                source.readInt() != 0,
                source.readInt() != 0,
                source.readParcelable(Uri::class.java.classLoader)
            )

            override fun newArray(size: Int): Array<ContactFilterParams?> = arrayOfNulls(size)
        }
    }
}
