/*
 * Shows two project list pages in a ViewPager2 with a TabLayout above it. Both pages are
 * MonitorProjectProgressingListFragment instances built once, when this fragment object is
 * constructed, and kept in an array. The adapter hands them out by index, and TabLayoutMediator
 * labels each tab from tabNames at the same index.
 */
package com.pelriren.xinjianggong.monitor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.xinjianggong.monitor.R

class MonitorWorkFragment : BaseFragment() {

    private var rootView: View? = null
    /**
     * Labels must match fragments in order and count, because the mediator reads this array by
     * page position for every tab.
     */
    private var tabNames = arrayOf("进行中", "已完成")
    /**
     * createFragment returns these same stored instances rather than building new ones.
     */
    private var fragments = arrayOf(
            MonitorProjectProgressingListFragment(15),
            MonitorProjectProgressingListFragment(11)
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_monitor_work, container, false)
        initView()
        return rootView
    }

    private fun initView() {
        // The adapter is set here, before the mediator below is attached, because
        // TabLayoutMediator.attach throws when the ViewPager2 has no adapter yet.
        rootView?.apply {
            findViewById<ViewPager2>(R.id.vp2_work)?.apply {
                adapter = object : FragmentStateAdapter(this@MonitorWorkFragment) {

                    override fun getItemCount(): Int {
                        return fragments.size
                    }

                    override fun createFragment(position: Int): Fragment {
                        return fragments[position]
                    }
                }
            }
            findViewById<TabLayout>(R.id.tb_work)?.also { tabLayout ->
                findViewById<ViewPager2>(R.id.vp2_work)?.also { viewpager2 ->
                    TabLayoutMediator(tabLayout, viewpager2, object : TabLayoutMediator.TabConfigurationStrategy {
                        override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                            tab.text = tabNames[position]
                        }
                    }).attach()
                }
            }
        }
    }
}
