/*
 * Holds a work team's card data and makes it Parcelable. writeToParcel writes a leading 1 and then
 * the fields as Int or String in a fixed order. Creator.createFromParcel checks that marker and
 * rebuilds the bean by reading the same fields in exactly that order. Both methods must change
 * together, because any mismatch shifts every later value.
 */
package com.pelriren.xinjianggong.monitor.beans

import android.os.Parcel
import android.os.Parcelable

import com.pelriren.baselibrary.bean.DataBean

// 工班数据bean
class WorkerLeaderCardBean : DataBean(), Parcelable {

    var location: String? = null
    var provinceCode = 0
    var cityCode = 0
    var id: Int = 0
    //工人id
    var workerID: Int = 0
    //联系电话
    var phone: String? = null
    //人员人数，可选值：20,21~50,51~100, > 100
    var peopleNumber: String? = null
    //工班数量
    var workerNum: Int = 0
    //        介绍
    var introduce: String? = null
    //    接取注释
    var accpetRemark: String? = null


    //技能标签
    var nodeTrees: String? = null
    //技能标签
    var rootCatalogIDs: String? = null
    //工种名称
    var workerCatalogNames: String? = null
    //    工种id
    var workerCatalogIDs: String? = null
    var imgUrls: String? = null


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Presence marker. It is always 1 here, so createFromParcel never returns null for a bean
        // written by this method.
        parcel.writeInt(1)
        parcel.writeString(location)
        parcel.writeInt(provinceCode)
        parcel.writeInt(cityCode)
        parcel.writeInt(id)
        parcel.writeInt(workerID)
        parcel.writeString(phone)
        parcel.writeString(peopleNumber)
        parcel.writeInt(workerNum)
        parcel.writeString(introduce)
        parcel.writeString(accpetRemark)
        parcel.writeString(nodeTrees)
        parcel.writeString(rootCatalogIDs)
        parcel.writeString(workerCatalogNames)
        parcel.writeString(workerCatalogIDs)
        parcel.writeString(imgUrls)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WorkerLeaderCardBean> = Creator()

    }

    class Creator : Parcelable.Creator<WorkerLeaderCardBean> {
        /**
         * A zero marker yields null. Otherwise fields are read back in the order writeToParcel
         * wrote them, from location first to imgUrls last.
         */
        override fun createFromParcel(`in`: Parcel): WorkerLeaderCardBean? {
            return if (`in`.readInt() != 0) WorkerLeaderCardBean().apply {
                location = `in`.readString()
                provinceCode = `in`.readInt()
                cityCode = `in`.readInt()
                id = `in`.readInt()
                workerID = `in`.readInt()
                phone = `in`.readString()
                peopleNumber = `in`.readString()
                workerNum = `in`.readInt()
                introduce = `in`.readString()
                accpetRemark = `in`.readString()
                nodeTrees = `in`.readString()
                rootCatalogIDs = `in`.readString()
                workerCatalogNames = `in`.readString()
                workerCatalogIDs = `in`.readString()
                imgUrls = `in`.readString()
            } else null
        }

        /**
         * Lets the framework allocate typed arrays, with every slot starting as null.
         */
        override fun newArray(size: Int): Array<WorkerLeaderCardBean?> {
            return arrayOfNulls(size)
        }
    }
}
