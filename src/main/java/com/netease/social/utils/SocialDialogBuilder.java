package com.netease.social.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.service.mblog.base.LoginResult;

/**
 * A dialog about a bound account with up to three buttons. Each button carries the LoginResult as
 * its tag and one of the ids below, so one click listener serves all of them.
 */
public class SocialDialogBuilder {

    public static final int yesButtonId = View.generateViewId();
    public static final int middleButtonId = View.generateViewId();
    public static final int cancelButtonId = View.generateViewId();

    private final Activity activity;
    private final LoginResult loginResult;

    public SocialDialogBuilder(Activity activity, LoginResult loginResult) {
        this.activity = activity;
        this.loginResult = loginResult;
    }

    /**
     * A button text id of -1 leaves that button out. The dialog is shown before it is returned.
     */
    public Dialog createDialog(String message, int titleId, int yesTextId, int middleTextId,
            int cancelTextId, View.OnClickListener listener) {
        Dialog dialog = new Dialog(activity);
        dialog.setTitle(titleId);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(activity);
        text.setText(message);
        layout.addView(text);
        addButton(layout, yesButtonId, yesTextId, listener);
        addButton(layout, middleButtonId, middleTextId, listener);
        addButton(layout, cancelButtonId, cancelTextId, listener);
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }

    private void addButton(LinearLayout layout, int id, int textId, View.OnClickListener listener) {
        if (textId == -1) {
            return;
        }
        Button button = new Button(activity);
        button.setId(id);
        button.setText(textId);
        button.setTag(loginResult);
        button.setOnClickListener(listener);
        layout.addView(button);
    }
}
