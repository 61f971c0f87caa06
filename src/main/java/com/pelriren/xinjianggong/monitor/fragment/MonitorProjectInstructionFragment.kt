/*
 * Shows a project's basic details by copying fields of the ProjectInfoResultBean given to
 * refreshUI into text views of the inflated layout. The full address appears only when the
 * account's verifyStatus is "y". onCreateView must run before refreshUI, because the views are
 * found through rootView.
 */
package com.pelriren.xinjianggong.monitor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.xinjianggong.monitor.MyApplication
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.resultbeans.ProjectInfoResultBean

class MonitorProjectInstructionFragment : BaseFragment() {

    /**
     * Holds the inflated layout so refreshUI can find its text views. It stays null until
     * onCreateView runs, and while it is null every lookup in refreshUI yields null and nothing is
     * written.
     */
    private var rootView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView =
            inflater.inflate(R.layout.fragment_monitor_project_instruction, container, false)
        return rootView
    }

    override fun refreshUI(refreshData: Any?) {
        super.refreshUI(refreshData)
        // A null refreshData leaves the screen unchanged. Any other non-null type fails the cast
        // with a ClassCastException, so callers must pass a ProjectInfoResultBean.
        refreshData?.let {
            (refreshData as ProjectInfoResultBean).let { bean ->
                rootView?.findViewById<TextView>(R.id.tv_project_name)?.let {
                    it.text = bean.name
                }
                rootView?.findViewById<TextView>(R.id.tv_construction)?.let {
                    it.text = bean.construction
                }
                rootView?.findViewById<TextView>(R.id.tv_location)?.let {
                    it.text = bean.city
                }
                // The full address is only shown to verified accounts
                if (MyApplication.accountInfo?.verifyStatus == "y") {
                    rootView?.findViewById<TextView?>(R.id.tv_address)?.let {
                        it.text = bean.address
                    }
                } else {
                    // This branch runs when accountInfo is null or verifyStatus is anything but
                    // exactly "y", including other casing. The address is then replaced by a fixed
                    // mask.
                    rootView?.findViewById<TextView?>(R.id.tv_address)?.let {
                        it.text = "******"
                    }
                }
                rootView?.findViewById<TextView?>(R.id.tv_descript)?.let {
                    it.text = bean.descript
                }
                rootView?.findViewById<TextView?>(R.id.tv_remark)?.let {
                    it.text = bean.remark
                }

            }
        }

    }

}
