/*
 * Lets the user type a team notice and publish it, then closes on success so the calling team
 * screen reloads its notice in onResume.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.StringUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.baselibrary.widget.InputView
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.PublishNoticeBean

class TeamPublishNoticeActivity : BaseActivity() {

    /**
     * Reused for every publish tap; its team ID and content are overwritten from the intent and
     * the input view before each post.
     */
    val publishNoticeBean = PublishNoticeBean()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_publish_notice)
        setListeners()
    }

    private fun setListeners() {
        findViewById<InputView>(R.id.input_view_publish).setPostBtn(findViewById(R.id.tv_publish))

        findViewById<TextView>(R.id.tv_publish).setOnClickListener(object :
            CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View) {
                // The team ID is read at tap time and falls back to 0 if the extra is missing.
                publishNoticeBean.teamID = intent.getLongExtra("teamID", 0)
                publishNoticeBean.content = findViewById<InputView>(R.id.input_view_publish).content
                // Empty content shows a toast and returns before any request is sent.
                if (StringUtil.isEmpty(publishNoticeBean.content)) {
                    ToastUtil.showShort("请先填写公告内容")
                    return
                }

                HttpUtil.post(
                    "https://api.example:8082/api/worker/front/workerteampopup/add",
                    publishNoticeBean.jsonString,
                    object : HttpCallBack<Any>() {
                        // Only the success status matters here, so the response body is ignored.
                        // After the toast, the activity finishes and returns to the caller.
                        override fun onlyStatusOk() {
                            super.onlyStatusOk()
                            ToastUtil.showMiddleToast("发布成功")
                            this@TeamPublishNoticeActivity.finish()
                        }
                    })
            }
        })

    }
}
