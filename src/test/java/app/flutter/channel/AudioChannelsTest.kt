/*
 * Drives the audio method channels of a Robolectric-built MainActivity the way Flutter would, and
 * checks what comes back. send delivers a method call on a channel and records the reply in
 * replies. The handler set by listen records each call to Dart on AudioMethodChannel in dart, and
 * players keeps every shadow MediaPlayer created. await runs the main looper until a condition
 * holds, so the order of states, positions and replies can be asserted even though the media work
 * is posted. setUp gives each test a fresh AudioPlayerManager and fixed media info, and tearDown
 * destroys the activity.
 */
package app.flutter.channel

import android.media.AudioTrack
import android.media.MediaPlayer
import android.os.Looper.getMainLooper
import app.audio.AudioPlayerManager
import app.flutter.FlutterHolder
import com.zenvivo.tellus.MainActivity
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterView
import java.io.File
import java.lang.ref.WeakReference
import java.time.Duration
import java.util.Base64
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class AudioChannelsTest {
    /**
     * Method name and arguments of every call to Dart on AudioMethodChannel, in order.
     */
    private val dart = mutableListOf<Pair<String, Any?>>()
    /**
     * One entry per send: the success result, the error code, or null when the method is not
     * implemented.
     */
    private val replies = mutableListOf<Any?>()
    private val players = mutableListOf<ShadowMediaPlayer>()
    /**
     * Lazy, so setUp builds the activity only after the manager and shadows are reset.
     */
    private val activity = lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }
    /**
     * The only source given a preparation delay of -1, so its player stays preparing until a test
     * fires an error.
     */
    private val missing = "http://localhost/none.mp3"

    @Before
    fun setUp() {
        // Statics outlive a test: start each with a new manager bound to this test's files dir.
        AudioPlayerManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Every source reports a duration of 3000 ms, which is the value notifyInitialized
        // carries.
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(3000, if (it == DataSource.toDataSource(missing)) -1 else 0) }
        // Collects each shadow player as it is created; players.last() is the newest.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        activity.value
        listen()
    }

    @After
    fun tearDown() {
        // MainActivity leaves the process-wide EventBus only when destroyed.
        if (!activity.value.get().isDestroyed) activity.value.destroy()
    }

    private fun listen() {
        // Replaces any earlier handler on the view FlutterHolder holds now, so it must be set
        // again after a new MainActivity is built.
        FlutterHolder.flutterView!!.dartHandler = FlutterView.DartHandler { ch, m, a -> if (ch == "AudioMethodChannel") dart += m to a }
    }

    /**
     * Sends a call as Dart would, so assertions on replies show whether every call was answered
     * with true.
     */
    private fun send(channel: String, method: String, args: Any?) =
        FlutterHolder.flutterView!!.send(channel, method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { replies += result }
            override fun error(code: String?, msg: String?, details: Any?) { replies += code }
            override fun notImplemented() { replies += null }
        })

    private fun audio(method: String, args: Any? = null) = send("AudioMethodChannel", method, args)

    private fun await(cond: () -> Boolean) {
        // Up to 500 rounds of idling the main looper, checking and sleeping 10 ms, about 5 s in
        // all before failing; idling comes first so main-thread work posted by other threads runs
        // before each check.
        repeat(500) { shadowOf(getMainLooper()).idle(); if (cond()) return; Thread.sleep(10) }
        fail("timed out: $dart")
    }

    private fun states() = dart.filter { it.first == "notifyStateChanged" }.map { it.second }

    /**
     * Returns currentDuration from the latest notifyCurrentDuration; it throws when none has been
     * sent yet.
     */
    private fun position() = (dart.last { it.first == "notifyCurrentDuration" }.second as Map<*, *>)["currentDuration"] as Int

    @Test
    fun playPauseResumeSeekResetDestroy() {
        val file = File(activity.value.get().filesDir, "a.mp3").apply { writeBytes(ByteArray(64)) }
        audio("play", hashMapOf("audioPath" to file.path))
        // Playing reports state 0 and the 3000 ms duration.
        await { states() == listOf(0) && dart.contains("notifyInitialized" to 3000) }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500))
        // After 500 ms of main-looper time, the latest call to Dart carries the path, the duration
        // and a position of 500.
        assertEquals(mapOf("audioUrl" to file.path, "duration" to 3000, "currentDuration" to 500),
            dart.last().second)
        audio("pause")
        await { states().last() == 1 }
        audio("resume")
        // Resume adds two 0 states after the 1 from pause.
        await { states() == listOf(0, 1, 0, 0) }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200))
        // 700 is the 500 reached before pausing plus 200 after resuming, so the pause kept its
        // place.
        assertEquals(700, position())
        audio("fastForward", hashMapOf("audioPath" to file.path, "mill" to 1000))
        // A 1000 ms fast forward from 700 lands at 1700 or later.
        await { position() >= 1700 }
        audio("seekToDuration", hashMapOf("audioPath" to file.path, "duration" to 2500))
        await { position() >= 2500 }
        audio("reset")
        // reset reports 2, and destroy below reports 7.
        await { states().last() == 2 }
        audio("destroy")
        await { states().contains(7) }
        // An unknown method and a play with non-map arguments are still answered, both with true.
        audio("unknown")
        audio("play", "not a map")
        // Nine calls, each answered with true.
        assertTrue(replies.size == 9 && replies.all { it == true })
    }

    @Test
    fun anotherFilePlayedAfterPauseStartsAtItsBeginning() {
        val dir = activity.value.get().filesDir
        audio("play", hashMapOf("audioPath" to File(dir, "a.mp3").apply { writeBytes(ByteArray(64)) }.path))
        await { states() == listOf(0) }
        // a.mp3 is paused 1000 ms in.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000))
        audio("pause")
        await { states().last() == 1 }
        audio("play", hashMapOf("audioPath" to File(dir, "b.mp3").apply { writeBytes(ByteArray(64)) }.path))
        await { states() == listOf(0, 1, 0) }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
        // b.mp3 starts from 0: 100 ms after play the position is 100, not 1100.
        assertEquals(100, position())
    }

    // Registers a callback that nothing else holds, as a screen that is gone leaves it.
    private fun registerUnheldCallback(key: Long): WeakReference<*> {
        // Made inside this function so no local of the test keeps it reachable; only the weak
        // reference is returned.
        val gone = callback {}
        AudioPlayerManager.getInstance().registerCallback(key, gone)
        return WeakReference(gone)
    }

    /**
     * A callback that passes only state changes on to onState.
     */
    private fun callback(onState: (Int) -> Unit) = object : AudioPlayerManager.PlayerCallback {
        override fun onPrepared(duration: Int) {}
        override fun onProgress(duration: Int, currentPosition: Int) {}
        override fun onStateChanged(playState: Int) = onState(playState)
    }

    @Test
    fun collectedCallbackGivesWayToANewOneForItsKey() {
        val gone = registerUnheldCallback(5L)
        // Runs the collector up to 100 times, until the first callback is gone.
        repeat(100) { if (gone.get() != null) { System.gc(); Thread.sleep(10) } }
        val states = mutableListOf<Int>()
        val screen = callback { states += it }
        AudioPlayerManager.getInstance().registerCallback(5L, screen)
        AudioPlayerManager.getInstance().playFile(File(activity.value.get().filesDir, "c.mp3").apply { writeBytes(ByteArray(64)) }.path, 5L)
        // A new callback registered under the same key 5 receives state 0 when key 5 plays.
        await { states == listOf(0) }
    }

    @Test
    fun missingFileGivesErrorStateAndNewKeyEndsOldOne() {
        audio("play", hashMapOf("audioPath" to missing))
        // The missing source never finishes preparing, so the test waits for PREPARING before
        // firing the error.
        await { players.lastOrNull()?.state == ShadowMediaPlayer.State.PREPARING }
        players.last().handler.post { players.last().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO) }
        // The error fired on the player's handler reaches Dart as state 3.
        await { states() == listOf(3) }
        AudioPlayerManager.getInstance().playFile(missing, 2L)
        // Playing under another key, 2, ends the earlier play, which Dart sees as state 2.
        await { states() == listOf(3, 2) }
    }

    @Test
    fun releaseOnDestroyKeepsLaterStatesFromFlutter() {
        audio("play", hashMapOf("audioPath" to missing))
        await { players.lastOrNull()?.state == ShadowMediaPlayer.State.PREPARING }
        // Destroyed while the player is still preparing.
        activity.value.destroy()
        Thread.sleep(50)
        shadowOf(getMainLooper()).idle()
        // No state reached Dart, and the player was released to END.
        assertEquals(emptyList<Any>(), dart)
        assertEquals(ShadowMediaPlayer.State.END, players.last().state)
    }

    @Test
    fun audioReachesFlutterAfterMainActivityComesBack() {
        activity.value.destroy() // nothing played yet
        val again = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The new activity's view needs the Dart handler again.
        listen()
        audio("play", hashMapOf("audioPath" to File(again.get().filesDir, "a.mp3").apply { writeBytes(ByteArray(64)) }.path))
        await { dart.contains("notifyInitialized" to 3000) }
        // Destroyed here because tearDown destroys only the first activity.
        again.destroy()
    }

    @Test
    fun trackPlaysWritesInOrderAndDropsWritesOutsideIt() {
        val track = "AudioTrackMethodChannel"
        // Wraps bytes as Base64 under bytesEncode, the argument form that write expects.
        fun pcm(vararg b: Byte) = hashMapOf("bytesEncode" to Base64.getEncoder().encodeToString(b))
        val written = mutableListOf<Byte>()
        var last: AudioTrack? = null
        // Records the bytes written to any AudioTrack and the last track written to, under the
        // lock of written that the waits also take.
        ShadowAudioTrack.addAudioDataListener { t, bytes, _ -> synchronized(written) { last = t; written += bytes.toList() } }
        // Written before play, so it must not reach the track.
        send(track, "write", pcm(9))
        send(track, "play", null)
        send(track, "write", pcm(1, 2))
        send(track, "write", pcm(3, 4))
        await { synchronized(written) { written.size == 4 } }
        // Only the bytes sent after play, in send order.
        assertEquals(listOf<Byte>(1, 2, 3, 4), written)
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, last!!.playState)
        send(track, "reset", null)
        // reset stops the track.
        await { last!!.playState == AudioTrack.PLAYSTATE_STOPPED }
        send(track, "destroy", null)
        // destroy releases the track, and this later write is dropped.
        send(track, "write", pcm(5))
        Thread.sleep(50)
        assertEquals(AudioTrack.STATE_UNINITIALIZED, last!!.state)
        assertEquals(4, written.size)
        // All seven calls were answered with true.
        assertEquals(List<Any?>(7) { true }, replies)
    }
}
