package imageloader.core.url;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 为url选择UrlMaker:后注册的优先,没有接受该url的则用默认的BaseUrlMaker
 */
public class UrlMakerProxy {
    private static final UrlMakerProxy instance = new UrlMakerProxy();

    private final List<BaseUrlMaker> urlMakers = new CopyOnWriteArrayList<>();
    private final BaseUrlMaker defaultUrlMaker = new BaseUrlMaker();

    public static UrlMakerProxy getInstance() {
        return instance;
    }

    public static void register(BaseUrlMaker urlMaker) {
        instance.urlMakers.add(0, urlMaker);
    }

    public BaseUrlMaker getUrlMaker(String url) {
        for (BaseUrlMaker urlMaker : urlMakers) {
            if (urlMaker.accept(url)) {
                return urlMaker;
            }
        }
        return defaultUrlMaker;
    }

    public String makeUrl(String url, UrlData data) {
        return getUrlMaker(url).makeUrl(url, data);
    }
}
