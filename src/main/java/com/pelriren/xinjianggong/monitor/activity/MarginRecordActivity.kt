/*
 * Shows the signed-in worker's deposit ledger: a summary header of required, paid and outstanding
 * amounts above a paged list of deposit records that grows as the user scrolls. Each load posts
 * the same request object, whose page number advances after every full page. New rows are appended
 * to the shared data list, and the inline adapter renders each row by deposit type and review
 * flag. Showing the screen again, or pulling to refresh, clears the list and starts over from page
 * one. Row and header taps open detail, complaint, payment or refund-application screens, some
 * only after a server call succeeds.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.bean.ResultBaseBean
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.DecimalUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.StringUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.baselibrary.widget.DialogUtil
import com.pelriren.baselibrary.widget.MyProgressDialog
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.MyApplication
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.DepositListBean
import com.pelriren.xinjianggong.monitor.beans.DepositStatusBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.ComplaintListResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.DepositListResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.DepositStatusResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.MonitorLoginResultBean
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_margin_record.*

class MarginRecordActivity : BaseActivity() {

    // Stays true until a page comes back shorter than pageSize or with no rows; only refreshData
    // sets it back to true, so later load-more gestures just close the indicator without a
    // request.
    private var canLoadMore = true
    // Read once when the activity is constructed and read again in onResume; the deposit flag in
    // the header and the id in request bodies come from it.
    private var accountInfoResultBean: MonitorLoginResultBean? = MyApplication.accountInfo
    // Rows from every page loaded so far, in arrival order; the adapter reads only this list, so
    // it must be cleared and reloaded together with the page number.
    internal var data: MutableList<DepositListResultBean.DepositDetailInfo> = ArrayList()
    // Request body for the list call; its id is set once in onCreate, and its pageNum is the page
    // that the next call will fetch.
    private val depositListBean = DepositListBean()

    // The account id is copied into the request before any load, and the !! throws if no account
    // info is present, so this screen needs a signed-in account.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_margin_record)
        // Transparent status bar with light icons, white navigation bar, and content drawn under
        // the system bars.
        ImmersionBar.with(this).transparentStatusBar().navigationBarColor(R.color.white).statusBarDarkFont(false).fitsSystemWindows(false).init()
        depositListBean.id = accountInfoResultBean?.id!!
        initView()
        setListeners()
        MyApplication.getSettings()
    }

    // The first page loads here rather than in onCreate, so coming back from the payment or refund
    // screens always shows fresh totals and rows.
    override fun onResume() {
        super.onResume()
        accountInfoResultBean = MyApplication.accountInfo
        refreshData()
    }

    private fun initView() {
        rv_deposit_list.addItemDecoration(RecyclerViewDivider(this, LinearLayoutManager.VERTICAL, ConvertUtil.dp2px(10), Color.parseColor("#F7F7F7")))
        // Inline adapter over data; every view is found by id on each bind instead of being cached
        // in the holder.
        rv_deposit_list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int {
                return data.size
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return object : RecyclerView.ViewHolder(LayoutInflater.from(baseContext).inflate(R.layout.item_deposit_info, parent, false)) {
                }
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // createDate is turned into a Long; when it is null the date field is cleared so a
                // recycled row does not show an older date.
                val createTime = data.get(position).createDate?.toLong()
                if (createTime == null) {
                    holder.itemView.findViewById<TextView>(R.id.tv_deposit_date).text = ""
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_deposit_date).text = DateUtil.convertDate(createTime, "yyyy.MM.dd HH:mm")
                }
                // Cause label by record type: p paid, d deducted, r refund requested, t adjusted;
                // any other type shows the server's cause, or the paid label when cause is empty.
                when (data.get(position).depositType) {
                    "p" -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_cause).text = "缴纳保证金"
                    }
                    "d" -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_cause).text = "扣除保证金"
                    }
                    "r" -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_cause).text = "申退保证金"
                    }
                    "t" -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_cause).text = "调整保证金"
                    }
                    else -> {
                        if (StringUtil.isEmpty(data.get(position).cause)) {
                            holder.itemView.findViewById<TextView>(R.id.tv_cause).text = "缴纳保证金"
                        } else {
                            holder.itemView.findViewById<TextView>(R.id.tv_cause).text = data.get(position).cause
                        }
                    }
                }
                // Adjustment rows (t) show the old total in the status line and the new total as
                // the amount. Other types show the absolute amount, so -200 and 200 show the same
                // magnitude; the sign appears only through the status text.
                when (data.get(position).depositType) {
                    "t" -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_deposit_status).text = "保证金由" + DecimalUtil.twoDecimal(data.get(position).depositAmount) + "调整为"
                        holder.itemView.findViewById<TextView>(R.id.tv_deposit_amount).text = DecimalUtil.twoDecimal(data.get(position).curDepositAmount).toString()
                        holder.itemView.findViewById<LinearLayout>(R.id.ll_buttons).visibility = View.GONE
                    }
                    else -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_deposit_status).text = data.get(position).depositStatus + "保证金"
                        holder.itemView.findViewById<TextView>(R.id.tv_deposit_amount).text = DecimalUtil.twoDecimal(Math.abs(data.get(position).amount)).toString()
                        holder.itemView.findViewById<LinearLayout>(R.id.ll_buttons).visibility = View.VISIBLE
                    }
                }
                //隐藏调整保证金相关
                holder.itemView.findViewById<TextView>(R.id.tv_check_cover).visibility = View.VISIBLE
                // These resets are needed because rows are recycled; each bind must undo any
                // hiding a previous record applied. They run after the type branch, so the
                // ll_buttons choice made above is replaced here, and only the flag branch below
                // can hide it again.
                holder.itemView.findViewById<LinearLayout>(R.id.ll_status).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_deposit_status).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_deposit_amount).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_check).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_check_cover).visibility = View.VISIBLE
                holder.itemView.findViewById<LinearLayout>(R.id.ll_buttons).visibility = View.VISIBLE
                holder.itemView.findViewById<LinearLayout>(R.id.ll_tiaozhen).visibility = View.GONE
                // flag is the review state: y approved, w pending, n rejected, matching the
                // comment on the header's depositFlag switch.
                when (data.get(position).flag) {
                    "y" -> {
                        // An approved refund request is shown as refunded. An approved non-refund
                        // record with no complaint (complaintID 0) is shown as paid.
                        if (data.get(position).depositType == "r") {
                            holder.itemView.findViewById<TextView>(R.id.tv_check_cover).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.tv_deposit_operation_status).text = "退还成功"
                            holder.itemView.findViewById<TextView>(R.id.tv_deposit_operation_status).setTextColor(resources.getColor(R.color.fontRed2))
                            holder.itemView.findViewById<TextView>(R.id.tv_deposit_operation_status).setBackgroundColor(resources.getColor(R.color.pink))
                        } else {
                            if (data.get(position).complaintID == 0L) {
                                holder.itemView.findViewById<TextView>(R.id.tv_check_cover).visibility = View.GONE
                                holder.itemView.findViewById<TextView>(R.id.tv_deposit_operation_status).text = "已缴纳"
                                holder.itemView.findViewById<TextView>(R.id.tv_deposit_operation_status).setTextColor(resources.getColor(R.color.fontGreen3))
                                holder.itemView.findViewById<TextView>(R.id.tv_deposit_operation_status).setBackgroundColor(resources.getColor(R.color.bgGreen3))
                            } else {
                                //投诉成立
                                holder.itemView.findViewById<TextView>(R.id.tv_cause).text = "被投诉成立"

                                // Upheld complaint with a deduction: the normal status block is
                                // swapped for the ll_tiaozhen block, which shows the current
                                // deposit total and the absolute deducted amount.
                                if (data.get(position).depositType == "d") {
                                    holder.itemView.findViewById<LinearLayout>(R.id.ll_status).visibility = View.GONE
                                    holder.itemView.findViewById<TextView>(R.id.tv_deposit_status).visibility = View.GONE
                                    holder.itemView.findViewById<TextView>(R.id.tv_deposit_amount).visibility = View.GONE
                                    holder.itemView.findViewById<TextView>(R.id.tv_check).visibility = View.GONE
                                    holder.itemView.findViewById<TextView>(R.id.tv_check_cover).visibility = View.GONE
                                    //show ll_tiaozhen
                                    holder.itemView.findViewById<LinearLayout>(R.id.ll_tiaozhen).visibility = View.VISIBLE
                                    holder.itemView.findViewById<TextView>(R.id.tv_deposit_all).text = DecimalUtil.twoDecimal(data.get(position).depositAmount)
                                    holder.itemView.findViewById<TextView>(R.id.tv_deposit_should_pay).text = DecimalUtil.twoDecimal(Math.abs(data.get(position).amount))
                                } else {
                                    // Upheld complaint on a refund or adjustment record hides the
                                    // detail link and the status block; any other type keeps the
                                    // status block but hides the detail link.
                                    if (data.get(position).depositType == "r" || data.get(position).depositType == "t") {
                                        holder.itemView.findViewById<TextView>(R.id.tv_check).visibility = View.GONE
                                        holder.itemView.findViewById<TextView>(R.id.tv_check_cover).visibility = View.GONE
                                        holder.itemView.findViewById<LinearLayout>(R.id.ll_status).visibility = View.GONE
                                    } else {
                                        holder.itemView.findViewById<TextView>(R.id.tv_check).visibility = View.GONE
                                        holder.itemView.findViewById<TextView>(R.id.tv_check_cover).visibility = View.GONE
                                    }


                                }


                            }
                        }
                    }
                    "w" -> {
                        // Pending review hides the action buttons, so no detail or complaint
                        // action is offered while verification runs.
                        holder.itemView.findViewById<TextView>(R.id.tv_deposit_operation_status).text = "核验中..."
                        holder.itemView.findViewById<TextView>(R.id.tv_deposit_operation_status).setTextColor(resources.getColor(R.color.fontYellowDeep))
                        holder.itemView.findViewById<TextView>(R.id.tv_deposit_operation_status).setBackgroundColor(resources.getColor(R.color.bgYellow))
                        holder.itemView.findViewById<LinearLayout>(R.id.ll_buttons).visibility = View.GONE
                    }
                    "n" -> {
                        // For a refund request, a rejection is shown as a cancelled refund; for
                        // any other type it is shown as a failed verification. Both hide the
                        // buttons.
                        if (data.get(position).depositType == "r") {
                            holder.itemView.findViewById<TextView>(R.id.tv_deposit_operation_status).text = "取消退还"
                            holder.itemView.findViewById<TextView>(R.id.tv_deposit_operation_status).setTextColor(resources.getColor(R.color.fontBlue))
                            holder.itemView.findViewById<TextView>(R.id.tv_deposit_operation_status).setBackgroundColor(resources.getColor(R.color.bgBlueLight))
                            holder.itemView.findViewById<LinearLayout>(R.id.ll_buttons).visibility = View.GONE
                        } else {
                            holder.itemView.findViewById<TextView>(R.id.tv_deposit_operation_status).text = "核验失败"
                            holder.itemView.findViewById<TextView>(R.id.tv_deposit_operation_status).setTextColor(resources.getColor(R.color.fontRed2))
                            holder.itemView.findViewById<TextView>(R.id.tv_deposit_operation_status).setBackgroundColor(resources.getColor(R.color.pink))
                            holder.itemView.findViewById<LinearLayout>(R.id.ll_buttons).visibility = View.GONE
                        }
                    }
                }
                holder.itemView.findViewById<TextView>(R.id.tv_deposit_result).text = data.get(position).depositResult

                // A new listener is set on every bind and captures this bind's position; it passes
                // the status, the absolute amount and the raw createDate to the detail screen.
                holder.itemView.findViewById<TextView>(R.id.tv_check).setOnClickListener(object : CustomOnClickListener<Any>(){
                    override fun onCustomClick(v: View?) {
                        startActivity(Intent(this@MarginRecordActivity, MarginDetailActivity::class.java).also {
                            it.putExtra("status", data.get(position).depositStatus)
                            it.putExtra("amount", Math.abs(data.get(position).amount))
                            it.putExtra("createDate", data.get(position).createDate)
                        })
                    }

                })

                // The complaint link is visible only for positive ids, so 0, the value the flag
                // branch above treats as no complaint, hides it.
                if (data.get(position).complaintID > 0) {
                    holder.itemView.findViewById<TextView>(R.id.tv_complain_detail).visibility = View.VISIBLE
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_complain_detail).visibility = View.GONE
                }

                holder.itemView.findViewById<TextView>(R.id.tv_complain_detail).setOnClickListener(object : CustomOnClickListener<Any>(){
                    override fun onCustomClick(v: View?) {
                        // Fetches the complaint by id and opens the detail screen only when the
                        // call succeeds; the result must be Parcelable or the cast throws.
                        HttpUtil.get("https://api.example:8082/api/worker/front/complaint/detail/" + data.get(position).complaintID, object : HttpCallBack<ComplaintListResultBean.ComplaintInfoItem>() {
                            override fun onStatusOk(t: ComplaintListResultBean.ComplaintInfoItem) {
                                super.onStatusOk(t)
                                startActivity(Intent(this@MarginRecordActivity, ComplaintMeDetailActivity::class.java).also {
                                    // accountType "0" is passed as myComplaint=true; any other
                                    // value, null included, gives false.
                                    it.putExtra("myComplaint", t.accountType == "0")
                                    it.putExtra("complaintInfoItem", t as android.os.Parcelable)
                                })
                            }
                        })
                    }

                })
            }
        }
    }

    private fun setListeners() {
        // Shows a progress dialog before the refund-status check; the outcome decides whether the
        // refund application screen opens.
        tv_margin_status.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                MyProgressDialog.showMessage("")
                getDepositStatus()
            }
        })

        // Load-more fetches the next page without clearing anything; pull-to-refresh goes through
        // refreshData, which resets the list first.
        refreshLayout.setOnLoadMoreListener {
            getDepositList()
        }

        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshData()
            }
        })

        tv_pay_deposit.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                startActivity(Intent(this@MarginRecordActivity, VerifyDepositActivity::class.java))
            }
        })
    }


    // When no more pages remain, only the indicators are closed, so the footer spinner stops
    // without a network call.
    private fun getDepositList() {
        if (canLoadMore) {
            HttpUtil.post("https://api.example:8082/api/worker/front/deposit/list", depositListBean.jsonString, object : HttpCallBack<DepositListResultBean>() {
                override fun onStatusOk(t: DepositListResultBean) {
                    super.onStatusOk(t)
                    // The header is filled only from the first page's extend block; later pages
                    // only append rows. The !! throws if the first page has no extend.
                    if (depositListBean.pageNum == 1) {
                        tv_margin_mount.text = DecimalUtil.twoDecimal(t.extend!!.depositAmount)
                        //平台担保
                        if (t.extend?.depositAmount == 0f) {
                            tv_deposit_tip.text = "保证金额度"
                            tv_margin_mount.text = "平台担保"
                            tv_margin_status.visibility = View.GONE
                        } else {
                            tv_margin_status.visibility = View.VISIBLE
                        }
                        tv_remaining.text = DecimalUtil.twoDecimal(t.extend!!.paidDepositAmount)
                        // The pay button can show only when a paid amount is positive. The
                        // account's depositFlag then chooses: y hides it, w shows it disabled as
                        // under review, n shows it enabled to pay, anything else hides it.
                        if (t.extend?.paidDepositAmount!! > 0) {
                            tv_remaining.setTextColor(resources.getColor(R.color.fontRed))
                            when (accountInfoResultBean?.depositFlag) {
                                "y" -> {
                                    tv_pay_deposit.visibility = View.GONE
                                }

                                "w" -> {//审核状态：y 审核通过、n 审核未通过、w 待审核
                                    tv_pay_deposit.visibility = View.VISIBLE
                                    tv_pay_deposit.isEnabled = false
                                    tv_pay_deposit.text = "核验中..."
                                }
                                "n" -> {
                                    tv_pay_deposit.visibility = View.VISIBLE
                                    tv_pay_deposit.isEnabled = true
                                    tv_pay_deposit.text = "交付保证金"
                                }
                                else -> {
                                    tv_pay_deposit.visibility = View.GONE
                                }
                            }
                        } else {
                            tv_pay_deposit.visibility = View.GONE
                        }
                        tv_paid_total.text = DecimalUtil.twoDecimal(t.extend!!.paidDepositAmountTotal)
                        // The difference total is shown as an absolute value, so its sign does not
                        // appear in the header.
                        tv_diff_total.text = DecimalUtil.twoDecimal(Math.abs(t.extend!!.depositAmountDiffTotal))
                    }
                    // Pagination rule: with a pageSize of 10, a page of 10 rows moves pageNum from
                    // 1 to 2 and keeps loading enabled, while a page of 7, or a null rows list,
                    // stops further loads.
                    if (t.rows != null) {
                        data.addAll(t.rows)
                        rv_deposit_list.adapter?.notifyDataSetChanged()
                        if (t.rows.size >= depositListBean.pageSize) {
                            depositListBean.pageNum = depositListBean.pageNum + 1
                        } else {
                            canLoadMore = false
                        }
                    } else {
                        canLoadMore = false
                    }
                }

                // Always closes both indicators and shows the empty view whenever the accumulated
                // list is still empty.
                override fun alwaysPerform() {
                    super.alwaysPerform()
                    loadFinish()
                    if (data.size == 0) {
                        ll_nothing.visibility = View.VISIBLE
                    } else {
                        ll_nothing.visibility = View.GONE
                    }
                }
            })
        } else {
            loadFinish()
        }
    }

    // The order matters: clearing and notifying first stops the adapter from binding positions
    // that no longer exist, and resetting canLoadMore and pageNum before fetching makes the
    // request ask for page 1 even after a short last page.
    private fun refreshData() {
        data.clear()
        rv_deposit_list.adapter?.notifyDataSetChanged()
        canLoadMore = true
        depositListBean.pageNum = 1
        getDepositList()
    }


    // Both are finished because the same load serves both pull-to-refresh and load-more.
    private fun loadFinish() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }


    private fun getDepositStatus() {
        val depositStatusBean = DepositStatusBean()
        // The !! throws if account info was cleared after the screen opened.
        depositStatusBean.id = accountInfoResultBean?.id!!

        HttpUtil.get("https://api.example:8082/api/worker/front/deposit/apply/getreturndepositapplystatus", object : HttpCallBack<DepositStatusResultBean>() {
            // Success with any body opens the refund application screen.
            override fun onlyStatusOk() {
                super.onlyStatusOk()
                startActivity(Intent(this@MarginRecordActivity, MarginHandBackApplyActivity::class.java))
            }

            // Status codes whose text starts with "5", such as 500 or 503, get a generic failure
            // toast. Other codes, such as 400, show the server's message in a dialog.
            override fun onStatusFailure(resultBaseBean: ResultBaseBean) {
                if (resultBaseBean.status.toString().startsWith("5")) {
                    ToastUtil.showShort("请求失败")
                } else {
                    DialogUtil.showDialogSimple("申请退还保证金提示", resultBaseBean.message, "确定",true,null)
                }
            }
        })
    }
}
