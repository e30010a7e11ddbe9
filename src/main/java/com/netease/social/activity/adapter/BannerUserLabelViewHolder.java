/*
 * Lazily inflates a small banner section for a user's self-introduction and fills it from a
 * profile. getRootView must run before bindProfile.
 */
package com.netease.social.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.social.data.AppUserProfileInfo;

public class BannerUserLabelViewHolder {

    private Context context;
    private final int layoutId = R.layout.social_banner_user_label;
    private View rootView;

    public TextView labelView;
    public TextView selfIntroduceView;
    
    public BannerUserLabelViewHolder(Context context) {
        this.context = context;
    }

    public View getRootView() {
        // Inflated once and cached; the tag lets callers find this holder from the view.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(layoutId, null, false);
            labelView = (TextView) rootView.findViewById(R.id.label1);
            selfIntroduceView = (TextView) rootView.findViewById(R.id.self_introduce);
            rootView.setTag(this);
        }
        return rootView;
    }

    public void bindProfile(AppUserProfileInfo info) {
        // Does nothing until getRootView has created the views.
        if (rootView == null || info == null) {
            return;
        }
        String selfIntroduce = info.getIntro();
        // A null or empty intro shows the placeholder string, and background resource 0 removes
        // the label background.
        if (selfIntroduce != null && !TextUtils.isEmpty(selfIntroduce)) {
            selfIntroduceView.setText(selfIntroduce);
            selfIntroduceView.setBackgroundResource(R.drawable.social_banner_label_bg);
        } else {
            selfIntroduceView.setText(R.string.banner_content_empty);
            selfIntroduceView.setBackgroundResource(0);
        }
    }
}
