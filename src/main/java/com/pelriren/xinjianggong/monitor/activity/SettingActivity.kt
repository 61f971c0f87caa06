/*
 * Settings screen that shows a version label, agreement links and a set of action rows. The
 * companion keeps the live instance so other screens can close it through killSelf; onCreate sets
 * it and onDestroy clears it. initView builds one SpannableString holding two clickable,
 * blue-coloured titles, and each title opens its own web page in WebViewActivity. Each row in
 * setListeners hands off to one action: the about page, an upgrade check, the phone-number screen,
 * system settings, notification settings, the app market, or logout.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.activity.WebViewActivity
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.IntentUtil
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.utils.AccountUtil
import com.tencent.bugly.beta.Beta

class SettingActivity : BaseActivity() {

    companion object {
        /**
         * Non-null only between onCreate and onDestroy of a SettingActivity; killSelf does nothing
         * while it is null.
         */
        var instance: Activity? = null
        fun killSelf() {
            instance?.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        setContentView(R.layout.activity_setting)
        initView()
        setListeners()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_version_name).text = "V 1.0.3"
        val string = SpannableString("《新匠工用户使用协议》、《新匠工隐私政策》")
        // In this literal the first "《" is at 0, so the first title spans 0 to 11 with both
        // brackets included, the separator sits at 11, and the second title spans 12 to 21.
        val index = string.indexOf("《")

        // The offsets cover the two bracketed document titles
        string.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.load(widget.context, "https://capi.example:8082/api/company/front/public/article/detail/useragreement")

            }
        }, index, index + 11, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        string.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.load(widget.context, "https://capi.example:8082/api/company/front/public/article/detail/PrivacyPolicy")
            }
        }, index + 12, index + 21, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)

        string.setSpan(ForegroundColorSpan(Color.BLUE), index, index + 11, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        string.setSpan(ForegroundColorSpan(Color.BLUE), index + 12, index + 21, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod is what routes taps on the TextView to the ClickableSpans; without it
        // the titles only show as coloured text.
        findViewById<TextView>(R.id.tv_xieyi).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_xieyi).text = string
    }

    private fun setListeners() {
        findViewById<TextView>(R.id.tv_about).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                WebViewActivity.load(this@SettingActivity, "https://capi.example:8082/api/company/front/public/article/detail/aboutme")
            }
        })

        findViewById<TextView>(R.id.tv_update).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                // Starts a Bugly Beta upgrade check with the flag values given here.
                Beta.checkAppUpgrade(true, false)
            }
        })

        findViewById<TextView>(R.id.tv_update_phone_number).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                startActivity(Intent(this@SettingActivity, UpdatePhoneNumberActivity::class.java))
            }
        })

        findViewById<TextView>(R.id.tv_permissions).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                IntentUtil.openSetting()
            }
        })

        findViewById<TextView>(R.id.tv_notification).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                IntentUtil.openNotification()
            }
        })

        findViewById<TextView>(R.id.tv_evaluate).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                IntentUtil.openMarket()
            }
        })

        findViewById<TextView>(R.id.tv_logout).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                // Clears the account first, then finishes MainActivity through its own static
                // hook.
                AccountUtil.logout()
                MainActivity.killSelf()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the static reference so the companion does not hold on to a destroyed activity.
        instance = null
    }
}
