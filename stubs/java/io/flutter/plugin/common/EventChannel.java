// Stand-in for the Flutter engine's EventChannel (the engine is a host program): Dart's "listen" and
// "cancel" calls reach the StreamHandler; each event goes to Dart as an Envelope on the channel.
package io.flutter.plugin.common;

public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodCall call = (MethodCall) message;
            if ("listen".equals(call.method)) {
                // Unlike Flutter, a second listen doesn't cancel the first, and sends continue
                // after endOfStream or cancel.
                handler.onListen(call.arguments, new EventSink() {
                    @Override
                    public void success(Object event) {
                        messenger.send(name, BinaryMessenger.Envelope.success(event), null);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        messenger.send(name, BinaryMessenger.Envelope.error(errorCode, errorMessage, errorDetails), null);
                    }

                    @Override
                    public void endOfStream() {
                        messenger.send(name, null, null);
                    }
                });
                reply.reply(BinaryMessenger.Envelope.success(null));
            } else if ("cancel".equals(call.method)) {
                // Flutter errors on a cancel with no active stream; here onCancel runs and
                // succeeds.
                handler.onCancel(call.arguments);
                reply.reply(BinaryMessenger.Envelope.success(null));
            } else {
                reply.reply(null);
            }
        });
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
