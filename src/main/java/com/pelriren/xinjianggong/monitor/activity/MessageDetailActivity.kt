/*
 * Shows the string extra "content" from the starting intent in one text view; nothing else is
 * loaded.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.os.Bundle
import android.widget.TextView
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.xinjianggong.monitor.R

/**
 * 消息详情：显示 "content"
 */
class MessageDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_detail)
        // If the intent has no "content" extra, null is set and the view shows empty text.
        findViewById<TextView>(R.id.tv_content).text = intent.getStringExtra("content")
    }
}
