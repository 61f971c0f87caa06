package com.pelriren.baselibrary.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.pelriren.baselibrary.BaseApplication
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class SharePreferenceUtil {

    companion object {
        private val sp: SharedPreferences
            get() = BaseApplication.application.getSharedPreferences("base", Context.MODE_PRIVATE)

        /*value 为 null 时删除*/
        fun put(key: String, value: Any?) {
            val editor = sp.edit()
            when (value) {
                null -> editor.remove(key)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                is Boolean -> editor.putBoolean(key, value)
                else -> editor.putString(key, value.toString())
            }
            editor.apply()
        }

        /*按默认值的类型读取*/
        operator fun get(key: String, default: Any): Any = when (default) {
            is Int -> sp.getInt(key, default)
            is Long -> sp.getLong(key, default)
            is Float -> sp.getFloat(key, default)
            is Boolean -> sp.getBoolean(key, default)
            else -> sp.getString(key, default.toString())!!
        }

        /*保存 Serializable 对象*/
        fun saveObject(any: Any?, key: String) {
            val bytes = ByteArrayOutputStream()
            ObjectOutputStream(bytes).use { it.writeObject(any) }
            put(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT))
        }

        fun readObject(key: String): Any? {
            val value = sp.getString(key, null) ?: return null
            return try {
                ObjectInputStream(ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT))).use { it.readObject() }
            } catch (e: Exception) {
                null
            }
        }

        fun removeObject(key: String) {
            put(key, null)
        }
    }
}
