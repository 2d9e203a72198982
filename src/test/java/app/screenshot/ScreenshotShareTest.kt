/*
 * Follows a screenshot from the image table to Flutter. capture() writes a PNG, registers an
 * Images provider whose single row points at it, and notifies the external media URI so the app
 * reads that row. The test then runs the main looper until a "shareSnapShot" call reaches the
 * FlutterView built here, and checks its path and the sizes of the original and share images
 * decoded from Base64. CommonMethodChannelManager.register runs after FlutterHolder.flutterView is
 * replaced, so its calls reach that view.
 */
package app.screenshot

import android.content.*
import android.database.MatrixCursor
import android.graphics.*
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore.AUTHORITY
import android.provider.MediaStore.Images.Media
import android.util.Base64
import app.flutter.*
import app.flutter.channel.CommonMethodChannelManager
import io.flutter.view.FlutterView
import org.junit.Test
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowContentResolver
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real bitmaps: recycled ones fail
class ScreenshotShareTest {
    private val app = RuntimeEnvironment.getApplication()
    private val looper = Shadows.shadowOf(Looper.getMainLooper())
    private val shared = mutableListOf<Map<*, *>>()

    // the image table: one new image
    class Images(val path: String) : ContentProvider() {
        override fun onCreate() = true
        // Every projected column except DATA gets the current time in seconds, so the row always
        // looks freshly added.
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(p).apply { addRow(p!!.map { if (it == Media.DATA) path else System.currentTimeMillis() / 1000 }) }
        override fun getType(u: Uri) = null
        override fun insert(u: Uri, v: ContentValues?) = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private fun capture(name: String, w: Int, h: Int) = File(app.cacheDir, name).apply {
        parentFile!!.mkdirs()
        outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The provider is registered under the media authority, so content resolver queries for
        // images reach it.
        ShadowContentResolver.registerProviderInternal(AUTHORITY, Images(path))
        app.contentResolver.notifyChange(Media.EXTERNAL_CONTENT_URI, null)
        looper.idle()
    }.path

    /**
     * Decodes a Base64 PNG and returns its pixel width and height.
     */
    private fun size(b64: Any?) = Base64.decode(b64 as String, 0).let { BitmapFactory.decodeByteArray(it, 0, it.size) }.let { it.width to it.height }

    @Test
    fun screenshotsReachFlutterWithQrBelow() {
        FlutterHolder.flutterView = FlutterView(app).apply {
            dartHandler = FlutterView.DartHandler { _, m, a -> if (m == "shareSnapShot") shared += a as Map<*, *> }
        }
        CommonMethodChannelManager.getInstance().register()
        // + 120 px QR placeholder + 90 px margin, or twice the top gap; wider captures shrink to 702 x 1248
        for ((w, h, shareH) in listOf(Triple(1080, 1920, 1458), Triple(600, 1000, 1320))) {
            shared.clear()
            val path = capture("Pictures/Screenshots/Screenshot_$w.png", w, h)
            // One second of fake time lets delayed tasks run. After that, up to 1500 rounds of 20
            // ms wait for the background work to post its call.
            looper.idleFor(Duration.ofSeconds(1))
            repeat(1500) { if (shared.isEmpty()) { Thread.sleep(20); looper.idle() } }
            // single() also proves each screenshot is shared exactly once.
            val m = shared.single()
            assertEquals(path, m["originUrl"])
            assertEquals(w to h, size(m["originImage"]))
            // The share image is always 800 wide. Its height is 1458 for the 1080 x 1920 capture
            // and 1320 for the 600 x 1000 one.
            assertEquals(800 to shareH, size(m["shareImage"]))
        }
        // other images and empty paths queue nothing
        capture("DCIM/Camera/IMG_1.png", 10, 10)
        ScreenshotCallback(ModuleInitializer.newInstance()).onScreenshot("")
        assertEquals(Duration.ZERO, looper.nextScheduledTaskTime)
    }
}
