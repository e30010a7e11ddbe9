/*
 * Runs a two-page reader-circle screen whose pager holds a friends page and a find-friends page
 * under a tab strip, with a tip bar that shows an unread badge and can open a tip popup. onCreate
 * wires the views, restores the saved tab (forcing guests onto the second tab), builds the pager
 * in setupTabs and registers listeners with SocialService and ArticleManager, which onDestroy
 * removes again. The tip bar is recomputed on create and on every resume. Social callbacks refresh
 * the badge or raise a login tip, and a type-2 service event for a guest hides the popup.
 * Statistics page start and end calls bracket each tab change and each resume and pause, named by
 * getPageName, so they depend on currentTab.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.ArticleManager;
import com.netease.pris.DataListener;
import com.netease.pris.app.PrisApp;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.pris.fragments.CircleFragment;
import com.netease.pris.fragments.adapter.ReadCirclePagerAdapter;
import com.netease.pris.fragments.widgets.PrisPageView;
import com.netease.pris.fragments.widgets.TabPageIndicator;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.DisplayUtils;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.SocialItem;
import com.netease.pris.social.data.SocialResult;
import com.netease.service.account.AccountManager;
import com.netease.service.base.event.ServiceEvent;
import com.netease.social.activity.FindFriendsActivity;

import java.util.ArrayList;

public class ReadCircleActivity extends BaseFragmentActivity {

    public static boolean sVisible;

    private Context context;

    private TabPageIndicator tabIndicator;
    private PrisPageView pageView;
    private ReadCirclePagerAdapter pagerAdapter;

    private View tipView;
    private TextView badgeView;

    /**
     * Bundle key under which currentTab survives activity recreation; firstTab and secondTab are
     * the pager positions of the friends page and the find-friends page.
     */
    private final String keyTabIndex = "key_tab_index";
    private final int firstTab = 0;
    private final int secondTab = 1;
    private int currentTab = firstTab;

    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the skin flag is already set when the base activity's own
        // creation runs.
        setSkinEnabled(false);
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, which is why
        // this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        setContentView(R.layout.read_circle_main);
        applySkin(true);
        tabIndicator = (TabPageIndicator) findViewById(R.id.tab_panel);
        pageView = (PrisPageView) findViewById(R.id.pagerView);


        View back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
                MAStatistic.trackEvent("", new String[0]);
            }
        });
        tabIndicator.setTabPadding(getResources().getDimensionPixelSize(R.dimen.subscribe_tab_padding));
        tabIndicator.setTabTextStyle(R.color.ui_subs_radio_color_selector, getResources().getDimensionPixelSize(R.dimen.subscribe_tab_tabTextSize));
        tabIndicator.setTabIndicatorType(3);
        tabIndicator.setBackgroundResource(R.color.translucent);

        tipView = findViewById(R.id.login_tip);
        badgeView = (TextView) tipView.findViewById(R.id.badge);
        // Ignored until setupTabs has created pagerAdapter. It hides any popup, zeroes and saves
        // the stored unread count so the badge stays cleared, then opens the find-friends screen.
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pagerAdapter == null) {
                    return;
                }
                dismissTip();
                SocialItem item = SocialStore.getInstance().getSocialItem();
                if (item != null) {
                    item.setUnreadCount(0);
                    SocialService.saveItem(item);
                }
                FindFriendsActivity.start(context);
                PrisStatistic.trackEvent("trackFindFriendsClick");
                MAStatistic.trackEvent("", new String[0]);
            }
        });

        if (savedInstanceState != null) {
            // Restores the tab that was selected before recreation; a missing key reads as 0, the
            // first tab.
            currentTab = savedInstanceState.getInt(keyTabIndex);
        }

        updateTipState();
        // Guests always land on the second tab, overriding any restored index.
        if (AccountManager.getInstance().isGuest()) {
            currentTab = secondTab;
        }
        setupTabs();
        context = this;
        // Both listeners stay registered for the activity's lifetime and are removed in onDestroy.
        SocialService.getInstance().addCallback(socialListener);
        ArticleManager.getInstance().addListener(dataListener);
    }

    /**
     * Guests get no tip bar and no popup. Other users see the bar and a badge from the stored
     * social item. When the service is ready and the item carries a non-empty tip, that tip is
     * shown as a friends tip 1000 ms later. Because onCreate and onResume both call this, two
     * posts can queue, but showTipPopup reuses the same popup when the text and kind match.
     */
    private void updateTipState() {
        if (AccountManager.getInstance().isGuest()) {
            tipView.setVisibility(View.GONE);
            dismissTip();
        } else {
            tipView.setVisibility(View.VISIBLE);
            SocialItem item = SocialStore.getInstance().getSocialItem();
            updateBadge(item);
            final String tip = item != null ? item.getTip() : null;
            if (PrisApp.getInstance().serviceReady && !TextUtils.isEmpty(tip)) {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTip(tip);
                    }
                }, 1000);
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(keyTabIndex, currentTab);
    }

    @Override
    public void onDestroy() {
        // The null checks and the nulling make a repeated call harmless and release the anonymous
        // listeners, which hold this activity.
        super.onDestroy();
        if (null != socialListener) {
            SocialService.getInstance().removeCallback(socialListener);
            socialListener = null;
        }
        if (null != dataListener) {
            ArticleManager.getInstance().removeListener(dataListener);
            dataListener = null;
        }
    }

    /**
     * Set up the tabs.
     */
    public boolean setupTabs() {
        // Builds a fresh adapter with two titles and the same icon selector for both pages. An
        // offscreen limit of 1 keeps the other page's fragment alive. The indicator is bound to
        // the pager before setCurrentItem, so the restored or guest-forced tab is the one shown.
        // Always returns true.
        pagerAdapter = new ReadCirclePagerAdapter(getSupportFragmentManager());

        ArrayList<String> title = new ArrayList<>();
        title.add(context.getString(R.string.my_reader_circle_friends));
        title.add(context.getString(R.string.find_friends));
        pagerAdapter.setTitles(title);

        ArrayList<Integer> icons = new ArrayList<Integer>();
        icons.add(R.drawable.my_reader_left_tab_selector);
        icons.add(R.drawable.my_reader_left_tab_selector);

        pagerAdapter.setIcons(icons);

        pageView.setAdapter(pagerAdapter);
        pageView.setOffscreenPageLimit(1);

        tabIndicator.setViewPager(pageView);
        tabIndicator.setOnPageChangeListener(pageChangeListener);
        tabIndicator.setCurrentItem(currentTab);

        return true;
    }

    /**
     * Sum of the pixel offsets reported by onPageScrolled; it is reset only when a drag starts on
     * the first tab.
     */
    private int scrollOffset = 0;
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrollStateChanged(int arg0) {
            int current = pageView.getCurrentItem();
            // A drag on the first tab that did not move the pager closes the screen
            if (scrollOffset == 0 && arg0 == 0 && current == 0) {
                finish();
            } else if (arg0 == ViewPager.SCROLL_STATE_DRAGGING
                    && current == firstTab) {
                // Reset at the start of a drag on the first tab. If the pager then reports no
                // movement, for example a swipe toward the left edge, the sum is still 0 when the
                // state goes idle and the screen closes. A swipe to the second tab leaves the
                // pager on item 1, so it does not close.
                scrollOffset = 0;
            }
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // The third argument of ViewPager's onPageScrolled is the page offset in pixels.
            scrollOffset += arg2;
        }

        public void onPageSelected(int tabId) {
            // The stop must come before currentTab changes and the start after it, since
            // getPageName reads currentTab. Moving from tab 0 to tab 1 ends "SNSAction" and then
            // starts a page named null.
            onPageStop();
            currentTab = tabId;
            onPageStart();
            if (pageView != null && pagerAdapter != null) {
                int current = pageView.getCurrentItem();
                Fragment fragment = pagerAdapter.getFragment(current);
                if (fragment != null && fragment instanceof CircleFragment) {
                    ((CircleFragment) fragment).onTabSelected();
                }
            }
            switch (tabId) {
                case firstTab:
                    PrisStatistic.trackEvent("trackFriendsTab");
                    break;
                case secondTab:
                    PrisStatistic.trackEvent("trackFindFriendsTab");
                    break;
            }
        }
    };

    /**
     * onSocialItem refreshes the badge from the delivered item whatever the success flag says, and
     * updateBadge ignores a null item. onSocialResult raises the login tip only for paged results.
     */
    private SocialCallback socialListener = new SocialCallback() {
        @Override
        public void onSocialItem(int requestId, SocialItem data, boolean success) {
            updateBadge(data);
        }

        @Override
        public void onSocialResult(int requestId, boolean success,
                      SocialResult result, boolean isPager, String next) {
            if (isPager) {
                showLoginTip();
            }
        }
    };

    /**
     * Guests never see this tip. For others it is a non-friends popup, so clicking its body does
     * nothing and its close button only dismisses it.
     */
    private void showLoginTip() {
        if (!AccountManager.getInstance().isGuest()) {
            showTipPopup(context.getString(R.string.read_circle_tips), false);
        }
    }

    private void showTip(String string) {
        showTipPopup(string, true);
    }

    private PopupWindow tipPopup = null;
    // the text and the click the popup was built with
    private String tipText = null;
    /**
     * True when the current popup was built as a friends tip, whose clicks open the find-friends
     * screen and clear serviceReady.
     */
    private boolean tipToFriends;

    /**
     * Reuses the existing popup when both the text and the kind match; otherwise it dismisses the
     * old one and builds a new one. For example, a friends tip followed by the login tip differs
     * in kind, so a new popup is built with the login text. The text is capped at the display
     * width minus 90 dp.
     */
    private void showTipPopup(String str, final boolean toFriends) {
        if (tipPopup != null && (toFriends != tipToFriends || !TextUtils.equals(str, tipText))) {
            // another tip gets a popup of its own text and click
            dismissTip();
            tipPopup = null;
        }
        if (tipPopup == null) {
            tipText = str;
            tipToFriends = toFriends;
            tipPopup = new PopupWindow(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            LinearLayout content = (LinearLayout) inflater.inflate(
                    R.layout.tip_content, null, false);
            TextView tvLable = (TextView) content.findViewById(R.id.tip_message);
            tvLable.setText(str);
            WindowManager windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
            tvLable.setMaxWidth(windowManager.getDefaultDisplay().getWidth()
                    - DisplayUtils.dipToPx(context, 90.0F));
            ImageView t = (ImageView) content.findViewById(R.id.tip_close);
            t.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (toFriends) {
                        // Clearing serviceReady stops updateTipState from posting the friends tip
                        // again on later resumes.
                        PrisApp.getInstance().serviceReady = false;
                    }
                    tipPopup.dismiss();
                }
            });
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (toFriends) {
                        FindFriendsActivity.start(context);
                        PrisApp.getInstance().serviceReady = false;
                        tipPopup.dismiss();
                    }
                }
            });
            // A measure spec of 0 is UNSPECIFIED, so the content reports its natural size within
            // the text's max width, and that size becomes the popup's size.
            content.measure(0, 0);
            tipPopup.setOutsideTouchable(true);
            tipPopup.setWidth(content.getMeasuredWidth());
            tipPopup.setHeight(content.getMeasuredHeight());
            tipPopup.setContentView(content);
            // A background drawable together with outside-touchable lets a touch outside the popup
            // dismiss it on older Android versions.
            tipPopup.setBackgroundDrawable(new BitmapDrawable());
            tipPopup.setFocusable(true);
        }
        // tipView is the anchor, so it is made visible before the popup is shown under it. Any
        // exception from showing is swallowed and leaves the screen as it was.
        tipView.setVisibility(View.VISIBLE);
        try {
            tipPopup.showAsDropDown(tipView, 0, 0);
        } catch (Exception ex) {
        }

    }

    /**
     * Only hides the popup; the object is kept for reuse by showTipPopup.
     */
    private void dismissTip() {
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
    }

    @Override
    public String getPageName() {
        // The name goes to the statistics page start and end calls; the second tab reports null.
        if (currentTab == firstTab) {
            return "SNSAction";
        }
        return null;
    }

    /**
     * A positive count shows the number, and zero or less hides the badge. A null item or a
     * missing badge view leaves the badge as it is.
     */
    private void updateBadge(SocialItem item) {
        if (item == null || badgeView == null) {
            return;
        }

        int count = item.getUnreadCount();
        if (count > 0) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(String.valueOf(count));
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the indicator, then asks each CircleFragment held by the adapter to refresh. Without
     * an adapter, size is 0 and no fragment is touched.
     */
    private void refreshFragments() {
        if (tabIndicator != null) {
            tabIndicator.reset();
        }
        int size = pagerAdapter != null ? pagerAdapter.getCount() : 0;
        for (int i = 0; i < size; i++) {
            Fragment fragment = pagerAdapter.getFragment(i);
            if (fragment != null && fragment instanceof CircleFragment) {
                ((CircleFragment) fragment).onRefresh();
            }
        }
    }

    @Override
    public void onRefresh() {
        // The skin is reapplied before the base refresh and the fragment refresh run.
        applySkin(true);
        super.onRefresh();
        refreshFragments();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTipState();
        // Paired with onPageStop in onPause, so each visible stretch is reported under the current
        // tab's name.
        onPageStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        onPageStop();
    }

    @Override
    public void onPageStart() {
        PrisStatistic.pageStart(getPageName());
    }

    @Override
    public void onPageStop() {
        PrisStatistic.pageEnd(getPageName());
    }

    private DataListener dataListener = new DataListener() {
        @Override
        public void onServiceEvent(int requestId, ServiceEvent event) {
            if (event == null) {
                return;
            }
            // Type 2 while the user is a guest hides any open popup; a null event is ignored.
            if (event.type == 2 && AccountManager.getInstance().isGuest()) {
                dismissTip();
            }
        }
    };
}
