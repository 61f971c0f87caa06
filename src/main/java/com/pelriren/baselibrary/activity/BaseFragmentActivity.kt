package com.pelriren.baselibrary.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelriren.baselibrary.R
import com.pelriren.baselibrary.widget.CustomActionBar

/*标题栏 + TabLayout + ViewPager2 的页面*/
open class BaseFragmentActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_activity_fragment)
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        findViewById<CustomActionBar?>(R.id.base_action_bar)?.setTitle(title?.toString())
    }

    /*在 TabLayout 与页面之间加一个 View*/
    fun addMiddleView(view: View) {
        findViewById<LinearLayout>(R.id.base_ll_middle).addView(view)
    }

    /*titles 与 fragments 按下标对应*/
    fun initViewPager(titles: List<String>, fragments: List<Fragment>) {
        val viewPager = findViewById<ViewPager2>(R.id.base_view_pager)
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = fragments.size

            override fun createFragment(position: Int): Fragment = fragments[position]
        }
        TabLayoutMediator(findViewById<TabLayout>(R.id.base_tab_layout), viewPager) { tab, position ->
            tab.text = titles[position]
        }.attach()
    }

    /*切换到第 index 页*/
    fun changeFragment(index: Int) {
        findViewById<ViewPager2>(R.id.base_view_pager).currentItem = index
    }
}
