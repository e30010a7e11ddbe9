package com.netease.permission.request;

import android.content.Intent;
import android.os.Build;

import com.netease.permission.OKPermission;
import com.netease.permission.control.Rationale;
import com.netease.permission.target.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 权限申请：已全部授权时直接成功；否则先经 PermissionActivity 询问是否需要说明，
 * 需要且设置了 RationaleListener 时由调用方决定何时继续（resume），再向系统申请。
 */
public class DefaultRequest implements Request, Rationale {

    private final Target target;
    private int requestCode;
    private String[] permissions = new String[0];
    private PermissionListener listener;
    private RationaleListener rationaleListener;

    public DefaultRequest(Target target) {
        this.target = target;
    }

    @Override
    public Request requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    @Override
    public Request permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    @Override
    public Request listener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Request rationaleListener(RationaleListener listener) {
        this.rationaleListener = listener;
        return this;
    }

    @Override
    public void start() {
        final String[] denied = deniedPermissions();
        if (Build.VERSION.SDK_INT < 23 || denied.length == 0) {
            if (listener != null) {
                listener.onSucceed(requestCode, Arrays.asList(permissions));
            }
            return;
        }
        PermissionActivity.setRationaleListener(new PermissionActivity.RationaleListener() {
            @Override
            public void onRationale(boolean showRationale) {
                if (showRationale && rationaleListener != null) {
                    rationaleListener.showRequestPermissionRationale(requestCode, DefaultRequest.this);
                } else {
                    resume();
                }
            }
        });
        launch(denied);
    }

    @Override
    public void resume() {
        PermissionActivity.setPermissionListener(new PermissionActivity.PermissionListener() {
            @Override
            public void onPermissionsResult(String[] perms, int[] grantResults) {
                finishWith(deniedPermissions());
            }
        });
        launch(deniedPermissions());
    }

    private void finishWith(String[] denied) {
        if (listener == null) {
            return;
        }
        if (denied.length == 0) {
            listener.onSucceed(requestCode, Arrays.asList(permissions));
        } else {
            listener.onFailed(requestCode, Arrays.asList(denied));
        }
    }

    private String[] deniedPermissions() {
        List<String> denied = new ArrayList<String>();
        for (String p : permissions) {
            if (!OKPermission.hasPermissions(target.getContext(), p)) {
                denied.add(p);
            }
        }
        return denied.toArray(new String[0]);
    }

    private void launch(String[] perms) {
        Intent intent = new Intent(target.getContext(), PermissionActivity.class);
        intent.putExtra("KEY_INPUT_PERMISSIONS", perms);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        target.startActivity(intent);
    }
}
