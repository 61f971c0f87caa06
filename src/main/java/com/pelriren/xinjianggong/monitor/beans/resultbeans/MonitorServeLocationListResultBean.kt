/*
 * Carries one location record: codes, a name, sort order, province and city details, a worker id,
 * a selection flag and an optional nested list of records of the same type. The secondary
 * constructor and writeToParcel move the same thirteen fields in the same order, and the CREATOR
 * companion rebuilds instances through that constructor. childArea is not parcelled. jsonString
 * instead gives a GsonUtil serialisation of the whole object.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import android.os.Parcel
import android.os.Parcelable
import com.pelriren.baselibrary.utils.GsonUtil
import java.util.ArrayList

class MonitorServeLocationListResultBean() : Parcelable {
    var code = 0

    var id = 0

    var name: String? = null

    var pcode = 0

    var sort = 0

    var topCode: String? = null

    /**
     * writeToParcel does not write this list and the parcel constructor does not read it, so it is
     * null after a parcel round trip.
     */
    var childArea: ArrayList<MonitorServeLocationListResultBean>? = null


    var accountType: String? = null

    var city: String? = null

    var cityCode = 0

    var province: String? = null

    var provinceCode = 0

    var workerID = 0

    var select = false

    /**
     * Computed on every read by passing this object to GsonUtil.toJson, so it follows the current
     * field values.
     */
    val jsonString: String
        get() = GsonUtil.toJson(this)


    /**
     * Reads must follow writeToParcel's order exactly. For example, swapping the cityCode and
     * provinceCode reads would silently exchange their values, because both are ints.
     */
    constructor(parcel: Parcel) : this() {
        code = parcel.readInt()
        id = parcel.readInt()
        name = parcel.readString()
        pcode = parcel.readInt()
        sort = parcel.readInt()
        topCode = parcel.readString()
        accountType = parcel.readString()
        city = parcel.readString()
        cityCode = parcel.readInt()
        province = parcel.readString()
        provinceCode = parcel.readInt()
        workerID = parcel.readInt()
        // Any nonzero byte reads as true, and writeToParcel writes only 1 or 0.
        select = parcel.readByte() != 0.toByte()
    }



    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeInt(pcode)
        parcel.writeInt(sort)
        parcel.writeString(topCode)
        parcel.writeString(accountType)
        parcel.writeString(city)
        parcel.writeInt(cityCode)
        parcel.writeString(province)
        parcel.writeInt(provinceCode)
        parcel.writeInt(workerID)
        // The boolean goes out as one byte: 1 for true, 0 for false.
        parcel.writeByte(if (select) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }


    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable lookup
     * needs, without a separate Creator class.
     */
    companion object CREATOR : Parcelable.Creator<MonitorServeLocationListResultBean> {
        override fun createFromParcel(parcel: Parcel): MonitorServeLocationListResultBean {
            return MonitorServeLocationListResultBean(parcel)
        }

        override fun newArray(size: Int): Array<MonitorServeLocationListResultBean?> {
            return arrayOfNulls(size)
        }
    }
}
