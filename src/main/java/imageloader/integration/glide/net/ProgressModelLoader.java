package imageloader.integration.glide.net;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import imageloader.core.model.BaseModel;
import imageloader.core.model.IAutoSizeAction;
import imageloader.core.model.ProgressModel;
import imageloader.core.okhttp3.ProgressInterceptor;

import java.io.InputStream;

/**
 * 加载BaseModel:自动尺寸的model按解码尺寸拼url,带监听的model登记下载进度,再按url下载
 */
public class ProgressModelLoader implements ModelLoader<BaseModel, InputStream> {
    private final ModelLoader<GlideUrl, InputStream> urlLoader;

    public ProgressModelLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
        this.urlLoader = urlLoader;
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull BaseModel model, int width, int height, @NonNull Options options) {
        String url = model instanceof IAutoSizeAction ? ((IAutoSizeAction) model).getSizedUrl(width, height) : model.getUrl();
        if (model instanceof ProgressModel) {
            ProgressInterceptor.addListener(url, ((ProgressModel) model).getListener());
        }
        return urlLoader.buildLoadData(new GlideUrl(url), width, height, options);
    }

    @Override
    public boolean handles(@NonNull BaseModel model) {
        return true;
    }

    public static class Factory implements ModelLoaderFactory<BaseModel, InputStream> {
        @NonNull
        @Override
        public ModelLoader<BaseModel, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new ProgressModelLoader(multiFactory.build(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {
        }
    }
}
