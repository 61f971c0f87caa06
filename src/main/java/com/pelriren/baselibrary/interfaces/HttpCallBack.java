package com.pelriren.baselibrary.interfaces;

import com.pelriren.baselibrary.bean.ResultBaseBean;
import com.pelriren.baselibrary.utils.ToastUtil;

import java.util.List;

/**
 * 请求回调，T 为 data 的类型。Java 写成，子类覆写时参数可空可不空。
 * 顺序：onSuccess(原文) -> status 200: onStatusOk / onStatusOk4List(data 为数组), onlyStatusOk；否则 onStatusFailure
 * -> alwaysPerform。网络失败 onFailure，HTTP 出错 onServerFailure。
 */
public abstract class HttpCallBack<T> {

    public void onSuccess(String result) {
    }

    public void onStatusOk(T t) {
    }

    public void onStatusOk4List(List<T> t) {
    }

    public void onlyStatusOk() {
    }

    public void onStatusFailure(ResultBaseBean resultBaseBean) {
        ToastUtil.Companion.showShort(resultBaseBean.getMessage());
    }

    public void onServerFailure(String message) {
        onFailure();
    }

    public void onFailure() {
    }

    public void alwaysPerform() {
    }
}
