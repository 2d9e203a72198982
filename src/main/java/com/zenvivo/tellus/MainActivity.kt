/*
 * Hosts the Flutter view and links it to native code: onCreate publishes the view in
 * FlutterHolder, registers each method channel manager, then subscribes to EventBus. Events ask
 * for the microphone permission or switch the keep-screen-on flag, and the answer to the
 * permission request decides which voice channel starts or stops. A push route map in the starting
 * intent or a later intent goes to Flutter through the common channel.
 */
package com.zenvivo.tellus

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.WindowManager
import app.flutter.FlutterHolder
import app.flutter.channel.AudioMethodChannelManager
import app.flutter.channel.AudioTrackMethodChannelManager
import app.flutter.channel.CommonMethodChannelManager
import app.flutter.channel.PayMethodChannelManager
import app.flutter.channel.VoiceRecordMethodChannelManager
import app.flutter.channel.VoiceSDKMethodChannelManager
import app.params.channel.ParamsInitMethodChannelManager
import app.ui.util.PermissionUtils
import com.zenvivo.tellus.flutter.event.EventDecibelExamine
import com.zenvivo.tellus.flutter.event.EventRecord
import com.zenvivo.tellus.flutter.event.EventShortRecord
import com.zenvivo.tellus.flutter.event.EventWakeLock
import io.flutter.app.FlutterActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The launcher: the Flutter screen, with every method channel registered on its view.
 */
class MainActivity : FlutterActivity() {

    companion object {
        private const val EXTRA_PUSH_DATA = "extra_push_data"
        /**
         * Request codes link each permission answer back to the event that asked for it.
         */
        private const val REQUEST_SHORT_RECORD = 1
        private const val REQUEST_RECORD = 2
        private const val REQUEST_DECIBEL = 3

        /** The extra under which PushReceiver hands over the push route map. */
        fun extraKey(): String = EXTRA_PUSH_DATA
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FlutterHolder.flutterView = flutterView
        AudioMethodChannelManager.instance.register()
        AudioTrackMethodChannelManager.instance.register()
        PayMethodChannelManager.instance.register()
        VoiceRecordMethodChannelManager.instance.register()
        VoiceSDKMethodChannelManager.instance.register()
        ParamsInitMethodChannelManager.instance.register()
        CommonMethodChannelManager.getInstance().register()
        // Because subscribing comes last, no event is handled before every channel is registered.
        EventBus.getDefault().register(this)
        sendPushRoute(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Intents delivered to the running activity, such as a FLAG_ACTIVITY_SINGLE_TOP start,
        // bring their push route here.
        sendPushRoute(intent)
    }

    override fun onDestroy() {
        // Unregistered before super, so no event reaches the activity while it is being destroyed.
        EventBus.getDefault().unregister(this)
        AudioMethodChannelManager.instance.release()
        super.onDestroy()
    }

    /** A start without the push extra sends nothing. */
    private fun sendPushRoute(intent: Intent?) {
        // An extra that is not a Map is skipped the same way, by the as? cast.
        val data = intent?.getSerializableExtra(EXTRA_PUSH_DATA) as? Map<*, *> ?: return
        CommonMethodChannelManager.getInstance().invokeMapMethod("pushRoute", data)
    }

    /**
     * With EventBus's default thread mode, these handlers run on the thread that posted the event.
     */
    @Subscribe
    fun onEvent(event: EventShortRecord) = requestRecordAudio(REQUEST_SHORT_RECORD)

    @Subscribe
    fun onEvent(event: EventRecord) = requestRecordAudio(REQUEST_RECORD)

    @Subscribe
    fun onEvent(event: EventDecibelExamine) = requestRecordAudio(REQUEST_DECIBEL)

    @Subscribe
    fun onEvent(event: EventWakeLock) {
        if (event.isOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * Both outcomes end in onRecordAudioPermission with this request code: the block passed here
     * reports a grant, and onRequestPermissionsResult reports the user's answer.
     */
    private fun requestRecordAudio(requestCode: Int) {
        PermissionUtils.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), requestCode) {
            onRecordAudioPermission(requestCode, true)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults, as when the request is interrupted, counts as denied; without the
        // isNotEmpty check, all would return true for it.
        onRecordAudioPermission(requestCode,
            grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }

    private fun onRecordAudioPermission(requestCode: Int, granted: Boolean) {
        // Other request codes are ignored; a denied decibel check does nothing, while the other
        // two tell their channel to finish with false.
        when (requestCode) {
            REQUEST_SHORT_RECORD -> if (granted) {
                VoiceRecordMethodChannelManager.instance.startListening()
            } else {
                VoiceRecordMethodChannelManager.instance.finishRecording(false)
            }
            REQUEST_RECORD -> if (granted) {
                VoiceSDKMethodChannelManager.instance.startCollectRecord()
            } else {
                VoiceSDKMethodChannelManager.instance.finishCollect(false)
            }
            REQUEST_DECIBEL -> if (granted) VoiceSDKMethodChannelManager.instance.startCollect()
        }
    }
}
