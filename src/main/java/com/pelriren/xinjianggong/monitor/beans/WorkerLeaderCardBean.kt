package com.pelriren.xinjianggong.monitor.beans

import android.os.Parcel
import android.os.Parcelable

import com.pelriren.baselibrary.bean.DataBean

// 工班数据bean
class WorkerLeaderCardBean : DataBean(), Parcelable {

    /**
     * Location text is kept next to numeric province and city codes, both 0 by default.
     */
    var location: String? = null
    var provinceCode = 0
    var cityCode = 0
    /**
     * Int here, while WorkerCardBean holds its id as Long.
     */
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
    /**
     * Held as one String rather than a list.
     */
    var imgUrls: String? = null


    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WorkerLeaderCardBean> = Creator()

    }

    class Creator : Parcelable.Creator<WorkerLeaderCardBean> {
        override fun createFromParcel(`in`: Parcel): WorkerLeaderCardBean? {
            return if (`in`.readInt() != 0) WorkerLeaderCardBean() else null
        }

        override fun newArray(size: Int): Array<WorkerLeaderCardBean?> {
            return arrayOfNulls(size)
        }
    }
}
