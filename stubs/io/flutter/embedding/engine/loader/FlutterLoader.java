// Stand-in for the Flutter engine embedding: where the app's Dart bundle lies (this build has none).
package io.flutter.embedding.engine.loader;

public class FlutterLoader {
    public String findAppBundlePath() {
        return "flutter_assets";
    }
}
