/*
 * Shows one deposit record as one of two receipt layouts and lets the user save the visible
 * receipt as an image. onCreate reads the amount, creation time and status from the launching
 * Intent. initView then shows either cl_pay or cl_back based on the status, and fills both layouts
 * with the same amount, date and bank details from MyApplication. setListeners gives each layout's
 * save button the job of capturing its own container and closing the screen.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.os.Bundle
import android.view.View

import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.ChineseYuanUtil
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.ImageUtil
import com.pelriren.xinjianggong.monitor.MyApplication
import com.pelriren.xinjianggong.monitor.R
import kotlinx.android.synthetic.main.activity_margin_detail.*

import java.util.Date

/**
 * @explain:保证金详情页面
 */
class MarginDetailActivity : BaseActivity() {
    /**
     * Defaults to 0 when the Intent has no "amount" extra, so the receipt then reads "￥0.0".
     */
    private var amount = 0f
    /**
     * Expected to hold epoch milliseconds as text, because initView parses it with toLong.
     */
    private var createDate: String? = null
    private var status: String? = null
    /**
     * Read once when the activity is constructed and may be null, so the fields below read it
     * through safe calls.
     */
    private val accountInfoResultBean = MyApplication.getAccountInfo()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_margin_detail)

        amount = intent.getFloatExtra("amount", 0.0f)
        createDate = intent.getStringExtra("createDate")
        status = intent.getStringExtra("status")

        initView()
        setListeners()
    }

    private fun initView() {
        // The payment layout is the default, so a null or unmatched status keeps cl_pay visible.
        cl_back.visibility = View.GONE
        cl_pay.visibility = View.VISIBLE
        when (status) {
            "缴纳", "扣除" -> {
                cl_back.visibility = View.GONE
                cl_pay.visibility = View.VISIBLE
            }
            "返还", "申请退还当前" -> {
                cl_back.visibility = View.VISIBLE
                cl_pay.visibility = View.GONE
            }
            else -> {
            }
        }
        // The platform's receiving account comes from the settings bean, and the payer's account
        // comes from accountInfoResultBean.
        tv_pelriren_name.text = MyApplication.getSettingsResultBean().bankOwner
        tv_pelriren_bank.text = MyApplication.getSettingsResultBean().bankNo
        tv_pelriren_bank_name.text = MyApplication.getSettingsResultBean().bankName
        tv_company_name.text = accountInfoResultBean?.realName
        tv_bank_number.text = accountInfoResultBean?.bankNo
        tv_bank_name.text = accountInfoResultBean?.bankName
        // Uses Float string formatting, e.g. 1500f shows as "￥1500.0"; the converter on the next
        // line gets that same "1500.0" string.
        tv_deposit_amount.text = "￥$amount"
        tv_chinese.text = ChineseYuanUtil.convert(amount.toString())
        // A null createDate passes null to DateUtil rather than building a Date.
        tv_create_date.text = DateUtil.getDateString(if (createDate != null) Date(createDate!!.toLong()) else null)

        // Both layouts are always filled, so switching receipts only needs a visibility change.
        tv_pay_company_name.text = accountInfoResultBean?.realName
        tv_company_code.text = accountInfoResultBean?.cardNo
        tv_pelriren_name2.text = MyApplication.getSettingsResultBean().bankOwner
        tv_pelriren_bank_number.text = MyApplication.getSettingsResultBean().bankNo
        tv_pelriren_bank_name2.text = MyApplication.getSettingsResultBean().bankName
        tv_deposit_amount2.text = "￥$amount"
        tv_chinese2.text = ChineseYuanUtil.convert(amount.toString())
        tv_create_date2.text = DateUtil.getDateString(if (createDate != null) Date(createDate!!.toLong()) else null)
    }

    private fun setListeners() {
        // Each button captures only its own container (tv_save2 saves ll_image2, tv_save saves
        // ll_image) under a timestamp file name, then closes the screen.
        tv_save2.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                ImageUtil.saveView(ll_image2, "${DateUtil.getTimeStamp()}.jpg")
                finish()
            }

        })
        tv_save.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                ImageUtil.saveView(ll_image, "${DateUtil.getTimeStamp()}.jpg")
                finish()
            }

        })
    }
}
