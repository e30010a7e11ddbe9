package com.netease.social.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.activity.util.ActivityUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.framework.ActivityEx;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.SynchronizeLocalBookToCloudActivity;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppUploadBookInfo;
import com.netease.pris.social.data.BookInfo;
import com.netease.pris.social.data.BookRelateInfo;
import com.netease.pris.util.PhoneUtil;
import com.netease.service.pris.PRISService;
import com.netease.social.activity.adapter.PublicBookItemViewHolder;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Paged list of the books published by one user. The list is the viewer's own when the uid matches
 * the signed-in account, and then it adds a sync button and a tip.
 */
public class PublicBookListActivity extends ActivityEx
{
    public static String EXTRA_UID = "extra_uid";
    public static String EXTRA_COUNT = "extra_count";

    /**
     * Only a response whose id matches the latest request is handled. Starting a new request drops
     * the results of the older one.
     */
    private int pendingRequestId;
    private TextView syncButton;

    private boolean isOwnList;

    private LinearLayout contentLayout;
    private LinearLayout tipLayout;
    private View loadMoreView;
    private ProgressBar loadMoreProgress;
    private TextView loadMoreText;
    /**
     * Cursor for the next page. Null or empty means there are no more pages to fetch.
     */
    private String nextPageKey;
    private boolean isLoading = false;
    private int lastVisibleItem = 0;
    private String uid = null;

    private PublicBookListAdapter adapter;

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
    {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount)
        {
            // This count includes the footer row. For example, first 5 plus 6 visible gives 11
            // against an adapter with 10 books, so the last book is on screen.
            lastVisibleItem = firstVisibleItem + visibleItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            {
                // The next page is fetched only once scrolling stops at the end of the books and
                // no fetch is running.
                if (!isLoading && lastVisibleItem >= adapter.getCount())
                {
                    if (nextPageKey == null || TextUtils.isEmpty(nextPageKey))
                    {
                        return;
                    }
                    // Offline, the footer shows a no-network notice instead of a request.
                    // isLoading stays false, so the next scroll to the end tries again.
                    if (!PhoneUtil.isNetConnected(PublicBookListActivity.this))
                    {
                        isLoading = false;
                        showNoNetworkFooter();
                        return;
                    }
                    showLoadMore(true);
                    // Set before the request goes out, so repeated scroll stops do not start
                    // duplicate fetches.
                    isLoading = true;
                    pendingRequestId = SocialService.fetchBookDetail(nextPageKey);
                }
            }
        }

    };

    public static void start(Context context, String uid, int count)
    {
        Intent intent = new Intent(context, PublicBookListActivity.class);
        intent.putExtra(EXTRA_UID, uid);
        intent.putExtra(EXTRA_COUNT, count);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setThemeEnabled(true);
        uid = getIntent().getStringExtra(EXTRA_UID);
        Bundle bundle = getIntent().getExtras();
        // A missing count reads as 0 in the title.
        int count = bundle.getInt(EXTRA_COUNT);
        // With an empty uid, no layout is set and nothing is requested.
        if (!TextUtils.isEmpty(uid))
        {
            setContentView(R.layout.social_public_book_list_layout);
            String myUid = PRISService.getInstance().getResolvedAccount();
            if (uid.equals(myUid))
            {
                isOwnList = true;
                setTitle(getResources().getString(R.string.public_book_list_activity_title_public, count));
                syncButton = (TextView) findViewById(R.id.head_text_num);
                syncButton.setVisibility(View.VISIBLE);
                syncButton.setBackgroundDrawable(SkinManager.getInstance(this).getDrawable2(R.drawable.social_synch_to_cloud_icon_selector));
                int padding = getResources().getDimensionPixelSize(R.dimen.head_right_btn_paddingrightleft);
                syncButton.setPadding(padding, 0, padding, 0);
                syncButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        SynchronizeLocalBookToCloudActivity.start((Context) PublicBookListActivity.this);
                    }
                });
                int p = getResources().getDimensionPixelSize(R.dimen.base_activity_head_linear_button_padding);
                LinearLayout layout = (LinearLayout) findViewById(R.id.head_linear_button);
                layout.setPadding(0, 0, p, 0);
            }
            else
            {
                isOwnList = false;
                setTitle(getResources().getString(R.string.public_book_list_activity_title_share, count));
            }
            // The views and the adapter must exist before the callback is registered and the first
            // fetch starts, because the result handlers use both.
            setUpViews();
            SocialService.getInstance().addCallback(socialCallback);
            showLoadingDialog();
            // Sent after addCallback, so the result cannot arrive unheard.
            pendingRequestId = SocialService.fetchBook(uid);
        }
    }

    @Override
    public void onSkinChanged()
    {
        setThemeEnabled(true);
        super.onSkinChanged();
        if (syncButton != null)
        {
            syncButton.setBackgroundDrawable(SkinManager.getInstance(this).getDrawable2(R.drawable.social_synch_to_cloud_icon_selector));
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();
        if (adapter != null)
        {
            // Visible rows are rebound each time the screen comes back to the front.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        SocialService.getInstance().removeCallback(socialCallback);
        socialCallback = null;
    }

    private SocialCallback socialCallback = new SocialCallback()
    {


        @Override
        public void onUploadResult(int requestId, boolean isLoadMore, AppUploadBookInfo uploadBookInfo)
        {
            if (requestId == pendingRequestId)
            {
                isLoading = false;
                dismissLoadingDialog();
                showLoadMore(false);
                // A null result keeps the current rows and cursor. Only the empty or non-empty
                // view is updated.
                if (uploadBookInfo != null)
                {
                    // Every response replaces the cursor. A null or empty cursor ends paging.
                    nextPageKey = uploadBookInfo.getNextCursor();
                    if (isLoadMore)
                    {
                        adapter.appendBooks(uploadBookInfo.getBookList(),uploadBookInfo.getRelateBookList());
                    }
                    else
                    {
                        adapter.replaceBooks(uploadBookInfo.getBookList(),uploadBookInfo.getRelateBookList());
                    }
                }
                // The tip layout replaces the list whenever there are no books.
                if (adapter.getCount() <= 0)
                {
                    showEmptyTip(true);
                }
                else
                {
                    showEmptyTip(false);
                }
            }
        }

        @Override
        public void onUploadFailed(int requestId, boolean isNeedNext, int resultCode,String message)
        {
            if (requestId == pendingRequestId)
            {
                isLoading = false;
                dismissLoadingDialog();
                showLoadMore(false);
                // On failure the rows already loaded stay, and the tip shows only if none were
                // loaded.
                ToastUtils.showToast(PublicBookListActivity.this, R.string.public_book_get_content_faild);
                if (adapter.getCount() <= 0)
                {
                    showEmptyTip(true);
                }
                else
                {
                    showEmptyTip(false);
                }
            }

        }


    };

    private void setUpViews()
    {
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        tipLayout = (LinearLayout) findViewById(R.id.tip_layout);
        TextView tipTextView = (TextView) findViewById(R.id.public_book_tip);
        if (isOwnList)
        {
            tipTextView.setVisibility(View.VISIBLE);
            tipTextView.setText(Html.fromHtml(getString(R.string.public_book_tip)));
        }

        ListView listView = (ListView) findViewById(R.id.public_book_list);
        listView.setOnScrollListener(scrollListener);
        // A transparent cache hint keeps the list from drawing a solid colour behind rows while
        // scrolling.
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0); // 去掉listview拉到顶或底的阴影
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // No header views are added, so the click position indexes the adapter directly.
                // The footer row's position is past the last book.
                if (i >= adapter.getCount())
                {
                    return;
                }
                BookInfo bookInfo = (BookInfo) adapter.getItem(i);
                Subscribe subscribe = bookInfo.toSubscribe();
                ActivityUtil.openSubscribe(PublicBookListActivity.this, subscribe);
            }
        });
        // The load-more view is wrapped in a frame so it can be hidden with GONE while the footer
        // itself stays attached.
        FrameLayout frameLayout = new FrameLayout(this);
        loadMoreView = LayoutInflater.from(this).inflate(R.layout.social_action_list_load_more, null, false);
        loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.foot_progress);
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.foot_text);
        frameLayout.addView(loadMoreView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The footer is added before setAdapter below, which older Android versions require.
        listView.addFooterView(frameLayout);
        showLoadMore(false);
        adapter = new PublicBookListAdapter(this);
        listView.setAdapter(adapter);

    }

    private void showEmptyTip(boolean empty)
    {
        if (empty)
        {
            contentLayout.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            contentLayout.setVisibility(View.VISIBLE);
            tipLayout.setVisibility(View.GONE);
        }
    }

    private void showLoadMore(boolean isShow)
    {
        if (isShow)
        {
            loadMoreView.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);
            loadMoreText.setText(R.string.action_list_load_more);
        }
        else
        {
            loadMoreView.setVisibility(View.GONE);
        }

    }

    private void showNoNetworkFooter()
    {
        loadMoreView.setVisibility(View.VISIBLE);
        loadMoreProgress.setVisibility(View.GONE);
        loadMoreText.setText(R.string.social_no_network_tip);
    }

    public class PublicBookListAdapter extends BaseAdapter
    {
        /**
         * Parallel lists: position i in books pairs with position i in relateInfos, so both must
         * grow together.
         */
        private ArrayList<BookInfo> books;
        private ArrayList<BookRelateInfo> relateInfos;
        private Context context;

        public PublicBookListAdapter(Context context)
        {
            super();
            this.context = context;
            books = new ArrayList<BookInfo>();
            relateInfos = new ArrayList<BookRelateInfo>();
        }

        public void replaceBooks(BookInfo[] bookList, BookRelateInfo[] relateInfos)
        {
            this.books.clear();
            this.relateInfos.clear();
            Collections.addAll(this.books, bookList);
            Collections.addAll(this.relateInfos, relateInfos);
            this.notifyDataSetChanged();
        }

        public void appendBooks(BookInfo[] bookList, BookRelateInfo[] relateInfos)
        {
            Collections.addAll(this.books, bookList);
            Collections.addAll(this.relateInfos, relateInfos);
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup)
        {
            PublicBookItemViewHolder holder;
            if (convertView == null)
            {
                holder = new PublicBookItemViewHolder(context, isOwnList);
                convertView = holder.getRootView();

            }
            else
            {
                // A recycled row must carry its PublicBookItemViewHolder as its tag.
                holder = (PublicBookItemViewHolder) convertView.getTag();
            }

            // relateInfos must be at least as long as books. A null entry is bound as not in my
            // space and not subscribed.
            BookRelateInfo bookInfo = relateInfos.get(position);
            if (bookInfo != null)
            {
                holder.bind(position, books.get(position), bookInfo.isInMySpace(), bookInfo.isSubscribed());
            }
            else
            {
                holder.bind(position, books.get(position), false, false);
            }

            return convertView;
        }

        @Override
        public int getCount()
        {
            // The row count comes from books alone.
            return books != null ? books.size() : 0;
        }

        @Override
        public Object getItem(int i)
        {
            return books != null ? books.get(i) : null;
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }
    }
}
