/*
 * Turns a PushMessage into a system notification whose tap sends a broadcast to PushReceiver, or
 * sends that broadcast at once without a notification. Both paths put the message under the
 * PUSH_DATA extra, so the receiver gets the same payload either way. The notification id is also
 * the PendingIntent request code, so a repeated id replaces both the shown notification and the
 * extras delivered on tap.
 */
package app.user.push

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import app.lib.common.AppHolder
import app.ui.util.AppConfig
import app.ui.util.Logger
import app.ui.util.StringUtils
import com.zenvivo.hwq.R
import com.zenvivo.tellus.module.push.PushReceiver
import com.zenvivo.voicebox.pushlibrary.push.dto.PushMessage
import push.core.PushManager

object PushHelper {

    // 显示一条通知
    @SuppressLint("NewApi")
    fun showNotification(pushMessage: PushMessage){

        try {
            // An empty id falls back to 0, so all messages without an id share one slot and
            // replace each other. A non-numeric id throws inside parseInt and lands in the catch
            // below, so nothing is shown.
            val id = if(StringUtils.isEmpty(pushMessage.id)) {
                0
            } else {
                Integer.parseInt(pushMessage.id!!)
            }

            Logger.i("xx_push", "PushHelper--onNotify: " + id)

            // 跳转
            val intent = Intent(AppHolder.getApplication(), PushReceiver::class.java)
            intent.putExtra("PUSH_DATA", pushMessage)
            // FLAG_UPDATE_CURRENT swaps in the new extras when a PendingIntent with the same
            // request code already exists, so a tap delivers the newest message.
            val pendingIntent = PendingIntent.getBroadcast(AppHolder.getApplication(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT)

            //通知
            val manager: NotificationManager = PushManager.getInstance().getContext().getSystemService(android.content.Context.NOTIFICATION_SERVICE) as NotificationManager
            val builder = NotificationCompat.Builder(PushManager.getInstance().getContext())
                    .setSmallIcon(getIcon())
                    .setContentTitle(pushMessage.title)
                    .setContentText(pushMessage.content)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
            // Notification channels exist only from API 26. Creating the same channel id again
            // does not add a second channel, so this runs for every message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel("channel",
                        "channel_name", NotificationManager.IMPORTANCE_LOW)
                manager.createNotificationChannel(notificationChannel)
                builder.setChannelId("channel")
            }
            manager.notify(id, builder.build())
        } catch (e: Exception) {
            Logger.i("xx_push", "PushHelper--onNotify: e = " + e)
        }
    }

    fun sendPushBroadcast(pushMessage: PushMessage){
        val intent = Intent(AppHolder.getApplication(), PushReceiver::class.java)
        intent.putExtra("PUSH_DATA", pushMessage)
        AppHolder.getApplication().sendBroadcast(intent)
    }

    /**
     * Picks the launcher icon by app variant, for use as the notification's small icon.
     */
    fun getIcon(): Int{
        if(AppConfig.isHwqApp()) {
            return R.mipmap.ic_launcher_hwq
        }
        return R.mipmap.ic_launcher
    }
}
