/*
 * Purchase screen for one book. It fetches a balance and price quote, shows the price, a
 * struck-through list price and any discount text, then either pays or sends the user to
 * RechargeActivity. onCreate restores the subscribe, cartPrice, fixedPrice and bookShare values
 * and then fetches the quote through initViewFactory; when signed out it opens login first, with
 * request code 200. Without a fixedPrice, payment goes through PRISAPI and its outcome arrives in
 * the registered PRISCallback, matched by payRequestId. With a fixedPrice, payWithCode sends its
 * own request and reads back a status code. Requests are tracked in requests and cancelled in
 * onDestroy, where the callback is also removed.
 */
package com.netease.library.ui.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.netease.activity.util.ToastUtils;
import com.netease.eventbus.event.BuySuccessEvent;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.model.CartPrice;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.model.ResponseError;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.atom.data.Balance;
import com.netease.pris.atom.data.BookShare;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.Util;
import com.netease.service.book.PayBookRequest;
import com.netease.service.book.PayResult;
import com.netease.service.pris.PRISService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BookBuyActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * subscribe is the book being bought. cartPrice is used by pay() only when subscribe is null.
     * A non-empty fixedPrice switches both the quote (priceType 1) and the payment path
     * (payWithCode).
     */
    private Subscribe subscribe;
    private CartPrice cartPrice;
    private String fixedPrice;

    private View rootLayout;
    private View contentLayout;
    private View loadingLayout;
    private View bookBuyContentLayout;
    private View closeLayout;
    private TextView titleView;
    private TextView priceView;
    private TextView oldPriceView;
    private TextView balanceView;
    private TextView discountView;
    private Button confirmButton;
    private Button chargeButton;
    private View shareLayout;
    private BookShare bookShare;
    private Context context;
    /**
     * Every request built here is added to this list so onDestroy can cancel it.
     */
    private List<GetBaseRequest> requests;
    /**
     * Set in the quote's onSuccess, and read later by the charge button for the hongbao extension
     * message.
     */
    private Balance balance;

    /**
     * Id returned by PRISAPI for the last submitted payment. Callback events are acted on only
     * when their request matches it.
     */
    private int payRequestId;

    /**
     * Inflated lazily from the layout_fail ViewStub the first time showFailView runs.
     */
    private View failLayout = null;

    /**
     * Builds the same intent as start without launching it. fixedPrice is put only when non-empty,
     * so a missing extra and an empty string both read back as no fixed price.
     */
    public static Intent createIntent(Context context, Subscribe subscribe, String fixedPrice) {
        Intent intent = new Intent(context, BookBuyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("extra_subscribe", subscribe);
        if (!TextUtils.isEmpty(fixedPrice)) {
            intent.putExtra("extra_fixed_price", fixedPrice);
        }
        return intent;
    }

    public static void start(Context context, Subscribe subscribe, String fixedPrice) {
        Intent intent = new Intent(context, BookBuyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("extra_subscribe", subscribe);
        if (!TextUtils.isEmpty(fixedPrice)) {
            intent.putExtra("extra_fixed_price", fixedPrice);
        }
        context.startActivity(intent);
    }

    /**
     * Variant that carries a BookShare instead of a fixed price. It reports RESULT_OK or
     * RESULT_CANCELED back to the caller's requestCode.
     */
    public static void startForResult(final Activity context, final Subscribe subscribe, final int requestCode, BookShare bookShare) {
        Intent intent = new Intent(context, BookBuyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("extra_subscribe", subscribe);
        intent.putExtra("extra_bookshare", bookShare);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setUseBaseLayout(false);
        super.onCreate(savedInstanceState);
        setStatusBarColor();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        context = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        setContentView(R.layout.activity_layout_book_buy);

        // Registered before any payment can start, and removed again in onDestroy.
        PRISAPI.getInstance().addCallback(callback);

        requests = new ArrayList<GetBaseRequest>();

        // A saved bundle takes precedence over the launch intent. The keys match those written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            subscribe = savedInstanceState.getParcelable("extra_subscribe");
            cartPrice = savedInstanceState.getParcelable("extra_cart_price");
            fixedPrice = savedInstanceState.getString("extra_fixed_price");
            bookShare = (BookShare) savedInstanceState.getSerializable("extra_bookshare");
        } else {
            Intent intent = getIntent();
            subscribe = intent.getParcelableExtra("extra_subscribe");
            cartPrice = intent.getParcelableExtra("extra_cart_price");
            fixedPrice = intent.getStringExtra("extra_fixed_price");
            bookShare = (BookShare) intent.getSerializableExtra("extra_bookshare");
        }
        rootLayout = findViewById(R.id.layout_book_buy);
        contentLayout = findViewById(R.id.layout_content);
        loadingLayout = findViewById(R.id.layout_loading);
        bookBuyContentLayout = findViewById(R.id.layout_book_buy_content);
        closeLayout = findViewById(R.id.layout_close);
        closeLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.layout_book_buy_title);
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        priceView = (TextView) findViewById(R.id.book_buy_layout_book_price);
        oldPriceView = (TextView) findViewById(R.id.book_buy_layout_book_old_price);
        oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        balanceView = (TextView) findViewById(R.id.tv_balance);
        discountView = (TextView) findViewById(R.id.tv_discount);
        confirmButton = (Button) findViewById(R.id.bt_confirm);
        confirmButton.setOnClickListener(this);
        chargeButton = (Button) findViewById(R.id.bt_charge);
        chargeButton.setOnClickListener(this);
        shareLayout = findViewById(R.id.layout_book_share);
        // getTitle is called without a null check, so every launch path must supply
        // extra_subscribe.
        titleView.setText(subscribe.getTitle());
        showLoading();
        // When signed out, login opens with request code 200, and onActivityResult fetches the
        // quote whatever the login result.
        if (!PRISService.getInstance().isLoggedIn()) {
            LoginCollectionActivity.startForResult(this, -1, 200);
        } else {
            initViewFactory(false);
        }

        // Only for a gift purchase (getHandsel true): the share section is shown and the content
        // block is set to 240 dp.
        if (bookShare != null && bookShare.getHandsel()) {
            shareLayout.setVisibility(View.VISIBLE);
            setContentHeight(240);
        }
    }

    /**
     * Fetches the balance and price quote for the current book and renders it. isAfterRecharge
     * makes a sufficient balance pay at once. priceType is 0 for a normal price and 1 when
     * fixedPrice is set, and a null subscribe sends an empty book id.
     */
    private void initViewFactory(final boolean isAfterRecharge) {
        int priceType = TextUtils.isEmpty(fixedPrice) ? 0 : 1;
        String bookId = subscribe != null ? subscribe.getId() : "";
        GetBaseRequest request = new PrisRequestGet<Balance>().withIntParam(bookId, priceType).setConverter(new BaseConverter<ResponseEntity, Balance>() {
            @Override
            public Balance convert(ResponseEntity responseEntity) {
                JSONObject object = responseEntity.getJsonData();
                // A response without JSON data yields a null Balance.
                return object != null ? new Balance(object) : null;
            }
        }).execute(new BaseCallBack<Balance>() {
            @Override
            public void onSuccess(final Balance result) {
                balance = result;
                // price is what the user pays and oldPrice is the list price. For example,
                // bookNPrice 30 and bookPrice 50 show 30 with 50 struck through. bookNPrice 0
                // gives 50 for both, so the old price is hidden.
                final long price = loadLogName();
                final long oldPrice = getActivityComponent();
                priceView.setText(String.valueOf(price) + getString(R.string.book_buy_price_unit));
                if (oldPrice > 0 && price != oldPrice) {
                    oldPriceView.setVisibility(View.VISIBLE);
                    oldPriceView.setText(String.valueOf(oldPrice) + getString(R.string.book_buy_price_unit));
                } else {
                    oldPriceView.setVisibility(View.GONE);
                }
                // This local shadows the balance field, which is why the recharge call below reads
                // BookBuyActivity.this.balance.
                final long balance = result.getBalance();
                balanceView.setText(getString(R.string.book_buy_balance, balance));
                // When the extension message is present, it replaces the formatted hongbao amount.
                if (result.getHongbao() > 0 || !TextUtils.isEmpty(result.getHongbaoExtMessage())) {
                    String s = getString(R.string.audio_buy_hongbao, result.getHongbao());
                    if (!TextUtils.isEmpty(result.getHongbaoExtMessage())) {
                        s = result.getHongbaoExtMessage();
                    }
                    discountView.setText(s);
                    discountView.setVisibility(View.VISIBLE);
                } else {
                    discountView.setVisibility(View.GONE);
                }
                // Exactly one of confirm or charge is shown. For example, balance 20 against price
                // 30 shows only charge.
                confirmButton.setVisibility(balance >= price ? View.VISIBLE : View.GONE);
                chargeButton.setVisibility(balance >= price ? View.GONE : View.VISIBLE);
                // A balance that is too low sends the user straight to RechargeActivity with the
                // same price data. The 100 passed here is the value onActivityResult handles by
                // refetching after a successful result.
                if (balance < price) {
                    // pay type 1 for a normal purchase, 5 for a fixed price
                    final int payType = TextUtils.isEmpty(fixedPrice) ? 1 : 5;
                    RechargeActivity.startWithIds(BookBuyActivity.this,
                            subscribe.getId(),
                            payType,
                            100,
                            bookShare != null && bookShare.getHandsel(),
                            loadLogName(), getActivityComponent(), titleView.getText().toString(), BookBuyActivity.this.balance.getHongbaoExtMessage());
                } else {
                    rootLayout.setVisibility(View.VISIBLE);
                }
                showContentView();
                if (isAfterRecharge && balance >= price) {
                    // 充值后余额足够时直接付款
                    pay();
                }
            }

            @Override
            public void onError(ResponseError responseError) {
                // Failure shows the retry view, and tapping it reruns this fetch with
                // isAfterRecharge false.
                rootLayout.setVisibility(View.VISIBLE);
                showFailView();
            }
        });
        if (requests != null) {
            requests.add(request);
        }
    }

    /**
     * Effective price: bookNPrice when positive, otherwise bookPrice, and 0 with no subscribe.
     */
    private long loadLogName() {
        return subscribe != null ? (subscribe.getBookNPrice() > 0) ? (long) subscribe.getBookNPrice() : subscribe.getBookPrice() : 0;
    }

    /**
     * List price, used as the struck-through original; 0 with no subscribe.
     */
    private long getActivityComponent() {
        return subscribe != null ? subscribe.getBookPrice() : 0;
    }

    /**
     * Without fixedPrice, or without subscribe, a PayBookRequest goes through PRISAPI and its id
     * is kept in payRequestId. The cart purchase by cartPrice item ids runs only when subscribe is
     * null. With both subscribe and fixedPrice, payWithCode runs. With neither subscribe nor
     * cartPrice, nothing is sent.
     */
    private void pay() {
        if (TextUtils.isEmpty(fixedPrice) || subscribe == null) {
            if (subscribe != null) {
                final PayBookRequest request = PayBookRequest.fromIdRemove(subscribe.getId());
                payRequestId = PRISAPI.getInstance().submitPayment(request, subscribe);
            } else if (cartPrice != null) {
                final PayBookRequest request = PayBookRequest.fromBookIds(cartPrice.getItemIds());
                payRequestId = PRISAPI.getInstance().submitPaymentRequest(request);
            }
        } else {
            // 计费码
            payWithCode();
        }
    }

    /**
     * Receives PRISAPI events for any request, so each handler checks payRequestId before acting.
     */
    PRISCallback callback = new PRISCallback() {

        @Override
        public void onObjectStateChanged(int requestType, Object data) {
            if (data != null && data instanceof PayResult) {
                final PayResult result = (PayResult) data;
                // A PayResult whose message differs from the current book id belongs to another
                // purchase and is ignored. When subscribe is null, no id filter applies.
                if (subscribe != null && !subscribe.getId().equals(result.getMessage())) {
                    return;
                }
                if (requestType == payRequestId) {
                    ToastUtils.showToast(context, R.string.buy_subscribe_success_message1);
                    if (bookShare != null && bookShare.getHandsel()) {
                        BookShareActivity.start(BookBuyActivity.this, subscribe, bookShare, 0, 1);
                    }
                    EventBus.getDefault().post(new BuySuccessEvent(true, result.getMessage()));
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }

        @Override
        public void onObjectCountStarted(int request, int state, Object data) {
            // A BuySuccessEvent with false is posted first whenever the data is a PayResult.
            if (payRequestId == request) {
                if (data != null && data instanceof PayResult) {
                    final PayResult result = (PayResult) data;
                    EventBus.getDefault().post(new BuySuccessEvent(false, result.getMessage()));
                }
                switch (state) {
                    // State 679 refetches the quote and shows a failure toast. States 680 and 681
                    // close with RESULT_OK like a success. Any other state only shows a failure
                    // toast.
                    case 679:
                        initViewFactory(false);
                        ToastUtils.showToast(context, R.string.book_buy_fail);
                        break;
                    case 680:
                    case 681:
                        ToastUtils.showToast(context, R.string.shopping_cart_buy_paid);
                        setResult(RESULT_OK);
                        finish();
                        break;
                    default:
                        ToastUtils.showToast(context, R.string.shopping_cart_buy_fail);
                        break;
                }
            }
        }
    };

    /**
     * Fixed-price payment, sent only when logged in, maps the JSON field code to a status. Unlike
     * the PRISAPI path, it uses no payRequestId and posts no BuySuccessEvent, and status 679 only
     * shows a toast without refetching.
     */
    private void payWithCode() {
        if (PRISService.getInstance().isLoggedIn()) {
            GetBaseRequest request = new PrisRequestGet<Integer>().withName(subscribe.getId()).setConverter(new BaseConverter<ResponseEntity, Integer>() {
                @Override
                public Integer convert(ResponseEntity responseEntity) {
                    JSONObject object = responseEntity.getJsonData();
                    // A missing code becomes -1, which falls to the default failure toast. For
                    // example, a code of 0 closes with RESULT_OK.
                    return object.optInt("code", -1) != -1 ? object.optInt("code") : -1;
                }
            }).execute(new BaseCallBack<Integer>() {
                @Override
                public void onSuccess(Integer status) {
                    switch (status) {
                        case 0:
                            ToastUtils.showToast(context, R.string.buy_subscribe_success_message1);
                            setResult(RESULT_OK);
                            finish();
                            break;
                        case 679:
                            ToastUtils.showToast(context, R.string.book_buy_fail);
                            break;
                        case 680:
                        case 681:
                            ToastUtils.showToast(context, R.string.shopping_cart_buy_paid);
                            setResult(RESULT_OK);
                            finish();
                            break;
                        default:
                            ToastUtils.showToast(context, R.string.shopping_cart_buy_fail);
                            break;
                    }
                }

                @Override
                public void onError(ResponseError responseError) {
                    ToastUtils.showToast(context, R.string.shopping_cart_buy_fail);
                }
            });
            if (requests != null) {
                requests.add(request);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_close:
                // Closing by the close area reports RESULT_CANCELED to a caller that used
                // startForResult.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.bt_confirm:
                if (subscribe != null) {
                    MAStatistic.trackPoint("e1-59", subscribe.getId());
                }
                pay();
                break;
            case R.id.bt_charge:
                // Manual recharge, with the same arguments as the automatic one in the quote
                // callback. It reads the balance field, which is set only after a successful
                // quote.
                if (subscribe != null) {
                    MAStatistic.trackPoint("e1-60", subscribe.getId());
                    final int payType = TextUtils.isEmpty(fixedPrice) ? 1 : 5;
                    RechargeActivity.startWithIds(this,
                            subscribe.getId(),
                            payType,
                            100,
                            (bookShare != null && bookShare.getHandsel()) ? true : false,
                            loadLogName(),
                            getActivityComponent(),
                            titleView.getText().toString(), balance.getHongbaoExtMessage());
                }
                break;
        }
    }


    /**
     * showLoading, showContentView and showFailView switch between three mutually exclusive
     * states. The fail view exists only after its first inflation.
     */
    public void showLoading() {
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

    public void showFailView() {
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        // A ViewStub can be inflated only once, so later failures reuse the stored failLayout.
        if (failLayout == null) {
            ViewStub stub = ((ViewStub) findViewById(R.id.layout_fail));
            // The listener runs inside inflate(), so failLayout is set and made tappable before
            // inflate returns. A tap shows loading and refetches the quote.
            stub.setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override
                public void onInflate(ViewStub stub, View inflated) {
                    failLayout = inflated;
                    failLayout.setVisibility(View.VISIBLE);
                    failLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoading();
                            initViewFactory(false);
                        }
                    });
                }
            });

            stub.inflate();
        } else {
            failLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the four keys that onCreate reads back after recreation.
        outState.putString("extra_fixed_price", fixedPrice);
        outState.putParcelable("extra_subscribe", subscribe);
        outState.putParcelable("extra_cart_price", cartPrice);
        outState.putSerializable("extra_bookshare", bookShare);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Request 100, used with RechargeActivity, refetches with isAfterRecharge true on
        // RESULT_OK so a now-sufficient balance pays at once; any other result closes the screen.
        // Request 200, used for login, refetches regardless of its result code.
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    initViewFactory(true);
                } else {
                    finish();
                }
                break;
            case 200:
                initViewFactory(false);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
        // No exit animation, matching the FLAG_ACTIVITY_NO_ANIMATION set on launch.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        // Undoes the addCallback from onCreate and cancels every tracked request.
        PRISAPI.getInstance().removeCallback(callback);
        if (requests != null) {
            for (GetBaseRequest request : requests) {
                request.cancel();
            }
            requests.clear();
        }
        super.onDestroy();
    }

    private void setContentHeight(int height) {
        ViewGroup.LayoutParams params = bookBuyContentLayout.getLayoutParams();
        // The height is given in dp and converted to pixels before being applied.
        params.height = Util.dpToPx(BookBuyActivity.this, height);
        bookBuyContentLayout.setLayoutParams(params);
    }
}
