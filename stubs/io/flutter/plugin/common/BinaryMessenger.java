// Stand-in for the Flutter engine embedding: the channel to the Dart side of an engine.
package io.flutter.plugin.common;

public interface BinaryMessenger {
}
