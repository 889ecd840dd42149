/*
 * Robolectric tests for WebViewActivity, plus helpers that Start.kt also uses. start builds the
 * activity from string extras, webView reads its private WebView, and download fires the WebView's
 * download listener and waits for BrowserDownload's toast. The tests cover URL loading, rejected
 * extras, the nav bar following HAS_NAV in any letter case, back navigation and destroy, a real
 * download through a microsocks SOCKS proxy, and the storage permission flow on API 28.
 */
package io.diode.drive

import android.content.Intent
import android.os.Build
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.*
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/**
 * This page is never fetched; the tests read it back from the shadow's lastLoadedUrl.
 */
const val PAGE = "http://127.0.0.1:8000/index.html"
/**
 * Port 1 passes validation, but no proxy listens there, so downloads made with it fail.
 */
val PAGE_AND_PROXY = arrayOf("URL" to PAGE, "PROXY_PORT" to "1")

/**
 * setup() drives the activity to resumed and visible, and idling the main looper then runs the
 * work it posted, such as toasts.
 */
fun start(vararg extras: Pair<String, String>) =
    Robolectric.buildActivity(WebViewActivity::class.java, Intent().apply { extras.forEach { putExtra(it.first, it.second) } })
        .setup().also { ShadowLooper.idleMainLooper() }

/**
 * Reads the activity's private webView field by reflection.
 */
fun WebViewActivity.webView(): WebView? = ReflectionHelpers.getField(this, "webView")

/** Plays the page's part of a download and returns BrowserDownload's toast. */
fun download(activity: WebViewActivity, url: String): String {
    // The count is taken before firing so that a toast from an earlier step is not mistaken for
    // this one.
    val shown = ShadowToast.shownToastCount()
    // Passes the WebView's own user agent, a null disposition and MIME type, and a content length
    // of 0.
    shadowOf(activity.webView()).downloadListener.onDownloadStart(url, activity.webView()!!.settings.userAgentString, null, null, 0)
    return downloadToast(shown)
}

fun downloadToast(shown: Int): String {
    // Polls up to 100 times at 100 ms, about 10 s. BrowserDownload posts its toast to the main
    // looper from a worker thread, and that post runs only when the looper is idled.
    repeat(100) {
        Thread.sleep(100)
        ShadowLooper.idleMainLooper()
        if (ShadowToast.shownToastCount() > shown) return ShadowToast.getTextOfLatestToast()
    }
    throw AssertionError("no download toast")
}

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    /**
     * Walks from the content view to its first child and then that child's first child, the
     * Compose root. It finds the semantics node whose Text equals label. With merging on, a
     * button's label sits on the button's own node, which holds OnClick.
     */
    private fun WebViewActivity.node(label: String) =
        ((findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) as ViewRootForTest)
            .semanticsOwner.getAllSemanticsNodes(true).find { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() == label }

    @Test
    fun loadsUrlAndReportsMissingProxyOverride() {
        val activity = start(*PAGE_AND_PROXY, "NAME" to "Shop", "HAS_NAV" to "true").get()
        assertEquals(PAGE, shadowOf(activity.webView()).lastLoadedUrl)
        // The page still loads after this error toast, and the activity does not finish.
        assertEquals("Error: Unsupported Device", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun invalidExtrasToastAndFinish() {
        // The cases are a missing URL, a missing PROXY_PORT, a HAS_NAV that is neither true nor
        // false, and a missing HAS_NAV. Each case leaves out only the one extra being rejected,
        // and NAME is never needed.
        for ((toast, extras) in listOf(
            "Invalid URL" to arrayOf("PROXY_PORT" to "1", "HAS_NAV" to "true"),
            "Invalid Proxy Port" to arrayOf("URL" to PAGE, "HAS_NAV" to "true"),
            "Invalid HAS_NAV" to arrayOf(*PAGE_AND_PROXY, "HAS_NAV" to "maybe"),
            "Invalid HAS_NAV" to PAGE_AND_PROXY,
        )) {
            assertTrue(start(*extras).get().isFinishing)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun navigationBarFollowsHasNav() {
        // "TRUE" shows the bar and "False" hides it, so HAS_NAV is read without regard to letter
        // case. Clicking Exit gives this toast.
        start(*PAGE_AND_PROXY, "HAS_NAV" to "TRUE").get().node("Exit")!!.config[SemanticsActions.OnClick].action!!()
        assertEquals("Navigation button not supported.", ShadowToast.getTextOfLatestToast())
        assertNull(start(*PAGE_AND_PROXY, "HAS_NAV" to "False").get().node("Exit"))
    }

    @Test
    fun backWalksHistoryThenClosesAndDestroyDestroysWebView() {
        val controller = start(*PAGE_AND_PROXY, "HAS_NAV" to "false")
        val activity = controller.get()
        val webView = shadowOf(activity.webView())
        // This pushes two history entries, so PAGE#2 is current.
        for (page in listOf(PAGE, "$PAGE#2")) webView.pushEntryToHistory(page)
        // The first back goes to PAGE. The second, with no history left, finishes the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(PAGE, activity.webView()!!.originalUrl)
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
        controller.destroy()
        // Destroying the activity must also destroy its WebView.
        assertTrue(webView.wasDestroyCalled())
    }

    @Test
    fun downloadGoesThroughProxyIntoDownloads() {
        // Port 0 lets the OS pick a free port. Every path answers with the 5 bytes of "hello".
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { it.sendResponseHeaders(200, 5); it.responseBody.use { body -> body.write("hello".toByteArray()) } }
        server.start()
        // Binds and closes a socket only to learn a free port number for microsocks.
        val port = ServerSocket(0).use { it.localPort }
        // This needs the microsocks binary on the PATH, or start() throws IOException.
        val proxy = ProcessBuilder("microsocks", "-i", "127.0.0.1", "-p", "$port").start()
        try {
            // Gives microsocks a second to start listening.
            Thread.sleep(1000)
            val activity = start("URL" to PAGE, "PROXY_PORT" to "$port", "HAS_NAV" to "false").get()
            val url = "http://127.0.0.1:${server.address.port}/report.pdf"
            val toast = download(activity, url)
            // The name report.pdf comes from the URL's last path segment.
            assertTrue(toast.endsWith("/Download/report.pdf"))
            assertEquals("hello", File(toast.removePrefix("Downloaded ")).readText())
            // Kills the proxy and waits for it to exit, so the second download cannot connect and
            // its toast reports failure.
            proxy.destroyForcibly().waitFor()
            assertTrue(download(activity, url).startsWith("Download failed"))
        } finally {
            // After a pass the proxy is already dead; this covers a failure earlier in the test.
            proxy.destroy()
            server.stop(0)
        }
    }

    @Test
    fun storagePermissionIsAskedBelowAndroid10() {
        // Forces SDK_INT to 28 so that the activity takes the Android 9 path.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        // -1 is PERMISSION_DENIED and 0 is PERMISSION_GRANTED.
        for (answer in intArrayOf(-1, 0)) {
            val activity = start(*PAGE_AND_PROXY, "HAS_NAV" to "false").get()
            shadowOf(activity.webView()).downloadListener.onDownloadStart(PAGE, null, null, null, 0)
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", request.requestedPermissions.single())
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(answer))
            // Both answers must clear the held download.
            assertNull(ReflectionHelpers.getField(activity, "pendingDownload"))
        }
        // Refused: the toast; granted: the download, failing with no proxy.
        assertTrue(ShadowToast.showedToast("Storage permission required on Android 9 or lower from the OS to access the public Downloads directory"))
        // The toasts so far are the two "Unsupported Device" toasts from the starts and the
        // refusal toast, 3 in all. The granted download's failure is the fourth.
        assertTrue(downloadToast(3).startsWith("Download failed"))
        assertEquals(4, ShadowToast.shownToastCount())
    }
}
