/*
 * Plays raw PCM data through one streaming AudioTrack at 8000 Hz, stereo, 16-bit. The first play
 * call creates the track and a HandlerThread. Start, stop and write requests are then posted to
 * that thread, so buffers are written in the order they were posted and behind any earlier start.
 * Status changes go to mCallback. destroy releases the track and quits the thread, and a later
 * play builds both again.
 */
package app.audio

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Handler
import android.os.HandlerThread
import app.ui.util.Logger
import com.zenvivo.tellus.framework.audio.AudioTrackStatus
import java.nio.ByteBuffer

/**
 * 系统AudioTrack播放器
 */
class AudioTrackPlayerManager private constructor() : AudioManager.OnAudioFocusChangeListener {

    private val TAG: String = AudioTrackPlayerManager::class.java.simpleName

    private var mHandlerThread: HandlerThread? = null

    private var mHandler: Handler? = null

    private var mCallback: AudioTrackCallback? = null

    private var audioTrack: AudioTrack? = null

    private val sampleRate = 8000

    private val channelConfig = AudioFormat.CHANNEL_OUT_STEREO

    private val audioFormat = AudioFormat.ENCODING_PCM_16BIT

    private var minBufferSize: Int = 0

    /**
     * AudioTrack的状态
     */
    @Volatile
    private var status = AudioTrackStatus.MEDIA_STATUS_DESTROY

    companion object {
        /**
         * The default lazy initializer is synchronized, so only one instance is ever created.
         */
        val instance: AudioTrackPlayerManager by lazy {
            AudioTrackPlayerManager()
        }
    }

    /**
     * 播放
     */
    fun play() {
        // The track exists only after the first play or after play following destroy. Until then
        // mHandler is null and stop and write requests are dropped.
        if (audioTrack == null) {
            createAudioTrack()
        }
        mHandler?.post(StartTask(this))
    }

    /**
     * 停止
     */
    fun stop() {
        mHandler?.post(TrackStopTask(this))
    }

    /**
     * 销毁
     */
    fun destroy() {
        // The track is released on the caller's thread while tasks may still be queued. startTrack
        // catches the resulting IllegalStateException. mHandlerThread becomes null so that
        // createAudioTrack starts a fresh thread.
        audioTrack?.release()
        audioTrack = null
        mHandlerThread = null
        status = AudioTrackStatus.MEDIA_STATUS_DESTROY
        mCallback?.onStatusChanged(status)
        mHandler?.removeCallbacksAndMessages(null)
        mHandler?.looper?.quit()
        mHandler = null
    }

    /**
     * 失去AudioFocus时销毁
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> destroy()
        }
    }

    /**
     * 初始化HandlerThread
     */
    private fun initHandlerThread() {
        if (mHandlerThread == null) {
            mHandlerThread = HandlerThread(TAG)
            mHandlerThread!!.start()
            mHandler = Handler(mHandlerThread!!.looper)
        }
    }

    /**
     * 创建AudioTrack
     */
    private fun createAudioTrack() {
        // The buffer is the smallest size the device reports for this rate, channel layout and
        // encoding.
        minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat)
        audioTrack = AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                channelConfig, audioFormat, minBufferSize, AudioTrack.MODE_STREAM)
        initHandlerThread()
    }

    /**
     * 播放PCM数据
     */
    @Synchronized
    fun write(byteBuffer: ByteBuffer?) {
        // @Synchronized serializes posting from several threads. The write itself runs later on
        // the playback thread.
        mHandler?.post(WriteTask(this, byteBuffer))
    }

    /**
     * 开始播放，由 StartTask 在播放线程执行
     */
    internal fun startTrack() {
        val track = audioTrack ?: return
        try {
            AudioFocusManager.requestFocus(this)
            track.play()
            status = AudioTrackStatus.MEDIA_STATUS_PLAY
            mCallback?.onStatusChanged(status)
        } catch (e: IllegalStateException) {
            // The track was released by destroy() meanwhile, or never initialized.
            Logger.e(TAG, "startTrack error: $e")
        }
    }

    /**
     * 停止播放，由 TrackStopTask 在播放线程执行
     */
    internal fun stopTrack() {
        val track = audioTrack ?: return
        try {
            track.stop()
            // Focus is abandoned only after stop succeeds.
            AudioFocusManager.abandonAudioFocus(this)
            status = AudioTrackStatus.MEDIA_STATUS_STOP
            mCallback?.onStatusChanged(status)
        } catch (e: IllegalStateException) {
            Logger.e(TAG, "stopTrack error: $e")
        }
    }

    /**
     * 写入PCM数据，由 WriteTask 在播放线程执行；阻塞到整段写完
     */
    internal fun writeTrack(byteBuffer: ByteBuffer?) {
        val track = audioTrack ?: return
        if (byteBuffer == null) {
            return
        }
        // WRITE_BLOCKING waits until all remaining bytes are accepted. The buffer position
        // advances by the bytes written, and a negative result is an error code.
        val written = track.write(byteBuffer, byteBuffer.remaining(), AudioTrack.WRITE_BLOCKING)
        if (written < 0) {
            Logger.e(TAG, "write error: $written")
        }
    }

    /**
     * 系统播放器回调接口
     */
    interface AudioTrackCallback {
        fun onStatusChanged(status: AudioTrackStatus)
    }
}
