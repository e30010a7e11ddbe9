/*
 * Builds and keeps current the account tab of the home screen: the profile header, reading-coin
 * and red-packet text, sign-in row, book and note counts, message and feedback badges, night-mode
 * switch and a one-line trumpet ad. The layout is inflated once into a reused FrameLayout, and all
 * rows share one click listener. Updates arrive through the SocialService, PRISAPI and MsgCenter
 * listeners registered in onCreate, through EventBus events and through the Unicorn unread
 * listener; most of them end in refreshAccountViews. That method compares the current account id
 * with accountName and switches between the logged-in and logged-out layouts. Master-level upgrade
 * prompts are shown at once while upgradePending is true; otherwise they are stored in
 * MasterPreferences and shown later by showPendingMasterUpgrade.
 */
package com.netease.pris.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.activity.util.NotifyUtils;
import com.netease.activity.util.TimeUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.ad.document.AdItem;
import com.netease.config.PrefConfig;
import com.netease.fragment.HomeBaseFragment;
import com.netease.framework.SkinManager;
import com.netease.library.net.BaseConfig;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.model.UserInfo;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.ui.home.event.FetchDailySignEvent;
import com.netease.library.ui.home.event.GetUserAttributeEvent;
import com.netease.library.ui.home.event.LoginAndOutEvent;
import com.netease.library.ui.home.event.SelfFragmentEvent;
import com.netease.library.ui.qiyukf.QiYuServiceActivity;
import com.netease.library.ui.qiyukf.QiyuUtil;
import com.netease.library.ui.qiyukf.nos.NosLogFactory;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.model.ResponseError;
import com.netease.nosuploader.NosCallBack;
import com.netease.nosuploader.NosUploader;
import com.netease.nosuploader.data.NosConfig;
import com.netease.nosuploader.tool.LogHunter;
import com.netease.pris.GlobalValueManager;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.activity.MyAllBookActivity;
import com.netease.pris.activity.MyNoteActivity;
import com.netease.pris.activity.PRISAccountModify;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.PullDataAlarmManager;
import com.netease.pris.activity.dialog.MasterUpgradeDialog;
import com.netease.pris.activity.preference.MasterPreferences;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.activity.view.statusbar.StatusBarUtil;
import com.netease.pris.ad.PrisAdManager;
import com.netease.pris.ad.PrisAdUtil;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.SelfTrumpetADInfo;
import com.netease.pris.config.PRISConfig;
import com.netease.pris.database.ManagerAccount;
import com.netease.pris.msgcenter.MsgCenter;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppActivitiesInfo;
import com.netease.pris.social.data.AppLevelPromptInfo;
import com.netease.pris.social.data.AppNewMessage;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.AppUserLevelInfo;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.pris.social.data.AppUserSocialInfo;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.Util;
import com.netease.service.pris.PRISService;
import com.netease.service.pris.v4.BroadcastData;
import com.netease.social.activity.MessageActivity;
import com.netease.social.activity.UserHomePageActivity;
import com.netease.util.ImageUtilNew;
import com.netease.view.SwitchButton;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.json.JSONObject;

/**
 * Registered with ARouter under this path, so other code can obtain the fragment by route.
 */
@Route(path = "/app/SelfFragment")
public class SelfFragment extends HomeBaseFragment {

    /**
     * Master-level badge icons, indexed by masterLevel - 1. For example, level 3 picks
     * dashi_icon_3. A level outside 1..10 hides both master icons in updateUserDetails.
     */
    public static final int[] rankIconIds = new int[]{R.drawable.dashi_icon_1, R.drawable.dashi_icon_2,
                                            R.drawable.dashi_icon_3, R.drawable.dashi_icon_4,
                                            R.drawable.dashi_icon_5, R.drawable.dashi_icon_6,
                                            R.drawable.dashi_icon_7, R.drawable.dashi_icon_8,
                                            R.drawable.dashi_icon_9, R.drawable.dashi_icon_10};

    /**
     * Account id the views were last drawn for. It is restored from saved state in onCreate,
     * compared with the live id in refreshAccountViews and onResume, and used as the owner name
     * for the red-packet tip.
     */
    private String accountName;
    /**
     * User id from the last non-null AppUserInfo seen by updateUserInfo; it keys the
     * MasterPreferences lookups and stays null until such info arrives.
     */
    private String userId;
    /**
     * Set when the logged-in user opens their profile. The next logged-in pass of
     * refreshAccountViews then checks for a stored upgrade prompt and clears the flag.
     */
    private boolean profileClicked;
    /**
     * Master level from the last updateUserDetails pass. A value of 0 makes
     * showPendingMasterUpgrade do nothing.
     */
    private int masterLevel;
    /**
     * True from onPageShow until onPause. While true, an upgrade prompt from onUserLevelLoaded is
     * shown at once; otherwise it is stored for later.
     */
    private boolean upgradePending;
    private Activity activity;
    private final String saveNameKey = "save_name";

    /**
     * Runs the deferred tryInit posted from onCreateView; all its callbacks are removed and the
     * field is nulled in onDestroy.
     */
    private Handler handler = new Handler();

    /**
     * Created on the first onCreateView only and returned again on later calls, so contentView is
     * inflated at most once.
     */
    private FrameLayout rootLayout;
    private View contentView;
    private UrlImageView avatarView;//头像
    private TextView nickNameText;
    private TextView editInfoText;
    private TextView loginButton;
    private TextView newUserText;
    private TextView levelInfoText;
    private TextView levelInfoNew;
    private ImageView masterIcon;
    private ImageView masterNewIcon;

    private TextView welfareTimeText;
    private RelativeLayout trumpetAdLayout;
    private TextView trumpetAdTitle;
    private TextView adTipsText;
    /**
     * Ad-slot item shown in the trumpet row; the click handler and reportAdShow prefer it over the
     * cached trumpetAdInfo.
     */
    private AdItem trumpetAdItem;
    /**
     * Trumpet ad parsed from the copy cached in preferences by loadCachedTrumpetAd; it is used
     * only when no ad-slot item exists.
     */
    private SelfTrumpetADInfo trumpetAdInfo;

    private TextView coinValue;//阅点
    private TextView coinText;
    private TextView hongbaoTips;//红包提示

    private TextView regText;
    private TextView signInButton;//签到按钮
    private ImageView missionTipIcon;

    private TextView myBookCount;//我的书籍
    private TextView myNoteCount;//我的笔记
    private TextView newsCountView;//未读消息
    private TextView feedbackCount;
    private ImageView feedbackArrow;

    private AppNewMessage newMessage;
    /**
     * Message counts taken from MsgCenter in onCreate and replaced by msgPushListener. They drive
     * the news badge, the target page in openMessageCenter and the onPageShow statistic.
     */
    private MsgCenter.PushInfo pushInfo;
    /**
     * pageShown and scrollState mirror the drawer callbacks; canShowAd needs the drawer closed and
     * idle, that is, scroll state 0.
     */
    private boolean pageShown = false;
    private int scrollState = 0;
    private boolean needsRefresh = false;

    private SwitchButton nightSwitch;
    private StringBuilder logBuilder, tempBuilder;

    /**
     * The user-attribute request in flight, kept so it can be cancelled before a new one starts
     * and in onDestroy.
     */
    private GetBaseRequest userAttributeRequest;

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        // The pending push info is taken and then cleared in MsgCenter, so this fragment holds it
        // from here on; later changes arrive through msgPushListener.
        pushInfo = MsgCenter.getInstance().getPushInfo();
        MsgCenter.getInstance().setPushInfo(null);
        activity = getActivity();
        // Saved state wins; when it has no name or an empty one, the current service account id is
        // used.
        if (bundle != null) {
            accountName = bundle.getString(saveNameKey);
        }
        if (TextUtils.isEmpty(accountName)) {
            accountName = PRISService.getInstance().getAccountId();
        }
        // Each registration here is matched by a removal in onDestroy, so the callbacks stop
        // touching views after the fragment is destroyed.
        SocialService.getInstance().addCallback(socialCallback);
        PRISAPI.getInstance().addCallback(prisCallback);
        MsgCenter.getInstance().addPushListener(msgPushListener);

        tempBuilder = new StringBuilder();
        logBuilder = new StringBuilder();

        // Lets EventBus deliver the onEvent methods below (user attribute, login/logout,
        // self-fragment and daily-sign events) until onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup myContainer, Bundle Inst){

        // On the first call the content is inflated at once if the base class reports the fragment
        // active. Otherwise tryInit is posted on the handler, with the delay taken from
        // nextRequestCode().
        if (rootLayout == null) {
            rootLayout = new FrameLayout(activity);
            if (isActive()) {
                canInitialize();
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tryInit();
                    }
                }, nextRequestCode());
            }
        }
        return rootLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the drawn account id across recreation, so onCreate can detect an account switch.
        outState.putString(saveNameKey, accountName);
    }

    @Override
    public void onPause(){
        super.onPause();
        // With the flag cleared, level prompts that arrive while paused go to MasterPreferences
        // instead of opening a dialog.
        upgradePending = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing every queued message also drops a deferred tryInit that has not run yet.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (socialCallback != null) {
            SocialService.getInstance().removeCallback(socialCallback);
            socialCallback = null;
        }
        PRISAPI.getInstance().removeCallback(prisCallback);
        prisCallback = null;
        if (msgPushListener != null) {
            MsgCenter.getInstance().removePushListener(msgPushListener);
            msgPushListener = null;
        }
        if (userAttributeRequest != null) {
            userAttributeRequest.cancel();
            userAttributeRequest = null;
        }

        // Passes false, which removes the Unicorn unread listener that openFeedback registers.
        setUnreadListenerEnabled(false);

        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean canInitialize() {
        // The initialized flag is set before inflation, so the isInitialized() guards in methods
        // that initContentView calls, such as refreshMessageBadge, let them do their work on this
        // first pass.
        setInitialized(true);
        initContentView();
        return true;
    }

    @Override
    public int getSkinStyle() {
        // The skin style comes from an integer resource rather than a constant, so it can vary
        // with the resource configuration.
        return getActivity().getResources().getInteger(R.integer.self_fragment_type);
    }

    @Override
    public void onPageShow() {
        // Showing the page opens the window for live upgrade dialogs and, in the same step, shows
        // any prompt stored while it was closed.
        upgradePending = true;
        showPendingMasterUpgrade();
        // The flag is true when pushInfo holds unread or other items, or when
        // MainGridActivity.showSelfTip is set.
        MAStatistic.trackBottomClickSelf((pushInfo != null && (pushInfo.unreadCount > 0 || pushInfo.otherCount > 0)) || MainGridActivity.showSelfTip);
        PrisStatistic.logEvent(4138, "账号");
    }

    /** 检查登录状态，并刷新UI */
    private void refreshAccountViews() {
        // When the account differs from the one last drawn, the profile and badge are redrawn at
        // once and accountName takes the new id.
        String accountId = PRISService.getInstance().getAccountId();
        boolean accountChanged = !accountId.equals(accountName);
        if (accountChanged) {
            accountName = accountId;
            refreshProfileInfo();
            refreshMessageBadge();
        }

        // Logged out: default avatar, default coin text, and book and note counts hidden. Logged
        // in: counts shown, the new message reloaded, the profile redrawn, and a stored upgrade
        // prompt shown if the profile was just opened.
        if (!PRISService.getInstance().isLoggedIn()) {
            setLoggedOutLayout();
            if (avatarView != null) {
                avatarView.setImageDrawable(SkinManager.getInstance(activity).getDrawable2(
                        R.drawable.profile_icon_default_avatar));
            }
            if (coinValue != null) {
                coinValue.setText(R.string.selffragment_profile_coin_value);
            }

            if (myBookCount != null) {
                myBookCount.setVisibility(View.GONE);
            }
            if (myNoteCount != null) {
                myNoteCount.setVisibility(View.GONE);
            }
        } else {
            setLoggedInLayout();

            if (myBookCount != null) {
                myBookCount.setVisibility(View.VISIBLE);
            }
            if (myNoteCount != null) {
                myNoteCount.setVisibility(View.VISIBLE);
            }
            newMessage = PullDataAlarmManager.getInstance().getNewMessage();
            refreshProfileInfo();
            refreshMessageBadge();
            // Pairs with the click on profile_layout. Returning from the profile page re-runs this
            // method through onResume, and the stored prompt is shown then.
            if (profileClicked) {
                showPendingMasterUpgrade();
                profileClicked = false;
            }
        }
        // The switch is resynced on every pass, because night mode can be changed elsewhere while
        // this page is off screen.
        boolean nightMode = PRISActivitySetting.isNightModeEnabled(activity);
        if (nightSwitch != null) {
            nightSwitch.setChecked(nightMode);
        }
    }

    /** UI变化，登出状态 */
    private void setLoggedOutLayout() {
        if (loginButton != null) {
            loginButton.setVisibility(View.VISIBLE);
        }

        if (newUserText != null) {
            // The new-user intro is shown only for new users. Its text comes from the day or night
            // preference, depending on whether the default skin is active, and is rendered as
            // HTML. When the chosen text is empty, the view keeps its previous text.
            newUserText.setVisibility(PrefConfig.isNewUser() ? View.VISIBLE : View.GONE);
            if(PrefConfig.isNewUser()) {
                String introduction;
                if (PRISActivitySetting.isDefaultSkin(activity)) {
                    introduction = PrefConfig.getNewUserPersonalPageText();
                } else {
                    introduction = PrefConfig.getNewUserPersonalPageTextNight();
                }
                if (!TextUtils.isEmpty(introduction)) {
                    newUserText.setText(Html.fromHtml(introduction));
                }
            }
        }

        if (nickNameText != null) {
            nickNameText.setVisibility(View.GONE);
        }
        if (editInfoText != null) {
            editInfoText.setVisibility(View.GONE);
        }
        if (levelInfoText != null) {
            levelInfoText.setVisibility(View.GONE);
        }
        if (levelInfoNew != null) {
            levelInfoNew.setVisibility(View.GONE);
        }
        if (masterIcon != null) {
            masterIcon.setVisibility(View.GONE);
        }
        if (masterNewIcon != null) {
            masterNewIcon.setVisibility(View.GONE);
        }
        if (coinValue != null) {
            coinValue.setText(R.string.selffragment_profile_coin_value);
        }
        // Login is checked again here, so this method leaves the avatar alone if called while a
        // user is logged in.
        if (avatarView != null && !PRISService.getInstance().isLoggedIn()) {
            avatarView.setImageDrawable(SkinManager.getInstance(activity).getDrawable2(
                    R.drawable.profile_icon_default_avatar));
        }
        if(welfareTimeText != null){
            welfareTimeText.setVisibility(View.GONE);
        }
    }

    /** UI变化，登入状态 */
    private void setLoggedInLayout() {
        if (loginButton != null) {
            loginButton.setVisibility(View.GONE);
        }
        if (newUserText != null) {
            newUserText.setVisibility(View.GONE);
        }
        if (editInfoText != null) {
            editInfoText.setVisibility(View.VISIBLE);
        }
        if (nickNameText != null) {
            nickNameText.setVisibility(View.VISIBLE);
        }
    }

    /** 初始化主要组件 */
    private void initContentView() {
        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added to rootLayout, so the layout's root params are
        // not applied from a parent.
        contentView = li.inflate(R.layout.home_self_fragment_layout, null, false);
        rootLayout.addView(contentView);

        contentView.findViewById(R.id.profile_layout).setOnClickListener(clickListener);//个人信息
        avatarView = (UrlImageView) contentView.findViewById(R.id.imageView_pro_icon);
        avatarView.setOnClickListener(clickListener);
        nickNameText = (TextView) contentView.findViewById(R.id.textView_nickName);
        editInfoText = (TextView) contentView.findViewById(R.id.tv_edit_user_info);
        levelInfoText = (TextView) contentView.findViewById(R.id.textView_lvInfo);
        levelInfoNew = (TextView) contentView.findViewById(R.id.textView_lvInfo_new);
        loginButton = (TextView) contentView.findViewById(R.id.button_login);
        newUserText = (TextView) contentView.findViewById(R.id.is_new_user_txt);
        masterIcon = (ImageView) contentView.findViewById(R.id.imageView_master);
        masterNewIcon = (ImageView) contentView.findViewById(R.id.imageView_master_new);

        // Both branches start from the default avatar; the real one is loaded later by
        // updateProfileViews. When logged out, the level and master views are hidden as well.
        if(!PRISService.getInstance().isLoggedIn()) {
            avatarView.setImageDrawable(SkinManager.getInstance(activity).getDrawable2(
                    R.drawable.profile_icon_default_avatar));
            levelInfoText.setVisibility(View.GONE);
            levelInfoNew.setVisibility(View.GONE);
            masterIcon.setVisibility(View.GONE);
            masterNewIcon.setVisibility(View.GONE);
        }else {
            avatarView.setImageDrawable(SkinManager.getInstance(activity).getDrawable2(
                    R.drawable.profile_icon_default_avatar));
        }

        welfareTimeText = (TextView)contentView.findViewById(R.id.tv_new_user_welfate_time);
        trumpetAdLayout = (RelativeLayout) contentView.findViewById(R.id.relativelayout_self_trumpet_ad);
        trumpetAdLayout.setOnClickListener(clickListener);
        trumpetAdTitle = (TextView) contentView.findViewById(R.id.tv_self_trumpet_ad_title);
        adTipsText = (TextView) contentView.findViewById(R.id.tv_ad_tips);

        contentView.findViewById(R.id.relativeLayout_coin).setOnClickListener(clickListener);//阅点
        coinValue = (TextView) contentView.findViewById(R.id.home_pro_textView_coin_value);
        coinText = (TextView) contentView.findViewById(R.id.home_pro_textView_coin_text);
        hongbaoTips = (TextView) contentView.findViewById(R.id.self_fragment_hongbao_tips);
        // Posted so it runs after layout, when coinText has a measured width and position. The tip
        // is placed 3dp left of coinText's right edge and 7dp above its top. At density 2, with
        // left 40 and width 60, this gives a left margin of 100 - 6 = 94px and a top margin of top
        // - 14px.
        coinText.post(new Runnable() {
            @Override
            public void run() {
                int left = coinText.getWidth() + coinText.getLeft() - Util.dpToPx(activity, 3.0F);
                int top = coinText.getTop() - Util.dpToPx(activity, 7.0F);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)hongbaoTips.getLayoutParams();
                params.setMargins(left, top, 0, 0);
                hongbaoTips.setLayoutParams(params);
            }
        });

        contentView.findViewById(R.id.home_pro_textView_coin_recharge).setOnClickListener(clickListener);//充值
        contentView.findViewById(R.id.relativeLayout_point).setOnClickListener(clickListener);
        contentView.findViewById(R.id.relativeLayout_reg).setOnClickListener(clickListener);//签到
        regText = (TextView) contentView.findViewById(R.id.home_pro_textView_reg_text);
        signInButton = (TextView)contentView.findViewById(R.id.tv_sign_in);
        // Must follow the regText and signInButton lookups, because refreshSignInButton writes to
        // both.
        refreshSignInButton();

        if (!PrefConfig.isSelfRegEnable()) {
            contentView.findViewById(R.id.relativeLayout_reg).setVisibility(View.GONE);
        }
        missionTipIcon = (ImageView) contentView.findViewById(R.id.mission_accomplished_tip);
        // Starts from the cached preference; requestUserAttribute and GetUserAttributeEvent update
        // it later.
        if (PrefConfig.hasMissionAccomplished()) {
            missionTipIcon.setVisibility(View.VISIBLE);
        } else {
            missionTipIcon.setVisibility(View.GONE);
        }

        View freeGoLayout = contentView.findViewById(R.id.relativeLayout_free_go_url);
        // The free-read and comic rows are clickable and visible only when their URL preference is
        // non-empty, so the click handler always has a URL to open.
        if (!TextUtils.isEmpty(PrefConfig.getFreeGoUrl())) {
            freeGoLayout.setOnClickListener(clickListener);
            freeGoLayout.setVisibility(View.VISIBLE);
        } else {
            freeGoLayout.setVisibility(View.GONE);
        }

        View freeCartoonLayout = contentView.findViewById(R.id.rl_read_cartoon);
        if (!TextUtils.isEmpty(PrefConfig.getComicUrl())) {
            freeCartoonLayout.setOnClickListener(clickListener);
            freeCartoonLayout.setVisibility(View.VISIBLE);
        } else {
            freeCartoonLayout.setVisibility(View.GONE);
        }

        View myBookLayout = contentView.findViewById(R.id.relativeLayout_my_book);
        myBookLayout.setOnClickListener(clickListener);//我的书籍
        myBookCount = (TextView) myBookLayout.findViewById(R.id.home_pro_textView_my_book_count);
        // Book count visibility follows login here. Note count starts visible, but
        // refreshAccountViews and refreshProfileInfo hide it when logged out.
        if (!PRISService.getInstance().isLoggedIn()) {
            myBookCount.setVisibility(View.GONE);
        } else {
            myBookCount.setVisibility(View.VISIBLE);
        }

        View myNoteLayout = contentView.findViewById(R.id.relativeLayout_my_note);
        myNoteLayout.setOnClickListener(clickListener);//我的笔记
        myNoteCount = (TextView) myNoteLayout.findViewById(R.id.home_pro_textView_my_note_count);
        myNoteCount.setVisibility(View.VISIBLE);

        contentView.findViewById(R.id.home_pro_textView_news_Layout).setOnClickListener(clickListener);//消息中心
        newsCountView = (TextView) contentView.findViewById(R.id.home_pro_textView_news_count);
        // Badge, profile and message refreshes run after newsCountView is found, since
        // refreshMessageBadge writes to it.
        newMessage = PullDataAlarmManager.getInstance().getNewMessage();
        refreshMessageBadge();
        refreshProfileInfo();
        refreshMessages();

        contentView.findViewById(R.id.rl_feedback_container).setOnClickListener(clickListener);//意见反馈
        feedbackCount = (TextView) contentView.findViewById(R.id.tv_feedback_msg_count);
        feedbackArrow = (ImageView) contentView.findViewById(R.id.iv_feedback_right_arrow);
        // The unread feedback count saved from the last Unicorn callback drives the badge until a
        // new count arrives.
        updateFeedbackBadge(PrefConfig.getFeedbackUnreadCount());

        contentView.findViewById(R.id.relativeLayout_setting).setOnClickListener(clickListener);//设置
        nightSwitch = (SwitchButton) contentView.findViewById(R.id.tv_Layout_night_setting);
        nightSwitch.setOnCheckedChangeListener(nightModeListener);
        boolean nightMode = PRISActivitySetting.isNightModeEnabled(activity);
        nightSwitch.setChecked(nightMode);

        // When logged in with no stored nickname, a request for this account is submitted through
        // PRISAPI.
        if (PRISService.getInstance().isLoggedIn()) {
            String nickName = PRISConfig.getAccountNickname();
            String accountId = PRISConfig.getAccountName();
            if (TextUtils.isEmpty(nickName)) {
                PRISAPI.getInstance().submitImageRequest(accountId);
            }
        }

        // Activity data loaded earlier and cached globally is applied at once, without waiting for
        // onActivitiesLoaded.
        AppActivitiesInfo appActivitiesInfo = GlobalValueManager.getInstance().getAppActivitiesInfo();
        if (appActivitiesInfo != null) {
            updateActivities(appActivitiesInfo);
        }

        // Reading the cache also clears it in preferences, so the held trumpetAdInfo is the only
        // copy from here on.
        trumpetAdInfo = loadCachedTrumpetAd();
        refreshTrumpetAd();
    }

    /**
     * A positive count replaces the arrow with the number, for example 3 shows "3"; zero or less
     * shows the arrow. Unlike the news badge, the number is not capped at 99+.
     */
    private void updateFeedbackBadge(int count) {
        if(count > 0) {
            feedbackCount.setVisibility(View.VISIBLE);
            feedbackCount.setText(count + "");
            feedbackArrow.setVisibility(View.GONE);
        }else {
            feedbackCount.setVisibility(View.GONE);
            feedbackArrow.setVisibility(View.VISIBLE);
        }
    }

    /** 刷新用户信息 */
    private void refreshProfileInfo() {
        // The layout follows the login state before the user info is applied. getUserInfo() may
        // give null, and both update methods return early on null.
        if (!PRISService.getInstance().isLoggedIn()) {
            setLoggedOutLayout();

            if (myBookCount != null) {
                myBookCount.setVisibility(View.GONE);
            }
            if (myNoteCount != null) {
                myNoteCount.setVisibility(View.GONE);
            }
        } else {
            setLoggedInLayout();
        }
        updateUserInfo(PRISService.getInstance().getUserInfo());
    }

    /**
     * Shows a stored prompt only when the user and level are known, MasterPreferences still marks
     * it as needed, the stored level equals the current masterLevel, and the prompt text is
     * non-empty. The flag is then cleared, so each stored prompt is shown once. For example, a
     * prompt stored for level 4 stays unshown once the user data reports level 5.
     */
    private void showPendingMasterUpgrade() {
        if(userId != null && masterLevel != 0) {
            MasterPreferences mPrefs = MasterPreferences.getInstance();
            if(mPrefs.isNeed(userId)) {
                int currentLevel = mPrefs.getLevel(userId);
                if(currentLevel == masterLevel) {
                    String prompt = mPrefs.getPrompt(userId);
                    String img = mPrefs.getImage(userId);
                    if(!TextUtils.isEmpty(prompt)) {
                        AppLevelPromptInfo info = new AppLevelPromptInfo();
                        info.setDescription(prompt);
                        info.setMasterLevel(currentLevel);
                        info.setImage(img);
                        showMasterUpgradeDialog(info);
                        mPrefs.setNeed(userId, false);
                    }
                }
            }
        }
    }

    private void showMasterUpgradeDialog(AppLevelPromptInfo info) {
        MasterUpgradeDialog masterUpgradeDialog = new MasterUpgradeDialog();
        masterUpgradeDialog.bindPromptInfo(info);
        // The dialog is anchored to contentView, so it needs the layout to be inflated.
        masterUpgradeDialog.show(contentView);
    }

    /** 更新用户信息 */
    private void updateUserInfo(AppUserInfo info) {
        // userId only moves forward on non-null info; a null keeps the last known user for the
        // MasterPreferences lookups.
        if (info != null) {
            userId = info.getUserId();
        }

        updateProfileViews(info);
        updateUserDetails(info);
    }

    /** 更新阅点等详细信息 */
    private void updateUserDetails(AppUserInfo info) {
        // Returns early when the fragment is detached, when there is no info, or before inflation,
        // where coinValue is still null.
        if (isDetached() || info == null || coinValue == null) {
            return;
        }
        // Remaining welfare time in milliseconds. An end time two hours ahead gives a positive
        // value, which is formatted and shown; an end time that has passed gives zero or less and
        // hides the text.
        long welfareTime = info.getNewUserWelfareEndTime() - System.currentTimeMillis();
        if (welfareTimeText != null) {
            if (welfareTime > 0) {
                String timeText = TimeUtil.formatDurationText(ContextUtil.getContext(), welfareTime);
                String welfareText = getString(R.string.self_new_user_welfare_time_free, timeText);
                welfareTimeText.setVisibility(View.VISIBLE);
                welfareTimeText.setText(welfareText);
            } else {
                welfareTimeText.setVisibility(View.GONE);
            }
        }
        AppUserLevelInfo levelInfo = info.getLevelInfo();
        if (levelInfo == null) {
            return;
        }

        AppUserLevelInfo.Common commonInfo = levelInfo.getCommon();
        if (commonInfo != null) {
            // Free-user state is read back from the visibility set just above. It picks which of
            // the paired level and master views is shown; both get the same text, so switching
            // needs no extra lookup.
            boolean isFreeUser = welfareTimeText != null && welfareTimeText.getVisibility() == View.VISIBLE;
            if (isFreeUser) {
                levelInfoNew.setVisibility(View.VISIBLE);
                levelInfoNew.setText(getString(R.string.self_account_lv,commonInfo.getLevel()));
                levelInfoText.setVisibility(View.GONE);
                levelInfoText.setText(getString(R.string.self_account_lv,commonInfo.getLevel()));
            } else {
                levelInfoNew.setVisibility(View.GONE);
                levelInfoNew.setText(getString(R.string.self_account_lv,commonInfo.getLevel()));
                levelInfoText.setVisibility(View.VISIBLE);
                levelInfoText.setText(getString(R.string.self_account_lv,commonInfo.getLevel()));
            }
            if (coinValue.getVisibility() == View.GONE) {
                coinValue.setVisibility(View.VISIBLE);
            }
            masterLevel = commonInfo.getMasterLevel();
            // Only levels 1..rankIconIds.length have an icon; for example, level 10 uses index 9.
            // Level 0 or 11 hides both icons.
            if ((masterLevel >= 1) && (masterLevel <= rankIconIds.length)) {
                Drawable drawable = SkinManager.getInstance(activity).getDrawable2(rankIconIds[masterLevel -1]);
                if (drawable != null) {
                    masterNewIcon.setImageDrawable(drawable);
                    masterIcon.setImageDrawable(drawable);
                }
                if (isFreeUser) {
                    masterNewIcon.setVisibility(View.VISIBLE);
                    masterIcon.setVisibility(View.GONE);
                } else {
                    masterIcon.setVisibility(View.VISIBLE);
                    masterNewIcon.setVisibility(View.GONE);
                }
            } else {
                masterNewIcon.setVisibility(View.GONE);
                masterIcon.setVisibility(View.GONE);
            }

            // Builds the coin line from the non-zero parts. 120 coins and 0 red packets gives
            // "120阅点"; 120 and 5 gives "120阅点 + 5红包"; 0 and 0 falls back to the default string.
            if (commonInfo.getCoinCount() == 0 && commonInfo.getHongbaoCount() == 0) {
                coinValue.setText(R.string.selffragment_profile_coin_value);
            } else {
                String oldPoint = commonInfo.getCoinCount() == 0 ? "" : commonInfo.getCoinCount() + "阅点";
                String newPoint = commonInfo.getHongbaoCount() == 0 ? "" : commonInfo.getHongbaoCount() + "红包";
                if (TextUtils.isEmpty(oldPoint) || TextUtils.isEmpty(newPoint)) {
                    coinValue.setText(oldPoint + newPoint);
                } else {
                    coinValue.setText(oldPoint + " + " + newPoint);
                }
            }
            //显示签到信息
            String userId = PRISService.getInstance().getAccountId();
            // The local userId here is the service account id and shadows the field. The day count
            // is shown when it is positive and daily sign-in is either switched off on one of the
            // two switches or already done today for this account; otherwise the plain sign-in
            // label is used.
            if (commonInfo.getSignInDays() > 0 && (!BaseConfig.isDailySignSwitch() || !BaseConfig.isDailySignSwitchWap() || BaseConfig.isDailySignStateDone(userId))) {
                regText.setText(getString(R.string.self_fragment_reged, commonInfo.getSignInDays()));
            } else {
                regText.setText(getString(R.string.self_fragment_reg));
            }
        }


    }

    /** 更新用户信息 */
    private void updateProfileViews(AppUserInfo info) {
        // Returns before inflation or on null info. The caller still runs updateUserDetails, which
        // has its own guards.
        if (nickNameText == null || info == null) {
            return;
        }
        String nickName = PRISConfig.getAccountNickname();
        String accountId = PRISConfig.getAccountName();

        boolean isVerified = false;
        AppUserSocialInfo socialInfo = info.getSocialInfo();
        if (socialInfo != null) {
            isVerified = socialInfo.isVerified();
        }

        // With no nickname, the account id up to the first "@" is used. For an id with "@" at
        // index 5, the first five characters are shown; with no "@", the whole id is shown.
        if (TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(accountId)) {
            int index = accountId.indexOf("@");
            if (index < 0) {
                nickName = accountId;
            } else if (index >= 0) {
                nickName = accountId.substring(0, index);
            }
        }

        setNickNameWithVip(nickName, isVerified);

        String avatar = null;
        AppUserProfileInfo profileInfo = info.getProfileInfo();
        if (profileInfo != null) {
            int avatarSize = activity.getResources().getDimensionPixelSize(
                    R.dimen.home_pro_icon_width);
            avatar = profileInfo.getScaledAvatar(avatarSize);
        }
        // A new non-null avatar URL that differs from the stored preference is saved through
        // ManagerAccount.
        if (!(avatar == null || avatar.equals(PRISConfig.getAccountPreference()))) {
            ManagerAccount.setAccountSetting(avatar);
        }

        // An empty or null avatar URL falls back to the default skin drawable instead of loading
        // an image.
        if (!TextUtils.isEmpty(avatar)) {
            ImageUtilNew.loadAvatar(activity, avatarView, avatar);
        } else {
            avatarView.setImageDrawable(SkinManager.getInstance(activity).getDrawable2(
                    R.drawable.profile_icon_default_avatar));
        }

        myBookCount.setText(info.getAllBooks());
        myNoteCount.setText(info.getAllHighlights());
    }

    /**
     * A null nickname leaves the current text and icon unchanged.
     */
    private void setNickNameWithVip(String nickName, boolean isVip) {
        if (nickName != null) {
            nickNameText.setText(nickName);
            if (!isVip) {
                nickNameText.setCompoundDrawables(null, null, null, null);
            } else {
                Drawable vipDrawable = SkinManager.getInstance(getActivity().getApplication())
                        .getDrawable2(R.drawable.account_social_vip);
                if (vipDrawable != null) {
                    // setCompoundDrawables draws using the drawable's bounds, so the bounds are
                    // set to the minimum size first; without them the VIP icon would take no
                    // space.
                    vipDrawable
                            .setBounds(0, 0, vipDrawable.getMinimumWidth(), vipDrawable.getMinimumHeight());
                    nickNameText.setCompoundDrawables(null, null, vipDrawable, null);
                }
            }
        }
    }

    private void refreshMessages() {
        if (!isInitialized()) {
             return;
        }
    }

    /**
     * Needs regText and signInButton to be found first. The active style and the click listener
     * are applied only when both daily-sign switches are on and this account has not signed in
     * today. Colors and backgrounds come from SkinManager, so the method is run again on skin
     * changes.
     */
    private void refreshSignInButton(){
        String accid = PRISService.getInstance().getAccountId();
        if(BaseConfig.isDailySignSwitch() && BaseConfig.isDailySignSwitchWap() && !BaseConfig.isDailySignStateDone(accid)){
            regText.setText(getString(R.string.self_fragment_reg));
            signInButton.setText(getString(R.string.self_fragment_reg_text));
            signInButton.setTextColor(SkinManager.getInstance(activity).getColor(R.color.color_f55353));
            signInButton.setBackgroundResource(SkinManager.getInstance(activity).mapResourceId(R.drawable.self_fragment_sign_in_bg));
            signInButton.setOnClickListener(clickListener);
        }else{
            signInButton.setText(getString(R.string.self_fragment_reged_text));
            signInButton.setTextColor(SkinManager.getInstance(activity).getColor(R.color.color_cbcbcb));
            signInButton.setBackgroundResource(SkinManager.getInstance(activity).mapResourceId(R.drawable.self_fragment_signed_in_bg));
        }
    }

    /**
     * Null input is ignored, so a cleared global value leaves the current tip as it is.
     */
    private void updateActivities(AppActivitiesInfo appActivitiesInfo) {
        if (appActivitiesInfo != null) {
            updateActivityItem(appActivitiesInfo.getActivityStatus());
            updateActivityItem(appActivitiesInfo.getActivityNotice());
            showHongbaoTips(appActivitiesInfo.getHongbaoTips());
        }
    }

    private void updateActivityItem(boolean value) {
        if (!isInitialized()) {
            return;
        }
    }

    private void updateActivityItem(String value) {
        if (!isInitialized()) {
            return;
        }
    }

    /**
     * Uses the main title, or the content when the title is empty. If both are empty the row's
     * visibility is not changed. The subtitle decides whether the tips label is shown.
     */
    private void showTrumpetAd(AdItem itemInfo) {
        String text = null;
        if (itemInfo != null) {
            text = itemInfo.getMainTitle();
            if(TextUtils.isEmpty(text)) {
                text = itemInfo.getContent();
            }
        }
        if (!TextUtils.isEmpty(text)) {
            trumpetAdLayout.setVisibility(View.VISIBLE);
            trumpetAdTitle.setText(text);
            if(TextUtils.isEmpty(itemInfo.getSubTitle())) {
                adTipsText.setVisibility(View.GONE);
            } else {
                adTipsText.setVisibility(View.VISIBLE);
                adTipsText.setText(itemInfo.getSubTitle());
            }
        }
    }

    private void refreshTrumpetAd() {
        // Returns early when the fragment is detached or before inflation.
        if (isDetached() || trumpetAdLayout == null ) {
            return;
        }

        // 优先使用广告位数据，其次是缓存的广告
        if(trumpetAdLayout.getVisibility() != View.VISIBLE) {
            // Runs only while the row is not yet visible, so an ad already on screen is not
            // replaced. The ad-slot item comes first; the cached ad is used only when canShowAd
            // allows it.
            trumpetAdItem = PrisAdManager.getAdItemByCategory(52);
            if(trumpetAdItem != null) {
                showTrumpetAd(trumpetAdItem);
            } else if (trumpetAdInfo != null && canShowAd()) {
                trumpetAdLayout.setVisibility(View.VISIBLE);
                trumpetAdTitle.setText(trumpetAdInfo.getText());
                if (!TextUtils.isEmpty(trumpetAdInfo.getTag())) {
                    adTipsText.setText(trumpetAdInfo.getTag());
                    adTipsText.setVisibility(View.VISIBLE);
                } else {
                    adTipsText.setVisibility(View.GONE);
                }
                // The show broadcast is sent only when this cached ad differs from the content
                // last recorded as clicked; the click handler records it and sends show=false.
                if (!PrefConfig.getLastClickSelfTrumpetAdContent().equals(trumpetAdInfo.getJSONObject().toString())) {
                    BroadcastData data = new BroadcastData();
                    data.show = true;
                    data.type = 96;
                    PRISAPI.getInstance().submitBroadcast(data);
                }
            }
        }
    }

    /**
     * Hidden when pushInfo is null or all counts are zero. Otherwise the sum is shown: 60 + 30 +
     * 15 gives 105, which is shown as "99+".
     */
    private void refreshMessageBadge() {
        if (!isInitialized()) {
            return;
        }

        if (pushInfo == null) {
            newsCountView.setVisibility(View.GONE);
        } else if ((pushInfo.newMessageCount > 0) || (pushInfo.otherCount > 0) || (pushInfo.unreadCount > 0)) {
            int count = 0;
            count += pushInfo.newMessageCount;
            count += pushInfo.otherCount;
            count += pushInfo.unreadCount;
            String countStr = formatCount(count);
            if (newsCountView.getVisibility() != View.VISIBLE) {
                newsCountView.setVisibility(View.VISIBLE);
            }
            newsCountView.setText(countStr);
        } else {
            newsCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches on view id. Actions that need an account start login with a request code when
     * logged out, and onActivityResult resumes the action once login returns RESULT_OK.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 通知
                case R.id.home_pro_textView_news_Layout:
                    openMessageCenter();
                    MAStatistic.trackPoint("d1-4");
                    break;
                // 头像
                case R.id.imageView_pro_icon:
                    if (!PRISService.getInstance().isLoggedIn()) {
                        LoginCollectionActivity.startWithDefaultMode(activity);
                    } else {
                        PRISAccountModify.launch(SelfFragment.this.getActivity(), PRISService.getInstance().getUserInfo().getProfileInfo(), null);
                        // 进入帐号修改界面点击统计
                        MAStatistic.trackPoint("d1-23");
                    }
                    break;
                // 个人信息
                case R.id.profile_layout:
                    if (!PRISService.getInstance().isLoggedIn()) {
                        LoginCollectionActivity.startWithDefaultMode(activity);
                    } else {
                        // Marks the profile as opened, so that when the user returns,
                        // refreshAccountViews shows any stored upgrade prompt.
                        profileClicked = true;
                        AppUserInfo userInfo = PRISService.getInstance().getUserInfo();
                        AppNewMessage newMessage = PullDataAlarmManager.getInstance().getNewMessage();
                        // With new followers pending, the self home page is opened with
                        // launchSelfHome; otherwise launchForSelf receives the current user info.
                        if (newMessage != null && newMessage.getNewFollowerCount() > 0) {
                            UserHomePageActivity.launchSelfHome(activity);
                        } else {
                            UserHomePageActivity.launchForSelf(activity, userInfo);
                        }
                        MAStatistic.trackPoint("d1-21");
                    }
                    MAStatistic.trackPoint("d1-20");
                    MAStatistic.trackPoint("y-7");
                    break;
                // 阅点
                case R.id.relativeLayout_coin:
                    if (!PRISService.getInstance().isLoggedIn()) {
                        LoginCollectionActivity.startForResult(activity, 22,
                                REQUEST_CODE_PROFILE_COIN);
                    } else {
                        BrowserActivity.startByTypeWithStat(activity,
                                1, null, 1);
                    }
                    MAStatistic.trackPoint("d1-17");
                    // Records the tip as seen before hiding it, because saveHongbaoShown only
                    // records while the tip is still visible.
                    saveHongbaoShown();
                    hideHongbaoTips();
                    break;
                // 充值
                case R.id.home_pro_textView_coin_recharge:
                    if (!PRISService.getInstance().isLoggedIn()) {
                        LoginCollectionActivity.startForResult(activity, 22,
                                REQUEST_CODE_COIN_FOR_POINT);
                    } else {
                        BrowserActivity.startByTypeWithStat(activity,
                                1, null, 1);
                    }
                    MAStatistic.trackPoint("d1-1");
                    break;
                case R.id.tv_sign_in:
                    MAStatistic.trackPoint("d1-24");
                    if (!PRISService.getInstance().isLoggedIn()) {
                        // Started from the fragment, so the result reaches this fragment's
                        // onActivityResult under REQUEST_CODE_SIGN_IN.
                        Intent loginIntent = LoginCollectionActivity.createIntentWithMode(getActivity(), 11);
                        startActivityForResult(loginIntent, REQUEST_CODE_SIGN_IN);
                    } else {
                        NTLog.info("SelfFragment","sign in immediately！");
                        BrowserActivity.startWithStat(activity,
                                PRISConfig.getCheckinAutoUrl(), 0, 55, 4);
                    }
                    break;
                // 签到
                case R.id.relativeLayout_reg:
                    NTLog.info("SelfFragment","enter sign in page");
                    BrowserActivity.startWithStat(
                            activity,
                            PRISConfig.getCheckinUrl(),
                            0, 34, 5);
                    // On the first click only, the preference is set and the current new-message
                    // data is saved through SocialService.
                    if (!PrefConfig.isSelfRegClicked()) {
                        PrefConfig.setSelfRegClicked();
                        AppNewMessage appNewMessage = PullDataAlarmManager.getInstance().getNewMessage();
                        if (appNewMessage != null) {
                            SocialService.saveNewMessage(appNewMessage);
                        }
                    }
                    MAStatistic.trackPoint("d1-5");
                    MAStatistic.trackPoint("y-5");
                    break;
                case R.id.relativeLayout_point:
                    BrowserActivity.startByType(activity,
                                    7, null);
                    MAStatistic.trackPoint("d1-19");
                    break;
                case R.id.relativeLayout_free_go_url:
                    BrowserActivity.startBrowser(activity, PrefConfig.getFreeGoUrl(), 0, 40);
                    MAStatistic.trackPoint("d1-25");
                    break;
                case R.id.rl_read_cartoon:
                    BrowserActivity.startBrowser(activity, PrefConfig.getComicUrl(), 0, 54);
                    MAStatistic.trackPoint("d1-26");
                    break;
                // 我的书籍
                case R.id.relativeLayout_my_book:
                    if (!PRISService.getInstance().isLoggedIn()) {
                        LoginCollectionActivity.startForResult(activity, 24,
                                REQUEST_CODE_MY_BOOK);
                    } else {
                        MyAllBookActivity.start(activity,
                                PRISService.getInstance().getResolvedAccount());
                    }
                    MAStatistic.trackPoint("d1-8");
                    MAStatistic.trackPoint("y-8");
                    break;
                // 我的笔记
                case R.id.relativeLayout_my_note:
                    MAStatistic.trackPoint("d1-9");
                    MAStatistic.trackPoint("y-9");
                    MyNoteActivity.launch(activity, 0);
                    break;
                //广告
                case R.id.relativelayout_self_trumpet_ad:
                    // The ad-slot item takes priority. Otherwise a category is built from the
                    // cached ad's text, URL, action, pid, template and id.
                    if(trumpetAdItem != null) {
                        SubActionUtils.openCategory(getActivity(), new SubCenterCategory(trumpetAdItem));
                        MAStatistic.trackPoint("d1-28", new String[]{"1", trumpetAdItem.getId()});
                    } else if(trumpetAdInfo != null) {
                        MAStatistic.trackPoint("d1-28", new String[]{"0", "wenman_ad"});
                        SubCenterCategory category = new SubCenterCategory(
                                trumpetAdInfo.getText(),
                                trumpetAdInfo.getUrl(),
                                trumpetAdInfo.getAction(),
                                trumpetAdInfo.getPId(),
                                null);
                        category.setTemplate(trumpetAdInfo.getTemplate());
                        category.setId(trumpetAdInfo.getId());
                        SubActionUtils.openCategory(getActivity(), category);

                        // The first click on a given cached ad records its JSON as last clicked
                        // and sends show=false; after that, refreshTrumpetAd no longer sends
                        // show=true for the same content.
                        if (!PrefConfig.getLastClickSelfTrumpetAdContent().equals(trumpetAdInfo.getJSONObject().toString())) {
                            PrefConfig.setLastClickSelfTrumpetAdContent(trumpetAdInfo.getJSONObject().toString());
                            BroadcastData data = new BroadcastData();
                            data.show = false;
                            data.type = 96;
                            PRISAPI.getInstance().submitBroadcast(data);
                        }
                    }
                    break;
                // 设置
                case R.id.relativeLayout_setting:
                    ARouter.getInstance().build("/app/SettingActivity").navigation();
                    MAStatistic.trackPoint("d1-14");
                    MAStatistic.trackPoint("y-11");
                    break;
                //意见反馈
                case R.id.rl_feedback_container:
                    openFeedback();
                    MAStatistic.trackPoint("d1-13");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Codes passed to the login flows; onActivityResult matches each code to the action to resume.
     */
    private static final int REQUEST_CODE_PROFILE_COIN = 101;
    private static final int REQUEST_CODE_MY_BOOK = 102;
    private static final int REQUEST_CODE_GO_URL = 103;
    private static final int REQUEST_CODE_COIN_FOR_POINT = 105;
    private static final int REQUEST_CODE_LOG_URL = 106;
    private static final int REQUEST_CODE_FEEDBACK = 107;
    private static final int REQUEST_CODE_SIGN_IN = 108;



    /**
     * Caps the badge text: 100 gives "99+", and 7 gives "7".
     */
    private String formatCount(int count) {
        return count > 99 ? "99+" : "" + count;
    }

    /**
     * Hidden when the view is not initialized or the text is empty. It also stays hidden when it
     * was recorded as seen for this account on the same day as now; for example, a record from
     * this morning keeps it hidden until tomorrow.
     */
    private void showHongbaoTips(String hongbaoTips) {
        if (isInitialized() && !TextUtils.isEmpty(hongbaoTips)) {
            long shownTime = PrefConfig.getHongbaoInfoTime();
            String account = PrefConfig.getHongbaoInfoName();
            if (accountName.equals(account) && TimeUtil.isSameDay(shownTime, System.currentTimeMillis())) {
                hideHongbaoTips();
            } else {
                this.hongbaoTips.setText(hongbaoTips);
                this.hongbaoTips.setVisibility(View.VISIBLE);
            }
        } else {
            hideHongbaoTips();
        }
    }

    private void hideHongbaoTips() {
        if (hongbaoTips != null && hongbaoTips.getVisibility() == View.VISIBLE) {
            hongbaoTips.setVisibility(View.GONE);
        }
    }

    /**
     * Records the time and account only while logged in and while the tip is visible; these are
     * the values showHongbaoTips checks.
     */
    private void saveHongbaoShown() {
        if (PRISService.getInstance().isLoggedIn()) {
            if (hongbaoTips != null && hongbaoTips.getVisibility() == View.VISIBLE) {
                PrefConfig.setHongbaoInfoTime(System.currentTimeMillis());
                PrefConfig.setHongbaoInfoName(accountName);
            }
        }
    }

    private PRISCallback prisCallback = new PRISCallback() {

        @Override
        public void onBroadcastLoaded(int actionId, BroadcastData data) {
            // Only broadcast type 2 triggers an account refresh; other types are ignored here.
            if (data != null && data.type == 2) {
                refreshAccountViews();
            }
        }

        @Override
        public void onPromptLoaded(int actionId, AppPromptInfo appPromptInfo) {
            refreshAccountViews();
        }

        @Override
        public void onDestroyed(int actionId) {
            // When no cached ad is held, the preference is read again, and the row is refreshed
            // only if an ad was found.
            refreshMessages();
            if (trumpetAdInfo == null) {
                // 从SP里读取缓存的广告
                trumpetAdInfo = loadCachedTrumpetAd();
                if (trumpetAdInfo != null) {
                    refreshTrumpetAd();
                }
            }
        }
    };
    private MsgCenter.OnMsgPushListener msgPushListener = new MsgCenter.OnMsgPushListener() {

        @Override
        public void onPushInfoChanged(MsgCenter.PushInfo info) {
            // The new counts replace the old ones completely before the badge is redrawn.
            pushInfo = info;
            refreshMessageBadge();
        }
    };

    private void openMessageCenter() {
        String url = "";
        if (!TextUtils.isEmpty(url)) {
            NotifyUtils.cancelNotification(activity, 259);
            activity.startActivity(MessageActivity.createPushIntent(activity, url, 3));
        } else if (pushInfo != null && pushInfo.newMessageCount > 0) {
            MessageActivity.startPrivateMessage(activity);
        } else if (pushInfo != null && pushInfo.otherCount > 0) {
            MessageActivity.startCommentMessage(activity);
        } else if (pushInfo != null && pushInfo.unreadCount > 0) {
            MessageActivity.startInformMessage(activity);
        } else {
            MessageActivity.start(activity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch continues the action that required login, but only on RESULT_OK; a cancelled
        // login does nothing.
        if (requestCode == REQUEST_CODE_PROFILE_COIN
                && resultCode == Activity.RESULT_OK) {
            BrowserActivity.startByTypeWithStat(activity, 1, null, 1);
        } else if (requestCode == REQUEST_CODE_COIN_FOR_POINT
                && resultCode == Activity.RESULT_OK) {
            BrowserActivity.startByTypeWithStat(activity, 1, null, 1);
        } else if (requestCode == REQUEST_CODE_MY_BOOK
                && resultCode == Activity.RESULT_OK) {
            MyAllBookActivity.start(activity, PRISService.getInstance().getResolvedAccount());
        } else if (requestCode == REQUEST_CODE_GO_URL
                && resultCode == Activity.RESULT_OK) {
            BrowserActivity.startByType(activity, 35,
                    null);
        }else if(requestCode == REQUEST_CODE_LOG_URL
                && resultCode == Activity.RESULT_OK){
            BrowserActivity.startByType(activity, 36,
                    null);
        }else if (requestCode == REQUEST_CODE_FEEDBACK
                   && resultCode == Activity.RESULT_OK) {
            openFeedback();
        } else if (requestCode == REQUEST_CODE_SIGN_IN
                   && resultCode == Activity.RESULT_OK) {
            NTLog.info("SelfFragment","sign in immediately！");
            BrowserActivity.startWithStat(activity,
                    PRISConfig.getCheckinAutoUrl(), 0, 55, 4);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the skin that was marked dirty while the page was away, then redraws the
        // avatar.
        if (skinDirty) {
            applySkin();
            if (avatarView != null) {
                avatarView.invalidate();
            }
        }
        String accountId =  PRISService.getInstance().getAccountId();
        // User info is fetched only while the drawn account is still current; an account switch is
        // handled by refreshAccountViews just below.
        if (PRISService.getInstance().isLoggedIn() && accountId.equals(accountName)) {
            SocialService.fetchUserInfo(PRISService.getInstance().getResolvedAccount());
        }
        refreshAccountViews();
        refreshSignInButton();
        reportAdShow();
    }

    private void requestUserAttribute(){

        // A request still in flight is cancelled before the new one replaces it.
        if(userAttributeRequest != null){
            userAttributeRequest.cancel();
        }
        userAttributeRequest = new PrisRequestGet<UserInfo>().withRefresh()
                .setConverter(new BaseConverter<ResponseEntity, UserInfo>() {
                    @Override
                    public UserInfo convert(ResponseEntity responseEntity) {
                        // The converter returns null when the response has no data JSON.
                        JSONObject jsonObject = responseEntity.getDataJson();
                        return jsonObject != null ? new UserInfo(jsonObject) : null;
                    }
                })
                .execute(new BaseCallBack<UserInfo>() {
                       @Override
                       public void onSuccess(UserInfo userInfo) {
                           NTLog.info("SelfFragment","get User attribute success");
                           // Sets the mission icon and stores the result in the preference, then
                           // asks MainGridActivity to refresh its tab tip. On error nothing
                           // changes, and the cached state stays.
                           if(userInfo.isMissionAccomplished()){
                               missionTipIcon.setVisibility(View.VISIBLE);
                               PrefConfig.setMissionAccomplished(true);
                           }else{
                               missionTipIcon.setVisibility(View.INVISIBLE);
                               PrefConfig.setMissionAccomplished(false);
                           }
                           ((MainGridActivity) getActivity()).refreshSelfTip();
                       }

                       @Override
                       public void onError(ResponseError error) {
                            //获取用户属性失败
                       }
                });
    }

    /**
     * Same mapping as the request's success path: refresh true shows the icon. INVISIBLE keeps the
     * icon's space, unlike the GONE used at inflation.
     */
    public void onEvent(GetUserAttributeEvent event){
        if(event != null){
            if(event.refresh){
                missionTipIcon.setVisibility(View.VISIBLE);
                PrefConfig.setMissionAccomplished(true);
            }else {
                missionTipIcon.setVisibility(View.INVISIBLE);
                PrefConfig.setMissionAccomplished(false);
            }
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        pageShown = true;
        MAStatistic.trackPoint("y-4");
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        pageShown = false;
        MAStatistic.trackPoint("d1-16");
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // Each drawer state change may show the cached ad once the drawer is closed and idle.
        scrollState = newState;
        if (canShowAd()) {
            refreshTrumpetAd();
        }
    }

    /**
     * True only when the drawer is not open and its scroll state is 0.
     */
    private boolean canShowAd() {
        return !pageShown && (scrollState == 0);
    }

    @Override
    public void markSkinDirty() {
        super.markSkinDirty();
        // The sign-in button's colors and backgrounds come from SkinManager, so they are
        // re-applied when the skin is marked dirty.
        refreshSignInButton();
    }

    SwitchButton.OnCheckedChangeListener nightModeListener = new SwitchButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(SwitchButton view, boolean checked) {
            // The setting is saved, the mode applied and the window's skinned views refreshed. The
            // profile is then redrawn so its skin-dependent drawables match.
            PRISActivitySetting.setNightModeEnabled(activity, checked);

            PRISActivitySetting.applyNightMode(activity, checked);

            SkinManager.getInstance(activity).refreshViews(activity.getWindow().getDecorView().getWindowToken());

            refreshProfileInfo();

            MAStatistic.trackPoint("d1-15", new String[]{checked ? "night":"day"});
            // The source page for the statistic comes from MainGridActivity.currentTab: 1 is the
            // shelf, 2 is subscribe, and any other value counts as the book store.
            String originPage = "book_store";
            if (MainGridActivity.currentTab == 1) {
                originPage = "book_shelf";
            } else if (MainGridActivity.currentTab == 2) {
                originPage = "subscribe";
            }
            MAStatistic.trackPoint("d1-22", "", checked ? "night" : "day","", originPage);

            refreshStatusBar();
        }



    };

    private SocialCallback socialCallback = new SocialCallback() {

        @Override
        public void onUserInfoLoaded(int actionId, AppUserInfo appUserInfo) {
            refreshAccountViews();
        }

        @Override
        public void onActivitiesLoaded(int actionId, AppActivitiesInfo appActivitiesInfo) {
            // A non-null result is cached globally and applied; a null result clears the global
            // cache but leaves the current views unchanged.
            if (appActivitiesInfo != null) {
                GlobalValueManager.getInstance().setAppActivitiesInfo(appActivitiesInfo);
                updateActivities(appActivitiesInfo);
            } else {
                GlobalValueManager.getInstance().setAppActivitiesInfo((AppActivitiesInfo) null);
            }
        }

        @Override
        public void onNewMessage(int actionId, AppNewMessage appNewMessage, boolean isSuccess) {
            // The message is stored only while logged in.
            if (PRISService.getInstance().isLoggedIn()) {
                newMessage = appNewMessage;
                if (!isInitialized()) {
                    return;
                }
            }
        }

        @Override
        public void onUserLevelLoaded(int actionId, AppUserInfo appUserInfo, AppLevelPromptInfo promptInfo) {

            // Applies only to the current resolved account. A prompt needs a non-empty description
            // and a non-zero master level. It is shown now if the page is showing; otherwise its
            // level, image and text are stored for showPendingMasterUpgrade.
            if (appUserInfo != null && appUserInfo.getUserId().equals(PRISService.getInstance().getResolvedAccount())) {
                updateUserInfo(appUserInfo);
                String uid = appUserInfo.getUserId();
                if (promptInfo != null && !TextUtils.isEmpty(promptInfo.getDescription())
                        && promptInfo.getMasterLevel() != 0) {
                    MasterPreferences prefs = MasterPreferences.getInstance();
                    if (upgradePending) {
                        showMasterUpgradeDialog(promptInfo);
                        prefs.setNeed(uid, false);
                    } else {
                        prefs.setNeed(uid, true);
                        prefs.setLevel(uid, promptInfo.getMasterLevel());
                        prefs.setImage(uid, promptInfo.getImage());
                        prefs.setPrompt(uid, promptInfo.getDescription());
                    }
                }
            }
        }

        @Override
        public void onCategoryFailed(int type, int error, String message) {
            // Any category failure shows the privacy-and-reminder settings error toast.
            ToastUtils.showToast(activity, R.string.update_privacy_and_remind_setting_error_text);
        }
    };

    /**
     * The preference is cleared before parsing, so a cached ad is consumed once even when parsing
     * fails. The method returns null when the preference is empty or parsing throws.
     */
    private SelfTrumpetADInfo loadCachedTrumpetAd() {
        String jsonStr = PrefConfig.getSelfTrumpetAdContent();
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                PrefConfig.setSelfTrumpetAdContent("");
                JSONObject data = new JSONObject(jsonStr);
                return new SelfTrumpetADInfo(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A login or logout resets the saved feedback count and its badge before the account views are
     * redrawn.
     */
    public void onEvent(LoginAndOutEvent event){
        PrefConfig.setFeedbackUnreadCount(0);
        updateFeedbackBadge(0);
        refreshAccountViews();
    }

    public void onEvent(SelfFragmentEvent event){
        refreshAccountViews();
    }

    public void onEvent(FetchDailySignEvent event){
        refreshSignInButton();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible while logged in refetches user info and user attributes. The ad report
        // runs on every call, because reportAdShow checks visibility and resume state itself.
        if (isVisibleToUser && PRISService.getInstance().isLoggedIn()){
            SocialService.fetchUserInfo(PRISService.getInstance().getResolvedAccount());
            requestUserAttribute();
        }

        reportAdShow();

        if(isVisibleToUser){
            refreshStatusBar();
        }
    }

    /**
     * Reports only while visible and resumed. The item-specific point is sent only when the row is
     * visible with an ad-slot item; the page point and exposure report are sent each time.
     */
    private void reportAdShow() {
        if (getUserVisibleHint()
                && isResumed()) {
            if (trumpetAdLayout.getVisibility() == View.VISIBLE
                    && trumpetAdItem != null) {
                MAStatistic.trackPoint("d1-27", new String[]{"1", trumpetAdItem.getId()});
            }
            MAStatistic.trackPoint("x-35");
            PrisAdUtil.reportAdExposure(trumpetAdItem);
            Log.d( "SelfFragment", "analyse ad show event!");
        }
    }

    /**
     * When logged out, login runs first and onActivityResult calls this method again on success.
     * When logged in, the unread count is reset, the Unicorn options are refreshed, the unread
     * listener is registered, logs are uploaded and the service screen is opened.
     */
    private void openFeedback() {
        if (!PRISService.getInstance().isLoggedIn()) {
            LoginCollectionActivity.startForResult(activity, 5, REQUEST_CODE_FEEDBACK);
        } else {
            PrefConfig.setFeedbackUnreadCount(0);
            updateFeedbackBadge(0);
            Unicorn.updateOptions(QiyuUtil.buildOptions(getContext()));
            setUnreadListenerEnabled(true);
            uploadLog();
            QiYuServiceActivity.start(ContextUtil.getContext(),getResources().getString(R.string.main_bt_feedback),QiyuUtil.createConsultSource());
        }
    }

    private UnreadCountChangeListener unreadListener = new UnreadCountChangeListener() {
        @Override
        public void onUnreadCountChange(int count) {
            Log.d("UnreadCountListener", "unread count : " + count);
            updateFeedbackBadge(count);
            PrefConfig.setFeedbackUnreadCount(count);
            if (getActivity() instanceof MainGridActivity) {
                ((MainGridActivity) getActivity()).refreshSelfTip();
            }
        }
    };

    private void setUnreadListenerEnabled(boolean enable) {
        // The boolean selects between adding (true) and removing (false) the listener.
        Unicorn.addUnreadCountChangeListener(unreadListener, enable);
    }



    private void uploadLog() {
        File file = null;
        // Uploads only when the log zip could be prepared. Path and size are final, so the
        // callbacks can report the same values as the start event.
        if (NTLog.prepareZipFile("pris_log.zip")) {
            file = NTLog.getZipFile("pris_log.zip");
        }

        if (file != null) {
            final String logPath = file.getPath();
            final String logSize = String.valueOf(file.length());
            MAStatistic.trackPoint("z-9990",
                    "startUpload",
                    PRISService.getInstance().getResolvedAccount(),
                    logPath,
                    logSize,
                    "-1",
                    com.netease.pris.util.Util.getCurrentTimestamp());
            // The uploader zips the file, logs through LogHunter and builds entries with
            // NosLogFactory; requestToken starts the upload with callbacks for failure and
            // success.
            NosConfig nosConfig = new NosConfig.Builder()
                    .useZip()
                    .setAppId("YOUR_APP_ID")
                    .setRsaKey("YOUR_PRIVATE_KEY")
                    .setLogHunter(new LogHunter() {
                        @Override
                        public void log(String message, String parseMessage) {
                            Log.i("NosLoader", parseMessage);
                        }
                    })
                    .setFilePath(file.getPath())
                    .setFactory(new NosLogFactory())
                    .build();
            NosUploader nosUploader = new NosUploader(nosConfig);
            nosUploader
                    .requestToken(
                            ContextUtil.getContext(),
                            new NosCallBack() {
                                @Override
                                public void onFailure(String s) {
                                    //上传失败
                                    Log.i("NosLoader", "upload2Nos  onFailure:" + s);
                                    MAStatistic.trackPoint("z-9990",
                                            "uploadFailed",
                                            PRISService.getInstance().getResolvedAccount(),
                                            logPath,
                                            logSize,
                                            "-1",
                                            Util.getCurrentTimestamp());
                                }

                                @Override
                                public void onSuccess(String s) {
                                    //上传成功
                                    Log.i("NosLoader", "upload2Nos  onSuccess:" + s);
                                    MAStatistic.trackPoint("z-9990",
                                            "uploadSuccess",
                                            PRISService.getInstance().getResolvedAccount(),
                                            logPath,
                                            logSize,
                                            s,
                                            com.netease.pris.util.Util.getCurrentTimestamp());
                                    // The string returned on success is passed to
                                    // QiyuUtil.updateUserInfoWithLogUrl.
                                    QiyuUtil.updateUserInfoWithLogUrl(s);
                                }
                            }
                    );
        }

    }

    // 沉浸式状态栏颜色处理
    public void refreshStatusBar() {
        // Any exception is ignored, for example a NullPointerException when the fragment has no
        // activity, so the call then does nothing.
        try {
            Activity activity = getActivity();
            StatusBarUtil.setStatusBarMode(getContext(), activity.getWindow(), SkinManager.getInstance(getContext()).getColor(R.color.color_ffffff4), true);
        } catch (Exception ex) {
        }
    }
}
