/*
 * Worker-side screen that, on creation, only sets its layout and holds no further logic of its
 * own.
 */
package com.pelriren.xinjianggong.worker.activity

import android.os.Bundle
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.xinjianggong.monitor.R

class WorkerMainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_worker_main)
    }
}
