/*
 * Holds one worker's profile card and makes it Parcelable. writeToParcel writes a leading 1 and
 * then every field in a fixed order. Creator.createFromParcel checks that marker and, when it is
 * non-zero, fills a new bean by reading the fields back in the same order. Adding, removing or
 * reordering a field means changing both methods together, or the reads pick up the wrong values.
 */
package com.pelriren.xinjianggong.monitor.beans

import android.os.Parcel
import android.os.Parcelable

import com.pelriren.baselibrary.bean.DataBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.WorkerCardInfoResultBean.WorkerCertBean

// 工人数据bean
class WorkerCardBean : DataBean(), Parcelable {
    //统一账号id
    var  id: Long = 0
    //工人id
    var  workerID: Int = 0
    //姓名
    var  workerName: String? = null
    //经验
    var seniority = 0
    //评分
    var  rate = 0F
    //工种id
    var  workerCatalogIDs: String? = null
    //工种名称
    var workerCatalogNames: String? = null
    //所在地区
    var location: String? = null
    //所在地区省
    var  provinceCode = 0
    //所在地区市
    var  cityCode = 0


    //技能标签
    var  nodeTrees: String? = null
    //技能标签
    var rootCatalogIDs: String? = null
    // 持有证件列表
    var workerCertList: List<WorkerCertBean>? = null
    // 个人介绍
   var  introduce: String? = null
    //  联系电话
   var  phone: String? = null


    /**
     * Returns 0 because no field is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Presence marker that createFromParcel reads first. It is always 1 here, so a bean
        // written by this method always comes back non-null.
        parcel.writeInt(1)
        parcel.writeLong(id)
        parcel.writeInt(workerID)
        parcel.writeString(workerName)
        parcel.writeInt(seniority)
        parcel.writeFloat(rate)
        parcel.writeString(workerCatalogIDs)
        parcel.writeString(workerCatalogNames)
        parcel.writeString(location)
        parcel.writeInt(provinceCode)
        parcel.writeInt(cityCode)
        parcel.writeString(nodeTrees)
        parcel.writeString(rootCatalogIDs)
        // writeValue tags the list with its kind so readValue can rebuild it. Each element must be
        // a kind that Parcel.writeValue accepts, or writing throws.
        parcel.writeValue(workerCertList)
        parcel.writeString(introduce)
        parcel.writeString(phone)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WorkerCardBean> = Creator()
    }

    class Creator : Parcelable.Creator<WorkerCardBean> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(`in`: Parcel): WorkerCardBean? {
            return if (`in`.readInt() != 0) WorkerCardBean().apply {
                id = `in`.readLong()
                workerID = `in`.readInt()
                workerName = `in`.readString()
                seniority = `in`.readInt()
                rate = `in`.readFloat()
                workerCatalogIDs = `in`.readString()
                workerCatalogNames = `in`.readString()
                location = `in`.readString()
                provinceCode = `in`.readInt()
                cityCode = `in`.readInt()
                nodeTrees = `in`.readString()
                rootCatalogIDs = `in`.readString()
                // WorkerCertBean's class loader lets readValue load the element class. The result
                // is an unchecked cast, which is why this method suppresses that warning.
                workerCertList = `in`.readValue(WorkerCertBean::class.java.classLoader) as List<WorkerCertBean>?
                introduce = `in`.readString()
                phone = `in`.readString()
            } else null
        }

        override fun newArray(size: Int): Array<WorkerCardBean?> {
            return arrayOfNulls(size)
        }
    }
}
