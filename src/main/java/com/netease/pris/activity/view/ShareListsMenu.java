/*
 * Builds a bottom popup that lists share targets, dims the window behind it, and sends a tapped
 * item to a share callback. Callers first fill the container with one of the inflateItems methods
 * or with createShareContainer, then call showAtLocation, which wraps that container in a
 * PopupWindow. A tapped item sets itemClicked and dismisses the popup. It then calls the matching
 * IShareListener method, or starts an account binding or login instead. On dismiss, the item order
 * is reset, the dismiss listener receives itemClicked, and the dim overlay is removed. The
 * constructor registers an account-change listener with the AccountManager singleton, and only
 * release() removes it.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.library.ui.base.share.ShareContainerView;
import com.netease.pris.R;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.MBlogBindActivity;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.pris.statistic.MAStatistic;
import com.netease.service.pris.PRISService;
import com.netease.social.activity.AccountManager;

import java.util.Collection;

public class ShareListsMenu {
    /**
     * Overlay added to the anchor's root FrameLayout by showAtLocation and removed by the popup's
     * dismiss handler; only the most recent overlay is held.
     */
    View dimView;
    private PopupWindow popupWindow;
    private Context context;
    private ShareContainerView shareContainer;
    private OnDismissListener dismissListener;
    IShareListener shareListener;
    /**
     * Set to true by an item tap, passed to onDismissWithResult, and cleared only by reset(), so
     * it stays true across later shows until reset() is called.
     */
    private boolean itemClicked = false;
    /**
     * Set by requestDismiss() and cleared by reset().
     */
    boolean dismissRequested;

    /**
     * onDismissWithResult runs whenever the popup closes, with whether an item was tapped;
     * onDismissCancelled runs only when the container background of an inflateItems container is
     * clicked.
     */
    public static interface OnDismissListener {
        void onDismissWithResult(boolean isClicked);

        void onDismissCancelled();
    }

    /**
     * One method per share target; itemClickListener calls all of them, and accountChangeListener
     * also calls the seven account methods.
     */
    public static interface IShareListener {
        void shareToAccount1();

        void shareToTencentWeibo();

        void shareToAccount3();

        void shareToSohuWeibo();

        void shareToAccount5();

        void shareToAccount6();

        void shareToAccount7();

        void copyLink();

        void saveImage();

        void shareToWeixinFriend();

        void shareToWeixinTimeline();

        void shareToYixinFriend();

        void shareToYixinTimeline();

        void shareToYixinCollection();

        void shareToSocialFeed();

        void shareToPrivateMessage();

        void shareToPlatformR();

        void shareToMail();

        void shareToSms();

        void sendToYoudaoNote();

        void shareToOtherApps();

        void sendToEvernote();

        void shareToSystem();

    }

    /**
     * The account-change listener is an inner object holding this menu, so the singleton keeps the
     * menu and its context reachable until release() unregisters it.
     */
    public ShareListsMenu(Context context) {
        this.context = context;
        AccountManager.getInstance().addChangeListener(accountChangeListener);
    }

    BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // The tag holds the item's type, which moveToFront uses to put this item first;
            // resetOrder in the dismiss handler undoes it.
            Integer type = (Integer) view.getTag(2130706432);
            shareContainer.moveToFront(type);
            // Set before dismiss() so the dismiss handler, which reads this flag, reports the tap.
            itemClicked = true;
            if (popupWindow != null)
                popupWindow.dismiss();

            // The popup is already closed here, so with no listener the tap only closes the menu.
            if (null == shareListener)
                return;

            // the cases are the view ids of the share items
            switch (view.getId()) {
                // Account cases: if account N has no login result, binding for N starts instead of
                // sharing. The account-change listener below calls the same method for account N
                // when account N changes. A view id matching no case does nothing.
                case 1862270992:
                    // Example: tapping the first account item with no stored login result for
                    // account 1 opens binding for account 1; a later tap, once a result exists,
                    // calls shareToAccount1.
                    if (ManagerWeiboAccount.getLoginResult(1) == null) {
                        MBlogBindActivity.startBinding(context, 1);
                    } else {
                        shareListener.shareToAccount1();
                    }
                    break;
                case 1862270986:
                    if (ManagerWeiboAccount.getLoginResult(2) == null) {
                        MBlogBindActivity.startBinding(context, 2);
                    } else {
                        shareListener.shareToTencentWeibo();
                    }
                    break;
                case 1862270980:
                    if (ManagerWeiboAccount.getLoginResult(3) == null) {
                        MBlogBindActivity.startBinding(context, 3);
                    } else {
                        shareListener.shareToAccount3();
                    }
                    break;
                case 1862270995:
                    if (ManagerWeiboAccount.getLoginResult(4) == null) {
                        MBlogBindActivity.startBinding(context, 4);
                    } else {
                        shareListener.shareToSohuWeibo();
                    }
                    break;
                case 1862270993:
                    if (ManagerWeiboAccount.getLoginResult(5) == null) {
                        MBlogBindActivity.startBinding(context, 5);
                    } else {
                        shareListener.shareToAccount5();
                    }
                    break;
                case 1862270996:
                    if (ManagerWeiboAccount.getLoginResult(6) == null) {
                        MBlogBindActivity.startBinding(context, 6);
                    } else {
                        shareListener.shareToAccount6();
                    }
                    break;
                case 1862270994:
                    if (ManagerWeiboAccount.getLoginResult(7) == null) {
                        MBlogBindActivity.startBinding(context, 7);
                    } else {
                        shareListener.shareToAccount7();
                    }
                    break;
                // The targets from here on need no login check, except the two below that check
                // PRIS login, and they call the listener directly.
                case 1862270977:
                    shareListener.shareToWeixinFriend();
                    break;
                case 1862270976:
                    shareListener.shareToWeixinTimeline();
                    break;
                case 1862270979:
                    shareListener.shareToYixinFriend();
                    break;
                case 1862270978:
                    shareListener.shareToYixinTimeline();
                    break;
                case 1862270987:
                    shareListener.shareToYixinCollection();
                    break;
                // The social feed and private message need a PRIS login. Without one, the login
                // screen opens with argument 5 and nothing is shared.
                case 1862270981:
                    if (!PRISService.getInstance().isLoggedIn()) {
                        LoginCollectionActivity.start(context, 5);
                    } else
                        shareListener.shareToSocialFeed();
                    break;
                case 1862270984:
                    if (!PRISService.getInstance().isLoggedIn()) {
                        LoginCollectionActivity.start(context, 5);
                    } else
                        shareListener.shareToPrivateMessage();
                    break;
                case 1862270998:
                    shareListener.shareToPlatformR();
                    break;
                case 1862270985:
                    shareListener.shareToMail();
                    break;
                case 1862270991:
                    shareListener.shareToSms();
                    break;
                case 1862270988:
                    shareListener.sendToYoudaoNote();
                    break;
                case 1862270997:
                    shareListener.shareToOtherApps();
                    break;
                // Both of these ids (Evernote and its international version) share to Evernote.
                case 1862270989:
                case 1862270990:
                    shareListener.sendToEvernote();
                    break;
                case 1862270982:
                    shareListener.copyLink();
                    break;
                case 1862270999:
                    shareListener.shareToSystem();
                    break;
                case 1862270983:
                    shareListener.saveImage();
                    break;
            }
        }
    };

    /** Clears the click and dismiss-request flags before the menu is shown again. */
    public void reset() {
        itemClicked = false;
        dismissRequested = false;
    }

    /**
     * Only records the request; it does not close the popup.
     */
    public void requestDismiss() {
        dismissRequested = true;
    }

    /**
     * Shows the title and hides the cancel entry, through inflateItemsWithTitle and then
     * inflateItemsWithOptions.
     */
    public void inflateItems(Collection<Integer> items) {
        inflateItemsWithTitle(items, true);
    }

    public void inflateItemsWithTitle(Collection<Integer> items, boolean showTitle) {
        inflateItemsWithOptions(items, showTitle, false);
    }

    public void inflateItemsWithOptions(Collection<Integer> items, boolean showTitle,
                                        boolean showCancel) {
        // Each call inflates a new container and replaces the previous one, so it must run before
        // showAtLocation, which hosts whatever container is current.
        shareContainer = (ShareContainerView) LayoutInflater.from(context).inflate(
                R.layout.share_lists_view, null);

        shareContainer.populate(items, showTitle, showCancel);
        shareContainer.setItemListener(itemClickListener);
        // A click on the container itself, outside the items, closes the popup and counts the
        // cancel; the statistic is tracked only if a popup exists.
        shareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    MAStatistic.trackPoint("z-9");
                }
                if (dismissListener != null) {
                    dismissListener.onDismissCancelled();
                }
            }
        });
    }

    /**
     * Styles a new container and returns it for the caller to host, replacing shareContainer as
     * well. It sets no background click handler, so onDismissCancelled never comes from this
     * container. Item taps still go through itemClickListener, which dismisses the popup only if
     * one was shown.
     */
    public ShareContainerView createShareContainer(Collection<Integer> items,
                                                   int backgroundColor,
                                                   int titleTextColor,
                                                   int itemTextColor,
                                                   int cancelTextColor,
                                                   int cancelLineColor,
                                                   boolean showTitle,
                                                   boolean showCancel) {
        shareContainer = (ShareContainerView) LayoutInflater.from(context).inflate(
                R.layout.share_lists_view, null);
        shareContainer.setBackgroundColor(backgroundColor);
        shareContainer.setTitleTextColor(titleTextColor);
        shareContainer.setItemTextColor(itemTextColor);
        shareContainer.setTitleVisibility(showTitle);
        shareContainer.setCancelTextColor(cancelTextColor);
        shareContainer.setCancelLineColor(cancelLineColor);
        shareContainer.setCancelVisibility(showCancel);
        shareContainer.populate(items, true, false);
        shareContainer.setItemListener(itemClickListener);
        return shareContainer;
    }

    public void setDismissListener(OnDismissListener mDismissListener) {
        this.dismissListener = mDismissListener;
    }

    /**
     * The popup is x wide and y - yoff tall, placed at the bottom-left with yoff as the upward
     * offset. Example: x=1080, y=1920, yoff=120 gives a 1080 by 1800 window whose bottom edge sits
     * 120 pixels above the bottom.
     */
    public void showAtLocation(final View anchor, int x, int y, int yoff) {
        popupWindow = new PopupWindow(shareContainer, x, y - yoff);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Focusable so the popup takes key input, such as back, while it is open.
        popupWindow.setFocusable(true);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the item order changed by moveToFront before the next show.
                shareContainer.resetOrder();
                if (dismissListener != null) {
                    dismissListener.onDismissWithResult(itemClicked);
                }

                // Removes the overlay only under the same FrameLayout check used to add it.
                View rootView = anchor.getRootView();
                if (rootView != null && rootView instanceof FrameLayout) {
                    ((FrameLayout) anchor.getRootView()).removeView(dimView);
                }
            }
        });

        popupWindow.setAnimationStyle(R.style.AnimationPopup);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, 0, yoff);

        // The overlay is added after the popup is shown and fades in over 300 ms. If the root is
        // not a FrameLayout, the container background gets the dim color instead, and no overlay
        // is created to remove later.
        View rootView = anchor.getRootView();
        if (rootView != null && rootView instanceof FrameLayout) {
            FrameLayout windowView = (FrameLayout) anchor.getRootView();
            dimView = new View(context);
            windowView.addView(dimView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dimView.setBackgroundColor(0x99000000);
            Animation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(300);

            dimView.startAnimation(alphaAnimation);
        } else {
            shareContainer.setBackgroundColor(0x99000000);
        }
    }

    public boolean isShowing() {
        // Returns false before the first showAtLocation, when no popup exists yet.
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

    /**
     * Ids 1 to 7 map to the account methods called for the same N in the click handler above, and
     * other ids are ignored. After release() the listener is null, so this does nothing.
     */
    AccountManager.IAccountChange accountChangeListener = new AccountManager.IAccountChange() {
        @Override
        public void onAccountChanged(int id) {
            if (null == shareListener)
                return;

            switch (id) {
                case 1:
                    shareListener.shareToAccount1();
                    break;
                case 2:
                    shareListener.shareToTencentWeibo();
                    break;
                case 3:
                    shareListener.shareToAccount3();
                    break;
                case 4:
                    shareListener.shareToSohuWeibo();
                    break;
                case 5:
                    shareListener.shareToAccount5();
                    break;
                case 6:
                    shareListener.shareToAccount6();
                    break;
                case 7:
                    shareListener.shareToAccount7();
                    break;
            }
        }
    };

    public void setShareListener(IShareListener l) {
        shareListener = l;
    }

    /**
     * Call once when the menu is finished. Inflating needs context, so the inflate and create
     * methods should not run after this; item taps stop at the null listener check.
     */
    public void release() {
        AccountManager.getInstance().removeChangeListener(accountChangeListener);
        context = null;
        shareListener = null;
    }

}
