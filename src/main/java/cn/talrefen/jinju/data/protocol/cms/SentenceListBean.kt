/*
 * Holds one sentence-list entry, with its counters, category and source details, and makes it
 * Parcelable so it can pass through an Android Parcel. writeToParcel writes the fields in
 * declaration order, and the Parcel constructor reads them back in the same order. A Parcel
 * carries no field names, so both lists must change together.
 */
package cn.talrefen.jinju.data.protocol.cms

import android.os.Parcel
import android.os.Parcelable

data class SentenceListBean(
    val articleId: Long,
    val cat: Long,
    val catName: String,
    var commentCount: Long,
    var niceCount: Long,
    var readCount: Long,
    val publishTime: Long,
    val sortId: String,
    var intlId: Int = 0,
    val sourceIcon: String,
    val sourceIntroduce: String?,
    val sourceId: Long,
    var nice: Boolean = false,
    val sourceName: String,
    val title: String,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(articleId)
        dest.writeLong(cat)
        dest.writeString(catName)
        dest.writeLong(commentCount)
        dest.writeLong(niceCount)
        dest.writeLong(readCount)
        dest.writeLong(publishTime)
        dest.writeString(sortId)
        dest.writeInt(intlId)
        dest.writeString(sourceIcon)
        dest.writeString(sourceIntroduce)
        dest.writeLong(sourceId)
        // This writes only 1 or 0, and the Parcel constructor turns 1 back into true and anything
        // else into false.
        dest.writeInt(if (nice) 1 else 0)
        dest.writeString(sourceName)
        dest.writeString(title)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SentenceListBean> =
            object : Parcelable.Creator<SentenceListBean> {
                override fun createFromParcel(source: Parcel): SentenceListBean {
                    return SentenceListBean(source)
                }

                override fun newArray(size: Int): Array<SentenceListBean?> {
                    return arrayOfNulls(size)
                }
            }
    }

    /**
     * The arguments are positional and follow the write order. The !! throws if a non-null String
     * field arrives as null. sourceIntroduce is the only String read without it.
     */
    constructor(source: Parcel) : this(
        source.readLong(),
        source.readLong(),
        source.readString()!!,
        source.readLong(),
        source.readLong(),
        source.readLong(),
        source.readLong(),
        source.readString()!!,
        source.readInt(),
        source.readString()!!,
        source.readString(),
        source.readLong(),
        1 == source.readInt(),
        source.readString()!!,
        source.readString()!!
    )
}
