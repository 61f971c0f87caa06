package com.pelriren.xinjianggong.monitor.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.xinjianggong.monitor.R

/**
 * 消息详情：显示 "content"，传了 "title" 时一并显示
 */
class MessageDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_detail)
        findViewById<TextView>(R.id.tv_content).text = intent.getStringExtra("content")
        intent.getStringExtra("title")?.let {
            findViewById<TextView>(R.id.tv_title).text = it
            findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
        }
    }
}
