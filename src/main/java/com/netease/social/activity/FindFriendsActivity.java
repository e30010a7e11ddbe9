/*
 * The activity registers socialListener with SocialService and sends queryFindFriends in onCreate.
 * Each result is split into per-group maps of friends, counts and page cursors for
 * FriendListAdapter. Header buttons are routed by view id to search, to contact and account
 * invites through openShareTarget, or to chat-app invites after an install check. Follow results
 * from SocialService update the matching friend entries inside the adapter in place. onDestroy
 * unregisters the listener and destroys the adapter.
 */
package com.netease.social.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.activity.util.DialogUtils;
import com.netease.activity.util.ToastUtils;
import com.netease.config.PrefConfig;
import com.netease.framework.BaseActivity;
import com.netease.pris.R;
import com.netease.pris.activity.MBlogBindActivity;
import com.netease.pris.activity.SocialCache;
import com.netease.pris.activity.dialog.ChoiceDialog;
import com.netease.pris.activity.dialog.ConfirmDialog;
import com.netease.pris.activity.view.FlingRelativeLayout;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.prompt.DialogHelper;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppUserFriendFollowInfo;
import com.netease.pris.social.data.FriendFollowPage;
import com.netease.pris.social.data.SocialItem;
import com.netease.pris.wxapi.WxApiHelper;
import com.netease.pris.yxapi.YxApiHelper;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.sina.SinaService;
import com.netease.social.activity.adapter.FriendListAdapter;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import im.yixin.sdk.api.IYXAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Find-friends screen: a header of invite and bind entries above an expandable list of friend
 * groups loaded through SocialService. requestId ties result and error callbacks to the query sent
 * in onCreate.
 */
public class FindFriendsActivity extends BaseActivity {
    private Context context;
    private LayoutInflater inflater;

    private TextView mblogButton;
    private TextView thirdButton;
    private TextView contactsButton;

    private TextView wechatButton;
    private TextView yixinButton;

    private View tipView;

    private ExpandableListView friendsList;

    /**
     * Id returned by queryFindFriends; only the find-friends result and error callbacks compare
     * against it.
     */
    private int requestId;

    private FriendListAdapter adapter;

    private IWXAPI wxApi;
    private IYXAPI yxApi;

    private FlingRelativeLayout flingLayout;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FindFriendsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackEnabled(true);

        context = this;
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setTitle(R.string.find_social_friends);
        setContentView(R.layout.sns_find_friends);
        initViews();
        // The progress bar stays visible until a matching result or error callback hides it.
        showLoading();

        flingLayout = (FlingRelativeLayout) findViewById(R.id.root);
        // A rightward fling closes the screen.
        flingLayout.setRightDirectionListener(new FlingRelativeLayout.IRelativeRightDirectionListener() {
            @Override
            public void onRightDirection() {
                finish();
            }
        });

        // The listener is registered before the query is sent, and the returned id is kept for
        // matching.
        SocialService.getInstance().addCallback(socialListener);
        requestId = SocialService.queryFindFriends();

        // Both share APIs are created once here and reused by the invite helpers.
        wxApi = WxApiHelper.createApi(this);
        yxApi = YxApiHelper.createApi(this);
    }

    @Override
    protected void onResume() {
        // Rebinds rows from the adapter's current lists, which follow callbacks may have changed
        // while the screen was away.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * The header is inflated without a parent and added to the list before any adapter is set;
     * bindFriends sets the adapter later.
     */
    private void initViews() {
        LinearLayout find_friends_headerview = (LinearLayout) inflater.inflate(
                R.layout.sns_find_friends_headerview, null);
        View searchLink = find_friends_headerview.findViewById(R.id.search_link);

        tipView = findViewById(R.id.follow_tip_tag);
        TextView tipText = (TextView) findViewById(R.id.tip_text);
        // The tip text comes from an HTML string resource and is rendered with its markup.
        tipText.setText(Html.fromHtml(getString(R.string.find_friends_tip_2)));
        findViewById(R.id.tip_cancel_button).setOnClickListener(clickListener);

        friendsList = (ExpandableListView) findViewById(R.id.friend_list_expandView);
        friendsList.setOnChildClickListener(childClickListener);
        friendsList.addHeaderView(find_friends_headerview);

        mblogButton = (TextView) find_friends_headerview.findViewById(R.id.bind_mblog);
        thirdButton = (TextView) find_friends_headerview.findViewById(R.id.third_funs);
        contactsButton = (TextView) find_friends_headerview.findViewById(R.id.contacts);
        wechatButton = (TextView) find_friends_headerview.findViewById(R.id.wechat);
        yixinButton = (TextView) find_friends_headerview.findViewById(R.id.yixin);

        mblogButton.setOnClickListener(clickListener);
        thirdButton.setOnClickListener(clickListener);
        contactsButton.setOnClickListener(clickListener);
        wechatButton.setOnClickListener(clickListener);
        yixinButton.setOnClickListener(clickListener);
        searchLink.setOnClickListener(clickListener);
    }

    private void showLoading() {
        findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
    }

    /**
     * A null or empty list leaves the current adapter, or the lack of one, untouched. Groups
     * without friends are skipped, and groupList keeps the incoming order. Maps are keyed by group
     * name, so a repeated name appears twice in groupList while its map entries hold only the last
     * group.
     */
    private void bindFriends(List<FriendFollowPage> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        HashMap<String, List<AppUserFriendFollowInfo>> friendList = new HashMap<String, List<AppUserFriendFollowInfo>>();
        List<String> groupList = new ArrayList<String>();
        HashMap<String, Integer> countList = new HashMap<String, Integer>();
        HashMap<String, FriendFollowPage.PageCursor> cursorList = new HashMap<String, FriendFollowPage.PageCursor>();
        for (FriendFollowPage friendGroup : list) {
            if (friendGroup.getFriends() == null || friendGroup.getFriends().size() <= 0) {
                continue;
            }
            String groupName = friendGroup.getGroupName();
            groupList.add(groupName);
            countList.put(groupName, friendGroup.getFriendCount());
            friendList.put(groupName, friendGroup.getFriends());

            // Groups without a page cursor get no entry in cursorList.
            if (friendGroup.getPageCursor() != null) {
                cursorList.put(groupName, friendGroup.getPageCursor());
            }
        }

        adapter = new FriendListAdapter(context, groupList, friendList, (byte) 1,
                cursorList, countList);
        friendsList.setAdapter(adapter);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.search_link:
                SearchFriendsActivity.startSearch(context);
                break;
            case R.id.tip_cancel_button:
                tipView.setVisibility(View.GONE);
                break;
            case R.id.contacts:
                // The confirmation is shown only while the preference asks for it. Accepting
                // clears the preference, so later taps go straight to openShareTarget.
                if (PrefConfig.isContactsConfirmNeeded()) {
                    DialogHelper.showConfirmDialog(
                            FindFriendsActivity.this,
                            19,
                            new ConfirmDialog.Callback() {

                                @Override
                                public void onResult(int resultCode, int dialogId, boolean checked) {
                                    // Acts only on an OK result for dialog id 19, the id passed
                                    // when showing it.
                                    if (dialogId == 19
                                            && resultCode == Activity.RESULT_OK) {
                                        PrefConfig.setContactsConfirmNeeded(false);
                                        openShareTarget(-5, 1);
                                    }
                                }
                            });
                } else {
                    openShareTarget(-5, 1);
                }
                break;
            case R.id.wechat:
                // Stops with a toast when the app is missing, before any API call.
                if (!isWeChatInstalled()) {
                    ToastUtils.showToast(context, R.string.wechat_not_installed);
                    break;
                }
                // When the timeline is supported the user picks a target; otherwise the invite
                // goes straight out with friendCircle false.
                if (WxApiHelper.isTimelineSupported(wxApi)) {
                    showWeChatDialog();
                } else {
                    sendWeChatInvite(false);
                }
                break;
            case R.id.yixin:
                if (!isYixinInstalled()) {
                    ToastUtils.showToast(context, R.string.yixin_not_installed);
                    break;
                }
                showYixinDialog();
                break;
            case R.id.bind_mblog:
                openShareTarget(3, 2);
                break;
            case R.id.third_funs:
                openShareTarget(2, 3);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Looks up the stored login for the given type. With a login, it opens InviteFriendsActivity,
     * passing startFrom through; without one, it opens MBlogBindActivity to bind that type. Only
     * type 3 gets the extra SinaService.loginWithResult call when its user name is null or empty.
     */
    private void openShareTarget(int type, int startFrom) {
        LoginResult lr = ManagerWeiboAccount.getLoginResult(type);
        if (lr != null) {
            if (type == 3) {
                if ((lr.getUserName() == null) || (lr.getUserName().length() == 0)) {
                    SinaService.getInstance().loginWithResult(lr, null);
                }
            }
            InviteFriendsActivity.start(context, lr, startFrom);
        } else {
            MBlogBindActivity.start(context, type);
        }
    }

    private SocialCallback socialListener = new SocialCallback() {
        @Override
        public void onFindFriendsResult(int reqID, boolean resetView, List<FriendFollowPage> fdo) {
            // Results for any other request are ignored.
            if (reqID == requestId) {
                bindFriends(fdo);
                hideLoading();
                // Only a non-reset result clears the current SocialItem's unread count and saves
                // it.
                if (!resetView) {
                    SocialItem item = SocialCache.getInstance().getCurrentItem();
                    if (item != null) {
                        item.setUnreadCount(0);
                        SocialService.saveItem(item);
                    }
                }
            }
        }

        @Override
        public void onFindFriendsError(int reqID, boolean reset, int errorCode, String msg) {
            if (requestId == reqID) {
                hideLoading();
                DialogUtils.showErrorDialogWithMessage(context, errorCode, msg);
            }
        }

        // Scans every group's children for the same user id. Each match gets the new follow state,
        // loses its pending mark and triggers a refresh. break leaves only the inner loop, so the
        // same user in other groups is updated as well. The follow tip is shown once, while its
        // preference is still set.
        @Override
        public void onUserFollowed(int reqID, AppUserFriendFollowInfo appUserFriendFollowInfo) {
            if (adapter == null) {
                return;
            }
            if (appUserFriendFollowInfo == null) {
                return;
            }
            Object[] objects = adapter.getChildMap().values().toArray();
            for (int i = 0; i < objects.length; i++) {
                List<AppUserFriendFollowInfo> groupChild = (List<AppUserFriendFollowInfo>) objects[i];
                for (int j = 0; j < groupChild.size(); j++) {
                    AppUserFriendFollowInfo info = groupChild.get(j);
                    if (info.getUserId() != null && info.getUserId().equals(appUserFriendFollowInfo.getUserId())) {
                        info.setFollowState(appUserFriendFollowInfo.getFollowState());
                        if (adapter != null) {
                            adapter.removePending(info.getUserId());
                            adapter.notifyDataSetChanged();
                        }
                        if (PrefConfig.isFollowTipNeeded()) {
                            PrefConfig.setFollowTipNeeded(false);
                            tipView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public void onUserFollowFailed(int reqId, String blogID, int errorCode, String msg) {
            // The error is shown only when blogID was pending in the adapter, so failures for
            // follows started elsewhere stay silent.
            if (adapter != null && adapter.removePending(blogID)) {
                DialogUtils.showErrorDialogWithMessage(context, errorCode, msg);
                adapter.notifyDataSetChanged();
            }
        }
    };

    ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                int childPosition, long id) {
            // Delegates to the adapter; before friends are bound, clicks are reported as
            // unhandled.
            if (adapter != null) {
                return adapter.onChildClick(parent, v, groupPosition, childPosition, id);
            }
            return false;
        }
    };

    @Override
    protected void onDestroy() {
        // Clears the fling listener, unregisters from SocialService so no callbacks reach a
        // destroyed screen, then destroys the adapter.
        super.onDestroy();
        if (flingLayout != null) {
            flingLayout.setRightDirectionListener(null);
            flingLayout = null;
        }
        SocialService.getInstance().removeCallback(socialListener);
        if (adapter != null) {
            adapter.destroy();
            adapter = null;
        }
    }

    private void showWeChatDialog() {
        ChoiceDialog.show(this, R.string.choose_share_to, R.array.wechat_share_to,
                new ChoiceDialog.Callback() {

                    @Override
                    public void onItemSelected(int selectedItem) {
                        // Item 0 sends a plain invite and item 1 a friend-circle invite; other
                        // indexes do nothing.
                        switch (selectedItem) {
                        case 0:
                            sendWeChatInvite(false);
                            break;
                        case 1:
                            sendWeChatInvite(true);
                            break;
                        }
                    }
                });
    }

    private void showYixinDialog() {
        ChoiceDialog.show(this, R.string.choose_share_to, R.array.yixin_share_to, new ChoiceDialog.Callback() {

            @Override
            public void onItemSelected(int selectedItem) {
                // Same mapping as the WeChat choice: item 0 is a plain invite and item 1 a
                // friend-circle invite.
                switch (selectedItem) {
                case 0:
                    sendYixinInvite(false);
                    break;
                case 1:
                    sendYixinInvite(true);
                    break;
                }
            }
        });
    }

    private boolean isWeChatInstalled() {
        // Linear scan of installed applications for the exact package name.
        List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals("com.tencent.mm")) {
                return true;
            }
        }
        return false;
    }

    private void sendWeChatInvite(boolean friendCircle) {
        // Any exception from sharing is swallowed without feedback. The statistic event is
        // recorded only when share returns normally, with 4 for friend circle and 3 otherwise.
        try {
            WxApiHelper.share(wxApi, getString(R.string.share_title),
                    getString(R.string.app_introduction), friendCircle);
            PrisStatistic.trackEvent(4128, null, null, friendCircle ? 4 : 3);
        } catch (Exception e) {
        }
    }

    private boolean isYixinInstalled() {
        List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals("im.yixin")) {
                return true;
            }
        }
        return false;
    }

    private void sendYixinInvite(boolean friendCircle) {
        // Mirrors sendWeChatInvite: exceptions are swallowed, and the event is tracked only after
        // share returns normally.
        try {
            YxApiHelper.share(yxApi, getString(R.string.share_title),
                    getString(R.string.app_introduction), friendCircle);
            PrisStatistic.trackEvent(4128, null, null, friendCircle ? 4 : 3);
        } catch (Exception e) {
        }
    }
}
