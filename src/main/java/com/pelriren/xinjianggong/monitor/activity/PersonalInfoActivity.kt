/*
 * Shows the signed-in account's profile from MyApplication.accountInfo and lets the user replace
 * the avatar. onCreate inflates the layout, then initView fills the fields and the real-name and
 * expiry rows, then setListeners wires the avatar tap. A tap opens a one-photo album picker and
 * resolves the chosen path to a File. Luban then compresses it, and the compressed file is
 * uploaded. The returned URL goes into updateLogoBean and is posted by updateLogo, which refreshes
 * the account info only when that request succeeds.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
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
import com.pelriren.baselibrary.utils.FileUtil
import com.pelriren.baselibrary.utils.GlideEngine
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.LubanUtil
import com.pelriren.baselibrary.utils.StringUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.baselibrary.widget.MyProgressDialog
import com.pelriren.xinjianggong.monitor.MyApplication
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.UpdateLogoBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.UploadFileResultBean
import com.pelriren.xinjianggong.monitor.utils.AccountUtil

import java.io.File

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * 监理-个人信息
 */
class PersonalInfoActivity : BaseActivity() {
	/**
	 * Shared between the upload callback, which sets avatar to the uploaded file's URL, and
	 * updateLogo, which sends it as JSON, so it must be filled before updateLogo runs.
	 */
	val updateLogoBean = UpdateLogoBean()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_personal_info)

		initView()
		setListeners()
	}

	/**
	 * 初始化界面
	 */
	private fun initView() {
		// Any roleType other than "leader", including a null accountInfo, falls back to the worker
		// icon, which Glide shows when the avatar fails to load.
		val defaultIcon = if(MyApplication.accountInfo?.roleType != "leader") R.mipmap.icon_worker_head_logo
		else R.mipmap.icon_monitor_head_logo
		Glide.with(this)
			.load(MyApplication.accountInfo?.avatar)
			.error(defaultIcon)
			.into(findViewById<ImageView>(R.id.iv_head_portrait))

		findViewById<TextView>(R.id.tv_real_name).text = MyApplication.accountInfo?.realName
		// A non-empty realName counts as verified: the badge is shown and the row's arrow
		// drawables are cleared, so it no longer looks tappable.
		if(!StringUtil.isEmpty(MyApplication.accountInfo?.realName)){//已认证
			findViewById<TextView>(R.id.tv_already_real_name).visibility = View.VISIBLE
			findViewById<TextView>(R.id.tv_real_name).setCompoundDrawables(null,null,null,null)
			// Near expiry, the expiry row replaces the verified badge, and the text changes only
			// once isOutDate holds. Tapping it opens RealNameActivity and finishes this screen.
			if (AccountUtil.willOutDate()) {
				findViewById<TextView>(R.id.tv_already_real_name).visibility = View.GONE
				findViewById<LinearLayout>(R.id.ll_out_date).visibility = View.VISIBLE
				if (AccountUtil.isOutDate()) findViewById<TextView>(R.id.tv_out_date)
					.text = "证件已到期，请更新"
				findViewById<LinearLayout>(R.id.ll_out_date).setOnClickListener(object : CustomOnClickListener<Any>(){
					override fun onCustomClick(v: View?) {
						startActivity(Intent(this@PersonalInfoActivity, RealNameActivity::class.java))
						finish()
					}
				})
			}
		}else{
			// When unverified, the whole real-name row is the entry point to RealNameActivity.
			findViewById<LinearLayout>(R.id.ll_real_name).setOnClickListener(object : CustomOnClickListener<Any>(){
				override fun onCustomClick(v: View?) {
					startActivity(Intent(this@PersonalInfoActivity, RealNameActivity::class.java))
					finish()
				}
			})
		}
		findViewById<TextView>(R.id.tv_verify_date).text = MyApplication.accountInfo?.verifyDate

		//性别
		val sex = MyApplication.accountInfo?.sex
		// "男" or "man" shows 男, and any other non-empty value, such as "woman", shows 女. An empty
		// value leaves the layout's default text.
		if(!StringUtil.isEmpty(sex)){
			if(sex.equals("男") || sex.equals("man")) findViewById<TextView>(R.id.tv_sex).text = "男"
			else findViewById<TextView>(R.id.tv_sex).text = "女"
		}
		findViewById<TextView>(R.id.tv_birthday).text = MyApplication.accountInfo?.birthday
		findViewById<TextView>(R.id.tv_hometown).text = MyApplication.accountInfo?.homeTown
		findViewById<TextView>(R.id.tv_national)
			.text = MyApplication.accountInfo?.national
	}

	/**
	 * 设置监听器
	 */
	private fun setListeners() {
		findViewById<ImageView>(R.id.iv_head_portrait).setOnClickListener(object : CustomOnClickListener<Any>(){
			override fun onCustomClick(v: View?) {
				EasyPhotos.createAlbum(this@PersonalInfoActivity, true, GlideEngine.getInstance())
					.setCount(1)
					.start(object : SelectCallback() {
						override fun onResult(
							photos: ArrayList<Photo>,
							paths: ArrayList<String>?,
							isOriginal: Boolean
						) {
							// Only the first photo is read, since setCount(1) allows one pick. A
							// path beginning with "content" is a content URI string, so
							// FileUtil.getRealPath turns it into a file path, while other paths
							// are used as file paths directly.
							val file = if(!TextUtils.isEmpty(photos?.get(0)?.path) && photos?.get(0)?.path!!.startsWith("content")){
								File(
									FileUtil.getRealPath(
										this@PersonalInfoActivity,
										Uri.parse(photos?.get(0)?.path)
									)
								)
							}else{
								File(photos?.get(0)?.path)
							}

							// ignoreBy sets the size threshold, in KB per Luban, below which the
							// file is passed through without compression.
							Luban.with(this@PersonalInfoActivity)
								.load(file)
								.ignoreBy(LubanUtil.getIgnoreBy(file))
								.setCompressListener(object : OnCompressListener {
									// The loading message opens before compression, and onError
									// closes it.
									override fun onStart() {
										//压缩开始前调用，可以在方法内启动 loading UI
										MyProgressDialog.showMessage("上传中...")
									}

									override fun onSuccess(file: File) {
										HttpUtil.uploadFile("https://api.example:8082/api/common/front/worker/oss/upload", file, object : HttpCallBack<UploadFileResultBean>(){
											override fun onStatusOk(t: UploadFileResultBean) {
												super.onStatusOk(t)
												// The URL is stored before updateLogo so that the
												// request carries the new avatar. The local
												// compressed file is then shown in v, the tapped
												// head image, without waiting for updateLogo's
												// result.
												updateLogoBean.avatar = t.fileUrl
												updateLogo()
												Glide.with(this@PersonalInfoActivity).load(file).into(v as ImageView)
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

									override fun onError(e: Throwable) {
										MyProgressDialog.dismiss()
										ToastUtil.showMiddleToast("上传失败")
									}
								}).launch() //启动压缩
						}

					})
			}

		})
	}

	/**
	 * 更新头像
	 */
	fun updateLogo(){
		// Only a successful response triggers MyApplication.updateAccountInfo, and nothing else is
		// done here on failure.
		HttpUtil.post("https://api.example:8082/api/worker/front/account/logo/update", updateLogoBean.getJsonString(), object : HttpCallBack<Any>(){
			override fun onlyStatusOk() {
				super.onlyStatusOk()
				MyApplication.updateAccountInfo()
			}
		})
	}
}
