/*
 * Bridges a Flutter method channel to a native voice-collection SDK and a microphone loudness
 * check. Dart calls arrive in onMethodCall, which initialises the SDK, drives the collector, or
 * keeps the pending reply and posts an event so recording starts elsewhere. Held replies are
 * answered later by finishCollect or reportAverageDecibel. Collector callbacks travel back to Dart
 * through invokeMethod on the same channel. The loudness check samples a DecibelExaminer on a
 * main-thread Handler loop until the CountdownTimer fires onFinish, then averages the readings.
 * register must run first, since channel stays null until then and every outgoing call is skipped.
 */
package app.flutter.channel

import android.os.Handler
import android.os.Looper
import app.flutter.FlutterHolder
import app.lib.common.AppHolder
import app.ui.audio.DecibelExaminer
import app.ui.util.CountdownTimer
import app.ui.util.EventDispatcher
import app.ui.util.Logger
import app.ui.util.RecordConfig
import app.voice.VoiceCollectCallback
import app.voice.VoiceCollector
import app.voice.VoiceSdk
import app.voice.config.VoiceSdkSettings
import app.voice.model.VoiceTextData
import com.zenvivo.tellus.flutter.config.Environment
import com.zenvivo.tellus.flutter.event.EventDecibelExamine
import com.zenvivo.tellus.flutter.event.EventRecord
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.SoftReference

class VoiceSDKMethodChannelManager : MethodChannel.MethodCallHandler, VoiceCollectCallback,
    CountdownTimer.CountdownListener {

    private var channel: MethodChannel? = null
    /**
     * Reply held from startCollectVoiceRecord until finishCollect answers it; null means no call
     * is waiting.
     */
    private var collectResult: MethodChannel.Result? = null
    private var voiceCollector: VoiceCollector? = null

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Logger.i("xx_flutter", "VoiceSDKMethodChannelManager--onMethodCall: call method = ${call.method} call arguments ${call.arguments}, result = $result")

        when (call.method) {
            "registerVoiceCollectSDK" -> {
                try {
                    // Arguments that are not a map give null here, which reaches the throw below
                    // and is answered as an error.
                    val args = call.arguments as? HashMap<String, Any>
                    val context = AppHolder.application
                    args?.let {
                        VoiceSdk.initialize(
                            context,
                            args["appId"].toString(),
                            args["appKey"].toString()
                        )
                        Logger.i(
                            "xx_flutter",
                            "VoiceSDKMethodChannelManager--onMethodCall: appId = ${args["appId"]}, appKey = ***"
                        )
                        voiceCollector = VoiceCollector.getInstance(AppHolder.application)
                        val environment = args["environment"]
                        val envInt = (environment as? Int) ?: Environment.production.ordinal
                        VoiceSdkSettings.setEnabled(
                            true
                        )
                        // This routes the collector's speech, success and error callbacks to this
                        // manager. Until registration succeeds, voiceCollector is null and the
                        // cancel and stop commands only reply true.
                        voiceCollector?.setCallback(this)
                    } ?: run {
                        throw NullPointerException()
                    }
                } catch (e: Exception) {
                    // Missing arguments or a failed initialisation are answered as an error.
                    result.error("registerVoiceCollectSDK", e.toString(), null)
                    return
                }
                result.success(true)
            }
            "cancelCollectVoiceRecord" -> {
                voiceCollector?.cancel()
                stopSpeechHandler()
                result.success(true)
            }
            "startCollectVoiceRecord" -> {
                // No reply is sent here; it is kept until finishCollect runs, and a second start
                // before then replaces the held reply.
                collectResult = result
                EventDispatcher.post(EventRecord())
            }
            "stopCollectVoiceRecord" -> {
                val args = call.arguments as? HashMap<String, Any?>
                val taskId = args?.get("taskId").toString()
                val text = args?.get("text").toString()
                val textId = args?.get("textId").toString()
                voiceCollector?.submitText(VoiceTextData(taskId, text, textId))
                result.success(true)
            }
            "startDecibelExamine" -> {
                // Held until reportAverageDecibel answers it when the countdown ends.
                decibelResult = result

                val args = call.arguments as? HashMap<String, Any?>
                // Only Double values are taken; a missing key or an integer argument falls back to
                // the default. With the defaults the countdown runs 2000 ms and a sample is taken
                // every 100 ms.
                durationSeconds = args?.get("duration") as? Double ?: 2.0
                intervalSeconds = args?.get("interval") as? Double ?: 0.1
                EventDispatcher.post(EventDecibelExamine())
            }
        }
    }

    fun register() {
        channel =
            MethodChannel(FlutterHolder.flutterView, "VoiceSDKMethodChannel")
        // The handler is the shared instance, not this object, so incoming calls always reach the
        // singleton.
        channel?.setMethodCallHandler(instance)
        countdown.addListener(this)
    }

    /**
     * Called once RECORD_AUDIO is granted: the examiner lets go of the microphone and the held
     * reply is answered before the collector starts recording.
     */
    fun startCollectRecord() {
        finishCollect(true)
        voiceCollector?.start()
    }

    fun finishCollect(success: Boolean) {
        if (success) {
            getExaminer()?.stop()
            voiceCollector?.finish()
        }
        // The held reply is answered whether or not success is true, then cleared so a repeated
        // call answers nothing.
        collectResult?.success(success)
        collectResult = null
    }

    override fun onSpeechStart() {
        Logger.i(
            "xx_flutter",
            "VoiceSDKMethodChannelManager--onStartOfSpeech"
        )
        channel?.invokeMethod("voiceCloneStart", HashMap<String, Any>())
        speaking = true
        scheduleSampling()
    }

    override fun onCollectSucceed() {
        Logger.i(
            "xx_flutter",
            "VoiceSDKMethodChannelManager--onCollectSucceed"
        )
        val args = HashMap<String, Any>()
        channel?.invokeMethod("voiceCloneResultCallBack", args)
    }

    override fun onError(code: Int, msg: String?) {
        Logger.i(
            "xx_flutter",
            "VoiceSDKMethodChannelManager--onError: code = $code msg = $msg"
        )

        val args = HashMap<String, Any>()
        // A null message is sent as an empty string.
        args["errorMessage"] = msg ?: ""
        channel?.invokeMethod("voiceCloneOccurErrorCallBack", args)
        stopSpeechHandler()
    }

    override fun onEndOfSpeech() {
        Logger.i(
            "xx_flutter",
            "VoiceSDKMethodChannelManager--onEndOfSpeech"
        )
        stopSpeechHandler()
    }

    private var durationSeconds = 2.0
    private var intervalSeconds = 0.1
    private var decibelResult: MethodChannel.Result? = null
    private var countdown = CountdownTimer()
    /**
     * mHandler carries only the decibel sampling loop and samplingHandler only the speech loop, so
     * clearing one with removeCallbacksAndMessages(null) leaves the other running.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    private val samplingHandler = Handler(Looper.getMainLooper())

    fun startCollect() {
        getExaminer()?.prepare(RecordConfig.SAMPLE_RATE / 5)
        getExaminer()?.start()
        // Readings from an earlier examination are dropped so the average covers this run only.
        decibelList.clear()
        scheduleFinish()
        collecting = true
        countdown.start((durationSeconds * 1000).toLong())
    }

    override fun onFinish() {
        getExaminer()?.stop()
        collecting = false
        // Drops any FinishRunnable still queued, so the sampling loop ends here rather than on its
        // next run.
        mHandler.removeCallbacksAndMessages(null)
        reportAverageDecibel()
    }

    private var collecting = false

    private fun scheduleFinish() {
        mHandler.postDelayed(FinishRunnable(this), (intervalSeconds * 1000).toLong())
    }

    /**
     * Reposts itself every intervalSeconds while collecting is true and takes one reading on each
     * run, including the run that finds collecting false.
     */
    internal class FinishRunnable(var manager: VoiceSDKMethodChannelManager?) : Runnable {
        override fun run() {
            if (manager?.collecting == true) {
                manager?.scheduleFinish()
            }
            manager?.sampleDecibel()
        }
    }

    private fun scheduleSampling() {
        samplingHandler.postDelayed(SamplingRunnable(this), 100)
    }

    /**
     * Reposts itself every 100 ms while speaking is true; stopSpeechHandler ends the loop by
     * clearing both the flag and the queue.
     */
    internal class SamplingRunnable(var manager: VoiceSDKMethodChannelManager?) : Runnable {
        override fun run() {
            if (manager?.speaking == true) {
                manager?.scheduleSampling()
            }
        }
    }

    fun stopSpeechHandler() {
        speaking = false
        samplingHandler.removeCallbacksAndMessages(null)
    }

    private fun sampleDecibel() {
        // Readings are added only while the examiner reports valid, so invalid moments shorten the
        // list instead of adding zeros.
        if (getExaminer()?.isValid() == true) {
            val decibel = getExaminer()?.currentDecibel() ?: 0.0
            decibelList.add(decibel)
        }
    }

    private fun reportAverageDecibel() {
        // With no valid readings the examination fails: the pending decibelResult gets false.
        if (decibelList.isEmpty()) {
            decibelResult?.success(false)
            return
        }
        // Example: readings 60.0, 75.0 and 75.0 average 70.0, which still passes the 70 threshold
        // and answers true; an average of 71.0 would answer false.
        val ave = decibelList.sum() / decibelList.size
        Logger.i("xx_flutter", "VoiceSDKMethodChannelManager--dealDecibelExamine: ave = $ave")
        decibelResult?.success(ave <= 70)

    }

    private var examinerRef: SoftReference<DecibelExaminer> =
        SoftReference(DecibelExaminer(AppHolder.application))

    private val decibelList = ArrayList<Double>()
    private var speaking = false

    private fun getExaminer(): DecibelExaminer? {
        // The garbage collector may clear a soft reference under memory pressure, so a fresh
        // examiner is built whenever it is gone.
        if (examinerRef.get() == null) {
            examinerRef = SoftReference(DecibelExaminer(AppHolder.application))
        }
        return examinerRef.get()
    }

    companion object {
        /**
         * by lazy uses synchronized initialisation by default, so every caller gets the same
         * manager.
         */
        val instance: VoiceSDKMethodChannelManager by lazy { VoiceSDKMethodChannelManager() }
    }
}
