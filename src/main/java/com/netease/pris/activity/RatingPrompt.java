package com.netease.pris.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.netease.pris.R;

/**
 * Asks the user to rate the app; the positive answer opens the app market. source tells which
 * screen asked (1: the article reader).
 */
public class RatingPrompt {
    public static void show(final Context context, int source) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.rating_prompt_message)
                .setPositiveButton(R.string.rating_prompt_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PRISActivitySetting.openAppMarket(context);
                    }
                })
                .setNegativeButton(R.string.rating_prompt_later, null)
                .show();
    }
}
