/*
 * Translates each load described by a LoadModel into Glide requests, which render into the model's
 * ImageView target, deliver asynchronously to Bitmap, File or Gif targets, or return
 * synchronously. The constructor fixes the source (url for network images, uri for file, resource
 * and content images) and the RequestManager. Every public entry returns false or null first when
 * no manager could be obtained. Each entry builds a RequestBuilder through requestManager or, for
 * the OffNet and thumbnail variants, through networkDisableLoader, then sets options through
 * applyTargetOptions or applyRequestOptions, both of which call applyTransformations. Synchronous
 * bitmap loads post the request to the main looper and block on the shared lockResult, while
 * synchronous file loads block on Glide's download future.
 */
package imageloader.integration.glide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.signature.ObjectKey;

import imageloader.core.loader.BaseRequestStrategy;
import imageloader.core.loader.BaseRequestor;
import imageloader.core.loader.CacheStrategy;
import imageloader.core.loader.Gif;
import imageloader.core.loader.LoadModel;
import imageloader.core.model.AutoSizeModel;
import imageloader.core.model.AutoSizeProgressModel;
import imageloader.core.model.ProgressModel;
import imageloader.core.transformation.TransformationHolder;
import imageloader.core.url.BaseUrlMaker;
import imageloader.core.url.UrlData;
import imageloader.core.url.UrlMakerProxy;
import imageloader.core.url.UrlQuality;
import imageloader.core.util.GenericTypeUtil;
import imageloader.core.util.LogUtil;
import imageloader.integration.glide.animation.WrapperAnimator;
import imageloader.integration.glide.net.NetworkDisableLoader;
import imageloader.integration.glide.target.BitmapAsyncListener;
import imageloader.integration.glide.target.BitmapAsyncTarget;
import imageloader.integration.glide.target.BitmapSyncTarget;
import imageloader.integration.glide.target.FileAsyncTarget;
import imageloader.integration.glide.target.GifAsyncTarget;
import imageloader.integration.glide.transformation.CustomBitmapTransformation;
import imageloader.integration.glide.transformation.factory.TransformationFactoryManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class GlideRequestStrategy extends BaseRequestStrategy {
    /**
     * Builds requests for the OffNet methods, for the secondary quality in
     * showNetworkImageWidthPriority, and for the sync loaders when offline mode is requested;
     * syncGetBitmapWithLoader logs offline mode ON exactly when it receives this instance.
     */
    private final NetworkDisableLoader networkDisableLoader;
    /**
     * Shared by every syncGetBitmapWithLoader call on this instance: the posted task either hands
     * it to BitmapSyncTarget or unlocks it directly, and the calling thread reads the bitmap from
     * it once await returns.
     */
    private final LockResult lockResult;
    private final Handler mainHandler;
    /**
     * Set only in the constructor when Glide.with throws IllegalStateException; requestManager
     * then stays null, so every entry point checks this flag first and returns false or null
     * instead of using the manager.
     */
    private boolean managerUnavailable;
    private RequestManager requestManager;
    /**
     * Maps the library's CacheStrategy to Glide's DiskCacheStrategy, with RESULT keeping the
     * transformed resource and SOURCE the original data. It is looked up on every request in
     * applyTargetOptions and applyRequestOptions, and a strategy without an entry yields null from
     * the map.
     */
    private Map<CacheStrategy, DiskCacheStrategy> cacheStrategyMap = new HashMap<CacheStrategy, DiskCacheStrategy>();
    private BaseRequestor requestor;

    /**
     * Picks the RequestManager by scope: a fragment wins over the context, an Activity context is
     * cast so Glide binds to that activity, and any other context goes through the generic
     * overload. With neither a fragment nor a context, the constructor throws
     * IllegalArgumentException.
     */
    public GlideRequestStrategy(LoadModel loadModel, BaseRequestor requestor) {
        super(loadModel);
        this.networkDisableLoader = new NetworkDisableLoader();
        this.lockResult = new LockResult();
        this.mainHandler = new Handler(Looper.getMainLooper());

        cacheStrategyMap.put(CacheStrategy.NONE, DiskCacheStrategy.NONE);
        cacheStrategyMap.put(CacheStrategy.RESULT, DiskCacheStrategy.RESOURCE);
        cacheStrategyMap.put(CacheStrategy.SOURCE, DiskCacheStrategy.DATA);
        cacheStrategyMap.put(CacheStrategy.ALL, DiskCacheStrategy.ALL);
        // Only network images set url; the other three kinds set uri, and a model matching none of
        // the four leaves both fields as inherited.
        if (loadModel.isNetworkImage()) {
            this.url = loadModel.getPath();
        } else if (loadModel.isFileImage()) {
            this.uri = loadModel.getUri();
        } else if (loadModel.isResourceImage()) {
            this.uri = loadModel.getUri();
        } else if (loadModel.isContentImage()) {
            this.uri = loadModel.getUri();
        }
        if(loadModel.getFragment() != null){
            try {
                this.requestManager = Glide.with(loadModel.getFragment());
            } catch (IllegalStateException e) {
                e.printStackTrace();
                managerUnavailable = true;
            }
        }else if(loadModel.getContext() != null && loadModel.getContext() instanceof  Activity){
            try {
                this.requestManager = Glide.with((Activity) loadModel.getContext());
            } catch (IllegalStateException e) {
                managerUnavailable = true;
                e.printStackTrace();
            }
        }else if(loadModel.getContext() != null) {
            try {
                this.requestManager = Glide.with(loadModel.getContext());
            } catch (IllegalStateException e) {
                managerUnavailable = true;
                e.printStackTrace();
            }
        }else{
            throw new IllegalArgumentException();
        }

        this.requestor = requestor;
    }

    @Override
    public boolean getNetworkImageResult(LoadModel loadModel) {
        if (managerUnavailable) {
            return false;
        }
        LogUtil.info("getNetworkImageResult loadModel: " + loadModel);
        RequestBuilder<Drawable> glideRequest = requestManager.load(url);
        BaseUrlMaker baseUrlMaker = UrlMakerProxy.getInstance().getUrlMaker(url);
        UrlData data = loadModel.getUrlData();
        String newUrl = baseUrlMaker.makeUrl(url, data);
        LogUtil.info("getNetworkImageResult newUrl: " + newUrl);
        if (loadModel.isAutoSize() && loadModel.getListener() != null) {
            glideRequest = requestManager.load(new AutoSizeProgressModel(url, data, loadModel
                    .getListener()));
        } else if (loadModel.isAutoSize() && loadModel.getListener() == null) {
            glideRequest = requestManager.load(new AutoSizeModel(url, data));
        } else if (!loadModel.isAutoSize() && loadModel.getListener() != null) {
            glideRequest = requestManager.load(new ProgressModel(newUrl, loadModel.getListener()));
        } else if (!loadModel.isAutoSize() && loadModel.getListener() == null) {
            glideRequest = requestManager.load(newUrl);
        }
        // Uses false because no transition, placeholder or error drawable applies to a non-view
        // target; the listener is attached separately just below, so the complete target and the
        // requestor callback are still notified.
        applyTargetOptions(glideRequest, loadModel, false);
        glideRequest.listener(new BitmapAsyncListener(loadModel.getListener(), loadModel.getCompleteTarget(), requestor
                .getCallback(), url));
        // The target's generic type argument chooses the delivery. Checks run in the order Bitmap,
        // File, Gif, and isAssignableFrom also matches supertypes, so a target declared with
        // Object lands in the Bitmap branch. A type matching none of them starts no load, but the
        // method still returns true.
        Class clazz = GenericTypeUtil.getTypeArgument(loadModel.getCompleteTarget().getClass());
        if (clazz.isAssignableFrom(Bitmap.class)) {
            // A decode size of zero or less becomes Integer.MIN_VALUE, Glide's SIZE_ORIGINAL; for
            // example, decode width 200 and height 0 request 200 wide by the original height.
            glideRequest.into(new BitmapAsyncTarget(loadModel.getDecodeWidth() > 0 ? loadModel
                    .getDecodeWidth() : Integer.MIN_VALUE, loadModel.getDecodeHeight() > 0 ? loadModel
                    .getDecodeHeight() : Integer.MIN_VALUE, requestor
                                                         .getCallback(), loadModel));

        } else if (clazz.isAssignableFrom(File.class)) {
            glideRequest.downloadOnly(new FileAsyncTarget(loadModel.getDecodeWidth() > 0 ? loadModel.getDecodeWidth() : Integer.MIN_VALUE,
                    loadModel.getDecodeHeight() > 0 ? loadModel.getDecodeHeight() : Integer.MIN_VALUE, loadModel));
        } else if (clazz.isAssignableFrom(Gif.class)) {
            glideRequest.downloadOnly(new GifAsyncTarget(loadModel));
        }

        return true;
    }

    @Override
    public boolean getNetworkImageOffNet(LoadModel loadModel) {
        if (managerUnavailable) {
            return false;
        }
        LogUtil.info("getNetworkImageOffNet loadModel: " + loadModel);
        RequestBuilder<Drawable> glideRequest = networkDisableLoader.load(requestManager, url);
        BaseUrlMaker baseUrlMaker = UrlMakerProxy.getInstance().getUrlMaker(url);
        UrlData data = loadModel.getUrlData();
        String newUrl = baseUrlMaker.makeUrl(url, data);
        LogUtil.info("getNetworkImageOffNet newUrl: " + newUrl);
        if (loadModel.isAutoSize() && loadModel.getListener() != null) {
            glideRequest = networkDisableLoader.load(requestManager, new AutoSizeProgressModel(url, data, loadModel
                    .getListener()));
        } else if (loadModel.isAutoSize() && loadModel.getListener() == null) {
            glideRequest = networkDisableLoader.load(requestManager, new AutoSizeModel(url, data));
        } else if (!loadModel.isAutoSize() && loadModel.getListener() != null) {
            glideRequest = networkDisableLoader.load(requestManager, new ProgressModel(newUrl, loadModel.getListener()));
        } else if (!loadModel.isAutoSize() && loadModel.getListener() == null) {
            glideRequest = networkDisableLoader.load(requestManager, newUrl);
        }
        applyTargetOptions(glideRequest, loadModel, false);

        Class clazz = GenericTypeUtil.getTypeArgument(loadModel.getCompleteTarget().getClass());

        if (clazz.isAssignableFrom(Bitmap.class)) {
            glideRequest.into(new BitmapAsyncTarget(loadModel.getDecodeWidth() > 0 ? loadModel
                    .getDecodeWidth() : Integer.MIN_VALUE, loadModel.getDecodeHeight() > 0 ? loadModel
                    .getDecodeHeight() : Integer.MIN_VALUE, requestor
                    .getCallback(), loadModel));

        } else if (clazz.isAssignableFrom(File.class)) {
            glideRequest.downloadOnly(new FileAsyncTarget(loadModel.getDecodeWidth() > 0 ? loadModel.getDecodeWidth() : Integer.MIN_VALUE,
                    loadModel.getDecodeHeight() > 0 ? loadModel.getDecodeHeight() : Integer.MIN_VALUE, loadModel));
        } else if (clazz.isAssignableFrom(Gif.class)) {
            glideRequest.downloadOnly(new GifAsyncTarget(loadModel));
        }

        return true;
    }

    @Override
    public boolean getLocalImageResult(LoadModel loadModel) {
        if (managerUnavailable) {
            return false;
        }

        LogUtil.info("getLocalImageResult loadModel: " + loadModel);
        RequestBuilder<Drawable> glideRequest = requestManager.load(uri);
        applyTargetOptions(glideRequest, loadModel, false);
        glideRequest
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new BitmapAsyncTarget(loadModel.getDecodeWidth() > 0 ? loadModel.getDecodeWidth() : Integer.MIN_VALUE,
                        loadModel.getDecodeHeight() > 0 ? loadModel.getDecodeHeight() : Integer.MIN_VALUE, requestor.getCallback(), loadModel));
        return true;
    }

    @Override
    public boolean showNetworkImageWidthPriority(LoadModel loadModel) {
        if (managerUnavailable) {
            return false;
        }

        LogUtil.info("showNetworkImageWidthPriority loadModel: " + loadModel);
        if (loadModel.isAsGif()) { // 显示gif，不支持低清晰度优先，直接调用showNetworkImageDirectly
            showNetworkImageDirectly(loadModel);
        } else {
            UrlData urlData = loadModel.getUrlData();
            // withQuality is called on the copy rather than on urlData, whose getQuality below
            // still decides which request goes through requestManager; a null copy falls back to a
            // single direct load.
            UrlData highQualityUrlData = urlData.copy();

            if (highQualityUrlData == null) {
                showNetworkImageDirectly(loadModel);
            } else {
                BaseUrlMaker baseUrlMaker = UrlMakerProxy.getInstance().getUrlMaker(url);
                String lowQualityUrl = baseUrlMaker.makeUrl(url, highQualityUrlData.withQuality(UrlQuality
                        .LOW));
                String highQualityUrl = baseUrlMaker.makeUrl(url, highQualityUrlData.withQuality
                        (UrlQuality.HIGH));

                LogUtil.info("showNetworkImageWidthPriority lowQualityUrl: " + lowQualityUrl);
                LogUtil.info("showNetworkImageWidthPriority highQualityUrl: " + highQualityUrl);

                RequestBuilder<Drawable> lowQualityRequest;
                RequestBuilder<Drawable> highQualityRequest;
                // The requested quality goes through requestManager with the caller's listener and
                // full target options, while the other quality is built through
                // networkDisableLoader with setTargetRelated false. For example, with quality LOW
                // the low url carries the placeholder, error drawable and transition, and the high
                // url uses networkDisableLoader. Auto-size variants receive the original url and
                // urlData rather than the built quality url.
                if (urlData.getQuality() ==
                        UrlQuality.LOW) {
                    if (loadModel.isAutoSize() && loadModel.getListener() != null) {
                        lowQualityRequest = requestManager.load(new AutoSizeProgressModel(url, urlData, loadModel
                                .getListener()));
                    } else if (loadModel.isAutoSize() && loadModel.getListener() == null) {
                        lowQualityRequest = requestManager.load(new AutoSizeModel(url, urlData));
                    } else if (!loadModel.isAutoSize() && loadModel.getListener() != null) {
                        lowQualityRequest = requestManager.load(new ProgressModel(lowQualityUrl, loadModel
                                .getListener()));
                    } else if (!loadModel.isAutoSize() && loadModel.getListener() == null) {
                        lowQualityRequest = requestManager.load(lowQualityUrl);
                    } else {
                        lowQualityRequest = requestManager.load(lowQualityUrl);
                    }
                    highQualityRequest = networkDisableLoader.load(requestManager, highQualityUrl);
                    applyTargetOptions(lowQualityRequest, loadModel, true);
                    applyTargetOptions(highQualityRequest, loadModel, false);
                } else {
                    if (loadModel.isAutoSize() && loadModel.getListener() != null) {
                        highQualityRequest = requestManager.load(new AutoSizeProgressModel(url, urlData, loadModel
                                .getListener()));
                    } else if (loadModel.isAutoSize() && loadModel.getListener() == null) {
                        highQualityRequest = requestManager.load(new AutoSizeModel(url, urlData));
                    } else if (!loadModel.isAutoSize() && loadModel.getListener() != null) {
                        highQualityRequest = requestManager.load(new ProgressModel(highQualityUrl, loadModel
                                .getListener()));
                    } else if (!loadModel.isAutoSize() && loadModel.getListener() == null) {
                        highQualityRequest = requestManager.load(highQualityUrl);
                    } else {
                        highQualityRequest = requestManager.load(highQualityUrl);
                    }
                    lowQualityRequest = networkDisableLoader.load(requestManager, lowQualityUrl);
                    applyTargetOptions(lowQualityRequest, loadModel, false);
                    applyTargetOptions(highQualityRequest, loadModel, true);
                }

                // 尺寸处理
                int width = loadModel.getDecodeWidth();
                int height = loadModel.getDecodeHeight();

                // The test passes when either dimension is positive or already Integer.MIN_VALUE,
                // and both are then normalized the same way; for example, width 0 and height 300
                // give override(MIN_VALUE, 300). Two zero or negative values other than MIN_VALUE
                // leave the size to the view target.
                if (width == Integer.MIN_VALUE || width > 0 || height == Integer.MIN_VALUE ||
                        height > 0) {
                    width = width > 0 ? width : Integer.MIN_VALUE;
                    height = height > 0 ? height : Integer.MIN_VALUE;
                    lowQualityRequest.override(width, height);
                    highQualityRequest.override(width, height);
                }

                // These calls come after applyTargetOptions, so ALL replaces the strategy mapped
                // from the model on both requests.
                lowQualityRequest.diskCacheStrategy(DiskCacheStrategy.ALL);
                highQualityRequest.diskCacheStrategy(DiskCacheStrategy.ALL);
                // The thumbnail has to be attached to the high request before into starts the
                // load; the view shows the low result until the high one replaces it.
                highQualityRequest.thumbnail(lowQualityRequest).into(loadModel.getImageViewTarget());
            }
        }

        return true;
    }

    @Override
    public boolean showNetworkImageDirectly(LoadModel loadModel) {
        if (managerUnavailable) {
            return false;
        }

        LogUtil.info("showNetworkImageDirectly loadModel: " + loadModel);
        RequestBuilder<Drawable> dr = requestManager.load(url);
        BaseUrlMaker baseUrlMaker = UrlMakerProxy.getInstance().getUrlMaker(url);
        UrlData data = loadModel.getUrlData();
        String newUrl = baseUrlMaker.makeUrl(url, data);
        LogUtil.info("showNetworkImageDirectly newUrl: " + newUrl);
        if (loadModel.isAutoSize() && loadModel.getListener() != null) {
            dr = requestManager.load(new AutoSizeProgressModel(url, data, loadModel
                    .getListener()));
        } else if (loadModel.isAutoSize() && loadModel.getListener() == null) {
            dr = requestManager.load(new AutoSizeModel(url, data));
        } else if (!loadModel.isAutoSize() && loadModel.getListener() != null) {
            dr = requestManager.load(new ProgressModel(newUrl, loadModel.getListener()));
        } else if (!loadModel.isAutoSize() && loadModel.getListener() == null) {
            dr = requestManager.load(newUrl);
        }
        int width = loadModel.getDecodeWidth();
        int height = loadModel.getDecodeHeight();

        if (width == Integer.MIN_VALUE || width > 0 || height == Integer.MIN_VALUE ||
                height > 0) {
            width = width > 0 ? width : Integer.MIN_VALUE;
            height = height > 0 ? height : Integer.MIN_VALUE;
            dr.override(width, height);
        }
        applyTargetOptions(dr, loadModel, true);

        dr.into(loadModel.getImageViewTarget());
        return true;
    }

    @Override
    public boolean showNetworkImageOffNet(LoadModel loadModel) {
        if (managerUnavailable) {
            return false;
        }

        LogUtil.info("showNetworkImageOffNet loadModel: " + loadModel);
        RequestBuilder<Drawable> dr = networkDisableLoader.load(requestManager, url);
        BaseUrlMaker baseUrlMaker = UrlMakerProxy.getInstance().getUrlMaker(url);
        UrlData data = loadModel.getUrlData();
        String newUrl = baseUrlMaker.makeUrl(url, data);
        LogUtil.info("showNetworkImageOffNet newUrl: " + newUrl);
        if (loadModel.isAutoSize() && loadModel.getListener() != null) {
            dr = networkDisableLoader.load(requestManager, new AutoSizeProgressModel(url, data, loadModel
                    .getListener()));
        } else if (loadModel.isAutoSize() && loadModel.getListener() == null) {
            dr = networkDisableLoader.load(requestManager, new AutoSizeModel(url, data));
        } else if (!loadModel.isAutoSize() && loadModel.getListener() != null) {
            dr = networkDisableLoader.load(requestManager, new ProgressModel(newUrl, loadModel.getListener()));
        } else if (!loadModel.isAutoSize() && loadModel.getListener() == null) {
            dr = networkDisableLoader.load(requestManager, newUrl);
        }
        int width = loadModel.getDecodeWidth();
        int height = loadModel.getDecodeHeight();

        if (width == Integer.MIN_VALUE || width > 0 || height == Integer.MIN_VALUE ||
                height > 0) {
            width = width > 0 ? width : Integer.MIN_VALUE;
            height = height > 0 ? height : Integer.MIN_VALUE;
            dr.override(width, height);
        }
        applyTargetOptions(dr, loadModel, true);
        dr.into(loadModel.getImageViewTarget());
        return true;
    }

    @Override
    public boolean showLocalImage(LoadModel loadModel) {
        if (managerUnavailable) {
            return false;
        }
        LogUtil.info("showLocalImage: " + loadModel);
        RequestBuilder<Drawable> dr = requestManager.load(uri);

        int width = loadModel.getDecodeWidth();
        int height = loadModel.getDecodeHeight();

        if (width == Integer.MIN_VALUE || width > 0 || height == Integer.MIN_VALUE ||
                height > 0) {
            width = width > 0 ? width : Integer.MIN_VALUE;
            height = height > 0 ? height : Integer.MIN_VALUE;
            dr.override(width, height);
        }
        applyTargetOptions(dr, loadModel, true);

        dr
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(loadModel.getImageViewTarget());
        return true;
    }

    /**
     * Builds the transform chain from the model's holders. Without holders, only CENTER_CROP or
     * FIT_CENTER apply, through Glide's shortcuts, and other scale types add nothing. With
     * holders, each non-null one contributes either a factory transformation for its type or a
     * CustomBitmapTransformation over Glide's bitmap pool, and type takes precedence when both are
     * set.
     */
    private void applyTransformations(RequestBuilder<Drawable> request, LoadModel loadModel) {
        List<TransformationHolder> transformationHolders = loadModel.getTransformationHolders();

        if (transformationHolders == null || transformationHolders.size() == 0) {
            if (loadModel.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
                request.centerCrop();
            } else if (loadModel.getScaleType() == ImageView.ScaleType.FIT_CENTER) {
                request.fitCenter();
            }
        } else {
            List<Transformation<Bitmap>> list = new ArrayList<>();
            Transformation transformation;
            for (TransformationHolder holder : transformationHolders) {
                if (holder != null) {
                    if (holder.type != null) {
                        transformation = TransformationFactoryManager.getFactory(holder.type).createTransformation(loadModel.getContext(), holder.params);
                        list.add(transformation);
                    } else if (holder.customTransformation != null) {
                        transformation = new CustomBitmapTransformation(Glide.get(loadModel.getContext()).getBitmapPool(), holder.customTransformation);
                        list.add(transformation);
                    }
                }
            }

            // The scale transform is inserted at index 0 so it runs before the custom ones; for
            // example, holders [A, B] with CENTER_CROP give [CenterCrop, A, B].
            if (loadModel.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
                list.add(0, new CenterCrop());
            } else if (loadModel.getScaleType() == ImageView.ScaleType.FIT_CENTER) {
                list.add(0, new FitCenter());
            }

            // If every holder was null or empty and the scale type adds nothing, the list stays
            // empty and transform is not called.
            if (list.size() > 0) {
                Transformation[] transformations = new Transformation[list.size()];
                transformations = list.toArray(transformations);
                request.transform(transformations);
            }
        }
    }

    /**
     * Sets options for the synchronous paths, which have no view. Transformations, the etag
     * signature and the mapped disk strategy are set as in applyTargetOptions, but there is no
     * transition, placeholder, error drawable or listener, and GIF animation is only ever
     * disabled, never explicitly enabled.
     */
    private void applyRequestOptions(RequestBuilder<Drawable> request, LoadModel loadModel) {
        applyTransformations(request, loadModel);

        if (!TextUtils.isEmpty(loadModel.getEtag())) {
            // A signature keyed on the etag becomes part of Glide's cache key, so a changed etag
            // misses entries cached under the old one.
            request.signature(new ObjectKey(loadModel.getEtag()));
        }
        if (loadModel.isAsBitmap()) {
            request.set(GifOptions.DISABLE_ANIMATION, true);
        }
        request.diskCacheStrategy(cacheStrategyMap.get(loadModel.getCacheStrategy()));
    }

    /**
     * setTargetRelated is true only for the request that renders into a view; the others get no
     * transition, drawables or listener. The shared options follow in both cases: etag signature,
     * transformations, GIF animation flag and mapped disk strategy. Callers may override the disk
     * strategy afterwards.
     */
    private void applyTargetOptions(RequestBuilder<Drawable> request, LoadModel loadModel, boolean setTargetRelated) {
        if (setTargetRelated) {
            // A positive animation resource id wins over an Animator, which is wrapped for Glide;
            // with neither, the transition is explicitly disabled. The error and placeholder
            // settings below likewise prefer the resource id over the drawable object.
            if (loadModel.getAnimId() > 0) {
                request.transition(GenericTransitionOptions.with(loadModel.getAnimId()));
            } else if (loadModel.getAnimator() != null) {
                request.transition(GenericTransitionOptions.with(new WrapperAnimator(loadModel.getAnimator())));
            }else {
                request.transition(GenericTransitionOptions.<Drawable>withNoTransition());
            }

            if(loadModel.getErrorDrawableId() > 0){
                request.error(loadModel.getErrorDrawableId());
            }else if(loadModel.getErrorDrawable() != null){
                request.error(loadModel.getErrorDrawable());
            }

            if(loadModel.getPlaceDrawableId() > 0){
                request.placeholder(loadModel.getPlaceDrawableId());
            }else if(loadModel.getPlaceDrawable() != null){
                request.placeholder(loadModel.getPlaceDrawable());
            }
            if (loadModel.getListener() != null) {
                request.listener(new BitmapAsyncListener(loadModel.getListener(), loadModel.getCompleteTarget(), requestor.getCallback(), url));
            }else{
                // Without a listener, a BitmapAsyncListener is still attached, carrying only the
                // url.
                request.listener(new BitmapAsyncListener(null,null,null, url));
            }
        } else {
            request.transition(GenericTransitionOptions.<Drawable>withNoTransition());
        }

        if (!TextUtils.isEmpty(loadModel.getEtag())) {
            request.signature(new ObjectKey(loadModel.getEtag()));
        }

        applyTransformations(request, loadModel);

        // asGif wins over asBitmap when both are set; with neither flag, DISABLE_ANIMATION is left
        // unset.
        if (loadModel.isAsGif()) {
            request.set(GifOptions.DISABLE_ANIMATION, false);
        } else if (loadModel.isAsBitmap()) {
            request.set(GifOptions.DISABLE_ANIMATION, true);
        }
        request.diskCacheStrategy(cacheStrategyMap.get(loadModel.getCacheStrategy()));
    }

    /**
     * Blocks the calling thread until a bitmap arrives. Glide's into must run on the main thread,
     * so the request is built and started inside a Runnable posted to mainHandler, and the caller
     * waits on the shared lockResult that BitmapSyncTarget fills.
     */
    private Bitmap syncGetBitmapWithLoader(final LoadModel loadModel, final NetworkDisableLoader loader) {
        if (managerUnavailable) {
            return null;
        }

        LogUtil.info("syncGetBitmap loadModel: " + loadModel + ", offline mode " + (loader != null ? "ON" : "OFF"));

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // When the requestor says to skip, no load starts and lockResult is unlocked
                // directly, so the waiting caller returns whatever getResult holds instead of
                // staying blocked.
                if (!requestor.shouldSkip(loadModel)) {
                    String uriPath = uri.toString();
                    if (loadModel.isNetworkImage()) {
                        BaseUrlMaker baseUrlMaker = UrlMakerProxy.getInstance().getUrlMaker(url);
                        uriPath = baseUrlMaker.makeUrl(url, loadModel.getUrlData());
                        LogUtil.info("syncGetBitmap uriPath: " + uriPath);
                    }
                    RequestBuilder<Drawable> request;
                    if (loader == null) {
                        request = requestManager.load(uriPath);
                    } else {
                        request = loader.load(requestManager, uriPath);
                    }

                    applyRequestOptions(request, loadModel);

                    request.into(new BitmapSyncTarget(loadModel.getDecodeWidth() > 0 ? loadModel.getDecodeWidth() : Integer.MIN_VALUE,
                            loadModel.getDecodeHeight() > 0 ? loadModel.getDecodeHeight() : Integer.MIN_VALUE,
                            requestor.getCallback(), lockResult));
                } else {
                    lockResult.unlock();
                }
            }
        });

        try {
            // On interruption the wait ends early, the interrupt flag is restored and null is
            // returned.
            lockResult.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return null;
        }
        return lockResult.getResult();
    }

    @Override
    public Bitmap syncGetBitmap(LoadModel loadModel) {
        return syncGetBitmapWithLoader(loadModel, null);
    }

    /**
     * Unlike the bitmap path, this runs entirely on the calling thread: downloadOnly with sizes
     * returns a future, and get blocks until the file is ready. A failed load surfaces as
     * ExecutionException and yields null; an interrupt also yields null and restores the thread's
     * interrupt flag.
     */
    private File syncGetFileWithLoader(LoadModel loadModel, NetworkDisableLoader loader){
        if (managerUnavailable) {
            return null;
        }

        LogUtil.info("syncGetFile loadModel: " + loadModel);
        String uriPath = uri.toString();
        if (loadModel.isNetworkImage()) {
            BaseUrlMaker baseUrlMaker = UrlMakerProxy.getInstance().getUrlMaker(url);
            uriPath = baseUrlMaker.makeUrl(url, loadModel.getUrlData());
            LogUtil.info("syncGetFile uriPath: " + uriPath);
        }
        RequestBuilder<Drawable> request;
        if (loader == null) {
            request = requestManager.load(uriPath);
        } else {
            request = loader.load(requestManager, uriPath);
        }
        applyRequestOptions(request, loadModel);

        // Uses the same size rule as the async targets, where a non-positive decode dimension
        // becomes Integer.MIN_VALUE.
        Future target = request.downloadOnly(loadModel.getDecodeWidth() > 0 ?
                        loadModel.getDecodeWidth() : Integer.MIN_VALUE,
                loadModel.getDecodeHeight() > 0 ?
                        loadModel.getDecodeHeight() : Integer.MIN_VALUE);
        try {
            return (File) target.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return null;
        } catch (ExecutionException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public File syncGetFile(LoadModel loadModel) {
        return syncGetFileWithLoader(loadModel, null);
    }

    @Override
    public Bitmap syncGetBitmapOffNet(LoadModel loadModel) {
        return syncGetBitmapWithLoader(loadModel, networkDisableLoader);
    }

    @Override
    public File syncGetFileOffNet(LoadModel loadModel) {
        return syncGetFileWithLoader(loadModel, networkDisableLoader);
    }

    @Override
    public boolean existCache(LoadModel loadModel) {
        if (managerUnavailable) {
            return false;
        }

        LogUtil.info("existCache delegate syncGetFileOffNet");

        File file = syncGetFileOffNet(loadModel);
        return file != null && file.exists();
    }
}
