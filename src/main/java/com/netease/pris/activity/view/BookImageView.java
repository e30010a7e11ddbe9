/*
 * Shows a picture from the book page full screen, with zoom, save, caption and share controls.
 * showImage() starts a bitmap load through ImageManager, and the load callback works out a
 * fit-to-screen scale. It then either animates a plain ImageView from the on-page rect up to its
 * centred size, or goes straight to the zoomable view; both paths end in showZoomableImage(). A
 * single tap there calls close(), which saves the caption and toolbar visibility to default shared
 * preferences and then animates back to the source rect or resets at once; resetImage() finally
 * hides this view. The fields bitmap, sourceRect, scale and useBitmapSize are shared by the load
 * callback, both animations and the share code, so they hold values only between showImage() and
 * the next resetImage().
 */
package com.netease.pris.activity.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.Log.AppLog;
import com.netease.activity.util.ToastUtils;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivityWBSetting;
import com.netease.pris.activity.PRISForwardActivity;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.CustomizationType;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.imageex.ImageViewTouch;
import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.image.ImageUtilities;
import com.netease.image.ImageManager;
import com.netease.config.ReadSettings;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.provider.TableClassColumns;
import com.netease.pris.qq.QQShareUtil;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.AndroidUtil;
import com.netease.imageex.mpcontroller.MotionEventWrapper;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.FwdShareStringUtil;
import com.netease.pris.wxapi.WXShareUtil;
import com.netease.pris.yxapi.YXShareUtil;
import com.netease.pris.apshare.APShareUtil;

import java.io.File;
import java.util.LinkedList;

/**
 * Full-screen viewer for an image tapped in the book body. It either animates the picture up from
 * its on-page rect or shows it zoomable straight away, and it offers save, share, zoom and caption
 * controls. Progress is tracked in state: showImage() sets 1, showZoomableImage() sets 2, close() sets
 * 3 (only from 2), and resetImage() sets 0.
 */
@SuppressLint("NewApi")
public class BookImageView extends LinearLayout implements View.OnClickListener {
    /** 加载显示大图时，只显示图片，显示或隐藏页内控件
     *  加载显示缩放大图时，显示或隐藏页内控件*/
    private ImageView imageView;
    /**
     * Zoomable view for the last stage. The tap handlers and updateZoomButtons() check whether it
     * is VISIBLE to tell if that stage is active.
     */
    private ImageViewTouch zoomView;
    private String tag = "BookImageView";
    /**
     * controlsView is the toolbar faded in and out by showControls()/hideControls(); bgView gets
     * the shadow colour when a bitmap arrives and is made transparent again by resetImage().
     */
    private View controlsView,bgView;
    /**
     * Holds the caption; showControls() makes it visible only when a caption exists and showText
     * is true.
     */
    private TextView titleView;
    /**
     * Set through setActivityEx(); only the QQ branch of shareTo() reads it.
     */
    private BaseActivity activity;
    /**
     * Read without a null check by forwardToSns(), shareToYoudaoNote() and every statistics call
     * in actionListener, so it needs to be set before the share menu is used.
     */
    private Subscribe subscribe;

    /**
     * All three are wired in initViews(); the zoom pair starts disabled and is enabled only by
     * updateZoomButtons().
     */
    private ImageView zoomInButton, zoomOutButton,textButton;
    /** 保存图片按钮*/
    private ImageView saveButton;

    /**
     * Opens readerBroadcast, the share menu, on click.
     */
    private ImageView shareButton;

    /** 文字显示时按钮的图标 */
    private final int hideTextRes = R.drawable.image_view_hide_text;

    /** 文字隐藏时按钮的图标 */
    private final int showTextRes = R.drawable.image_view_show_text;

    /**
     * Used to test for a permanent menu key; without one on KitKat or later, the navigation bar
     * height is added to the screen height used for sizing.
     */
    private ViewConfiguration viewConfiguration;

    /** Bitmap，可能为原始图片，在回调中得到*/
    Bitmap bitmap;
    /** 原始图片的路径，以file://开头*/
    String imageUrl;
    /** 在原文中的图片的矩形*/
    Rect sourceRect;
    /** 用于请求图片的key*/
    StringBuilder requestKey;
    /** 是否使用realSize*/
    boolean useBitmapSize;
    /** 外界传入的大图片缩放到适合屏幕后的比例*/
    float scale = 0;



    /** control状态，0:未显示大图
     *              1：大图加载中
     *              2：大图模式已显示
     *              3：大图关闭中*/
    private int state = 0;
    /** 当前control的显示模式*/
    private boolean hideZoomButtons = true;
    /**
     * Starts from the SHOW_TEXT_KEY preference and is written back by saveControlState() when the
     * view closes.
     */
    private boolean showText = true;
    /**
     * True only while fadeIn or fadeOut runs; the zoom animations use other listeners and do not
     * touch it.
     */
    private boolean animating = false;
    /**
     * Built once in initViews() with 500 ms durations and reused for every toolbar show and hide.
     */
    private Animation fadeIn = null, fadeOut = null;

    /**
     * Id returned by submitSubscriptionDetail() for the latest note share; onFlagSet() toasts only
     * for a matching id.
     */
    private int downloadId;

    /**
     * Created on the constructing thread's looper; it re-posts showControls() and delays the
     * switch to the zoomable view.
     */
    private Handler handler = new Handler();

    public BookImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be stored before initViews(), which reads it throughout.
        this.context = context;
        initViews();
    }

    private void initViews() {
        viewConfiguration = ViewConfiguration.get(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and then added with MATCH_PARENT params, so the layout fills
        // this LinearLayout.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(
                R.layout.view_book_image, null);
        addView(layout, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        CustomForBookImageRelativeLayout zoomLayout = (CustomForBookImageRelativeLayout) findViewById(R.id.img_book_image_layout);
        // The container passes single and double taps to tapListener, which handles them only
        // while the zoom view is visible.
        zoomLayout.setOnTapListener(tapListener);

        imageView = (ImageView) findViewById(R.id.img_book_image);


        // The plain ImageView is visible at first and carries the zoom-in animation; the zoom view
        // stays GONE until showZoomableImage().
        imageView.setVisibility(View.VISIBLE);
        zoomView = (ImageViewTouch) findViewById(R.id.img_book_image_zoom);
        zoomView.setVisibility(View.GONE);

        zoomView.setFitToScreen(true);
        bgView = findViewById(R.id.book_image_bg);

        // When this flag is true, the zoom buttons are made invisible and get no click listener,
        // so onClick never sees their ids.
        hideZoomButtons = MotionEventWrapper.multiTouchSupported;

        controlsView = findViewById(R.id.controls);
        zoomOutButton = (ImageView) findViewById(R.id.zoom_out_img);
        zoomInButton = (ImageView) findViewById(R.id.zoom_in_img);
        textButton = (ImageView) findViewById(R.id.text_img);
        // Defaults to true when the preference is missing.
        showText = (PreferenceManager.getDefaultSharedPreferences(context)).getBoolean(SHOW_TEXT_KEY, true);
        // The icon shows the action a tap will take (the hide icon while text is shown). The
        // drawable id is kept as the tag so toggleShowText() can read the current state back from
        // the button.
        textButton.setImageDrawable(SkinManager.getInstance(context).getDrawable2(showText ? hideTextRes : showTextRes));
        textButton.setTag(showText ? hideTextRes : showTextRes);


        // One listener is shared by both fades, so animating covers either direction.
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            /** 动画结束时恢复状态
             */
            public void onAnimationEnd(Animation arg0) {
                animating = false;
            }

            public void onAnimationRepeat(Animation arg0) {
            }
        };
        fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(500);
        fadeOut.setAnimationListener(animationListener);
        fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(500);
        fadeIn.setAnimationListener(animationListener);

        if (hideZoomButtons) {
            zoomInButton.setVisibility(View.INVISIBLE);
            zoomOutButton.setVisibility(View.INVISIBLE);
        } else {
            zoomInButton.setVisibility(View.VISIBLE);
            zoomOutButton.setVisibility(View.VISIBLE);
            zoomOutButton.setOnClickListener(this);
            zoomInButton.setOnClickListener(this);
        }
        textButton.setOnClickListener(this);

        saveButton = (ImageView) findViewById(R.id.button_bookbody_save);
        saveButton.setOnClickListener(this);

        shareButton = (ImageView) findViewById(R.id.button_bookbody_share);
        shareButton.setOnClickListener(this);

        // Disabled even when visible; they become usable only after updateZoomButtons() runs with
        // the zoom view shown.
        zoomInButton.setEnabled(false);
        zoomOutButton.setEnabled(false);

        titleView = (TextView) findViewById(R.id.title);

        // Registered on the PRISAPI singleton for the life of this view; release() removes it.
        PRISAPI.getInstance().addCallback(readDataListener);

        // One menu instance is kept; each share click resets and refills it.
        readerBroadcast = new ShareListsMenu(context);
    }

    public void setActivityEx(BaseActivity activity) {
        this.activity = activity;
    }

    public void setSubscribe(Subscribe subscribe) {
        this.subscribe = subscribe;
    }

    /** 设置全部屏显示/隐藏
     * @param isVisiable 显示/隐藏
     */
    private void setAllControlVisible(boolean isVisiable) {
        if (isVisiable) {
            showControls();
        } else {
            hideControls();
        }
    }

    /** 显示控制栏
     */
    private void showControls() {
        // With no window token the toolbar is not attached yet, so the call is re-posted to the
        // handler and retried on a later loop pass until it is attached.
        if (controlsView.getWindowToken() == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showControls();
                }
            });
        } else {
            updateZoomButtons();
            // The fade runs only on a real change, so repeated calls do not replay it.
            if(controlsView.getVisibility() != View.VISIBLE) {
                controlsView.startAnimation(fadeIn);
                controlsView.setVisibility(View.VISIBLE);
            }
            // All three conditions are needed: the caption is hidden, a caption exists (the text
            // button is visible only then), and the user chose to show text.
            if(titleView.getVisibility() != View.VISIBLE && textButton.getVisibility() == View.VISIBLE && showText)
                titleView.setVisibility(View.VISIBLE);
        }
    }

    /** 隐藏控制栏
     */
    private void hideControls() {
        if(controlsView.getVisibility() == View.VISIBLE) {
            controlsView.startAnimation(fadeOut);
            controlsView.setVisibility(View.INVISIBLE);
        }
        if(titleView.getVisibility() == View.VISIBLE)
            titleView.setVisibility(View.INVISIBLE);
    }

    /** 更新放大缩小按钮的可用状态
     */
    private void updateZoomButtons() {
        // While the zoom view is hidden the buttons keep their last enabled state.
        if(zoomView.getVisibility() == View.VISIBLE) {
            zoomInButton.setEnabled(canZoomIn());
            zoomOutButton.setEnabled(canZoomOut());
        }
    }

    /** 是否可以放大
     */
    private boolean canZoomIn() {
        return zoomView.getScale() < zoomView.getMaxZoom();
    }

    /** 是否可以缩小
     */
    private boolean canZoomOut() {
        // Zoom-out is offered only above scale 1.0, so the button cannot take the image below that
        // level.
        return zoomView.getScale() > 1.0f;
    }

    public void showImage(final Rect rect, final String imagePath,final String caption, boolean realSize) {
        state = 1;
        if (!imagePath.startsWith("file://")) {
            imageUrl = "file://" + imagePath;
        } else {
            imageUrl = imagePath;
        }
        // A blank or whitespace-only caption hides the text button, which keeps showControls()
        // from showing the title.
        if(caption != null && caption.trim().length() > 0) {
            titleView.setText(caption);
            textButton.setVisibility(View.VISIBLE);
        } else {
            textButton.setVisibility(View.GONE);
        }

        useBitmapSize = realSize;
        sourceRect = rect;

        // A fresh builder per call is what lets onBitmapLoaded() drop results from earlier
        // requests.
        requestKey = new StringBuilder();
        ImageManager.getInstance().loadImage(requestKey, 0, imageUrl, imageLoadListener,-1,-1,260,0);
    }

    ImageManager.IBitmapCbErr imageLoadListener = new ImageManager.IBitmapCbErr() {

        @Override
        public void onBitmapLoaded(String url, Bitmap bitmap) {
            // A result is accepted only if its url matches the key held in requestKey. showImage()
            // replaces the builder on every call, so a load still running from an earlier showImage()
            // is ignored.
            if (url.equals(requestKey.toString()) && bitmap != null) {

                BookImageView.this.bitmap = bitmap;

                // The base size the scale is computed from: the on-page rect by default, or the
                // bitmap's pixel size when realSize was requested.
                int oldWidth;
                int oldHeight;
                if (!useBitmapSize) {
                    oldWidth = sourceRect.right - sourceRect.left;
                    oldHeight = sourceRect.bottom - sourceRect.top;
                } else {
                    oldWidth = BookImageView.this.bitmap.getWidth();
                    oldHeight = BookImageView.this.bitmap.getHeight();
                }

                int[] rect = PhoneUtil.getScreenSize(BookImageView.this.context);
                int width = rect[0];
                int height = rect[1];
                Log.d(tag, "onGetImage() width " + width
                        + ",height " + height);

                // Mirrors the adjustment in zoomIn() so the scale and the animation target use the
                // same height.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && !viewConfiguration.hasPermanentMenuKey()) {
                    height += ReadSettings.getNavigationBarHeight(false);
                }

                // The smaller ratio wins so the whole image fits. Example: on a 1080x1920 screen
                // with a 200x100 rect, xrate is 5.4 and yrate is 19.2, so scale is 5.4 and the
                // image becomes 1080x540.
                float xrate = width / (float) oldWidth;
                float yrate = height / (float) oldHeight;

                Log.d(tag, "onGetImage() oldWidth " + oldWidth + ",oldHeight " + oldHeight);
                if (xrate > yrate) {
                    scale = yrate;
                } else {
                    scale = xrate;
                }

                setBackgroundColor(Color.BLACK);
                bgView.setBackgroundColor(SkinManager.getInstance(context).getColor(R.color.book_image_shadow_color));
                // Rect-based images animate up from the page; real-size images skip straight to
                // the zoomable view.
                if (!useBitmapSize) {
                    imageView.setImageBitmap(bitmap);
                    zoomIn();
                } else {
                    showZoomableImage();
                }
            }
        }
    };

    /** 将大图从小图位置放大
     */
    private void zoomIn() {
        // Places imageView at its final centred size, then animates it from the source rect up to
        // that spot. Example: screen 1080x1920, rect (100,300)-(300,400), scale 5.4 gives 1080x540
        // at x 0 and y 690, so dx is -100 and dy is 390.
        Log.d(tag, "zoomInWithAnimation() called...");
        int originWidth = sourceRect.right - sourceRect.left;
        int originHeight = sourceRect.bottom - sourceRect.top;

        // Screen size is read here from the default display, plus the same navigation bar
        // adjustment used in the load callback.
        WindowManager service = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = service.getDefaultDisplay().getWidth();
        int height = service.getDefaultDisplay().getHeight();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && !viewConfiguration.hasPermanentMenuKey()) {
            height += ReadSettings.getNavigationBarHeight(false);
        }


        int nwidth = (int)(originWidth * scale);
        int nheight = (int)(originHeight * scale);
        int x = (width - nwidth) / 2;
        int y = (height - nheight) / 2;


        // The view's existing params are changed in place to the final geometry, so the animation
        // runs toward where the view will rest.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        lp.leftMargin = x;
        lp.topMargin = y;
        lp.width = nwidth;
        lp.height = nheight;


        int dx = x - sourceRect.left;
        int dy = y - sourceRect.top;
        // It starts offset by -dx,-dy, so the view first appears at the rect's corner. In the
        // example it starts at 0+100 = 100 and 690-390 = 300, which are sourceRect.left and top,
        // and slides to 0,0.
        TranslateAnimation translateAnimation = new TranslateAnimation(-dx, 0, -dy, 0);
        translateAnimation.setDuration(500);
        // Pivoting on the top-left corner and starting at 1/scale makes the first frame exactly
        // rect-sized (1080/5.4 = 200), so it lines up with the translation.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1 / scale, 1f, 1 / scale, 1f,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        scaleAnimation.setDuration(500);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setAnimationListener(zoomInListener);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        // No fill is needed, because the laid-out geometry already matches the last frame.
        animationSet.setFillAfter(false);
        imageView.startAnimation(animationSet);
    }

    Animation.AnimationListener zoomInListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation arg0) {
        }

        public void onAnimationRepeat(Animation arg0) {
        }

        public void onAnimationEnd(Animation arg0) {

            // Waits 200 ms after the zoom-in ends before swapping in the zoomable view.
            handler.postDelayed(new Runnable() {
                public void run() {
                    showZoomableImage();
                }
            }, 200);

        }
    };

    /**
     * Every touch that reaches this view is consumed here and not passed back to its parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /** 缩小收图
     */
    private void zoomOut() {
        // The zoom view's displayed rect and current scale are read before it is hidden; the
        // reverse animation starts from them.
        RectF bmRect = zoomView.getBitmapRect();
        float curScale = zoomView.getScale();

        imageView.setVisibility(VISIBLE);
        zoomView.setVisibility(GONE);

        // New params put imageView back at the source rect's position and size, replacing the
        // geometry zoomIn() set.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = sourceRect.left;
        lp.topMargin = sourceRect.top;
        lp.width = sourceRect.right - sourceRect.left;
        lp.height = sourceRect.bottom - sourceRect.top;

        imageView.setLayoutParams(lp);
        // It starts at the zoom view's displayed top-left corner, expressed as an offset from the
        // rect, and ends on the rect.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                bmRect.left - sourceRect.left, 0, bmRect.top - sourceRect.top, 0);
        translateAnimation.setDuration(500);

        // The start factor is the fit scale times the user's zoom. For example, scale 5.4 at
        // curScale 1 starts the 200x100 rect at 1080x540 and shrinks it back to 1x.
        ScaleAnimation scaleAnimation = new ScaleAnimation(scale * curScale,
                1f, curScale * scale, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0,
                ScaleAnimation.RELATIVE_TO_SELF, 0);

        scaleAnimation.setDuration(500);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setAnimationListener(zoomOutListener);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(false);
        imageView.startAnimation(animationSet);
    }

    Animation.AnimationListener zoomOutListener = new Animation.AnimationListener() {

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        // resetImage() runs only once the shrink has finished, which ends the close sequence.
        public void onAnimationEnd(Animation animation) {
            resetImage();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.zoom_out_img:
            onZoomOut(v);
            break;

        case R.id.zoom_in_img:
            onZoomIn(v);
            break;
        case R.id.button_bookbody_save:
            saveImage();
            // The statistics event is logged whether the save succeeded or not.
            PrisStatistic.trackEvent(1760);
            break;
        case R.id.text_img:
            toggleShowText();
            break;
        case R.id.button_bookbody_share:
            // The menu is reset, filled from getLimitList() and given actionListener on every
            // click.
            readerBroadcast.reset();
            readerBroadcast.inflateItems(getLimitList());
            readerBroadcast.setShareListener(actionListener);
            // On KitKat or later, with no menu key and a visible navigation bar, the menu is
            // offset by the navigation bar height; otherwise by the toolbar height.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT &&
                    !ViewConfiguration.get(getContext()).hasPermanentMenuKey() && !AndroidUtil.isNavigationBarHidden((android.app.Activity) getContext())) {
                readerBroadcast.showAtLocation(this, getWidth(), getHeight(), ReadSettings.getNavigationBarHeight(false));
            } else {
                readerBroadcast.showAtLocation(this, getWidth(), getHeight(), controlsView.getHeight());
            }
            PrisStatistic.trackEvent(737);
            break;
        }
    }

    private void saveImage() {
        // The file name is the save directory plus the current time in milliseconds plus ".jpg",
        // so saves made in different milliseconds never collide.
        String fileName = PrisApp.getInstance().getImageSaveDir() + System.currentTimeMillis() + ".jpg";
        boolean succ = ImageUtilities.saveBitmap(bitmap, fileName, Bitmap.CompressFormat.JPEG, context);
        if (succ) {
            ToastUtils.showText(context, context.getString(R.string.save_image_message, fileName));
        } else {
            ToastUtils.showToast(context, R.string.save_image_error);
        }
    }

    /**
     * onFlagSet() is called for every flagged request on the API; the downloadId check keeps
     * toasts to this view's own note share.
     */
    private PRISCallback readDataListener = new PRISCallback() {

        @Override
        public void onFlagSet(int id, boolean failed) {
            boolean succ = !failed;
            if(downloadId == id){
                if (succ) {
                    ToastUtils.showToast(context, R.string.note_share_result_succ);
                } else {
                    ToastUtils.showToast(context, R.string.note_share_result_error);
                }
            }
        }
    };

    /**
     * The location code from forwardTo() passes through unchanged. Local books get a fixed link
     * appended to the message before the image path is handed to PRISForwardActivity.
     */
    private void forwardToSns(int location) {
        String msg = FwdShareStringUtil.getCartoonPageShareText(subscribe);
        if (subscribe.isLocalBook()) {
            String url = "http://books.example/";
            msg += url;
            PRISForwardActivity.launchShareLocalImage(context, msg, imageUrl, location, subscribe, "BookBody");
        } else {
            PRISForwardActivity.launchShareLocalImage(context, msg, imageUrl, location, subscribe, "BookBody");
        }
    }

    /**
     * Preference key read in initViews() and written by saveControlState().
     */
    private String SHOW_TEXT_KEY = "show_text_value";

    private LinkedList<Integer>limitList;

    private Context context;

    private ShareListsMenu readerBroadcast;

    /**
     * Built on first use and reused afterwards; the integer codes go unchanged to the share menu's
     * inflateItems().
     */
    private LinkedList<Integer> getLimitList(){
        if (limitList == null){
            limitList = new LinkedList<>();
            limitList.add(new Integer(9));
            limitList.add(new Integer(15));
            limitList.add(new Integer(8));
            limitList.add(new Integer(5));
        }
        return limitList;
    }

    private void forwardTo(int action){
        forwardToSns(action);
    }

    private String getTuJiTitle() {
        return BookModel.getInstance().getTitle();
    }

    private String getRetImagePath(){
        return imageUrl.substring("file://".length());
    }

    /**
     * Returns null when no bitmap is held, for flag 2 (QQ), for unlisted flags, and when a share
     * call throws. Flags 0, 1 and 4 return the matching helper's result. A leading "//" is dropped
     * from desc, so "//Title" becomes "Title". wxFlag is used only by the YiXin branch.
     */
    public String shareTo(boolean isTimeline,String desc, int flag,int wxFlag) {
        String shareImage = null;
        if (bitmap != null) {
            String title = desc;
            if(title.indexOf("//")==0){
                title = title.substring(2);
            }
            // This local shadows the field, so the rest of the method uses this local copy.
            Bitmap bitmap = this.bitmap;
            try {
                switch (flag){
                case 0:
                    return WXShareUtil.shareImage(PrisApp.getInstance().getWeChatApi(), title, getRetImagePath(), null, bitmap, isTimeline);
                case 1:
                    return YXShareUtil.shareImage(PrisApp.getInstance().getYiXinApi(), title, getRetImagePath(), null, bitmap, wxFlag);
                case 2:
                    QQShareUtil.shareImageToQQWithStats(activity, title, getRetImagePath(), isTimeline, subscribe, "BookBody");
                    break;
                case 4:
                    return APShareUtil.shareImage(PrisApp.getInstance().getApShareApi(), title, getRetImagePath(), null, bitmap, isTimeline);
                }

            } catch (Exception e2) {
                // Exceptions are logged and the method falls through to return null.
                AppLog.logException(e2);
            }

        }
        return shareImage;
    }

    /**
     * Subject and text both carry the title without a leading "//". The com.evernote package is
     * targeted when installed, otherwise com.evernote.world.
     */
    private void shareToEvernote(String content) {
        if(content.indexOf("//")==0){
            content = content.substring(2);
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/*");
        if(PrisApp.getInstance().isPackageInstalled("com.evernote")) {
            sendIntent.setPackage("com.evernote");
        } else {
            sendIntent.setPackage("com.evernote.world");
        }
        sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.setAction("com.google.android.gm.action.AUTO_SEND");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, content);
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        context.startActivity(sendIntent);
    }

    private void shareToYoudaoNote(String content) {
        CustomizationType platform = CustomizationType.YoudaoNote;
        // The note is submitted only when confirmUnbind() returns false; the returned id is stored
        // for onFlagSet().
        if(!PRISActivityWBSetting.confirmUnbind(context, platform)) {
            if(content.indexOf("//")==0){
                content = content.substring(2);
            }
            downloadId = PRISAPI.getInstance().submitSubscriptionDetail(this.subscribe, content,content, getRetImagePath(), "BookBody");
        }
    }

    /**
     * Offers the image file through the system chooser, with the book title as subject and text.
     */
    private void shareImage(){
        String content = getTuJiTitle();
        String retImagePath = getRetImagePath();
        if(content.indexOf("//")==0){
            content = content.substring(2);
        }
        String title = context.getString(R.string.share_image);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/*");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, content);
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        // The stream and "image" extras are added only when a path is available.
        if(retImagePath != null) {
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(retImagePath)));
            sendIntent.putExtra("image", retImagePath);
        }
        context.startActivity(Intent.createChooser(sendIntent, title));
    }

    /**
     * The zoom view changes scale first, so updateZoomButtons() then sees the new value.
     */
    private void onZoomOut(View v) {
        if (zoomView != null) {
            zoomView.zoomOut();
        }
        updateZoomButtons();
    }

    private void onZoomIn(View v) {
        if (zoomView != null) {
            zoomView.zoomIn();
        }
        updateZoomButtons();
    }

    private void toggleShowText() {
        // Taps are ignored while a toolbar fade runs.
        if (animating) {
            return;
        }

        // Current state comes from the button tag: a hide icon means text is shown now, so show
        // becomes false and the icon flips to the show icon. The preference is written only later,
        // by close().
        boolean show = !((Integer) textButton.getTag()).equals(hideTextRes);
        int tag = show ? hideTextRes : showTextRes;
        textButton.setImageDrawable(SkinManager.getInstance(context).getDrawable2(tag));
        textButton.setTag(tag);

        showText = show;
        if (showText) {
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(INVISIBLE);
        }
    }

    /** 将真正的大图加载到zoomView
     */
    private void showZoomableImage() {
        // Creates a copy of the bitmap scaled by the fit scale, with filtering, for the zoom view.
        // Example: a 500x250 bitmap at scale 2.16 becomes 1080x540.
        imageView.setVisibility(View.GONE);

        Bitmap showBitmap;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        try {
            showBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            showBitmap = bitmap;
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        zoomView.setLayoutParams(lp);
        zoomView.setVisibility(View.VISIBLE);
        zoomView.setImageBitmap(showBitmap);
        zoomView.setImageBitmap(showBitmap, true, false);

        // The toolbar comes back in the state saved at the last close, shown by default; state 2
        // is set only after the zoom view is ready, which is what lets close() act.
        boolean hideControl = !(PreferenceManager.getDefaultSharedPreferences(context)).getBoolean(SHOW_CONTROLS_KEY, true);
        setAllControlVisible(!hideControl);
        state = 2;
    }

    /** 重置图片相关状态
     */
    private void resetImage() {
        // Clears every per-image field and hides the view, returning to state 0 so the next showImage()
        // starts clean.
        imageView.setImageBitmap(null);
        zoomView.setImageBitmap(null);
        imageView.setVisibility(VISIBLE);
        zoomView.setVisibility(View.GONE);
        bitmap = null;
        sourceRect = null;
        requestKey = null;
        scale = 0;
        useBitmapSize = false;
        setBackgroundColor(Color.TRANSPARENT);
        bgView.setBackgroundColor(Color.TRANSPARENT);
        setVisibility(View.GONE);
        state = 0;
    }

    /** 缩小回图片原始位置
     */
    public void close() {
        // Only state 2 is handled, so taps during loading or an earlier close are ignored.
        if (state == 2) {
            state = 3;
            // Must run before the toolbar is hidden below, because saveControlState() records the
            // toolbar's current visibility.
            saveControlState();

            if(controlsView.getVisibility() == View.VISIBLE) {
                controlsView.setVisibility(View.INVISIBLE);
            }
            titleView.setVisibility(INVISIBLE);
            // Images opened from a rect shrink back to it; real-size images reset at once, with no
            // animation.
            if (!useBitmapSize) {
                zoomOut();
            } else {
                resetImage();
            }
        }
    }

    /** 释放页面
     */
    public void release() {
        // Unregisters the API callback added in initViews(), releases the share menu and clears
        // the cached item list.
        PRISAPI.getInstance().removeCallback(readDataListener);
        readerBroadcast.release();
        actionListener = null;
        if(limitList != null) limitList.clear();
    }

    private void saveControlState() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SHOW_TEXT_KEY, showText);
        editor.putBoolean(SHOW_CONTROLS_KEY, controlsView.getVisibility() == View.VISIBLE);
        // apply() writes asynchronously, so the preferences are updated in memory immediately.
        editor.apply();
    }

    private final String SHOW_CONTROLS_KEY = "show_controls_value";
    /**
     * A double tap toggles between exactly 1.0 and 2.0; any other scale goes back to 1.0.
     */
    private CustomForBookImageRelativeLayout.OnTapListener tapListener = new CustomForBookImageRelativeLayout.OnTapListener(){

        @Override
        public void onDoubleTap() {
            if (zoomView.getVisibility() == android.view.View.VISIBLE) {
                if (zoomView.getScale() == 1.0f){
                    zoomView.zoomTo(2.0f);
                } else {
                    zoomView.zoomTo(1.0f);
                }
                updateZoomButtons();
            }
        }

        @Override
        public void onSingleTap() {
            // A single tap closes only while the zoom view is showing, so taps during the zoom-in
            // animation do nothing.
            if (zoomView.getVisibility() == android.view.View.VISIBLE) {
                close();
            }
        }

    };

    /**
     * Maps share-menu entries to shareTo() flags (0 WeChat, 1 YiXin, 2 QQ, 4 AP), forwardTo()
     * location codes or intent helpers. Empty methods do nothing.
     */
    ShareListsMenu.IShareListener actionListener = new ShareListsMenu.IShareListener() {

        @Override
        public void shareToWeixinTimeline() {
            // isTimeline true picks the timeline variant of the WeChat share.
            shareTo(true, getTuJiTitle(), 0,0);
            PrisStatistic.logEvent(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(16), 1, 1, "BookBody",
                    subscribe.isBookOriginal() ? 1 : 0);
        }

        @Override
        public void shareToAccount3() {
            forwardTo(1);
        }

        // Routes to the QQ branch of shareTo() (flag 2) with isTimeline true.
        @Override
        public void saveImage() {
            shareTo(true, getTuJiTitle(), 2,0);
        }

        @Override
        public void shareToSohuWeibo() {
            forwardTo(4);
        }

        @Override
        public void shareToTencentWeibo() {
            forwardTo(2);
        }

        @Override
        public void shareToWeixinFriend() {
            shareTo(false, getTuJiTitle(), 0,0);
            PrisStatistic.logEvent(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(15), 1, 1, "BookBody",
                    subscribe.isBookOriginal() ? 1 : 0);
        }

        @Override
        public void shareToSystem() {
            shareTo(false, getTuJiTitle(), 4,0);
            PrisStatistic.logEvent(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(32), 1, 1, "BookBody",
                    subscribe.isBookOriginal() ? 1 : 0);
        }

        @Override
        public void sendToYoudaoNote() {
            shareToYoudaoNote(getTuJiTitle());
        }

        @Override
        public void shareToPlatformR() {
        }

        @Override
        public void shareToYixinCollection() {
            // The last argument reaches YXShareUtil as wxFlag: 2 here, 1 for the timeline and 0
            // for a friend.
            shareTo(true, getTuJiTitle(), 1,2);
            PrisStatistic.logEvent(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(29), 1, 1, "BookBody",
                    subscribe.isBookOriginal() ? 1 : 0);
        }

        @Override
        public void shareToAccount6() {
            forwardTo(7);
        }

        @Override
        public void shareToAccount5() {
            forwardTo(6);
        }

        @Override
        public void shareToMail() {
        }

        @Override
        public void shareToSms() { }

        @Override
        public void shareToYixinFriend() {
            shareTo(false, getTuJiTitle(), 1,0);
            PrisStatistic.logEvent(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(27), 1, 1, "BookBody",
                    subscribe.isBookOriginal() ? 1 : 0);
        }

        @Override
        public void shareToYixinTimeline() {
            shareTo(true, getTuJiTitle(), 1,1);
            PrisStatistic.logEvent(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(28), 1, 1, "BookBody",
                    subscribe.isBookOriginal() ? 1 : 0);
        }

        @Override
        public void sendToEvernote() {
            shareToEvernote(getTuJiTitle());
        }

        @Override
        public void shareToOtherApps() {
            // Sends the image file through the system chooser, not through shareTo(), so it works
            // without the held bitmap.
            shareImage();
            PrisStatistic.logEvent(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(24), 1, 1, "BookBody",
                    subscribe.isBookOriginal() ? 1 : 0);
        }

        @Override
        public void copyLink() {
            // Routes to the QQ branch (flag 2) with isTimeline false.
            shareTo(false, getTuJiTitle(), 2,0);
        }

        @Override
        public void shareToAccount1() {
            forwardTo(3);
        }

        @Override
        public void shareToSocialFeed() {
        }

        @Override
        public void shareToAccount7() {
            forwardTo(5);
        }

        @Override
        public void shareToPrivateMessage() {
        }
    };
}
