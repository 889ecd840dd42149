/*
 * Launches WebViewActivity with extras taken from the system properties URL, PROXY_PORT, NAME and
 * HAS_NAV, and can fire a download of the URL in the property download. It prints the toasts, the
 * loaded URL and whether the activity finished, then saves a PNG of the window.
 */
package io.diode.drive

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

/** The start, with Robolectric as the host (see README.md). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        // Unset properties are dropped, so that extra is absent rather than empty.
        val extras = listOf("URL", "PROXY_PORT", "NAME", "HAS_NAV").mapNotNull { key -> System.getProperty(key)?.let { key to it } }
        val activity = start(*extras.toTypedArray()).get()
        System.getProperty("download")?.let { download(activity, it) }
        // The toast text is read by reflection from each shadow's text field.
        shadowOf(activity.application).shownToasts.forEach { println("Toast: " + ReflectionHelpers.getField<String>(shadowOf(it), "text")) }
        activity.webView()?.let { println("WebView loaded: " + shadowOf(it).lastLoadedUrl) }
        println("Activity finished: " + activity.isFinishing)
        val window = activity.window.decorView
        // If the window was never laid out, its width or height is 0 and createBitmap throws.
        val picture = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        // The NATIVE graphics mode on the class makes draw() put real pixels into the bitmap.
        window.draw(Canvas(picture))
        File("target/start.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture of the window: target/start.png")
    }
}
