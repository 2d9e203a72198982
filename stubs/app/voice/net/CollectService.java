// Stand-in for the voice-collection server that app.voice.VoiceCollector uploads a recorded
// sentence to (the server can't be had here). It answers only from what it received: the app's
// credentials and whether the sentence carries audio.
package app.voice.net;

public class CollectService {
    public static final int CODE_OK = 0;
    public static final int CODE_UNAUTHORIZED = 401;
    public static final int CODE_NO_AUDIO = 4001;

    private static final CollectService INSTANCE = new CollectService();

    /** The server's answer to one submitted sentence. */
    public static class Reply {
        public final int code;
        public final String message;

        Reply(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    public static CollectService getInstance() {
        return INSTANCE;
    }

    /** One sentence: 16 kHz 16-bit mono PCM and the text read aloud for it. */
    public Reply submit(String appId, String appKey, String taskId, String textId, String text,
                        byte[] pcm) {
        if (isBlank(appId) || isBlank(appKey)) {
            return new Reply(CODE_UNAUTHORIZED, "unknown app");
        }
        if (pcm == null || pcm.length == 0) {
            return new Reply(CODE_NO_AUDIO, "no audio received for text " + textId);
        }
        long millis = pcm.length / 32L;
        return new Reply(CODE_OK, "task " + taskId + " text " + textId + ": " + pcm.length
                + " bytes (" + millis + " ms) received");
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
