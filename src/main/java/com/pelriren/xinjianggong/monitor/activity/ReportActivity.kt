/*
 * Lets a user file a complaint for the project whose programID arrives in the launching intent.
 * onCreate stores that ID in complaintAddBean, starts an async fetch of complaint types, fills the
 * header from intent extras and wires the listeners. When the type list arrives, each type becomes
 * a row whose CheckBox is kept in cbList and tagged with its ComplaintTypeResultBean. The rows act
 * as a single choice, with the first one checked at the start. On submit, the typed text and the
 * tag of the first checked box are copied into the shared bean, which is posted as JSON.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.bean.ResultBaseBean
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.StringUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.ComplaintAddBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.ComplaintTypeResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.ComplaitAddResultBean

class ReportActivity : BaseActivity() {

    /**
     * Built up across the screen's lifetime: programID is set in onCreate, and content and typeID
     * are set in submit just before the post.
     */
    private var complaintAddBean = ComplaintAddBean()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)
        // Falls back to 0 when the launcher gave no programID extra.
        complaintAddBean.programID = intent.getLongExtra("programID", 0)
        getRefuseReasons()
        initView()
        setListeners()
    }

    private fun initView() {
        // Falls back to the enterprise placeholder image when the avatar extra is missing or fails
        // to load.
        Glide.with(this).load(intent.getStringExtra("avatar")).error(R.mipmap.img_enterprise_touxiang).into(findViewById<ImageView>(R.id.iv_monitor))
        findViewById<TextView>(R.id.tv_monitor_name).text = intent.getStringExtra("name")
        findViewById<TextView>(R.id.tv_project_name).text = "匹配项目:${intent.getStringExtra("projectName")}"
    }

    /**
     * Holds one CheckBox per rendered reason row, in list order, and is filled only by the
     * complaint-type callback; submit relies on that order when it looks for the first checked
     * box.
     */
    private val cbList = ArrayList<CheckBox>()

    private fun setListeners() {
        findViewById<EditText>(R.id.et_custom_reason).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Shows the submit button as blue only while the custom reason text is non-empty,
                // which matches the empty-content check in submit.
                if (!StringUtil.isEmpty(s.toString())) {
                    findViewById<TextView>(R.id.tv_submit).setBackgroundColor(resources.getColor(R.color.bgBlue))
                } else {
                    findViewById<TextView>(R.id.tv_submit).setBackgroundColor(resources.getColor(R.color.bgGray))
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })

        findViewById<TextView>(R.id.tv_submit).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                submit()
            }

        })
    }

    /**
     * Requests the complaint-type list and builds one row per type inside ll_refuse_reasons.
     */
    private fun getRefuseReasons() {
        HttpUtil.get("https://capi.example:8082/api/worker/front/complaintType/list", object : HttpCallBack<ComplaintTypeResultBean>() {
            override fun onStatusOk4List(t: MutableList<ComplaintTypeResultBean>) {
                super.onStatusOk4List(t)
                val alphas = mutableListOf<String>("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z")
                // Reasons are labelled A-Z, so at most 26 are shown
                var count: Int = t.size
                // With 30 types, count becomes 26, so rows A through Z are shown and the last four
                // types are dropped.
                if (count > 26) {
                    count = 26
                }
                for (i in 0 until count) {
                    // Inflates with attachToRoot set to false so the row gets the container's
                    // layout params, then adds it explicitly below.
                    val view = LayoutInflater.from(this@ReportActivity).inflate(R.layout.item_refuse_reason, findViewById<LinearLayout>(R.id.ll_refuse_reasons), false)
                    // For example, i = 2 gives the label "C." followed by the type name.
                    view.findViewById<TextView>(R.id.tv_reason).text = "${alphas[i]}.${t[i].name}"
                    // Pre-selecting the first row means a type is already chosen if the user never
                    // taps a row.
                    if (i == 0) {
                        view.findViewById<CheckBox>(R.id.cb_is_this_reason).isChecked = true
                    }
                    // The tag carries the type bean, so submit can read its id back from whichever
                    // box is checked.
                    view.findViewById<CheckBox>(R.id.cb_is_this_reason).tag = t[i]
                    cbList.add(view.findViewById<CheckBox>(R.id.cb_is_this_reason))
                    findViewById<LinearLayout>(R.id.ll_refuse_reasons).addView(view)
                    // The listener is set on the whole row, not on the CheckBox, so the clicked
                    // view passed to it is the row.
                    view.setOnClickListener(reasonItemClickListener)
                }
            }
        })
    }

    /**
     * Makes the rows behave like radio buttons: it unchecks every box in cbList, then checks the
     * one inside the tapped row.
     */
    private val reasonItemClickListener = object : CustomOnClickListener<Any>() {
        override fun onCustomClick(view: View?) {
            for (i in 0 until cbList.size) {
                cbList[i].isChecked = false
            }
            view?.findViewById<CheckBox>(R.id.cb_is_this_reason)?.isChecked = true
        }

    }

    /**
     * Returns without feedback when the text is empty; otherwise it takes the first checked box's
     * type id and posts the bean.
     */
    private fun submit() {
        complaintAddBean.content = findViewById<EditText>(R.id.et_custom_reason).text.toString()
        if (StringUtil.isEmpty(complaintAddBean.content)) {
            return
        }
        for (i in 0 until cbList.size) {
            if (cbList[i].isChecked) {
                complaintAddBean.typeID = (cbList[i].tag as ComplaintTypeResultBean).id
                break
            }
        }
        // The bean's jsonString is serialized only after content and typeID have been assigned
        // above.
        HttpUtil.post("https://capi.example:8082/api/worker/front/complaint/add", complaintAddBean.jsonString, object : HttpCallBack<ComplaitAddResultBean>() {
            override fun onlyStatusOk() {
                super.onlyStatusOk()
                ToastUtil.showShort("投诉成功")
                // Success closes the screen, so the same complaint cannot be submitted again from
                // it.
                finish()
            }

            override fun onStatusFailure(resultBaseBean: ResultBaseBean?) {
                super.onStatusFailure(resultBaseBean)
                // The server's message is shown as is, and it may be null when the failure carries
                // no result bean.
                ToastUtil.showShort(resultBaseBean?.message)
            }
        })
    }
}
