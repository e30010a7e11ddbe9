package imageloader.integration.glide.net;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * 不访问网络的加载:只从内存和磁盘缓存取图,缓存中没有时加载失败
 */
public class NetworkDisableLoader {

    public RequestBuilder<Drawable> load(RequestManager requestManager, Object model) {
        return requestManager.load(model).onlyRetrieveFromCache(true);
    }
}
