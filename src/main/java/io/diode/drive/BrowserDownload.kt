/*
 * Downloads a file that the WebView hands over, on a background thread, through a SOCKS proxy on
 * localhost, into the public Downloads directory. The result, either the saved path or the
 * exception text, is shown as a long toast posted back to the main thread.
 */
package io.diode.drive

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.webkit.URLUtil
import android.widget.Toast
import java.io.File
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL
import kotlin.concurrent.thread

object BrowserDownload {
    /** Fetches url through the SOCKS5 proxy at localhost:proxyPort into the public Downloads directory. */
    fun download(context: Context, url: String?, userAgent: String?, contentDisposition: String?, mimeType: String?, proxyPort: String) {
        // A null url returns at once, with no thread started and no toast shown.
        if (url == null) return
        // The name comes from the Content-Disposition header if there is one, and otherwise from
        // the URL and MIME type, so ".../report.pdf" gives report.pdf.
        val name = URLUtil.guessFileName(url, contentDisposition, mimeType)
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name)
        thread {
            val message = try {
                // A port that is not a number throws NumberFormatException inside the try, so it
                // ends as a "Download failed" toast and the thread does not crash.
                val proxy = Proxy(Proxy.Type.SOCKS, InetSocketAddress("localhost", proxyPort.toInt()))
                val connection = URL(url).openConnection(proxy)
                if (userAgent != null) connection.setRequestProperty("User-Agent", userAgent)
                file.parentFile?.mkdirs()
                // A file with the same name is overwritten. Both streams are closed even when the
                // copy throws.
                connection.getInputStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                "Downloaded ${file.absolutePath}"
            } catch (e: Exception) {
                "Download failed: $e"
            }
            // Toasts must be shown from the main looper, and this line runs on the worker thread.
            Handler(Looper.getMainLooper()).post { Toast.makeText(context, message, Toast.LENGTH_LONG).show() }
        }
    }
}
