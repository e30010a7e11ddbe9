/*
 * Shows an avatar image full screen and, for the user's own profile, runs the change-avatar flow.
 * The change control opens a list dialog: item 0 launches the camera and item 1 the gallery. The
 * chosen picture's file path goes to the crop screen. The cropped file's path is returned to the
 * caller as the extra "data" with RESULT_OK, and the activity then finishes. For another user's
 * avatar the change control is hidden.
 */
package com.netease.social.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.netease.image.cropimage.NeteaseImageCropActivity;
import com.netease.image.cropimage.PhotoUtil;
import com.netease.pris.R;
import com.netease.pris.activity.dialog.CustomListDialog;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.util.ImageUtilNew;

public class AvatarActivity extends Activity {

    /**
     * Use this to only view an avatar. Use startForResult to receive the cropped image path back.
     */
    public static void start(Context context, boolean isSelf, String url) {
        Intent intent = new Intent(context, AvatarActivity.class);
        intent.putExtra(EXTRA_SELF, isSelf);
        intent.putExtra(EXTRA_AVATAR, url);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, boolean isSelf,
            String url, int requestCode) {
        Intent intent = new Intent(activity, AvatarActivity.class);
        intent.putExtra(EXTRA_SELF, isSelf);
        intent.putExtra(EXTRA_AVATAR, url);
        activity.startActivityForResult(intent, requestCode);
    }

    private static final String EXTRA_SELF = "extra_self";
    private static final String EXTRA_AVATAR = "extra_avatar";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.social_avatar_layout);
        init();
    }

    private void init() {
        UrlImageView avatarImg = (UrlImageView) findViewById(R.id.avatar_scan);
        TextView changeView = (TextView) findViewById(R.id.change);
        // Both start helpers put both extras, so the bundle is present when the activity is
        // launched through them. A missing self flag counts as another user's avatar.
        Bundle bundle = getIntent().getExtras();
        boolean isSelf = bundle.getBoolean(EXTRA_SELF, false);
        String url = bundle.getString(EXTRA_AVATAR);
        loadAvatar(url, avatarImg);
        if (isSelf) {
            changeView.setOnClickListener(changeClickListener);
        } else {
            changeView.setVisibility(View.GONE);
        }
    }

    private void loadAvatar(String url, UrlImageView imageView) {
        // A null or empty URL leaves the image view as laid out.
        if (!TextUtils.isEmpty(url)) {
            ImageUtilNew.loadImage(this, imageView, url);
        }
    }

    private final View.OnClickListener changeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CustomListDialog.showList(AvatarActivity.this,
                    R.string.setting_user_profile,
                    R.array.icon_change, new CustomListDialog.DialogListener() {

                        @Override
                        public void onItemSelected(int which) {
                            // The index follows the order of entries in R.array.icon_change. Any
                            // index other than 0 or 1 does nothing.
                            switch (which) {
                                case 0:
                                    launchCamera();
                                    break;
                                case 1:
                                    launchGallery();
                                    break;
                                default:
                                    break;
                            }

                        }
                    });

        }
    };

    private void launchCamera() {
        // Any exception while building or launching the intent is caught, and the tap then has no
        // effect.
        try {
            Intent cameraIntent = PhotoUtil.createCameraIntent();
            startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
        } catch (Exception e) {

        }
    }

    private void launchGallery() {
        try {
            Intent intent = PhotoUtil.createPickImageIntent();
            startActivityForResult(intent, REQUEST_CODE_GALLERY);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera, gallery or crop step ends the flow quietly. Any other result code is
        // dispatched by request code.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:
                    handleCameraResult(data);
                    break;
                case REQUEST_CODE_GALLERY:
                    handleGalleryResult(data);
                    break;
                case REQUEST_CODE_CROP_IMAGE:
                    handleCropResult(data);
                    break;
                default:
                    break;
            }
        }
    }

    private void handleCameraResult(Intent data) {
        // The camera and gallery results resolve their paths through different PhotoUtil calls. An
        // empty path stops the flow before cropping.
        String path = PhotoUtil.getImagePath(this, data);
        if (!TextUtils.isEmpty(path)) {
            startCrop(path);
        }
    }

    private void handleGalleryResult(Intent data) {
        String path = PhotoUtil.getRealPathFromUri(this, data);
        if (!TextUtils.isEmpty(path)) {
            startCrop(path);
        }
    }

    private void startCrop(String path) {
        Intent i = NeteaseImageCropActivity.createIntent(this, path);
        // The crop screen reports back under REQUEST_CODE_CROP_IMAGE, which routes to
        // handleCropResult.
        startActivityForResult(i, REQUEST_CODE_CROP_IMAGE);
    }

    private void handleCropResult(Intent data) {
        // The path is read from "return_path_extra" and forwarded as "data". Without extras the
        // activity stays open and sets no result.
        if (data != null && data.getExtras() != null) {
            String path = data.getExtras().getString("return_path_extra");
            Intent intent = new Intent();
            intent.putExtra("data", path);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Each step of camera, gallery and crop has its own code, so onActivityResult can tell the
     * three steps apart.
     */
    private static final int REQUEST_CODE_CAMERA = 2;
    private static final int REQUEST_CODE_GALLERY = 3;
    private static final int REQUEST_CODE_CROP_IMAGE = 4;

}
