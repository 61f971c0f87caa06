package com.pelriren.baselibrary.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.pelriren.baselibrary.R
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.widget.CustomActionBar

/*网页，标题取网页的标题*/
class WebViewActivity : BaseActivity() {

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_activity_web_view)
        webView = findViewById(R.id.base_web_view)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                findViewById<CustomActionBar>(R.id.base_action_bar).title = title
            }
        }
        webView.loadUrl(HttpUtil.redirect(intent.getStringExtra("url") ?: ""))
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    companion object {
        fun load(context: Context?, url: String?) {
            context?.startActivity(Intent(context, WebViewActivity::class.java).putExtra("url", url))
        }
    }
}
