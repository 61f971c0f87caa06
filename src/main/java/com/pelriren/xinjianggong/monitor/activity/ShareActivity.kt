/*
 * Share sheet that sends one fixed poster image from the app's resources to the WEIXIN,
 * WEIXIN_CIRCLE or QQ platform through Umeng's ShareAction. Each platform row first checks that
 * the matching client is installed and shows a toast instead when it is not. share optionally
 * saves the same poster to storage when the save CheckBox is ticked, then builds the image with
 * itself as its thumbnail. onActivityResult forwards results to UMShareAPI so the SDK receives
 * what the platform client returns.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.DensityUtil
import com.pelriren.baselibrary.utils.ImageUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.umeng.UmengUtil
import com.pelriren.xinjianggong.monitor.R
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage

class ShareActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, so any density change made for a 375-unit design width is
        // already in place when the layout inflates.
        DensityUtil.scale(this, 375f)
        ImmersionBar.with(this).transparentStatusBar().init()
        setContentView(R.layout.activity_share)
        setListeners()
    }

    private fun setListeners() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                this@ShareActivity.finish()
            }
        })
        findViewById<LinearLayout>(R.id.ll_wechat).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                if (UmengUtil.isWeixinAvilible(applicationContext)) {
                    share(SHARE_MEDIA.WEIXIN)
                } else {
                    ToastUtil.showShort("请先安装微信")
                }
            }
        })
        findViewById<LinearLayout>(R.id.ll_wechat_circle).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                if (UmengUtil.isWeixinAvilible(applicationContext)) {
                    share(SHARE_MEDIA.WEIXIN_CIRCLE)
                } else {
                    ToastUtil.showShort("请先安装微信")
                }
            }
        })
        findViewById<LinearLayout>(R.id.ll_qq).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                if (UmengUtil.isQQClientAvailable(applicationContext)) {
                    share(SHARE_MEDIA.QQ)
                } else {
                    ToastUtil.showShort("请先安装QQ")
                }
            }
        })
    }

    private fun share(platform: SHARE_MEDIA) {
        // The save happens before the share is launched, and it is skipped when the checkbox is
        // unchecked.
        savePicture()
        val image = UMImage(this, R.mipmap.img_share)
        // Uses a second UMImage of the same resource as the thumbnail.
        image.setThumb((UMImage(this, R.mipmap.img_share)))
        ShareAction(this).setPlatform(platform).withMedia(image).share()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The super call comes first, then the Umeng SDK gets the result; without this forwarding
        // the SDK would not see what the platform client returns.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    private fun savePicture() {
        val cb = findViewById<CheckBox>(R.id.cb_save)
        if (cb.isChecked) {
            ImageUtil.saveBitmap(BitmapFactory.decodeResource(this.resources, R.mipmap.img_share), "xuanchuanhaibao.jpg", true)
        }
    }
}
