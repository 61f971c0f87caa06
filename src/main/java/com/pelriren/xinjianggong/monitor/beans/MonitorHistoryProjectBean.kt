/*
 * Paging request with only the inherited page number and size.
 */
package com.pelriren.xinjianggong.monitor.beans

class MonitorHistoryProjectBean : PagingBean()
