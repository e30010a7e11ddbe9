/*
 * Shows a first-run picker for recommended categories, in two horizontal galleries: one for
 * subscriptions and one for books. onCreate registers a PRISAPI callback, stacks two headers and
 * two gallery blocks in one ListView through a MergeAdapter, shows spinners and submits a request
 * whose id is kept in requestId. The callback ignores replies for other ids; an error shows a
 * dialog, and loaded categories fill both galleries and their dot indicators. The Next button
 * opens MainGridActivity only after loading ends and at least one category is checked. onDestroy
 * removes the callback and releases the adapters.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.netease.activity.util.DialogUtils;
import com.netease.activity.util.ToastUtils;
import com.netease.framework.ActivityEx;
import com.netease.framework.ui.widget.AdvDotIndicator;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.adapter.MergeAdapter;
import com.netease.pris.activity.adapter.RecommendCategorysAdapter;
import com.netease.pris.activity.view.FlingGallery;
import com.netease.pris.atom.data.RecomCategory;
import com.netease.pris.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommendActivity extends ActivityEx implements View.OnClickListener{
    /**
     * The bShow argument is not put into the intent.
     */
    public static void start(Context context, boolean bShow) {
        Intent intent = new Intent(context, RecommendActivity.class);
        context.startActivity(intent);
    }
    
    private FlingGallery subGallery;
    private FlingGallery bookGallery;
    private RecommendCategorysAdapter subAdapter;
    private RecommendCategorysAdapter bookAdapter;
    private Button nextButton;
    private MergeAdapter mergeAdapter;
    private ListView recommendList;
    private ProgressBar subProgressBar;
    private ProgressBar bookProgressBar;
    private AdvDotIndicator subIndicator;
    private AdvDotIndicator bookIndicator;
    /**
     * Id returned by submitPendingRequest; callback events carrying any other id belong to other
     * requests and are ignored.
     */
    private int requestId;
    /**
     * Registered in onCreate and removed in onDestroy. Its methods run only when the id matches
     * requestId.
     */
    PRISCallback callback = new PRISCallback(){
        @Override
        public void onTextPaged(int id, int result, String message, boolean hasMore) {
            if(id == requestId) {
                DialogUtils.showErrorDialogWithMessage(RecommendActivity.this, result, message);
                hideProgressBars();
            }
        }
        
        @Override
        public void onRecommendationsLoaded(int id, List<List<RecomCategory>> mCategories, boolean isCache) {
            if (requestId == id) {
                if(mCategories == null) {
                    return;
                }
                boolean hasSubscribe = false;
                boolean hasBook = false;
                for(RecomCategory c : mCategories.get(0)) {
                    if(c.isShow()) {
                        hasSubscribe = true;
                        break;
                    }
                }
                // The book list is scanned only when no subscription category is shown, because
                // one shown category in either list is enough to display both.
                if(!hasSubscribe) {
                    for(RecomCategory c : mCategories.get(1)) {
                        if(c.isShow()) {
                            hasBook = true;
                            break;
                        }
                    }
                }
                // If neither list has a shown category, nothing is displayed and the spinners stay
                // visible, so Next keeps reporting that data is loading.
                if(hasSubscribe || hasBook) {
                    showRecommendations(mCategories.get(0), mCategories.get(1));
                }
                return;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The callback is added before the request is submitted at the end of onCreate, so no
        // reply can arrive unheard.
        super.onCreate(savedInstanceState);
        PRISAPI.getInstance().addCallback(callback);
        findViewById(R.id.base_header).setVisibility(View.GONE);
        setContentView(R.layout.recommend_layout_1);
        recommendList = (ListView)findViewById(R.id.recommend_list);
        nextButton = (Button)findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);
        
        // Both gallery blocks are inflated with the ListView as parent but not attached, so they
        // get AbsListView.LayoutParams, which the height code further down casts to.
        RelativeLayout subLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.sub_fling_gallery_layout, recommendList, false);
        RelativeLayout bookLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.book_fling_gallery_layout, recommendList, false);
        subGallery = (FlingGallery)subLayout.findViewById(R.id.sub_fallery);
        bookGallery = (FlingGallery)bookLayout.findViewById(R.id.book_fallery);
        subProgressBar = (ProgressBar)subLayout.findViewById(R.id.sub_waiting_progressbar);
        bookProgressBar = (ProgressBar)bookLayout.findViewById(R.id.book_waiting_progressbar);
        subIndicator = (AdvDotIndicator)subLayout.findViewById(R.id.sub_dotIndex);
        bookIndicator = (AdvDotIndicator)bookLayout.findViewById(R.id.book_dotIndex);
        mergeAdapter = new MergeAdapter();
        
        View subHeaderView = getLayoutInflater().inflate(R.layout.recommend_sub_header_view, recommendList, false);
        View bookHeaderView = getLayoutInflater().inflate(R.layout.recommend_book_header_view, recommendList, false);
        
        // The string keys name each row in the MergeAdapter; updateVisibility addresses rows by
        // the same keys, and the order added is the order shown.
        mergeAdapter.addView("subs_header", subHeaderView);
        mergeAdapter.addView("subs", subLayout);
        mergeAdapter.addView("books_header", bookHeaderView);
        mergeAdapter.addView("books", bookLayout);
        mergeAdapter.updateVisibility("subs_header", View.VISIBLE);
        mergeAdapter.updateVisibility("subs", View.VISIBLE);
        mergeAdapter.updateVisibility("books", View.VISIBLE);
        mergeAdapter.updateVisibility("books_header", View.VISIBLE);
        recommendList.setAdapter(mergeAdapter);
        
        // The spinners mark the loading state; onClick treats a visible subscription spinner as
        // data not yet loaded.
        subProgressBar.setVisibility(View.VISIBLE);
        bookProgressBar.setVisibility(View.VISIBLE);
        
        AbsListView.LayoutParams sublp = (AbsListView.LayoutParams) subLayout.getLayoutParams();
        // Both blocks get the same fixed height from getPageHeight, so the galleries fill a fixed
        // row.
        int subHeight = getPageHeight();
        sublp.height = subHeight;
        subLayout.setLayoutParams(sublp);
        
        AbsListView.LayoutParams booklp = (AbsListView.LayoutParams) bookLayout.getLayoutParams();
        booklp.height = getPageHeight();
        bookLayout.setLayoutParams(booklp);
        
        requestId = PRISAPI.getInstance().submitPendingRequest();
    }

    /**
     * Height is the screen width minus the left and right padding, plus the top and bottom margin,
     * plus the indicator height. For example, width 1080, padding 40, margin 20 and indicator 30
     * give 1080 - 80 + 40 + 30 = 1070 pixels.
     */
    private int getPageHeight() {
        int hpadding = getResources().getDimensionPixelSize(R.dimen.recommend_pageview_right_left_padding);
        int vmargin = getResources().getDimensionPixelSize(R.dimen.recommend_pageview_top_bottom_margin);
        return AndroidUtil.getScreenWidth(this) - 2*hpadding + 2*vmargin +
                getResources().getDimensionPixelSize(R.dimen.recommend_item_indicator_height_size);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if (recommendList != null) {
            // The adapter is detached from the list before being cleared, so the list does not
            // hold or query rows that are being released.
            recommendList.setAdapter(null);
        }
        if (mergeAdapter != null) {
            mergeAdapter.clear();
            mergeAdapter = null;
        }
        subAdapter = null;
        bookAdapter = null;
        
        // Unregistering stops later replies from reaching this destroyed activity's views.
        PRISAPI.getInstance().removeCallback(callback);        
        callback = null;
    }
    
    private void hideProgressBars() {
        subProgressBar.setVisibility(View.GONE);
        bookProgressBar.setVisibility(View.GONE);
    }
    
    /**
     * Builds one adapter per gallery; the true flag marks the book adapter. Each indicator is set
     * up only when its list is non-null, with one dot per adapter item and the first dot selected.
     * Swipes then move the matching dot through the page listeners.
     */
    private void showRecommendations(final List<RecomCategory> mSubscribeCategories, final List<RecomCategory> mBookCategories) {
        hideProgressBars();
        subAdapter = new RecommendCategorysAdapter(this, mSubscribeCategories, false);
        bookAdapter = new RecommendCategorysAdapter(this, mBookCategories, true);
        subGallery.setAdapter(subAdapter, 0);
        bookGallery.setAdapter(bookAdapter, 0);
        
        if (mSubscribeCategories != null) {
            subIndicator.setLayoutAndDrawableId(R.layout.head_advertisment_item, R.drawable.recommed_advindicator_dots);
            subIndicator.setTotalItems(subAdapter.getCount());
            subIndicator.setCurrentItem(0);
            subIndicator.setVisibility(View.VISIBLE);
        }
        subGallery.setPageEvent(new FlingGallery.IPageChange() {
            
            @Override
            public void onPageChanged(int position) {
                // The null check guards a late page event after the view references change.
                if(subIndicator != null) {
                    subIndicator.setCurrentItem(position);
                }
            }
        });
        
        if (mBookCategories != null) {
            bookIndicator.setLayoutAndDrawableId(R.layout.head_advertisment_item, R.drawable.recommed_advindicator_dots);
            bookIndicator.setTotalItems(bookAdapter.getCount());
            bookIndicator.setCurrentItem(0);
            bookIndicator.setVisibility(View.VISIBLE);
        }
        bookGallery.setPageEvent(new FlingGallery.IPageChange() {
            
            @Override
            public void onPageChanged(int position) {
                if(bookIndicator != null) {
                    bookIndicator.setCurrentItem(position);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.next_button:
            // A visible subscription spinner means no reply has been handled yet, so the click
            // only shows a toast.
            if(subProgressBar.getVisibility() == View.VISIBLE) {
                ToastUtils.showToast(RecommendActivity.this, R.string.recommend_data_is_loading_text);
                break;
            }
            // Adapters exist only after showRecommendations; until then an empty list stands in,
            // so an unloaded screen counts as nothing checked.
            List<String> subIdList = subAdapter != null ? subAdapter.getCheckedIds() : new ArrayList<String>();
            List<String> bookIdList = bookAdapter != null ? bookAdapter.getCheckedIds() : new ArrayList<String>();
            // At least one checked id in either list is required to move on; null and empty lists
            // both count as nothing checked.
            if((bookIdList == null || bookIdList.size() == 0) && (subIdList == null || subIdList.size() == 0)) {
                ToastUtils.showToast(RecommendActivity.this, R.string.please_pick_one_interest_first_text);
                break;
            }
            MainGridActivity.launch((Context) RecommendActivity.this);
            finish();
            break;
        }
        
    }
    
}
