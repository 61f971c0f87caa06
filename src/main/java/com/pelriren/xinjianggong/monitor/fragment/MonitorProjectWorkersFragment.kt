/*
 * Lists the workers a project needs in a RecyclerView, one row per WorkerInfoResultBean, showing
 * trade, headcount, settlement cycle and daily salary. refreshUI copies the bean's worker list
 * into workerInfoList and stores recruitType and secycle. The inline adapter reads these fragment
 * fields on every bind, so they must be updated before notifyDataSetChanged. initView runs inside
 * onCreateView, so the adapter exists before any refreshUI call can notify it.
 */
package com.pelriren.xinjianggong.monitor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.resultbeans.ProjectInfoResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.WorkerInfoResultBean

import java.util.ArrayList

class MonitorProjectWorkersFragment : BaseFragment() {

    /**
     * Read on every bind to show or hide each row's salary block. It is updated on every
     * refreshUI, even when the new worker list is empty.
     */
    private var recruitType: String? = null
    /**
     * Only updated when refreshUI receives a non-empty worker list. Otherwise it keeps its
     * previous value.
     */
    private var secycle: String? = null
    private var rootView: View? = null
    /**
     * The adapter's only data. It is cleared and refilled as a whole and is never changed item by
     * item.
     */
    private val workerInfoList = ArrayList<WorkerInfoResultBean>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_monitor_project_workers, container, false)
        initView()
        return rootView
    }

    /**
     * Attaches a 1dp divider in the divider color and an adapter that binds from the fragment's
     * fields.
     */
    private fun initView() {
        rootView?.findViewById<RecyclerView>(R.id.rv_workers_salary)?.addItemDecoration(
            RecyclerViewDivider(
                this.context,
                LinearLayoutManager.VERTICAL,
                ConvertUtil.dp2px(1),
                resources.getColor(R.color.divider)
            )
        )
        rootView?.findViewById<RecyclerView>(R.id.rv_workers_salary)?.adapter =
            object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): RecyclerView.ViewHolder {
                    // A ViewHolder with no fields of its own. Each bind looks views up again with
                    // findViewById.
                    return object :
                        RecyclerView.ViewHolder(
                            LayoutInflater.from(context)
                                .inflate(R.layout.item_worker_salary, parent, false)
                        ) {

                    }
                }

                override fun onBindViewHolder(
                    holder: RecyclerView.ViewHolder,
                    position: Int
                ) {
                    // INVISIBLE rather than GONE keeps the salary block's space, so rows keep the
                    // same layout whichever recruitment type is active.
                    if(recruitType=="点工"){
                        holder.itemView.findViewById<LinearLayout>(R.id.ll_salary).visibility=View.VISIBLE
                    }else{
                        holder.itemView.findViewById<LinearLayout>(R.id.ll_salary).visibility=View.INVISIBLE
                    }
                    holder.itemView.findViewById<TextView>(R.id.tv_worker_catalog_name).text =
                        workerInfoList[position].workerCatalogName
                    // For example, workerNum 5 gives "需5人".
                    holder.itemView.findViewById<TextView>(R.id.tv_work_num).text =
                        "需" + workerInfoList[position].workerNum + "人"
                    // "面议" and "项目完成" are shown unchanged. Any other value gets "结" appended, so
                    // "月" becomes "月结", and a null secycle becomes "null结".
                    if(secycle=="面议"||secycle=="项目完成"){
                        holder.itemView.findViewById<TextView>(R.id.tv_setime).text =
                            secycle

                    }else{
                        holder.itemView.findViewById<TextView>(R.id.tv_setime).text =
                            secycle + "结"

                    }

                    // "面议" is shown as is. Any other salary gets the unit appended, so "200"
                    // becomes "200元/人/日".
                    if(workerInfoList[position].salary=="面议"){
                        holder.itemView.findViewById<TextView>(R.id.tv_salary).text =
                            workerInfoList[position].salary

                    }else{
                        holder.itemView.findViewById<TextView>(R.id.tv_salary).text =
                            workerInfoList[position].salary+"元/人/日"
                    }
                }

                override fun getItemCount(): Int {
                    return workerInfoList.size
                }

            }

    }

    override fun refreshUI(refreshData: Any?) {
        super.refreshUI(refreshData)
        refreshData?.let {
            (refreshData as ProjectInfoResultBean).let { bean ->
                recruitType= bean.programPlan?.recruitType
                // A null or empty list leaves the old rows and secycle in place, while recruitType
                // has already been changed above.
                if (bean.programWorkerList != null && bean.programWorkerList!!.size > 0) {
                    workerInfoList.clear()
                    workerInfoList.addAll(bean.programWorkerList!!)
                    secycle=bean.programPlan?.secycle
                    // Rebinds every row, so the new recruitType and secycle also reach rows that
                    // are already on screen.
                    rootView?.findViewById<RecyclerView>(R.id.rv_workers_salary)?.adapter?.notifyDataSetChanged()
                }
            }
        }
    }
}
