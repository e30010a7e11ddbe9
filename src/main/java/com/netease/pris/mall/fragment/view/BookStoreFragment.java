/*
 * Runs the book store home tab: a header with a search hint and a gender button, above a TabLayout
 * and ViewPager whose tabs come from center nodes loaded asynchronously. Once the root view exists
 * and the fragment is visible, canInitialize submits two requests and keeps their ids, and
 * prisCallback accepts only results carrying those ids: a node list builds the tabs, a search word
 * fills the hint, and a count reset shows the error state. The gender button flips a stored
 * preference, posts a GenderSwitchEvent and stays disabled until a matching result either plays a
 * switch animation popup or flips the preference back. The chosen tab is persisted and can be
 * driven from saved state, fragment arguments, a broadcast and EventBus events, and skin changes
 * rebuild the tab views and pass on to the cached child pages.
 */
package com.netease.pris.mall.fragment.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.android.material.tabs.TabLayout;
import com.netease.activity.util.ToastUtils;
import com.netease.config.PrefConfig;
import com.netease.fragment.HomeBaseFragment;
import com.netease.fragment.MainGridFragment;
import com.netease.framework.SkinManager;
import com.netease.library.ui.base.view.LoadingStateContainer;
import com.netease.library.ui.home.event.BookStoreHeadViewEvent;
import com.netease.library.ui.home.event.BookStoreSwitchTab;
import com.netease.library.ui.home.event.GenderSwitchEvent;
import com.netease.library.ui.home.event.StoreGenderSwitchEvent;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.SearchActivity;
import com.netease.pris.activity.view.statusbar.StatusBarUtil;
import com.netease.pris.atom.data.CenterNode;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataChannel;
import com.netease.pris.atom.data.SearchWord;
import com.netease.pris.config.PRISConfig;
import com.netease.pris.database.ManagerAccount;
import com.netease.pris.mall.view.adapter.BookStoreFragmentPagerAdapter;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;
import com.netease.pris.util.font.PrisFontManager;
import com.netease.service.pris.PRISService;
import com.netease.util.ImageUtilNew;

import de.greenrobot.event.EventBus;

import imageloader.core.loader.LoadListener;
import imageloader.core.transformation.TransformHelper;
import imageloader.core.transformation.TransformationHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookStoreFragment extends MainGridFragment implements View.OnClickListener {
    private Context context;
    private ImageView accountBtn;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView searchText;
    private BookStoreFragmentPagerAdapter pagerAdapter;
    private List<CenterNode> centerNodes;
    /**
     * Index of the tab the user last selected; saved in onSaveInstanceState and, when non-zero,
     * overriding the stored preference in setupTabs.
     */
    private int lastPosition;
    private FrameLayout rootLayout;
    private LayoutInflater inflater;
    private View headerLayout;
    /**
     * Header height and tab top margin as first laid out, captured in initViews;
     * animateHeaderExpand grows the header back to this height and scales the margin with it.
     */
    private int headerHeight = 0;
    private int tabMarginTop = 0;
    private IntentFilter tabIntentFilter;
    private ChangeTabIndexBroadcastReceiver changeTabReceiver;
    /**
     * Ids of the outstanding tab and search requests, set only by refreshIds; -1 until the first
     * submission, so earlier callbacks are ignored.
     */
    private int pendingSearchRequestId = -1,
            pendingTabRequestId = -1;
    /**
     * Mirrors the last setUserVisibleHint value and gates statistics, skin reapplication and the
     * tips popup.
     */
    private boolean userVisible = false;
    /**
     * Set once onCreateView has run, so setUserVisibleHint does not try to initialize before a
     * view exists.
     */
    private boolean created = false;
    private PRISCallback prisCallback = new PRISCallback() {

        @Override
        public void onCenterNodesUpdated(int reqId, List<CenterNode> nodes) {
            // Results for any other request id are dropped, so replies to superseded requests
            // cannot rebuild the tabs.
            if(pendingTabRequestId == reqId) {
                setupTabs(nodes);
                showContent();
                // A disabled gender button means a switch is in progress; the new nodes are taken
                // as its result, so the icon updates and the switch animation plays, and the
                // button is re-enabled when that popup closes.
                if (!isGenderButtonEnabled())
                    updateGenderIcon(true);
            }
        }

        @Override
        public void onCountReset(int reqId, int count) {
            if (pendingTabRequestId == reqId) {
                // Despite its name this puts the container into its error state, whose retry
                // handlers in loadStateListener resubmit both requests.
                hideLoadingState();
                // If a gender switch was pending, the button is re-enabled and the preference is
                // flipped the same way toggleGender flipped it, so "1" and "2" return to their
                // earlier value.
                if (!isGenderButtonEnabled()) {
                    setGenderButtonEnabled(true);
                    String gender = PrefConfig.getGenderSelectResult();
                    if (!TextUtils.isEmpty(gender) && gender.equals("1")) {
                        PrefConfig.setGenderSelectResult("2");
                    } else {
                        PrefConfig.setGenderSelectResult("1");
                    }
                }
            }
        }

        @Override
        public void onSearchWordLoaded(int reqId, SearchWord searchWord) {
            // Only the latest search request may change the hint; a null word or empty description
            // leaves the current text.
            if (reqId == pendingSearchRequestId) {
                if (searchWord != null) {
                    final String text = searchWord.getSearchDesc();
                    if(!TextUtils.isEmpty(text)) {
                        searchText.setText(text);
                    }
                }
            }
        }
    };

    private PopupWindow genderSwitchPopup;
    private PopupWindow genderTipsPopup;
    /**
     * Milliseconds the switch popup stays up before closing; starts at 2500 and is replaced by the
     * measured gif length after each successful load, so a failed load reuses the last value.
     */
    private int genderAnimDuration = 2500;

    private LoadingStateContainer.LoadStateListener loadStateListener = new LoadingStateContainer.LoadStateListener() {
        @Override
        public void onRetry() {
            // Both retry paths show the spinner and submit fresh requests, which replaces the
            // pending ids so older replies are ignored.
            showLoadingState();
            refreshIds();
        }

        @Override
        public void onNoNetworkRetry() {
            showLoadingState();
            refreshIds();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the tab index saved under "extra_last_position"; setupTabs applies it later
        // when nodes arrive.
        if (savedInstanceState != null) {
            lastPosition = savedInstanceState.getInt("extra_last_position", 0);
        }
        // When already visible at this point, initialization runs here, because setUserVisibleHint
        // may have fired before the view was created.
        if (getUserVisibleHint()) {
            tryInit();
        }
        tabIntentFilter = new IntentFilter("com.netease.pris.activity.BookRecommendActivity");
        changeTabReceiver = new ChangeTabIndexBroadcastReceiver();
        // The receiver is registered on the activity context here and unregistered in
        // onDestroyView, so each view lifetime holds one registration.
        context.registerReceiver(changeTabReceiver, tabIntentFilter);
        // The isRegistered check keeps a recreated view from registering the same subscriber
        // twice.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = getActivity();
        this.inflater = inflater;
        // Registered on every view creation and removed in onDestroyView, pairing each add with a
        // removal.
        PRISAPI.getInstance().addCallback(prisCallback);
        // The root layout and its children are built only once and reused when the view is
        // recreated; initialization is reset, so data is requested again.
        if (rootLayout == null) {
            rootLayout = new FrameLayout(context);
            initViews();
        }
        setInitialized(false);
        created = true;
        return rootLayout;
    }

    @Override
    public boolean canInitialize() {
        // Refuses until onCreateView has built the root; otherwise it submits both requests, hides
        // tabs and pager behind the spinner, and marks the fragment initialized.
        if (rootLayout == null)
            return false;
        refreshIds();
        showLoadingState();
        setInitialized(true);
        return true;
    }

    private void refreshIds() {
        // The tab request id is matched by onCenterNodesUpdated and onCountReset, and the search
        // id by onSearchWordLoaded.
        pendingTabRequestId = PRISAPI.getInstance().submitExitRequest();
        pendingSearchRequestId = PRISAPI.getInstance().submitResetRequest();
    }

    private LoadingStateContainer loadingContainer;

    private void initViews() {
        View rootView = inflater.inflate(R.layout.home_book_store_fragment_layout, null, false);
        headerLayout = rootView.findViewById(R.id.layout_header);
        accountBtn = (ImageView) rootView.findViewById(R.id.account_btn);
        accountBtn.setOnClickListener(this);
        searchText = (TextView) rootView.findViewById(R.id.tv_search);
        searchText.setOnClickListener(this);
        viewPager = (ViewPager) rootView.findViewById(R.id.info_viewpager);
        // Keeps one page on each side of the current one alive in the pager.
        viewPager.setOffscreenPageLimit(1);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        loadingContainer = (LoadingStateContainer) rootView.findViewById(R.id.loading_state_container);
        loadingContainer.setLoadStateListener(loadStateListener);
        rootLayout.addView(rootView);
        // Sizes are read after the first layout pass, because before it getHeight returns 0 and
        // the margin might not yet reflect the layout.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                headerHeight = headerLayout.getHeight();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabLayout.getLayoutParams();
                tabMarginTop = layoutParams.topMargin;
            }
        });
    }

    private void setupTabs(List<CenterNode> nodes) {
        // An empty or null list keeps the current tabs and centerNodes.
        if(nodes == null || nodes.size() == 0) {
            return;
        }
        centerNodes = nodes;
        // Initial tab choice, in increasing priority: the stored preference, else the first node
        // flagged as selected, else 0; then a non-zero lastPosition; then an argument index above
        // 0; finally anything out of range becomes 0. Example with 5 nodes, stored -1, node 2
        // flagged, lastPosition 0 and argument 7: type goes -1, 2, 7, then 0.
        int type = PrefConfig.getBookStoreNodeType();
        if (type == -1) {
            for (int k = 0; k < nodes.size(); k++) {
                CenterNode node = nodes.get(k);
                if (node.isSelect()) {
                    type = k;
                    break;
                }
            }
        }
        if (type < 0) {
            type = 0;
        }
        if (lastPosition != 0) {
            type = lastPosition;
        }
        if(getArguments() != null) {
            int tabIndex = getArguments().getInt("extra_select_tab_index", 0);
            if(tabIndex > 0) {
                type = tabIndex;
            }
        }
        if (type >= nodes.size()) {
            type = 0;
        }
        pagerAdapter = new BookStoreFragmentPagerAdapter(getChildFragmentManager(), nodes);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(type, false);
        // More than six tabs scroll; six or fewer share the width.
        tabLayout.setTabMode(nodes.size() > 6 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        // The old listener is cleared before setupWithViewPager rewires the tabs, so the rebuild
        // does not trigger the previous handler.
        tabLayout.setOnTabSelectedListener(null);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabStyle(tab, true);
                lastPosition = tab.getPosition();
                // Only indices 0 to 11 are reported to the "a1-94" point.
                if (lastPosition < 12) {
                    MAStatistic.trackPoint("a1-94", new String[]{String.valueOf(lastPosition)});
                }
                viewPager.setCurrentItem(lastPosition, false);
                // The selection is stored as the preference that setupTabs reads first on the next
                // build.
                PrefConfig.setBookStoreNodeType(lastPosition);
                reportTabSelected(lastPosition, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabStyle(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                updateTabStyle(tab, true);
            }
        });
        // Each tab gets a custom view from the adapter; tab 0 is marked selected no matter which
        // tab opens.
        for (int i = 0; i < nodes.size(); i++) {
            View v = pagerAdapter.createTabView(i);
            if (i == 0) {
                v.setSelected(true);
            }
            tabLayout.getTabAt(i).setCustomView(v);
        }
        final int initialIndex = type;
        // Selection is posted so it runs after the custom views are in place; it fires
        // onTabSelected, which styles the tab, records and persists lastPosition and reports it.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.getTabAt(initialIndex).select();
            }
        });

    }

    private void updateTabStyle(TabLayout.Tab tab, boolean isSelected) {
        try {
            // Reaches the tab's view as the matching child of the TabLayout's first child and
            // styles the tv_name text and view_line underline inside it; any failure, such as an
            // unexpected view type, is printed and leaves the style unchanged.
            LinearLayout cLayout = (LinearLayout) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(tab.getPosition());
            Typeface typeface = PrisFontManager.getInstance().getTypeface();
            TextView textView = (TextView) cLayout.findViewById(R.id.tv_name);
            textView.setTypeface(typeface, isSelected ? Typeface.BOLD : Typeface.NORMAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(isSelected ?
                    R.dimen.book_store_indicator_text_size_normal : R.dimen.book_store_indicator_text_size_small));
            textView.setTextColor(SkinManager.getInstance(context).getColor(isSelected ? R.color.color_2e2e2e : R.color.color_666666));
            cLayout.findViewById(R.id.view_line).setVisibility(isSelected ? View.VISIBLE : View.GONE);
            // The underline drawable follows night mode, separately from the skin colours used
            // above.
            if (PRISActivitySetting.isNightMode(getContext())) {
                cLayout.findViewById(R.id.view_line).setBackgroundResource(R.drawable.bg_solid_tab_layout_under_line_black);
            } else {
                cLayout.findViewById(R.id.view_line).setBackgroundResource(R.drawable.bg_solid_tab_layout_under_line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportTabSelected(int index, boolean isFromTop) {
        // Reports only while the fragment is visible and the index lies within the loaded nodes.
        if (userVisible && centerNodes != null && index < centerNodes.size()) {
            CenterNode node = centerNodes.get(index);
            if (node != null) {
                MAStatistic.trackPoint("a1-1", new String[]{String.valueOf(index),
                        node.getName()});
            }
        }
    }

    @Override
    public void onPageHide() {
        if(pagerAdapter == null || viewPager == null) {
            return;
        }
        // Only the current page is told it is hidden, and only if it is a cached HomeBaseFragment.
        Fragment fragment = pagerAdapter.getCachedFragment(viewPager.getCurrentItem());
        if(fragment != null && fragment instanceof HomeBaseFragment) {
            ((HomeBaseFragment) fragment).onPageHide();
        }
    }

    @Override
    public int getSkinStyle() {
        return getResources().getInteger(R.integer.home_main_fragment_type);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A skin change made while the fragment was hidden is applied when it resumes visible.
        if (userVisible && skinDirty) {
            applySkin();
        }
        if (userVisible) {
            showGenderTips();
        }
        updateAccountIcon(PRISService.getInstance().getUserInfo());

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt("extra_last_position", lastPosition);
        }
    }

    private void updateAccountIcon(AppUserInfo userInfo) {
        String avatalUrl = null;
        if (userInfo != null) {
            AppUserProfileInfo profileInfo = userInfo.getProfileInfo();
            if (profileInfo != null) {
                avatalUrl = profileInfo
                        .getScaledAvatar(context.getResources().getDimensionPixelSize(R.dimen.home_pro_icon_width));
            }
            // Stores the scaled avatar URL only when it differs from the stored preference.
            if (avatalUrl != null && !avatalUrl.equals(PRISConfig.getAccountPreference())) {
                ManagerAccount.setAccountSetting(avatalUrl);
            }
        } else {
            PRISConfig.getAccountPreference();
        }
        if (accountBtn != null) {
            // The icon reflects the stored gender, "2" for the female icon and any other non-empty
            // value for the male one; an empty value leaves the icon as it is.
            String gender = PrefConfig.getGenderSelectResult();
            if (!TextUtils.isEmpty(gender)) {
                int src = gender.equals("2") ? R.drawable.store_gender_female : R.drawable.store_gender_male;
                accountBtn.setImageDrawable(getResources().getDrawable(src));
            }
        }
    }
    private void hideLoadingState() {
        // Shows the container's error state rather than just removing the spinner.
        loadingContainer.showLoadError();
    }

    private void showLoadingState() {
        loadingContainer.showLoading();
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
    }

    private void showContent() {
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        loadingContainer.hideContent();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PRISAPI.getInstance().removeCallback(prisCallback);
        // Pairs with the registration in onActivityCreated; the tips popup is also closed so it
        // does not outlive the view.
        context.unregisterReceiver(changeTabReceiver);
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (genderTipsPopup != null) {
            genderTipsPopup.dismiss();
            genderTipsPopup = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                MAStatistic.trackCustomEvent("home_search_click", "Navi", null);
                SearchActivity.startFromChannel(getActivity(), DataChannel.All, DataCategory.Book, 2, "书城");
                MAStatistic.trackPoint("a1-3", new String[0]);
                break;
            case R.id.account_btn:
                // Switches gender rather than opening an account screen.
                onAccountClick();
                break;
            default:
                break;
        }
    }

    private void onAccountClick() {
        // Offline taps only show a toast, so the preference and button stay unchanged.
        if (!PhoneUtil.isNetConnected(getContext())) {
            ToastUtils.showToast(getContext(), R.string.login_error_no_network);
            return;
        }
        MAStatistic.trackPoint("a1-97", new String[0]);
        toggleGender();
        // The button stays disabled until the node refresh answers: onCenterNodesUpdated plays the
        // animation whose end re-enables it, and onCountReset re-enables it and flips the gender
        // back.
        setGenderButtonEnabled(false);
    }

    private void toggleGender() {
        String gender = PrefConfig.getGenderSelectResult();
        // Any value other than "1", including empty, becomes "1"; "1" becomes "2".
        if (!TextUtils.isEmpty(gender) && gender.equals("1")) {
            PrefConfig.setGenderSelectResult("2");
        } else {
            PrefConfig.setGenderSelectResult("1");
        }
        EventBus.getDefault().post(new GenderSwitchEvent());
    }

    private void updateGenderIcon(boolean showAnim) {
        // Only "1" counts as male here, so an empty preference shows the female icon.
        boolean male = "1".equals(PrefConfig.getGenderSelectResult());
        if (accountBtn != null)
            accountBtn.setImageResource(male ? R.drawable.store_gender_male : R.drawable.store_gender_female);
        if (showAnim) {
            showGenderSwitchAnim(male);
        }
    }

    @Override
    public void markSkinDirty() {
        super.markSkinDirty();
        // Re-applies the gender icon and then rebuilds every tab's custom view so the new skin
        // takes effect.
        updateAccountIcon(PRISService.getInstance().getUserInfo());
        // pagerAdapter is created only in setupTabs, right after centerNodes is set, so
        // centerNodes is filled whenever this branch runs.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
            int count = pagerAdapter.getCount();
            for (int k = 0; k < count; k++) {
                Fragment fragment = pagerAdapter.getCachedFragment(k);
                if (fragment == null)
                    continue;
                if (fragment instanceof HomeBaseFragment) {
                    ((HomeBaseFragment) fragment).markSkinDirty();
                }
            }
            // Rebuilding marks tab 0 as selected, so the tab at lastPosition is restyled as
            // selected below.
            for (int i = 0; i < centerNodes.size(); i++) {
                View v = pagerAdapter.createTabView(i);
                if (i == 0) {
                    v.setSelected(true);
                }
                tabLayout.getTabAt(i).setCustomView(v);
            }
        }
        if (tabLayout != null) {
            if (lastPosition < tabLayout.getTabCount()) {
                updateTabStyle(tabLayout.getTabAt(lastPosition), true);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Saved before the branches below, because reportTabSelected and onResume read it.
        userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            if (skinDirty) {
                applySkin();
            }
            // Data loading and the one-time tips need the view from onCreateView; before that,
            // onActivityCreated starts initialization.
            if (created) {
                tryInit();
                showGenderTips();
            }
            applyStatusBarColor();
        } else {
            // The tips popup is closed when the tab is hidden so it does not float over another
            // page.
            if (genderTipsPopup != null && genderTipsPopup.isShowing()) {
                genderTipsPopup.dismiss();
                genderTipsPopup = null;
            }
        }
        // Runs on both branches; setFragmentsVisible itself returns early until initialization and
        // the pager are ready.
        setFragmentsVisible(isVisibleToUser);
    }

    public void setFragmentsVisible(boolean visible) {
        if (!isInitialized()) {
            return;
        }
        if (pagerAdapter == null || viewPager == null) {
            return;
        }
        Fragment curFragment = pagerAdapter.getCachedFragment(viewPager.getCurrentItem());
        // Only a current page that is a BookStoreContentFragment is told of visibility changes.
        if (curFragment instanceof BookStoreContentFragment) {
            BookStoreContentFragment storeFragment = (BookStoreContentFragment) curFragment;
            if (visible) {
                storeFragment.onFragmentShown();
            } else {
                storeFragment.onFragmentHidden();
            }
        }
    }

    public void animateHeaderExpand() {
        int height = headerLayout.getHeight();
        // Expands only a fully collapsed header; a partly visible one is left alone.
        if (height <= 0) {
            ValueAnimator animator = ValueAnimator.ofInt(0, headerHeight);
            animator.setDuration(150);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int h = (Integer) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = headerLayout.getLayoutParams();
                    layoutParams.height = h;
                    headerLayout.requestLayout();
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) tabLayout.getLayoutParams();
                    // The tab top margin keeps the original margin-to-header ratio: with
                    // headerHeight 120 and tabMarginTop 60, a frame at h = 60 sets a margin of 30
                    // px; the bottom margin is fixed at 10.
                    param.setMargins(0, (int) (h * ((float) tabMarginTop / headerHeight)), 0, 10);
                    tabLayout.setLayoutParams(param);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();
        }
    }

    public class ChangeTabIndexBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before tabs are built are ignored.
            if (!isInitialized() || viewPager == null || pagerAdapter == null || centerNodes == null)
                return;
            // Looks for the node whose id equals the "p_id" extra; when none matches, the pager
            // goes to the first tab.
            String catalogIndex = intent.getStringExtra("p_id");
            int index = 0;
            for (int i = 0; i < centerNodes.size(); i++) {
                CenterNode centerNode = centerNodes.get(i);
                if (centerNode.getId().equals(catalogIndex)) {
                    index = i;
                    break;
                }
            }
            viewPager.setCurrentItem(index, false);
        }
    }

    public void onEvent(BookStoreHeadViewEvent event) {
        // Only an event with a visible flag expands the header; there is no collapse path here.
        if (event != null && event.getVisible()) {
            animateHeaderExpand();
        }
    }



    private boolean isGenderButtonEnabled() {
        // The button counts as enabled only when it is both enabled and clickable;
        // setGenderButtonEnabled always sets both together.
        return accountBtn.isEnabled() && accountBtn.isClickable();
    }

    private void setGenderButtonEnabled(boolean enabled) {
        accountBtn.setClickable(enabled);
        accountBtn.setEnabled(enabled);
    }

    private void showGenderSwitchAnim(boolean isMale) {
        // A popup still showing from an earlier switch is closed first, so the field always refers
        // to the newest one.
        if (genderSwitchPopup != null && genderSwitchPopup.isShowing()) {
            genderSwitchPopup.dismiss();
            genderSwitchPopup = null;
        }
        genderSwitchPopup = new PopupWindow(getContext());
        genderSwitchPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        genderSwitchPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        View container = LayoutInflater.from(getContext()).inflate(R.layout.layout_store_gender_switch_anim, null);
        genderSwitchPopup.setContentView(container);
        genderSwitchPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        genderSwitchPopup.setOutsideTouchable(false);
        genderSwitchPopup.setFocusable(false);
        ImageView gifView = (ImageView) container.findViewById(R.id.iv_gender_switch);
        int resId = isMale ? R.drawable.gender_switch_to_man_new : R.drawable.gender_switch_to_woman;
        Map<TransformHelper.Param, Object> params = new HashMap<>();
        // The loaded gif gets corners rounded by 6 dp.
        params.put(TransformHelper.Param.CornerType, Util.dpToPx(context, 6f));
        TransformationHolder holder = new TransformationHolder(TransformHelper.Func.RoundedCorners, params);
        TransformationHolder[] holders = new TransformationHolder[]{holder};
        ImageUtilNew.loadImage(context, gifView, resId, holders, new LoadListener() {
            @Override
            public void onLoadComplete(Object o) {
                applyGifDrawable((Drawable)o);
            }

            @Override
            public void onLoadFailed(Exception e) {
                // On failure the popup still closes, after the current genderAnimDuration.
                hideGenderAnimLater(null);
            }

            @Override
            public void progress(long l, long l1, boolean b) {

            }

            public void applyGifDrawable(Drawable drawable) {
                final GifDrawable gifDrawable = (GifDrawable) drawable;
                int duration = 0;
                // Glide 4 keeps the drawable's decoder private: a decoder over its data gives the delays.
                java.nio.ByteBuffer data = gifDrawable.getBuffer();
                GifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(Glide.get(context).getBitmapPool()),
                        new GifHeaderParser().setData(data).parseHeader(), data);

                // The delays of all frames are summed to get one loop's length in milliseconds,
                // e.g. 20 frames of 100 ms give 2000, so genderAnimDuration becomes 2200.
                for (int i = 0; i < gifDrawable.getFrameCount(); i++) {
                    duration += decoder.getDelay(i);
                }
                // One full loop of the gif plus 10%
                genderAnimDuration = duration * 11 / 10;

                hideGenderAnimLater(gifDrawable);
            }
        });

        // The window is dimmed to half alpha while the popup shows; dismissGenderSwitch restores
        // it.
        setWindowAlpha(0.5f);
        genderSwitchPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
    }

    private void hideGenderAnimLater(final GifDrawable gifDrawable) {
        // Uses the duration as it is when this runs, so the value just computed by
        // applyGifDrawable applies.
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(gifDrawable != null) {
                    gifDrawable.stop();
                }
                dismissGenderSwitch();
            }
        }, genderAnimDuration);
    }

    private void dismissGenderSwitch() {
        // Adds 500 ms after the animation time before closing, e.g. 2200 + 500 = 2700 ms after
        // load the popup closes, the window alpha returns to 1 and the gender button is enabled
        // again.
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (genderSwitchPopup != null) {
                    genderSwitchPopup.dismiss();
                    genderSwitchPopup = null;
                }
                setWindowAlpha(1.f);
                setGenderButtonEnabled(true);
            }
        }, 500);
    }

    private void showGenderTips() {
        // Shown at most once: the flag is stored before the popup appears, and the popup closes
        // itself after 2 seconds.
        if (!PrefConfig.isGenderSwitchTipsShow()) {
            PrefConfig.setGenderSwitchTipsShow(true);
            genderTipsPopup = new PopupWindow(context);
            genderTipsPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            genderTipsPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            View container = LayoutInflater.from(getContext()).inflate(R.layout.layout_store_gender_switch_tips, null);
            genderTipsPopup.setContentView(container);
            genderTipsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            genderTipsPopup.setOutsideTouchable(false);
            genderTipsPopup.setFocusable(false);
            genderTipsPopup.showAsDropDown(accountBtn);
            rootLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (genderTipsPopup != null) {
                        genderTipsPopup.dismiss();
                        genderTipsPopup = null;
                    }
                }
            }, 2000);
        }
    }

    private void setWindowAlpha(float value) {
        if(getActivity() != null) {
            final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = value;
            // The dim-behind flag is added on every call, including the call that restores alpha
            // to 1.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getActivity().getWindow().setAttributes(lp);
        }
    }

    public void onEvent(BookStoreSwitchTab event) {
        if (event != null && viewPager != null) {
            // Moves the pager without animation; tab styling follows through the listener
            // installed in setupTabs.
            viewPager.setCurrentItem(event.getTabIndex(), false);
        }
    }

    public void applyStatusBarColor() {
        try {
            // Makes the status bar white to match the header; any exception, such as a detached
            // activity, is ignored.
            StatusBarUtil.setStatusBarMode(getContext(), getActivity().getWindow(),
                            SkinManager.getInstance(getContext()).getColor(R.color.color_ffffff), true);
        } catch (Exception e) {
        }
    }

    public void onEvent(StoreGenderSwitchEvent event) {
        // Only swaps the icon, without the popup animation or the button lock used by a local
        // switch.
        updateGenderIcon(false);
    }

}
