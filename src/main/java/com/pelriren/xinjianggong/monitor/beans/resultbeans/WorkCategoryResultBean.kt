/*
 * Models a node in a worker category tree, with its children in childCatalog and a path string
 * built from the parent's path and its own id. It is Parcelable, and isSame compares nodes on id,
 * name, status and parentID.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import android.os.Parcel
import android.os.Parcelable

import com.pelriren.baselibrary.bean.DataBean

class WorkCategoryResultBean : DataBean(), Parcelable {
    var id: Int = 0
    var name: String? = null
    var sort: Int = 0
    var status: String? = null
    var parentID: Int = 0
    var childCatalog: List<WorkCategoryResultBean>? = null
    var parentNodeTree: String? = null
    var hotFlag: String? = null
    private var nodeTree: String? = null

    // Derived from the parent's node tree and this id; the stored value is not used
    fun getNodeTree(): String? {
        // For id 12 with parentNodeTree "3-7" this gives "3-7-12"; with no parent path it gives
        // "12".
        return if (parentNodeTree == null) {
            id.toString()
        } else {
            "${parentNodeTree}-${id}"
        }
    }

    fun setNodeTree(nodeTree: String?) {
        this.nodeTree = nodeTree
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes only the marker 1. createFromParcel reads it and returns a new bean with default
        // field values, or null when the marker is 0.
        parcel.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<WorkCategoryResultBean> {
        override fun createFromParcel(parcel: Parcel): WorkCategoryResultBean? {
            return if (parcel.readInt() != 0) WorkCategoryResultBean() else null
        }

        override fun newArray(size: Int): Array<WorkCategoryResultBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WorkCategoryResultBean> = Creator()
    }

    /**
     * A null argument gives false; sort, childCatalog, hotFlag and parentNodeTree are ignored.
     */
    fun isSame(other: WorkCategoryResultBean?): Boolean {
        if(other == null) return false
        return (id == other.id
                && name == other.name
                && status == other.status
                && parentID == other.parentID)
    }
}
