/*
 * Shows one worker's card, driven by the worker ID taken from the launching intent. That ID feeds
 * both the appraisal tab and a GET request whose result fills the header views and a list of work
 * categories. onCreate builds the two tab fragments first, then initView binds them to the pager
 * and tab strip, then getWorkerCardInfo fetches the detail. On success, the introduction and
 * certificate list are pushed into the first fragment, so the fragment list must already hold the
 * instances the pager shows.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.WorkerCardInfoBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.WorkerCardInfoResultBean
import com.pelriren.xinjianggong.monitor.fragment.WorkerAppraisesFragment
import com.pelriren.xinjianggong.monitor.fragment.WorkerInfoFragment
import kotlinx.android.synthetic.main.activity_worker_card_info.*
import kotlinx.android.synthetic.main.item_work_category.view.*

class WorkerCardInfoActivity : BaseActivity() {

    // Defaults to 0 when the intent carries no workerID extra; it is used in the request URL and
    // handed to the appraisal fragment.
    private var workerID: Long = 0
    private var teamID: Long = 0
    private var workerCardInfoBean = WorkerCardInfoBean()
    // Tab labels are matched to fragments by index, so their order must follow the order in which
    // fragments are added in onCreate.
    private val tabNames = arrayOf("个人展示", "评价记录")
    // Filled in onCreate before initView, because the pager adapter reads its size and entries
    // directly from this list.
    val fragments = ArrayList<BaseFragment>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_worker_card_info)
        workerID = intent.getLongExtra("workerID", 0)
        teamID = intent.getLongExtra("teamID", 0)
        workerCardInfoBean.id = workerID
        fragments.add(WorkerInfoFragment())
        fragments.add(WorkerAppraisesFragment(false, workerID))
        initView()
        getWorkerCardInfo()
    }

    private fun initView() {
        // The adapter hands out the stored instances rather than new ones, so later refreshUI
        // calls on fragments[0] reach the fragment the pager holds.
        vp2_worker.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = fragments.size
            override fun createFragment(position: Int) = fragments[position]
        }
        TabLayoutMediator(tbl_worker, vp2_worker) { tab, i ->
            tab.text = tabNames[i]
        }.attach()
    }

    private fun getWorkerCardInfo() {
        HttpUtil.get(
            "https://api.example:8082/api/worker/front/workercard/worker/id/detail/" + workerID,
            object : HttpCallBack<WorkerCardInfoResultBean>() {

                override fun onStatusOk(t: WorkerCardInfoResultBean) {
                    super.onStatusOk(t)

                    tv_worker_name.text = t.workerName
                    tv_rate.text = "${t.rate}分"
                    tv_phone.text = t.phone
                    tv_seniority.text = "${t.seniority}年"
                    tv_covered_area.text = t.coveredArea
                    // Categories arrive as one comma-separated string; for example "A,B" becomes
                    // two list rows, while a null field leaves list null.
                    val list = t.workerCatalogNames?.split(",")
                    // A 10dp vertical divider and a 15dp horizontal divider space the category
                    // items.
                    rv_work_categories.addItemDecoration(
                        RecyclerViewDivider(
                            this@WorkerCardInfoActivity,
                            RecyclerView.VERTICAL,
                            ConvertUtil.dp2px(10),
                            0,
                            0
                        )
                    )
                    rv_work_categories.addItemDecoration(
                        RecyclerViewDivider(
                            this@WorkerCardInfoActivity,
                            RecyclerView.HORIZONTAL,
                            ConvertUtil.dp2px(15),
                            0,
                            0
                        )
                    )
                    rv_work_categories.adapter =
                        object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                            override fun onCreateViewHolder(
                                parent: ViewGroup,
                                viewType: Int
                            ): RecyclerView.ViewHolder {
                                val itemView =
                                    LayoutInflater.from(this@WorkerCardInfoActivity).inflate(
                                        R.layout.item_work_category,
                                        parent,
                                        false
                                    )
                                return object : RecyclerView.ViewHolder(itemView) {}
                            }

                            override fun onBindViewHolder(
                                holder: RecyclerView.ViewHolder,
                                position: Int
                            ) {
                                // The !! cannot fail here, since getItemCount reports zero items
                                // when list is null, so no row is ever bound.
                                holder.itemView.tv_work_category_name.text = list!![position]
                            }

                            override fun getItemCount(): Int {
                                return if (list != null) list.size else 0
                            }
                        }

                    // The first fragment is refreshed twice, first with the introduction text and
                    // then with the certificate list; both go through the same refreshUI entry
                    // point.
                    fragments[0].refreshUI(t.introduce)
                    fragments[0].refreshUI(t.workerCertList)

                }

            })
    }
}
