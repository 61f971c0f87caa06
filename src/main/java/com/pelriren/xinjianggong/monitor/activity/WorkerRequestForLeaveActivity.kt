/*
 * Shows one team's worker leave requests in two tabs, pending and handled. It uses the tab pager
 * that BaseFragmentActivity builds from the names and fragments passed to initViewPager.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.pelriren.baselibrary.activity.BaseFragmentActivity
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.DensityUtil
import com.pelriren.xinjianggong.monitor.fragment.WorkerRequestForLeaveOperatedFragment
import com.pelriren.xinjianggong.monitor.fragment.WorkerRequestForLeaveOperatingFragment

class WorkerRequestForLeaveActivity : BaseFragmentActivity() {

    private var teamID: Long = 0
    private val tabNames = arrayListOf("未处理", "已处理")
    private val fragments = ArrayList<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scaling is set up before the spacer view below is sized with dp2px.
        DensityUtil.scale(this, 375f)
        setTitle("请假申请")
        val v = View(this)
        v.layoutParams = RelativeLayout.LayoutParams(ConvertUtil.dp2px(375), ConvertUtil.dp2px(10))
        addMiddleView(v)
        // Defaults to 0 when the extra is missing; both fragments receive the same team ID.
        teamID = intent.getLongExtra("teamID", 0)
        fragments.add(WorkerRequestForLeaveOperatingFragment(teamID))
        fragments.add(WorkerRequestForLeaveOperatedFragment(teamID))
        initViewPager(tabNames, fragments)
    }

    /**
     * Switches to index 1, the handled tab, since the pending fragment is added first.
     */
    fun gotoRecords() {
        changeFragment(1)
    }

}
