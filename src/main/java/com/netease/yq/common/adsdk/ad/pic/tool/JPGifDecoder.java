package com.netease.yq.common.adsdk.ad.pic.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

/**
 * Decodes ad images into frames. A GIF (when animation is wanted) is read with Glide's GIF
 * decoder: the first two frames are decoded at once and the rest one by one through decodeNext,
 * looping; any other image is one frame.
 */
public class JPGifDecoder {
    private static final JPGifDecoder INSTANCE = new JPGifDecoder();

    private static final GifDecoder.BitmapProvider BITMAPS = new GifDecoder.BitmapProvider() {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    };

    public static JPGifDecoder getInstance() {
        return INSTANCE;
    }

    public GifFrame decode(byte[] data, boolean needGif) {
        if (data == null || data.length == 0) {
            return null;
        }
        if (needGif && isGif(data)) {
            StandardGifDecoder decoder = new StandardGifDecoder(BITMAPS);
            decoder.setData(new GifHeaderParser().setData(data).parseHeader(), data);
            if (decoder.getFrameCount() > 1) {
                GifFrame first = nextFrame(decoder);
                if (first != null) {
                    first.next = nextFrame(decoder);
                    return first;
                }
            }
        }
        GifFrame frame = new GifFrame();
        frame.bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return frame.bitmap == null ? null : frame;
    }

    /**
     * Decodes the frame that follows the given one (the last decoded frame of an animation).
     */
    public void decodeNext(GifFrame frame) {
        if (frame != null && frame.decoder instanceof StandardGifDecoder) {
            frame.next = nextFrame((StandardGifDecoder) frame.decoder);
        }
    }

    private static GifFrame nextFrame(StandardGifDecoder decoder) {
        decoder.advance();
        Bitmap bitmap = decoder.getNextFrame();
        if (bitmap == null) {
            return null;
        }
        GifFrame frame = new GifFrame();
        frame.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        frame.delay = decoder.getDelay(decoder.getCurrentFrameIndex());
        frame.decoder = decoder;
        return frame;
    }

    private static boolean isGif(byte[] data) {
        return data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F';
    }
}
