/*
 * Tests "VoiceSDKMethodChannel" through MainActivity with a scripted microphone whose samples all
 * equal the current amplitude. send() posts the call and then immediately answers any permission
 * request according to grant. setUp registers with credentials and clears that reply, and tearDown
 * cancels collection and removes the audio source before the activity is destroyed. Some calls
 * answer at once and others hold their reply until collection finishes, so tests run the main
 * looper either by condition in waitFor or by fake time in idle.
 */
package app.flutter.channel

import android.Manifest
import android.os.Looper
import app.flutter.FlutterHolder
import app.voice.config.VoiceSdkSettings
import com.zenvivo.tellus.MainActivity
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VoiceSDKMethodChannelManagerTest {
    /**
     * The shared instance, on which the test calls finishCollect directly to end a collection.
     */
    private val manager = VoiceSDKMethodChannelManager.instance
    private val main = Robolectric.buildActivity(MainActivity::class.java)
    private lateinit var view: FlutterView
    private val dart = ArrayList<String>()
    private val replies = ArrayList<Any?>()
    private var amplitude: Short = 1000
    private var grant = true

    @Before
    fun setUp() {
        // The permission is denied so every start raises a request for send to answer.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO)
        // The microphone: a steady tone of the given amplitude, or nothing when it is 0.
        val mic = object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                data.fill(amplitude, offset, offset + size)
                // With amplitude 0 a read returns no samples at all rather than silent ones.
                return if (amplitude > 0) size else 0
            }
        }
        // The provider hands the same mic to every AudioRecord, so changing amplitude affects
        // recorders that are already open.
        ShadowAudioRecord.setSourceProvider { mic }
        main.setup()
        view = FlutterHolder.flutterView!!
        view.dartHandler = FlutterView.DartHandler { _, method, args -> dart.add("$method $args") }
        send("registerVoiceCollectSDK", hashMapOf("appId" to "a1", "appKey" to "k1"))
        replies.clear()
    }

    @After
    fun tearDown() {
        send("cancelCollectVoiceRecord", null)
        ShadowAudioRecord.clearSource()
        main.destroy()
    }

    private fun send(method: String, args: Any?) {
        view.send("VoiceSDKMethodChannel", method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { replies.add(result) }
            override fun error(code: String?, msg: String?, details: Any?) { replies.add(code) }
            override fun notImplemented() {}
        })
        answerRecordAudio(main, grant)
    }

    /**
     * After 300 rounds of idle and a 10 ms sleep this returns without failing, so the assertion
     * that follows reports the miss.
     */
    private fun waitFor(method: String) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (dart.any { it.startsWith(method) }) return
            Thread.sleep(10)
        }
    }

    /**
     * Converts seconds to fake looper time, so idle(0.6) advances 600 ms.
     */
    private fun idle(seconds: Double) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((seconds * 1000).toLong()))

    @Test
    fun registerEnablesTheSdkAndAnswersAnErrorWithoutArguments() {
        VoiceSdkSettings.setEnabled(false)
        // With null arguments the enabled flag stays false.
        send("registerVoiceCollectSDK", null)
        assertEquals(false, VoiceSdkSettings.isEnabled())
        send("registerVoiceCollectSDK", hashMapOf("appId" to "a1", "appKey" to "k1", "environment" to 0))
        assertEquals(true, VoiceSdkSettings.isEnabled())
        // The replies are "registerVoiceCollectSDK" for the null call and true for the full one.
        assertEquals(listOf("registerVoiceCollectSDK", true), replies)
    }

    @Test
    fun startAnswersEachHeldReplyOnceAndSpeechReachesFlutter() {
        grant = false
        // The first start is refused and answered false at once. The second start's reply is held
        // until finishCollect(true) answers it with true, and each reply is given exactly once.
        send("startCollectVoiceRecord", null)
        grant = true
        send("startCollectVoiceRecord", null)
        waitFor("voiceCloneStart")
        manager.finishCollect(true)
        assertEquals(listOf(false, true), replies)
        // voiceCloneStart reaches Dart with empty arguments.
        assertEquals("voiceCloneStart {}", dart[0])
    }

    @Test
    fun stopSubmitsTheRecordedSentence() {
        send("startCollectVoiceRecord", null)
        waitFor("voiceCloneStart")
        send("stopCollectVoiceRecord", hashMapOf("taskId" to "t1", "text" to "hello", "textId" to "7"))
        waitFor("voiceCloneResultCallBack")
        assertEquals("voiceCloneResultCallBack {}", dart.last())
        // The start and the stop each answer true, and the result callback carries empty
        // arguments.
        assertEquals(listOf(true, true), replies)
    }

    @Test
    fun cancelledOrDisabledCollectionReportsErrors() {
        send("startCollectVoiceRecord", null)
        waitFor("voiceCloneStart")
        send("cancelCollectVoiceRecord", null)
        // After a cancel, the stop has no audio, so the error names textId 7.
        send("stopCollectVoiceRecord", hashMapOf("taskId" to "t1", "text" to "hello", "textId" to "7"))
        waitFor("voiceCloneOccurErrorCallBack")
        assertEquals("voiceCloneOccurErrorCallBack {errorMessage=no audio received for text 7}", dart.last())
        // With the SDK disabled, a start produces exactly one error callback.
        VoiceSdkSettings.setEnabled(false)
        dart.clear()
        send("startCollectVoiceRecord", null)
        waitFor("voiceCloneOccurErrorCallBack")
        assertEquals(1, dart.size)
    }

    @Test
    fun decibelExamineAnswersWhetherTheAverageIsAtMost70() {
        // Samples every 0.1 s for 0.5 s, and idle(0.6) runs past the end. The 1000-amplitude tone
        // averages at most 70, so the answer is true.
        send("startDecibelExamine", hashMapOf("duration" to 0.5, "interval" to 0.1))
        idle(0.6)
        amplitude = 10000 // 80 dB
        // Without arguments, the test allows 2.1 s of fake time for the answer.
        send("startDecibelExamine", null)
        idle(2.1)
        amplitude = 0 // no reading: the examination fails
        send("startDecibelExamine", null)
        idle(2.1)
        // The answers come in order: the quiet tone passes, the loud tone fails, and no readings
        // fails.
        assertEquals(listOf(true, false, false), replies)
    }
}
