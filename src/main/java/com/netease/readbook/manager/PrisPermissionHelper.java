/*
 * Requests the app's runtime permissions, with results going to the PermissionHelper.Callback
 * passed to the constructor. It also supplies the two prompts the permission flow uses: a custom
 * rationale popup and a dialog that runs the library's settings action. The permission list is the
 * library's common group plus READ_PHONE_STATE. allowRequest is set on each request and flipped by
 * toggleRequestFlag.
 */
package com.netease.readbook.manager;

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
import com.netease.pris.util.Util;
import com.netease.readbook.R;

import java.util.Arrays;

public class PrisPermissionHelper {

    /**
     * Built once, at class load, by appending to a copy of PermissionGroup.COMMON, so the
     * library's array itself is left unchanged.
     */
    public static final String[] permissions = concatArrays(PermissionGroup.COMMON, new String[]{
            Manifest.permission.READ_PHONE_STATE
    });

    private boolean allowRequest = true;
    private BasePopupMenu popupMenu;
    private PermissionHelper.Callback callback;

    public PrisPermissionHelper(PermissionHelper.Callback callback) {
        this.callback = callback;
    }

    public void requestPermissions(Activity activity, boolean allow) {
        this.allowRequest = allow;
        PermissionHelper.Builder.create()
                .setPermissions(permissions)
                .setContext(activity)
                .setCallback(callback)
                .build()
                .requestPermissions();
    }

    /**
     * Flips the flag and returns its value from before the flip: a true flag becomes false and the
     * call returns true.
     */
    public boolean toggleRequestFlag() {
        allowRequest = !allowRequest;
        return !allowRequest;
    }

    /**
     * Shows a centred popup 290dp wide that sizes its height to its content. Grant either starts
     * the full request again (when no rationale is given) or resumes the library's pending
     * request. Reject only closes the popup.
     */
    public void showRationaleDialog(final Activity activity, final Rationale rationale) {
        popupMenu = new BasePopupMenu(activity, R.layout.ppw_permission, Gravity.CENTER, true) {
            @Override
            protected int getAnimationStyle() {
                return 0;
            }

            @Override
            protected void onContentInflated(View contentView) {
                TextView ok = (TextView)contentView.findViewById(R.id.dialog_update);
                TextView cancel = (TextView)contentView.findViewById(R.id.tv_reject);
                TextView title = (TextView)contentView.findViewById(R.id.dialog_update_title);
                TextView description = (TextView)contentView.findViewById(R.id.dialog_update_description);
                ImageView icon = (ImageView) contentView.findViewById(R.id.icon);

                title.setText(R.string.permission_title);
                ok.setText(R.string.permission_do_grant);
                cancel.setText(R.string.permission_do_reject);
                icon.setImageResource(R.drawable.permission_dialog_default_pic);
                icon.setScaleType(ImageView.ScaleType.FIT_XY);

                description.setMovementMethod(ScrollingMovementMethod.getInstance());
                description.setText(R.string.permission_des);

                //确定
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupMenu != null) {
                            popupMenu.dismiss();
                        }

                        if (rationale == null) {
                            PrisPermissionHelper.this.requestPermissions(activity, true);
                        } else {
                            rationale.resume();
                        }
                    }
                });

                //取消
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupMenu != null) {
                            popupMenu.dismiss();
                        }
                    }
                });

            }

        };

        popupMenu.initView();
        popupMenu.setOnDismissListener(new BasePopupMenu.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the field on dismiss is why the click handlers test it for null before
                // dismissing; a later call builds a new popup.
                popupMenu = null;
            }
        });

        //弹窗显示
        int width = Util.dpToPx(activity, 290.0F);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        popupMenu.show(activity.getWindow().getDecorView(), width, height, 0);
    }

    /**
     * The dialog cannot be cancelled, so it closes only through its buttons. The positive
     * (abandon) button just dismisses it, and the negative (grant) button runs
     * settingService.execute.
     */
    public void showSettingDialog(final Activity activity, final SettingService settingService) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.permission_title);
        builder.setMessage(R.string.permission_setting_des);
        builder.setPositiveButton(R.string.permission_abandon, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(R.string.permission_do_grant, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                settingService.execute();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Returns a new array of array1's runtime type holding array1's items and then array2's. For
     * example, lengths 5 and 1 give a 6-element array with the added permission last.
     */
    private static <T> T[] concatArrays(T[] array1, T[] array2) {
        T[] array = Arrays.copyOf(array1, array1.length + array2.length);
        System.arraycopy(array2, 0, array, array1.length, array2.length);

        return array;
    }
}
