/*
 * Builds the worker's personal page: it inflates the layout, wires each row to its target screen,
 * loads project totals once per created view, and fills account fields from
 * MyApplication.accountInfo on every resume. The avatar flow goes from a one-photo album pick, to
 * a file path, to Luban compression, to an upload, and then to updateLogo, which stores the
 * returned URL on the server and in accountInfo. oldStatus and newStatus are shared between
 * getAccountStatus and two click handlers, and the shared-preference copy under ACCOUNT_STATUS
 * decides which red dots appear.
 */
package com.pelriren.xinjianggong.worker.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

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
import com.pelriren.xinjianggong.monitor.activity.MessageActivity
import com.pelriren.xinjianggong.monitor.activity.MonitorAppraiseActivity
import com.pelriren.xinjianggong.monitor.activity.OurContactInfoActivity
import com.pelriren.xinjianggong.monitor.activity.PersonalInfoActivity
import com.pelriren.xinjianggong.monitor.activity.SettingActivity
import com.pelriren.xinjianggong.monitor.activity.ShareActivity
import com.pelriren.xinjianggong.monitor.beans.UpdateLogoBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.MonitorAccountStatusResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.MonitorInfoResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.UploadFileResultBean
import com.pelriren.xinjianggong.monitor.utils.AccountUtil
import com.pelriren.xinjianggong.worker.activity.WorkerCompletedProjectsActivity
import com.pelriren.xinjianggong.worker.activity.WorkerMatchSettingsActivity

import java.io.File

import kotlinx.android.synthetic.main.fragment_worker_mine.view.*

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Every server reply is written straight into rootView, so no reply handler here keeps any state
 * apart from the two status snapshots.
 */
class WorkerMineFragment : BaseFragment() {
    /**
     * Set only in onCreateView; listeners and network callbacks reach it through safe calls, while
     * onResume uses !!, relying on onCreateView having run first in the fragment lifecycle.
     */
    private var rootView: View? = null
    /**
     * Snapshot read back from shared preferences; it holds the timestamps the user last saw. Until
     * the first getAccountStatus reply both fields are default-constructed beans.
     */
    private var oldStatus = MonitorAccountStatusResultBean()
    /**
     * Latest status from the server. A click before the first reply copies the default bean's
     * timestamp into oldStatus.
     */
    private var newStatus = MonitorAccountStatusResultBean()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_worker_mine, container, false)
        // The RESOURCE strategy keeps the decoded result of the animated gift in the disk cache;
        // nothing is loaded when the fragment has no context.
        context?.let { Glide.with(it).load(R.mipmap.gif_money_500).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(rootView!!.iv_gift) }
        // Listeners are attached before the totals request, and getWorkerInfo runs only here, so
        // project counts refresh only when the view is recreated.
        setListeners()
        getWorkerInfo()
        return rootView
    }

    private fun setListeners() {

        rootView?.ll_personal_info?.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View?) {
                startActivity(Intent(context, PersonalInfoActivity::class.java))
            }
        })

        rootView?.ll_card?.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View?) {
                startActivity(Intent(context, WorkerMatchSettingsActivity::class.java))
            }
        })

        rootView?.ll_complete_project?.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View?) {
                // Marks finished projects as seen and saves oldStatus over the copy that
                // getAccountStatus wrote. This puts the other timestamp, rateAddTimespan, back to
                // its earlier value, so the appraise dot still shows on the next refresh unless
                // that row was also opened.
                oldStatus.programFinishTimespan = newStatus.programFinishTimespan
                SharePreferenceUtil.saveObject(oldStatus, SharePreferenceKeys.ACCOUNT_STATUS)
                startActivity(Intent(context, WorkerCompletedProjectsActivity::class.java))
            }
        })

        rootView?.ll_logout?.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View?) {
                AccountUtil.logout()
            }
        })

        rootView?.iv_message?.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View?) {
                startActivity(Intent(context, MessageActivity::class.java))
            }
        })

        rootView?.iv_gift?.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View?) {
                WebViewActivity.load(context, "http://192.168.10.131:8080")
            }
        })

        rootView?.ll_setting?.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View?) {
                startActivity(Intent(context, SettingActivity::class.java))
            }
        })

        rootView?.ll_customer_service?.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View?) {
                startActivity(Intent(context, OurContactInfoActivity::class.java))
            }
        })

        rootView?.ll_appraise?.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View?) {
                // Same pattern as the completed-projects row, but here programFinishTimespan is
                // the field reset in storage to its earlier value.
                oldStatus.rateAddTimespan = newStatus.rateAddTimespan
                SharePreferenceUtil.saveObject(oldStatus, SharePreferenceKeys.ACCOUNT_STATUS)
                startActivity(Intent(context, MonitorAppraiseActivity::class.java))
            }
        })

        rootView?.ll_share?.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View?) {
                startActivity(Intent(context, ShareActivity::class.java))
            }
        })

        rootView?.iv_head_portrait?.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View?) {
                // setCount(1) limits the selection to one photo, and the callback reads only
                // photos[0].
                EasyPhotos.createAlbum(this@WorkerMineFragment, true, GlideEngine.getInstance())
                        .setCount(1)
                        .start(object : SelectCallback() {
                            @SuppressLint("CheckResult")
                            override fun onResult(photos: ArrayList<Photo>, paths: ArrayList<String>?, isOriginal: Boolean) {
                                // Paths starting with "content" are content URIs and are turned
                                // into a real file path through FileUtil; any other path, empty
                                // ones included, is used as the file path directly.
                                val file: File = if (!TextUtils.isEmpty(photos[0].path)) {
                                    if (photos[0].path.startsWith("content"))
                                        File(FileUtil.getRealPath(context, Uri.parse(photos[0].path)))
                                    else
                                        File(photos[0].path)
                                } else
                                    File(photos[0].path)

                                // LubanUtil picks the size threshold below which Luban leaves the
                                // file uncompressed; the listener runs the whole upload chain.
                                Luban.with(context)
                                        .load(file)
                                        .ignoreBy(LubanUtil.getIgnoreBy(file))
                                        .setCompressListener(object : OnCompressListener {
                                            override fun onStart() {
                                                // The progress dialog opens before compression
                                                // starts, and only the compression error branch
                                                // below dismisses it.
                                                MyProgressDialog.showMessage("上传中...")
                                            }

                                            override fun onSuccess(file: File) {
                                                // This file parameter shadows the picked file, so
                                                // both the upload and the preview use the compressed
                                                // output.
                                                HttpUtil.uploadFile("https://api.example:8082/api/common/front/worker/oss/upload", file, object : HttpCallBack<UploadFileResultBean>() {
                                                    override fun onStatusOk(t: UploadFileResultBean) {
                                                        super.onStatusOk(t)
                                                        //更新头像
                                                        updateLogo(t.fileUrl!!)
                                                        // view is the clicked iv_head_portrait. The local
                                                        // compressed file is shown at once without waiting
                                                        // for updateLogo's reply.
                                                        Glide.with(this@WorkerMineFragment).load(file).into(view as ImageView)
                                                    }

                                                    override fun onFailure() {
                                                        super.onFailure()
                                                        // Transport failures and non-OK server statuses show
                                                        // the same toast.
                                                        ToastUtil.showMiddleToast("上传失败")
                                                    }

                                                    override fun onStatusFailure(resultBaseBean: ResultBaseBean?) {
                                                        super.onStatusFailure(resultBaseBean)
                                                        ToastUtil.showMiddleToast("上传失败")
                                                    }
                                                })
                                            }

                                            override fun onError(e: Throwable) {
                                                MyProgressDialog.dismiss()
                                                ToastUtil.showMiddleToast("上传失败")
                                            }

                                        }).launch()
                            }
                        })
            }
        })

    }

    override fun onResume() {
        super.onResume()

        // Only "y" and "n" change the label and colours; any other value, or a null accountInfo,
        // leaves the layout's defaults unchanged.
        when (MyApplication.accountInfo?.verifyStatus) {
            "y" -> {
                rootView?.tv_verify_status?.text = "已实名"
                rootView?.tv_verify_status?.setTextColor(resources.getColor(R.color.fontBlue))
                rootView?.cv_verify_status?.setCardBackgroundColor(resources.getColor(R.color.fontBlue))
            }
            "n" -> {
                rootView?.tv_verify_status?.text = "待实名"
                rootView?.tv_verify_status?.setTextColor(resources.getColor(R.color.fontRed2))
                rootView?.cv_verify_status?.setCardBackgroundColor(resources.getColor(R.color.fontRed2))
            }
        }

        // When the document is close to expiry, the expiry row replaces the verify row. The text
        // changes to the "expired, please update" message only once isOutDate is true; before that
        // the layout's own text stays.
        if (AccountUtil.willOutDate()) {
            rootView!!.ll_verify.visibility = View.GONE
            rootView!!.ll_out_date.visibility = View.VISIBLE
            if (AccountUtil.isOutDate()) rootView!!.tv_out_date.text = "证件已到期，请更新"
        } else {
            rootView!!.ll_verify.visibility = View.VISIBLE
            rootView!!.ll_out_date.visibility = View.GONE
        }

        // A positive rate is shown as its float text, for example 4.5 becomes "4.5". A rate of
        // zero or less shows the no-score label, and INVISIBLE keeps the hidden view's space in
        // the layout.
        if (MyApplication.accountInfo?.rate!! > 0f) {
            rootView!!.tv_score.text = MyApplication.accountInfo?.rate!!.toString()
            rootView!!.tv_score.visibility = View.VISIBLE
            rootView!!.tv_no_score.visibility = View.INVISIBLE
        } else {
            rootView!!.tv_score.visibility = View.INVISIBLE
            rootView!!.tv_no_score.visibility = View.VISIBLE
        }
        // Only "y" counts as completed; any other value, including null, shows the not-completed
        // text.
        if (MyApplication.accountInfo?.cardFlag == "y") rootView!!.tv_card_flag.text = "已完善" else rootView!!.tv_card_flag.text = "未完善"

        val realName = MyApplication.accountInfo?.realName
        // Falls back to the nickname when the real name is empty.
        if (StringUtil.isEmpty(realName)) rootView!!.tv_name.text = MyApplication.accountInfo?.nickName
        else rootView!!.tv_name.text = realName

        // A waiting-complaint count of 3 shows "3"; zero or less shows the no-pending-issues text.
        if (MyApplication.accountInfo?.complaintWaitNum!! > 0) rootView!!.tv_complaint_wait_num.text = MyApplication.accountInfo?.complaintWaitNum!!.toString()
        else rootView!!.tv_complaint_wait_num.text = "无待处理问题"


        // Reloaded on every resume, so an avatar URL set by updateLogo appears the next time the
        // page resumes. A null or failing URL shows the default worker icon.
        Glide
                .with(this).load(MyApplication.accountInfo?.avatar)
                .error(R.mipmap.icon_worker_head_logo)
                .into(rootView!!.iv_head_portrait)

        // Called on every resume, so the red dots are recomputed when the user comes back from the
        // appraise or completed-projects screens.
        getAccountStatus()
    }

    private fun getWorkerInfo() {
        HttpUtil.get("https://api.example:8082/api/worker/front/worker/program/worker/program/total", object : HttpCallBack<MonitorInfoResultBean>() {
            override fun onStatusOk(t: MonitorInfoResultBean) {
                super.onStatusOk(t)
                // The reply can arrive after the fragment is detached, and resources would then
                // throw, so it is dropped.
                if (!isAdded) return
                // Each total follows the same rule: a positive count, for example 4, shows "4个项目"
                // in blue, and zero shows the no-projects text in black.
                if (t.invitingTotal > 0) {
                    rootView?.tv_inviting_num?.text = t.invitingTotal.toString() + "个项目"
                    rootView?.tv_inviting_num?.setTextColor(resources.getColor(R.color.fontBlue))
                } else {
                    rootView?.tv_inviting_num?.text = "暂无项目"
                    rootView?.tv_inviting_num?.setTextColor(resources.getColor(R.color.fontBlack))
                }
                if (t.goingTotal > 0) {
                    rootView?.tv_going_num?.text = t.goingTotal.toString() + "个项目"
                    rootView?.tv_going_num?.setTextColor(resources.getColor(R.color.fontBlue))
                } else {
                    rootView?.tv_going_num?.text = "暂无项目"
                    rootView?.tv_going_num?.setTextColor(resources.getColor(R.color.fontBlack))
                }
                if (t.finishTotal > 0) {
                    rootView?.tv_finish_num?.text = t.finishTotal.toString() + "个项目"
                    rootView?.tv_finish_num?.setTextColor(resources.getColor(R.color.fontBlue))
                } else {
                    rootView?.tv_finish_num?.text = "暂无项目"
                    rootView?.tv_finish_num?.setTextColor(resources.getColor(R.color.fontBlack))
                }
            }
        })
    }

    private fun getAccountStatus() {
        HttpUtil.get("https://api.example:8082/api/worker/front/updateStatus/getInfo", object : HttpCallBack<MonitorAccountStatusResultBean>() {
            override fun onStatusOk(t: MonitorAccountStatusResultBean) {
                super.onStatusOk(t)
                // newStatus keeps the server reply so the click handlers can later copy single
                // timestamps from it into oldStatus.
                newStatus = t
                val savedStatus = SharePreferenceUtil.readObject(SharePreferenceKeys.ACCOUNT_STATUS)
                // A missing stored object becomes a fresh default bean. A stored object is cast
                // directly, so it must have been saved as this same type.
                oldStatus = if (savedStatus != null) savedStatus as MonitorAccountStatusResultBean else MonitorAccountStatusResultBean()
                // The server reply replaces the stored copy before the comparisons. For example,
                // with a stored rateAddTimespan of 100 and 150 from the server, the dot shows now.
                // The next fetch then compares 150 with 150 and hides the dot, unless a click
                // handler has saved the earlier value back in the meantime.
                SharePreferenceUtil.saveObject(t, SharePreferenceKeys.ACCOUNT_STATUS)
                if (t.rateAddTimespan > oldStatus.rateAddTimespan) {
                    rootView?.tv_has_new_rate?.text = "有新评价"
                    rootView?.iv_appraise_dot?.visibility = View.VISIBLE
                } else {
                    rootView?.tv_has_new_rate?.text = "无新评价"
                    rootView?.iv_appraise_dot?.visibility = View.GONE
                }
                // The same comparison applies to finished projects. This dot uses INVISIBLE rather
                // than GONE, so its space in the row is kept.
                if (t.programFinishTimespan > oldStatus.programFinishTimespan) {
                    rootView?.iv_complete_project_dot?.visibility = View.VISIBLE
                } else {
                    rootView?.iv_complete_project_dot?.visibility = View.INVISIBLE
                }
            }
        })
    }

    /**
     * Internal so the nested upload callback can reach it. The bean's jsonString becomes the POST
     * body.
     */
    internal fun updateLogo(url: String) {
        val bean = UpdateLogoBean()
        bean.avatar = url
        HttpUtil.post("https://api.example:8082/api/worker/front/account/logo/update", bean.jsonString, object : HttpCallBack<Any>() {
            override fun onlyStatusOk() {
                super.onlyStatusOk()
                // The cached account avatar is updated only after the server accepts the change,
                // so a failed request leaves the old URL for the next onResume.
                MyApplication.accountInfo?.avatar = url
            }
        })
    }

}
