/*
 * Shows company and worker appraisal pages in a ViewPager2, switched either by two TextViews used
 * as toggle buttons or by swiping. The chosen button is disabled with white text and the other is
 * enabled in gray. No field stores the selection, so it lives only in those views. onCreateView
 * inflates the layout, then initView fills the page list and sets the adapter, then setListeners
 * wires the buttons and a page callback that keeps the buttons in step with swipes.
 */
package com.pelriren.xinjianggong.monitor.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.xinjianggong.monitor.R

class MyAppraiseFragment : BaseFragment() {

    private var rootView: View? = null
    /**
     * Backing list for the adapter, which reads its size and items only when the pager asks for
     * them. Index 0 is the company page and index 1 the worker page.
     */
    private var fragments = ArrayList<BaseFragment>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_my_appraise, container, false)
        initView()
        // Runs after initView, so the buttons and the callback act on a pager that already has
        // both pages.
        setListeners()
        return rootView
    }

    private fun initView() {
        // The order of these two adds fixes the page indices that the click handlers and
        // onPageSelected rely on. A view made again gets two new pages, not two more.
        fragments.clear()
        fragments.add(MonitorAppraiseCompanyFragment())
        fragments.add(MonitorAppraiseWorkerFragment())
        rootView?.apply {
            findViewById<ViewPager2>(R.id.vp2_appraise)?.apply {
                adapter = object : FragmentStateAdapter(this@MyAppraiseFragment) {
                    override fun getItemCount(): Int {
                        return fragments.size
                    }

                    override fun createFragment(position: Int): Fragment {
                        return fragments[position]
                    }
                }
            }
        }
    }

    private fun setListeners() {
        rootView?.apply {
            // Company button: sets the selected look directly, then moves to page 0. If the pager
            // was on page 1, the move also fires onPageSelected, which writes the same state
            // again. If it was already on page 0, only these direct writes apply.
            findViewById<TextView>(R.id.tv_company_appraises)?.setOnClickListener(object : CustomOnClickListener<Any?>() {
                override fun onCustomClick(view: View?) {
                    this@MyAppraiseFragment.rootView?.findViewById<TextView>(R.id.tv_company_appraises)?.isEnabled = false
                    this@MyAppraiseFragment.rootView?.findViewById<TextView>(R.id.tv_worker_appraises)?.isEnabled = true
                    this@MyAppraiseFragment.rootView?.findViewById<TextView>(R.id.tv_company_appraises)?.setTextColor(Color.WHITE)
                    this@MyAppraiseFragment.rootView?.findViewById<TextView>(R.id.tv_worker_appraises)?.setTextColor(this@MyAppraiseFragment.resources.getColor(R.color.fontGray999))
                    this@MyAppraiseFragment.rootView?.findViewById<ViewPager2>(R.id.vp2_appraise)?.setCurrentItem(0)
                }
            })
            // Worker button: mirror of the company handler, selecting page 1.
            findViewById<TextView>(R.id.tv_worker_appraises)?.setOnClickListener(object : CustomOnClickListener<Any?>() {
                override fun onCustomClick(view: View?) {
                    this@MyAppraiseFragment.rootView?.findViewById<TextView>(R.id.tv_company_appraises)?.isEnabled = true
                    this@MyAppraiseFragment.rootView?.findViewById<TextView>(R.id.tv_worker_appraises)?.isEnabled = false
                    this@MyAppraiseFragment.rootView?.findViewById<TextView>(R.id.tv_company_appraises)?.setTextColor(this@MyAppraiseFragment.resources.getColor(R.color.fontGray999))
                    this@MyAppraiseFragment.rootView?.findViewById<TextView>(R.id.tv_worker_appraises)?.setTextColor(Color.WHITE)
                    this@MyAppraiseFragment.rootView?.findViewById<ViewPager2>(R.id.vp2_appraise)?.setCurrentItem(1)
                }
            })

            // Keeps the buttons in step when the user swipes instead of tapping.
            findViewById<ViewPager2>(R.id.vp2_appraise)?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Reads currentItem rather than the position argument, and any page other than
                    // 0 takes the worker branch. For example, with currentItem 1 the company
                    // button becomes enabled and gray, and the worker button becomes disabled and
                    // white. If rootView is null the comparison is false, and every call in the
                    // else branch is skipped by the null-safe lookups.
                    if (this@MyAppraiseFragment.rootView?.findViewById<ViewPager2>(R.id.vp2_appraise)?.currentItem == 0) {
                        this@MyAppraiseFragment.rootView?.findViewById<TextView>(R.id.tv_company_appraises)?.isEnabled = false
                        this@MyAppraiseFragment.rootView?.findViewById<TextView>(R.id.tv_worker_appraises)?.isEnabled = true
                        this@MyAppraiseFragment.rootView?.findViewById<TextView>(R.id.tv_company_appraises)?.setTextColor(Color.WHITE)
                        this@MyAppraiseFragment.rootView?.findViewById<TextView>(R.id.tv_worker_appraises)?.setTextColor(this@MyAppraiseFragment.resources.getColor(R.color.fontGray999))
                    } else {
                        this@MyAppraiseFragment.rootView?.findViewById<TextView>(R.id.tv_company_appraises)?.isEnabled = true
                        this@MyAppraiseFragment.rootView?.findViewById<TextView>(R.id.tv_worker_appraises)?.isEnabled = false
                        this@MyAppraiseFragment.rootView?.findViewById<TextView>(R.id.tv_company_appraises)?.setTextColor(this@MyAppraiseFragment.resources.getColor(R.color.fontGray999))
                        this@MyAppraiseFragment.rootView?.findViewById<TextView>(R.id.tv_worker_appraises)?.setTextColor(Color.WHITE)
                    }

                }

            })
        }
    }

    private fun getAppraises() {

    }

    private fun stopRefresh() {

    }

    private fun stopLoadMore() {

    }

    private fun refresh() {

    }

}
