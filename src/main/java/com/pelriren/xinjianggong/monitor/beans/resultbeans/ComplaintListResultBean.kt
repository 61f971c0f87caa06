/*
 * Models a complaint list as a total count plus a list of complaint rows, and each row can carry a
 * list of replies. Items and replies implement Parcelable by hand: each writeToParcel writes its
 * fields in a fixed order, the Parcel constructor reads them back in that same order, and each
 * CREATOR companion calls that constructor. An item's replyList is not written to the parcel, so
 * an item that goes through a Parcel arrives with replyList null. statusString turns the raw
 * status code into a Chinese label.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import android.os.Parcel
import android.os.Parcelable
import com.pelriren.baselibrary.bean.DataBean

class ComplaintListResultBean : DataBean() {

    /**
     * Stored separately from rows; nothing here ties it to rows.size.
     */
    var total: Int = 0
    /**
     * Stays null rather than empty when never assigned, so callers have to handle both cases.
     */
    var rows: ArrayList<ComplaintInfoItem>? = null

    /**
     * The primary no-argument constructor applies the field defaults, and the Parcel constructor
     * delegates to it before it overwrites every field except replyList.
     */
    class ComplaintInfoItem() :DataBean(), Parcelable{

        var accountID: Int = 0
        var accountType: String? = null
        var adminName: String? = null
        var checkContent: String? = null
        var companyAvatar: String? = null
        var companyName: String? = null
        var complainedAccountID: Int = 0
        var complainedCompanyID: Int = 0
        var complaintTypeName: String? = null
        var content: String? = null
        var createDate: String? = null
        var edate: String? = null
        /**
         * Written with writeLong and read with readLong; changing its type means changing both
         * sides together.
         */
        var id: Long = 0
        var level: String? = null
        var pageNum: Int = 0
        var pageSize: Int = 0
        var programID: Int = 0
        var programName: String? = null
        var result: String? = null
        var sdate: String? = null
        var status: String? = null
        var typeID: Int = 0
        var workerAvatar: String? = null
        var workerName: String? = null
        // not written to or read from the parcel
        var replyList: ArrayList<Reply>? = null

        /**
         * Makes 24 reads that must match writeToParcel field for field, in both order and type.
         * Reading an Int where a String was written shifts every later field.
         */
        constructor(parcel: Parcel) : this() {
            accountID = parcel.readInt()
            accountType = parcel.readString()
            adminName = parcel.readString()
            checkContent = parcel.readString()
            companyAvatar = parcel.readString()
            companyName = parcel.readString()
            complainedAccountID = parcel.readInt()
            complainedCompanyID = parcel.readInt()
            complaintTypeName = parcel.readString()
            content = parcel.readString()
            createDate = parcel.readString()
            edate = parcel.readString()
            id = parcel.readLong()
            level = parcel.readString()
            pageNum = parcel.readInt()
            pageSize = parcel.readInt()
            programID = parcel.readInt()
            programName = parcel.readString()
            result = parcel.readString()
            sdate = parcel.readString()
            status = parcel.readString()
            typeID = parcel.readInt()
            workerAvatar = parcel.readString()
            workerName = parcel.readString()
        }



        /**
         * Kotlin exposes a companion named CREATOR as the static CREATOR field, which Android
         * looks up to rebuild a parcelled item.
         */
        companion object CREATOR : Parcelable.Creator<ComplaintInfoItem> {
            override fun createFromParcel(parcel: Parcel): ComplaintInfoItem {
                return ComplaintInfoItem(parcel)
            }

            /**
             * Returns an array of nulls of the requested size.
             */
            override fun newArray(size: Int): Array<ComplaintInfoItem?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Computed again on every read. For example, "success" gives "投诉成立", while a null status
         * or an unlisted code such as "pending" gives an empty string.
         */
        val statusString: String
            get() {
                var result = ""
                if (status != null) {
                    when (status) {
                        "created" -> result = "已提交投诉"
                        "treated" -> result = "平台处理中"
                        "success" -> result = "投诉成立"
                        "fail" -> result = "投诉失败"
                        else -> {
                        }
                    }
                }
                return result
            }

        /**
         * Ignores flags. The order of these writes defines the layout that the Parcel constructor
         * reads back.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(accountID)
            parcel.writeString(accountType)
            parcel.writeString(adminName)
            parcel.writeString(checkContent)
            parcel.writeString(companyAvatar)
            parcel.writeString(companyName)
            parcel.writeInt(complainedAccountID)
            parcel.writeInt(complainedCompanyID)
            parcel.writeString(complaintTypeName)
            parcel.writeString(content)
            parcel.writeString(createDate)
            parcel.writeString(edate)
            parcel.writeLong(id)
            parcel.writeString(level)
            parcel.writeInt(pageNum)
            parcel.writeInt(pageSize)
            parcel.writeInt(programID)
            parcel.writeString(programName)
            parcel.writeString(result)
            parcel.writeString(sdate)
            parcel.writeString(status)
            parcel.writeInt(typeID)
            parcel.writeString(workerAvatar)
            parcel.writeString(workerName)
        }

        /**
         * Returns 0 because no field holds a file descriptor.
         */
        override fun describeContents(): Int {
            return 0
        }
    }
    /**
     * Uses the same hand-written Parcelable pattern as ComplaintInfoItem, with six fields. A reply
     * can be parcelled on its own, but never as part of an item.
     */
    class Reply() :DataBean(),Parcelable{

        /**
         * Appears above the property declarations, yet it still runs after their initializers,
         * because this() runs the primary constructor and those initializers first.
         */
        constructor(parcel: Parcel) : this() {
            adminName = parcel.readString()
            complaintID = parcel.readInt()
            content = parcel.readString()
            createDate = parcel.readString()
            id = parcel.readInt()
            replyType = parcel.readString()
        }

        var adminName :String ?= null
        var complaintID : Int = 0
        var content :String ?= null
        var createDate :String ?= null
        var id :Int = 0
        var replyType :String ?= null

        /**
         * Writes each field in the order the Parcel constructor reads it; adding a field means
         * adding it at the same position on both sides.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(adminName)
            parcel.writeInt(complaintID)
            parcel.writeString(content)
            parcel.writeString(createDate)
            parcel.writeInt(id)
            parcel.writeString(replyType)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Reply> {
            override fun createFromParcel(parcel: Parcel): Reply {
                return Reply(parcel)
            }

            override fun newArray(size: Int): Array<Reply?> {
                return arrayOfNulls(size)
            }
        }

    }
}
