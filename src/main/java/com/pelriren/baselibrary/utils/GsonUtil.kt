package com.pelriren.baselibrary.utils

import com.google.gson.Gson
import java.lang.reflect.Type

class GsonUtil {

    companion object {
        private val gson = Gson()

        fun toJson(any: Any?): String = gson.toJson(any)

        fun string2Object(json: String?, clazz: Class<*>): Any? = gson.fromJson<Any?>(json, clazz)

        fun list2String(list: Any?, type: Type): String = gson.toJson(list, type)

        fun string2List(json: String?, type: Type): Any? = gson.fromJson<Any?>(json, type)
    }
}
