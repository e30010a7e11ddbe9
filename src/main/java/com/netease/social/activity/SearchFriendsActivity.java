/*
 * Shows one group of friends in one of two modes and keeps it filled from SocialService replies.
 * In list mode it loads a friend-follow list from a given url and pages on. In search mode it
 * sends one search per keystroke and adds local friends whose names match but are missing from the
 * results. Every request's message id is queued, and the shared SocialCallback ignores any reply
 * whose id is not queued. Clearing the queues on a new keyword makes late replies for older
 * keywords harmless. The loading flag and nextUrl let the scroll listener ask for one more page at
 * a time.
 */
package com.netease.social.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.activity.util.DialogUtils;
import com.netease.framework.BaseActivity;
import com.netease.pris.R;
import com.netease.pris.activity.view.FlingLinearLayout;
import com.netease.pris.activity.view.IRightDirectionListener;
import com.netease.pris.activity.view.SearchEditText;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppLevelPromptInfo;
import com.netease.pris.social.data.AppUserFriendFollowInfo;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.FriendFollowPage;
import com.netease.social.activity.adapter.FriendListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 搜索我的好友
 */
public class SearchFriendsActivity extends BaseActivity implements IRightDirectionListener
{

    private static final String EXTRA_TITLE = "extra_title"; //标题

    private static final String EXTRA_MORE_URL = "extra_more_url"; //下一页url

    private static final String EXTRA_TYPE = "extra_type"; //种类

    private static final String EXTRA_SEARCH = "extra_search"; //是否搜索模式

    /**
     * Set to this activity in onCreate; it is used to build the adapter and footer and as the
     * owner of error dialogs.
     */
    private Context context;

    private View footerView;

    /**
     * Url of the next page to fetch; null or empty means no more pages, and loadMore then does
     * nothing.
     */
    private String nextUrl;

    private ExpandableListView expandableListView;

    private FriendListAdapter adapter;

    /**
     * True while a page request is in flight, so the scroll listener does not send a second one
     * for the same position.
     */
    private boolean loading;

    private SearchEditText searchEditText;

    private ImageView clearButton;

    private TextView actionText;

    private boolean isSearchMode;

    /**
     * Group key and page filter. It is only read from the intent in list mode, so search mode
     * always uses the default 0.
     */
    private int type;

    /** 
     * MsgID，用于记录尚未返回的Request以及未完成的继续加载的请求
     * 非用户信息请求
     */
    private LinkedList<Integer> pendingRequests;

    /** 用户信息请求*/
    private LinkedList<Integer> pendingUserIds;

    /**
     * Only looked up in search mode, so every empty-state toggle checks it for null first.
     */
    private View emptyView;
    
    
    /**
     * 启动
     * @param context
     * @param title
     * @param type
     * @param moreUrl
     */
    public static void start(Context context, String title, int type, String moreUrl) {

        // Leaves EXTRA_SEARCH unset, so onCreate reads false and opens list mode with the given
        // title, type and first url.
        Intent intent = new Intent();
        intent.setClass(context, SearchFriendsActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_MORE_URL, moreUrl);
        context.startActivity(intent);
    }

    /**
     * 启动搜索功能
     * @param context
     */
    public static void startSearch(Context context) {

        // Only the search flag is put here; title, type and url stay unset because search mode
        // never reads them.
        Intent intent = new Intent();
        intent.setClass(context, SearchFriendsActivity.class);
        intent.putExtra(EXTRA_SEARCH, true);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        // Registered before any request is sent and removed in onDestroy. Because the callback is
        // shared, the pending-id checks in friendListener are what filter out replies meant for
        // other screens.
        SocialService.getInstance().addCallback(friendListener);

        setContentView(R.layout.search_friends_layout);

        setTitleBarEnabled(true);
        
        this.context = this;

        pendingRequests = new LinkedList<Integer>();
        pendingUserIds = new LinkedList<Integer>();

        FlingLinearLayout linearLayout = (FlingLinearLayout) findViewById(R.id.main_container);
        linearLayout.setRightDirectionListener(this);

        // 是否搜索模式
        isSearchMode = getIntent().getBooleanExtra(EXTRA_SEARCH, false);
        if (isSearchMode)
        {

            // The search bar and its views are wired only in this branch, so searchEditText,
            // clearButton and actionText stay null in list mode.
            showSearchActionBar();

            searchEditText = (SearchEditText) findViewById(R.id.search_edit_text);
            searchEditText.setHint(R.string.search_hint);
            searchEditText.addTextChangedListener(textWatcher);
            searchEditText.setOnKeyListener(keyListener);

            clearButton = (ImageView) findViewById(R.id.search_clear_button);
            clearButton.setOnClickListener(clickListener);

            actionText = (TextView) findViewById(R.id.action_button);
            actionText.setOnClickListener(clickListener);

            emptyView = findViewById(R.id.loading_no_result);
            
            //添加TouchListener，点击空白处将键盘收起来
            setTouchListenerRecursive(getContentView());

        }
        else
        {

            showLoading();
            findViewById(R.id.search_bar).setVisibility(View.GONE);
            setTitle(getIntent().getStringExtra(EXTRA_TITLE));
            nextUrl = getIntent().getStringExtra(EXTRA_MORE_URL);
            type = getIntent().getIntExtra(EXTRA_TYPE, 0);
            // The first page of the list; its reply arrives in onFriendFollowPages. loading is set
            // so scrolling cannot send another request before the reply.
            int msgId = SocialService.requestFriendFollowList(nextUrl);
            pendingRequests.add(msgId);
            loading = true;
        }

        // init footer view
        footerView = LayoutInflater.from(context)
                .inflate(R.layout.loading_more, null);
        // The footer starts hidden. loadMore shows it while a page loads, and each page or search
        // reply hides it again.
        footerView.findViewById(R.id.loading_more_data).setVisibility(
                View.GONE);

        expandableListView = (ExpandableListView) findViewById(R.id.my_friend_list);
        // The footer is added before setAdapter, which older ListView versions require.
        expandableListView.addFooterView(footerView);
        expandableListView.setOnScrollListener(scrollListener);
        expandableListView.setOnChildClickListener(childClickListener);
        expandableListView.setFooterDividersEnabled(false);

        // The adapter holds a single group keyed by the type as text. Every later addData and
        // addItem call uses the same key, so all rows land in this group.
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add(String.valueOf(type));
        adapter = new FriendListAdapter(context, arrayList,
                isSearchMode ? (byte) 4 : (byte) 3);
        expandableListView.setAdapter(adapter);

        //设置返回键
        findViewById(R.id.ab_home_up).setOnClickListener(clickListener);
    }

    @Override
    protected void onResume()
    {
        /*
         * 更新列表
         */
        if (adapter != null)
        {
            // Redraws the rows each time the screen comes back, so they show the adapter's current
            // data.
            adapter.notifyDataSetChanged();
        }

        super.onResume();
    }

    private void showLoading()
    {
        findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
    }

    private void hideLoading()
    {
        findViewById(R.id.loading_progress).setVisibility(View.GONE);
    }
    
    /**
     * 设置TouchListener
     */
    private void setTouchListenerRecursive(View v){
        
        // The EditText is skipped so that touching the search field itself does not close the
        // keyboard.
        if (!(v instanceof EditText))
        {
            
            v.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    hideKeyboard();
                    // Returning false leaves the touch unconsumed, so clicks and scrolling still
                    // work after the keyboard is hidden.
                    return false;
                }
            });
            
        }
        
        /*
         * 递归设置子节点
         */
        if (v instanceof ViewGroup)
        {

            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                View innerView = ((ViewGroup) v).getChildAt(i);
                setTouchListenerRecursive(innerView);
            }

        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {

        // searchEditText is null in list mode, where there is no keyboard to hide.
        if ((searchEditText == null)){
            return;
        }

        hideSoftInput(searchEditText);

    }

    @Override
    protected void onDestroy()
    {

        // The callback is removed and the adapter released here. Nulling the listener fields
        // afterwards drops the references they hold.
        super.onDestroy();

        SocialService.getInstance().removeCallback(friendListener);
        

        if (adapter != null)
        {
            adapter.release();
            adapter = null;
        }

        scrollListener = null;
        textWatcher = null;
        keyListener = null;
        clickListener = null;
        friendListener = null;
        childClickListener = null;

    }

    /**
     * 搜索的监听
     */
    TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count)
        {
            // Every edit, including clearing the field, starts a new search or empties the list;
            // see onSearchTextChanged.
            onSearchTextChanged();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    };

    /**
     * 按键监听，回车或确认键收起键盘
     */
    View.OnKeyListener keyListener = new View.OnKeyListener()
    {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            // Only the key-down of Enter or the D-pad centre is consumed; the matching key-up and
            // all other keys pass on.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER))
            {
                hideKeyboard();
                return true;
            }
            return false;
        }
    };

    /**
     * 点击事件监听
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {

            switch (v.getId())
            {
                case R.id.search_clear_button:
                    // Setting empty text fires the TextWatcher, which clears the list and hides
                    // this button.
                    searchEditText.setText("");
                    break;
                case R.id.action_button:

                    /*
                     * 有输入时不处理
                     */
                    if (null != searchEditText.getText()
                            && searchEditText.getText().length() > 0)
                    {

                    }
                    else
                    {
                        finish();
                    }
                    break;
                case R.id.ab_home_up:
                    finish();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 滚动监听
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
    {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount)
        {
            if (totalItemCount > 0)
            {
                // Fires when the last item, footer included, is on screen. For example, first 5
                // plus 5 visible equals 10 total, so loadMore runs once; loading then blocks
                // repeat calls until the reply resets it.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount
                        && !loading)
                {
                    loadMore();

                }
            }
        }
    };

    /**
     * 社交请求的监听
     */
    private SocialCallback friendListener = new SocialCallback()
    {

        @Override
        public void onUserInfoResult(int msgId, AppUserInfo appUserInfo,
                AppLevelPromptInfo appLevelPromptInfo)
        {
            // Lookups that are no longer pending, because a new keyword or a fresh result cleared
            // the queue, are dropped and add no row.
            if (!pendingUserIds.remove(Integer.valueOf(msgId)))
            {
                return;
            }

            // Wraps the fetched profile as a follow entry and appends it to the single group.
            // These rows are the local name matches that the server search did not return.
            AppUserFriendFollowInfo info = new AppUserFriendFollowInfo(
                    appUserInfo);

            adapter.addItem(String.valueOf(type), info);

            if (emptyView != null)
            {
                if (expandableListView.getCount() == 0)
                {
                    expandableListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                else
                {
                    expandableListView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onSearchFriendsFailed(int msgid, boolean isNotModified,
                int serverStatusCode, String serverMsg)
        {
            if (!pendingRequests.remove(Integer.valueOf(msgid)))
            {
                return;
            }

            // nextUrl is cleared so that scrolling after a failed search does not request more
            // pages.
            nextUrl = null;

            hideLoading();

            loading = false;
            emptyView.setVisibility(View.GONE);

            DialogUtils.showErrorDialogWithMessage(context, serverStatusCode, serverMsg);

        }

        @Override
        public void onSearchFriendsResult(int msgId, boolean isNotModified,
                List<AppUserFriendFollowInfo> friends, String nextUrl)
        {

            // Only replies to requests this screen sent are handled. Each keystroke drops the
            // searches still pending, so only replies for the latest keyword are applied.
            if (!pendingRequests.remove(Integer.valueOf(msgId)))
            {
                return;
            }
            /*
             * 隐藏等待动画图标
             */
            hideLoading();

            // A not-modified reply keeps the current rows and lookups. Only a fresh result clears
            // the list, cancels older lookups and starts new ones.
            if (!isNotModified)
            {
                SearchFriendsActivity.this.nextUrl = null;
                //清空以前的数据
                pendingUserIds.clear();
                adapter.clear();

                // One user-info request goes out per local match, and onUserInfoResult appends
                // each reply. A null or empty list sends none.
                ArrayList<String> matchedList = findUnfollowedMatches(friends);
                if ((matchedList != null) && !matchedList.isEmpty())
                {
                    for (String userId : matchedList)
                    {
                        int id = SocialService.requestUserInfo(userId);
                        pendingUserIds.add(id);
                    }
                }
            }

            /*
             * 显示空白页
             */
            if (!isNotModified && (emptyView != null))
            {
                // The empty view depends only on the server list. Local matches that arrive later
                // through onUserInfoResult switch it off again.
                if (friends.size() == 0)
                {
                    expandableListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                else
                {
                    expandableListView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }

            // The server results are added after the clear above, so in a fresh reply they follow
            // any user-info rows that come back later in the list.
            Map<String, List<AppUserFriendFollowInfo>> dataMap = new HashMap<String, List<AppUserFriendFollowInfo>>();
            dataMap.put(String.valueOf(type), friends);
            adapter.addData(dataMap);

            footerView.findViewById(R.id.loading_more_data).setVisibility(
                    View.GONE);
            expandableListView.setFooterDividersEnabled(false);
            loading = false;

            // Paging stops when the reply has no next url or repeats the one already stored. In a
            // not-modified reply that still holds the previous url, this check keeps the same page
            // from being fetched in a loop.
            if (!TextUtils.isEmpty(nextUrl) && !nextUrl.equals(SearchFriendsActivity.this.nextUrl))
            {
                SearchFriendsActivity.this.nextUrl = nextUrl;
            }
            else
            {
                SearchFriendsActivity.this.nextUrl = null;
            }
        }

        @Override
        public void onFollowFailed(int msgid, String sessionId,
                final int serverStatusCode, String serverMsg)
        {
            // The error dialog and redraw happen only when refreshFollowState returns true for the
            // session id.
            if (adapter != null && adapter.refreshFollowState(sessionId))
            {
                DialogUtils.showErrorDialogWithMessage(context, serverStatusCode, serverMsg);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFollowStateChanged(int msgId, AppUserFriendFollowInfo followInfo)
        {

            if (adapter == null || followInfo == null)
            {
                return;
            }

            /*
             * 更新列表中对应用户的关注状态
             */
            Object[] valueObjects = adapter.getData().values().toArray();
            for (int i = 0; i < valueObjects.length; i++)
            {
                List<AppUserFriendFollowInfo> valueFriendFollowList = (List<AppUserFriendFollowInfo>) valueObjects[i];
                for (int j = 0; j < valueFriendFollowList.size(); j++)
                {
                    AppUserFriendFollowInfo followInfoObj = valueFriendFollowList
                            .get(j);
                    if ((followInfoObj.getUserId() != null)
                            && followInfoObj.getUserId().equals(
                                    followInfo.getUserId()))
                    {
                        followInfoObj.setFollowStatus(followInfo.getFollowStatus());
                        /*
                         * 刷新关注对象
                         */
                        if (adapter != null)
                        {
                            adapter.refreshFollowState(followInfoObj
                                    .getUserId());
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    }
                }
            }
        }

        @Override
        public void onFriendFollowPages(int msgid, boolean isNotModified, List<FriendFollowPage> list)
        {
            // The reply holds pages for several types. Only the first page whose type equals this
            // screen's type is applied, and the loop then breaks either way.
            if (!pendingRequests.remove(Integer.valueOf(msgid)))
            {
                return;
            }

            hideLoading();

            for (int i = 0; i < list.size(); i++)
            {
                FriendFollowPage followPage = list.get(i);
                if (followPage.getType() != type)
                {
                    continue;
                }

                Map<String, List<AppUserFriendFollowInfo>> dataMap = new HashMap<String, List<AppUserFriendFollowInfo>>();
                dataMap.put(String.valueOf(type),
                        followPage.getFriends());

                HashMap<String, Integer> typeMap = new HashMap<String, Integer>();
                typeMap.put(String.valueOf(type), type);

                // The group type is set before the data, passing the same key-to-type mapping used
                // for the group name.
                adapter.setGroupTypes(typeMap);
                adapter.addData(dataMap);

                footerView.findViewById(R.id.loading_more_data).setVisibility(
                        View.GONE);
                expandableListView.setFooterDividersEnabled(false);
                FriendFollowPage.PageCursor pageCursor = followPage.getPageCursor();
                // A missing cursor, an empty url or the url just fetched all end paging. For
                // example, if the cursor repeats nextUrl "u2" after "u2" was requested, nextUrl
                // becomes null and loadMore stops.
                if ((pageCursor == null)
                        || TextUtils.isEmpty(pageCursor.getNextUrl())
                        || pageCursor.getNextUrl().equals(nextUrl))
                {
                    nextUrl = null;
                    break;
                }

                nextUrl = pageCursor.getNextUrl();
                break;
            }

            // Reset even when no page matched the type, so scrolling is not left blocked.
            loading = false;
        }

        @Override
        public void onFriendFollowPagesFailed(int msgid, boolean isNotModified,
                int serverStatusCode, String serverMsg)
        {
            // Ignored when the id is not pending, so an error for another screen's request shows
            // no dialog here.
            if (!pendingRequests.remove(Integer.valueOf(msgid)))
            {
                return;
            }

            hideLoading();

            loading = false;

            DialogUtils.showErrorDialogWithMessage(context, serverStatusCode, serverMsg);
        }
    };

    /**
     * list的点击监听
     */
    ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener()
    {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                int groupPosition, int childPosition, long id)
        {

            if (adapter != null)
            {
                // Rows are built by the adapter, so it also decides what a tap does and whether it
                // is consumed.
                return adapter.onChildClick(parent, v, groupPosition,
                        childPosition, id);
            }

            return false;
        }
    };

    /**
     * 搜索
     */
    private void onSearchTextChanged()
    {
        // Called from the TextWatcher on every change, so each keystroke gets its own search.
        String keyWords = searchEditText.getText().toString();

        // A new keyword supersedes every search, page and lookup still pending.
        pendingRequests.clear();
        pendingUserIds.clear();
        // Reset so that the next page of the new search is not blocked by an older load that will
        // now be ignored.
        loading = false;
        nextUrl = null;
        footerView.findViewById(R.id.loading_more_data).setVisibility(View.GONE);

        // A blank or all-space input clears the list without sending a request. Otherwise the
        // untrimmed text is sent, so leading and trailing spaces stay part of the keyword.
        if ((keyWords != null) && keyWords.trim().length() > 0)
        {
            actionText.setText(R.string.cancel);
            clearButton.setVisibility(View.VISIBLE);
            int msgId = SocialService.searchFriends(keyWords);
            pendingRequests.add(msgId);
        }
        else
        {
            actionText.setText(R.string.ok);

            /*
             * 清空列表数据
             */
            adapter.clear();

            adapter.notifyDataSetChanged();

            nextUrl = null;

            clearButton.setVisibility(View.GONE);
        }

    }

    /**
     * 加载更多
     */
    private void loadMore()
    {
        // With no next url this does nothing and loading stays false, so later scroll events may
        // call it again harmlessly.
        if (!TextUtils.isEmpty(nextUrl))
        {
            loading = true;
            // The id goes into pendingRequests. List mode handles the reply in onFriendFollowPages
            // and search mode in onSearchFriendsResult, both of which reset loading.
            int msgId = SocialService.requestNextPage(nextUrl);
            pendingRequests.add(msgId);

            expandableListView.setFooterDividersEnabled(true);
            footerView.findViewById(R.id.loading_more_data).setVisibility(
                    View.VISIBLE);
        }
    }

    /**
     * 找到符合输入但不在搜索结果中的本地好友ID列表
     * @param matchedList
     * @return
     */
    private ArrayList<String> findUnfollowedMatches(
            List<AppUserFriendFollowInfo> matchedList)
    {
        String keyWords = searchEditText.getText().toString();
        // Each entry maps a friend's user id to a display name, as the key and value reads below
        // show.
        Set<Map.Entry<String, String>> entrySet = SocialService.getFriendNameEntries();

        // A null return means no lookups. It happens when there are no local names or the field is
        // empty.
        if (entrySet == null || entrySet.isEmpty()
                || TextUtils.isEmpty(keyWords))
        {
            return null;
        }

        ArrayList<String> idList = new ArrayList<String>();
        for (Map.Entry<String, String> entry : entrySet)
        {
            String name = entry.getValue();
            // The match is a case-sensitive substring test on the raw field text. With keyword
            // "an", a friend named "Dan" matches and one named "Anna" does not.
            if ((name != null) && name.contains(keyWords))
            {
                String userId = entry.getKey();
                // With no server results, every local name match is returned.
                if ((matchedList == null) || matchedList.isEmpty())
                {
                    idList.add(userId);
                    continue;
                }

                boolean ifContains = false;
                for (AppUserFriendFollowInfo info : matchedList)
                {
                    // A friend whose id is already among the server results is skipped, so the
                    // same user is not added twice.
                    if (userId.equals(info.getUserId()))
                    {
                        ifContains = true;
                        break;
                    }
                }

                if (!ifContains)
                {
                    idList.add(userId);
                }
            }
        }

        return idList;
    }

    @Override
    public void onRightSwipe()
    {

        // Swiping right closes the screen, the same as the home-up button.
        finish();
    }
}
