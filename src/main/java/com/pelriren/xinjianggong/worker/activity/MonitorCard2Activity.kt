/*
 * Shows one team leader's card: a header filled from a detail request, and a three-tab pager with
 * info, experience and rating pages. The leader id arrives as the monitorID extra. It builds the
 * request path and is handed to the two pages that take it. The fragments list is shared by the
 * pager adapter, which hands out those same instances, and by the request callback, which pushes
 * the result into every page through refreshUI. onCreate fills the list before initView, because
 * the adapter reads its size.
 */
package com.pelriren.xinjianggong.worker.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.utils.DensityUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.ImmersionBarUtil
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.resultbeans.MonitorCardInfoResultBean
import com.pelriren.xinjianggong.worker.fragments.MonitorCardInfoFragment
import com.pelriren.xinjianggong.worker.fragments.MonitorExperienceFragment
import com.pelriren.xinjianggong.worker.fragments.RateMonitorListFragment

class MonitorCard2Activity : BaseActivity() {
    private var monitorID: Long = 0
    /**
     * Titles are matched to fragments by position, so this array and the fragments list must keep
     * the same order and length.
     */
    private val tabNames: Array<String> = arrayOf("班组信息", "施工经历", "评价记录")
    /**
     * Starts with only the info page; the other two take monitorID and are appended in onCreate.
     */
    private val fragments =
        arrayListOf<BaseFragment>(MonitorCardInfoFragment())


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        DensityUtil.scale(this, 375f)
        setContentView(R.layout.activity_monitor_card2)
        ImmersionBarUtil.setWhiteBgDarkBar(this)
        // Defaults to 0 when the extra is missing, and that 0 then goes into both fragments and
        // the request path.
        monitorID = intent.getLongExtra("monitorID", 0)
        fragments.add(MonitorExperienceFragment(monitorID))
        fragments.add(RateMonitorListFragment(monitorID))
        initView()
        getCardInfo()
    }

    private fun getCardInfo() {
        HttpUtil.get(
            "https://androidcapi-001.example:8082/api/worker/front/workercard/leader/id/detail/" + monitorID,
            object : HttpCallBack<MonitorCardInfoResultBean>() {
                override fun onStatusOk(resultBean: MonitorCardInfoResultBean) {
                    super.onStatusOk(resultBean)
                    Glide.with(this@MonitorCard2Activity).load(resultBean.workerLeaderAvatar)
                        .error(R.mipmap.icon_monitor_head_logo).into(
                            findViewById<ImageView>(R.id.iv_monitor_logo)
                        )
                    findViewById<TextView>(R.id.tv_monitor_name).text =
                        resultBean.workerLeaderName+"班组"
                    findViewById<TextView>(R.id.tv_monitor_name2).text =
                        "班组长 ${resultBean.workerLeaderName}"
                    // Only a "y" status reveals the badge; any other value leaves the badge's
                    // visibility as the layout set it.
                    if (resultBean.verifyStatus=="y")
                    findViewById<TextView>(R.id.tv_verify_status).visibility=View.VISIBLE
                    // Adds the score suffix to the rate's string form.
                    findViewById<TextView>(R.id.tv_rate).text =
                        resultBean.rate.toString() + "分"
                    findViewById<TextView>(R.id.tv_introduce).text =
                        resultBean.accpetRemark
                    // Every page receives the whole result, including the two pages that were
                    // built with only the id.
                    fragments.forEach {
                        it.refreshUI(resultBean)
                    }
                }

            }
        )
    }

    private fun initView() {
        findViewById<ViewPager2>(R.id.vp2_monitor).setAdapter(object :
            FragmentStateAdapter(this@MonitorCard2Activity) {
            override fun createFragment(position: Int): Fragment {
                // Returns the stored instance rather than a new one, so the refreshUI calls in
                // getCardInfo reach the pages the pager shows.
                return fragments[position]
            }

            override fun getItemCount(): Int {
                return fragments.size
            }
        }
        )
        // Links the tabs to the pager. The adapter is set just above, before attach() is called
        // here.
        TabLayoutMediator(
            findViewById(R.id.tbl_monitor),
            findViewById(R.id.vp2_monitor),
            object : TabLayoutMediator.TabConfigurationStrategy {
                override fun onConfigureTab(
                    tab: TabLayout.Tab,
                    position: Int
                ) { //用来配置tab
                    tab.text = tabNames[position]
                }
            }).attach()
    }

}
