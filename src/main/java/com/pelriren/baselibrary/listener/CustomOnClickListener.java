package com.pelriren.baselibrary.listener;

import android.os.SystemClock;
import android.view.View;

/*防止短时间内重复点击的点击监听，Java 写成，子类覆写时参数可空可不空*/
public abstract class CustomOnClickListener<T> implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 500;
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) return;
        lastClickTime = now;
        onCustomClick(v);
    }

    public abstract void onCustomClick(View v);

    /*对话框的取消按钮*/
    public void onCancel(View v) {
    }
}
