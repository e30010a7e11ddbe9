package com.netease.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.netease.permission.control.Rationale;
import com.netease.permission.control.SettingService;
import com.netease.permission.help.PermissionHelper;
import com.netease.permission.request.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Media+util job 19: a screen's permission request (PermissionHelper, as the Wi-Fi transfer screen asks for storage)
 * goes through PermissionActivity to the system; a grant reaches onGranted, a denial onDenied, a denial the user
 * asked not to be asked again the settings prompt, and a permission that wants a reason the rationale first.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {
    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> answers = new ArrayList<>();
    private Rationale rationale;

    private final PermissionHelper.Callback callback = new PermissionHelper.Callback() {
        @Override
        public void onGranted() {
            answers.add("granted");
        }

        @Override
        public void onRationale(Rationale r) {
            answers.add("rationale");
            rationale = r;
        }

        @Override
        public void onSettingRequired(SettingService settingService) {
            answers.add("settings");
        }

        @Override
        public void onDenied() {
            answers.add("denied");
        }
    };

    @Test
    public void theUsersAnswerReachesTheScreen() {
        ask(true, false);
        ask(false, true); // asked again with a reason shown: denied
        assertEquals("rationale", answers.get(1));
        rationale.resume();
        answerSystem(false);
        ask(false, false); // "don't ask again"
        assertEquals(java.util.Arrays.asList("granted", "rationale", "denied", "settings"), answers);
    }

    private void ask(boolean grant, boolean wantsReason) {
        for (String p : PermissionGroup.STORAGE) {
            shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(p, wantsReason);
        }
        PermissionHelper.Builder.create().setPermissions(PermissionGroup.STORAGE).setContext(screen)
                .setCallback(callback).build().requestPermissions();
        Intent check = shadowOf(screen).getNextStartedActivity(); // first only whether a reason is due
        Robolectric.buildActivity(PermissionActivity.class, check).setup();
        if (!wantsReason) {
            answerSystem(grant);
        }
    }

    private void answerSystem(boolean grant) {
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertArrayEquals(PermissionGroup.STORAGE, request.getStringArrayExtra("KEY_INPUT_PERMISSIONS"));
        PermissionActivity system = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        int[] results = new int[PermissionGroup.STORAGE.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(system.getApplication()).grantPermissions(PermissionGroup.STORAGE);
        }
        system.onRequestPermissionsResult(1, PermissionGroup.STORAGE, results);
        if (grant) {
            shadowOf(system.getApplication()).denyPermissions(PermissionGroup.STORAGE);
        }
    }
}
