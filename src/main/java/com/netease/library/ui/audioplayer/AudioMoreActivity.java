/*
 * Shows a sheet of extra options over the audio player: a blurred background, a switch for
 * auto-purchase, a switch for playing without Wi-Fi, and a row of share targets. Almost every
 * method reads the shared static AudioPlayerHelp.audioSource. Share taps run doShare on a worker
 * through SchedulersUtil; doShare calls the matching share helper, finishes the activity and
 * returns a request id that is kept in pendingShareId. The response listeners added in onCreate
 * compare incoming ids against that field and are removed again in onDestroy. The auto-buy switch
 * sends a request and updates the source and its icon when the request succeeds.
 */
package com.netease.library.ui.audioplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.netease.Log.NTLog;
import com.netease.activity.util.ToastUtils;
import com.netease.framework.SkinManager;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.ui.audioplayer.event.AutoBuyEvent;
import com.netease.library.ui.base.BaseActivity;
import com.netease.library.ui.base.share.ShareContainerView;
import com.netease.library.util.BlurUtil;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.model.ResponseError;
import com.netease.pris.AudioPlayerHelp;
import com.netease.pris.R;
import com.netease.pris.activity.PRISForwardActivity;
import com.netease.pris.activity.dialog.CustomProgressDialog;
import com.netease.pris.activity.view.ShareListsMenu;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.apshare.APShareUtil;
import com.netease.pris.apshare.ShareEntryActivity;
import com.netease.pris.qq.QQShareUtil;
import com.netease.pris.share.ShareMenuUtil;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.FwdShareStringUtil;
import com.netease.pris.util.Util;
import com.netease.pris.wxapi.WXEntryActivity;
import com.netease.pris.wxapi.WXShareUtil;
import com.netease.pris.yxapi.YXEntryActivity;
import com.netease.pris.yxapi.YXShareUtil;
import com.netease.service.pris.PRISService;
import com.netease.social.activity.GuysPickActivity;
import com.netease.social.activity.SocialShareActivity;
import com.netease.util.ImageUtilNew;
import com.netease.util.URLEncoder;
import com.netease.util.schedulers.SchedulersUtil;
import com.netease.util.schedulers.concereinteeface.IoworkInterface;

import de.greenrobot.event.EventBus;

import imageloader.core.loader.LoadCompleteCallback;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AudioMoreActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The sliding panel; its height is set in dp on each resume, depending on whether the auto-buy
     * row is shown.
     */
    private View contentLayout;

    private View closeView;

    private View backgroundLayout;

    private ImageView backgroundImage;

    private Context context;

    /**
     * onClick sets this from the source just before calling setAutoBuy, and setAutoBuy's error
     * path reads it to pick the toast, so it holds the state from before the toggle until a
     * success replaces it.
     */
    private boolean autoBuyEnabled;

    private View autoBuyLayout;

    private ImageView autoBuyImage;

    private ImageView wifiPlayImage;

    /**
     * Created per auto-buy request and set back to null by whichever callback dismisses it.
     */
    private CustomProgressDialog progressDialog;

    /**
     * Every request that setAutoBuy enqueues is added here so that onDestroy can cancel it.
     */
    private List<GetBaseRequest> requests;

    /**
     * Built on the first call to getShareIcons and reused after that.
     */
    private LinkedList<Integer> shareIcons;

    private LinearLayout shareLayout;

    private ShareContainerView shareContainer;

    private ShareListsMenu shareMenu;

    /**
     * Written on a worker thread with the id that doShare returns; the response listeners react
     * only to a response carrying this id.
     */
    private String pendingShareId;

    /**
     * The caller gets RESULT_CANCELED when the sheet is closed from its close controls; the
     * no-animation flag here and the zero transitions in finish together turn off both the entry
     * and exit animations.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, AudioMoreActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        context = this;
        setContentView(R.layout.activity_layout_audio_more);
        requests = new ArrayList<GetBaseRequest>();
        // Runs before the other views are looked up, so a blurred default image is on screen
        // before any cover image loads.
        loadBackground();
        contentLayout = findViewById(R.id.audio_more_layout);
        Animation slideInup = AnimationUtils.loadAnimation(context, R.anim.base_slide_in_up);
        // The panel slides in only when the animation resource loads.
        if (slideInup != null) {
            contentLayout.setAnimation(slideInup);
            contentLayout.animate().start();
        }
        closeView = findViewById(R.id.audio_more_layout_close);
        closeView.setOnClickListener(AudioMoreActivity.this);

        backgroundLayout = findViewById(R.id.audio_layout_background);
        backgroundLayout.setOnClickListener(this);

        autoBuyLayout = findViewById(R.id.audio_more_auto_buy_layout);
        autoBuyImage = (ImageView) findViewById(R.id.audio_more_auto_buy_textview);
        wifiPlayImage = (ImageView) findViewById(R.id.audio_more_wifi_play_textview);
        autoBuyImage.setOnClickListener(this);
        wifiPlayImage.setOnClickListener(this);

        shareLayout = (LinearLayout) findViewById(R.id.audio_share_layout);
        // Both icons are drawn from current state right away; onClick and the auto-buy success
        // callback redraw them later.
        updateAutoBuyIcon();
        updateWifiIcon();

        shareMenu = new ShareListsMenu(this);
        shareMenu.setShareListener(shareListener);
        // The share container is built from the id list in getShareIcons, using one translucent
        // colour and four 40% white colours, then placed inside the share row.
        shareContainer = shareMenu.createShareContainer(
                getShareIcons(),
                ContextCompat.getColor(context, R.color.translucent),
                ContextCompat.getColor(context, R.color.color_ffffff_40),
                ContextCompat.getColor(context, R.color.color_ffffff_40),
                ContextCompat.getColor(context, R.color.color_ffffff_40),
                ContextCompat.getColor(context, R.color.color_ffffff_40), false, false);
        shareLayout.addView(shareContainer);

        // Each of these three registrations is paired with a removal in onDestroy.
        WXEntryActivity.addResponseListener(wxListener);
        YXEntryActivity.addResponseListener(yxListener);
        ShareEntryActivity.addResponseListener(apListener);

    }

    /**
     * API 19 and 20 get a translucent status bar; API 21 and later get a transparent bar colour
     * instead. On every level the layout then extends under the system bars, and immersive-sticky
     * mode is requested.
     */
    private void setImmersiveStatusBar() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 19) {
            if (Build.VERSION.SDK_INT < 21) {// android 4.4
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {// android 5.0
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so the bar flags are set again every time the activity comes back
        // to the front.
        setImmersiveStatusBar();
        if (PRISService.getInstance().isLoggedIn() && AudioPlayerHelp.audioSource != null
                && AudioPlayerHelp.audioSource.getChargeType() != 2) {
            //只有在登陆了,而且是收费的，才出现此项
            autoBuyLayout.setVisibility(View.VISIBLE);
            // The panel is 40 dp taller when the auto-buy row is visible: 290 dp with the row, 250
            // dp without it. The row shows only for a signed-in user whose source has a charge
            // type other than 2.
            setLayoutHeight(290);
        } else {
            autoBuyLayout.setVisibility(View.GONE);
            setLayoutHeight(250);
        }
    }

    private void setLayoutHeight(int height) {
        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        // Converts dp to pixels for this screen; for example, 250 becomes 500 px at a density of
        // 2.0.
        layoutParams.height = Util.dpToPx(this, height);
        contentLayout.setLayoutParams(layoutParams);

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    private void loadBackground() {
        backgroundImage = (ImageView) findViewById(R.id.audio_more_layout_background);
        // Passing null to setOnClickListener still makes the view clickable, so taps on the image
        // are consumed by the image itself.
        backgroundImage.setOnClickListener(null); // prevent close
        Bitmap defaultBg = BitmapFactory.decodeResource(getResources(), R.drawable.lock_screen_bg_default_desktop);
        defaultBg = BlurUtil.scaledBlur(defaultBg, 20, 10);
        backgroundImage.setImageBitmap(defaultBg);
        String url = null;
        // A null source, or a source with an empty cover URL, leaves the blurred default in place.
        if (AudioPlayerHelp.audioSource != null && !TextUtils.isEmpty(AudioPlayerHelp.audioSource.getCoverUrl()))
            url = AudioPlayerHelp.audioSource.getCoverUrl();
        if (url != null) {
            if (!URLUtil.isNetworkUrl(url))
                url = "file://" + url;
            // The loaded cover gets the same blur as the default image; if loading fails, the
            // default stays.
            ImageUtilNew.loadImage(this, url, new LoadCompleteCallback() {
                public void applyBitmap(final Bitmap bitmap) {
                    backgroundImage.setImageBitmap(BlurUtil.scaledBlur(bitmap, 20, 10));
                }

                @Override
                public void onLoadComplete(Object loadedObject) {
                    applyBitmap((Bitmap) loadedObject);
                }

                @Override
                public void onLoadFailed(Exception e) {
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.audio_layout_background:
            case R.id.audio_more_layout_close:
                // Tapping the background or the close control ends with RESULT_CANCELED; the
                // auto-buy and Wi-Fi switches never set a result.
                setResult(Activity.RESULT_CANCELED);
                AudioMoreActivity.this.finish();
                MAStatistic.trackPoint("j2-21");
                break;
            case R.id.audio_more_auto_buy_textview:
                // The current state is read from the source, not from the icon, and the request
                // asks for the opposite; a null source counts as off, and setAutoBuy then does
                // nothing.
                autoBuyEnabled = AudioPlayerHelp.audioSource != null
                        && AudioPlayerHelp.audioSource.getIsAutoPurchase() == 1;
                if(autoBuyEnabled){
                    MAStatistic.trackPoint("j2-22","off");
                    setAutoBuy(false);
                } else {
                    MAStatistic.trackPoint("j2-22","on");
                    setAutoBuy(true);
                }
                break;
            case R.id.audio_more_wifi_play_textview:
                // Both the icon and the toggle follow the no-Wi-Fi setting (0: play without asking), so
                // updateWifiIcon has to run after setNoWifiConfirmState to show the new state.
                if(com.netease.audioplayer.util.BaseConfig.getAllowNoWifiPlay()==0){
                    MAStatistic.trackPoint("j2-23","off");
                    com.netease.audioplayer.AudioPlayer.setNoWifiConfirmState(1);
                }else{
                    MAStatistic.trackPoint("j2-23","on");
                    com.netease.audioplayer.AudioPlayer.setNoWifiConfirmState(0);
                }
                updateWifiIcon();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        // Releases the share menu, cancels and clears every auto-buy request still tracked, then
        // removes the three listeners added in onCreate.
        if (shareMenu != null) {
            shareMenu.release();
        }

        if (requests != null) {
            for (GetBaseRequest request : requests) {
                request.cancel();
            }
            requests.clear();
        }
        WXEntryActivity.removeResponseListener(wxListener);
        YXEntryActivity.removeResponseListener(yxListener);
        ShareEntryActivity.removeResponseListener(apListener);

        super.onDestroy();
    }

    private void updateAutoBuyIcon() {
        // The yes icon is shown only when the auto-purchase flag is exactly 1; a null source or
        // any other value shows no.
        if (AudioPlayerHelp.audioSource != null && AudioPlayerHelp.audioSource.getIsAutoPurchase() == 1) {
            //自动购买
            autoBuyImage.setImageDrawable(SkinManager.getInstance(this).getDrawable2(R.drawable.audio_player_button_yes));
        } else {
            //不自动购买
            autoBuyImage.setImageDrawable(SkinManager.getInstance(this).getDrawable2(R.drawable.audio_player_button_no));
        }
    }

    private void updateWifiIcon() {
        // A setting of 0 shows the yes icon; any other value shows no.
        if (com.netease.audioplayer.util.BaseConfig.getAllowNoWifiPlay() == 0) {
            wifiPlayImage.setImageDrawable(SkinManager.getInstance(this).getDrawable2(R.drawable.audio_player_button_yes));
        } else {
            wifiPlayImage.setImageDrawable(SkinManager.getInstance(this).getDrawable2(R.drawable.audio_player_button_no));
        }
    }

    /**
     * Does nothing if there is no source. Otherwise it shows a blocking dialog, sends the new flag
     * for the source's URL-encoded id, and keeps the request so it can be cancelled.
     */
    public void setAutoBuy(final boolean autoBuy) {
        if (AudioPlayerHelp.audioSource != null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage(getString(R.string.synchronize_auto_buy_set));
            // Not cancelable, so the dialog stays up until one of the two callbacks dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();

            GetBaseRequest request = new PrisRequestGet<Boolean>().withAutoFlag(URLEncoder.encode(AudioPlayerHelp.audioSource.getId()), autoBuy)
                    .withConverter(new BaseConverter<ResponseEntity, Boolean>() {
                        @Override
                        public Boolean convert(ResponseEntity input) {
                            // The success value is always the requested flag; nothing is read from
                            // the response entity.
                            return autoBuy;
                        }
                    }).enqueue(new BaseCallBack<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            // The request succeeded, so the source's flag is set to 1 or 0 to
                            // match; for example, turning the feature on sets the flag to 1, and
                            // the icon is redrawn as yes.
                            autoBuyEnabled = result;
                            AudioPlayerHelp.audioSource.setIsAutoPurchase(autoBuyEnabled ? 1 : 0);
                            // If the player's current source has the same id, it is replaced with
                            // this updated object, and an AutoBuyEvent is posted so EventBus
                            // subscribers can refresh.
                            if (AudioPlayerTools.currentSource != null && AudioPlayerHelp.audioSource.getId().equals(AudioPlayerTools.currentSource.getId())) {
                                AudioPlayerTools.currentSource = AudioPlayerHelp.audioSource;
                                EventBus.getDefault().post(new AutoBuyEvent());
                            }
                            AudioMoreActivity.this.updateAutoBuyIcon();
                            if (AudioMoreActivity.this.progressDialog != null) {
                                AudioMoreActivity.this.progressDialog.dismiss();
                                AudioMoreActivity.this.progressDialog = null;
                            }
                        }

                        @Override
                        public void onError(ResponseError error) {
                            // autoBuyEnabled still holds the state from before the request; for
                            // example, if it was on, the attempt was to turn it off, so the
                            // cancel-failed text is shown.
                            int tipId = autoBuyEnabled ? R.string.cancel_auto_buy_fail
                                    : R.string.auto_buy_fail;
                            ToastUtils.showToast(AudioMoreActivity.this, tipId);
                            if (AudioMoreActivity.this.progressDialog != null) {
                                AudioMoreActivity.this.progressDialog.dismiss();
                                AudioMoreActivity.this.progressDialog = null;
                            }
                        }
                    });

            if (requests != null) {
                requests.add(request);
            }
        }
    }

    // ids of the share entries shown in the menu, in display order
    private LinkedList<Integer> getShareIcons() {
        // Built once per activity instance; the order of the values here is the order in which the
        // share container receives them.
        if (shareIcons == null) {
            shareIcons = new LinkedList<Integer>();

            shareIcons.add(new Integer(9));
            shareIcons.add(new Integer(15));
            shareIcons.add(new Integer(12));
            shareIcons.add(new Integer(13));
            shareIcons.add(new Integer(14));
            shareIcons.add(new Integer(16));
            shareIcons.add(new Integer(11));
            shareIcons.add(new Integer(10));
        }
        return shareIcons;
    }

    /**
     * Taps on the share menu follow one of three paths: doShare on a worker thread, forwardShare
     * with a forward type, or opening a social screen and then finishing.
     */
    private ShareListsMenu.IShareListener shareListener = new ShareListsMenu.IShareListener() {
        @Override
        public void shareToSystem() {
            SchedulersUtil.executeWork(new IoworkInterface() {
                @Override
                public void doWork() {
                    // The flagShareTo value 2 sends this to the QQShareUtil branch, which returns
                    // no id, so pendingShareId ends up null and completion comes through
                    // qqListener instead.
                    pendingShareId = doShare(false,
                            2, 0);
                }
            });
        }

        @Override
        public void shareToWeixinFriend() {
            SchedulersUtil.executeWork(new IoworkInterface() {
                @Override
                public void doWork() {
                    pendingShareId = doShare(false,
                            0, 0);
                }
            });
        }

        @Override
        public void shareToWeixinTimeline() {
            SchedulersUtil.executeWork(new IoworkInterface() {
                @Override
                public void doWork() {
                    pendingShareId = doShare(true,
                            0, 0);
                }
            });
        }

        @Override
        public void shareToYixinFriend() {
            SchedulersUtil.executeWork(new IoworkInterface() {
                @Override
                public void doWork() {
                    pendingShareId = doShare(false,
                            1, 0);
                }
            });
        }

        @Override
        public void shareToYixinTimeline() {
            SchedulersUtil.executeWork(new IoworkInterface() {
                @Override
                public void doWork() {
                    // This is the only entry that passes a share type of 1; only the YXShareUtil
                    // branch uses that value.
                    pendingShareId = doShare(true,
                            1, 1);
                }
            });
        }

        @Override
        public void shareToYixinCollection() {
        }

        @Override
        public void shareToSocialFeed() {
            // Hands the current source to the social screen and closes this sheet right away.
            SocialShareActivity.startWithAudio(context, null, null, AudioPlayerHelp.audioSource, "audio");
            finish();
        }

        @Override
        public void shareToPrivateMessage() {
            GuysPickActivity.startForShareAudio(context, null, AudioPlayerHelp.audioSource, "audio");
            finish();
        }

        @Override
        public void shareToAccount7() {
            forwardShare(5);
        }

        @Override
        public void shareToPlatformR() {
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
        public void shareToOtherApps() {
        }

        @Override
        public void sendToEvernote() {
        }

        @Override
        public void saveImage() {
            SchedulersUtil.executeWork(new IoworkInterface() {
                @Override
                public void doWork() {
                    // Same target as shareToSystem, but with isCopyLink true, so doShare uses the
                    // circle text for both the URL and the description.
                    pendingShareId = doShare(true,
                            2, 0);
                }
            });
        }

        @Override
        public void shareToAccount1() {
            forwardShare(3);
        }

        @Override
        public void shareToTencentWeibo() {
        }

        @Override
        public void shareToAccount3() {
            forwardShare(1);
        }

        @Override
        public void shareToSohuWeibo() {
            forwardShare(4);
        }

        @Override
        public void shareToAccount5() {
            forwardShare(6);
        }

        @Override
        public void shareToAccount6() {
            forwardShare(7);
        }

        @Override
        public void copyLink() {
            SchedulersUtil.executeWork(new IoworkInterface() {
                @Override
                public void doWork() {
                    // flagShareTo 4 goes to the APShareUtil branch, with isCopyLink false.
                    pendingShareId = doShare(false,
                            4, 0);
                }
            });
        }
    };

    /**
     * Launches the forward screen with text built for this forward type, the cover URL and the
     * source, then closes the sheet; each account entry above passes its own fixed type.
     */
    private void forwardShare(int forwardType) {
        PRISForwardActivity.launchShareAudio(AudioMoreActivity.this, 0,
                FwdShareStringUtil.getAudioWeiboText(AudioPlayerHelp.audioSource.getTitle(), forwardType),
                AudioPlayerHelp.audioSource.getCoverUrl(),
                forwardType, AudioPlayerHelp.audioSource, "audio_more");
        finish();
    }

    WXEntryActivity.OnWXResponseListener wxListener = new WXEntryActivity.OnWXResponseListener() {
        @Override
        public void onSuccess(String requestId) {
            // Ignores responses for shares this activity did not start; a null pendingShareId
            // never matches.
            if (pendingShareId != null && pendingShareId.equals(requestId))
                onShareFinished();
        }

        @Override
        public void onError(String requestId, String message) {
        }
    };

    ShareEntryActivity.OnAPResponseListener apListener = new ShareEntryActivity.OnAPResponseListener() {
        @Override
        public void onSuccess(String requestId) {
            if (pendingShareId != null && pendingShareId.equals(requestId))
                onShareFinished();
        }

        @Override
        public void onError(String requestId, String message) {
        }
    };

    YXEntryActivity.OnYXResponseListener yxListener = new YXEntryActivity.OnYXResponseListener() {
        @Override
        public void onSuccess(String requestId) {
            if (pendingShareId != null && pendingShareId.equals(requestId))
                onShareFinished();
        }

        @Override
        public void onError(String requestId, String message) {
        }
    };

    /**
     * Called by the three id-checked listeners and by qqListener when a share reports success.
     */
    private void onShareFinished() {
    }

    // flagShareTo: 0 WX, 1 YX, 2 QQ, 4 AP
    private String doShare(boolean isCopyLink, int flagShareTo, int flagShareType) {
        // requestId stays null for target 2, for an unknown target, or if the share call throws.
        String requestId = null;
        String url = null;
        // This default description is the one used for targets 1 and 4; for those targets the URL
        // stays null.
        String description = FwdShareStringUtil.getAudioWeixinCircleText(AudioPlayerHelp.audioSource.getTitle(), flagShareTo);
        String imageUrl = AudioPlayerHelp.audioSource.getCoverUrl();

        // For targets 0 and 2, copy-link mode uses the circle text for both URL and description;
        // otherwise the private title becomes the URL and the private content becomes the
        // description. For example, doShare(true, 0, 0) takes the first branch.
        switch (flagShareTo) {
            case 0:
            case 2:
                if (isCopyLink) {
                    url = FwdShareStringUtil.getAudioWeixinCircleText(AudioPlayerHelp.audioSource.getTitle(), flagShareTo);
                    description = FwdShareStringUtil.getAudioWeixinCircleText(AudioPlayerHelp.audioSource.getTitle(), flagShareTo);
                } else {
                    url = FwdShareStringUtil.getAudioWeixinPrivateTitleText(AudioPlayerHelp.audioSource.getTitle(), flagShareTo);
                    description = FwdShareStringUtil.getAudioWeixinPrivateContentText(AudioPlayerHelp.audioSource.getTitle(), flagShareTo);
                }
                break;

        }

        // Loads the cover bitmap, which is why every caller runs doShare through SchedulersUtil
        // and not on the main thread.
        Bitmap imageBitmap = ShareMenuUtil.loadBitmap(context,
                imageUrl);

        // A share failure is logged and then ignored; the activity still finishes and returns a
        // null id.
        try {
            switch (flagShareTo) {
                case 1:
                    requestId = YXShareUtil.shareAudioSource(PrisAppLike.Instance().getIYXAPI(),
                            AudioPlayerHelp.audioSource, description, imageBitmap, true,
                            flagShareType, false, "");
                    break;
                case 0:
                    requestId = WXShareUtil.shareAudioSource(PrisAppLike.Instance().getIWXAPI(),
                            AudioPlayerHelp.audioSource,
                            url, description, imageBitmap, true, isCopyLink, false, "");
                    break;
                // QQShareUtil reports its result through qqListener, so no request id is recorded
                // for this target.
                case 2:
                    QQShareUtil.shareAudioSourceToQQ(this, AudioPlayerHelp.audioSource, url, description, isCopyLink,
                            qqListener);
                    break;
                case 4:
                    requestId = APShareUtil.shareAudio(PrisAppLike.Instance().getIAPAPI(),
                            AudioPlayerHelp.audioSource, description, imageBitmap, true,
                            isCopyLink);
                    break;
            }
        } catch (Exception e) {
            NTLog.logException(e);
        }

        // The sheet closes after every share attempt, whether it succeeded or not.
        finish();
        return requestId;
    }

    /**
     * Calls onShareFinished with no id check, because the QQ branch never sets pendingShareId.
     */
    private QQShareUtil.QQShareResponseListener qqListener = new QQShareUtil.QQShareResponseListener() {
        @Override
        public void onSuccess() {
            onShareFinished();
        }

        @Override
        public void onFailure(String errorMessage) {
        }
    };
}
