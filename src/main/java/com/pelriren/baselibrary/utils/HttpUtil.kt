package com.pelriren.baselibrary.utils

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.pelriren.baselibrary.bean.ResultBaseBean
import com.pelriren.baselibrary.constant.SharePreferenceKeys
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.widget.MyProgressDialog
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class HttpUtil {

    companion object {
        private val client = OkHttpClient()
        private val gson = Gson()

        /*系统属性 api.base 有值时，用它替换 URL 的 scheme://host:port*/
        fun redirect(url: String): String {
            val base = System.getProperty("api.base")
            return if (base.isNullOrEmpty()) url else url.replaceFirst(Regex("^[a-zA-Z]+://[^/]+"), base.trimEnd('/'))
        }

        fun get(url: String, callBack: HttpCallBack<*>) {
            send(Request.Builder().url(redirect(url)), callBack)
        }

        fun post(url: String, json: String?, callBack: HttpCallBack<*>) {
            send(Request.Builder().url(redirect(url)).post((json ?: "").toRequestBody("application/json".toMediaType())), callBack)
        }

        fun uploadFile(url: String, file: File, callBack: HttpCallBack<*>) {
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.name, file.asRequestBody("image/*".toMediaType())).build()
            send(Request.Builder().url(redirect(url)).post(body), callBack)
        }

        private fun send(builder: Request.Builder, callBack: HttpCallBack<*>) {
            val token = SharePreferenceUtil[SharePreferenceKeys.LOGIN, ""] as String
            if (token.isNotEmpty()) builder.header("Authorization", token)
            @Suppress("UNCHECKED_CAST")
            val cb = callBack as HttpCallBack<Any?>
            client.newCall(builder.build()).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Handler(Looper.getMainLooper()).post {
                        MyProgressDialog.dismiss()
                        cb.onFailure()
                        cb.alwaysPerform()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    val result = response.body?.string()
                    Handler(Looper.getMainLooper()).post {
                        MyProgressDialog.dismiss()
                        if (response.isSuccessful) handle(cb, result) else cb.onServerFailure(response.message)
                        cb.alwaysPerform()
                    }
                }
            })
        }

        /*解析 {"status","message","data"}，data 按回调的泛型类型解析*/
        @Suppress("UNCHECKED_CAST")
        private fun handle(cb: HttpCallBack<Any?>, result: String?) {
            cb.onSuccess(result)
            val bean: ResultBaseBean
            var data: Any? = null
            var isList = false
            try {
                val json = JsonParser.parseString(result).asJsonObject
                bean = gson.fromJson(json, ResultBaseBean::class.java)
                val element = json.get("data")
                if (bean.status == 200 && element != null && !element.isJsonNull) {
                    val superType = cb.javaClass.genericSuperclass
                    val type: Type = if (superType is ParameterizedType) superType.actualTypeArguments[0] else Any::class.java
                    isList = element.isJsonArray
                    data = gson.fromJson(element, if (isList) TypeToken.getParameterized(List::class.java, type).type else type)
                }
            } catch (e: Exception) {
                LogUtil.e("HttpUtil", e)
                cb.onFailure()
                return
            }
            if (bean.status != 200) {
                cb.onStatusFailure(bean)
                return
            }
            if (isList) cb.onStatusOk4List(data as List<Any?>) else if (data != null) cb.onStatusOk(data)
            cb.onlyStatusOk()
        }
    }
}
