/*
 * Exercises "VoiceRecordSDKMethodChannel" against a real MainActivity. ShadowAudioRecord feeds
 * scripted microphone bytes, and answerRecordAudio answers the permission prompt as the user
 * would. register() sends credentials and then builds the CommunicationService that registration
 * asked to start, because Robolectric only records service starts. start() requests recording and
 * answers the permission request, and waitFor() advances the fake clock until Dart receives the
 * named callback. setUp clears the RecognizeConfig, SpeechRecognizer and CommunicationService
 * singletons so no state carries over between tests, and tearDown cancels any recording before
 * destroying the activity.
 */
package app.flutter.channel

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.WindowManager
import app.flutter.FlutterHolder
import com.zenvivo.recognize.library.network.NetworkStatusReceiver
import com.zenvivo.recognize.library.session.CommunicationService
import com.zenvivo.tellus.MainActivity
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterView
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import speech.recognize.RecognizeConfig
import speech.recognize.SpeechRecognizer
import speech.recognize.params.SdkParams
import java.io.File
import java.time.Duration

// A start asks MainActivity for RECORD_AUDIO; the user's answer comes back to it as the permission
// screen's result, and a yes grants the permission.
internal fun answerRecordAudio(main: ActivityController<MainActivity>, grant: Boolean) {
    // Returns without doing anything when no activity was started for a result, so callers may use
    // it after any send.
    val request = shadowOf(main.get()).nextStartedActivityForResult?.intent ?: return
    // The grant is applied before the result is delivered, so anything that checks the permission
    // while handling the result finds it held.
    if (grant) shadowOf(main.get().application).grantPermissions(Manifest.permission.RECORD_AUDIO)
    // The result carries one grant code, matching the single permission that was requested.
    shadowOf(main.get()).receiveResult(request, Activity.RESULT_OK, Intent(request).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
        intArrayOf(if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED)))
}

@RunWith(RobolectricTestRunner::class)
class VoiceRecordMethodChannelManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val main = Robolectric.buildActivity(MainActivity::class.java)
    private lateinit var view: FlutterView
    private val dart = ArrayList<String>()
    private val replies = ArrayList<Any?>()
    private var grant = true
    private var voiced = 10 // reads of 100 ms with a tone, then silence; below 0 the microphone breaks

    @Before
    fun setUp() {
        // The singletons are reset so each test starts unregistered, with a fresh config and no
        // running service.
        RecognizeConfig.mInstance = null
        SpeechRecognizer.instance = null
        CommunicationService.getInstance()?.onDestroy()
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                Thread.sleep(5)
                // The comparison uses the old value, so with voiced = 10 the first ten reads are
                // filled with 40 and later reads with 0.
                data.fill(if (voiced-- > 0) 40 else 0, offset, offset + size)
                // The test uses the value after the decrement: with voiced = -2000 the very first
                // read returns -1, so the microphone fails at once.
                return if (voiced < -1000) -1 else size
            }
        })
        // The permission starts out denied so that every start goes through the request that
        // answerRecordAudio answers.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        main.setup()
        view = FlutterHolder.flutterView!!
        view.dartHandler = FlutterView.DartHandler { _, method, args -> dart.add("$method $args") }
    }

    @After
    fun tearDown() {
        send("cancelVoiceRecord", null)
        main.destroy()
    }

    /**
     * The tests treat FLAG_KEEP_SCREEN_ON on the activity window as the sign that the recording
     * wake lock is held.
     */
    private fun screenKeptOn() = main.get().window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

    private fun start() {
        send("startVoiceRecord", hashMapOf("userid" to "u1"))
        answerRecordAudio(main, grant)
    }

    private fun send(method: String, args: Any?) = view.send("VoiceRecordSDKMethodChannel", method, args,
        object : MethodChannel.Result {
            override fun success(result: Any?) { replies.add(result) }
            override fun error(code: String?, msg: String?, details: Any?) { replies.add(code) }
            // notImplemented adds nothing here, so replies holds only success values and error
            // codes.
            override fun notImplemented() {}
        })

    // As the system does after startService, the server link is created.
    private fun register() {
        send("registerVoiceRecordSDK", hashMapOf("appId" to "app12345678", "appKey" to "key12345678"))
        // nextStartedService is the intent the registration issued, and creating the service here
        // plays the system's part.
        Robolectric.buildService(CommunicationService::class.java, shadowOf(app).nextStartedService).create()
        // The registration reply is cleared so each test counts only the replies it causes itself.
        replies.clear()
    }

    private fun waitFor(method: String) {
        repeat(300) {
            // Each round advances the fake clock by 100 ms, which lets timers such as the
            // end-of-speech timeout fire. There are at most 300 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (dart.any { it.startsWith(method) }) return
            Thread.sleep(10)
        }
        fail("no $method in $dart")
    }

    @Test
    fun registerSetsUpSdkAndRecognizer() {
        register()
        // SdkParams.macId must equal the user_id stored in the library's shared preferences.
        assertEquals(app.getSharedPreferences("sp_hx_recognize_library", 0).getString("user_id", null), SdkParams.macId)
        assertTrue(shadowOf(app).registeredReceivers.any { it.broadcastReceiver is NetworkStatusReceiver })
        val config = RecognizeConfig.getInstance()
        assertFalse(config.isDeleteFileEnabled || config.isPunctuationEnabled)
        assertEquals(60, config.getParameter("key_speech_timeout"))
        assertNotNull(SpeechRecognizer.instance)

        SpeechRecognizer.instance = null
        // A null argument creates no recognizer, and an empty appId starts no service. The replies
        // are "registerVoiceRecordSDK" for the first call and true for the second.
        send("registerVoiceRecordSDK", null)
        assertNull(SpeechRecognizer.instance)
        send("registerVoiceRecordSDK", hashMapOf("appId" to "", "appKey" to "k"))
        assertNull(shadowOf(app).nextStartedService)
        assertEquals(listOf<Any?>("registerVoiceRecordSDK", true), replies)
    }

    @Test
    fun startRecordsAndAnswersWithServerResult() {
        register()
        // A wav file left in the record directory must be deleted when the next recording starts.
        val old = File(RecognizeConfig.getInstance().getFilePath(app), "old.wav").apply { writeText("x") }
        start()
        waitFor("voiceRecognitionResult")
        val wav = File(old.parent, "record.wav")
        assertFalse(old.exists())
        assertEquals("u1", RecognizeConfig.getInstance().getUserId())
        assertEquals(listOf<Any?>(true), replies)
        // Ten voiced reads followed by silence give a start of speech, then the end-of-speech
        // timeout, then a final result equal to record.wav's length less 44. Ontime partials are
        // filtered out because their number depends on timing.
        assertEquals(listOf("voiceRecognitionOnStartOfSpeech {}", "voiceRecognitionEndOfSpeechTimeout {}",
            "voiceRecognitionResult {result=${wav.length() - 44}}"), dart.filter { !it.contains("Ontime") })
        assertTrue(dart.any { it.startsWith("voiceRecognitionOntimeResult {result=") })
    }

    @Test
    fun stopAndCancelEndRecordingAndReleaseWakeLock() {
        register()
        // 1000 voiced reads keep speech going, so the recording is still running when the stop
        // arrives.
        voiced = 1000
        start()
        waitFor("voiceRecognitionOnStartOfSpeech")
        assertTrue(screenKeptOn())
        send("stopVoiceRecord", null)
        send("cancelVoiceRecord", null)
        // The start event is already present, so this returns after a single 100 ms idle that lets
        // the stop and cancel settle.
        waitFor("voiceRecognitionOnStartOfSpeech")
        // The three trues answer the start, the stop and the cancel.
        assertEquals(listOf<Any?>(true, true, true), replies)
        assertFalse(screenKeptOn())
        assertEquals(listOf("voiceRecognitionOnStartOfSpeech {}"), dart.filter { !it.contains("Ontime") })
    }

    @Test
    fun microphoneFailureOrRefusalAnswersFalse() {
        register()
        // Every read fails, which leads to an error callback and a false reply to this start.
        voiced = -2000
        start()
        waitFor("voiceRecognitionOccurError {errorMessage=")
        // The second start is refused through answerRecordAudio, so it is also answered false.
        grant = false
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        start()
        assertEquals(listOf<Any?>(false, false), replies)
        assertFalse(screenKeptOn())
    }

    @Test
    fun getVoicePathCopiesFirstWav() {
        // getVoicePath needs no registration.
        val dir = RecognizeConfig.getInstance().getFilePath(app)
        send("getVoicePath", null)
        // With no wav file in the directory, nothing is answered at all.
        assertTrue(replies.isEmpty())
        File(dir, "v.wav").writeText("pcm")
        send("getVoicePath", null)
        // The reply is the path of av.wav, the copy made from the wav file found in the directory.
        assertEquals(listOf<Any?>(File(dir, "av.wav").path), replies)
        assertTrue(File(dir, "av.wav").exists())
    }
}
