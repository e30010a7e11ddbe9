/*
 * Shows a catalogue list that starts as a sectioned home page and drills down into single paged
 * lists, with a back history and a search box. Every request goes through requestData to the
 * shared TaskManager, and its id is kept in pageData. SearchDataListener drops any answer whose id
 * is no longer there, so clearing pageData discards stale answers. The home answer feeds
 * showFirstPage, which sends one page request per section. Page answers go to handleResult, which
 * branches on listMode (1 for sectioned home, 2 for a single list) and appendMode.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.base.config.AppSettings;
import com.netease.framework.ActivityEx;
import com.netease.image.DisplayUtils;
import com.netease.image.ImageCache;
import com.netease.pris.AccountObserver;
import com.netease.pris.R;
import com.netease.pris.TaskManager;
import com.netease.pris.activity.adapter.ItemListAdapter;
import com.netease.pris.activity.adapter.SectionListAdapter;
import com.netease.pris.activity.view.HistoryEntry;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.ATOMLink;
import com.netease.pris.stat.StatLogger;
import com.netease.pris.protocol.PRISDocument;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Stack;

public class MallListActivity extends ActivityEx {
    private RelativeLayout searchLayout;
    AutoCompleteTextView searchInput;
    private ImageView searchDeleteButton;
    ImageView searchGoButton;
    private int imageCacheId;
    /**
     * Pending requests, mapping each id returned by requestData to the key or label it was made
     * for. An answer is handled only while its id is still a key here, and each handled answer
     * removes it.
     */
    HashMap pageData;
    InputMethodManager inputMethodManager;
    public static final int MODE_HOME = 0;
    public static final int MODE_SEARCH = 1;
    public static final int REQUEST_SEARCH = 4097;
    View footerView;
    /**
     * Set by the scroll listener before loadNextPage and cleared only when a single-list answer is
     * handled, so at most one next-page request runs at a time.
     */
    boolean loadingMore = false;
    /**
     * MODE_SEARCH here means the next single-list answer is appended to the current list rather
     * than replacing it; handleResult sets it back to MODE_HOME after appending.
     */
    int appendMode = 0;
    /**
     * 1 (MODE_SEARCH) while the sectioned home page is shown, 2 while a single page list is shown;
     * handleResult and the scroll listener branch on it.
     */
    int listMode = 0;
    /**
     * First visible row to restore when a single list is rebuilt; set from a popped HistoryEntry
     * on back and reset to 0 on forward navigation.
     */
    int scrollPosition = 0;
    /**
     * Key stored in pageData and backStack for the home page; onKeyDown compares popped keys with
     * it to choose between a home request and a page request.
     */
    private String homeKey = "server";
    String currentKey = null;
    /**
     * Link of the following page of the current single list, or null when there is none or the
     * server repeated the previous one.
     */
    String nextPage = null;
    /**
     * Search link taken from the last answer; the go button does nothing while it is empty.
     */
    String searchQuery = null;
    /**
     * History of HistoryEntry items, pushed on item clicks and popped by the back key.
     */
    Stack backStack = null;
    public Context context = null;
    ListView listView = null;
    SectionListAdapter sectionAdapter = null;
    ItemListAdapter itemAdapter;
    private TextWatcher searchWatcher = new SearchTextWatcher(this);
    View.OnClickListener searchClickListener = new SearchClickListener(this);

    private ProgressBar headProgress;
    private TextView headNumText;
    private LinearLayout footProgressLayout;
    private ProgressBar footProgress;
    private int requestResult = 0;

    private TextView footText;

    /**
     * Maps a type code to a TaskManager call and returns that call's id, which callers use as the
     * pageData key. Types 302 and 303 cast obj to ATOMEntry, 304 uses key as the page link, and an
     * unknown type returns 0 without sending anything.
     */
    final int requestData(int type, Object obj, String key, String queryString) {
        switch (type) {
        case 2:
            requestResult = TaskManager.getInstance().requestHome();
            break;
        case 302:
            requestResult = TaskManager.getInstance().requestItem((ATOMEntry) obj);
            break;
        case 303:
            requestResult = TaskManager.getInstance().requestItemAppend((ATOMEntry) obj);
            break;
        case 304:
            requestResult = TaskManager.getInstance().requestPage(key);
            break;
        default:
            requestResult = 0;
            break;
        }

        return requestResult;
    }

    /**
     * Applies a page answer by request id. In mode 1 the id picks the section adapter named
     * "data"+id that showFirstPage created; in mode 2 the answer either appends to or replaces the
     * single list. An id not in pageData is ignored. A NullPointerException from a missing part of
     * the answer is caught and logged, ending the handling at that point.
     */
    private void handleResult(int msgId, PRISDocument res) {
        try {
            switch (listMode) {
            case MODE_SEARCH:

                if (pageData.containsKey(msgId)) {
                    sectionAdapter.getAdapter("title" + msgId, 0);
                    ListAdapter lis = sectionAdapter.getAdapter("data" + msgId, 0);
                    if (lis != null && lis instanceof ItemListAdapter) {
                        ItemListAdapter adp = (ItemListAdapter) lis;
                        adp.setItems(res.entries);
                    }
                    pageData.remove(msgId);
                    // Example: with three sections pending, only the third answer empties
                    // pageData, and only then does the header leave its loading state.
                    if (pageData.size() == 0) {
                        showHeadText();
                    }

                }
                break;
            case 2:
                if (pageData.containsKey(msgId)) {
                    pageData.remove(msgId);
                    updateSearchVisibility(res);
                    showHeadText();
                    // Set by loadNextPage: the new entries go below the current ones and the
                    // loading footer is taken away.
                    if (MODE_SEARCH == appendMode) {
                        itemAdapter.appendItems(res.entries);
                        appendMode = MODE_HOME;
                        setFootLoadingVisible(false);
                        listView.removeFooterView(footerView);
                    } else {
                        // Otherwise this is a fresh page: the section adapter is emptied and the
                        // item adapter is reset and refilled with only this answer's entries.
                        sectionAdapter.clear();
                        sectionAdapter.addAdapter("", itemAdapter);
                        sectionAdapter.getAdapter("", 0);
                        itemAdapter.reset();
                        itemAdapter.clear();
                        itemAdapter.setItems(res.entries);
                        listView.setSelection(scrollPosition);
                        // Adding the footer before setAdapter and removing it right after makes
                        // ListView wrap the adapter, so loadNextPage can add the footer again
                        // later; no footer is left showing.
                        listView.addFooterView(footerView);
                        listView.setAdapter(itemAdapter);
                        listView.removeFooterView(footerView);
                    }
                    // Stores the new next-page link, then lets the scroll listener request it
                    // again.
                    updateNextPage(res);
                    loadingMore = false;
                }

                break;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MallListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Keeps the answer's next link unless it equals the one just used. Example: after loading page
     * link A, an answer whose next link is again A leaves nextPage null, so scrolling stops
     * instead of requesting A forever. A missing or empty link also leaves null.
     */
    private void updateNextPage(PRISDocument rst) {
        String lastNextPage = nextPage;
        nextPage = null;
        if (rst.feedMetadata != null) {
            String next = rst.feedMetadata.getLinkHref(ATOMLink.ATOMLinkType.EPageNext);
            if (!TextUtils.isEmpty(next)) {
                if (next.equals(lastNextPage)) {
                    nextPage = null;
                } else {
                    nextPage = next;
                }
            }
        }
    }

    /**
     * Assumes rst.feedMetadata is non-null. Both callers catch the resulting NullPointerException. The
     * search bar shows only when the response carries a search link.
     */
    private void updateSearchVisibility(PRISDocument rst) {
        searchQuery = rst.feedMetadata.getLinkHref(ATOMLink.ATOMLinkType.ESearch);
        if (TextUtils.isEmpty(searchQuery)) {
            searchLayout.setVisibility(View.GONE);
        } else {
            searchLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Showing sets the spinner and the downloading text. Hiding only hides the outer layout, so
     * the spinner and text keep their last state for the next show.
     */
    private void setFootLoadingVisible(boolean isVisible) {
        if (isVisible) {
            footProgressLayout.setVisibility(View.VISIBLE);
            footProgress.setVisibility(View.VISIBLE);
            footText.setText(R.string.article_downloading);
        } else {
            footProgressLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the sectioned list: one header and one adapter per item with an alternate link, each
     * filled later by its own page request. This empties rst.entries. Items without a link are
     * skipped. An empty list leaves a cleared list and no requests.
     */
    private void showFirstPage(PRISDocument rst) {
        try {
            sectionAdapter.clear();

            // Same footer step as in handleResult, so the sectioned adapter is wrapped and a
            // footer can be added later.
            listView.addFooterView(footerView);
            listView.setAdapter(sectionAdapter);
            listView.removeFooterView(footerView);

            updateSearchVisibility(rst);

            View vg;
            TextView title;
            LinkedList neAtoms = rst.entries;
            if (null == neAtoms || neAtoms.isEmpty()) {
                return;
            }
            // The header spinner stays until handleResult has received every section requested
            // below.
            showHeadProgress();
            do {
                ATOMEntry res = (ATOMEntry) neAtoms.removeFirst();

                String link = res.getLinkUrl(ATOMLink.ATOMLinkType.EAlernate);
                String linkName = res.getTitle();
                if (link != null && link.length() > 0) {
                    // The returned id keys pageData and also names the header "title"+id and the
                    // adapter "data"+id; this is how handleResult finds the section for an answer.
                    int requestId = requestData(304, null, link, null);
                    pageData.put(requestId, linkName);

                    LayoutInflater inflater = getLayoutInflater();
                    vg = inflater.inflate(
                            R.layout.custom_separate_view, null, false);
                    title = (TextView) vg.findViewById(R.id.custom_separate_text);
                    title.setText(linkName);

                    // Each section gets its own adapter with the same layout and column mapping as
                    // itemAdapter.
                    ItemListAdapter listAdpter = new ItemListAdapter(this,
                            2, R.layout.ui_listview_item,
                            new String[] { "icon", "mark", "title", "content",
                                    "ratingbar", "button", "subs" },
                            new int[] { R.id.image, R.id.image_mark, R.id.title,
                                    R.id.content, R.id.item_rating,
                                    R.id.button_oprate, R.id.item_subs });

                    sectionAdapter.addHeader("title" + requestId, vg);
                    sectionAdapter.addAdapter("data" + requestId, listAdpter);
                }
            } while (!neAtoms.isEmpty());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView. The footer is added here, before any adapter is set, and
     * initAdapters removes it after setting the adapter, so the list can take footers later.
     */
    private void initViews() {
        headProgress = (ProgressBar) findViewById(R.id.head_progress);
        headNumText = (TextView) findViewById(R.id.head_text_num);
        listView = (ListView) findViewById(R.id.listview);
        listView.setDivider(null);
        listView.setDividerHeight(0);

        footerView = LayoutInflater.from(this).inflate(R.layout.foot_loading,
                null);
        listView.addFooterView(footerView);
        footProgressLayout = (LinearLayout) footerView
                .findViewById(R.id.foot_linear_progress);
        footProgress = (ProgressBar) footerView.findViewById(R.id.foot_progress);
        footText = (TextView) footerView.findViewById(R.id.foot_text);

        searchLayout = (RelativeLayout) findViewById(R.id.id_custom_search);
        searchInput = (AutoCompleteTextView) findViewById(R.id.custom_search_content);
        searchDeleteButton = (ImageView) findViewById(R.id.custom_search_delete);
        searchGoButton = (ImageView) findViewById(R.id.custom_search_go);

    }

    /**
     * itemAdapter's row buttons share searchClickListener, whose default branch handles them by
     * the view's tag. The go button starts disabled until SearchTextWatcher sees text. A
     * NullPointerException from a missing view is caught and logged, leaving the remaining
     * listeners unbound.
     */
    private void bindListeners() {
        try {
            if (headNumText != null) {
                headNumText.setOnClickListener(searchClickListener);
            }

            if (itemAdapter != null) {
                itemAdapter.setOnButtonClickListener(searchClickListener);
            }

            if (listView != null) {
                listView.setOnItemClickListener(itemClickListener);
                listView.setOnScrollListener(scrollListener);
            }

            searchInput.addTextChangedListener(searchWatcher);
            searchInput.setHint(R.string.search_tishi);
            searchDeleteButton.setOnClickListener(searchClickListener);
            searchGoButton.setOnClickListener(searchClickListener);
            searchGoButton.setClickable(false);
            searchGoButton.setEnabled(false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs listView from initViews. The single-list adapter is created once and reused for every
     * single page, and it gets the image cache id read in onCreate.
     */
    private void initAdapters() {
        sectionAdapter = new SectionListAdapter();
        itemAdapter = new ItemListAdapter(this, 2,
                R.layout.ui_listview_item, new String[] { "icon", "mark",
                        "title", "content", "ratingbar", "button", "subs" },
                new int[] { R.id.image, R.id.image_mark, R.id.title,
                        R.id.content, R.id.item_rating, R.id.button_oprate,
                        R.id.item_subs });

        itemAdapter.setImageCacheId(imageCacheId);
        listView.setAdapter(sectionAdapter);
        listView.removeFooterView(footerView);
    }

    /**
     * Marks the next answer as an append, records its id in pageData and shows both spinners.
     * Nothing happens when nextPage is null; callers set loadingMore before calling.
     */
    final void loadNextPage() {
        if (nextPage != null) {
            appendMode = MODE_SEARCH;
            int requestId = requestData(304, null, nextPage, null);
            pageData.put(requestId, nextPage);
            listView.addFooterView(footerView);
            showHeadProgress();
            setFootLoadingVisible(true);
        }
    }

    /**
     * Field initializers run in textual order at construction, so these listeners exist before
     * onCreate binds and registers them, even though they are declared below the methods.
     */
    private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
    AbsListView.OnScrollListener scrollListener = new ListScrollListener(this);
    AccountObserver dataListener = new SearchDataListener(this);

    /**
     * Uses context, so it must run after onCreate assigns it. The padding is 8 dp converted to
     * pixels for the current screen.
     */
    public void updateHeader() {
        setTitle(R.string.menu_center);
        headNumText.setBackgroundResource(R.drawable.tab_back_selector);
        headNumText.setText(getString(R.string.custom_home));

        int padding = DisplayUtils.dipToPx(context, 8.0F);
        LinearLayout HeadLinearLayout = (LinearLayout) findViewById(R.id.head_linear_button);
        HeadLinearLayout.setPadding(0, 0, padding, 0);
    }

    /**
     * showHeadProgress and showHeadText toggle the same pair, so the spinner and the home button
     * text are never both visible.
     */
    public void showHeadProgress() {
        headNumText.setVisibility(View.GONE);
        headProgress.setVisibility(View.VISIBLE);
    }

    public void showHeadText() {
        headNumText.setVisibility(View.VISIBLE);
        headProgress.setVisibility(View.GONE);
    }

    /**
     * Puts the query returned by the search screen back in the box with the cursor at its end; a
     * null query puts the cursor at 0. Other request codes and cancelled results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        switch (requestCode) {
        case REQUEST_SEARCH:
            if (Activity.RESULT_OK == resultCode) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String query = extras
                                .getString("extra_query");
                        searchInput.setText(query);
                        searchInput.setSelection(query == null ? 0 : query
                                .length());
                    }
                }
            }
            break;
        }
    }

    /**
     * Order matters here: the content view must be set before initViews, pageData must exist
     * before any request is recorded, and the observer is registered before the home request is
     * sent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_mailllistview);
        context = this;
        pageData = new HashMap();
        backStack = new Stack();
        // Starts in sectioned-home mode with no append pending.
        listMode = MODE_SEARCH;
        appendMode = MODE_HOME;
        imageCacheId = AppSettings.getImageCacheId();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        TaskManager.getInstance().addObserver(dataListener);
        initViews();
        initAdapters();
        bindListeners();
        updateHeader();
        currentKey = homeKey;

        // The home request id is recorded so that onLoadHome accepts only this answer.
        int requestId = requestData(2, null, null, null);
        pageData.put(requestId, homeKey);
        showHeadProgress();

    }

    /**
     * Unregisters the observer so no answers arrive after destruction, releases this screen's
     * image cache slot, and empties the collections and adapters before dropping view references.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        TaskManager.getInstance().removeObserver(dataListener);
        ImageCache.getInstance().release(imageCacheId);
        if (headProgress != null) {
            headProgress.setVisibility(View.GONE);
        }

        if (footProgress != null) {
            footProgress.setVisibility(View.GONE);
        }

        if (backStack != null) {
            backStack.clear();
        }

        if (pageData != null) {
            pageData.clear();
        }

        if (itemAdapter != null) {
            itemAdapter.release();
        }

        if (sectionAdapter != null) {
            sectionAdapter.clear();
        }

        if (searchClickListener != null) {
            searchClickListener = null;
        }

        if (scrollListener != null) {
            scrollListener = null;
        }

        if (itemClickListener != null) {
            itemClickListener = null;
        }

        if (listView != null) {
            listView = null;
        }

        nextPage = null;
        currentKey = null;
        footerView = null;
        footProgressLayout = null;
        footProgress = null;
        footText = null;

        context = null;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Back with history reloads the saved page instead of leaving the screen. Clearing
        // pageData first makes any answers still pending for the page being left be ignored.
        case KeyEvent.KEYCODE_BACK:
            if (backStack.empty() == false) {
                HistoryEntry item = (HistoryEntry) backStack.pop();
                String lastKey = item.key;
                // Read by handleResult's setSelection when the single list is rebuilt; the
                // sectioned home path does not read it.
                scrollPosition = item.position;
                if (lastKey != null) {
                    pageData.clear();
                    nextPage = null;

                    int requestId = -1;
                    // Example: after home, then page A, then page B, the stack holds home then A.
                    // The first back reloads A in mode 2, and the second reloads home in mode 1.
                    if (lastKey.equals(homeKey)) {
                        listMode = MODE_SEARCH;
                        requestId = requestData(2, null, null, null);
                    } else {
                        listMode = 2;
                        requestId = requestData(304, null, lastKey, null);
                        // Logs the popped entry's label, which is the title of the item that was
                        // clicked to leave that page.
                        StatLogger.logEvent(getActivityContext(), 1699, item.label);
                    }
                    pageData.put(requestId, lastKey);

                    showHeadProgress();
                    setFootLoadingVisible(false);
                    appendMode = MODE_HOME;
                    currentKey = lastKey;
                    // Consumes the key; with an empty stack or a null key the default back
                    // handling runs.
                    return true;
                }
            }
            break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The go button is enabled only while the search box holds text.
     */
    static class SearchTextWatcher implements TextWatcher {
        private final MallListActivity activity;

        SearchTextWatcher(MallListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimmed, so a box holding only spaces keeps the button disabled.
            boolean hasText = s.toString().trim().length() > 0;
            activity.searchGoButton.setClickable(hasText);
            activity.searchGoButton.setEnabled(hasText);
        }
    }

    /**
     * The header button goes back to the home page, the delete button clears the search box, the
     * go button searches through the page's search link, and an item's button subscribes it.
     */
    static class SearchClickListener implements View.OnClickListener {
        private final MallListActivity activity;

        SearchClickListener(MallListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // Home button: drops all history and pending requests and reloads the sectioned home
            // from the top.
            case R.id.head_text_num:
                activity.backStack.clear();
                activity.pageData.clear();
                activity.nextPage = null;
                activity.scrollPosition = 0;
                activity.listMode = MODE_SEARCH;
                activity.appendMode = MODE_HOME;
                activity.currentKey = activity.homeKey;
                activity.pageData.put(activity.requestData(2, null, null, null), activity.homeKey);
                activity.showHeadProgress();
                break;
            case R.id.custom_search_delete:
                activity.searchInput.setText("");
                break;
            case R.id.custom_search_go: {
                // Needs both a non-blank query and a search link from the last answer; otherwise
                // the click does nothing.
                String query = activity.searchInput.getText().toString().trim();
                if (query.length() == 0 || TextUtils.isEmpty(activity.searchQuery)) {
                    break;
                }
                activity.inputMethodManager.hideSoftInputFromWindow(activity.searchInput.getWindowToken(), 0);
                Intent intent = new Intent(activity, CustomListViewActivity.class);
                intent.putExtra(CustomListViewActivity.searchHrefExtra, activity.searchQuery);
                intent.putExtra(CustomListViewActivity.customTitleExtra, query);
                // The query comes back through onActivityResult under REQUEST_SEARCH.
                activity.startActivityForResult(intent, REQUEST_SEARCH);
                break;
            }
            default:
                // Row buttons carry their item as the tag; the id of this item request is not
                // recorded in pageData.
                if (v.getTag() instanceof AtomItem) {
                    activity.requestData(302, v.getTag(), null, null);
                }
                break;
            }
        }
    }

    /**
     * An item with a link opens its page as a single list; the page left is kept on the back
     * stack with its scroll position.
     */
    static class ItemClickListener implements AdapterView.OnItemClickListener {
        private final MallListActivity activity;

        ItemClickListener(MallListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object obj = parent.getItemAtPosition(position);
            if (!(obj instanceof AtomItem)) {
                return;
            }
            AtomItem item = (AtomItem) obj;
            String link = item.getLink(PageKey.EAlernate);
            if (TextUtils.isEmpty(link)) {
                return;
            }
            // The page being left is saved with its key, its first visible row and the clicked
            // item's title, so back can return to the same spot.
            activity.backStack.push(new HistoryEntry(activity.currentKey,
                    activity.listView.getFirstVisiblePosition(), item.getTitle()));
            // Clearing pending ids makes late answers for the old page be ignored.
            activity.pageData.clear();
            activity.nextPage = null;
            activity.scrollPosition = 0;
            activity.listMode = 2;
            activity.appendMode = MODE_HOME;
            activity.currentKey = link;
            activity.pageData.put(activity.requestData(304, null, link, null), link);
            activity.showHeadProgress();
        }
    }

    /**
     * Reaching the end of a single list loads its next page once.
     */
    static class ListScrollListener implements AbsListView.OnScrollListener {
        private final MallListActivity activity;

        ListScrollListener(MallListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: rows 10 to 17 visible (firstVisibleItem 10, visibleItemCount 8) in a list
            // of 18 gives 18 >= 18, so the next page loads. loadingMore then blocks further calls
            // until handleResult clears it. Only single lists in mode 2 page this way.
            if (activity.listMode == 2 && !activity.loadingMore && activity.nextPage != null
                    && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                activity.loadingMore = true;
                activity.loadNextPage();
            }
        }
    }

    /**
     * The home answer builds the sectioned list; page answers go to handleResult by request id.
     */
    static class SearchDataListener extends AccountObserver {
        private final MallListActivity activity;

        SearchDataListener(MallListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLoadHome(int taskId, ProtocolResult result) {
            // remove returns null for an id that is not pending, so answers from requests
            // abandoned by navigation are dropped.
            if (activity.pageData == null || activity.pageData.remove(taskId) == null) {
                return;
            }
            activity.showHeadText();
            // A null answer only restores the header.
            if (result != null) {
                activity.showFirstPage(result);
            }
        }

        @Override
        public void onLoadPage(int taskId, ProtocolResult result) {
            if (activity.pageData == null) {
                return;
            }
            // A failed page drops its id and restores the header text, even if other section
            // requests are still pending.
            if (result == null) {
                activity.pageData.remove(taskId);
                activity.showHeadText();
                return;
            }
            // handleResult does the pending-id check itself.
            activity.handleResult(taskId, result);
        }
    }
}
