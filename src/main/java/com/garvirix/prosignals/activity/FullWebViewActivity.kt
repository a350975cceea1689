/*
 * Opens one page in a WebView when the activity is created, and nothing reloads it afterwards.
 */
package com.garvirix.prosignals.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.garvirix.prosignals.R

/**
 * Shows the web page whose address comes in the "URL" extra (a news item's link).
 */
class FullWebViewActivity : AppCompatActivity() {
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_web_view)
        webView = findViewById(R.id.activity_full_web_view_web_view)
        // Links inside the page open here too, not in another browser.
        webView.webViewClient = WebViewClient()
        // Scripts on the loaded page run; with this setting off they would not.
        webView.settings.javaScriptEnabled = true
        // orEmpty turns a missing extra into an empty string, so loadUrl always gets a non-null
        // String.
        webView.loadUrl(intent.getStringExtra("URL").orEmpty())
    }
}
