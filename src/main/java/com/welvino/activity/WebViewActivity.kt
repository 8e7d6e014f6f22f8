package com.welvino.activity

import android.os.Bundle
import android.webkit.WebView
import android.widget.ProgressBar

import com.welvino.R

/**
 * Shows the page at the extra "web_url" inside the app, titled with the extra "Header" (for
 * example an order's invoice from FranchiseOrderDataAdapter).
 */
class WebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        setupProgressBar(findViewById<ProgressBar>(R.id.progressbar))
        setHeader(intent.getStringExtra("Header") ?: "")
        setWebView(findViewById(R.id.web_view), intent.getStringExtra("web_url") ?: "")
    }

    private fun setWebView(webView: WebView, urlPath: String) {
        val webSettings = webView.settings
        webView.settings.loadsImagesAutomatically = true
        webSettings.defaultTextEncodingName = "utf-8"
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        webView.settings.javaScriptEnabled = true
        webView.isLongClickable = true
        webView.isHapticFeedbackEnabled = true
        webView.isFocusableInTouchMode = true
        // Swallow long presses on the web view
        webView.setOnLongClickListener { return@setOnLongClickListener true }

        webView.loadUrl(urlPath)
    }

    /**
     * This screen sends no request.
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
    }

    override fun onErrorHandler(err: Throwable) {
    }
}
