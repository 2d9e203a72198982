/*
 * Shared setup for the push tests: app returns the Robolectric application, newPushManager resets
 * push state for a given maker and server, and miPrefs reads what the stub push client stored.
 */
package push.core

import android.os.Looper
import app.url.UrlManager
import com.zenvivo.voicebox.pushlibrary.util.PushSupportEnum
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.util.ReflectionHelpers
import push.util.RomDetector
import java.lang.ref.SoftReference

val app get() = RuntimeEnvironment.getApplication()

// A fresh PushManager on a phone of this maker, its release server at baseUrl.
fun newPushManager(maker: String, baseUrl: String = "") {
    // Drains work already queued on the main looper before the maker and singleton change.
    shadowOf(Looper.getMainLooper()).idle()
    ShadowBuild.setManufacturer(maker)
    // Clearing the detected type and the singleton makes the next getInstance detect the ROM again
    // from the new maker.
    RomDetector.currentPushType = PushSupportEnum.Unknow
    PushManager.sInstance = null
    // The base URL is written straight into UrlManager's cache map, so the default leaves
    // PUSH_BASE_URL set to an empty string.
    ReflectionHelpers.getField<SoftReference<HashMap<String, String>>>(UrlManager.instance, "urlCache")
        .get()!!["PUSH_BASE_URL"] = baseUrl
}

/**
 * Reads one key from the mipush_stub preferences, returning null when it is absent.
 */
fun miPrefs(key: String) = app.getSharedPreferences("mipush_stub", 0).all[key]
