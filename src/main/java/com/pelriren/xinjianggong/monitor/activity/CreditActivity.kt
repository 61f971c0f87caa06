/*
 * Shows the current account's credit summary from the shared accountInfo and hosts three record
 * lists in a ViewPager2 linked to a TabLayout. onCreate builds the pager and tabs before initView
 * and setListeners fill the rest of the layout. changeBadge relies on the tabs that the attached
 * mediator creates, each of which gets a hidden badge. The deposit row opens MarginRecordActivity,
 * and the tip icon shows a scrollable dialog through DialogUtil.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.widget.DialogUtil
import com.pelriren.xinjianggong.monitor.MyApplication.Companion.accountInfo
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.fragment.ComplaintMeFragment
import com.pelriren.xinjianggong.monitor.fragment.IllegalRecordAllFragment
import com.pelriren.xinjianggong.monitor.fragment.MyComplaintFragment
import com.pelriren.xinjianggong.monitor.utils.AccountUtil
import kotlinx.android.synthetic.main.activity_credit.*
import kotlin.math.ceil
import kotlin.math.floor

class CreditActivity : BaseActivity() {
    /**
     * Built once per activity instance; the order must match titles, because page i shows
     * fragments[i] and tab i is labelled titles[i].
     */
    private val fragments = arrayListOf<BaseFragment>(
        MyComplaintFragment(),
        ComplaintMeFragment(),
        IllegalRecordAllFragment()
    )
    private val titles = arrayListOf("查看发起投诉", "查看被投诉", "查看违规")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_credit)
        // With three pages and a limit of 2 on each side, every page stays created whichever one
        // is shown.
        vp2_credit.offscreenPageLimit = 2
        vp2_credit.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = fragments.size
            // Returns the prebuilt instance at that index rather than creating a new fragment.
            override fun createFragment(position: Int): Fragment =
                fragments[position]
        }

        TabLayoutMediator(tbl_credit, vp2_credit, TabLayoutMediator.TabConfigurationStrategy { tab: TabLayout.Tab, i: Int ->
            tab.text = titles[i]
            val badge = tab.orCreateBadge
            badge.badgeGravity = BadgeDrawable.TOP_END
            // With one character and text the same red as the background, the badge acts as a
            // plain marker, and changeBadge is what makes it visible.
            badge.maxCharacterCount = 1
            badge.backgroundColor = resources.getColor(R.color.bgRed)
            badge.badgeTextColor = resources.getColor(R.color.bgRed)
            badge.isVisible = false
        }).attach()
        initView()
        setListeners()
    }


    private fun initView() {
        try {
            // If the colour string is null or malformed, parseColor throws and the catch sets the
            // default status text in blue instead.
            tv_cancel_match.text = accountInfo?.cancelMatchRecordStatus
            tv_cancel_match.setTextColor(Color.parseColor(accountInfo?.cancelMatchRecordColor))
        } catch (e: Exception) {
            tv_cancel_match.text = "记录良好"
            tv_cancel_match.setTextColor(resources.getColor(R.color.fontBlue))
        }
        tv_rate.text = accountInfo?.rate.toString()
        // Whole ratings are shown as-is, fractional ones as the lower whole value plus 0.3
        if (ceil(accountInfo?.rate!!.toDouble()) == floor(accountInfo!!.rate!!.toDouble())) {
            // For example, a rate of 4.0 gives ceil 4 and floor 4, so the bar shows 4.
            carb_credit.rating = accountInfo!!.rate!!
        } else {
            // For example, a rate of 3.7 gives floor 3, so the bar shows 3.3.
            carb_credit.rating = (floor(accountInfo!!.rate!!.toDouble()) + 0.3).toFloat()
        }
        // Exactly one of the normal and abnormal labels is visible, chosen by
        // AccountUtil.depositStatusOK.
        if (AccountUtil.depositStatusOK(accountInfo)) {
            tv_normal.visibility = View.VISIBLE
            tv_abnormal.visibility = View.GONE
        } else {
            tv_normal.visibility = View.GONE
            tv_abnormal.visibility = View.VISIBLE
        }
        val black = resources.getColor(R.color.fontBlack)
        val red = resources.getColor(R.color.fontRed2)
        tv_against_times.text = accountInfo?.againstNum.toString()
        tv_complain_times.text = accountInfo?.complaintNum.toString()
        // Any count above zero is shown in red and zero in black; accountInfo and both counts must
        // be non-null here.
        if (accountInfo?.againstNum!! > 0) {
            tv_against_times.setTextColor(red)
        } else {
            tv_against_times.setTextColor(black)
        }
        if (accountInfo?.complaintNum!! > 0) {
            tv_complain_times.setTextColor(red)
        } else {
            tv_complain_times.setTextColor(black)
        }
    }

    private fun setListeners() {
        ll_deposit.setOnClickListener(object : CustomOnClickListener<Any?>() {
            override fun onCustomClick(v: View?) {
                startActivity(Intent(this@CreditActivity, MarginRecordActivity::class.java))
            }
        })

        iv_tip.setOnClickListener(object : CustomOnClickListener<Any?>() {
            override fun onCustomClick(v: View?) {
                // The dialog body is inflated again on every tap, so the close listener and
                // scrolling are set each time before it is shown.
                val view = LayoutInflater.from(v?.context)
                    .inflate(R.layout.widget_credit_tip, null, false)
                view.findViewById<View>(R.id.iv_close)
                    .setOnClickListener(object : CustomOnClickListener<Any?>() {
                        override fun onCustomClick(v: View?) {
                            DialogUtil.dismiss()
                        }
                    })
                val tvCreditTip = view.findViewById<TextView>(R.id.tv_credit_tip)
                tvCreditTip.movementMethod = ScrollingMovementMethod.getInstance()
                DialogUtil.showDialog(view)
            }
        })
    }

    /**
     * 改变提醒项
     */
    fun changeBadge(position: Int, show: Boolean) {
        // position must be an existing tab index (0 to 2 here), otherwise getTabAt returns null
        // and the !! throws.
        val tab = tbl_credit.getTabAt(position)!!
        val badge = tab.orCreateBadge
        badge.isVisible = show
    }

}
