/*
 * Reads the current user's id from two stored sources and derives a host IP for the info base URL,
 * with one lazily created instance serving all callers. userId parses the JSON stored in the
 * Flutter preferences file on every read. loadUserId and clearUserInfo work on a different
 * preference name.
 */
package app.user

import android.net.Uri
import app.ui.net.HostIpCache
import app.ui.util.ListUtils
import app.ui.util.Logger
import app.ui.util.SpHelper
import app.ui.util.StringUtils
import app.url.UrlManager
import com.zenvivo.tellus.module.user.ThsUserInfo
import net.HostAddress
import org.json.JSONObject

class UserManager {

    // flutterSharedPreference中获取用户信息, *只为了获取userId需要；数据为userInfo，所有用户信息都可以从这里面获取
    val userId: String
        get() {
            // An absent or empty entry returns an empty string before any parsing; non-JSON text
            // makes the JSONObject constructor throw, and that is not caught here.
            val userInfoInString = SpHelper.INSTANCE.getStringSP("FlutterSharedPreferences", "flutter.f_userInfo") ?: ""
            if (StringUtils.isEmpty(userInfoInString)) {
                return ""
            }
            // optString gives an empty string when the key is missing.
            val userId = JSONObject(userInfoInString).optString("userId")
            Logger.i("xx", "UserManager--userId: userInfo = $userInfoInString, userId = $userId")
            return userId ?: ""
        }

    // 清空本地用户信息
    fun clearUserInfo() {
        SpHelper.INSTANCE.clear("SP_NAME_USER_INFO")
    }

    // 加载本地用户信息
    fun loadUserId(): String {
        // Returns empty when nothing is stored or no object is read back.
        val userInfo = SpHelper.INSTANCE.getObjectSP("SP_NAME_USER_INFO", "SP_KEY_USER_INFO", ThsUserInfo::class.java)
        return userInfo?.getUserId() ?: ""
    }

    // 获取hostIP
    fun resolveHostIp(): String {
        val router = UrlManager.instance.getUrl("INFO_BASE_URL")
        val parse = Uri.parse(router)
        val hostIpMap = HostIpCache.getHostIpMap()
        var hostIp = ""
        // Only the first cached address for the URL's host is used. If the URL has no host or the
        // cache has no entry for it, the result stays empty, so a host mapped to two addresses
        // yields the first one's toString().
        if (StringUtils.isNotEmpty(parse.host)) {
            val hostAddressList: List<HostAddress>? = hostIpMap?.get(parse.host!!)
            if (ListUtils.isNotEmpty(hostAddressList)) {
                hostIp = hostAddressList!![0].toString()
            }
        }
        return hostIp
    }

    companion object {
        /**
         * Created on first access; lazy's default mode synchronizes that creation.
         */
        val instance by lazy { UserManager() }
    }
}
