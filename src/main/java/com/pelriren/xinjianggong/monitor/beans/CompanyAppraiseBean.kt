/*
 * Paging request adding companyID; pages start at 1, 10 rows each.
 */
package com.pelriren.xinjianggong.monitor.beans

class CompanyAppraiseBean : PagingBean() {
    var companyID: Int = 0
}
