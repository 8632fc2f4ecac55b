// Stand-in for the Flutter method channel: binds its name on the engine's messenger to a handler of
// method calls; the messenger lets a run play the Dart side.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class MethodChannel {

    private final Messenger messenger;
    private final String name;

    public MethodChannel(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.handlers.put(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object value);
    }

    public static class MethodCall {
        public final String method;
        private final Map<String, Object> arguments;

        MethodCall(String method, Map<String, Object> arguments) {
            this.method = method;
            this.arguments = arguments;
        }

        @SuppressWarnings("unchecked")
        public <T> T argument(String key) {
            return arguments == null ? null : (T) arguments.get(key);
        }
    }

    public static class Messenger {
        private final Map<String, MethodCallHandler> handlers = new HashMap<>();

        /** Plays the Dart side: calls method on channel; answers the reply, null when none was given. */
        public Object send(String channel, String method, Map<String, Object> arguments) {
            Object[] reply = new Object[1];
            handlers.get(channel).onMethodCall(new MethodCall(method, arguments), value -> reply[0] = value);
            return reply[0];
        }
    }
}
