package com.netease.yq.common.adsdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.yq.common.adsdk.R;
import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.controller.VideoCTRAdvViewController;
import com.netease.yq.common.adsdk.model.VideoAdv;

/**
 * Video splash ad that takes a tap anywhere on the ad (click, shake and slide in one); its
 * controller plays the video, counts down and handles the clicks.
 */
public class VideoCTRAdvFragment extends BaseAdvFragment {
    private final VideoAdv videoAdv;

    public VideoCTRAdvFragment() {
        this(null);
    }

    public VideoCTRAdvFragment(AdInfo adInfo) {
        videoAdv = createVideoAdv(adInfo);
    }

    public static VideoCTRAdvFragment newInstance(AdInfo adInfo, boolean isBackToFore) {
        VideoCTRAdvFragment fragment = new VideoCTRAdvFragment(adInfo);
        Bundle args = new Bundle();
        args.putBoolean("isBackToFore", isBackToFore);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.yq_ad_fragment_video_adv, container, false);
        final FrameLayout videoContainer = rootView.findViewById(R.id.video_container);
        final View linkView = rootView.findViewById(R.id.adv_view_detail);
        final TextView tagView = rootView.findViewById(R.id.ad_hint);
        final TextView titleView = rootView.findViewById(R.id.ad_master_name);
        final RelativeLayout clickArea = rootView.findViewById(R.id.app_logo);

        VideoCTRAdvViewController controller = new VideoCTRAdvViewController(getActivity(),
                new VideoCTRAdvViewController.VideoAdvView() {
                    @Override
                    public FrameLayout getVideoContainer() {
                        return videoContainer;
                    }

                    @Override
                    public View getLinkView() {
                        return linkView;
                    }

                    @Override
                    public TextView getTagView() {
                        return tagView;
                    }

                    @Override
                    public TextView getTitleView() {
                        return titleView;
                    }

                    @Override
                    public RelativeLayout getClickArea() {
                        return clickArea;
                    }
                }, videoAdv);
        advController = controller;
        controller.setAutoJump(isBackToFore());
        controller.onViewReady();
        return rootView;
    }
}
