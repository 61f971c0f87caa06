package com.pelriren.baselibrary.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.baselibrary.R;

/**
 * 标题栏：左侧返回键结束所在的 Activity，标题取 android:text。
 * Java 写成，title 既可当属性也可 setTitle() 调用。布局里写在它里面的子 View 叠在上面（如右侧的按钮）。
 */
public class CustomActionBar extends RelativeLayout {

    private final TextView tvTitle;

    public CustomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.base_custom_action_bar, this);
        tvTitle = findViewById(R.id.base_tv_action_bar_title);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        tvTitle.setText(a.getText(0));
        a.recycle();
        setBackOnClickListener(v -> {
            Context c = getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (c instanceof Activity) ((Activity) c).finish();
        });
    }

    /*替换返回键的默认动作（结束 Activity）*/
    public void setBackOnClickListener(OnClickListener listener) {
        findViewById(R.id.base_iv_action_bar_back).setOnClickListener(listener);
    }

    public String getTitle() {
        return tvTitle.getText().toString();
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }
}
