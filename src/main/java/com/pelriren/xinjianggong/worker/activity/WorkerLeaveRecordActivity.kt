/*
 * Shows one worker's leave requests for a chosen month as a paged list with pull-to-refresh and
 * load-more. A single LeaveRecordBean holds the request filters: the team, the month and the page
 * number. refresh() resets the page and the list, then calls getRecords(). getRecords() posts the
 * bean and appends each page it gets back to the shared data list, which the inline adapter reads.
 * The canLoadMore flag lets only one request run at a time and stops paging once a page comes back
 * short.
 */
package com.pelriren.xinjianggong.worker.activity

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.bean.ResultBaseBean
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.ImmersionBarUtil
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.resultbeans.PagingResultBean
import com.pelriren.xinjianggong.worker.bean.LeaveRecordBean
import com.pelriren.xinjianggong.worker.bean.resultbean.LeaveRecordResultBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.util.Date

class WorkerLeaveRecordActivity : BaseActivity() {

    /**
     * Request parameters sent by every getRecords() call; the picker, refresh() and each
     * successful reply all change it.
     */
    private val leaveRecordBean = LeaveRecordBean()
    /**
     * Gate for getRecords(): it is cleared when a request starts and reopened only by a full page,
     * a failure of the current request, or refresh().
     */
    private var canLoadMore = true
    /**
     * Backing list for the adapter; getRecords() appends pages to it and refresh() empties it.
     */
    private val data = ArrayList<LeaveRecordResultBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_worker_leave_record)
        ImmersionBarUtil.setWhiteBgDarkBar(this)
        // If the intent carries no teamID extra, the query uses team 0.
        leaveRecordBean.teamID = intent.getLongExtra("teamID",0)
        initView()
        setListeners()
        // Runs after setListeners() so the adapter is attached before the first page arrives and
        // calls notifyDataSetChanged().
        refresh()
    }

    private fun initView(){
        findViewById<TextView>(R.id.tv_date).text = DateUtil.convertDate(System.currentTimeMillis(),"yyyy.M")
        // sDate is parsed back from the text just shown, so the query always uses the month the
        // label displays.
        leaveRecordBean.sDate = DateUtil.convertDate(findViewById<TextView>(R.id.tv_date).text.toString(),"yyyy-MM-dd")
    }

    private fun setListeners(){
        findViewById<LinearLayout>(R.id.ll_date).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                // Picking a month rewrites the label and sDate, then reloads from page one.
                TimePickerBuilder(this@WorkerLeaveRecordActivity, object :
                    OnTimeSelectListener {
                    override fun onTimeSelect(date: Date?, v: View?) {
                        findViewById<TextView>(R.id.tv_date).text = DateUtil.getDateString(date,"yyyy.M")
                        leaveRecordBean.sDate = DateUtil.convertDate(findViewById<TextView>(R.id.tv_date).text.toString(),"yyyy-MM-dd")
                        refresh()
                    }
                }).setType(booleanArrayOf(true, true, false, false, false, false)).build().show()
            }
        })
        // Load-more and pull-to-refresh share getRecords(), whose alwaysPerform stops both
        // indicators.
        findViewById<SmartRefreshLayout>(R.id.srl_leave_record).setOnLoadMoreListener {
            getRecords()
        }
        findViewById<SmartRefreshLayout>(R.id.srl_leave_record).setOnRefreshListener {
            refresh()
        }
        findViewById<RecyclerView>(R.id.rv_leave_record).addItemDecoration( RecyclerViewDivider(this, RecyclerView.VERTICAL, ConvertUtil.dp2px(10),0,0))
        findViewById<RecyclerView>(R.id.rv_leave_record).adapter = object :
            RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): RecyclerView.ViewHolder {
                return object : RecyclerView.ViewHolder(
                    LayoutInflater.from(this@WorkerLeaveRecordActivity)
                        .inflate(R.layout.item_leave_record, parent, false)
                ) {}
            }

            // Each row's expanded state lives in data[position].select, not in the view, so a
            // recycled holder shows the state of the record it is now bound to.
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                if(data[position].select){
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_reason).visibility = View.VISIBLE
                }else{
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_reason).visibility = View.GONE
                }
                holder.itemView.findViewById<TextView>(R.id.tv_expand_detail).setOnClickListener(object : CustomOnClickListener<Any>() {
                    override fun onCustomClick(v: View?) {
                        // The current label text decides the direction of the toggle, and the flag
                        // is written back so the state survives scrolling.
                        if(holder.itemView.findViewById<TextView>(R.id.tv_expand_detail).text == "展开详情"){
                            holder.itemView.findViewById<TextView>(R.id.tv_expand_detail).text = "折叠详情"
                            holder.itemView.findViewById<LinearLayout>(R.id.ll_reason).visibility = View.VISIBLE
                            data[position].select = true
                        }else{
                            holder.itemView.findViewById<TextView>(R.id.tv_expand_detail).text = "展开详情"
                            holder.itemView.findViewById<LinearLayout>(R.id.ll_reason).visibility = View.GONE
                            data[position].select = false
                        }
                    }
                })
                // This runs after the listener is set and brings the label and the reason panel
                // into line with the stored flag.
                if(data[position].select){
                    holder.itemView.findViewById<TextView>(R.id.tv_expand_detail).text = "折叠详情"
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_reason).visibility = View.VISIBLE
                }else{
                    holder.itemView.findViewById<TextView>(R.id.tv_expand_detail).text = "展开详情"
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_reason).visibility = View.GONE
                }
                holder.itemView.findViewById<TextView>(R.id.tv_create_date).text = "申请时间：${DateUtil.convertDate(data[position].createDate,"yyyy.MM.dd")}"
                // Shows the start and end dates, each in yyyy.MM.dd form, joined by a hyphen.
                holder.itemView.findViewById<TextView>(R.id.tv_during).text = "请假时间：${DateUtil.convertDate(data[position].startDate,"yyyy.MM.dd")}-${DateUtil.convertDate(data[position].endDate,"yyyy.MM.dd")}"
                // Each known status code sets its own label, text colour and background.
                when(data[position].status){
                    "w" -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_status).text = "审批中"
                        holder.itemView.findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#FF9200"))
                        holder.itemView.findViewById<TextView>(R.id.tv_status).setBackgroundColor(Color.parseColor("#FFF9EC"))
                    }
                    "a"->{
                        holder.itemView.findViewById<TextView>(R.id.tv_status).text = "已同意"
                        holder.itemView.findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#35C759"))
                        holder.itemView.findViewById<TextView>(R.id.tv_status).setBackgroundColor(Color.parseColor("#F3FFF6"))
                    }
                    "r"->{
                        holder.itemView.findViewById<TextView>(R.id.tv_status).text = "已拒绝"
                        holder.itemView.findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#FF0900"))
                        holder.itemView.findViewById<TextView>(R.id.tv_status).setBackgroundColor(Color.parseColor("#FFF2F1"))
                    }
                    "c"->{
                        holder.itemView.findViewById<TextView>(R.id.tv_status).text = "已取消"
                        holder.itemView.findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#FF0900"))
                        holder.itemView.findViewById<TextView>(R.id.tv_status).setBackgroundColor(Color.parseColor("#FFF2F1"))
                    }
                }
                holder.itemView.findViewById<TextView>(R.id.tv_content).text = data[position].content
            }

            override fun getItemCount(): Int {
                return data.size
            }
        }
    }

    private fun getRecords(){
        // When the gate is closed, the call falls through to the else branch, which only stops the
        // indicators.
        if(canLoadMore){
            canLoadMore = false
            // A reply to a request that no longer matches the current one (another month or a
            // refresh meanwhile) is ignored; a failed request reopens the gate.
            val request = leaveRecordBean.jsonString
            HttpUtil.post("https://api.example:8082/api/worker/front/workerTeamLeave/worker/list",request,object :HttpCallBack<PagingResultBean<LeaveRecordResultBean>>(){
                override fun onStatusOk(t: PagingResultBean<LeaveRecordResultBean>) {
                    super.onStatusOk(t)
                    if(request!=leaveRecordBean.jsonString) return
                    // The page number moves forward only after a successful, matching reply. For
                    // example, with pageSize 10, a reply of 10 rows moves to page 2 and reopens
                    // the gate, while a reply of 7 rows also moves to page 2 but leaves the gate
                    // shut, so further load-more calls do nothing.
                    leaveRecordBean.pageNum = leaveRecordBean.pageNum+1
                    // A full page means there may be more records to load
                    if((t.rows?.size ?: 0) >= leaveRecordBean.pageSize){
                        canLoadMore = true
                    }
                    // A reply with no rows adds nothing, yet still advances the page.
                    if(t.rows!=null){
                        data.addAll(t.rows!!)
                        findViewById<RecyclerView>(R.id.rv_leave_record).adapter?.notifyDataSetChanged()
                    }
                }

                override fun onFailure() {
                    super.onFailure()
                    if(request==leaveRecordBean.jsonString) canLoadMore = true
                }

                override fun onStatusFailure(resultBaseBean: ResultBaseBean?) {
                    super.onStatusFailure(resultBaseBean)
                    if(request==leaveRecordBean.jsonString) canLoadMore = true
                }

                // Runs after success and after failure alike. It stops whichever indicator started
                // the call and shows the empty view whenever data has no rows.
                override fun alwaysPerform() {
                    super.alwaysPerform()
                    findViewById<SmartRefreshLayout>(R.id.srl_leave_record).finishLoadMore()
                    findViewById<SmartRefreshLayout>(R.id.srl_leave_record).finishRefresh()
                    if(data.size>0){
                        findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.GONE
                    }else{
                        findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.VISIBLE
                    }
                }
            })
        }else{
            // Without these calls, a load-more or refresh gesture made while the gate is closed
            // would leave its spinner running.
            findViewById<SmartRefreshLayout>(R.id.srl_leave_record).finishLoadMore()
            findViewById<SmartRefreshLayout>(R.id.srl_leave_record).finishRefresh()
        }
    }

    fun refresh(){
        // Reopening the gate lets the new request start even if an older one is still running;
        // that older reply is then dropped because its body no longer matches.
        canLoadMore = true
        leaveRecordBean.pageNum = 1
        // The list is cleared and the adapter notified before fetching, so the RecyclerView is not
        // left holding positions from the previous list.
        data.clear()
        findViewById<RecyclerView>(R.id.rv_leave_record).adapter?.notifyDataSetChanged()
        getRecords()
    }
}
