/*
 * Provides an edit screen for one history project record: if the launching intent carries a
 * record, its fields fill the form for editing, otherwise a fresh record is tied to the logged-in
 * account. Text watchers and the shared date picker write each edit straight into
 * monitorHistoryProjectResultBean and then call changeSaveButtonStatus, which enables submit only
 * when all four form fields are non-empty. Submit and delete post that same bean as JSON, and on
 * success set RESULT_OK and finish so the caller can react.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.ClickUtil
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.StringUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.baselibrary.widget.MyProgressDialog
import com.pelriren.xinjianggong.monitor.MyApplication
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.resultbeans.MonitorHistoryProjectResultBean
import java.util.Date

class MonitorHistoryProjectActivity : BaseActivity() {

    private var monitorHistoryProjectResultBean = MonitorHistoryProjectResultBean()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monitor_history_project)
        // A present extra means editing an existing record; its absence means creating one, which
        // only needs the current account's id as workerID.
        val resultBean = intent.getSerializableExtra("monitorHistoryProjectResultBean")
        if (resultBean != null) {
            monitorHistoryProjectResultBean = resultBean as MonitorHistoryProjectResultBean
            findViewById<EditText>(R.id.et_project_name).setText(monitorHistoryProjectResultBean.name)
            findViewById<EditText>(R.id.et_project_name).setSelection("${monitorHistoryProjectResultBean.name}".length)
            findViewById<TextView>(R.id.tv_start_date).setText(monitorHistoryProjectResultBean.startDate)
            findViewById<TextView>(R.id.tv_end_date).setText(monitorHistoryProjectResultBean.endDate)
            findViewById<EditText>(R.id.et_workers).setText(monitorHistoryProjectResultBean.workerNum)
            findViewById<TextView>(R.id.tv_tip).text = "人参与施工"
            // A loaded record already has every field filled, so submit starts enabled instead of
            // waiting for a text change to run changeSaveButtonStatus.
            findViewById<TextView>(R.id.tv_submit).isEnabled = true
        } else {
            monitorHistoryProjectResultBean.workerID = MyApplication.accountInfo!!.id
        }
        // An id of 0 marks a record the server has not stored, so delete is only offered for saved
        // ones; a passed-in record with id 0 also keeps delete hidden.
        if (monitorHistoryProjectResultBean.id != 0) {
            findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
        }
        setListeners()
    }


    private fun setListeners() {
        findViewById<EditText>(R.id.et_project_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Copies the name into the bean on every edit so the bean always matches the field
            // when submit posts it.
            override fun afterTextChanged(s: Editable?) {
                monitorHistoryProjectResultBean.name = s?.toString()
                changeSaveButtonStatus()
            }

        })
        findViewById<TextView>(R.id.tv_start_date).setOnClickListener(timeSelectListener)
        findViewById<TextView>(R.id.tv_end_date).setOnClickListener(timeSelectListener)
        findViewById<EditText>(R.id.et_workers).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The tip suffix is shown only while a worker count exists; clearing the field
                // blanks it, and also disables submit through changeSaveButtonStatus.
                if (s!!.isNotEmpty()) {
                    findViewById<TextView>(R.id.tv_tip).text = "人参与施工"
                } else {
                    findViewById<TextView>(R.id.tv_tip).text = ""
                }
                monitorHistoryProjectResultBean.workerNum = s.toString()
                changeSaveButtonStatus()
            }

        })
        // Tapping the tip text forwards the tap to the worker count field, so the suffix acts as
        // part of that input.
        findViewById<TextView>(R.id.tv_tip).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View?) {
                ClickUtil.imitationClick(findViewById<EditText>(R.id.et_workers))
            }
        })

        findViewById<TextView>(R.id.tv_delete).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View?) {
                deleteHistoryProject()
            }
        })
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View?) {
                addHistoryProject()
            }
        })
    }

    // Shared by the start and end date fields; the clicked view decides which date is set
    private val timeSelectListener = object : CustomOnClickListener<Any>() {
        // Builds a new picker on each click; the clicked view is captured so the selection
        // callback knows which field and bean date to update.
        override fun onCustomClick(view: View?) {
            val timePickerView = TimePickerBuilder(this@MonitorHistoryProjectActivity, object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date?, v: View?) {

                    val time = DateUtil.getDateSimpleString(date)
                    (view as TextView).text = time
                    when (view.id) {
                        R.id.tv_start_date -> {
                            monitorHistoryProjectResultBean.startDate = time
                        }
                        R.id.tv_end_date -> {
                            monitorHistoryProjectResultBean.endDate = time
                        }
                    }
                    changeSaveButtonStatus()
                }
            }).build()
            timePickerView.show()
        }
    }


    /**
     * Checks the four views, not the bean. For example, name "A", both dates picked and workers
     * "5" enable submit; deleting the worker count disables it again.
     */
    fun changeSaveButtonStatus() {
        findViewById<TextView>(R.id.tv_submit).isEnabled = !StringUtil.isEmpty(findViewById<EditText>(R.id.et_project_name).text.toString())
                && !StringUtil.isEmpty(findViewById<TextView>(R.id.tv_start_date).text.toString())
                && !StringUtil.isEmpty(findViewById<TextView>(R.id.tv_end_date).text.toString())
                && !StringUtil.isEmpty(findViewById<EditText>(R.id.et_workers).text.toString())
    }

    private fun addHistoryProject() {
        MyProgressDialog.showMessage("")
        // The same endpoint serves insert and update; the bean's id decides which, and the same
        // test picks the success message below.
        HttpUtil.post("https://api.example:8082/api/worker/front/workerLeaderProgram/addorupd", monitorHistoryProjectResultBean.jsonString, object : HttpCallBack<Any>() {
            override fun onlyStatusOk() {
                super.onlyStatusOk()
                if (monitorHistoryProjectResultBean.id == 0) {
                    ToastUtil.showMiddleToast("添加成功")
                } else {
                    ToastUtil.showMiddleToast("更新成功")
                }
                // RESULT_OK tells the launching screen the record changed, so it can refresh
                // before this screen closes.
                setResult(RESULT_OK)
                finish()
            }
        })
    }

    private fun deleteHistoryProject() {
        MyProgressDialog.showMessage("")
        // Sends the whole bean, id included, to identify the record to remove; this button is only
        // visible when id is non-zero.
        HttpUtil.post("https://api.example:8082/api/worker/front/workerLeaderProgram/delete", monitorHistoryProjectResultBean.jsonString, object : HttpCallBack<Any>() {
            override fun onlyStatusOk() {
                super.onlyStatusOk()
                ToastUtil.showMiddleToast("已删除")
                setResult(RESULT_OK)
                finish()
            }
        })
    }
}
