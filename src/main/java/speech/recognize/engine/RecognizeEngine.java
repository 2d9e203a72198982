/*
 * Records microphone audio as 16 kHz, 16-bit mono PCM on a background thread, writes it to a WAV
 * file and passes every 100 ms chunk to SessionController. It ends the recording by itself using
 * the duration and silence rules of a RecognizeRequest. The phase field orders a single run: IDLE,
 * RECORDING, optionally RECORDED, WAITING after stop sends end of speech, then IDLE again once a
 * final result, an error, the network timeout or cancel ends it. Server replies arrive in
 * onResponse because startListening registers the engine with CommunicationService. Every listener
 * callback is posted to SdkInitializer.mainHandler.
 */
package speech.recognize.engine;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.zenvivo.recognize.library.session.CommunicationService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import speech.recognize.RecognizeListener;
import speech.recognize.SdkInitializer;
import speech.recognize.result.RecognizeResult;
import speech.recognize.session.SessionController;
import speech.recognize.util.Logger;

/**
 * 识别引擎：录音写入 wav 文件，经 SessionController 上送音频，识别回调在主线程
 */
public class RecognizeEngine implements CommunicationService.ResponseListener {

    // 录音结束时 onStateChanged 上报的状态
    public static final int STATE_CANCELLED = 10;      // 识别被取消
    public static final int STATE_MAX_DURATION = 20;   // 达到最大录音时长
    public static final int STATE_BOS_TIMEOUT = 21;    // 开始后一直未说话
    public static final int STATE_EOS_TIMEOUT = 22;    // 说话后静音超时
    public static final int STATE_SPEECH_TIMEOUT = 23; // 说话时长超过 key_speech_timeout

    /**
     * This class passes these codes to onError. A non-zero code from the server goes to onError
     * unchanged, so both kinds share one range of values.
     */
    public static final int ERROR_BUSY = 1001;
    public static final int ERROR_RECORDER = 1002;
    public static final int ERROR_FILE = 1003;
    public static final int ERROR_TIMEOUT = 1004;
    public static final int ERROR_RESPONSE = 1005;

    private static final int SAMPLE_RATE = 16000;
    /**
     * 16000 samples a second at 2 bytes each is 32 bytes per millisecond, so READ_SIZE is 3200
     * bytes; recorded time is always derived from byte counts with this value.
     */
    private static final int BYTES_PER_MS = SAMPLE_RATE * 2 / 1000; // 16 位单声道
    private static final int READ_SIZE = BYTES_PER_MS * 100;        // 每次读取 100 ms
    /**
     * Compared with the result of calculateVolume. A chunk whose samples have a root mean square
     * of 100 gives 10 * log10(100 * 100) = 40 dB and counts as voice.
     */
    private static final double VOICE_DB = 40;                      // 音量达到此值视为在说话

    // 引擎阶段
    private static final int IDLE = 0;
    private static final int RECORDING = 1;
    private static final int RECORDED = 2; // 录音已按规则结束，等待 stop
    private static final int WAITING = 3;  // 已发送结束包，等待结果

    /**
     * Lets postToListener pick the listener only when the main thread runs the callback.
     */
    private interface Callback {
        void call(RecognizeListener listener);
    }

    private final Context context;
    private RecognizeListener listener;
    private RecognizeRequest request;
    private Thread recordThread;
    /**
     * Changed only inside synchronized blocks; it is volatile because the record thread, the
     * timeout, onResponse and notifyHaveRunning read it without the lock.
     */
    private volatile int phase = IDLE;
    /**
     * Raised by stop, cancel and fail; the record loop checks it before each read, so recording
     * ends within one 100 ms chunk.
     */
    private volatile boolean stopRecording;
    /**
     * Cleared on every start and set by a reply of type 30; until then notifyHaveRunning asks for
     * nothing.
     */
    private volatile boolean tokenReady;
    /**
     * Written by the record thread after each chunk and reset to 0 when the recorder is released.
     */
    private volatile double volume;

    /**
     * Posted by stop. It fails the run only while the run is still WAITING, so if a result, cancel
     * or error ended the run first it does nothing, even if removeCallbacks came too late.
     */
    private final Runnable resultTimeout = () -> {
        if (phase == WAITING) {
            fail(ERROR_TIMEOUT, "等待识别结果超时");
        }
    };

    public RecognizeEngine(Context context) {
        this.context = context;
    }

    public void setListener(RecognizeListener listener) {
        this.listener = listener;
    }

    /**
     * 开始录音识别，已在识别时回调 ERROR_BUSY
     *
     * @param request 识别参数，按当前配置生成
     */
    public void startListening(RecognizeRequest request) {
        // The lock stops two callers from both seeing IDLE; a busy engine reports ERROR_BUSY on
        // the main thread and leaves the running request alone.
        synchronized (this) {
            if (phase != IDLE) {
                postToListener(l -> l.onError(ERROR_BUSY, "识别正在进行"));
                return;
            }
            // Copies the configuration now, so later changes to it only affect the next start.
            request.build(context);
            this.request = request;
            phase = RECORDING;
            stopRecording = false;
            tokenReady = false;
            // Registered before the record thread exists, and so before that thread calls
            // requestToken, so no reply of this run arrives without this listener in place.
            CommunicationService.setResponseListener(this);
            recordThread = new Thread(this::record, "speech-record");
            recordThread.start();
        }
    }

    /**
     * 识别进行中的心跳：录音时向服务端请求当前结果
     */
    public void notifyHaveRunning() {
        // Asks for a result only while recording with a token; otherwise the call is ignored.
        if (phase == RECORDING && tokenReady) {
            SessionController.requestResult();
        }
    }

    /**
     * 结束录音，发送结束包并等待识别结果
     */
    public void stop() {
        Thread thread;
        synchronized (this) {
            // Only a recording run can be stopped; calls while idle or waiting do nothing.
            if (phase != RECORDING && phase != RECORDED) {
                return;
            }
            stopRecording = true;
            thread = recordThread;
        }
        // The join happens outside the lock because record takes the same lock at its end; waiting
        // while holding it would leave both threads stuck.
        awaitRecording(thread);
        synchronized (this) {
            // Checked again because, while the thread was finishing, a recorder or file error or a
            // cancel may have set IDLE; in that case no end of speech is sent.
            if (phase != RECORDING && phase != RECORDED) {
                return;
            }
            phase = WAITING;
        }
        // Armed before the end of speech goes out, so the reply's removeCallbacks finds it; with
        // networkTimeout 10 it fires after 10000 ms.
        SdkInitializer.mainHandler.postDelayed(resultTimeout, request.networkTimeout * 1000L);
        SessionController.sendEndOfSpeech();
    }

    /**
     * 取消识别：停止录音，关闭 session，不返回结果
     */
    public void cancel() {
        Thread thread;
        synchronized (this) {
            // Cancelling an idle engine does nothing and reports nothing.
            if (phase == IDLE) {
                return;
            }
            // IDLE is set first, so record posts no end state and onResponse drops a final result
            // that arrives during the join.
            phase = IDLE;
            stopRecording = true;
            thread = recordThread;
        }
        SdkInitializer.mainHandler.removeCallbacks(resultTimeout);
        awaitRecording(thread);
        endSession();
        postToListener(l -> l.onStateChanged(STATE_CANCELLED));
    }

    /**
     * 取消识别并断开与服务的应答
     */
    public void release() {
        cancel();
        // Hands CommunicationService a null listener in place of this engine once the run is
        // cancelled.
        CommunicationService.setResponseListener(null);
    }

    /**
     * @return 当前录音音量(分贝)，未录音时为 0
     */
    public double getVolume() {
        return volume;
    }

    @Override
    public void onResponse(int dataType, String body) {
        Logger.d("服务端应答 " + dataType + ": " + body);
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            fail(ERROR_RESPONSE, "无法解析服务端应答");
            return;
        }
        // A reply without a code counts as ERROR_RESPONSE. Any non-zero code ends the run through
        // fail, which ignores it when the engine is already idle.
        int code = json.optInt("code", ERROR_RESPONSE);
        if (code != 0) {
            fail(code, json.optString("message"));
            return;
        }
        // An absent result becomes an empty string.
        String result = json.optString("result");
        // Type 30 only marks the token as ready, 33 passes interim text while recording, and 32 is
        // the final result; other types with code 0 are ignored.
        if (dataType == 30) {
            tokenReady = true;
        } else if (dataType == 33) {
            if (phase == RECORDING || phase == RECORDED) {
                postToListener(l -> l.onMessage(result));
            }
        } else if (dataType == 32) {
            synchronized (this) {
                // Switching to IDLE under the lock lets only one of result, timeout, cancel or
                // error finish a WAITING run; a result that comes later is dropped.
                if (phase != WAITING) {
                    return;
                }
                phase = IDLE;
            }
            SdkInitializer.mainHandler.removeCallbacks(resultTimeout);
            endSession();
            RecognizeResult recognizeResult = new RecognizeResult(json.optString("sex"), result);
            postToListener(l -> l.onResult(recognizeResult));
        }
    }

    /**
     * 录音线程：写文件、上送音频，并按时长规则结束录音
     */
    private void record() {
        RecognizeRequest req = request;
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = null;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(minSize, READ_SIZE) * 2);
        } catch (RuntimeException e) {
            Logger.d("创建录音机失败 " + e);
        }
        // A constructor exception leaves recorder null. In that case, as with a failed
        // initialization, whatever exists is released and the run ends with ERROR_RECORDER.
        if (recorder == null || recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            if (recorder != null) {
                recorder.release();
            }
            fail(ERROR_RECORDER, "录音机初始化失败");
            return;
        }
        File file = new File(req.filePath);
        // Creates the directory if needed; if the file still cannot be opened, the IOException
        // below ends the run with ERROR_FILE.
        file.getParentFile().mkdirs();
        long total = 0;
        int endState = 0;
        try (RandomAccessFile wav = new RandomAccessFile(file, "rw")) {
            // Every run reuses the same path, so this truncates the previous recording.
            wav.setLength(0);
            // 文件头在录音结束、长度已知后写入
            wav.write(new byte[44]);
            // The token is requested before recording starts; audio chunks are sent from the first
            // read on, whether or not the token reply has arrived.
            SessionController.requestToken(req.engineType);
            recorder.startRecording();
            postToListener(RecognizeListener::onSpeechStart);
            byte[] buffer = new byte[READ_SIZE];
            long speechStart = -1;
            long lastVoice = 0;
            // Ends on stopRecording from stop, cancel or fail, or when checkEnd returns a state.
            while (!stopRecording && endState == 0) {
                int read = recorder.read(buffer, 0, buffer.length);
                // A zero or negative read fails the run; the header is still written for the bytes
                // saved so far.
                if (read <= 0) {
                    fail(ERROR_RECORDER, "读取录音数据失败 " + read);
                    break;
                }
                wav.write(buffer, 0, read);
                // Sends a copy, because the next read refills buffer.
                SessionController.sendAudio(Arrays.copyOf(buffer, read));
                total += read;
                volume = calculateVolume(buffer, read);
                // Time is measured in recorded audio: after 15 reads, 48000 bytes / 32 = 1500 ms.
                long ms = total / BYTES_PER_MS;
                // speechStart is the end of the first loud chunk, and lastVoice the end of the
                // latest one.
                if (volume >= VOICE_DB) {
                    if (speechStart < 0) {
                        speechStart = ms;
                    }
                    lastVoice = ms;
                }
                endState = checkEnd(req, ms, speechStart, lastVoice);
            }
            // Overwrites the 44 reserved bytes with the real lengths, so the file is a valid WAV
            // of whatever was recorded.
            wav.seek(0);
            wav.write(wavHeader(total));
        } catch (IOException e) {
            fail(ERROR_FILE, "录音文件写入失败 " + e.getMessage());
        } finally {
            // Runs on every path, so the recorder is always released and getVolume reads 0
            // afterwards.
            recorder.release();
            volume = 0;
        }
        synchronized (this) {
            // Only an end by checkEnd while still RECORDING becomes RECORDED and is reported.
            // After stop, endState is 0, and after cancel or fail the phase is IDLE, so nothing is
            // posted. state is a copy because a lambda needs an effectively final variable.
            if (phase == RECORDING && endState != 0) {
                phase = RECORDED;
                int state = endState;
                postToListener(l -> l.onStateChanged(state));
            }
        }
    }

    /**
     * 按已录时长判断录音是否结束
     *
     * @param ms          已录毫秒数
     * @param speechStart 开始说话的时刻，未说话为 -1
     * @param lastVoice   最近一次有声音的时刻
     * @return 结束状态，0 为继续录音
     */
    private static int checkEnd(RecognizeRequest req, long ms, long speechStart, long lastVoice) {
        // The rules apply in order: total limit, then the limit for no speech, then silence after
        // speech, then speech length. With 60, 5, 2 and 30 seconds, no chunk reaching 40 dB by
        // 5000 ms gives STATE_BOS_TIMEOUT. Voice from 1200 ms that was last heard at 3000 ms gives
        // STATE_EOS_TIMEOUT at 5000 ms. The checks run once per 100 ms chunk.
        if (ms >= req.maxDuration * 1000L) {
            return STATE_MAX_DURATION;
        }
        if (speechStart < 0) {
            return ms >= req.bosTimeout * 1000L ? STATE_BOS_TIMEOUT : 0;
        }
        if (ms - lastVoice >= req.eosTimeout * 1000L) {
            return STATE_EOS_TIMEOUT;
        }
        return ms - speechStart >= req.speechTimeout * 1000L ? STATE_SPEECH_TIMEOUT : 0;
    }

    /**
     * 音量：16 位小端 PCM 均方值的分贝数，静音为 0
     */
    private static double calculateVolume(byte[] data, int length) {
        // Only whole 16-bit samples are used; an odd last byte is ignored.
        int samples = length / 2;
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            // The low byte is taken unsigned and the high byte signed, so bytes 0x38 and 0xFF give
            // -200.
            int sample = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
            sum += (double) sample * sample;
        }
        // A mean square below 1, including all-zero audio, gives 0 instead of a negative or
        // infinite logarithm; full-scale samples of 32767 give about 90.3 dB.
        return sum < samples || samples == 0 ? 0 : 10 * Math.log10(sum / samples);
    }

    private static byte[] wavHeader(long dataLength) {
        // Standard 44-byte little-endian PCM WAV header: RIFF size is data + 36, then a 16-byte
        // fmt chunk with format 1, 1 channel, 16000 Hz, 32000 bytes a second and 2-byte frames of
        // 16 bits, then the data length. For example, 1500 ms gives 48000 and 48036.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt((int) (dataLength + 36)).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt((int) dataLength);
        return header.array();
    }

    private static void awaitRecording(Thread thread) {
        // Returns at once for a null thread, or when called on the record thread itself, which
        // could never finish joining itself.
        if (thread == null || thread == Thread.currentThread()) {
            return;
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, and the interrupt flag stays set for the caller.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 出错结束识别
     */
    private void fail(int code, String message) {
        // Only the first failure of a run is reported; after it the phase is IDLE and later calls
        // return. stopRecording makes the record loop exit when fail runs on another thread.
        synchronized (this) {
            if (phase == IDLE) {
                return;
            }
            phase = IDLE;
            stopRecording = true;
        }
        SdkInitializer.mainHandler.removeCallbacks(resultTimeout);
        endSession();
        postToListener(l -> l.onError(code, message));
    }

    private void endSession() {
        // Runs at every end of a run: final result, cancel or error.
        SessionController.closeSession(0);
        if (request.deleteFile) {
            new File(request.filePath).delete();
        }
    }

    private void postToListener(Callback callback) {
        SdkInitializer.mainHandler.post(() -> {
            // The listener is read when the main thread runs this, so a listener set or cleared in
            // between decides who gets the callback; with no listener the callback is dropped.
            RecognizeListener current = listener;
            if (current != null) {
                callback.call(current);
            }
        });
    }
}
