/*
 * Holds account fields as a DataBean subclass; every lateinit property throws if read before
 * assignment, while id defaults to zero.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

class ComplaitAddResultBean : DataBean() {

    lateinit var accessToken: String
    lateinit var account: String
    lateinit var companyList: List<CompanyInfoResultBean>
    lateinit var countryCode: String
    lateinit var device: String
    var id: Long = 0
    lateinit var nickName: String
    lateinit var registerDate: String
    lateinit var vCode: String
}
