/*
 * Shows one company's profile, passed in as a serialized intent extra, and below it a paged list
 * of its appraisals loaded over HTTP. onCreate reads the company, builds the views and the list
 * adapter, hooks up pull-to-refresh and load-more, then calls refresh for the first page. refresh
 * resets the paging state held in companyAppraiseBean, canLoadMore and appraises, and getAppraises
 * posts that bean and appends the returned rows. The adapter reads the shared appraises list and
 * keeps its own selectPosition to choose which row is shown expanded.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.DensityUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.widget.CustomAnimRatingBar
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.CompanyAppraiseBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.CompanyAppraiseResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.CompanyInfoResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.PagingResultBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

/**
 * 企业详情
 */
class EnterpriseDetailActivity : BaseActivity() {

    /**
     * Company shown on this screen; stays null when the launching intent carries no "companyInfo"
     * extra, and every view then gets null or the text "null".
     */
    private var companyInfoResultBean: CompanyInfoResultBean? = null

    /**
     * Request body for the appraisal list: companyID, pageNum and pageSize are sent as its
     * jsonString.
     */
    private val companyAppraiseBean = CompanyAppraiseBean()

    /**
     * Set by getAppraises when the last page came back full; while false, load-more only stops the
     * spinners.
     */
    private var canLoadMore = true//可以加载更多

    /**
     * Rows shown by the adapter; refresh clears it and each successful page is appended to it.
     */
    val appraises = ArrayList<CompanyAppraiseResultBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DensityUtil.scale(this, 375f);
        setContentView(R.layout.activity_enterprise_detail)

        // Missing or null extras give a null bean; only a non-null bean sets companyID for the
        // appraisal requests.
        companyInfoResultBean = intent.getSerializableExtra("companyInfo") as CompanyInfoResultBean?
        if (companyInfoResultBean != null) {
            companyAppraiseBean.companyID = companyInfoResultBean?.id!!
        }

        // The adapter must be installed before refresh runs, because refresh and the page callback
        // notify it through a safe call that does nothing while it is absent.
        initView()
        setListeners()

        refresh()
    }

    private fun initView() {
        Glide.with(this)
            .load(companyInfoResultBean?.avatar)
            .error(R.mipmap.img_enterprise_touxiang)
            .into(findViewById<ImageView>(R.id.iv_company_logo))
        findViewById<TextView>(R.id.tv_company_name).text = companyInfoResultBean?.name

        findViewById<TextView>(R.id.tv_company_license).apply {
            changeCertification(this, "y" == companyInfoResultBean?.licenseFlag)
        }
        findViewById<TextView>(R.id.tv_company_qualts).apply {
            changeCertification(this, "y" == companyInfoResultBean?.qualtsInvalidFlag)
        }
        findViewById<TextView>(R.id.tv_company_safe_license).apply {
            changeCertification(this, "y" == companyInfoResultBean?.safeLicenceFlag)
        }
        findViewById<TextView>(R.id.tv_company_deposit).apply {
            // Unlike the other three flags, a missing deposit flag also counts as certified: null
            // or "y" gives blue, while "n" gives red.
            val flag = "y" == companyInfoResultBean?.depositFlag || null == companyInfoResultBean?.depositFlag
            changeCertification(this, flag)
        }


        findViewById<TextView>(R.id.tv_person).text = companyInfoResultBean?.person
        findViewById<TextView>(R.id.tv_captial).text = companyInfoResultBean?.captial
        findViewById<TextView>(R.id.tv_establish_date).text = companyInfoResultBean?.establishDate
        findViewById<TextView>(R.id.tv_business_status).text = companyInfoResultBean?.businessStatus
        findViewById<TextView>(R.id.tv_credit_number).text = companyInfoResultBean?.creditNumber
        findViewById<TextView>(R.id.tv_rate).text = companyInfoResultBean?.rate.toString()
        findViewById<TextView>(R.id.tv_cancel_match_num).text = companyInfoResultBean?.cancelMatchNum.toString()
        findViewById<TextView>(R.id.tv_against_num).text = companyInfoResultBean?.againstNum.toString()
        findViewById<TextView>(R.id.tv_complaint_num).text = companyInfoResultBean?.complaintNum.toString()

        // Draws a 1dp line in the divider colour between rows.
        findViewById<RecyclerView>(R.id.rv_appraises).addItemDecoration(
            RecyclerViewDivider(
                this,
                LinearLayoutManager.VERTICAL,
                ConvertUtil.dp2px(1),
                getResources().getColor(R.color.divider)
            )
        )
        findViewById<RecyclerView>(R.id.rv_appraises).adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return object :
                    RecyclerView.ViewHolder(
                        LayoutInflater.from(this@EnterpriseDetailActivity).inflate(
                            R.layout.item_appraise_enterprise,
                            parent,
                            false
                        )
                    ) {}
            }

            override fun getItemCount(): Int {
                return appraises.size
            }

            // Index of the expanded row; it starts at 0, so the first appraisal is expanded when
            // the list first fills.
            var selectPosition = 0

            // Views are recycled, so every visibility must be set in both branches; otherwise a
            // recycled row keeps the expanded state of the row it last showed.
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                if (position == selectPosition) {
                    holder.itemView.findViewById<TextView>(R.id.tv_score).visibility = View.VISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.iv_expand).visibility = View.GONE
                    holder.itemView.findViewById<ConstraintLayout>(R.id.cl_rates).visibility = View.VISIBLE
                    holder.itemView.findViewById<ConstraintLayout>(R.id.cl_appraise_content).visibility = View.VISIBLE

                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_score).visibility = View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.iv_expand).visibility = View.VISIBLE
                    holder.itemView.findViewById<ConstraintLayout>(R.id.cl_rates).visibility = View.GONE
                    holder.itemView.findViewById<ConstraintLayout>(R.id.cl_appraise_content).visibility = View.GONE

                }
                // The listener is replaced on every bind. It decides by the label's current text:
                // the expand label lifts maxLines to 1000 and the collapse label limits it to 2,
                // and any other text changes nothing.
                holder.itemView.findViewById<TextView>(R.id.tv_expansion).setOnClickListener(object : CustomOnClickListener<Any>() {
                    override fun onCustomClick(v: View?) {
                        if (holder.itemView.findViewById<TextView>(R.id.tv_expansion).text == "展开") {
                            holder.itemView.findViewById<TextView>(R.id.tv_appraise_content).maxLines = 1000
                            holder.itemView.findViewById<TextView>(R.id.tv_expansion).text = "折叠"
                        } else if (holder.itemView.findViewById<TextView>(R.id.tv_expansion).text == "折叠") {
                            holder.itemView.findViewById<TextView>(R.id.tv_appraise_content).maxLines = 2
                            holder.itemView.findViewById<TextView>(R.id.tv_expansion).text = "展开"
                        }
                    }
                })
                // Tapping a row makes it the expanded one: with rows 0 and 3, tapping 3 rebinds 0
                // collapsed and 3 expanded. Tapping the already expanded row rebinds it twice, and
                // it stays open.
                holder.itemView.setOnClickListener(object : CustomOnClickListener<Any>() {
                    override fun onCustomClick(v: View?) {
                        val lastPosition = selectPosition
                        selectPosition = position
                        notifyItemChanged(lastPosition)
                        notifyItemChanged(selectPosition)
                    }
                })
                holder.itemView.findViewById<TextView>(R.id.tv_project_title).text = appraises[position].programName
                holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_01).setRating(appraises[position].safeValue)
                holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_02).setRating(appraises[position].payValue)
                holder.itemView.findViewById<CustomAnimRatingBar>(R.id.carb_03).setRating(appraises[position].cooperateValue)
                holder.itemView.findViewById<TextView>(R.id.tv_appraise_content).text = appraises[position].content
                // Puts the entry and finish dates, each formatted with the "M.dd" pattern, inside
                // full-width brackets and joins them with a hyphen.
                holder.itemView.findViewById<TextView>(R.id.tv_during).text = "（" + DateUtil.convertDate(appraises[position].programIntoDate, "M.dd") + "-" +
                        DateUtil.convertDate(appraises[position].programFinishDate, "M.dd") + "）"

            }
        }
    }

    /**
     * Blue text on a light blue background marks a valid certification. Otherwise the colours turn
     * red on pink and the shared tv_alert view appears. Nothing shown here hides it again, so one
     * failed flag out of the four keeps it visible.
     */
    private fun changeCertification(view: TextView, canUse: Boolean) {
        if (canUse) {
            view.setTextColor(getResources().getColor(R.color.fontBlue))
            view.setBackgroundResource(R.color.bgBlueLight)
        } else {
            view.setTextColor(getResources().getColor(R.color.fontRed2))
            view.setBackgroundResource(R.color.pink)
            findViewById<TextView>(R.id.tv_alert).visibility = View.VISIBLE
        }
    }

    private fun setListeners() {
        // Both gestures end up in getAppraises: refresh first resets to page 1, and load-more asks
        // for the next page.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refresh()
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getAppraises()
            }
        })
    }

    /**
     * Without more pages, no request is sent, and the refresh and load-more indicators are stopped
     * at once so the layout does not keep spinning.
     */
    private fun getAppraises() {
        if (canLoadMore) {
            HttpUtil.post("https://api.example:8082/api/worker/front/rate/company/list", companyAppraiseBean.jsonString, object :
                HttpCallBack<PagingResultBean<CompanyAppraiseResultBean>>() {
                override fun onStatusOk(t: PagingResultBean<CompanyAppraiseResultBean>) {
                    super.onStatusOk(t)
                    // A page smaller than pageSize is taken as the last. With pageSize 10, ten
                    // rows keep loading on and seven rows stop it.
                    canLoadMore = false
                    if ((t.rows?.size ?: 0) >= this@EnterpriseDetailActivity.companyAppraiseBean.pageSize) {
                        canLoadMore = true
                    }
                    // pageNum moves forward after every successful response, even one with no
                    // rows, so the next load-more asks for the following page.
                    this@EnterpriseDetailActivity.companyAppraiseBean.pageNum = this@EnterpriseDetailActivity.companyAppraiseBean.pageNum + 1

                    // New rows are appended, then the whole list is redrawn.
                    if (null != t.rows) {
                        appraises.addAll(t.rows!!)
                        findViewById<RecyclerView>(R.id.rv_appraises).adapter?.notifyDataSetChanged()
                    }
                }

                // Both indicators are stopped here, since the request may have been started by
                // either gesture.
                override fun alwaysPerform() {
                    super.alwaysPerform()
                    stopLoadMore()
                    stopRefresh()
                }
            })
        } else {
            stopLoadMore()
            stopRefresh()
        }
    }

    private fun stopLoadMore() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }

    private fun stopRefresh() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
    }

    /**
     * The list is emptied and redrawn before the request, so earlier rows do not stay on screen
     * while page 1 loads. canLoadMore is set again so the gate in getAppraises lets this request
     * through.
     */
    private fun refresh() {
        companyAppraiseBean.pageNum = 1

        appraises.clear()
        findViewById<RecyclerView>(R.id.rv_appraises).adapter?.notifyDataSetChanged()

        canLoadMore = true
        getAppraises()

    }

}
