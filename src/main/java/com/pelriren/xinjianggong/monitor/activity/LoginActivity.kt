/*
 * Runs a phone-and-verification-code login screen: the login button is enabled only while both
 * fields have text, a click shows an agreement dialog, and confirming it posts the login bean to
 * the server. On success the returned access token is saved under the login preference key,
 * ChangeRoleTypeActivity is started and this screen finishes. On failure the code field is marked
 * as an error and a toast is shown. onCreate sets the content view before initView and
 * setListeners, since both reach the layout's views.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.bean.ResultBaseBean
import com.pelriren.baselibrary.constant.SharePreferenceKeys
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.SharePreferenceUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.baselibrary.widget.DialogUtil
import com.pelriren.baselibrary.widget.MyProgressDialog
import com.pelriren.baselibrary.widget.VerifyCodeView2
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.MonitorLoginBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.MonitorLoginResultBean
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {
    // One bean is reused for every attempt; account and vCode are overwritten each time the
    // agreement is confirmed.
    val monitorLoginBean = MonitorLoginBean()

    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

        }

        // Both fields share this watcher, so an edit in either re-checks both; a filled phone with
        // an empty code leaves the button disabled.
        override fun afterTextChanged(s: Editable?) {
            btn_login.isEnabled =
                verify_code_view2.etPhoneNumber.text.isNotEmpty() && verify_code_view2.etVerifyCode.text.isNotEmpty()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // roleType is cleared here and on the verify view, before any request is built from this
        // bean.
        monitorLoginBean.roleType = null
        initView()
        setListeners()
    }

    private fun initView() {
        verify_code_view2.roleType = null
    }

    private fun setListeners() {
        btn_login.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                // The fields are read only inside the agreement's confirm click, so the values
                // sent are those present at confirmation.
                DialogUtil.showAgreement(object : CustomOnClickListener<Any>() {
                    override fun onCustomClick(v: View?) {
                        monitorLoginBean.account = verify_code_view2.phoneNumber
                        monitorLoginBean.vCode = verify_code_view2.verifyCode
                        // The agreement dialog is dismissed and the progress dialog shown before
                        // the request starts.
                        DialogUtil.dismiss()
                        MyProgressDialog.showMessage(null)
                        HttpUtil.post(
                            "https://androidcapi-001.service.example:8082/api/worker/front/public/login",
                            monitorLoginBean.jsonString,
                            object : HttpCallBack<MonitorLoginResultBean>() {
                                override fun onStatusOk(resultBean: MonitorLoginResultBean?) {
                                    super.onStatusOk(resultBean)
                                    // The safe call passes null as the token when resultBean is
                                    // null.
                                    SharePreferenceUtil.put(
                                        SharePreferenceKeys.LOGIN,
                                        resultBean?.accessToken
                                    )
                                    startActivity(
                                        Intent(
                                            this@LoginActivity,
                                            ChangeRoleTypeActivity::class.java
                                        )
                                    )
                                    // Finishing removes the login screen from the back stack once
                                    // the next screen is launched.
                                    finish()
                                }

                                override fun onStatusFailure(baseResultBean: ResultBaseBean) {
                                    // The code field is flagged for every failure status, not only
                                    // the two code errors.
                                    verify_code_view2.showVerifyCodeError()
                                    // 40002 and 40003 are reported as a wrong verification code
                                    when (baseResultBean.status) {
                                        40002, 40003 -> ToastUtil.showMiddleToast("验证码输入有误")
                                        else -> ToastUtil.showMiddleToast(baseResultBean.message)
                                    }
                                }
                            })
                    }
                })
            }
        })
        // Watchers are attached after the click listener, so the button state updates only once
        // text changes.
        verify_code_view2.etPhoneNumber.addTextChangedListener(textWatcher)
        verify_code_view2.etVerifyCode.addTextChangedListener(textWatcher)
    }
}
