/*
 * Shows one user's profile page as a single pull-to-refresh list. The list header holds a banner
 * with the user's info and labels, then a one-tab bar, and MyActionAdapter supplies the rows of
 * that user's actions. onCreate takes either an AppUserInfo or a bare user id from the intent,
 * builds the title bar, banner, tab bar, prompt, list and comment bar, and only then registers
 * with SocialService and PRISAPI. Each request returns an id, and the callbacks act only on
 * results whose ids match the stored ones. Scrolling fades the title bar in over the banner and
 * pages through actionNextCursor, and onDestroy detaches callbacks and pending handler messages.
 */
package com.netease.social.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.activity.util.ActivityUtil;
import com.netease.activity.util.DialogUtils;
import com.netease.activity.util.NotifyUtils;
import com.netease.activity.util.ToastUtils;
import com.netease.framework.ActivityEx;
import com.netease.framework.SkinManager;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.activity.PRISAccountModify;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.activity.dialog.CustomListDialog;
import com.netease.pris.activity.preference.MasterPreferences;
import com.netease.pris.activity.view.FlingFrameLayout;
import com.netease.pris.activity.view.IRightDirectionListener;
import com.netease.pris.config.PRISConfig;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.social.data.AppLevelPromptInfo;
import com.netease.pris.social.data.AppNewMessage;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserActionInfo;
import com.netease.pris.social.data.AppUserActionRemarkInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.pris.social.data.AppUserSocialInfo;
import com.netease.pris.social.data.AppUserSocialRelationInfo;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.Util;
import com.netease.pris.util.PhoneUtil;
import com.netease.service.pris.PRISService;
import com.netease.social.activity.adapter.ActionItemViewHolder;
import com.netease.social.activity.adapter.BannerUserInfoViewHolder;
import com.netease.social.activity.adapter.BannerUserLabelViewHolder;
import com.netease.social.activity.adapter.CommentBarViewHolder;
import com.netease.social.activity.adapter.CommonPromptViewHolder;
import com.netease.social.activity.adapter.MyActionAdapter;
import com.netease.social.widget.BannerContainerView;
import com.netease.social.widget.RichTextView;
import com.netease.social.widget.ScrollTabBar;
import com.netease.social.widget.SocialPullListView;
import com.netease.util.NumberUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * 类说明：用户个人主页
 */
@SuppressLint("ResourceAsColor")
public class UserHomePageActivity extends ActivityEx{

    /**
     * Empties the static cache that every instance shares, so the next initBanner decodes the
     * banner drawable from resources again.
     */
    public static void clearBannerCache() {
        bitmapCache.clear();
    }

    /**
     * EXTRA_SELF is not set here, so onCreate decides whether this is the user's own page by
     * comparing the given user's id with the logged-in user's id.
     */
    public static void startWithUserInfo(Context context, AppUserInfo user) {
        Intent i = new Intent(context, UserHomePageActivity.class);
        i.putExtra(EXTRA_USER_INFO, user);
        context.startActivity(i);
    }

    /**
     * Setting EXTRA_SELF makes onCreate take isSelf from the extra instead of comparing ids. The
     * page then opens on the action tab, requests the first page directly and syncs new messages.
     */
    public static void launchForSelf(Context context, AppUserInfo user) {
        Intent i = new Intent(context, UserHomePageActivity.class);
        i.putExtra(EXTRA_USER_INFO, user);
        i.putExtra(EXTRA_SELF, true);
        context.startActivity(i);
    }

    /**
     * startActivity from a context that is not an Activity, such as a service or the application,
     * needs FLAG_ACTIVITY_NEW_TASK. Without it the platform throws. With only an id, onCreate uses
     * the configured account nickname as the title until user info arrives.
     */
    public static void startWithUserId(Context context, String userId) {
        Intent i = new Intent(context, UserHomePageActivity.class);
        i.putExtra(EXTRA_USER_ID, userId);
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    public static void launchSelfHome(Context context) {
        // Cancels the notification with id 263, then opens the page with the current user from
        // PRISService. The page treats it as self only if the ids match.
        NotifyUtils.cancelNotification(context, 263);
        Intent i = new Intent(context, UserHomePageActivity.class);
        i.putExtra(EXTRA_USER_INFO, PRISService.getInstance().getCurrentUserInfo());
        context.startActivity(i);
    }

    /**
     * Builds the same intent as launchSelfHome but does not start it and cancels no notification.
     */
    public static Intent makeSelfLaunchIntent(Context context) {
        Intent i = new Intent(context, UserHomePageActivity.class);
        i.putExtra(EXTRA_USER_INFO, PRISService.getInstance().getCurrentUserInfo());
        return i;
    }

	@Override
	public void finish() 
	{
		// When this is the only activity left, ActivityUtil is told before the activity finishes.
		if(ActivityUtil.getActivityCount() == 1)
		{
			ActivityUtil.onLastActivityFinished(this, UserHomePageActivity.class);
		}
		super.finish();
	}
	@Override
	public String getStatisticPageName() {
		return super.getStatisticPageName();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // getExtras is used without a null check. Each launch helper in this class puts at least
        // one extra.
        Bundle extras = getIntent().getExtras();
        // EXTRA_USER_INFO is checked first, so it wins when both extras are present. A null parcel
        // leaves userId null, and the activity then finishes below.
        if (extras.containsKey(EXTRA_USER_INFO)) {
            userInfo = (AppUserInfo) extras
                    .getParcelable(EXTRA_USER_INFO);
            if (userInfo != null) {
                userId = userInfo.getUserId();
                userName = userInfo.getDisplayName();
            }
        } else if (extras.containsKey(EXTRA_USER_ID)) {
            userId = extras.getString(EXTRA_USER_ID);
            // A bare id has no display name, so the account nickname from PRISConfig fills the
            // title until onUserLevelLoaded replaces it.
            userName = PRISConfig.getAccountNickname();
        }

        // With no user id, nothing is built and no callbacks are registered. finish ends the page
        // before any layout exists.
        if (userId == null) {
            finish();
        } else {
            // An explicit EXTRA_SELF extra overrides the id comparison. Only launchForSelf sets
            // it.
            if (extras.containsKey(EXTRA_SELF)) {
                isSelf = extras.getBoolean(EXTRA_SELF, true);
            } else {
                isSelf = isCurrentUser(userId);
            }

            // loadSkinColors must run before initListView, which reads listBgColor. Every init
            // call must come before setupHeaderViews, which adds their views to the list and to
            // top_layout.
            setContentView(R.layout.social_user_home_layout);
			loadSkinColors();

			// initViewsTitle shows userName set above, and initBanner reads isSelf and userId.
			// Both values must already be decided at this point.
			initViewsTitle();

			initBanner();

			initTabBar();
			initCommonPrompt();
			initListView();
			initCommentBar();
			setupHeaderViews();
			// The list starts at the top with the banner in full view, so the title bar starts
			// fully transparent. The scroll listener raises its alpha later.
			updateTitleAlpha(0f);
			// The adapter is created after the header views exist. switchToTab attaches it below,
			// so the headers are added to the list before the adapter.
			initActionAdapter();

			// Callbacks are registered before the first requests go out, so no response can arrive
			// while nothing is listening.
			registerCallbacks();
            // On the own page the action tab is shown, the first page is requested and the loading
            // prompt shown at once. For another user, onTabSelected does the same, but only when
            // the adapter is empty and userId is not "0"; it also records a statistics point.
            if (isSelf) {
                switchToTab(TAB_TAG_ACTION);
                requestActions(false);
                updateEmptyView(true, true);
				syncNewMessages();
            } else {
                currentTab = TAB_TAG_ACTION;
                onTabSelected(currentTab);
            }
		}
    }

	@Override
	protected void onResume() {
		super.onResume();
		//注销状态下用户id恒等于0, 防止正常流程中缺少去UserId,这里添加为非0的捕获
		if(!userId.equals("0")) {requestUserInfo();}
		
		// The adapter may hold a selected action. If a comment or remark callback set
		// pendingRefresh while the page was away, that one action is refreshed once, then the flag
		// and the selection are cleared.
		if (actionAdapter.getSelectedAction() != null) {
            if(pendingRefresh) {
                SocialService.refreshAction(userId, actionAdapter.getSelectedAction().getActionId());
                pendingRefresh = false;
            }
            actionAdapter.clearSelectedAction();
        }
        // The cached userInfo is rebound at once, so the banner shows the known data while the
        // request above is in flight.
        if (userInfo != null) {
            bindUserInfo(userInfo);
        }
        // Redraws the rows when returning to the action tab, so changes made on other pages show
        // up.
        if (currentTab.equalsIgnoreCase(TAB_TAG_ACTION)) {
            actionAdapter.notifyDataSetChanged();
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued banner messages, so updateRightButton cannot run after the views are torn
		// down.
		if (bannerHandler != null) {
            bannerHandler.removeCallbacksAndMessages(null);
        }
		// unregisterCallbacks also nulls both callback fields, so the services keep no reference
		// to this activity through them.
		unregisterCallbacks();
		if (userInfoHolder != null) {
			userInfoHolder.unregisterCallback();
		}
		if (commentBarHolder != null) {
			commentBarHolder.release();
		}
		if (bannerView != null) {
            bannerView.setBannerImageBackground(null);
        }
        // interrupt only sets the thread's interrupt flag. The run method never checks it, so a
        // decode and profile submit that has started runs to its end.
        if (avatarThread != null) {
            try {
                avatarThread.interrupt();
                avatarThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * The prompt view is created hidden. setupHeaderViews adds it over the list, and
	 * updateEmptyView alone decides when it shows.
	 */
	private void initCommonPrompt() {
		promptHolder = new CommonPromptViewHolder(this);
		promptHolder.createView();
		promptHolder.setVisibility(View.GONE);
	}

	/**
	 * Builds the popup menu (edit remark name, go home) and the title bar (back, name, right
	 * button). The menu opens only through moreClickListener, which updateRightButton sets only
	 * when userInfo is non-null, so userInfo is never null inside these handlers.
	 */
	private void initViewsTitle()
	{
		
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.social_more_pop_menu_list, null, false);

        ((TextView) layout.findViewById(R.id.menu_modify))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The current remark name is filled in only for relation types 1, 2, 3, 5
                        // and 40, and only when social info exists. Any other case opens the
                        // editor with an empty name.
                        String remarkName = "";
                        switch (userInfo.getRelationType()) {
                            case 1:
                            case 2:
                            case 3:
                            case 5:
                            case 40:
                            	AppUserSocialInfo socialInfo = userInfo
                                        .getSocialInfo();
                                if (socialInfo != null) {
                                    remarkName = userInfo
                                            .getLocalName();
                                }
                                break;
                            default:
                                break;
                        }
                        ModifyRemarkNameActivity.launch(UserHomePageActivity.this, userId,
                                remarkName);
                        menuPopup.dismiss();
                    }
                });
        ((TextView) layout.findViewById(R.id.menu_go_back))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MainGridActivity.launch((Context) UserHomePageActivity.this);
                        menuPopup.dismiss();
                    }
                });

        menuPopup = new PopupWindow(layout);
        menuPopup.setWidth(getResources().getDimensionPixelSize(
                R.dimen.home_social_add_item_width));
        menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A PopupWindow needs a background drawable and focus for touches outside it and the back
        // key to dismiss it. The empty BitmapDrawable provides the background without drawing
        // anything.
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.setOutsideTouchable(true);
        menuPopup.setFocusable(true);
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.setFocusable(true);

        // The title bar is inflated without a parent. setupHeaderViews later adds it to top_layout
        // after the list, so it is drawn on top of the rows.
        titleLayout = (RelativeLayout) getLayoutInflater().inflate(
        		R.layout.user_title_menu, null, false);
        backButton = (ImageView) titleLayout.findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        titleText = (TextView) titleLayout.findViewById(R.id.user_title_name);
        titleText.setText(userName);
        titleText.setVisibility(View.VISIBLE);
        rightButton = (TextView) titleLayout.findViewById(R.id.txt_right_btn);
        rightButton.setVisibility(View.VISIBLE);
        headerBottomLine = titleLayout.findViewById(R.id.header_bottom_line);
        // Sets the right button from isSelf and userInfo. On first entry userInfo may still be
        // null.
        updateRightButton();

	}

	/**
	 * Chooses one of three states for the title's right button: edit profile on the own page, a
	 * more-menu when the viewer follows the user, otherwise a home button. For another user whose
	 * info has not loaded, the button is left unchanged until onUserLevelLoaded or a banner
	 * message calls this again.
	 */
	private void updateRightButton() {
        if (isSelf) {
            rightButton.setText(getString(R.string.menu_edit_text));
            rightButton.setOnClickListener(editClickListener);
        } else {
            if (userInfo != null) {
                AppUserSocialRelationInfo relationInfo = userInfo.getSocialRelInfo();
                if (relationInfo != null && relationInfo.isFollowing()) {
                    rightButton
                            .setText(getString(R.string.social_menu_more));
                    rightButton
                            .setOnClickListener(moreClickListener);
                    rightButton
                            .setVisibility(View.VISIBLE);
                } else {
                    rightButton
                            .setText(getString(R.string.homepage));
                    rightButton
                            .setOnClickListener(homeClickListener);
                    rightButton
                            .setVisibility(View.VISIBLE);
                }
            }
        }
	}

	/**
	 * Creates the only tab, with a count of "0" to begin with. updateActionTabCount and
	 * refreshActionTabCount later replace the count through setTabText.
	 */
	private void initTabBar()
	{
		String actionTitle = getString(R.string.homepage_action,
                Integer.valueOf(0));

		tabBar = new ScrollTabBar(this);
        tabBar.addTab(actionTitle, TAB_TAG_ACTION, "0");
        
		tabBar.setOnTabChangedListener(tabChangeListener);
		tabBar.updateSelection(TAB_TAG_ACTION, false, false);
	}

	@SuppressWarnings("deprecation")
	private void initBanner() {
        // Decodes the default banner image once into the shared cache, sized to the screen. Then
        // creates the banner's user-info and label holders, and the handler through which the info
        // holder asks for a right-button update.
        bannerView = new BannerContainerView(this);

        int[] bannerRes = new int[] { R.drawable.social_banner_bg_default };

        // The cache is keyed by drawable resource id. An entry that is missing, or whose bitmap
        // has been recycled, is decoded again.
        Bitmap bitmap = bitmapCache.get(bannerRes[0]);
        if (bitmap == null || bitmap.isRecycled()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads outWidth without allocating pixels, so the sample size
            // can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), bannerRes[0],
                    options);

            // Integer division gives a whole-number sample size. A 1440 px wide drawable on a 720
            // px screen gives 2, which decodes at half size. A drawable narrower than the screen
            // gives 0, which is raised to 1.
            int scaleValue = options.outWidth
                    / AndroidUtil.getScreenWidth(this);
            if (scaleValue < 1) {
                scaleValue = 1;
            }

            options.inJustDecodeBounds = false;
            options.inSampleSize = scaleValue;

            // 内存不足时加大采样率重试一次
            int count = 2;
            // Decodes at most twice. An OutOfMemoryError doubles inSampleSize, for example from 2
            // to 4. If the second try also fails, bitmap is still null and null is stored in the
            // cache.
            while (count > 0) {
                count--;
                try {
                    bitmap = BitmapFactory.decodeResource(getResources(),
                            bannerRes[0], options);
                    break;
                } catch (OutOfMemoryError oome) {
                    options.inSampleSize *= 2;
                }
            }

            bannerCacheKey = bannerRes[0];
            bitmapCache.put(bannerCacheKey, bitmap);
        }

        bannerView.setBannerImageBackground(bitmapCache.get(bannerRes[0]));

        // A Handler built without a Looper binds to the creating thread's looper, which is the UI
        // thread here. Messages 1 and 2 from the info holder both re-run updateRightButton after
        // the relation may have changed.
        bannerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                case 1:
                case 2:
                    updateRightButton();
                    break;

                default:
                    break;
                }
            }
        };

        // The last argument is true for the user id "0", which the code uses for the logged-out
        // state. registerCallback here is matched by unregisterCallback in onDestroy.
        userInfoHolder = new BannerUserInfoViewHolder(this, bannerHandler,
                isSelf, userId.equals("0"));
        userInfoHolder.getRootView();
        userInfoHolder.registerCallback();
        userLabelHolder = new BannerUserLabelViewHolder(this);
        userLabelHolder.getRootView();
	}

	/**
	 * The comment bar reports a posted comment as message 1, with the AppUserCommentInfo in obj
	 * and the action's adapter position in arg2. The comment is added to that row at once. Other
	 * message codes are ignored.
	 */
	private void initCommentBar() {
		Handler commentBarHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (msg.obj instanceof AppUserCommentInfo) {
						AppUserCommentInfo comment = (AppUserCommentInfo) msg.obj;
						int position = msg.arg2;

						actionAdapter.addComment(position,comment);
					}
					break;
				}
			}

		};
		commentBarHolder = new CommentBarViewHolder(this, commentBarHandler);
		commentBarHolder.createView();
	}

	/**
	 * Pushes profile labels, level and user info into the banner. The level badge is clickable
	 * only when the shown user's id equals the logged-in id, which is decided apart from the
	 * isSelf extra.
	 */
	private void bindUserInfo(AppUserInfo userInfo) {
        if (userInfo != null) {
            AppUserProfileInfo profileInfo = userInfo.getProfileInfo();
            if (profileInfo != null) {
                userLabelHolder.bindProfile(profileInfo);
            }

            bannerView
                    .setUserLevel(userInfo.getLevelInfo());

            if (isCurrentUser(userInfo.getUserId())) {
                bannerView.setLvClickEnable(true);
            } else {
                bannerView.setLvClickEnable(false);
            }

            userInfoHolder.bindUserInfo(userInfo);
        }
    }

	/**
	 * Shows the action count on the tab, with negative counts shown as 0. A null socialInfo leaves
	 * the tab text as it was.
	 */
	private void updateActionTabCount(AppUserSocialInfo socialInfo) {
        if (socialInfo != null) {
            int actionCount = socialInfo.getActionCount();
            if (actionCount < 0) {
                actionCount = 0;
            }
            tabBar.setTabText(TAB_TAG_ACTION,
                    String.valueOf(actionCount));

        }
    }

	/**
	 * Same clamping as updateActionTabCount, used after a deletion lowers the count. For example,
	 * a count of 0 lowered to -1 still shows "0".
	 */
	private void refreshActionTabCount(AppUserSocialInfo socialInfo) {
        if (socialInfo != null) {
            int actionCount = socialInfo.getActionCount();
            if (actionCount < 0) {
                actionCount = 0;
            }
            tabBar.setTabText(TAB_TAG_ACTION,
                    String.valueOf(actionCount));
        }
    }

	private void initListView() {
        // A right swipe on the top layout closes the page, the same as the back button.
        flingLayout = (FlingFrameLayout) findViewById(R.id.top_layout);
        flingLayout
                .setRightDirectionListener(new IRightDirectionListener() {

                    @Override
                    public void onRightSwipe() {
                        finish();
                    }
                });

        listView = (SocialPullListView) findViewById(R.id.listview);

        listView
                .setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(scrollListener);
        listView.setPullToRefreshListener(pullToRefreshListener);
        listView.setOnTouchListener(touchListener);
        // A transparent cache color hint stops the list from filling its background with a solid
        // color while scrolling.
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);
        listView.setDivider(null);
        listView.setHeaderDividersEnabled(false);

		listView.setBackgroundColor(listBgColor);
        listView.setSelector(R.drawable.social_empty_selector);

        // The load-more view is wrapped in a FrameLayout footer. Setting the inner view to GONE
        // collapses the footer row, while the footer itself stays in the list.
        FrameLayout footerLayout = new FrameLayout(this);
        loadMoreView = LayoutInflater.from(this).inflate(
                R.layout.social_action_list_load_more, null, false);
        footerLayout.addView(loadMoreView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.addFooterView(footerLayout);
        setFooterVisible(false);
    }

	/**
	 * Binds the adapter to this page: the tag value is the user id. Row clicks go to
	 * remarkClickListener, span clicks to the user-link and comment listeners, and long clicks to
	 * the comment and action menus.
	 */
	private void initActionAdapter() {
        actionAdapter = new MyActionAdapter(this, isSelf);
        actionAdapter.setTagValue(userId);

        actionAdapter.setItemClickListener(remarkClickListener);
        actionAdapter
                .setRichTextClickListener(userLinkClickListener);
        actionAdapter
                .setRichTextAltClickListener(commentClickListener);
        actionAdapter
                .setItemLongClickListener(commentLongClickListener);
        actionAdapter
                .setRichTextLongClickListener(actionLongClickListener);
    }

	/**
	 * Expanding shows the reply bar. Collapsing saves the typed draft before hiding, so touching
	 * the list or long-pressing a comment does not lose text.
	 */
	private void setCommentBarVisible(boolean expand) {
        View sheetView = commentBarHolder.createView();

        if (expand) {
            commentBarHolder.showReplyBar();

            sheetView.setVisibility(View.VISIBLE);
        } else {
            commentBarHolder.saveDraftAndHide();

            sheetView.setVisibility(View.GONE);
        }
    }

	/**
	 * Acts only on the action tab. Visible with loading shows the spinner and the requesting text;
	 * visible without loading shows the empty text, with wording that differs for the own page and
	 * another user's page. The prompt's button is always hidden.
	 */
	private void updateEmptyView(boolean visible, boolean loading) {
        if (currentTab.equals(TAB_TAG_ACTION)) {
            if (!visible) {
                promptHolder.setVisibility(View.GONE);
            } else {
                promptHolder.setVisibility(View.VISIBLE);
                promptHolder.setButtonVisibility(View.GONE);

                if (loading) {
                    promptHolder.emptyImage.setVisibility(View.INVISIBLE);
                    promptHolder
                            .setPromptTextResource(R.string.list_requesting_tip);
                    promptHolder.setLoadingVisibility(View.VISIBLE);
                    promptHolder.setPromptTextVisibility(View.VISIBLE);
                } else {
                    promptHolder.emptyImage.setVisibility(View.INVISIBLE);
                    promptHolder.setLoadingVisibility(View.GONE);
                    promptHolder.setPromptTextVisibility(View.VISIBLE);
                    if (isSelf) {
                        promptHolder
                                .setPromptTextResource(R.string.empty_tip_action);
                    } else {
                        promptHolder
                                .setPromptTextResource(R.string.empty_tip_action_other);
                    }
                }
            }
        }
    }

	private void setFooterVisible(boolean visible) {
        if (visible) {
            loadMoreView.setVisibility(View.VISIBLE);
        } else {
            loadMoreView.setVisibility(View.GONE);
        }
    }
	
	private void registerCallbacks() {
        // Both services deliver results to every registered callback. Each handler below therefore
        // filters by request id.
        SocialService.getInstance().addCallback(socialCallback);
        PRISAPI.getInstance().addCallback(prisCallback);
    }

    private void unregisterCallbacks() {
        // Nulling the fields after removal means the callbacks cannot be registered again; this
        // runs only from onDestroy.
        SocialService.getInstance().removeCallback(socialCallback);
        socialCallback = null;
        PRISAPI.getInstance().removeCallback(prisCallback);
        prisCallback = null;
    }

    /**
     * Without a network a toast is shown, but the request is still sent. Its id is kept so that
     * only the latest fetch is applied, in onUserLevelLoaded or onUserLevelFailed.
     */
    private void requestUserInfo() {
        if (!PhoneUtil.isNetConnected(this)) {
                Toast.makeText(this, R.string.social_no_network_tip,
                        Toast.LENGTH_SHORT).show();
		}
        userInfoRequestId = SocialService.fetchUserInfo(userId);
    }
    
	/**
	 * Only the latest request id is kept. Responses to earlier action requests fail the id check
	 * in the callbacks and are ignored. loadingMore is cleared by a load-more response or a
	 * pull-to-refresh.
	 */
	private void requestActions(boolean loadMore) {
        // A load-more request continues from actionNextCursor, the cursor from the last successful
        // page. A first-page request starts over and does not touch the cursor.
        if (loadMore) {
            loadingMore = true;
            actionRequestId = SocialService.requestMoreUserActions(userId,
                    actionNextCursor);
        } else {
            actionRequestId = SocialService.requestUserActions(userId);
        }
    }
    
	private void syncNewMessages()
	{
        SocialService.syncNewMessages();
    }

	/**
	 * Stops the pull-to-refresh indicator. Every matched response calls it, failures included, so
	 * the indicator cannot stay spinning.
	 */
	private void finishRefreshing() {
		listView.stopRefresh();
	}

	/**
	 * Only an alpha of exactly 1 switches the back icon and the right-button color to the
	 * solid-bar style. For example, 0.5 gives a background alpha of 127 because the int cast drops
	 * the .5. The title background and the bottom line always share one alpha.
	 */
	private void updateTitleAlpha(float alpha) {
		if (listView != null) {
			if (NumberUtils.isEqual(alpha, 1.0)) {
				backButton.setImageDrawable(SkinManager.getInstance(this)
						.getDrawable2(R.drawable.article_list_topbar_icon_back_roll));
				rightButton.setTextColor(SkinManager.getInstance(this)
						.getColor(R.color.user_title_right_btn));
			} else {
				backButton.setImageDrawable(SkinManager.getInstance(this)
						.getDrawable2(R.drawable.account_trends_ic_return));
				rightButton.setTextColor(SkinManager.getInstance(this)
						.getColor(R.color.user_title_right_btn_alpha));
			}
		}
		titleLayout.getBackground().setAlpha((int) (255.0F * alpha));
		headerBottomLine.getBackground().setAlpha((int) (alpha * 255));
	}

	/**
	 * Shows the tab. For the logged-out id "0" it only shows the empty prompt. Otherwise it
	 * requests the first page only when the adapter is empty, so returning to a filled tab reuses
	 * the loaded rows.
	 */
	private void onTabSelected(String tag) {

        if (TAB_TAG_ACTION.equals(tag)) {
            MAStatistic.trackPoint("d8-3");
        }

        switchToTab(tag);

        if (userId.equals("0")) {//注销状态下的UserId=0, 于是保证他外的有效性
            if (tag.equalsIgnoreCase(TAB_TAG_ACTION)) {
                updateEmptyView(true, false);
            }
        } else {
            if (tag.equalsIgnoreCase(TAB_TAG_ACTION)) {
                if (actionAdapter.getCount() <= 0) {
                    requestActions(false);
                    updateEmptyView(true, true);
                } else {
                    updateEmptyView(false, false);
                }
            }
        }
    }

    /**
     * Reattaches the adapter and restores the scroll state saved by saveListState. The footer is
     * shown again from footerVisible, so a load-more still in flight keeps its footer.
     */
    private void switchToTab(String tag) {
        if (tag.equalsIgnoreCase(TAB_TAG_ACTION)) {

			listView.setBackgroundColor(actionListBgColor);

            listView.setAdapter(actionAdapter);
			if (listState != null) {
				listView.onRestoreInstanceState(listState);
			}
            if (footerVisible) {
                setFooterVisible(true);
            } else {
                setFooterVisible(false);
            }
        }
    }

	/**
	 * Called when scrolling becomes idle, so switchToTab can restore the last position.
	 */
	private void saveListState() {
        if (currentTab.equalsIgnoreCase(TAB_TAG_ACTION)) {
			listState = listView.onSaveInstanceState();
        }
    }

	/**
	 * Header order matters: the banner is list position 0 and the tab bar position 1, so adapter
	 * row n sits at list position n + 2. The prompt, title bar and comment bar are added to
	 * top_layout in that order, so later ones are drawn above earlier ones.
	 */
	private void setupHeaderViews() {
	    
        bannerView.addBannerView(userInfoHolder.getRootView());
        bannerView.addBannerView(userLabelHolder.getRootView());
        listView.addHeaderView(bannerView);
        listView.addHeaderView(tabBar);
        flingLayout.setContainerView(bannerView);

        FrameLayout content = (FrameLayout) findViewById(R.id.top_layout);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The prompt is pushed 50 dp down from the top of the layout, measured by Util.dpToPx.
        p.topMargin = Util.dpToPx(this, 50.0F);
        content.addView(promptHolder.createView(), p);
        FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        content.addView(titleLayout, p1);

        FrameLayout.LayoutParams p2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        content.addView(commentBarHolder.createView(), p2);

		// The comment bar is added covering the whole layout, then hidden until a reply starts.
		setCommentBarVisible(false);
    }

    /**
     * user must be non-null. A null current id from PRISService makes the result false.
     */
    private boolean isCurrentUser(String user) {
        String currentId = PRISService.getInstance().getCurrentUserId();
        return user.equals(currentId);
    }

    /**
     * On the own user's comment the menu offers copy (0) and delete (1); on anyone else's it
     * offers only copy (0). The indices follow the order of the two array resources.
     */
    private void showCommentMenu(final ActionItemViewHolder.ActionCommentInfo info) {
        if (isCurrentUser(info.commentInfo.getUserId())) {
            CustomListDialog.showList(UserHomePageActivity.this,
                    R.string.menu_title_action, R.array.menu_action_comment,
                    new CustomListDialog.DialogListener() {
                        @Override
                        public void onItemSelected(int which) {
                            switch (which) {
                            case 0:
                                if (info != null) {
                                    copyToClipboard(info.commentInfo.getComment());
                                }
                                break;

                            case 1:
                                deleteComment(info);
                                break;
                            }
                        }
                    });
        } else {
            CustomListDialog.showList(UserHomePageActivity.this,
                    R.string.menu_title_action,
                    R.array.menu_action_comment_copy,
                    new CustomListDialog.DialogListener() {
                        @Override
                        public void onItemSelected(int which) {
                            switch (which) {
                            case 0:
                                if (info != null) {
                                    copyToClipboard(info.commentInfo.getComment());
                                }
                                break;
                            }
                        }
                    });
        }
    }

    /**
     * The action is deleted only on the positive button. Any other result leaves it in place.
     */
    private void confirmDeleteAction(final AppActionInfo info) {
        CustomAlertDialog.showMessage(UserHomePageActivity.this, -1,
                R.string.menu_title_action, R.string.delete_action,
                R.string.common_positive_btn_text,
                R.string.common_negative_btn_text,
                new CustomAlertDialog.DialogListener() {

                    @Override
                    public void onResult(int which, int requestCode, boolean isChecked) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            deleteAction(info);
                        }
                    }
                });
    }

	private void showMenuPopup() {
        // 计算弹出框相对右侧按钮的水平偏移，使箭头对准按钮中心
        int boxWidth = this.getResources().getDimensionPixelSize(
                R.dimen.home_social_add_item_width);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(),
                R.drawable.home_bookshelf_pop_bg_arrow, options);
        int arrowWidth = options.outWidth;

		int margin = this.getResources().getDimensionPixelSize(
                R.dimen.home_social_add_arrow_right_margin);
        // Example: a 300 px box, a 20 px arrow and an 80 px button give xOffset = 300 - 10 - 40 =
        // 250. The popup's left edge is then 250 px left of the button's left edge, so a point 10
        // px in from its right edge falls at the button's center.
        int xOffset = boxWidth - (arrowWidth / 2)
                - rightButton.getWidth() / 2;
        int top = getResources().getDimensionPixelSize(
                R.dimen.home_book_add_arrow_top_margin);
        menuPopup.showAsDropDown(rightButton, -xOffset , top);
    }

    /**
     * Uses the android.text ClipboardManager that CLIPBOARD_SERVICE returns. The text replaces the
     * clipboard contents, and a toast confirms it.
     */
    private void copyToClipboard(String text) {
        ClipboardManager cmb = (ClipboardManager) this
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text);
        Toast.makeText(UserHomePageActivity.this,
                R.string.copy_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends a deleteRemark request with kind 2 for the comment and records its id.
     * onDetailLoaded's status 2 branch removes a comment from the adapter, and onDetailFailed
     * shows the failure.
     */
    private void deleteComment(final ActionItemViewHolder.ActionCommentInfo info) {
        if (info != null) {
            int requestId = SocialService.deleteRemark(info.targetId,
                    info.type, info.commentInfo.getActionId(),
                    2);
            pendingRequestIds.add(requestId);
        }
    }

    /**
     * Sends SocialService.deleteRemark with the remark's source name, source type, action id and
     * type. Its id joins pendingRequestIds, so the detail callbacks update the list or show a
     * failure.
     */
    private void praiseRemark(AppUserActionRemarkInfo remarkInfo) {
        if (remarkInfo != null) {
            int requestId = SocialService.deleteRemark(remarkInfo
                    .getSourceName(), remarkInfo.getSourceType(), remarkInfo
                    .getActionId(), remarkInfo.getType());
            pendingRequestIds.add(requestId);
        }
    }

    /**
     * Sends the same deleteRemark request as praiseRemark with this remark's fields, tracked
     * through pendingRequestIds in the same way.
     */
    private void retweetRemark(AppUserActionRemarkInfo remarkInfo) {
        if (remarkInfo != null) {
            int requestId = SocialService.deleteRemark(remarkInfo
                    .getSourceName(), remarkInfo.getSourceType(), remarkInfo
                    .getActionId(), remarkInfo.getType());
            pendingRequestIds.add(requestId);
        }
    }

    /**
     * Requests deletion by the action's title and type. onProgressLoaded removes the row whose id
     * matches the returned param once the tracked id comes back.
     */
    private void deleteAction(AppActionInfo info) {
        if (info != null) {
            int requestId = SocialService.deleteAction(info
                    .getTitle(), info.getActionType());
            pendingRequestIds.add(requestId);
        }
    }

    /**
     * When the remark's owner is the logged-in user, a one-item menu is shown whose only entry
     * runs retweetRemark. Otherwise the owner's page is opened instead.
     */
    private void showRetweetMenu(final AppUserActionRemarkInfo remarkInfo) {
        if (isCurrentUser(remarkInfo
                .getOwnerId())) {
            CustomListDialog.showList(UserHomePageActivity.this,
                    R.string.menu_title_action,
                    R.array.menu_action_retweet,
                    new CustomListDialog.DialogListener() {
                        @Override
                        public void onItemSelected(int which) {
                            switch (which) {
                            case 0:
                                retweetRemark(remarkInfo);
                                break;
                            default:
                                break;
                            }
                        }
                    });
        } else {
            startWithUserId(UserHomePageActivity.this,
                    remarkInfo.getOwnerId());
        }
    }

    /**
     * Mirrors showRetweetMenu: a one-item menu that runs praiseRemark for the owner, or the
     * owner's page for anyone else.
     */
    private void showPraiseMenu(final AppUserActionRemarkInfo remarkInfo) {
        if (isCurrentUser(remarkInfo
                .getOwnerId())) {
            CustomListDialog.showList(UserHomePageActivity.this,
                    R.string.menu_title_action,
                    R.array.menu_action_praise,
                    new CustomListDialog.DialogListener() {
                        @Override
                        public void onItemSelected(int which) {
                            switch (which) {
                            case 0:
                                praiseRemark(remarkInfo);
                                break;
                            }
                        }
                    });
        } else {
            startWithUserId(UserHomePageActivity.this,
                    remarkInfo.getOwnerId());
        }
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result for the avatar request code with a path in its "data" extra to an existing
        // file is handled. data is used without a null check once the result is not cancelled.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == BannerUserInfoViewHolder.avatarMode) {
                Bundle result = data.getExtras();
                final String path = result.getString("data");
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    // The image is decoded off the UI thread, and the profile update is submitted
                    // from there too. avatarRequestId links the reply to prisCallback, which shows
                    // avatarBitmap on success and recycles it on failure.
                    avatarThread = new Thread() {
                        @Override
                        public void run() {
                            Bitmap bitmap = BitmapFactory.decodeFile(path);
                            avatarBitmap = bitmap;
                            if (userInfo != null) {
                                avatarRequestId = PRISAPI.getInstance().submitProfileUpdate(
                                        userInfo.getProfileInfo(), bitmap, null);
                            }
                        }
                    };
                    avatarThread.start();
                }
            }
        }
    }

	/**
	 * Reads both list background colors from the current skin. These values are stored and applied
	 * later, so a skin change needs this to run again.
	 */
	private void loadSkinColors() {
		SkinManager skinManager = SkinManager.getInstance(this);
		listBgColor = skinManager.getColor(R.color.list_bg);
		actionListBgColor = skinManager.getColor(R.color.action_list_bg);
	}

	/**
	 * Refreshes the tab bar theme and reloads the colors first, then applies the color matching
	 * the current tab to the list.
	 */
	@Override
	public void onSkinChanged() {
		super.onSkinChanged();
		tabBar.refreshTheme();
		loadSkinColors();
		if (currentTab.equals(TAB_TAG_ACTION)) {
			listView.setBackgroundColor(actionListBgColor);
		} else {
			listView.setBackgroundColor(listBgColor);
		}
	}

    /**
     * The positive button opens the login screen with the value 5. Dismissing the dialog leaves
     * the page as it is.
     */
    public void showLoginDialog() {
        CustomAlertDialog.showMessage(this, -1, R.string.main_shortcut_title,
                R.string.login_reply_message, R.string.login_at_once,
                R.string.login_at_later, true,  new CustomAlertDialog.DialogListener() {

					@Override
					public void onResult(int which, int requestCode, boolean checked) 
				    {
						if(which == DialogInterface.BUTTON_POSITIVE)
						{
							LoginCollectionActivity.start(
									UserHomePageActivity.this,
									5);
						}
					}
		});

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // When the comment bar is open, Back closes it and consumes the key; the next Back
                // press falls through and closes the page.
                if (commentBarHolder.getBarVisibility() == View.VISIBLE) {
                    commentBarHolder.setBarVisibility(View.GONE);
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
          
    // header
    private BannerContainerView bannerView;

    private BannerUserInfoViewHolder userInfoHolder;

    private BannerUserLabelViewHolder userLabelHolder;
    private ScrollTabBar tabBar;

    // List
    private FlingFrameLayout flingLayout;
    private SocialPullListView listView;

    private RelativeLayout titleLayout;
    private ImageView backButton;
    private TextView titleText;
    private PopupWindow menuPopup;
    private TextView rightButton;
    private View headerBottomLine;

    private MyActionAdapter actionAdapter;
    private CommentBarViewHolder commentBarHolder;

    private CommonPromptViewHolder promptHolder;

    private View loadMoreView;

    private Handler bannerHandler;

    /**
     * Scroll state of the action list, saved whenever scrolling becomes idle.
     */
    private Parcelable listState;

    private int listBgColor;
    private int actionListBgColor;

    private final int largeCountLimit = 100000;

    private final String countLimitText = "10W";

    private final String actionTabKey = "tab_action";
    /**
     * actionTabKey holds the same string as TAB_TAG_ACTION, so the page starts on the action tab.
     */
    private String currentTab = actionTabKey;

    /**
     * Whether the load-more footer should be visible. It is kept apart from the view so
     * switchToTab can restore it.
     */
    private boolean footerVisible;
    private boolean isSelf = true;
    /**
     * True while a load-more request is in flight. It blocks further paging until the response
     * arrives or a pull-to-refresh clears it.
     */
    private boolean loadingMore = false;
    private String userId = null;
    private String userName = "";
    private AppUserInfo userInfo = null;
    /**
     * Ids of delete requests sent from this page. Each one is removed when its result or failure
     * arrives, so every toast appears once.
     */
    private List<Integer> pendingRequestIds = new LinkedList<Integer>();

    private int userInfoRequestId;
    private int actionRequestId;
    /**
     * Cursor for the next page from the last action response. Null or empty means there are no
     * more pages.
     */
    private String actionNextCursor = null;

    /**
     * Set by comment and remark callbacks while another page is in front. onResume uses it to
     * refresh the selected action once.
     */
    private boolean pendingRefresh;

    private int avatarRequestId;
    private Thread avatarThread;

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // Once a row after the banner is the first visible item, the banner has scrolled away,
            // so the title is fully opaque and shows the name.
            if (firstVisibleItem >= 1) {
				titleText.setVisibility(View.VISIBLE);
                updateTitleAlpha(1f);
            } else {
                // The banner's top goes negative as it scrolls up. The alpha is that distance
                // divided by the title bar's measured height, held in bannerHeight. Example: a 120
                // px title with the banner at -60 gives 0.5 with the name hidden; beyond 120 px
                // the bar is opaque. A height of 0 before layout changes nothing.
                int scrollDistance = bannerView.getTop();

                int bannerHeight = titleLayout.getMeasuredHeight();
                if (bannerHeight > 0) {
                    if (Math.abs(scrollDistance) <= bannerHeight) {
                        if (bannerHeight > 0) {
                            float result = ((float) Math.abs(scrollDistance) / bannerHeight);
							updateTitleAlpha(result);

							titleText.setVisibility(android.view.View.INVISIBLE);
                        }
                    } else {
						titleText.setVisibility(android.view.View.VISIBLE);
                        updateTitleAlpha(1f);
                    }
                }
            }

        }

        @Override
        public void onScrollStateChanged(AbsListView listView, int scrollState) {
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                saveListState();
                // List positions count the two header views while the adapter count does not. With
                // 10 rows, list positions 2 to 11 are rows; paging starts when list position 9,
                // the eighth row, is the last visible item, so two rows are still below.
                int itemPos = listView.getLastVisiblePosition() + 1;
                if (currentTab.equalsIgnoreCase(TAB_TAG_ACTION)) {
                    if (!loadingMore
                            && itemPos >= actionAdapter.getCount()) {
                        // A load-more request needs a cursor, and none is sent while another is in
                        // flight. The footer shows before the request goes out.
                        if (actionNextCursor != null
                                && !TextUtils.isEmpty(actionNextCursor)) {
                            setFooterVisible(true);
                            footerVisible = true;
                            requestActions(true);
                        }
                    }
                }

                break;
            }
        }
    };

    /**
     * Any touch on the list saves the draft and hides the comment bar. Returning false lets the
     * list handle the touch as usual.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            setCommentBarVisible(false);
            return false;
        }
    };

    private final ScrollTabBar.OnTabChangedListener tabChangeListener = new ScrollTabBar.OnTabChangedListener() {
        @Override
        public void onTabChanged(ScrollTabBar tab, String oldTab, String newTab) {
            // Selecting the tab that is already current does nothing, so repeated taps do not
            // request again.
            if (!oldTab.equalsIgnoreCase(newTab)) {
                currentTab = newTab;
                onTabSelected(newTab);
            }
        }
    };

    private final ScrollTabBar.OnTabChangedListener tabChangeAndScrollListener = new ScrollTabBar.OnTabChangedListener() {
        @Override
        public void onTabChanged(ScrollTabBar tabBar, String oldTab, String newTab) {
            if (!oldTab.equalsIgnoreCase(newTab)) {
                currentTab = newTab;
				UserHomePageActivity.this.tabBar.updateSelection(newTab, false,
						false);
                onTabSelected(newTab);
            }
        }
    };

    private final SocialPullListView.IPullToRefresh pullToRefreshListener = new SocialPullListView.IPullToRefresh() {
        @Override
        public void onRefresh() {
            // Clearing loadingMore lets paging resume. The new first-page request replaces
            // actionRequestId, so a load-more response still in flight is ignored when it arrives.
            if (currentTab.equalsIgnoreCase(TAB_TAG_ACTION)) {
                loadingMore = false;
                requestActions(false);
            }
        }

    };

    private final View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainGridActivity.launch((Context) UserHomePageActivity.this);
        }
    };

    private final View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showMenuPopup();
        }
    };

    /**
     * Clicks are ignored until user info is known, since the profile editor needs the profile
     * data.
     */
    private final View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (userInfo == null) {
                return;
            }
            PRISAccountModify.launch(UserHomePageActivity.this,
                    userInfo.getProfileInfo(), null);
            MAStatistic.trackPoint("d8-7");
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
        }
    };

    /**
     * Only on the own page, and only for views tagged with an AppActionInfo, a long press opens
     * the delete confirmation. Otherwise it returns false, so the long press is not consumed.
     */
    private final View.OnLongClickListener actionLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            boolean consumed = false;
            if (isSelf) {
                Object repo = v.getTag();
                if (repo instanceof AppActionInfo) {
                    final AppActionInfo info = (AppActionInfo) repo;
                    confirmDeleteAction(info);
                    consumed = true;
                }
            }
            return consumed;
        }
    };

    /**
     * On the viewer's own remark, type 0 opens the praise menu and type 1 the retweet menu; other
     * types do nothing. On anyone else's remark, the page of the remark's user, not its owner,
     * opens.
     */
    private final View.OnClickListener remarkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof AppUserActionRemarkInfo) {
                AppUserActionRemarkInfo remarkInfo = (AppUserActionRemarkInfo) tag;
                if (isCurrentUser(remarkInfo.getOwnerId())) {
                    int actionType = remarkInfo.getType();
                    if (actionType == 0) {
                        showPraiseMenu(remarkInfo);
                    } else if (actionType == 1) {
                        showRetweetMenu(remarkInfo);
                    }
                } else {
                    startWithUserId(UserHomePageActivity.this,
                            remarkInfo.getUserId());
                }
            }
        }
    };

    private final RichTextView.RichTextClickListener userLinkClickListener = new RichTextView.RichTextClickListener() {
        @Override
        public boolean onSpanClick(View view, String data) {
            // A long press sets suppressNextClick, and the span click that follows the release
            // clears it and is ignored once.
            if (suppressNextClick) {
                suppressNextClick = false;
            } else if (!TextUtils.isEmpty(data)) {
                // 这里使用字符逗号来进行内容的切割
                int firstSeparator = data.indexOf(",");
                // The span data is "name,id,nick". For example "name,42,nick" gives the user name
                // "name", the id "42" and the nickname "nick". The local userName and userId hide
                // the fields of the same names.
                String userName = data.substring(0, firstSeparator);

                int secondSeparator = data.indexOf(",", firstSeparator + 1);
                String subString = data.substring(firstSeparator + 1,
                        secondSeparator);
                String probablyNickId = data.substring(secondSeparator + 1);

                String userId = subString;

                // A link to the logged-in user opens nothing and returns false. Any other user's
                // page is opened with a profile built from the link.
                if (!isCurrentUser(userId)) {
                    AppUserProfileInfo profileInfo = new AppUserProfileInfo(
                            probablyNickId, userName, 0);
                    final AppUserInfo userInfo = new AppUserInfo(userId,
                            profileInfo);

                    startWithUserInfo(UserHomePageActivity.this,
                            userInfo);
                    return true;
                }

            }
            return false;
        }
    };

    private final RichTextView.RichTextClickListener commentClickListener = new RichTextView.RichTextClickListener() {
        @Override
        public boolean onSpanClick(View view, String data) {
            if (suppressNextClick) {
                suppressNextClick = false;
            } else {
                Object tag = view.getTag();
                if (tag instanceof ActionItemViewHolder.ActionCommentInfo) {
                	// Replying needs a login, so a logged-out viewer gets the login dialog instead
                	// of the comment bar.
                	if(!PRISService.getInstance().isLogin())
                	{
                		showLoginDialog();
                	}
                	else
                	{
	                    ActionItemViewHolder.ActionCommentInfo info = (ActionItemViewHolder.ActionCommentInfo) tag;
	
	                    commentBarHolder.setReplyTarget(info);
	
	                    String hint = getString(R.string.reply_somebody,
	                            info.commentInfo.getDisplayName());
	                    commentBarHolder.setHint(hint);
	
						// Adds 2 to skip the banner and tab-bar header rows, so the commented
						// action scrolls into view above the reply bar.
						listView.setSelection(info.actionPosition + 2);
	                    setCommentBarVisible(true);
                	}
                }
            }
            return false;
        }
    };

    /**
     * Set by commentLongClickListener and read by both span click listeners.
     */
    private boolean suppressNextClick = false;

    private final View.OnLongClickListener commentLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The flag is set on every long press, before the tag is checked. So even a long press
            // on a view that is not a comment swallows the next span click.
            suppressNextClick = true;
            boolean consumed = false;
            final Object tag = v.getTag();
            if (tag != null && tag instanceof ActionItemViewHolder.ActionCommentInfo) {
                final ActionItemViewHolder.ActionCommentInfo comment = (ActionItemViewHolder.ActionCommentInfo) tag;
                setCommentBarVisible(false);
                showCommentMenu(comment);
                consumed = true;
            }

            return consumed;
        }
    };

    // Callback
    private SocialCallback socialCallback = new SocialCallback() {
        //更新帐户信息
        @Override
        public void onUserLevelLoaded(int requestId, AppUserInfo userInfo,
                AppLevelPromptInfo levelInfo) {
			// Only the response to the latest requestUserInfo call is applied. Earlier fetches
			// fail the id check.
			if (requestId == userInfoRequestId) 
			{
				finishRefreshing();

                // The loaded info replaces the stored userInfo and the title. The right button is
                // then recomputed, since the follow relation may have changed.
                UserHomePageActivity.this.userInfo = userInfo;
                userName = UserHomePageActivity.this.userInfo.getDisplayName();
				titleText.setText(userName);
                updateRightButton();
                bindUserInfo(userInfo);
                if (userInfo != null) {

                	AppUserSocialInfo socialInfo = userInfo.getSocialInfo();
	                updateActionTabCount(socialInfo);
                    // When the level info carries a description and a nonzero master level, the
                    // level, image and text are stored in MasterPreferences under the user's id.
                    if (levelInfo != null
                            && TextUtils.isEmpty(levelInfo.getDescription()) == false) {
                        if (levelInfo.getMasterLevel() != 0) {
                            MasterPreferences pref = MasterPreferences.getInstance();
                            String username = userInfo.getUserId();
                            pref.setNeed(username, true);
                            pref.setLevel(username, levelInfo.getMasterLevel());
                            pref.setImage(username, levelInfo.getImage());
                            pref.setPrompt(username, levelInfo.getDescription());
                        }
                    }
	               }

			}

        }

        @Override
        public void onUserLevelFailed(int requestId, int errorCode,
                String errorMessage) {
            // A failed fetch stops the refresh indicator and shows the server's error. The banner
            // keeps its earlier data.
            if (requestId == userInfoRequestId) {
                finishRefreshing();

                DialogUtils.showErrorDialogWithMessage(
                        UserHomePageActivity.this, errorCode, errorMessage);
            }
        }

        @Override
        public void onUserActionUpdated(int requestId, boolean loadMore,
                AppUserActionInfo actionInfo, String nextPage) {
            // Responses older than the latest action request are dropped. The cursor is always
            // replaced by nextPage, so a null nextPage ends paging.
            if (requestId == actionRequestId) {
                finishRefreshing();

                actionNextCursor = nextPage;
                footerVisible = false;
                if (currentTab.equalsIgnoreCase(TAB_TAG_ACTION)) {
                    setFooterVisible(false);
                }
                // Clears loadingMore only for a load-more response, so a first-page response
                // arriving during paging does not unblock it.
                if (loadMore) {
                    loadingMore = false;
                }
                if (actionInfo != null) {
                    // Load-more appends. A first-page response replaces the
                    // whole list.
                    if (loadMore) {
                        actionAdapter.addActions(actionInfo
                                .getActionList());
                    } else {
                        actionAdapter.setUserActionInfo(actionInfo);

                    }
                }

                // After every applied response the prompt follows the row count: the empty text
                // for no rows, hidden otherwise.
                if (actionAdapter.getCount() <= 0) {
                    updateEmptyView(true, false);
                } else {
                    updateEmptyView(false, false);
                }
            }
        }

        @Override
        public void onUserActionUpdateFailed(int requestId, boolean loadMore,
                int errorCode, String errorMessage) {
            // On failure the cursor is kept, so the next idle scroll at the bottom retries the
            // same page.
            if (requestId == actionRequestId) {
                finishRefreshing();

                footerVisible = false;
                if (currentTab.equalsIgnoreCase(TAB_TAG_ACTION)) {
                    setFooterVisible(false);
                }
                DialogUtils.showErrorDialogWithMessage(
                        UserHomePageActivity.this, errorCode, errorMessage);

                if (actionAdapter.getCount() <= 0) {
                    updateEmptyView(true, false);
                } else {
                    updateEmptyView(false, false);
                }

                if (loadMore) {
                    loadingMore = false;
                }
            }
        }

        @Override
        public void onActionInfoLoaded(int requestId, AppActionInfo actionInfo,
                String actionId) {
            if (actionId != null && actionId.equals(userId)) {
                if (actionAdapter != null) {
                    actionAdapter.updateAction(actionInfo);
                }
            }
        }

        @Override
        public void onNewMessage(int requestId, AppNewMessage msgInfo,
                boolean isPushMessage) {

        }

        // List.remove(Object) returns true only for an id this page sent. Integer.valueOf is
        // needed because remove(int) would treat the id as an index. A matching result removes the
        // action whose id equals param.
        @Override
        public void onProgressLoaded(int requestId, String param, int delta) {
            if (pendingRequestIds.remove(Integer.valueOf(requestId))) {
                actionAdapter.removeActionById(param);
                ToastUtils.showToast(UserHomePageActivity.this,
                        R.string.delete_success);
            }
        }

        @Override
        public void onProgressFailed(int requestId, String param, int arg1,
                int arg2, String errMsg) {
            // Only tracked delete requests get a failure toast. The list is left unchanged.
            if (pendingRequestIds.remove(Integer.valueOf(requestId))) {
                ToastUtils.showToast(UserHomePageActivity.this,
                        R.string.delete_failed);
            }
        }

        @Override
        public void onDetailLoaded(int requestId, String param,
                int actionType, String remarkId, int status) {
            // Status 0 and 1 remove a remark and status 2 removes a comment. Either way the
            // changed action is refreshed from the server. On the logged-in user's own page, any
            // tracked result also lowers the action count by one and updates the tab.
            if (pendingRequestIds.remove(Integer.valueOf(requestId))) {
                AppActionInfo changedAction = null;
                final UserHomePageActivity srcMsg = UserHomePageActivity.this;
                switch (status) {
                case 0:
                    changedAction = actionAdapter.removeRemark(param, actionType,
                            remarkId, status);
                    ToastUtils.showToast(srcMsg, R.string.delete_success);
                    break;
                case 1:
                    changedAction = actionAdapter.removeRemark(param, actionType,
                            remarkId, status);
                    ToastUtils.showToast(srcMsg, R.string.delete_success);
                    break;
                case 2:
                    changedAction = actionAdapter.removeComment(param, actionType,
                            remarkId);
					ToastUtils.showToast(UserHomePageActivity.this,
							R.string.delete_success);
                    break;
                }
                if (changedAction != null) {
                    SocialService.refreshAction(userId,
                            changedAction.getActionId());
                }
                if (userInfo != null && isCurrentUser(userInfo.getUserId())) {
					AppUserSocialInfo socialInfo = userInfo
							.getSocialInfo();
                    if (socialInfo != null) {
						socialInfo
                                .setActionCount(socialInfo.getActionCount() - 1);
						refreshActionTabCount(socialInfo);
                    }
                }
            }
        }

        @Override
        public void onDetailFailed(int requestId, String info, int errCode,
                String errMsg, int param1, int param2, String param3) {
            // Untracked ids are ignored. Tracked ones get a failure toast when param1 is 0, 1 or
            // 2.
            if (pendingRequestIds.remove(Integer.valueOf(requestId))) {
                switch (param1) {
                case 0:
                case 1:
                case 2:
                    ToastUtils.showToast(UserHomePageActivity.this,
                            R.string.delete_failed);
                    break;

                }
            }
        }

        @Override
        public void onCommentDeleted(int requestId, String param) {
            // These four results only set pendingRefresh. onResume then refreshes the selected
            // action once when the page returns to the front.
            pendingRefresh = true;
        }

        @Override
        public void onCommentPosted(int requestId, AppUserCommentInfo comment,
                AppPromptInfo promptInfo, boolean favoriteFailure) {
            pendingRefresh = true;
        }

        @Override
        public void onPromptUpdated(int requestId, AppPromptInfo promptInfo) {
            pendingRefresh = true;
        }

        @Override
        public void onRemarkActionDone(int requestId,
                AppUserActionRemarkInfo remarkInfo, AppPromptInfo promptInfo) {
            pendingRefresh = true;
        }

    };
    private PRISCallback prisCallback = new PRISCallback() {

        @Override
        public void onPromptLoaded(int requestId, AppPromptInfo info) {
            // On success the avatar decoded by avatarThread is shown at once, without waiting for
            // a new user-info fetch.
            if (requestId == avatarRequestId) {
                if(avatarBitmap != null) {
                    userInfoHolder.avatarView.setImageBitmap(avatarBitmap);
                }
                ToastUtils.showToast(UserHomePageActivity.this,
                        R.string.change_avatar_success);
            }
        }

        @Override
        public void onTextSummarized(int requestId, int errorCode,
                String errorMsg) {
            // On failure the decoded avatar is recycled and cleared, so it cannot be shown later.
            if (requestId == avatarRequestId) {
                if(avatarBitmap != null) {
                    avatarBitmap.recycle();
                    avatarBitmap = null;
                }
                ToastUtils.showToast(UserHomePageActivity.this,
                        R.string.change_avatar_faild);
            }
        }
    };

    /**
     * Written on avatarThread and read by the PRIS callbacks. It holds the decoded avatar until
     * the update either succeeds or fails.
     */
    private Bitmap avatarBitmap = null;

    /**
     * Shared by every instance and keyed by drawable resource id. It is cleared only by
     * clearBannerCache. Entries found recycled are decoded again in initBanner.
     */
    private static WeakHashMap<Integer, Bitmap> bitmapCache = new WeakHashMap<Integer, Bitmap>();

    /**
     * Static record of the key last put into the banner cache by initBanner.
     */
    private static Integer bannerCacheKey;

    /**
     * Intent extra keys used by the launch helpers and read in onCreate.
     */
    private static final String EXTRA_USER_INFO = "com.netease.social.userhomepage.userinfo";
    private static final String EXTRA_USER_ID = "com.netease.social.userhomepage.userid";
    private static final String EXTRA_SELF = "extra_is_self";

    /**
     * Tag of the only tab. Every tab check in this class compares against it.
     */
    private static final String TAB_TAG_ACTION = "tab_action";

}
