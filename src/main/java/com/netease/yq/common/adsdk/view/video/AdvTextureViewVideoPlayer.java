package com.netease.yq.common.adsdk.view.video;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A splash video player that draws into a TextureView.
 */
public class AdvTextureViewVideoPlayer extends VideoPlayer {
    private Surface surface;

    @Override
    protected View createRenderView(ViewGroup container) {
        TextureView view = new TextureView(container.getContext());
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                bindSurface();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (livePlayer != null) {
                    livePlayer.setSurface(null);
                }
                if (surface != null) {
                    surface.release();
                }
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        return view;
    }

    @Override
    protected void bindSurface() {
        if (livePlayer != null && surface != null) {
            livePlayer.setSurface(surface);
        }
    }
}
