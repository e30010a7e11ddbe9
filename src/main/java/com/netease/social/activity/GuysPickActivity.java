/*
 * Lets the user pick friends in one of two modes set by the "pick_type" extra. In mode 1 the
 * caller may pass a friend list. If it is empty, the list is fetched from SinaService or QqService
 * by weibo type. A tap picks one friend and finishes, and finish returns the list plus the pick.
 * In mode 2 friends come from SocialService, are annotated with pinyin and sorted on a background
 * task. The user checks up to ten, and the header button opens SocialShareActivity with them and
 * the share payload. In both modes the search box filters the adapter by pinyin match.
 */
package com.netease.social.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.activity.util.ToastUtils;
import com.netease.framework.ActivityEx;
import com.netease.library.net.model.AudioSource;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.view.EditTextAdapter;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppUserFriendFollowInfo;
import com.netease.pris.social.data.AppUserFriends;
import com.netease.service.mblog.Qq.QqService;
import com.netease.service.mblog.base.BaseTransListener;
import com.netease.service.mblog.base.ErrDescrip;
import com.netease.service.mblog.sina.SinaService;
import com.netease.social.activity.adapter.GuysPickAdapter;
import com.netease.social.utils.ChinesePinyinUtils;
import com.netease.social.widget.AlphabetIndexBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 艾特组件
 */

public class GuysPickActivity extends ActivityEx implements View.OnClickListener {

    /**
     * The first argument of every Sina and QQ getFriends call, made both on create and on refresh.
     */
    private static final int REQUEST_COUNT = 400;

    private ListView listView;
    private View searchEmpty;
    private View waitingContainer;
    private GuysPickAdapter adapter;
    private AlphabetIndexBar alphabetIndexBar;
    private TextView indexText;
    private EditTextAdapter searchEditText;
    private ImageView searchDeleteButton;
    private TextView headTextNum;

    private View listContainer;

    // 1: pick friends for a weibo mention, 2: pick friends for a private share
    private int pickType;

    // 3: Sina weibo, 2: QQ weibo
    private int weiboType;
    /**
     * Set only when a mode 1 tap adds a friend. finish adds "data_select" only then.
     */
    private boolean hasSelected;

    /**
     * The full list the adapter shows when the search box is empty. It is replaced by intent data,
     * by a Sina or QQ result, or refilled by SortDataTask. Mode 1 returns it as "data". Passing it
     * back through startPickForWeibo skips the fetch, because onCreate fetches only for an empty
     * list.
     */
    private ArrayList<AppUserFriends> friends = new ArrayList<AppUserFriends>();
    private ArrayList<AppUserFriends> selectedFriends = new ArrayList<AppUserFriends>();
    /**
     * Positions of checked rows in mode 2, added and removed alongside selectedFriends.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();

    /**
     * Holds the id from SocialService.fetchFriends, and is -1 until a mode 2 fetch starts. Social
     * callbacks carrying any other id are ignored.
     */
    private int pendingRequestId = -1;

    private String extraText;
    private Article article;
    private Subscribe subscribe;
    private String fromSource;

    /**
     * Both share entry points delegate to startShareWithText with no text. The audio variant wraps
     * the AudioSource in a Subscribe.
     */
    public static void startForShare(Context context, Article article, Subscribe subscribe,
            String fromSource) {
        startShareWithText(context, null, article, subscribe, fromSource);
    }

    public static void startForShareAudio(Context context, Article article,
            AudioSource audio, String fromSource) {
        startShareWithText(context, null, article, new Subscribe(audio), fromSource);
    }

    /**
     * Starts without expecting a result, because mode 2 ends by opening SocialShareActivity.
     */
    public static void startShareWithText(Context context, String text,
            Article article, Subscribe subscribe, String fromSource) {
        Intent intent = new Intent(context, GuysPickActivity.class);
        intent.putExtra("pick_type", 2);
        intent.putExtra("extra_text", text);
        intent.putExtra("extra_article", article);
        intent.putExtra("extra_subscribe", subscribe);
        intent.putExtra("extra_from", fromSource);
        context.startActivity(intent);
    }

    /**
     * Mode 1 is started for a result with request code 4096. The list and the pick arrive in the
     * caller's onActivityResult.
     */
    public static void startPickForWeibo(Activity activity,
            ArrayList<AppUserFriends> friends, int weiboType, String fromSource) {
        Intent intent = new Intent(activity, GuysPickActivity.class);
        intent.putExtra("pick_type", 1);
        intent.putParcelableArrayListExtra("data", friends);
        intent.putExtra("weibo_type", weiboType);
        intent.putExtra("extra_from", fromSource);
        activity.startActivityForResult(intent, 4096);
    }

    /**
     * Mode 1 sets its result here, so each path that calls finish returns the list. In mode 2 no
     * result is set.
     */
    @Override
    public void finish() {
        if (pickType == 1) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("data", friends);
            if (hasSelected) {
                intent.putParcelableArrayListExtra("data_select",
                        selectedFriends);
            }
            GuysPickActivity.this.setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guys_pick_view);
        pickType = getIntent().getIntExtra("pick_type", 0);
        weiboType = getIntent().getIntExtra("weibo_type", 0);

        // A missing "data" extra gives null, which is replaced by an empty list below. The views
        // are set up first because the fetch and adapter code below use listView and
        // waitingContainer.
        friends = getIntent().getParcelableArrayListExtra("data");
        extraText = getIntent().getStringExtra("extra_text");
        article = getIntent().getParcelableExtra("extra_article");
        subscribe = getIntent().getParcelableExtra("extra_subscribe");
        fromSource = getIntent().getStringExtra("extra_from");
        initHeader(pickType);
        setUpViews();

        if (friends == null) {
            friends = new ArrayList<AppUserFriends>();
        }

        // With an empty list, a fetch starts by mode and the waiting view stays until a callback
        // hides it. In mode 1 with a weibo type other than 2 or 3, or with no pick type, nothing
        // is fetched.
        if (friends.size() <= 0) {
            if (pickType == 1) {
                if (weiboType == 3) {
                    SinaService.getInstance().getFriends(REQUEST_COUNT,
                            false, transListener);
                } else if (weiboType == 2) {
                    QqService.getInstance().getFriends(REQUEST_COUNT, false,
                            transListener);
                }
            } else if (pickType == 2) {
                // The callback is registered before the request starts. The returned id is kept to
                // match the reply.
                SocialService.getInstance().addCallback(socialCallback);
                pendingRequestId = SocialService.fetchFriends();
            }
        } else {
            // A list passed in by the caller is shown as given and does not go through
            // SortDataTask.
            adapter = new GuysPickAdapter(this, friends, pickType);
            listView.setAdapter(adapter);
            waitingContainer.setVisibility(View.GONE);
        }

        if (PRISActivitySetting.isNightModeEnabled((Context) this)) {
            // nightMode chooses which unchecked checkbox drawable the click handler uses.
            nightMode = true;
        }
    }

    private boolean nightMode;

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // The adapter is null until data arrives, so there is nothing to redraw before then.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // The callback is removed in both modes, and the lists and listeners are then released.
        // listView is still non-null here because setUpViews ran in onCreate.
        SocialService.getInstance().removeCallback(socialCallback);
        socialCallback = null;

        if (friends != null) {
            friends.clear();
            friends = null;
        }

        if (selectedFriends != null) {
            selectedFriends.clear();
            selectedFriends = null;
        }

        if (selectedPositions != null) {
            selectedPositions.clear();
            selectedPositions = null;
        }
        listView.setAdapter(null);
        listView.setOnItemClickListener(null);
        listView.setOnTouchListener(null);
        if (adapter != null) {
            adapter.releaseData();
            adapter = null;
        }
        transListener = null;
        // The watcher is detached before its field is nulled.
        searchEditText.removeTextChangedListener(searchTextWatcher);
        searchTextWatcher = null;
        super.onDestroy();
    }

    /**
     * 初始化基本信息
     */
    private void initHeader(int pickType) {
        headTextNum = (TextView) findViewById(R.id.head_text_num);

        int defaultPadding = getResources()
                .getDimensionPixelSize(R.dimen.head_right_btn_paddingrightleft);
        headTextNum.setPadding(defaultPadding, 0, defaultPadding, 0);
        int defaultRightPadding = getResources()
                .getDimensionPixelSize(R.dimen.forward_head_button_padding_right);
        ((LinearLayout) findViewById(R.id.head_linear_button)).setPadding(0, 0,
                defaultRightPadding, 0);
        headTextNum.setVisibility(View.VISIBLE);
        headTextNum.setTextSize(14);
        headTextNum.setOnClickListener(this);

        if (pickType == 1) {
            headTextNum.setText(R.string.weibo_refresh);
            setTitle(R.string.weibo_at_friend);
        } else if (pickType == 2) {
            headTextNum.setText(R.string.private_next_step);
            // The title is formatted with the selected count, starting at 0. The next button stays
            // disabled until a friend is checked.
            setTitle(getString(R.string.private_title, 0));
            setNextButtonEnabled(false);
        }

    }

    private void setUpViews() {
        listContainer = findViewById(R.id.listContainer);
        searchEmpty = findViewById(R.id.search_empty);
        waitingContainer = findViewById(R.id.waiting_container);
        searchEditText = (EditTextAdapter) findViewById(R.id.custom_search_content);
        searchEditText.setHint(R.string.private_im_input_hint_text);
        searchDeleteButton = (ImageView) findViewById(R.id.custom_search_delete);
        searchDeleteButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listview);
        alphabetIndexBar = (AlphabetIndexBar) findViewById(R.id.alphabet_index_bar);
        indexText = (TextView) findViewById(R.id.index_text);
        // The index bar gets the list to move and the overlay text view to show. Letter handling
        // lives in AlphabetIndexBar.
        alphabetIndexBar.setListView(listView);
        alphabetIndexBar.setTextView(indexText);
        searchEditText.addTextChangedListener(searchTextWatcher);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row holder comes from the view tag. The friend is looked up by tapped
                // position through the adapter, which may be showing a filtered list.
                GuysPickAdapter.MyViewHolder holder = (GuysPickAdapter.MyViewHolder) view.getTag();
                AppUserFriends friend = adapter.getFriend(position);
                // Mode 1 is a single pick: the friend is recorded and finish returns it at once.
                if (pickType == 1) {
                    selectedFriends.add(friend);
                    hasSelected = true;
                    GuysPickActivity.this.finish();
                } else {
                    // A tap toggles the mark kept on the friend object itself, and swaps the
                    // checkbox drawable to match.
                    if (friend.isMarked()) {
                        if (nightMode) {
                            holder.checkBox.setBackgroundResource(R.drawable.logon_btn_unchecked_normal_icon_black);
                        } else {
                            holder.checkBox.setBackgroundResource(R.drawable.logon_btn_unchecked_normal_icon);
                        }
                        friend.setMarked(false);
                        selectedFriends.remove(friend);
                        // Boxing the position makes remove(Object) drop the value rather than call
                        // remove(int) on an index. For example, position 3 removes the entry 3,
                        // not the element at index 3.
                        selectedPositions.remove(new Integer(position));
                    } else {
                        // With ten already selected, an eleventh tap only shows a toast, and
                        // nothing is marked or added.
                        if (selectedFriends.size() >= 10) {
                            ToastUtils.showToast(GuysPickActivity.this, R.string.private_limit_ten);
                            return;
                        }
                        holder.checkBox.setBackgroundResource(R.drawable.logon_btn_checked_icon);
                        friend.setMarked(true);
                        selectedFriends.add(friend);
                        selectedPositions.add(new Integer(position));
                    }

                    // The next button is enabled exactly when at least one friend is checked.
                    // After checking three friends the title is formatted with 3.
                    if (selectedFriends.size() > 0) {
                        setNextButtonEnabled(true);
                    } else {
                        setNextButtonEnabled(false);
                    }
                    setTitle(getString(R.string.private_title,
                            selectedFriends.size()));
                }
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Touching the list drops search focus and hides the keyboard. Returning false
                // lets the touch still scroll the list and produce clicks.
                if (searchEditText.isFocused()) {
                    searchEditText.clearFocus();

                    hideSoftInput(searchEditText);

                }
                return false;
            }
        });
    }

    private void setNextButtonEnabled(boolean hasSelected) {
        if (hasSelected) {
            headTextNum.setEnabled(true);
        } else {
            headTextNum.setEnabled(false);
        }
    }

    /**
     * Annotates and sorts friends on a background thread in buildSortedList, then installs a new
     * adapter on the UI thread in onSortFinished.
     */
    private class SortDataTask
            extends
            AsyncTask<ArrayList<AppUserFriends>, Integer, Integer> {

        @Override
        protected Integer doInBackground(ArrayList<AppUserFriends>... data) {
            return buildSortedList(data);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onSortFinished(result);
        }

        /**
         * Only data[0] is read, and it refills the activity's friends field in place. Each friend
         * gets its group name from the pinyin initial and its note from the full pinyin of the
         * display name. The search uses that note for matching. The return value is always null.
         */
        protected Integer buildSortedList(ArrayList<AppUserFriends>[] data) {

            if (data != null) {
                if (friends == null) {
                    friends = new ArrayList<AppUserFriends>();
                } else {
                    friends.clear();
                }
                AppUserFriends friend;
                for (int j = 0; j < data[0].size(); j++) {
                    friend = data[0].get(j);

                    friend.setGroupName(ChinesePinyinUtils.toPinyinInitial(
                            GuysPickActivity.this, friend.getDisplayName()));
                    friend.setNote(ChinesePinyinUtils.toPinyin(
                            GuysPickActivity.this, friend.getDisplayName()));
                    friends.add(friend);
                }

                sortFriends(friends);
            }
            return null;
        }

        protected void onSortFinished(Integer result) {
            // sort finished , notify dataSet change
            adapter = new GuysPickAdapter(GuysPickActivity.this, friends,
                    pickType);
            listView.setAdapter(adapter);
            waitingContainer.setVisibility(View.GONE);
        }
    }

    private void sortFriends(List<AppUserFriends> friends) {
        // The comparator passes f2 before f1, so the order is the reverse of what comparePinyin
        // gives.
        Comparator<AppUserFriends> comparator = new Comparator<AppUserFriends>() {

            @Override
            public int compare(AppUserFriends f1, AppUserFriends f2) {
                int result = ChinesePinyinUtils.comparePinyin(
                        GuysPickActivity.this, f2.getDisplayName(),
                        f1.getDisplayName());
                return result;
            }
        };
        // Collections.sort throws IllegalArgumentException when a comparator breaks its contract.
        // That exception is caught and printed here, and the list may be left partly reordered.
        try {
            Collections.sort(friends, comparator);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    private BaseTransListener transListener = new BaseTransListener() {
        @Override
        public void onErrorResult(int transId, int opt, ErrDescrip error) {
            ToastUtils.showToast(GuysPickActivity.this, R.string.user_list_fail);
            waitingContainer.setVisibility(View.GONE);
            searchEmpty.setVisibility(View.VISIBLE);
        }

        @Override
        public void onResult(int transId, int opt, Object result) {
            switch (opt) {
                // Only opt 4102 is handled. A result that is not a List only hides the waiting
                // view and keeps the current list. A List is cast to ArrayList and shown without
                // pinyin annotation or sorting.
                case 4102:
                    if (result != null && result instanceof List) {
                        friends = (ArrayList<AppUserFriends>) result;
                        adapter = new GuysPickAdapter(GuysPickActivity.this,
                                friends, pickType);
                        listView.setAdapter(adapter);
                    }
                    waitingContainer.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }

    };

    TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Typing does nothing until both the list and the adapter exist. The delete button is
            // not updated before then either.
            if (friends != null && adapter != null) {
                // The key is trimmed and lowercased, so input that is only whitespace counts as
                // empty and restores the full list.
                String key = s.toString().trim().toLowerCase();
                if (key.length() > 0) {
                    searchDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    searchDeleteButton.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(key)) {
                    listContainer.setVisibility(View.VISIBLE);
                    adapter.setFriends(friends);
                } else {
                    List<AppUserFriends> tempFriends = new ArrayList<AppUserFriends>();
                    for (AppUserFriends friend : friends) {
                        // Mode 2 matches the key against the display name and other modes against
                        // the screen name. Both also match against the note.
                        if (pickType == 2) {
                            if (ChinesePinyinUtils.isPinyinMatch(key,
                                    friend.getDisplayName(), friend.getNote())) {
                                tempFriends.add(friend);
                            }
                        } else {
                            if (ChinesePinyinUtils.isPinyinMatch(key,
                                    friend.getScreenName(), friend.getNote())) {
                                tempFriends.add(friend);
                            }
                        }
                    }
                    adapter.setFriends(tempFriends);
                    // When nothing matches, the whole list container is hidden, and it is shown
                    // again as soon as a match exists.
                    if (tempFriends.size() == 0) {
                        listContainer.setVisibility(View.GONE);
                    } else {
                        listContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    SocialCallback socialCallback = new SocialCallback() {
        @Override
        public void onFriendFollowListLoaded(int requestId, int count,
                List<AppUserFriendFollowInfo> result) {
            // Replies for any other request id are ignored. Entries are converted and then sorted
            // on THREAD_POOL_EXECUTOR, so the task does not wait behind other serially run
            // AsyncTasks.
            if (requestId == pendingRequestId) {
                ArrayList<AppUserFriends> friends = new ArrayList<AppUserFriends>();
                for (AppUserFriendFollowInfo entry : result) {
                    friends.add(new AppUserFriends(entry));
                }
                new SortDataTask()
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, friends);
            }
        }

        @Override
        public void onFriendFollowListFailed(int requestId, int error, String info) {
            if (requestId == pendingRequestId) {
                ToastUtils.showToast(GuysPickActivity.this, R.string.user_list_fail);
                waitingContainer.setVisibility(View.GONE);
                searchEmpty.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_text_num) {
            // In mode 1 the header button refreshes. It shows the waiting view and fetches again
            // with true as the second argument, where the first fetch passed false.
            if (pickType == 1) {
                searchEmpty.setVisibility(View.GONE);
                waitingContainer.setVisibility(View.VISIBLE);
                if (weiboType == 3) {
                    SinaService.getInstance().getFriends(REQUEST_COUNT,
                            true, transListener);
                } else if (weiboType == 2) {
                    QqService.getInstance().getFriends(REQUEST_COUNT, true,
                            transListener);
                }
            } else if (pickType == 2) {
                // The selection size is checked once more, then the selection, text and share
                // payload go to SocialShareActivity. This finish sets no result because the mode
                // is 2.
                if (selectedFriends.size() > 10) {
                    ToastUtils.showToast(GuysPickActivity.this, R.string.private_limit_ten);
                    return;
                }
                SocialShareActivity.startForFriends(this, selectedFriends,
                        extraText, article, subscribe, fromSource);
                finish();
            }
        } else if (v.getId() == R.id.custom_search_delete) {
            // Clearing the text fires the watcher, which restores the full list and hides the
            // delete button.
            searchEditText.setText("");
        }

    }

}
