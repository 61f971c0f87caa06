/*
 * Paging request with no fields beyond page 1 and size 10.
 */
package com.pelriren.xinjianggong.monitor.beans

class MatchingProjectBean : PagingBean()
