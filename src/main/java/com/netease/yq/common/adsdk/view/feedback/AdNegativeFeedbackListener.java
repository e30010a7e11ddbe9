package com.netease.yq.common.adsdk.view.feedback;

import androidx.annotation.NonNull;

import com.netease.yq.common.adsdk.model.AdNegativeFeedbackInfo;

/**
 * Hears what the user does in the ad feedback dialog.
 */
public interface AdNegativeFeedbackListener {
    /** The user closed the dialog with its close button. */
    void onClose();

    /** The user picked a reason (its position in the list and the reason). */
    void onFeedbackClick(int code, @NonNull AdNegativeFeedbackInfo info);

    /** The dialog went away, however it was closed. */
    void onDismiss();
}
