package com.netease.library.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.library.ui.base.BasePopupMenu;
import com.netease.permission.PermissionGroup;
import com.netease.permission.control.Rationale;
import com.netease.permission.control.SettingService;
import com.netease.permission.help.PermissionHelper;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivityFlasScreen;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.util.Util;

import java.util.Arrays;

/**
 * 权限申请
 */
public class PrisPermissionHelper {

    /**
     * 授权状态标记，由 toggleGranting 翻转
     */
    private boolean granting = true;
    /**
     * Holds the open popup so the grant button can dismiss it. The dismiss listener clears it, so
     * null means no popup is showing.
     */
    private BasePopupMenu popupMenu;
    //申请的权限：默认权限组加上读取电话状态权限
    public static final String[] permissions = concatArrays(PermissionGroup.COMMON, new String[]{Manifest.permission.READ_PHONE_STATE});
    private PermissionHelper.Callback callback;

    /**
     * Returns a new array holding first's elements, then second's, with first's runtime type.
     * Lengths 3 and 1 give length 4, with second's element at index 3.
     */
    private static <T> T[] concatArrays(T[] first, T[] second) {
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public PrisPermissionHelper(PermissionHelper.Callback callback) {
        this.callback = callback;
    }

    /**
     * Stores the granting flag, then requests every entry of permissions. Results go to the
     * callback passed to the constructor.
     */
    public void requestPermissions(Activity activity, boolean granting) {
        this.granting = granting;
        PermissionHelper.Builder.create().
                setPermissions(permissions).
                setContext(activity).
                setCallback(callback).
                build().requestPermissions();
    }

    /**
     * Flips the flag and returns the value it had before the flip. If it was true, false is stored
     * and true is returned.
     */
    public boolean toggleGranting() {
        granting = !granting;
        return !granting;
    }

    /**
     * Shows the rationale popup centred. Granting resumes the given rationale; if there is none,
     * it starts a fresh request with granting set to true.
     */
    public void showRationalePopup(final Activity activity, final View anchor, final Rationale rationale) {
        popupMenu = new BasePopupMenu(activity, R.layout.ppw_permission, Gravity.CENTER,
                false) {
            @Override
            protected void onContentInflated(View contentView) {
                final TextView tvSure = (TextView) contentView.findViewById(R.id.dialog_update);
                final TextView tvReject = (TextView) contentView.findViewById(R.id.tv_reject);
                TextView tvTitle = (TextView) contentView.findViewById(R.id.dialog_update_title);
                TextView tvContent = (TextView) contentView.findViewById(R.id.dialog_update_description);
                // This id comes from the androidx core R class, so the layout must use that id for
                // the picture.
                ImageView ivPicture = (ImageView) contentView.findViewById(androidx.core.R.id.icon);
                tvTitle.setText(R.string.permission_title);
                tvSure.setText(R.string.permission_do_grant);
                tvReject.setText(R.string.permission_do_reject);
                ivPicture.setImageResource(R.drawable.permission_dialog_default_pic);
                ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
                tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
                tvContent.setText(R.string.permission_des);
                tvSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismisses before the request starts. The check covers the field already
                        // cleared by the dismiss listener.
                        if (popupMenu != null) {
                            popupMenu.dismiss();
                        }
                        if (rationale == null) {
                            requestPermissions(activity, true);
                        } else {
                            rationale.resume();
                        }
                    }
                });
                // Rejecting assumes the activity is a PRISActivityFlasScreen; the cast throws for
                // any other activity type.
                tvReject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((PRISActivityFlasScreen) activity).proceedToNextScreen();
                    }
                });
            }

            @Override
            protected int getAnimationStyle() {
                return 0;
            }
        };

        popupMenu.initView();
        // Clearing the field lets the next call build a fresh popup. It also keeps the grant
        // button from dismissing it twice.
        popupMenu.setOnDismissListener(new BasePopupMenu.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupMenu = null;
            }
        });
        // Width is 290 dp passed through Util.dpToPx; height wraps the content.
        int width = Util.dpToPx(activity, 290.0F);
        popupMenu.show(anchor, width, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
    }

    /**
     * Offers only two ways out: exit finishes this activity and then the whole app, and grant runs
     * the settings service.
     */
    public void showSettingDialog(final Activity activity, SettingService settingService) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.permission_title);
        builder.setMessage(R.string.permission_setting_des);
        builder.setPositiveButton(R.string.permission_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
                PrisAppLike.Instance().finishApp();
            }
        });

        builder.setNegativeButton(R.string.permission_do_grant, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                settingService.execute();
            }
        });

        AlertDialog alertDialog = builder.create();
        // Without this, back or an outside tap would close the dialog with neither choice made.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}
