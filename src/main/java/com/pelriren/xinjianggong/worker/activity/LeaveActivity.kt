/*
 * Lets a worker file a leave request for a team. Two date pickers fill the start and end day, the
 * span in days is shown, and a submit button posts the request. All request values live in the
 * single leaveBean: teamID comes from the launching intent, and sDate, eDate and content fill in
 * as the user acts. Each date pick runs calculateDays, which refreshes the day count and the
 * submit button. The button is also toggled by the reason input's confirm and cancel callbacks,
 * and leave() checks reason and both dates again before posting.
 */
package com.pelriren.xinjianggong.worker.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnDismissListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.bean.ResultBaseBean
import com.pelriren.baselibrary.interfaces.CheckPostStatusListener
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.ImmersionBarUtil
import com.pelriren.baselibrary.utils.StringUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.baselibrary.widget.InputView
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.worker.bean.LeaveBean
import java.util.Date
import kotlin.math.ceil

class LeaveActivity : BaseActivity() {

    /**
     * Holds every value the request sends; the dates are kept as the same yyyy-MM-dd text shown in
     * the date views.
     */
    private val leaveBean = LeaveBean()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leave)
        ImmersionBarUtil.setWhiteBgDarkBar(this)
        // A missing extra leaves teamID at 0, and that value is also passed on to the record
        // screen.
        leaveBean.teamID=intent.getLongExtra("teamID",0)
        initView()
        setListener()
    }

    private fun initView() {
        // Confirming the reason enables submit only when both date views already hold text; the
        // reason's own content is not checked here, and leave() checks it before sending.
        findViewById<InputView>(R.id.reason).checkPostStatusListener=object : CheckPostStatusListener{
            override fun onConfirm() {
                if (StringUtil.isEmpty(findViewById<TextView>(R.id.tv_start_date).text.toString())||StringUtil.isEmpty(findViewById<TextView>(R.id.tv_end_date).text.toString())){
                    changStatus(false)
                    return
                }
                changStatus(true)
            }

            override fun onCancel() {
                changStatus(false)
            }

        }
    }

    /**
     * The one switch for the submit button, driven by the reason callbacks and by calculateDays.
     */
    private fun changStatus(canPost:Boolean){
        findViewById<TextView>(R.id.tv_submit).isEnabled=canPost
    }

    private fun setListener() {
        findViewById<TextView>(R.id.tv_start_date).setOnClickListener(object :
            CustomOnClickListener<Any?>() {
            override fun onCustomClick(v: View) {
                // A new picker is built on each tap, showing only the year, month and day columns.
                val pvTime: TimePickerView =
                    TimePickerBuilder(this@LeaveActivity, object : OnTimeSelectListener {
                        // Rejects a start day later than an already chosen end; an equal day is
                        // accepted, whatever time of day the picker hands over. A null date makes
                        // the !! throw.
                        override fun onTimeSelect(date: Date?, v: View?) {//选中事件回调
                            if (!StringUtil.isEmpty(leaveBean.eDate)&&DateUtil.getMilliseconds(DateUtil.getDateString(date!!,"yyyy-MM-dd"))>DateUtil.getMilliseconds(leaveBean.eDate)
                                ){
                                ToastUtil.showShort("结束时间必须大于开始时间")
                                return
                            }
                            findViewById<TextView>(R.id.tv_start_date).text=DateUtil.getDateString(date,"yyyy-MM-dd")
                            // Read back from the view so sDate holds exactly the formatted text
                            // that was displayed.
                            leaveBean.sDate=findViewById<TextView>(R.id.tv_start_date).text.toString()
                            calculateDays()
                        }
                    })
                        .setType(booleanArrayOf(true, true, true, false, false, false))
                        .build()
                // The dismiss listener is empty, so cancelling the picker leaves the stored date
                // as it was.
                pvTime.setOnDismissListener(OnDismissListener { }).show()

            }

        })
        findViewById<TextView>(R.id.tv_end_date).setOnClickListener(object :
            CustomOnClickListener<Any?>() {
            override fun onCustomClick(v: View) {
                val pvTime: TimePickerView =
                    TimePickerBuilder(this@LeaveActivity, object : OnTimeSelectListener {
                        override fun onTimeSelect(date: Date?, v: View?) {

                            // Compares the picked Date's raw time with the stored start day's
                            // milliseconds; a pick before the start gets a toast and nothing is
                            // stored. A null date throws at the !!.
                            if (!StringUtil.isEmpty(leaveBean.sDate)&&(date?.time!!<DateUtil.getMilliseconds(leaveBean.sDate))
                            ){
                                ToastUtil.showShort("结束时间必须大于开始时间")
                                return
                            }
                            findViewById<TextView>(R.id.tv_end_date).text=DateUtil.getDateString(date,"yyyy-MM-dd")
                            leaveBean.eDate=findViewById<TextView>(R.id.tv_end_date).text.toString()
                            calculateDays()
                        }
                    })
                        .setType(booleanArrayOf(true, true, true, false, false, false))
                        .build()
                pvTime.setOnDismissListener(OnDismissListener { }).show()
            }

        })
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(object :
            CustomOnClickListener<Any?>() {
            override fun onCustomClick(v: View) {
                leave()
            }

        })
        findViewById<TextView>(R.id.tv_leave_record).setOnClickListener(object :
            CustomOnClickListener<Any?>() {
            override fun onCustomClick(v: View) {
                // Opens the history for the same team; leave() also fires this click after a
                // successful post.
                val intent = Intent(this@LeaveActivity, WorkerLeaveRecordActivity::class.java)
                intent.putExtra("teamID",leaveBean.teamID)
                startActivity(intent)
            }

        })
    }

    /**
     * Does nothing until both days are set. The count includes both ends: the same day gives 1.0,
     * and days two whole days apart give ceil(2.0)+1, shown as 3.0. Any partial day in the
     * difference rounds up before the 1 is added.
     */
    fun calculateDays() {

        if (StringUtil.isEmpty(leaveBean.sDate)||StringUtil.isEmpty(leaveBean.eDate)){
            return
        }
        val millSeconds=DateUtil.getMilliseconds(leaveBean.eDate)-DateUtil.getMilliseconds(leaveBean.sDate)
        if (DateUtil.getMilliseconds(leaveBean.eDate)==DateUtil.getMilliseconds(leaveBean.sDate)) {
            findViewById<TextView>(R.id.tv_leave_days).text = 1.0.toString()
        }else{
            findViewById<TextView>(R.id.tv_leave_days).text = (ceil(millSeconds.toDouble()/(24*3600*1000))+1).toString()
        }
        // Re-derives the submit state from all three inputs, so picking a date after the reason
        // was confirmed can still enable submit.
        if (!StringUtil.isEmpty(findViewById<TextView>(R.id.tv_start_date).text.toString())&&!StringUtil.isEmpty(findViewById<TextView>(R.id.tv_end_date).text.toString())
            &&!StringUtil.isEmpty(findViewById<InputView>(R.id.reason).content)){
            changStatus(true)
        } else {
            changStatus(false)
        }
    }



    private fun leave() {
        // The reason is copied from the input only at send time, not as it is typed.
        leaveBean.content=findViewById<InputView>(R.id.reason).content
        if (StringUtil.isEmpty(leaveBean.content)){
            ToastUtil.showShort("请填写请假原因")
            return
        }
        if (StringUtil.isEmpty(leaveBean.sDate)){
            ToastUtil.showShort("请填写休假开始时间")
            return
        }
        if (StringUtil.isEmpty(leaveBean.eDate)){
            ToastUtil.showShort("请填写休假结束时间")
            return
        }
        // The body is the bean's jsonString; the outcome is handled by the two overrides below.
        HttpUtil.post(
            "https://androidcapi-001.example:8082/api/worker/front/workerTeamLeave/add",
            leaveBean.jsonString,
            object : HttpCallBack<Any?>() {
                // On success the toast shows, and the record screen opens through the record
                // button's own click handler. This screen then closes, so going back skips it.
                override fun onlyStatusOk() {
                    super.onlyStatusOk()
                    ToastUtil.showMiddleToast("您的请假已提交成功\n请留意休假历史记录")
                    findViewById<TextView>(R.id.tv_leave_record).callOnClick()
                    finish()
                }

                // On failure the server's message is shown and the screen stays open with its
                // inputs, so the user can send again.
                override fun onStatusFailure(resultBaseBean: ResultBaseBean?) {
                    ToastUtil.showShort(resultBaseBean?.message)
                }

            }
        )
    }

}
