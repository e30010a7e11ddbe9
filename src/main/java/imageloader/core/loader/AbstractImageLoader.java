package imageloader.core.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import imageloader.core.LogImageLoader;
import imageloader.core.animation.IAnimator;
import imageloader.core.model.ProgressListener;
import imageloader.core.transformation.ITransformation;
import imageloader.core.transformation.TransformHelper;
import imageloader.core.transformation.TransformationHolder;
import imageloader.core.url.UrlCrop;
import imageloader.core.url.UrlQuality;
import imageloader.core.url.UrlType;
import imageloader.core.util.Environment;
import imageloader.core.util.SchemeMaker;
import imageloader.core.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * 图片加载器的公共部分:with开始一个新的LoadModel,链式方法填写它,request交给requestor执行。
 * 缓存、暂停等操作由具体框架实现
 */
public abstract class AbstractImageLoader implements IImageLoader {
    protected BaseRequestor requestor;
    private LoadModel params = new LoadModel();
    private LoadModel defaultModel;

    public LoadModel getParams() {
        return params;
    }

    public void init(Context context) {
        Context appContext = context.getApplicationContext();
        Environment.appContext = appContext != null ? appContext : context;
        attach(Environment.appContext);
    }

    public void init(Context context, LogImageLoader logger) {
        Environment.setLogImageLoader(logger);
        init(context);
    }

    public abstract void attach(Context context);

    public abstract void trimMemory(Context context, int level);

    public abstract void clearMemory(Context context);

    public abstract void clearDiskCache(Context context);

    public abstract long getCacheSize(Context context);

    public abstract Bitmap drawableToBitmap(Drawable drawable);

    public abstract void clear(ImageView view);

    public void trimMemCache(Context context, int level) {
        trimMemory(context, level);
    }

    public void clearMemCache(Context context) {
        clearMemory(context);
    }

    public long getDiskCacheSize(Context context) {
        return getCacheSize(context);
    }

    public String getDiskCacheFormatSize(Context context) {
        return Utils.formatSize(getCacheSize(context));
    }

    @Override
    public IImageLoader with(Context context) {
        if (Environment.appContext == null) {
            init(context);
        }
        params = new LoadModel().setContext(context);
        return this;
    }

    @Override
    public IImageLoader with(Fragment fragment) {
        with(fragment.getContext() != null ? fragment.getContext() : Environment.appContext);
        params.setFragment(fragment);
        return this;
    }

    @Override
    public IImageLoader load(String url) {
        params.setPath(url);
        return this;
    }

    @Override
    public IImageLoader load(Uri uri) {
        params.setUri(uri);
        return this;
    }

    @Override
    public IImageLoader load(int resId) {
        params.setUri(SchemeMaker.getInstance().toResourceUri(resId, params.getContext()));
        return this;
    }

    @Override
    public IImageLoader urlWidth(int width) {
        params.setUrlWidth(width);
        return this;
    }

    @Override
    public IImageLoader urlHeight(int height) {
        params.setUrlHeight(height);
        return this;
    }

    @Override
    public IImageLoader quality(UrlQuality quality) {
        params.setQuality(quality);
        return this;
    }

    @Override
    public IImageLoader quality(int quality) {
        params.setQualityValue(quality);
        return this;
    }

    @Override
    public IImageLoader autoSize(boolean ignoreSizeChange) {
        params.setAutoSize(ignoreSizeChange);
        return this;
    }

    @Override
    public IImageLoader size(int width, int height) {
        params.setDecodeWidth(width).setDecodeHeight(height);
        return this;
    }

    @Override
    public IImageLoader type(UrlType type) {
        params.setType(type);
        return this;
    }

    @Override
    public IImageLoader crop(UrlCrop crop) {
        params.setUrlCrop(crop);
        return this;
    }

    @Override
    public IImageLoader place(int res) {
        params.setPlaceDrawableId(res);
        return this;
    }

    @Override
    public IImageLoader place(Drawable drawable) {
        params.setPlaceDrawable(drawable);
        return this;
    }

    @Override
    public IImageLoader error(int res) {
        params.setErrorDrawableId(res);
        return this;
    }

    @Override
    public IImageLoader error(Drawable drawable) {
        params.setErrorDrawable(drawable);
        return this;
    }

    @Override
    public IImageLoader animate(int res) {
        params.setAnimId(res);
        return this;
    }

    @Override
    public IImageLoader animate(IAnimator animator) {
        params.setAnimator(animator);
        return this;
    }

    @Override
    public IImageLoader transform(ITransformation transformation) {
        return transform(new TransformationHolder(transformation));
    }

    @Override
    public IImageLoader transform(TransformHelper.Func func, Map<TransformHelper.Param, Object> paramsMap) {
        return transform(new TransformationHolder(func, paramsMap));
    }

    @Override
    public IImageLoader transform(TransformHelper.Func func) {
        return transform(new TransformationHolder(func, null));
    }

    @Override
    public IImageLoader transform(TransformationHolder... holders) {
        if (params.getTransformationHolders() == null) {
            params.setTransformationHolders(new ArrayList<TransformationHolder>());
        }
        params.getTransformationHolders().addAll(Arrays.asList(holders));
        return this;
    }

    @Override
    public IImageLoader cacheStrategy(CacheStrategy cacheStrategy) {
        params.setCacheStrategy(cacheStrategy);
        return this;
    }

    @Override
    public IImageLoader scaleType(ImageView.ScaleType scaleType) {
        params.setScaleType(scaleType);
        return this;
    }

    @Override
    public IImageLoader etag(String tag) {
        params.setEtag(tag);
        return this;
    }

    @Override
    public IImageLoader listener(ProgressListener listener) {
        params.setListener(listener);
        return this;
    }

    @Override
    public IImageLoader target(ImageView imageView) {
        params.setImageViewTarget(imageView);
        return this;
    }

    @Override
    public IImageLoader target(LoadCompleteCallback<?> callback) {
        params.setCompleteTarget(callback);
        return this;
    }

    @Override
    public IImageLoader defaultConfig(LoadModel model) {
        this.defaultModel = model;
        return this;
    }

    @Override
    public IImageLoader asGif() {
        params.setAsGif(true);
        return this;
    }

    @Override
    public IImageLoader asBitmap() {
        params.setAsBitmap(true);
        return this;
    }

    @Override
    public IImageLoader offNet() {
        params.setNetworkDisabled(true);
        return this;
    }

    /**
     * 未设置的上下文、路径、监听、变换和目标取自defaultConfig
     */
    private LoadModel takeParams() {
        LoadModel model = params;
        if (defaultModel != null) {
            model.setOnlyIfEmpty(defaultModel);
        }
        return model;
    }

    @Override
    public void request() {
        requestor.request(takeParams());
    }

    @Override
    public Bitmap syncGetBitmap() {
        return requestor.syncGetBitmap(takeParams());
    }

    @Override
    public File syncGetFile() {
        return requestor.syncGetFile(takeParams());
    }

    @Override
    public Bitmap syncGetBitmapOffNet() {
        return requestor.syncGetBitmapOffNet(takeParams());
    }

    @Override
    public File syncGetFileOffNet() {
        return requestor.syncGetFileOffNet(takeParams());
    }

    @Override
    public boolean existCache() {
        return requestor.existCache(takeParams());
    }
}
