/*
 * Carries an inspection-failure record that Android components can pass between them as a
 * Parcelable. writeToParcel writes twelve fields in a fixed order, and the Parcel constructor
 * reads them back in that same order. CREATOR connects that constructor to the framework.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import android.os.Parcel
import android.os.Parcelable
import com.pelriren.baselibrary.bean.DataBean

class InspectFailResultBean() : DataBean(), Parcelable {
    var accountID: Int = 0
    var accountType: String? = null
    var cause: String? = null
    var causeTypeID: Int = 0
    var causeTypeName: String? = null
    var createDate: String? = null
    var id: Int = 0
    var inspectDate: String? = null
    var matchID: Int = 0
    var programID: Int = 0
    var programStatus: String? = null
    var stepNum: Int = 0

    /**
     * select is never written to or read from the parcel, so a copy rebuilt from a Parcel always
     * starts with select false.
     */
    var select: Boolean = false

    /**
     * Reads must match writeToParcel field for field and type for type. A change on one side alone
     * shifts every later value.
     */
    constructor(parcel: Parcel) : this() {
        accountID = parcel.readInt()
        accountType = parcel.readString()
        cause = parcel.readString()
        causeTypeID = parcel.readInt()
        causeTypeName = parcel.readString()
        createDate = parcel.readString()
        id = parcel.readInt()
        inspectDate = parcel.readString()
        matchID = parcel.readInt()
        programID = parcel.readInt()
        programStatus = parcel.readString()
        stepNum = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(accountID)
        parcel.writeString(accountType)
        parcel.writeString(cause)
        parcel.writeInt(causeTypeID)
        parcel.writeString(causeTypeName)
        parcel.writeString(createDate)
        parcel.writeInt(id)
        parcel.writeString(inspectDate)
        parcel.writeInt(matchID)
        parcel.writeInt(programID)
        parcel.writeString(programStatus)
        parcel.writeInt(stepNum)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so the framework can find it as the static creator field.
     */
    companion object CREATOR : Parcelable.Creator<InspectFailResultBean> {
        override fun createFromParcel(parcel: Parcel): InspectFailResultBean {
            return InspectFailResultBean(parcel)
        }

        override fun newArray(size: Int): Array<InspectFailResultBean?> {
            return arrayOfNulls(size)
        }
    }

}
