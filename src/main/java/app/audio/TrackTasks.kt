/*
 * Runnable wrappers for AudioTrackPlayerManager's start, stop and write steps, each capturing its
 * arguments so they can be queued and run later in post order.
 */
package app.audio

import java.nio.ByteBuffer

/**
 * AudioTrackPlayerManager 的任务，在播放线程按投递顺序执行，每个任务只调用一次管理器。
 */

/**
 * 开始播放
 */
class StartTask(private val manager: AudioTrackPlayerManager) : Runnable {
    override fun run() {
        manager.startTrack()
    }
}

/**
 * 停止播放
 */
class TrackStopTask(private val manager: AudioTrackPlayerManager) : Runnable {
    override fun run() {
        manager.stopTrack()
    }
}

/**
 * 写入一段PCM数据
 */
class WriteTask(private val manager: AudioTrackPlayerManager, private val byteBuffer: ByteBuffer?) : Runnable {
    override fun run() {
        // The buffer, possibly null, is handed over as captured; the task does not copy it.
        manager.writeTrack(byteBuffer)
    }
}
