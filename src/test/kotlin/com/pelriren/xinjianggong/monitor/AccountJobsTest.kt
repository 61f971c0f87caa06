/*
 * Robolectric tests of the account flows. They cover the splash with and without a saved login,
 * the storage permission, SMS login and role choice, settings and logout, changing the phone
 * number, messages, avatar upload, real-name checks from ID card photos, and sharing. Each test
 * drives real activities through the AppTest helpers start, click and waitUntil, against an
 * ApiServer that is started afresh for every test. It then checks both the screens and the
 * server's records, read through api.find and api.table. The state shared across screens is the
 * LOGIN token in SharePreferenceUtil and MyApplication.accountInfo, and tests set both before
 * opening a screen. Started intents are taken in order from Robolectric's queue by nextStarted, so
 * each awaitStarted call consumes the next start.
 */
package com.pelriren.xinjianggong.monitor

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cn.jpush.android.api.JPushInterface
import com.google.android.material.tabs.TabLayout
import com.pelriren.baselibrary.activity.ShowImageActivity
import com.pelriren.baselibrary.activity.WebViewActivity
import com.pelriren.baselibrary.constant.SharePreferenceKeys
import com.pelriren.baselibrary.utils.SharePreferenceUtil
import com.pelriren.xinjianggong.monitor.activity.ChangeRoleTypeActivity
import com.pelriren.xinjianggong.monitor.activity.LoginActivity
import com.pelriren.xinjianggong.monitor.activity.MainActivity
import com.pelriren.xinjianggong.monitor.activity.MessageActivity
import com.pelriren.xinjianggong.monitor.activity.MessageDetailActivity
import com.pelriren.xinjianggong.monitor.activity.OurContactInfoActivity
import com.pelriren.xinjianggong.monitor.activity.PersonalInfoActivity
import com.pelriren.xinjianggong.monitor.activity.RealNameActivity
import com.pelriren.xinjianggong.monitor.activity.SettingActivity
import com.pelriren.xinjianggong.monitor.activity.ShareActivity
import com.pelriren.xinjianggong.monitor.activity.SplashActivity
import com.pelriren.xinjianggong.monitor.activity.UpdatePhoneNumberActivity
import com.pelriren.xinjianggong.monitor.fragment.MessageReadingFragment
import com.pelriren.xinjianggong.worker.fragments.WorkerMineFragment
import com.umeng.socialize.ShareAction
import com.yanzhenjie.permission.PermissionActivity
import com.umeng.socialize.bean.SHARE_MEDIA
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import apistub.int
import apistub.obj
import apistub.ok
import apistub.set
import apistub.str
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Start, sign-in, role, settings, phone, messages, personal info, real name, share. */
class AccountJobsTest : AppTest() {
    /**
     * Looked up on each use, so it always refers to the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Fetches the server's stored record for the account with this id. The !! makes a missing
     * account fail the test at once.
     */
    private fun account(id: Long) = api.find("accounts", id)!!
    /**
     * Reads a TextView's current text as a plain String, so it can be compared with expected
     * strings.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** The next activity started, waiting for it. */
    private fun awaitStarted(): Intent {
        var next = nextStarted()
        // Each nextStarted call removes the intent from the queue, so once one is found it is kept
        // in next rather than polled for again. Between tries waitUntil idles the main looper, and
        // it throws after its timeout if nothing is started.
        waitUntil { next = next ?: nextStarted(); next != null }
        return next!!
    }

    /** Clicks the confirm button of the dialog on screen. */
    private fun confirmDialog() = click(ShadowDialog.getLatestDialog().findViewById(com.pelriren.baselibrary.R.id.base_tv_dialog_confirm))

    /** Asks for an SMS code in the code view of [activity] for [phone] and types the code the stand-in sent. */
    private fun smsCode(activity: Activity, viewId: Int, phone: String, code: String? = null) {
        val view = activity.findViewById<View>(viewId)
        view.findViewById<EditText>(com.pelriren.baselibrary.R.id.base_et_phone_number).setText(phone)
        // Drops any code stored earlier for this phone before a new code is requested.
        api.codes.remove(phone)
        val send = view.findViewById<TextView>(com.pelriren.baselibrary.R.id.base_tv_send_code)
        click(send)
        waitUntil { send.text.endsWith("s") } // the 60 s countdown runs once the code is sent
        // A code that is passed in, even an empty string, is typed as it is. Only null falls back
        // to the code the server last recorded for the phone, which is how the empty-code tests
        // get a request without a typed code.
        view.findViewById<EditText>(com.pelriren.baselibrary.R.id.base_et_verify_code).setText(code ?: api.lastCode(phone))
    }

    /** A PNG picture in the app's files. */
    private fun picture(name: String, rgb: Int): File {
        // Builds a solid 64 by 40 RGB image and writes it as a PNG into filesDir. Its byte length
        // can then be compared with the size the server stores for the upload.
        val image = BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = java.awt.Color(rgb); fillRect(0, 0, 64, 40) }
        return File(app.filesDir, name).also { ImageIO.write(image, "png", it) }
    }

    /** Answers the picker the EasyPhotos stand-in opened on [activity] with [file]. */
    private fun pick(activity: FragmentActivity, file: File) {
        // The picker fragment is found by its tag. The test waits for it because it is attached
        // after the click returns.
        waitUntil { activity.supportFragmentManager.findFragmentByTag("EasyPhotos") != null }
        val intent = shadowOf(activity).nextStartedActivityForResult?.intent
        // Checking the action shows that the picker asked the system for content before the result
        // is handed straight to the fragment, with request code 1 and RESULT_OK.
        assertEquals(Intent.ACTION_GET_CONTENT, intent?.action)
        activity.supportFragmentManager.findFragmentByTag("EasyPhotos")!!
            .onActivityResult(1, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun savedLoginRefreshesAccountAndOpensMain() {
        // A saved token together with cleared account info means the splash has to load the
        // account from the server rather than reuse one in memory.
        SharePreferenceUtil.put(SharePreferenceKeys.LOGIN, api.tokenFor("13800000002"))
        MyApplication.accountInfo = null
        start(SplashActivity::class.java)
        val next = awaitStarted()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // Id 2 and the worker role can only come from the server's record for that phone, so both
        // assertions show that the refresh took place.
        assertEquals(2L, MyApplication.accountInfo!!.id)
        assertEquals("worker", MyApplication.getAccountInfo()!!.roleType)
    }

    @Test
    fun deniedStoragePermissionAsksThenGoesOn() {
        // With storage denied, the splash is expected to open PermissionActivity before it goes
        // anywhere else.
        shadowOf(app).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
        start(SplashActivity::class.java)
        val request = awaitStarted()
        assertEquals(PermissionActivity::class.java.name, request.component!!.className)
        // Robolectric only records started intents, so the permission screen is launched by hand
        // with the intent the splash sent.
        val asking = start(PermissionActivity::class.java, request)
        val asked = shadowOf(asking).lastRequestedPermission
        // The permission screen asks the system through the REQUEST_PERMISSIONS intent, which is
        // checked here and removed from the queue.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted()!!.action)
        // Answers -1, which is PERMISSION_DENIED, for every requested permission, so the app shows
        // its explanation dialog.
        asking.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { -1 })
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(com.pelriren.baselibrary.R.id.base_tv_dialog_title)?.text == "权限申请" }
        // Cancelling the dialog instead of confirming it must still let the splash go on to login.
        ShadowDialog.getLatestDialog().cancel()
        assertEquals(LoginActivity::class.java.name, awaitStarted().component!!.className)
    }

    @Test
    fun storageGrantedInSettingsGoesOn() {
        shadowOf(app).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
        // The splash controller is kept so that it can be paused and resumed later, as happens
        // when the user comes back from the system settings.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val asking = start(PermissionActivity::class.java, awaitStarted())
        val asked = shadowOf(asking).lastRequestedPermission
        asking.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { -1 })
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(com.pelriren.baselibrary.R.id.base_tv_dialog_title)?.text == "权限申请" }
        confirmDialog() // to the settings, where the permission is granted
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
        // After the grant, the splash is expected to go on to login once it is resumed; no new
        // launch is needed.
        splash.pause().resume()
        waitUntil { nextStarted()?.component?.className == LoginActivity::class.java.name }
    }

    @Test
    fun failedRefreshSendsBackToLogin() {
        // This token was not issued by api.tokenFor, so refreshing the account with it is expected
        // to fail.
        SharePreferenceUtil.put(SharePreferenceKeys.LOGIN, "expired-token")
        start(SplashActivity::class.java)
        assertEquals(LoginActivity::class.java.name, awaitStarted().component!!.className)
        // The failed refresh must also clear the saved login, which is read back here with an
        // empty default.
        assertEquals("", SharePreferenceUtil[SharePreferenceKeys.LOGIN, ""])
    }

    @Test
    fun smsLoginAfterAgreementOpensChooseRole() {
        val login = start(LoginActivity::class.java)
        // The second code view on the login screen is the SMS form. smsCode types the code that
        // the server recorded for this phone.
        smsCode(login, R.id.verify_code_view2, "13900000009")
        click(login.findViewById(R.id.btn_login))
        // Pressing login brings up a dialog, and it has to be confirmed before the role screen
        // opens.
        confirmDialog()
        assertEquals(ChangeRoleTypeActivity::class.java.name, awaitStarted().component!!.className)
        // The token saved by the login is looked up on the server to show that it belongs to the
        // phone that signed in.
        val token = SharePreferenceUtil[SharePreferenceKeys.LOGIN, ""] as String
        assertEquals("13900000009", api.accountOf(token)!!.str("account"))
    }

    @Test
    fun loginButtonNeedsBothFieldsAndWrongCodeIsRefused() {
        val login = start(LoginActivity::class.java)
        val button = login.findViewById<View>(R.id.btn_login)
        // An empty code keeps the login button disabled even though a phone number is filled in.
        smsCode(login, R.id.verify_code_view2, "13800000001", "")
        assertFalse(button.isEnabled)
        val right = api.lastCode("13800000001")!!
        // Types a code that always differs from the one sent: 111111 when the real code is 000000,
        // and 000000 otherwise.
        login.type(com.pelriren.baselibrary.R.id.base_et_verify_code, if (right == "000000") "111111" else "000000")
        assertTrue(button.isEnabled)
        click(button)
        confirmDialog()
        waitUntil { toast() == "验证码输入有误" }
        // A refused code must show the error label, save no token and open no other screen.
        assertEquals(View.VISIBLE, login.findViewById<View>(com.pelriren.baselibrary.R.id.base_tv_verify_code_error).visibility)
        assertEquals("", SharePreferenceUtil[SharePreferenceKeys.LOGIN, ""])
        assertNull(nextStarted())
    }

    @Test
    fun chooseRoleOpensItsMainScreen() {
        SharePreferenceUtil.put(SharePreferenceKeys.LOGIN, api.tokenFor("13800000001"))
        MyApplication.accountInfo = null
        val choose = start(ChangeRoleTypeActivity::class.java)
        // Choosing the worker card is expected to update roleType both in the server record and in
        // the account kept in memory.
        click(choose.findViewById(R.id.iv_role_type_worker))
        val next = awaitStarted()
        assertEquals("worker", account(1).str("roleType"))
        assertEquals("您已选择工人身份", toast())
        // The test waits for the in-memory account here rather than expecting it to be updated by
        // the time the toast appears.
        waitUntil { MyApplication.accountInfo?.roleType == "worker" }
        // The intent taken from the queue is replayed, so MainActivity receives exactly what the
        // role screen sent.
        val main = start(MainActivity::class.java, next)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_worker).visibility)
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.ll_monitor).visibility)
        val tabs = main.findViewById<TabLayout>(R.id.tb_main_worker)
        // Labels are read from each tab's custom view, because the tab layout carries its text in
        // tv_tab_name.
        assertEquals(listOf("工作台", "合作班长", "我的"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tv_tab_name).text.toString() })
        // The push tags and alias are expected to combine the role, the platform and the account.
        // For account 1 as a worker, that gives the tags worker, android and worker_1, and the
        // alias worker_13800000001.
        assertEquals(setOf("worker", "android", "worker_1"), JPushInterface.tags)
        assertEquals("worker_13800000001", JPushInterface.alias)
    }

    @Test
    fun leaderMainScreenShowsLeaderTabs() {
        // Each test gets a fresh server, so account 1 has its seeded role here, not the worker
        // role that chooseRoleOpensItsMainScreen gives it.
        signIn("13800000001")
        val main = start(MainActivity::class.java)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_monitor).visibility)
        val tabs = main.findViewById<TabLayout>(R.id.tb_main)
        assertEquals(listOf("匹配", "工作台", "我的"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tv_tab_name).text.toString() })
    }

    @Test
    fun settingsOpenArticlesAndLogOut() {
        signIn("13800000001")
        val settings = start(SettingActivity::class.java)
        click(settings.findViewById(R.id.tv_about))
        val about = awaitStarted()
        assertEquals(WebViewActivity::class.java.name, about.component!!.className)
        val web = start(WebViewActivity::class.java, about)
        // The about page must load the article URL built from the server base and the aboutme
        // path.
        assertEquals(api.base + "/api/company/front/public/article/detail/aboutme",
            shadowOf(web.findViewById<WebView>(com.pelriren.baselibrary.R.id.base_web_view)).lastLoadedUrl)
        val links = settings.findViewById<TextView>(R.id.tv_xieyi).text as Spanned
        // Clicks each ClickableSpan in the agreement text in turn. For each one it keeps the last
        // path segment of the url extra on the screen that span starts.
        val urls = links.getSpans(0, links.length, ClickableSpan::class.java).map {
            it.onClick(settings.findViewById(R.id.tv_xieyi)); awaitStarted().getStringExtra("url")!!.substringAfterLast('/')
        }
        // Exactly two links are expected, in this order.
        assertEquals(listOf("useragreement", "PrivacyPolicy"), urls)
        click(settings.findViewById(R.id.tv_update))
        // Logging out must return to login, clear the saved token and clear the in-memory account.
        click(settings.findViewById(R.id.tv_logout))
        assertEquals(LoginActivity::class.java.name, awaitStarted().component!!.className)
        assertEquals("", SharePreferenceUtil[SharePreferenceKeys.LOGIN, ""])
        assertNull(MyApplication.getAccountInfo())
    }

    @Test
    fun changePhoneNumberWithSmsCodes() {
        signIn("13800000002")
        val screen = start(UpdatePhoneNumberActivity::class.java)
        // The first step comes prefilled with the phone number that is signed in.
        assertEquals("13800000002", screen.findViewById<View>(R.id.vcv_my_phone)
            .findViewById<EditText>(com.pelriren.baselibrary.R.id.base_et_phone_number).text.toString())
        // Step one checks the old phone with its code. The second code view is filled only after
        // ll_step_2 has appeared.
        smsCode(screen, R.id.vcv_my_phone, "13800000002")
        click(screen.findViewById(R.id.tv_next))
        waitUntil { screen.findViewById<View>(R.id.ll_step_2).visibility == View.VISIBLE }
        smsCode(screen, R.id.verify_code_view, "13900000002")
        click(screen.findViewById(R.id.tv_next))
        // The title of the completion dialog is matched by its prefix only.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(com.pelriren.baselibrary.R.id.base_tv_dialog_title)?.text?.startsWith("修改完成") == true }
        // The server record must already hold the new phone before the dialog is confirmed.
        assertEquals("13900000002", account(2).str("account"))
        confirmDialog()
        // Confirming the dialog ends the session, so the app returns to login with the token
        // cleared.
        assertEquals(LoginActivity::class.java.name, awaitStarted().component!!.className)
        assertEquals("", SharePreferenceUtil[SharePreferenceKeys.LOGIN, ""])
    }

    @Test
    fun changePhoneRefusesEmptyCodeOrPhone() {
        signIn("13800000002")
        val screen = start(UpdatePhoneNumberActivity::class.java)
        // A code is requested for the old phone but left empty, so step one must be refused with a
        // toast, and step two stays GONE.
        smsCode(screen, R.id.vcv_my_phone, "13800000002", "")
        click(screen.findViewById(R.id.tv_next))
        assertEquals("请填写验证码", toast())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ll_step_2).visibility)
        // Typing the recorded code afterwards lets the same first step pass.
        screen.findViewById<View>(R.id.vcv_my_phone).findViewById<EditText>(com.pelriren.baselibrary.R.id.base_et_verify_code)
            .setText(api.lastCode("13800000002"))
        click(screen.findViewById(R.id.tv_next))
        waitUntil { screen.findViewById<View>(R.id.ll_step_2).visibility == View.VISIBLE }
        smsCode(screen, R.id.verify_code_view, "13900000002")
        // The new phone is cleared after its code was sent, to check that the phone is validated
        // as well as the code.
        screen.findViewById<View>(R.id.verify_code_view).findViewById<EditText>(com.pelriren.baselibrary.R.id.base_et_phone_number).setText("")
        click(screen.findViewById(R.id.tv_next))
        assertEquals("请填写手机号", toast())
        // settle gives any request that might have gone out time to land before the record is
        // checked as unchanged.
        settle(200)
        assertEquals("13800000002", account(2).str("account"))
    }

    @Test
    fun messagesListOpenAndMarkRead() {
        signIn("13800000001")
        // Local helper that finds the current unread-page fragment and its list on each call.
        fun unread(screen: FragmentActivity) = screen.supportFragmentManager.fragments.first { it.javaClass.simpleName == "MessageReadingFragment" }
            .requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val screen = start(MessageActivity::class.java)
        // Account 1 is expected to have three unread messages.
        waitUntil { unread(screen).adapter?.itemCount == 3 }
        // The list is measured and laid out by hand, so that view holders exist for
        // findViewHolderForAdapterPosition.
        unread(screen).measure(0, 0); unread(screen).layout(0, 0, 360, 640)
        val first = unread(screen).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("新项目匹配", first.findViewById<TextView>(R.id.tv_title).text.toString())
        click(first)
        val detail = awaitStarted()
        assertEquals(MessageDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("有新的项目与您匹配，请前往匹配页查看。", start(MessageDetailActivity::class.java, detail).text(R.id.tv_content))
        // Opening the detail is expected to mark the message read in the local database, where id
        // 3 is the row that was opened.
        assertTrue(MyApplication.daoSession!!.messageInfoBeanDao.load(3L).readed)
        // The second page shows the read list, which must now hold the one message that was
        // opened.
        screen.findViewById<ViewPager2>(R.id.vp2_message).currentItem = 1
        waitUntil {
            screen.supportFragmentManager.fragments.firstOrNull { it.javaClass.simpleName == "MessageReadedFragment" }
                ?.view?.findViewById<RecyclerView>(R.id.rv_readed)?.adapter?.itemCount == 1
        }
        // after logging out, another account gets its own messages, older ones included
        click(start(SettingActivity::class.java).findViewById(R.id.tv_logout))
        signIn("13800000002")
        val other = start(MessageActivity::class.java)
        // Account 2 is expected to see two unread messages.
        waitUntil { unread(other).adapter?.itemCount == 2 }
    }

    @Test
    fun personalInfoAvatarUploadAndRealName() {
        signIn("13800000001")
        val screen = start(PersonalInfoActivity::class.java)
        assertEquals("王建国", screen.text(R.id.tv_real_name))
        assertEquals("男", screen.text(R.id.tv_sex))
        click(screen.findViewById(R.id.iv_head_portrait))
        // Tapping the avatar opens the picker, and the picked PNG is uploaded.
        pick(screen, picture("face.png", 0x3366CC))
        // The account in memory gains an avatar only after the upload and refresh finish, so the
        // test waits for it.
        waitUntil { MyApplication.accountInfo?.avatar != null }
        val avatar = account(1).str("avatar")!!
        assertEquals(avatar, MyApplication.accountInfo!!.avatar)
        // The size the server stored for the last file must equal the PNG's byte length, which
        // shows the whole file was sent.
        assertEquals(File(app.filesDir, "face.png").length().toInt(), api.table("files").last().int("size"))

        // With the real name removed from account 3, tapping the real-name row is expected to open
        // RealNameActivity.
        account(3).remove("realName")
        signIn("13800000003")
        val unverified = start(PersonalInfoActivity::class.java)
        click(unverified.findViewById(R.id.ll_real_name))
        assertEquals(RealNameActivity::class.java.name, awaitStarted().component!!.className)
    }

    @Test
    fun mineTabAvatarUpload() {
        signIn("13800000002")
        val main = start(MainActivity::class.java)
        // Page index 2 is the third tab of the worker pager.
        main.findViewById<ViewPager2>(R.id.vp2_main_worker).currentItem = 2
        // The pager creates its fragments on demand, so the test waits until this one exists and
        // has a view.
        waitUntil { main.supportFragmentManager.fragments.any { it is WorkerMineFragment && it.view != null } }
        val mine = main.supportFragmentManager.fragments.first { it is WorkerMineFragment }
        assertEquals("李强", mine.requireView().findViewById<TextView>(R.id.tv_name).text.toString())
        click(mine.requireView().findViewById(R.id.iv_head_portrait))
        // The picker is looked up in the hosting activity's fragment manager, so pick is given
        // main rather than the fragment.
        pick(main, picture("me.png", 0x22AA44))
        waitUntil { MyApplication.accountInfo?.avatar != null }
        assertEquals(account(2).str("avatar"), MyApplication.accountInfo!!.avatar)
    }

    @Test
    fun realNameFromIdCardPhotos() {
        // Account 3 is turned into an unverified account, with no real name and verifyStatus n.
        account(3).remove("realName")
        account(3)["verifyStatus"] = "n"
        signIn("13800000003")
        val screen = start(RealNameActivity::class.java)
        val submit = screen.findViewById<View>(R.id.tv_submit)
        click(screen.findViewById(R.id.iv_id_card_01))
        pick(screen, picture("front.png", 0x996633))
        // The result read from the front photo fills and shows the ID card info block.
        waitUntil { screen.findViewById<View>(R.id.ll_id_card_info).visibility == View.VISIBLE }
        val name = screen.text(R.id.tv_id_card_name)
        // settle lets the loading dialog close, so the check covers the dialog as well as the
        // filled fields.
        settle(400)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // An ID number of 18 characters is expected from the front-side result.
        assertEquals(18, screen.text(R.id.tv_id_card_num).length)
        // Submit stays off until the back side has been read too.
        assertFalse(submit.isEnabled)
        click(screen.findViewById(R.id.iv_id_card_02))
        pick(screen, picture("back.png", 0x336699))
        waitUntil { submit.isEnabled }
        click(submit)
        waitUntil { screen.isFinishing }
        // Submitting is expected to set verifyStatus to y, store the name read from the card both
        // on the server and in memory, and finish the screen with RESULT_OK.
        assertEquals("y", account(3).str("verifyStatus"))
        assertEquals(name, account(3).str("realName"))
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(name, MyApplication.accountInfo!!.realName)
    }

    @Test
    fun expiredIdCardKeepsSubmitOff() {
        account(3).remove("realName")
        account(3)["verifyStatus"] = "n"
        signIn("13800000003")
        // Replaces the ID card OCR endpoint for this test. The back side reports a validity period
        // that ended in the past, and the front reports a fixed name and number.
        api.post("/worker/front/account/verify/ocr/idcard") { req ->
            ok(if (req.str("side") == "back") obj("success" to true, "start_date" to "20000301", "end_date" to "20200301")
            else obj("success" to true, "name" to "赵敏", "num" to "110101199001011237"))
        }
        val screen = start(RealNameActivity::class.java)
        click(screen.findViewById(R.id.iv_id_card_01))
        pick(screen, picture("front.png", 0x996633))
        // Waiting for the replaced name shows that the overridden response was the one used.
        waitUntil { screen.text(R.id.tv_id_card_name) == "赵敏" }
        click(screen.findViewById(R.id.iv_id_card_02))
        pick(screen, picture("back.png", 0x336699))
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(com.pelriren.baselibrary.R.id.base_tv_dialog_title)?.text == "证件过期" }
        // Submit must stay off while the expired-card dialog is showing and also after the dialog
        // is confirmed.
        assertFalse(screen.findViewById<View>(R.id.tv_submit).isEnabled)
        confirmDialog()
        assertFalse(screen.findViewById<View>(R.id.tv_submit).isEnabled)
    }

    @Test
    fun shareNeedsClientAndContactPage() {
        signIn("13800000001")
        val share = start(ShareActivity::class.java)
        // lastPlatform is reset so that a share left over from earlier cannot pass the null check
        // below.
        ShareAction.lastPlatform = null
        click(share.findViewById(R.id.ll_wechat))
        // Without the client's package installed, sharing shows a toast and sends nothing to
        // ShareAction.
        assertEquals("请先安装微信", toast())
        assertNull(ShareAction.lastPlatform)
        // Registering a package with that name is enough for the next share to reach the circle
        // platform.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        click(share.findViewById(R.id.ll_wechat_circle))
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.lastPlatform)

        val contact = start(OurContactInfoActivity::class.java)
        click(contact.findViewById(R.id.tv_copy))
        assertEquals("已复制", toast())
        // The copy button is expected to put the shown account id on the clipboard as the first
        // clip item.
        assertEquals("gh_000000000000",
            (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString())
        click(contact.findViewById(R.id.ll_call))
        // Calling must open the dialer with ACTION_DIAL, not place the call directly.
        assertEquals(Intent.ACTION_DIAL, awaitStarted().action)

        ShowImageActivity.showImage(api.base + "/static/poster.png", contact)
        val image = start(ShowImageActivity::class.java, awaitStarted())
        // The image is loaded from the server, so the test waits until the ImageView has a
        // drawable before closing the screen.
        waitUntil { image.findViewById<ImageView>(com.pelriren.baselibrary.R.id.iv_source).drawable != null }
        click(image.findViewById(com.pelriren.baselibrary.R.id.iv_close))
        assertTrue(image.isFinishing)
    }

    @Test
    fun unreadMessagesShownAgainWhenTheirPageViewIsRebuilt() {
        signIn("13800000001")
        val controller = Robolectric.buildActivity(MessageActivity::class.java).setup()
        val screen = controller.get()
        val reading = screen.supportFragmentManager.fragments.first { it is MessageReadingFragment }
        waitUntil { reading.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 3 }
        // Detaching and re-attaching the fragment destroys its view and builds it again, and the
        // new list must come back with the same three items.
        screen.supportFragmentManager.beginTransaction().detach(reading).commitNow()
        screen.supportFragmentManager.beginTransaction().attach(reading).commitNow()
        settle()
        assertEquals(3, reading.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount)
        // and when the system re-creates the whole screen
        controller.recreate()
        // recreate creates a new activity and new fragments, so the fragment is looked up again
        // through controller.get() on each try.
        waitUntil { controller.get().supportFragmentManager.fragments.first { it is MessageReadingFragment }
            .view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 3 }
    }
}
