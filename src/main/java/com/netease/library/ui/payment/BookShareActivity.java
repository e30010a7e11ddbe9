/*
 * Shows a purchase-success screen with a row of share targets and turns each tap into a share of
 * the bought book. `onCreate` takes a `Subscribe`, a `BookShare` and a `resultFrom` code from the
 * launching intent or from saved state, and builds the share container. `resultFrom` picks the
 * colour scheme, the blurred background and the title. `shareListener` sends each share callback
 * to one of two paths. `forwardShare` opens the forwarding screen. `shareToPlatform`, run through
 * `SchedulersUtil.executeWork`, loads a cover bitmap and calls an SDK helper chosen by
 * `shareType`. Both paths, and a tap on the background, end by calling `finish`, which closes the
 * screen without a transition animation.
 */
package com.netease.library.ui.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.netease.Log.NTLog;
import com.netease.library.net.model.AudioSource;
import com.netease.library.ui.base.BaseActivity;
import com.netease.library.ui.base.share.ShareContainerView;
import com.netease.library.util.BlurUtil;
import com.netease.pris.AudioPlayerHelp;
import com.netease.pris.R;
import com.netease.pris.activity.PRISForwardActivity;
import com.netease.pris.activity.view.ShareListsMenu;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.apshare.APShareUtil;
import com.netease.pris.atom.data.BookShare;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.protocol.ProtocolUtil;
import com.netease.pris.provider.TableClassColumns;
import com.netease.pris.qq.QQShareUtil;
import com.netease.pris.share.ShareMenuUtil;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.FwdShareStringUtil;
import com.netease.pris.wxapi.WXShareUtil;
import com.netease.pris.yxapi.YXShareUtil;
import com.netease.util.ImageUtilNew;
import com.netease.util.schedulers.SchedulersUtil;
import com.netease.util.schedulers.concereinteeface.IoworkInterface;

import imageloader.core.loader.LoadCompleteCallback;

import java.util.LinkedList;

/**
 * 购书成功界面
 */
public class BookShareActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Set to this activity in `onCreate`; used for colours, strings, image loading and bitmap
     * loading, including inside the work blocks.
     */
    private Context activityContext;
    private View backgroundView;
    private ShareContainerView shareContainer;
    /**
     * Built on first use by `getShareTypes` and then reused.
     */
    private LinkedList<Integer> shareTypes;
    private LinearLayout shareLayout;
    private ShareListsMenu shareMenu;
    /**
     * Holds the value returned by `shareToPlatform`; it is written from inside the `executeWork`
     * blocks.
     */
    private String shareResult;
    private Subscribe subscribe;
    /**
     * Set to a fixed code right after each `shareToPlatform` call in the work blocks, such as 8
     * for `saveImage` or 15 for `shareToWeixinFriend`.
     */
    private int pendingShareType;
    private BookShare bookShare;
    private UrlImageView backgroundImage;
    private RelativeLayout contentLayout;
    private TextView titleText;
    /**
     * A value of 2 selects the translucent styling with a blurred background, and 3 selects the
     * alternate title; any other value gets the light styling and the default title.
     */
    private int resultFrom;

    /**
     * Wraps the audio source in a new `Subscribe` so that `onCreate` always reads the same three
     * extra keys; the result goes back to the caller under `requestCode`.
     */
    public static void start(Activity activity, AudioSource audioSource, BookShare bookShare, int requestCode, int resultFrom) {
        Intent intent = new Intent(activity, BookShareActivity.class);
        intent.putExtra("book_share", bookShare);
        intent.putExtra("extra_subscribe", new Subscribe(audioSource));
        intent.putExtra("result_from", resultFrom);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same launch as the audio overload, but passes the caller's `Subscribe` unchanged.
     */
    public static void start(Activity activity, Subscribe subscribe, BookShare bookShare, int requestCode, int resultFrom) {
        Intent intent = new Intent(activity, BookShareActivity.class);
        intent.putExtra("book_share", bookShare);
        intent.putExtra("extra_subscribe", subscribe);
        intent.putExtra("result_from", resultFrom);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_share);
        // Lets the device lock normally while this window keeps the screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        activityContext = this;
        // A restored instance reads the keys written in `onSaveInstanceState`, and a fresh one
        // reads the launch extras. Both branches call `setBookHandsel` on `subscribe` with
        // `bookShare`'s value, so both objects must be present, or `onCreate` throws.
        if (savedInstanceState != null) {
            subscribe = savedInstanceState.getParcelable("extra_subscribe");
            bookShare = (BookShare) savedInstanceState.getSerializable("book_share");
            subscribe.setBookHandsel(bookShare.getHandsel());
            resultFrom = savedInstanceState.getInt("result_from");
        } else {
            Intent intent = getIntent();
            subscribe = intent.getParcelableExtra("extra_subscribe");
            bookShare = (BookShare) intent.getSerializableExtra("book_share");
            resultFrom = intent.getIntExtra("result_from", 0);
            subscribe.setBookHandsel(bookShare.getHandsel());
        }
        contentLayout = (RelativeLayout) findViewById(R.id.layout_content);
        titleText = (TextView) findViewById(R.id.book_share_text);
        backgroundView = findViewById(R.id.book_share_background);
        backgroundView.setOnClickListener(this);
        shareLayout = (LinearLayout) findViewById(R.id.book_share_share_layout);
        shareMenu = new ShareListsMenu(this);
        shareMenu.setShareListener(shareListener);
        // `loadBackgroundImage` must run before `backgroundImage` is touched, because it is the
        // method that assigns that field.
        if(resultFrom == 2) {
        	shareContainer = shareMenu.createShareContainer(getShareTypes(),
                    ContextCompat.getColor(activityContext, R.color.translucent),
                    ContextCompat.getColor(activityContext, R.color.color_ffffff_40),
                    ContextCompat.getColor(activityContext, R.color.color_ffffff_40),
                    ContextCompat.getColor(activityContext, R.color.color_ffffff_40),
                    ContextCompat.getColor(activityContext, R.color.color_ffffff_10),
                    false, true);
        	loadBackgroundImage();
        	backgroundImage.setVisibility(View.VISIBLE);
        	// Declared further down; a second background layer shown only in this styled mode.
        	buyBackgroundLayout = (RelativeLayout) findViewById(R.id.audio_buy_layout_background2);
        	buyBackgroundLayout.setVisibility(View.VISIBLE);
        	// An ARGB value with alpha 0, so the content layout becomes fully transparent and the
        	// blurred image behind it shows through.
        	contentLayout.setBackgroundColor(0x00000000);
        	titleText.setTextColor(getResources().getColor(R.color.color_ffffff_40));
        } else {
	        // The default styling: a light container background with dark icon and text colours,
	        // the same dark colour used for the title below.
	        shareContainer = shareMenu.createShareContainer(getShareTypes(), getResources().getColor(R.color.color_f0f0f0),
	        		getResources().getColor(R.color.color_222222), getResources().getColor(R.color.color_222222),
                    getResources().getColor(R.color.color_222222), getResources().getColor(R.color.color_d5d5d5), false, true);
	        titleText.setTextColor(getResources().getColor(R.color.color_222222));
        }
        // The title choice is independent of the styling above; for example, `resultFrom` 3 gets
        // the light colours but the alternate title.
        if (resultFrom == 3) {
            titleText.setText(R.string.book_buy_book_success);
        } else {
            titleText.setText(R.string.book_buy_book_buy_success);
        }
        // The container is added only after its colours and share types are fixed by the branch
        // above.
        shareLayout.addView(shareContainer);
    }
    
    /**
     * 透明状态栏，内容全屏布局
     */
    private void setFullScreenFlags() {
    	 // Before KitKat nothing is changed at the window level. KitKat alone uses the
    	 // translucent-status flag. Lollipop and later clear that flag and draw a transparent
    	 // status bar themselves.
    	 Window window = getWindow();
    	 if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
    	     if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
    	         window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    	     }else{
    	         //clear FLAG_TRANSLUCENT_STATUS flag:
    	         window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    	         //add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
    	        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    	        //finally change the color
    	        window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
    	     }
    	 }
    	 
    	 // Lays the content out under the status bar while keeping the layout stable; the sticky
    	 // immersive flag lets hidden system bars reappear temporarily on a swipe.
    	 View decorView = getWindow().getDecorView();
    	 int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		|  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN //内容延伸到状态栏下
		|  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    	 decorView.setSystemUiVisibility(option);
    }
    
    @Override
    protected void onResume() {
	  super.onResume();
	  // Reapplied on every resume rather than once in `onCreate`, so the full-screen layout is set
	  // again each time the screen returns to the foreground.
	  setFullScreenFlags();
    }

    private RelativeLayout buyBackgroundLayout;

    /**
     * Shows a blurred bundled image at once. When the player's audio source has a cover URL, it
     * loads that cover and swaps in a blurred copy; otherwise the bundled image stays.
     */
    private void loadBackgroundImage(){
        backgroundImage = (UrlImageView) findViewById(R.id.audio_buy_layout_background);
        backgroundImage.setNeedShadow(false);
        backgroundImage.setImageNeedBackground(true);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.lock_screen_bg_default_desktop);
        bitmap = BlurUtil.scaledBlur(bitmap, 20, 10);
        backgroundImage.setImageBitmapAnimated(bitmap, true);

        // Returns early when there is no audio source or its cover URL is null or empty.
        if(AudioPlayerHelp.audioSource == null || TextUtils.isEmpty(AudioPlayerHelp.audioSource.getCoverUrl())){
            return;
        }
        String url = AudioPlayerHelp.audioSource.getCoverUrl();
        if(!URLUtil.isNetworkUrl(url)){
            url = "file://" + url;
        }
        ImageUtilNew.loadImage(activityContext, url, new LoadCompleteCallback<Bitmap>() {
            @Override
            public void onLoadComplete(Bitmap bitmap) {
                applyBlurredBitmap(bitmap);
            }

            // Left empty, so a failed load keeps the blurred placeholder set above.
            @Override
            public void onLoadFailed(Exception reason) {
            	
            }

            // Uses the same blur arguments as the placeholder, so the swap keeps the same look.
            private void applyBlurredBitmap(Bitmap bitmap) {
                bitmap = BlurUtil.scaledBlur(bitmap, 20, 10);
                backgroundImage.setImageBitmap(bitmap);
            }
        });
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Only the background view is registered here; tapping it returns `RESULT_CANCELED` to the
        // caller.
        switch (v.getId()) {
            case R.id.book_share_background:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        // Releases the menu's resources before the base class tears down the activity.
        if (shareMenu != null) {
            shareMenu.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same keys that `onCreate` reads back on restore.
        outState.putParcelable("extra_subscribe", subscribe);
        outState.putSerializable("book_share", bookShare);
        outState.putInt("result_from", resultFrom);
        super.onSaveInstanceState(outState);
    }

    /**
     * Callbacks with empty bodies ignore the tap. Where statistics are logged, an uploaded book
     * goes to `logShare`, and any other book goes to `logShareOriginal` with its original flag as
     * 1 or 0.
     */
    private ShareListsMenu.IShareListener shareListener = new ShareListsMenu.IShareListener() {
        @Override
        public void shareToPlatformR() {
        }

        @Override
        public void shareToAccount3() {
            // `forwardShare` calls `finish`, but this method keeps running, so the statistics
            // below are still logged.
            forwardShare(3);
            if(subscribe != null){
            	if(subscribe.isBookUpload()){
            		PrisStatistic.logShare(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(3), 1, 4, "Interface_BookTrailer");
            	} else {
            		PrisStatistic.logShareOriginal(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(3), 1, 1, "Interface_BookTrailer", subscribe.isBookOriginal() ? 1 : 0);
            	}
            }
        }

        @Override
        public void shareToTencentWeibo() {
            forwardShare(2);
            if(subscribe != null){
            	if(subscribe.isBookUpload()){
            		PrisStatistic.logShare(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(2), 1, 4, "Interface_BookTrailer");
            	} else {
            		PrisStatistic.logShareOriginal(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(2), 1, 1, "Interface_BookTrailer", subscribe.isBookOriginal() ? 1 : 0);
            	}
            }
        }

        // This target and the next three forward-share callbacks log no statistics.
        @Override
        public void shareToAccount1() {
            forwardShare(1);
        }

        @Override
        public void shareToSohuWeibo() {
            forwardShare(4);
        }

        @Override
        public void shareToAccount6() {
            forwardShare(6);
        }

        @Override
        public void shareToAccount7() {
            forwardShare(7);
        }

        @Override
        public void shareToAccount5() {
            forwardShare(5);
        }

        @Override
        public void saveImage() {
            // Runs `shareToPlatform` with `shareType` 2, the `QQShareUtil` branch, and logs no
            // statistics.
            SchedulersUtil.executeWork(new IoworkInterface() {
                @Override
                public void doWork() {
                    shareResult = shareToPlatform(true, subscribe, 2, 0);
                    pendingShareType = 8;
                }
            });
        }

        @Override
        public void shareToSocialFeed() {
        }

        @Override
        public void shareToPrivateMessage() {
        }

        @Override
        public void shareToMail() {
        }

        @Override
        public void shareToSms() {
        }

        @Override
        public void sendToYoudaoNote() {
        }

        @Override
        public void shareToSystem() {
            if (subscribe != null) {
                // `shareType` 4 selects the `APShareUtil` branch. The statistics below are logged
                // right after scheduling, not after the share finishes.
                SchedulersUtil.executeWork(new IoworkInterface() {
                    @Override
                    public void doWork() {
                        shareResult = shareToPlatform(false, subscribe, 4, 0);
                        pendingShareType = 32;
                    }
                });
                if(subscribe.isBookUpload()){
            		PrisStatistic.logShare(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(32), 1, 4, "Interface_BookTrailer");
            	} else {
            		PrisStatistic.logShareOriginal(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(32), 1, 1, "Interface_BookTrailer", subscribe.isBookOriginal() ? 1 : 0);
            	}
        }
            
        }

        @Override
        public void shareToWeixinFriend() {
            // `shareType` 0 selects the `WXShareUtil` branch, with `circleOfFriends` false.
            if (subscribe != null) {
                SchedulersUtil.executeWork(new IoworkInterface() {
                    @Override
                    public void doWork() {
                        shareResult = shareToPlatform(false, subscribe, 0, 0);
                        pendingShareType = 15;
                    }
                });
                if(subscribe.isBookUpload()){
            		PrisStatistic.logShare(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(15), 1, 4, "Interface_BookTrailer");
            	} else {
            		PrisStatistic.logShareOriginal(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(15), 1, 1, "Interface_BookTrailer", subscribe.isBookOriginal() ? 1 : 0);
            	}
            }
        }

        @Override
        public void shareToWeixinTimeline() {
            // Same `WXShareUtil` branch as the friend share, but with `circleOfFriends` true.
            if (subscribe != null) {
                SchedulersUtil.executeWork(new IoworkInterface() {
                    @Override
                    public void doWork() {
                        shareResult = shareToPlatform(true, subscribe, 0, 0);
                        pendingShareType = 16;
                    }
                });
                if(subscribe.isBookUpload()){
            		PrisStatistic.logShare(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(16), 1, 4, "Interface_BookTrailer");
            	} else {
            		PrisStatistic.logShareOriginal(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(16), 1, 1, "Interface_BookTrailer", subscribe.isBookOriginal() ? 1 : 0);
            	}
            }
        }

        @Override
        public void shareToOtherApps() {
            if (subscribe != null) {
                // This text share runs in place, without executeWork, and does not finish the
                // activity. The handsel URL is appended after the book URL, separated by a
                // space.
                String shareText = FwdShareStringUtil.getBookShareText(subscribe, 24)
                        + " " + ProtocolUtil.buildBookUrl(subscribe);
                // The handsel link is appended only when the book share carries a handsel; for
                // example, the text becomes `<book text> <book url> <web url>`.
                if (bookShare != null && bookShare.getHandsel().booleanValue()) {
                    shareText = shareText + " " + bookShare.getWebUrl();
                }

                // The title is the localised share prefix followed directly by the book title.
                String shareTitle = activityContext.getString(R.string.article_share_all_title) + subscribe.getTitle();
                ShareMenuUtil.shareText(activityContext, shareTitle, shareText);
                if(subscribe.isBookUpload()){
            		PrisStatistic.logShare(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(24), 1, 4, "Interface_BookTrailer");
            	} else {
            		PrisStatistic.logShareOriginal(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(24), 1, 1, "Interface_BookTrailer", subscribe.isBookOriginal() ? 1 : 0);
            	}
            }
        }

        @Override
        public void shareToYixinFriend() {
            if (subscribe != null) {
                // `shareType` 1 selects the `YXShareUtil` branch with `qzoneType` 0.
                SchedulersUtil.executeWork(new IoworkInterface() {
                    @Override
                    public void doWork() {
                        shareResult = shareToPlatform(false, subscribe, 1, 0);
                        pendingShareType = 27;
                    }
                });
                if(subscribe.isBookUpload()){
            		PrisStatistic.logShare(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(27), 1, 4, "Interface_BookTrailer");
            	} else {
            		PrisStatistic.logShareOriginal(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(27), 1, 1, "Interface_BookTrailer", subscribe.isBookOriginal() ? 1 : 0);
            }
        }
            
        }

        @Override
        public void shareToYixinTimeline() {
            // Same `YXShareUtil` branch, with `qzoneType` 1.
            if (subscribe != null) {
                SchedulersUtil.executeWork(new IoworkInterface() {
                    @Override
                    public void doWork() {
                        shareResult = shareToPlatform(true, subscribe, 1, 1);
                        pendingShareType = 28;
                    }
                });
                if(subscribe.isBookUpload()){
            		PrisStatistic.logShare(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(28), 1, 4, "Interface_BookTrailer");
            	} else {
            		PrisStatistic.logShareOriginal(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(28), 1, 1, "Interface_BookTrailer", subscribe.isBookOriginal() ? 1 : 0);
            	}
            }
        }

        @Override
        public void sendToEvernote() {
        }

        @Override
        public void shareToYixinCollection() {
            // `YXShareUtil` branch with `qzoneType` 2; unlike the neighbouring callbacks, this one
            // has no null check on `subscribe`.
            SchedulersUtil.executeWork(new IoworkInterface() {
                @Override
                public void doWork() {
                    shareResult = shareToPlatform(true, subscribe, 1, 2);
                    pendingShareType = 29;
                }
            });
            if(subscribe.isBookUpload()){
        		PrisStatistic.logShare(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(29), 1, 4, "Interface_BookTrailer");
        	} else {
        		PrisStatistic.logShareOriginal(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(29), 1, 1, "Interface_BookTrailer", subscribe.isBookOriginal() ? 1 : 0);
        }
            
        }

        @Override
        public void copyLink() {
            // Takes the same `shareType` 2 path as `saveImage`, but with `circleOfFriends` false,
            // and logs no statistics.
            SchedulersUtil.executeWork(new IoworkInterface() {
                @Override
                public void doWork() {
                    shareResult = shareToPlatform(false, subscribe, 2, 0);
                    pendingShareType = 19;
                }
            });
        }
    };


    /**
     * Builds the list of ten share-type codes once and caches it. The order of the list is the
     * order handed to `createShareContainer`.
     */
    private LinkedList<Integer> getShareTypes() {
        if (shareTypes == null) {
            shareTypes = new LinkedList<Integer>();
            shareTypes.add(new Integer(9));
            shareTypes.add(new Integer(15));
            shareTypes.add(new Integer(12));
            shareTypes.add(new Integer(13));
            shareTypes.add(new Integer(14));
            shareTypes.add(new Integer(16));
            shareTypes.add(new Integer(11));
            shareTypes.add(new Integer(10));
            shareTypes.add(new Integer(5));
            shareTypes.add(new Integer(8));
        }
        return shareTypes;
    }

    /**
     * The cover is taken from the list cover image, then from the source cover image. If neither
     * loads, the bundled share icon is used and `hasCoverImage` becomes false.
     */
    private String shareToPlatform(boolean circleOfFriends, Subscribe subscribe, int shareType, int qzoneType) {
        boolean hasCoverImage = true;
        Bitmap bitmap = ShareMenuUtil.loadBitmap(activityContext, subscribe.getSourceListCoverImage());
        if (bitmap == null) {
            bitmap = ShareMenuUtil.loadBitmap(activityContext, subscribe.getSourceCoverImage());
        }
        if (bitmap == null) {
            hasCoverImage = false;
            bitmap = ((BitmapDrawable) activityContext.getResources().getDrawable(R.drawable.ic_share_yuedu)).getBitmap();
        }
        boolean hasHandsel = false;
        // Without a handsel, the helpers receive an empty `webUrl` and `hasHandsel` false; with
        // one, `webUrl` is the book share's web URL.
        String webUrl = "";
        // The text is built from the `subscribe` field, while the switch uses the parameter; every
        // caller in this class passes the field.
        String shareText = FwdShareStringUtil.getBookShareText(this.subscribe, shareType);
        if (bookShare != null && bookShare.getHandsel()) {
            hasHandsel = true;
            webUrl = webUrl + bookShare.getWebUrl();
        }

        String shareResult = null;
        try {
            // Only codes 0, 1, 2 and 4 do anything; any other `shareType` skips the switch, and
            // the method returns null.
            switch (shareType) {
                case 0:
                    shareResult = WXShareUtil.shareSubscribeWithUrl(PrisAppLike.Instance().getIWXAPI(), subscribe, null, shareText,
                        bitmap, hasCoverImage, circleOfFriends, hasHandsel, webUrl);
                break;
                case 1:
                    shareResult = YXShareUtil.shareSubscribeWithUrl(PrisAppLike.Instance().getIYXAPI(), subscribe,
                        shareText, bitmap, hasCoverImage, qzoneType, hasHandsel, webUrl);
                    break;
                case 2:
                    // This helper's return value is not captured, so `shareType` 2 always returns
                    // null.
                    QQShareUtil.shareSubscribeToQQWithStats(this, subscribe, shareText,
                        circleOfFriends, subscribe, "Interface_BookTrailer", hasHandsel, webUrl);
                break;
                case 4:
                    shareResult = APShareUtil.shareSubscribe(PrisAppLike.Instance().getIAPAPI(), subscribe,
                        shareText, bitmap, hasCoverImage, circleOfFriends);
                break;
            }
        } catch (Exception ex) {
            // A failing helper is logged and swallowed, so the code after the `try` still runs.
            NTLog.logException(ex);
        }
        // The screen closes after every attempt, whether the share succeeded, failed or threw.
        finish();
        return shareResult;
    }

    /**
     * 转发分享
     *
     * @param shareType 分享类型
     */
    private void forwardShare(int shareType) {
        // Does nothing when `subscribe` is null. The cover image URL is sent only for books whose
        // status flag is set; otherwise `imageUrl` stays null.
        if (subscribe != null) {
            String shareText = FwdShareStringUtil.getBookShareText(subscribe, shareType);
            String imageUrl = null;
            if (subscribe.isBookStatus()) {
                imageUrl = subscribe.getSourceCoverImage();
            }
            // Passes `bookShare`'s web URL and the statistics tag to the forwarding screen, with
            // 109 as the final argument, then closes this screen without setting a result here.
            PRISForwardActivity.launchShareSourceForResult(this, shareText, bookShare.getWebUrl(), imageUrl, shareType,
                subscribe, "Interface_BookTrailer", 109);
            finish();
        }
    }
}
