/*
 * Process-wide slot for the Flutter view, null until set.
 */
package app.flutter

import io.flutter.view.FlutterView

/**
 * The view of the running Flutter screen; MainActivity sets it before registering the channels.
 */
object FlutterHolder {
    @JvmStatic
    var flutterView: FlutterView? = null
}
