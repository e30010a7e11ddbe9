/*
 * Renders one feed ad as a card inside this FrameLayout, choosing one of four card layouts from
 * the scene style and then wiring content, clicks and exposure either by hand or through the
 * network SDK that supplied the ad. bindView is the entry point: it picks a CardStyle, inflates
 * that style's layout and caches its child views, then bindData builds an AdCardInfo snapshot and
 * passes the style's clickable views to loadAdContent. Every rendering path sends clicks to
 * onAdClick and exposures to onExposure, which stamp the shared trackingExtData on the AdInfo
 * before reporting. The close button leads to a negative-feedback dialog and then to the
 * registered listener.
 */
package com.netease.yq.common.adsdk.view.common.cards;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentActivity;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.XNativeView;
import com.beizi.fusion.NativeUnifiedAdListener;
import com.beizi.fusion.NativeUnifiedAdResponse;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsNativeAd;
import com.meishu.sdk.core.ad.recycler.RecyclerAdData;
import com.meishu.sdk.core.ad.recycler.RecylcerAdInteractionListener;
import com.netease.imageloader.ImageLoader;
import com.netease.yq.common.adsdk.R;
import com.netease.yq.common.adsdk.YQAdSdk;
import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.ad.document.AdMonitorParam;
import com.netease.yq.common.adsdk.ad.net.SecretJson;
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil;
import com.netease.yq.common.adsdk.aggregation.AggregationAdUtil;
import com.netease.yq.common.adsdk.config.IYQAdSdkConfig;
import com.netease.yq.common.adsdk.dsp.gdt.GdtAdManager;
import com.netease.yq.common.adsdk.feeds.RewardFeedsAdInfo;
import com.netease.yq.common.adsdk.feeds.framework.beizi.FeedsBZAd;
import com.netease.yq.common.adsdk.fetcher.ServerAdFetcher;
import com.netease.yq.common.adsdk.log.AdCoreLog;
import com.netease.yq.common.adsdk.log.AdEventType;
import com.netease.yq.common.adsdk.log.AdModuleType;
import com.netease.yq.common.adsdk.model.AdNegativeFeedbackInfo;
import com.netease.yq.common.adsdk.model.AdNegativeFeedbackParams;
import com.netease.yq.common.adsdk.model.AdSceneBuilder;
import com.netease.yq.common.adsdk.model.AdStyle;
import com.netease.yq.common.adsdk.tools.AndroidHelper;
import com.netease.yq.common.adsdk.tools.ContextHelper;
import com.netease.yq.common.adsdk.tools.hook.BaseAdClickProcess;
import com.netease.yq.common.adsdk.tools.image.WaterfallImageUtils;
import com.netease.yq.common.adsdk.tools.log.AdLog;
import com.netease.yq.common.adsdk.tools.log.AdType;
import com.netease.yq.common.adsdk.tools.utils.AdImageViewUtils;
import com.netease.yq.common.adsdk.tools.utils.AdvCacheUtils;
import com.netease.yq.common.adsdk.track.AdTracker;
import com.netease.yq.common.adsdk.view.common.ui.AdConstraintLayout;
import com.netease.yq.common.adsdk.view.feedback.AdNegativeFeedbackDialog;
import com.netease.yq.common.adsdk.view.feedback.AdNegativeFeedbackListener;
import com.netease.yq.common.adsdk.view.video.DspSingleMediaView;
import com.noah.api.AdError;
import com.noah.api.NativeAd;
import com.octopus.ad.NativeAdResponse;
import com.octopus.ad.internal.nativead.NativeAdEventListener;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import imageloader.core.transformation.TransformHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 卡片样式广告视图
 */
@Keep
public class YQAdCardStyleView extends FrameLayout {

    private static final String TAG = "易次元【AVG视图】";
    /**
     * Heights are converted from dp once, when the class loads. Each style has a base height and a
     * maximum that displayImageAd passes on for portrait images; assuming dp2px multiplies by a
     * density of 3, STYLE_01 is about 591px tall and may grow to about 828px.
     */
    private static final int STYLE01_HEIGHT = AndroidHelper.dp2px(197f);
    private static final int STYLE01_MAX_HEIGHT = AndroidHelper.dp2px(276f);
    private static final int STYLE02_HEIGHT = AndroidHelper.dp2px(175f);
    private static final int STYLE02_MAX_HEIGHT = AndroidHelper.dp2px(235f);

    /**
     * STYLE_03 and STYLE_04 use the same value for base and maximum, so portrait images in these
     * styles get no extra height.
     */
    private static final int STYLE03_HEIGHT = AndroidHelper.dp2px(87f);
    private static final int STYLE03_MAX_HEIGHT = AndroidHelper.dp2px(87f);

    private static final int STYLE04_HEIGHT = AndroidHelper.dp2px(233f);
    private static final int STYLE04_MAX_HEIGHT = AndroidHelper.dp2px(233f);


    /**
     * Handler on the main looper; onDetachedFromWindow clears every pending callback and message
     * on it.
     */
    private Handler handler;
    /**
     * Context given at construction; it is used for inflation and decides whether the
     * Activity-only and FragmentActivity-only features further down are available.
     */
    private Context context;

    /**
     * Root of the inflated style layout; null until the first bindStyle, and initViews does
     * nothing while it is null.
     */
    private ViewGroup rootContainer;

    /**
     * Style whose layout is currently inflated. bindStyle compares against it to skip
     * re-inflation, and bindData, displayImageAd and AdCardInfo all branch on it.
     */
    private CardStyle currentCardStyle;
    /**
     * Target box in pixels for the ad content of the current style, set by bindStyle; it sizes
     * videos, background images and the card width.
     */
    private int currentStyleViewHeight;
    private int currentStyleViewWidth;
    /**
     * Upper height limit handed to the image loader for tall images.
     */
    private int currentStylePortPicMaxHeight;

    @Nullable
    private OnYQAdCardStyleViewListener onYQAdCardStyleViewListener;

    /**
     * Last bound wrapper. The adInfo field below is replaced only when a non-null wrapper is
     * bound, so it can still point at an earlier ad.
     */
    private RewardFeedsAdInfo rewardFeedsAdInfo;
    @Nullable
    private AdInfo adInfo;
    @Nullable
    private AdSceneBuilder builder;
    /**
     * Extra tracking value taken from the scene builder on each bind; onAdClick and onExposure
     * copy it onto the AdInfo before reporting.
     */
    private String trackingExtData;

    private ImageView closeBtn;
    private ImageView headerImg;

    private TextView nickName;

    private TextView title;
    private TextView adSource;

    /**
     * Constraint layout hosting the card; its visibility listener drives exposure for
     * self-rendered ads, and setupCardViewLayout rewrites its constraints.
     */
    private AdConstraintLayout adConstraintLayout;
    private CardView adCardView;
    /**
     * Container handed to the network SDKs when they register interaction views.
     */
    private NativeAdContainer cardParentContainer;

    private ImageView adImage;

    private ImageView adBackgroundImage;

    /**
     * Holds whichever video view or SDK-provided view is shown; displayImageAd empties and hides
     * it.
     */
    private FrameLayout adVideoContainer;

    private View adVideoMaskContainer;

    /**
     * Media view used only by the NativeUnifiedADData path for video playback.
     */
    private MediaView mediaView;

    private LinearLayout adDetailBtn;

    /**
     * 初始化 XML视图
     */
    private void initViews() {
        // Looks up the child views in the layout just inflated for the current style. An id absent
        // from a layout leaves its field null, and such nulls can reach the click list built in
        // bindData.
        if (rootContainer == null) {
            return;
        }
        if (CardStyle.STYLE_01 == currentCardStyle || CardStyle.STYLE_02 == currentCardStyle) {
            headerImg = rootContainer.findViewById(R.id.yq_ad_avg_header_image);
            nickName = rootContainer.findViewById(R.id.yq_ad_avg_header_nickname);
            closeBtn = rootContainer.findViewById(R.id.yq_ad_avg_header_close);
            title = rootContainer.findViewById(R.id.yq_ad_avg_title);
            adSource = rootContainer.findViewById(R.id.yq_ad_avg_adsouce);
            adCardView = rootContainer.findViewById(R.id.yq_ad_avg_ad_card_container);
            adBackgroundImage = rootContainer.findViewById(R.id.yq_ad_avg_image_background);
            adImage = rootContainer.findViewById(R.id.yq_ad_avg_image);
            adVideoContainer = rootContainer.findViewById(R.id.yq_ad_avg_video_container);
            adVideoMaskContainer = rootContainer.findViewById(R.id.yq_ad_avg_video_mask_container);
            adConstraintLayout = rootContainer.findViewById(R.id.yq_ad_avg_ad_card_constraintLayout);
            adDetailBtn = rootContainer.findViewById(R.id.yq_ad_avg_detail_container);
            cardParentContainer = rootContainer.findViewById(R.id.yq_ad_view_ad_root_container);
            mediaView = rootContainer.findViewById(R.id.gdt_media_view);
        } else {
            // STYLE_03 looks up everything except the header image, so headerImg keeps whatever it
            // held before; the STYLE_03 binding never touches it.
            if (CardStyle.STYLE_03 == currentCardStyle) {
                nickName = rootContainer.findViewById(R.id.yq_ad_avg_header_nickname);
                closeBtn = rootContainer.findViewById(R.id.yq_ad_avg_header_close);
                adDetailBtn = rootContainer.findViewById(R.id.yq_ad_avg_detail_container);
                adSource = rootContainer.findViewById(R.id.yq_ad_avg_adsouce);
                title = rootContainer.findViewById(R.id.yq_ad_avg_title);
                adCardView = rootContainer.findViewById(R.id.yq_ad_avg_ad_card_container);
                adBackgroundImage = rootContainer.findViewById(R.id.yq_ad_avg_image_background);
                adImage = rootContainer.findViewById(R.id.yq_ad_avg_image);
                adVideoContainer = rootContainer.findViewById(R.id.yq_ad_avg_video_container);
                adVideoMaskContainer = rootContainer.findViewById(R.id.yq_ad_avg_video_mask_container);
                adConstraintLayout = rootContainer.findViewById(R.id.yq_ad_avg_ad_card_constraintLayout);
                cardParentContainer = rootContainer.findViewById(R.id.yq_ad_view_ad_root_container);
                mediaView = rootContainer.findViewById(R.id.gdt_media_view);
            } else if (CardStyle.STYLE_04 == currentCardStyle) {
                headerImg = rootContainer.findViewById(R.id.yq_ad_avg_header_image);
                nickName = rootContainer.findViewById(R.id.yq_ad_avg_header_nickname);
                closeBtn = rootContainer.findViewById(R.id.yq_ad_avg_header_close);
                title = rootContainer.findViewById(R.id.yq_ad_avg_title);
                adSource = rootContainer.findViewById(R.id.yq_ad_avg_adsouce);
                adCardView = rootContainer.findViewById(R.id.yq_ad_avg_ad_card_container);
                adBackgroundImage = rootContainer.findViewById(R.id.yq_ad_avg_image_background);
                adImage = rootContainer.findViewById(R.id.yq_ad_avg_image);
                adVideoContainer = rootContainer.findViewById(R.id.yq_ad_avg_video_container);
                adVideoMaskContainer = rootContainer.findViewById(R.id.yq_ad_avg_video_mask_container);
                adConstraintLayout = rootContainer.findViewById(R.id.yq_ad_avg_ad_card_constraintLayout);
                cardParentContainer = rootContainer.findViewById(R.id.yq_ad_view_ad_root_container);
                mediaView = rootContainer.findViewById(R.id.gdt_media_view);
            }
        }
    }



    /**
     * All three constructors defer to init, so the view behaves the same whether it is created in
     * code or from XML; no layout is inflated until bindView runs.
     */
    public YQAdCardStyleView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public YQAdCardStyleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public YQAdCardStyleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Creates the main-looper handler and keeps the context for later inflation and for the
     * Activity checks in loadAdContent and onClickCloseBtn.
     */
    private void init(Context context) {
        handler = new Handler(Looper.getMainLooper());
        this.context = context;
    }


    /**
     * 设置样式布局
     */
    private void loadLayout(int layoutId) {
        // Drops the previous style's view tree. Inflating with this view as parent but without
        // attaching lets the root's XML layout params be resolved against this FrameLayout before
        // addView attaches it.
        removeAllViews();
        View view = LayoutInflater.from(context).inflate(layoutId, this, false);
        addView(view);
        rootContainer = (ViewGroup) view;
    }

    /**
     * 加载样式
     */
    private void bindStyle(CardStyle cardStyle) {
        // Binding again with the same style keeps the existing views, so only a style change
        // re-inflates; the cached views and sizes are then reused by every later bindData.
        if (currentCardStyle == cardStyle) {
            return;
        }
        currentCardStyle = cardStyle;
        // Width example on a 1080px screen at density 3: STYLE_01 gives 1080 - 75 = 1005px,
        // STYLE_02 gives 1080 - 189 = 891px, STYLE_03 a fixed 462px and STYLE_04 half the screen,
        // 540px.
        if (currentCardStyle == CardStyle.STYLE_01) {
            currentStyleViewHeight = STYLE01_HEIGHT;
            currentStylePortPicMaxHeight = STYLE01_MAX_HEIGHT;
            currentStyleViewWidth = AndroidHelper.getScreenWidthPx() - AndroidHelper.dp2px(25f);
        } else if (currentCardStyle == CardStyle.STYLE_02) {
            currentStyleViewHeight = STYLE02_HEIGHT;
            currentStylePortPicMaxHeight = STYLE02_MAX_HEIGHT;
            currentStyleViewWidth = AndroidHelper.getScreenWidthPx() - AndroidHelper.dp2px(63f);
        } else if (currentCardStyle == CardStyle.STYLE_03) {
            currentStyleViewHeight = STYLE03_HEIGHT;
            currentStylePortPicMaxHeight = STYLE03_MAX_HEIGHT;
            currentStyleViewWidth = AndroidHelper.dp2px(154f);
        } else if (currentCardStyle == CardStyle.STYLE_04) {
            currentStyleViewHeight = STYLE04_HEIGHT;
            currentStylePortPicMaxHeight = STYLE04_MAX_HEIGHT;
            currentStyleViewWidth = AndroidHelper.getScreenWidthPx()/ 2;
        }

        // Inflation has to come before initViews, which reads its views from the new root.
        loadLayout(currentCardStyle.getLayoutRes());
        initViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AdLog.info(TAG, "YQAdCardStyleView->onAttachedToWindow");
    }

    /**
     * Clearing the handler on detach keeps queued work from running against a view that has left
     * the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AdLog.info(TAG, "YQAdCardStyleView->onDetachedFromWindow");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The listener is only told about closes; passing null stops notification.
     */
    public void setOnYQAdCardStyleViewListener(@Nullable OnYQAdCardStyleViewListener onYQAdCardStyleViewListener) {
        this.onYQAdCardStyleViewListener = onYQAdCardStyleViewListener;
    }

    /**
     * Maps the scene style to a card style: a null builder, UPDATEPOST or any unmatched style
     * gives STYLE_01, COMMENT gives STYLE_02, POSTBOTTOM gives STYLE_03 and EXPLOREFEEDNATIVE
     * gives STYLE_04. bindStyle must run first, because bindData and AdCardInfo read
     * currentCardStyle and the view fields that bindStyle sets.
     */
    public void bindView(RewardFeedsAdInfo rewardFeedsAdInfo, @Nullable AdSceneBuilder builder) {
        AdLog.info(TAG, "YQAdCardStyleView->bindView");
        CardStyle cardStyle = CardStyle.STYLE_01;
        if (builder != null && AdStyle.UPDATEPOST != builder.getStyle()) {
            if (AdStyle.COMMENT == builder.getStyle()) {
                cardStyle = CardStyle.STYLE_02;
            } else if (AdStyle.POSTBOTTOM == builder.getStyle()) {
                cardStyle = CardStyle.STYLE_03;
            } else if (AdStyle.EXPLOREFEEDNATIVE == builder.getStyle()) {
                cardStyle = CardStyle.STYLE_04;
            }
        }
        bindStyle(cardStyle);
        bindData(rewardFeedsAdInfo, builder);
    }

    /**
     * Stores the ad and builder, works out the tracking extra, takes a snapshot of the display
     * data in AdCardInfo and fills the header, title and source views for the current style before
     * handing the clickable views on. The wrapper has to be non-null here, since loadAdContent
     * reads getAdInfo from it.
     */
    private void bindData(RewardFeedsAdInfo rewardFeedsAdInfo, @Nullable AdSceneBuilder builder) {
        this.rewardFeedsAdInfo = rewardFeedsAdInfo;
        // A null wrapper leaves the adInfo field as it was.
        if (rewardFeedsAdInfo != null) {
            adInfo = rewardFeedsAdInfo.getAdInfo();
        }
        this.builder = builder;
        // Recomputed on every bind and falls back to null, so a value from a previous ad never
        // carries over. The extra under "trackingExtData" must be a String, or reading it throws
        // ClassCastException.
        if (builder != null && builder.getExtra() != null) {
            String ext = builder.getExtra().get("trackingExtData");
            if (!TextUtils.isEmpty(ext)) {
                trackingExtData = ext;
            } else {
                trackingExtData = null;
            }
        } else {
            trackingExtData = null;
        }
        // Collects the views that should react to clicks; which ones are added depends on the
        // style, and entries can be null when the current layout lacks an id.
        List<View> clickViewList = new ArrayList<>();
        // Built after bindStyle, so its nickname fallback sees the new style.
        AdCardInfo cardInfo = new AdCardInfo(rewardFeedsAdInfo);
        AdLog.info(TAG, "易次元信息流CardInfo=" + cardInfo);

        // The close button is rewired on every bind; its handler reads the adInfo field at click
        // time, so it acts on the most recently bound ad.
        if (closeBtn != null) {
            closeBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickCloseBtn();
                }
            });
        }
        if (CardStyle.STYLE_01 == currentCardStyle || CardStyle.STYLE_02 == currentCardStyle) {
            // The avatar is circle-cropped, and the default circle drawable shows while loading
            // and on error.
            ImageLoader.get(ContextHelper.getApplicationContext()).transform(TransformHelper.Func.CropCircle).
                    load(cardInfo.headerImageUrl).place(R.drawable.yq_ad_card_default_circle_image) // 占位图
                    .error(R.drawable.yq_ad_card_default_circle_image)
                    .target(headerImg).asBitmap().request();
            // AdCardInfo already picks a random nickname when the ad has none outside STYLE_03, so
            // this fallback is reached only when there was no AdInfo at all. Math.random() is
            // below 1, so the index runs from 0 to 4 over the five names.
            if (!TextUtils.isEmpty(cardInfo.getNickName())) {
                nickName.setText(cardInfo.getNickName());
            } else {
                nickName.setText(cardInfo.randomNicknames[(int) (Math.random() * 5)]);
            }
            // The title can come from the ad's title, its subtitle or the network's description;
            // when none of them gives text, the title view is hidden.
            if (!TextUtils.isEmpty(cardInfo.getTitle())) {
                title.setVisibility(VISIBLE);
                title.setText(cardInfo.getTitle());
            } else {
                title.setVisibility(GONE);
            }
            // In these two styles an empty source name hides the label.
            if (!TextUtils.isEmpty(cardInfo.adSourceName)) {
                adSource.setVisibility(VISIBLE);
                adSource.setText(cardInfo.adSourceName);
            } else {
                adSource.setVisibility(GONE);
            }
            // Eight views respond to clicks in STYLE_01 and STYLE_02, the avatar and the detail
            // button among them.
            clickViewList.add(nickName);
            clickViewList.add(headerImg);
            clickViewList.add(adDetailBtn);
            clickViewList.add(adImage);
            clickViewList.add(title);
            clickViewList.add(adVideoContainer);
            clickViewList.add(adVideoMaskContainer);
            clickViewList.add(adBackgroundImage);
            loadAdContent(cardInfo, rewardFeedsAdInfo, cardParentContainer, clickViewList);
        } else if (CardStyle.STYLE_03 == currentCardStyle) {
            // STYLE_03 has no random fallback: AdCardInfo leaves the nickname null for this style,
            // and an empty one is shown as blank text.
            if (!TextUtils.isEmpty(cardInfo.getNickName())) {
                nickName.setText(cardInfo.getNickName() + "");
            } else  {
                nickName.setText("");
            }
            if (!TextUtils.isEmpty(cardInfo.getTitle())) {
                title.setVisibility(VISIBLE);
                title.setText(cardInfo.getTitle());
            } else {
                title.setVisibility(GONE);
            }
            // Here the source label always carries a fixed suffix; with no source name only the
            // suffix is shown, and the label's visibility is left as it was.
            if (!TextUtils.isEmpty(cardInfo.adSourceName)) {
                adSource.setVisibility(VISIBLE);
                adSource.setText(cardInfo.adSourceName + "广告");
            } else {
                adSource.setText("广告");
            }
            // Seven click views; STYLE_03 has no avatar in the list.
            clickViewList.add(nickName);
            clickViewList.add(adDetailBtn);
            clickViewList.add(adImage);
            clickViewList.add(title);
            clickViewList.add(adVideoContainer);
            clickViewList.add(adVideoMaskContainer);
            clickViewList.add(adBackgroundImage);
            loadAdContent(cardInfo, rewardFeedsAdInfo, cardParentContainer, clickViewList);
        } else if (CardStyle.STYLE_04 == currentCardStyle) {
            ImageLoader.get(ContextHelper.getApplicationContext()).transform(TransformHelper.Func.CropCircle).
                    load(cardInfo.headerImageUrl).place(R.drawable.yq_ad_card_default_circle_image) // 占位图
                    .error(R.drawable.yq_ad_card_default_circle_image)
                    .target(headerImg).asBitmap().request();
            if (!TextUtils.isEmpty(cardInfo.getNickName())) {
                nickName.setText(cardInfo.getNickName());
            } else {
                nickName.setText(cardInfo.randomNicknames[(int) (Math.random() * 5)]);
            }
            if (!TextUtils.isEmpty(cardInfo.getTitle())) {
                title.setVisibility(VISIBLE);
                title.setText(cardInfo.getTitle());
            } else {
                title.setVisibility(GONE);
            }
            if (!TextUtils.isEmpty(cardInfo.adSourceName)) {
                adSource.setVisibility(VISIBLE);
                adSource.setText(cardInfo.adSourceName + "广告");
            } else {
                adSource.setText("广告");
            }
            // Seven click views; STYLE_04 leaves out the detail button.
            clickViewList.add(headerImg);
            clickViewList.add(nickName);
            clickViewList.add(adImage);
            clickViewList.add(title);
            clickViewList.add(adVideoContainer);
            clickViewList.add(adVideoMaskContainer);
            clickViewList.add(adBackgroundImage);
            loadAdContent(cardInfo, rewardFeedsAdInfo, cardParentContainer, clickViewList);
        }
    }

    /**
     * Dispatches on the ad's aggregation type, tested in a fixed order where the first match wins;
     * an ad that matches none only gets the constraint layout made visible. Self-rendered ads get
     * local click handling and local video playback. Each network path registers
     * cardParentContainer and the click views with its SDK and relays that SDK's click and
     * exposure callbacks. Every path ends by showing either a video or an SDK view in
     * adVideoContainer, or a still image through displayImageAd.
     */
    private void loadAdContent(AdCardInfo cardInfo,
                                         RewardFeedsAdInfo rewardFeedsAdInfo,
                                         NativeAdContainer cardParentContainer,
                                         List<View> clickViewList) {
        adConstraintLayout.setVisibility(VISIBLE);
        // This local final copy is what the anonymous listeners below capture, so each keeps the
        // ad from this bind.
        final AdInfo adInfo = rewardFeedsAdInfo.getAdInfo();
        if (AggregationAdUtil.instance.isUnclassified(rewardFeedsAdInfo.getAdInfo())) {
            // For self-rendered ads, exposure is tied to visibility changes of the ad layout.
            // Only the first change to visible after each bind reports an exposure.
            final boolean[] exposedOnce = {false};
            // The flag lives in a one-element array because the anonymous listener can only
            // capture effectively final locals, yet it must still flip the value.
            adConstraintLayout.setOnVisibilityChangedListener(new AdConstraintLayout.OnVisibilityChangedListener() {
                @Override
                public void onVisibilityChanged(View changedView, boolean visibility) {
                    AdLog.info(TAG, "onVisibilityChanged:" + visibility);
                    if (visibility && !exposedOnce[0]) {
                        exposedOnce[0] = true;
                        onExposure(adInfo);
                    }
                }
            });
            if (clickViewList != null) {
                // Null entries are skipped, so layouts without a given id still work. Each view
                // gets its own listener, which reports the click first with the mute flag left
                // alone and then runs the click handling for this ad.
                for (View view : clickViewList) {
                    if (view == null) continue;
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onAdClick(adInfo, true);
                            // BaseAdClickProcess carries out the click for adInfo; these overrides
                            // only add reporting and logging for the route it takes. The two
                            // deeplink hooks send the same keys, ad-34 from onOpenDeeplink and
                            // ad-81 from onOpenDeeplinkStart, with the deeplink report in ext.
                            BaseAdClickProcess baseAdClickProcess = new BaseAdClickProcess(v.getContext(), adInfo, AdMonitorParam.newClickBuilder().build()) {
                                @Override
                                protected void onOpenDeeplink(AdInfo adInfo) {

                                    AdLog.info(TAG, "onOpenDeeplink=" + adInfo.getDeeplink());
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("ad_source", adInfo.getAdSource() + "");
                                    map.put("slotId", adInfo.getSlotId());
                                    map.put("req_uid", adInfo.getReqUid());
                                    map.put("adCategory", adInfo.getCategory());
                                    map.put("location", adInfo.getLocation());
                                    map.put("req_id", adInfo.getReqId());
                                    map.put("ext", AdTrackerUtil.buildDeeplinkReport(adInfo, adInfo.getDeeplink()));

                                    AdTracker.trackEvent("ad-34", map);
                                }

                                @Override
                                protected void onOpenDeeplinkStart(AdInfo adInfo) {
                                    AdLog.info(TAG, "onOpenDeeplinkStart=" + adInfo.getClickUrl());
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("ad_source", adInfo.getAdSource() + "");
                                    map.put("slotId", adInfo.getSlotId());
                                    map.put("req_uid", adInfo.getReqUid());
                                    map.put("adCategory", adInfo.getCategory());
                                    map.put("location", adInfo.getLocation());
                                    map.put("req_id", adInfo.getReqId());
                                    map.put("ext", AdTrackerUtil.buildDeeplinkReport(adInfo, adInfo.getDeeplink()));
                                    AdTracker.trackEvent("ad-81", map);
                                }

                                // The app-launch, download and H5 routes are only logged; no
                                // tracker event is sent for them.
                                @Override
                                protected void onOpenAppLauncher(AdInfo adInfo, String url) {
                                    AdLog.info(TAG, "onOpenAppLauncher=" + url);
                                }

                                @Override
                                protected void onOpenDownload(AdInfo adInfo) {
                                    AdLog.info(TAG, "onOpenDownload=" + adInfo.getClickUrl());
                                }

                                @Override
                                protected void onOpenHtml5(AdInfo adInfo, String url) {
                                    AdLog.info(TAG, "onOpenHtml5=" + url);
                                }
                            };
                            baseAdClickProcess.execute();
                        }
                    });
                }
            }
            // Self-rendered video: the video container replaces both images, and the background is
            // brought back behind the video further down.
            if (cardInfo.isVideo) {
                adVideoContainer.removeAllViews();
                adVideoContainer.setVisibility(VISIBLE);
                adBackgroundImage.setVisibility(GONE);
                adImage.setVisibility(GONE);
                // A cached copy of the video file is preferred over streaming the URL; with
                // neither a cached file nor a URL, no path is set.
                String videoFilePath = AdvCacheUtils.getCachePath(cardInfo.videoUrl);
                File adFile = new File(videoFilePath);
                DspSingleMediaView adVideoView = new DspSingleMediaView(context);
                if (adFile.exists()) {
                    adVideoView.setVideoPath(videoFilePath, adInfo);
                } else {
                    if (!TextUtils.isEmpty(cardInfo.videoUrl)) {
                        adVideoView.setVideoPath(cardInfo.videoUrl, adInfo);
                    }
                }
                // The style's box is the starting size; the creative's own size, given as
                // WIDTHxHEIGHT in the first detail element, then narrows one side to keep its
                // aspect ratio.
                int videoWidth = currentStyleViewWidth;
                int videoHeight = currentStyleViewHeight;
                int videoSizeWidth = 0;
                int videoSizeHeight = 0;
                if (adInfo.getDetailElements() != null && !adInfo.getDetailElements().isEmpty()
                        && adInfo.getDetailElements().get(0) != null) {
                    try {
                        // Any failure here, such as a missing size string or a malformed one, is
                        // logged and leaves both sizes at zero.
                        String videoSizeStr = adInfo.getDetailElements().get(0).getSize();
                        String[] strArray = videoSizeStr.split("x");
                        videoSizeWidth = Integer.parseInt(strArray[0]);
                        videoSizeHeight = Integer.parseInt(strArray[1]);

                    } catch (Exception e) {
                        AdLog.log("读取视频尺寸异常");
                    }
                }
                // When any dimension is unknown the view is left to crop by itself; otherwise the
                // box is fitted to the creative's ratio.
                if (videoHeight == 0 || videoWidth == 0 || videoSizeHeight == 0 || videoSizeWidth == 0) {
                    //使用默认的
                    adVideoView.setCheckCrop(true);
                } else {
                    adVideoView.setCheckCrop(false);
                    //内容区域宽长比
                    if (videoSizeHeight > videoSizeWidth) {
                        // Portrait creative: the height stays and the width shrinks. With a 591px
                        // box height and a 720x1280 video, width = 591 * 720 / 1280 = 332 after
                        // integer division.
                        videoWidth = videoHeight * videoSizeWidth / videoSizeHeight;
                    } else {
                        // Landscape or square creative: the width stays. A 1005px width with a
                        // 1280x720 video gives height = 1005 * 720 / 1280 = 565; a square creative
                        // makes the height equal the width.
                        videoHeight = videoWidth * videoSizeHeight / videoSizeWidth;
                    }
                }
                adVideoView.releaseVideo();
                // FrameLayout params with Gravity.CENTER center the fitted video inside the
                // container.
                adVideoContainer.addView(adVideoView, new LayoutParams(videoWidth, videoHeight, Gravity.CENTER));
                //背景默认图和高度调整
                adBackgroundImage.setVisibility(VISIBLE);
                // The cast needs the background image's parent to be a FrameLayout; its height is
                // pinned to the style height so the default background fills the card behind the
                // video.
                LayoutParams layoutParams = (LayoutParams) adBackgroundImage.getLayoutParams();
                layoutParams.height = currentStyleViewHeight;
                adBackgroundImage.setLayoutParams(layoutParams);
                adBackgroundImage.setImageResource(R.drawable.yq_ad_ad_container_default_bg);

            } else {
                displayImageAd(cardInfo);
            }
        } else if (AggregationAdUtil.instance.isType1018Variant2(adInfo)
                || AggregationAdUtil.instance.isType1042Variant2(adInfo)
                || AggregationAdUtil.instance.isType1018Variant5Alt(adInfo)
                || AggregationAdUtil.instance.isType1042Variant5(adInfo)) {
            // Without a data object this path shows nothing further. The event listener is set
            // before bindAdToView, so the SDK's callbacks are in place from the moment the views
            // are bound.
            NativeUnifiedADData nativeUnifiedADData = rewardFeedsAdInfo.getGdtAdData();
            if (nativeUnifiedADData != null) {
                nativeUnifiedADData.setNativeAdEventListener(new NativeADEventListener() {

                    @Override
                    public void onADClicked() {
                        AdLog.info(TAG, "优量汇广告 点击");
                        // Clicks reported by an SDK pass false, which makes onAdClick clear the
                        // ad's mute flag.
                        onAdClick(adInfo, false);
                    }

                    @Override
                    public void onADError(com.qq.e.comm.util.AdError adError) {
                        AdLog.info(TAG, "优量汇广告 异常" + adError.getErrorMsg() + " " + adError.getErrorCode());

                    }

                    @Override
                    public void onADExposed() {
                        AdLog.info(TAG, "优量汇广告 曝光");
                        onExposure(adInfo);

                    }

                    @Override
                    public void onADStatusChanged() {
                        AdLog.info(TAG, "优量汇广告 状态改变");
                    }
                });
                // The same click list is passed for both of the SDK's view-list parameters.
                nativeUnifiedADData.bindAdToView(context, cardParentContainer, new FrameLayout.LayoutParams(1, 1), clickViewList, clickViewList);
                // Video: the SDK's media view plays over a background that is loaded from the
                // creative's still image at screen size and pinned to the style height.
                if (cardInfo.isVideo) {
                    adImage.setVisibility(GONE);
                    mediaView.setVisibility(VISIBLE);
                    adBackgroundImage.setVisibility(VISIBLE);
                    //背景默认图和高度调整
                    LayoutParams layoutParams = (LayoutParams) adBackgroundImage.getLayoutParams();
                    layoutParams.height = currentStyleViewHeight;
                    adBackgroundImage.setLayoutParams(layoutParams);
                    AdImageViewUtils.instance.loadImage(adBackgroundImage, AdType.DSP, cardInfo.imageUrl, AndroidHelper.getScreenWidthPx(), AndroidHelper.getScreenHeightPx());
                    nativeUnifiedADData.bindMediaView(mediaView, GdtAdManager.createVideoOption(),
                            new NativeADMediaListener() {
                                @Override
                                public void onVideoInit() {
                                    Log.d("TAG", "【广告视图】优量汇onVideoInit");
                                }

                                @Override
                                public void onVideoLoading() {
                                    Log.d("TAG", "【广告视图】优量汇onVideoLoading");
                                }

                                @Override
                                public void onVideoReady() {
                                    Log.d(TAG, "优量汇onVideoReady");
                                    // Playback is muted as soon as the video is ready.
                                    nativeUnifiedADData.setVideoMute(true);
                                }

                                @Override
                                public void onVideoLoaded(int i) {
                                    Log.d(TAG, "优量汇onVideoLoaded");
                                }

                                @Override
                                public void onVideoStart() {
                                    Log.d(TAG, "优量汇onVideoStart");
                                }

                                @Override
                                public void onVideoResume() {
                                    Log.d(TAG, "优量汇onVideoResume");
                                }

                                @Override
                                public void onVideoPause() {
                                    Log.d(TAG, "优量汇onVideoPause");
                                }

                                @Override
                                public void onVideoCompleted() {
                                    Log.d(TAG, "优量汇onVideoCompleted");
                                }

                                @Override
                                public void onVideoError(com.qq.e.comm.util.AdError adError) {
                                    Log.d(TAG, "优量汇onVideoError="+adError.getErrorCode() +" "+ adError.getErrorMsg());
                                }

                                @Override
                                public void onVideoStop() {
                                    Log.d(TAG, "优量汇onVideoStop");
                                }

                                @Override
                                public void onVideoClicked() {
                                    Log.d(TAG, "优量汇onVideoClicked");
                                }
                            });

                } else {
                    // Image creatives hide the media view so it does not cover the still image.
                    mediaView.setVisibility(GONE);
                    displayImageAd(cardInfo);
                }
            }

        } else if (AggregationAdUtil.instance.isType1036(adInfo)
                || AggregationAdUtil.instance.isType1016Variant2(adInfo)
                || AggregationAdUtil.instance.isType1036Variant5(adInfo)
                || AggregationAdUtil.instance.isType1016Variant5(adInfo)) {
            // The primary ad is preferred and the secondary is the fallback; AdCardInfo uses the
            // same order, so both read the same creative.
            TTNativeAd ttNativeAd = rewardFeedsAdInfo.getPrimaryTtAd();
            if (ttNativeAd == null) {
                ttNativeAd = rewardFeedsAdInfo.getSecondaryTtAd();
            }
            if (ttNativeAd != null) {
                // Download-type ads get the host Activity for the download flow, but only when the
                // context is one.
                if (ttNativeAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    if (context != null && context instanceof Activity) {
                        ttNativeAd.setActivityForDownloadApp((Activity) context);
                    }
                }
                // The click list is registered as both the click and the creative views; both
                // click callbacks report through onAdClick, and exposure comes from onAdShow.
                ttNativeAd.registerViewForInteraction(
                        cardParentContainer,
                        clickViewList,
                        clickViewList,
                        new TTNativeAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, TTNativeAd ad) {
                                AdLog.info(TAG, "穿山甲广告 点击");
                                onAdClick(adInfo, false);
                            }

                            @Override
                            public void onAdCreativeClick(View view, TTNativeAd ad) {
                                AdLog.info(TAG, "穿山甲广告 点击1");
                                onAdClick(adInfo, false);

                            }

                            @Override
                            public void onAdShow(TTNativeAd ad) {
                                AdLog.info(TAG, "穿山甲广告 曝光");
                                onExposure(adInfo);
                            }
                        }
                );
            }
            // Video: the SDK's own ad view goes into the container with the mask shown. AdCardInfo
            // sets isVideo for this type only after it has found one of the two ads.
            if (cardInfo.isVideo) {
                adImage.setVisibility(GONE);
                adVideoContainer.removeAllViews();
                adVideoContainer.setVisibility(VISIBLE);
                adVideoMaskContainer.setVisibility(VISIBLE);
                adVideoContainer.addView(ttNativeAd.getAdView());
            } else {
                displayImageAd(cardInfo);
            }
        } else if (AggregationAdUtil.instance.isType1027(adInfo)) {
            // Registers the container and click views with the SDK; the close and render-failure
            // callbacks are only logged.
            RecyclerAdData adData = rewardFeedsAdInfo.getMeishuAdData();
            if (adData != null) {
                adData.bindAdToView(context, cardParentContainer, clickViewList, new RecylcerAdInteractionListener() {
                    @Override
                    public void onAdExposure() {
                        AdLog.info(TAG, "美数广告曝光");
                        onExposure(adInfo);
                    }

                    @Override
                    public void onAdClicked() {
                        AdLog.info(TAG, "美数广告点击");
                        onAdClick(adInfo, false);
                    }

                    @Override
                    public void onAdClosed() {
                        AdLog.info(TAG, "美数广告关闭");
                    }

                    @Override
                    public void onAdRenderFailed() {
                        AdLog.info(TAG, "美数广告渲染失败");
                    }
                });
            }
            // AdCardInfo sets isVideo to false for this type, so the still image is always shown
            // here.
            if (cardInfo.isVideo) {
                //美数广告信息流暂不支持视频
            } else {
                displayImageAd(cardInfo);
            }
        } else if (AggregationAdUtil.instance.isType1037Variant2(adInfo)) {
            // Interaction is registered on the response, while the event callbacks arrive through
            // the ad's shared load-listener list; this listener is added to that list alongside
            // the ones already there.
            FeedsBZAd feedsBZAd = rewardFeedsAdInfo.getBeiziAd();
            if (feedsBZAd != null) {
                NativeUnifiedAdResponse nativeUnifiedAdResponse = feedsBZAd.getResponse();
                if (nativeUnifiedAdResponse != null) {
                    nativeUnifiedAdResponse.registerViewForInteraction(clickViewList);
                    if (feedsBZAd.getLoadListeners() != null) {
                        feedsBZAd.getLoadListeners().add(new NativeUnifiedAdListener() {
                            @Override
                            public void onAdShown() {
                                AdLog.info(TAG, "倍孜广告曝光");
                                onExposure(adInfo);
                            }

                            @Override
                            public void onAdClick() {
                                AdLog.info(TAG, "倍孜广告点击");
                                YQAdCardStyleView.this.onAdClick(adInfo, false);
                            }

                            @Override
                            public void onAdFailed(int i) {
                                AdLog.info(TAG, "倍孜广告失败code=" + i);
                            }

                            @Override
                            public void onAdLoaded(NativeUnifiedAdResponse nativeUnifiedAdResponse) {
                                AdLog.info(TAG, "倍孜广告onAdLoaded");
                            }

                        });
                    }
                }
                // When the SDK's container view is a FrameLayout, it is sized to full width by the
                // style height, emptied and hosted inside adVideoContainer; any other type leaves
                // the card without it.
                View beiziAdView = nativeUnifiedAdResponse != null ? nativeUnifiedAdResponse.getViewContainer() : null;
                if (beiziAdView instanceof FrameLayout) {
                    beiziAdView.setLayoutParams(new FrameLayout.LayoutParams(-1, currentStyleViewHeight));
                    FrameLayout beiziFrameLayout = (FrameLayout) beiziAdView;
                    beiziFrameLayout.removeAllViews();
                    adVideoContainer.removeAllViews();
                    adVideoContainer.setVisibility(VISIBLE);
                    adVideoMaskContainer.setVisibility(VISIBLE);
                    if (cardInfo.isVideo) {
                        beiziFrameLayout.addView(nativeUnifiedAdResponse.getVideoView());
                        adVideoContainer.addView(beiziAdView);
                    } else {
                        // displayImageAd clears and hides adVideoContainer, so it has to run
                        // before the container is made visible again and the SDK view is added.
                        displayImageAd(cardInfo);
                        adVideoContainer.setVisibility(VISIBLE);
                        adVideoContainer.addView(beiziAdView);
                    }
                }
            }
        } else if (AggregationAdUtil.instance.isType1028Variant2(adInfo)) {
            // Binds the container and click views with the SDK, which reports clicks and exposure;
            // close and render failures are only logged.
            final NativeAdResponse nativeAdResponse = rewardFeedsAdInfo.getOctopusResponse();
            if (nativeAdResponse != null) {
                nativeAdResponse.bindUnifiedView(cardParentContainer, clickViewList, new NativeAdEventListener() {

                    @Override
                    public void onAdClick() {
                        AdLog.info(TAG, "章鱼广告点击");
                        YQAdCardStyleView.this.onAdClick(adInfo, false);
                    }

                    @Override
                    public void onAdClose() {
                        AdLog.info(TAG, "章鱼广告关闭");
                    }

                    @Override
                    public void onADExposed() {
                        AdLog.info(TAG, "章鱼广告曝光");
                        onExposure(adInfo);
                    }

                    @Override
                    public void onAdRenderFailed(int i) {
                        AdLog.info(TAG, "章鱼广告渲染异常" + i);
                    }
                });
            }
            // AdCardInfo always leaves isVideo false for this type, so the still image is used.
            if (cardInfo.isVideo) {
                //章鱼广告信息流暂不支持视频
            } else {
                displayImageAd(cardInfo);
            }
        } else if (AggregationAdUtil.instance.isType1044Variant2(adInfo) || AggregationAdUtil.instance.isType1044Variant5(adInfo)) {
            final NativeResponse baiduNativeResponse = rewardFeedsAdInfo.getBaiduResponse();
            if (baiduNativeResponse != null) {
                // Clicks and exposure are relayed to the shared handlers; an exposure failure is
                // only logged, and the union-click and status callbacks do nothing.
                baiduNativeResponse.registerViewForInteraction(
                        cardParentContainer, clickViewList, null,
                        new NativeResponse.AdInteractionListener() {
                            @Override
                            public void onAdClick() {
                                AdLog.info(TAG, "百度信息流广告点击");
                                YQAdCardStyleView.this.onAdClick(adInfo, false);
                            }

                            @Override
                            public void onADExposed() {
                                AdLog.info(TAG, "百度信息流广告曝光");
                                onExposure(adInfo);
                            }

                            @Override
                            public void onADExposureFailed(int i) {
                                AdLog.info(TAG, "百度信息流广告曝光失败code=" + i);
                            }

                            @Override
                            public void onADStatusChanged() {

                            }

                            @Override
                            public void onAdUnionClick() {

                            }
                        });
                // isVideo comes from a non-empty video URL in AdCardInfo. The XNativeView comes
                // from the wrapper; it is bound to the response, muted and rendered before it is
                // added at full width. Without that view nothing is placed in the card.
                if (cardInfo.isVideo) {
                    XNativeView videoView = rewardFeedsAdInfo.getBaiduVideoView();
                    if (videoView != null) {
                        // 绑定流类型数据
                        videoView.setNativeItem(baiduNativeResponse);
                        videoView.setVideoMute(true); // 静音播放
                        // 渲染原生视频view，播放视频广告
                        videoView.render();
                        adImage.setVisibility(GONE);
                        adVideoContainer.removeAllViews();
                        adVideoContainer.setVisibility(VISIBLE);
                        adVideoMaskContainer.setVisibility(VISIBLE);
                        adVideoContainer.addView(videoView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                } else {
                    displayImageAd(cardInfo);
                }
            }
        } else if (AggregationAdUtil.instance.isType1045Variant3(adInfo)) {
            final KsNativeAd ksFeedAd = rewardFeedsAdInfo.getKsNativeAd();
            if (ksFeedAd != null) {
                // This SDK takes the clickable views as a map, so each click view is entered with
                // the value 1.
                HashMap<View, Integer> clickView = new HashMap<>();
                for(View view : clickViewList){
                    clickView.put(view, 1);
                }
                if (cardInfo.isVideo) {
                    // The video starts automatically even on mobile data. Its view is also made
                    // clickable, and it is attached only when it has no parent yet, because a view
                    // can have just one parent at a time.
                    KsAdVideoPlayConfig videoPlayConfig = new KsAdVideoPlayConfig.Builder()
                            .dataFlowAutoStart(true).videoAutoPlayType(1).build();
                    View videoView = ksFeedAd.getVideoView(context, videoPlayConfig);
                    clickView.put(videoView, 1);
                    if (videoView != null && videoView.getParent() == null) {
                        adImage.setVisibility(GONE);
                        adVideoContainer.removeAllViews();
                        adVideoContainer.setVisibility(VISIBLE);
                        adVideoMaskContainer.setVisibility(VISIBLE);
                        adVideoContainer.addView(videoView);
                    }
                } else {
                    displayImageAd(cardInfo);
                }
                // Registration needs an Activity; otherwise only a warning is logged, and no
                // clicks or exposures are reported for this ad.
                if (context instanceof Activity) {
                    ksFeedAd.registerViewForInteraction((Activity) context, cardParentContainer, clickView, new KsNativeAd.AdInteractionListener() {

                        @Override
                        public boolean handleDownloadDialog(DialogInterface.OnClickListener onClickListener) {
                            return false;
                        }

                        @Override
                        public void onAdClicked(View view, KsNativeAd ad) {
                            AdLog.info(TAG, "快手信息流广告 广告点击 onAdClicked");
                            onAdClick(adInfo, false);
                        }

                        @Override
                        public void onAdShow(KsNativeAd ad) {
                            AdLog.info(TAG, "快手信息流广告 广告曝光 onAdShow");
                            onExposure(adInfo);
                        }

                        @Override
                        public void onDownloadTipsDialogDismiss() {
                        }

                        @Override
                        public void onDownloadTipsDialogShow() {
                        }
                    });
                } else {
                    AdLog.warn(TAG, "快手信息流广告 context is not Activity");

                }
            }
        } else if (AggregationAdUtil.instance.isType1048Variant2(adInfo)) {
            // This type is always shown as media: the media view of a dedicated layout is bound to
            // the ad and placed in the video container. Inflating with no parent and adding
            // without params lets the FrameLayout defaults make it fill the container.
            NativeAd huichuanFeedAd = rewardFeedsAdInfo.getHuichuanAd();
            if (huichuanFeedAd != null) {
                View inflate = LayoutInflater.from(context).
                        inflate(R.layout.yq_ad_reward_signin_feeds_hc_ad, null);
                com.noah.api.MediaView huichuanMediaView = inflate.findViewById(R.id.ad_native_ad_media_view);
                huichuanMediaView.setNativeAd(huichuanFeedAd);
                adImage.setVisibility(GONE);
                adVideoContainer.removeAllViews();
                adVideoContainer.setVisibility(VISIBLE);
                adVideoMaskContainer.setVisibility(VISIBLE);
                adVideoContainer.addView(inflate);
                // The listener is set before the container and click views are registered; click
                // and show events are relayed, and the other events are only logged.
                huichuanFeedAd.setAdListener(new NativeAd.AdListener() {
                    @Override
                    public void onAdLoaded(List<NativeAd> ads) {
                        AdLog.info(TAG, "汇川广告onAdLoaded");
                    }

                    @Override
                    public void onAdError(AdError adError) {
                        if (adError != null) {
                            AdLog.info(TAG, "汇川广告  onAdError：" + adError.getErrorCode() + " " + adError.getErrorMessage());
                        }
                    }

                    @Override
                    public void onAdClicked(NativeAd ad) {
                        AdLog.info(TAG, "汇川广告 广告点击 onAdClicked");
                        onAdClick(adInfo, false);
                    }

                    @Override
                    public void onAdShown(NativeAd ad) {
                        AdLog.info(TAG, "汇川广告 广告曝光 onAdShow");
                        onExposure(adInfo);
                    }

                    @Override
                    public void onAdClosed(NativeAd ad) {
                        AdLog.info(TAG, "汇川广告 广告关闭 onAdClosed");
                    }

                    @Override
                    public void onDownloadStatusChanged(NativeAd ad, int i) {
                        AdLog.info(TAG, "汇川广告 onDownloadStatusChanged");
                    }

                    @Override
                    public void onAdEvent(NativeAd ad, int i, Object o) {
                        AdLog.info(TAG, "汇川广告 onAdEvent" + i);
                    }
                });
                huichuanFeedAd.registerTargetForInteraction(cardParentContainer, clickViewList, null, null);


            }
        }

    }

    /**
     * Switches the card to still-image mode and loads imageUrl into adImage with the style's
     * width, height and portrait cap. Layout changes wait for the loader's callback, which reports
     * the display size it chose and whether a background is needed.
     */
    private void displayImageAd(AdCardInfo cardInfo) {
        adVideoContainer.removeAllViews();
        adVideoContainer.setVisibility(GONE);
        adBackgroundImage.setVisibility(GONE);
        adVideoMaskContainer.setVisibility(GONE);
        adImage.setVisibility(VISIBLE);
        final ImageView targetImage = adImage;
        // On failure only a warning is logged, and the image area keeps its previous layout.
        WaterfallImageUtils.INSTANCE.showImage(AdType.DSP, cardInfo.imageUrl, targetImage, currentStyleViewWidth, currentStyleViewHeight, currentStylePortPicMaxHeight, new WaterfallImageUtils.OnLoadImageCallback() {
            @Override
            public void onLoadFailed() {
                AdLog.warn(TAG, "图片加载异常：" + cardInfo.imageUrl);
            }

            @Override
            public void onImageLoaded(boolean isNeedBg, final int width, final int height) {
                // In STYLE_01 and STYLE_02 the card's shape follows isNeedBg. With a background,
                // the card is centered at the full style width and the image sits centered over a
                // background loaded from the same URL. Without one, the card shrinks to the image
                // width and is aligned to the start.
                if (CardStyle.STYLE_01 == currentCardStyle || CardStyle.STYLE_02 == currentCardStyle) {
                    //有背景图
                    if (isNeedBg) {
                        setupCardViewLayout(adCardView,adConstraintLayout, true, currentStyleViewWidth);
                        LayoutParams viewGroupLp = (LayoutParams) adBackgroundImage.getLayoutParams();
                        viewGroupLp.height = currentStyleViewHeight;
                        adBackgroundImage.setLayoutParams(viewGroupLp);

                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) targetImage.getLayoutParams();
                        layoutParams.gravity = Gravity.CENTER;
                        layoutParams.width = width;
                        layoutParams.height = height;
                        targetImage.setLayoutParams(layoutParams);
                        adBackgroundImage.setVisibility(VISIBLE);
                        AdImageViewUtils.instance.loadImage(adBackgroundImage, AdType.DSP, cardInfo.imageUrl, AndroidHelper.getScreenWidthPx(), AndroidHelper.getScreenHeightPx());
                    } else {
                        setupCardViewLayout(adCardView,adConstraintLayout, false, width);
                        LayoutParams viewGroupLp = (LayoutParams) targetImage.getLayoutParams();
                        viewGroupLp.width = width;
                        viewGroupLp.height = height;
                        viewGroupLp.gravity = Gravity.LEFT;
                        targetImage.setLayoutParams(viewGroupLp);
                        adBackgroundImage.setVisibility(GONE);
                    }
                } else if (CardStyle.STYLE_03 == currentCardStyle) {
                    // STYLE_03 and STYLE_04 leave the card constraints alone and always center the
                    // image over a background loaded from the same URL at screen size.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) targetImage.getLayoutParams();
                    layoutParams.gravity = Gravity.CENTER;
                    layoutParams.width = width;
                    layoutParams.height = height;
                    targetImage.setLayoutParams(layoutParams);
                    adBackgroundImage.setVisibility(VISIBLE);
                    AdImageViewUtils.instance.loadImage(adBackgroundImage, AdType.DSP, cardInfo.imageUrl, AndroidHelper.getScreenWidthPx(), AndroidHelper.getScreenHeightPx());
                } else if (CardStyle.STYLE_04 == currentCardStyle) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) targetImage.getLayoutParams();
                    layoutParams.gravity = Gravity.CENTER;
                    layoutParams.width = width;
                    layoutParams.height = height;
                    targetImage.setLayoutParams(layoutParams);
                    adBackgroundImage.setVisibility(VISIBLE);
                    AdImageViewUtils.instance.loadImage(adBackgroundImage, AdType.DSP, cardInfo.imageUrl, AndroidHelper.getScreenWidthPx(), AndroidHelper.getScreenHeightPx());
                }
            }
        });
    }
    /**
     * 点击关闭
     */
    private void onClickCloseBtn() {
        //信息流提供DialogFragment是需要展示，对Context有要求，要求是FragmentActivity类型的Context
        if (context != null && context instanceof FragmentActivity) {
            // The feedback dialog is a support DialogFragment, so it can only be shown from a
            // FragmentActivity; other contexts skip it.
            AdNegativeFeedbackDialog adNegativeFeedbackDialog = new AdNegativeFeedbackDialog();
            adNegativeFeedbackDialog.setFeedbackListener(new AdNegativeFeedbackListener() {
                @Override
                public void onClose() {
                    AdLog.info(TAG, "AdNegativeFeedbackDialog-onClose");
                }

                @Override
                public void onFeedbackClick(int code, @NonNull AdNegativeFeedbackInfo info) {
                    AdLog.info(TAG, "AdNegativeFeedbackDialog-onFeedbackClick:" + code + " "+ info);
                    // Built from the adInfo field, which holds the most recently bound ad.
                    AdNegativeFeedbackParams adNegativeFeedbackParams = new AdNegativeFeedbackParams(adInfo.getCategory(),
                            adInfo.getLocation(),
                            adInfo.getAdId(),
                            String.valueOf(adInfo.getAdSource()),
                            adInfo.getTitle(),
                            adInfo.getSubTitle(),
                            adInfo.getPlanId(),
                            adInfo.getVideoUrl(),
                            adInfo.getDeeplink(), adInfo.getCreativeId());
                    if(info != null){
                        // Attaches the chosen reason code, and also the user id encrypted with
                        // SecretJson when the SDK config is set.
                        adNegativeFeedbackParams.setCode(info.getCode());
                        IYQAdSdkConfig config = YQAdSdk.sdkConfig;
                        if(config != null){
                            adNegativeFeedbackParams.setUid(SecretJson.encrypt(config.getUserId(), false));
                        }
                    }
                    // The report is sent asynchronously, and the listener is notified right away
                    // without waiting for it.
                    ServerAdFetcher.getInstance().reportAdCloseAsync(adNegativeFeedbackParams);
                    if (onYQAdCardStyleViewListener != null) {
                        onYQAdCardStyleViewListener.onClose();
                    }
                }

                @Override
                public void onDismiss() {
                    AdLog.info(TAG, "AdNegativeFeedbackDialog-onDismiss");
                }
            });
            adNegativeFeedbackDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "");
        } else {
            // Without a FragmentActivity the close goes straight to the listener.
            if (onYQAdCardStyleViewListener != null) {
                onYQAdCardStyleViewListener.onClose();
            }
            AdLog.info(TAG, "AdNegativeFeedbackDialog activity非 FragmentActivity，直接关闭");

        }
    }

    /**
     * Single callback used by both close paths in onClickCloseBtn.
     */
    public interface OnYQAdCardStyleViewListener {
        /**
         * 关闭广告事件回调
         */
        void onClose();
    }

    /**
     * Records a click. SDK callbacks pass false, which clears the mute flag, while self-rendered
     * clicks pass true and keep it. The method then copies trackingExtData onto the ad and sends
     * tracker event ad-83 plus a core-log Click entry with status 200; a null ad reports nothing.
     */
    private void onAdClick(AdInfo adInfo, boolean isNeedSetMute) {
        if (adInfo != null) {
            if(!isNeedSetMute){
                adInfo.setMute(false);
            }
            adInfo.setTrackingExtData(trackingExtData);
            AdLog.info(TAG, "广告点击");

            HashMap<String, String> map = new HashMap<>();
            map.put("ad_source", adInfo.getAdSource() + "");
            map.put("slotId", adInfo.getSlotId());
            map.put("req_uid", adInfo.getReqUid());
            map.put("adCategory", adInfo.getCategory());
            map.put("location", adInfo.getLocation());
            // Click reports send an empty req_id, while exposure reports carry the request id.
            map.put("req_id", "");
            map.put("ext", AdTrackerUtil.buildTrackingReport(adInfo));
            AdTracker.trackEvent("ad-83", map);
            AdCoreLog.report(AdModuleType.Reward,
                    adInfo.getCategory() + "-" + adInfo.getLocation(),
                    AdEventType.Click,
                    adInfo.getReqId(),
                    200,
                    "广告点击成功",
                    adInfo.getReportExtra());
        }
    }

    /**
     * 广告曝光
     */
    private void onExposure(AdInfo adInfo) {
        // Records an exposure: copies trackingExtData, marks the ad exposed, then sends tracker
        // event ad-82 and a core-log Exposure entry with status 200. Nothing here stops a repeated
        // call from reporting again; only the self-rendered path guards against that.
        if (adInfo != null) {
            adInfo.setTrackingExtData(trackingExtData);
            AdLog.info(TAG, "广告曝光");

            adInfo.markExposed();

            HashMap<String, String> map = new HashMap<>();
            map.put("ad_source", adInfo.getAdSource() + "");
            map.put("slotId", adInfo.getSlotId());
            map.put("req_uid", adInfo.getReqUid());
            map.put("adCategory", adInfo.getCategory());
            map.put("location", adInfo.getLocation());
            map.put("req_id", adInfo.getReqId());
            map.put("ext", AdTrackerUtil.buildServeReport(adInfo));

            AdTracker.trackEvent("ad-82", map);

            AdCoreLog.report(AdModuleType.Reward,
                    adInfo.getCategory() + "-" + adInfo.getLocation(),
                    AdEventType.Exposure,
                    adInfo.getReqId(),
                    200,
                    "广告曝光成功",
                    adInfo.getReportExtra());
        }
    }

    /**
     * Rewrites the card's horizontal constraints inside the constraint layout. Cloning first keeps
     * every other constraint; then the width and anchoring are changed and applied.
     */
    private void setupCardViewLayout(CardView cardView,
                                     AdConstraintLayout constraintLayout,
                                     boolean isCenter,
                                     int cardWidth) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        constraintSet.constrainWidth(cardView.getId(), cardWidth);
        // Centered: both sides are anchored to the parent with bias 0.5. Otherwise only the start
        // side is anchored and the end constraint is removed, so bias 0 holds the card at the
        // start.
        if (isCenter) {
            constraintSet.connect(cardView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            constraintSet.connect(cardView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            constraintSet.setHorizontalBias(cardView.getId(), 0.5f);
        }else{
            constraintSet.connect(cardView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            constraintSet.clear(cardView.getId(), ConstraintSet.END);
            constraintSet.setHorizontalBias(cardView.getId(), 0);
        }
        constraintSet.applyTo(constraintLayout);
        // The corner radius of 8dp, 24px at density 3, is set in a runnable posted to run later on
        // the UI thread.
        cardView.post(() -> {
            float cornerDp = 8;
            cardView.setRadius(AndroidHelper.dp2px(cornerDp));
            cardView.invalidate(); // 触发重新绘制
        });
    }
    /**
     * 广告卡片信息
     */
    private class AdCardInfo {

        /**
         * Snapshot of display data, filled once in the constructor from the wrapper. It is an
         * inner class because the nickname fallback reads currentCardStyle; fields left unset stay
         * null or false.
         */
        private String headerImageUrl;

        /**
         * True only when a branch below sets it; a missing SDK object leaves it false, which sends
         * loadAdContent down the image path.
         */
        private boolean isVideo;
        private String videoUrl;

        private String adSourceName;

        private String imageUrl;
        private String nickName;
        private String title;

        /**
         * Five fallback names; callers index them with (int)(Math.random() * 5).
         */
        private String[] randomNicknames =  {"烟残陌忆", "倚窗听雨", "浮生未歇", "竹影清风", "一挽清愁"};

        AdCardInfo(RewardFeedsAdInfo rewardFeedsAdInfo) {
            if (rewardFeedsAdInfo != null) {
                AdInfo adInfo = rewardFeedsAdInfo.getAdInfo();
                if (adInfo != null) {
                    // The source name comes only from the AdInfo's source info, never from the SDK
                    // objects.
                    if (adInfo.getSourceInfo() != null  && !TextUtils.isEmpty(adInfo.getSourceInfo().getName())) {
                        adSourceName = adInfo.getSourceInfo().getName();
                    }
                    if (!TextUtils.isEmpty(adInfo.getNickName())) {
                        this.nickName = adInfo.getNickName();
                    } else {
                        // STYLE_03 gets no random name, so its nickname stays null when the ad has
                        // none.
                        if (CardStyle.STYLE_03 != currentCardStyle) {
                            this.nickName = randomNicknames[(int) (Math.random() * 5)];
                        }
                    }
                    headerImageUrl = adInfo.getAvatarUrl();
                    // The title falls back to the subtitle; most SDK branches below then overwrite
                    // it with the network's description, even when that description is null.
                    if (!TextUtils.isEmpty(adInfo.getTitle())) {
                        this.title = adInfo.getTitle();
                    } else if (!TextUtils.isEmpty(adInfo.getSubTitle())) {
                        this.title = adInfo.getSubTitle();
                    }
                    // These type checks run in the same order as in loadAdContent, so both read
                    // the same SDK object for an ad.
                    if (AggregationAdUtil.instance.isUnclassified(adInfo)) {
                        // For self-rendered ads isVideo is taken from AggregationAdUtil.hasText as
                        // it stands, and the video and image URLs come straight from the AdInfo.
                        this.isVideo = AggregationAdUtil.instance.hasText(adInfo);
                        this.videoUrl = adInfo.getVideoUrl();
                        this.imageUrl = adInfo.getImageUrl();
                    } else if (AggregationAdUtil.instance.isType1018Variant2(adInfo)
                            || AggregationAdUtil.instance.isType1042Variant2(adInfo)
                            || AggregationAdUtil.instance.isType1018Variant5Alt(adInfo)
                            || AggregationAdUtil.instance.isType1042Variant5(adInfo)) {
                        NativeUnifiedADData nativeUnifiedADData = rewardFeedsAdInfo.getGdtAdData();
                        if (nativeUnifiedADData != null) {
                            this.isVideo = AggregationAdUtil.isGdtVideoAd(nativeUnifiedADData);
                            // This SDK plays through its media view, so no video URL is kept.
                            this.videoUrl = "";
                            this.imageUrl = nativeUnifiedADData.getImgUrl();
                            this.title = nativeUnifiedADData.getDesc();
                            this.headerImageUrl = nativeUnifiedADData.getIconUrl();
                        }
                    } else if (AggregationAdUtil.instance.isType1036(adInfo)
                            || AggregationAdUtil.instance.isType1016Variant2(adInfo)
                            || AggregationAdUtil.instance.isType1036Variant5(adInfo)
                            || AggregationAdUtil.instance.isType1016Variant5(adInfo)) {
                        TTFeedAd ttNativeAd = rewardFeedsAdInfo.getPrimaryTtAd();
                        if (ttNativeAd == null) {
                            ttNativeAd = rewardFeedsAdInfo.getSecondaryTtAd();
                        }
                        if (ttNativeAd != null) {
                            this.isVideo = AggregationAdUtil.isCsjSpecialImage(ttNativeAd);
                            // Uses the first image of the list, and only when its URL is
                            // non-empty.
                            if (ttNativeAd.getImageList() != null && !ttNativeAd.getImageList().isEmpty()
                                    && !TextUtils.isEmpty(ttNativeAd.getImageList().get(0).getImageUrl())) {
                                this.imageUrl = ttNativeAd.getImageList().get(0).getImageUrl();
                            }
                            this.title = ttNativeAd.getDescription();
                            if (ttNativeAd.getIcon() != null) {
                                headerImageUrl = ttNativeAd.getIcon().getImageUrl();
                            }
                        }
                    } else if (AggregationAdUtil.instance.isType1027(adInfo)) {
                        RecyclerAdData adData = rewardFeedsAdInfo.getMeishuAdData();
                        if (adData != null) {
                            this.isVideo = false;
                            if (adData.getImgUrls() != null && adData.getImgUrls().length > 0) {
                                this.imageUrl = adData.getImgUrls()[0];
                            }
                            this.headerImageUrl = adData.getIconUrl();
                            this.title = adData.getDesc();
                        }
                    } else if (AggregationAdUtil.instance.isType1037Variant2(adInfo)) {
                        FeedsBZAd feedsBZAd = rewardFeedsAdInfo.getBeiziAd();
                        if (feedsBZAd != null) {
                            NativeUnifiedAdResponse nativeUnifiedAdResponse = feedsBZAd.getResponse();
                            if (nativeUnifiedAdResponse != null) {
                                this.isVideo = nativeUnifiedAdResponse.isVideo();
                                this.imageUrl = nativeUnifiedAdResponse.getImageUrl();
                                this.headerImageUrl = nativeUnifiedAdResponse.getIconUrl();
                                this.title = nativeUnifiedAdResponse.getDescription();
                            }
                        }
                    } else if (AggregationAdUtil.instance.isType1028Variant2(adInfo)) {
                        NativeAdResponse nativeAdResponse = rewardFeedsAdInfo.getOctopusResponse();
                        if (nativeAdResponse != null) {
                            this.isVideo = false;
                            this.imageUrl = nativeAdResponse.getImageUrl();
                            this.headerImageUrl = nativeAdResponse.getIconUrl();
                            this.title = nativeAdResponse.getDescription();
                        }
                    } else if (AggregationAdUtil.instance.isType1044Variant2(adInfo) || AggregationAdUtil.instance.isType1044Variant5(adInfo)) {
                        NativeResponse baiduAdResponse = rewardFeedsAdInfo.getBaiduResponse();
                        if (baiduAdResponse != null) {
                            // The image prefers the single image URL, then the first multi-picture
                            // URL, and otherwise stays empty; a non-empty video URL marks the ad
                            // as a video.
                            this.videoUrl = baiduAdResponse.getVideoUrl();
                            this.imageUrl = "";
                            if (!TextUtils.isEmpty(baiduAdResponse.getImageUrl())) {
                                this.imageUrl = baiduAdResponse.getImageUrl();
                            } else {
                                if (baiduAdResponse.getMultiPicUrls() != null && baiduAdResponse.getMultiPicUrls().size() > 0) {
                                    this.imageUrl = baiduAdResponse.getMultiPicUrls().get(0);
                                }
                            }
                            if (!TextUtils.isEmpty(this.videoUrl)) {
                                this.isVideo = true;
                            } else {
                                this.isVideo = false;
                            }
                            this.headerImageUrl = baiduAdResponse.getIconUrl();
                            this.title = baiduAdResponse.getDesc();
                        }
                    } else if (AggregationAdUtil.instance.isType1045Variant3(adInfo)) {
                        KsNativeAd ksNativeAd = rewardFeedsAdInfo.getKsNativeAd();
                        if (ksNativeAd != null) {
                            this.videoUrl = ksNativeAd.getVideoUrl();
                            // Only a valid first image with a non-empty URL is used; the video
                            // flag follows the video URL, as in the branch above.
                            if (ksNativeAd.getImageList() != null && ksNativeAd.getImageList().size() > 0) {
                                KsImage ksImage = ksNativeAd.getImageList().get(0);
                                if (ksImage != null && ksImage.isValid() && !TextUtils.isEmpty(ksImage.getImageUrl())) {
                                    this.imageUrl = ksImage.getImageUrl();
                                }
                            }
                            if (!TextUtils.isEmpty(this.videoUrl)) {
                                this.isVideo = true;
                            } else {
                                this.isVideo = false;
                            }
                            this.headerImageUrl = ksNativeAd.getAppIconUrl();
                            this.title = ksNativeAd.getAdDescription();
                        }
                    } else if (AggregationAdUtil.instance.isType1048Variant2(adInfo)) {
                        NativeAd huichuanFeedAd = rewardFeedsAdInfo.getHuichuanAd();
                        if (huichuanFeedAd != null) {
                            // Always treated as video, since loadAdContent renders this type
                            // through its own media view.
                            this.isVideo = true;
                            NativeAd.NativeAssets nativeAssets = huichuanFeedAd.getAdAssets();
                            if (nativeAssets != null) {
                                this.title = nativeAssets.getDescription();
                            }
                        }
                    }
                }
            }
        }

        public String getNickName() {
            return nickName;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            // Used by the log written when the card is bound.
            return "AdCardInfo{" +
                    "nickName='" + nickName + '\'' +
                    ", headerImageUrl='" + headerImageUrl + '\'' +
                    ", adSourceName='" + adSourceName + '\'' +
                    ", title='" + title + '\'' +
                    ", isVideo=" + isVideo +
                    ", videoUrl='" + videoUrl + '\'' +
                    ", imageUrl='" + imageUrl + '\'' +
                    '}';
        }
    }

}
