/*
 * Requests and releases long-term music-stream audio focus through the platform AudioManager,
 * using its deprecated listener-based calls.
 */
package app.audio

import android.content.Context
import android.media.AudioManager
import app.lib.common.AppHolder

/**
 * 音频焦点管理
 */
object AudioFocusManager {

    /**
     * Looked up from the application on every access, so AppHolder must be set before either call.
     */
    private val audioManager: AudioManager
        get() = AppHolder.getApplication().getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * 申请音乐流的长期焦点。另一个播放方拿走焦点时，[listener] 收到 AUDIOFOCUS_LOSS。
     * @return 是否获得焦点
     */
    @Suppress("DEPRECATION")
    fun requestFocus(listener: AudioManager.OnAudioFocusChangeListener): Boolean {
        return audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    /**
     * 释放 [listener] 申请的焦点
     */
    @Suppress("DEPRECATION")
    fun abandonAudioFocus(listener: AudioManager.OnAudioFocusChangeListener) {
        // Needs the same listener object that was passed to requestFocus, since focus is released
        // per listener.
        audioManager.abandonAudioFocus(listener)
    }
}
