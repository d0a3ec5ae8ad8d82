// Stand-in for the Flutter engine's MethodChannel (the engine is a host program). A Result answers
// once; a second reply throws IllegalStateException. A handler that throws answers with an error.
package io.flutter.plugin.common;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodCall call = (MethodCall) message;
            Result result = new ReplyResult(reply);
            try {
                handler.onMethodCall(call, result);
            } catch (RuntimeException e) {
                Log.e("MethodChannel#" + name, "Failed to handle method call", e);
                // Flutter sends the stack trace apart from the error details, which it leaves
                // null; here the trace is the details.
                result.error("error", e.getMessage(), Log.getStackTraceString(e));
            }
        });
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        // Unlike Flutter, which logs and swallows a RuntimeException thrown by the callback, this
        // lets it propagate out of the reply.
        messenger.send(name, new MethodCall(method, arguments), callback == null ? null : reply -> {
            if (reply == null) {
                callback.notImplemented();
                return;
            }
            BinaryMessenger.Envelope envelope = (BinaryMessenger.Envelope) reply;
            if (envelope.success) {
                callback.success(envelope.result);
            } else {
                callback.error(envelope.errorCode, envelope.errorMessage, envelope.errorDetails);
            }
        });
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    private static final class ReplyResult implements Result {
        private final BinaryMessenger.BinaryReply reply;
        private final AtomicBoolean done = new AtomicBoolean();

        ReplyResult(BinaryMessenger.BinaryReply reply) {
            this.reply = reply;
        }

        private void answer(Object envelope) {
            if (done.getAndSet(true)) {
                throw new IllegalStateException("Reply already submitted");
            }
            reply.reply(envelope);
        }

        @Override
        public void success(Object result) {
            answer(BinaryMessenger.Envelope.success(result));
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answer(BinaryMessenger.Envelope.error(errorCode, errorMessage, errorDetails));
        }

        @Override
        public void notImplemented() {
            answer(null);
        }
    }
}
