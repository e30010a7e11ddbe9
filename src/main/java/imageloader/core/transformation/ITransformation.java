package imageloader.core.transformation;

import android.graphics.Bitmap;

/**
 * 自定义的位图变换
 */
public interface ITransformation {
    /**
     * 可复用位图的宽,不大于0时使用输出宽
     */
    int getReuseBitmapWidth(int outWidth, int outHeight, Bitmap source);

    int getReuseBitmapHeight(int outWidth, int outHeight, Bitmap source);

    /**
     * @param reuse 可复用的位图,可能为null
     */
    Bitmap transform(Bitmap source, Bitmap reuse, int outWidth, int outHeight);

    /**
     * 缓存键的一部分,不能为null
     */
    String getId();
}
