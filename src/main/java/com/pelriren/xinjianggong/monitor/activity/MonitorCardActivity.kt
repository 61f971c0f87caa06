/*
 * Shows and edits a team leader's card: the name and real-name status, phone, worker count, work
 * categories, a team description, past projects and a picture grid. onCreate builds the views and
 * wires the listeners, then loads the card and the project list over HTTP. Each reply fills the
 * shared lists and fields, refreshes the adapters and measures the section offsets again. Child
 * screens return edits through onActivityResult under request codes 101 to 104, and each result
 * updates monitorCardInfoResultBean and checks canSave again. The save button's enabled state also
 * serves as the unsaved-changes flag for back handling, and updateCardInfo posts the whole bean
 * and closes the screen on success.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.bean.ResultBaseBean
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.DensityUtil
import com.pelriren.baselibrary.utils.FileUtil
import com.pelriren.baselibrary.utils.GlideEngine
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.LogUtil
import com.pelriren.baselibrary.utils.LubanUtil
import com.pelriren.baselibrary.utils.NumberUtil
import com.pelriren.baselibrary.utils.StringUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.baselibrary.widget.DialogUtil
import com.pelriren.baselibrary.widget.MyProgressDialog
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.MyApplication
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.MonitorHistoryProjectBean
import com.pelriren.xinjianggong.monitor.beans.RealNameUpdateBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.MonitorCardInfoResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.MonitorHistoryProjectListResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.MonitorHistoryProjectResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.UploadFileResultBean
import com.pelriren.xinjianggong.monitor.fragment.DemoFragment
import com.pelriren.xinjianggong.monitor.utils.AccountUtil
import java.io.File
import kotlinx.android.synthetic.main.activity_monitor_card.*
import kotlinx.android.synthetic.main.item_monitor_history_project.view.*
import kotlinx.android.synthetic.main.item_picture.view.*
import kotlinx.android.synthetic.main.item_work_category.view.*
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Keeps a scrollable card and a tab strip in step: scrolling selects the tab for the section in
 * view, and tapping a tab scrolls to that section.
 */
class MonitorCardActivity : BaseActivity() {

    /**
     * Visible height of the scroll view, read after layout in getViewsSize.
     */
    private var nsvHeight: Int = 0
    /**
     * Y offsets of the four section headers and of the end marker inside the scroll content; each
     * stays 0 until the first posted measurement runs.
     */
    private var node01Position: Float = 0f
    private var node02Position: Float = 0f
    private var node03Position: Float = 0f
    private var node04Position: Float = 0f
    private var endPosition: Float = 0f
    /**
     * Set only while the scroll listener changes the current page, so the tab selection that
     * change causes does not scroll the view back.
     */
    private var isScrolling: Boolean = false
    /**
     * Read-only mode, taken from the launching intent; it hides saving and disables the editable
     * fields and the picture slots.
     */
    var onlySee = false

    private val tabNames = arrayOf("班组长信息", "班组信息", "项目经历", "图片展示")
    /**
     * These pages only give the ViewPager2 one page per tab name; the card content itself lives in
     * the scroll view.
     */
    private val fragments = arrayOf(DemoFragment(), DemoFragment(), DemoFragment(), DemoFragment())
    /**
     * Category names shown in the grid; if the list is empty, saving stays off.
     */
    private val workCategoryNames = ArrayList<String>()
    /**
     * Uploaded picture URLs in display order; the picture adapter adds one upload slot after them.
     */
    internal val pictures = ArrayList<String>()
    internal val historyProjectList = ArrayList<MonitorHistoryProjectResultBean>()
    /**
     * Comma-joined category paths, each path dash-separated; they are passed to the category
     * picker and come back from it under request 101.
     */
    private var nodeTrees: String? = null
    private var monitorCardInfoResultBean = MonitorCardInfoResultBean()
    /**
     * Endpoint for the signed-in leader's own card; onCreate replaces it with a per-id address
     * when a positive monitorID is passed.
     */
    private var url = "https://api.example:8082/api/worker/front/workercard/leader/detail"

    /**
     * Treats an enabled save button as unsaved changes and then asks whether to leave directly or
     * save first; otherwise the screen just closes. Both the action bar back button and the
     * hardware back key use this listener.
     */
    private val backListener = object : CustomOnClickListener<Any>() {
        override fun onCustomClick(view: View?) {
            if (tv_save.isEnabled) {
                DialogUtil.showDialog("您的职业名片信息更新还未保存", null, "直接退出", "保存退出", object : CustomOnClickListener<Any>() {
                    override fun onCustomClick(view: View?) {
                        DialogUtil.dismiss()
                        // Saving first closes the screen only once the update call succeeds; a
                        // failed field check shows a toast and the screen stays open.
                        updateCardInfo()
                    }

                    override fun onCancel(view: View?) {
                        super.onCancel(view)
                        DialogUtil.dismiss()
                        finish()
                    }
                })
            } else {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DensityUtil.scale(this, 375f)
        setContentView(R.layout.activity_monitor_card)
        // A missing or zero id keeps the default own-card endpoint.
        val monitorID = intent.getLongExtra("monitorID", 0)
        if (monitorID > 0) {
            url = "https://api.example:8082/api/worker/front/workercard/leader/id/detail/" + monitorID
        }
        // Must be read before initView and setListeners, because both branch on it.
        onlySee = intent.getBooleanExtra("onlySee", false)
        initView()
        setListeners()
        // The first measurement sees the empty layout; both HTTP replies measure again after they
        // fill their lists.
        getViewsSize()
        getSelfCardInfo()
        getHistoryProjects(false)
    }

    private fun initView() {
        if (onlySee) {
            tv_save.visibility = View.GONE
        }
        changeRealNameStatus()
        vp2_card.adapter = object : FragmentStateAdapter(this@MonitorCardActivity) {
            override fun getItemCount(): Int {
                return fragments.size
            }

            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }
        }
        // Tab titles are looked up in tabNames by page index, so tabNames and fragments must have
        // the same length.
        TabLayoutMediator(tb_card, vp2_card, object : TabLayoutMediator.TabConfigurationStrategy {
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                tab.text = tabNames[position]
            }
        }).attach()
        rv_work_categories.addItemDecoration(RecyclerViewDivider(this, LinearLayout.HORIZONTAL, ConvertUtil.dp2px(15), resources.getColor(R.color.bgWhite)))
        rv_work_categories.addItemDecoration(RecyclerViewDivider(this, LinearLayout.VERTICAL, ConvertUtil.dp2px(13), resources.getColor(R.color.bgWhite)))
        // Grid of category names; it only displays workCategoryNames, and changes come through
        // request 101.
        rv_work_categories.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_work_category, parent, false)) {

                }
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                holder.itemView.tv_work_category_name.text = workCategoryNames[position]
            }

            override fun getItemCount(): Int {
                return workCategoryNames.size
            }
        }
        rv_monitor_history_project.addItemDecoration(RecyclerViewDivider(this, LinearLayout.VERTICAL, ConvertUtil.dp2px(10), resources.getColor(R.color.bgWhite)))
        // Rows of past projects; the edit link opens the project screen with that row's bean under
        // request 102, and an OK result reloads the whole list.
        rv_monitor_history_project.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_monitor_history_project, parent, false)) {

                }
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                holder.itemView.tv_project_name.text = historyProjectList[position].name
                // Start and end dates are formatted with the same pattern and joined with a
                // hyphen.
                holder.itemView.tv_during.text = DateUtil.convertDate(historyProjectList[position].startDate, "yyyy.M.d") + "-" + DateUtil.convertDate(historyProjectList[position].endDate, "yyyy.M.d")
                holder.itemView.tv_workers.text = "旗下" + historyProjectList[position].workerNum + "人参与施工"
                holder.itemView.tv_edit.setOnClickListener(object : CustomOnClickListener<Any>() {
                    override fun onCustomClick(view: View?) {
                        val intent = Intent(this@MonitorCardActivity, MonitorHistoryProjectActivity::class.java)
                        intent.putExtra("monitorHistoryProjectResultBean", historyProjectList[position])
                        startActivityForResult(intent, 102);
                    }
                })
            }

            override fun getItemCount(): Int {
                return historyProjectList.size
            }
        }
        rv_pictures.addItemDecoration(RecyclerViewDivider(this, LinearLayout.HORIZONTAL, ConvertUtil.dp2px(15), resources.getColor(R.color.bgWhite)))
        rv_pictures.addItemDecoration(RecyclerViewDivider(this, LinearLayout.VERTICAL, ConvertUtil.dp2px(13), resources.getColor(R.color.bgWhite)))
        // Picture grid plus one trailing upload slot, driven by the pictures list.
        rv_pictures.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_picture, parent, false)) {

                }
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // The slot at index pictures.size is the upload placeholder, with no delete icon.
                // With 3 pictures, positions 0 to 2 show URLs and position 3 is the placeholder.
                if (position == pictures.size) {
                    holder.itemView.iv_delete.visibility = View.GONE
                    holder.itemView.iv_picture.setImageResource(R.mipmap.img_upload_picture)
                } else {
                    holder.itemView.iv_delete.visibility = View.VISIBLE
                    Glide.with(this@MonitorCardActivity)
                            .load(pictures[position])
                            .error(R.mipmap.img_upload_picture_failure)
                            .into(holder.itemView.iv_picture)
                }
                // In read-only mode the views are disabled, so their click listeners set below do
                // not fire.
                if (onlySee) {
                    holder.itemView.iv_picture.isEnabled = false
                    holder.itemView.iv_delete.isEnabled = false
                }
                // Tapping a slot picks one photo. On the placeholder the uploaded URL is appended;
                // on an existing picture it replaces that entry.
                holder.itemView.iv_picture.setOnClickListener(object : CustomOnClickListener<Any>() {
                    override fun onCustomClick(view: View?) {
                        EasyPhotos.createAlbum(this@MonitorCardActivity, true, GlideEngine.getInstance())
                                .setCount(1)
                                .start(object : SelectCallback() {
                                    override fun onResult(photos: ArrayList<Photo>, paths: ArrayList<String>?, isOriginal: Boolean) {
                                        val path = photos?.get(0)?.path
                                        var file: File
                                        // A content URI is turned into a file path by
                                        // FileUtil.getRealPath; any other value is used directly
                                        // as a path.
                                        if (!TextUtils.isEmpty(path) && path!!.startsWith("content")) {
                                            file = File(FileUtil.getRealPath(this@MonitorCardActivity, Uri.parse(path)));
                                        } else {
                                            file = File(path)
                                        }
                                        // Luban compresses the chosen file, leaving files below
                                        // the LubanUtil.getIgnoreBy threshold as they are, and
                                        // only its output is uploaded.
                                        Luban.with(this@MonitorCardActivity).load(file).ignoreBy(LubanUtil.getIgnoreBy(file)).setCompressListener(object : OnCompressListener {
                                            override fun onStart() {
                                                MyProgressDialog.showMessage("上传中...")
                                            }

                                            override fun onSuccess(file: File) {
                                                LogUtil.e("压缩后大小", "" + file.length())
                                                // The compressed file is uploaded, and the returned
                                                // fileUrl is what gets stored in pictures and later
                                                // saved.
                                                HttpUtil.uploadFile("https://api.example:8082/api/common/front/worker/oss/upload", file, object : HttpCallBack<UploadFileResultBean>() {
                                                    override fun onStatusOk(t: UploadFileResultBean) {
                                                        super.onStatusOk(t)
                                                        // The bound position decides between append and
                                                        // replace. With 2 pictures, position 2 appends a
                                                        // third URL and position 0 overwrites the first.
                                                        if (pictures.size == position) {
                                                            pictures.add(t.fileUrl!!)
                                                        } else {
                                                            holder.itemView.iv_delete.visibility = View.VISIBLE
                                                            pictures[position] = t.fileUrl!!
                                                        }
                                                        // The tapped view shows the local compressed file at
                                                        // once; the refresh that follows rebinds every slot
                                                        // from the URL list.
                                                        Glide.with(this@MonitorCardActivity)
                                                                .load(file)
                                                                .into(view as ImageView)
                                                        rv_pictures.adapter?.notifyDataSetChanged()
                                                        // The same rule follows every edit: the save button
                                                        // is lit only when the screen is editable and
                                                        // canSave passes.
                                                        tv_save.isEnabled = !onlySee && canSave()
                                                    }

                                                    override fun onFailure() {
                                                        super.onFailure()
                                                        ToastUtil.showMiddleToast("上传失败")
                                                    }

                                                    override fun onStatusFailure(resultBaseBean: ResultBaseBean?) {
                                                        super.onStatusFailure(resultBaseBean)
                                                        ToastUtil.showMiddleToast("上传失败")
                                                    }
                                                })
                                            }

                                            // A compression failure closes the progress dialog
                                            // opened in onStart and leaves the pictures unchanged.
                                            override fun onError(e: Throwable) {
                                                MyProgressDialog.dismiss()
                                                ToastUtil.showMiddleToast("上传失败")
                                            }

                                        }).launch()
                                    }
                                })
                    }
                })
                holder.itemView.iv_delete.setOnClickListener(object : CustomOnClickListener<Any>() {
                    override fun onCustomClick(view: View?) {
                        // Removes the entry at the bound position, then a full refresh rebinds the
                        // rest, so later pictures move down one slot.
                        pictures.removeAt(position)
                        rv_pictures.adapter?.notifyDataSetChanged()
                        tv_save.isEnabled = !onlySee && canSave()
                    }
                })
            }

            override fun getItemCount(): Int {
                // One more than the picture count, for the upload slot, so an empty list still
                // shows the placeholder.
                return pictures.size + 1
            }
        }
        // The account's real name is shown until the card reply replaces it with workerLeaderName.
        val realName = MyApplication.accountInfo?.realName
        if (!StringUtil.isEmpty(realName)) {
            tv_monitor_name.text = realName
        }
    }

    /**
     * Sets up the name area from the account's verify status. "w" and "f" change nothing. "n"
     * hides the mark and makes the name open the real-name screen under request 104. "y" shows the
     * mark, or, when AccountUtil reports near expiry, replaces it with an expiry banner.
     */
    private fun changeRealNameStatus() {
        when (MyApplication.accountInfo?.verifyStatus) {
            "w" -> {

            }
            "f" -> {

            }
            "n" -> {
                tv_real_name_mark.visibility = View.GONE
                tv_monitor_name.setOnClickListener(object : CustomOnClickListener<Any>() {
                    override fun onCustomClick(view: View?) {
                        startActivityForResult(Intent(this@MonitorCardActivity, RealNameActivity::class.java), 104)
                    }
                })
            }
            "y" -> {
                tv_real_name_mark.visibility = View.VISIBLE
                if (AccountUtil.willOutDate()) {
                    //即将过期
                    tv_real_name_mark.visibility = View.GONE
                    ll_out_date.visibility = View.VISIBLE
                    if (AccountUtil.isOutDate()) {
                        //已经过期
                        tv_out_date.text = "证件已到期，请更新"
                    }
                    // The banner starts the real-name screen under request 104 and then closes
                    // this screen.
                    ll_out_date.setOnClickListener(object : CustomOnClickListener<Any>() {
                        override fun onCustomClick(view: View?) {
                            startActivityForResult(Intent(this@MonitorCardActivity, RealNameActivity::class.java), 104)
                            finish()
                        }
                    })
                }
            }
        }
    }

    private fun setListeners() {
        // Maps the scroll offset to a page. With sections at 0, 600, 1200 and 1800, scrollY 700
        // selects page 1 and scrollY 1900 selects page 3; scrollY exactly 600 matches no branch
        // and leaves the page as it was.
        nsv_monitor_card_info.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                isScrolling = true
                // Skipped until a measurement has given the last section a positive offset.
                if (node04Position > 0) {
                    if (v.scrollY > node04Position) {
                        vp2_card.currentItem = 3
                    } else if (v.scrollY > node03Position) {
                        vp2_card.currentItem = 2
                    } else if (v.scrollY > node02Position) {
                        vp2_card.currentItem = 1
                    } else if (v.scrollY < node02Position) {
                        vp2_card.currentItem = 0
                    }
                }
                isScrolling = false
            }
        })
        tb_card.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Returns early while isScrolling is set, because the mediator selects a tab whenever
            // the scroll listener changes the page, and scrolling again then would fight the
            // user's own scroll.
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (isScrolling) {
                    return
                }
                // The tab index picks the measured section offset; any other index scrolls to the
                // top.
                val position = when (tab.position) {
                    0 -> node01Position
                    1 -> node02Position
                    2 -> node03Position
                    3 -> node04Position
                    else -> {
                        0f
                    }
                }
                nsv_monitor_card_info.scrollTo(0, position.toInt())
            }
        })
        // Edit entry points are wired only when the screen is editable; in read-only mode the two
        // text fields are disabled instead, and the back button gets no listener here.
        if (!onlySee) {
            custom_action_bar.setBackOnClickListener(backListener)
            ll_work_categories.setOnClickListener(object : CustomOnClickListener<Any>() {
                override fun onCustomClick(view: View?) {
                    val intent = Intent(this@MonitorCardActivity, WorkCategoryListActivity::class.java)
                    // Request codes used by this screen: 101 for categories, 102 for projects, 103
                    // for the description, 104 for the real name; onActivityResult branches on the
                    // same numbers.
                    intent.putExtra("nodeTrees", nodeTrees)
                    startActivityForResult(intent, 101)
                }
            })
            ll_monitor_desc.setOnClickListener(object : CustomOnClickListener<Any>() {
                override fun onCustomClick(view: View?) {
                    val intent = Intent(this@MonitorCardActivity, MonitorDescActivity::class.java)
                    intent.putExtra("accpetRemark", monitorCardInfoResultBean.accpetRemark)
                    startActivityForResult(intent, 103)
                }
            })
            tv_add_history_project.setOnClickListener(object : CustomOnClickListener<Any>() {
                override fun onCustomClick(view: View?) {
                    startActivityForResult(Intent(this@MonitorCardActivity, MonitorHistoryProjectActivity::class.java), 102)
                }
            })
            tv_save.setOnClickListener(object : CustomOnClickListener<Any>() {
                override fun onCustomClick(view: View?) {
                    updateCardInfo()
                }
            })
        } else {
            et_monitor_phone_number.isEnabled = false
            et_workers_number.isEnabled = false
        }
        // Any change in the phone or worker count field checks the save button again.
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                tv_save.isEnabled = !onlySee && canSave()
            }

        }
        et_monitor_phone_number.addTextChangedListener(textWatcher)
        et_workers_number.addTextChangedListener(textWatcher)
        // Touching the worker count field clears a lone "0" so the user can type without deleting
        // it first; returning false lets the field handle the touch as usual.
        et_workers_number.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (et_workers_number.text.toString() == "0") {
                    et_workers_number.setText("")
                }
                return false
            }
        })
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * 是否点亮保存按钮
     */
    internal fun canSave(): Boolean {
        // Runs the same checks in the same order as updateCardInfo, without the toasts. An empty
        // name, phone or count, no categories or an empty description keeps saving off.
        if (StringUtil.isEmpty(tv_monitor_name.text.toString())) {
            return false
        }
        if (StringUtil.isEmpty(et_monitor_phone_number.text.toString())) {
            return false
        }
        if (StringUtil.isEmpty(et_workers_number.text.toString())) {
            return false
        }
        if (workCategoryNames.size == 0) {
            return false
        }
        if (StringUtil.isEmpty(monitorCardInfoResultBean.accpetRemark)) {
            return false
        }
        return true
    }

    private fun getViewsSize() {
        // Posting delays the reads until after the next layout pass, when the section views have
        // their positions.
        nsv_monitor_card_info.post(object : Runnable {
            override fun run() {
                nsvHeight = nsv_monitor_card_info.height
                node01Position = ll_node_01.y
                node02Position = ll_node_02.y
                node03Position = ll_node_03.y
                node04Position = ll_node_04.y
                endPosition = v_end.y
                // Pad the bottom so the last section can be scrolled to the top
                val extra = nsvHeight - (endPosition - node04Position)
                // For example, a view 1000 high with the end at 2300 and the last section at 1800
                // gets 500 px of padding. When the last section is taller than the view, extra is
                // negative and nothing changes.
                if (extra > 0) {
                    val layoutParams = v_extra.layoutParams
                    layoutParams.height = extra.toInt()
                    v_extra.layoutParams = layoutParams
                }
            }
        })
    }

    private fun getSelfCardInfo() {
        // Loads the card from url and fills the views from the reply.
        HttpUtil.get(url, object : HttpCallBack<MonitorCardInfoResultBean>() {
            override fun onStatusOk(t: MonitorCardInfoResultBean) {
                super.onStatusOk(t)
                // Kept as the bean that updateCardInfo later edits and posts, so fields this
                // screen never shows are sent back as they were received.
                monitorCardInfoResultBean = t
                tv_monitor_name.text = t.workerLeaderName
                et_monitor_phone_number.setText(t.phone)
                et_workers_number.setText(t.workerNum.toString())
                if (!StringUtil.isEmpty(monitorCardInfoResultBean.accpetRemark)) {
                    tv_monitor_desc.text = "查看"
                }
                // Categories arrive as one comma-separated string, so "A,B" becomes two grid
                // cells; a null string leaves the grid empty and hidden.
                workCategoryNames.clear()
                t.workerCatalogNames?.let {
                    workCategoryNames.addAll(it.split(","))
                }
                if (workCategoryNames.size > 0) {
                    rv_work_categories.visibility = View.VISIBLE
                } else {
                    rv_work_categories.visibility = View.GONE
                }
                nodeTrees = t.nodeTrees
                rv_work_categories.adapter?.notifyDataSetChanged()
                t.imgUrls?.let {
                    pictures.addAll(it.split(","))
                }
                rv_pictures.adapter?.notifyDataSetChanged()
                // Measured again because the filled lists change the section offsets.
                getViewsSize()
                // Disabled last because the setText calls above fire the text watcher, which would
                // otherwise light the save button for data that was only loaded.
                tv_save.isEnabled = false
            }
        })
    }

    private fun getHistoryProjects(isUpdate: Boolean) {
        MyProgressDialog.showMessage("")
        // The request body comes from a new MonitorHistoryProjectBean; the reply's rows replace
        // the whole list, and null rows leave it empty.
        HttpUtil.post("https://api.example:8082/api/worker/front/workerLeaderProgram/page/list", MonitorHistoryProjectBean().getJsonString(), object : HttpCallBack<MonitorHistoryProjectListResultBean>() {
            override fun onStatusOk(t: MonitorHistoryProjectListResultBean) {
                super.onStatusOk(t)
                historyProjectList.clear()
                if (t.rows != null) {
                    historyProjectList.addAll(t.rows!!)
                }
                rv_monitor_history_project.adapter?.notifyDataSetChanged()
                getViewsSize()
            }
        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // In editable mode the back key goes through the same unsaved-changes check as the action
        // bar; in read-only mode it keeps its default behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK && !onlySee) {
            backListener.onCustomClick(null)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled, so a cancelled child screen changes nothing.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    102 -> {
                        getHistoryProjects(true)
                    }
                    104 -> {
                        // The real-name screen returns a RealNameUpdateBean; without it the name
                        // and status stay as they are.
                        if (data?.getSerializableExtra("realName") != null) {
                            tv_monitor_name.text = (data?.getSerializableExtra("realName") as RealNameUpdateBean).realName
                            MyApplication.accountInfo?.realName = tv_monitor_name.text.toString()
                            // Marks the account as verified locally, so changeRealNameStatus below
                            // takes the "y" branch.
                            MyApplication.accountInfo?.verifyStatus = "y"
                            changeRealNameStatus()
                            tv_save.isEnabled = !onlySee && canSave()
                        }
                    }
                    103 -> {
                        // The description screen returns it under "introduce"; a null or empty
                        // value keeps saving off through canSave.
                        monitorCardInfoResultBean.accpetRemark = data?.getStringExtra("introduce")
                        if (!StringUtil.isEmpty(monitorCardInfoResultBean.accpetRemark)) {
                            tv_monitor_desc.text = "查看"
                        }
                        tv_save.isEnabled = !onlySee && canSave()
                    }
                    101 -> {
                        // The picker returns both the category paths and the display names; the
                        // bean gets the paths, the joined names and the IDs derived from the
                        // paths.
                        nodeTrees = data?.getStringExtra("nodeTrees")
                        monitorCardInfoResultBean.nodeTrees = nodeTrees
                        LogUtil.i("nodeTrees:" + nodeTrees)
                        workCategoryNames.clear()
                        val workCategoryNamesList = data?.getStringArrayListExtra("workCategoryNames")
                        if (workCategoryNamesList != null) {
                            workCategoryNames.addAll(workCategoryNamesList)
                        }
                        if (workCategoryNames.size > 0) {
                            rv_work_categories.visibility = View.VISIBLE
                        } else {
                            rv_work_categories.visibility = View.GONE
                        }
                        // Joins the names with commas and drops the trailing comma, so ["A","B"]
                        // gives "A,B" and an empty list gives "".
                        val stringBuffer = StringBuffer()
                        for (workCategoryName in workCategoryNames) {
                            stringBuffer.append(workCategoryName)
                            stringBuffer.append(",")
                        }
                        if (stringBuffer.isNotEmpty()) {
                            stringBuffer.deleteCharAt(stringBuffer.length - 1)
                        }
                        monitorCardInfoResultBean.workerCatalogNames = stringBuffer.toString()
                        val nodeTreesList = nodeTrees?.split(",")
                        val rootNodeIDs = StringBuffer()
                        val workCategoryNodeIDs = StringBuffer()
                        if (nodeTreesList != null) {
                            for (nodeTree in nodeTreesList) {
                                // The first dash part of each path goes to rootCatalogIDs and the
                                // last to workerCatalogIDs. "3-15-27,4-31" gives "3,4" and
                                // "27,31"; a path with no dash puts the same id in both.
                                val node = nodeTree.split("-")
                                rootNodeIDs.append(node[0])
                                rootNodeIDs.append(",")
                                workCategoryNodeIDs.append(node[node.size - 1])
                                workCategoryNodeIDs.append(",")
                            }
                        }
                        if (rootNodeIDs.isNotEmpty()) {
                            rootNodeIDs.deleteCharAt(rootNodeIDs.length - 1)
                        }
                        if (workCategoryNodeIDs.isNotEmpty()) {
                            workCategoryNodeIDs.deleteCharAt(workCategoryNodeIDs.length - 1)
                        }
                        monitorCardInfoResultBean.rootCatalogIDs = rootNodeIDs.toString()
                        monitorCardInfoResultBean.workerCatalogIDs = workCategoryNodeIDs.toString()
                        rv_work_categories.adapter?.notifyDataSetChanged()
                        // Measured again because a changed category grid moves the sections below
                        // it.
                        getViewsSize()
                        tv_save.isEnabled = !onlySee && canSave()
                    }
                }
            }
        }

    }

    /**
     * Checks the required fields with a toast for the first one missing, copies the picture list
     * and the field values into the bean, and posts it as JSON.
     */
    internal fun updateCardInfo() {
        if (StringUtil.isEmpty(tv_monitor_name.text.toString())) {
            ToastUtil.showShort("请先实名认证")
            return
        }
        if (StringUtil.isEmpty(et_monitor_phone_number.text.toString())) {
            ToastUtil.showShort("请填写联系电话")
            return
        }
        if (StringUtil.isEmpty(et_workers_number.text.toString())) {
            ToastUtil.showShort("请填写工人数量")
            return
        }
        if (workCategoryNames.size == 0) {
            ToastUtil.showShort("请填选择工种")
            return
        }
        if (StringUtil.isEmpty(monitorCardInfoResultBean.accpetRemark)) {
            ToastUtil.showShort("请填写班组介绍")
            return
        }
        MyProgressDialog.showMessage("")
        // Joins the picture URLs with commas, so two URLs become "a,b" and no pictures gives an
        // empty string.
        val stringBuffer = StringBuffer()
        for (picture in pictures) {
            stringBuffer.append(picture)
            stringBuffer.append(",")
        }
        if (stringBuffer.isNotEmpty()) {
            stringBuffer.deleteCharAt(stringBuffer.length - 1)
        }
        monitorCardInfoResultBean.imgUrls = stringBuffer.toString()
        // The worker count is parsed from the field text by NumberUtil.string2Int before it is
        // sent.
        monitorCardInfoResultBean.workerNum = NumberUtil.string2Int(et_workers_number.text.toString())
        monitorCardInfoResultBean.phone = et_monitor_phone_number.text.toString()
        // Only a plain OK status shows the success toast and closes the screen; other outcomes are
        // left to HttpCallBack's base handlers.
        HttpUtil.post("https://api.example:8082/api/worker/front/workercard/leader/update", monitorCardInfoResultBean.getJsonString(), object : HttpCallBack<Any>() {
            override fun onlyStatusOk() {
                super.onlyStatusOk()
                ToastUtil.showMiddleToast("保存成功")
                finish()
            }
        })
    }
}
