/*
 * Runs the leader's team screens (team creation, team info, invitations, cooperating workers,
 * members, leave requests and ratings) after the @Before sign-in that precedes each test. project
 * turns a stub project row into a ProjectInfoResultBean through ProjectApi.view and Gson, so it
 * can be passed as the "projectInfo" extra. page finds a ViewPager2 page by its fragment tag,
 * texts flattens the visible text under a view, and rowWith polls a list until a child shows a
 * given text. Tests drive the screens and then check the rows the app wrote to stub tables such as
 * teams, invites, members, leaves, companyRates and workerRates.
 */
package com.pelriren.xinjianggong.monitor

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import apistub.ProjectApi
import apistub.long
import apistub.obj
import apistub.str
import com.google.gson.Gson
import com.pelriren.baselibrary.widget.CustomAnimRatingBar
import com.pelriren.baselibrary.widget.InputView
import com.pelriren.xinjianggong.monitor.activity.*
import com.pelriren.xinjianggong.monitor.beans.resultbeans.ProjectInfoResultBean
import com.pelriren.xinjianggong.monitor.fragment.CooperateWorkersFragment
import com.pelriren.xinjianggong.monitor.fragment.RateCompanyFragment
import com.pelriren.xinjianggong.monitor.fragment.RateWorkersFragment
import com.pelriren.xinjianggong.monitor.fragment.WorkerRequestForLeaveOperatedFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The leader's team, notices, invitations, members, leave requests and ratings. Team 900 is project 10's. */
class TeamJobsTest : AppTest() {
    @Before
    fun leader() = signIn("13800000001")

    /**
     * Passes the stub's row through the same view the stub serves and parses it with Gson into the
     * bean the screens take as an extra.
     */
    private fun project(id: Long) = Gson().fromJson(ProjectApi.view(api, api.find("projects", id)!!), ProjectInfoResultBean::class.java)
    private fun <T : Activity> open(intent: Intent?): T {
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent!!.component!!.className) as Class<T>, intent).setup().get()
    }
    /**
     * Keeps the last value seen inside waitUntil's condition; found!! is only reached after the
     * condition has seen a non-null value.
     */
    private fun <T> waitFor(get: () -> T?): T {
        var found: T? = null
        waitUntil { found = get(); found != null }
        return found!!
    }
    /**
     * FragmentStateAdapter tags its fragments "f" plus the item id, which by default is the
     * position; a page counts only once its view exists.
     */
    private fun page(a: FragmentActivity, i: Int): Fragment = waitFor { a.supportFragmentManager.findFragmentByTag("f$i")?.takeIf { it.view != null } }
    /** The texts shown under the view. */
    private fun texts(v: View): List<String> = if (v.visibility != View.VISIBLE) emptyList() else when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
    /**
     * Only children currently laid out are searched; the call polls until one shows the text.
     */
    private fun rowWith(rv: RecyclerView, text: String) = waitFor { (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { text in texts(it) } }
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /** Taps the n-th star (a star 16dp and a gap 6dp wide). */
    private fun tap(bar: CustomAnimRatingBar, n: Int) {
        // A star 16dp wide plus a 6dp gap gives a 22dp step, and star n spans from (n-1)·22 to
        // (n-1)·22+16. So (n-0.75)·22 lands 5.5dp inside star n; at density 1 and n=4 that is 71.5
        // px.
        val x = (n - 0.75f) * 22 * bar.resources.displayMetrics.density
        // Only ACTION_DOWN is sent, at y 4 px; the asserted ratings depend on the bar rating from
        // the down event alone.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, 4f, 0))
    }
    /**
     * Returns the controller rather than the activity, so callers can pause and resume it.
     */
    private fun teamInfo() = build(TeamInfoActivity::class.java, Intent()
        .putExtra("projectID", 10).putExtra("teamID", 900L).putExtra("projectStatus", "building"))

    @Test
    fun createTeamForAcceptedProject() {
        // Project 8 is passed as the extra, and the header fields come from it.
        val a = start(CreateTeamActivity::class.java, Intent().putExtra("projectInfo", project(8)))
        assertEquals(listOf("北京办公楼幕墙项目", "华建建设集团有限公司", "2024年06月09日"),
            listOf(R.id.tv_project_name, R.id.tv_company_name, R.id.tv_into_date).map { text(a, it) })
        a.findViewById<EditText>(R.id.tv_team_name).setText("王建国幕墙班")
        val create = a.findViewById<TextView>(R.id.tv_create)
        // Create is asserted disabled before each of the four choices, so it stays off until all
        // four are picked.
        for (id in listOf(R.id.rb_01_2, R.id.rb_02_1, R.id.rb_03_1, R.id.rb_04_2)) {
            assertFalse(create.isEnabled)
            click(a.findViewById(id))
        }
        click(create)
        waitUntil { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        val team = api.table("teams").single { it.long("programID") == 8L }
        // The four chosen options are stored as their texts, along with the leader's workerID.
        assertEquals(listOf("王建国幕墙班", "完工结算", "次月15日前", "包餐", "不包住宿", "1"),
            listOf("name", "secycle", "setime", "dinner", "stay", "workerID").map { team.str(it) })
        // The new team's id is written back to project 8.
        assertEquals(team.long("id"), project(8).teamID)
    }

    @Test
    fun teamInfoWithNoticeLeaveRequestMarkAndDataBrief() {
        val controller = teamInfo()
        val info = controller.get()
        // The notice line starts with its date, so waiting for the 2024 prefix waits for the
        // loaded notice.
        waitUntil { text(info, R.id.tv_project_name) == "天津物流园仓库项目" && text(info, R.id.tv_notice).startsWith("2024") }
        assertEquals(listOf("天成装饰工程有限公司", "2024年06月11日", "按月结算", "次月15日前", "包餐", "包住宿", "2024.06.12 明早七点在仓库东门集合，请带好安全帽和劳保鞋。"),
            listOf(R.id.tv_construction, R.id.tv_into_date, R.id.tv_secycle, R.id.tv_setime, R.id.tv_dinner, R.id.tv_stay, R.id.tv_notice).map { text(info, it) })
        waitUntil { info.findViewById<ImageView>(R.id.iv_new_leave_request).visibility == View.VISIBLE }

        click(info.findViewById(R.id.ll_publish_notice))
        val publish = open<TeamPublishNoticeActivity>(nextStarted())
        publish.findViewById<InputView>(R.id.input_view_publish).content = "周六停工一天，注意休息"
        click(publish.findViewById(R.id.tv_publish))
        waitUntil { publish.isFinishing }
        assertEquals("发布成功", toast())
        // Pausing and resuming reloads the info, and the new notice shows at the end of the line.
        controller.pause().resume()
        waitUntil { text(info, R.id.tv_notice).endsWith(" 周六停工一天，注意休息") }

        // two at work and one on leave today: the resting bar is half the working one
        listOf(2, 4).forEach { api.insert("members", obj("teamID" to 900, "programID" to 10, "workerID" to it, "workerFlag" to "w")) }
        val today = apistub.now().take(10)
        api.insert("leaves", obj("teamID" to 900, "workerID" to 3, "status" to "a", "startDate" to today, "endDate" to today))
        click(info.findViewById(R.id.ll_workers_data_brief))
        val brief = open<WorkersDataBriefActivity>(nextStarted())
        // Of 3 members, 2 work and 1 rests.
        waitUntil { text(brief, R.id.tv_all_num) == "3人" }
        assertEquals(listOf("2人", "1人"), listOf(R.id.tv_working_num, R.id.tv_resting_num).map { text(brief, it) })
        // settle(200) lets the bars be laid out before their widths are read.
        settle(200)
        val working = brief.findViewById<View>(R.id.iv_working).width
        assertTrue(working > 0)
        // With 2 working and 1 resting, the resting bar is half the working one's width, within 1
        // px.
        assertEquals(working / 2f, brief.findViewById<View>(R.id.iv_resting).width.toFloat(), 1f)
    }

    @Test
    fun inviteWorkerByPhoneWithWorkCategories() {
        val info = teamInfo().get()
        waitUntil { text(info, R.id.tv_secycle) == "按月结算" }
        click(info.findViewById(R.id.ll_invite_worker))
        val root = page(open<InviteWorkerActivity>(nextStarted()), 0).view!!
        val rv = root.findViewById<RecyclerView>(R.id.recyclerView)
        fun search(phone: String) {
            root.findViewById<EditText>(R.id.et_phone_number).setText(phone)
            click(root.findViewById(R.id.tv_search))
        }
        search("13800000002")
        // Before the invitation, the found worker's row shows the waiting-for-work status.
        click(rowWith(rv, "李强").also { assertTrue("待工中" in texts(it)) }.findViewById(R.id.tv_invite))
        val detail = open<InviteDetailActivity>(nextStarted())
        assertEquals(listOf("李强", "按月结算", "包住宿"), listOf(R.id.tv_worker_name, R.id.tv_secycle, R.id.tv_stay).map { text(detail, it) })

        click(detail.findViewById(R.id.tv_categories))
        // The picking intent is kept so its result can be handed back below.
        val pick = nextStarted()
        val categories = open<WorkCategoryListActivity>(pick)
        val all = categories.findViewById<RecyclerView>(R.id.rv_all_categories)
        click(rowWith(all, "油漆工").findViewById(R.id.tv_work_category_name))
        click(categories.findViewById(R.id.tv_submit))
        // Robolectric does not return results between these activities by itself, so receiveResult
        // hands the picker's result code and intent to the detail.
        shadowOf(detail).receiveResult(pick, shadowOf(categories).resultCode, shadowOf(categories).resultIntent)
        assertEquals("油漆工", text(detail, R.id.tv_categories))
        val invite = detail.findViewById<TextView>(R.id.tv_invite)
        // Invite stays disabled until a salary option is chosen; cb_salary_02 is stored as the
        // salary below.
        assertFalse(invite.isEnabled)
        click(detail.findViewById(R.id.cb_salary_02))
        assertTrue(invite.isEnabled)
        click(invite)
        waitUntil { detail.isFinishing }
        assertEquals("已邀请", toast())

        // the invitation waits for the worker, and the leader's search shows it
        val row = api.table("invites").single { it.long("workerID") == 2L && it.str("inviteFlag") == "w" }
        // The invitation row keeps team, project, leader, the chosen category with its id and node
        // path, and the salary.
        assertEquals(listOf("900", "10", "1", "油漆工", "201", "2-201", "面议"),
            listOf("teamID", "programID", "workerLeaderID", "workerCatalogNames", "workerCatalogIDs", "nodeTrees", "salary").map { row.str(it) })
        // Searching the same number again marks the worker as invited.
        search("13800000002")
        waitUntil { "已邀请" in texts(rv) }
    }

    @Test
    fun phoneSearchRefusesMalformedNumberAndOffersRegistrationForUnknownOne() {
        val root = page(start(InviteWorkerActivity::class.java, Intent().putExtra("teamID", 900L)), 0).view!!
        val phone = root.findViewById<EditText>(R.id.et_phone_number)
        // Ten digits give the format toast and no dialog.
        phone.setText("1380000000")
        click(root.findViewById(R.id.tv_search))
        assertEquals("请输入正确11位手机号码", toast())
        settle()
        assertTrue(ShadowDialog.getLatestDialog() == null)
        // A well-formed number with no account opens a dialog whose confirm leads to
        // ShareActivity.
        phone.setText("13900000000")
        click(root.findViewById(R.id.tv_search))
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        click(ShadowDialog.getLatestDialog().findViewById(R.id.base_tv_dialog_confirm))
        assertEquals(ShareActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun cooperatedWorkersAndWorkerCard() {
        val invite = start(InviteWorkerActivity::class.java, Intent().putExtra("teamID", 900L))
        invite.findViewById<ViewPager2>(R.id.vp2_invite_worker).currentItem = 1
        val cooperate = page(invite, 1) as CooperateWorkersFragment
        waitUntil { cooperate.workers.size == 2 }
        val rv = cooperate.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // A worker already in the team shows the joined note instead of an invite.
        assertTrue("工人已加入您的班组" in texts(rowWith(rv, "赵磊")))
        val li = rowWith(rv, "李强")
        // Other cooperating workers show status, categories and rating.
        assertTrue(texts(li).containsAll(listOf("待工中", "抹灰", "贴砖", "4.6")))
        click(li.findViewById(R.id.tv_card_info))
        val card = open<WorkerCardInfoActivity>(nextStarted())
        waitUntil { text(card, R.id.tv_worker_name) == "李强" }
        assertEquals(listOf("4.6分", "13800000002", "8年"), listOf(R.id.tv_rate, R.id.tv_phone, R.id.tv_seniority).map { text(card, it) })
        val shown = page(card, 0).view!!
        // The card page shows the introduce text from that worker's workerCards row plus a
        // certificate name.
        waitUntil { texts(shown).containsAll(listOf(api.table("workerCards").first { it.long("workerID") == 2L }.str("introduce"), "建筑施工特种作业操作资格证")) }
    }

    @Test
    fun manageWorkersShowsBriefAndRemovedWorkerLeavesTheList() {
        val a = start(ManagerWorkersActivity::class.java, Intent().putExtra("teamID", 900L))
        val all = a.findViewById<RecyclerView>(R.id.rv_all_workers)
        val row = rowWith(all, "赵磊")
        // Each member row shows its join date.
        assertTrue("2024.06.06入组" in texts(row))
        click(row.findViewById(R.id.tv_work_detail))
        val brief = open<WorkerWorkingInfoBriefActivity>(nextStarted())
        waitUntil { text(brief, R.id.tv_worker_name) == "赵磊" }
        assertEquals(listOf("油漆工", "350元/天", "按月结算", "2024.06.06", "1次", "1天"),
            listOf(R.id.tv_categories, R.id.tv_salary, R.id.tv_secycle, R.id.tv_into_date, R.id.tv_leave_num, R.id.tv_leave_days).map { text(brief, it) })

        click(row.findViewById<CheckBox>(R.id.cb_delete))
        // Ticking one checkbox sets the selected count to 1.
        assertEquals("1", text(a, R.id.tv_selected_num))
        click(a.findViewById(R.id.tv_delete))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.base_tv_dialog_confirm))
        // Removal marks member row 900 with workerFlag "t" rather than deleting it.
        waitUntil { api.find("members", 900)!!.str("workerFlag") == "t" }
        waitUntil { all.adapter!!.itemCount == 0 }
        click(a.findViewById(R.id.ll_all_delete))
        // The removed worker then appears in the removed-workers list.
        rowWith(a.findViewById(R.id.rv_delete_workers), "赵磊")
    }

    @Test
    fun approvedLeaveMovesFromOperatingToOperatedList() {
        val a = start(WorkerRequestForLeaveActivity::class.java, Intent().putExtra("teamID", 900L))
        val pager = a.findViewById<ViewPager2>(R.id.base_view_pager)
        // the handled page, seen once before, is reloaded by pulling it down
        pager.setCurrentItem(1, false)
        val operated = page(a, 1) as WorkerRequestForLeaveOperatedFragment
        // Opening page 1 first loads it once with one row. Afterwards it has to be pulled down
        // before it shows the new handled request.
        waitUntil { operated.leaveList.size == 1 }
        pager.setCurrentItem(0, false)
        val operating = page(a, 0).view!!
        val row = rowWith(operating.findViewById(R.id.rv_leaving), "家里老人住院，需回家照顾两天")
        assertTrue(texts(row).containsAll(listOf("赵磊", "2024.07.10- 2024.07.11", "组内累计请假：1次", "休息合计天数：1天")))
        click(row.findViewById(R.id.tv_refuse))
        waitUntil { toast() == "已处理完成" }
        assertEquals("r", api.find("leaves", 900)!!.str("status"))
        // With its only request handled, the pending page shows its empty view.
        assertEquals(View.VISIBLE, operating.findViewById<LinearLayout>(R.id.ll_no_data).visibility)
        // After handling, the pager has moved to the handled page.
        assertEquals(1, pager.currentItem)
        val refresh = operated.view!!.findViewById<SmartRefreshLayout>(R.id.srl_rest)
        pullToRefresh(refresh)
        waitUntil { operated.leaveList.size == 2 }
        assertTrue("已拒绝" in texts(rowWith(operated.view!!.findViewById(R.id.rv_rest), "家里老人住院，需回家照顾两天")))
    }

    @Test
    fun leaveHandledAfterItsScreenWasClosed() {
        val screen = build(WorkerRequestForLeaveActivity::class.java, Intent().putExtra("teamID", 900L))
        val row = rowWith(page(screen.get(), 0).view!!.findViewById(R.id.rv_leaving), "家里老人住院，需回家照顾两天")
        // Tapping agree and destroying the screen both happen while api's monitor is held. The
        // request is answered after the screen is gone, yet the toast and the "a" status must
        // still follow.
        synchronized(api) {
            click(row.findViewById(R.id.tv_agree))
            screen.pause().stop().destroy()
        }
        waitUntil { toast() == "已处理完成" }
        assertEquals("a", api.find("leaves", 900)!!.str("status"))
    }

    @Test
    fun leaveAndRatingScreensKeepTheirPagesWhenRecreated() {
        val leave = build(WorkerRequestForLeaveActivity::class.java, Intent().putExtra("teamID", 900L))
        leave.get().findViewById<ViewPager2>(R.id.base_view_pager).setCurrentItem(1, false)
        page(leave.get(), 1)
        // Recreating with page 1 selected must restore both pages with their data; the rating
        // screen below is checked the same way.
        leave.recreate()
        waitUntil { (page(leave.get(), 1) as WorkerRequestForLeaveOperatedFragment).leaveList.size == 1 }
        leave.get().findViewById<ViewPager2>(R.id.base_view_pager).setCurrentItem(0, false)
        rowWith(page(leave.get(), 0).view!!.findViewById(R.id.rv_leaving), "家里老人住院，需回家照顾两天")

        val rate = build(RateCompanyAndWorkersActivity::class.java, Intent().putExtra("projectInfo", project(19)))
        rate.get().findViewById<ViewPager2>(R.id.vp2_rate).currentItem = 1
        page(rate.get(), 1)
        rate.recreate()
        waitUntil { (page(rate.get(), 1) as RateWorkersFragment).allWorkers.size == 2 }
        rate.get().findViewById<ViewPager2>(R.id.vp2_rate).currentItem = 0
        val company = page(rate.get(), 0) as RateCompanyFragment
        assertEquals(project(19).name, company.view!!.findViewById<TextView>(R.id.tv_project_name).text.toString())
    }

    @Test
    fun rateCompanyAndWorkersAfterProjectThenSeeTheRatings() {
        val a = start(RateCompanyAndWorkersActivity::class.java, Intent().putExtra("projectInfo", project(19)))
        val company = page(a, 0).view!!
        // Taps stars 4, 5 and 3 on the three company bars.
        listOf(R.id.carb_safe to 4, R.id.carb_salary to 5, R.id.carb_cooperation to 3).forEach { (id, n) -> tap(company.findViewById(id), n) }
        company.findViewById<InputView>(R.id.content).content = "结算及时"
        click(company.findViewById(R.id.tv_rate_company))
        waitUntil { toast() == "已评价项目方" }
        val rate = api.table("companyRates").single { it.long("programID") == 19L }
        // The stored rating has the tapped values, the content and companyID 3.
        assertEquals(listOf("4", "5", "3", "结算及时", "3"), listOf("safeValue", "payValue", "cooperateValue", "content", "companyID").map { rate.str(it) })

        a.findViewById<ViewPager2>(R.id.vp2_rate).currentItem = 1
        val workers = page(a, 1) as RateWorkersFragment
        waitUntil { workers.allWorkers.size == 2 }
        val rv = workers.view!!.findViewById<RecyclerView>(R.id.rv_rate)
        val li = rowWith(rv, "李强")
        // an untouched bar shows the score that will be sent
        assertEquals(5f, li.findViewById<CustomAnimRatingBar>(R.id.carb_efficiency).rating)
        tap(li.findViewById(R.id.carb_quality), 3)
        li.findViewById<InputView>(R.id.content).content = "干活细致"
        click(workers.view!!.findViewById(R.id.tv_rate_workers))
        waitUntil { toast() == "已评价工人" }
        // the rated workers stay listed, with the ratings sent
        waitUntil { workers.allRates.size == 2 }
        assertEquals(3f, rowWith(rv, "李强").findViewById<CustomAnimRatingBar>(R.id.carb_quality).rating)
        val sent = api.table("workerRates").filter { it.long("programID") == 19L }.associateBy { it.long("workerID") }
        // Worker 2 had his quality bar set to 3 and sends serviceValue 3; worker 3 was left
        // untouched and sends 5.
        assertEquals(mapOf(2L to 3.0, 3L to 5.0), sent.mapValues { it.value.str("serviceValue")!!.toDouble() })
        // The worker without typed content is sent no content.
        assertEquals(listOf("干活细致", null), listOf(sent[2L]!!.str("content"), sent[3L]!!.str("content")))
        // Rating workers also sets both of the project's rating flags to "y".
        assertEquals(listOf("y", "y"), project(19).let { listOf(it.workerRateFlag, it.workerTeamRateFlag) })

        // opened again the ratings are shown, not asked for
        val again = start(RateCompanyAndWorkersActivity::class.java, Intent().putExtra("projectInfo", project(19)))
        val shown = page(again, 0).view!!
        waitUntil { shown.findViewById<InputView>(R.id.content).content == "结算及时" }
        assertEquals(4f, shown.findViewById<CustomAnimRatingBar>(R.id.carb_safe).rating)
        // With the rating already given, the submit button is gone.
        assertEquals(View.GONE, shown.findViewById<View>(R.id.tv_rate_company).visibility)
        again.findViewById<ViewPager2>(R.id.vp2_rate).currentItem = 1
        val rated = page(again, 1) as RateWorkersFragment
        waitUntil { rated.allRates.size == 2 }
        assertEquals(3f, rowWith(rated.view!!.findViewById(R.id.rv_rate), "李强").findViewById<CustomAnimRatingBar>(R.id.carb_quality).rating)
    }

    @Test
    fun inviteScreensKeepTheirTeamWhenRecreated() {
        val controller = build(InviteWorkerActivity::class.java, Intent().putExtra("teamID", 900L))
        controller.get().findViewById<ViewPager2>(R.id.vp2_invite_worker).currentItem = 1
        // A safe cast and null-safe calls are used because the page may not exist yet.
        waitUntil { (controller.get().supportFragmentManager.findFragmentByTag("f1") as? CooperateWorkersFragment)?.workers?.size == 2 }
        controller.recreate()
        val invite = controller.get()
        // After recreation the rebuilt page must load the same team's workers again.
        waitUntil { (invite.supportFragmentManager.findFragmentByTag("f1") as? CooperateWorkersFragment)?.workers?.size == 2 }
        invite.findViewById<ViewPager2>(R.id.vp2_invite_worker).currentItem = 0
        val root = page(invite, 0).view!!
        root.findViewById<EditText>(R.id.et_phone_number).setText("13800000002")
        click(root.findViewById(R.id.tv_search))
        // The search page must still know team 900 after recreation.
        rowWith(root.findViewById(R.id.recyclerView), "李强")
    }

    @Test
    fun cooperatedWorkersBeyondTheFirstPageLoadMore() {
        repeat(10) {
            // Clones account 3 without its id, so the stub gives each copy a new id, and adds it
            // to team 900. Together with the 2 existing members that makes 12: a first page of 10
            // and 2 more on load-more.
            val id = api.insert("accounts", api.find("accounts", 3)!!.deepCopy().apply { remove("id") }).long("id")
            api.insert("members", obj("teamID" to 900, "workerID" to id, "workerFlag" to "w", "createDate" to "2024-01-01 10:00:00"))
        }
        val invite = start(InviteWorkerActivity::class.java, Intent().putExtra("teamID", 900L))
        invite.findViewById<ViewPager2>(R.id.vp2_invite_worker).currentItem = 1
        val cooperate = page(invite, 1) as CooperateWorkersFragment
        waitUntil { cooperate.workers.size == 10 }
        val layout = cooperate.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        loadMore(layout)
        waitUntil { cooperate.workers.size == 12 }
    }
}
