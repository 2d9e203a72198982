/*
 * Records one spoken sentence and uploads it with its read-aloud text. start checks readiness,
 * opens the recorder and hands it to a capture thread, which appends PCM to a shared buffer and
 * detects speech by loudness. finish, cancel and submitText stop that thread by clearing
 * captureThread, then wait for it. submitText takes the buffer and uploads it on a single worker
 * thread. Callbacks are posted to the main thread and use whatever callback is set when they run.
 */
package app.voice;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.voice.config.VoiceSdkSettings;
import app.voice.model.VoiceTextData;
import app.voice.net.CollectService;

/**
 * 语音采集器：录下一句话，连同朗读文本提交到采集服务端
 */
public class VoiceCollector {
    public static final int ERROR_NOT_READY = 1001;
    public static final int ERROR_RECORDER = 1002;
    public static final int ERROR_PERMISSION = 1003;

    private static final int SAMPLE_RATE = 16000;
    // 100 ms of 16-bit mono audio per read.
    private static final int FRAME_SAMPLES = SAMPLE_RATE / 10;
    /**
     * Threshold for decibel(): 50 dB is a mean square of 100000, an RMS of about 316 against the
     * 16-bit peak of 32767.
     */
    private static final double SPEECH_DECIBEL = 50;
    // 1.5 s of quiet after speech ends the sentence; a sentence is at most 60 s.
    private static final int END_SILENCE_FRAMES = 15;
    private static final int MAX_FRAMES = 600;

    private static VoiceCollector instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so uploads run one at a time in call order.
     */
    private final ExecutorService uploader = Executors.newSingleThreadExecutor();
    /**
     * The capture thread writes to it while other threads read or clear it; each
     * ByteArrayOutputStream call is synchronized.
     */
    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    private volatile VoiceCollectCallback callback;
    // The thread recording now; null when not recording.
    private volatile Thread captureThread;

    private VoiceCollector(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    /**
     * 获取语音采集器，只保留一个实例
     *
     * @param context 应用上下文
     * @return 语音采集器
     */
    public static synchronized VoiceCollector getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceCollector(context);
        }
        return instance;
    }

    /**
     * 设置采集回调
     */
    public void setCallback(VoiceCollectCallback callback) {
        this.callback = callback;
    }

    /**
     * 开始录制一句话，之前录下的语音被丢弃
     */
    public synchronized void start() {
        if (captureThread != null) {
            return;
        }
        if (!VoiceSdk.isInitialized() || !VoiceSdkSettings.isEnabled()) {
            postError(ERROR_NOT_READY, "voice sdk is not initialized or not enabled");
            return;
        }
        if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            postError(ERROR_PERMISSION, "no RECORD_AUDIO permission");
            return;
        }
        audio.reset();
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // At least one 100 ms frame: 1600 samples at 2 bytes each is 3200 bytes.
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(minSize, FRAME_SAMPLES * 2));
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            postError(ERROR_RECORDER, "microphone is not available");
            return;
        }
        record.startRecording();
        Thread thread = new Thread(() -> capture(record), "voice-collect");
        // Set before the thread starts because readSentence loops only while this equals the
        // running thread; if it were set afterwards, the loop could find null and end at once.
        captureThread = thread;
        thread.start();
    }

    /**
     * 结束录制，录下的语音留给 submitText 提交
     */
    public void finish() {
        stopRecording();
    }

    /**
     * 取消采集：结束录制并丢弃录下的语音
     */
    public void cancel() {
        stopRecording();
        // Cleared after stopRecording has waited for the capture thread, so the last frame is
        // discarded too.
        audio.reset();
    }

    /**
     * 提交录下的语音及其朗读文本，结果经 onCollectSucceed 或 onError 回调
     *
     * @param data 朗读文本
     */
    public void submitText(VoiceTextData data) {
        // Recording stops first so the whole sentence is in the buffer; the buffer is copied and
        // cleared even when the check below fails, and then that audio is gone.
        stopRecording();
        final byte[] pcm = audio.toByteArray();
        audio.reset();
        if (!VoiceSdk.isInitialized() || !VoiceSdkSettings.isEnabled()) {
            postError(ERROR_NOT_READY, "voice sdk is not initialized or not enabled");
            return;
        }
        final String appId = VoiceSdk.getAppId();
        final String appKey = VoiceSdk.getAppKey();
        uploader.execute(() -> {
            CollectService.Reply reply = CollectService.getInstance().submit(appId, appKey,
                    data.getTaskId(), data.getTextId(), data.getText(), pcm);
            mainHandler.post(() -> {
                VoiceCollectCallback cb = callback;
                if (cb == null) {
                    return;
                }
                if (reply.code == CollectService.CODE_OK) {
                    cb.onCollectSucceed();
                } else {
                    cb.onError(reply.code, reply.message);
                }
            });
        });
    }

    private void stopRecording() {
        Thread thread;
        // Read and cleared under the lock, so only one caller gets the thread to join; the cleared
        // field is what ends readSentence's loop.
        synchronized (this) {
            thread = captureThread;
            captureThread = null;
        }
        // Waiting for the capture thread keeps its last frame in the recorded audio.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                // Waits at most one second; the loop sees the cleared field once its current read
                // of one 1600-sample frame returns.
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void capture(AudioRecord record) {
        boolean speaking;
        try {
            speaking = readSentence(record);
        } finally {
            // The capture thread owns the recorder and lets go of the microphone when it ends.
            record.stop();
            record.release();
            synchronized (this) {
                // Cleared only if it still names this thread: after stopRecording cleared it, a
                // new start may already have set a newer thread, which must keep running.
                if (captureThread == Thread.currentThread()) {
                    captureThread = null;
                }
            }
        }
        // onEndOfSpeech follows whenever speech was heard, however the loop ended: quiet, the 60 s
        // cap, a stop call or a read error.
        if (speaking) {
            post(false);
        }
    }

    /**
     * Records until stopped, until 1.5 s of quiet after speech, or for at most 60 s; true when
     * speech was heard.
     */
    private boolean readSentence(AudioRecord record) {
        short[] frame = new short[FRAME_SAMPLES];
        byte[] bytes = new byte[FRAME_SAMPLES * 2];
        boolean speaking = false;
        int quietFrames = 0;
        int frames = 0;
        while (captureThread == Thread.currentThread() && frames < MAX_FRAMES) {
            int read = record.read(frame, 0, frame.length);
            // Negative results are AudioRecord error codes; the error is reported and the loop
            // ends, and what was recorded is kept.
            if (read < 0) {
                postError(ERROR_RECORDER, "microphone read failed: " + read);
                break;
            }
            if (read == 0) {
                continue;
            }
            frames++;
            // 16-bit little-endian PCM, as the server takes it.
            for (int i = 0; i < read; i++) {
                // Low byte first: sample 0x1234 becomes 0x34, 0x12, and -2 (0xFFFE) becomes 0xFE,
                // 0xFF.
                bytes[i * 2] = (byte) frame[i];
                bytes[i * 2 + 1] = (byte) (frame[i] >> 8);
            }
            audio.write(bytes, 0, read * 2);
            boolean loud = decibel(frame, read) >= SPEECH_DECIBEL;
            // Quiet frames before the first loud one are kept in the audio but never end the loop;
            // the frame that starts speech leaves quietFrames at zero.
            if (!speaking && loud) {
                speaking = true;
                post(true);
            } else if (speaking) {
                quietFrames = loud ? 0 : quietFrames + 1;
                if (quietFrames >= END_SILENCE_FRAMES) {
                    break;
                }
            }
        }
        return speaking;
    }

    /**
     * Mean square of the samples in decibels, 10 * log10(sum / count): a steady amplitude of 1000
     * gives 60 dB, which is loud, and 100 gives 40 dB, which is quiet.
     */
    private static double decibel(short[] samples, int count) {
        double sum = 0;
        for (int i = 0; i < count; i++) {
            sum += (double) samples[i] * samples[i];
        }
        // An all-zero frame returns 0 instead of log10(0), which is negative infinity; count is
        // never zero here because empty reads are skipped.
        return sum > 0 ? 10 * Math.log10(sum / count) : 0;
    }

    private void post(boolean speechStart) {
        mainHandler.post(() -> {
            VoiceCollectCallback cb = callback;
            if (cb != null && speechStart) {
                cb.onSpeechStart();
            } else if (cb != null) {
                cb.onEndOfSpeech();
            }
        });
    }

    private void postError(int code, String msg) {
        mainHandler.post(() -> {
            VoiceCollectCallback cb = callback;
            if (cb != null) {
                cb.onError(code, msg);
            }
        });
    }
}
