/*
 * Lets a user send a team invitation to one worker after picking work categories and a salary
 * mode. The team ID, worker ID and team detail come in through the Intent, and the team detail
 * fills read-only summary fields. The category picker returns through onActivityResult, which
 * stores names and IDs on inviteWorkerBean. Every checkbox click and text change recomputes
 * canInvite and enables or disables the invite button. A press on that button posts the bean and
 * closes the screen with RESULT_OK once the call reports success.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.StringUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.InviteWorkerBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.TeamDetailResultBean

class InviteDetailActivity : BaseActivity() {
    private var teamDetail: TeamDetailResultBean? = null
    private var canInvite = false
    /**
     * Collects every request field across the screen's lifetime: the IDs in onCreate, categories
     * in onActivityResult, and salary on submit.
     */
    val inviteWorkerBean = InviteWorkerBean()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_detail)
        // A missing extra leaves the ID at 0 rather than failing.
        inviteWorkerBean.teamID = intent.getLongExtra("teamID", 0)
        inviteWorkerBean.workerID = intent.getLongExtra("workerID", 0)
        // If the extra is absent, teamDetail stays null and the summary views in initView get null
        // text.
        teamDetail = intent.getSerializableExtra("teamDetail") as TeamDetailResultBean?
        initView()
        setListeners()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_worker_name).text = intent.getStringExtra("workerName")
        findViewById<TextView>(R.id.tv_secycle).text = teamDetail?.secycle
        findViewById<TextView>(R.id.tv_setime).text = teamDetail?.setime
        findViewById<TextView>(R.id.tv_dinner).text = teamDetail?.dinner
        findViewById<TextView>(R.id.tv_stay).text = teamDetail?.stay
    }

    private fun setListeners() {
        findViewById<CheckBox>(R.id.cb_salary_01).setOnClickListener(object : CustomOnClickListener<Any?>() {
            override fun onCustomClick(view: View?) {
                // Clicking a box toggles it, and this line sets the other box to the opposite
                // state, so after any click exactly one of the two is checked.
                findViewById<CheckBox>(R.id.cb_salary_02).isChecked = !findViewById<CheckBox>(R.id.cb_salary_01).isChecked
                // Enables inviting only when a category has been chosen and either box 02 is
                // checked, or box 01 is checked with a non-empty salary. The same expression is
                // repeated in the other three listeners, so a change to the rule must be made in
                // all four.
                canInvite = (!StringUtil.isEmpty(findViewById<TextView>(R.id.tv_categories).text.toString())
                        && (findViewById<CheckBox>(R.id.cb_salary_02).isChecked
                        || (findViewById<CheckBox>(R.id.cb_salary_01).isChecked
                        && !StringUtil.isEmpty(findViewById<EditText>(R.id.et_salary).text.toString()))))
                findViewById<TextView>(R.id.tv_invite).isEnabled = canInvite
            }
        })
        findViewById<CheckBox>(R.id.cb_salary_02).setOnClickListener(object : CustomOnClickListener<Any?>() {
            override fun onCustomClick(view: View?) {
                findViewById<CheckBox>(R.id.cb_salary_01).isChecked = !findViewById<CheckBox>(R.id.cb_salary_02).isChecked
                canInvite = (!StringUtil.isEmpty(findViewById<TextView>(R.id.tv_categories).text.toString())
                        && (findViewById<CheckBox>(R.id.cb_salary_02).isChecked
                        || (findViewById<CheckBox>(R.id.cb_salary_01).isChecked
                        && !StringUtil.isEmpty(findViewById<EditText>(R.id.et_salary).text.toString()))))
                findViewById<TextView>(R.id.tv_invite).isEnabled = canInvite
            }
        })
        findViewById<TextView>(R.id.tv_categories).setOnClickListener(object : CustomOnClickListener<Any?>() {
            override fun onCustomClick(view: View?) {
                // Request code 101 must match the check in onActivityResult, or the chosen
                // categories are dropped.
                startActivityForResult(Intent(this@InviteDetailActivity, WorkCategoryListActivity::class.java), 101)
            }
        })
        findViewById<TextView>(R.id.tv_categories).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Runs when onActivityResult writes the chosen names into tv_categories, so selecting
            // categories can enable the button without any further click.
            override fun afterTextChanged(s: Editable) {
                canInvite = (!StringUtil.isEmpty(findViewById<TextView>(R.id.tv_categories).text.toString())
                        && (findViewById<CheckBox>(R.id.cb_salary_02).isChecked
                        || (findViewById<CheckBox>(R.id.cb_salary_01).isChecked
                        && !StringUtil.isEmpty(findViewById<EditText>(R.id.et_salary).text.toString()))))
                findViewById<TextView>(R.id.tv_invite).isEnabled = canInvite
            }
        })
        findViewById<EditText>(R.id.et_salary).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Recomputes on each edit, so clearing the salary while box 01 is checked disables the
            // button again.
            override fun afterTextChanged(s: Editable) {
                canInvite = (!StringUtil.isEmpty(findViewById<TextView>(R.id.tv_categories).text.toString())
                        && (findViewById<CheckBox>(R.id.cb_salary_02).isChecked
                        || (findViewById<CheckBox>(R.id.cb_salary_01).isChecked
                        && !StringUtil.isEmpty(findViewById<EditText>(R.id.et_salary).text.toString()))))
                findViewById<TextView>(R.id.tv_invite).isEnabled = canInvite
            }
        })
        findViewById<TextView>(R.id.tv_invite).setOnClickListener(object : CustomOnClickListener<Any?>() {
            override fun onCustomClick(view: View?) {
                // With box 01 checked, the typed salary is sent as entered; otherwise a fixed text
                // is sent in place of an amount.
                if (findViewById<CheckBox>(R.id.cb_salary_01).isChecked) {
                    inviteWorkerBean.salary = findViewById<EditText>(R.id.et_salary).text.toString()
                } else {
                    inviteWorkerBean.salary = "面议"
                }
                HttpUtil.post("https://api.example:8082/api/worker/front/workerteam/invite/sendTeamInvite", inviteWorkerBean.jsonString, object : HttpCallBack<Any?>() {
                    // Only this success callback sets RESULT_OK and finishes, so the caller learns
                    // that an invite was sent.
                    override fun onlyStatusOk() {
                        super.onlyStatusOk()
                        ToastUtil.showMiddleToast("已邀请")
                        setResult(RESULT_OK)
                        finish()
                    }
                })
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and other request codes leave the previous selection and bean fields
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == 101) {
            inviteWorkerBean.nodeTrees = data?.getStringExtra("nodeTrees")
            val workCategoryNames = data?.getStringArrayListExtra("workCategoryNames")
            val sbCategoryName = StringBuffer()
            if (workCategoryNames != null) {
                for (workCategoryName in workCategoryNames) {
                    sbCategoryName.append(workCategoryName)
                    sbCategoryName.append(",")
                }
            }
            // Removes the trailing comma, so ["A", "B"] becomes "A,B". A null or empty list leaves
            // the buffer empty, which is why this check is needed before deleting.
            if (sbCategoryName.isNotEmpty()) {
                sbCategoryName.deleteCharAt(sbCategoryName.length - 1)
            }
            inviteWorkerBean.workerCatalogNames = sbCategoryName.toString()
            // Setting this text triggers the tv_categories TextWatcher, which recomputes
            // canInvite.
            findViewById<TextView>(R.id.tv_categories).text = inviteWorkerBean.workerCatalogNames
            val sbCategoryId = StringBuffer()
            // Each node tree is a "-"-separated path; its last segment is the category ID
            val nodeTreeList = inviteWorkerBean.nodeTrees?.split(",") ?: emptyList()
            for (node in nodeTreeList) {
                val ids = node.split("-")
                // For nodeTrees "1-5-12,3-7" this appends 12 and then 7, giving "12,7". A node
                // without "-" contributes its whole text. An empty nodeTrees yields one empty
                // node, so the IDs end up "".
                sbCategoryId.append(ids[ids.size - 1])
                sbCategoryId.append(",")
            }
            if (sbCategoryId.isNotEmpty()) {
                sbCategoryId.deleteCharAt(sbCategoryId.length - 1)
            }
            inviteWorkerBean.workerCatalogIDs = sbCategoryId.toString()
        }
    }
}
