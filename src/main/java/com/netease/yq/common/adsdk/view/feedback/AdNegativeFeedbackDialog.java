package com.netease.yq.common.adsdk.view.feedback;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.netease.yq.common.adsdk.R;
import com.netease.yq.common.adsdk.manager.AdConfigManager;
import com.netease.yq.common.adsdk.model.AdNegativeFeedbackInfo;
import com.netease.yq.common.adsdk.tools.AndroidHelper;

import java.util.List;

/**
 * Asks why the user closes an ad: one row per reason the ad server gave, and a close button.
 * Picking a reason tells the listener and closes the dialog.
 */
public class AdNegativeFeedbackDialog extends DialogFragment {
    private AdNegativeFeedbackListener feedbackListener;

    public void setFeedbackListener(AdNegativeFeedbackListener listener) {
        feedbackListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(getResources().getColor(R.color.yq_ad_white));
        int padding = AndroidHelper.dp2px(16);
        List<AdNegativeFeedbackInfo> options = AdConfigManager.getNegativeFeedbackOptions();
        for (int i = 0; i < options.size(); i++) {
            final int code = i;
            final AdNegativeFeedbackInfo info = options.get(i);
            TextView row = row(inflater, info.getDesc(), padding);
            row.setOnClickListener(v -> {
                if (feedbackListener != null) {
                    feedbackListener.onFeedbackClick(code, info);
                }
                dismissAllowingStateLoss();
            });
            list.addView(row);
        }
        TextView close = row(inflater, getString(R.string.yq_ad_feedback_close), padding);
        close.setGravity(Gravity.CENTER);
        close.setOnClickListener(v -> {
            if (feedbackListener != null) {
                feedbackListener.onClose();
            }
            dismissAllowingStateLoss();
        });
        list.addView(close);
        return list;
    }

    private TextView row(LayoutInflater inflater, String text, int padding) {
        TextView row = new TextView(inflater.getContext());
        row.setText(text);
        row.setTextColor(getResources().getColor(R.color.yq_ad_text_primary));
        row.setPadding(padding, padding, padding, padding);
        return row;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (feedbackListener != null) {
            feedbackListener.onDismiss();
        }
    }
}
