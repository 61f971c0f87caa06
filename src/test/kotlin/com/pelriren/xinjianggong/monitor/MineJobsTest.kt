/*
 * Drives the monitor app's screens end to end under Robolectric, as the seed leader or a worker
 * account. Each test signs in, seeds or edits rows held by the api object, starts an activity,
 * polls with waitUntil until the answers show in fields or views, acts on views, then checks both
 * the screen and the api rows. A screen opened by another is reached by catching the next started
 * intent, starting that activity with it, and handing its result back with receiveResult, since
 * Robolectric only records a started activity and does not launch it. Several tests only close
 * screens while slow answers are pending, and pass when nothing throws.
 */
package com.pelriren.xinjianggong.monitor

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import apistub.long
import apistub.obj
import apistub.ok
import apistub.str
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.pelriren.baselibrary.constant.SharePreferenceKeys
import com.pelriren.baselibrary.utils.SharePreferenceUtil
import com.pelriren.baselibrary.widget.InputView
import com.pelriren.xinjianggong.monitor.activity.*
import com.pelriren.xinjianggong.monitor.beans.WorkerCardBean
import com.pelriren.xinjianggong.monitor.beans.WorkerLeaderCardBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.MonitorAccountStatusResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.WorkerCardInfoResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.MonitorLoginResultBean
import com.pelriren.xinjianggong.monitor.fragment.*
import com.pelriren.xinjianggong.monitor.utils.AccountUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.text.SimpleDateFormat
import java.util.Date

/** As the seed leader (13800000001): card, match settings, mine page, credit, deposit, appraisals. */
class MineJobsTest : AppTest() {
    /**
     * Reads a TextView's text as a String; this variant looks the view up in an activity, the next
     * one inside a view.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Null until the RecyclerView has laid out a holder for that position, so callers poll it
     * inside waitUntil.
     */
    private fun RecyclerView.item(i: Int): View? = findViewHolderForAdapterPosition(i)?.itemView
    /**
     * Searches the top-level fragments and one level of their children, since pager pages may be
     * children of a host fragment, and returns the first of type T or null.
     */
    private inline fun <reified T : Fragment> FragmentActivity.frag(): T? =
        supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }.filterIsInstance<T>().firstOrNull()
    /**
     * Polls nextStarted, dropping other intents, until one for cls appears; the same intent is
     * then used to start that screen and to match its result in receiveResult.
     */
    private fun started(cls: Class<*>): Intent {
        var next: Intent? = null
        waitUntil { next = nextStarted(); next?.component?.className == cls.name }
        return next!!
    }
    private fun pickDate(view: View, y: Int, m: Int, d: Int) {
        click(view)
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months are zero-based, so m - 1: pickDate(…, 2024, 3, 6) sets month
        // index 2, i.e. March 6.
        dialog.updateDate(y, m - 1, d)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the date-set callback before the caller reads the field.
        shadowOf(Looper.getMainLooper()).idle()
    }
    /**
     * Account row 1 is the seed leader's; changes to it are seen by the next sign-in or request.
     */
    private fun leaderRow() = api.find("accounts", 1)!!

    @Test
    fun job21LeaderCardEditAndHistoryProjects() {
        signIn("13800000001")
        val card = start(MonitorCardActivity::class.java)
        // Waits for both the history list and the phone field, since they load separately.
        waitUntil { card.historyProjectList.size == 2 && card.text(R.id.et_monitor_phone_number) == "13800000001" }
        assertEquals("王建国", card.text(R.id.tv_monitor_name))
        assertEquals(2, card.pictures.size)
        // a history project added
        click(card.findViewById(R.id.tv_add_history_project))
        val addIntent = started(MonitorHistoryProjectActivity::class.java)
        val add = start(MonitorHistoryProjectActivity::class.java, addIntent)
        add.findViewById<EditText>(R.id.et_project_name).setText("南山科技园二期钢筋工程")
        pickDate(add.findViewById(R.id.tv_start_date), 2024, 3, 6)
        pickDate(add.findViewById(R.id.tv_end_date), 2024, 4, 18)
        add.findViewById<EditText>(R.id.et_workers).setText("12")
        click(add.findViewById(R.id.tv_submit))
        waitUntil { add.isFinishing }
        assertEquals("添加成功", toast())
        // RESULT_OK with no data is what the card reacts to by reloading, shown by its history
        // list growing to 3.
        shadowOf(card).receiveResult(addIntent, Activity.RESULT_OK, null)
        waitUntil { card.historyProjectList.size == 3 }
        // The new project comes first, with the start date picked through the dialog.
        assertEquals(listOf("南山科技园二期钢筋工程", "2024-03-06"), card.historyProjectList.first().let { listOf(it.name, it.startDate) })
        // the introduction, from MonitorDescActivity's samples, and a new phone number, saved
        click(card.findViewById(R.id.ll_monitor_desc))
        val descIntent = started(MonitorDescActivity::class.java)
        val desc = start(MonitorDescActivity::class.java, descIntent)
        click(desc.findViewById(R.id.tv_next))
        click(desc.findViewById(R.id.tv_demo))
        click(desc.findViewById(R.id.tv_submit))
        // The description screen's own result code and intent are passed back, so whatever it set
        // is what the card receives.
        shadowOf(card).receiveResult(descIntent, shadowOf(desc).resultCode, shadowOf(desc).resultIntent)
        card.findViewById<EditText>(R.id.et_monitor_phone_number).setText("13900000009")
        click(card.findViewById(R.id.tv_save))
        waitUntil { card.isFinishing }
        val row = api.table("cards").first { it.long("workerID") == 1L }
        // The saved row must hold the new phone and the exact text the description screen held;
        // the field is spelled accpetRemark in both the bean and the row.
        assertEquals(listOf("13900000009", desc.text(R.id.et_content)), listOf(row.str("phone"), row.str("accpetRemark")))
    }

    @Test
    fun refusedCardSaveKeepsTheCardOpen() {
        signIn("13800000001")
        // A verifyStatus of w on the account makes the save be refused with a toast asking for
        // real-name verification.
        leaderRow().addProperty("verifyStatus", "w")
        val card = start(MonitorCardActivity::class.java)
        waitUntil { card.text(R.id.et_monitor_phone_number) == "13800000001" }
        card.findViewById<EditText>(R.id.et_monitor_phone_number).setText("13900000009")
        click(card.findViewById(R.id.tv_save))
        waitUntil { toast() == "请先实名认证" }
        // settle lets any pending work finish, so the not-finishing check can't pass only because
        // it came too early.
        settle()
        assertFalse(card.isFinishing)
        assertEquals("13800000001", api.table("cards").first { it.long("workerID") == 1L }.str("phone"))
    }

    @Test
    fun deletedPictureCanBeSaved() {
        signIn("13800000001")
        val card = start(MonitorCardActivity::class.java)
        val pictures = card.findViewById<RecyclerView>(R.id.rv_pictures)
        waitUntil { card.pictures.size == 2 }
        // A fixed measure and layout makes the RecyclerView create holders; without it item(0)
        // stays null.
        pictures.measure(0, 0); pictures.layout(0, 0, 360, 2000)
        // Save starts disabled and is enabled only by a change, here deleting a picture.
        assertFalse(card.findViewById<View>(R.id.tv_save).isEnabled)
        click(pictures.item(0)!!.findViewById(R.id.iv_delete))
        assertTrue(card.findViewById<View>(R.id.tv_save).isEnabled)
        click(card.findViewById(R.id.tv_save))
        waitUntil { card.isFinishing }
        // imgUrls is comma-joined, so two seed pictures minus one leaves one entry.
        assertEquals(1, api.table("cards").first { it.long("workerID") == 1L }.str("imgUrls")!!.split(",").size)
    }

    @Test
    fun cardBeansKeepTheirFieldsThroughAnIntent() {
        // The fields set cover strings, ints, a float, a long and a nested certificate list, so
        // each kind goes through the parcel.
        val leader = WorkerLeaderCardBean().apply {
            location = "广东省深圳市"; provinceCode = 440000; cityCode = 440300; id = 1; workerID = 1; phone = "13800000001"
            peopleNumber = "21~50"; workerNum = 25; introduce = "钢筋班组"; accpetRemark = "十余年钢筋制安"; nodeTrees = "1-101"
            rootCatalogIDs = "1"; workerCatalogNames = "钢筋工"; workerCatalogIDs = "101"; imgUrls = "/static/a.png,/static/b.png"
        }
        val worker = WorkerCardBean().apply {
            id = 2; workerID = 2; workerName = "李强"; seniority = 8; rate = 4.5f; workerCatalogIDs = "101"; workerCatalogNames = "钢筋工"
            location = "四川省成都市"; provinceCode = 510000; cityCode = 510100; nodeTrees = "1-101"; rootCatalogIDs = "1"
            workerCertList = listOf(WorkerCardInfoResultBean.WorkerCertBean().apply { id = 5; workerID = 2; name = "焊工证"; certImgUrl = "/static/c.png"; haveDate = 1700000000000 })
            introduce = "能吃苦"; phone = "13800000002"
        }
        val parcel = Parcel.obtain()
        // The beans are written as extras of a whole Intent into a Parcel, so they really pass
        // through their Parcelable code instead of being held by reference.
        Intent().putExtra("leader", leader as Parcelable).putExtra("worker", worker as Parcelable).writeToParcel(parcel, 0)
        // The parcel must be rewound before it is read back.
        parcel.setDataPosition(0)
        // The extras class loader is set so the bean classes resolve when the extras are
        // unparcelled.
        val received = Intent.CREATOR.createFromParcel(parcel).apply { setExtrasClassLoader(javaClass.classLoader) }
        // Comparing Gson JSON checks every serialized field without relying on the beans' equals.
        assertEquals(Gson().toJson(leader), Gson().toJson(received.getParcelableExtra<WorkerLeaderCardBean>("leader")))
        assertEquals(Gson().toJson(worker), Gson().toJson(received.getParcelableExtra<WorkerCardBean>("worker")))
    }

    @Test
    fun deletedHistoryProjectLeavesTheCard() {
        signIn("13800000001")
        val card = start(MonitorCardActivity::class.java)
        val list = card.findViewById<RecyclerView>(R.id.rv_monitor_history_project)
        waitUntil { card.historyProjectList.size == 2 && list.item(0) != null }
        val name = card.historyProjectList[0].name
        click(list.item(0)!!.findViewById(R.id.tv_edit))
        val editIntent = started(MonitorHistoryProjectActivity::class.java)
        val edit = start(MonitorHistoryProjectActivity::class.java, editIntent)
        assertEquals(name, edit.text(R.id.et_project_name))
        click(edit.findViewById(R.id.tv_delete))
        waitUntil { edit.isFinishing }
        // Only the result code is returned; the card is expected to drop the deleted project,
        // going from 2 to 1.
        shadowOf(card).receiveResult(editIntent, shadowOf(edit).resultCode, null)
        waitUntil { card.historyProjectList.size == 1 }
        assertTrue(card.historyProjectList.none { it.name == name })
        // The project must also be gone from the api's historyProjects table, not just from the
        // list.
        assertTrue(api.table("historyProjects").none { it.str("name") == name })
    }

    @Test
    fun descTemplatesComeFromTheServerForWorkers() {
        signIn("13800000002")
        val desc = start(MonitorDescActivity::class.java)
        // For a worker the sample text is filled from the first cardTemplates row once it arrives.
        waitUntil { desc.text(R.id.tv_demo).isNotEmpty() }
        assertEquals(api.table("cardTemplates").first().str("content"), desc.text(R.id.tv_demo))
    }

    @Test
    fun descKeepsTheUsersTextAndBearsNoTemplates() {
        signIn("13800000001")
        // The accpetRemark extra prefills the content field.
        val desc = start(MonitorDescActivity::class.java, Intent().putExtra("accpetRemark", "原来的介绍"))
        assertEquals("原来的介绍", desc.text(R.id.et_content))
        desc.findViewById<EditText>(R.id.et_content).setText("改过的介绍")
        // For the leader, pressing next leaves the user's own text in place.
        click(desc.findViewById(R.id.tv_next))
        assertEquals("改过的介绍", desc.text(R.id.et_content))
        // a worker, with no templates on the server
        api.table("cardTemplates").clear()
        signIn("13800000002")
        val worker = start(MonitorDescActivity::class.java)
        settle()
        assertEquals("", worker.text(R.id.tv_demo))
    }

    @Test
    fun matchSettingsLoadWithoutAnOptionSection() {
        // Dropping every option of type stay leaves the section tagged 施工住宿 without a list while
        // the container still shows.
        api.table("matchOptions").removeIf { it.str("type") == "stay" }
        signIn("13800000001")
        val settings = start(MonitorMatchSettingActivity::class.java)
        // Saved locations are joined with 、; waiting on this text means the settings have loaded.
        waitUntil { settings.text(R.id.tv_locations) == "深圳市、四川省" }
        settle()
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.ll_container).visibility)
        assertNull(settings.findViewById<View>(R.id.ll_container).findViewWithTag<RecyclerView>("施工住宿"))
    }

    @Test
    fun job22MatchSettings() {
        signIn("13800000001")
        val settings = start(MonitorMatchSettingActivity::class.java)
        waitUntil { settings.text(R.id.tv_locations) == "深圳市、四川省" }
        assertEquals("钢筋工、木工", settings.text(R.id.tv_content))
        // serve locations: add 广州市 beside the saved 深圳市
        click(settings.findViewById(R.id.ll_location))
        val pickIntent = started(MonitorServeLocationSelectActivity::class.java)
        val pick = start(MonitorServeLocationSelectActivity::class.java, pickIntent)
        val provinces = pick.findViewById<RecyclerView>(R.id.rv_provinces)
        // Five provinces load; tapping row 2 loads its four cities, where the saved 深圳市 comes
        // already selected.
        waitUntil { pick.provinces.size == 5 && provinces.item(2) != null }
        click(provinces.item(2)!!)
        val cities = pick.findViewById<RecyclerView>(R.id.rv_cities)
        waitUntil { pick.cities.size == 4 && cities.item(1) != null }
        assertTrue(pick.cities.first { it.name == "深圳市" }.select)
        click(cities.item(1)!!)
        // The selected list keeps the saved entries in order and appends the new city at the end.
        assertEquals(listOf("深圳市", "四川省", "广州市"), pick.selectedLocation.map { it.name })
        click(pick.findViewById(R.id.tv_submit))
        shadowOf(settings).receiveResult(pickIntent, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        assertEquals("深圳市、四川省、广州市", settings.text(R.id.tv_locations))
        // work categories: 木工 taken off
        click(settings.findViewById(R.id.worker_categories))
        val catIntent = started(WorkCategoryListActivity::class.java)
        val cat = start(WorkCategoryListActivity::class.java, catIntent)
        val chosen = cat.findViewById<RecyclerView>(R.id.rv_selected_categories)
        waitUntil { cat.selectedWorkCategories.size == 2 && chosen.item(1) != null }
        // The close icon on the second chosen category removes it, leaving one.
        click(chosen.item(1)!!.findViewById(R.id.iv_close))
        click(cat.findViewById(R.id.tv_submit))
        shadowOf(settings).receiveResult(catIntent, shadowOf(cat).resultCode, shadowOf(cat).resultIntent)
        assertEquals("钢筋工", settings.text(R.id.tv_content))
        // a condition: 按节点结算
        val cycle = settings.findViewById<View>(R.id.ll_container).findViewWithTag<RecyclerView>("结算周期")
        click(cycle.item(1)!!)
        click(settings.findViewById(R.id.tv_submit))
        waitUntil { toast() == "更新成功" }
        val row = api.table("matchSettings").first { it.long("workerID") == 1L }
        // With the seed options, item 1 of that section is saved as secycleID 12.
        assertEquals(12L, row.long("secycleID"))
        assertEquals("101", row.str("workerCatalogIDs"))
        // A whole province is stored with city 不限, so the three picks become 深圳市, 不限, 广州市.
        assertEquals(listOf("深圳市", "不限", "广州市"), row.getAsJsonArray("matchAreaList").map { it.asJsonObject.str("city") })
        // match off
        val switch = settings.findViewById<SwitchCompat>(R.id.switch_match)
        assertTrue(switch.isChecked)
        click(switch)
        // Turning the switch off must reach the account row as matchFlag n, change the tip text
        // and also update the in-memory account info.
        waitUntil { leaderRow().str("matchFlag") == "n" }
        waitUntil { settings.text(R.id.tv_switch_tip) == "已关闭应工，当前停止为您匹配项目" }
        assertEquals("n", MyApplication.accountInfo!!.matchFlag)
    }

    @Test
    fun job23MinePageCountsAndEntries() {
        // The leader's projects are replaced by four with known statuses, so the counts must read
        // 1 inviting, 1 building and 2 finished.
        api.table("projects").removeIf { it.long("workerLeaderID") == 1L }
        listOf("inviting", "building", "finish", "finish").forEach {
            api.insert("projects", obj("workerLeaderID" to 1, "name" to "项目$it", "status" to it))
        }
        signIn("13800000001")
        val main = start(MainActivity::class.java)
        // The mine page is page 2 of the main pager; jumping without smooth scroll creates it at
        // once.
        main.findViewById<ViewPager2>(R.id.vp2_main).setCurrentItem(2, false)
        waitUntil { main.frag<MineFragment>()?.view?.let { it.text(R.id.tv_finish_num) == "2个项目" } == true }
        val mine = main.frag<MineFragment>()!!.requireView()
        assertEquals("1个项目", mine.text(R.id.tv_inviting_num))
        assertEquals("1个项目", mine.text(R.id.tv_going_num))
        assertEquals("王建国", mine.text(R.id.tv_name))
        assertEquals("已完善", mine.text(R.id.tv_card_flag))
        waitUntil { mine.text(R.id.tv_has_new_rate) == "有新评价" }
        // Each entry row, when clicked, must start its screen; nextStarted takes the next recorded
        // intent, so the order of clicks and checks matters.
        mapOf(
            R.id.ll_card to MonitorCardActivity::class.java, R.id.ll_match_setting to MonitorMatchSettingActivity::class.java,
            R.id.ll_credit to CreditActivity::class.java, R.id.ll_appraise to MonitorAppraiseActivity::class.java
        ).forEach { (id, cls) ->
            click(mine.findViewById(id))
            assertEquals(cls.name, nextStarted()?.component?.className)
        }
        // opening the appraisals marks the newest rating as seen
        val seen = SharePreferenceUtil.readObject(SharePreferenceKeys.ACCOUNT_STATUS) as MonitorAccountStatusResultBean
        assertEquals(api.status(1).long("rateAddTimespan"), seen.rateAddTimespan)
    }

    /** Opens the credit screen and each of its tabs in turn (a tab's list loads when it is shown). */
    private fun visitCredit(): CreditActivity {
        val credit = start(CreditActivity::class.java)
        // Seed sizes: 2 own complaints, 1 complaint against the leader, 2 violations.
        waitUntil { credit.frag<MyComplaintFragment>()?.data?.size == 2 }
        credit.findViewById<ViewPager2>(R.id.vp2_credit).setCurrentItem(1, false)
        waitUntil { credit.frag<ComplaintMeFragment>()?.data?.size == 1 }
        credit.findViewById<ViewPager2>(R.id.vp2_credit).setCurrentItem(2, false)
        waitUntil { credit.frag<IllegalRecordAllFragment>()?.data?.size == 2 }
        settle()
        return credit
    }

    /**
     * Fails with a null error if a tab has no badge at all, so each tab must carry one.
     */
    private fun badge(credit: CreditActivity, i: Int) = credit.findViewById<TabLayout>(R.id.tbl_credit).getTabAt(i)!!.badge!!.isVisible

    @Test
    fun job24CreditComplaintsViolationsAndBadges() {
        signIn("13800000001")
        val credit = visitCredit()
        assertEquals(listOf("1", "1"), listOf(credit.text(R.id.tv_against_times), credit.text(R.id.tv_complain_times)))
        // first visit: the complaint against me and the violation are new; my newest complaint is only being handled
        assertEquals(listOf(false, true, true), (0..2).map { badge(credit, it) })
        // complaint against me: its detail
        val me = credit.frag<ComplaintMeFragment>()!!
        click(me.requireView().findViewById<RecyclerView>(R.id.recyclerView).item(0)!!.findViewById(R.id.tv_detail))
        val detail = start(ComplaintMeDetailActivity::class.java, started(ComplaintMeDetailActivity::class.java))
        assertEquals("投诉成立", detail.text(R.id.tv_status))
        // The cancel button is hidden for a complaint made against the leader.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tv_cancel_my_complaint).visibility)
        // violation records, established and cancelled
        val records = start(IllegalRecordActivity::class.java)
        waitUntil { records.frag<IllegalRecordEstablishFragment>()?.data?.size == 1 }
        assertEquals("当前违规次数：1次", records.frag<IllegalRecordEstablishFragment>()!!.requireView().let { it.text(R.id.tv_against_times) })
        records.findViewById<ViewPager2>(R.id.base_view_pager).setCurrentItem(1, false)
        waitUntil { records.frag<IllegalRecordCancelFragment>()?.data?.size == 1 }
        assertEquals("擅自离场", records.frag<IllegalRecordCancelFragment>()!!.data[0].cause)
        // second visit: nothing new since the saved last times
        val second = visitCredit()
        assertEquals(listOf(false, false, false), (0..2).map { badge(second, it) })
    }

    @Test
    fun cancelledComplaintShowsAsCancelled() {
        signIn("13800000001")
        val credit = start(CreditActivity::class.java)
        // The lambdas look the fragment and list up again on each call, as the views can be
        // replaced between calls.
        val mine = { credit.frag<MyComplaintFragment>()!! }
        val list = { mine().requireView().findViewById<RecyclerView>(R.id.recyclerView) }
        waitUntil { credit.frag<MyComplaintFragment>()?.data?.size == 2 && list().item(0) != null }
        assertEquals("处理中", list().item(0)!!.text(R.id.tv_status))
        val status = list().item(0)!!.findViewById<TextView>(R.id.tv_status)
        // The status text colour must differ from its rounded background's colour.
        assertNotEquals(status.currentTextColor, (status.background as GradientDrawable).color!!.defaultColor)
        click(list().item(0)!!.findViewById(R.id.tv_detail))
        val detail = start(ComplaintMeDetailActivity::class.java, started(ComplaintMeDetailActivity::class.java))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.tv_cancel_my_complaint).visibility)
        click(detail.findViewById(R.id.tv_cancel_my_complaint))
        waitUntil { detail.isFinishing }
        // Cancelling sets complaint 101's status to fail in the api, which the list later shows as
        // cancelled.
        assertEquals("fail", api.find("complaints", 101)!!.str("status"))
        val again = start(CreditActivity::class.java)
        val againList = { again.frag<MyComplaintFragment>()!!.requireView().findViewById<RecyclerView>(R.id.recyclerView) }
        waitUntil { again.frag<MyComplaintFragment>()?.data?.size == 2 && againList().item(0) != null }
        assertEquals("已撤销", againList().item(0)!!.text(R.id.tv_status))
    }

    @Test
    fun replyToOwnComplaintShowsInTheListAndAnEmptyOneIsRefused() {
        signIn("13800000001")
        val credit = start(CreditActivity::class.java)
        val list = { credit.frag<MyComplaintFragment>()!!.requireView().findViewById<RecyclerView>(R.id.recyclerView) }
        waitUntil { credit.frag<MyComplaintFragment>()?.data?.size == 2 && list().item(0) != null }
        click(list().item(0)!!.findViewById(R.id.tv_reply))
        val dialog = ShadowDialog.getLatestDialog()
        // An empty reply is refused with a toast and sends nothing.
        click(dialog.findViewById(R.id.tv_submit))
        assertEquals("请填写回复内容", toast())
        dialog.findViewById<InputView>(R.id.input_view_reply).content = "请尽快处理"
        click(dialog.findViewById(R.id.tv_submit))
        waitUntil { list().item(0)?.text(R.id.tv_reply_detail) == "请尽快处理" }
        assertEquals("请尽快处理", api.find("complaints", 101)!!.getAsJsonArray("replyList")[0].asJsonObject.str("content"))
        // After a successful reply the dialog is dismissed.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun unansweredComplaintShowsNoReplyAndTheListLeftWhileLoading() {
        signIn("13800000001")
        // Complaint 102 gets an empty reply list, so it is the unanswered row.
        api.find("complaints", 102)!!.add("replyList", JsonArray())
        val screen = build(CreditActivity::class.java)
        val mine = { screen.get().frag<MyComplaintFragment>()!! }
        waitUntil { screen.get().frag<MyComplaintFragment>()?.data?.size == 2 }
        // a row recycled from the answered complaint to the unanswered one shows no reply
        val rv = mine().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        @Suppress("UNCHECKED_CAST") val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = adapter.createViewHolder(rv, 0)
        // The same holder is bound to row 0 then row 1; rebinding must clear the reply text, or
        // the answered row's text would remain.
        adapter.bindViewHolder(holder, 0)
        assertEquals("平台已受理，正在与项目方核实。", holder.itemView.text(R.id.tv_reply_detail))
        adapter.bindViewHolder(holder, 1)
        assertEquals("", holder.itemView.text(R.id.tv_reply_detail))
        // the screen closed while the list is asked for again
        settle()
        // The refresh, the wait for cleared data and the destruction run while holding api's lock,
        // so any code that locks the same object waits until the screen is gone.
        synchronized(api) {
            // autoRefresh returns true only when it starts a refresh, which first empties the
            // data.
            assertTrue(mine().requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh())
            waitUntil { mine().data.isEmpty() }
            screen.pause().stop().destroy()
        }
        // The answer may now arrive after destruction; the test passes if handling it does not
        // throw.
        settle(1000)
    }

    @Test
    fun job25DepositRecordsDetailAndPaying() {
        // A deduction of -100 tied to complaint 103, in addition to the seed payment.
        api.insert("deposits", obj("accountID" to 1, "depositType" to "d", "flag" to "y", "amount" to -100, "depositAmount" to 500,
            "complaintID" to 103, "createDate" to "2024-03-25 10:00:00"))
        signIn("13800000001")
        val record = start(MarginRecordActivity::class.java)
        val list = record.findViewById<RecyclerView>(R.id.rv_deposit_list)
        waitUntil { record.data.size == 2 && list.item(0) != null }
        // Amounts show with two decimals: deposit, remaining and total difference.
        assertEquals(listOf("500.00", "0.00", "100.00"), listOf(R.id.tv_margin_mount, R.id.tv_remaining, R.id.tv_diff_total).map { record.text(it) })
        // the deduction's complaint
        assertEquals("被投诉成立", list.item(0)!!.text(R.id.tv_cause))
        click(list.item(0)!!.findViewById(R.id.tv_complain_detail))
        val complaint = start(ComplaintMeDetailActivity::class.java, started(ComplaintMeDetailActivity::class.java))
        assertEquals("未按时进场", complaint.text(R.id.tv_type))
        assertEquals(View.GONE, complaint.findViewById<View>(R.id.tv_pay).visibility)
        // the payment's detail
        list.scrollToPosition(1)
        waitUntil { list.item(1) != null }
        assertEquals("已缴纳", list.item(1)!!.text(R.id.tv_deposit_operation_status))
        click(list.item(1)!!.findViewById(R.id.tv_check))
        val detail = start(MarginDetailActivity::class.java, started(MarginDetailActivity::class.java))
        assertEquals("￥500.0", detail.text(R.id.tv_deposit_amount))
        // an account that owes its deposit pays it: recorded as applied and waiting, not paid
        leaderRow().apply { addProperty("depositFlag", "n"); addProperty("paidPositAmount", 0) }
        signIn("13800000001")
        val verify = start(VerifyDepositActivity::class.java)
        assertEquals("￥500.0", verify.text(R.id.tv_money))
        assertEquals("我已汇款", verify.text(R.id.tv_commit))
        click(verify.findViewById(R.id.tv_commit))
        waitUntil { toast() == "已提交，待验证" }
        assertEquals("核验中", verify.text(R.id.tv_commit))
        assertFalse(verify.findViewById<View>(R.id.tv_commit).isEnabled)
        val applied = api.table("deposits").last()
        // Paying adds a row of type p, flag w and amount 500, sets the account's depositFlag to w
        // and leaves paidPositAmount at 0.
        assertEquals(listOf("p", "w", 500L), listOf(applied.str("depositType"), applied.str("flag"), applied.long("amount")))
        assertEquals("w", leaderRow().str("depositFlag"))
        assertEquals(0L, leaderRow().long("paidPositAmount"))
    }

    @Test
    fun depositDetailLoadsItsNextPage() {
        (1..12).forEach { d ->
            api.insert("deposits", obj("accountID" to 1, "depositType" to "p", "flag" to "y", "amount" to 10, "depositAmount" to 500,
                "curDepositAmount" to 500, "complaintID" to 0, "createDate" to "2024-02-%02d 10:00:00".format(d)))
        }
        signIn("13800000001")
        val verify = start(VerifyDepositActivity::class.java)
        val layout = verify.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        waitUntil { verify.data.size == 10 }
        loadMore(layout)
        waitUntil { verify.data.size == 13 }
        settle()
        // 13 distinct dates mean the second page neither repeats nor skips rows.
        assertEquals(13, verify.data.map { it.createDate }.distinct().size)
    }

    @Test
    fun handBackWithWrongSmsCodeIsRefusedAndWithTheRightOneApplied() {
        signIn("13800000001")
        val record = start(MarginRecordActivity::class.java)
        waitUntil { record.data.size == 1 }
        click(record.findViewById(R.id.tv_margin_status))
        val apply = start(MarginHandBackApplyActivity::class.java, started(MarginHandBackApplyActivity::class.java))
        click(apply.findViewById(R.id.base_tv_send_code))
        waitUntil { api.lastCode("13800000001") != null }
        val code = api.lastCode("13800000001")!!
        val codeView = apply.findViewById<EditText>(R.id.base_et_verify_code)
        // A code certain to differ from the real one: 111111 if the real code is 000000, else
        // 000000.
        codeView.setText(if (code == "000000") "111111" else "000000")
        click(apply.findViewById(R.id.tv_next))
        waitUntil { toast() == "验证码错误" }
        // A wrong code keeps the first step, ll_node_01, on screen.
        assertEquals(View.VISIBLE, apply.findViewById<View>(R.id.ll_node_01).visibility)
        codeView.setText(code)
        click(apply.findViewById(R.id.tv_next))
        // The right code moves on to the bank step, where the button reads 提交.
        waitUntil { apply.text(R.id.tv_next) == "提交" }
        apply.findViewById<EditText>(R.id.et_public_bank_name).setText("中国银行")
        apply.findViewById<EditText>(R.id.et_bank_code).setText("6217000000000000001")
        click(apply.findViewById(R.id.tv_next))
        waitUntil { ShadowToast.getLatestToast()?.view != null }
        val row = api.table("deposits").last()
        // The hand-back is recorded as type r, flag w, -500 and the bank number entered, while the
        // account's depositFlag stays y.
        assertEquals(listOf("r", "w", -500L, "6217000000000000001"), listOf(row.str("depositType"), row.str("flag"), row.long("amount"), row.str("bankNo")))
        assertEquals("y", leaderRow().str("depositFlag"))
        // Three seconds of main-looper time run the delayed step that then starts the record
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        started(MarginRecordActivity::class.java)
    }

    @Test
    fun accountUtilDepositAndExpiryRules() {
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        val day = 24 * 60 * 60 * 1000L
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        fun account(amount: Float, flag: String?) = MonitorLoginResultBean().apply { depositAmount = amount; depositFlag = flag }
        // depositStatusOK: null fails; 0 owed with n passes; 500 with y passes; w fails; even 0.01
        // owed with n fails.
        assertFalse(AccountUtil.depositStatusOK(null))
        assertTrue(AccountUtil.depositStatusOK(account(0f, "n")))
        assertTrue(AccountUtil.depositStatusOK(account(500f, "y")))
        assertFalse(AccountUtil.depositStatusOK(account(500f, "w")))
        assertFalse(AccountUtil.depositStatusOK(account(0.01f, "n")))
        // Sets the signed-in account with a verify date the given number of days from now,
        // formatted as the server sends it.
        fun verified(inDays: Double, status: String = "y") {
            MyApplication.accountInfo = MonitorLoginResultBean().apply {
                verifyStatus = status
                verifyDate = format.format(Date(System.currentTimeMillis() + (inDays * day).toLong()))
            }
        }
        // The warning threshold lies between 29.5 and 30.5 days ahead; a date already past is both
        // expiring and expired.
        verified(30.5); assertFalse(AccountUtil.willOutDate()); assertFalse(AccountUtil.isOutDate())
        verified(29.5); assertTrue(AccountUtil.willOutDate()); assertFalse(AccountUtil.isOutDate())
        verified(-0.5); assertTrue(AccountUtil.willOutDate()); assertTrue(AccountUtil.isOutDate())
        // Status f counts as expiring even 100 days out, and status n never does, even one day
        // out.
        verified(100.0, "f"); assertTrue(AccountUtil.willOutDate())
        verified(1.0, "n"); assertFalse(AccountUtil.willOutDate())
    }

    @Test
    fun job26Appraisals() {
        signIn("13800000001")
        val appraise = start(MonitorAppraiseActivity::class.java)
        waitUntil { appraise.frag<AppraiseMeFragment>()?.appraises?.size == 1 }
        assertEquals("深圳华建建设有限公司", appraise.frag<AppraiseMeFragment>()!!.appraises[0].companyName)
        assertEquals(5f, appraise.frag<AppraiseMeFragment>()!!.appraises[0].leaderValue)
        appraise.findViewById<ViewPager2>(R.id.base_view_pager).setCurrentItem(1, false)
        waitUntil { appraise.frag<MonitorAppraiseCompanyFragment>()?.appraises?.size == 1 }
        assertEquals(3f, appraise.frag<MonitorAppraiseCompanyFragment>()!!.appraises[0].payValue)
        val mine = appraise.frag<MyAppraiseFragment>()!!.requireView()
        click(mine.findViewById(R.id.tv_worker_appraises))
        // The workers list exists only after the tab is shown, so it is looked up on each call.
        val workers = { appraise.frag<MonitorAppraiseWorkerFragment>()?.view?.findViewById<RecyclerView>(R.id.rv_monitor_appraise_company) }
        waitUntil { workers()?.item(0) != null }
        assertEquals("华建·南山科技园二期", workers()!!.item(0)!!.text(R.id.tv_project_title))
        // Tapping a project row loads its rated workers into the nested list, in the order checked
        // below.
        click(workers()!!.item(0)!!)
        val rated = { workers()!!.item(0)!!.findViewById<RecyclerView>(R.id.rl_appraise_workers) }
        waitUntil { rated().item(1) != null }
        assertEquals(listOf("李强", "赵磊"), (0..1).map { rated().item(it)!!.text(R.id.tv_worker_name) })
        // a worker's own appraisals
        signIn("13800000002")
        val controller = build(MonitorAppraiseActivity::class.java)
        waitUntil { controller.get().frag<WorkerAppraisesFragment>()?.view != null }
        // recreated, the page still knows whose appraisals it shows, and how
        controller.recreate()
        val worker = controller.get()
        waitUntil { worker.frag<WorkerAppraisesFragment>()?.allWorkerAppraises?.size == 1 }
        val rv = worker.frag<WorkerAppraisesFragment>()!!.requireView().findViewById<RecyclerView>(R.id.rv_worker_appraises)
        waitUntil { rv.item(0) != null }
        assertEquals("华建·南山科技园二期（3.06-4.18）", rv.item(0)!!.text(R.id.tv_project_name))
    }

    @Test
    fun appraisalsAboutMeSurviveRecreation() {
        signIn("13800000001")
        val controller = Robolectric.buildActivity(MonitorAppraiseActivity::class.java).setup()
        // Recreated right after setup, before any answer, the page must still load one appraisal
        // about the leader.
        controller.recreate()
        waitUntil { controller.get().frag<AppraiseMeFragment>()?.appraises?.size == 1 }
    }

    @Test
    fun appraisalListsWithEmptyOrNoRowsShowNoData() {
        signIn("13800000001")
        // The leader's company ratings are removed; the first pass answers with an empty table,
        // the second with an answer that has a total but no rows.
        api.table("companyRates").removeIf { it.long("workerLeaderID") == 1L }
        for (rowless in listOf(false, true)) {
            // The handler set on the second pass replaces the rate/list endpoint's answer.
            if (rowless) api.post("/worker/front/rate/list") { ok(obj("total" to 0)) }
            val appraise = start(MonitorAppraiseActivity::class.java)
            appraise.findViewById<ViewPager2>(R.id.base_view_pager).setCurrentItem(1, false)
            // both pages show their empty view once answered (a crash in either keeps it from showing)
            waitUntil { listOf(appraise.frag<MonitorAppraiseCompanyFragment>(), appraise.frag<AppraiseMeFragment>())
                .all { it?.view?.findViewById<View>(R.id.ll_no_data)?.visibility == View.VISIBLE } }
        }
    }

    @Test
    fun appraisalTappedAfterARefreshIsTheOneExpanded() {
        // Copies of ratings 1101 and 1102 without their ids get new ids on insert, so each page
        // has two rows.
        listOf(1101L, 1102L).forEach { api.insert("companyRates", api.find("companyRates", it)!!.deepCopy().apply { remove("id") }) }
        signIn("13800000001")
        val appraise = start(MonitorAppraiseActivity::class.java)
        // about me, then of companies: expand the second, refresh (the first comes expanded), expand the second again
        for ((page, rows) in listOf(0 to { appraise.frag<AppraiseMeFragment>()!!.appraises }, 1 to { appraise.frag<MonitorAppraiseCompanyFragment>()!!.appraises })) {
            appraise.findViewById<ViewPager2>(R.id.base_view_pager).setCurrentItem(page, false)
            val root = { (if (page == 0) appraise.frag<AppraiseMeFragment>() else appraise.frag<MonitorAppraiseCompanyFragment>())!!.requireView() }
            val list = { root().findViewById<RecyclerView>(if (page == 0) R.id.rv_appraise_me else R.id.rv_monitor_appraise_company) }
            waitUntil { list().item(1) != null }
            click(list().item(1)!!.findViewById(R.id.iv_expand))
            pullToRefresh(root().findViewById(if (page == 0) R.id.srl_appraise_me else R.id.srl_monitor_appraise_company))
            // After the refresh the first row comes back selected; tapping row 1 must then select
            // it and clear row 0, giving false, true.
            waitUntil { rows().size == 2 && rows()[0].selected && list().item(1) != null }
            click(list().item(1)!!.findViewById(R.id.iv_expand))
            assertEquals(listOf(false, true), rows().map { it.selected })
        }
        // of workers: the project tapped before a refresh opens again when tapped after it
        click(appraise.frag<MyAppraiseFragment>()!!.requireView().findViewById(R.id.tv_worker_appraises))
        val root = { appraise.frag<MonitorAppraiseWorkerFragment>()!!.requireView() }
        val item = { root().findViewById<RecyclerView>(R.id.rv_monitor_appraise_company).item(0) }
        waitUntil { appraise.frag<MonitorAppraiseWorkerFragment>()?.view != null && item() != null }
        click(item()!!)
        pullToRefresh(root().findViewById(R.id.srl_monitor_appraise_company))
        // Waits until the refresh has finished, state None, before tapping again.
        waitUntil { root().findViewById<SmartRefreshLayout>(R.id.srl_monitor_appraise_company).state == RefreshState.None && item() != null }
        click(item()!!)
        assertEquals(View.VISIBLE, item()!!.findViewById<View>(R.id.ll_workers).visibility)
    }

    @Test
    fun expandLabelOpensAndClosesTheAppraisalText() {
        signIn("13800000001")
        val appraise = start(MonitorAppraiseActivity::class.java)
        for (page in 0..1) {
            appraise.findViewById<ViewPager2>(R.id.base_view_pager).setCurrentItem(page, false)
            val list = { if (page == 0) appraise.frag<AppraiseMeFragment>()?.view?.findViewById<RecyclerView>(R.id.rv_appraise_me)
                else appraise.frag<MonitorAppraiseCompanyFragment>()?.view?.findViewById<RecyclerView>(R.id.rv_monitor_appraise_company) }
            waitUntil { list()?.item(0) != null }
            val row = list()!!.item(0)!!
            val content = row.findViewById<TextView>(R.id.tv_appraise_content)
            // Collapsed text shows one line; the label toggles it to 100 lines and back.
            assertEquals(1, content.maxLines)
            click(row.findViewById(R.id.tv_expansion))
            assertEquals(100, content.maxLines)
            click(row.findViewById(R.id.tv_expansion))
            assertEquals(1, content.maxLines)
        }
    }

    @Test
    fun violationListKeepsOneDividerWhenTheScreenComesBack() {
        signIn("13800000001")
        val controller = Robolectric.buildActivity(CreditActivity::class.java).setup()
        val credit = controller.get()
        credit.findViewById<ViewPager2>(R.id.vp2_credit).setCurrentItem(2, false)
        waitUntil { credit.frag<IllegalRecordAllFragment>()?.data?.size == 2 }
        // Coming back through restart must not add a second item decoration to the violation list.
        controller.pause().stop().restart().resume()
        settle()
        assertEquals(1, credit.frag<IllegalRecordAllFragment>()!!.requireView().findViewById<RecyclerView>(R.id.recyclerView).itemDecorationCount)
    }

    @Test
    fun violationListsLeftBeforeTheyAreAnswered() {
        signIn("13800000001")
        val credit = Robolectric.buildActivity(CreditActivity::class.java).setup()
        waitUntil { credit.get().frag<MyComplaintFragment>()?.data?.size == 2 }
        settle()
        // a slow answer comes after the screen is gone
        val slow = { _: apistub.Req -> Thread.sleep(700); ok(obj("rows" to listOf<Any>(), "total" to 0)) }
        api.post("/worker/front/against/getlist", slow)
        api.post("/company/front/against/getlist", slow)
        credit.get().findViewById<ViewPager2>(R.id.vp2_credit).setCurrentItem(2, false)
        shadowOf(Looper.getMainLooper()).idle()
        credit.pause().stop().destroy()
        val records = Robolectric.buildActivity(IllegalRecordActivity::class.java).setup()
        records.get().findViewById<ViewPager2>(R.id.base_view_pager).setCurrentItem(1, false)
        shadowOf(Looper.getMainLooper()).idle()
        records.pause().stop().destroy()
        // 2500 ms outlasts the 700 ms answers; the test passes if handling them after destruction
        // does not throw.
        Thread.sleep(2500)
        settle()
    }

    @Test
    fun violationListScrolledWhileRefreshing() {
        // Twelve copies each of violations 1 and 2 make the lists long enough to scroll 3000 px.
        repeat(12) { api.insert("againsts", api.find("againsts", 1)!!.deepCopy().apply { remove("id") }) }
        repeat(12) { api.insert("againsts", api.find("againsts", 2)!!.deepCopy().apply { remove("id") }) }
        signIn("13800000001")
        val records = start(IllegalRecordActivity::class.java)
        for (page in 0..1) {
            records.findViewById<ViewPager2>(R.id.base_view_pager).setCurrentItem(page, false)
            val root = { (if (page == 0) records.frag<IllegalRecordEstablishFragment>() else records.frag<IllegalRecordCancelFragment>())?.view }
            waitUntil { root()?.findViewById<RecyclerView>(R.id.recyclerView)?.item(0) != null }
            // pulled down: the list is emptied and asked for again; the user scrolls before the answer
            val layout = root()!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            (SmartRefreshLayout::class.java.getDeclaredField("mRefreshListener").apply { isAccessible = true }.get(layout) as OnRefreshListener).onRefresh(layout)
            // Scrolling while the list is emptied and reloading must not throw.
            root()!!.findViewById<RecyclerView>(R.id.recyclerView).scrollBy(0, 3000)
            settle()
        }
    }

    @Test
    fun minePageLeftBeforeItsCountsCome() {
        signIn("13800000001")
        // The counts endpoint answers after 700 ms, so it arrives after the page is destroyed.
        api.get("/worker/front/worker/program/worker/program/total") { Thread.sleep(700); ok(obj("invitingTotal" to 1)) }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<ViewPager2>(R.id.vp2_main).setCurrentItem(2, false)
        waitUntil { controller.get().frag<MineFragment>()?.isResumed == true }
        controller.pause().stop().destroy()
        // One second outlasts the delayed answer; the test passes if handling it does not throw.
        Thread.sleep(1000)
        settle()
    }
}
