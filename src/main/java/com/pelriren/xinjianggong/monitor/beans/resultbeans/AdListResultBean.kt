/*
 * Ad list response. The list defaults to empty and imgUrl to an empty string, so neither is null.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

class AdListResultBean : DataBean() {
    var advertImgList: ArrayList<AdvertImg> = arrayListOf()

    class AdvertImg : DataBean() {
        var imgUrl: String = ""
        //点击跳转地址，为空则不跳转
        var linkUrl: String? = null
    }
}
