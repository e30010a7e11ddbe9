package com.netease.pris.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog with title lines and up to three buttons; the index of the pressed button (in the
 * order given to setButtons) goes to the listener.
 */
public class ThreeButtonDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface OnClickItemListener {
        void onItemClick(int position);
    }

    private static final int[] BUTTONS = { BUTTON_POSITIVE, BUTTON_NEUTRAL, BUTTON_NEGATIVE };

    private OnClickItemListener listener;

    public ThreeButtonDialog(Context context) {
        super(context);
    }

    /** The first title is the dialog title, the others its message lines. */
    public ThreeButtonDialog setTitles(int[] titleResIds) {
        StringBuilder message = new StringBuilder();
        for (int i = 0; i < titleResIds.length; i++) {
            if (i == 0) {
                setTitle(titleResIds[0]);
            } else {
                message.append(i > 1 ? "\n" : "").append(getContext().getString(titleResIds[i]));
            }
        }
        setMessage(message);
        return this;
    }

    public ThreeButtonDialog setButtons(int[] buttonResIds) {
        for (int i = 0; i < buttonResIds.length && i < BUTTONS.length; i++) {
            setButton(BUTTONS[i], getContext().getString(buttonResIds[i]), this);
        }
        return this;
    }

    public ThreeButtonDialog setOnClickItemListener(OnClickItemListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shown over the window of the given view's screen. */
    public void show(android.view.View anchor) {
        show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener == null) {
            return;
        }
        for (int i = 0; i < BUTTONS.length; i++) {
            if (BUTTONS[i] == which) {
                listener.onItemClick(i);
            }
        }
    }
}
