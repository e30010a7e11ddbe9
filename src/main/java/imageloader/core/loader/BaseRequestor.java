package imageloader.core.loader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import imageloader.core.url.UrlQuality;
import imageloader.core.util.Environment;
import imageloader.core.util.LogUtil;
import imageloader.core.util.Utils;

import java.io.File;

/**
 * 把LoadModel交给加载框架的策略执行:按图片来源和目标选择策略的入口
 */
public abstract class BaseRequestor {
    //Drawable转Bitmap的转换器,结果回调时使用
    protected IResourceConverter callback;

    public IResourceConverter getCallback() {
        return callback;
    }

    protected abstract BaseRequestStrategy createStrategy(LoadModel loadModel);

    /**
     * 页面已销毁(Activity结束、Fragment已分离)时跳过请求
     */
    public boolean shouldSkip(LoadModel loadModel) {
        if (loadModel.getFragment() != null) {
            return loadModel.getFragment().getActivity() == null;
        }
        Context context = loadModel.getContext();
        if (context instanceof Activity) {
            return Utils.isActivityDestroyed((Activity) context);
        }
        return context == null;
    }

    private BaseRequestStrategy prepare(LoadModel loadModel) {
        loadModel.parseUriScheme();
        loadModel.initUrlType();
        loadModel.initAsGif();
        if (Environment.savingTraffic && loadModel.getQuality() == null) {
            loadModel.setQuality(UrlQuality.LOW);
        }
        return createStrategy(loadModel);
    }

    public void request(LoadModel loadModel) {
        if (shouldSkip(loadModel)) {
            LogUtil.info("request skipped: " + loadModel.getPath());
            return;
        }
        BaseRequestStrategy strategy = prepare(loadModel);
        if (loadModel.getImageViewTarget() != null) {
            if (!loadModel.isNetworkImage()) {
                strategy.showLocalImage(loadModel);
            } else if (loadModel.isNetworkDisabled()) {
                strategy.showNetworkImageOffNet(loadModel);
            } else if (loadModel.getQuality() != null) {
                strategy.showNetworkImageWidthPriority(loadModel);
            } else {
                strategy.showNetworkImageDirectly(loadModel);
            }
        } else if (loadModel.getCompleteTarget() != null) {
            if (!loadModel.isNetworkImage()) {
                strategy.getLocalImageResult(loadModel);
            } else if (loadModel.isNetworkDisabled()) {
                strategy.getNetworkImageOffNet(loadModel);
            } else {
                strategy.getNetworkImageResult(loadModel);
            }
        } else {
            LogUtil.error("request without target: " + loadModel.getPath());
        }
    }

    public Bitmap syncGetBitmap(LoadModel loadModel) {
        return prepare(loadModel).syncGetBitmap(loadModel);
    }

    public File syncGetFile(LoadModel loadModel) {
        return prepare(loadModel).syncGetFile(loadModel);
    }

    public Bitmap syncGetBitmapOffNet(LoadModel loadModel) {
        return prepare(loadModel).syncGetBitmapOffNet(loadModel);
    }

    public File syncGetFileOffNet(LoadModel loadModel) {
        return prepare(loadModel).syncGetFileOffNet(loadModel);
    }

    public boolean existCache(LoadModel loadModel) {
        return prepare(loadModel).existCache(loadModel);
    }
}
