/*
 * Drives the app in Robolectric as if Flutter were calling it. After granting microphone and
 * storage permissions and building MainActivity, run takes the FlutterView from FlutterHolder and
 * hooks its dartHandler to print every native-to-Flutter call. It then replays each line of the
 * calls file through view.send, giving each call a PrintingResult that prints the reply under the
 * call's name. After each call, settle lets the main looper, background threads and any started
 * services run. The services map and startId persist across calls, so a service started twice is
 * created once and its start ids keep counting up.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.zenvivo.tellus.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.flutter.FlutterHolder;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

/**
 * The README's start: Robolectric creates AssistantApplication and starts MainActivity, then this
 * plays the Dart side. It reads channel calls from the file named by -Dcalls (one a line: channel
 * name, method, JSON arguments), sends each to the handler that the app registered on
 * FlutterHolder's view, and prints each reply and each call that the native side makes to Flutter.
 */
@RunWith(RobolectricTestRunner.class)
public class DartSide {
    /** The services the app started, created once each as the system does. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Shared by all services and pre-incremented, so the first start command gets id 1 and every
     * later one, of any service, gets the next number.
     */
    private int startId;

    @Test
    public void run() throws Exception {
        // Granted before the activity is built, so checks made during its setup already see these
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup drives MainActivity through create, start and resume before the view is read from
        // FlutterHolder.
        Robolectric.buildActivity(MainActivity.class).setup();
        FlutterView view = FlutterHolder.getFlutterView();
        // Catches whatever the native side invokes on any channel and prints it in the same format
        // as replies.
        view.dartHandler = (channel, method, arguments) ->
                System.out.println("to Flutter: " + channel + " " + method + " " + format(arguments));
        // The path comes from -Dcalls; without that property Paths.get gets null and fails before
        // any call is sent.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // Splits into at most three fields, so spaces inside the JSON stay in parts[2]:
            // "CommonMethodChannel foo {"a": 1}" gives channel, method and {"a": 1}.
            String[] parts = line.trim().split("\\s+", 3);
            // A blank line splits into one empty field and a line starting with # is a comment;
            // both are skipped.
            if (parts[0].isEmpty() || parts[0].startsWith("#")) {
                continue;
            }
            // A line with only channel and method sends null arguments; otherwise the JSON is
            // turned into HashMap, List and plain values by toJava.
            Object arguments = parts.length > 2 ? toJava(new JSONTokener(parts[2]).nextValue()) : null;
            String call = parts[0] + " " + parts[1];
            System.out.println("call: " + call + " " + format(arguments));
            // send returns false when nothing is registered under that channel name.
            if (!view.send(parts[0], parts[1], arguments, new PrintingResult(call))) {
                System.out.println("no handler on " + parts[0]);
            }
            // Settling after every line makes replies and follow-up calls print before the next
            // call line.
            settle();
        }
    }

    /**
     * Lets posted and delayed work, and work on other threads, run for about a second. As the
     * system does, each service the app started is created (once) and handed its start intent.
     */
    private void settle() throws Exception {
        // 20 rounds of 50 ms looper time plus 50 ms real sleep: one second on the main looper's
        // clock and one second of wall time for other threads.
        for (int i = 0; i < 20; i++) {
            // Drains every start request queued so far, including ones made by services started
            // earlier in this same loop.
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                String name = intent.getComponent().getClassName();
                ServiceController<? extends Service> service = services.get(name);
                // First start of this class: build and create it, as the system calls onCreate
                // only once per running service.
                if (service == null) {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                    services.put(name, service);
                }
                // Every start request, first or repeated, reaches onStartCommand with that
                // request's intent.
                service.withIntent(intent).startCommand(0, ++startId);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /**
     * Recursively turns JSONObject into HashMap and JSONArray into ArrayList, maps JSONObject.NULL
     * to null and passes strings, numbers and booleans through, e.g. [1, null, {"k": true}] gives
     * [1, null, {k=true}].
     */
    private static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    /**
     * int arrays are printed in full, byte arrays by length only, and maps and lists are cut to
     * 300 characters followed by "...".
     */
    private static String format(Object value) {
        if (value instanceof int[]) {
            return Arrays.toString((int[]) value);
        }
        if (value instanceof byte[]) {
            return "<" + ((byte[]) value).length + " bytes>";
        }
        if (value instanceof Map || value instanceof List) {
            String text = String.valueOf(value);
            return text.length() > 300 ? text.substring(0, 300) + "..." : text;
        }
        return String.valueOf(value);
    }

    /**
     * Prints the outcome of one sent call under its "channel method" label; error details are not
     * printed.
     */
    private static final class PrintingResult implements MethodChannel.Result {
        private final String call;

        PrintingResult(String call) {
            this.call = call;
        }

        @Override
        public void success(Object result) {
            System.out.println("reply to " + call + ": " + format(result));
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            System.out.println("error reply to " + call + ": " + errorCode + " " + errorMessage);
        }

        @Override
        public void notImplemented() {
            System.out.println("not implemented: " + call);
        }
    }
}
