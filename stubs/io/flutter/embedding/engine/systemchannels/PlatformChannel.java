// Stand-in for the Flutter engine embedding: the platform channel, whose handler answers the Dart side's platform requests.
package io.flutter.embedding.engine.systemchannels;

public class PlatformChannel {
    public interface PlatformMessageHandler {
    }

    private PlatformMessageHandler handler;

    public void setPlatformMessageHandler(PlatformMessageHandler handler) {
        this.handler = handler;
    }
}
