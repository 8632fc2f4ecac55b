// Stand-in for the Flutter embedding's application (Flutter is not served by a registry): a plain Application.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
