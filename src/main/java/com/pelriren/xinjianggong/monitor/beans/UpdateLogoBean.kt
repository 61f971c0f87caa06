/*
 * Request that sets a new avatar path for a team, a company or a worker.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

class UpdateLogoBean : HttpBean() {
    //"obj":"工班/公司/工人头像,并且那个fileName含有obj，例如公司组织为：community/公司名/Logo/公司名Logo.jpg",
    var avatar: String? = null
}
