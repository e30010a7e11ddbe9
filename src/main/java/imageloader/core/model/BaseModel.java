/*
 * Base for url-backed image models. The constructor validates the url with Utils.checkHttpUrl
 * before storing it with its UrlData, while setUrl stores a url without that check.
 */
package imageloader.core.model;

import imageloader.core.url.UrlData;
import imageloader.core.util.Utils;

public abstract class BaseModel {
    protected String url;
    protected UrlData urlData;

    public BaseModel(String url, UrlData urlData) {
        Utils.checkHttpUrl(url);
        this.url = url;
        this.urlData = urlData;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
