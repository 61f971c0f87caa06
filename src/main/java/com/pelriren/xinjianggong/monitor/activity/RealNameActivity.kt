/*
 * Lets the user photograph both sides of an ID card, then compresses and uploads each photo and
 * sends the uploaded file URL to an OCR endpoint. Each OCR result is merged into
 * realNameUpdateBean and shown in the info views. The idCardFace and idCardBack flags record which
 * sides were recognised. The submit button is enabled only when both flags are set. Submitting
 * posts the accumulated bean, updates the cached account info in MyApplication, returns the bean
 * to the caller and finishes. Control always runs picker, compression, upload, OCR and then
 * submit, and every step after the picker is asynchronous.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.bean.ResultBaseBean
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.DensityUtil
import com.pelriren.baselibrary.utils.FileUtil
import com.pelriren.baselibrary.utils.GlideEngine
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.LubanUtil
import com.pelriren.baselibrary.utils.StringUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.baselibrary.widget.DialogUtil
import com.pelriren.baselibrary.widget.MyProgressDialog
import com.pelriren.xinjianggong.monitor.MyApplication
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.IDCardOcrBean
import com.pelriren.xinjianggong.monitor.beans.RealNameUpdateBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.IDCardOcrResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.UploadFileResultBean
import java.io.File
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class RealNameActivity : BaseActivity() {

    /**
     * Set only by a successful OCR of the matching side, and read together when the submit
     * button's enabled state is recomputed in ocr. idCardBack is also cleared when the card is
     * found to be expired.
     */
    var idCardFace = false
    var idCardBack = false

    /**
     * Filled in piece by piece by the face and back OCR results. Its jsonString is the submit
     * request body, and the whole bean is returned to the caller under the "realName" extra.
     */
    val realNameUpdateBean = RealNameUpdateBean()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DensityUtil.scale(this, 375f)
        setContentView(R.layout.activity_real_name)
        setListeners()
    }

    private fun setListeners() {
        // Both previews share one listener. The tapped view's id later decides which side the OCR
        // request names, and the same view shows the compressed photo.
        findViewById<ImageView>(R.id.iv_id_card_01).setOnClickListener(uploadPictureListener)
        findViewById<ImageView>(R.id.iv_id_card_02).setOnClickListener(uploadPictureListener)

        // Sends whatever realNameUpdateBean holds at the moment of the click. Whether the button
        // can be clicked is decided only in ocr.
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                HttpUtil.post(
                    "https://api-server.example:8082/api/worker/front/account/verify/update", realNameUpdateBean.jsonString, object : HttpCallBack<Any>() {
                        // On success the bean goes back as the activity result and the cached
                        // account is marked verified with status "y". The safe calls skip the
                        // cache writes when accountInfo is null. updateAccountInfo runs after the
                        // fields are set, so it sees the new values.
                        override fun onlyStatusOk() {
                            super.onlyStatusOk()
                            ToastUtil.showMiddleToast("已实名认证")
                            val intent = Intent()
                            intent.putExtra("realName", realNameUpdateBean)
                            setResult(RESULT_OK, intent)
                            MyApplication.accountInfo?.realName = realNameUpdateBean.realName
                            MyApplication.accountInfo?.verifyStatus = "y"
                            MyApplication.accountInfo?.verifyDate = realNameUpdateBean.verifyDate
                            MyApplication.updateAccountInfo()
                            finish()
                        }
                    }
                )

            }
        })
    }

    private val uploadPictureListener: CustomOnClickListener<Any> = object : CustomOnClickListener<Any>() {
        override fun onCustomClick(v: View?) {
            // Opens the album with the camera button shown and at most one selectable photo. The
            // chosen photo then flows through compression, upload and ocr.
            EasyPhotos.createAlbum(this@RealNameActivity, true, GlideEngine.getInstance()) //参数说明：上下文，是否显示相机按钮，图片加载引擎
                .setCount(1) //参数说明：最大可选数
                .start(object : SelectCallback() {
                    override fun onResult(photos: ArrayList<Photo>, paths: ArrayList<String>?, isOriginal: Boolean) {
                        var file: File
                        // A path starting with "content" is a content URI, so FileUtil.getRealPath
                        // resolves it to a file path first. Any other path, empty ones included,
                        // is wrapped in File unchanged.
                        if (!TextUtils.isEmpty(photos[0]?.path)) {
                            if (photos[0].path.startsWith("content")) {
                                val filePath = FileUtil.getRealPath(this@RealNameActivity, Uri.parse(photos[0]?.path))
                                file = File(filePath)
                            } else {
                                file = File(photos[0]?.path)
                            }
                        } else {
                            file = File(photos[0]?.path)
                        }

                        Luban.with(this@RealNameActivity).load(file) //传入要压缩的图片
                            .ignoreBy(LubanUtil.getIgnoreBy(file)) //不压缩的阈值
                            .setCompressListener(object : OnCompressListener {

                                // The progress dialog opens as compression starts. onError closes
                                // it again when compression fails.
                                override fun onStart() {
                                    // 图片压缩开始
                                    MyProgressDialog.showMessage("上传中...")
                                }

                                // This parameter shadows the outer file. It is the compressed
                                // image, which is both uploaded and shown in the tapped view.
                                override fun onSuccess(file: File) {
                                    // 压缩成功后调用，返回压缩后的图片文件
                                    HttpUtil.uploadFile(
                                        "https://api-server.example:8082/api/common/front/worker/oss/upload",
                                        file,
                                        object : HttpCallBack<UploadFileResultBean>() {
                                            override fun onStatusOk(t: UploadFileResultBean) {
                                                super.onStatusOk(t)
                                                // The !! throws if the response carries no fileUrl.
                                                val fileUrl = t.fileUrl!!
                                                // iv_id_card_01 maps to side "face" and
                                                // iv_id_card_02 to "back". Any other id starts no
                                                // OCR.
                                                when (v?.id) {
                                                    R.id.iv_id_card_01 -> {
                                                        ocr(IDCardOcrBean("face", fileUrl))
                                                    }
                                                    R.id.iv_id_card_02 -> {
                                                        ocr(IDCardOcrBean("back", fileUrl))
                                                    }
                                                }
                                                // The preview loads right after the OCR request is
                                                // sent, without waiting for its result, because ocr
                                                // only posts a request and returns.
                                                Glide.with(this@RealNameActivity).load(file)
                                                    .into(v as ImageView)
                                            }

                                            override fun onFailure() {
                                                super.onFailure()
                                                ToastUtil.showMiddleToast("上传失败")
                                            }

                                            override fun onStatusFailure(resultBaseBean: ResultBaseBean?) {
                                                super.onStatusFailure(resultBaseBean)
                                                ToastUtil.showMiddleToast("上传失败")
                                            }
                                        }
                                    )
                                }

                                override fun onError(e: Throwable) {
                                    // 当压缩过程出现问题时调用
                                    MyProgressDialog.dismiss()
                                    ToastUtil.showMiddleToast("上传失败")
                                }
                            })
                            .launch() //启动压缩
                    }
                })
        }
    }

    fun ocr(idCardOcrBean: IDCardOcrBean) {
        // Handler() binds to the calling thread's Looper, so the delayed dialog and its removal
        // run on that thread.
        val handler = Handler()
        val showProgress = Runnable { MyProgressDialog.showMessage("识别中...") }
        handler.postDelayed(showProgress, 200)
        HttpUtil.post(
            "https://api-server.example:8082/api/worker/front/account/verify/ocr/idcard", idCardOcrBean.jsonString, object : HttpCallBack<IDCardOcrResultBean>() {
                // 200 毫秒内就有结果时不再显示"识别中"（否则它盖住页面不会关闭）
                override fun alwaysPerform() {
                    handler.removeCallbacks(showProgress)
                }

                override fun onStatusOk(t: IDCardOcrResultBean) {
                    super.onStatusOk(t)
                    // When success is false nothing in the bean or the flags changes, and a retry
                    // dialog is shown instead.
                    if (t.success) {
                        if ("face" == idCardOcrBean.side) {
                            idCardFace = true
                        } else {
                            idCardBack = true
                        }

                        // Holds the result of StringUtil.append on the current value and this
                        // side's URL, followed by a comma. Each successful recognition adds one
                        // entry.
                        realNameUpdateBean.idCardUrl = StringUtil.append(
                            realNameUpdateBean.idCardUrl,
                            idCardOcrBean.idCardUrl
                        ) + ","

                        // Each field is written only when the result has a non-empty value. A
                        // value from one side therefore survives a later result from the other
                        // side that lacks it.
                        if (!StringUtil.isEmpty(t.name)) {
                            findViewById<LinearLayout>(R.id.ll_id_card_info).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_id_card_name).text = t.name
                            realNameUpdateBean.realName = t.name
                        }

                        if (!StringUtil.isEmpty(t.num)) {
                            findViewById<LinearLayout>(R.id.ll_id_card_info).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_id_card_num).text = t.num
                            realNameUpdateBean.cardNo = t.num
                        }

                        // Shown only when end_date is present, but the text also uses start_date.
                        // For example, a card valid from 2020.01.01 to 2030.01.01 displays
                        // "2020.01.01-2030.01.01" and stores verifyDate as "2030-01-01".
                        if (!StringUtil.isEmpty(t.end_date)) {
                            findViewById<LinearLayout>(R.id.ll_id_card_info).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_id_card_time).text =
                                DateUtil.getDateString(
                                    DateUtil.turnString2Date(t.start_date),
                                    "yyyy.MM.dd"
                                ) + "-" + DateUtil.getDateString(
                                    DateUtil.turnString2Date(t.end_date),
                                    "yyyy.MM.dd"
                                )
                            realNameUpdateBean.verifyDate =
                                DateUtil.getDateString(DateUtil.turnString2Date(t.end_date), "yyyy-MM-dd")
                        }
                        if (!StringUtil.isEmpty(t.birth)) {
                            realNameUpdateBean.birth =
                                DateUtil.getDateString(DateUtil.turnString2Date(t.birth), "yyyy-MM-dd")
                        }
                        if (!StringUtil.isEmpty(t.nationality)) {
                            realNameUpdateBean.nationality = t.nationality
                        }
                        if (!StringUtil.isEmpty(t.sex)) {
                            realNameUpdateBean.sex = t.sex
                        }
                        if (!StringUtil.isEmpty(t.address)) {
                            realNameUpdateBean.address = t.address
                        }

                        // 证件有效期已过则提示重新认证
                        if (t.end_date != null && DateUtil.getMilliseconds(
                                DateUtil.getDateSimpleString(
                                    DateUtil.turnString2Date(
                                        t.end_date
                                    )
                                )
                            ) < System.currentTimeMillis()
                        ) {
                            // Expiry compares the end date, taken as milliseconds, with the
                            // current time. It clears idCardBack whichever side was read, so the
                            // check below keeps submit disabled.
                            idCardBack = false
                            DialogUtil.showDialogSimple(
                                "证件过期",
                                "证件已过期，请更新证件后重新认证",
                                "好的",
                                true,
                                object : CustomOnClickListener<Any>() {
                                    override fun onCustomClick(v: View?) {
                                        DialogUtil.dismiss()
                                        // Pressing the dialog button clears idCardBack again as it
                                        // closes.
                                        idCardBack = false
                                    }
                                })
                        } else {
                            ToastUtil.showMiddleToast("识别成功")
                        }
                        // The button is enabled only while both flags are true. For example, a
                        // recognised face with an expired card leaves it disabled.
                        findViewById<TextView>(R.id.tv_submit).isEnabled = idCardFace && idCardBack
                    } else {
                        // The message is passed as HTML markup. The button closes the dialog and
                        // fires the same side's preview click, which runs uploadPictureListener
                        // again with that view.
                        DialogUtil.showDialogSimple(
                            "识别失败",
                            "<html> 请按照拍摄须知重新拍摄后重新上传如有疑问，联系客服：<font color=\"blue\">400-000-0000</font></html>",
                            "重新上传",
                            true,
                            object : CustomOnClickListener<Any>() {
                                override fun onCustomClick(v: View?) {
                                    DialogUtil.dismiss()
                                    if ("face" == idCardOcrBean.side) {
                                        findViewById<ImageView>(R.id.iv_id_card_01).callOnClick()
                                    } else {
                                        findViewById<ImageView>(R.id.iv_id_card_02).callOnClick()
                                    }
                                }
                            })
                    }
                }
            })
    }

}
