/*
 * Loads a key-to-URL map from an asset JSON file chosen by variant name and serves lookups through
 * one lazily created instance. The map sits behind a SoftReference, so the garbage collector may
 * drop it. getUrl then reloads it using the last variant passed to loadUrl, or "release" if
 * loadUrl was never called.
 */
package app.url

import app.lib.common.AppHolder
import app.ui.util.JsonUtils
import app.ui.util.Logger
import java.io.BufferedReader
import java.io.InputStreamReader
import java.lang.ref.SoftReference

class UrlManager private constructor() {

    companion object {
        val instance by lazy {
            UrlManager()
        }
    }

    private var urlCache = SoftReference<HashMap<String, String>>(HashMap())

    private var variantType = "release"

    fun loadUrl(variantType: String) {
        this.variantType = variantType
        // dev, debug and release each pick their own file; any other name falls back to the test
        // file, the same one debug uses.
        val stream = when (variantType) {
            "dev" -> {
                AppHolder.getApplication().assets.open("url_dev.json")
            }
            "debug" -> {
                AppHolder.getApplication().assets.open("url_test.json")
            }
            "release" -> {
                AppHolder.getApplication().assets.open("url_release.json")
            }
            else -> {
                AppHolder.getApplication().assets.open("url_test.json")
            }
        }

        val isr = InputStreamReader(stream, "UTF-8")
        val br = BufferedReader(isr)
        var line: String? = null
        // Lines are joined without their line breaks, which JSON does not need between tokens.
        val buffer = StringBuffer()

        // use closes the reader, and with it the asset stream, also when reading throws.
        br.use {
            line = br.readLine()
            while (line != null) {
                buffer.append(line)
                line = br.readLine()
            }
        }
        Logger.i("xx", "UrlManager--loadUrl: $buffer")
        // When parsing yields null, the previous map stays in place and only a log line records
        // the failure.
        if (JsonUtils.fromJson(buffer.toString(), HashMap::class.java) != null)
            urlCache = SoftReference(JsonUtils.fromJson(buffer.toString(), HashMap::class.java) as HashMap<String, String>)
        else
            Logger.i("xx","UrlManager--loadUrl: failed")
    }

    fun getUrl(key: String): String? {
        if (urlCache.get() == null) {
            loadUrl(variantType)
            // Straight after a reload, a missing key yields an empty string, whereas the normal
            // path returns null for it.
            return urlCache.get()?.get(key) ?: ""
        }
        return urlCache.get()?.get(key)
    }

}
