/*
 * Shows a contact screen with a looping Lottie animation and three actions. One copies a fixed id
 * to the clipboard and toasts, one dials the service phone string resource, and one saves the
 * image in iv_wechat as a file. initView starts the animation and setListeners attaches the click
 * handlers.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.os.Bundle
import android.view.View

import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.ClipboardUtil
import com.pelriren.baselibrary.utils.ImageUtil
import com.pelriren.baselibrary.utils.IntentUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.xinjianggong.monitor.R
import kotlinx.android.synthetic.main.activity_our_contact_info.*

class OurContactInfoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_our_contact_info)
        initView()
        setListeners()
    }

    private fun initView() {
        // Images referenced by the animation JSON are looked up under the images assets folder.
        lottieAnimationView.setImageAssetsFolder("images")
        lottieAnimationView.setAnimation("ani_search.json")
        // Loops the animation forever; it starts playing immediately.
        lottieAnimationView.loop(true)
        lottieAnimationView.playAnimation()
    }

    private fun setListeners() {
        tv_copy.setOnClickListener(object : CustomOnClickListener<Any?>() {
            override fun onCustomClick(view: View) {
                ClipboardUtil.copyToClipboard("gh_000000000000")
                ToastUtil.showShort("已复制")
            }
        })
        ll_call.setOnClickListener(object :
            CustomOnClickListener<Any?>() {
            override fun onCustomClick(view: View) {
                // Passes ll_call as the view, with the number taken from the service_phone string
                // resource.
                IntentUtil.call(ll_call, resources.getString(R.string.service_phone))
            }
        })
        btn_save_picture.setOnClickListener(object :
            CustomOnClickListener<Any?>() {
            override fun onCustomClick(view: View) {
                // The success toast appears only when saveView returns true; on false the tap
                // gives no feedback.
                if (ImageUtil.saveView(iv_wechat, "official_wechat.jpg")) {
                    ToastUtil.showMiddleToast("保存成功")
                }
            }
        })
    }
}
