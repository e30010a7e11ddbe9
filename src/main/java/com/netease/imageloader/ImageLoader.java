/*
 * Provides a static facade over one AbstractImageLoader, which is created by reflection from a
 * Glide-backed class when this class loads. Loader calls and chained option calls forward to that
 * shared object. Settings such as quality, thread priority, logger and URL makers go to static
 * holders instead (BaseUrlMaker, Environment, UrlMakerProxy). Callers set things up once, obtain a
 * chain with get(context) or get(fragment), add options such as load, size, target and transform,
 * then end with request or a sync getter. Helper adds URI conversion through SchemeMaker.
 */
package com.netease.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import imageloader.core.LogImageLoader;
import imageloader.core.animation.IAnimator;
import imageloader.core.loader.AbstractImageLoader;
import imageloader.core.loader.CacheStrategy;
import imageloader.core.loader.IImageLoader;
import imageloader.core.loader.LoadCompleteCallback;
import imageloader.core.loader.LoadModel;
import imageloader.core.model.ProgressListener;
import imageloader.core.transformation.ITransformation;
import imageloader.core.transformation.TransformHelper;
import imageloader.core.transformation.TransformationHolder;
import imageloader.core.url.BaseUrlMaker;
import com.netease.nosimage.NOSImageUrlUtil;
import imageloader.core.url.UrlCrop;
import imageloader.core.url.UrlMakerProxy;
import imageloader.core.url.UrlQuality;
import imageloader.core.url.UrlType;
import imageloader.core.util.Environment;
import imageloader.core.util.SchemeMaker;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 提供加载图片的统一入口，通过反射加载Glide的图片加载实现
 */
public class ImageLoader implements IImageLoader {
    /**
     * This instance is reached only through get(...), which calls with(...) on it; the loading
     * itself happens on imageLoader.
     */
    private static final IImageLoader instance = new ImageLoader();

    /**
     * Shared by every static and instance method here. If reflection fails, the catch blocks only
     * print the trace and the field keeps its null default.
     */
    private static AbstractImageLoader imageLoader;

    static {
        try {
            // Class.newInstance needs an accessible no-argument constructor, and the cast needs
            // the class to extend AbstractImageLoader.
            imageLoader = (AbstractImageLoader) Class.forName("imageloader.integration.glide.GlideImageLoader").newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    private ImageLoader() {
    }

    /**
     * 初始化图片加载器
     */
    public static void init(Context context) {
        imageLoader.init(context);
    }

    /**
     * Hands the logger to the delegate, whereas registerLogger stores it globally in Environment.
     */
    public static void init(Context context, LogImageLoader logger) {
        imageLoader.init(context, logger);
    }

    /**
     * 设置NOS图片域名的匹配关键字，用于区分资源是否为NOS域名资源
     *
     * @param list NOS域名关键字
     */
    public static void setNosKeyWords(List<String> list) {
        NOSImageUrlUtil.setNosKeyWords(list);
    }

    /**
     * 注册自定义的UrlMaker
     */
    public static void registerUrlMaker(BaseUrlMaker urlMaker) {
        UrlMakerProxy.register(urlMaker);

    }

    public static void registerLogger(LogImageLoader logger) {
        Environment.setLogImageLoader(logger);
    }

    /**
     * This is a static call, so the value is tied to UrlQuality.LOW as a whole rather than to any
     * single request; highQuality does the same for HIGH.
     */
    public static void lowQuality(int quality) {
        BaseUrlMaker.setQuality(UrlQuality.LOW, quality);
    }

    public static void highQuality(int quality) {
        BaseUrlMaker.setQuality(UrlQuality.HIGH, quality);
    }

    /**
     * 设置图片加载的线程优先级
     */
    public static void setThreadPriority(int threadPriority) {
        // Writes a static field directly, with no range check on the priority value.
        Environment.threadPriority = threadPriority;
    }

    /**
     * Returns whatever the delegate's with returns, so the rest of the chain runs on the delegate,
     * not on this facade.
     */
    public static IImageLoader get(Context context) {
        return instance.with(context);
    }

    public static IImageLoader get(Fragment fragment) {
        return instance.with(fragment);
    }

    /**
     * level is passed through unchanged; the delegate decides what each level trims.
     */
    public static void trimMemCache(Context context, int level) {
        imageLoader.trimMemCache(context, level);
    }

    public static void clearMemCache(Context context) {
        imageLoader.clearMemCache(context);
    }

    public static void clearDiskCache(Context context) {
        imageLoader.clearDiskCache(context);
    }

    public static long getDiskCacheSize(Context context) {
        return imageLoader.getDiskCacheSize(context);
    }

    public static String getDiskCacheFormatSize(Context context) {
        return imageLoader.getDiskCacheFormatSize(context);
    }

    /**
     * This is a static counterpart to cancel(View) for an ImageView, usable without first calling
     * get.
     */
    public static void clear(ImageView imageView) {
        imageLoader.clear(imageView);
    }

    @Override
    public IImageLoader with(Context context) {
        return imageLoader.with(context);
    }

    @Override
    public IImageLoader with(Fragment fragment) {
        return imageLoader.with(fragment);
    }

    @Override
    public void cancel(View view) {
        imageLoader.cancel(view);
    }

    @Override
    public void pause() {
        imageLoader.pause();
    }

    @Override
    public void resume() {
        imageLoader.resume();
    }

    /**
     * Like the option methods below, this returns the delegate's IImageLoader so that calls can be
     * chained.
     */
    @Override
    public IImageLoader load(String url) {
        return imageLoader.load(url);
    }

    public IImageLoader load(Uri uri) {
        return imageLoader.load(uri);
    }

    @Override
    public IImageLoader load(int resId) {
        return imageLoader.load(resId);
    }

    /**
     * urlWidth and urlHeight are forwarded separately from size(width, height), as their own
     * delegate calls.
     */
    @Override
    public IImageLoader urlWidth(int width) {
        return imageLoader.urlWidth(width);
    }

    @Override
    public IImageLoader urlHeight(int height) {
        return imageLoader.urlHeight(height);
    }

    public IImageLoader quality(UrlQuality quality) {
        return imageLoader.quality(quality);
    }

    public IImageLoader quality(int quality) {
        return imageLoader.quality(quality);
    }

    @Override
    public IImageLoader autoSize(boolean ignoreSizeChange) {
        return imageLoader.autoSize(ignoreSizeChange);
    }

    @Override
    public IImageLoader size(int width, int height) {
        return imageLoader.size(width, height);
    }

    @Override
    public IImageLoader type(UrlType type) {
        return imageLoader.type(type);
    }

    public IImageLoader crop(UrlCrop crop) {
        return imageLoader.crop(crop);
    }

    @Override
    public IImageLoader place(int res) {
        return imageLoader.place(res);
    }

    public IImageLoader place(Drawable drawable) {
        return imageLoader.place(drawable);
    }

    @Override
    public IImageLoader error(int res) {
        return imageLoader.error(res);
    }

    public IImageLoader error(Drawable drawable) {
        return imageLoader.error(drawable);
    }

    public IImageLoader animate(int res) {
        return imageLoader.animate(res);
    }

    public IImageLoader animate(IAnimator animator) {
        return imageLoader.animate(animator);
    }

    public IImageLoader transform(ITransformation transformation) {
        return imageLoader.transform(transformation);
    }

    @Override
    public IImageLoader transform(TransformHelper.Func func, Map<TransformHelper.Param, Object> paramsMap) {
        return imageLoader.transform(func, paramsMap);
    }

    @Override
    public IImageLoader transform(TransformHelper.Func func) {
        return imageLoader.transform(func);
    }

    @Override
    public IImageLoader transform(TransformationHolder... holders) {
        return imageLoader.transform(holders);
    }

    /**
     * The CacheStrategy is passed as given; its effect on memory and disk reads is decided by the
     * delegate.
     */
    @Override
    public IImageLoader cacheStrategy(CacheStrategy cacheStrategy) {
        return imageLoader.cacheStrategy(cacheStrategy);
    }

    public IImageLoader scaleType(ImageView.ScaleType scaleType) {
        return imageLoader.scaleType(scaleType);
    }

    @Override
    public IImageLoader etag(String tag) {
        return imageLoader.etag(tag);
    }

    @Override
    public IImageLoader listener(ProgressListener listener) {
        return imageLoader.listener(listener);
    }

    @Override
    public IImageLoader target(ImageView imageView) {
        return imageLoader.target(imageView);
    }

    @Override
    public IImageLoader target(LoadCompleteCallback<?> callback) {
        return imageLoader.target(callback);
    }

    /**
     * Takes no arguments, so the delegate must already hold the source, options and target set by
     * earlier calls in the chain.
     */
    @Override
    public void request() {
        imageLoader.request();
    }

    @Override
    public Bitmap syncGetBitmap() {
        return imageLoader.syncGetBitmap();
    }

    @Override
    public File syncGetFile() {
        return imageLoader.syncGetFile();
    }


    /**
     * The OffNet getters call separate delegate methods from syncGetBitmap and syncGetFile;
     * offNet() below is a chain option with the same prefix.
     */
    public Bitmap syncGetBitmapOffNet() {
        return imageLoader.syncGetBitmapOffNet();
    }


    public File syncGetFileOffNet() {
        return imageLoader.syncGetFileOffNet();
    }

    /**
     * Passes a LoadModel to the delegate and returns the delegate's chain object, like the option
     * methods.
     */
    public IImageLoader defaultConfig(LoadModel model) {
        return imageLoader.defaultConfig(model);
    }

    @Override
    public IImageLoader asGif() {
        return imageLoader.asGif();
    }

    public IImageLoader asBitmap() {
        return imageLoader.asBitmap();
    }

    public IImageLoader offNet() {
        return imageLoader.offNet();
    }

    /**
     * Ends the chain with a boolean from the delegate instead of starting a load.
     */
    public boolean existCache() {
        return imageLoader.existCache();
    }

    /**
     * Static utilities: the URI conversions go through the SchemeMaker singleton, while
     * convertDrawableAsBitmap goes through the reflectively created delegate.
     */
    public static final class Helper {
        public static final String SLASH = "/", COLON = "://";

        private static String trimScheme(String path) {
            return SchemeMaker.getInstance().stripScheme(path);
        }

        public static Uri convertFileUri(String uri) {
            return SchemeMaker.getInstance().toFileUri(uri);
        }

        public static Uri convertHttpUri(String uri) {
            return SchemeMaker.getInstance().toHttpUri(uri);
        }

        public static Uri convertHttpsUri(String uri) {
            return SchemeMaker.getInstance().toHttpsUri(uri);
        }

        /**
         * The Context is passed along because a resource URI is built from both the resource id
         * and the context.
         */
        public static Uri convertResourceUri(int resourceId, Context context) {
            return SchemeMaker.getInstance().toResourceUri(resourceId, context);
        }

        /**
         * 启用流量节省模式
         */
        public static void enableSavingTraffic(boolean enableSavingTraffic) {
            // Sets a static flag on Environment, so the setting is shared by all loaders rather
            // than set per request.
            Environment.savingTraffic = enableSavingTraffic;
        }

        /**
         * 将一个Drawable对象转换为Bitmap对象
         *
         * @param drawable 需要被转换的Drawable
         * @return Drawable对应的Bitmap数据
         */
        public static Bitmap convertDrawableAsBitmap(Drawable drawable) {
            // This depends on imageLoader, so it only works when the Glide class loaded in the
            // static block.
            return imageLoader.drawableToBitmap(drawable);
        }
    }
}
