package com.pelriren.baselibrary.bean;

import com.pelriren.baselibrary.utils.GsonUtil;

import java.io.Serializable;

/*请求参数的基类，jsonString 即请求体*/
public class HttpBean implements Serializable {

    public String getJsonString() {
        return GsonUtil.Companion.toJson(this);
    }
}
