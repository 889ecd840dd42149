/*
 * Shows a web page in a WebView whose traffic is routed through a SOCKS5 proxy on localhost, using
 * the URL, proxy port, display name and navigation flag from the launching intent. onCreate checks
 * those extras and sets a WebView proxy override for the given port. It then registers back
 * handling and hands the URL to the WebViewScreen composable. The composable reports its WebView
 * back, so back presses and onDestroy can reach it. Downloads requested by the page go to
 * BrowserDownload with the same proxy port; before Android Q, write permission is requested first
 * if it is missing.
 */
package io.diode.drive

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.webkit.ProxyConfig
import androidx.webkit.WebViewFeature
import androidx.webkit.internal.WebViewFeatureInternal
import androidx.webkit.internal.WebViewGlueCommunicator
import java.util.concurrent.Executors

class WebViewActivity : AppCompatActivity() {

    /**
     * Set by the composable's onWebViewCreated callback and null until the screen has composed, so
     * the back handler and onDestroy both check for null.
     */
    private var webView: WebView? = null

    /**
     * Carries one download's arguments so it can wait in pendingDownload while the permission
     * dialog is open; proxyPort travels with it so the download uses the page's proxy.
     */
    data class DownloadRequest(
        val url: String?,
        val userAgent: String?,
        val contentDisposition: String?,
        val mimeType: String?,
        val proxyPort: String
    )

    /**
     * Holds a download only while write permission is being asked for; the launcher result either
     * starts it or shows a toast, then clears it in both cases.
     */
    private var pendingDownload: DownloadRequest? = null
    /**
     * Registered as a field initializer because the activity result API requires registration
     * before the activity reaches STARTED.
     */
    private val storagePermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        granted: Boolean -> if (granted) pendingDownload?.let { startDownload(it) } else { Toast.makeText(applicationContext, "Storage permission required on Android 9 or lower from the OS to access the public Downloads directory", Toast.LENGTH_LONG).show()}; pendingDownload = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()

        super.onCreate(savedInstanceState)

        // A missing URL or proxy port ends the activity before any proxy or UI setup; each check
        // shows a toast and returns.
        val url = intent.getStringExtra("URL")
        if (url == null) {
            Toast.makeText(this, "Invalid URL", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        val proxyPort = intent.getStringExtra("PROXY_PORT")
        if (proxyPort == null) {
            Toast.makeText(this, "Invalid Proxy Port", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // May be null; it is only used in the toast shown once the proxy override is applied.
        val appName = intent.getStringExtra("NAME")

        // Compared after lowercasing, so "TRUE" and "False" are accepted; a missing extra becomes
        // "" and, like any other value, closes the activity.
        val hasNav = intent.getStringExtra("HAS_NAV")?.lowercase() ?: ""
        val hasNavBool: Boolean
        when (hasNav) {
            "true" -> hasNavBool = true
            "false" -> hasNavBool = false
            else -> {
                Toast.makeText(this, "Invalid HAS_NAV", Toast.LENGTH_LONG).show()
                finish()
                return
            }
        }

        val rules: MutableList<ProxyConfig.ProxyRule?> = ArrayList()
        // Left empty, so no host is exempted from the proxy.
        val bypassRules: MutableList<String?> = ArrayList()
        val scheme = "socks5://"
        val proxy = scheme + "localhost:" + proxyPort
        rules.add(ProxyConfig.ProxyRule(proxy))

        // The listener runs on this background executor once the override is applied, so it
        // switches to the UI thread before showing the appName toast, then ends the executor's thread.
        val executor = Executors.newSingleThreadExecutor()
        val listener = Runnable { runOnUiThread { Toast.makeText(this@WebViewActivity, appName, Toast.LENGTH_SHORT).show() }; executor.shutdown() }

        if (WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
            if (!WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
                throw UnsupportedOperationException("Proxy override not supported")
            }
            val proxyOverride = WebViewFeatureInternal.PROXY_OVERRIDE
            val reverseBypass = WebViewFeatureInternal.PROXY_OVERRIDE_REVERSE_BYPASS
            val proxies = rules.toTypedArray()

            // each rule becomes a {scheme filter, proxy url} pair
            val proxiesArray: Array<Array<String>> = Array(proxies.size) { i ->
                val rule = proxies[i]!!
                // A rule built from only a URL carries the all-schemes filter.
                arrayOf(rule.schemeFilter, rule.url)
            }

            // requireNoNulls throws on a null entry; with the empty list this yields an empty
            // array.
            val bypassRulesArray: Array<String> = bypassRules.requireNoNulls().toTypedArray()

            if (proxyOverride.isSupportedByWebView()) {
                val controller = WebViewGlueCommunicator.getFactory().proxyController
                controller.setProxyOverride(proxiesArray, bypassRulesArray, listener, executor)
            } else if (proxyOverride.isSupportedByWebView() && reverseBypass.isSupportedByWebView()) { val controller = WebViewGlueCommunicator.getFactory().proxyController
                controller.setProxyOverride(proxiesArray, bypassRulesArray, listener, executor, false)
            } else {
                throw UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK")
            }
        } else {
            // Only a toast is shown here; setup continues and the page is still loaded.
            Toast.makeText(this, "Error: Unsupported Device", Toast.LENGTH_LONG).show()
        }

        // pass this instance of the activity as the lifecycle owner
        this.onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // Back first steps through the WebView history; with no history, or before the view
            // exists, it closes the activity.
            override fun handleOnBackPressed() {
                val view = webView
                if (view != null && view.canGoBack()) view.goBack() else finish()
            }
        })

        // call webview pane and pass the variables into the function and launch
        setContent {
            WebViewScreen(
                onWebViewCreated = { webView = it },
                url = url,
                hasNav = hasNavBool,
                onDownloadRequested = { url, userAgent, contentDisposition, mimeType ->
                    val entry = DownloadRequest(url, userAgent, contentDisposition, mimeType, proxyPort)
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Only one request can wait; a second one before the dialog is answered
                        // replaces the first.
                        pendingDownload = entry
                        storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    } else {
                        // On Q and above, or with permission already granted, the download starts
                        // at once.
                        startDownload(entry)
                    }
                },
                exit = { Toast.makeText(this@WebViewActivity, "Navigation button not supported.", Toast.LENGTH_LONG).show() }
            )
        }
    }

    override fun onDestroy() {
        // Clearing the reference after destroy means no later back press or callback reaches the
        // destroyed view.
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    fun startDownload(entry: DownloadRequest) {
        // Passes every field of the request unchanged, with the application context.
        BrowserDownload.download(this.applicationContext, entry.url, entry.userAgent, entry.contentDisposition, entry.mimeType, entry.proxyPort)
    }
}
