package com.netease.image.cropimage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.netease.image.ImageUtilities;
import com.netease.image.video.ActivityCropImage;

/**
 * The avatar crop screen: crops the picture at the path it is started with, saves the crop to
 * PhotoUtil.getProfilePath() and returns that path as the "return_path_extra" extra.
 */
public class NeteaseImageCropActivity extends ActivityCropImage {
    private static final String EXTRA_PATH = "image_path";

    public static Intent createIntent(Context context, String path) {
        Intent intent = new Intent(context, NeteaseImageCropActivity.class);
        intent.setAction("crop");
        intent.putExtra(EXTRA_PATH, path);
        return intent;
    }

    @Override
    public void onCreate(Bundle icicle) {
        String path = getIntent().getStringExtra(EXTRA_PATH);
        if (path != null) {
            // the crop screen reads its bitmap from the "data" extra
            getIntent().putExtra("data", ImageUtilities.decodeBitmap(path, 1024, 1024));
        }
        super.onCreate(icicle);
    }

    @Override
    protected void onCropResult(Bitmap result) {
        String path = PhotoUtil.getProfilePath();
        if (ImageUtilities.saveBitmap(result, path, Bitmap.CompressFormat.JPEG, null)) {
            setResult(RESULT_OK, new Intent().putExtra("return_path_extra", path));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
