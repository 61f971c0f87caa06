/*
 * Shows one team's worker summary over a dimmed background. On creation it styles the bars and
 * window, inflates the layout, wires the close icon and requests the team's analysis using the
 * teamID extra. When the response arrives, a posted block fills five count labels with the totals.
 * It then resizes two image bars so their widths compare working against resting workers.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.DensityUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.resultbeans.WorkersDataBriefResultBean

class WorkersDataBriefActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.white)
            .transparentNavigationBar()
            .statusBarDarkFont(true, 0.8f)
            .fullScreen(false)
            .init()
        // dimAmount 0.5 only takes effect together with FLAG_DIM_BEHIND, and the edited attributes
        // have to be written back to the window.
        val lp = window.attributes
        lp.dimAmount = 0.5f
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        getWindow().attributes = lp
        DensityUtil.scale(this, 375f)
        setContentView(R.layout.activity_workers_data_brief)
        setListeners()
        // A missing teamID extra falls back to 0, which is still sent as the path segment.
        getWorkersData(intent.getLongExtra("teamID", 0))
    }

    private fun setListeners() {
        findViewById<ImageView>(R.id.iv_finish).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View) {
                finish()
            }
        })
    }

    private fun getWorkersData(teamID: Long) {
        // Only onStatusOk is overridden here, so the views change on that callback alone.
        HttpUtil.get("https://api-001.example:8082/api/worker/front/workerteam/analyse/${teamID}", object : HttpCallBack<WorkersDataBriefResultBean>() {
            override fun onStatusOk(t: WorkersDataBriefResultBean) {
                super.onStatusOk(t)
                // Posting to the view runs the block on the UI thread, normally after layout has
                // given both bars measured widths, which the ratio code below reads.
                findViewById<ImageView>(R.id.iv_working).post {
                    findViewById<TextView>(R.id.tv_working_num).text = "${t.workNum}人"
                    findViewById<TextView>(R.id.tv_resting_num).text = "${t.sleepNum}人"
                    findViewById<TextView>(R.id.tv_working_num2).text = "${t.workNum}人"
                    findViewById<TextView>(R.id.tv_resting_num2).text = "${t.sleepNum}人"
                    findViewById<TextView>(R.id.tv_all_num).text = "${t.workerTotal}人"
                    // The casts require both bars to sit directly in a LinearLayout. The params
                    // are edited in place and reassigned at the end.
                    var workingParams = findViewById<ImageView>(R.id.iv_working).layoutParams as LinearLayout.LayoutParams
                    var restingParams = findViewById<ImageView>(R.id.iv_resting).layoutParams as LinearLayout.LayoutParams
                    // An empty count gets a placeholder image and a fixed 2dp width with no
                    // weight. If both counts are 0, both bars end at 2dp and no branch below
                    // changes them.
                    if (t.workNum == 0) {
                        findViewById<ImageView>(R.id.iv_working).setImageResource(R.drawable.view_workers_no_working)
                        workingParams.weight = 0f
                        workingParams.width = ConvertUtil.dp2px(2)
                    }
                    if (t.sleepNum == 0) {
                        findViewById<ImageView>(R.id.iv_resting).setImageResource(R.drawable.view_workers_no_rest)
                        restingParams.weight = 0f
                        restingParams.width = ConvertUtil.dp2px(2)
                    }
                    // The smaller bar is sized in proportion to the larger one, at least 2dp wide
                    if (t.workNum > t.sleepNum) {
                        findViewById<ImageView>(R.id.iv_working).setImageResource(R.drawable.view_workers_is_working_num)
                        if (t.sleepNum != 0) {
                            findViewById<ImageView>(R.id.iv_resting).setImageResource(R.drawable.view_workers_is_resting_num)
                            restingParams.weight = 0f
                            // Example: a 300px working bar with workNum 10 and sleepNum 3 gives
                            // 300*3/10 = 90px. The working bar keeps its layout weight.
                            restingParams.width = (findViewById<ImageView>(R.id.iv_working).width.toFloat() * t.sleepNum / t.workNum).toInt()
                            if (restingParams.width < ConvertUtil.dp2px(2)) {
                                restingParams.width = ConvertUtil.dp2px(2)
                            }
                        }
                    } else if (t.workNum < t.sleepNum) {
                        // Mirrors the branch above with the resting bar as the reference. Equal
                        // nonzero counts keep both layout weights.
                        findViewById<ImageView>(R.id.iv_resting).setImageResource(R.drawable.view_workers_is_resting_num)
                        if (t.workNum != 0) {
                            findViewById<ImageView>(R.id.iv_working).setImageResource(R.drawable.view_workers_is_working_num)
                            workingParams.weight = 0f
                            workingParams.width = (findViewById<ImageView>(R.id.iv_resting).width.toFloat() * t.workNum / t.sleepNum).toInt()
                            if (workingParams.width < ConvertUtil.dp2px(2)) {
                                workingParams.width = ConvertUtil.dp2px(2)
                            }
                        }
                    }
                    // Reassigning the edited params makes the width and weight changes take effect
                    // in a new layout.
                    findViewById<ImageView>(R.id.iv_working).layoutParams = workingParams
                    findViewById<ImageView>(R.id.iv_resting).layoutParams = restingParams
                }
            }
        })
    }
}
