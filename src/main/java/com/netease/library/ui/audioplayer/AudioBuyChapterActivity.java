/*
 * Shows a slide-up dialog for buying audiobook chapters. It buys either the one chapter being
 * played or the batch of authorized chapters in a download. onCreate reads the source, download
 * and chapter from the intent or saved state and chooses the mode. It then fetches the balance if
 * the user is logged in, or shows the login panel if not. Confirm saves the auto-buy flag and
 * submits a payment. payCallback reacts to the payment by submitting a music list request. The
 * dialog closes with RESULT_OK once paymentDone and autoBuySaved are both set. Network requests,
 * payCallback and the EventBus subscription are tracked and released in onDestroy.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.activity.util.ToastUtils;
import com.netease.audioplayer.model.MusicInfoBean;
import com.netease.config.PrefConfig;
import com.netease.framework.SkinManager;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.model.AudioSource;
import com.netease.library.net.parser.LibraryParser;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.ui.audioplayer.ManagerCatalog.AddCatalogAsyncTask;
import com.netease.library.ui.audioplayer.model.AudioDownload;
import com.netease.library.ui.base.BaseActivity;
import com.netease.library.ui.base.FrameworkActivityManager;
import com.netease.library.ui.home.event.AudioPlayerFetchNewUserWelfareEvent;
import com.netease.library.ui.payment.RechargeActivity;
import com.netease.library.ui.payment.event.AudioBookAutoBuyEvent;
import com.netease.library.util.BlurUtil;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.model.ResponseError;
import com.netease.pris.AudioPlayerHelp;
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
import com.netease.util.URLEncoder;

import de.greenrobot.event.EventBus;

import imageloader.core.loader.LoadCompleteCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 有声书章节购买界面
 */
public class AudioBuyChapterActivity extends BaseActivity implements
        View.OnClickListener {

    private Context context;

    private View layout;

    private View layoutAll;

    private View loginLayout;

    private View loadingLayout;

    private View contentLayout;

    private View closeButton;

    private TextView bookPriceText;

    private TextView bookOldPriceText;

    private TextView balanceText;

    private TextView balanceLabel;

    private TextView titleText;

    private Button confirmButton;

    private Button chargeButton;

    private Button loginButton;

    private TextView newUserWelfareText;//新用户福利

    /**
     * Audiobook being bought; used for its id, cover and prices, and compared against PayResult
     * messages.
     */
    private AudioSource audioSource;

    /**
     * Set only when opened through startForDownload; in download mode it supplies the price and
     * the list of chapter ids.
     */
    private AudioDownload audioDownload;

    private ImageView backgroundView;

    private ImageView autoBuyButton;

    /**
     * Last balance returned by loadBalance; the recharge button reads its hongbao message, so it
     * must be loaded before recharge is clicked.
     */
    private Balance balance;

    /**
     * Every network request started here is added to this list so that onDestroy can cancel any
     * that are still pending.
     */
    private List<GetBaseRequest> requests;

    private View extraViewDefault = null;

    /**
     * Id returned by submitPaymentByKey; payCallback uses it to ignore events that belong to other
     * payments.
     */
    private int buyRequestId;

    /**
     * Id returned by submitMusicListRequest; onCompleted compares against it to know when the
     * bought chapters have been added.
     */
    private int addRequestId;

    /**
     * 是否是登录操作,购买完成后,需要返回上一个界面
     */
    private boolean loginSucceeded = false;

    /**
     * True when buying a batch from audioDownload, false when buying the single musicInfo chapter;
     * it switches the pricing, ids and recharge variant.
     */
    private boolean downloadMode;

    /**
     * Chapter being played; needed only in single-chapter mode.
     */
    private MusicInfoBean musicInfo;

    private View loginCloseButton;

    /**
     * Local state of the auto-buy toggle; it is sent to the server only by setAutoBuy when confirm
     * is clicked.
     */
    public boolean autoBuy = true;

    /**
     * Set by onCompleted or onIdLoaded; together with autoBuySaved it decides when the dialog
     * closes with RESULT_OK.
     */
    private boolean paymentDone = false;

    /**
     * Set once the auto-buy save request returns, whether it succeeded or failed, so a failed save
     * still lets the dialog close.
     */
    private boolean autoBuySaved = false;

    /**
     * Opens the dialog for a single chapter. Any instance already showing is finished first, so
     * only one purchase dialog exists at a time, and the caller gets the result under requestCode.
     */
    public static void startForMusic(Activity activity, AudioSource source, MusicInfoBean musicInfo, int requestCode) {
        Intent intent = new Intent(activity, AudioBuyChapterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("extra_audiosource", source);
        intent.putExtra("extra_musicInfoBean", musicInfo);
        if (FrameworkActivityManager.getInstance().hasActivity(AudioBuyChapterActivity.class)) {
            // 当前已经显示了无声书购买界面了，需要先关闭
            FrameworkActivityManager.getInstance().finishActivity(AudioBuyChapterActivity.class);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 如果显示这个界面时，当前界面已经是整本购买界面时，关闭当前的购买购买
     */
    public static void startForDownload(Activity activity, AudioSource source,
                                        AudioDownload download, int requestCode) {
        Intent intent = new Intent(activity, AudioBuyChapterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("extra_audiosource", source);
        intent.putExtra("extra_audioDownload", download);
        // Same rule as startForMusic: an existing dialog is closed before the download-mode one is
        // started.
        if (FrameworkActivityManager.getInstance().hasActivity(AudioBuyChapterActivity.class)) {
            // 当前已经显示了无声书购买界面了，需要先关闭
            FrameworkActivityManager.getInstance().finishActivity(AudioBuyChapterActivity.class);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Values are restored before loadBackground runs, because the blurred cover reads audioSource.
     * The views are bound next, and only then is the mode chosen and the balance or login panel
     * shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = AudioBuyChapterActivity.this;
        setContentView(R.layout.activity_layout_audio_buy_chapter);
        PRISAPI.getInstance().addCallback(payCallback);
        requests = new ArrayList<GetBaseRequest>();
        EventBus.getDefault().register(this);

        // Saved state uses the same keys as the intent extras, so both paths yield the same three
        // objects.
        if (savedInstanceState != null) {// 重建
            audioSource = (AudioSource) savedInstanceState
                    .getSerializable("extra_audiosource");
            audioDownload = (AudioDownload) savedInstanceState.getSerializable("extra_audioDownload");
            musicInfo = (MusicInfoBean) savedInstanceState.getSerializable("extra_musicInfoBean");
        } else {
            Intent intent = getIntent();
            audioSource = (AudioSource) intent
                    .getSerializableExtra("extra_audiosource");
            audioDownload = (AudioDownload) intent.getSerializableExtra("extra_audioDownload");
            musicInfo = (MusicInfoBean) intent.getSerializableExtra("extra_musicInfoBean");
        }
        loadBackground();

        layoutAll = findViewById(R.id.audio_buy_chapter_layout_all);
        layout = findViewById(R.id.audio_buy_chapter_layout);
        Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.base_slide_in_up);
        // The slide-in is applied to the inner panel only, so the blurred background appears
        // without moving.
        if (animation != null) {
            layout.setAnimation(animation);
            layout.animate().start();
        }
        contentLayout = findViewById(R.id.audio_buy_chapter_layout_content);
        loginLayout = findViewById(R.id.audio_buy_chapter_layout_login);
        loadingLayout = findViewById(R.id.audio_buy_chapter_layout_loading);
        closeButton = findViewById(R.id.audio_buy_chapter_layout_close);
        closeButton.setOnClickListener(this);
        bookPriceText = (TextView) findViewById(R.id.audio_buy_chapter_layout_book_price);
        bookOldPriceText = (TextView) findViewById(R.id.audio_buy_chapter_layout_book_old_price);
        // The original price is drawn struck through, so it reads as the price before discount.
        bookOldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
                | Paint.ANTI_ALIAS_FLAG);
        balanceLabel = (TextView) findViewById(R.id.audio_buy_chapter_layout_balance_text);
        balanceText = (TextView) findViewById(R.id.audio_buy_chapter_layout_balance);
        confirmButton = (Button) findViewById(R.id.audio_buy_chapter_layout_confirm);
        confirmButton.setOnClickListener(this);
        chargeButton = (Button) findViewById(R.id.audio_buy_chapter_layout_charge);
        chargeButton.setOnClickListener(this);
        loginButton = (Button) findViewById(R.id.audio_buy_chapter_bt_login);//登录按钮
        loginButton.setOnClickListener(this);
        newUserWelfareText = (TextView) findViewById(R.id.audio_buyy_chapter_bt_login_new_user_text);//新用户福利专享字样，需要控制是否显示
        // For a new user, the login button shows the server-provided text if there is any,
        // otherwise a default string, and the welfare label is made visible.
        if (PrefConfig.isNewUser()){
            String welfareText = PrefConfig.getNewUserLoginText();
            if(!TextUtils.isEmpty(welfareText)) {
                loginButton.setText(welfareText);
            }else {
                loginButton.setText(R.string.book_buy_bt_login_new_user_welfare_btn);
            }
            newUserWelfareText.setVisibility(View.VISIBLE);
        }
        loginCloseButton = findViewById(R.id.audio_buy_chapter_layout_login_close);
        loginCloseButton.setOnClickListener(this);
        autoBuyButton = (ImageView) findViewById(R.id.audio_buy_chapter_auto_buy);
        autoBuyButton.setOnClickListener(this);
        updateAutoBuyIcon();

        titleText = (TextView) findViewById(R.id.audio_buy_chapter_layout_title);
        // Download mode is chosen whenever audioDownload is set or musicInfo is missing. For
        // example, startForMusic passes musicInfo and no download, so the mode becomes
        // single-chapter.
        if (audioDownload == null && musicInfo != null) {
            downloadMode = false;
            titleText.setText(getString(R.string.audio_buy_chapter_text, musicInfo.getTitle()));
            confirmButton.setText(getString(R.string.audio_buy_confirm));
        } else {
            downloadMode = true;
            // In download mode without a download object, the title keeps its layout default.
            if (audioDownload != null) {
                titleText.setText(getString(R.string.audio_buy_chapter_text,
                        audioDownload.getDownloadId()));
            }
            confirmButton.setText(getString(R.string.audio_buy_some_confirm));
        }
        showLoading();
        // Logged in: fetch the balance, and if it is short, open recharge at once instead of
        // showing the dialog. Not logged in: make the dialog visible with only the login panel.
        if (PRISService.getInstance().isLoggedIn()) {
            loadBalance(false, true);
        } else {
            layoutAll.setVisibility(View.VISIBLE);
            showContent();
            contentLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On 4.4 the status bar is made translucent. On 5.0 and above it is drawn transparent by the
     * window. In both cases the content is laid out under the system bars.
     */
    private void applyImmersiveWindow() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4沉浸式
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Reapplied on every resume, because returning from recharge or login can reset the system UI
     * flags.
     */
    @Override
    protected void onResume() {
        super.onResume();
        applyImmersiveWindow();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * A blurred default image is shown straight away; if the source has a cover, the blurred cover
     * replaces it once the image loader delivers it.
     */
    private void loadBackground() {
        backgroundView = (ImageView) findViewById(R.id.audio_buy_chapter_layout_background);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.lock_screen_bg_default_desktop);
        bitmap = BlurUtil.blur(bitmap, 20, 10);
        backgroundView.setImageBitmap(bitmap);
        if (audioSource != null && !TextUtils.isEmpty(audioSource.getCoverUrl())) {
            String filePath = audioSource.getCoverUrl();
            // Cover paths that are not network URLs are treated as local files and given a file
            // scheme for the loader.
            if (!URLUtil.isNetworkUrl(filePath)) {
                filePath = "file://" + filePath;
            }
            ImageUtilNew.loadImage(this, filePath,
                    new LoadCompleteCallback() {

                        @Override
                        public void onLoadComplete(Object arg0) {
                            applyBlurredBitmap((Bitmap) arg0);
                        }

                        private void applyBlurredBitmap(Bitmap bitmap) {
                            bitmap = BlurUtil.blur(bitmap, 20, 10);
                            backgroundView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(Exception arg0) {
                            // do nothing
                        }
                    });
        }
    }

    /**
     * Fetches the balance for this audiobook and refreshes prices, balance text and buttons. If
     * purchaseWhenEnough is set and the balance covers the price, it buys right away. If
     * rechargeWhenShort is set and the balance is short, it opens recharge under request code 100.
     */
    private void loadBalance(final boolean purchaseWhenEnough, final boolean rechargeWhenShort) {
        String audioId = "";
        if (audioSource != null) {
            audioId = audioSource.getId();
        }
        // The converter returns null when the response carries no data object.
        GetBaseRequest request = new PrisRequestGet<Balance>().withZeroParam(audioId).setConverter(new BaseConverter<ResponseEntity, Balance>() {
            @Override
            public Balance convert(ResponseEntity responseEntity) {
                JSONObject balanceJson = responseEntity.getDataJson();
                if (balanceJson != null) {
                    return new Balance(balanceJson);
                } else {
                    return null;
                }
            }
        }).enqueue(new BaseCallBack<Balance>() {
            @Override
            public void onSuccess(Balance item) {
                balance = item;
                long price = getPrice();
                bookPriceText.setText(String.valueOf(price) + getString(R.string.audio_buy_price_unit));
                if (audioSource.isFullPrice()) {
                    bookOldPriceText.setVisibility(View.GONE);
                } else {
                    bookOldPriceText.setVisibility(View.VISIBLE);
                    bookOldPriceText.setText(String.valueOf(getOriginalPrice()) + getString(R.string.audio_buy_price_unit));
                }
                // Balance text has three cases. With a hongbao of 0 and no message, only the
                // balance is shown. With a positive hongbao, the hongbao amount is appended,
                // unless a message exists, in which case the message replaces it. With a hongbao
                // of 0 and a message, the message is appended.
                long b = item.getBalance();
                String croppedBalance;
                if (item.getHongbao() <= 0 && TextUtils.isEmpty(item.getHongbaoExtMessage())) {
                    croppedBalance = getString(R.string.audio_buy_balance, b);
                    balanceText.setText(croppedBalance);
                } else if (item.getHongbao() > 0) {
                    croppedBalance = getString(R.string.audio_buy_balance, b) + getString(R.string.audio_buy_hongbao, item.getHongbao());
                    if (!TextUtils.isEmpty(item.getHongbaoExtMessage())) {
                        croppedBalance = getString(R.string.audio_buy_balance, b) + item.getHongbaoExtMessage();
                    }
                    balanceText.setText(croppedBalance);
                } else {
                    croppedBalance = getString(R.string.audio_buy_balance, b);
                    if (!TextUtils.isEmpty(item.getHongbaoExtMessage())) {
                        croppedBalance = getString(R.string.audio_buy_balance, b) + item.getHongbaoExtMessage();
                    }
                    balanceText.setText(croppedBalance);
                }
                // Short balance turns both texts red and swaps confirm for recharge. For example,
                // a balance of 30 against a price of 50 gives red text and the recharge button.
                balanceLabel.setTextColor(b >= price ? getResources().getColor(R.color.color_ffffff) : getResources().getColor(R.color.color_e64d2e));
                balanceText.setTextColor(b >= price ? getResources().getColor(R.color.color_ffffff) : getResources().getColor(R.color.color_e64d2e));
                confirmButton.setVisibility(b >= price ? View.VISIBLE : View.GONE);
                chargeButton.setVisibility(b >= price ? View.GONE : View.VISIBLE);
                // While recharge is open the dialog stays hidden, because layoutAll is made
                // visible only in the else branch. The single-chapter variant also passes an extra
                // true flag to recharge.
                if (rechargeWhenShort && b < price) {
                    if (downloadMode) {
                        RechargeActivity.startWithIds(AudioBuyChapterActivity.this,
                                audioSource.getId(), 6, 100, false, getPrice(),
                                getOriginalPrice(), titleText.getText()
                                        .toString(), balance.getHongbaoExtMessage());
                    } else {
                        RechargeActivity.startWithIdsAutoBuy(AudioBuyChapterActivity.this,
                                audioSource.getId(), 6, 100, false, getPrice(),
                                getOriginalPrice(), titleText.getText()
                                        .toString(), true, balance.getHongbaoExtMessage());
                    }
                } else {
                    layoutAll.setVisibility(View.VISIBLE);
                }
                showContent();
                // Runs after showContent, so the content is visible when the purchase starts.
                if (purchaseWhenEnough && b >= price) {
                    purchaseChapters();
                }
            }

            // On failure the dialog is made visible, but showContent is not called, so the loading
            // panel stays up.
            @Override
            public void onError(ResponseError error) {
                layoutAll.setVisibility(View.VISIBLE);
            }
        });
        if (requests != null) {
            requests.add(request);
        }
    }

    /**
     * In download mode the price is the download's total size. Otherwise a full-price source uses
     * its original price and a discounted one its discount price. For example, an original price
     * of 100 and a discount price of 60, not full price, gives 60.
     */
    private long getPrice() {
        long price = 0;
        if (downloadMode) {
            price = audioSource.isFullPrice() ? audioDownload
                    .getTotalSize() : audioDownload.getTotalSize();
        } else {
            price = audioSource.isFullPrice() ? (long) audioSource
                    .getOriginalPrice() : audioSource.getDiscountPrice();
        }
        return price;
    }

    /**
     * Used for the struck-through price and passed to recharge; in download mode it equals
     * getPrice.
     */
    private long getOriginalPrice() {
        return downloadMode ? audioDownload.getTotalSize()
                : audioSource.getOriginalPrice();
    }

    /**
     * Builds the article id array and submits a payment keyed by the source id. Download mode
     * takes one id per authorized chapter, in list order; single mode takes one id. Nothing is
     * sent when audioSource is null.
     */
    private void purchaseChapters() {
        if (audioSource != null) {
            String[] audioBookIds = null;
            if (downloadMode) {
                audioBookIds = new String[audioDownload.getAuthorizedMusics().size()];
                int i = 0;
                for (MusicInfoBean info : audioDownload.getAuthorizedMusics()) {
                    audioBookIds[i] = info.getArticleUuid();
                    i++;
                }
            } else {
                audioBookIds = new String[]{musicInfo.getArticleUuid()};
            }
            PayBookRequest payBookRequest = PayBookRequest
                    .fromIdRemove(audioSource.getId());
            payBookRequest.setIds(audioBookIds);
            buyRequestId = PRISAPI.getInstance().submitPaymentByKey(payBookRequest, audioSource.getId());
        }
    }

    /**
     * Stores the request id so that onCompleted can recognise when this list request finishes.
     */
    public void purchaseAudios(String audioBookId, List<MusicInfoBean> musicIds, boolean isNeedStatus) {
        addRequestId = PRISAPI.getInstance().submitMusicListRequest(audioBookId, musicIds, isNeedStatus);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.audio_buy_chapter_auto_buy:
                // Only flips the local flag and icon; the server learns of it when confirm calls
                // setAutoBuy.
                autoBuy = !autoBuy;
                updateAutoBuyIcon();
                if (autoBuy) {
                    MAStatistic.logEvent("j3-1", new String[]{"on"});
                } else {
                    MAStatistic.logEvent("j3-1", new String[]{"off"});
                }
                break;
            case R.id.audio_buy_chapter_bt_login://登录按钮点击

                MAStatistic.logEvent("h3-14", new String[0]);
                // Login returns under request code 101, which onActivityResult handles.
                LoginCollectionActivity.startForResult(this, 5, 101);
                break;
            case R.id.audio_buy_chapter_layout_charge:
                MAStatistic.logEvent("j3-3", new String[0]);
                // balance must already be loaded here; download mode uses the plain recharge
                // variant, single mode the auto-buy variant.
                if(downloadMode) {
                    RechargeActivity.startWithIds(this,
                            audioSource.getId(), 6, 100, false, getPrice(),
                            getOriginalPrice(), titleText.getText()
                                    .toString(), balance.getHongbaoExtMessage());
                }else{
                    RechargeActivity.startWithIdsAutoBuy(this, audioSource.getId(), 6, 100, false, getPrice(),
                            getOriginalPrice(), titleText.getText().toString(), true, balance.getHongbaoExtMessage());
                }
                break;
            case R.id.audio_buy_chapter_layout_close:
            case R.id.audio_buy_chapter_layout_login_close:
                // Both close buttons report RESULT_CANCELED to the caller.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.audio_buy_chapter_layout_confirm:
                MAStatistic.logEvent("j3-2", new String[0]);
                // When logged in, the auto-buy save and the payment run in parallel; the dialog
                // closes only after both report back.
                if (PRISService.getInstance().isLoggedIn()) {
                    setAutoBuy(autoBuy);
                    purchaseChapters();
                } else {
                    LoginCollectionActivity.startForResult(this, 5, 101);
                }
                break;
        }
    }

    /**
     * Icons come from SkinManager so that they follow the current skin.
     */
    private void updateAutoBuyIcon() {
        if (autoBuy) {
            autoBuyButton.setImageDrawable(SkinManager.getInstance(this).getDrawable(R.drawable.audio_player_button_yes));
        } else {
            autoBuyButton.setImageDrawable(SkinManager.getInstance(this).getDrawable(R.drawable.audio_player_button_no));
        }
    }

    /**
     * 显示loading界面
     */
    public void showLoading() {
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        if (extraViewDefault != null) {
            extraViewDefault.setVisibility(View.GONE);
        }
    }

    /**
     * 显示内容区域
     */
    public void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        if (extraViewDefault != null) {
            extraViewDefault.setVisibility(View.GONE);
        }
    }

    /**
     * Keys match the intent extras read in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("extra_audiosource", audioSource);
        outState.putSerializable("extra_audioDownload", audioDownload);
        outState.putSerializable("extra_musicInfoBean", musicInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Returning from recharge with OK reloads the balance with rechargeWhenShort set, so a
            // balance that is still short reopens recharge. Any other result closes the dialog.
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    loadBalance(false, true);
                } else {
                    finish();
                }
                break;

            case 101://登录成功后,用于页面切换显示,并且需要查看余额
                // After login, the catalog is loaded and added, and the balance is refreshed
                // without auto-recharge. loginSucceeded makes onCompleted close the dialog with
                // result 102.
                if (resultCode == Activity.RESULT_OK) {
                    contentLayout.setVisibility(View.VISIBLE);
                    loginLayout.setVisibility(View.GONE);
                    loginSucceeded = true;
                    loadCatalogAndAdd();
                    loadBalance(false, false);
                    if (PrefConfig.isNewUser()){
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
     * Turning off the exit animation matches the NO_ANIMATION flag used on start.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Removes the pay callback and the EventBus subscription and cancels every tracked request, so
     * no callback touches views after destruction.
     */
    @Override
    public void onDestroy() {
        PRISAPI.getInstance().removeCallback(payCallback);
        EventBus.getDefault().unregister(this);
        if (requests != null) {
            for (GetBaseRequest request : requests) {
                request.cancel();
            }
            requests.clear();
        }
        super.onDestroy();
    }

    /**
     * 回调接口
     */
    PRISCallback payCallback = new PRISCallback() {

        // A PayResult counts only when its message equals this source id. The book is put on the
        // shelf if it is not already there. Only the result for buyRequestId goes on to submit the
        // bought chapters as a music list.
        @Override
        public void onObjectStateChanged(int requestId, Object object) {
            if (object != null && object instanceof PayResult) {
                PayResult result = (PayResult) object;
                if (audioSource != null && audioSource.getId().equals(result.getMessage())) {
                    if (!ModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook(audioSource.getId())) {
                        ModuleServiceManager.getInstance().getBookShelfService().addShelfBook(audioSource.getId());
                    }
                    if (requestId == buyRequestId) {
                        if (downloadMode) {
                            purchaseAudios(audioSource.getId(), audioDownload.getMusicList(), true);
                        } else {
                            List<MusicInfoBean> musicInfoIds = new ArrayList<>();
                            musicInfoIds.add(musicInfo);
                            purchaseAudios(audioSource.getId(), musicInfoIds, true);
                        }
                    }
                }
            }
        }

        // Handles status codes for this payment. 679 refreshes the balance and shows a
        // purchase-failed toast. 680 and 681 show the paid toast and load the catalog. Any other
        // code shows a generic failure toast.
        @Override
        public void onObjectCountStarted(int requestId, int count, Object object) {
            if (buyRequestId == requestId) {
                switch (count) {
                    case 679: {
                        loadBalance(false, false);
                        ToastUtils.showToast(context, R.string.book_buy_fail);
                        break;
                    }
                    case 680:
                    case 681:
                        ToastUtils.showToast(context,
                                R.string.shopping_cart_buy_paid);
                        loadCatalogAndAdd();
                        break;
                    default:
                        ToastUtils.showToast(context,
                                R.string.shopping_cart_buy_fail);
                        break;
                }
            }
        }

        // Reacts only to the music list request. After a login flow it finishes with result 102.
        // Otherwise it marks the payment done and closes with RESULT_OK only if the auto-buy save
        // has already returned.
        @Override
        public void onCompleted(int requestId) {
            if (addRequestId == requestId) {
                if (loginSucceeded) {// 如果登录成功之后，需要退出本界面
                    setResult(102);
                    finish();
                }
                paymentDone = true;
                if (paymentDone && autoBuySaved) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }

        // Only records completion; the close itself happens later when the auto-buy save returns.
        @Override
        public void onIdLoaded(int id) {
            paymentDone = true;
        }
    };

    /**
     * Saves the auto-buy flag for this source. The converter ignores the response body and returns
     * the requested value. On success the flag is written into AudioPlayerHelp.audioSource, and
     * currentSource is replaced with it when the ids match. Success and error both set
     * autoBuySaved and close the dialog if the payment is also done.
     */
    public void setAutoBuy(final boolean enabled) {
        GetBaseRequest request = new PrisRequestGet<Boolean>().withAutoFlag(URLEncoder.encode(audioSource.getId()), enabled).setConverter(new BaseConverter<ResponseEntity, Boolean>() {
            @Override
            public Boolean convert(ResponseEntity responseEntity) {
                return enabled;
            }
        }).enqueue(new BaseCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean enabled) {
                autoBuy = enabled;
                AudioPlayerHelp.audioSource.setIsAutoPurchase(autoBuy ? 1 : 0);
                if (AudioPlayerTools.currentSource != null && AudioPlayerHelp.audioSource.getId().equals(AudioPlayerTools.currentSource.getId())) {
                    AudioPlayerTools.currentSource = AudioPlayerHelp.audioSource;
                }
                autoBuySaved = true;
                if (paymentDone && autoBuySaved) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onError(ResponseError responseError) {
                autoBuySaved = true;
                if (paymentDone && autoBuySaved) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        if (requests != null) {
            requests.add(request);
        }
    }

    /**
     * Fetches the catalog for this source and adds it through AddCatalogAsyncTask, then submits
     * the result as a music list without status. The first chapter's song id serves as the catalog
     * id. An empty catalog does nothing.
     */
    private void loadCatalogAndAdd() {
        GetBaseRequest request = new PrisRequestGet<List<MusicInfoBean>>().withHeader(audioSource.getId()).setConverter(new BaseConverter<ResponseEntity, List<MusicInfoBean>>() {
            @Override
            public List<MusicInfoBean> convert(ResponseEntity responseEntity) {
                return LibraryParser.parseMusicCatalogs(responseEntity.getDataJson(), audioSource.getId());
            }
        }).enqueue(new BaseCallBack<List<MusicInfoBean>>() {
            @Override
            public void onSuccess(List<MusicInfoBean> musicInfos) {
                if (musicInfos.size() > 0) {
                    final String catalogId = musicInfos.get(0).getSongId();
                    AddCatalogAsyncTask.launch(AudioBuyChapterActivity.this, catalogId, musicInfos, new AddCatalogAsyncTask.OnPost() {
                        @Override
                        public void onResult(List<MusicInfoBean> musicInfos) {
                            purchaseAudios(catalogId, musicInfos, false);
                        }
                    });
                }
            }

            @Override
            public void onError(ResponseError responseError) {
            }
        });
        if (requests != null) {
            requests.add(request);
        }
    }

    /**
     * Called by EventBus when an auto-buy change is posted; it updates only the local toggle and
     * its icon.
     */
    public void onEvent(AudioBookAutoBuyEvent event) {
        if (event != null) {
            autoBuy = event.isAutoBuy();
            updateAutoBuyIcon();
        }
    }
}
