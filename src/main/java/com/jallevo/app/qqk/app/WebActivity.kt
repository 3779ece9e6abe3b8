/*
 * Opens a url from the intent in an in-app WebView with JavaScript on, and copies each page's
 * title into the toolbar as pages load. The companion's start and open are the entry points other
 * screens use, and both reduce to the url extra.
 */
package com.jallevo.app.qqk.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jallevo.app.qqk.base.BaseActivity
import com.solmevan.doctor.R
import kotlinx.android.synthetic.main.activity_web.*

/**
 * Shows the page at KEY_URL in a WebView under the toolbar; the toolbar shows the page's title.
 */
class WebActivity : BaseActivity() {
    @Suppress("UNUSED_PARAMETER")
    companion object {
        const val KEY_URL = "KEY_URL"

        // share and description are for a share bar this page does not have.
        fun start(context: Context, url: String, share: Boolean = false, description: String = "") {
            context.startActivity(Intent(context, WebActivity::class.java).putExtra(KEY_URL, url))
        }

        // share, consultUrl and phone are for a consult bar this page does not have.
        fun open(context: Context, url: String, share: Boolean = false, consultUrl: String = "", phone: String = "") {
            start(context, url)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        toolbar_back.setOnClickListener { finish() }
        web_view.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser.
        web_view.webViewClient = WebViewClient()
        web_view.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                // Called for each loaded page, so navigating within the view updates the toolbar
                // title too.
                toolbar_title.text = title
            }
        }
        web_view.loadUrl(intent.getStringExtra(KEY_URL) ?: "")
    }
}
