// Stand-in for the Flutter embedding's activity: no Dart VM runs; its engine only carries the method channels.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.plugin.common.MethodChannel;

public class FlutterActivity extends Activity {

    private Engine engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new Engine();
    }

    public Engine getFlutterEngine() {
        return engine;
    }

    public static class Engine {
        private final MethodChannel.Messenger messenger = new MethodChannel.Messenger();

        public MethodChannel.Messenger getDartExecutor() {
            return messenger;
        }
    }
}
