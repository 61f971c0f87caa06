/*
 * Hosts two invite pages in a ViewPager2 with matching tabs. One page is for inviting by phone
 * number and the other is for inviting from cooperating workers. The team ID and team detail from
 * the Intent are passed into both fragments.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.baselibrary.utils.DensityUtil
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.resultbeans.TeamDetailResultBean
import com.pelriren.xinjianggong.monitor.fragment.CooperateWorkersFragment
import com.pelriren.xinjianggong.monitor.fragment.InviteWorkerByPhoneFragment

class InviteWorkerActivity : BaseActivity() {
    private var teamID: Long = 0
    private var teamDetailResultBean: TeamDetailResultBean? = null
    private val tabNames = arrayOf("手机号邀请", "合作工人邀请")
    private var fragments = ArrayList<BaseFragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DensityUtil.scale(this, 375F)
        setContentView(R.layout.activity_invite_worker)
        teamID = intent.getLongExtra("teamID", 0)
        teamDetailResultBean = intent.getSerializableExtra("teamDetail") as TeamDetailResultBean?
        fragments.add(InviteWorkerByPhoneFragment(teamID, teamDetailResultBean))
        fragments.add(CooperateWorkersFragment(teamID, teamDetailResultBean))
        initView()
    }

    private fun initView() {
        val viewPager2 = findViewById<ViewPager2>(R.id.vp2_invite_worker)
        viewPager2.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = fragments.size
            // Returns the instances built in onCreate rather than new ones.
            override fun createFragment(position: Int): Fragment = fragments[position]
        }
        // Attach comes after the adapter is set, because TabLayoutMediator needs an adapter to
        // create one tab per page.
        TabLayoutMediator(findViewById(R.id.tb_invite_worker), findViewById(R.id.vp2_invite_worker),
            TabLayoutMediator.TabConfigurationStrategy { tab, position -> tab.text = tabNames[position] }).attach()
    }
}
