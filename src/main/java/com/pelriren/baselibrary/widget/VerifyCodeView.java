/*
 * A compound view with phone and code fields and a send button. A tap on the button checks the
 * phone, disables the button and posts a JSON map of phone, sendType and roleType to url. A
 * success status starts the countdown, which writes the remaining seconds onto the button and
 * re-enables it when time runs out. Either failure path re-enables the button at once. The
 * listener hears each outcome, and the timer is cancelled when the view leaves its window.
 */
package com.pelriren.baselibrary.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelriren.baselibrary.R;
import com.pelriren.baselibrary.bean.ResultBaseBean;
import com.pelriren.baselibrary.interfaces.HttpCallBack;
import com.pelriren.baselibrary.listener.CustomOnClickListener;
import com.pelriren.baselibrary.utils.GsonUtil;
import com.pelriren.baselibrary.utils.HttpUtil;
import com.pelriren.baselibrary.utils.StringUtil;
import com.pelriren.baselibrary.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机号 + 短信验证码输入。“获取验证码”把 {"phone","sendType","roleType"} POST 到 url，成功后倒计时 60 秒。
 * Java 写成，phoneNumber 等既可当属性也可 getPhoneNumber() 调用。
 */
public class VerifyCodeView extends LinearLayout {

    /**
     * Both methods are called from the HTTP callbacks in sendCode.
     */
    public interface ReceiveVerifyCodeListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * Exposed directly; getPhoneNumber and getVerifyCode read trimmed text from these fields.
     */
    public EditText etPhoneNumber;
    public EditText etVerifyCode;
    private final TextView tvSendCode;
    private final TextView tvError;
    /**
     * The default endpoint, which setUrl replaces for later sends.
     */
    private String url = "https://api.example:8082/api/worker/front/sms/sendsms";
    private String sendType = "login";
    private String roleType;
    private ReceiveVerifyCodeListener listener;
    /**
     * One timer is reused by the view: each successful send restarts it at 60 seconds, with ticks
     * one second apart.
     */
    private final CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Rounds up to whole seconds: with 59,400 ms left, (59400 + 999) / 1000 = 60, so the
            // first tick reads 60s, not 59s.
            tvSendCode.setText((millisUntilFinished + 999) / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // The button was disabled in sendCode, and after a successful send this is where it is
            // enabled again.
            tvSendCode.setEnabled(true);
            tvSendCode.setText("重新获取");
        }
    };

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.base_verify_code_view, this);
        etPhoneNumber = findViewById(R.id.base_et_phone_number);
        etVerifyCode = findViewById(R.id.base_et_verify_code);
        tvSendCode = findViewById(R.id.base_tv_send_code);
        tvError = findViewById(R.id.base_tv_verify_code_error);
        tvSendCode.setOnClickListener(new CustomOnClickListener<Object>() {
            @Override
            public void onCustomClick(View v) {
                sendCode();
            }
        });
    }

    private void sendCode() {
        String phone = getPhoneNumber();
        // An invalid number stops here with a toast, before the button is disabled, so the button
        // stays usable.
        if (!StringUtil.Companion.isCellPhoneNumber(phone)) {
            ToastUtil.Companion.showShort("请输入正确的手机号");
            return;
        }
        // Any earlier code error is hidden when a new code is requested.
        tvError.setVisibility(GONE);
        // Disabled before the request so that repeated taps do not send again while it is in
        // flight.
        tvSendCode.setEnabled(false);
        Map<String, String> body = new HashMap<>();
        body.put("phone", phone);
        body.put("sendType", sendType);
        body.put("roleType", roleType);
        HttpUtil.Companion.post(url, GsonUtil.Companion.toJson(body), new HttpCallBack<Object>() {
            @Override
            public void onlyStatusOk() {
                // The button stays disabled here; the timer's onFinish enables it after 60
                // seconds.
                timer.start();
                if (listener != null) listener.onSuccess();
            }

            @Override
            public void onStatusFailure(ResultBaseBean resultBaseBean) {
                // The base failure handling runs before the button is enabled again.
                super.onStatusFailure(resultBaseBean);
                failed();
            }

            @Override
            public void onFailure() {
                // Unlike onStatusFailure, this path makes no super call, so only the button and
                // the listener react.
                failed();
            }
        });
    }

    private void failed() {
        tvSendCode.setEnabled(true);
        if (listener != null) listener.onFailure();
    }

    /*验证码错误时提示*/
    public void showVerifyCodeError() {
        // Stays visible until the next send request hides it.
        tvError.setVisibility(VISIBLE);
    }

    public String getPhoneNumber() {
        // Trimmed, so leading or trailing spaces do not fail the phone check.
        return etPhoneNumber.getText().toString().trim();
    }

    public String getVerifyCode() {
        return etVerifyCode.getText().toString().trim();
    }

    public String getSendType() {
        return sendType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setListener(ReceiveVerifyCodeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled so that onTick and onFinish stop changing the button once the view is
        // detached.
        timer.cancel();
        super.onDetachedFromWindow();
    }
}
