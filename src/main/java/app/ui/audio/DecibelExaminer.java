/*
 * Measures microphone loudness. prepare builds a 16 kHz mono 16-bit AudioRecord, start begins
 * recording, each isValid call reads the samples that are available and stores their level, and
 * currentDecibel returns the last stored level. stop releases the recorder, and prepare calls it
 * first, so preparing again replaces the old recorder.
 */
package app.ui.audio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * 麦克风分贝检测
 */
public class DecibelExaminer {
    private static final int SAMPLE_RATE = 16000;

    private final Context context;
    private AudioRecord audioRecord;
    private short[] buffer;
    /**
     * Kept from the last successful read; a failed or empty read leaves it unchanged.
     */
    private double decibel;

    public DecibelExaminer(Context context) {
        this.context = context;
    }

    /**
     * 准备录音
     *
     * @param bufferSize 录音缓冲大小（字节）
     */
    public void prepare(int bufferSize) {
        stop();
        // Without the permission the recorder stays unset and no reading is ever valid.
        if (context == null || context.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // Never below the platform minimum: asking for 1024 bytes when the minimum is 1280 gives
        // 1280.
        int size = Math.max(bufferSize, minSize);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        // A recorder the platform could not set up is released at once and not kept, so start and
        // isValid then do nothing.
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return;
        }
        audioRecord = record;
        // Two bytes per 16-bit sample, so 4096 bytes give 2048 samples.
        buffer = new short[size / 2];
    }

    /**
     * 开始录音
     */
    public void start() {
        // Does nothing if prepare failed or was never called.
        if (audioRecord != null) {
            audioRecord.startRecording();
        }
    }

    /**
     * 停止录音并释放麦克风
     */
    public void stop() {
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * 读取麦克风此刻已录下的数据，读到数据时本次分贝有效
     *
     * @return 是否有有效的分贝值
     */
    public boolean isValid() {
        if (audioRecord == null || audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            return false;
        }
        // Non-blocking: takes what came in since the last reading without holding up the caller.
        int read = audioRecord.read(buffer, 0, buffer.length, AudioRecord.READ_NON_BLOCKING);
        if (read <= 0) {
            return false;
        }
        double sum = 0;
        for (int i = 0; i < read; i++) {
            sum += (double) buffer[i] * buffer[i];
        }
        // 10 * log10 of the mean square: full scale is about 90 dB, silence 0.
        decibel = sum > 0 ? 10 * Math.log10(sum / read) : 0;
        return true;
    }

    /**
     * @return 最近一次有效读取的分贝值
     */
    public double currentDecibel() {
        return decibel;
    }
}
