/*
 * Builds the account screen from the cached account on MyApplication and keeps it current:
 * onCreateView fills the fields that are set only once and wires every tap through setListeners,
 * while onResume restyles the role, verification, match, expiry and complaint sections and starts
 * the network loads each time the fragment comes back to the foreground. The red dots rest on two
 * snapshots: newStatus holds the latest server timestamps from getAccountStatus, and oldStatus
 * holds the last-seen timestamps saved in shared preferences. A dot shows when a server timestamp
 * is larger than the saved one. Opening the credit or appraisal screen copies the matching
 * newStatus fields into oldStatus and saves it, so that dot clears on the next refresh. Tapping
 * the avatar runs pick, then compress, then upload, then updateLogo.
 */
package com.pelriren.xinjianggong.monitor.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.pelriren.baselibrary.activity.WebViewActivity
import com.pelriren.baselibrary.bean.ResultBaseBean
import com.pelriren.baselibrary.constant.SharePreferenceKeys
import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.FileUtil
import com.pelriren.baselibrary.utils.GlideEngine
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.LubanUtil
import com.pelriren.baselibrary.utils.SharePreferenceUtil
import com.pelriren.baselibrary.utils.StringUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.baselibrary.widget.MyProgressDialog
import com.pelriren.xinjianggong.monitor.MyApplication
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.activity.CreditActivity
import com.pelriren.xinjianggong.monitor.activity.MessageActivity
import com.pelriren.xinjianggong.monitor.activity.MonitorAppraiseActivity
import com.pelriren.xinjianggong.monitor.activity.MonitorCardActivity
import com.pelriren.xinjianggong.monitor.activity.MonitorMatchSettingActivity
import com.pelriren.xinjianggong.monitor.activity.OurContactInfoActivity
import com.pelriren.xinjianggong.monitor.activity.PersonalInfoActivity
import com.pelriren.xinjianggong.monitor.activity.SettingActivity
import com.pelriren.xinjianggong.monitor.activity.ShareActivity
import com.pelriren.xinjianggong.monitor.beans.UpdateLogoBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.MonitorAccountStatusResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.MonitorInfoResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.UploadFileResultBean
import com.pelriren.xinjianggong.monitor.utils.AccountUtil
import java.io.File
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class MineFragment : BaseFragment() {
    /**
     * Inflated once in onCreateView; all later lookups, including those in async callbacks, go
     * through this reference.
     */
    private var rootView: View? = null
    /**
     * Last-seen timestamps. It starts as a fresh bean and is replaced from preferences on each
     * getAccountStatus response; the credit and appraisal handlers change this same object and
     * save it.
     */
    private var oldStatus = MonitorAccountStatusResultBean()
    /**
     * Latest server snapshot. Until the first getAccountStatus response arrives it is a fresh
     * bean, so a tap before then copies that bean's values into oldStatus.
     */
    private var newStatus = MonitorAccountStatusResultBean()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_mine, container, false)
        // DiskCacheStrategy.RESOURCE caches the decoded GIF on disk; the load is skipped when the
        // fragment has no context.
        context?.let { Glide.with(it).load(R.mipmap.gif_money_500).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(rootView!!.findViewById(R.id.iv_gift)) }
        // A rate above zero shows the score and hides the placeholder, and zero or below does the
        // reverse; INVISIBLE keeps both views' layout space, so swapping them does not shift the
        // row.
        if (MyApplication.accountInfo?.rate!! > 0){
            rootView!!.findViewById<TextView>(R.id.tv_score).text = MyApplication.accountInfo?.rate!!.toString()
            rootView!!.findViewById<TextView>(R.id.tv_score).visibility = View.VISIBLE
            rootView!!.findViewById<TextView>(R.id.tv_no_score).visibility = View.INVISIBLE
        }else {
            rootView!!.findViewById<TextView>(R.id.tv_score).visibility = View.INVISIBLE
            rootView!!.findViewById<TextView>(R.id.tv_no_score).visibility = View.VISIBLE
        }
        // Only the value "y" shows the completed label; any other value, null included, shows the
        // not-completed one.
        if (MyApplication.accountInfo?.cardFlag == "y"){
            rootView!!.findViewById<TextView>(R.id.tv_card_flag).text = "已完善"
        }else {
            rootView!!.findViewById<TextView>(R.id.tv_card_flag).text = "未完善"
        }
        // The name shown is realName, falling back to nickName when realName is empty.
        if (StringUtil.isEmpty(MyApplication.accountInfo?.realName)){
            rootView!!.findViewById<TextView>(R.id.tv_name).text = MyApplication.accountInfo?.nickName
        }else {
            rootView!!.findViewById<TextView>(R.id.tv_name).text = MyApplication.accountInfo?.realName
        }
        // Listeners are attached once per created view; onResume only restyles and reloads.
        setListeners()
        return rootView
    }

    private fun setListeners(){
        rootView?.findViewById<LinearLayout>(R.id.ll_personal_info)?.setOnClickListener(object : CustomOnClickListener<Any>(){
            override fun onCustomClick(v: View?) {
                startActivity(Intent(context, PersonalInfoActivity::class.java))
            }
        })
        rootView?.findViewById<LinearLayout>(R.id.ll_card)?.setOnClickListener(object : CustomOnClickListener<Any>(){
            override fun onCustomClick(v: View?) {
                startActivity(Intent(context, MonitorCardActivity::class.java))
            }
        })
        rootView?.findViewById<LinearLayout>(R.id.ll_match_setting)?.setOnClickListener(object : CustomOnClickListener<Any>(){
            override fun onCustomClick(v: View?) {
                startActivity(Intent(context, MonitorMatchSettingActivity::class.java))
            }
        })
        rootView?.findViewById<ConstraintLayout>(R.id.ll_credit)?.setOnClickListener(object : CustomOnClickListener<Any>(){
            override fun onCustomClick(v: View?) {
                // These six fields are exactly the ones getAccountStatus compares for the credit
                // dot, so after this copy the next response finds none larger and hides the dot;
                // rateAddTimespan is left alone so the appraisal dot is not affected.
                oldStatus.complaintUpdateTimespan = newStatus.complaintUpdateTimespan
                oldStatus.againstAddTimespan = newStatus.againstAddTimespan
                oldStatus.againstUpdateTimespan = newStatus.againstUpdateTimespan
                oldStatus.complaintAddTimespan = newStatus.complaintAddTimespan
                oldStatus.complaintedAddTimespan = newStatus.complaintedAddTimespan
                oldStatus.complaintedUpdateTimespan = newStatus.complaintedUpdateTimespan
                // Saved before the activity starts, so that when the user returns, onResume calls
                // getAccountStatus, which reads back the updated snapshot.
                SharePreferenceUtil.saveObject(oldStatus, SharePreferenceKeys.ACCOUNT_STATUS)
                startActivity(Intent(context, CreditActivity::class.java))
            }
        })
        rootView?.findViewById<LinearLayout>(R.id.ll_logout)?.setOnClickListener(object : CustomOnClickListener<Any>(){
            override fun onCustomClick(v: View?) {
                AccountUtil.logout()
            }
        })
        rootView?.findViewById<ImageView>(R.id.iv_gift)?.setOnClickListener(object : CustomOnClickListener<Any>(){
            override fun onCustomClick(v: View?) {
                // Opens the bonus page bundled in the app's assets inside WebViewActivity.
                WebViewActivity.load(context,"file:///android_asset/bonus.html")
            }
        })
        rootView?.findViewById<LinearLayout>(R.id.ll_setting)?.setOnClickListener(object : CustomOnClickListener<Any>(){
            override fun onCustomClick(v: View?) {
                startActivity(Intent(context, SettingActivity::class.java))
            }
        })
        rootView?.findViewById<LinearLayout>(R.id.ll_customer_service)?.setOnClickListener(object : CustomOnClickListener<Any>(){
            override fun onCustomClick(v: View?) {
                startActivity(Intent(context, OurContactInfoActivity::class.java))
            }
        })
        rootView?.findViewById<ConstraintLayout>(R.id.ll_appraise)?.setOnClickListener(object : CustomOnClickListener<Any>(){
            override fun onCustomClick(v: View?) {
                // Only rateAddTimespan drives the appraisal dot. Because oldStatus is the shared
                // object, any credit fields copied earlier are written to preferences again as
                // well.
                oldStatus.rateAddTimespan = newStatus.rateAddTimespan
                SharePreferenceUtil.saveObject(oldStatus, SharePreferenceKeys.ACCOUNT_STATUS)
                startActivity(Intent(context, MonitorAppraiseActivity::class.java))
            }
        })
        rootView?.findViewById<ImageView>(R.id.iv_message)?.setOnClickListener(object : CustomOnClickListener<Any>(){
            override fun onCustomClick(v: View?) {
                startActivity(Intent(context, MessageActivity::class.java))
            }
        })
        rootView?.findViewById<ImageView>(R.id.iv_head_portrait)?.setOnClickListener(object : CustomOnClickListener<Any>(){
            override fun onCustomClick(v: View?) {
                // One photo at most, with a camera option, so the result callback reads only index
                // 0.
                EasyPhotos.createAlbum(this@MineFragment,true, GlideEngine.getInstance())//参数说明：上下文，是否返回相机选择图片，第三个参数是图片加载引擎
                    .setCount(1)//参数说明：最大可选图片数
                    .start(object : SelectCallback() {
                        override fun onResult(photos: ArrayList<Photo>, paths: ArrayList<String>, isOriginal: Boolean) {
                            // content:// 开头的路径需先转换为真实文件路径
                            val file = if(!TextUtils.isEmpty(photos[0].path)) {
                                val path = photos[0].path
                                if(path.startsWith("content")) {
                                    File(FileUtil.getRealPath(context, Uri.parse(photos[0].path)))
                                } else {
                                    File(photos[0].path)
                                }
                            } else {
                                File(photos[0].path)
                            }
                            // Luban compresses the image before upload; LubanUtil.getIgnoreBy
                            // supplies the size threshold under which Luban passes the file
                            // through without compressing it.
                            Luban.with(context)
                                .load(file)
                                .ignoreBy(LubanUtil.getIgnoreBy(file))
                                .setCompressListener(object : OnCompressListener {
                                    override fun onStart() {
                                        // Runs when compression begins, so the progress message
                                        // covers both compression and upload.
                                        MyProgressDialog.showMessage("上传中...")
                                    }
                                    override fun onSuccess(file: File) {
                                        // The file parameter here shadows the outer one, so the
                                        // compressed file is what gets uploaded and later
                                        // previewed.
                                        HttpUtil.uploadFile("https://api.example:8082/api/common/front/worker/oss/upload", file, object : HttpCallBack<UploadFileResultBean>() {
                                            override fun onStatusOk(t: UploadFileResultBean) {
                                                super.onStatusOk(t)
                                                // The returned server URL goes to updateLogo to be
                                                // stored on the account, while the tapped avatar
                                                // view shows the local compressed file at once; v is
                                                // the avatar ImageView this listener is attached to.
                                                updateLogo(t.fileUrl!!)
                                                Glide.with(this@MineFragment).load(file).into(v as ImageView)
                                            }

                                            override fun onFailure() {
                                                super.onFailure()
                                                // A transport failure and a non-OK status show the
                                                // same toast, and the avatar is left unchanged.
                                                ToastUtil.showMiddleToast("上传失败")
                                            }

                                            override fun onStatusFailure(resultBaseBean: ResultBaseBean?) {
                                                super.onStatusFailure(resultBaseBean)
                                                ToastUtil.showMiddleToast("上传失败")
                                            }
                                        })
                                    }
                                    override fun onError(e: Throwable) { }
                                }).launch()
                        }
                    })
            }
        })
        rootView?.findViewById<LinearLayout>(R.id.ll_share)?.setOnClickListener(object : CustomOnClickListener<Any>(){
            override fun onCustomClick(v: View?) {
                startActivity(Intent(context, ShareActivity::class.java))
            }
        })
    }
    override fun onResume() {
        super.onResume()
        // Re-read on every resume, so changes to the cached account made elsewhere show up on
        // return. A leader gets the monitor tag and the match-setting entry; any other role hides
        // that entry and its divider with GONE, so the list closes the gap.
        if (MyApplication.accountInfo?.roleType == "leader"){
            rootView!!.findViewById<ImageView>(R.id.iv_role_tag).setImageResource(R.mipmap.icon_monitor_tag)
            rootView!!.findViewById<LinearLayout>(R.id.ll_match_setting).visibility = View.VISIBLE
            rootView!!.findViewById<View>(R.id.divider).visibility = View.VISIBLE
        }else {
            rootView?.findViewById<ImageView>(R.id.iv_role_tag)?.setImageResource(R.mipmap.icon_worker_tag)
            rootView?.findViewById<LinearLayout>(R.id.ll_match_setting)?.visibility = View.GONE
            rootView?.findViewById<View>(R.id.divider)?.visibility = View.GONE
        }
        // Only "y" and "n" restyle the badge; "f", "w", null and any other value leave its text
        // and colors as the layout or an earlier resume set them.
        when(MyApplication.accountInfo?.verifyStatus){
            "y" ->{
                rootView?.findViewById<TextView>(R.id.tv_verify_status)?.text = "已实名"
                rootView?.findViewById<TextView>(R.id.tv_verify_status)?.setTextColor(resources.getColor(R.color.fontBlue))
                rootView?.findViewById<CardView>(R.id.cv_verify_status)?.setCardBackgroundColor(resources.getColor(R.color.fontBlue))
            }
            "f" ->{
            }
            "w" ->{
            }
            "n" ->{
                rootView?.findViewById<TextView>(R.id.tv_verify_status)?.text = "待实名"
                rootView?.findViewById<TextView>(R.id.tv_verify_status)?.setTextColor(resources.getColor(R.color.fontRed2))
                rootView?.findViewById<CardView>(R.id.cv_verify_status)?.setCardBackgroundColor(resources.getColor(R.color.fontRed2))
            }
        }
        // Any value other than "y", null included, shows the closed-matching text in deep yellow.
        if (MyApplication.accountInfo?.matchFlag == "y"){
            rootView?.findViewById<TextView>(R.id.tv_match_status)?.text = "已开启应工"
            rootView?.findViewById<TextView>(R.id.tv_match_status)?.setTextColor(resources.getColor(R.color.fontBlue))
        } else {
            rootView?.findViewById<TextView>(R.id.tv_match_status)?.text = "已关闭应工，当前停止为您匹配项目"
            rootView?.findViewById<TextView>(R.id.tv_match_status)?.setTextColor(resources.getColor(R.color.fontYellowDeep))
        }
        // When willOutDate is true, the expiry row replaces the verify row, and isOutDate only
        // changes its text. For example, willOutDate true and isOutDate false shows the expiry row
        // with its layout text.
        if (AccountUtil.willOutDate()){
            rootView!!.findViewById<LinearLayout>(R.id.ll_verify).visibility = View.GONE
            rootView!!.findViewById<LinearLayout>(R.id.ll_out_date).visibility = View.VISIBLE
            if (AccountUtil.isOutDate()){
                rootView!!.findViewById<TextView>(R.id.tv_out_date).text = "证件已到期，请更新"
            }
        }else {
            rootView!!.findViewById<LinearLayout>(R.id.ll_verify).visibility = View.VISIBLE
            rootView!!.findViewById<LinearLayout>(R.id.ll_out_date).visibility = View.GONE
        }
        // Reloaded on each resume from the cached avatar, which updateLogo changes after a
        // successful upload; the default head icon shows when the load fails.
        Glide.with(this).load(MyApplication.accountInfo?.avatar).error(R.mipmap.icon_monitor_head_logo).into(rootView!!.findViewById(R.id.iv_head_portrait))
        // Leaders load project counts; other roles go to getWorkerInfo.
        if (MyApplication.accountInfo?.roleType == "leader"){
            getMonitorInfo()
        }else {
            getWorkerInfo()
        }
        // Pending complaints come before the deposit check. Example: complaintWaitNum 2 gives the
        // red complaint text whatever the deposit state; 0 with a deposit that is not OK gives the
        // red problem text; 0 with an OK deposit gives the gray none-pending text.
        if (MyApplication.accountInfo?.complaintWaitNum!! > 0){
            rootView!!.findViewById<TextView>(R.id.tv_complaint_wait_num).text = "有投诉待处理"
            rootView!!.findViewById<TextView>(R.id.tv_complaint_wait_num).setTextColor(resources.getColor(R.color.fontRed))
        }else {
            if (AccountUtil.depositStatusOK(MyApplication.accountInfo)){
                rootView!!.findViewById<TextView>(R.id.tv_complaint_wait_num).text = "无待处理问题"
                rootView!!.findViewById<TextView>(R.id.tv_complaint_wait_num).setTextColor(resources.getColor(R.color.fontGray999))
            }else {
                rootView!!.findViewById<TextView>(R.id.tv_complaint_wait_num).text = "有问题待处理"
                rootView!!.findViewById<TextView>(R.id.tv_complaint_wait_num).setTextColor(resources.getColor(R.color.fontRed))
            }

        }
        // Runs last and returns asynchronously; its response sets the rate and credit dots.
        getAccountStatus()

    }

    private fun getWorkerInfo(){
    }
    /**
     * Fills the inviting, ongoing and finished counters from one response, each set either to a
     * count in blue or to the no-projects text in black.
     */
    private fun getMonitorInfo(){
        HttpUtil.get("https://api.example:8082/api/worker/front/worker/program/worker/program/total", object : HttpCallBack<MonitorInfoResultBean>(){
            override fun onStatusOk(t: MonitorInfoResultBean) {
                super.onStatusOk(t)
                // The response can arrive after the fragment is detached, and the resources calls
                // below need an attached fragment, so updates stop here.
                if (!isAdded) return
                // Example: invitingTotal 3 shows "3个项目" in blue; 0 shows "暂无项目" in black. The two
                // counters below follow the same rule.
                if (t.invitingTotal > 0){
                    rootView?.findViewById<TextView>(R.id.tv_inviting_num)?.text = t.invitingTotal.toString() + "个项目"
                    rootView?.findViewById<TextView>(R.id.tv_inviting_num)?.setTextColor(resources.getColor(R.color.fontBlue))
                }else {
                    rootView?.findViewById<TextView>(R.id.tv_inviting_num)?.text = "暂无项目"
                    rootView?.findViewById<TextView>(R.id.tv_inviting_num)?.setTextColor(resources.getColor(R.color.fontBlack))
                }
                if (t.goingTotal > 0){
                    rootView?.findViewById<TextView>(R.id.tv_going_num)?.text = t.goingTotal.toString() + "个项目"
                    rootView?.findViewById<TextView>(R.id.tv_going_num)?.setTextColor(resources.getColor(R.color.fontBlue))
                }else {
                    rootView?.findViewById<TextView>(R.id.tv_going_num)?.text = "暂无项目"
                    rootView?.findViewById<TextView>(R.id.tv_going_num)?.setTextColor(resources.getColor(R.color.fontBlack))
                }
                if (t.finishTotal > 0){
                    rootView?.findViewById<TextView>(R.id.tv_finish_num)?.text = t.finishTotal.toString() + "个项目"
                    rootView?.findViewById<TextView>(R.id.tv_finish_num)?.setTextColor(resources.getColor(R.color.fontBlue))
                }else {
                    rootView?.findViewById<TextView>(R.id.tv_finish_num)?.text = "暂无项目"
                    rootView?.findViewById<TextView>(R.id.tv_finish_num)?.setTextColor(resources.getColor(R.color.fontBlack))
                }
            }
        })
    }

    private fun getAccountStatus(){
        HttpUtil.get(
            "https://api.example:8082/api/worker/front/updateStatus/getInfo",
            object : HttpCallBack<MonitorAccountStatusResultBean>() {
                override fun onStatusOk(t: MonitorAccountStatusResultBean) {
                    super.onStatusOk(t)
                    // Kept so the credit and appraisal handlers copy from the latest server
                    // values.
                    newStatus = t
                    // Read from preferences on every response, so the comparisons below always use
                    // what the click handlers last saved; with nothing saved, a fresh bean is the
                    // baseline.
                    oldStatus = if (null != SharePreferenceUtil.readObject(SharePreferenceKeys.ACCOUNT_STATUS)) {
                        SharePreferenceUtil.readObject(
                            SharePreferenceKeys.ACCOUNT_STATUS
                        ) as MonitorAccountStatusResultBean
                    } else {
                        MonitorAccountStatusResultBean()
                    }
                    // Example: server rateAddTimespan 1700 against a saved 1500 shows "有新评价" and
                    // the dot. After the appraisal tap saves 1700, the values are equal and the
                    // dot is hidden.
                    if (t.rateAddTimespan > oldStatus.rateAddTimespan) {
                        rootView?.findViewById<TextView>(R.id.tv_has_new_rate)?.text = "有新评价"
                        rootView?.findViewById<ImageView>(R.id.iv_rate_dot)?.visibility = View.VISIBLE
                    } else {
                        rootView?.findViewById<TextView>(R.id.tv_has_new_rate)?.text = "无新评价"
                        rootView?.findViewById<ImageView>(R.id.iv_rate_dot)?.visibility = View.INVISIBLE
                    }

                    // Any single one of the six timestamps being newer is enough to show the
                    // credit dot; all six must be no newer for it to hide.
                    if (t.complaintUpdateTimespan > oldStatus.complaintUpdateTimespan
                        || t.againstAddTimespan > oldStatus.againstAddTimespan
                        || t.againstUpdateTimespan > oldStatus.againstUpdateTimespan
                        || t.complaintAddTimespan > oldStatus.complaintAddTimespan
                        || t.complaintedAddTimespan > oldStatus.complaintedAddTimespan
                        || t.complaintedUpdateTimespan > oldStatus.complaintedUpdateTimespan
                    ) {
                        rootView?.findViewById<ImageView>(R.id.iv_credit_dot)?.visibility = View.VISIBLE
                    } else {
                        rootView?.findViewById<ImageView>(R.id.iv_credit_dot)?.visibility = View.INVISIBLE
                    }
                }
            })
    }
    /**
     * Posts the uploaded URL as the new avatar. Only on a status-only success does it update the
     * cached account, so a failed post leaves the old avatar, which onResume will load again over
     * the local preview.
     */
    fun updateLogo(url: String){
        val bean = UpdateLogoBean()
        bean.avatar = url
        HttpUtil.post("https://api.example:8082/api/worker/front/account/logo/update", bean.jsonString, object : HttpCallBack<Any>(){
            override fun onlyStatusOk() {
                super.onlyStatusOk()
                MyApplication.accountInfo?.avatar = url
            }
        })
    }
}
