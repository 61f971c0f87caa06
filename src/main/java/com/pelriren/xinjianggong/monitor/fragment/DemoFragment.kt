/*
 * Shows a screen with a logout control and, once the fragment is created, posts the JSON of a
 * MatchingProjectBean through HttpUtil; the success callback only defers to the HttpCallBack base.
 */
package com.pelriren.xinjianggong.monitor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.MatchingProjectBean
import com.pelriren.xinjianggong.monitor.utils.AccountUtil

class DemoFragment :BaseFragment() {

    /**
     * Built once per fragment instance; its jsonString is the request body sent by getProjects.
     */
    val matchingProjectBean = MatchingProjectBean()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The request starts in onCreate, before onCreateView, so it never touches the view.
        getProjects()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =inflater.inflate(R.layout.fragment_demo, container, false)

        // The click arrives through CustomOnClickListener's onCustomClick, which calls
        // AccountUtil.logout.
        view.findViewById<TextView>(R.id.tv_logout).setOnClickListener (object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                AccountUtil.logout()
            }
        } )
        return view
    }

    private fun getProjects() {
        HttpUtil.post("https://api-server.example:8082/api/worker/front/worker/program/home/list", matchingProjectBean.jsonString, object : HttpCallBack<Any>() {
            override fun onStatusOk(t: Any?) {
                super.onStatusOk(t)
            }
        });
    }
}
