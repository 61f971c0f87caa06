/*
 * Shows a project's name and date range and lets a worker rate the project's company on safety,
 * pay and cooperation, with a written comment. The project bean comes in through the constructor,
 * goes into the fragment arguments and is read back in onCreateView, which sets the program ID
 * that both requests use. If the project's workerRateFlag is "y", the controls are locked and the
 * saved rating is fetched and shown. Otherwise, tapping the rate text posts the star values and
 * the comment.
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
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.baselibrary.widget.CustomAnimRatingBar
import com.pelriren.baselibrary.widget.InputView
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.CompanyRateInfoBean
import com.pelriren.xinjianggong.monitor.beans.RateCompanyBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.CompanyRateInfoResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.ProjectInfoResultBean

class RateCompanyFragment(private var projectInfo: ProjectInfoResultBean? = null) : BaseFragment() {

    private var rootView: View? = null
    private val rateCompanyBean = RateCompanyBean()

    init {
        // Putting the bean in the arguments bundle, not only in the field, is what lets
        // onCreateView read it back through requireArguments().
        arguments = Bundle().apply { putSerializable("projectInfo", projectInfo) }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_rate_company, container, false)
        projectInfo = requireArguments().getSerializable("projectInfo") as ProjectInfoResultBean?
        rateCompanyBean.programID = projectInfo?.id!!
        initView()
        setListeners()
        return rootView
    }

    private fun initView() {
        // With the flag "y" the screen is read-only: the submit text is hidden, the three bars and
        // the input stop taking input, and the saved rating fills them.
        if (projectInfo?.workerRateFlag == "y") {
            rootView?.findViewById<TextView>(R.id.tv_rate_company)?.visibility = View.GONE
            rootView?.findViewById<CustomAnimRatingBar>(R.id.carb_safe)?.isTouchAble = false
            rootView?.findViewById<CustomAnimRatingBar>(R.id.carb_salary)?.isTouchAble = false
            rootView?.findViewById<CustomAnimRatingBar>(R.id.carb_cooperation)?.isTouchAble = false
            rootView?.findViewById<InputView>(R.id.content)?.isEnabled = false
            getCompanyRate()
        }
        rootView?.findViewById<TextView>(R.id.tv_project_name)?.text = projectInfo?.name
        // Both dates go through DateUtil.convertDate with the pattern "M.dd" and are joined by a
        // hyphen inside full-width parentheses.
        rootView?.findViewById<TextView>(R.id.tv_project_during)?.text =
            "（${DateUtil.convertDate(projectInfo?.createDate, "M.dd")}-${DateUtil.convertDate(
                projectInfo?.finishDate, "M.dd"
            )}）"
    }

    private fun setListeners() {
        rootView?.findViewById<TextView>(R.id.tv_rate_company)?.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View) {
                // toInt drops any fractional part, so a bar showing 3.5 stars is sent as 3.
                rateCompanyBean.payValue = rootView?.findViewById<CustomAnimRatingBar>(R.id.carb_salary)?.rating!!.toInt()
                rateCompanyBean.cooperateValue = rootView?.findViewById<CustomAnimRatingBar>(R.id.carb_cooperation)?.rating!!.toInt()
                rateCompanyBean.safeValue = rootView?.findViewById<CustomAnimRatingBar>(R.id.carb_safe)?.rating!!.toInt()
                rateCompanyBean.content = rootView?.findViewById<InputView>(R.id.content)?.content
                HttpUtil.post(
                    "https://api.example:8082/api/worker/front/rate/add",
                    rateCompanyBean.jsonString,
                    object : HttpCallBack<Any>() {
                        // The submit text is hidden only in the success callback, so a failed post
                        // leaves it visible for another try.
                        override fun onlyStatusOk() {
                            super.onlyStatusOk()
                            ToastUtil.showMiddleToast("已评价项目方")
                            rootView?.findViewById<TextView>(R.id.tv_rate_company)?.visibility =
                                View.GONE
                        }
                    })
            }
        })
    }
    /**
     * Fetches the saved rating for this program; initView calls it only when the flag is "y".
     */
    private fun getCompanyRate(){
        val bean = CompanyRateInfoBean()
        bean.programID = projectInfo?.id!!
        HttpUtil.post(
            "https://api.example:8082/api/worker/front/rate/program/list",
            bean.jsonString,
            object : HttpCallBack<CompanyRateInfoResultBean>() {
                override fun onStatusOk4List(t: MutableList<CompanyRateInfoResultBean>?) {
                    super.onStatusOk4List(t)
                    // Only the first entry is shown; an empty list leaves the bars and input as
                    // the layout set them, and a null list throws.
                    if (t!!.size>0){
                        rootView?.findViewById<CustomAnimRatingBar>(R.id.carb_safe)?.rating = t[0].safeValue
                        rootView?.findViewById<CustomAnimRatingBar>(R.id.carb_salary)?.rating = t[0].payValue
                        rootView?.findViewById<CustomAnimRatingBar>(R.id.carb_cooperation)?.rating = t[0].cooperateValue
                        rootView?.findViewById<InputView>(R.id.content)?.content = t[0].content
                    }
                }
            })
    }
}
