/*
 * Shows and edits a worker's matching card: the match switch, real-name status, phone, years of
 * experience, work categories, covered areas, self-introduction and certificates. onCreate builds
 * two list adapters and wires the listeners, then loads the card detail and the certificate list
 * from the server. The loaded card becomes updateCardInfoBean, the single object posted on save.
 * Child screens are started with request codes 101 to 105, and onActivityResult folds their
 * results back into the views, that bean and the backing lists, then calls canSubmit to decide
 * whether Save is enabled. The match switch posts its own state change apart from Save and writes
 * the confirmed flag into MyApplication.accountInfo.
 */
package com.pelriren.xinjianggong.worker.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.reflect.TypeToken
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.activity.ShowImageActivity
import com.pelriren.baselibrary.bean.ResultBaseBean
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.DensityUtil
import com.pelriren.baselibrary.utils.GsonUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.ImmersionBarUtil
import com.pelriren.baselibrary.utils.StringUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.baselibrary.widget.DialogUtil
import com.pelriren.baselibrary.widget.MyProgressDialog
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.MyApplication
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.activity.MonitorDescActivity
import com.pelriren.xinjianggong.monitor.activity.MonitorServeLocationSelectActivity
import com.pelriren.xinjianggong.monitor.activity.RealNameActivity
import com.pelriren.xinjianggong.monitor.activity.WorkCategoryListActivity
import com.pelriren.xinjianggong.monitor.beans.RealNameUpdateBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.MonitorServeLocationListResultBean
import com.pelriren.xinjianggong.monitor.utils.AccountUtil
import com.pelriren.xinjianggong.worker.bean.UpdateCardInfoBean
import com.pelriren.xinjianggong.worker.bean.WorkerFlagBean
import com.pelriren.xinjianggong.worker.bean.resultbean.WorkerCertResultBean
import kotlinx.android.synthetic.main.activity_worker_match_settings.*
import kotlinx.android.synthetic.main.item_cert.view.*
import kotlinx.android.synthetic.main.item_work_category.view.*

class WorkerMatchSettingsActivity : BaseActivity() {

    // Category names shown by rv_work_categories. They come from the comma-separated
    // workerCatalogNames on load and are replaced by the category picker result. canSubmit
    // requires at least one entry.
    private val categories = ArrayList<String>()
    // Selection string passed to and returned from WorkCategoryListActivity. Each comma-separated
    // entry is a dash-separated path whose first and last parts become the root and leaf catalog
    // IDs in request 103.
    private var nodeTrees: String? = null
    // Selected service areas, passed to the location picker as "selectLocations" so it can show
    // the current choice.
    private val areas = ArrayList<MonitorServeLocationListResultBean>()
    // Certificates backing rv_certs; every fetch replaces the whole list.
    private val certs = ArrayList<WorkerCertResultBean>()

    // Payload posted by updateCardInfo. getCardInfo replaces it with the server object, after
    // which child results and Save set its fields one by one.
    private var updateCardInfoBean = UpdateCardInfoBean()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DensityUtil.scale(this, 375f)
        setContentView(R.layout.activity_worker_match_settings)
        initView()
        setListeners()
        // Both requests run at the same time and both callbacks end by disabling tv_save, so Save
        // stays off until the user changes something.
        getCardInfo()
        getWorkerCerts(false)
    }

    private fun initView() {
        ImmersionBarUtil.setWhiteBgDarkBar(this)
        // The switch starts on only for flag "w". The else branch covers "w" and any other value,
        // but a card flag other than "y" forces the switch back off there.
        switch_match.isChecked = MyApplication.accountInfo?.workerFlag == "w"
        when (MyApplication.accountInfo?.workerFlag) {
            "s" -> tv_switch_tip.text = "休息中，当前停止为您匹配项目"
            "b" -> tv_switch_tip.text = "工作中，当前停止为您匹配项目"
            else -> {
                if (MyApplication.accountInfo?.cardFlag!!.equals("y")) {
                    tv_switch_tip.text = "待工中，系统会自动为您匹配项目"
                } else {
                    switch_match.isChecked = false
                    tv_switch_tip.text = "职业名片信息设置后，将自动为您打开应工状态"
                }
            }
        }

        // A 15dp vertical divider and a 10dp horizontal divider space the category items in both
        // directions.
        rv_work_categories.addItemDecoration(
            RecyclerViewDivider(
                this,
                RecyclerView.VERTICAL,
                ConvertUtil.dp2px(15),
                0,
                0
            )
        )
        rv_work_categories.addItemDecoration(
            RecyclerViewDivider(
                this,
                RecyclerView.HORIZONTAL,
                ConvertUtil.dp2px(10),
                0,
                0
            )
        )
        // The adapter reads categories directly, so every change to that list must be followed by
        // notifyDataSetChanged.
        rv_work_categories.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): RecyclerView.ViewHolder {
                return object : RecyclerView.ViewHolder(
                    LayoutInflater.from(this@WorkerMatchSettingsActivity)
                        .inflate(R.layout.item_work_category, parent, false)
                ) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                holder.itemView.tv_work_category_name.text = categories[position]
            }

            override fun getItemCount(): Int {
                return categories.size
            }

        }

        rv_certs.addItemDecoration(
            RecyclerViewDivider(
                this,
                RecyclerView.VERTICAL,
                ConvertUtil.dp2px(10),
                0,
                0
            )
        )
        rv_certs.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): RecyclerView.ViewHolder {
                return object : RecyclerView.ViewHolder(
                    LayoutInflater.from(this@WorkerMatchSettingsActivity)
                        .inflate(R.layout.item_cert, parent, false)
                ) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                holder.itemView.tv_cert_name.text = certs[position].name
                holder.itemView.tv_date.text =
                    DateUtil.convertDate(certs[position].haveDate, "yyyy-MM-dd")
                // certImgUrl holds comma-separated URLs, and only the first is loaded and opened
                // full size. For example, "a.jpg,b.jpg" shows a.jpg. A null certImgUrl gives size
                // 0 and takes the else branch.
                val list = certs[position].certImgUrl?.split(",")
                if ((list?.size ?: 0) > 0) {
                    Glide.with(this@WorkerMatchSettingsActivity)
                        .load(list?.get(0))
                        .into(holder.itemView.iv_cert)
                    holder.itemView.iv_cert.setOnClickListener(object :
                        CustomOnClickListener<Any?>() {
                        override fun onCustomClick(view: View?) {
                            ShowImageActivity.showImage(list?.get(0)!!, this@WorkerMatchSettingsActivity)
                        }
                    })
                } else {
                    // Rows are recycled, so the click listener is cleared. Otherwise a row without
                    // images would still open the image of the certificate it showed before.
                    holder.itemView.iv_cert.setOnClickListener(null)
                }

                // Editing sends the chosen certificate as "workerCertResultBean" and uses request
                // 105, the same code as adding, so both paths reload the list on return.
                holder.itemView.tv_edit.setOnClickListener(object : CustomOnClickListener<Any?>() {
                    override fun onCustomClick(view: View?) {
                        val intent = Intent(this@WorkerMatchSettingsActivity, WorkerCertActivity::class.java)
                        intent.putExtra("workerCertResultBean", certs[position])
                        startActivityForResult(intent, 105)
                    }
                })
            }

            override fun getItemCount(): Int {
                return certs.size
            }

        }
    }

    private fun setListeners() {
        // The switch has already flipped its checked state when this click runs, so every rejected
        // or failed path calls toggle() to restore the previous state.
        switch_match.setOnClickListener(object : CustomOnClickListener<Any?>() {
            override fun onCustomClick(view: View?) {
                // Without a finished card ("y"), switching is refused with a dialog and the flip
                // is undone.
                if (!MyApplication.accountInfo?.cardFlag!!.equals("y")) {
                    DialogUtil.showDialogSimple(
                        "平台提示",
                        "您完成职业名片信息设置后\n将自动为您打开应工状态",
                        "确认", true, object : CustomOnClickListener<Any?>() {
                            override fun onCustomClick(view: View?) {
                                DialogUtil.dismiss()
                            }
                        }
                    )
                    switch_match.toggle()
                    return
                }
                // While the flag is "b", switching is refused.
                if (MyApplication.accountInfo?.workerFlag == "b") {
                    ToastUtil.showLongMiddleToast("工作中，不能切换用工状态")
                    switch_match.toggle()
                    return
                }
                val workerFlagBean = WorkerFlagBean()
                // The new checked state decides the flag sent: on sends "w", off sends "s".
                if (switch_match.isChecked) {
                    workerFlagBean.workerFlag = "w"
                } else {
                    workerFlagBean.workerFlag = "s"
                }
                MyProgressDialog.showMessage("工作状态切换中...")
                HttpUtil.post(
                    "https://androidcapi.example:8082/api/worker/front/account/workerflag/update",
                    workerFlagBean.getJsonString(),
                    object : HttpCallBack<Any?>() {
                        override fun onlyStatusOk() {
                            super.onlyStatusOk()
                            // The shared account flag and the tip text change only after the
                            // server confirms, so the local flag follows the server.
                            MyApplication.accountInfo?.workerFlag = workerFlagBean.workerFlag
                            when (MyApplication.accountInfo?.workerFlag) {
                                "s" -> tv_switch_tip.text = "休息中，当前停止为您匹配项目"
                                "b" -> tv_switch_tip.text = "工作中，当前停止为您匹配项目"
                                else -> tv_switch_tip.text = "待工中，系统会自动为您匹配项目"
                            }
                        }

                        // A network failure undoes the flip so the switch again shows the last
                        // confirmed state.
                        override fun onFailure() {
                            super.onFailure()
                            ToastUtil.showMiddleToast("切换失败")
                            switch_match.toggle()
                        }

                        // A status rejection shows the server message and undoes the flip.
                        override fun onStatusFailure(resultBaseBean: ResultBaseBean?) {
                            DialogUtil.showDialogSimple(
                                "平台提示",
                                resultBaseBean?.message,
                                "确定", true, null
                            )
                            switch_match.toggle()
                        }
                    })
            }
        })

        // Request 101 returns the updated real-name data handled in onActivityResult.
        tv_real_name.setOnClickListener(object : CustomOnClickListener<Any?>() {
            override fun onCustomClick(view: View?) {
                startActivityForResult(
                    Intent(this@WorkerMatchSettingsActivity, RealNameActivity::class.java),
                    101
                )
            }
        })

        // The unit label appears only while the field has text. A second watcher on this field,
        // added below, recomputes Save.
        et_worker_years.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s?.length!! > 0) {
                    tv_work_years_unit.text = "年"
                } else {
                    tv_work_years_unit.text = ""
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })


        // Request 102 returns the new areas as a JSON string under "coveredAreaJSONStr".
        tv_areas.setOnClickListener(object : CustomOnClickListener<Any?>() {
            override fun onCustomClick(view: View?) {
                val intent = Intent(this@WorkerMatchSettingsActivity, MonitorServeLocationSelectActivity::class.java)
                intent.putParcelableArrayListExtra("selectLocations", areas)
                startActivityForResult(intent, 102)
            }
        })

        // Request 103 returns "nodeTrees" and "workCategoryNames".
        tv_select_work_categories.setOnClickListener(object : CustomOnClickListener<Any?>() {
            override fun onCustomClick(view: View?) {
                val intent = Intent(this@WorkerMatchSettingsActivity, WorkCategoryListActivity::class.java)
                intent.putExtra("nodeTrees", nodeTrees)
                startActivityForResult(intent, 103)
            }
        })

        // The current introduction is passed under the key "accpetRemark", and request 104 returns
        // the edited text as "introduce".
        tv_self_introduce_tip.setOnClickListener(object : CustomOnClickListener<Any?>() {
            override fun onCustomClick(view: View?) {
                val intent = Intent(this@WorkerMatchSettingsActivity, MonitorDescActivity::class.java)
                intent.putExtra("accpetRemark", tv_self_introduce.text)
                startActivityForResult(intent, 104)
            }
        })

        // Adds a new certificate with no extra; request 105 triggers a list reload.
        tv_certs_tip.setOnClickListener(object : CustomOnClickListener<Any?>() {
            override fun onCustomClick(view: View?) {
                val intent = Intent(this@WorkerMatchSettingsActivity, WorkerCertActivity::class.java)
                startActivityForResult(intent, 105)
            }
        })

        tv_save.setOnClickListener(object : CustomOnClickListener<Any?>() {
            override fun onCustomClick(view: View?) {
                // Phone, years and introduction enter the bean only at save time. Categories,
                // areas and node trees were already written into it by the picker results.
                updateCardInfoBean.phone = et_worker_phone_number.text.toString()
                updateCardInfoBean.seniority = et_worker_years.text.toString().toInt()
                updateCardInfoBean.introduce = tv_self_introduce.text.toString()
                updateCardInfo()

            }
        })


        // Each edit recomputes whether Save is enabled.
        et_worker_phone_number.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                canSubmit()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        et_worker_years.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                canSubmit()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })


        // tv_covered_areas is set by code, in getCardInfo and in request 102, and this watcher
        // re-checks Save whenever that text changes.
        tv_covered_areas.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                canSubmit()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

    }

    // isUpdate separates the first load, which disables Save, from a reload after a certificate
    // edit, which recomputes Save from the fields.
    private fun getWorkerCerts(isUpdate: Boolean) {
        HttpUtil.get(
            "https://androidcapi.example:8082/api/worker/front/workercert/list",
            object : HttpCallBack<WorkerCertResultBean>() {
                override fun onStatusOk4List(t: MutableList<WorkerCertResultBean>) {
                    super.onStatusOk4List(t)
                    // The list is cleared before refilling so a reload replaces entries instead of
                    // appending them.
                    certs.clear()
                    certs.addAll(t)
                    rv_certs.adapter?.notifyDataSetChanged()

                    if (isUpdate) {
                        canSubmit()
                    } else {
                        tv_save.isEnabled = false
                    }


                }
            })
    }

    // On success it toasts and closes the screen. Both status and server failures show one of two
    // messages, chosen by whether accountInfo has a real name.
    private fun updateCardInfo() {
        HttpUtil.post(
            "https://androidcapi.example:8082/api/worker/front/workercard/worker/update",
            updateCardInfoBean.jsonString,
            object : HttpCallBack<Any?>() {
                override fun onlyStatusOk() {
                    super.onlyStatusOk()
                    ToastUtil.showMiddleToast("更新成功")
                    finish()
                }

                override fun onStatusFailure(resultBaseBean: ResultBaseBean?) {
                    if (MyApplication.accountInfo?.realName == null) {
                        ToastUtil.showShort("请先实名认证")
                    }else{
                        ToastUtil.showShort("请填写完整")
                    }
                }

                override fun onServerFailure(message: String?) {
                    if (MyApplication.accountInfo?.realName == null) {
                        ToastUtil.showShort("请先实名认证")
                    }else{
                        ToastUtil.showShort("请填写完整")
                    }
                }

            })
    }

    private fun getCardInfo() {
        HttpUtil.get(
            "https://androidcapi.example:8082/api/worker/front/workercard/worker/detail",
            object : HttpCallBack<UpdateCardInfoBean>() {
                override fun onStatusOk(t: UpdateCardInfoBean) {
                    super.onStatusOk(t)
                    // The server object becomes the payload, so fields the user never touches are
                    // posted back as loaded.
                    updateCardInfoBean = t
                    val realName = MyApplication.accountInfo?.realName
                    // 显示实名信息
                    if (!StringUtil.isEmpty(realName)) {
                        tv_real_name.text = realName
                        tv_real_name_mark.visibility = View.VISIBLE
                        // 临期过期提示
                        if (AccountUtil.willOutDate()) {
                            tv_real_name_mark.visibility = View.GONE
                            ll_out_date.visibility = View.VISIBLE
                            if (AccountUtil.isOutDate()) {
                                tv_out_date.text = "证件已到期，请更新"
                            }
                            // Tapping the warning opens the real-name screen with request 101 and
                            // closes this activity.
                            ll_out_date.setOnClickListener(object : CustomOnClickListener<Any?>() {
                                override fun onCustomClick(view: View?) {
                                    startActivityForResult(
                                        Intent(this@WorkerMatchSettingsActivity, RealNameActivity::class.java),
                                        101
                                    )
                                    finish()
                                }
                            })
                        }
                    }

                    et_worker_phone_number.setText(t.phone)
                    et_worker_years.setText(t.seniority.toString())
                    // 施工类目
                    t.workerCatalogNames?.let {
                        // The names are appended to categories. getCardInfo is called only from
                        // onCreate, so the list starts empty here.
                        categories.addAll(it.split(","))
                    }
                    if (categories.size > 0) {
                        rv_work_categories.visibility = View.VISIBLE
                    }
                    rv_work_categories.adapter?.notifyDataSetChanged()


                    if (!StringUtil.isEmpty(t.introduce)) {
                        tv_self_introduce.text = t.introduce
                        tv_self_introduce.visibility = View.VISIBLE
                    }

                    if (!StringUtil.isEmpty(t.coveredArea)) {
                        // Commas become the "、" separator for display, so "A,B" shows as "A、B".
                        tv_covered_areas.text = t.coveredArea?.replace(",", "、")
                        tv_covered_areas.visibility = View.VISIBLE
                    }


                    // The TypeToken keeps the generic element type so Gson can read and write a
                    // typed list.
                    val listType = object : TypeToken<List<MonitorServeLocationListResultBean>>() {}.type

                    // The loaded areas are serialised into the payload, so a save without opening
                    // the picker still sends them. This happens before the remapping below, so the
                    // JSON keeps the server's name and code values.
                    updateCardInfoBean.coveredAreaJSONStr = GsonUtil.list2String(t.matchAreaList, listType)

                    areas.clear()
                    t.matchAreaList?.let {
                        if (it.size > 0) {
                            areas.addAll(it)
                            // 地址适配
                            areas.forEach { bean ->
                                bean.name = bean.city
                                bean.code = bean.cityCode
                                bean.pcode = bean.provinceCode
                            }
                        }
                    }

                    // 为下一个界面设置值
                    nodeTrees = t.nodeTrees


                    // This runs last because the setText calls above fire watchers that call
                    // canSubmit. Disabling Save here keeps it off until the user makes a real
                    // edit.
                    tv_save.isEnabled = false
                }
            })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled, so a cancelled child screen changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                101 -> {
                    // 实名认证
                    data?.let {
                        // The extra is read as Serializable and cast to RealNameUpdateBean. A
                        // result shows the new name, restores the mark and hides the expiry
                        // warning.
                        val resultBean: Any? = it.getSerializableExtra("realName")
                        if (resultBean != null) {
                            tv_real_name.text = (resultBean as RealNameUpdateBean).realName
                            tv_real_name_mark.visibility = View.VISIBLE
                            ll_out_date.visibility = View.GONE
                        }
                    }
                    canSubmit()
                }
                102 -> {
                    val coveredAreaJSONStr = data?.getStringExtra("coveredAreaJSONStr")
                    // The bean takes the returned string even when it is empty. The list and views
                    // change only for a non-empty string.
                    updateCardInfoBean.coveredAreaJSONStr = coveredAreaJSONStr
                    if (!StringUtil.isEmpty(coveredAreaJSONStr)) {
                        areas.clear()
                        areas.addAll(
                            GsonUtil.string2List(
                                coveredAreaJSONStr, object : TypeToken<List<MonitorServeLocationListResultBean>>() {}.type
                            ) as List<MonitorServeLocationListResultBean>
                        )
                        if (areas.size > 0) {
                            // Names are joined with "、" and the trailing separator is removed, so
                            // ["A","B"] becomes "A、B、" and then "A、B".
                            val stringBuffer = StringBuffer()
                            areas.forEach { areaBean ->
                                stringBuffer.append(areaBean.name)
                                stringBuffer.append("、")
                            }
                            if (stringBuffer.endsWith("、")) {
                                stringBuffer.deleteCharAt(stringBuffer.length - 1)
                            }
                            tv_covered_areas.text = stringBuffer.toString()
                            tv_covered_areas.visibility = View.VISIBLE
                        } else {
                            tv_covered_areas.text = ""
                            tv_covered_areas.visibility = View.GONE
                        }
                    }
                    canSubmit()
                }
                103 -> {
                    nodeTrees = data?.getStringExtra("nodeTrees")
                    // nodeTrees is stored both in the field, for the next picker launch, and in
                    // the payload.
                    updateCardInfoBean.nodeTrees = nodeTrees
                    val list = data?.getStringArrayListExtra("workCategoryNames")
                    list?.let {
                        categories.clear()
                        categories.addAll(list)
                    }
                    if (categories.size > 0) {
                        val builder = StringBuilder()
                        categories.forEach { s ->
                            builder.append("$s,")
                        }
                        // Removes the trailing comma, so ["x","y"] becomes "x,y".
                        builder.deleteCharAt(builder.length - 1)
                        updateCardInfoBean.workerCatalogNames = builder.toString()

                        val workerCatalogIDsBuilder = StringBuilder()
                        val rootCatalogIDsBuilder = StringBuilder()
                        // For each path, the last dash part is the leaf ID and the first is the
                        // root. For example, "1-12-125,2-23" gives workerCatalogIDs "125,23" and
                        // rootCatalogIDs "1,2".
                        nodeTrees?.split(",")?.forEach { workNodes ->
                            val workNodeIDs = workNodes.split("-")
                            workerCatalogIDsBuilder.append("${workNodeIDs[workNodeIDs.size - 1]},")
                            rootCatalogIDsBuilder.append("${workNodeIDs[0]},")
                        }
                        workerCatalogIDsBuilder.deleteCharAt(workerCatalogIDsBuilder.length - 1)
                        rootCatalogIDsBuilder.deleteCharAt(rootCatalogIDsBuilder.length - 1)
                        updateCardInfoBean.workerCatalogIDs = workerCatalogIDsBuilder.toString()
                        updateCardInfoBean.rootCatalogIDs = rootCatalogIDsBuilder.toString()
                        rv_work_categories.visibility = View.VISIBLE
                        rv_work_categories.adapter?.notifyDataSetChanged()
                    } else {
                        // With no categories the list is hidden, and canSubmit will keep Save
                        // disabled.
                        rv_work_categories.visibility = View.GONE
                    }
                    canSubmit()
                }
                104 -> {
                    val introduce = data?.getStringExtra("introduce")
                    // An empty result hides the introduction view but leaves the bean's introduce
                    // as it was.
                    if (!StringUtil.isEmpty(introduce)) {
                        updateCardInfoBean.introduce = introduce
                        tv_self_introduce.visibility = View.VISIBLE
                        tv_self_introduce.text = introduce
                    } else {
                        tv_self_introduce.visibility = View.GONE
                    }
                    canSubmit()
                }
                105 -> {
                    // Shows a progress dialog during the reload. The canSubmit below runs before
                    // the reload returns, and the callback runs canSubmit again with isUpdate set
                    // to true.
                    MyProgressDialog.showMessage("")
                    getWorkerCerts(true)
                    canSubmit()
                }
            }
        }
    }

    // Save is enabled only when the phone, years and covered-areas text are all non-empty and at
    // least one category is selected. Certificates, introduction and real name are not checked
    // here.
    private fun canSubmit(): Boolean {
        val canSubmit = !StringUtil.isEmpty(et_worker_phone_number.text.toString())
                && !StringUtil.isEmpty(et_worker_years.text.toString())
                && !StringUtil.isEmpty(tv_covered_areas.text.toString())
                && categories.size != 0
        tv_save.isEnabled = canSubmit
        return canSubmit

    }
}
