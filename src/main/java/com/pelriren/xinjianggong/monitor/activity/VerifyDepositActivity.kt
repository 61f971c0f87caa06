/*
 * Shows a screen where a company sees the bank account to pay its deposit into, the outstanding
 * deposit amount and a paged history of deposit records, and can report that it has paid. onCreate
 * copies the account id into the request beans, then builds the views, wires the listeners and
 * loads the first page of history. The history list `data` is shared by the adapter and the paging
 * code. getDepositDetail appends pages while `canLoadMore` holds, and refreshData resets the
 * paging state before calling it again. The commit button's enabled state and label follow the
 * account's depositFlag and change after a successful apply.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.constant.SharePreferenceKeys
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.ClipboardUtil
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.DecimalUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.SharePreferenceUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.baselibrary.widget.MyProgressDialog
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.MyApplication
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.DepositApplyBean
import com.pelriren.xinjianggong.monitor.beans.DepositDetailBean
import com.pelriren.xinjianggong.monitor.beans.DepositListBean
import com.pelriren.xinjianggong.monitor.beans.SettingsResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.DepositDetailResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.DepositListResultBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import java.util.Date
import kotlin.math.abs

class VerifyDepositActivity : BaseActivity() {

    private val accountInfoResultBean = MyApplication.accountInfo
    /**
     * Cleared once a page comes back short or empty, so later load-more gestures only close the
     * loading indicator instead of sending a request.
     */
    private var canLoadMore = true
    val depositApplyBean = DepositApplyBean()
    /**
     * Backing list for the history adapter. Pages are appended in arrival order, and it is emptied
     * only by refreshData.
     */
    var data = mutableListOf<DepositListResultBean.DepositDetailInfo>()
    /**
     * Holds the page number and page size used in the history request URL.
     */
    private val depositListBean: DepositListBean = DepositListBean()
    private val depositDetailBean = DepositDetailBean()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_deposit)
        // Requires logged-in account info: if accountInfo or its id is null, `!!` throws here
        // before any view is built.
        depositApplyBean.companyID = accountInfoResultBean?.id!!
        depositListBean.id = depositApplyBean.companyID
        depositDetailBean.companyID = depositApplyBean.companyID
        initView()
        setListeners()
        getDepositDetail()
    }

    private fun initView() {
        val settings: Any? = SharePreferenceUtil.readObject(SharePreferenceKeys.SETTINGS)
        if (settings != null) {
            val settingsResultBean = settings as SettingsResultBean
            findViewById<TextView>(R.id.tv_company_name).text = settingsResultBean.bankOwner
            findViewById<TextView>(R.id.tv_bank_number).text = settingsResultBean.bankNo
            findViewById<TextView>(R.id.tv_bank_name).text = settingsResultBean.bankName
        }
        // Outstanding deposit is the required amount minus the paid amount, floored at zero. For
        // example, 500 - 200 gives 300, while 500 - 600 gives -100, which becomes 0.
        var money = (accountInfoResultBean?.depositAmount!! - accountInfoResultBean?.paidPositAmount!!)
        if (money < 0) {
            money = 0f
        }
        // This same amount is the one posted by the commit button, so the applied amount matches
        // what the screen shows.
        depositApplyBean.amount = money
        findViewById<TextView>(R.id.tv_money).text = "￥${DecimalUtil.oneDecimal(money)}"
        // "y" and "w" both lock the button. Any other flag, including null, leaves it enabled for
        // reporting a payment.
        when (accountInfoResultBean?.depositFlag) {
            "y" -> {
                findViewById<TextView>(R.id.tv_commit).isEnabled = false
                findViewById<TextView>(R.id.tv_commit).text = "已缴纳"
            }
            "w" -> {
                findViewById<TextView>(R.id.tv_commit).isEnabled = false
                findViewById<TextView>(R.id.tv_commit).text = "核验中"
            }
            else -> {
                findViewById<TextView>(R.id.tv_commit).text = "我已汇款"
                findViewById<TextView>(R.id.tv_commit).isEnabled = true
            }
        }

        findViewById<RecyclerView>(R.id.rv_deposit_simple_list).addItemDecoration(RecyclerViewDivider(this, LinearLayoutManager.VERTICAL, ConvertUtil.dp2px(20), Color.parseColor("#FAFAFA")))
        findViewById<RecyclerView>(R.id.rv_deposit_simple_list).adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int {
                return data.size
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return object : RecyclerView.ViewHolder(LayoutInflater.from(this@VerifyDepositActivity).inflate(R.layout.item_deposit_simple,  parent,false)) {}

            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // A record with no createDate gets an empty date cell rather than a formatted one.
                val date = data[position].createDate?.toLong()
                if (date == null) {
                    holder.itemView.findViewById<TextView>(R.id.tv_deposit_date).text = ""
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_deposit_date).text = DateUtil.getDateString(Date(date))
                }
                // Type "t" rows describe an adjustment from depositAmount to curDepositAmount.
                // Other rows show the status text and the absolute value of amount, so a negative
                // amount such as -50 displays as 50.00.
                if (data[position].depositType == "t") {
                    holder.itemView.findViewById<TextView>(R.id.tv_deposit_status).text = "保证金由" + DecimalUtil.twoDecimal(data[position].depositAmount) + "调整为"
                    holder.itemView.findViewById<TextView>(R.id.tv_deposit_amount).text = DecimalUtil.twoDecimal(data[position].curDepositAmount).toString()
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_deposit_status).text = data[position].depositStatus + "保证金"
                    holder.itemView.findViewById<TextView>(R.id.tv_deposit_amount).text = DecimalUtil.twoDecimal(abs(data[position].amount)).toString()
                }

            }

        }
    }

    private fun setListeners() {
        findViewById<TextView>(R.id.tv_commit).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View?) {
                MyProgressDialog.showMessage("")
                HttpUtil.post("https://api.example:8082/api/worker/front/deposit/apply/depositapply", depositApplyBean.getJsonString(), object : HttpCallBack<Any>() {
                    override fun onlyStatusOk() {
                        super.onlyStatusOk()
                        // On success the cached account info is refreshed, and the button is
                        // locked with the same label as the "w" state, so it cannot be submitted
                        // twice from this screen.
                        MyApplication.updateAccountInfo()
                        findViewById<TextView>(R.id.tv_commit).isEnabled = false
                        findViewById<TextView>(R.id.tv_commit).text = "核验中"
                        ToastUtil.showShort("已提交，待验证")
                    }
                })
            }
        })
        // Tapping the bank number copies whatever text the view currently shows, which is the
        // value from settings if any were stored.
        findViewById<TextView>(R.id.tv_bank_number).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View?) {
                ClipboardUtil.copyToClipboard(findViewById<TextView>(R.id.tv_bank_number).text.toString())
            }
        })

        // Load-more and pull-to-refresh both end up in getDepositDetail, so that method closes
        // both indicators through loadFinish.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getDepositDetail()
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshData()
            }
        })

    }

    private fun getDepositDetail() {
        // When no pages remain, the indicator still has to be closed, or the load-more spinner
        // would keep spinning.
        if (canLoadMore) {
            HttpUtil.get("https://api.example:8082/api/worker/front/deposit/detail?pageNum=${depositListBean.pageNum}&pageSize=${depositListBean.pageSize}", object : HttpCallBack<DepositDetailResultBean>() {
                override fun onStatusOk(depositDetailResultBean: DepositDetailResultBean) {
                    super.onStatusOk(depositDetailResultBean)
                    if (depositDetailResultBean.depositList != null) {
                        data.addAll(depositDetailResultBean.depositList)
                        findViewById<RecyclerView>(R.id.rv_deposit_simple_list).adapter?.notifyDataSetChanged()
                        // A full page means more may follow. For example, with pageSize 10, a
                        // reply of 10 rows advances pageNum, while a reply of 7 rows stops further
                        // loading.
                        if (depositDetailResultBean.depositList.size >= depositListBean.pageSize) {
                            depositListBean.pageNum++
                        } else {
                            canLoadMore = false
                        }
                    } else {
                        canLoadMore = false
                    }

                }

                // Runs whatever the response outcome, so the indicators close and the tip area is
                // updated even when a request fails.
                override fun alwaysPerform() {
                    super.alwaysPerform()
                    loadFinish()
                    // The tip area is shown only while at least one history row exists.
                    if (data.size > 0) {
                        findViewById<LinearLayout>(R.id.fl_tip).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.fl_tip).visibility = View.GONE
                    }
                    // Both views are re-laid out so that the list, nested inside the scroll view,
                    // resizes to fit rows that were just added.
                    findViewById<RecyclerView>(R.id.rv_deposit_simple_list).requestLayout()
                    findViewById<NestedScrollView>(R.id.nsv_deposit).requestLayout()
                }
            })
        } else {
            loadFinish()
        }

    }

    /**
     * The list is cleared and the adapter notified before the reset, so old rows are not mixed
     * with the new first page. canLoadMore must be true again before the call, or getDepositDetail
     * would skip the request.
     */
    private fun refreshData() {
        data.clear()
        findViewById<RecyclerView>(R.id.rv_deposit_simple_list).adapter?.notifyDataSetChanged()
        canLoadMore = true
        depositListBean.pageNum = 1
        getDepositDetail()
    }

    /**
     * Both finish calls are made because the caller may have come from either a refresh or a
     * load-more gesture.
     */
    private fun loadFinish() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }
}
