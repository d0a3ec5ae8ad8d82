// Stand-in for the Flutter engine's BinaryMessenger (the engine is a host program). Messages are
// handed over as objects, not bytes: a MethodCall from Dart, a reply Envelope back.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Native to Dart; the reply (an Envelope, or null when Dart has no handler) goes to callback. */
    void send(String channel, Object message, BinaryReply callback);

    /** The handler for Dart's messages on a channel; one per name, the last set wins. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryReply {
        void reply(Object reply);
    }

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    /** A reply: success with a result, or an error; null stands for "not implemented". */
    final class Envelope {
        public final boolean success;
        public final Object result;
        public final String errorCode;
        public final String errorMessage;
        public final Object errorDetails;

        private Envelope(boolean success, Object result, String code, String message, Object details) {
            this.success = success;
            this.result = result;
            this.errorCode = code;
            this.errorMessage = message;
            this.errorDetails = details;
        }

        public static Envelope success(Object result) {
            return new Envelope(true, result, null, null, null);
        }

        public static Envelope error(String code, String message, Object details) {
            return new Envelope(false, null, code, message, details);
        }
    }
}
