/*
 * Shows a paged, pull-to-refresh list of projects for one status filter, and sends each row's
 * buttons to team, detail or rating screens. The constructor's status goes into the request bean
 * and the arguments. onCreateView builds the adapter and hooks up the refresh layout, and every
 * onResume starts again from page one. refresh clears projects and resets paging, and getProjects
 * posts the bean and appends each returned page, with canLoadMore holding back further requests
 * until a full page has come back. The adapter reads projects directly, and its click handlers
 * pick what to open from the button texts and alpha set during binding.
 */
package com.pelriren.xinjianggong.monitor.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.LogUtil
import com.pelriren.baselibrary.widget.MyProgressDialog
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.activity.CreateTeamActivity
import com.pelriren.xinjianggong.monitor.activity.MonitorProjectDetailActivity
import com.pelriren.xinjianggong.monitor.activity.RateCompanyAndWorkersActivity
import com.pelriren.xinjianggong.monitor.activity.TeamInfoActivity
import com.pelriren.xinjianggong.monitor.beans.MonitorMatchProjectBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.PagingResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.ProjectInfoResultBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class MonitorProjectProgressingListFragment(proStatus: Int = 0) : BaseFragment() {

    /**
     * Set only in onCreateView; before that, every view lookup through it is a safe call that does
     * nothing.
     */
    private var rootView: View? = null

    /**
     * Holds both the status filter and the paging fields (pageNum, pageSize). Its jsonString is
     * the body of every list request; refresh resets pageNum to 1 and each successful response
     * advances it.
     */
    val monitorMatchProjectBean: MonitorMatchProjectBean = MonitorMatchProjectBean()
    /**
     * Backing list the adapter reads by position. refresh empties it and each successful page is
     * appended, so rows keep the server's order across pages.
     */
    val projects = ArrayList<ProjectInfoResultBean>()
    /**
     * Gate for getProjects. It is cleared as a request starts and set again only by refresh or by
     * a response holding at least a full page. After a short page, or a response that never
     * reaches onStatusOk, load-more just closes its spinner.
     */
    private var canLoadMore: Boolean = true//是否能够加载更多

    init {
        // The status filter comes from the constructor and is sent with every list request.
        // proStatus 11 also enables the rating-view buttons. It is kept in the arguments, so a
        // fragment the system re-creates reads it back in onCreateView.
        monitorMatchProjectBean.proStatus = proStatus
        arguments = Bundle().apply { putInt("proStatus", proStatus) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_monitor_project_progressing_list, container, false)
        monitorMatchProjectBean.proStatus = requireArguments().getInt("proStatus")
        // The adapter is installed here, before onResume first calls refresh, so the
        // notifyDataSetChanged calls there reach it.
        initView()
        setListeners()
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Reloads from page one each time the fragment resumes, which includes coming back from
        // the team, detail or rating screens that the rows open.
        refresh()
    }

    private fun initView() {
        //初始化列表
        rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(
            RecyclerViewDivider(context, LinearLayoutManager.VERTICAL, ConvertUtil.dp2px(10), Color.GRAY, 0)
        )
        // A single row type with a bare ViewHolder: nothing is cached, so each bind looks every
        // view up again by id.
        rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = object :
            RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): RecyclerView.ViewHolder {
                return object :
                    RecyclerView.ViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_project_brief, parent, false)
                    ) {
                }
            }

            override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
                context?.let {
                    // Loads the company avatar, falling back to the default enterprise image if
                    // loading fails; skipped while the fragment has no context.
                    Glide.with(it).load(projects[position].companyAvatar).error(R.mipmap.img_enterprise_touxiang).into(
                            viewHolder.itemView.findViewById<ImageView>(R.id.iv_enterprise_logo)
                    )
                }
                // Rows are recycled, so the buttons go back to the layout's defaults on every bind:
                // the extra button is shown again only on the proStatus 11 path, and the texts
                // the clicks decide by are set again only on their paths below.
                viewHolder.itemView.findViewById<TextView>(R.id.tv_see_rate).visibility = View.GONE
                viewHolder.itemView.findViewById<TextView>(R.id.tv_create_team).text = "创建班组"
                viewHolder.itemView.findViewById<TextView>(R.id.tv_project_detail).text = "项目详情"
                viewHolder.itemView.findViewById<ImageView>(R.id.iv_rate_tip).visibility = View.GONE
                viewHolder.itemView.findViewById<TextView>(R.id.tv_rate).visibility = View.GONE
                viewHolder.itemView.findViewById<TextView>(R.id.tv_project_name).text = projects[position].name
                viewHolder.itemView.findViewById<TextView>(R.id.tv_enterprise_name).text =
                    projects[position].companyName
                // Only the exact value 包工 gets its icon; any other recruit type, null included,
                // gets the other one.
                if ("包工" == projects[position].recruitType) {
                    viewHolder.itemView.findViewById<ImageView>(R.id.iv_work_style).setImageResource(R.mipmap.icon_work_style_baogong)
                } else {
                    viewHolder.itemView.findViewById<ImageView>(R.id.iv_work_style).setImageResource(R.mipmap.icon_work_style_diangong)
                }
                // progress sets the team button by thresholds. Below 10 it is disabled and from 10
                // it is active. With a team, 10 to 14 reads 管理班组 and 15 or more reads 查看班组, and
                // from 18 rating may be offered. Example: progress 16 with teamID 3 gives 查看班组 in
                // blue outline.
                if (projects[position].progress >= 10) {//可以创建班组
                    viewHolder.itemView.findViewById<TextView>(R.id.tv_create_team).alpha = 1f
                    // A teamID of 0 or less means no team yet, so the button keeps the 创建班组 text
                    // set above and is drawn filled.
                    if (projects[position].teamID > 0 ) {//已有班组
                        if (projects[position].progress >= 15) {
                            viewHolder.itemView.findViewById<TextView>(R.id.tv_create_team).text = "查看班组"
                        } else {
                            viewHolder.itemView.findViewById<TextView>(R.id.tv_create_team).text = "管理班组"
                        }
                        viewHolder.itemView.findViewById<TextView>(R.id.tv_create_team)
                            .setBackgroundResource(R.drawable.stroke_blue_bg2)
                        viewHolder.itemView.findViewById<TextView>(R.id.tv_create_team).setTextColor(resources.getColor(R.color.fontBlue))
                        // Rating is offered once progress reaches 18 and either rating flag is not
                        // exactly y, so a null flag counts as not rated. Example: workerRateFlag y
                        // with workerTeamRateFlag n shows the rating tip and button.
                        if (projects[position].progress >= 18 &&
                            ("y" != projects[position].workerRateFlag || "y" != projects[position].workerTeamRateFlag)) {
                            //需要评价
                            viewHolder.itemView.findViewById<ImageView>(R.id.iv_rate_tip).visibility = View.VISIBLE
                            viewHolder.itemView.findViewById<TextView>(R.id.tv_rate).visibility = View.VISIBLE
                            viewHolder.itemView.findViewById<TextView>(R.id.tv_project_detail)
                                .setBackgroundResource(R.drawable.stroke_blue_bg2)
                            viewHolder.itemView.findViewById<TextView>(R.id.tv_project_detail)
                                .setTextColor(resources.getColor(R.color.fontBlue))
                        } else {
                            //不需要评价
                            viewHolder.itemView.findViewById<ImageView>(R.id.iv_rate_tip).visibility = View.GONE
                            viewHolder.itemView.findViewById<TextView>(R.id.tv_rate).visibility = View.GONE
                            viewHolder.itemView.findViewById<TextView>(R.id.tv_project_detail)
                                .setBackgroundResource(R.color.bgBlue)
                            viewHolder.itemView.findViewById<TextView>(R.id.tv_project_detail)
                                .setTextColor(resources.getColor(R.color.fontWhite))
                            // tv_rate was hidden just above on this path, so the check below holds
                            // whenever this branch runs. The extra button becomes 查看项目 and the
                            // detail button becomes 查看评价, which the detail click handler turns
                            // into opening the rating screen.
                            if (monitorMatchProjectBean.proStatus == 11) {
                                viewHolder.itemView.findViewById<TextView>(R.id.tv_see_rate).visibility = View.VISIBLE
                                //评价按钮不可见时 详情按钮改为查看评价
                                if (viewHolder.itemView.findViewById<TextView>(R.id.tv_rate).visibility != View.VISIBLE) {
                                    viewHolder.itemView.findViewById<TextView>(R.id.tv_see_rate).text = "查看项目"

                                    viewHolder.itemView.findViewById<TextView>(R.id.tv_project_detail).text =
                                        "查看评价"
                                }
                                // Opens the same detail screen, with the same complaint flag, that
                                // the detail button opens when it isn't showing 查看评价.
                                viewHolder.itemView.findViewById<TextView>(R.id.tv_see_rate)
                                    .setOnClickListener(object : CustomOnClickListener<Any>() {
                                        override fun onCustomClick(v: View?) {
                                            startActivity(Intent(context, MonitorProjectDetailActivity::class.java).apply {
                                                putExtra("projectName", projects[position].name)
                                                putExtra("projectID", projects[position].id)
                                                putExtra("hasComplain",
                                                    projects[position].complaintNum > 0 || projects[position].locked == "y"
                                                )
                                            })
                                        }
                                    })
                            }
                        }
                    } else {
                        //没有班组
                        viewHolder.itemView.findViewById<TextView>(R.id.tv_create_team)
                            .setBackgroundResource(R.color.bgBlue)
                        viewHolder.itemView.findViewById<TextView>(R.id.tv_create_team).setTextColor(resources.getColor(R.color.fontWhite))
                        viewHolder.itemView.findViewById<TextView>(R.id.tv_project_detail)
                            .setBackgroundResource(R.drawable.stroke_blue_bg2)
                        viewHolder.itemView.findViewById<TextView>(R.id.tv_project_detail)
                            .setTextColor(resources.getColor(R.color.fontBlue))
                    }
                } else {//不可创建班组
                    viewHolder.itemView.findViewById<TextView>(R.id.tv_create_team)
                        .setBackgroundResource(R.drawable.stroke_blue_bg2)
                    // Half alpha marks the button as disabled; the click handler treats any alpha
                    // below 1 that way.
                    viewHolder.itemView.findViewById<TextView>(R.id.tv_create_team).alpha = 0.5f
                    viewHolder.itemView.findViewById<TextView>(R.id.tv_create_team).setTextColor(resources.getColor(R.color.fontBlue))
                    viewHolder.itemView.findViewById<TextView>(R.id.tv_project_detail)
                        .setBackgroundResource(R.color.bgBlue)
                    viewHolder.itemView.findViewById<TextView>(R.id.tv_project_detail)
                        .setTextColor(resources.getColor(R.color.fontWhite))
                    // The text is still the 创建班组 set at the top of the bind, since this path
                    // doesn't change it. So the button ends grey at alpha 0.99, still below 1 and
                    // so still ignored on click.
                    if ("创建班组" == viewHolder.itemView.findViewById<TextView>(R.id.tv_create_team).text) {
                        viewHolder.itemView.findViewById<TextView>(R.id.tv_create_team).alpha = 0.99f
                        viewHolder.itemView.findViewById<TextView>(R.id.tv_create_team).setTextColor(resources.getColor(R.color.bgGray))
                        viewHolder.itemView.findViewById<TextView>(R.id.tv_create_team)
                            .setBackgroundResource(R.drawable.stroke_gray_bg_2)
                    }
                }
                //当前进度
                if ("验收通过" == projects[position].projectStatusString) {
                    // Four known statuses are reworded here; any other status string, null
                    // included, is shown as it stands.
                    viewHolder.itemView.findViewById<TextView>(R.id.tv_progress).text = "验工完成，等待企业结算"
                } else if ("待结算尾款确认" == projects[position].projectStatusString) {
                    viewHolder.itemView.findViewById<TextView>(R.id.tv_progress).text = "验工完成，等待班组长确认结算"
                } else if ("验收不通过" == projects[position].projectStatusString) {
                    viewHolder.itemView.findViewById<TextView>(R.id.tv_progress).text = "验工发现问题，请及时处理"
                } else if ("等待验收" == projects[position].projectStatusString) {
                    viewHolder.itemView.findViewById<TextView>(R.id.tv_progress).text = "等待验工完成"
                } else {
                    viewHolder.itemView.findViewById<TextView>(R.id.tv_progress).text = projects[position].projectStatusString
                }
                // Colour follows the raw status, not the shown text. A status starting with 验工发现
                // or 验收不通过 is red, so 验收不通过, reworded above to 验工发现问题…, is red. Everything else,
                // null included, is yellow.
                if (projects[position].projectStatusString?.startsWith("验工发现") == true || projects[position].projectStatusString?.startsWith(
                        "验收不通过"
                    ) == true
                ) {
                    LogUtil.e("", "红色")
                    viewHolder.itemView.findViewById<TextView>(R.id.tv_progress).setTextColor(resources.getColor(R.color.fontRed2))
                } else {
                    //黄色
                    viewHolder.itemView.findViewById<TextView>(R.id.tv_progress)
                        .setTextColor(resources.getColor(R.color.fontYellowDeep))
                }
                // Both dates go through DateUtil.convertDate with a year-month-day pattern in
                // Chinese units.
                viewHolder.itemView.findViewById<TextView>(R.id.tv_into_date).text =
                    DateUtil.convertDate(projects[position].intoDate, "yyyy年MM月dd日")
                viewHolder.itemView.findViewById<TextView>(R.id.tv_finish_date).text =
                    DateUtil.convertDate(projects[position].finishDate, "yyyy年MM月dd日")

                viewHolder.itemView.findViewById<TextView>(R.id.tv_address).text =
                    projects[position].province + " " + projects[position].city
                // Listeners are set anew on every bind and capture this bind's position. They
                // choose their target from the button text at click time, so they follow what the
                // bind last showed.
                viewHolder.itemView.findViewById<TextView>(R.id.tv_project_detail)
                    .setOnClickListener(object : CustomOnClickListener<Any>() {
                        override fun onCustomClick(v: View?) {
                            //项目详情或查看评价
                            if (viewHolder.itemView.findViewById<TextView>(R.id.tv_project_detail).text == "查看评价") {
                                startActivity(Intent(context, RateCompanyAndWorkersActivity::class.java).apply {
                                    putExtra("projectInfo", projects[position])
                                })
                            } else {
                                startActivity(Intent(context, MonitorProjectDetailActivity::class.java).apply {
                                    putExtra("projectName", projects[position].name)
                                    putExtra("projectID", projects[position].id)
                                    // hasComplain uses the same test as the complaint banner
                                    // further down: any complaint, or a locked value of y.
                                    putExtra("hasComplain",
                                              projects[position].complaintNum > 0 || projects[position].locked == "y"
                                    )
                                })
                            }
                        }
                    })
                viewHolder.itemView.findViewById<TextView>(R.id.tv_create_team)
                    .setOnClickListener(object : CustomOnClickListener<Any>() {
                        override fun onCustomClick(v: View?) {
                            // Covers both the 0.5 and the 0.99 alpha set for progress below 10.
                            if (viewHolder.itemView.findViewById<TextView>(R.id.tv_create_team).alpha < 1f) {//不可创建班组
                                return
                            }
                            // Each text maps to one screen. 创建班组 opens team creation, 管理班组 opens
                            // team info, and 查看班组 opens team info with onlySee true; any other
                            // text does nothing.
                            if (viewHolder.itemView.findViewById<TextView>(R.id.tv_create_team).text == "创建班组") {
                                startActivity(Intent(context, CreateTeamActivity::class.java).apply {
                                    putExtra("projectInfo", projects[position])
                                })
                            } else if (viewHolder.itemView.findViewById<TextView>(R.id.tv_create_team).text == "管理班组") {
                                startActivity(Intent(context, TeamInfoActivity::class.java).apply {
                                    putExtra("projectID", projects[position].id)
                                    putExtra("teamID", projects[position].teamID)
                                    putExtra("projectStatus", projects[position].status)
                                })
                            } else if (viewHolder.itemView.findViewById<TextView>(R.id.tv_create_team).text == "查看班组") {
                                startActivity(Intent(context, TeamInfoActivity::class.java).apply {
                                    putExtra("projectID", projects[position].id)
                                    putExtra("teamID", projects[position].teamID)
                                    putExtra("projectStatus", projects[position].status)
                                    putExtra("onlySee", true)
                                })
                            }
                        }
                    })
                viewHolder.itemView.findViewById<TextView>(R.id.tv_rate)
                    .setOnClickListener(object : CustomOnClickListener<Any>() {
                        override fun onCustomClick(v: View?) {
                            startActivity(Intent(context, RateCompanyAndWorkersActivity::class.java).apply {
                                putExtra("projectInfo", projects[position])
                            })
                        }
                    })
                // The banner is shown or hidden explicitly in both cases, so a recycled row never
                // keeps the previous project's complaint state.
                if (projects[position].complaintNum > 0 || projects[position].locked == "y") {
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.ll_has_complain)?.visibility = View.VISIBLE
                    viewHolder.itemView.findViewById<TextView>(R.id.tv_complain_tip)?.visibility = View.VISIBLE
                } else {
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.ll_has_complain)?.visibility = View.GONE
                    viewHolder.itemView.findViewById<TextView>(R.id.tv_complain_tip)?.visibility = View.GONE
                }
            }

            override fun getItemCount(): Int {
                return projects.size
            }
        }
    }

    private fun setListeners() {
        // Load-more asks for the next page without clearing; pull-to-refresh goes through refresh
        // and starts again from page one.
        rootView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getProjects()
            }
        })
        rootView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refresh()
            }
        })
    }

    /**
     * 获取项目
     */
    private fun getProjects() {
        // When the gate is closed, nothing is sent and both spinners are closed, since either
        // gesture may have opened one.
        if (canLoadMore) {
            canLoadMore = false
            MyProgressDialog.showMessage("")
            HttpUtil.post(
                "https://api.example:8082/api/worker/front/worker/program/workerLeader/list",
                monitorMatchProjectBean.jsonString, object : HttpCallBack<PagingResultBean<ProjectInfoResultBean>>() {
                    override fun onStatusOk(t: PagingResultBean<ProjectInfoResultBean>) {
                        super.onStatusOk(t)
                        // pageNum advances on every successful response, even an empty one. A full
                        // page opens the gate again. For example, with a page size of 10, 10 rows
                        // set canLoadMore true, while 7 rows or null rows leave it false and end
                        // paging until the next refresh.
                        monitorMatchProjectBean.pageNum++
                        if ((t.rows?.size ?: 0) >= monitorMatchProjectBean.pageSize) {
                            canLoadMore = true
                        }
                        t.rows?.let {
                            projects.addAll(it)
                            rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
                        }

                    }

                    override fun alwaysPerform() {
                        super.alwaysPerform()
                        // Both spinners are closed because the request may have come from
                        // pull-to-refresh, load-more or onResume.
                        stopLoadMore()
                        stopRefresh()
                        // With no rows at all, the empty view replaces the refresh layout, which
                        // also hides its pull gesture. The next reload then comes from onResume.
                        if (projects.size == 0) {//无数据
                            rootView?.findViewById<LinearLayout>(R.id.ll_no_data)?.visibility = View.VISIBLE
                            rootView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
                        } else {
                            rootView?.findViewById<LinearLayout>(R.id.ll_no_data)?.visibility = View.GONE
                            rootView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE
                        }
                    }
                }
            )
        } else {
            stopLoadMore()
            stopRefresh()
        }
    }

    private fun stopLoadMore() {
        rootView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
    }

    private fun stopRefresh() {
        rootView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
    }

    /**
     * 刷新
     */
    private fun refresh() {
        // Opens the gate again even if an earlier request left it closed. It then clears the list
        // and notifies at once, so the adapter never indexes rows that are gone.
        canLoadMore = true
        monitorMatchProjectBean.pageNum = 1
        projects.clear()
        rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
        MyProgressDialog.showMessage("")
        getProjects()
    }
}
