package imageloader.integration.glide;

import imageloader.core.loader.BaseRequestStrategy;
import imageloader.core.loader.BaseRequestor;
import imageloader.core.loader.LoadModel;
import imageloader.integration.glide.target.GlideResourceConverter;

/**
 * 用Glide执行请求
 */
public class GlideRequestor extends BaseRequestor {

    public GlideRequestor() {
        callback = new GlideResourceConverter();
    }

    @Override
    protected BaseRequestStrategy createStrategy(LoadModel loadModel) {
        return new GlideRequestStrategy(loadModel, this);
    }
}
