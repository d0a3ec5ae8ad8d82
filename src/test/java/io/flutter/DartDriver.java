/*
 * Tests build one DartDriver per FlutterEngine and use it in place of Dart code. call and callJson
 * pass arguments through typed and dispatch a MethodCall on the engine's DartMessenger, with
 * Reply.take as the callback. They then pump the main looper until the reply arrives or timeoutMs
 * passes, and return the Reply either way. listen and sent copy nothing: every get or size filters
 * messenger.sentOn(channel) again, so events and calls that arrive later show up in lists taken
 * earlier.
 */
package io.flutter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.time.Duration;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Plays the Dart side of an engine: calls channel methods as Dart would (with the standard codec's
 * typing), waits for the reply while the main looper runs, and reads what native code sent to Dart.
 */
public final class DartDriver {
    private final DartMessenger messenger;
    /**
     * Public and read afresh by each call, so a test can change the wait before a call; it counts
     * milliseconds of wall-clock time.
     */
    public long timeoutMs = 10_000;

    public DartDriver(FlutterEngine engine) {
        messenger = engine.getDartExecutor().getMessenger();
    }

    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        messenger.dispatch(channel, new MethodCall(method, typed(arguments)), reply::take);
        long end = System.currentTimeMillis() + timeoutMs;
        // A timeout doesn't throw: the Reply comes back with done false, and the caller has to
        // check it.
        while (!reply.done && System.currentTimeMillis() < end) {
            pump(10);
        }
        return reply;
    }

    public Reply callJson(String channel, String method, String json) {
        try {
            // nextValue yields a JSONObject, JSONArray, String, Boolean, number or
            // JSONObject.NULL, which typed turns into maps, lists and null; a null json string
            // sends null arguments.
            return call(channel, method, json == null ? null : new JSONTokener(json).nextValue());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Starts listening on an event channel; the list shows each event's value as it comes. */
    public List<Object> listen(String channel, Object arguments) {
        // The reply to listen is dropped, so a failed listen shows only as an event list that
        // stays empty.
        call(channel, "listen", arguments);
        return new AbstractList<Object>() {
            private List<Object> now() {
                List<Object> out = new ArrayList<>();
                for (Object m : messenger.sentOn(channel)) {
                    // Event values travel as envelopes on the channel, so only envelopes count
                    // here and MethodCall entries are skipped; sent below keeps the other kind.
                    if (m instanceof BinaryMessenger.Envelope) {
                        out.add(((BinaryMessenger.Envelope) m).result);
                    }
                }
                return out;
            }

            @Override
            public Object get(int i) {
                // Each access rebuilds the whole list from the channel's traffic, so looping over
                // it costs a full scan per element.
                return now().get(i);
            }

            @Override
            public int size() {
                return now().size();
            }
        };
    }

    public void cancel(String channel) {
        call(channel, "cancel", null);
    }

    /** What native code invoked on Dart on this channel, oldest first (a live view). */
    public List<MethodCall> sent(String channel) {
        return new AbstractList<MethodCall>() {
            private List<MethodCall> now() {
                List<MethodCall> out = new ArrayList<>();
                for (Object m : messenger.sentOn(channel)) {
                    if (m instanceof MethodCall) {
                        out.add((MethodCall) m);
                    }
                }
                return out;
            }

            @Override
            public MethodCall get(int i) {
                return now().get(i);
            }

            @Override
            public int size() {
                return now().size();
            }
        };
    }

    /** Lets ms of time pass on the main looper (and as much real time for worker threads). */
    public static void pump(long ms) {
        // idleFor moves the looper's clock ahead by ms and runs what falls due, the sleep gives
        // the same real time to worker threads, and the closing idle runs whatever they posted in
        // the meantime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it, so the caller can still see
            // the interruption.
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The standard codec's typing: ints that fit are Integer, maps HashMap, lists ArrayList. */
    static Object typed(Object v) {
        // A Long is narrowed only when it round-trips: 5L becomes Integer 5, while 5000000000L
        // stays a Long.
        if (v instanceof Long && (Long) v == ((Long) v).intValue()) {
            return ((Long) v).intValue();
        }
        if (v instanceof Short || v instanceof Byte) {
            return ((Number) v).intValue();
        }
        // A Float widens to a Double, so 1.5f arrives as 1.5.
        if (v instanceof Float) {
            return ((Float) v).doubleValue();
        }
        // Keys and values are converted recursively, so nested maps and lists come out typed at
        // every depth.
        if (v instanceof Map) {
            Map<Object, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                out.put(typed(e.getKey()), typed(e.getValue()));
            }
            return out;
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) v) {
                out.add(typed(o));
            }
            return out;
        }
        // JSON object keys are strings and stay strings; only the values are converted.
        if (v instanceof JSONObject) {
            Map<Object, Object> out = new HashMap<>();
            for (Iterator<String> it = ((JSONObject) v).keys(); it.hasNext(); ) {
                String k = it.next();
                out.put(k, typed(((JSONObject) v).opt(k)));
            }
            return out;
        }
        if (v instanceof JSONArray) {
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++) {
                out.add(typed(((JSONArray) v).opt(i)));
            }
            return out;
        }
        // JSONObject.NULL, the JSON null, becomes Java null; anything else, such as strings,
        // booleans or numbers already handled above, passes through unchanged.
        return v == JSONObject.NULL ? null : v;
    }

    /** Dart's view of a reply. done is false when none came within the timeout. */
    public static final class Reply {
        /**
         * done is volatile and written last in take, so once call's loop sees it true, the value
         * and error fields written before it are visible too, whichever thread ran take.
         */
        public volatile boolean done;
        public Object value;
        public String errorCode;
        public String errorMessage;
        public Object errorDetails;
        public boolean notImplemented;

        void take(Object envelope) {
            // A null envelope is counted as notImplemented; any other envelope carries either a
            // result or an error.
            if (envelope == null) {
                notImplemented = true;
            } else {
                BinaryMessenger.Envelope e = (BinaryMessenger.Envelope) envelope;
                if (e.success) {
                    value = e.result;
                } else {
                    errorCode = e.errorCode;
                    errorMessage = e.errorMessage;
                    errorDetails = e.errorDetails;
                }
            }
            done = true;
        }

        @Override
        public String toString() {
            // notImplemented wins, then an error code; a successful null reply prints as null.
            return notImplemented ? "notImplemented" : errorCode != null ? "error " + errorCode + " " + errorMessage : String.valueOf(value);
        }
    }
}
