/*
 * Lets the user switch project matching on or off and edit the conditions it uses: work
 * categories, service areas and several single-choice option sections. On create, the switch is
 * set from the cached account, listeners are attached and the option lists are fetched. The saved
 * conditions are fetched only after those lists arrive, so each section's adapter exists when its
 * saved choice is restored. Every choice ends up in one shared MonitorMatchConditionsBean, which
 * the two picker activities (through onActivityResult) and the adapters (as they bind selected
 * rows) all write to, and which submit posts whole. Submit stays enabled only while both the
 * category and area texts are non-empty and an edit has been made since the last load or save.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.bean.ResultBaseBean
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.BeanUtil
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.StringUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.baselibrary.widget.DialogUtil
import com.pelriren.baselibrary.widget.MyProgressDialog
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.MyApplication
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.MonitorMatchConditionsBean
import com.pelriren.xinjianggong.monitor.beans.MonitorMatchFlagBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.AggregationResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.MonitorServeLocationListResultBean

/**
 * Request codes 101 (category picker) and 102 (location picker) pair each child screen with its
 * branch of onActivityResult.
 */
class MonitorMatchSettingActivity : BaseActivity() {
    /**
     * Current service-area picks. The load path appends the saved areas, and a picker result
     * clears it and refills it. It is also sent to the picker as its starting selection.
     */
    var selectedLocation = ArrayList<MonitorServeLocationListResultBean>()

    /**
     * Names returned by the category picker; used only to build the comma-joined
     * workerCatalogNames in onActivityResult.
     */
    private var workCategoryNames = ArrayList<String>()
    /**
     * Comma-separated list of dash-separated id paths, for example "3-17,5-40-41". It is sent to
     * the category picker and split in onActivityResult into root and leaf ids.
     */
    private var nodeTrees = ""
    /**
     * The one request body for submit; the loaded detail, both picker results and the adapters'
     * bound selections all write into it.
     */
    private var monitorMatchConditionsBean = MonitorMatchConditionsBean()
    /**
     * The order matters: the tv_content watcher must exist before the loaded detail sets that
     * text, and the restore in getMonitorMatchConditions needs the sections that
     * getAggregationData adds.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monitor_match_setting)
        initView()
        setListeners()
        getAggregationData()
    }

    private fun initView() {
        // Only "y" turns the switch on; any other value, or a null account, leaves it off.
        findViewById<SwitchCompat>(R.id.switch_match).isChecked =
            MyApplication.accountInfo?.matchFlag == "y"
        // The tip text follows the switch state; updateMatchFlag repeats this branch after a
        // successful change.
        if (findViewById<SwitchCompat>(R.id.switch_match).isChecked) {
            findViewById<TextView>(R.id.tv_switch_tip).text = "已开启应工"
        } else {
            findViewById<TextView>(R.id.tv_switch_tip).text = "已关闭应工，当前停止为您匹配项目"
        }
    }

    private fun setListeners() {
        findViewById<SwitchCompat>(R.id.switch_match).setOnClickListener(object :
            CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View?) {
                // By the time this runs the click has already flipped the switch. For an
                // unverified account it is flipped back; otherwise the new checked state is sent,
                // and updateMatchFlag undoes it if the server refuses.
                if (MyApplication.accountInfo?.verifyStatus != "y") {
                    findViewById<SwitchCompat>(R.id.switch_match).toggle()
                    ToastUtil.showShort("请您先完成或更新认证信息")
                } else {
                    updateMatchFlag(findViewById<SwitchCompat>(R.id.switch_match).isChecked)
                }
            }
        })
        findViewById<View>(R.id.worker_categories).setOnClickListener(object :
            CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View?) {
                // The current nodeTrees goes to the picker as input; its result returns with code
                // 101.
                startActivityForResult(
                    Intent(this@MonitorMatchSettingActivity, WorkCategoryListActivity::class.java)
                        .putExtra("nodeTrees", nodeTrees)
                    , 101
                )
            }
        })

        findViewById<TextView>(R.id.tv_submit).setOnClickListener(object :
            CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View?) {
                // These checks read the bean, not the visible texts. The bean's fields come from
                // the loaded detail or from a picker result.
                if (StringUtil.isEmpty(monitorMatchConditionsBean.workerCatalogNames)) {
                    ToastUtil.showMiddleToast("请选择工种后提交")
                    return
                }
                if (StringUtil.isEmpty(monitorMatchConditionsBean.coveredAreaJSONStr)) {
                    ToastUtil.showMiddleToast("请选择服务地区后提交")
                    return
                }
                submitOrUpdateMatchConditions()
            }
        })
        // This watcher drives the ll_content visibility and the category half of the submit gate.
        // It fires both for picker results and when the loaded detail sets the text.
        findViewById<View>(R.id.worker_categories).findViewById<TextView>(R.id.tv_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            @SuppressLint("ResourceType")
            override fun afterTextChanged(s: Editable?) {
                if(s!!.isNotEmpty()){
                    findViewById<LinearLayout>(R.id.ll_content).visibility = View.VISIBLE
                    // Submit needs both a work category and a service area. workerType and area
                    // are set only by the text watchers on tv_content and tv_locations.
                    workerType = true
                    findViewById<TextView>(R.id.tv_submit).isEnabled = workerType && area
                }else{
                    findViewById<LinearLayout>(R.id.ll_content).visibility = View.GONE
                    workerType = false
                    findViewById<TextView>(R.id.tv_submit).isEnabled = false
                }

            }

        })
    }

    /**
     * Builds the sections in a fixed order: the first option list, then the service-area block,
     * then six more option lists, all appended to ll_container. Each non-empty list becomes a
     * titled RecyclerView tagged with its title, and getMonitorMatchConditions later finds it by
     * that tag. Only the success callback is handled, and the saved-conditions request is chained
     * from it.
     */
    private fun getAggregationData() {
        MyProgressDialog.showMessage("")
        HttpUtil.get(
            "https://api.example:8082/api/worker/front/workerleader/matchoptions/list",
            object : HttpCallBack<AggregationResultBean>() {
                @SuppressLint("InflateParams")
                override fun onStatusOk(t: AggregationResultBean) {
                    super.onStatusOk(t)
                    addAggregationView("用工类型", t.recruitList)
                    // Inflated with ll_container as parent but not attached, so it takes that
                    // parent's layout params and is added explicitly below.
                    val view =
                        LayoutInflater.from(this@MonitorMatchSettingActivity)
                            .inflate(
                                R.layout.view_serve_locations,
                                findViewById<LinearLayout>(R.id.ll_container),
                                false
                            )
                    view.findViewById<LinearLayout>(R.id.ll_location).setOnClickListener(object :
                        CustomOnClickListener<Any>() {
                        override fun onCustomClick(view: View?) {
                            // selectedLocation is the picker's starting selection; its result
                            // returns with code 102.
                            startActivityForResult(
                                Intent(
                                    this@MonitorMatchSettingActivity,
                                    MonitorServeLocationSelectActivity::class.java
                                ).putParcelableArrayListExtra("selectLocations", selectedLocation),
                                102
                            )
                        }
                    })
                    // Mirrors the category watcher: it sets area, gates submit and toggles
                    // ll_locations inside this inflated block.
                    view.findViewById<TextView>(R.id.tv_locations).addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        }

                        @SuppressLint("ResourceType")
                        override fun afterTextChanged(s: Editable?) {
                            if(s!!.isNotEmpty()){
                                area = true
                                findViewById<TextView>(R.id.tv_submit).isEnabled = workerType && area
                                view.findViewById<LinearLayout>(R.id.ll_locations).visibility = View.VISIBLE
                            }else{
                                area = false
                                findViewById<TextView>(R.id.tv_submit).isEnabled = false
                                view.findViewById<LinearLayout>(R.id.ll_locations).visibility = View.GONE
                            }
                        }

                    })
                    // Added after the first option section, so the area block is always second in
                    // the container.
                    findViewById<LinearLayout>(R.id.ll_container).addView(view)

                    addAggregationView("结算周期", t.secycleList)
                    addAggregationView("结算时间", t.setimeList)
                    addAggregationView("材料承包", t.materialList)
                    addAggregationView("机械设备承包", t.deviceList)
                    addAggregationView("施工用餐", t.dinnerList)
                    addAggregationView("施工住宿", t.stayList)
                    MyProgressDialog.showMessage("")
                    // Loaded only now so that each section's adapter exists when changeSelect
                    // restores its saved choice. Loading earlier would find no tagged views and
                    // leave every section on row 0.
                    getMonitorMatchConditions()
                    // This runs right after the second request starts. The detail callback
                    // disables submit again once its text changes have fired the watchers.
                    findViewById<TextView>(R.id.tv_submit).isEnabled = false
                }
            })
    }

    /**
     * The two halves of the submit gate. Each is true while its text (area: tv_locations,
     * workerType: tv_content) is non-empty, and both start false.
     */
    var area = false
    private var workerType = false

    /**
     * Posts the whole bean as JSON. After a success, submit stays disabled until the next edit. On
     * a status failure, an empty realName in the cached account shows the real-name prompt instead
     * of the server message.
     */
    private fun submitOrUpdateMatchConditions() {
        HttpUtil.post(
            "https://api.example:8082/api/worker/front/account/workermatch/update",
            monitorMatchConditionsBean.jsonString,
            object : HttpCallBack<Any>() {
                override fun onlyStatusOk() {
                    super.onlyStatusOk()
                    ToastUtil.showMiddleToast("更新成功")
                    findViewById<TextView>(R.id.tv_submit).isEnabled = false
                }

                override fun onStatusFailure(resultBaseBean: ResultBaseBean?) {
                    if (StringUtil.isEmpty(MyApplication.accountInfo?.realName)) {
                        ToastUtil.showMiddleToast("请先进行实名认证！")
                    } else {
                        ToastUtil.showShort(resultBaseBean?.message)
                    }
                }
            })
    }

    /**
     * Restores the saved conditions into the views and the bean. Setting tv_content and
     * tv_locations fires their watchers, which set workerType and area and may enable submit. The
     * last step disables it, so a fresh load counts as unchanged.
     */
    fun getMonitorMatchConditions() {
        HttpUtil.get(
            "https://api.example:8082/api/worker/front/account/workermatch/detail",
            object : HttpCallBack<MonitorMatchConditionsBean>() {
                override fun onStatusOk(t: MonitorMatchConditionsBean) {
                    super.onStatusOk(t)
                    // Kept only when non-null; a missing value leaves the previous nodeTrees.
                    t.nodeTrees?.let { nodeTrees = it }
                    // Commas become 、 for display only.
                    findViewById<TextView>(R.id.tv_content).text =
                        t.workerCatalogNames?.replace(",", "、")
                    if (t.matchAreaList != null) {
                        // Entries are appended rather than replacing the list, and the loop below
                        // changes these same objects in place.
                        selectedLocation.addAll(t.matchAreaList!!)
                        val builder = StringBuffer()
                        for (i in t.matchAreaList!!.indices) {
                            val bean = t.matchAreaList!![i]
                            bean.select = true
                            // A row with no city, or the "不限" city, stands for a whole province:
                            // it takes the province code and pcode 0. Other rows take the city
                            // code with the province code as pcode. For example, provinceCode 65
                            // alone gives code 65 and pcode 0, while cityCode 6501 under it gives
                            // code 6501 and pcode 65.
                            if ("不限" == bean.city || StringUtil.isEmpty(bean.city)) {
                                builder.append(bean.province)
                                bean.code = bean.provinceCode
                                bean.name = bean.province
                                bean.pcode = 0
                            } else {
                                builder.append(bean.city)
                                bean.code = bean.cityCode
                                bean.name = bean.city
                                bean.pcode = bean.provinceCode
                            }
                            builder.append(",")
                        }
                        // Drops the trailing comma; an empty area list leaves the text empty.
                        if (builder.isNotEmpty()) {
                            builder.deleteCharAt(builder.length - 1)
                        }
                        findViewById<TextView>(R.id.tv_locations).text = builder.toString().replace(
                            ",",
                            "、"
                        )
                    }
                    // Each section is then looked up by its title tag. A section that
                    // addAggregationView skipped because its list was empty returns null and is
                    // passed over. changeSelect only flips flags and notifies, so the section's
                    // bean fields are written when the selected row rebinds.
                    BeanUtil.copyProperties(monitorMatchConditionsBean, t)
                    (findViewById<LinearLayout>(R.id.ll_container).findViewWithTag<RecyclerView>("用工类型")?.adapter as AggregationAdapter?)
                        ?.changeSelect(t.recruitTypeID)
                    (findViewById<LinearLayout>(R.id.ll_container).findViewWithTag<RecyclerView>("结算周期")?.adapter as AggregationAdapter?)
                        ?.changeSelect(t.secycleID)
                    (findViewById<LinearLayout>(R.id.ll_container).findViewWithTag<RecyclerView>("结算时间")?.adapter as AggregationAdapter?)
                        ?.changeSelect(t.setimeID)
                    (findViewById<LinearLayout>(R.id.ll_container).findViewWithTag<RecyclerView>("材料承包")?.adapter as AggregationAdapter?)
                        ?.changeSelect(t.materialID)
                    (findViewById<LinearLayout>(R.id.ll_container).findViewWithTag<RecyclerView>("机械设备承包")?.adapter as AggregationAdapter?)
                        ?.changeSelect(t.deviceID)
                    (findViewById<LinearLayout>(R.id.ll_container).findViewWithTag<RecyclerView>("施工用餐")?.adapter as AggregationAdapter?)
                        ?.changeSelect(t.dinnerID)
                    (findViewById<LinearLayout>(R.id.ll_container).findViewWithTag<RecyclerView>("施工住宿")?.adapter as AggregationAdapter?)
                        ?.changeSelect(t.stayID)
                    // The container is made visible only after the detail arrives; if that request
                    // fails, it keeps whatever visibility the layout gives it.
                    findViewById<LinearLayout>(R.id.ll_container).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_submit).isEnabled = false
                }
            })
    }

    /**
     * Sends "y" or "n". The switch already shows the new state. Both failure paths toggle it back,
     * and only a success writes the flag into the cached account and updates the tip.
     */
    private fun updateMatchFlag(match: Boolean) {
        val bean = MonitorMatchFlagBean()
        if (match) {
            bean.matchFlag = "y"
        } else {
            bean.matchFlag = "n"
        }

        HttpUtil.post(
            "https://api.example:8082/api/worker/front/account/matchflag/update",
            bean.jsonString,
            object : HttpCallBack<Any>() {
                override fun onlyStatusOk() {
                    super.onlyStatusOk()
                    MyApplication.accountInfo?.let {
                        it.matchFlag = bean.matchFlag
                    }
                    if (findViewById<SwitchCompat>(R.id.switch_match).isChecked) {
                        findViewById<TextView>(R.id.tv_switch_tip).text = "已开启应工"
                    } else {
                        findViewById<TextView>(R.id.tv_switch_tip).text = "已关闭应工，当前停止为您匹配项目"
                    }
                }

                // A request-level failure also undoes the switch change.
                override fun onFailure() {
                    super.onFailure()
                    ToastUtil.showMiddleToast("切换失败")
                    findViewById<SwitchCompat>(R.id.switch_match).toggle()
                }

                // A refused change is undone too. If the account's cardFlag is not "y", a dialog
                // leads to MonitorCardActivity; otherwise the server message is shown.
                override fun onStatusFailure(resultBaseBean: ResultBaseBean?) {
                    findViewById<SwitchCompat>(R.id.switch_match).toggle()
                    if (MyApplication.accountInfo?.cardFlag != "y") {
                        DialogUtil.showDialogSimple(
                            "请您完成班组名片后，\n再设置匹配条件，开启应工",
                            null,
                            "前往设置",
                            object : CustomOnClickListener<Any>(){
                                override fun onCustomClick(view: View?) {
                                    startActivity(Intent(this@MonitorMatchSettingActivity, MonitorCardActivity::class.java))
                                    DialogUtil.dismiss()
                                }
                            })
                    } else {
                        ToastUtil.showMiddleToast(resultBaseBean?.message)
                    }
                }
            })
    }

    /**
     * Single-choice list for one option section; one row's selected flag is meant to be true at a
     * time. addAggregationView marks row 0, and selectedPosition starts at 0 to match. title
     * decides which bean fields a bound selected row writes.
     */
    inner class AggregationAdapter(
        private val title: String,
        data: ArrayList<AggregationResultBean.AggregationItemBean>?
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * A separate list, but it holds the same item objects that were passed in, so changes to
         * their selected flags are visible through both.
         */
        private val data = ArrayList<AggregationResultBean.AggregationItemBean>()
        var selectedPosition = 0

        init {
            data?.let { this.data.addAll(it) }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return object : RecyclerView.ViewHolder(
                LayoutInflater.from(this@MonitorMatchSettingActivity)
                    .inflate(R.layout.item_aggregation_childdren, parent, false)
            ) {}
        }

        @SuppressLint("InflateParams")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Binding a selected row is what copies its id and name into the shared bean. A click
            // or changeSelect only flips flags and calls notifyItemChanged, and the rebind that
            // follows does the write.
            if (data[position].selected) {
                holder.itemView.findViewById<TextView>(R.id.tv_name)
                    .setTextColor(resources.getColor(R.color.fontBlue))
                holder.itemView.findViewById<ImageView>(R.id.iv_select).visibility =
                    View.VISIBLE
                // A title that matches no branch writes nothing to the bean.
                when (title) {
                    "用工类型" -> {
                        monitorMatchConditionsBean.recruitTypeID = data[position].id
                        monitorMatchConditionsBean.recruitType = data[position].name
                    }
                    "结算周期" -> {
                        monitorMatchConditionsBean.secycleID = data[position].id
                        monitorMatchConditionsBean.secycle = data[position].name
                    }
                    "结算时间" -> {
                        monitorMatchConditionsBean.setimeID = data[position].id
                        monitorMatchConditionsBean.setime = data[position].name
                    }
                    "材料承包" -> {
                        monitorMatchConditionsBean.materialID = data[position].id
                        monitorMatchConditionsBean.material = data[position].name
                    }
                    "机械设备承包" -> {
                        monitorMatchConditionsBean.deviceID = data[position].id
                        monitorMatchConditionsBean.device = data[position].name
                    }
                    "施工用餐" -> {
                        monitorMatchConditionsBean.dinnerID = data[position].id
                        monitorMatchConditionsBean.dinner = data[position].name
                    }
                    "施工住宿" -> {
                        monitorMatchConditionsBean.stayID = data[position].id
                        monitorMatchConditionsBean.stay = data[position].name
                    }

                }
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_name)
                    .setTextColor(resources.getColor(R.color.fontGray))
                holder.itemView.findViewById<ImageView>(R.id.iv_select).visibility =
                    View.INVISIBLE
            }
            holder.itemView.findViewById<TextView>(R.id.tv_name).text = data[position].name
            // The listener keeps the position from bind time. Rows are never inserted or removed,
            // so that index stays valid.
            holder.itemView.setOnClickListener(object : CustomOnClickListener<Any>() {
                override fun onCustomClick(view: View?) {
                    // Tapping the current choice does nothing, so a section cannot end up with no
                    // row selected.
                    if (data[position].selected) {
                        return
                    }
                    data[position].selected = true

                    // For example, with selectedPosition 0, tapping row 2 sets row 2, clears and
                    // redraws row 0, moves selectedPosition to 2, then redraws row 2, and that
                    // bind writes its id into the bean.
                    if (selectedPosition != position) {
                        data[selectedPosition].selected = false
                        notifyItemChanged(selectedPosition)
                    }
                    selectedPosition = position
                    // Any option change re-enables submit, provided both texts are filled.
                    findViewById<TextView>(R.id.tv_submit).isEnabled = workerType && area
                    notifyItemChanged(position)
                }
            })
        }

        override fun getItemCount(): Int {
            return data.size
        }

        /**
         * Selects the row with the given id and clears the previous one. If no id matches, the
         * current selection is kept, which after addAggregationView is row 0. The bounds check
         * guards selectedPosition before clearing.
         */
        fun changeSelect(id: Int) {
            // Only the first row with a matching id is used. An id that is already the selected
            // row returns without notifying.
            for (index in data.indices) {
                if (data[index].id.equals(id)) {
                    if(index!=selectedPosition){
                        data[index].selected = true
                        this.notifyItemChanged(index)
                        if (data.size > selectedPosition && selectedPosition >= 0) {
                            data[selectedPosition].selected = false
                            this.notifyItemChanged(selectedPosition)
                        }
                        selectedPosition = index
                    }
                    break
                }
            }
        }
    }

    /**
     * A null or empty list adds no section, so that title has no tagged view later. Row 0 is
     * marked selected in the list passed in, matching the adapter's default selectedPosition.
     */
    fun addAggregationView(
        title: String,
        data: java.util.ArrayList<AggregationResultBean.AggregationItemBean>?
    ) {
        if (data.isNullOrEmpty()) {
            return
        }
        data[0].selected = true
        val context: Context = this
        val view = LayoutInflater.from(context)
            .inflate(
                R.layout.item_aggregation,
                findViewById<LinearLayout>(R.id.ll_container),
                false
            )
        // The tag is the lookup key used in getMonitorMatchConditions. Titles must match the
        // strings used there and in the adapter's when.
        view.findViewById<RecyclerView>(R.id.rv_aggregation).tag = title
        view.findViewById<TextView>(R.id.tv_title).text = title
        // Adds a 1dp divider between rows. Change animations are then turned off so selection
        // redraws do not cross-fade; the cast relies on the default animator, which is a
        // SimpleItemAnimator.
        view.findViewById<RecyclerView>(R.id.rv_aggregation)
            .addItemDecoration(
                RecyclerViewDivider(
                    context,
                    RecyclerView.VERTICAL,
                    ConvertUtil.dp2px(1),
                    resources.getColor(R.color.divider)
                )
            )
        (view.findViewById<RecyclerView>(R.id.rv_aggregation)
            .itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        view.findViewById<RecyclerView>(R.id.rv_aggregation).adapter =
            AggregationAdapter(title, data)
        findViewById<LinearLayout>(R.id.ll_container).addView(view)
    }


    /**
     * Only RESULT_OK is handled; a cancelled picker leaves every field as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {//工种
                // The names list is replaced. nodeTrees keeps its old value if the extra is
                // absent.
                workCategoryNames.clear()
                data?.getStringArrayListExtra("workCategoryNames")?.let { workCategoryNames.addAll(it) }
                data?.getStringExtra("nodeTrees")?.let { nodeTrees = it }
                monitorMatchConditionsBean.nodeTrees = nodeTrees
                // Each node is a dash-separated path: its first part becomes a root id and its
                // last part the leaf id. For example, "3-17,5-40-41" gives rootCatalogIDs "3,5"
                // and workerCatalogIDs "17,41". Roots are not deduplicated ("3-17,3-21" gives
                // "3,3"), and an empty nodeTrees gives two empty id strings.
                val nodes = nodeTrees.split(",")
                val rootStringBuilder = StringBuffer()
                val workerStringBuilder = StringBuffer()
                nodes.forEach {
                    val ids = it.split("-")
                    rootStringBuilder.append(ids.first())
                    rootStringBuilder.append(",")
                    workerStringBuilder.append(ids[ids.size - 1])
                    workerStringBuilder.append(",")
                }
                if (rootStringBuilder.isNotEmpty()) rootStringBuilder.deleteCharAt(
                    rootStringBuilder.length - 1
                )
                if (workerStringBuilder.isNotEmpty()) workerStringBuilder.deleteCharAt(
                    workerStringBuilder.length - 1
                )

                monitorMatchConditionsBean.rootCatalogIDs =
                    rootStringBuilder.toString()

                monitorMatchConditionsBean.workerCatalogIDs =
                    workerStringBuilder.toString()
                val stringBuilder = StringBuffer()
                for (index in workCategoryNames.indices) {
                    stringBuilder.append(workCategoryNames[index])
                    stringBuilder.append(",")
                }
                if (stringBuilder.isNotEmpty()) {
                    stringBuilder.deleteCharAt(stringBuilder.length - 1)
                }
                // Names are stored comma-joined. Setting tv_content next fires its watcher, which
                // updates workerType and the submit state.
                monitorMatchConditionsBean.workerCatalogNames = stringBuilder.toString()
                val view = findViewById<View>(R.id.worker_categories)
                view.findViewById<TextView>(R.id.tv_content).text = stringBuilder.toString()
            } else if (requestCode == 102) {//地址
                // Cleared even when the result carries no list, which leaves an empty selection.
                selectedLocation.clear()
                data?.getParcelableArrayListExtra<MonitorServeLocationListResultBean>("selectedLocation")
                    ?.let {
                        selectedLocation.addAll(it)
                        val stringBuilder = StringBuffer()
                        for (index in selectedLocation.indices) {
                            stringBuilder.append(selectedLocation[index].name)
                            stringBuilder.append(",")
                        }
                        if (stringBuilder.isNotEmpty()) {
                            stringBuilder.deleteCharAt(stringBuilder.length - 1)
                        }

                        // tv_locations lives in the inflated area block, so it is found through
                        // ll_container; the safe call covers the case where that block has not
                        // been added.
                        findViewById<LinearLayout>(R.id.ll_container)
                            .findViewById<TextView>(R.id.tv_locations)
                            ?.let { v ->
                                v.text = stringBuilder.toString().replace(",", "、")
                            }
                    }
                // Assigned even when the extra is absent, which sets it to null and makes submit's
                // area check fail.
                this.monitorMatchConditionsBean.coveredAreaJSONStr =
                    data?.getStringExtra("coveredAreaJSONStr")
            }
        }
    }


}
