/*
 * Paging request adding lastUpdateTime; it asks for 20 rows a page instead of 10.
 */
package com.pelriren.xinjianggong.monitor.beans

/**
 * 消息列表：lastUpdateTime 之后创建的消息，为空时取全部
 */
class MessageListBean : PagingBean() {
    var lastUpdateTime: String? = null

    init {
        pageSize = 20
    }
}
