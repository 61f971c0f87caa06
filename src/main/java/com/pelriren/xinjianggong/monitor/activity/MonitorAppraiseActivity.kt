package com.pelriren.xinjianggong.monitor.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.xinjianggong.monitor.MyApplication
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.fragment.AppraiseMeFragment
import com.pelriren.xinjianggong.monitor.fragment.MyAppraiseFragment
import com.pelriren.xinjianggong.monitor.fragment.WorkerAppraisesFragment

/**
 * 评价：班组长看评价我的（企业）和我的评价（对企业、对工人）；工人看对自己的评价
 */
class MonitorAppraiseActivity : BaseActivity() {

    private val fragments = ArrayList<BaseFragment>()
    private val titles = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monitor_appraise)
        val accountInfo = MyApplication.accountInfo
        if (accountInfo?.roleType == "worker") {
            fragments.add(WorkerAppraisesFragment(true, accountInfo.id))
            titles.add("评价我的")
        } else {
            fragments.add(AppraiseMeFragment(false))
            fragments.add(MyAppraiseFragment())
            titles.add("评价我的")
            titles.add("我的评价")
        }
        val vp2 = findViewById<ViewPager2>(R.id.vp2_monitor_appraise)
        vp2.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = fragments.size

            override fun createFragment(position: Int): Fragment = fragments[position]
        }
        TabLayoutMediator(findViewById<TabLayout>(R.id.tbl_monitor_appraise), vp2) { tab, position ->
            tab.text = titles[position]
        }.attach()
    }

    /**
     * 列表有内容时显示中间的间隔
     */
    fun showMiddleView() {
        findViewById<View>(R.id.v_middle).visibility = View.VISIBLE
    }

    fun hideMiddleView() {
        findViewById<View>(R.id.v_middle).visibility = View.GONE
    }
}
