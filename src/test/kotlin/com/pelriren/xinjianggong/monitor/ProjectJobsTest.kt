/*
 * Drives the leader's project screens under Robolectric against the stub api from AppTest, and
 * every test first signs in as "13800000001". Tests read or change stub tables such as projects,
 * projectLogs, complaints and accounts, then check both what the screens show and which rows the
 * app wrote. The helpers build on one another: detail opens a project and blocks until its bean
 * has loaded, open turns the last started intent into a live activity, and matchHome and workLists
 * dig fragments out of MainActivity's pagers. Some tests replace a stub route with api.post or
 * api.get before opening a screen, so its first request already gets the empty, delayed or blocked
 * answer.
 */
package com.pelriren.xinjianggong.monitor

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import apistub.long
import apistub.fail
import apistub.obj
import apistub.ok
import apistub.set
import apistub.str
import cn.bingoogolapple.bgabanner.BGABanner
import com.pelriren.xinjianggong.monitor.activity.*
import com.pelriren.xinjianggong.monitor.fragment.MonitorMatchFragment
import com.pelriren.xinjianggong.monitor.fragment.MonitorProjectProgressingListFragment
import com.pelriren.xinjianggong.monitor.fragment.MonitorWorkFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.CountDownLatch

/** The leader's match home, projects and their detail, accept/refuse/cancel, enterprise and report, work tab. */
class ProjectJobsTest : AppTest() {
    /**
     * Looks a project row up by id in the stub; the !! fails the test at once if that id was never
     * seeded.
     */
    private fun row(id: Long) = api.find("projects", id)!!
    private fun dialogButton(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id)
    /**
     * Builds the activity named by an intent captured with nextStarted and runs setup on it. A
     * null intent, meaning nothing was started, fails on the !!.
     */
    private fun <T : Activity> open(intent: Intent?): T {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent!!.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }
    /**
     * Opens the detail for an Int projectID and waits for projectInfoResultBean. settle(300) then
     * gives the tabs and buttons bound from that bean time to catch up before a test taps them.
     */
    private fun detail(id: Int) = start(MonitorProjectDetailActivity::class.java, Intent().putExtra("projectID", id))
        .also { a -> waitUntil { a.projectInfoResultBean != null }; settle(300) }
    private fun main() = start(MainActivity::class.java)
    private fun matchHome(main: MainActivity): MonitorMatchFragment {
        // Fragments can be listed before they have views, so the wait also requires a view.
        waitUntil { main.supportFragmentManager.fragments.any { it is MonitorMatchFragment && it.view != null } }
        return main.supportFragmentManager.fragments.filterIsInstance<MonitorMatchFragment>().first()
    }
    /**
     * Switches the main pager to page 1 without animation. Setting offscreenPageLimit to 1 on the
     * work pager makes both list pages exist, so two list fragments can be waited for.
     */
    private fun workLists(main: MainActivity): List<MonitorProjectProgressingListFragment> {
        matchHome(main) // the pager is laid out
        main.findViewById<ViewPager2>(R.id.vp2_main).setCurrentItem(1, false)
        waitUntil { main.supportFragmentManager.fragments.any { it is MonitorWorkFragment && it.view != null } }
        val work = main.supportFragmentManager.fragments.filterIsInstance<MonitorWorkFragment>().first()
        work.view!!.findViewById<ViewPager2>(R.id.vp2_work).offscreenPageLimit = 1
        fun lists() = work.childFragmentManager.fragments.filterIsInstance<MonitorProjectProgressingListFragment>()
        waitUntil { lists().size == 2 }
        // Sorting by proStatus in descending order fixes the result as (in progress, finished).
        // Callers destructure it in that order, and the finished list's proStatus of 11 is the
        // lower of the two.
        return lists().sortedByDescending { it.monitorMatchProjectBean.proStatus }
    }

    @Test
    fun matchHomeShowsAdvertsTotalsMatchedProjectsAndEntries() {
        signIn("13800000001")
        // Set before MainActivity is built, so the home binds with it; the tap on ll_out_date
        // below expects RealNameActivity.
        MyApplication.accountInfo!!.verifyStatus = "f"
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val home = matchHome(main)
        val root = home.view!!
        val banner = root.findViewById<BGABanner>(R.id.banner_guide_content)
        // Adverts, totals and the matched list arrive by separate requests in no fixed order, so
        // all three are waited for together.
        waitUntil { home.projects.size == 3 && root.findViewById<TextView>(R.id.tv_project_mount).text == "32" && banner.items.size == 2 }
        assertEquals("3", root.findViewById<TextView>(R.id.tv_enterprise_mount).text)
        assertEquals("20", root.findViewById<TextView>(R.id.tv_match_times).text)
        // Matched projects come newest first.
        assertEquals(listOf(3, 2, 1), home.projects.map { it.id })
        click(root.findViewById(R.id.tv_more))
        assertEquals(NewProjectListActivity::class.java.name, nextStarted()!!.component!!.className)
        click(root.findViewById(R.id.iv_monitor_card))
        assertEquals(MonitorCardActivity::class.java.name, nextStarted()!!.component!!.className)
        click(root.findViewById(R.id.iv_match_setting))
        assertEquals(MonitorMatchSettingActivity::class.java.name, nextStarted()!!.component!!.className)
        // a deposit not paid in full leads to the deposit records instead
        MyApplication.accountInfo!!.paidPositAmount = 0f
        click(root.findViewById(R.id.iv_match_setting))
        // The dialog's confirm leads to the deposit records rather than the match settings.
        click(dialogButton(R.id.base_tv_dialog_confirm))
        assertEquals(MarginRecordActivity::class.java.name, nextStarted()!!.component!!.className)
        click(root.findViewById(R.id.ll_out_date))
        assertEquals(RealNameActivity::class.java.name, nextStarted()!!.component!!.className)
        // matching switched off: no matched list
        MyApplication.accountInfo!!.matchFlag = "n"
        // Pausing and resuming makes the home reload with matchFlag "n".
        controller.pause().resume()
        assertTrue(home.projects.isEmpty() && root.findViewById<View>(R.id.ll_match_close).visibility == View.VISIBLE)

        // with projects in progress the leader can't switch to worker; without them the switch changes the role
        click(root.findViewById(R.id.iv_change_role))
        // the role dialog, not a progress dialog of the reload still on screen
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && dialogButton(R.id.base_tv_dialog_confirm) != null }
        // With the cancel button hidden, the leader can only acknowledge the dialog; no switch is
        // offered.
        assertTrue(dialogButton(R.id.base_tv_dialog_cancel).visibility != View.VISIBLE)
        click(dialogButton(R.id.base_tv_dialog_confirm))
        // Marks every leader-1 project outside matched and inviting as finished. None then counts
        // as in progress, so the next dialog offers a real choice with a visible cancel button.
        api.table("projects").filter { it.long("workerLeaderID") == 1L && (it.str("status") !in setOf("matched", "inviting")) }
            .forEach { it["status"] = "finish" }
        click(root.findViewById(R.id.iv_change_role))
        // Waiting for the visible cancel button tells the new dialog apart from the one confirmed
        // above.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && dialogButton(R.id.base_tv_dialog_cancel)?.visibility == View.VISIBLE }
        click(dialogButton(R.id.base_tv_dialog_confirm))
        waitUntil { toast() == "您已选择工人身份" }
        // The role change is checked in the stub's accounts row, not only on screen.
        assertEquals("worker", api.find("accounts", 1)!!.str("roleType"))
        assertEquals(View.VISIBLE, main.findViewById<LinearLayout>(R.id.ll_worker).visibility)
    }

    @Test
    fun newProjectsAndProjectDetailTabs() {
        signIn("13800000001")
        val list = start(NewProjectListActivity::class.java)
        // The first page holds 10 rows.
        waitUntil { list.newProjects.size == 10 }
        assertEquals(112, list.newProjects[0].id)
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        // Measuring and laying the list out by hand gives findViewHolderForAdapterPosition bound
        // holders to return.
        rv.measure(0, 0); rv.layout(0, 0, 360, 2000)
        click(rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.tv_detail))
        val onlySee = open<MonitorProjectDetailActivity>(nextStarted())
        waitUntil { onlySee.findViewById<TextView>(R.id.tv_enterprise_name).text.isNotEmpty() }
        // A project opened from the new-project list gets three tabs and no accept or refuse bar.
        assertEquals(listOf("项目说明", "施工计划", "工人详情"), onlySee.tabNames)
        assertEquals(View.GONE, onlySee.findViewById<View>(R.id.ll_match).visibility)

        // a project in progress: progress tab with its failed inspection, plan and workers tabs
        val detail = detail(12)
        // For a project in progress the first tab is the progress tab.
        assertEquals("项目进度", detail.tabNames[0])
        val progress = detail.fragments[0].view!!
        waitUntil { progress.findViewById<TextView>(R.id.tv_logs).visibility == View.VISIBLE }
        click(progress.findViewById(R.id.tv_logs))
        val logs = open<InspectionWorkLogActivity>(nextStarted())
        val rvLogs = logs.findViewById<RecyclerView>(R.id.rv_inspection_work_log)
        rvLogs.measure(0, 0); rvLogs.layout(0, 0, 360, 2000)
        assertEquals(1, rvLogs.adapter!!.itemCount)
        assertEquals("三层楼板平整度超差，请整改后重新提交验工。", rvLogs.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_cause).text)
        val vp = detail.findViewById<ViewPager2>(R.id.vp2_project)
        // Later pages are only created when selected, so each wait comes after setting the item.
        vp.currentItem = 2
        waitUntil { detail.fragments[2].view?.findViewById<TextView>(R.id.tv_budget)?.text == "110万元" }
        vp.currentItem = 3
        waitUntil { detail.fragments[3].view?.findViewById<RecyclerView>(R.id.rv_workers_salary)?.adapter?.itemCount == 2 }
    }

    @Test
    fun progressTabShownAndTappedBeforeItsProjectHasLoaded() {
        signIn("13800000001")
        // Starting the screen, going to tab 1 and back, and tapping the section title all run
        // while this thread holds api's monitor. The bean is only waited for after the block ends.
        val detail = synchronized(api) {
            start(MonitorProjectDetailActivity::class.java, Intent().putExtra("projectID", 12)).also { a ->
                // the user goes to the next tab and back before the project has come
                val pager = a.findViewById<ViewPager2>(R.id.vp2_project)
                waitUntil { a.fragments[0].view != null }
                pager.setCurrentItem(1, false)
                waitUntil { a.fragments[1].isResumed }
                pager.setCurrentItem(0, false)
                waitUntil { a.fragments[0].isResumed }
                click(a.fragments[0].view!!.findViewById(R.id.ll_title_01))
            }
        }
        waitUntil { detail.projectInfoResultBean != null }
        val progress = detail.fragments[0].view!!
        waitUntil { progress.findViewById<TextView>(R.id.tv_logs).visibility == View.VISIBLE }
        // Once the project is in, a tap on the same title shows section 01.
        click(progress.findViewById(R.id.ll_title_01))
        assertEquals(View.VISIBLE, progress.findViewById<View>(R.id.ll_section_01).visibility)
    }

    @Test
    fun invitedProjectDetailSurvivesRecreation() {
        signIn("13800000001")
        val controller = build(MonitorProjectDetailActivity::class.java, Intent().putExtra("projectID", 1))
        waitUntil { controller.get().projectInfoResultBean != null }
        controller.get().findViewById<ViewPager2>(R.id.vp2_project).currentItem = 2
        settle(300)
        // The pager sits on page 2 when the activity is recreated. controller.get() then returns
        // the new instance, which loads its bean again, so the wait repeats.
        controller.recreate()
        waitUntil { controller.get().projectInfoResultBean != null }
        assertEquals(listOf("项目说明", "施工计划", "工人详情"), controller.get().tabNames)
    }

    @Test
    fun acceptRefuseAndCancelChangeTheLists() {
        signIn("13800000001")
        // accept: the project moves from the matched list to the work in progress
        val one = detail(1)
        assertEquals(View.VISIBLE, one.findViewById<View>(R.id.ll_match).visibility)
        click(one.findViewById(R.id.tv_accept))
        waitUntil { toast() == "已接受邀请" }
        // Accepting writes status "agree" to the project row.
        assertEquals("agree", row(1).str("status"))

        // refuse with a reason: the project leaves the matched list
        val two = detail(2)
        click(two.findViewById(R.id.tv_refuse))
        val refuse = open<MonitorCancelMatchActivity>(nextStarted())
        waitUntil { refuse.causeTypeName != null }
        refuse.findViewById<EditText>(R.id.et_reason).setText("工期排不开")
        click(refuse.findViewById(R.id.tv_submit))
        // Submitting asks for confirmation before the refusal is sent.
        click(dialogButton(R.id.base_tv_dialog_confirm))
        waitUntil { refuse.isFinishing }
        // RESULT_OK is what the calling screen receives.
        assertEquals(Activity.RESULT_OK, shadowOf(refuse).resultCode)
        assertEquals("refuse", row(2).str("status"))
        // The typed reason is stored as the cause of the newest projectLogs row.
        assertEquals("工期排不开", api.table("projectLogs").last().str("cause"))

        // cancel an accepted match with a reason, from the detail's menu
        val five = detail(5)
        click(five.findViewById(R.id.iv_more))
        // For project 5 the menu's cancel entry opens the same cancel-with-reason screen as
        // refusing.
        click(five.findViewById(R.id.iv_cancel_match))
        val cancel = open<MonitorCancelMatchActivity>(nextStarted())
        waitUntil { cancel.causeTypeName != null }
        cancel.findViewById<EditText>(R.id.et_reason).setText("班组人手不足")
        click(cancel.findViewById(R.id.tv_submit))
        click(dialogButton(R.id.base_tv_dialog_confirm))
        waitUntil { cancel.isFinishing }
        assertEquals("cancelagree", row(5).str("status"))

        // After these changes the match home keeps only project 3, since 1 was accepted and 2
        // refused. The work list shows 1 first and leaves out the cancelled 5.
        val main = main()
        val home = matchHome(main)
        waitUntil { home.projects.size == 1 }
        assertEquals(3, home.projects[0].id)
        val (going, _) = workLists(main)
        waitUntil { going.projects.size == 10 }
        assertEquals(1, going.projects[0].id)
        assertTrue(going.projects.none { it.id == 5 })
    }

    @Test
    fun detailActionsConfirmContractEnterInspectAndSettle() {
        signIn("13800000001")
        val seven = detail(7)
        click(seven.findViewById(R.id.tv_submit))
        click(dialogButton(R.id.base_tv_dialog_confirm))
        waitUntil { toast() == "已确认合同" }
        // Confirming the contract moves project 7 to "matchsuc".
        assertEquals("matchsuc", row(7).str("status"))
        // no team yet: can't enter the site
        click(seven.findViewById(R.id.tv_into))
        assertEquals("请先创建班组", toast())

        // with a team of one worker: enter the site, then submit the work for inspection
        val team = api.insert("teams", obj("programID" to 7, "workerID" to 1, "name" to "王建国钢筋班", "createDate" to "2024-06-01 08:00:00"))
        api.insert("members", obj("teamID" to team.long("id"), "programID" to 7, "accountID" to 2, "workerID" to 2, "workerFlag" to "w"))
        val again = detail(7)
        val into = again.findViewById<TextView>(R.id.tv_into)
        // The enter button is only tapped once its alpha reaches 1, after the new detail has
        // loaded with the team.
        waitUntil { into.alpha == 1f }
        click(into)
        waitUntil { toast() == "已确认入场" }
        assertEquals("intoed", row(7).str("status"))
        // The same button then turns into the inspection request; another tap plus confirm moves
        // the project to "beinspect".
        assertEquals("提交验工", into.text)
        click(into)
        click(dialogButton(R.id.base_tv_dialog_confirm))
        waitUntil { into.text == "等待验工结果" }
        assertEquals("beinspect", row(7).str("status"))

        val fourteen = detail(14)
        // On project 14 the same button, once confirmed, settles the project: status
        // "settleconfirm" and the evaluate button appears.
        click(fourteen.findViewById(R.id.tv_into))
        click(dialogButton(R.id.base_tv_dialog_confirm))
        waitUntil { fourteen.findViewById<View>(R.id.tv_evaluate).visibility == View.VISIBLE }
        assertEquals("settleconfirm", row(14).str("status"))
    }

    @Test
    fun enterpriseDetailWithRatingsAndReport() {
        signIn("13800000001")
        val detail = detail(8)
        click(detail.findViewById(R.id.tv_enterprise_info))
        val company = open<EnterpriseDetailActivity>(nextStarted())
        // The first page of ratings holds 10.
        waitUntil { company.appraises.size == 10 }
        assertEquals("华建建设集团有限公司", company.findViewById<TextView>(R.id.tv_company_name).text)
        // load-more ends its indicator once the page is in; a company's page with no rows list ends a refresh
        val layout = company.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // Load-more brings one more row (11), and the state must return to None, meaning the
        // footer was closed.
        loadMore(layout)
        waitUntil { company.appraises.size == 11 && layout.state == RefreshState.None }
        // From here the ratings route answers total 0 with no rows list. A refresh must then empty
        // the list and still end.
        api.post("/worker/front/rate/company/list") { ok(obj("total" to 0)) }
        pullToRefresh(layout)
        waitUntil { company.appraises.isEmpty() && layout.state == RefreshState.None }

        // Only complaints for project 8 count, so rows seeded for other projects do not disturb
        // the checks.
        fun complaints() = api.table("complaints").filter { it.long("programID") == 8L }
        click(detail.findViewById(R.id.iv_more))
        // For project 8 the menu's cancel entry opens ReportActivity.
        click(detail.findViewById(R.id.iv_cancel_match))
        val report = open<ReportActivity>(nextStarted())
        val reasons = report.findViewById<LinearLayout>(R.id.ll_refuse_reasons)
        waitUntil { reasons.childCount == 5 }
        // no text: nothing is sent
        click(report.findViewById(R.id.tv_submit))
        settle()
        assertTrue(complaints().isEmpty() && !report.isFinishing)
        // Picking the third reason (index 2) is stored as typeID "3".
        click(reasons.getChildAt(2))
        report.findViewById<EditText>(R.id.et_custom_reason).setText("进度款拖欠两个月")
        click(report.findViewById(R.id.tv_submit))
        waitUntil { report.isFinishing }
        val complaint = complaints().single()
        // Each expected value is compared with the stored field read as a string, so numbers
        // appear in text form.
        assertEquals(listOf("3", "项目信息与实际不符", "进度款拖欠两个月", "华建建设集团有限公司", "8", "created"),
            listOf("typeID", "complaintTypeName", "content", "companyName", "programID", "status").map { complaint.str(it) })
    }

    @Test
    fun detailMenuAndEnterpriseWaitForTheDetail() {
        signIn("13800000001")
        val answer = CountDownLatch(1)
        // The detail route's answer blocks on the latch, so the project never loads while the taps
        // happen; once released it fails with 40004.
        api.get("/worker/front/worker/program/workerleader/detail/") { answer.await(); fail(40004, "项目不存在") }
        try {
            val detail = start(MonitorProjectDetailActivity::class.java, Intent().putExtra("projectID", 8))
            click(detail.findViewById(R.id.tv_enterprise_info))
            click(detail.findViewById(R.id.iv_more))
            click(detail.findViewById(R.id.iv_cancel_match))
            // No screen was started, because every tapped entry needs the loaded detail.
            assertNull(nextStarted())
        } finally {
            // Releasing the latch in finally frees the blocked answer even when an assertion
            // fails.
            answer.countDown()
        }
    }

    @Test
    fun workTabListsProjectsInProgressAndFinishedWithPaging() {
        signIn("13800000001")
        // Gives project 18 a team of leader 1.
        api.insert("teams", obj("programID" to 18, "workerID" to 1, "name" to "王建国收尾班", "createDate" to "2024-06-01 08:00:00"))
        val (going, finished) = workLists(main())
        waitUntil { going.projects.size == 10 }
        val layout = going.view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // Load-more brings a short page of 2, total 12, which ends paging.
        loadMore(layout)
        waitUntil { going.projects.size == 12 }
        // a short page ends paging: new rows are not asked for
        api.table("projects").filter { it.long("id") in 101L..110L }.forEach { it["workerLeaderID"] = 1; it["status"] = "building" }
        loadMore(layout)
        settle(1500)
        assertEquals(12, going.projects.size)
        val rv = going.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // A 20000-pixel height makes all 12 holders bound at once.
        rv.measure(0, 0); rv.layout(0, 0, 360, 20000)
        val texts = (0 until 12).map { rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_progress).text.toString() }
        // At least one row shows the text for an inspection that found problems.
        assertTrue("验工发现问题，请及时处理" in texts)
        // a row recycled from a project with a team to one without offers to create one
        @Suppress("UNCHECKED_CAST") val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = adapter.createViewHolder(rv, 0)
        // One holder is bound to a project with a team and then to one without a team and with
        // progress of at least 10. The create-team button text must be reset, not kept from the
        // first bind.
        adapter.bindViewHolder(holder, going.projects.indexOfFirst { it.teamID > 0 })
        adapter.bindViewHolder(holder, going.projects.indexOfFirst { it.teamID == 0L && it.progress >= 10 })
        assertEquals("创建班组", holder.itemView.findViewById<TextView>(R.id.tv_create_team).text.toString())
        click(holder.itemView.findViewById(R.id.tv_create_team))
        assertEquals(CreateTeamActivity::class.java.name, nextStarted()!!.component!!.className)
        // The finished list is reached through its parent work fragment's pager.
        finished.parentFragment!!.view!!.findViewById<ViewPager2>(R.id.vp2_work).setCurrentItem(1, false)
        waitUntil { finished.projects.size == 4 }
        // Finished projects come newest first.
        assertEquals(listOf(20, 19, 18, 17), finished.projects.map { it.id })
        // a row recycled from a rated project to one still to be rated opens the project again
        val frv = finished.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        @Suppress("UNCHECKED_CAST") val fAdapter = frv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val fHolder = fAdapter.createViewHolder(frv, 0)
        val detail = fHolder.itemView.findViewById<TextView>(R.id.tv_project_detail)
        // Rebinding one holder from rated project 18 to unrated 19 must switch the button from the
        // rating view to project details.
        fAdapter.bindViewHolder(fHolder, finished.projects.indexOfFirst { it.id == 18 })
        assertEquals("查看评价", detail.text.toString())
        fAdapter.bindViewHolder(fHolder, finished.projects.indexOfFirst { it.id == 19 })
        assertEquals("项目详情", detail.text.toString())
    }

    @Test
    fun workTabListsKeepTheirStatusWhenRecreated() {
        signIn("13800000001")
        val controller = build(MainActivity::class.java)
        // Both lists are set up before recreating.
        workLists(controller.get())
        controller.recreate()
        // Recreation replaces the fragments, so the lambda looks them up anew on each call and
        // skips any without a view.
        val work = { controller.get().supportFragmentManager.fragments.filterIsInstance<MonitorWorkFragment>().firstOrNull { it.view != null } }
        waitUntil { work() != null }
        work()!!.view!!.findViewById<ViewPager2>(R.id.vp2_work).setCurrentItem(1, false)
        // The resumed list fragment is the one on screen.
        val shown = { work()!!.childFragmentManager.fragments.filterIsInstance<MonitorProjectProgressingListFragment>().firstOrNull { it.isResumed } }
        waitUntil { shown()?.projects?.size == 4 }
        val finished = shown()!!
        // The restored page is still the finished list, proStatus 11.
        assertEquals(11, finished.monitorMatchProjectBean.proStatus)
        assertEquals(listOf(20, 19, 18, 17), finished.projects.map { it.id })
    }

    @Test
    fun matchHomeWithARowlessPageOrLeftBeforeItsAnswers() {
        signIn("13800000001")
        // The list route answers total 0 with no rows list; the home must show no projects and
        // hide its refresh layout.
        api.post("/worker/front/worker/program/workerLeader/list") { ok(obj("total" to 0)) }
        val home = matchHome(main())
        // Totals still arrive from their own route.
        waitUntil { home.requireView().findViewById<TextView>(R.id.tv_project_mount).text == "32" }
        settle(1000)
        assertTrue(home.projects.isEmpty())
        assertEquals(View.GONE, home.requireView().findViewById<View>(R.id.refreshLayout).visibility)
        // the adverts, totals and projects asked for again come after the page's view is gone
        api.post("/worker/front/advert/getInfo") { Thread.sleep(500); ok(obj("advertImgList" to listOf<Any>())) }
        api.get("/worker/front/worker/program/home/gettotal") { Thread.sleep(500); ok(obj("companyTotal" to 3)) }
        api.post("/worker/front/worker/program/workerLeader/list") { Thread.sleep(500); ok(obj("total" to 0)) }
        val pages = home.requireActivity().supportFragmentManager
        // Detaching and attaching rebuilds the view, and idle runs the queued main-looper tasks
        // that ask for data again; a second detach destroys the view before the answers. The test
        // asserts nothing: it passes if handling the late answers throws nothing.
        pages.beginTransaction().detach(home).commitNow()
        pages.beginTransaction().attach(home).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        pages.beginTransaction().detach(home).commitNow()
        Thread.sleep(2000)
        settle()
    }
}
