/*
 * Shows violation records in two tabs by passing a title list and a fragment list to the base
 * class's initViewPager. The two lists pair up by position, so each title is shown over the
 * fragment at the same index.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.os.Bundle
import com.pelriren.baselibrary.activity.BaseFragmentActivity
import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.xinjianggong.monitor.fragment.IllegalRecordCancelFragment
import com.pelriren.xinjianggong.monitor.fragment.IllegalRecordEstablishFragment

/**
 * 违规记录Activity
 */
class IllegalRecordActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("违规记录")
        initViewPager(
            listOf("已成立", "已撤销"),
            listOf<BaseFragment>(IllegalRecordEstablishFragment(), IllegalRecordCancelFragment())
        )
    }

}
