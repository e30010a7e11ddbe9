/*
 * Shows a discount sale screen: a header with a banner image, an optional description and a sale
 * countdown, above a paged list of books that can be added to the shopping cart. onCreate loads
 * the first page from the URL in the intent, and bindResult builds the adapter and header for it.
 * Later pages are fetched from the next URL each response carries, until a response has none. Cart
 * changes arrive as EventBus events, which find books in subscribeMap by id and refresh their
 * rows, offset by the header count. Requests are recorded in the pending lists for onDestroy to
 * cancel.
 */
package com.netease.library.ui.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.activity.util.ToastUtils;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.base.BaseResult;
import com.netease.library.net.model.BookDiscount;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.net.request.PrisRequestPost;
import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.library.ui.payment.ShoppingCartActivity;
import com.netease.library.ui.payment.event.AddedToCartEvent;
import com.netease.library.ui.payment.event.BuyCartEvent;
import com.netease.library.ui.payment.event.DeleteCartItemEvent;
import com.netease.library.ui.store.adapter.BookDiscountAdapter;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.base.PostBaseRequest;
import com.netease.network.model.ResponseError;
import com.netease.pris.R;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.pris.util.Util;
import com.netease.service.pris.PRISService;
import com.netease.util.ImageUtilNew;
import com.netease.util.SaleTimeCountDownNew;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class BookDiscountActvity extends BaseFragmentActivity implements View.OnClickListener, SaleTimeCountDownNew.ICountDownCallBack {
    private View contentLayout;
    private View loadingLayout;
    private View waitingLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private BookDiscountAdapter adapter;

    /**
     * Query URL of the first page, and restored from saved state so a recreated activity reloads
     * the same sale.
     */
    private String uuidUrl;
    /**
     * URL of the next page, taken from the last bound response; once it is empty the load-more
     * listener is removed.
     */
    private String nextUrl;

    /**
     * Entries stay until onDestroy cancels and clears them; nothing removes a request when it
     * finishes.
     */
    private List<GetBaseRequest> pendingGetRequests;
    private List<PostBaseRequest> pendingPostRequests;
    /**
     * Index by id of every book bound so far, across all pages; the cart event handlers use it to
     * reach the object the adapter holds. A repeated id on a later page replaces the map entry, so
     * events then reach only the later object.
     */
    private LinkedHashMap<String, Subscribe> subscribeMap = new LinkedHashMap<>();

    private Context context;
    private View buyCartView;
    private TextView cartCountView;
    /**
     * Inflated from a ViewStub the first time a failure is shown and null until then, which is why
     * each view switcher checks it.
     */
    private View failLayout = null;

    /**
     * These header views are assigned in createHeaderView, so they stay null until the first page
     * binds; startCountDown and onCountDown check timeCountView for that reason.
     */
    private ImageView headImageView;
    private View timeCountView;
    private TextView finishView;
    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;
    /**
     * Created on the main thread in initViews; onCountDown posts its view updates here, and
     * stopCountDown removes every pending post.
     */
    private Handler handler;
    private SaleTimeCountDownNew countDown;
    private TextView descView;
    private View dividerView;

    /**
     * The URL is stored under the same key that onCreate and onSaveInstanceState use.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, BookDiscountActvity.class);
        intent.putExtra("extra_uuid_url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSlideOutEnabled(true);

        // Registered here and unregistered in onDestroy; the check keeps this instance from being
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Created before the first request, because loadPage and loadCartCount add to these
        // lists.
        pendingGetRequests = new ArrayList<>();
        pendingPostRequests = new ArrayList<>();
        context = this;
        // A recreated activity takes the URL from its saved state instead of the intent.
        if (savedInstanceState != null) {
            uuidUrl = savedInstanceState.getString("extra_uuid_url");
        } else {
            uuidUrl = getIntent().getStringExtra("extra_uuid_url");
        }
        // Views must be found before showLoadingView touches contentLayout and loadingLayout. The
        // first page then loads with only the loading layout visible.
        this.setContentView(R.layout.activity_layout_book_discount);
        this.initViews();
        showLoadingView();
        this.loadPage(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge is refreshed on every resume, so cart changes made in other screens show here
        // again.
        this.loadCartCount();
        // Does nothing until the header exists, so before the first page binds the countdown
        // cannot start.
        this.startCountDown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here also drops queued countdown posts, so no header update runs while the
        // activity is paused.
        stopCountDown();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.head_buy_cart:
                // Guests go to login with request code 100; onActivityResult opens the cart only
                // when login returns RESULT_OK.
                if (!PRISService.getInstance().isLoggedIn()) {
                    LoginCollectionActivity.startForResult(BookDiscountActvity.this, -1, 100);
                    return;
                }
                ShoppingCartActivity.start((Context) BookDiscountActvity.this);
                break;
            default:
                break;
        }
    }

    private void initViews() {
        contentLayout = findViewById(R.id.layout_content);
        loadingLayout = findViewById(R.id.layout_loading);
        waitingLayout = findViewById(R.id.layout_waiting);
        buyCartView = findViewById(R.id.head_buy_cart);
        buyCartView.setVisibility(View.VISIBLE);
        buyCartView.setOnClickListener(this);
        // The cast expects the cart button's parent to be a LinearLayout; it adds a 15dp right
        // margin.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) buyCartView
                .getLayoutParams();
        lp.setMargins(0, 0, Util.dpToPx(this, 15.0F), 0);
        cartCountView = findViewById(R.id.add_chart_count);

        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        handler = new Handler();
        // No end time is set yet; createHeaderView sets it once the first page arrives.
        countDown = new SaleTimeCountDownNew(this, this);
        // pause the countdown while the header is scrolled away
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Adapter position 0 is the header, so a first visible position above 0 means the
                // header is scrolled off screen.
                if (layoutManager.findFirstVisibleItemPosition() > 0) {
                    stopCountDown();
                } else {
                    startCountDown();
                }
            }
        });
    }

    /**
     * Fetches the first page from uuidUrl when isLoadMore is false, otherwise the page at nextUrl.
     * The converter turns the response's activity object into a BookDiscount plus its next URL. On
     * success the page is bound and content shown. On failure a first-page load shows the full
     * fail view, while a later page only marks the load-more footer as failed.
     */
    private void loadPage(final boolean isLoadMore) {
        String url = isLoadMore ? nextUrl : uuidUrl;
        GetBaseRequest request = new PrisRequestGet<BaseResult<BookDiscount>>()
                .withQuery(url)
                .withConverter(new BaseConverter<ResponseEntity, BaseResult<BookDiscount>>() {
                    @Override
                    public BaseResult<BookDiscount> convert(ResponseEntity responseEntity) {
                        JSONObject jsonObject = responseEntity.getJsonObject();
                        // A response without a JSON body converts to null, which onSuccess handles
                        // as a failure.
                        BaseResult<BookDiscount> baseResult = null;
                        if (null != jsonObject) {
                            JSONObject activityObject = jsonObject.optJSONObject("activity");
                            // optString gives an empty string when the key is missing, which
                            // bindResult treats as the last page.
                            String nextUrl = activityObject.optString("next");
                            BookDiscount bookDiscount = new BookDiscount(activityObject);
                            baseResult = new BaseResult<>(bookDiscount, nextUrl);
                        }
                        return baseResult;
                    }
                })
                .execute(new BaseCallBack<BaseResult<BookDiscount>>() {
                    @Override
                    public void onSuccess(BaseResult<BookDiscount> baseResult) {
                        if (baseResult == null) {
                            if (isLoadMore) {
                                showLoadMoreFailed();
                            } else {
                                showFailView();
                            }
                            return;
                        }
                        bindResult(baseResult, isLoadMore);
                        showContentView();
                    }

                    @Override
                    public void onError(ResponseError responseError) {
                        // Error code -8002 replaces the whole screen with the time-end view, for
                        // the first page and later pages alike.
                        if (responseError.code == -8002) {
                            showTimeEndView();
                            return;
                        }
                        if (isLoadMore) {
                            showLoadMoreFailed();
                        } else {
                            showFailView();
                        }
                    }
                });
        if (pendingGetRequests != null) {
            pendingGetRequests.add(request);
        }
    }

    /**
     * On the first page this builds a new adapter with its click listener, load-more listener,
     * header and, if needed, empty view, and installs it. On later pages it only appends rows.
     * Both paths then index the page's books in subscribeMap and store the next URL.
     */
    private void bindResult(BaseResult<BookDiscount> baseResult,
                            boolean isLoadMore) {
        BookDiscount bookDiscounts = baseResult.getData();
        LinkedHashMap<String, Subscribe> subscribes = bookDiscounts.getSubscribes();
        List<Subscribe> subscribeList = null;
        if (subscribes != null && subscribes.size() > 0) {
            // Rows follow the map's insertion order.
            subscribeList = new ArrayList<>(subscribes.values());
        } else {
            subscribeList = new ArrayList<>();
        }
        if (isLoadMore) {
            appendSubscribes(subscribeList);
        } else {
            setTitle(bookDiscounts.getTitle());
            // A first-page bind also happens on retry and after login with code 110, so the index
            // is reset along with the adapter to drop books from the previous binding.
            subscribeMap.clear();
            adapter = new BookDiscountAdapter(subscribeList,
                    new BookDiscountAdapter.OnItemClickListener() {

                        @Override
                        public void onItemClick(Subscribe subscribe, int position) {
                            // Tapping a book while logged out opens login with code 110; a
                            // successful login reloads the first page rather than adding that
                            // book.
                            if (!PRISService.getInstance().isLoggedIn()) {
                                LoginCollectionActivity.startForResult(
                                        BookDiscountActvity.this,
                                        -1,
                                        110);
                            } else {
                                addToCart(subscribe, position);
                            }
                        }
                    });
            // Later pages are requested through this listener with isLoadMore true; showLoadEnd
            // removes it when no next URL remains.
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadPage(true);
                }
            }, recyclerView);

            // The empty view is set only when the first page has no books; the header is still
            // added above it.
            if (subscribeList != null && subscribeList.size() == 0) {
                View emptyView = View.inflate(this.context,
                        R.layout.view_shopping_cart_empty, null);
                adapter.setEmptyView(emptyView);
            }

            String picUrl = bookDiscounts.getImageUrl();
            long endTime = bookDiscounts.getEndTime();
            String desc = bookDiscounts.getDesc();
            // Each first-page bind creates a new header, and createHeaderView points the header
            // fields and countdown at it.
            adapter.addHeaderView(createHeaderView(picUrl, endTime, desc));

            recyclerView.setAdapter(adapter);
        }

        if (subscribes != null && subscribes.size() > 0) {
            subscribeMap.putAll(subscribes);
        }
        // Example: the first page returns next "p2", so load-more fetches p2; if p2 returns an
        // empty next, showLoadEnd removes the listener and no further page is requested.
        nextUrl = baseResult.getNextUrl();
        if (TextUtils.isEmpty(nextUrl)) {
            showLoadEnd();
        }
    }

    /**
     * If no adapter exists yet, the rows are not shown, though bindResult still indexes them and
     * stores the next URL.
     */
    private void appendSubscribes(List<Subscribe> subscribeList) {
        if (adapter != null) {
            adapter.addData(subscribeList);
            adapter.loadMoreComplete();
        }
    }

    /**
     * Runs only for logged-in users. It shows the cart total on the badge when it is above zero
     * and hides the badge otherwise; errors leave the badge unchanged.
     */
    private void loadCartCount() {
        if (PRISService.getInstance().isLoggedIn()) {
            GetBaseRequest request = new PrisRequestGet<Integer>()
                    .withEmpty()
                    .withConverter(new BaseConverter<ResponseEntity, Integer>() {
                        @Override
                        public Integer convert(ResponseEntity responseEntity) {
                            Integer totalCount = null;
                            JSONObject jsonObject = responseEntity.getJsonObject();
                            if (jsonObject != null) {
                                // optInt gives 0 when the key is missing, which hides the badge.
                                totalCount = jsonObject.optInt("cartGoodsTotalNum");
                            }
                            return totalCount;
                        }
                    })
                    .execute(new BaseCallBack<Integer>() {
                        @Override
                        public void onSuccess(Integer countString) {
                            if (cartCountView != null) {
                                if (countString != null && countString > 0) {
                                    cartCountView.setVisibility(View.VISIBLE);
                                    cartCountView.setText(countString.toString());
                                } else {
                                    cartCountView.setVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void onError(ResponseError responseError) {

                        }
                    });
            if (pendingGetRequests != null) {
                pendingGetRequests.add(request);
            }
        }
    }

    /**
     * Posts the book's id to the cart with the waiting overlay shown, and both callbacks dismiss
     * it. On success the book is flagged as in the cart and its row refreshed. An AddedToCartEvent
     * then carries the new total, and this activity also receives it to update the badge.
     */
    private void addToCart(final Subscribe subscribe, final int position) {
        showProgressDialog();
        PostBaseRequest request = new PrisRequestPost<Integer>()
                .withJsonArrayItem(subscribe.getId())
                .withConverter(new BaseConverter<ResponseEntity, Integer>() {
                    @Override
                    public Integer convert(ResponseEntity responseEntity) {
                        Integer count = null;
                        JSONObject jsonObject = responseEntity.getJsonObject();
                        if (jsonObject != null) {
                            count = jsonObject.optInt("cartGoodsTotalNum");
                        }
                        return count;
                    }
                })
                .execute(new BaseCallBack<Integer>() {
                    @Override
                    public void onSuccess(Integer count) {
                        subscribe.setBookInCart(true);
                        adapter.notifyItemChanged(position);
                        ToastUtils.showToast(context,
                                R.string.info_buy_cart_add_success);
                        // A missing total is sent as 0, which makes onEvent hide the badge.
                        AddedToCartEvent event = new AddedToCartEvent(count == null ? 0 : count);
                        event.setId(subscribe.getId());
                        EventBus.getDefault().post(event);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(ResponseError responseError) {
                        // Error code -9000 gets its own message resource; any other error gets the
                        // generic failure message.
                        if (responseError.code == -9000) {
                            ToastUtils.showToast(context,
                                    R.string.info_buy_cart_add_fail_full);
                        } else {
                            ToastUtils.showToast(context,
                                    R.string.info_buy_cart_add_fail);
                        }
                        dismissProgressDialog();
                    }
                });
        if (pendingPostRequests != null) {
            pendingPostRequests.add(request);
        }
    }

    /**
     * Marks as paid every loaded book whose id occurs anywhere in the event's id string. Because
     * the test is a substring search, one event can mark several books. Each row is refreshed at
     * its data index plus the header count.
     */
    public void onEvent(BuyCartEvent event) {
        String idString = event.getIds();
        if (!TextUtils.isEmpty(idString) && adapter != null) {
            int headerCount = adapter.getHeaderLayoutCount();
            List<Subscribe> subscribes = adapter.getData();
            for (int i = 0; i < subscribes.size(); i++) {
                Subscribe subscribe = subscribes.get(i);
                if (idString.indexOf(subscribe.getId()) != -1) {
                    subscribe.setPayment(true);
                    adapter.notifyItemChanged(i + headerCount);
                }
            }
        }
    }

    /**
     * Looks up the book by id and refreshes its row only if the adapter still holds that object.
     * The badge is set from the event's total even when the id is empty or unknown.
     */
    public void onEvent(AddedToCartEvent event) {
        String idString = event.getId();
        if (!TextUtils.isEmpty(idString) && adapter != null) {
            Subscribe subscribe = subscribeMap.get(idString);
            if (subscribe != null) {
                subscribe.setBookInCart(true);
                // indexOf is -1 when the adapter's list no longer holds this object, and then no
                // row is refreshed.
                int indexOf = adapter.getData().indexOf(subscribe);
                if (indexOf >= 0) {
                    indexOf += adapter.getHeaderLayoutCount();
                    adapter.notifyItemChanged(indexOf);
                }
            }
        }
        if (cartCountView != null) {
            int count = event.getCartCount();
            if (count > 0) {
                cartCountView.setVisibility(View.VISIBLE);
                cartCountView.setText(String.valueOf(count));
            } else {
                cartCountView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Mirrors the added-to-cart handler, but clears the book's in-cart flag and takes the new
     * total from the delete event.
     */
    public void onEvent(DeleteCartItemEvent event) {
        String idString = event.getId();
        if (!TextUtils.isEmpty(idString) && adapter != null) {
            Subscribe subscribe = subscribeMap.get(idString);
            if (subscribe != null) {
                subscribe.setBookInCart(false);
                int indexOf = adapter.getData().indexOf(subscribe);
                if (indexOf >= 0) {
                    indexOf += adapter.getHeaderLayoutCount();
                    adapter.notifyItemChanged(indexOf);
                }
            }
        }
        if (cartCountView != null) {
            int count = event.getCartCount();
            if (count > 0) {
                cartCountView.setVisibility(View.VISIBLE);
                cartCountView.setText(String.valueOf(count));
            } else {
                cartCountView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Three screen states share contentLayout, loadingLayout and failLayout; each switcher hides
     * the fail layout only if it has been inflated.
     */
    public void showLoadingView() {
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        if (failLayout != null) {
            failLayout.setVisibility(View.GONE);
        }
    }

    public void showContentView() {
        contentLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        if (failLayout != null) {
            failLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The stub is inflated only on the first failure. The inflate listener keeps the result in
     * failLayout, so later failures just make it visible again. Tapping it reloads the cart count
     * and the first page.
     */
    public void showFailView() {
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        if (failLayout == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.layout_fail);
            viewStub.setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override
                public void onInflate(ViewStub vs, View v) {
                    failLayout = v;
                    failLayout.setVisibility(View.VISIBLE);
                    failLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showLoadingView();
                            loadCartCount();
                            loadPage(false);
                        }
                    });
                }
            });
            viewStub.inflate();
        } else {
            failLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides every other state and inflates the time-end layout in place of its stub.
     */
    public void showTimeEndView() {
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        if (failLayout != null) {
            failLayout.setVisibility(View.GONE);
        }

        ViewStub viewStub = (ViewStub) findViewById(R.id.layout_time_end);
        viewStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub viewStub, View v) {
                v.setVisibility(View.VISIBLE);
            }
        });
        viewStub.inflate();
    }

    /**
     * Removing the listener stops the adapter from asking for more pages.
     */
    private void showLoadEnd() {
        if (adapter != null) {
            adapter.setOnLoadMoreListener(null, recyclerView);
        }
    }

    private void showLoadMoreFailed() {
        if (adapter != null) {
            adapter.loadMoreFail();
        }
    }

    /**
     * The waiting overlay appears only when the full-screen loading layout is hidden, so the two
     * never show together.
     */
    @Override
    protected void showProgressDialog() {
        if (loadingLayout.getVisibility() == View.GONE) {
            waitingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void dismissProgressDialog() {
        waitingLayout.setVisibility(View.GONE);
    }

    /**
     * Code 100 comes from the cart button and opens the cart after login; code 110 comes from a
     * book tap and reloads the first page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    ShoppingCartActivity.start((Context) BookDiscountActvity.this);
                }
                break;

            case 110:
                if (resultCode == Activity.RESULT_OK) {
                    showLoadingView();
                    loadPage(false);
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("extra_uuid_url", uuidUrl);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Cancels every request recorded by loadPage, loadCartCount and addToCart, then empties
        // the lists.
        if (this.pendingGetRequests != null) {
            for (GetBaseRequest request : pendingGetRequests) {
                request.cancel();
            }
            this.pendingGetRequests.clear();
        }
        if (this.pendingPostRequests != null) {
            for (PostBaseRequest request : pendingPostRequests) {
                request.cancel();
            }
            this.pendingPostRequests.clear();
        }
        super.onDestroy();


    }

    /**
     * Builds the header for a first-page bind and rebinds the header fields to its views, so
     * countdown callbacks update the newest header. The description row and divider are shown only
     * for a non-empty description. The countdown is stopped before it gets the new end time, and
     * it restarts through startCountDown from onResume or scrolling.
     */
    private View createHeaderView(String picUrl, long endTime, String des) {
        View headerView = LayoutInflater.
                from(this).
                inflate(R.layout.item_discount_head, null, false);
        headImageView = headerView.findViewById(R.id.bundle_sale_head_image_view);
        ImageUtilNew.loadImage(this, headImageView, picUrl);
        timeCountView = headerView.findViewById(R.id.bundle_sale_head_time_count);
        finishView = headerView.findViewById(R.id.bundle_sale_head_time_finish);
        hourView = headerView.findViewById(R.id.time_counter_down_hour);
        minuteView = headerView.findViewById(R.id.time_counter_down_minute);
        secondView = headerView.findViewById(R.id.time_counter_down_second);
        descView = headerView.findViewById(R.id.tv_desc);
        dividerView = headerView.findViewById(R.id.v_divider);

        if (!TextUtils.isEmpty(des)) {
            descView.setText(des);
            descView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        } else {
            descView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }

        countDown.stop();
        countDown.setEndTime(endTime);
        return headerView;
    }

    /**
     * Receives the remaining time split into digits and posts the view updates to handler, which
     * was created on the main thread in initViews. Example: 1h 5m 9s arrives as 0,1,0,5,0,9 and
     * shows "01", ": 05" and ": 09". When finish is true, the countdown row gives way to the
     * finished text and the timer stops.
     */
    @Override
    public void onCountDown(final boolean running, final boolean finish, final int hourIntTens, final int hourIntOnes, final int minuteIntTens, final int minuteIntOnes, final int secondIntTens, final int secondIntOnes, final int remainTime) {
        // Returns early until a header has been created.
        if (null == timeCountView || handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!running) {
                    timeCountView.setVisibility(View.GONE);
                    finishView.setVisibility(View.GONE);
                } else {
                    timeCountView.setVisibility(View.VISIBLE);
                    finishView.setVisibility(View.GONE);
                    hourView.setText(String.valueOf(hourIntTens) + String.valueOf(hourIntOnes));
                    hourView.getPaint().setFakeBoldText(true);
                    minuteView.setText(": " + String.valueOf(minuteIntTens) + String.valueOf(minuteIntOnes));
                    minuteView.getPaint().setFakeBoldText(true);
                    secondView.setText(": " + String.valueOf(secondIntTens) + String.valueOf(secondIntOnes));
                    secondView.getPaint().setFakeBoldText(true);
                }
                // Checked after the running branch, so the finished state wins when both flags are
                // set.
                if (finish) {
                    timeCountView.setVisibility(View.GONE);
                    finishView.setVisibility(View.VISIBLE);
                    finishView.setText(getString(R.string.bookstore_discount_activity_finish));
                    stopCountDown();
                }
            }
        });
    }

    /**
     * Besides stopping the timer, this removes queued header updates so none runs afterwards.
     */
    public void stopCountDown() {
        if (countDown != null) {
            countDown.stop();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Only resumes once a header exists; before that, countDown has no end time from the server.
     */
    public void startCountDown() {
        if (timeCountView != null && countDown != null) {
            countDown.resume();
        }
    }
}
