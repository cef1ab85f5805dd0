/*
 * Gives the whole screen to a WebView that loads the page named by the intent's "redirectionUrl"
 * extra, which must be present when the activity starts.
 */
package com.renrenex.taxi.common.activities.payment

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the payment provider's page at the "redirectionUrl" extra.
 */
class PaymentActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra("redirectionUrl")!!)
    }
}
