/*
 * Shows the signed-in user's books that have notes, fetched page by page from SocialService and
 * kept in one list that the activity and its adapter share. Each refresh request clears the list
 * and fills it with the first page. When the user stops scrolling at the last row and a next-page
 * token is held, a footer row is shown and the next page is appended. Results come back
 * asynchronously through SocialCallback and are matched to their request by id. A PRISAPI
 * broadcast lowers a book's note count and drops the book once the count reaches zero. After each
 * load the adapter re-sorts the list so the most recently annotated books come first.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.activity.util.DialogUtils;
import com.netease.framework.ActivityEx;
import com.netease.library.ui.base.view.LoadingStateContainer;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.MyAllBooks;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.base.pullrefresh.PullToRefreshBase;
import com.netease.pris.base.pullrefresh.PullToRefreshListView;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.BookInfo;
import com.netease.pris.statistic.MAStatistic;
import com.netease.service.pris.v4.BroadcastData;
import com.netease.util.ImageUtilNew;

import imageloader.core.loader.LoadCompleteCallback;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Callbacks are registered in onCreate and removed in onDestroy, so every field below is touched
 * only while the activity exists.
 */
public class MyNoteActivity extends ActivityEx
{

    /**
     * Id of the pending first-page request, or -1 when none is pending; requestRefresh sends a new
     * one only while it is -1, and the callbacks reset it before handling the reply.
     */
    private int refreshRequestId = -1;

    /**
     * Id of the pending next-page request, or -1 when none is pending; the scroll listener and
     * loadMore check it so that only one page request runs at a time.
     */
    private int loadMoreRequestId = -1;

    /**
     * Token from the last successful page; when it is empty or null the scroll listener stops
     * asking for more pages.
     */
    private String nextPageToken;

    private LoadingStateContainer loadingStateContainer;

    private PullToRefreshListView refreshListView;

    private NoteAdapter adapter;

    /**
     * The same list object is handed to the adapter through setBooks, so sorting or removals done
     * by the adapter also change this list.
     */
    private List<BookInfo> books;

    private View loadMoreFooter;

    /**
     * Adapter-position index of the lowest row on screen, kept up to date by onScroll and compared
     * with the adapter count when scrolling stops.
     */
    private int lastVisibleItem;

    /**
     * The count passed here is read back in onCreate only to build the screen title; the list
     * itself is always loaded from the server.
     */
    public static void launch(final Context context, final int noteCount)
    {
        final Intent intent = new Intent(context, MyNoteActivity.class);
        intent.putExtra("note_count", noteCount);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        books = new LinkedList<BookInfo>();

        setBackEnabled(true);

        int noteCount = 0;

        // A missing or unreadable extra falls back to 0, which selects the plain title below.
        try
        {
            final Intent intent = getIntent();
            if (intent != null)
            {
                noteCount = intent.getIntExtra("note_count", 0);
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            noteCount = 0;
        }

        // A positive count puts the number into the title, for example 12 gives the detailed title
        // string formatted with 12; zero or a negative value uses the title without a number.
        if (noteCount > 0)
        {
            setTitle(getString(R.string.my_note_title_detail, noteCount));
        }
        else
        {
            setTitle(R.string.my_note_title);
        }

        setContentView(R.layout.my_note_layout);

        loadingStateContainer = (LoadingStateContainer) findViewById(R.id.loading_state_container);
        loadingStateContainer.setLoadStateListener(loadStateListener);

        refreshListView = (PullToRefreshListView) findViewById(R.id.listView_my_note);
        // The list stays hidden until the first page arrives; the loading container covers the
        // screen until then.
        refreshListView.setVisibility(View.GONE);

        // One footer view is inflated and reused: the scroll listener adds it before asking for a
        // page, and both page callbacks remove it.
        loadMoreFooter = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.note_list_load_more, null);

        adapter = new NoteAdapter(this);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnScrollListener(scrollListener);
        refreshListView.setOnItemClickListener(itemClickListener);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {

            // Pulling up is ignored; further pages are requested only by the scroll listener.
            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView)
            {

            }

            @Override public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView)
            {
                MAStatistic.trackNoteItemRefresh();

                requestRefresh();
            }
        });

        // Both callbacks are registered before the first request is sent, so a quick reply is not
        // missed.
        SocialService.getInstance().addCallback(socialCallback);
        PRISAPI.getInstance().addCallback(broadcastCallback);

        showLoadingState();
        requestRefresh();
    }

    /**
     * Each of the three error and wait states hides the list, so the container and the list are
     * never shown together.
     */
    public void showLoadingState()
    {
        loadingStateContainer.showLoading();
        refreshListView.setVisibility(View.GONE);
    }

    public void showLoadErrorState()
    {
        loadingStateContainer.showLoadError();
        refreshListView.setVisibility(View.GONE);
    }

    public void showNoContentState()
    {
        loadingStateContainer.showNoContent();
        refreshListView.setVisibility(View.GONE);
    }

    /**
     * The only state that hides the container and shows the list.
     */
    public void showNoteList()
    {
        loadingStateContainer.hideContent();
        refreshListView.setVisibility(View.VISIBLE);
    }

    /**
     * Both retry paths do the same thing: show the spinner again and ask for the first page.
     */
    private LoadingStateContainer.LoadStateListener loadStateListener = new LoadingStateContainer.LoadStateListener()
                                        {

                                            @Override
                                            public void onRetry()
                                            {
                                                showLoadingState();
                                                requestRefresh();
                                            }

                                            @Override
                                            public void onNoNetworkRetry()
                                            {
                                                showLoadingState();
                                                requestRefresh();
                                            }
                                        };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
                                          {

                                              @Override
                                              public void onItemClick(final AdapterView<?> parent,
                                                      final View view, final int position, final long id)
                                              {

                                                  // Position 0 is treated as a non-book row, so
                                                  // position p maps to books index p - 1; for example
                                                  // position 1 opens the first book. Positions past
                                                  // the list end, such as the footer row, do nothing.
                                                  if (position >= 1 && position - 1 < books.size())
                                                  {
                                                      MAStatistic.trackNoteBookItemClick();

                                                      final BookInfo info = books.get(position - 1);

                                                      NoteDetailActivity.start(MyNoteActivity.this, info);

                                                      if (info != null)
                                                      {
                                                          MAStatistic.trackPoint("d10-1", new String[] { info.getId() });
                                                      }
                                                  }
                                              }
                                          };

    @Override
    protected void goBack()
    {
        // The statistics point is recorded before the parent class handles the back action.
        MAStatistic.trackPoint("d10-2", new String[0]);

        super.goBack();
    }

    /**
     * For a matching broadcast the payload is compared with each book id, and the first match has
     * its note count lowered by one.
     */
    PRISCallback broadcastCallback = new PRISCallback()
                                   {

                                       @Override
                                       public void onBroadcastLoaded(final int id,
                                               final BroadcastData data)
                                       {

                                           // a note of a book was deleted
                                           if (data.getType() == 33)
                                           {
                                               final String fileName = (String) data.getData();

                                               // This is the same list as the activity field, so
                                               // changes here also change what the activity holds.
                                               final List<BookInfo> books = adapter.getBooks();

                                               for (final BookInfo book : books)
                                               {
                                                   if (!book.getId().equals(fileName))
                                                   {
                                                       continue;
                                                   }

                                                   book.setBookTagCount(book.getBookTagCount() - 1);

                                                   if (book.getBookTagCount() == 0)
                                                   {
                                                       // The book is removed while the for-each loop runs,
                                                       // which is only possible because the break right
                                                       // after ends the loop before the iterator moves on.
                                                       // For example a count of 1 becomes 0 and the book is
                                                       // removed.
                                                       books.remove(book);
                                                   }

                                                   break;
                                               }

                                               // Called even when nothing matched, which just
                                               // redraws the rows unchanged.
                                               adapter.notifyDataSetChanged();

                                           }

                                       }
                                   };

    /**
     * A reply can match the refresh id, the load-more id, or neither; replies for other requests
     * of this service fall through both checks and are ignored.
     */
    SocialCallback socialCallback = new SocialCallback()
                                  {

                                      @Override
                                      public void onAllBooksLoaded(final int callbackId,
                                              final MyAllBooks allBooks)
                                      {
                                          // Clearing the id first lets a new refresh be sent while
                                          // this reply is being handled.
                                          if (callbackId == refreshRequestId)
                                          {
                                              refreshRequestId = -1;

                                              // The pull-down indicator is stopped only when the
                                              // list is on screen and actually refreshing; on the
                                              // first load the list is still hidden.
                                              if (refreshListView.getVisibility() == View.VISIBLE
                                                      && refreshListView.isRefreshing())
                                              {
                                                  refreshListView.onRefreshComplete();
                                              }

                                              // Outside the local declaration below, books still
                                              // means the activity field, so the old rows are
                                              // dropped before the new page is added.
                                              books.clear();

                                              List<BookInfo> books = allBooks.getBooks();
                                              // An empty first page shows the no-content state and
                                              // leaves the adapter's rows and the token as they
                                              // were.
                                              if (books.size() == 0)
                                              {
                                                  showNoContentState();
                                              }
                                              else
                                              {
                                                  showNoteList();

                                                  nextPageToken = allBooks.getNext();
                                                  MyNoteActivity.this.books.addAll(books);
                                                  // setBooks sorts the shared list in place, so the
                                                  // notify call after it draws the rows in sorted
                                                  // order.
                                                  adapter.setBooks(MyNoteActivity.this.books);
                                                  adapter.notifyDataSetChanged();
                                              }

                                          }

                                          // A next page is appended to the list the user already
                                          // has, and the new token replaces the old one; an empty
                                          // or null token stops further paging.
                                          if (callbackId == loadMoreRequestId)
                                          {
                                              loadMoreRequestId = -1;
                                              nextPageToken = allBooks.getNext();

                                              final ListView listView = refreshListView.getRefreshableView();
                                              // The footer was added by the scroll listener just
                                              // before the request, so it comes off once the reply
                                              // arrives.
                                              listView.removeFooterView(loadMoreFooter);

                                              final List<BookInfo> books = allBooks.getBooks();
                                              MyNoteActivity.this.books.addAll(books);
                                              // The whole list is sorted again, so rows from the
                                              // new page are placed among the earlier rows by note
                                              // time rather than at the end.
                                              adapter.setBooks(MyNoteActivity.this.books);
                                              adapter.notifyDataSetChanged();
                                          }

                                      }

                                      @Override
                                      public void onAllBooksFailed(final int callbackId,
                                              final int errorCode, final String errorMessage)
                                      {
                                          // A failed refresh replaces the whole screen with the
                                          // error state, whose retry button calls requestRefresh
                                          // again.
                                          if (callbackId == refreshRequestId)
                                          {
                                              refreshRequestId = -1;
                                              if (refreshListView.isRefreshing())
                                              {
                                                  refreshListView.onRefreshComplete();
                                              }
                                              showLoadErrorState();
                                          }

                                          // A failed page request keeps the rows already shown and
                                          // only removes the footer and shows an error dialog; the
                                          // token is not changed, so stopping at the bottom again
                                          // asks for the same page.
                                          if (callbackId == loadMoreRequestId)
                                          {
                                              loadMoreRequestId = -1;

                                              final ListView listView = refreshListView
                                                      .getRefreshableView();

                                              listView.removeFooterView(loadMoreFooter);

                                              DialogUtils.showErrorDialogWithMessage(
                                                      MyNoteActivity.this, errorCode, errorMessage);
                                          }
                                      }

                                  };

    /**
     * Does nothing while a refresh is pending, so pull-down, retry and onCreate cannot start two
     * first-page requests at once.
     */
    private void requestRefresh()
    {
        if (refreshRequestId == -1)
        {
            refreshRequestId = SocialService.requestMyNoteBooks();
        }
    }

    /**
     * Does nothing while a page request is pending; the scroll listener checks the same condition
     * before adding the footer.
     */
    private void loadMore(final String token)
    {
        if (loadMoreRequestId == -1)
        {
            loadMoreRequestId = SocialService.requestMoreNoteBooks(token);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        setBackEnabled(true);
    }

    @Override
    protected void onDestroy()
    {
        // Removing both callbacks stops replies from touching views of a destroyed activity.
        super.onDestroy();

        PRISAPI.getInstance().removeCallback(broadcastCallback);
        SocialService.getInstance().removeCallback(socialCallback);
    }

    /**
     * Paging is decided when scrolling stops, using the row position recorded by onScroll.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
                                            {

                                                @Override
                                                public void onScrollStateChanged(
                                                        final AbsListView view,
                                                        final int scrollState)
                                                {

                                                    final int itemsCount = adapter.getCount();
                                                    // All four conditions must hold: the list is idle,
                                                    // the last visible position equals the adapter
                                                    // count, a token is held and no page is pending.
                                                    // With the one-row shift used for clicks, 10 books
                                                    // put the last book at position 10, so a stop with
                                                    // that row visible sends the request.
                                                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                                                            && lastVisibleItem == itemsCount
                                                            && !TextUtils.isEmpty(nextPageToken)
                                                            && loadMoreRequestId == -1)
                                                    {
                                                        final ListView listView = refreshListView
                                                                .getRefreshableView();
                                                        // The footer is added before the request so the
                                                        // loading row shows while the page is fetched.
                                                        listView.addFooterView(loadMoreFooter);

                                                        loadMore(nextPageToken);
                                                    }

                                                }

                                                @Override
                                                public void onScroll(final AbsListView view,
                                                        final int firstVisibleItem,
                                                        final int visibleItemCount,
                                                        final int totalItemCount)
                                                {
                                                    // For example, first visible position 8 with 3 rows
                                                    // on screen gives 10.
                                                    lastVisibleItem = firstVisibleItem
                                                            + visibleItemCount - 1;
                                                }
                                            };

    /**
     * Shows the book list passed to setBooks and sorts it in place; it keeps no copy of its own.
     */
    class NoteAdapter extends BaseAdapter
    {

        LayoutInflater inflater;

        Context context;

        List<BookInfo> books;

        int coverHeight;

        public NoteAdapter(final Context context)
        {
            this.context = context;

            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            coverHeight = this.context.getResources().getDimensionPixelSize(R.dimen.my_note_list_item_img_height);
        }

        /**
         * Keeps the given reference and sorts that list, so the caller sees the new order too.
         */
        public void setBooks(final List<BookInfo> books)
        {
            this.books = books;

            sortBooks(this.books);
        }

        public List<BookInfo> getBooks()
        {
            return books;
        }

        @Override
        public int getCount()
        {
            // Zero rows until setBooks has been called.
            return books != null ? books.size() : 0;
        }

        @Override
        public Object getItem(final int position)
        {
            // Always null; the click handler reads the activity's list directly instead.
            return null;
        }

        @Override
        public long getItemId(final int position)
        {
            return 0;
        }

        /**
         * Reuses recycled rows through ViewHolder and picks the cover source by the book's kind: a
         * local file loaded asynchronously, an uploaded book's cover URL, or the cover URL of any
         * other book.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent)
        {

            ViewHolder holder;

            // A new row finds its child views once and stores them in the tag; a recycled row
            // takes them back from the tag.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.my_note_list_item_layout, null);

                holder = new ViewHolder();

                holder.cover = (UrlImageView) convertView.findViewById(R.id.my_note_book_item_cover);
                
                holder.nameRegion = convertView.findViewById(R.id.linearLayout_book_name_region);
                holder.coverName = (TextView) convertView.findViewById(R.id.textView_cover_book_name);
                
                holder.title = (TextView) convertView.findViewById(R.id.my_note_book_item_title);
                holder.author = (TextView) convertView.findViewById(R.id.my_note_book_item_author);

                holder.modifyTime = (TextView) convertView.findViewById(R.id.my_note_item_last_modify_time);
                holder.noteCount = (TextView) convertView.findViewById(R.id.my_note_count);

                holder.summaryBuilder = new StringBuilder();

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // The position is used as a books index directly, with no shift, since the adapter
            // sees only the books.
            final BookInfo book = books.get(position);

            final Subscribe subscribe = book.toSubscribe();

            // boundBook records which book this row shows now, so a late image callback for an
            // earlier book on the same recycled row can tell it is stale.
            holder.summaryBuilder.delete(0, holder.summaryBuilder.length());
            holder.boundBook = book;

            if (subscribe.isLocalBook())
            {
                String cover = subscribe.getSourceCoverImage();
                if (cover != null && cover.trim().length() > 0)
                {
                    // The local cover path becomes a file URL for the image loader.
                    final String coverUrl = "file://" + cover;

                    final ViewHolder coverHolder = holder;

                    LoadCompleteCallback callback = new LoadCompleteCallback() {
                        
                        @Override
                        public void onLoadComplete(Object data) {
                            // If the row has since been rebound to another book, the bitmap is
                            // dropped so it cannot overwrite that book's cover.
                            if (coverHolder.boundBook != book) {
                                return;
                            }
                            // A null bitmap is handled like a failure: the title is shown in the
                            // name region instead of a picture.
                            setBitmap((Bitmap) data);
                        }
                        
                        public void setBitmap(Bitmap bitmap) {
                            if (bitmap != null) {
                                coverHolder.cover.setImageBitmap(bitmap);
                                coverHolder.nameRegion.setVisibility(View.GONE);
                                coverHolder.coverName.setText("");
                            } else {
                                coverHolder.nameRegion.setVisibility(View.VISIBLE);
                                coverHolder.coverName.setText(book.getTitle());
                            }
                        }
                        
                        // On failure the name region shows the title, again only if the row still
                        // shows this book.
                        @Override
                        public void onLoadFailed(final Exception e)
                        {
                            if (coverHolder.boundBook != book)
                            {
                                return;
                            }
                            coverHolder.nameRegion.setVisibility(View.VISIBLE);
                            coverHolder.coverName.setText(book.getTitle());
                        }
                    };
                    ImageUtilNew.loadImage(MyNoteActivity.this, coverUrl, callback);
                }
                else
                {
                    // With no usable cover path the image is cleared and the title is written in
                    // the name region.
                    holder.cover.setImageBitmap(null);
                    holder.nameRegion.setVisibility(View.VISIBLE);
                    holder.coverName.setText(book.getTitle());
                }
            }
            else if (subscribe.isBookUpload())
            {
                // An uploaded book with no cover URL gets the same title-only placeholder as a
                // local book without a cover.
                if (TextUtils.isEmpty(book.getCoverUrl()))
                {
                    holder.cover.setImageBitmap(null);
                    holder.nameRegion.setVisibility(View.VISIBLE);
                    holder.coverName.setText(book.getTitle());
                }
                else
                {
                    // The name region is hidden and the old image cleared before the new cover
                    // loads, so a recycled row does not briefly show the previous book's cover.
                    holder.nameRegion.setVisibility(View.GONE);
                    holder.coverName.setText("");
                    holder.cover.setImageBitmap(null);
                    holder.cover.setImageNeedBackground(true);
                    ImageUtilNew.displayImage(context ,holder.cover, book.getCoverUrl());
                }
            }
            else
            {
                // Any other book always loads its cover from the URL, with the name region hidden.
                holder.nameRegion.setVisibility(View.GONE);
                holder.coverName.setText("");
                holder.cover.setImageBitmap(null);
                holder.cover.setImageNeedBackground(true);
                ImageUtilNew.displayImage(context ,holder.cover, book.getCoverUrl());
            }
            
            holder.title.setText(book.getTitle());
            holder.author.setText(book.getAuthor());

            String lastBookTagTime = "";

            final long lastBookTagTimestamp = book.getLastBookTagTime();

            // A timestamp of zero or less leaves the date empty.
            if (lastBookTagTimestamp > 0)
            {
                final Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(lastBookTagTimestamp);

                // Calendar.MONTH counts from 0, so a note made in March gives 2 and the string
                // receives 3.
                lastBookTagTime = getString(R.string.my_note_modify_time,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH));
            }

            holder.modifyTime.setText(lastBookTagTime);
            // The empty-string prefix turns the int count into text, so setText gets a string and
            // not a resource id.
            holder.noteCount.setText("" + book.getBookTagCount());

            return convertView;
        }

        /**
         * Child views found once per inflated row and kept in its tag.
         */
        class ViewHolder
        {
            UrlImageView cover;

            View nameRegion;
            TextView coverName;
            
            TextView title;

            TextView author;

            TextView noteCount;

            TextView modifyTime;

            StringBuilder summaryBuilder;

            /**
             * Set on every bind and compared by reference in the cover callbacks.
             */
            BookInfo boundBook;

        }

        // Binary insertion sort by last note time, newest first.
        private void sortBooks(final List<BookInfo> bookList)
        {
            // For note times [5, 9, 7]: i=0 leaves 5; i=1 finds 5 < 9, so hi becomes -1 and 9 goes
            // to index 0, giving [9, 5, 7]; i=2 passes 9 (lo=1), then finds 5 < 7 (hi=0), so 7
            // goes to index 1, giving [9, 7, 5].
            int length = bookList.size();

            for (int i = 0; i < length; i++)
            {
                BookInfo sub = bookList.get(i);
                int lo = 0;
                int hi = i - 1;

                // Indices 0..i-1 are already sorted, newest first. Equal times move lo to the
                // right, so a book with the same time stays after the earlier ones and ties keep
                // their order.
                while (lo <= hi)
                {
                    int mid = (lo + hi) / 2;

                    if (bookList.get(mid).getLastBookTagTime() < sub.getLastBookTagTime())
                    {
                        hi = mid - 1;
                    }
                    else
                    {
                        lo = mid + 1;
                    }
                }

                // Since hi + 1 is at most i, removing the element at i does not shift the indices
                // before it, so the insert point found above stays correct.
                bookList.remove(sub);
                bookList.add(hi + 1, sub);
            }
        }
    }
}
