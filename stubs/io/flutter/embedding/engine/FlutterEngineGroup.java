// Stand-in for the Flutter engine embedding: makes engines that share one Dart runtime.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngineGroup {
    public FlutterEngineGroup(Context context) {
    }

    public FlutterEngine createAndRunEngine(Context context, DartExecutor.DartEntrypoint entrypoint, String initialRoute) {
        return new FlutterEngine();
    }
}
