package imageloader.core.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

public class SchemeMaker implements ISchemeMaker {

    /**
     * The class holds no state, so one shared instance serves all callers.
     */
    private final static SchemeMaker instance = new SchemeMaker();

    public static ISchemeMaker getInstance() {
        return instance;
    }

    /**
     * Strip a scheme off of a url
     *
     * @param url a potentially schemed url
     * @return the url
     */
    @Override
    public String stripScheme(String url) {
        return TextUtils.isEmpty(url) ? "" : url.replaceFirst("^(\\w*:)?/*", "");
    }

    /**
     * Create a Uri from a File
     *
     * @param filepath the path
     * @return the resource uri
     */
    @Override
    public Uri toFileUri(final String filepath) {
        StringBuilder sb = new StringBuilder();
        sb.append(UriScheme.File.toString()).append("://")
                .append("/").append(stripScheme(filepath));
        return Uri.parse(sb.toString());
    }

    /**
     * http url to uri
     *
     * @param url
     * @return
     */
    @Override
    public Uri toHttpUri(final String url) {
        StringBuilder sb = new StringBuilder();
        sb.append(UriScheme.Http.toString()).append("://")
                .append(stripScheme(url));
        return Uri.parse(sb.toString());
    }

    /**
     * https url to uri
     *
     * @param url
     * @return
     */
    @Override
    public Uri toHttpsUri(final String url) {
        StringBuilder sb = new StringBuilder();
        sb.append(UriScheme.Https.toString()).append("://")
                .append(stripScheme(url));
        return Uri.parse(sb.toString());
    }

    /**
     * Create a Uri from a resource id
     *
     * @param id      the resource id
     * @param context the context to pull the resource from
     * @return the resource uri
     */
    @Override
    public Uri toResourceUri(final int id, final Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(UriScheme.Resource.toString()).append("://")
                .append(context.getPackageName()).append("/").append(id);
        return Uri.parse(sb.toString());
    }


}
