/*
 * Drives the worker-side screens under Robolectric and checks what they show and what they write
 * back to the in-process `api` tables. Each test signs in first, seeds or reads rows through
 * `api`, and starts screens with `start`. Rows in lists are located by the texts they show.
 * Screens opened from another screen are caught through the recorded start intents (`nextStarted`
 * or `nextStartedActivityForResult`), started by hand, and their results handed back to the
 * caller. Writes to `api` are wrapped in `synchronized(api)` so they do not interleave with
 * replies the app is waiting on. Assertions mostly wait with `waitUntil`, because replies arrive
 * asynchronously.
 */
package com.pelriren.xinjianggong.monitor

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import apistub.int
import apistub.long
import apistub.obj
import apistub.ok
import apistub.str
import cn.bingoogolapple.bgabanner.BGABanner
import com.google.gson.JsonObject
import com.pelriren.baselibrary.constant.SharePreferenceKeys
import com.pelriren.baselibrary.utils.SharePreferenceUtil
import com.pelriren.baselibrary.widget.InputView
import com.pelriren.xinjianggong.monitor.activity.MainActivity
import com.pelriren.xinjianggong.monitor.activity.ManagerWorkersActivity
import com.pelriren.xinjianggong.monitor.activity.MonitorServeLocationSelectActivity
import com.pelriren.xinjianggong.monitor.activity.WorkCategoryListActivity
import com.pelriren.xinjianggong.monitor.beans.resultbeans.ProjectInfoResultBean
import com.pelriren.xinjianggong.worker.activity.CooperatedProjectsActivity
import com.pelriren.xinjianggong.worker.activity.LeaveActivity
import com.pelriren.xinjianggong.worker.activity.MonitorCard2Activity
import com.pelriren.xinjianggong.worker.activity.TeamMembersActivity
import com.pelriren.xinjianggong.worker.activity.WorkerCertActivity
import com.pelriren.xinjianggong.worker.activity.WorkerCompletedProjectsActivity
import com.pelriren.xinjianggong.worker.activity.WorkerInviteDetailActivity
import com.pelriren.xinjianggong.worker.activity.WorkerLeaveRecordActivity
import com.pelriren.xinjianggong.worker.activity.WorkerMainActivity
import com.pelriren.xinjianggong.worker.activity.WorkerMatchSettingsActivity
import com.pelriren.xinjianggong.worker.fragments.CooperatedMonitorsFragment
import com.pelriren.xinjianggong.worker.fragments.WorkerMatchFragment
import com.pelriren.xinjianggong.worker.fragments.WorkerMineFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import java.util.Calendar
import javax.imageio.ImageIO

/** The worker's side, signed in as worker 13800000002 (id 2). */
class WorkerJobsTest : AppTest() {
    /**
     * Looks up an account row by id; the `!!` makes a missing row fail the test at once rather
     * than later.
     */
    private fun account(id: Long) = api.find("accounts", id)!!
    /**
     * Reads a TextView's current text as a plain String so it can be compared with `assertEquals`.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Resolves a team's project through the team's `programID` column.
     */
    private fun project(team: JsonObject) = api.find("projects", team.long("programID"))!!
    /**
     * A team counts as ended when its project's status is one of these four values; any other
     * status, or a missing one, counts as running.
     */
    private fun ended(team: JsonObject) = project(team).str("status") in setOf("settleconfirm", "finish", "cancel", "close")
    /**
     * A worker belongs to a team when a member row joins them and that row's `workerFlag` is not
     * "t"; rows flagged "t" are ignored here and in the member count in
     * `acceptedInvitationJoinsLeadersTeam`.
     */
    private fun inTeam(team: JsonObject, worker: Long) =
        api.table("members").any { it.long("teamID") == team.long("id") && it.long("workerID") == worker && it.str("workerFlag") != "t" }
    /** A team of leader 1 whose project runs, without worker 2. */
    private val openTeam get() = api.table("teams").first { it.long("workerID") == 1L && !ended(it) && !inTeam(it, 2) }
    /** Worker 2's team in a project that ended. */
    private val doneTeam get() = api.table("teams").first { it.long("workerID") == 1L && ended(it) && inTeam(it, 2) }

    /** Leader 1 invites worker 2 into [openTeam]. */
    private fun invited(flag: String = "w"): JsonObject = synchronized(api) {
        // The row points at whatever `openTeam` resolves to at this moment. The lock keeps the
        // insert from landing while the app is reading the table. `inviteFlag` defaults to "w";
        // tests pass "a" to get an invitation that shows the leader's card button.
        api.insert("invites", obj(
            "teamID" to openTeam.long("id"), "programID" to openTeam.long("programID"), "workerID" to 2, "workerLeaderID" to 1,
            "inviteFlag" to flag, "workerCatalogIDs" to "32", "workerCatalogNames" to "抹灰", "nodeTrees" to "3-32",
            "salary" to "350元/天", "createDate" to apistub.now()
        ))
    }

    /**
     * Opens the main screen in the worker role on one pager page: tests use page 0 for the match
     * home, 1 for cooperated leaders and 2 for the mine page.
     */
    private fun workerMain(page: Int = 0): MainActivity {
        signIn("13800000002")
        // The role comes only from the `roleType` extra; the account must already be signed in,
        // which the preceding call does.
        val main = start(MainActivity::class.java, Intent().putExtra("roleType", "worker"))
        // `false` turns off the scroll animation so the page's fragment is created without waiting
        // for it.
        main.findViewById<ViewPager2>(R.id.vp2_main_worker).setCurrentItem(page, false)
        return main
    }

    /**
     * Returns the first fragment of type F in the activity, once one has been attached and has a
     * view.
     */
    private inline fun <reified F : Fragment> FragmentActivity.fragment(): F {
        // Fragments of a ViewPager2 are added asynchronously, so this waits until one of the
        // wanted type has created its view; `requireView()` on the result then does not throw.
        waitUntil { supportFragmentManager.fragments.any { it is F && it.view != null } }
        return supportFragmentManager.fragments.first { it is F } as F
    }

    /** All texts shown under [view]. */
    private fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The row of the list [rv] showing [text], once it is there. */
    private fun row(rv: RecyclerView, text: String): View {
        // Only views currently laid out as children of the RecyclerView are searched, so a row
        // that has scrolled off or was never bound is never found. This is why one test gives the
        // screen extra height.
        waitUntil { (0 until rv.childCount).any { text in texts(rv.getChildAt(it)) } }
        // Searches the children again after the wait, returning the first row whose subtree
        // contains the text exactly as one TextView's content.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.first { text in texts(it) }
    }

    /** The next start of [cls] (waiting for it; other starts are passed over). */
    private fun awaitStarted(cls: Class<*>): Intent {
        // Holds the match across polls of `waitUntil`; the loop below fills it in.
        var next: Intent? = null
        waitUntil {
            // Drains recorded start intents one at a time. Intents for other classes are consumed
            // and dropped, the loop stops when a match is found, and `break` leaves it when the
            // queue is empty so the next poll can try again.
            while (next == null) next = (nextStarted() ?: break).takeIf { it.component?.className == cls.name }
            next != null
        }
        // Safe to unwrap because `waitUntil` only returns once `next` is set.
        return next!!
    }

    /**
     * Presses the confirm view of the most recently shown dialog; the caller must have just opened
     * a dialog with that layout.
     */
    private fun confirmDialog() = click(ShadowDialog.getLatestDialog().findViewById(R.id.base_tv_dialog_confirm))

    /** Opens the picker stand-in by clicking [view] and picks the day. */
    private fun pickDate(view: View, year: Int, month: Int, day: Int = 1) {
        click(view)
        // The screen must answer the click by showing a DatePickerDialog, otherwise this cast
        // fails.
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months are zero-based, so the 1-based `month` is shifted down; a call
        // with month 5 sets index 4.
        dialog.updateDate(year, month - 1, day)
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
    }

    /** Answers the picker the EasyPhotos stand-in opened on [activity] with a small PNG, or with a damaged photo. */
    private fun pickPicture(activity: FragmentActivity, damaged: Boolean = false) {
        // Both files live in the app's own files directory under fixed names, so a later call
        // overwrites an earlier one.
        val file = File(RuntimeEnvironment.getApplication().filesDir, if (damaged) "damaged.jpg" else "cert.png")
        // A 64 by 40 RGB image filled with a single colour, enough to be decoded and compressed.
        val image = BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = java.awt.Color(0x44AA66); fillRect(0, 0, 64, 40) }
        // The damaged file is 600 × 1024 = 614,400 zero bytes under a .jpg name, which is not a
        // decodable image.
        if (damaged) file.writeBytes(ByteArray(600 * 1024)) else ImageIO.write(image, "png", file)
        // The picker's helper fragment must be attached before its result can be delivered to it.
        waitUntil { activity.supportFragmentManager.findFragmentByTag("EasyPhotos") != null }
        // The click must have started a content picker for a result; that recorded start is
        // consumed here.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).nextStartedActivityForResult?.intent?.action)
        // The result is handed straight to the helper fragment with request code 1 and the file's
        // URI as data, as if the picker had returned it.
        activity.supportFragmentManager.findFragmentByTag("EasyPhotos")!!
            .onActivityResult(1, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** Hands the result of [child] (started for a result by [parent]) back to [parent]. */
    private fun returnResult(parent: Activity, started: Intent, child: Activity) {
        // The child must have finished itself, since only then have its result code and data been
        // set.
        assertTrue(child.isFinishing)
        // Delivers the child's recorded result code and intent to the parent as an answer to the
        // intent it started.
        shadowOf(parent).receiveResult(started, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    /** Worker 2 opens leader 1's invitation from the match home. */
    private fun openInvitation(flag: String = "w"): WorkerInviteDetailActivity {
        // The name is read before the invite is inserted, because `openTeam` is recomputed on
        // every access.
        val name = project(openTeam).str("name")!!
        // The invitation must exist before the main screen loads, so that the match home lists it.
        invited(flag)
        val home = workerMain().fragment<WorkerMatchFragment>()
        // The row is found by the project's name, and its detail button starts the invitation
        // screen.
        click(row(home.requireView().findViewById(R.id.recyclerView), name).findViewById(R.id.tv_detail))
        // The detail screen is started by hand from the intent the home recorded, keeping the
        // extras it was given.
        return start(WorkerInviteDetailActivity::class.java, awaitStarted(WorkerInviteDetailActivity::class.java))
    }

    /** The workers leader 1 sees in [team] (which has worker 3 in it). */
    private fun leadersTeamList(team: Long): List<String> {
        // Switches the session to the leader's account; later screens in the same test run as the
        // leader.
        signIn("13800000001")
        val screen = start(ManagerWorkersActivity::class.java, Intent().putExtra("teamID", team))
        val rv = screen.findViewById<RecyclerView>(R.id.rv_all_workers)
        // Waits for a member who is known to be in the team, so the list has loaded before its
        // texts are collected.
        row(rv, "赵磊")
        return texts(rv)
    }

    @Test
    fun matchHomeShowsAdvertsTotalsInvitationsAndSwitches() {
        // The project name identifies the invitation's row on the match home.
        val name = project(openTeam).str("name")!!
        invited()
        val main = workerMain()
        val home = main.fragment<WorkerMatchFragment>().requireView()
        val row = row(home.findViewById(R.id.recyclerView), name)
        assertTrue("王建国" in texts(row))
        // The advert banner is filled asynchronously; the test expects exactly two items.
        waitUntil { home.findViewById<BGABanner>(R.id.banner_guide_content).items.size == 2 }
        // The enterprise total shown must equal the number of rows in the companies table.
        assertEquals(api.table("companies").size.toString(), home.findViewById<TextView>(R.id.tv_enterprise_mount).text.toString())

        // The match-setting toggle must reach the server (the account's `workerFlag` becomes "s")
        // and show the closed-match panel.
        click(home.findViewById(R.id.iv_match_setting))
        waitUntil { account(2).str("workerFlag") == "s" }
        waitUntil { home.findViewById<View>(R.id.ll_match_close).visibility == View.VISIBLE }

        // an open invitation: switching to leader is warned about, then done
        click(home.findViewById(R.id.iv_change_role))
        // The warning dialog appears because an invitation is still open.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The dialog's content view must hold exactly one text, and that text must mention the
        // unaccepted team invitation.
        assertTrue(texts(ShadowDialog.getLatestDialog().findViewById(R.id.base_tv_dialog_content)).single().contains("班组邀请暂未接受"))
        confirmDialog()
        // After confirming, the main screen shows the leader area, and the stored role changes to
        // match.
        waitUntil { main.findViewById<View>(R.id.ll_monitor).visibility == View.VISIBLE }
        assertEquals("leader", account(2).str("roleType"))
    }

    // an accepted invitation puts the worker in the leader's team list
    @Test
    fun acceptedInvitationJoinsLeadersTeam() {
        // The team is captured once, because after joining, the worker no longer satisfies
        // `openTeam`'s filter.
        val team = openTeam
        // Counts the team's members before the worker joins, with the same "t" exclusion as
        // `inTeam`.
        val members = api.table("members").count { it.long("teamID") == team.long("id") && it.str("workerFlag") != "t" }
        val detail = openInvitation()
        assertEquals(project(team).str("name"), detail.text(R.id.tv_project_name))
        // The detail header shows that pre-join count; with 4 members it would read 班组成员4人.
        waitUntil { detail.text(R.id.tv_workers_num) == "班组成员${members}人" }
        assertEquals(project(team).str("address"), detail.text(R.id.tv_address))
        // The accept and refuse controls sit in this panel, which is shown only for an invitation
        // still waiting for an answer.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.ll_inviting).visibility)
        click(detail.findViewById(R.id.tv_agree))
        // Accepting asks for confirmation; the screen closes only after the confirm and the
        // server's reply.
        confirmDialog()
        waitUntil { detail.isFinishing }
        assertEquals("操作成功", toast())
        // Accepting also changes the worker's own `workerFlag`, which the test expects to read
        // "b".
        assertEquals("b", account(2).str("workerFlag"))
        assertTrue("李强" in leadersTeamList(team.long("id")!!))
    }

    // a refused invitation does not
    @Test
    fun refusedInvitationStaysOutOfLeadersTeam() {
        // Inserts append to the table, so the index equal to the old size addresses the invitation
        // `openInvitation` adds.
        val invite = api.table("invites").size
        val team = openTeam.long("id")!!
        val detail = openInvitation()
        click(detail.findViewById(R.id.tv_refuse))
        confirmDialog()
        waitUntil { detail.isFinishing }
        // Refusing rewrites the invitation's flag to "r" rather than deleting the row.
        assertEquals("r", api.table("invites")[invite].str("inviteFlag"))
        assertFalse("李强" in leadersTeamList(team))
    }

    @Test
    fun cooperatedLeadersTheirProjectsAndCard() {
        // Leader 1's card row supplies the location and worker count the screens must show.
        val leaderCard = api.table("cards").first { it.long("workerID") == 1L }
        val main = workerMain(1)
        val list = main.fragment<CooperatedMonitorsFragment>().requireView()
        val leader = row(list.findViewById(R.id.rv_cooperated_monitors), "王建国")
        // The cooperated-leader row shows the card's location.
        assertTrue(leaderCard.str("location") in texts(leader))
        click(leader.findViewById(R.id.tv_cooperated_project))
        val projects = start(CooperatedProjectsActivity::class.java, awaitStarted(CooperatedProjectsActivity::class.java))
        val rv = projects.findViewById<RecyclerView>(R.id.rv_cooperated_projects)
        // A project that ended appears among the leader's cooperated projects with the 施工完成 label.
        assertTrue("施工完成" in texts(row(rv, project(doneTeam).str("name")!!)))

        // the card opens from a joined team's invitation
        click(openInvitation("a").findViewById(R.id.tv_see_monitor_card))
        val card = start(MonitorCard2Activity::class.java, awaitStarted(MonitorCard2Activity::class.java))
        waitUntil { card.text(R.id.tv_monitor_name) == "王建国班组" }
        // The rating shown is the account's `rate` followed by 分.
        assertEquals(account(1).str("rate") + "分", card.text(R.id.tv_rate))
        waitUntil { card.text(R.id.tv_worker_num) == leaderCard.str("workerNum") + "人" }
        val pager = card.findViewById<ViewPager2>(R.id.vp2_monitor)
        pager.setCurrentItem(1, false)
        waitUntil { card.findViewById<View>(R.id.rv_monitor_exp) != null }
        // Picks the leader's most recent history project; `startDate` strings are compared as
        // text, so this relies on a sortable date format.
        val latest = api.table("historyProjects").filter { it.long("workerID") == 1L }.maxByOrNull { it.str("startDate")!! }!!
        row(card.findViewById(R.id.rv_monitor_exp), latest.str("name")!!)
        pager.setCurrentItem(2, false)
        waitUntil { card.findViewById<View>(R.id.rv_rate_monitor) != null }
        // The rating page lists the newest rating of type "c" for this leader, chosen by its
        // `createDate` text.
        val rate = api.table("companyRates").filter { it.str("rateType") == "c" && it.long("workerLeaderID") == 1L }.maxByOrNull { it.str("createDate")!! }!!
        row(card.findViewById(R.id.rv_rate_monitor), rate.str("content")!!)
    }

    // replies that come after the worker's match home and mine page closed are dropped
    @Test
    fun workerHomeRepliesAfterScreenClosed() {
        // The account is signed in before the lock is taken, so that sign-in is not held back by
        // it.
        signIn("13800000002")
        synchronized(api) { // the stand-in answers once the screen is gone
            val controller = Robolectric.buildActivity(WorkerMainActivity::class.java).setup()
            controller.get().supportFragmentManager.beginTransaction()
                .add(android.R.id.content, WorkerMatchFragment()).add(android.R.id.content, WorkerMineFragment()).commitNow()
            // The fragments' requests are sent during setup, and the activity is then destroyed
            // while the lock still holds back their replies.
            controller.pause().stop().destroy()
        }
        // Lets the delayed replies arrive after destruction; the test passes as long as handling
        // them throws nothing.
        settle(1500)
    }

    // the card's experience and rating pages outlive recreation; after a refresh the tapped rating row opens alone
    @Test
    fun leaderCardPagesSurviveRecreationAndRatingRowsExpand() {
        // A copy of an existing rating gives the two new rows valid ids for every other column.
        val seed = api.table("companyRates").first { it.str("rateType") == "c" && it.long("workerLeaderID") == 1L }
        // Each copy drops its `id`, so the insert assigns a new one, and gets distinct content and
        // `createDate`; the inserted rows are kept for later removal.
        val added = synchronized(api) {
            listOf("2030-01-01", "2030-01-02").map { day ->
                api.insert("companyRates", seed.deepCopy().apply { remove("id"); addProperty("content", "评价$day"); addProperty("createDate", "$day 10:00:00") })
            }
        }
        signIn("13800000002")
        // A taller screen lays out every rating row as a child, which `row` needs in order to find
        // them.
        RuntimeEnvironment.setQualifiers("+h2000dp") // room for all three rows
        val intent = Intent(RuntimeEnvironment.getApplication(), MonitorCard2Activity::class.java).putExtra("monitorID", 1L)
        val controller = Robolectric.buildActivity(MonitorCard2Activity::class.java, intent).setup()
        // Visits the rating page, then the experience page, so both page fragments exist before
        // the activity is recreated.
        for (page in listOf(R.id.rv_rate_monitor to 2, R.id.rv_monitor_exp to 1)) {
            controller.get().findViewById<ViewPager2>(R.id.vp2_monitor).setCurrentItem(page.second, false)
            waitUntil { controller.get().findViewById<View>(page.first) != null }
        }
        // Recreation destroys and rebuilds the activity; `controller.get()` afterwards returns the
        // new instance, whose pages must come back with their lists.
        controller.recreate()
        val card = controller.get()
        val latest = api.table("historyProjects").filter { it.long("workerID") == 1L }.maxByOrNull { it.str("startDate")!! }!!
        row(card.findViewById(R.id.rv_monitor_exp), latest.str("name")!!)
        card.findViewById<ViewPager2>(R.id.vp2_monitor).setCurrentItem(2, false)
        waitUntil { card.findViewById<View>(R.id.rv_rate_monitor) != null }
        val rv = card.findViewById<RecyclerView>(R.id.rv_rate_monitor)
        val content = seed.str("content")!!
        // Expands the seed rating before the list is reloaded.
        click(row(rv, content).findViewById(R.id.ll_title)) // the third row
        // Removing one added rating makes the refreshed list two rows long, so the wait below can
        // tell the reload has finished.
        synchronized(api) { api.table("companyRates").remove(added[1]) }
        val refresh = card.findViewById<SmartRefreshLayout>(R.id.srl_rate_monitor)
        pullToRefresh(refresh)
        // Waits for the reload to finish with exactly two items and the seed row laid out again.
        waitUntil { rv.adapter!!.itemCount == 2 && (0 until rv.childCount).any { content in texts(rv.getChildAt(it)) } }
        // The seed row is tapped again after the reload; afterwards it alone must be open.
        click(row(rv, content).findViewById(R.id.ll_title))
        assertEquals(View.VISIBLE, row(rv, content).findViewById<View>(R.id.cl_appraise_content).visibility)
        assertEquals(View.GONE, row(rv, "评价2030-01-01").findViewById<View>(R.id.cl_appraise_content).visibility)
        // the expand label opens and folds the rating's text
        val text = row(rv, content).findViewById<TextView>(R.id.tv_appraise_content)
        click(row(rv, content).findViewById(R.id.tv_expansion))
        // Expanding lifts the text's limit to 100 lines; folding sets it back to 1.
        assertEquals(100, text.maxLines)
        click(row(rv, content).findViewById(R.id.tv_expansion))
        assertEquals(1, text.maxLines)
    }

    @Test
    fun minePageAvatarAndCompletedProjectsByMonth() {
        // Opens the main screen on the mine page, its third pager page.
        val main = workerMain(2)
        val mine = main.fragment<WorkerMineFragment>().requireView()
        waitUntil { mine.findViewById<TextView>(R.id.tv_name).text.toString() == "李强" }
        val done = project(doneTeam)
        // The finished total counts every ended team of leader 1 that has the worker, shown as
        // that number followed by 个项目.
        val finished = api.table("teams").count { it.long("workerID") == 1L && ended(it) && inTeam(it, 2) }
        waitUntil { mine.findViewById<TextView>(R.id.tv_finish_num).text.toString() == "${finished}个项目" }
        // No invitation is waiting, so the inviting count shows 暂无项目.
        assertEquals("暂无项目", mine.findViewById<TextView>(R.id.tv_inviting_num).text.toString())
        click(mine.findViewById(R.id.iv_head_portrait))
        // The avatar click opens the photo picker, answered here with the small PNG.
        pickPicture(main)
        // The upload's result is stored in the app-wide account info, which must match the avatar
        // saved on the server.
        waitUntil { MyApplication.accountInfo?.avatar != null }
        assertEquals(account(2).str("avatar"), MyApplication.accountInfo!!.avatar)

        click(mine.findViewById(R.id.ll_complete_project))
        val list = start(WorkerCompletedProjectsActivity::class.java, awaitStarted(WorkerCompletedProjectsActivity::class.java))
        // Before a month is picked, the list shows its empty view.
        waitUntil { list.findViewById<View>(R.id.ll_no_data).visibility == View.VISIBLE }
        // The first seven characters of `finishDate` are split into year and month; a month
        // written "07" parses to 7, which is why the label below has no leading zero.
        val (year, month) = done.str("finishDate")!!.take(7).split("-").map { it.toInt() }
        // Picks the month in which the ended project finished.
        pickDate(list.findViewById(R.id.ll_date), year, month)
        assertEquals("$year.$month", list.text(R.id.tv_date))
        val rv = list.findViewById<RecyclerView>(R.id.rv_complete_project)
        assertTrue("施工完成" in texts(row(rv, done.str("name")!!)))
        // That month holds exactly one completed project.
        assertEquals(1, rv.adapter!!.itemCount)
    }

    // a reply to an earlier request of a month list is not added after a refresh; a failed load can be retried
    @Test
    fun monthListsDropStaleRepliesAndRetryFailedLoads() {
        signIn("13800000002")
        /** Refreshes twice, the first reply waiting meanwhile, and checks the list still has [rows] rows. */
        fun refreshTwice(rv: RecyclerView, rows: Int, refresh: () -> Unit) {
            // The first refresh's request goes out, and its reply is delayed.
            refresh()
            // The sleep lets the first request reach the server before the second refresh replaces
            // it.
            Thread.sleep(500)
            refresh()
            settle()
            // If the earlier reply were appended after the second refresh, the count would exceed
            // `rows`.
            assertEquals(rows, rv.adapter!!.itemCount)
        }
        val done = project(doneTeam)
        val (year, month) = done.str("finishDate")!!.take(7).split("-").map { it.toInt() }
        val list = start(WorkerCompletedProjectsActivity::class.java)
        pickDate(list.findViewById(R.id.ll_date), year, month)
        val rv = list.findViewById<RecyclerView>(R.id.rv_complete_project)
        row(rv, done.str("name")!!)
        refreshTwice(rv, 1) { list.refresh() }

        // The first ten characters of `now()` give today's date, so the leave falls inside the
        // month the records screen opens on.
        val today = apistub.now().take(10)
        synchronized(api) {
            api.insert("leaves", obj("teamID" to doneTeam.long("id"), "workerID" to 2, "status" to "w", "content" to "家中有事",
                "startDate" to today, "endDate" to today, "createDate" to apistub.now()))
        }
        // The records screen reads the team only from the `teamID` extra.
        val records = start(WorkerLeaveRecordActivity::class.java, Intent().putExtra("teamID", doneTeam.long("id")!!))
        val recordRows = records.findViewById<RecyclerView>(R.id.rv_leave_record)
        row(recordRows, "家中有事")
        // The same stale-reply check, applied to the leave records.
        refreshTwice(recordRows, 1) { records.refresh() }

        // a refresh fails (the session lapsed); once signed in again, pulling up loads the list
        SharePreferenceUtil.put(SharePreferenceKeys.LOGIN, "lapsed")
        // With a token the server does not accept, the refresh fails and the app asks for a new
        // sign-in.
        list.refresh()
        waitUntil { toast() == "请先登录" }
        // Restores a valid token, so the next request is accepted.
        SharePreferenceUtil.put(SharePreferenceKeys.LOGIN, api.tokenFor("13800000002"))
        val more = list.findViewById<SmartRefreshLayout>(R.id.srl_complete_project)
        // Pulling up after the failed refresh must load the list again instead of leaving it
        // stuck.
        loadMore(more)
        row(rv, done.str("name")!!)
    }

    @Test
    fun matchSettingsShowCardAndSaveNewServeArea() {
        // The settings screen fills its fields from the worker's card once the reply arrives.
        signIn("13800000002")
        val settings = start(WorkerMatchSettingsActivity::class.java)
        waitUntil { settings.text(R.id.et_worker_phone_number) == "13800000002" }
        assertEquals("8", settings.text(R.id.et_worker_years))
        assertEquals("南充市、成都市", settings.text(R.id.tv_covered_areas))
        row(settings.findViewById(R.id.rv_work_categories), "贴砖")
        row(settings.findViewById(R.id.rv_certs), "建筑施工特种作业操作资格证")

        click(settings.findViewById(R.id.tv_areas))
        // Robolectric records started activities instead of launching them, so the select screen
        // is started by hand from the recorded intent.
        val started = shadowOf(settings).nextStartedActivityForResult.intent
        val select = start(MonitorServeLocationSelectActivity::class.java, Intent(started))
        click(row(select.findViewById(R.id.rv_provinces), "河南省"))
        click(row(select.findViewById(R.id.rv_cities), "信阳市"))
        click(select.findViewById(R.id.tv_submit))
        // The select screen must have finished with a result, which is passed back so the settings
        // screen can add the chosen city.
        returnResult(settings, started, select)
        // The new city is appended to the areas already shown, joined with 、.
        assertEquals("南充市、成都市、信阳市", settings.text(R.id.tv_covered_areas))

        // the first category of the list is added
        val catalogs = api.table("workerCatalogs").sortedBy { it.long("sort") }
        // The category to add is the first, in `sort` order, among the children of the first
        // top-level category (`parentID` 0).
        val first = catalogs.first { c -> c.long("parentID") == catalogs.first { it.long("parentID") == 0L }.long("id") }
        click(settings.findViewById(R.id.tv_select_work_categories))
        val chosen = shadowOf(settings).nextStartedActivityForResult.intent
        val categories = start(WorkCategoryListActivity::class.java, Intent(chosen))
        click(row(categories.findViewById(R.id.rv_all_categories), first.str("name")!!).findViewById(R.id.tv_work_category_name))
        click(categories.findViewById(R.id.tv_submit))
        returnResult(settings, chosen, categories)
        row(settings.findViewById(R.id.rv_work_categories), first.str("name")!!)
        // Changing the years field is required before saving, and the save button must be enabled
        // afterwards.
        settings.findViewById<EditText>(R.id.et_worker_years).setText("9")
        assertTrue(settings.findViewById<View>(R.id.tv_save).isEnabled)
        click(settings.findViewById(R.id.tv_save))
        waitUntil { settings.isFinishing }
        assertEquals("更新成功", toast())
        val card = api.table("workerCards").first { it.long("workerID") == 2L }
        // The server stores the areas joined with commas, while the screen shows them joined with
        // 、.
        assertEquals("南充市,成都市,信阳市", card.str("coveredArea"))
        assertEquals(9, card.int("seniority"))
        // The categories already on the card keep their order, and the newly chosen id is appended
        // last.
        assertEquals("32,33," + first.long("id"), card.str("workerCatalogIDs"))
    }

    @Test
    fun certificateAddedWithPhoto() {
        // Sign-in must come before starting the settings screen, because its first request needs
        // the session.
        signIn("13800000002")
        val settings = start(WorkerMatchSettingsActivity::class.java)
        click(settings.findViewById(R.id.tv_certs_tip))
        val started = shadowOf(settings).nextStartedActivityForResult.intent
        val cert = start(WorkerCertActivity::class.java, Intent(started))
        cert.findViewById<EditText>(R.id.et_cert_name).setText("电工证")
        pickDate(cert.findViewById(R.id.tv_have_date), 2020, 5, 6)
        // Name and date alone are not enough; submitting stays disabled until a picture is
        // uploaded.
        assertFalse(cert.findViewById<View>(R.id.tv_submit).isEnabled)
        click(cert.findViewById(R.id.iv_picture))
        pickPicture(cert)
        // The picture's upload finishing is what enables submit.
        waitUntil { cert.findViewById<View>(R.id.tv_submit).isEnabled }
        click(cert.findViewById(R.id.tv_submit))
        waitUntil { cert.isFinishing }
        val row = api.table("certs").last()
        assertEquals("电工证", row.str("name"))
        assertEquals("2020-05-06", row.str("haveDate"))
        // The stored image URL must point under the server's /files/ path.
        assertTrue(row.str("certImgUrl")!!.contains("/files/"))
        // The settings list is refreshed from the certificate screen's result, so the result has
        // to be delivered before the new row appears.
        returnResult(settings, started, cert)
        row(settings.findViewById(R.id.rv_certs), "电工证")
    }

    // a certificate without a picture is listed and opens; a photo that can't be compressed is reported
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the photo is decoded for real
    fun certificateWithoutPictureAndPhotoThatFailsToCompress() {
        // This certificate row has no `certImgUrl`, and the list must still show it and open it.
        synchronized(api) { api.insert("certs", obj("workerID" to 2, "name" to "电工证", "haveDate" to "2020-05-06", "createDate" to apistub.now())) }
        signIn("13800000002")
        val settings = start(WorkerMatchSettingsActivity::class.java)
        click(row(settings.findViewById(R.id.rv_certs), "电工证").findViewById(R.id.tv_edit))
        val cert = start(WorkerCertActivity::class.java, Intent(shadowOf(settings).nextStartedActivityForResult.intent))
        assertEquals("电工证", cert.text(R.id.et_cert_name))
        click(cert.findViewById(R.id.iv_picture))
        // The damaged file cannot be decoded, so compression fails before anything is uploaded.
        pickPicture(cert, damaged = true)
        waitUntil { toast() == "上传失败" }
        // After the failure, the most recently shown dialog must have been dismissed rather than
        // left open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    // a deleted certificate leaves the list
    @Test
    fun editedThenDeletedCertificateLeavesList() {
        signIn("13800000002")
        val settings = start(WorkerMatchSettingsActivity::class.java)
        val rv = settings.findViewById<RecyclerView>(R.id.rv_certs)
        // Opens a certificate by its row's edit button and returns the recorded intent along with
        // the started screen, so the result can be paired with its intent later.
        fun open(name: String): Pair<Intent, WorkerCertActivity> {
            click(row(rv, name).findViewById(R.id.tv_edit))
            val started = shadowOf(settings).nextStartedActivityForResult.intent
            return started to start(WorkerCertActivity::class.java, Intent(started))
        }
        // The first edit renames an existing certificate and keeps its date.
        val (edit, cert) = open("建筑施工特种作业操作资格证")
        assertEquals("2019-06-15", cert.text(R.id.tv_have_date))
        cert.findViewById<EditText>(R.id.et_cert_name).setText("特种作业操作证")
        click(cert.findViewById(R.id.tv_submit))
        waitUntil { cert.isFinishing }
        returnResult(settings, edit, cert)
        row(rv, "特种作业操作证")

        // The renamed certificate is opened again, this time to delete it.
        val (delete, again) = open("特种作业操作证")
        click(again.findViewById(R.id.tv_delete))
        waitUntil { again.isFinishing }
        returnResult(settings, delete, again)
        // The list empties, so this worker had only that one certificate.
        waitUntil { rv.adapter!!.itemCount == 0 }
        assertTrue(api.table("certs").none { it.long("workerID") == 2L })
    }

    @Test
    fun leaveAskedForAndShownInRecords() {
        // The leave screen is started with the ended team's id.
        signIn("13800000002")
        val leave = start(LeaveActivity::class.java, Intent().putExtra("teamID", doneTeam.long("id")!!))
        // `Calendar.getInstance()` gives the current date in the default time zone.
        val today = Calendar.getInstance()
        // Cloning keeps `today` unchanged while `end` is moved two days forward.
        val end = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 2) }
        // `Calendar.MONTH` is zero-based, while `pickDate` takes 1-based months, hence the +1.
        pickDate(leave.findViewById(R.id.tv_start_date), today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH))
        pickDate(leave.findViewById(R.id.tv_end_date), end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH))
        // Days are counted inclusively: day 10 to day 12 gives 3, shown as 3.0.
        assertEquals("3.0", leave.text(R.id.tv_leave_days))
        // A reason must be set before submit is enabled.
        leave.findViewById<InputView>(R.id.reason).content = "孩子开家长会"
        assertTrue(leave.findViewById<View>(R.id.tv_submit).isEnabled)
        click(leave.findViewById(R.id.tv_submit))
        waitUntil { leave.isFinishing }
        assertEquals("您的请假已提交成功\n请留意休假历史记录", toast())
        val row = api.table("leaves").last()
        assertEquals(listOf(doneTeam.long("id"), 2L), listOf(row.long("teamID"), row.long("workerID")))
        assertEquals("w", row.str("status"))

        // After a successful submit, the leave screen starts the records screen.
        val records = start(WorkerLeaveRecordActivity::class.java, awaitStarted(WorkerLeaveRecordActivity::class.java))
        val record = row(records.findViewById(R.id.rv_leave_record), "孩子开家长会")
        assertTrue("审批中" in texts(record))
        // An earlier month with no leave makes the records list show its empty view.
        pickDate(records.findViewById(R.id.ll_date), 2020, 1)
        waitUntil { records.findViewById<View>(R.id.ll_no_data).visibility == View.VISIBLE }
    }

    // a leave with its end before its start, or without a reason, is refused as the screen says
    @Test
    fun leaveEndingBeforeItStartsOrWithoutReasonIsRefused() {
        signIn("13800000002")
        val leave = start(LeaveActivity::class.java, Intent().putExtra("teamID", doneTeam.long("id")!!))
        // The row count is taken before any input, so the final check proves nothing was inserted.
        val leaves = api.table("leaves").size
        pickDate(leave.findViewById(R.id.tv_start_date), 2030, 5, 10)
        // An end before the start is rejected as soon as it is picked.
        pickDate(leave.findViewById(R.id.tv_end_date), 2030, 5, 8)
        assertEquals("结束时间必须大于开始时间", toast())
        // The rejected end date is cleared from its field.
        assertEquals("", leave.text(R.id.tv_end_date))
        pickDate(leave.findViewById(R.id.tv_end_date), 2030, 5, 12)
        // Without a reason, submit looks disabled, yet a click on it still shows the reason
        // prompt.
        assertFalse(leave.findViewById<View>(R.id.tv_submit).isEnabled)
        click(leave.findViewById(R.id.tv_submit))
        assertEquals("请填写请假原因", toast())
        settle(300)
        // The leave table is unchanged after the refused submit.
        assertEquals(leaves, api.table("leaves").size)
    }

    @Test
    fun teamMembersOfWorkersTeam() {
        // The worker's team is the ended one that the worker belongs to.
        signIn("13800000002")
        val screen = start(TeamMembersActivity::class.java, Intent().putExtra("teamID", doneTeam.long("id")!!))
        val rv = screen.findViewById<RecyclerView>(R.id.rv_team_members)
        val mine = api.table("members").first { it.long("teamID") == doneTeam.long("id") && it.long("workerID") == 2L }
        // The row shows the first category from the member's comma-separated list.
        assertTrue(mine.str("workerCatalogNames")!!.split(",").first() in texts(row(rv, "李强")))
        row(rv, "赵磊")
    }

    // a page answered without a rows list shows as empty
    @Test
    fun pagesWithoutRowsListShowEmpty() {
        // The three list endpoints are replaced under the lock, so no request sees a
        // half-installed set of replies.
        synchronized(api) { // these pages answer OK with no rows list
            listOf("workerteam/member/list", "worker/program/workerofleader/list", "workerteampopup/list")
                .forEach { api.post("/worker/front/$it") { ok(obj("total" to 0)) } }
        }
        val home = workerMain().fragment<WorkerMatchFragment>().requireView()
        val members = start(TeamMembersActivity::class.java, Intent().putExtra("teamID", doneTeam.long("id")!!))
        val projects = start(CooperatedProjectsActivity::class.java, Intent().putExtra("monitorID", 1L))
        // The bean holds only an id and a team, and the `onlySee` extra opens the detail screen
        // for viewing only.
        val info = ProjectInfoResultBean().apply { id = 1; teamID = doneTeam.long("id")!! }
        val detail = start(WorkerInviteDetailActivity::class.java, Intent().putExtra("projectInfo", info).putExtra("onlySee", true))
        // The cooperated-projects screen showing its empty view signals that its reply has been
        // handled.
        waitUntil { projects.findViewById<View>(R.id.ll_no_data).visibility == View.VISIBLE }
        // Lets the other screens' replies arrive before their states are checked.
        settle()
        assertEquals(0, members.findViewById<RecyclerView>(R.id.rv_team_members).adapter!!.itemCount)
        // The match home hides its refresh layout when the invitations page comes back without
        // rows.
        assertEquals(View.GONE, home.findViewById<View>(R.id.refreshLayout).visibility)
        // The notice about the invitation stays hidden when the team page has no rows.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tv_notice_detail_invite).visibility)
    }

    @Test
    fun workerMainScreenLayout() {
        // Started without extras; the action bar still titles the screen 工人.
        val screen = start(WorkerMainActivity::class.java)
        assertEquals("工人", screen.text(R.id.base_tv_action_bar_title))
    }
}
