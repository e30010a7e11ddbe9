package com.netease.library.ui.readbook.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lies under the lock screen's content (the move view). Dragging right moves the content with the
 * finger; let go past a third of the width and the content slides out and MES_FINISH (1000) is
 * sent to the main handler, otherwise it slides back.
 */
public class UnderView extends View {
    private static final int MES_FINISH = 1000;

    private View moveView;
    private Handler mainHandler;
    private float startX;

    public UnderView(Context context) {
        super(context);
    }

    public UnderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMoveView(View moveView) {
        this.moveView = moveView;
    }

    public void setMainHandler(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (moveView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveView.setTranslationX(Math.max(0, event.getX() - startX));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                final int width = getWidth();
                if (moveView.getTranslationX() > width / 3f) {
                    moveView.animate().translationX(width).setDuration(200).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if (mainHandler != null) {
                                mainHandler.sendEmptyMessage(MES_FINISH);
                            }
                        }
                    });
                } else {
                    moveView.animate().translationX(0).setDuration(200);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
