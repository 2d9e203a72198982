/*
 * Runnable wrappers that each forward to one AudioPlayerManager method, so the manager's work can
 * be posted to a thread as a task object. Each task holds only the manager and the arguments
 * captured when it was made. Their order of execution is the order in which they are posted to
 * that thread.
 */
package app.audio

/**
 * AudioPlayerManager 的任务：每个任务只调用一次管理器。
 * Load/Play/Stop/Replay/Volume run on the player's handler thread; Prepared/Resume/SeekComplete/
 * Progress/Completion are posted to the main thread.
 */

/**
 * 加载文件并播放
 */
class LoadTask(private val manager: AudioPlayerManager, private val audio: String?) : Runnable {
    override fun run() {
        manager.startPlayback(audio)
    }
}

/**
 * 跳转到指定位置播放
 */
class PlayTask(private val manager: AudioPlayerManager, private val time: Int, private val audio: String?) : Runnable {
    override fun run() {
        // Both the position and the file go to seekTo as they were captured when the task was
        // made.
        manager.seekTo(time, audio)
    }
}

/**
 * 停止播放，播放器回到空闲状态
 */
class StopTask(private val manager: AudioPlayerManager) : Runnable {
    override fun run() {
        manager.resetIfIdle()
    }
}

/**
 * 恢复播放：暂停中的当前文件经 startPlayback 重新开始
 */
class ReplayTask(private val manager: AudioPlayerManager) : Runnable {
    override fun run() {
        // The path is read when the task runs, not when it is created, so it restarts whatever
        // file is current at that moment.
        manager.startPlayback(manager.getCurrentFilePath())
    }
}

/**
 * 设置播放中的音量
 */
class VolumeTask(private val manager: AudioPlayerManager, private val volume: Float) : Runnable {
    override fun run() {
        manager.applyVolume(volume)
    }
}

/**
 * 准备完成并开始播放后，启动进度更新
 */
class PreparedTask(private val manager: AudioPlayerManager) : Runnable {
    override fun run() {
        manager.updateProgress()
    }
}

/**
 * 恢复播放后，启动进度更新
 */
class ResumeTask(private val manager: AudioPlayerManager) : Runnable {
    override fun run() {
        manager.updateProgress()
    }
}

/**
 * 跳转完成后更新进度。Seek updates only move forward.
 */
class SeekCompleteTask(private val manager: AudioPlayerManager) : Runnable {
    override fun run() {
        // Passes true to updateProgress, unlike PreparedTask, ResumeTask and ProgressTask, which
        // use its default.
        manager.updateProgress(true)
    }
}

/**
 * 定时进度更新，updateProgress 会再次投递自己
 */
class ProgressTask(private val manager: AudioPlayerManager) : Runnable {
    override fun run() {
        manager.updateProgress()
    }
}

/**
 * 播放结束：把进度报到终点
 */
class CompletionTask(private val manager: AudioPlayerManager, private val duration: Int) : Runnable {
    override fun run() {
        // With no callback set nothing is reported; otherwise position and total both equal
        // duration, e.g. (30000, 30000) for a duration of 30000.
        manager.getCallback()?.onProgress(duration, duration)
    }
}
