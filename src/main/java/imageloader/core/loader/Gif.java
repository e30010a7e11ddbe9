package imageloader.core.loader;

import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * 加载完成的GIF:文件、可播放的Drawable和帧信息
 */
public abstract class Gif {
    private File file;
    private Drawable drawable;
    private int frameCount;
    private int duration;
    private int frameDelay;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getFrameDelay() {
        return frameDelay;
    }

    public void setFrameDelay(int frameDelay) {
        this.frameDelay = frameDelay;
    }

    public abstract void start();

    public abstract void stop();

    /**
     * 停止播放并释放Drawable
     */
    public void recycle() {
        if (drawable != null) {
            stop();
            drawable.setCallback(null);
            drawable = null;
        }
    }
}
