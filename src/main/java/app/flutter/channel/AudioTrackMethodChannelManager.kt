/*
 * Receives raw PCM playback commands from the Flutter "AudioTrackMethodChannel" and forwards them
 * to AudioTrackPlayerManager.instance. Every call gets success(true), whether or not its name is
 * known. register must run before Flutter can reach the handler. Nothing is sent back to Flutter
 * apart from those replies.
 */
package app.flutter.channel

import android.util.Base64
import app.audio.AudioTrackPlayerManager
import app.flutter.FlutterHolder
import app.ui.util.Logger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.nio.ByteBuffer
import java.util.HashMap

/**
 * 统一管理Flutter端发起的调用native端音频pcm播放相关接口的方法回调类
 */
class AudioTrackMethodChannelManager : MethodChannel.MethodCallHandler {

    private var flutterChannel: MethodChannel? = null

    companion object {
        val instance by lazy {
            AudioTrackMethodChannelManager()
        }
    }

    // 接受flutter方发送过来的请求
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Logger.i("xx_flutter", "AudioTrackMethodChannelManager--onMethodCall: ${call.method} call arguments ${call.arguments}, result = $result")
        // play, reset and destroy ignore any arguments.
        when (call.method) {
            "play" -> {
                AudioTrackPlayerManager.instance.play()
            }
            "write" -> {
                val arguments = call.arguments
                // Arguments that are not a map skip the write entirely.
                if (arguments is HashMap<*, *>) {
                    // PCM data arrives as a Base64 string under bytesEncode. It is decoded with
                    // default flags and wrapped, without copying, in a ByteBuffer for the player.
                    val bytesEncode = arguments["bytesEncode"] as? String
                    val bytes = Base64.decode(bytesEncode, Base64.DEFAULT)
                    AudioTrackPlayerManager.instance.write(ByteBuffer.wrap(bytes))
                }
            }
            "reset" -> {
                AudioTrackPlayerManager.instance.stop()
            }
            "destroy" -> {
                AudioTrackPlayerManager.instance.destroy()
            }
        }
        result.success(true)
    }

    fun register() {
        flutterChannel = MethodChannel(FlutterHolder.flutterView, "AudioTrackMethodChannel")
        flutterChannel?.setMethodCallHandler(instance)
    }

}
