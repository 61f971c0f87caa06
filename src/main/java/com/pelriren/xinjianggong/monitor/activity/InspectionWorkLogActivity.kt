/*
 * Shows a full-screen list of inspection failure records passed in through the launching intent,
 * each row giving the feedback time, the cause and the inspection submission time. onCreate copies
 * the records into the activity's own list and marks the first one selected, then builds the
 * RecyclerView, whose adapter reads that list directly. Tapping a row header expands that row's
 * fold section and collapses the one that was open, so at most one row is expanded. The close icon
 * finishes the activity.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gyf.immersionbar.ImmersionBar
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.resultbeans.InspectFailResultBean

import kotlinx.android.synthetic.main.activity_inspection_work_log.*
import kotlinx.android.synthetic.main.item_inspection_work_log.view.*

class InspectionWorkLogActivity : BaseActivity() {
    // Backing list for the adapter, filled once in onCreate before initView runs; each item's
    // select flag decides whether its row shows the fold section.
    private val inspectFails = ArrayList<InspectFailResultBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ImmersionBar.with(this)
            .transparentStatusBar()
            .init()

        setContentView(R.layout.activity_inspection_work_log)

        val inspectFailBeans =
            intent.getParcelableArrayListExtra<InspectFailResultBean>("inspectFails")

        // Only a non-empty extra marks item 0 selected, matching the adapter's selectPosition
        // starting at 0; with no extra the list stays empty and the adapter shows no rows.
        if (inspectFailBeans != null && inspectFailBeans.size > 0) {
            inspectFails.addAll(inspectFailBeans)
            inspectFails[0].select = true
        }

        // initView must come after setContentView and the list fill, since it touches the inflated
        // views and the adapter reads the list size.
        initView()
        setListeners()
    }

    private fun initView() {
        rv_inspection_work_log.addItemDecoration(
            RecyclerViewDivider(
                this,
                LinearLayoutManager.VERTICAL,
                ConvertUtil.dp2px(1),
                Color.WHITE,
                0
            )
        )

        rv_inspection_work_log.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // Index of the expanded row, starting at 0 to agree with the flag set on item 0 in
            // onCreate.
            private var selectPosition = 0

            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): RecyclerView.ViewHolder {

                return object :
                    RecyclerView.ViewHolder(
                        LayoutInflater.from(this@InspectionWorkLogActivity)
                            .inflate(R.layout.item_inspection_work_log, parent, false)
                    ) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                holder.itemView.iv_fold.setOnClickListener(object : CustomOnClickListener<Any>() {
                    override fun onCustomClick(view: View) {

                    }
                })

                holder.itemView.tv_create_date.text =
                    "反馈时间：" + inspectFails[position].createDate
                holder.itemView.tv_cause.text = inspectFails[position].cause
                holder.itemView.tv_inspect_date.text =
                    "提交验工时间：" + inspectFails[position].inspectDate

                // The select flag alone sets the expanded state, so each rebind after
                // notifyItemChanged redraws both the fold section and the arrow.
                if (inspectFails[position].select) {
                    holder.itemView.ll_fold.visibility = View.VISIBLE
                    holder.itemView.iv_fold.setImageResource(R.mipmap.icon_arrow_up_gray)
                } else {
                    holder.itemView.ll_fold.visibility = View.GONE
                    holder.itemView.iv_fold.setImageResource(R.mipmap.icon_arrow_down_gray)
                }

                holder.itemView.cl_header.setOnClickListener(object : CustomOnClickListener<Any>() {
                    override fun onCustomClick(view: View) {
                        // Tapping the row that is already open does nothing, so a row cannot be
                        // collapsed by its own header. Example: with row 0 open, tapping row 2
                        // sets row 2's flag, clears row 0's, refreshes both rows and stores 2.
                        if (selectPosition == position) {
                            return
                        }
                        inspectFails[position].select = true
                        // Flags change before the notify calls so the rebinds read the new state.
                        inspectFails[selectPosition].select = false
                        notifyItemChanged(selectPosition)
                        notifyItemChanged(position)
                        selectPosition = position
                    }
                })
            }

            override fun getItemCount(): Int {
                return inspectFails.size
            }
        }
    }

    private fun setListeners() {
        // The close icon simply ends the activity.
        iv_close.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View) {
                finish()
            }
        })
    }
}
