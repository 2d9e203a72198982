/*
 * Checks whether the microphone really records by opening a 16 kHz mono 16-bit recorder, starting
 * it and reading one buffer.
 */
package app.ui.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * @Description 录音是否可用（6.0 以下系统没有运行时权限，只能实际录一下来判断）
 */
public final class RecordConfig {

    public static final int SAMPLE_RATE = 16000;

    /**
     * Opens the microphone, starts recording and reads one buffer; any failure on the way means
     * recording is off (denied by the ROM or the microphone is busy).
     */
    public static boolean isRecordEnabled() {
        // getMinBufferSize reports errors as negative codes, so a non-positive size means this
        // format is not supported.
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            return false;
        }
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return false;
            }
            byte[] buffer = new byte[bufferSize];
            // The size is in bytes: a 1280-byte buffer, for example, holds 640 samples, which is
            // 40 ms at 16 kHz, and any positive count shows that audio arrived.
            return record.read(buffer, 0, bufferSize) > 0;
        } catch (Exception e) {
            return false;
        } finally {
            // Runs on every return path; stop throws IllegalStateException on a recorder that
            // never initialized, so that failure is swallowed and release still runs.
            if (record != null) {
                try {
                    record.stop();
                } catch (Exception ignored) {
                }
                record.release();
            }
        }
    }
}
