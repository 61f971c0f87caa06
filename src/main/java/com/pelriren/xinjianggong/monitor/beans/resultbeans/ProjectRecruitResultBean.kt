package com.pelriren.xinjianggong.monitor.beans.resultbeans

import com.pelriren.baselibrary.bean.DataBean

/**
 * The project's recruitment part; no screen reads its fields.
 */
class ProjectRecruitResultBean : DataBean()
