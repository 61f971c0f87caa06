/*
 * Builds the appraisal screen's tabs from the logged-in role. A worker account gets one tab of
 * appraisals about itself. Any other role, including no account info, gets two tabs. A gray 10 dp
 * view is added through addMiddleView, and showMiddleView and hideMiddleView switch it.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.pelriren.baselibrary.activity.BaseFragmentActivity
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.xinjianggong.monitor.MyApplication
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.fragment.AppraiseMeFragment
import com.pelriren.xinjianggong.monitor.fragment.MyAppraiseFragment
import com.pelriren.xinjianggong.monitor.fragment.WorkerAppraisesFragment

/**
 * 评价：班组长看评价我的（企业）和我的评价（对企业、对工人）；工人看对自己的评价
 */
class MonitorAppraiseActivity : BaseFragmentActivity() {

    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()
    private lateinit var middleView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "评价"
        val accountInfo = MyApplication.accountInfo
        // A null accountInfo fails this check and falls to the two-tab branch; inside it,
        // accountInfo is non-null by smart cast.
        if (accountInfo?.roleType == "worker") {
            fragments.add(WorkerAppraisesFragment(true, accountInfo.id))
            titles.add("评价我的")
        } else {
            fragments.add(AppraiseMeFragment(false))
            fragments.add(MyAppraiseFragment())
            titles.add("评价我的")
            titles.add("我的评价")
        }
        // titles and fragments are filled in the same order, index for index, before initViewPager
        // reads them.
        initViewPager(titles, fragments)
        middleView = View(this)
        middleView.setBackgroundResource(R.color.bgGray)
        addMiddleView(middleView)
        // This needs addMiddleView to have given the view layout params; a new View has none, so
        // moving this line earlier would fail.
        middleView.layoutParams.height = ConvertUtil.dp2px(10)
    }

    /**
     * 列表有内容时显示中间的间隔
     */
    fun showMiddleView() {
        middleView.visibility = View.VISIBLE
    }

    /**
     * GONE also frees the spacer's 10 dp in the layout, unlike INVISIBLE.
     */
    fun hideMiddleView() {
        middleView.visibility = View.GONE
    }
}
