/*
 * Shows one complaint passed in by the launching screen, along with the actions allowed for it.
 * onCreate reads the complaint and the myComplaint flag from the intent. onResume then rebuilds
 * the view each time the screen returns to the front, so the deposit state is read again after the
 * payment screen closes. Click listeners are attached only on the first resume, guarded by
 * excOnce. Cancelling posts the complaint id and closes the screen when the request succeeds.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.xinjianggong.monitor.MyApplication
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.CancelComplaintBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.ComplaintListResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.MonitorLoginResultBean
import kotlinx.android.synthetic.main.activity_complaint_me_detail.*

class ComplaintMeDetailActivity:BaseActivity(){

    // Null when the intent carried no complaint; in that case the status checks in initView all
    // fail and the actions row is hidden.
    private var complaintInfoItem: ComplaintListResultBean.ComplaintInfoItem?=null

    // Selects which buttons to show: only the user's own complaint can be cancelled, and only
    // other complaints can offer payment.
    private var myComplaint=false

    // Starts true and is cleared after the first onResume, so setListeners runs only once per
    // instance.
    var excOnce=true

    // Holds the deposit amount and flag that decide whether the pay button is shown.
    private var accountInfoResultBean: MonitorLoginResultBean?= MyApplication.accountInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complaint_me_detail)
        complaintInfoItem=intent.getParcelableExtra("complaintInfoItem")
        myComplaint=intent.getBooleanExtra("myComplaint",false)
    }

    override fun onResume() {
        super.onResume()
        initView()
        if(excOnce){
            setListeners()
            excOnce=false
        }
    }

    // Runs on every resume and sets every button's visibility in each branch, so no state from the
    // previous pass is left behind.
    private fun initView(){
        ll_actions.visibility=View.VISIBLE
        if(myComplaint){
            tv_type_.text="投诉类型"
            tv_project_name_.text="投诉项目"
            action_bar.setTitle("投诉详情")
            // A pending complaint ("created" or "treated") can still be cancelled, while a "fail"
            // one offers only contact; any other status hides the whole actions row.
            if("created"==complaintInfoItem?.status || "treated"==complaintInfoItem?.status){
                tv_contact_service.visibility=View.VISIBLE
                tv_cancel_my_complaint.visibility=View.VISIBLE
                tv_pay.visibility=View.GONE
            }else if("fail"==complaintInfoItem?.status){
                tv_contact_service.visibility=View.VISIBLE
                tv_cancel_my_complaint.visibility=View.GONE
                tv_pay.visibility=View.GONE
            } else {
                ll_actions.visibility=View.GONE
            }
        }else{
            if("created"==complaintInfoItem?.status || "treated"==complaintInfoItem?.status){
                tv_contact_service.visibility=View.VISIBLE
                tv_cancel_my_complaint.visibility=View.GONE
                tv_pay.visibility=View.GONE
            }else if("success"==complaintInfoItem?.status){
                // Read again instead of using the field's initial value, so a deposit paid on the
                // other screen takes effect here.
                accountInfoResultBean=MyApplication.accountInfo
                // Payment is offered unless no deposit is due or it has already been paid
                val needDeposit: Boolean = !(accountInfoResultBean?.depositAmount == 0f
                        || accountInfoResultBean?.depositFlag == "y")
                if(needDeposit){
                    tv_contact_service.visibility=View.VISIBLE
                    tv_cancel_my_complaint.visibility=View.GONE
                    tv_pay.visibility=View.VISIBLE
                }else{
                    tv_contact_service.visibility=View.VISIBLE
                    tv_cancel_my_complaint.visibility=View.GONE
                    tv_pay.visibility=View.GONE
                }
            } else {
                ll_actions.visibility=View.GONE
            }
        }
        // The text fields are filled only for a non-null item; otherwise they keep the layout's
        // defaults.
        if(complaintInfoItem!=null){
            tv_type.text=complaintInfoItem!!.complaintTypeName
            tv_project_name.text=complaintInfoItem!!.programName
            tv_date.text=complaintInfoItem!!.createDate
            tv_status.text=complaintInfoItem!!.statusString
            // The status colour: blue for "treated", red for "success", gray for any other status
            // or a null status.
            when(complaintInfoItem!!.status){
                "treated"->{
                    tv_status.setTextColor(resources.getColor(R.color.fontBlue))
                }
                "success"->{
                    tv_status.setTextColor(resources.getColor(R.color.fontRed2))
                }
                else->{
                    tv_status.setTextColor(resources.getColor(R.color.fontGray))
                }
            }
            tv_platform_result.text=complaintInfoItem!!.content
            tv_result.text=complaintInfoItem!!.result
        }
    }

    private fun setListeners(){
        tv_contact_service.setOnClickListener(object :CustomOnClickListener<Any>(){
            override fun onCustomClick(view: View?) {
                startActivity(Intent(this@ComplaintMeDetailActivity,OurContactInfoActivity::class.java))
            }
        })
        tv_pay.setOnClickListener(object :CustomOnClickListener<Any>(){
            override fun onCustomClick(view: View?) {
                startActivity(Intent(this@ComplaintMeDetailActivity,VerifyDepositActivity::class.java))
            }
        })
        tv_cancel_my_complaint.setOnClickListener(object :CustomOnClickListener<Any>(){
            override fun onCustomClick(view: View?) {
                val cancelComplaintBean= CancelComplaintBean().apply {
                    // The non-null assertion holds, because this button is only visible when a
                    // non-null item has the status "created" or "treated".
                    id=complaintInfoItem!!.id
                }
                HttpUtil.post("https://api.example:8082/api/worker/front/complaint/cancel",cancelComplaintBean.jsonString,object :HttpCallBack<Any>(){
                    // After a successful response, a toast is shown and the activity finishes,
                    // returning to the previous screen.
                    override fun onlyStatusOk() {
                        super.onlyStatusOk()
                        ToastUtil.showShort("已撤销投诉")
                        finish()
                    }
                })
            }
        })
    }
}
