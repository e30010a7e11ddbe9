/*
 * Callback contract through which GCMService hands GCM messages, errors and registration changes
 * to the app.
 */
package com.netease.pris.push.gcm;

import android.content.Context;

/**
 * Interface callback invocation
 */
public interface IResult {
    void onMessage(final Context context, final String message);

    void onError(final Context context, final String error);

    void onRegistered(final Context context, final String regId);

    void onUnregistered(final Context context, final String regId);
}
