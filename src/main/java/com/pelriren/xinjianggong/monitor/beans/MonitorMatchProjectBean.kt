/*
 * Paging request adding proStatus, an int that defaults to 0.
 */
package com.pelriren.xinjianggong.monitor.beans

class MonitorMatchProjectBean : PagingBean() {
    //工程状态
    var proStatus: Int = 0
}
