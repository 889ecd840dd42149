/*
 * Shows a URL in an Android WebView embedded in Compose, with optional Back, Forward and Exit
 * buttons above it. The AndroidView factory builds the WebView once. It stores the WebView in
 * remembered state for the buttons, hands it to onWebViewCreated, and forwards its download
 * requests to onDownloadRequested, dropping the content length.
 */
package io.diode.drive

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/** The page in a WebView, which goes to onWebViewCreated; with hasNav, a bar of buttons above it. */
@Composable
fun WebViewScreen(
    url: String,
    hasNav: Boolean,
    onDownloadRequested: (url: String?, userAgent: String?, contentDisposition: String?, mimeType: String?) -> Unit,
    exit: () -> Unit,
    onWebViewCreated: (WebView) -> Unit
) {
    // This stays null until the factory runs, and the buttons call through ?. so a tap before then
    // does nothing.
    var webView by remember { mutableStateOf<WebView?>(null) }
    Column(Modifier.fillMaxSize().safeDrawingPadding()) {
        if (hasNav) {
            Row {
                Button(onClick = { webView?.goBack() }) { Text("Back") }
                Button(onClick = { webView?.goForward() }) { Text("Forward") }
                Button(onClick = exit) { Text("Exit") }
            }
        }
        // There is no update block, so only the first url is loaded; a later url passed in does
        // not reload the page.
        AndroidView(modifier = Modifier.fillMaxSize(), factory = { context ->
            WebView(context).apply {
                // A plain WebViewClient keeps link navigation inside this WebView rather than
                // handing it to another app.
                webViewClient = WebViewClient()
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                setDownloadListener { url, userAgent, contentDisposition, mimeType, _ ->
                    onDownloadRequested(url, userAgent, contentDisposition, mimeType)
                }
                webView = this
                onWebViewCreated(this)
                loadUrl(url)
            }
        })
    }
}
