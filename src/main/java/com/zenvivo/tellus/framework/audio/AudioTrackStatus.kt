package com.zenvivo.tellus.framework.audio

/**
 * AudioTrack播放器状态
 */
enum class AudioTrackStatus {
    /**
     * 播放中
     */
    MEDIA_STATUS_PLAY,

    /**
     * 已停止
     */
    MEDIA_STATUS_STOP,

    /**
     * 已销毁
     */
    MEDIA_STATUS_DESTROY
}
