// Stands in for the recognize library's link to the speech recognition server (a service that keeps
// the connection to the server), which can't be had here. It plays the server's part in process and
// answers each packet from what it received, on its own thread like a socket reader:
// 30 token request -> a new token for the session when appId and appKey are present,
// 31 audio -> counted, no answer, 33 current result / 32 end of speech -> the count of audio bytes
// received as the result text (32 also checks the appId of the auth bytes against the token request).
// Answers are JSON: code 0 with token or result, otherwise code and message.
package com.zenvivo.recognize.library.session;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommunicationService extends Service {

    /** Receives the server's answers. */
    public interface ResponseListener {
        void onResponse(int dataType, String body);
    }

    private static CommunicationService instance;
    private static ResponseListener responseListener;

    /** What the server holds for a session: the appId its token was given to, the audio received. */
    private static class Session {
        final String appId;
        long audioBytes;

        Session(String appId) {
            this.appId = appId;
        }
    }

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Map<Integer, Session> sessions = new HashMap<>();

    public static CommunicationService getInstance() {
        return instance;
    }

    public static void setResponseListener(ResponseListener listener) {
        responseListener = listener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void sendPacket(byte[] header, byte[] data, int sessionId) {
        worker.execute(() -> {
            try {
                answer(header[0], data, sessionId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    public void closeSession(int sessionId) {
        worker.execute(() -> sessions.remove(sessionId));
    }

    private void answer(int dataType, byte[] data, int sessionId) throws JSONException {
        Session session = sessions.get(sessionId);
        JSONObject body = new JSONObject().put("code", 0);
        if (dataType == 30) {
            JSONObject params = new JSONObject(new String(data));
            String appId = params.optString("appId");
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(params.optString("appKey"))) {
                body = error(401, "appId or appKey missing");
            } else {
                sessions.put(sessionId, new Session(appId));
                body.put("token", UUID.randomUUID().toString());
            }
        } else if (session == null) {
            body = error(403, "no token for session " + sessionId);
        } else if (dataType == 31) {
            session.audioBytes += data.length;
            return;
        } else if (dataType == 32 && !session.appId.equals(authAppId(data))) {
            body = error(401, "appId does not match the token");
        } else {
            body.put("result", String.valueOf(session.audioBytes));
        }
        ResponseListener listener = responseListener;
        if (listener != null) {
            listener.onResponse(dataType, body.toString());
        }
    }

    /** Auth bytes: flag, appId, userId, userId length (4 bytes, high first). */
    private static String authAppId(byte[] data) {
        if (data.length < 5) {
            return "";
        }
        int userIdLength = ByteBuffer.wrap(data, data.length - 4, 4).getInt();
        int appIdLength = data.length - 5 - userIdLength;
        return appIdLength > 0 ? new String(data, 1, appIdLength) : "";
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }
}
