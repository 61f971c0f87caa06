/*
 * Shows a paged list of projects fetched by HTTP POST, with pull-to-refresh and load-more, and
 * opens a read-only detail screen for a tapped row. onCreate builds the adapter over newProjects,
 * wires the listeners, then calls refreshProjectList. That call resets the page to 1, empties the
 * list and calls getNewProjectList. Each successful response appends its rows, advances pageNum,
 * and allows another load only when the page came back full. alwaysPerform closes both the refresh
 * and load-more indicators after every request.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.PagingBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.PagingResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.ProjectInfoResultBean
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_new_project_list.*

class NewProjectListActivity : BaseActivity() {
    // Its pageNum is set to 1 by refreshProjectList and incremented after each successful
    // response, and its jsonString is the request body, so each request asks for the page after
    // the last one received.
    private var pagingBean: PagingBean = PagingBean()
    // Cleared after every successful response and set again only when that response fills a page;
    // refreshProjectList sets it back to true.
    private var canLoadMore = true
    // Backing list of the adapter: onBindViewHolder indexes it by position, so every change to it
    // is followed by a notify call.
    val newProjects = ArrayList<ProjectInfoResultBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_project_list)
        initView()
        setListeners()
        refreshProjectList()
    }

    private fun initView() {
        // Adds 10dp of transparent spacing between rows instead of a visible line.
        recyclerView.addItemDecoration(
            RecyclerViewDivider(
                this,
                RecyclerView.VERTICAL,
                ConvertUtil.dp2px(10),
                resources.getColor(R.color.transparent),
                0
            )
        )
        // Reads newProjects directly, so getItemCount is simply its current size.
        recyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                // The holder keeps no view references, so onBindViewHolder looks each view up by
                // id on every bind.
                return object : RecyclerView.ViewHolder(
                    LayoutInflater.from(this@NewProjectListActivity).inflate(
                        R.layout.item_project_brief_only_see,
                        parent,
                        false
                    )
                ) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // If the avatar fails to load, the default enterprise image is shown instead.
                Glide.with(this@NewProjectListActivity)
                    .load(newProjects[position].companyAvatar)
                    .error(R.mipmap.img_enterprise_touxiang)
                    .into(holder.itemView.findViewById<ImageView>(R.id.iv_enterprise_logo))
                holder.itemView.findViewById<TextView>(R.id.tv_project_name).text =
                    newProjects[position].name
                holder.itemView.findViewById<TextView>(R.id.tv_enterprise_name).text =
                    newProjects[position].companyName
                // The literal is on the left of ==, so any other recruitType value, including
                // null, shows the second icon.
                if ("包工" == newProjects[position].recruitType) {
                    holder.itemView.findViewById<ImageView>(R.id.iv_work_style).setImageResource(R.mipmap.icon_work_style_baogong)
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.iv_work_style).setImageResource(R.mipmap.icon_work_style_diangong)
                }
                holder.itemView.findViewById<TextView>(R.id.tv_into_date).text =
                    DateUtil.convertDate(newProjects[position].intoDate, "yyyy年MM月dd日")
                holder.itemView.findViewById<TextView>(R.id.tv_finish_date).text =
                    DateUtil.convertDate(newProjects[position].finishDate, "yyyy年MM月dd日")
                // Province and city joined by one space, e.g. "A" and "B" give "A B".
                val location: String =
                    newProjects[position].province + " " + newProjects[position].city
                holder.itemView.findViewById<TextView>(R.id.tv_location).text = location
                // The listener keeps the position from bind time and sends that row's id and name,
                // with onlySee true and canContact false.
                holder.itemView.findViewById<TextView>(R.id.tv_detail)
                    .setOnClickListener(object : CustomOnClickListener<Any?>() {
                        override fun onCustomClick(view: View) {
                            val intent =
                                Intent(this@NewProjectListActivity, MonitorProjectDetailActivity::class.java)
                            intent.putExtra("projectID", newProjects[position].id)
                            intent.putExtra("onlySee", true)
                            intent.putExtra("projectName", newProjects[position].name)
                            intent.putExtra("canContact", false)
                            startActivity(intent)
                        }
                    })
            }

            override fun getItemCount(): Int {
                return newProjects.size
            }
        }
    }

    private fun setListeners() {
        tv_match_setting_tip.setOnClickListener(object :
            CustomOnClickListener<Any?>() {
            override fun onCustomClick(view: View) {
                startActivity(
                    Intent(
                        this@NewProjectListActivity,
                        MonitorMatchSettingActivity::class.java
                    )
                )
            }
        })
        // Pull-down restarts from page 1 and discards the rows already shown.
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshProjectList()
            }
        })
        // Load-more requests whatever page pageNum currently holds.
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getNewProjectList()
            }
        })
    }

    private fun getNewProjectList() {
        // With no request to run, alwaysPerform will not be called, so both indicators are closed
        // here.
        if (!canLoadMore) {
            stopLoadMore()
            stopRefresh()
            return
        }
        HttpUtil.post(
            "https://api.example:8082/api/worker/front/worker/program/home/list",
            pagingBean.jsonString, object : HttpCallBack<PagingResultBean<ProjectInfoResultBean>>() {
                override fun onStatusOk(result: PagingResultBean<ProjectInfoResultBean>) {
                    super.onStatusOk(result)
                    // Example with pageSize 10: a response of 10 rows moves pageNum from 1 to 2
                    // and keeps canLoadMore true. A response of 7 rows leaves it false, so the
                    // next load-more only stops the spinner.
                    pagingBean.pageNum += 1
                    canLoadMore = false
                    // A null rows value leaves the list unchanged, but canLoadMore stays false,
                    // which ends paging.
                    if (result.rows != null) {
                        // a full page means there may be more to load
                        if (result.rows!!.size >= pagingBean.pageSize) {
                            canLoadMore = true
                        }
                        newProjects.addAll(result.rows!!)
                        recyclerView.adapter?.notifyDataSetChanged()
                    }
                }

                // Both indicators are finished here, so the spinner stops whether the request came
                // from a refresh or a load-more.
                override fun alwaysPerform() {
                    super.alwaysPerform()
                    stopLoadMore()
                    stopRefresh()
                }
            })
    }

    private fun stopLoadMore() {
        refreshLayout.finishLoadMore()
    }

    private fun stopRefresh() {
        refreshLayout.finishRefresh()
    }

    private fun refreshProjectList() {
        // The list is cleared and redrawn before the request is sent, so the screen empties at
        // once and the response lands in an empty list as page 1.
        canLoadMore = true
        pagingBean.pageNum = 1
        newProjects.clear()
        recyclerView.adapter?.notifyDataSetChanged()
        getNewProjectList()
    }
}
