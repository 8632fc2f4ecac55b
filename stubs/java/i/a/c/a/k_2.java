// Stand-in for the Flutter method channel: binds its name on the engine's messenger to a handler of
// method calls; the messenger lets a run play the Dart side.
package i.a.c.a;

import java.util.HashMap;
import java.util.Map;

public class k_2 {

    private final Messenger messenger;
    private final String name;

    public k_2(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void e(Handler handler) {
        messenger.handlers.put(name, handler);
    }

    public interface Handler {
        void onMethodCall(Call call, Result result);
    }

    public interface Result {
        void b(Object value);
    }

    public static class Call {
        /** The method's name. */
        public final String a;
        private final Map<String, Object> arguments;

        Call(String method, Map<String, Object> arguments) {
            this.a = method;
            this.arguments = arguments;
        }

        public Object a(String key) {
            return arguments == null ? null : arguments.get(key);
        }
    }

    public static class Messenger {
        private final Map<String, Handler> handlers = new HashMap<>();

        /** Plays the Dart side: calls method on channel; answers the reply, null when none was given. */
        public Object send(String channel, String method, Map<String, Object> arguments) {
            Object[] reply = new Object[1];
            handlers.get(channel).onMethodCall(new Call(method, arguments), value -> reply[0] = value);
            return reply[0];
        }
    }
}
