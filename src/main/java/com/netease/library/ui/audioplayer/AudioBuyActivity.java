/*
 * Runs the purchase sheet for an audiobook: it shows the price and the account balance, then lets
 * the user pay, recharge or log in. onCreate reads the AudioSource and the request type from saved
 * state or the intent, then either loads the balance (when logged in) or shows the login panel.
 * loadBalance fills in the prices and switches between the confirm and charge buttons; confirm
 * calls buyBook, which submits a payment and records its transaction id. The payCallback
 * registered with PRISAPI matches incoming events against payRequestId and mAddCatalogRequestId,
 * so that after a successful payment it adds the book to the shelf, submits the catalog and
 * finishes once that request completes. GET requests are collected in requests and cancelled in
 * onDestroy, where the callback is also removed.
 */
package com.netease.library.ui.audioplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.activity.util.ToastUtils;
import com.netease.audioplayer.model.MusicInfoBean;
import com.netease.config.PrefConfig;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.model.AudioSource;
import com.netease.library.net.parser.LibraryParser;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.ui.audioplayer.ManagerCatalog.AddCatalogAsyncTask;
import com.netease.library.ui.audioplayer.ManagerCatalog.QueryCatalogAsyncTask;
import com.netease.library.ui.base.BaseActivity;
import com.netease.library.ui.base.FrameworkActivityManager;
import com.netease.library.ui.home.event.AudioPlayerFetchNewUserWelfareEvent;
import com.netease.library.ui.payment.BookShareActivity;
import com.netease.library.ui.payment.RechargeActivity;
import com.netease.library.util.BlurUtil;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.model.ResponseError;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.atom.data.Balance;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.statistic.MAStatistic;
import com.netease.service.book.PayBookRequest;
import com.netease.service.book.PayResult;
import com.netease.service.pris.PRISService;
import com.netease.util.ImageUtilNew;

import de.greenrobot.event.EventBus;

import imageloader.core.loader.LoadCompleteCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 听书购买页面
 */
public class AudioBuyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This is the request code that start passes to startActivityForResult; a value of 101
     * switches the confirm button to its alternate label. It is kept across recreation by
     * onSaveInstanceState.
     */
    private int requestType;
    /**
     * The book being bought. onCreate reads its title right away, so the intent or the saved state
     * must supply it.
     */
    private AudioSource audioSource;
    /**
     * Set only in a successful loadBalance response. The charge button reads its hongbao message
     * from here.
     */
    private Balance balance;
    private View layoutAll, layout, layoutContent, layoutLoading, layoutLogin, closeButton, loginCloseButton;


    private RelativeLayout backgroundBg;
    private ImageView background;
    private TextView bookPrice, oldPrice, balanceText, balanceValue, title;
    private Button confirmButton, chargeButton, loginButton;
    private TextView loginNewUserText;
    private View optionalView = null;
    /**
     * The transaction id of the latest payment submission. It starts at 0, and payCallback ignores
     * payment events whose id differs.
     */
    private int payRequestId;
    /**
     * The id of the music-list request. onCompleted finishes the sheet only when an id matches
     * this value.
     */
    private int mAddCatalogRequestId;
    private Context context;
    /**
     * Holds the GET requests this sheet started, so that onDestroy can cancel any still in flight.
     */
    private List<GetBaseRequest> requests;
    /**
     * Set when the login screen returns RESULT_OK.
     */
    private boolean fromLogin = false;
    private View bookShare;

    /**
     * PRISAPI delivers events for all transactions to this callback, so each handler filters by a
     * stored request id. It is registered in onCreate and removed in onDestroy.
     */
    PRISCallback payCallback = new PRISCallback() {

        @Override
        public void onObjectStateChanged(int transactionId, Object entity) {
            if (entity != null && entity instanceof PayResult) {
                PayResult obj = (PayResult) entity;
                // Only acts on a PayResult whose message equals this book's uuid and whose
                // transaction is this sheet's payment.
                if (audioSource != null && audioSource.getSourceUuid().equals(obj.getMessage())) {
                    if (transactionId == payRequestId) {
                        // The book is added to the shelf only if it is not already there, so a
                        // repeated event does not add a duplicate.
                        if (!ModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook(audioSource
                                .getSourceUuid())) {
                            ModuleServiceManager.getInstance().getBookShelfService().addShelfBook(audioSource
                                    .getSourceUuid());
                        }

                        // AudioPlayerActivity.bookShare is static. When it is present and its
                        // handsel flag is set, the share screen opens after a successful purchase.
                        if (AudioPlayerActivity.bookShare != null && AudioPlayerActivity.bookShare.getHandsel()) {
                            BookShareActivity.start(AudioBuyActivity.this, audioSource,
                                    AudioPlayerActivity.bookShare, 0, 2);
                        }

                        // Reads the book's catalog and submits it with autoDownload true.
                        // addCatalog stores the request id, so onCompleted can close the sheet
                        // when that request finishes.
                        QueryCatalogAsyncTask.launch(AudioBuyActivity.this, audioSource.getSourceUuid(), new QueryCatalogAsyncTask.OnAsyncQueryResult() {

                            @Override
                            public void onResult(List<MusicInfoBean> mMusicCatalogs) {

                                addCatalog(audioSource.getSourceUuid(), mMusicCatalogs, true);
                            }
                        });

                    }

                }
            }

        }

        @Override
        public void onObjectCountStarted(int transactionId, int result, Object entity) {
            if (payRequestId == transactionId) {
                // Results 680 and 681 count as paid: a toast is shown, RESULT_OK is set and the
                // sheet finishes. Result 679 reloads the balance with both automatic actions off
                // and shows a buy-failed toast. Any other result only shows a generic failure
                // toast.
                switch (result) {
                    case 680:
                    case 681:
                        ToastUtils.showToast(context, R.string.shopping_cart_buy_paid);
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 679:
                        loadBalance(false, false);
                        ToastUtils.showToast(context, R.string.book_buy_fail);
                        break;
                    default:
                        ToastUtils.showToast(context, R.string.shopping_cart_buy_fail);
                        break;
                }
            }
        }


        @Override
        public void onCompleted(int id) {
            if (mAddCatalogRequestId == id) {
                if (fromLogin) {
                    setResult(102);
                    finish();
                }
                setResult(RESULT_OK);
                finish();
            }
        }


        @Override
        public void onIdLoaded(int id) {

        }


    };

    /**
     * 跳转到听书购买界面
     *
     * @param activity
     * @param audioSource 跳转的书籍
     */
    public static void start(Activity activity, AudioSource audioSource, int requestType) {
        // The activity starts with no animation, and finish() removes the exit animation too. Any
        // open instance of this sheet is finished first, so only one is shown at a time.
        // requestType doubles as the result request code.
        Intent i = new Intent(activity, AudioBuyActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra("extra_audiosource", audioSource);
        i.putExtra("extra_rquesttype", requestType);
        if (FrameworkActivityManager.getInstance().hasActivity(AudioBuyActivity.class)) {
            FrameworkActivityManager.getInstance().finishActivity(AudioBuyActivity.class);
        }
        activity.startActivityForResult(i, requestType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_layout_audio_buy);
        // The callback is registered before any payment can be submitted from this screen.
        PRISAPI.getInstance().addCallback(payCallback);

        requests = new ArrayList<GetBaseRequest>();

        // Saved state takes priority over the intent, so a recreated activity keeps the same book
        // and request type.
        if (savedInstanceState != null) {
            audioSource = (AudioSource) savedInstanceState.getSerializable("extra_audiosource");
            requestType = savedInstanceState.getInt("extra_rquesttype");
        } else {
            Intent i = getIntent();
            audioSource = (AudioSource) i.getSerializableExtra("extra_audiosource");
            requestType = i.getIntExtra("extra_rquesttype", 0);
        }


        initBackground();

        layoutAll = findViewById(R.id.audio_buy_layout_all);
        layout = findViewById(R.id.audio_buy_layout);
        layoutContent = findViewById(R.id.audio_buy_layout_content);
        layoutLogin = findViewById(R.id.audio_buy_layout_login);
        layoutLoading = findViewById(R.id.audio_buy_layout_loading);

        closeButton = findViewById(R.id.audio_buy_layout_close);
        closeButton.setOnClickListener(this);

        bookPrice = (TextView) findViewById(R.id.audio_buy_layout_book_price);
        oldPrice = (TextView) findViewById(R.id.audio_buy_layout_book_old_price);
        // Keeps anti-aliasing and adds a strike-through line, so the old price shows as crossed
        // out.
        oldPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        title = (TextView) findViewById(R.id.audio_buy_layout_title);
        title.setText(getString(R.string.audio_buy_chapter_text, audioSource.getTitle()));
        balanceText = (TextView) findViewById(R.id.audio_buy_layout_balance_text);
        balanceValue = (TextView) findViewById(R.id.audio_buy_layout_balance);
        confirmButton = (Button) findViewById(R.id.audio_buy_layout_confirm);
        confirmButton.setOnClickListener(this);
        chargeButton = (Button) findViewById(R.id.audio_buy_layout_charge);
        chargeButton.setOnClickListener(this);
        bookShare = findViewById(R.id.audio_buy_book_share);
        if (requestType == 101) {
            confirmButton.setText(getString(R.string.audio_buy_some_confirm));
        } else {
            confirmButton.setText(getString(R.string.audio_buy_confirm));
        }

        loginButton = (Button) findViewById(R.id.audio_buy_bt_login);
        loginButton.setOnClickListener(this);
        loginNewUserText = (TextView) findViewById(R.id.audio_buy_bt_login_new_user_text);
        //新用户福利功能
        if (PrefConfig.isNewUser()) {
            String text = PrefConfig.getNewUserReaderTextOnNotLogin();
            if (!TextUtils.isEmpty(text)) {
                loginButton.setText(text);
            } else {
                loginButton.setText(R.string.book_buy_bt_login_new_user_welfare_btn);
            }
            loginNewUserText.setVisibility(View.VISIBLE);
        }
        loginCloseButton = findViewById(R.id.audio_buy_layout_login_close);
        loginCloseButton.setOnClickListener(this);


        // The loading view is shown first. A logged-in user keeps it until the balance request
        // ends; otherwise it is hidden and the login panel replaces the content.
        this.showLoading();
        if (PRISService.getInstance().isLoggedIn()) {
            // 获取余额
            loadBalance(false, true);
        } else {
            layoutAll.setVisibility(View.VISIBLE);
            this.hideLoading();
            layoutContent.setVisibility(View.GONE);
            layoutLogin.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Before Lollipop, KitKat only gets the translucent status flag. From Lollipop on, that flag
     * is cleared and the window draws a transparent bar background itself. The decor flags then
     * let the layout extend under the status bar; the method runs again on every resume.
     */
    private void setTransparentStatusBar() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }

        }

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTransparentStatusBar();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * A blurred default image is set at once as a placeholder and is replaced by the blurred cover
     * if the cover loads.
     */
    private void initBackground() {
        background = (ImageView) findViewById(R.id.audio_buy_layout_background);
        backgroundBg = (RelativeLayout) findViewById(R.id.audio_buy_layout_background_bg);
        Bitmap srcBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lock_screen_bg_default_desktop);
        Bitmap bitmap = BlurUtil.scaledBlur(srcBitmap, 20, 10);
        background.setImageBitmap(bitmap);

        if (audioSource != null && !TextUtils.isEmpty(audioSource.getCover())) {
            String scover = audioSource.getCover();
            if (!URLUtil.isNetworkUrl(scover)) {
                scover = "file://" + scover;
            }
            ImageUtilNew.loadImage(this, scover, new LoadCompleteCallback() {

                @Override
                public void onLoadComplete(Object obj) {
                    showBlurredCover((Bitmap) obj);
                }

                public void showBlurredCover(Bitmap bitmap) {
                    bitmap = BlurUtil.scaledBlur(bitmap, 20, 10);
                    background.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(Exception e) {
                }

            });
        }
    }


    /**
     * 获取图书余额
     */
    private void loadBalance(final boolean buyWhenEnough, final boolean rechargeWhenShort) {
        // When there is no source, the request is built with an empty uuid.
        String uuid = audioSource != null ? audioSource.getSourceUuid() : "";
        GetBaseRequest request = new PrisRequestGet<>()
                .withZeroParam(uuid)
                .setConverter(new BaseConverter<ResponseEntity, Balance>() {
                    @Override
                    public Balance convert(ResponseEntity res) {
                        JSONObject data = res.getData();
                        // A response without a data object converts to a null Balance.
                        if (data != null) {
                            return new Balance(data);
                        } else {
                            return null;
                        }
                    }
                })
                .execute(new BaseCallBack<Balance>() {
                    @Override
                    public void onSuccess(Balance data) {
                        balance = data;
                        // With the promotion active, a vip price of 300 and a discount price of
                        // 200, the price shows 200 and the struck-through old price shows 300.
                        Long bookPriceNum = getBookPrice();
                        bookPrice.setText(String.valueOf(bookPriceNum) + getString(R.string.audio_buy_price_unit));
                        if (audioSource.isPromotionExpired()) {
                            oldPrice.setVisibility(View.GONE);
                        } else {
                            oldPrice.setVisibility(View.VISIBLE);
                            oldPrice.setText(String.valueOf(getOldPrice()) + getString(R.string.audio_buy_price_unit));
                        }
                        long balanceNum = data.getBalance();
                        StringBuilder builder;
                        // When there is a hongbao amount or message, the text is the balance plus
                        // the amount. A non-empty ext message replaces the amount text: the result
                        // is the balance followed by the message.
                        if (data.getHongbao() > 0 || !TextUtils.isEmpty(data.getHongbaoExtMessage())) {
                            builder = new StringBuilder();
                            builder.append(getString(R.string.audio_buy_balance, balanceNum));
                            builder.append(getString(R.string.audio_buy_hongbao, data.getHongbao()));
                            String hongbao = builder.toString();
                            if (!TextUtils.isEmpty(data.getHongbaoExtMessage())) {
                                builder = new StringBuilder();
                                builder.append(getString(R.string.audio_buy_balance, balanceNum));
                                builder.append(data.getHongbaoExtMessage());
                                hongbao = builder.toString();
                            }
                            balanceValue.setText(hongbao);
                        } else {
                            balanceValue.setText(getString(R.string.audio_buy_balance, balanceNum));
                        }
                        // A balance that covers the price shows in white with the confirm button.
                        // Otherwise, for example a balance of 150 against a price of 200, it shows
                        // in red and only the charge button is visible.
                        balanceText.setTextColor(balanceNum >= bookPriceNum ? getResources().getColor(R.color.color_ffffff) : getResources().getColor(R.color.color_e64d2e));
                        balanceValue.setTextColor(balanceNum >= bookPriceNum ? getResources().getColor(R.color.color_ffffff) : getResources().getColor(R.color.color_e64d2e));
                        confirmButton.setVisibility(balanceNum >= bookPriceNum ? View.VISIBLE : View.GONE);
                        chargeButton.setVisibility(balanceNum >= bookPriceNum ? View.GONE : View.VISIBLE);

                        // When the screen jumps straight to recharge, layoutAll stays hidden, so
                        // the sheet appears only if the user returns without recharging enough.
                        if (rechargeWhenShort && balanceNum < bookPriceNum) {
                            RechargeActivity.startWithIds(
                                    AudioBuyActivity.this,
                                    audioSource.getSourceUuid(),
                                    6,
                                    100,
                                    AudioPlayerActivity.bookShare != null && AudioPlayerActivity.bookShare.getHandsel()
                                            ? true : false,
                                    getBookPrice(),
                                    getOldPrice(),
                                    title.getText().toString(),
                                    balance.getHongbaoExtMessage()
                            );
                        } else {
                            layoutAll.setVisibility(View.VISIBLE);
                        }
                        hideLoading();
                        if (buyWhenEnough && balanceNum >= bookPriceNum) {
                            buyBook();
                        }
                    }

                    @Override
                    public void onError(ResponseError error) {
                        // On error the sheet becomes visible and the loading view is hidden.
                        layoutAll.setVisibility(View.VISIBLE);
                        hideLoading();
                    }
                });
        if (requests != null) {
            requests.add(request);
        }
    }

    /**
     * The vip price applies once the promotion has expired, and the discounted vip price applies
     * while it runs. The result is 0 when there is no source.
     */
    private long getBookPrice() {
        return audioSource != null ? (audioSource.isPromotionExpired() ? audioSource.getVipPrice() : audioSource.getDiscountVipPrice()) : 0;
    }

    /**
     * The undiscounted vip price, shown struck through while a promotion is active.
     */
    private long getOldPrice() {
        return audioSource != null ? audioSource.getVipPrice() : 0;
    }


    /**
     * The outcome arrives only through payCallback. A second tap replaces payRequestId, so events
     * for the earlier transaction are ignored.
     */
    private void buyBook() {
        if (audioSource != null) {

            PayBookRequest request = PayBookRequest.fromIdRemove(audioSource.getSourceUuid());
            payRequestId = PRISAPI.getInstance().submitPaymentByKey(request, audioSource.getSourceUuid());

        }
    }

    /**
     * Records the request id that onCompleted waits for before finishing.
     */
    public void addCatalog(String bookId, List<MusicInfoBean> catalogs, boolean autoDownload) {
        mAddCatalogRequestId = PRISAPI.getInstance().submitMusicListRequest(bookId, catalogs, autoDownload);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.audio_buy_bt_login:
                MAStatistic.trackPoint("h3-14");
                // 登录账号
                LoginCollectionActivity.startForResult(this, 5, 101);
                break;

            case R.id.audio_buy_layout_charge:
                MAStatistic.trackPoint("j3-5");
                //充值点
                RechargeActivity.startWithIds(this,
                        audioSource.getSourceUuid(),
                        6,
                        100,
                        AudioPlayerActivity.bookShare != null && AudioPlayerActivity.bookShare.getHandsel()
                                ? true : false,
                        getBookPrice(),
                        getOldPrice(),
                        title.getText().toString(),
                        balance.getHongbaoExtMessage()
                );
                break;

            case R.id.audio_buy_layout_close:
            case R.id.audio_buy_layout_login_close:
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.audio_buy_layout_confirm:
                MAStatistic.trackPoint("j3-4");
                // The login state is checked again here, so a logged-out user gets the same login
                // flow as the login button.
                if (!PRISService.getInstance().isLoggedIn()) {
                    LoginCollectionActivity.startForResult(this, 5, 101);
                } else {
                    buyBook();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Swaps the content for the loading view; hideLoading does the reverse.
     */
    public void showLoading() {
        layoutContent.setVisibility(View.GONE);
        layoutLoading.setVisibility(View.VISIBLE);
        if (optionalView != null) {
            optionalView.setVisibility(View.GONE);
        }
    }

    public void hideLoading() {
        layoutContent.setVisibility(View.VISIBLE);
        layoutLoading.setVisibility(View.GONE);
        if (optionalView != null) {
            optionalView.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the same keys that onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("extra_audiosource", audioSource);
        outState.putInt("extra_rquesttype", requestType);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // After a successful recharge, the balance reloads and may open recharge again if it
            // is still short. Any other result closes the sheet.
            case 100:
                if (resultCode == RESULT_OK) {
                    // 充值成功后重新获取余额
                    loadBalance(false, true);
                } else {
                    finish();
                }
                break;

            case 101:
                // After login, the content replaces the login panel. The catalog is loaded, which
                // leads to onCompleted finishing the sheet, and the balance reloads without
                // opening recharge. New users also trigger a welfare event on EventBus.
                if (resultCode == RESULT_OK) {
                    layoutContent.setVisibility(View.VISIBLE);
                    layoutLogin.setVisibility(View.GONE);
                    fromLogin = true;
                    loadCatalog();
                    loadBalance(false, false);
                    if (PrefConfig.isNewUser()) {
                        EventBus.getDefault().post(new AudioPlayerFetchNewUserWelfareEvent());
                    }

                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Removes the exit animation, matching the NO_ANIMATION flag used in start.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }


    @Override
    public void onDestroy() {
        // Removing the callback first keeps later payment events from touching this destroyed
        // sheet; the pending GET requests are then cancelled and the list is cleared.
        PRISAPI.getInstance().removeCallback(payCallback);
        if (requests != null) {
            for (GetBaseRequest request : requests) {
                request.cancel();
            }
            requests.clear();
        }


        super.onDestroy();
    }

    /**
     * Fetches and parses the book's music catalog. For a non-empty list, AddCatalogAsyncTask runs
     * and its result is submitted under the first song's id with autoDownload false. An empty list
     * or an error does nothing, so the sheet stays open.
     */
    private void loadCatalog() {
        GetBaseRequest request = new PrisRequestGet<>()
                .withHeader(audioSource.getSourceUuid())
                .setConverter(new BaseConverter<ResponseEntity, List<MusicInfoBean>>() {
                    @Override
                    public List<MusicInfoBean> convert(ResponseEntity res) {
                        JSONObject data = res.getData();
                        return LibraryParser.parseMusicCatalogs(data, audioSource.getSourceUuid());
                    }
                })
                .execute(new BaseCallBack<List<MusicInfoBean>>() {
                    @Override
                    public void onSuccess(List<MusicInfoBean> list) {
                        if (list.size() > 0) {
                            final String firstSongId = list.get(0)
                                    .getSongId();
                            AddCatalogAsyncTask.launch(AudioBuyActivity.this, firstSongId, list, new AddCatalogAsyncTask.OnPost() {

                                @Override
                                public void onResult(List<MusicInfoBean> mList) {

                                    addCatalog(firstSongId, mList, false);
                                }
                            });

                        }
                    }

                    @Override
                    public void onError(ResponseError error) {
                    }
                });
        if (requests != null) {
            requests.add(request);
        }
    }


}
