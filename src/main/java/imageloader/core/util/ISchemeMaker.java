package imageloader.core.util;

import android.content.Context;
import android.net.Uri;

public interface ISchemeMaker {
    String stripScheme(String url);

    Uri toFileUri(String filepath);

    Uri toHttpUri(String url);

    Uri toHttpsUri(String url);

    Uri toResourceUri(int id, Context context);
}
