/*
 * Rating screen for one project, showing its company header above two swipeable tabs: one rates
 * the project company, the other rates workers. onCreate reads the project bean from the intent
 * and builds both fragments from it. It then calls initView, which fills the header and binds a
 * ViewPager2 to the prebuilt fragment list. TabLayoutMediator labels each tab from tabNames by the
 * same index.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.baselibrary.utils.DensityUtil
import com.pelriren.baselibrary.utils.StringUtil
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.resultbeans.ProjectInfoResultBean
import com.pelriren.xinjianggong.monitor.fragment.RateCompanyFragment
import com.pelriren.xinjianggong.monitor.fragment.RateWorkersFragment

/**
 * 监理-评价项目方和我的工人
 */
class RateCompanyAndWorkersActivity : BaseActivity() {
	private var projectInfo: ProjectInfoResultBean? = null
	/**
	 * Index order must match fragments: 0 is the company tab, 1 the workers tab.
	 */
	private val tabNames = arrayOf("评价项目方", "评价工人")
	private val fragments = ArrayList<BaseFragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
	    // Runs before setContentView so the layout inflates under the 375f scaling.
	    DensityUtil.scale(this, 375f)
        setContentView(R.layout.activity_rate_company_and_workers)

		// Without the extra, projectInfo stays null and both fragments still receive null.
		intent.getSerializableExtra("projectInfo")?.let {
			projectInfo = it as ProjectInfoResultBean
		}

	    // Filled before initView, since the adapter's item count reads this list.
	    fragments.add(RateCompanyFragment(projectInfo))
	    fragments.add(RateWorkersFragment(projectInfo))

	    initView()
    }

	/**
	 * 初始化View
	 */
	private fun initView() {
		// Prefers the nested company avatar and falls back to companyAvatar, with the enterprise
		// image shown if loading fails.
		if(!StringUtil.isEmpty(projectInfo?.company?.avatar)){
			Glide.with(this)
				.load(projectInfo?.company?.avatar)
				.error(R.mipmap.img_enterprise_touxiang)
				.into(findViewById<ImageView>(R.id.iv_head_portrait))
		}else{
			Glide.with(this)
				.load(projectInfo?.companyAvatar)
				.error(R.mipmap.img_enterprise_touxiang)
				.into(findViewById<ImageView>(R.id.iv_head_portrait))
		}
		findViewById<TextView>(R.id.tv_project_name).text = projectInfo?.name
		// Same fallback order for the company name: company.name first, then companyName.
		if (!StringUtil.isEmpty(projectInfo?.company?.name)) findViewById<TextView>(R.id.tv_company_name)
			.text = projectInfo?.company?.name
		else findViewById<TextView>(R.id.tv_company_name).text = projectInfo?.companyName

		findViewById<ViewPager2>(R.id.vp2_rate).adapter = object : FragmentStateAdapter(this@RateCompanyAndWorkersActivity) {
			override fun getItemCount() = fragments.size

			// Hands back the prebuilt instances instead of creating new fragments per call.
			override fun createFragment(position: Int) = fragments[position]

		}

		// attach links tab selection and pager swiping, labelling position 0 "评价项目方" and position
		// 1 "评价工人".
		TabLayoutMediator(findViewById(R.id.tl_rate), findViewById(R.id.vp2_rate),
			object : TabLayoutMediator.TabConfigurationStrategy{
				override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
					tab.text = tabNames[position]
				}

			}).attach()

	}
}
