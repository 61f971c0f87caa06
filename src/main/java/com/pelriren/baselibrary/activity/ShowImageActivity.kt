/*
 * Full-screen image viewer. showImage starts it with the image address in the "url" extra, and
 * onCreate loads that image with Glide. The close button finishes the activity. The layout must be
 * set before initView and setListeners, because both look up views by id.
 */
package com.pelriren.baselibrary.activity

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.pelriren.baselibrary.R
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.DensityUtil
import com.pelriren.baselibrary.utils.StringUtil

class ShowImageActivity : BaseActivity() {

    private var ivSource: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DensityUtil.scale(this, 375f)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        setContentView(R.layout.activity_show_image)
        initView()
        setListeners()
    }

    private fun initView() {
        ivSource = findViewById(R.id.iv_source)
        val url = intent.getStringExtra("url")
        // When StringUtil.isEmpty reports the url as empty, nothing is loaded and the image view
        // stays blank.
        if (!StringUtil.isEmpty(url)) {
            Glide.with(this).load(url).into(ivSource!!)
        }
    }

    private fun setListeners() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                finish()
            }
        })
    }

    companion object {
        fun showImage(url: String?, context: Context?) {
            // Does nothing for an empty url or a null context, so callers need no checks of their
            // own.
            if (StringUtil.isEmpty(url)) return
            if (context == null) return
            val intent = Intent(context, ShowImageActivity::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }
}
