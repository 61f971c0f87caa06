/*
 * Lets a worker add a new certificate or edit or delete an existing one: a name, a date and a
 * single photo. Form state builds up in workerCertBean as the user types a name, picks a date from
 * a picker, or chooses a photo. A chosen photo is compressed with Luban and then uploaded, and the
 * URL the server returns is stored in the bean. Every change calls changeButtonStatus, which
 * enables submit only when all three fields are filled. Submitting or deleting posts the bean as
 * JSON, and on success the activity returns RESULT_OK and finishes.
 */
package com.pelriren.xinjianggong.worker.activity

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnDismissListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bumptech.glide.Glide
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.activity.ShowImageActivity
import com.pelriren.baselibrary.bean.ResultBaseBean
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.DensityUtil
import com.pelriren.baselibrary.utils.FileUtil
import com.pelriren.baselibrary.utils.GlideEngine
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.ImmersionBarUtil
import com.pelriren.baselibrary.utils.LubanUtil
import com.pelriren.baselibrary.utils.StringUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.baselibrary.widget.MyProgressDialog
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.resultbeans.UploadFileResultBean
import com.pelriren.xinjianggong.worker.bean.DeleteWorkerCertBean
import com.pelriren.xinjianggong.worker.bean.WorkerCertBean
import com.pelriren.xinjianggong.worker.bean.resultbean.WorkerCertResultBean

import java.io.File
import java.util.Date

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class WorkerCertActivity : BaseActivity() {
    /**
     * Holds the form state that is sent on submit; every listener below writes into it, and
     * changeButtonStatus reads it.
     */
    val workerCertBean = WorkerCertBean()
    /**
     * Set only when the caller passes an existing certificate, which puts the screen in edit mode;
     * it stays null when a new certificate is being created.
     */
    private var workerCertResultBean: WorkerCertResultBean? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DensityUtil.scale(this, 375f)
        setContentView(R.layout.activity_worker_cert)
        ImmersionBarUtil.setWhiteBgDarkBar(this)
        // The extra is cast with as WorkerCertResultBean?, so a missing extra gives null and a new
        // certificate, while an extra of another type would throw.
        workerCertResultBean = intent.getSerializableExtra("workerCertResultBean") as WorkerCertResultBean?
        if (workerCertResultBean != null) {
            findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
            workerCertBean.certImgUrl = workerCertResultBean!!.certImgUrl
            // The stored date is reformatted to yyyy-MM-dd, the same pattern the date picker
            // writes, so edited and freshly picked dates look the same.
            workerCertBean.haveDate = DateUtil.convertDate(workerCertResultBean!!.haveDate, "yyyy-MM-dd")
            // Copying the id is what lets both the delete call and the add-or-update call refer to
            // this existing record.
            workerCertBean.id = workerCertResultBean!!.id
            workerCertBean.name = workerCertResultBean!!.name
            findViewById<EditText>(R.id.et_cert_name).setText(workerCertBean.name)
            findViewById<TextView>(R.id.tv_have_date).text = workerCertBean.haveDate
            // certImgUrl may hold several comma-separated URLs, but only the first is shown: for
            // "a.jpg,b.jpg" the image loads a.jpg. A null URL gives size 0, and a non-null one
            // always splits into at least one part.
            val size = workerCertBean.certImgUrl?.split(",")?.size
            if ((size ?: 0) > 0) {
                Glide.with(this).load(workerCertBean.certImgUrl?.split(",")!![0]).into(findViewById(R.id.iv_picture))
                // A visible iv_delete doubles as the marker that an image is present; the click
                // handler on iv_picture checks it to choose between preview and picking a photo.
                findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.tv_delete).setOnClickListener(object :
                CustomOnClickListener<Any>() {
                override fun onCustomClick(v: View?) {
                    val deleteWorkerCertBean = DeleteWorkerCertBean()
                    // Only the id is sent for deletion; the other form fields are ignored.
                    deleteWorkerCertBean.id = workerCertBean.id
                    HttpUtil.post("https://api.example:8082/api/worker/front/workercert/delete", deleteWorkerCertBean.jsonString, object : HttpCallBack<Any>() {
                        override fun onlyStatusOk() {
                            super.onlyStatusOk()
                            // RESULT_OK tells the caller the list changed, and the same result is
                            // used after a save.
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    })
                }
            })
        }
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                updateCert()
            }
        })
        findViewById<TextView>(R.id.tv_have_date).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                val pvTime = TimePickerBuilder(this@WorkerCertActivity, object : OnTimeSelectListener {
                    // The picked date is formatted into the TextView, and the bean then reads it
                    // back from the view, so the bean always holds the displayed yyyy-MM-dd text.
                    override fun onTimeSelect(date: Date?, v: View?) { //时间选择后回调
                        findViewById<TextView>(R.id.tv_have_date).text = DateUtil.getDateString(date, "yyyy-MM-dd")
                        workerCertBean.haveDate = findViewById<TextView>(R.id.tv_have_date).text.toString()
                        changeButtonStatus()
                    }
                }) // 年月日时分秒 的显示与否
                    .setType(booleanArrayOf(true, true, true, false, false, false))
                    .build()
                pvTime.setOnDismissListener(object : OnDismissListener {
                    override fun onDismiss(o: Any?) {}
                })
                pvTime.show()
            }
        })
        findViewById<ImageView>(R.id.iv_picture).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                // With an image present, a tap opens a full-screen preview of the first URL;
                // otherwise it opens the album to pick a new photo.
                if (findViewById<ImageView>(R.id.iv_delete).visibility == View.VISIBLE) {
                    val size = workerCertBean.certImgUrl?.split(",")?.size
                    if (size!! > 0) {
                        ShowImageActivity.showImage(workerCertBean.certImgUrl?.split(",")!![0], this@WorkerCertActivity)
                    }
                } else {
                    // setCount(1) limits the selection to one photo, which is why the callback
                    // reads only photos[0].
                    EasyPhotos.createAlbum(this@WorkerCertActivity, true, GlideEngine.getInstance()).setCount(1).start(object : SelectCallback() {
                        override fun onResult(photos: ArrayList<Photo>, paths: ArrayList<String>?, isOriginal: Boolean) {
                            val uncompressPath = photos[0].path
                            var file: File?
                            if (!TextUtils.isEmpty(uncompressPath) && uncompressPath.startsWith("content")) {
                                file = File(FileUtil.getRealPath(this@WorkerCertActivity, Uri.parse(uncompressPath)))
                            } else {
                                file = File(uncompressPath)
                            }

                            Luban.with(this@WorkerCertActivity)
                                .load(file)
                                .ignoreBy(LubanUtil.getIgnoreBy(file))
                                .setCompressListener(object : OnCompressListener {
                                    override fun onStart() {
                                        MyProgressDialog.showMessage("上传中...")
                                    }

                                    // Here the upload sends the compressed file, not the original
                                    // one.
                                    override fun onSuccess(file: File) {
                                        HttpUtil.uploadFile(
                                            "https://api.example:8082/api/common/front/worker/oss/upload",
                                            file,
                                            object : HttpCallBack<UploadFileResultBean>() {
                                                override fun onStatusOk(t: UploadFileResultBean) {
                                                    super.onStatusOk(t)
                                                    // The returned fileUrl replaces the whole
                                                    // certImgUrl, so after a new upload the bean holds
                                                    // exactly one URL.
                                                    workerCertBean.certImgUrl = t.fileUrl
                                                    findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
                                                    // The preview loads the local compressed file, not
                                                    // the remote URL, so no extra download is needed.
                                                    Glide.with(this@WorkerCertActivity).load(file).into(findViewById<ImageView>(R.id.iv_picture))
                                                    changeButtonStatus()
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

                                    // Compression failed, so no upload ran; the progress dialog
                                    // opened in onStart is closed here before the toast is shown.
                                    override fun onError(e: Throwable?) {
                                        MyProgressDialog.dismiss()
                                        ToastUtil.showMiddleToast("上传失败")
                                    }

                                }).launch()
                        }
                    })
                }
            }
        })
        findViewById<ImageView>(R.id.iv_delete).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                // Removing the picture puts back the upload placeholder, hides the delete icon and
                // clears the stored URL, so the next tap on the picture opens the album again.
                Glide.with(this@WorkerCertActivity).load(R.mipmap.img_upload_picture2).into(findViewById(R.id.iv_picture))
                findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
                workerCertBean.certImgUrl = ""
                changeButtonStatus()
            }
        })
        findViewById<EditText>(R.id.et_cert_name).addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // A null Editable stores a null name, which changeButtonStatus treats as missing.
                workerCertBean.name = s?.toString()
                changeButtonStatus()
            }
        })
    }

    private fun updateCert() {
        // One endpoint serves both add and update; the bean's id, copied in edit mode, tells an
        // update apart from a new record.
        HttpUtil.post("https://api.example:8082/api/worker/front/workercert/addorupd",workerCertBean.jsonString,object:HttpCallBack<Any>(){
            override fun onlyStatusOk() {
                super.onlyStatusOk()
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    fun changeButtonStatus() {
        // Submit is enabled only when URL, name and date are all non-empty by StringUtil.isEmpty;
        // for example, with name "Welder" and a date set but no photo uploaded, the button stays
        // disabled.
        findViewById<TextView>(R.id.tv_submit).isEnabled = !(StringUtil.isEmpty(workerCertBean.certImgUrl) || StringUtil.isEmpty(workerCertBean.name) || StringUtil.isEmpty(
            workerCertBean.haveDate))
    }
}
