/*
 * Paging request with only the inherited paging fields, page 1 and size 10.
 */
package com.pelriren.xinjianggong.monitor.beans

class WorkerCardTemplateBean : PagingBean()
