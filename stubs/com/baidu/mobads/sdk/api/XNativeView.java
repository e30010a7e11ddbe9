// Stand-in for the Baidu mobile ad SDK: the view that plays a native ad's video (nothing is played).
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class XNativeView extends FrameLayout {
    private NativeResponse nativeItem;
    private boolean mute;

    public XNativeView(Context context) {
        super(context);
    }

    public XNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeItem(NativeResponse item) {
        nativeItem = item;
    }

    public void setVideoMute(boolean mute) {
        this.mute = mute;
    }

    public void render() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void stop() {
    }
}
