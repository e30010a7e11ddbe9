package imageloader.core.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import imageloader.core.animation.IAnimator;
import imageloader.core.model.ProgressListener;
import imageloader.core.transformation.ITransformation;
import imageloader.core.transformation.TransformHelper;
import imageloader.core.transformation.TransformationHolder;
import imageloader.core.url.UrlCrop;
import imageloader.core.url.UrlQuality;
import imageloader.core.url.UrlType;

import java.io.File;
import java.util.Map;

/**
 * 图片加载的链式接口:with开始一个请求,设置来源、尺寸、变换和目标后由request发出
 */
public interface IImageLoader {
    IImageLoader with(Context context);

    IImageLoader with(Fragment fragment);

    void cancel(View view);

    void pause();

    void resume();

    IImageLoader load(String url);

    IImageLoader load(Uri uri);

    IImageLoader load(int resId);

    IImageLoader urlWidth(int width);

    IImageLoader urlHeight(int height);

    IImageLoader quality(UrlQuality quality);

    IImageLoader quality(int quality);

    IImageLoader autoSize(boolean ignoreSizeChange);

    IImageLoader size(int width, int height);

    IImageLoader type(UrlType type);

    IImageLoader crop(UrlCrop crop);

    IImageLoader place(int res);

    IImageLoader place(Drawable drawable);

    IImageLoader error(int res);

    IImageLoader error(Drawable drawable);

    IImageLoader animate(int res);

    IImageLoader animate(IAnimator animator);

    IImageLoader transform(ITransformation transformation);

    IImageLoader transform(TransformHelper.Func func, Map<TransformHelper.Param, Object> paramsMap);

    IImageLoader transform(TransformHelper.Func func);

    IImageLoader transform(TransformationHolder... holders);

    IImageLoader cacheStrategy(CacheStrategy cacheStrategy);

    IImageLoader scaleType(ImageView.ScaleType scaleType);

    IImageLoader etag(String tag);

    IImageLoader listener(ProgressListener listener);

    IImageLoader target(ImageView imageView);

    IImageLoader target(LoadCompleteCallback<?> callback);

    void request();

    Bitmap syncGetBitmap();

    File syncGetFile();

    Bitmap syncGetBitmapOffNet();

    File syncGetFileOffNet();

    IImageLoader defaultConfig(LoadModel model);

    IImageLoader asGif();

    IImageLoader asBitmap();

    IImageLoader offNet();

    boolean existCache();
}
