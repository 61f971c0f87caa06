/*
 * Holds a logged-in monitor user's account, verification, bank, card and matching details as
 * mutable properties, extends DataBean and implements Parcelable. Parcelling carries no field
 * values. writeToParcel writes a single int marker, and the Creator reads that int back and builds
 * a new bean, so on the receiving side every property has its declared default. The companion
 * object exposes that Creator as the static CREATOR field that Android's Parcelable machinery
 * looks up.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import android.os.Parcel
import android.os.Parcelable
import com.pelriren.baselibrary.bean.DataBean
import com.pelriren.xinjianggong.monitor.beans.WorkerCardBean
import com.pelriren.xinjianggong.monitor.beans.WorkerLeaderCardBean

class MonitorLoginResultBean : DataBean(), Parcelable {
    var pageNum: Int = 0
    var pageSize: Int = 0
    var id: Long = 0
    var nickName: String? = null
    var account: String? = null
    var telphone: String? = null
    var edate: String? = null
    var vcode: String? = null
    var rate: Float = 0f
    var status: String? = null
    var countryCode: String? = null
    var realName: String? = null
    var teamID: Int = 0
    var matchID: Int = 0
    var coveredArea: String? = null
    var cardNo: String? = null
    var registerDate: String? = null
    var sdate: String? = null
    var bankName: String? = null
    var bankNo: String? = null
    var bankOwner: String? = null
    var verifyDate: String? = null
    var verifyStatus: String? = null
    var cancelMatchNum: Int = 0
    var complaintWaitNum: Int = 0
    var update_time: String? = null
    var cityCode: Int = 0
    /**
     * This field starts at 30 where the other numeric fields start at zero, and its Long type
     * comes from the 30L literal.
     */
    var verifyInvalidDaysNotice = 30L
    var provinceCode = 0
    var accessToken: String? = null
    var openId: String? = null
    var sex: String? = null
    var avatar: String? = null
    var birthday: String? = null
    var homeTown: String? = null
    var cardFlag: String? = null
    var cardWorkerNum: Int = 0
    var cardLocation: String? = null
    var depositFlag: String? = null
    var cardWorkerCatalogNames: String? = null
    var cardImgUrl: String? = null
    var workerLeaderCard: WorkerLeaderCardBean? = null
    var cancelMatchRecordStatus: String? = null
    var cancelMatchRecordColor: String? = null
    var complaintNum: Int = 0
    var device: String? = null
    var rewardNo: String? = null
    var workerFlag: String? = null
    var inviteStatus: String? = null
    var inventedFlag: String? = null
    var returnDepositFlag: String? = null
    var matchFlag: String? = null
    var matchRequirFlag: String? = null
    var accountType: String? = null
    var workerTelphone: String? = null
    var workerLeaderTelphone: String? = null
    var national: String? = null
    var workerCard: WorkerCardBean? = null
    var depositAmount = 0f
    var paidPositAmount = 0f
    var telViewFlag: String? = null
    var againstNum: Int = 0
    var roleType: String? = null

    /**
     * Zero means the parcelled form holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    // Only a presence marker is written; the fields themselves are not parcelled.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writing 1 here is what makes createFromParcel return a bean instead of null.
        parcel.writeInt(1)
    }

    class Creator : Parcelable.Creator<MonitorLoginResultBean> {
        override fun createFromParcel(`in`: Parcel): MonitorLoginResultBean? {
            // A zero marker gives null, and any other value, such as the 1 from writeToParcel,
            // gives a newly constructed bean. Values set before parcelling therefore do not
            // survive the round trip.
            return if (`in`.readInt() == 0) null else MonitorLoginResultBean()
        }

        /**
         * Every slot starts as null, for the caller to fill.
         */
        override fun newArray(size: Int): Array<MonitorLoginResultBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MonitorLoginResultBean> = Creator()
    }
}
