/*
 * Builds intents that capture a photo with the camera or pick one from the gallery, then resolves
 * the chosen image to a file path. Camera output always goes to one fixed file in the temp cache
 * directory, and both intent builders create that directory first. After the activity returns, the
 * path is read from the media provider's DATA column for the returned URI. When the provider gives
 * no cursor, the URI's own path is used instead.
 */
package com.netease.image.cropimage;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.netease.activity.util.ContextUtil;
import com.netease.http.cache.CacheManagerEx;

import java.io.File;

public class PhotoUtil {

    private static File cacheDir = new File(CacheManagerEx.getTmpDir());

    /**
     * Fixed camera target, so each capture overwrites the previous photo.
     */
    private static String bigPhotoPath = new File(cacheDir, "photo_big")
            .getPath();

    private static String profilePath = new File(cacheDir, "profile")
            .getPath();

    public static String getProfilePath() {
        return profilePath;
    }

    /**
     * Runs before any intent is returned, so the directory exists before another app writes into
     * it.
     */
    private static void ensureCacheDir() {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public static Intent createCameraIntent() {
        ensureCacheDir();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if(Build.VERSION.SDK_INT >= 24) {
			Uri contentUri = FileProvider.getUriForFile(ContextUtil.getContext(),
					"fileProvider_authorities",
					new File(bigPhotoPath));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
		} else {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(bigPhotoPath)));
		}
        return intent;
    }

    public static Intent createPickImageIntent() {
        ensureCacheDir();
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * @return result photo file path, use big one first
     */
    public static String getImagePath(Context context, Intent intent) {
        // Defaults to the camera file, which is kept when the intent is null or the lookup throws;
        // a lookup that returns null still replaces it.
        String result = bigPhotoPath;
        try {
            if (intent != null) {
                result = queryImagePath(context, intent);
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Returns null for a null intent, a null data URI or an empty cursor; exceptions while reading
     * the cursor are swallowed and leave null.
     */
    public static String getRealPathFromUri(Context context, Intent data) {
        String result = null;
        if (null != data) {
            Uri uri = data.getData();
            if (null != uri) {
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = context.getContentResolver().query(uri,
                        proj, null, null, null);
                try {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            result = cursor
                                    .getString(0);
                        }
                    } else {
                        result = uri.getPath();
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return result;
    }

    private static String queryImagePath(Context context, Intent data) {
        String result = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Uri uri = data.getData();
        Cursor cursor = context.getContentResolver().query(uri,
                proj, null, null, null);
        try {
            if (cursor != null) {

                // Documents-provider URIs are not read through the first cursor; the media id is
                // looked up in the external images table instead, e.g. decoded
                // "…/document/image:42" gives "42".
                if (uri.toString().contains("content://com.android.providers.media.documents/document/image")) {
                    // Document URIs carry the media id after the last colon
                    String uri_String = Uri.decode(uri.toString());
                    String uri_string_path = uri_String.substring(uri_String.lastIndexOf(":") + 1);
                    Cursor cursor2 = context.getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, " _id = ?",
                            new String[]{uri_string_path}, null);
                    try {
                        // If cursor2 is null, this throws and the catch leaves result null.
                        if (cursor2.moveToFirst()) {
                            result = cursor2.getString(0);
                        }
                    } catch (Exception e) {
                        result = null;
                    } finally {
                        if (cursor2 != null) {
                            cursor2.close();
                        }
                    }
                } else if (cursor.moveToFirst()) {
                    result = cursor
                            .getString(0);
                }
            } else {
                result = uri.getPath();
            }
        } catch (Exception e) {
        } finally {
            // Closes the first cursor on every branch, including the document branch that never
            // reads it.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

}
