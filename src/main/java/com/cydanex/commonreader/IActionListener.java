/*
 * Declares the callbacks through which reading-view code queries and notifies its host: touch hit
 * tests and zone lookups, page-flip and timing progress, bitmap delivery and saving, float and int
 * settings keyed by string, scrolling, and page, animation and load lifecycle events. It holds no
 * state; the boolean methods let the implementer answer or consume a request, and the void ones
 * are notifications.
 */
package com.cydanex.commonreader;

import android.graphics.Bitmap;
import android.view.View;

public interface IActionListener {

    int hitTestZone(float x1, float y1, float x2, float y2);

    void onPageTurnEnd();

    void onFlipProgress(float x1, float y1, float x2, float y2, float x3, float y3, int mode);

    void onTimeProgress(long time, int current, int total);

    void onBitmapReady(Bitmap bitmap);

    void onBitmapSaved(Bitmap bitmap, String path);

    void onSettingFloat(String key, float value);

    void onSettingInt(String key, int value);

    boolean onTouchDownAt(float x, float y);

    boolean isInArea(float x1, float y1, float x2, float y2, boolean flag);

    boolean onTouchMoveAt(float x, float y, int action);

    boolean shouldInterceptView(View view);

    boolean isValidLink(String link);

    byte[] captureView(int width, int height, int format, View view, int index);

    void onScrollBy(float dx, float dy, int duration);

    boolean isScrolling();

    void onPageChanged();

    void onAnimationStart();

    void onAnimationEnd();

    void onLoadStart();

    void onLoadEnd();

    void onRefresh();

    boolean canTurnNext();

    boolean canTurnPrev();
}
