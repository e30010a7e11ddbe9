package com.netease.yq.common.adsdk.view.video;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A splash video player that draws into a SurfaceView.
 */
public class AdvSurfaceViewVideoPlayer extends VideoPlayer {
    private SurfaceHolder holder;

    @Override
    protected View createRenderView(ViewGroup container) {
        SurfaceView view = new SurfaceView(container.getContext());
        view.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                holder = surfaceHolder;
                bindSurface();
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                if (livePlayer != null) {
                    livePlayer.setDisplay(null);
                }
                holder = null;
            }
        });
        return view;
    }

    @Override
    protected void bindSurface() {
        if (livePlayer != null && holder != null) {
            livePlayer.setDisplay(holder);
        }
    }
}
