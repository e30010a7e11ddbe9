/*
 * Lets a reader pick a purchase option for chapters of one book and pay for it from their balance,
 * or sends them to recharge when the balance is short. onCreate reads the book, chapter and title,
 * registers a PRISAPI callback, and fires the chapter-option, user-info and balance requests. The
 * callback methods then fill the list, show the balance and complete or reject the purchase. The
 * three task-id fields block duplicate in-flight requests and are reset to -1 in the matching
 * callbacks. updateBuyButton combines the selected option with the loaded balance to choose
 * between buying and recharging, and can buy at once after a successful recharge.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.activity.util.ToastUtils;
import com.netease.framework.ActivityEx;
import com.netease.framework.SkinManager;
import com.netease.library.net.BaseConfig;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.model.UserInfo;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.library.ui.payment.RechargeActivity;
import com.netease.library.ui.readbook.Event.ReopenBookEvent;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.model.ResponseError;
import com.netease.pris.GlobalValueManager;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.adapter.BuyChapterAdapter;
import com.netease.pris.atom.data.Balance;
import com.netease.pris.atom.data.BuyChapterItem;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.statistic.MAStatistic;
import com.netease.service.pris.PRISService;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

/**
 * Screen that lists purchase options for a book and buys the selected one, driven by PRISAPI
 * callbacks.
 */
public class BuyChapterActivity extends ActivityEx {

    private String title;
    private String bookId;
    private String chapterId;
    /**
     * Holds the activity itself, so string lookups and toasts inside the callbacks and listeners
     * need no outer-class reference.
     */
    private Context context;

    private BuyChapterAdapter adapter;
    /**
     * The option the buy button acts on; it stays null until the option list arrives with at least
     * one entry.
     */
    private BuyChapterItem selectedItem;

    private TextView balanceText;
    private TextView hongbaoText;
    private TextView buyButton;
    private View rechargeActivityView;
    private TextView rechargeActivityNameText;
    /**
     * Stays 0 until the first balance callback, so an option chosen before then is judged against
     * a zero balance.
     */
    private int balanceValue;
    /**
     * Kept so openRecharge can pass its extra message along; recharge does nothing while this is
     * still null.
     */
    private Balance balanceInfo;

    private View buyChapterItemView;
    private View loadingView;
    private View emptyView;
    private View noBuyChapterView;
    private RecyclerView recyclerView;

    /**
     * Kept so onDestroy can cancel the user-info request if it is still pending.
     */
    private GetBaseRequest userInfoRequest;

    /**
     * The extra keys here must match the ones onCreate and onSaveInstanceState use, or the screen
     * opens without a book or chapter.
     */
    public static Intent createIntent(Context context, String title, String bookId, String chapterId) {
        Intent intent = new Intent(context, BuyChapterActivity.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_book_id", bookId);
        intent.putExtra("extra_chapter_id", chapterId);
        return intent;
    }

    /**
     * Same extras as createIntent, but starts the screen directly instead of returning the intent.
     */
    public static void start(Context context, String title, String bookId, String chapterId) {
        Intent intent = new Intent(context, BuyChapterActivity.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_book_id", bookId);
        intent.putExtra("extra_chapter_id", chapterId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarEnabled(true);
        setContentView(R.layout.activity_buy_chapter);
        context = this;
        // A restored state takes priority over the launch intent; both use the same three keys.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("extra_title");
            bookId = savedInstanceState.getString("extra_book_id");
            chapterId = savedInstanceState.getString("extra_chapter_id");
        } else {
            Intent intent = getIntent();
            title = intent.getStringExtra("extra_title");
            bookId = intent.getStringExtra("extra_book_id");
            chapterId = intent.getStringExtra("extra_chapter_id");
        }
        setTitle(R.string.buy_charpter_title);
        setHeaderBackground(SkinManager.getInstance(this).getColor(R.color.color_f2f2f2));
        setDividerVisibility(View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.main_buy_chapter_recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        // Registered before any request is sent, so no result can arrive before a listener exists;
        // onDestroy removes it again.
        PRISAPI.getInstance().addCallback(callback);
        balanceText = (TextView) findViewById(R.id.main_buy_chapter_price);
        hongbaoText = (TextView) findViewById(R.id.main_buy_chapter_hongbao);
        buyButton = (TextView) findViewById(R.id.main_buy_chapter_buy_button);
        rechargeActivityView = findViewById(R.id.main_recharge_activity_view);
        rechargeActivityNameText = (TextView) findViewById(R.id.tv_recharge_activity_name);
        buyChapterItemView = findViewById(R.id.buy_chapter_item);
        loadingView = findViewById(R.id.waiting);
        noBuyChapterView = findViewById(R.id.no_buy_chapter);
        emptyView = findViewById(R.id.no_datas);
        emptyView.setVisibility(View.GONE);
        // The empty view doubles as a retry button that resends both the chapter-option and
        // balance requests.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emptyView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                requestChapterInfo();
                requestBalance(false);
            }
        });
        requestChapterInfo();
        loadUserInfo();
        // A logged-out user is sent to login first, and the balance is fetched from
        // onActivityResult under code 200 once they return.
        if (!PRISService.getInstance().isLoggedIn()) {
            LoginCollectionActivity.startForResult(this, -1, 200);
        } else {
            requestBalance(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("extra_title", title);
        outState.putString("extra_book_id", bookId);
        outState.putString("extra_chapter_id", chapterId);
    }

    /**
     * A value of -1 means no request of that kind is in flight; each request method checks this
     * before submitting.
     */
    private int chapterInfoTaskId = -1;
    private int balanceTaskId = -1;
    private int buyTaskId = -1;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PRISAPI.getInstance().removeCallback(callback);
        if (userInfoRequest != null) {
            userInfoRequest.cancel();
        }
    }

    private void addToShelf() {
        ModuleServiceManager.getInstance().getBookShelfService().addShelfBook(bookId);
    }

    /**
     * Calls made while a request is still outstanding are ignored; onChaptersPurchased or
     * onCountStarted clear the guard.
     */
    private void requestChapterInfo() {
        if (chapterInfoTaskId == -1) {
            chapterInfoTaskId = PRISAPI.getInstance().submitReplaceRequest(bookId, chapterId);
        }
    }

    /**
     * flushCache is passed straight to the request; onActivityResult sets it to true only after a
     * recharge that returned RESULT_OK.
     */
    private void requestBalance(boolean flushCache) {
        if (balanceTaskId == -1) {
            balanceTaskId = PRISAPI.getInstance().submitToggleRequest(bookId, flushCache);
        }
    }

    /**
     * Does nothing until an option is selected or while a purchase is still pending, so repeated
     * taps cannot submit twice.
     */
    private void buyChapter() {
        if (selectedItem != null && buyTaskId == -1) {
            buyTaskId = PRISAPI.getInstance().submitRangeRequest(bookId, chapterId, selectedItem.getCount(), selectedItem.getIsAll());
        }
    }

    /**
     * Fetches user info with a refresh, saves the first-recharge flag, and stores the activity
     * name through setLastKey. updateBuyButton later reads that name back as the recharge banner
     * text. Errors are ignored.
     */
    private void loadUserInfo() {
        userInfoRequest = new PrisRequestGet<ResponseEntity>()
                .withRefresh()
                .setConverter(new BaseConverter<ResponseEntity, UserInfo>() {
                    @Override
                    public UserInfo convert(ResponseEntity entity) {
                        JSONObject jsonObject = entity.getJsonObject();
                        // Returns null when the response carries no JSON object.
                        return jsonObject != null ? new UserInfo(jsonObject) : null;
                    }
                }).enqueue(new BaseCallBack<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        BaseConfig.setFirstRecharge(userInfo.isFirstRecharge());
                        GlobalValueManager.getInstance().setLastKey(userInfo.getActivityName());
                    }

                    @Override
                    public void onError(ResponseError error) {

                    }
                });
    }

    /**
     * Decides whether the selected option can be paid from the balance. A positive current price
     * is compared with the balance. Otherwise the original price is used, and a negative original
     * price always needs a recharge. For example, with a current price of 0, an original price of
     * 30 and a balance of 20, the button shows the not-enough text and a tap opens recharge. With
     * a current price of 50 and a balance of 80, the button shows 50 and a tap buys. When canBuy
     * is true and the balance is enough, the purchase starts without a tap.
     */
    private void updateBuyButton(boolean canBuy) {
        // Starts as true, so with no selected option the method only updates the recharge banner.
        boolean isMustRecharge = true;
        if (selectedItem != null) {
            if (selectedItem.getNowPrice() > 0) {
                if (balanceValue < selectedItem.getNowPrice()) {
                    buyButton.setText(context.getString(R.string.buy_charpter_button_balance_not_enough));
                    isMustRecharge = true;
                } else {
                    buyButton.setText(context.getString(R.string.buy_charpter_button_sure_price, selectedItem.getNowPrice()));
                    isMustRecharge = false;
                    if (canBuy) {
                        buyChapter();
                    }
                }
            } else {
                if (selectedItem.getOriPrice() < 0) {
                    buyButton.setText(context.getString(R.string.buy_charpter_button_balance_not_enough));
                    isMustRecharge = true;
                } else {
                    if (balanceValue < selectedItem.getOriPrice()) {
                        buyButton.setText(context.getString(R.string.buy_charpter_button_balance_not_enough));
                        isMustRecharge = true;
                    } else {
                        buyButton.setText(context.getString(R.string.buy_charpter_button_sure_price, selectedItem.getOriPrice()));
                        isMustRecharge = false;
                        if (canBuy) {
                            buyChapter();
                        }
                    }
                }
            }
            // The click listener is replaced on each call, capturing the decision made for the
            // current option and balance.
            final boolean isMustRechargeInner = isMustRecharge;
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isMustRechargeInner) {
                        openRecharge();
                        MAStatistic.trackPoint("e1-25", new String[]{bookId});
                    } else {
                        buyChapter();
                        MAStatistic.trackPoint("e1-63", new String[]{bookId});
                    }
                }
            });
        }
        // The banner appears only when a recharge is needed and an activity name was stored;
        // otherwise it is left as it was.
        if (isMustRecharge) {
            String message = GlobalValueManager.getInstance().getLastKey();
            if (!TextUtils.isEmpty(message)) {
                rechargeActivityView.setVisibility(View.VISIBLE);
                rechargeActivityNameText.setText(message);
            }
        } else {
            // INVISIBLE, not GONE, so the banner keeps its space in the layout.
            rechargeActivityView.setVisibility(View.INVISIBLE);
        }
    }

    private View createHeaderView() {
        // Inflated without a parent; the adapter attaches it as the list header.
        View header = LayoutInflater.from(this).inflate(R.layout.buy_charpter_header_title, null, false);
        TextView titleText = (TextView) header.findViewById(R.id.main_buy_chapter_title);
        titleText.setText(title);
        titleText.getPaint().setFakeBoldText(true);
        return header;
    }

    private void openRecharge() {
        if (balanceInfo != null) {
            // 100 is the request code that onActivityResult checks to reload the balance after
            // recharging.
            RechargeActivity.startForResultWithMessage(this, 9, 100, balanceInfo.getHongbaoExtMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 comes back from recharge and 200 from login; any other request code is ignored.
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    requestBalance(true);
                } else {
                    requestBalance(false);
                }
                break;
            case 200:
                requestBalance(false);
                break;
        }
    }

    /**
     * Receives PRISAPI results for the three request kinds. Each result handler clears its task-id
     * guard first, so a retry is possible even when the handler then returns early.
     */
    private final PRISCallback callback = new PRISCallback() {

        @Override
        public void onChaptersPurchased(int taskId, List<BuyChapterItem> itemList) {
            chapterInfoTaskId = -1;
            loadingView.setVisibility(View.GONE);
            buyChapterItemView.setVisibility(View.VISIBLE);
            int size = itemList.size();
            // Without a chapter id, a trailing single-chapter option is dropped
            if (TextUtils.isEmpty(chapterId) && size > 1) {
                // With 3 options whose last has a count of 1, the list shrinks to 2; a
                // single-entry list is never emptied.
                BuyChapterItem item = itemList.get(size - 1);
                if (item != null && item.getCount() == 1) {
                    itemList.remove(size - 1);
                }
            }
            adapter = new BuyChapterAdapter(itemList, bookId);
            adapter.addHeaderView(createHeaderView());
            recyclerView.setAdapter(adapter);
            if (itemList.size() > 0) {
                // The first option is selected by default, and the button is updated without
                // starting a purchase.
                selectedItem = itemList.get(0);
                updateBuyButton(false);
            }
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    BuyChapterActivity.this.adapter.setSelectedPosition(position);
                    // The option is read from the clicked row's tag rather than by indexing the
                    // list with position, which also counts the header.
                    selectedItem = (BuyChapterItem) view.getTag();
                    updateBuyButton(false);
                }
            });
        }

        @Override
        public void onCountStarted(int requestId, int error) {
            // Failure path of the chapter-option request: error 10103 shows the no-purchase view,
            // and any other error shows the retry view.
            chapterInfoTaskId = -1;
            loadingView.setVisibility(View.GONE);
            if (error == 10103) {
                noBuyChapterView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                noBuyChapterView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onBalanceLoaded(int taskId, Balance balance, boolean isRecharge) {
            // A null balance, or a balance of -1, leaves the labels and button unchanged.
            balanceTaskId = -1;
            if (balance != null) {
                balanceInfo = balance;
                balanceValue = balance.getBalance();
                if (balanceValue != -1) {
                    balanceText.setText(context.getString(R.string.buy_charpter_balance, balanceValue));
                    if (balance.getHongbao() > 0 || !TextUtils.isEmpty(balance.getHongbaoExtMessage())) {
                        String hongbaoTxt = getString(R.string.audio_buy_hongbao, balance.getHongbao());
                        // The server's extra message takes priority over the locally formatted
                        // hongbao amount.
                        String hongbaoDesc = !TextUtils.isEmpty(balance.getHongbaoExtMessage()) ? balance.getHongbaoExtMessage() : hongbaoTxt;
                        hongbaoText.setText(hongbaoDesc);
                    }
                    // isRecharge is passed on as canBuy, so a balance reload after a recharge can
                    // complete the purchase without another tap.
                    updateBuyButton(isRecharge);
                }
            }
        }

        @Override
        public void onCountAdded(int requestId, int error) {
            // Only clears the balance guard so that requestBalance can be sent again; the screen
            // is not updated.
            balanceTaskId = -1;
        }

        @Override
        public void onCountUpdated(int requestId, int bookId) {
            buyTaskId = -1;
            if (!ModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook(BuyChapterActivity.this.bookId)) {
                addToShelf();
            }
            // Posted so that any reader subscribed to ReopenBookEvent reloads the book with the
            // newly bought chapters.
            ReopenBookEvent event = new ReopenBookEvent();
            EventBus.getDefault().post(event);
            // A success toast is shown only when no chapter id was given.
            if (TextUtils.isEmpty(chapterId)) {
                ToastUtils.showText(context, context.getString(R.string.buy_charpter_success));
            }
            finish();
        }

        @Override
        public void onCountExpired(int requestId, int error) {
            // Cleared first so the buy button works again after any failure that leaves the screen
            // open.
            buyTaskId = -1;
            switch (error) {
                case 679:
                    // Also opens recharge, which does nothing if no balance has loaded yet.
                    ToastUtils.showText(context, context.getString(R.string.buy_charpter_balance_not));
                    openRecharge();
                    break;
                case 680:
                    ToastUtils.showText(context, context.getString(R.string.buy_charpter_already_purchased));
                    // This is the only error case that sets RESULT_OK and closes the screen; the
                    // other cases only show a toast.
                    setResult(RESULT_OK, null);
                    finish();
                    break;
                case 681:
                    ToastUtils.showText(context, context.getString(R.string.buy_charpter_already_purchased_some_chapter));
                    break;
                case 693:
                    ToastUtils.showText(context, context.getString(R.string.buy_charpter_already_monthly));
                    break;
                case 687:
                    ToastUtils.showText(context, context.getString(R.string.buy_charpter_free_expired));
                    break;
                case 688:
                    ToastUtils.showText(context, context.getString(R.string.buy_charpter_hongbao_expired));
                    break;
                case 689:
                    ToastUtils.showText(context, context.getString(R.string.buy_charpter_coupon_expired));
                    break;
                case 698:
                    ToastUtils.showText(context, context.getString(R.string.buy_charpter_send_book_expired));
                    break;
                default:
                    ToastUtils.showText(context, context.getString(R.string.buy_charpter_fail));
                    break;
            }
        }
    };

    @Override
    protected void goBack() {
        super.goBack();
        MAStatistic.trackPoint("e1-26", new String[]{bookId});
    }
}
