/*
 * Bridges the Flutter "AudioMethodChannel" to AudioPlayerManager in both directions. onMethodCall
 * maps each incoming method name to a player call and replies success(true). The PlayerCallback
 * methods push progress, prepared and state events back through the same channel. register must
 * run first so that flutterChannel exists; until then the null-safe calls skip every notification.
 * Each playback request registers this object under the id 1L before calling the player, so events
 * for that id come back here.
 */
package app.flutter.channel

import app.audio.AudioPlayerManager
import app.flutter.FlutterHolder
import app.ui.util.MainThreadPoster
import app.ui.util.Logger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.HashMap

/**
 * 统一管理Flutter端发起的调用native端音频播放相关接口的方法回调类
 */
class AudioMethodChannelManager : MethodChannel.MethodCallHandler, AudioPlayerManager.PlayerCallback {

    /**
     * Set only by register(); while it is null, every notification to Flutter is silently skipped.
     */
    private var flutterChannel: MethodChannel? = null

    companion object {
        val instance by lazy {
            AudioMethodChannelManager()
        }
    }

    /**
     * Sends the player's current file path (empty string when there is none), the total duration
     * and the current position, so Flutter can match progress to the audio it asked for. Unlike
     * the two callbacks below, it invokes the channel on the calling thread instead of going
     * through MainThreadPoster.
     */
    override fun onProgress(duration: Int, currentDuration: Int) {
        val map: HashMap<String, Any> = hashMapOf()
        map["audioUrl"] = AudioPlayerManager.getInstance().getCurrentFilePath() ?: ""
        map["duration"] = duration
        map["currentDuration"] = currentDuration
        Logger.i("xx_flutter", "AudioMethodChannelManager--notifyCurrentDuration: currentDuration = $currentDuration")
        flutterChannel?.invokeMethod("notifyCurrentDuration", map)
    }

    /**
     * Hands the call to MainThreadPoster instead of invoking the channel on the player's calling
     * thread.
     */
    override fun onPrepared(duration: Int) {
        MainThreadPoster.post { flutterChannel?.invokeMethod("notifyInitialized", duration) }
    }

    override fun onStateChanged(state: Int) {
        MainThreadPoster.post { flutterChannel?.invokeMethod("notifyStateChanged", state) }
    }

    // 接受flutter方发送过来的请求
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Logger.i("xx_flutter", "AudioMethodChannelManager--onMethodCall: call method = ${call.method} call arguments ${call.arguments}, result = $result")
        // Unknown method names match no branch but still receive success(true) below.
        when (call.method) {
            "play" -> {
                val arguments = call.arguments
                // Arguments that are not a HashMap make the call do nothing; a missing or
                // non-string audioPath is passed on as null.
                if (arguments is HashMap<*, *>) {
                    val audioPath = arguments["audioPath"] as? String
                    AudioPlayerManager.getInstance().registerCallback(1L, this)
                    AudioPlayerManager.getInstance().playFile(audioPath, 1L)
                }
            }
            "fastForward" -> {
                val arguments = call.arguments
                if (arguments is HashMap<*, *>) {
                    val audioPath = arguments["audioPath"] as? String
                    // A missing or non-Int mill defaults to 0, e.g. {audioPath: "a.mp3"} leads to
                    // fastForward(0, "a.mp3", 1L).
                    val mill = arguments["mill"] as? Int
                    AudioPlayerManager.getInstance().registerCallback(1L, this)
                    AudioPlayerManager.getInstance().fastForward(mill ?: 0, audioPath, 1L)
                }
            }
            "seekBack" -> {
                val arguments = call.arguments
                if (arguments is HashMap<*, *>) {
                    val audioPath = arguments["audioPath"] as? String
                    val mill = arguments["mill"] as? Int
                    AudioPlayerManager.getInstance().registerCallback(1L, this)
                    AudioPlayerManager.getInstance().rewind(mill ?: 0, audioPath, 1L)
                }
            }

            "seekToDuration" -> {
                val arguments = call.arguments
                if (arguments is HashMap<*, *>) {
                    val audioPath = arguments["audioPath"] as? String
                    // duration is the seek target; a missing value seeks to 0 and starts playing
                    // from there.
                    val duration = arguments["duration"] as? Int
                    AudioPlayerManager.getInstance().registerCallback(1L, this)
                    AudioPlayerManager.getInstance().seekAndPlay(duration ?: 0, audioPath, 1L)
                }
            }

            "resume" -> {
                // resume, pause, reset and destroy take no arguments and do not re-register the
                // callback.
                AudioPlayerManager.getInstance().replay()
            }

            "pause" -> {
                AudioPlayerManager.getInstance().pause()
            }

            "reset" -> {
                AudioPlayerManager.getInstance().stop()
            }

            "destroy" -> {
                AudioPlayerManager.getInstance().destroy()
            }
        }
        // The reply is true whatever happened, so Flutter cannot learn from it whether the request
        // was acted on.
        result.success(true)
    }

    fun register() {
        flutterChannel = MethodChannel(FlutterHolder.flutterView, "AudioMethodChannel")
        // Installs the shared instance as handler, which is this same object only when register is
        // called on instance.
        flutterChannel?.setMethodCallHandler(instance)
    }

    fun release() {
        // Registers an empty listener for id 1L before the player is destroyed, so events fired
        // during teardown reach no handler.
        AudioPlayerManager.getInstance().registerListener(1L) {}
        AudioPlayerManager.getInstance().destroy()
    }

}
