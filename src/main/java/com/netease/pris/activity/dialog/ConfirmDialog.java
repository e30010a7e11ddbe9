package com.netease.pris.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * Question dialog with a title, a message, one or two buttons and an optional check box. The
 * answer goes to the callback with the button pressed (BUTTON_POSITIVE / BUTTON_NEGATIVE), the
 * dialog id given at creation and the check box state. Resource ids count only when above 0.
 */
public class ConfirmDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public static final int BUTTON_POSITIVE = DialogInterface.BUTTON_POSITIVE;
    public static final int BUTTON_NEGATIVE = DialogInterface.BUTTON_NEGATIVE;

    /** The answer; callers override the one of the two names they use. */
    public interface ActionCallback {
        default void onAction(int which, int dialogId, boolean checked) {
            onResult(which, dialogId, checked);
        }

        default void onResult(int which, int dialogId, boolean checked) {
        }
    }

    public interface Callback extends ActionCallback {
    }

    /** The answer under the names the reader screens use. */
    public interface ConfirmListener extends ActionCallback {
        @Override
        default void onAction(int which, int dialogId, boolean checked) {
            onButtonClick(which, dialogId, checked);
        }

        default void onButtonClick(int which, int dialogId, boolean checked) {
            onConfirm(which, dialogId, checked);
        }

        default void onConfirm(int which, int dialogId, boolean checked) {
            onConfirmResult(which, dialogId, checked);
        }

        default void onConfirmResult(int which, int dialogId, boolean checked) {
        }
    }

    private final int dialogId;
    private final ActionCallback callback;
    private CheckBox checkBox;

    protected ConfirmDialog(Context context, int dialogId, int titleResId, CharSequence message,
            int checkResId, boolean checked, int positiveResId, int negativeResId,
            ActionCallback callback) {
        super(context);
        this.dialogId = dialogId;
        this.callback = callback;
        if (titleResId > 0) {
            setTitle(titleResId);
        }
        setMessage(message);
        if (checkResId > 0) {
            checkBox = new CheckBox(context);
            checkBox.setText(checkResId);
            checkBox.setChecked(checked);
            setView(checkBox);
        }
        if (positiveResId > 0) {
            setButton(BUTTON_POSITIVE, context.getString(positiveResId), this);
        }
        if (negativeResId > 0) {
            setButton(BUTTON_NEGATIVE, context.getString(negativeResId), this);
        }
    }

    private static CharSequence text(Context context, int resId) {
        return resId > 0 ? context.getString(resId) : null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onAction(which, dialogId, checkBox != null && checkBox.isChecked());
        }
    }

    public boolean isChecked() {
        return checkBox != null && checkBox.isChecked();
    }

    /** A notice with one OK button and no callback. */
    public static ConfirmDialog show(Context context, int dialogId, int titleResId, int messageResId) {
        ConfirmDialog dialog = new ConfirmDialog(context, dialogId, titleResId,
                text(context, messageResId), -1, false, android.R.string.ok, -1, null);
        dialog.show();
        return dialog;
    }

    public static ConfirmDialog show(Context context, int dialogId, int titleResId, int messageResId,
            int positiveResId, int negativeResId, ActionCallback callback) {
        return show(context, dialogId, titleResId, messageResId, positiveResId, negativeResId, true,
                callback);
    }

    public static ConfirmDialog show(Context context, int dialogId, int titleResId, int messageResId,
            int positiveResId, int negativeResId, boolean cancelable, ActionCallback callback) {
        ConfirmDialog dialog = new ConfirmDialog(context, dialogId, titleResId,
                text(context, messageResId), -1, false, positiveResId, negativeResId, callback);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    /** Made but not shown; checkResId above 0 adds an unchecked check box. */
    public static ConfirmDialog create(Context context, int dialogId, int titleResId,
            int messageResId, int checkResId, int positiveResId, int negativeResId,
            ConfirmListener listener) {
        return new ConfirmDialog(context, dialogId, titleResId, text(context, messageResId),
                checkResId, false, positiveResId, negativeResId, listener);
    }

    public static ConfirmDialog createWithCheckBox(Context context, int dialogId, int titleResId,
            int messageResId, int checkResId, int positiveResId, int negativeResId, boolean checked,
            ConfirmListener listener) {
        return new ConfirmDialog(context, dialogId, titleResId, text(context, messageResId),
                checkResId, checked, positiveResId, negativeResId, listener);
    }
}
