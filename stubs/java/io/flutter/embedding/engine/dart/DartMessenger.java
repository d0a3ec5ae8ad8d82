// Stand-in for the Flutter engine's messenger (the engine is a host program). Native handlers are
// kept one per channel name (the last set wins); what native code sends to Dart is recorded, and a
// native call that waits for Dart's answer gets "not implemented", as there is no Dart code here.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DartMessenger implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private final List<Object[]> sent = new ArrayList<>();

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        synchronized (sent) {
            sent.add(new Object[] {channel, message});
        }
        if (callback != null) {
            callback.reply(null);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** A message from Dart; with no handler on the channel the reply is null (not implemented). */
    public void dispatch(String channel, Object message, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }

    /** Everything native code has sent to Dart: {channel, message}, oldest first. */
    public List<Object[]> sentAll() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }

    /** What native code has sent to Dart on a channel, oldest first. */
    public List<Object> sentOn(String channel) {
        List<Object> out = new ArrayList<>();
        synchronized (sent) {
            for (Object[] s : sent) {
                if (s[0].equals(channel)) {
                    out.add(s[1]);
                }
            }
        }
        return out;
    }
}
