package com.pelriren.baselibrary.bean

import java.io.Serializable

/*返回数据的基类*/
open class DataBean : Serializable
