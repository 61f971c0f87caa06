/*
 * Shows a project's plan from the programPlan part of a ProjectInfoResultBean passed to refreshUI.
 * It writes area with its unit, dates formatted by DateUtil.convertDate as "yyyy-MM-dd",
 * recruitment type, budget and the supply fields into the inflated layout. The recruitment type
 * also decides which settlement value fills tv_setime and whether the ll_yonggong row and
 * v_yonggong view are shown. As with the other project tabs, onCreateView must have set rootView
 * before refreshUI can write anything.
 */
package com.pelriren.xinjianggong.monitor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.LogUtil
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.resultbeans.ProjectInfoResultBean

class MonitorProjectPlanFragment : BaseFragment() {

    /**
     * Set in onCreateView. While it is null, every findViewById in refreshUI is skipped.
     */
    private var rootView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_monitor_project_plan, container, false)
        return rootView
    }


    override fun refreshUI(refreshData: Any?) {
        super.refreshUI(refreshData)
        // A null refreshData does nothing. Any non-null value other than a ProjectInfoResultBean
        // throws at the cast.
        refreshData?.let {
            (refreshData as ProjectInfoResultBean).let { bean ->
                rootView?.findViewById<TextView>(R.id.tv_area_unit)?.let {
                    // The unit is put into the label through a string template. For example,
                    // areaUnit "m²" gives "施工面积(m²)", and a null programPlan or areaUnit gives
                    // "施工面积(null)".
                    it.text = "施工面积(${bean.programPlan?.areaUnit})"
                }
                rootView?.findViewById<TextView>(R.id.tv_area)?.let {
                    // When programPlan is null, the text is set to null and the TextView shows
                    // empty text. The plain field copies below behave the same way.
                    it.text = bean.programPlan?.area
                }
                rootView?.findViewById<TextView>(R.id.tv_into_date)?.let {
                    it.text =
                        DateUtil.convertDate(bean.programPlan?.intoDate, "yyyy-MM-dd")
                }
                rootView?.findViewById<TextView>(R.id.tv_finish_date)?.let {
                    it.text =
                        DateUtil.convertDate(bean.programPlan?.finishDate, "yyyy-MM-dd")
                }
                rootView?.findViewById<TextView>(R.id.tv_recruit_type)?.let {
                    it.text = bean.programPlan?.recruitType
                }
                rootView?.findViewById<TextView>(R.id.tv_budget)?.let {
                    it.text = bean.programPlan?.budget
                }

                LogUtil.e("asd",bean.programPlan?.secycle)
                LogUtil.e("asdss",bean.programPlan?.recruitType)
                // When recruitType is exactly "点工", tv_setime shows secycle and the row and its
                // separator are removed with GONE, so they take no space. Otherwise tv_setime
                // shows setime and both views are set back to VISIBLE. This matters because a
                // later refreshUI may follow one that hid them.
                if(bean.programPlan?.recruitType=="点工"){
                    rootView?.findViewById<TextView?>(R.id.tv_setime)?.let {
                        it.text = bean.programPlan?.secycle
                    }
                    rootView?.findViewById<LinearLayout?>(R.id.ll_yonggong)?.let {
                        it.visibility=View.GONE
                    }
                    rootView?.findViewById<View?>(R.id.v_yonggong)?.let {
                        it.visibility=View.GONE
                    }
                }else{
                    rootView?.findViewById<TextView?>(R.id.tv_setime)?.let {
                        it.text = bean.programPlan?.setime
                    }
                    rootView?.findViewById<LinearLayout?>(R.id.ll_yonggong)?.let {
                        it.visibility=View.VISIBLE
                    }
                    rootView?.findViewById<View?>(R.id.v_yonggong)?.let {
                        it.visibility=View.VISIBLE
                    }
                }

                // The remaining plan fields are copied as they are, with no formatting.
                rootView?.findViewById<TextView>(R.id.tv_material)?.let {
                    it.text = bean.programPlan?.material
                }

                rootView?.findViewById<TextView>(R.id.tv_device)?.let {
                    it.text = bean.programPlan?.device
                }
                rootView?.findViewById<TextView>(R.id.tv_dinner)?.let {
                    it.text = bean.programPlan?.dinner
                }
                rootView?.findViewById<TextView>(R.id.tv_stay)?.let {
                    it.text = bean.programPlan?.stay
                }
                rootView?.findViewById<TextView>(R.id.tv_technique)?.let {
                    it.text = bean.programPlan?.technique
                }
            }
        }

    }
}
