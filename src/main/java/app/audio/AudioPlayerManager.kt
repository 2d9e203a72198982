/*
 * Plays one audio file at a time through a single shared MediaPlayer, reporting to whichever
 * caller's key is current. Loading, playing and stopping run as tasks posted to a HandlerThread
 * that starts on first use. MediaPlayer listener calls (prepared, seek complete, completion,
 * error) move playState and report it to the callback stored for currentKey. Calling with a new
 * key first hands control to that key, then tells the old key's callback the state is 2 and drops
 * it. A pending seek position carries a resume point across pause and is used after prepare or on
 * resume.
 */
package app.audio

import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.HandlerThread
import android.support.v4.util.LongSparseArray
import app.lib.common.AppHolder
import app.ui.util.MainThreadPoster
import app.ui.util.Logger
import java.io.FileInputStream
import java.lang.ref.WeakReference

/**
 * 音频播放管理
 */
class AudioPlayerManager private constructor() : MediaPlayer.OnPreparedListener,
                           MediaPlayer.OnCompletionListener,
                           MediaPlayer.OnErrorListener,
                           MediaPlayer.OnSeekCompleteListener,
                           AudioManager.OnAudioFocusChangeListener {

    /**
     * Used both as the log tag and as the HandlerThread name.
     */
    private val TAG: String = AudioPlayerManager::class.java.simpleName

    companion object {
        private var instance: AudioPlayerManager? = null

        /**
         * The second null check inside the lock stops two threads that both passed the first check
         * from each creating an instance.
         */
        fun getInstance(): AudioPlayerManager {
            if (instance == null) {
                synchronized(AudioPlayerManager::class) {
                    if (instance == null) {
                        instance = AudioPlayerManager()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * 媒体播放器
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * 音乐文件路径
     */
    private var currentFilePath: String? = null

    /**
     * 媒体播放器手柄
     */
    private var handlerThread: HandlerThread? = null

    /**
     * 媒体播放器手柄
     */
    private var handler: Handler? = null

    /**
     * 媒体播放器回调集合
     */
    private val callbacks = LongSparseArray<WeakReference<PlayerCallback>>()

    /**
     * registerListener 创建的回调：callbacks 只持有弱引用，这里持有强引用
     */
    private val listeners = LongSparseArray<PlayerCallback>()

    /**
     * 当前回调 key
     */
    private var currentKey: Long = 0
    /**
     * Highest position sent by updateProgress(true). notifyState, switchKey and onError reset it
     * to 0, so forward-only reporting starts over.
     */
    private var lastReportedPosition: Int = 0
    /**
     * -1 means no pending seek. pause and seekTo set it. startPlayback's resume path or onPrepared
     * uses it up, and stop and destroy clear it.
     */
    private var pendingSeekPosition = -1
    /**
     * Files under this directory are opened through a file descriptor in startPlayback instead of
     * being passed to setDataSource as a path.
     */
    private val cacheDir = AppHolder.getApplication().filesDir.absolutePath
    /**
     * Kept so that each start, resume or seek completion can apply it again through setVolume.
     */
    private var volume = 1f

    /**
     * 媒体播放器当前状态：0 播放中，1 暂停，2 空闲，3 出错，7 已销毁
     */
    @Volatile
    private var playState = 2

    /**
     * 播放指定文件
     * @param callbackKey 回调Key
     * @param audio 音乐文件路径
     */
    fun playFile(audio: String?, callbackKey: Long) {
        // switchKey runs the lambda before notifying the old key. Example: currentKey 1, call with
        // key 2. Key 1's callback is captured, loadAndPlay sets currentKey to 2, key 1's callback
        // gets state 2, then entry 1 is removed.
        if (currentKey != callbackKey) {
            switchKey(currentKey) {
                // 加载文件并播放
                loadAndPlay(audio, callbackKey)
            }
        } else {
            loadAndPlay(audio, callbackKey)
        }
    }

    /**
     * 跳转到指定位置播放
     * @param pos 指定位置
     * @param callbackKey 回调Key
     * @param audio 音乐文件路径
     */
    fun seekAndPlay(pos: Int, audio: String?, callbackKey: Long) {
        if (currentKey != callbackKey) {
            switchKey(currentKey) {
                // 加载文件并播放
                playWithKey(callbackKey, pos, audio)
            }
        } else {
            playWithKey(callbackKey, pos, audio)
        }
    }

    /**
     * 快进播放
     * @param step To fast forward amount
     * @param callbackKey 回调Key
     * @param audio 音乐文件路径
     */
    fun fastForward(step: Int, audio: String?, callbackKey: Long) {
        // If there is no player, mediaPlayer!! throws, the exception is logged and nothing is
        // posted. Example: position 10000, step 5000, seek to 15000.
        try {
            val pos = mediaPlayer!!.currentPosition + step
            seekAndPlay(pos, audio, callbackKey)
        } catch (e: Exception) {
            Logger.i("xx", "AudioPlayerManager--fastForward: exception = $e")
        }
    }

    /**
     * 快退播放
     *
     * @param step To rewind amount
     * @param callbackKey 回调Key
     * @param audio 音乐文件路径
     */
    fun rewind(step: Int, audio: String?, callbackKey: Long) {
        try {
            // Example: position 12000, step 5000, seekAndPlay receives 7000.
            val pos = mediaPlayer!!.currentPosition - step
            seekAndPlay(pos, audio, callbackKey)
        } catch (e: Exception) {
            Logger.i("xx", "AudioPlayerManager--fastForward: exception = $e")
        }
    }

    /**
     * 注册回调
     * @param callback 需要注册的对象
     */
    fun registerCallback(key: Long, callback: PlayerCallback?) {
        // The first callback registered for a key is kept. Later ones for the same key are ignored
        // until switchKey removes it or it is collected; one that registerListener set is replaced.
        if ((callbacks.get(key)?.get() == null || listeners.get(key) != null) && callback != null) {
            // Dropping the strong reference lets a callback wrapper made by registerListener be
            // collected once its weak entry is overwritten.
            listeners.remove(key)
            callbacks.append(key, WeakReference(callback))
        }
    }

    /**
     * 停止播放
     */
    fun stop() {
        // Once destroyed, stop is ignored.
        if (playState == 7) {
            return
        }
        // Cleared now so a later load or resume does not seek to an old position.
        pendingSeekPosition = -1
        handler?.post(StopTask(this))
    }

    /**
     * 播放/恢复
     */
    fun replay() {
        // Only a paused player can be resumed.
        if (playState != 1) {
            return
        }
        handler?.post(ReplayTask(this))
    }

    /**
     * 暂停播放
     */
    fun pause() {
        try {
            if (playState != 0) {
                return
            }
            // Removes every queued task on the playback thread, including LoadTask, PlayTask and
            // VolumeTask entries that have not run yet.
            handler?.removeCallbacksAndMessages(null)
            mediaPlayer?.pause()
            if (mediaPlayer == null) {
                AudioFocusManager.abandonAudioFocus(this)
                playState = 1
                notifyState()
            } else {
                // Saving the position lets startPlayback's resume path seek back to it. With no
                // player, both branches otherwise do the same thing.
                pendingSeekPosition = mediaPlayer!!.currentPosition
                AudioFocusManager.abandonAudioFocus(this)
                playState = 1
                notifyState()
            }

        } catch (e: Exception) {
            Logger.i("xx", "AudioPlayerManager--pause: e: " + e)
        }
    }

    /**
     * 释放资源
     */
    fun destroy() {
        // Makes destroy run only once until a later load changes the state.
        if (playState == 7) {
            return
        }
        // The player is released before the looper quits. handlerThread becomes null so that
        // initHandlerThread builds a new thread on the next load.
        release()
        pendingSeekPosition = -1
        handler?.removeCallbacksAndMessages(null)
        handler?.looper?.quit()
        handlerThread = null
        handler = null
        currentFilePath = null
        playState = 7
        notifyState()
        // The current key's callback first sees 7 from notifyState, then 2 from switchKey, and its
        // entry is removed.
        switchKey(currentKey) {}
    }

    /**
     * 注册状态监听，替换该 key 已有的回调。进度和准备完成不再外发，状态只交给 [listener]。
     */
    fun registerListener(key: Long, listener: (Int) -> Unit) {
        // This wrapper forwards only state changes. Prepare and progress calls are dropped.
        val callback = object : PlayerCallback {
            override fun onPrepared(duration: Int) {}
            override fun onProgress(duration: Int, currentPosition: Int) {}
            override fun onStateChanged(playState: Int) = listener(playState)
        }
        // callbacks holds only a weak reference, so this strong entry keeps the wrapper alive.
        listeners.put(key, callback)
        callbacks.put(key, WeakReference(callback))
    }

    /**
     * Returns null when currentKey has no entry or its callback has been collected.
     */
    fun getCallback(): PlayerCallback? {
        val ref = callbacks.get(currentKey)
        return ref?.get()
    }

    private fun notifyState() {
        getCallback()?.onStateChanged(playState)
        lastReportedPosition = 0
    }

    /**
     * 加载并播放音乐
     * @param audio 音乐文件路径
     */
    private fun loadAndPlay(audio: String?, key: Long) {
        // Set before posting so every report produced by this load goes to the new key.
        currentKey = key
        // A position kept for resuming another file does not apply to this one.
        if (audio != currentFilePath) pendingSeekPosition = -1
        // Needed on every load because destroy clears the thread.
        initHandlerThread()
        handler?.post(LoadTask(this, audio))
    }

    /**
     * 切换Key
     * @param from key of old callback
     * @param callback 回调函数
     */
    fun switchKey(from: Long, callback: () -> Unit) {
        // Captured before callback() runs, because the lambda usually changes currentKey to the
        // new key.
        val oldCallback = callbacks.get(from)
        val tag = oldCallback?.get()
        callback()
        tag?.onStateChanged(2)
        callbacks.remove(from)
        lastReportedPosition = 0
    }

    /**
     * start handler and looper
     */
    private fun initHandlerThread() {
        // Creates the thread and its Handler lazily. This runs from loadAndPlay and playWithKey.
        if (handlerThread == null) {
            handlerThread = HandlerThread(TAG)
            handlerThread!!.start()
            handler = Handler(handlerThread!!.looper)
        }
    }

    /**
     * 播放音乐
     */
    fun startPlayback(audio: String?) {
        // The resume path runs only for a paused player on the same path. Any other case resets or
        // creates the player and prepares it again.
        val isSamePath = currentFilePath == audio
        try {
            // Resume path: the same file is paused, so the existing player restarts without
            // reloading. The pending position is used up by this seek.
            if (playState == 1 && isSamePath) {
                AudioFocusManager.requestFocus(this)
                mediaPlayer?.start()
                if (pendingSeekPosition != -1) {
                    mediaPlayer?.seekTo(pendingSeekPosition)
                    pendingSeekPosition = -1
                }
                // The player is playing again here, so setVolume posts a VolumeTask.
                setVolume(volume)
                playState = 0
                notifyState()
                MainThreadPoster.post(ResumeTask(this))
            } else {
                // reset returns an existing player to the idle state, so setDataSource is accepted
                // again.
                if (mediaPlayer == null) {
                    mediaPlayer = MediaPlayer()
                } else {
                    mediaPlayer?.reset()
                }
                mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
                mediaPlayer?.setOnPreparedListener(this)
                mediaPlayer?.setOnErrorListener(this)
                mediaPlayer?.setOnSeekCompleteListener(this)
                mediaPlayer?.setOnCompletionListener(this)

                if (audio?.startsWith(cacheDir) == true) {
                    // 文件没在sd
                    // MediaPlayer does not need the descriptor once setDataSource returns, so the
                    // stream is closed immediately, also when setDataSource throws.
                    FileInputStream(audio).use { fis -> mediaPlayer?.setDataSource(fis.fd) }
                } else {
                    mediaPlayer?.setDataSource(audio)
                }
                // prepareAsync returns at once, and onPrepared continues the sequence.
                // currentFilePath is only updated if setDataSource did not throw.
                mediaPlayer?.prepareAsync()
                currentFilePath = audio
            }
        } catch (e: Exception) {
            // Any failure is logged only. playState and the callback are left unchanged.
            e.printStackTrace()
            Logger.i("xx", "AudioPlayerManager--playing: exception = $e")
        }

    }

    /**
     * 更新播放进度
     * @param isNeedEnsureProgressed 布尔类型，判断是seek的更新还是时钟的更新。seek的更新回调应该必须是前进的
     */
    fun updateProgress(isNeedEnsureProgressed:Boolean = false) {
        try {
            // Progress is reported only while playing (state 0).
            if (mediaPlayer == null || playState != 0) {
                return
            }
            val currentPosition = mediaPlayer!!.currentPosition
            // Example: last reported 1200. A reading of 1150 after a seek back is skipped, while
            // 1250 is reported and stored.
            if (isNeedEnsureProgressed) {
                if (currentPosition > lastReportedPosition) {
                    getCallback()?.onProgress(mediaPlayer!!.duration, currentPosition)
                    lastReportedPosition = currentPosition
                }
            } else {
                // Clock updates always report and leave lastReportedPosition unchanged.
                getCallback()?.onProgress(mediaPlayer!!.duration, currentPosition)
            }
            // Each call that passes the guard hands a new ProgressTask to MainThreadPoster with a
            // 50 ms delay.
            MainThreadPoster.postDelayed(ProgressTask(this), 50L)
        } catch (e: Exception) {
            Logger.e(TAG, "updatingCurrentDuration error")
        }

    }

    /**
     * 设置播放文件
     *
     * @param time 跳转位置
     * @param audio 音乐文件地址
     * @param key for callback
     */
    fun playWithKey(key: Long, time: Int, audio: String?) {
        // Unlike loadAndPlay, this keeps pendingSeekPosition and gives PlayTask the target time.
        currentKey = key
        initHandlerThread()
        handler?.post(PlayTask(this, time, audio))
    }

    /**
     * Seek to specified time position.
     * If not playing, the position is stored and [audio] is played.
     */
    fun seekTo(time: Int, audio: String?) {
        // While playing, the seek goes straight to the player and onSeekComplete reports state 0.
        // Otherwise the time is stored and startPlayback either seeks right after resuming or
        // leaves the seek to onPrepared.
        if (playState == 0) {
            mediaPlayer?.seekTo(time)
        } else {
            pendingSeekPosition = time
            startPlayback(audio)
        }
    }

    /**
     * Sets the volume. The value is stored; while playing, the change is also posted to the
     * handler.
     */
    fun setVolume(volume: Float) {
        try {
            if (mediaPlayer == null) {
                this.volume = volume
            } else {
                // isPlaying can throw IllegalStateException in some player states. That case is
                // caught below, after which the stored volume may not have been updated.
                if (mediaPlayer!!.isPlaying) {
                    // Stored now too: pause drops a VolumeTask that has not run yet.
                    this.volume = volume
                    handler?.post(VolumeTask(this, volume))
                } else {
                    this.volume = volume
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, e.toString())
        }

    }

    /**
     * 设置播放器音量，由 VolumeTask 在播放线程执行
     */
    internal fun applyVolume(volume: Float) {
        // The same gain is applied to the left and right channels.
        this.volume = volume
        mediaPlayer?.setVolume(volume, volume)
    }

    fun release() {
        try {
            AudioFocusManager.abandonAudioFocus(this)
            // stop is called only from the playing or paused state.
            if (mediaPlayer != null && (playState == 0 || playState == 1)) {
                mediaPlayer?.stop()
            }
            mediaPlayer?.release()
            // Set to null so the next startPlayback creates a new player.
            mediaPlayer = null
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun resetIfIdle() {
        // Does nothing when the player is already idle or destroyed. Otherwise it releases the
        // player, reports 2 and forgets the path.
        if (playState != 2 && playState != 7) {
            release()
            playState = 2
            notifyState()
            currentFilePath = null
        }
    }

    /*************************************************************************************************************
     * callback
     ***********************************************************************************************************/

    override fun onPrepared(mp: MediaPlayer?) {
        AudioFocusManager.requestFocus(this)
        // If a seek is pending, playback starts in onSeekComplete. Example: seekTo(30000, path)
        // while idle stores 30000, the file loads, this seeks to 30000 and clears it, and
        // onSeekComplete starts playback and reports 0.
        if (pendingSeekPosition != -1) {
            mp?.seekTo(pendingSeekPosition)
            pendingSeekPosition = -1
        } else {
            mp?.start()
            setVolume(volume)
            playState = 0
            notifyState()
            MainThreadPoster.post(PreparedTask(this))
        }

        // On both paths, the duration is reported after any state notification.
        getCallback()?.onPrepared(mp!!.duration)
    }

    override fun onCompletion(mp: MediaPlayer?) {
        try {
            // Drops queued playback-thread tasks and posts CompletionTask with the duration.
            // resetIfIdle then releases the player and reports state 2.
            handler?.removeCallbacksAndMessages(null)
            MainThreadPoster.post(CompletionTask(this, mp!!.duration))
        } catch (e: Exception) {
            Logger.e(TAG, "onCompletion error!")
        }
        resetIfIdle()
        currentFilePath = null
    }

    override fun onSeekComplete(mp: MediaPlayer?) {
        // Also runs after seeks made while playing, so each seek reports state 0 again.
        mp?.start()
        setVolume(volume)
        playState = 0
        notifyState()
        MainThreadPoster.post(SeekCompleteTask(this))
    }

    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        release()
        // The callback receives 3, but the stored state becomes 2, so the next notifyState reports
        // 2.
        getCallback()?.onStateChanged(3)
        lastReportedPosition = 0
        playState = 2
        return false
    }

    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            // Only a permanent focus loss is handled. Transient losses and ducking are ignored.
            AudioManager.AUDIOFOCUS_LOSS -> destroy()
        }
    }

    /**
     * Null before the first load and after completion, resetIfIdle or destroy.
     */
    fun getCurrentFilePath(): String? {
        return currentFilePath
    }

    /**
     * Audio player callback for user interface updated.
     */
    interface PlayerCallback {
        fun onPrepared(duration: Int)
        fun onProgress(duration: Int, currentPosition: Int)
        fun onStateChanged(playState: Int)
    }

}
