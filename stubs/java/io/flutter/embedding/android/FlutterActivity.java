// Stand-in for the Flutter embedding's activity: no Dart VM runs; its engine only carries the method channels.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import i.a.c.a.k_2;

public class FlutterActivity extends Activity {

    private Engine engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new Engine();
    }

    public Engine f() {
        return engine;
    }

    public static class Engine {
        private final k_2.Messenger messenger = new k_2.Messenger();

        public k_2.Messenger h() {
            return messenger;
        }
    }
}
