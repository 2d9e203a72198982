/*
 * Bridges the Flutter channel "VoiceRecordSDKMethodChannel" to a speech recognition SDK. Flutter
 * calls set up the SDK, start, stop or cancel recording, and fetch a copied WAV file.
 * RecognizeListener callbacks push final results, partial messages, timeouts and errors back over
 * the channel. startVoiceRecord keeps its Result in pendingResult and posts an EventShortRecord;
 * recording begins when startListening is called, and finishRecording later answers the stored
 * result once. While speech is active, a 100 ms main-looper loop keeps calling notifyHaveRunning,
 * and releaseWakeLock ends that loop together with the wake lock event.
 */
package app.flutter.channel

import android.os.Handler
import android.os.Looper
import app.lib.common.AppHolder
import app.ui.util.EventDispatcher
import app.ui.util.FileUtils
import app.ui.util.Logger
import app.flutter.FlutterHolder
import app.util.FileCopier
import speech.recognize.RecognizeConfig
import speech.recognize.RecognizeListener
import speech.recognize.SpeechRecognizer
import speech.recognize.SpeechSdk
import speech.recognize.engine.RecognizeEngine
import speech.recognize.result.RecognizeResult
import com.zenvivo.tellus.flutter.event.EventShortRecord
import com.zenvivo.tellus.flutter.event.EventWakeLock
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File

class VoiceRecordMethodChannelManager : MethodChannel.MethodCallHandler,
  RecognizeListener {
  /**
   * Stays null until register runs, so every invokeMethod before that is skipped.
   */
  private var channel: MethodChannel? = null
  private var speechRecognizer: SpeechRecognizer? = null
  /**
   * Holds the startVoiceRecord reply until onStateChanged or onError answers it through
   * finishRecording. A second start replaces it without answering the first.
   */
  private var pendingResult: MethodChannel.Result? = null
  /**
   * Set by onSpeechStart and cleared by releaseWakeLock; ScheduledTickTask reads it to decide
   * whether to keep looping.
   */
  private var speaking = false
  /**
   * Bound to the main looper, so tick tasks run on the main thread.
   */
  private val handler = Handler(Looper.getMainLooper())

  companion object {
    val instance: VoiceRecordMethodChannelManager by lazy { VoiceRecordMethodChannelManager() }
  }

  fun register() {
    channel = MethodChannel(FlutterHolder.flutterView, "VoiceRecordSDKMethodChannel")
    channel?.setMethodCallHandler(instance)
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    Logger.i(
      "xx_flutter",
      "VoiceRecordMethodChannelManager--onMethodCall: call method = ${call.method}" +
          " call arguments ${call.arguments}, result = $result"
    )
    when (call.method) {
      "registerVoiceRecordSDK" -> {
        //注册语音识别sdk
        try {
          val arguments = call.arguments as? HashMap<String, Any?>
          SpeechSdk.setDebugEnabled(true)
          // A missing key becomes the string "null" through toString. Non-map arguments throw
          // here; the catch below answers that as an error.
          SpeechSdk.init(AppHolder.getApplication(), arguments!!["appId"].toString(), arguments["appKey"].toString())
          Logger.i(
            "xx_flutter",
            "VoiceRecordMethodChannelManager--onMethodCall: appId = ${arguments["appId"]}"
          )
          speechRecognizer = SpeechRecognizer.createSpeechRecognizer(AppHolder.getApplication())
          speechRecognizer?.setListener(this)
          RecognizeConfig.getInstance().setDeleteFile(false)
          RecognizeConfig.getInstance().setPunctuationEnabled(false)
          RecognizeConfig.getInstance().setParameter("key_speech_timeout", 60)
        } catch (e: Exception) {
          //参数缺失或初始化失败时返回错误
          result.error("registerVoiceRecordSDK", e.toString(), null)
          return
        }
        // Reached only when every setup step above finished without throwing.
        result.success(true)
      }
      "startVoiceRecord" -> {
        //开始录制音频
        val filePath = RecognizeConfig.getInstance().getFilePath(AppHolder.getApplication())
        // Removes whatever is at the recorder's file path before a new recording starts.
        FileUtils.deleteFile(filePath)
        val arguments = call.arguments as? HashMap<String, Any?>
        RecognizeConfig.getInstance().setUserId(arguments!!["userid"].toString())
        // Not answered here; the stored result is answered later by finishRecording.
        pendingResult = result
        EventDispatcher.post(EventShortRecord())
      }
      "stopVoiceRecord" -> {
        //手动结束语音识别sdk
        speechRecognizer?.cancel()
        result.success(true)
      }
      "cancelVoiceRecord" -> {
        //取消语音识别sdk
        speechRecognizer?.release()
        result.success(true)
      }
      "getVoicePath" -> {
        //复制录音目录下的WAV文件并返回新文件路径
        val dir = RecognizeConfig.getInstance().getFilePath(AppHolder.getApplication())
        val wavFile = File(dir)
        // If the path is not a directory or holds no .wav file, result is never answered.
        if (wavFile.isDirectory) {
          for (fileName in wavFile.list()) {
            if (fileName.endsWith(".wav")) {
              var dirPath = dir
              if (!dirPath.endsWith("/")) {
                dirPath += "/"
              }
              val path = dirPath + fileName
              // The copy sits in the same directory with "a" prefixed to the name. For example,
              // dir "/x/rec" and "r.wav" give "/x/rec/ar.wav".
              val newPath = dirPath + "a" + fileName
              FileCopier(AppHolder.getApplication()).copyFile(newPath, path)
              result.success(newPath)
              Logger.i("xx_flutter", "VoiceRecordMethodChannelManager--onMethodCall: wavFile = $newPath")
              // Stops at the first match, because a Result can be answered only once.
              break
            }
          }
        }
      }
    }
  }

  override fun onResult(recognizeResult: RecognizeResult?) {
    Logger.i("xx_flutter", "VoiceRecordMethodChannelManager--onResult: result = $recognizeResult")
    channel?.invokeMethod("voiceRecognitionResult", HashMap<String, String>().apply {
      put("result", recognizeResult?.result ?: "")
    })
    // Ends the tick loop and the wake lock but leaves pendingResult for onStateChanged to answer.
    releaseWakeLock()
  }

  override fun onMessage(message: String?) {
    Logger.i("xx_flutter", "VoiceRecordMethodChannelManager--onCurrentResult: result = $message")
    channel?.invokeMethod("voiceRecognitionOntimeResult", HashMap<String, String>().apply {
      put("result", message ?: "")
    })
  }

  override fun onStateChanged(state: Int) {
    Logger.i("xx_flutter", "VoiceRecordMethodChannelManager--onEndOfSpeech: status = $state")
    //这几个状态通知flutter语音结束超时
    if (state == RecognizeEngine.STATE_BOS_TIMEOUT || state == RecognizeEngine.STATE_EOS_TIMEOUT ||
      state == RecognizeEngine.STATE_SPEECH_TIMEOUT) {
      channel?.invokeMethod("voiceRecognitionEndOfSpeechTimeout", HashMap<String, Any>())
    }
    releaseWakeLock()
    finishRecording(true)
  }

  override fun onSpeechStart() {
    Logger.i("xx_flutter", "VoiceRecordMethodChannelManager--onStartOfSpeech")
    channel?.invokeMethod("voiceRecognitionOnStartOfSpeech", HashMap<String, Any>())
    speaking = true
    EventDispatcher.post(EventWakeLock(true))
    // The first tick runs 100 ms after speech starts.
    scheduleTick()
  }

  // Called by MainActivity once RECORD_AUDIO is granted: the recognizer records with its request.
  fun startListening() {
    speechRecognizer?.let { it.engine.startListening(it.request) }
  }

  fun finishRecording(isSuccess: Boolean) {
    // stop is called only on the success path; the error path just answers false.
    if (isSuccess) speechRecognizer?.stop()
    pendingResult?.success(isSuccess)
    // Cleared so a later call finds null and does not answer the same Result again.
    pendingResult = null
  }

  override fun onError(err: Int, msg: String?) {
    Logger.i("xx_flutter", "VoiceRecordMethodChannelManager--onError: msg = $msg")
    channel?.invokeMethod("voiceRecognitionOccurError", HashMap<String, String>().apply {
      put("errorMessage", msg ?: "")
    })
    releaseWakeLock()
    finishRecording(false)
  }

  private fun scheduleTick() {
    // Each tick that still sees speaking reposts itself, giving a 100 ms loop.
    handler.postDelayed(ScheduledTickTask(this), 100)
  }

  private fun releaseWakeLock() {
    EventDispatcher.post(EventWakeLock(false))
    speaking = false
    // The null token removes every pending callback on this handler, so no queued tick survives.
    handler.removeCallbacksAndMessages(null)
  }

  private class ScheduledTickTask(private val manager: VoiceRecordMethodChannelManager?) : Runnable {
    override fun run() {
      // Rechecks the flag on every run, so the loop stops once releaseWakeLock clears it.
      if (manager?.speaking == true) {
        manager?.speechRecognizer?.notifyHaveRunning()
        manager?.scheduleTick()
      }
    }
  }
}
