package com.netease.pris.activity.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Question and message dialogs of the comic, book-live, plug-in and app-recommend screens. The
 * answer goes to a {@link DialogCallback} with the button pressed, the dialog id and the check
 * box state.
 */
public class DialogHelper extends ConfirmDialog {

    public interface DialogCallback extends ConfirmDialog.ActionCallback {
        void onDialogResult(int which, int dialogId, boolean checked);

        @Override
        default void onAction(int which, int dialogId, boolean checked) {
            onDialogResult(which, dialogId, checked);
        }
    }

    private DialogHelper(Context context, int dialogId, int titleResId, CharSequence message,
            int checkResId, int positiveResId, int negativeResId, DialogCallback callback) {
        super(context, dialogId, titleResId, message, checkResId, false, positiveResId,
                negativeResId, callback);
    }

    /** Not shown yet: the message is the heading text over the content text. */
    public static DialogHelper createConfirmDialog(Context context, int dialogId, int titleResId,
            int headResId, int positiveResId, int negativeResId, int contentResId,
            boolean cancelable, DialogCallback callback) {
        String message = context.getString(headResId) + "\n" + context.getString(contentResId);
        DialogHelper dialog = new DialogHelper(context, dialogId, titleResId, message, -1,
                positiveResId, negativeResId, callback);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public static DialogHelper show(Context context, int dialogId, int titleResId, String message,
            int positiveResId, int negativeResId, DialogCallback callback) {
        DialogHelper dialog = new DialogHelper(context, dialogId, titleResId, message, -1,
                positiveResId, negativeResId, callback);
        dialog.show();
        return dialog;
    }

    public static DialogHelper showMessageDialog(Context context, int dialogId, int titleResId,
            String message, int positiveResId, int negativeResId, DialogCallback callback) {
        return show(context, dialogId, titleResId, message, positiveResId, negativeResId, callback);
    }

    public static DialogHelper showOptionDialog(Context context, int dialogId, int titleResId,
            String message, int positiveResId, int negativeResId, DialogCallback callback) {
        return show(context, dialogId, titleResId, message, positiveResId, negativeResId, callback);
    }

    /** checkResId above 0 adds a check box whose state the callback gets. */
    public static Dialog showConfirmDialog(Context context, int dialogId, int titleResId,
            int messageResId, int checkResId, int positiveResId, int negativeResId,
            DialogCallback callback) {
        DialogHelper dialog = new DialogHelper(context, dialogId, titleResId,
                context.getString(messageResId), checkResId, positiveResId, negativeResId,
                callback);
        dialog.show();
        return dialog;
    }
}
