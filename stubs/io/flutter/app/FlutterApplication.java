// Stand-in for the Flutter engine's io.flutter.app.FlutterApplication: the engine is not here, so
// the application is a plain Android Application.
package io.flutter.app;

import android.app.Application;

/**
 * Adds nothing to Application, while Flutter's FlutterApplication starts Flutter's initialization
 * in onCreate.
 */
public class FlutterApplication extends Application {
}
