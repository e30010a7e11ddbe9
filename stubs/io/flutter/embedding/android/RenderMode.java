// Stand-in for the Flutter engine embedding: how a Flutter view is drawn.
package io.flutter.embedding.android;

public enum RenderMode {
    surface,
    texture,
    image
}
