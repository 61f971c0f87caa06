/*
 * Declares a DataBean subclass with no members of its own.
 */
package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

class DepositStatusResultBean : DataBean()
