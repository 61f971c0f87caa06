/*
 * Lets a logged-in user change the account phone number in two steps. In step one, vcv_my_phone is
 * prefilled with the current account and sends a "verify" code, and checkSMS posts that phone and
 * code for checking. On success, the layout switches from ll_step_1 to ll_step_2 and tv_next is
 * relabelled. In step two, verify_code_view sends an "account" code to the new number, and
 * modifyPhoneNumber submits it; success clears the stored account and forces a new login. The
 * tv_next label is the only record of which step is active.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.os.Bundle
import android.view.View

import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.StringUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.baselibrary.widget.DialogUtil
import com.pelriren.baselibrary.widget.MyProgressDialog
import com.pelriren.baselibrary.widget.VerifyCodeView
import com.pelriren.xinjianggong.monitor.MyApplication
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.CheckSmsBean
import com.pelriren.xinjianggong.monitor.beans.ModifyPrincipleBean
import com.pelriren.xinjianggong.monitor.utils.AccountUtil
import kotlinx.android.synthetic.main.activity_update_phone_number.*

class UpdatePhoneNumberActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_phone_number)
        initView()
        setListeners()
    }

    /**
     * 页面初始化
     */
    private fun initView() {
        // If accountInfo is null or has no account, the field stays editable and empty, so the
        // user types the old number.
        val account = MyApplication.accountInfo?.account
        if (!StringUtil.isEmpty(account)) {
            // Locked so that the number checked in step one is the stored account.
            vcv_my_phone.etPhoneNumber.isEnabled = false
            vcv_my_phone.etPhoneNumber.setText(account)
        }
    }

    /**
     * 设置监听
     */
    private fun setListeners() {
        tv_modify.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
            }
        })

        verify_code_view.setSendType("account")
        verify_code_view.setUrl("https://api.monitor.example:8082/api/worker/front/sms/sendsms")
        verify_code_view.setListener(object : VerifyCodeView.ReceiveVerifyCodeListener {
            override fun onSuccess() {
                // A code sent to the new number unlocks tv_next for the final submit.
                tv_modify.isEnabled = true
                tv_next.isEnabled = true
            }

            override fun onFailure() {
                ToastUtil.showShort("验证码获取失败")
                tv_modify.isEnabled = false
                tv_next.isEnabled = false
            }
        })

        vcv_my_phone.setSendType("verify")
        vcv_my_phone.setUrl("https://api.monitor.example:8082/api/worker/front/sms/sendsms")
        vcv_my_phone.setListener(object : VerifyCodeView.ReceiveVerifyCodeListener {
            override fun onSuccess() {
                // Failure does not disable tv_next again, so an earlier success keeps it enabled.
                tv_next.isEnabled = true
            }

            override fun onFailure() {
                ToastUtil.showShort("验证码获取失败")
            }
        })

        tv_next.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                // checkSMS sets the label to "完成" on success, so later clicks fall through to
                // modifyPhoneNumber.
                if (tv_next.text == "下一步") {
                    checkSMS()
                } else {
                    modifyPhoneNumber()
                }
            }
        })
    }

    /**
     * 修改手机号
     */
    private fun modifyPhoneNumber() {
        val bean = ModifyPrincipleBean()
        bean.account = verify_code_view.phoneNumber
        bean.vCode = verify_code_view.verifyCode
        // Validation runs before the progress dialog is shown, so an early return leaves no dialog
        // open.
        if (StringUtil.isEmpty(bean.account)) {
            ToastUtil.showShort("请填写手机号")
            return
        }

        if (StringUtil.isEmpty(bean.vCode)) {
            ToastUtil.showShort("请填写验证码")
            return
        }

        MyProgressDialog.showMessage(null)
        HttpUtil.post("https://api.monitor.example:8082/api/worker/front/account/modifyaccount", bean.jsonString, object : HttpCallBack<Any>() {
            override fun onlyStatusOk() {
                super.onlyStatusOk()
                // The stored account is cleared as soon as the server accepts the change, before
                // the user presses the dialog button.
                AccountUtil.clear()
                DialogUtil.showDialogSimple("修改完成，即将退出登录\n使用新的账号登录", "", "使用新账号登录", false, object :
                    CustomOnClickListener<Any>() {
                    override fun onCustomClick(v: View?) {
                        DialogUtil.dismiss()
                        // Closes the settings and main screens before logging out, so the user
                        // must sign in again with the new number.
                        SettingActivity.killSelf()
                        MainActivity.killSelf()
                        AccountUtil.logout()
                    }
                })
            }
        })
    }

    /**
     * 验证旧手机号是否有效
     */
    private fun checkSMS() {
        val bean = CheckSmsBean()
        // Must match the "verify" send type that vcv_my_phone used to request this code.
        bean.sendType = "verify"
        bean.phone = vcv_my_phone.phoneNumber
        bean.vCode = vcv_my_phone.verifyCode
        if (StringUtil.isEmpty(bean.phone)) {
            ToastUtil.showShort("请填写手机号")
            return
        }

        if (StringUtil.isEmpty(bean.vCode)) {
            ToastUtil.showShort("请填写验证码")
            return
        }

        MyProgressDialog.showMessage(null)
        HttpUtil.post("https://api.monitor.example:8082/api/worker/front/sms/checksms", bean.jsonString, object : HttpCallBack<Any>() {
            override fun onlyStatusOk() {
                super.onlyStatusOk()
                ll_step_1.visibility = View.GONE
                ll_step_2.visibility = View.VISIBLE
                // Disabled until verify_code_view reports that a code was sent to the new number.
                tv_next.isEnabled = false
                tv_next.text = "完成"
            }
        })
    }
}
