/*
 * Lets the user pick a reason from a server-supplied list, type an explanation and post a status
 * change for one match. onCreate reads the match, program and status extras, then wires the input
 * and submit listeners before it loads the reason list. The list adapter writes the tapped row
 * into causeTypeID and causeTypeName, and refuse() later reads those fields along with the typed
 * text. A successful post returns RESULT_OK to the caller and closes the screen.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.ImmersionBarUtil
import com.pelriren.baselibrary.utils.StringUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.baselibrary.widget.DialogUtil
import com.pelriren.baselibrary.widget.MyProgressDialog
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.ChangeProjectStatusBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.RefuseResultBean

class MonitorCancelMatchActivity : BaseActivity() {
    /**
     * The name of the currently selected reason. It stays null until the list loads with at least
     * one entry.
     */
    @JvmField
    var causeTypeName: String? = null
    /**
     * 是否是拒绝原因
     */
    @JvmField
    var isRefuse: Boolean = false
    /**
     * The status value to send. When it is null or empty, refuse() sends "cancelinvite" instead.
     */
    private var status: String? = null
    /**
     * Both ids are -1 when the caller omits the extra, and that -1 is posted unchanged.
     */
    private var matchID: Int = -1
    private var programID: Int = -1
    /**
     * The id of the selected reason. It stays -1 if the loaded list is empty or never arrives.
     */
    @JvmField
    var causeTypeID: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monitor_cancel_match)
        ImmersionBarUtil.setWhiteBgDarkBar(this@MonitorCancelMatchActivity)

        isRefuse = intent.getBooleanExtra("isRefuse", false)
        matchID = intent.getIntExtra("matchID", -1)
        programID = intent.getIntExtra("programID", -1)
        status = intent.getStringExtra("status")

        setListeners()
        getRefuseList()
    }


    /**
     * Enables or disables the submit button. The text watcher is the only caller.
     */
    private fun changStatus(canPost: Boolean) {
        val submit = findViewById<TextView>(R.id.tv_submit)
        submit.isEnabled = canPost
    }

    private fun setListeners() {
        val reason = findViewById<EditText>(R.id.et_reason)
        reason.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Updates the counter after every edit, so 12 typed characters show "12/300". Submit
            // is enabled only while the text is non-empty.
            override fun afterTextChanged(s: Editable?) {
                var reasonLength = findViewById<TextView>(R.id.tv_reason_length)
                reasonLength.text = s?.length.toString() + "/300"
                if (StringUtil.isEmpty(s.toString())) {
                    changStatus(false)
                } else {
                    changStatus(true)
                }
            }
        })


        var submit = findViewById<TextView>(R.id.tv_submit)
        // Submit does not post directly. Only the confirm button of the dialog calls refuse(),
        // which runs its request before the dialog is dismissed.
        submit.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View?) {
                DialogUtil.showDialog("", "选择不合适后，将无法再匹配到该项目，用工不易，确认不合适？", "我再看看", "确认不合适", false, object : CustomOnClickListener<Any>() {
                    override fun onCustomClick(view: View?) {
                        refuse()
                        DialogUtil.dismiss()
                    }
                })
            }
        })
    }


    /**
     * Fetches the reason list and builds an adapter over that same list. Each row's select flag
     * decides whether its check box is shown.
     */
    private fun getRefuseList() {
        HttpUtil.get("https://api.example:8082/api/worker/front/worker/program/cancelagreetype/list", object : HttpCallBack<RefuseResultBean>() {
            override fun onStatusOk4List(t: MutableList<RefuseResultBean>) {
                super.onStatusOk4List(t)
                // The first reason is selected by default
                if (t.isNotEmpty()) {
                    t[0].select = true
                    causeTypeID = t[0].id
                    causeTypeName = t[0].name
                }
                // The divider is added each time this callback runs.
                findViewById<RecyclerView>(R.id.rv_refuse_list).addItemDecoration(RecyclerViewDivider(this@MonitorCancelMatchActivity, RecyclerView.VERTICAL, ConvertUtil.dp2px(1), resources.getColor(R.color.divider)))
                findViewById<RecyclerView>(R.id.rv_refuse_list).adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                    // The index of the row currently marked selected. It must stay in sync with
                    // the select flags so that only one check box is visible.
                    private var selectPosition = 0

                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                        return object : RecyclerView.ViewHolder(LayoutInflater.from(this@MonitorCancelMatchActivity).inflate(R.layout.item_refuse, parent, false)) {

                        }
                    }

                    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                        if (t[position].select) {
                            holder.itemView.findViewById<CheckBox>(R.id.cb_refuse).visibility = View.VISIBLE
                        } else {
                            holder.itemView.findViewById<CheckBox>(R.id.cb_refuse).visibility = View.GONE
                        }
                        holder.itemView.findViewById<TextView>(R.id.tv_refuse).text = t[position].name

                        // The listener captures the bound position. Tapping row 2 while row 0 is
                        // selected marks 2, clears 0, rebinds both rows and sets selectPosition to
                        // 2. Tapping the row that is already selected only reassigns the same id
                        // and name.
                        holder.itemView.setOnClickListener(object : CustomOnClickListener<Any>() {
                            override fun onCustomClick(view: View?) {
                                causeTypeID = t[position].id
                                causeTypeName = t[position].name
                                if (position != selectPosition) {
                                    t[position].select = true
                                    t[selectPosition].select = false
                                    notifyItemChanged(selectPosition)
                                    notifyItemChanged(position)
                                    selectPosition = position
                                }
                            }
                        })
                    }

                    override fun getItemCount(): Int {
                        return t.size
                    }
                }
            }


        })
    }

    /**
     * Builds the request from the extras, the current selection and the typed text. The text is
     * checked again here, and if it is empty a toast is shown and no request is sent.
     */
    fun refuse() {
        MyProgressDialog.showMessage("")
        val changeProjectStatusBean = ChangeProjectStatusBean()
        changeProjectStatusBean.matchID = matchID
        changeProjectStatusBean.programID = programID
        if (StringUtil.isEmpty(status)) {
            changeProjectStatusBean.status = "cancelinvite"
        } else {
            changeProjectStatusBean.status = status
        }
        changeProjectStatusBean.causeTypeID = causeTypeID
        changeProjectStatusBean.causeTypeName = causeTypeName
        changeProjectStatusBean.cause = findViewById<EditText>(R.id.et_reason).text.toString()
        if (StringUtil.isEmpty(changeProjectStatusBean.cause)) {
            ToastUtil.showShort("请填写取消原因")
            return
        }

        // On success the caller receives RESULT_OK and this screen finishes. Any other outcome is
        // left to HttpCallBack.
        HttpUtil.post("https://api.example:8082/api/worker/front/worker/program/update/status", changeProjectStatusBean.jsonString, object : HttpCallBack<Any?>() {
            override fun onlyStatusOk() {
                super.onlyStatusOk()
                ToastUtil.showMiddleToast("取消成功")
                setResult(RESULT_OK)
                this@MonitorCancelMatchActivity.finish()
            }
        })
    }
}
