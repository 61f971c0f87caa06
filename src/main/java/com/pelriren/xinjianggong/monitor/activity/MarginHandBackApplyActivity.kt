/*
 * A two-step form for asking for a deposit back. Step one (ll_node_01) shows the account holder's
 * name and a locked phone number, and the user enters an SMS code. Pressing the button sends the
 * code for checking, and on status 200 gotoNext switches to step two (ll_node_02). Step two
 * collects the bank number and bank name. submit posts them with the code kept in checkSmsBean,
 * refreshes the account info, then shows a toast and opens the record screen after 3 seconds. The
 * button's label acts as the state: the click handler branches on its text, and one shared
 * TextWatcher enables it based on which step is visible.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View

import com.acmenxd.toaster.ToastDuration
import com.acmenxd.toaster.ToastNW
import com.acmenxd.toaster.Toaster
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.bean.ResultBaseBean
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.GsonUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.StringUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.xinjianggong.monitor.MyApplication
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.CheckSmsBean
import com.pelriren.xinjianggong.monitor.beans.MarginHandBackApplyBean
import kotlinx.android.synthetic.main.activity_margin_hand_back_apply.*

/**
 * @explain:保证金退还申请页面
 */
class MarginHandBackApplyActivity : BaseActivity() {
    // Nullable so onDestroy can release it; runnable is only assigned in gotoSuccess.
    private var handler: Handler? = Handler()
    private var runnable: Runnable? = null
    // Carries the verified code from step one into submit, which reads vCode from here, so
    // checkSms must succeed before submitting.
    private val checkSmsBean = CheckSmsBean()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_margin_hand_back_apply)

        initView()
        setListeners()
    }

    private fun initView() {
        et_principal_name.setText(MyApplication.getAccountInfo()?.realName)
        verify_code_view.etPhoneNumber.setText(MyApplication.getAccountInfo()?.telphone)
        // The phone number is locked to the account's number, so the SMS code goes to that phone.
        verify_code_view.etPhoneNumber.isEnabled = false
    }

    private fun setListeners() {
        // Must match the sendType that checkSms puts in checkSmsBean, "deposit".
        verify_code_view.sendType = "deposit"
        // All watched fields share one listener; et_public_branch_bank_name is not watched, so it
        // does not affect whether the button is enabled.
        et_principal_name.addTextChangedListener(textChangeListener)
        verify_code_view.etPhoneNumber.addTextChangedListener(textChangeListener)
        verify_code_view.etVerifyCode.addTextChangedListener(textChangeListener)
        et_bank_code.addTextChangedListener(textChangeListener)
        et_public_bank_name.addTextChangedListener(textChangeListener)
        tv_next.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                // Branches on the button's current label, which gotoNext changes from "下一步" to
                // "提交".
                when (tv_next.text.toString()) {
                    "下一步" -> checkSms()
                    "返回首页" -> {
                        startActivity(Intent(this@MarginHandBackApplyActivity, MainActivity::class.java))
                    }
                    "提交" -> submit()
                    else -> {
                    }
                }
            }
        })
    }

    private fun checkSms() {
        checkSmsBean.phone = verify_code_view.getPhoneNumber()
        checkSmsBean.vCode = verify_code_view.getVerifyCode()
        checkSmsBean.sendType = "deposit"
        // On a non-200 status the server message is shown and the form stays on step one.
        HttpUtil.post("https://androidcapi-001.example:8082/api/worker/front/sms/checksms", checkSmsBean.jsonString, object : HttpCallBack<Any>() {
            override fun onSuccess(result: String?) {
                super.onSuccess(result)
                val resultBean = GsonUtil.string2Object(result, ResultBaseBean::class.java) as ResultBaseBean
                if (resultBean.status != 200) {
                    ToastUtil.showShort(resultBean.message)
                    return
                }
                gotoNext()
            }
        })
    }

    private fun gotoNext() {
        custom_action_bar.setTitle("填写银行卡信息")
        ll_node_01.visibility = View.GONE
        ll_node_02.visibility = View.VISIBLE
        tv_next.text = "提交"
        // Starts disabled because no text change has fired yet for step two's fields; the watcher
        // enables it once bank number and bank name are filled.
        tv_next.isEnabled = false
        v_line_01.setBackgroundColor(resources.getColor(R.color.fontBlue))
        tv_tip_02.setTextColor(resources.getColor(R.color.fontBlue))
        iv_node_02.setImageResource(R.mipmap.icon_number_2_blue)
    }

    private fun gotoSuccess() {
        // 3秒后跳转到保证金记录页面
        runnable = Runnable {
            // Guards against starting a new screen from a destroyed activity if the callback still
            // runs.
            if (!isDestroyed) {
                startActivity(Intent(this@MarginHandBackApplyActivity, MarginRecordActivity::class.java))
                finish()
            }
        }
        // The 3000 ms delay matches the toast's 3000 ms duration, so navigation happens as the
        // toast ends.
        handler?.postDelayed(runnable!!, 3000)
        val toastView = LayoutInflater.from(this).inflate(R.layout.widget_toast_margin_back_success, null)
        Toaster.show(
            ToastNW.No_NEED_WAIT,
            ToastDuration.mk(3000),
            Gravity.CENTER,
            toastView
        )
    }

    private fun submit() {
        val marginHandBackApplyBean = MarginHandBackApplyBean()
        // The !! throws if the account info or its id is null.
        marginHandBackApplyBean.id = MyApplication.getAccountInfo()?.id!!
        // Joins bank and branch names with no separator, e.g. "Bank A" + "Branch B" becomes "Bank
        // ABranch B".
        marginHandBackApplyBean.bankName = et_public_bank_name.text.toString() + et_public_branch_bank_name.text.toString()
        marginHandBackApplyBean.bankNo = et_bank_code.text.toString()
        marginHandBackApplyBean.bankOwner = MyApplication.getAccountInfo()?.realName
        marginHandBackApplyBean.vCode = checkSmsBean.vCode

        HttpUtil.post("https://androidcapi-001.example:8082/api/worker/front/deposit/apply/returndepositapply", marginHandBackApplyBean.jsonString, object : HttpCallBack<Any>() {
            override fun onSuccess(result: String?) {
                super.onSuccess(result)
                val resultBean = GsonUtil.string2Object(result, ResultBaseBean::class.java) as ResultBaseBean
                // Compares the status as text; this has the same effect as the numeric check in
                // checkSms.
                if (resultBean.status.toString() != "200") {
                    ToastUtil.showLong(resultBean.message)
                    return
                }
                // Refreshes the stored account info before showing success.
                MyApplication.updateAccountInfo()
                gotoSuccess()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the pending delayed navigation so it cannot fire after the screen is gone.
        if (runnable != null && handler != null) {
            handler!!.removeCallbacks(runnable!!)
        }
        runnable = null
        handler = null
    }

    private val textChangeListener = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Only the visible step's fields count, e.g. on step one, name and phone filled but an
            // empty code keeps the button disabled.
            if (ll_node_01.visibility == View.VISIBLE) {
                tv_next.isEnabled = !(StringUtil.isEmpty(et_principal_name.text.toString())
                        || StringUtil.isEmpty(verify_code_view.phoneNumber.toString())
                        || StringUtil.isEmpty(verify_code_view.verifyCode.toString()))
            } else if (ll_node_02.visibility == View.VISIBLE) {
                tv_next.isEnabled = !(StringUtil.isEmpty(et_bank_code.text.toString())
                        || StringUtil.isEmpty(et_public_bank_name.text.toString()))
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }
}
