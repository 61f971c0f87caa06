/*
 * Shows a form for creating a team (班组) under the project passed in the "projectInfo" intent
 * extra, then posts it to the server. The create button becomes enabled only once all four radio
 * groups have a selection and the team name is non-empty; both the text watcher and the shared
 * radio listener recompute this rule. The choices build up in createTeamBean as radios change, and
 * createTeam adds the project id and name before sending the bean as JSON. On a success callback
 * the activity returns RESULT_OK and closes.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.ImmersionBarUtil
import com.pelriren.baselibrary.utils.StringUtil
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.CreateTeamBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.ProjectInfoResultBean

/**
 * Description:新建班组
 */
class CreateTeamActivity : BaseActivity() {
    /**
     * Remains null when the intent carries no "projectInfo" extra.
     */
    private var projectInfoResultBean: ProjectInfoResultBean? = null
    /**
     * Filled piece by piece: the four radio fields from the checked-change listener, then
     * programID and name in createTeam.
     */
    private val createTeamBean = CreateTeamBean()
    /**
     * A single instance is shared by rg_01 to rg_04, so it must use radioGroup's id to tell which
     * field to update.
     */
    private val onCheckedChangeListener = object : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(radioGroup: RadioGroup?, checkId: Int) {
            // checkedRadioButtonId is -1 while a group has no selection, so the check "> 0" holds
            // only when a button is chosen. For example, if three groups are chosen and one is -1,
            // the button stays disabled.
            findViewById<TextView>(R.id.tv_create).isEnabled =
                findViewById<RadioGroup>(R.id.rg_01).checkedRadioButtonId > 0
                        && findViewById<RadioGroup>(R.id.rg_02).checkedRadioButtonId > 0
                        && findViewById<RadioGroup>(R.id.rg_03).checkedRadioButtonId > 0
                        && findViewById<RadioGroup>(R.id.rg_04).checkedRadioButtonId > 0
                        && findViewById<EditText>(R.id.tv_team_name).text.isNotEmpty()
            // The checked button's displayed label is stored, not its view id. The server
            // therefore receives the same text the user sees.
            when (radioGroup?.id) {
                R.id.rg_01 -> createTeamBean.secycle = radioGroup.findViewById<RadioButton>(checkId).text.toString()
                R.id.rg_02 -> createTeamBean.setime = radioGroup.findViewById<RadioButton>(checkId).text.toString()
                R.id.rg_03 -> createTeamBean.dinner =
                    radioGroup.findViewById<RadioButton>(checkId).text.toString()
                R.id.rg_04 -> createTeamBean.stay = radioGroup.findViewById<RadioButton>(checkId).text.toString()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_team)
        ImmersionBarUtil.setWhiteBgDarkBar(this)
        // The extra is cast only when it is present.
        if (intent.getSerializableExtra("projectInfo") != null) projectInfoResultBean =
            intent.getSerializableExtra("projectInfo") as ProjectInfoResultBean
        initView()
        setListeners()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_project_name).text = projectInfoResultBean?.name
        // When companyName is empty, the name is taken from the nested company object instead.
        if (!StringUtil.isEmpty(projectInfoResultBean?.companyName)) findViewById<TextView>(R.id.tv_company_name).text =
            projectInfoResultBean?.companyName else findViewById<TextView>(R.id.tv_company_name).text =
            projectInfoResultBean?.company?.name
        // When the project's own intoDate is empty, the date is taken from programPlan.intoDate
        // instead. Either date is formatted as yyyy年MM月dd日.
        if (!StringUtil.isEmpty(projectInfoResultBean?.intoDate)) findViewById<TextView>(R.id.tv_into_date).text =
            DateUtil.convertDate(
                projectInfoResultBean?.intoDate,
                "yyyy年MM月dd日"
            ) else findViewById<TextView>(R.id.tv_into_date).text =
            DateUtil.convertDate(projectInfoResultBean?.programPlan?.intoDate, "yyyy年MM月dd日")
        findViewById<TextView>(R.id.tv_address).text = projectInfoResultBean?.address
    }

    private fun setListeners() {
        findViewById<TextView>(R.id.tv_create).setOnClickListener(object :
            CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View) {
                createTeam()
            }
        })
        findViewById<EditText>(R.id.tv_team_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // This applies the same enable rule as the radio listener, but reads the new text from
            // editable instead of from the EditText.
            override fun afterTextChanged(editable: Editable?) {
                findViewById<TextView>(R.id.tv_create).isEnabled =
                    findViewById<RadioGroup>(R.id.rg_01).checkedRadioButtonId > 0
                            && findViewById<RadioGroup>(R.id.rg_02).checkedRadioButtonId > 0
                            && findViewById<RadioGroup>(R.id.rg_03).checkedRadioButtonId > 0
                            && findViewById<RadioGroup>(R.id.rg_04).checkedRadioButtonId > 0
                            && editable!!.isNotEmpty()
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
        // Each group's listener both refreshes the button state and records the choice into
        // createTeamBean.
        findViewById<RadioGroup>(R.id.rg_01).setOnCheckedChangeListener(onCheckedChangeListener)
        findViewById<RadioGroup>(R.id.rg_02).setOnCheckedChangeListener(onCheckedChangeListener)
        findViewById<RadioGroup>(R.id.rg_03).setOnCheckedChangeListener(onCheckedChangeListener)
        findViewById<RadioGroup>(R.id.rg_04).setOnCheckedChangeListener(onCheckedChangeListener)
    }

    private fun createTeam() {
        // Only these two fields are set at click time. The radio-based fields were already written
        // when each choice was made.
        createTeamBean.programID = projectInfoResultBean?.id!!.toLong()
        createTeamBean.name = findViewById<EditText>(R.id.tv_team_name).text.toString()
        //新建班组
        HttpUtil.post(
            "https://app.example:8082/api/worker/front/workerteam/createTeam",
            createTeamBean.jsonString,
            object : HttpCallBack<Any>() {
                // Setting RESULT_OK before finish lets the launching screen know a team was
                // created. No other callback is overridden here.
                override fun onlyStatusOk() {
                    super.onlyStatusOk()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
    }
}
