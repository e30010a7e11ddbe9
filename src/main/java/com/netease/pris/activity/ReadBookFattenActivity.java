/*
 * Shows a fullscreen book cover over a reading panel run by FattenController for the Subscribe
 * passed in the intent, then fades the cover away and reacts to the controller's outcomes. When
 * the window gains focus, the cover image is loaded and the subscribe is bound to the controller.
 * The controller's ready callback schedules a fade 1.5 s later, and the end of that fade tells the
 * controller the cover is hidden. A finished book opens a dialog that switches to the next
 * subscribe, a load failure offers retry or exit, and completion closes the screen after 1.5 s.
 * Tasks still pending on the handler are removed in onDestroy.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.netease.activity.util.ContextUtil;
import com.netease.common.util.FattenController;
import com.netease.activity.util.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.framework.ResourceHelper;
import com.netease.pris.R;
import com.netease.pris.activity.dialog.ConfirmDialog;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.DataReadBookFatten;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookProgress;
import com.netease.pris.storage.BookProgressStore;
import com.netease.service.account.AccountService;

/**
 * 全屏展示书籍封面，读完后提示继续下一本、重试或退出
 */
public class ReadBookFattenActivity extends BaseActivity implements View.OnClickListener, FattenController.Callback {

    /**
     * The book being shown, restored from saved state or the intent and replaced by the next book
     * from the next-book dialog; when it is null, onWindowFocusChanged finishes the activity.
     */
    private Subscribe subscribe = null;

    private FattenController fattenController;

    private RelativeLayout coverLayout;

    private UrlImageView coverImage;

    private AlphaAnimation fadeAnimation;

    /**
     * True from the fade's start to its end, so a click during the fade does not start it again.
     */
    private boolean animating = false;

    /**
     * Set to true only by onCompleted and to false by onBookFinished and onLoadFailed; clicks fade
     * the cover only while it is true.
     */
    private boolean autoHide = false;

    private ConfirmDialog confirmDialog;

    private ConfirmDialog nextBookDialog;

    /**
     * Carries the delayed hide and finish tasks; onDestroy removes everything still queued on it.
     */
    private final Handler handler = new Handler();
    /**
     * Posted by scheduleHide 1500 ms after the controller reports ready, and removed by onClick so
     * a tap fades the cover at once instead of twice.
     */
    private final Runnable hideCoverTask = new Runnable() {

            @Override
        public void run() {
            startFade(coverLayout);
        }

    };

    /**
     * The Subscribe goes in as a Parcelable extra under "subscribe", the same key onCreate and
     * onSaveInstanceState read and write.
     */
    public static void start(Context context, Subscribe subscribe) {
        Intent intent = new Intent(context, ReadBookFattenActivity.class);
        intent.putExtra("subscribe", subscribe);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.read_book_layout);
        RelativeLayout opanelLayout = (RelativeLayout) findViewById(R.id.read_book_layout);

        findViewById(R.id.read_book_bottom_layout).setVisibility(View.GONE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 取出subscribe
        if (bundle != null) {
            // A saved bundle takes priority over the intent, so a book switched to from the
            // next-book dialog survives recreation.
            subscribe = (Subscribe) bundle.getParcelable("subscribe");
        } else {
            subscribe = (Subscribe) getIntent().getParcelableExtra("subscribe");
        }

        // The controller draws into the read_book_layout panel and reports back through this
        // activity's Callback methods; its ready listener is set separately on the next line.
        fattenController = new FattenController(this, opanelLayout, this);
        fattenController.setOnReadyListener(controllerListener);

        coverLayout = (RelativeLayout) findViewById(R.id.cover_layout);
        coverLayout.setOnClickListener(this);
        coverImage = (UrlImageView) findViewById(R.id.cover_image);
        coverImage.setOnClickListener(this);
        coverImage.setImageNeedBackground(true);
        coverImage.setProperty(2, -1, -1, 2, 0);

        ImageView coverHint = (ImageView) findViewById(R.id.cover_hint);
        coverHint.setOnClickListener(this);

        initFadeAnimation();
        // A bundled placeholder cover stays visible until loadCover replaces it once the window
        // has focus.
        coverImage.setImageDrawable(ResourceHelper.getInstance(this).getDrawable(R.drawable.read_book_fatten_book_cover));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs every time the window regains focus, so loadCover and bind are repeated on each
        // return, not only the first time.
        if (hasFocus) {
            if (subscribe != null) {
                refreshView();
            } else {
                finish();
            }
        }
    }

    private void refreshView() {
        loadCover();
        bindSubscribe();
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the closing transition with a vertical slide-out and no entering animation.
        overridePendingTransition(0, R.anim.activity_slide_vertical_out);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("subscribe", subscribe);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending hide and finish tasks; the controller is then released and set to null,
        // which bindSubscribe and onAnimationEnd check for.
        handler.removeCallbacksAndMessages(null);
        fattenController.release();
        fattenController = null;
        subscribe = null;
    }

    private void scheduleHide() {
        handler.postDelayed(hideCoverTask, 1500);
    }

    /**
     * 加载封面图片
     */
    private void loadCover() {
        // Any query string is cut off before loading, so "a/b.jpg?size=2" becomes "a/b.jpg"; a
        // null or empty link leaves the placeholder.
        String url = subscribe.getLink_Conver();
        if (url != null) {
            int index = url.indexOf("?");
            if (index != -1) {
                url = url.substring(0, index);
            }
        }
        if (!TextUtils.isEmpty(url)) {
            coverImage.loadImage(url, false);
        }
    }

    /**
     * 初始化封面渐隐动画
     */
    private void initFadeAnimation() {
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
        }
        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(500);
        // FillAfter keeps the cover at alpha 0 after the 500 ms fade, because the layout's
        // visibility is never changed.
        fadeAnimation.setFillAfter(true);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

                @Override
            public void onAnimationRepeat(Animation animation) {
            }

                @Override
            public void onAnimationEnd(Animation animation) {
                // The flag is cleared before the controller is notified; the null check covers a
                // fade that ends after onDestroy.
                animating = false;
                if (fattenController != null)
                    fattenController.onCoverHidden();
            }
        });
    }

    /**
     * 执行渐进动画，自动隐藏
     */
    private void startFade(View view) {
        if (view != null) {
            view.startAnimation(fadeAnimation);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps act only once autoHide is set: the queued hide is dropped so it cannot fade a
        // second time, and a fade already running is left alone.
        if (autoHide) {
            handler.removeCallbacks(hideCoverTask);
            if (!animating)
                startFade(coverLayout);
        }
    }

    /**
     * 绑定controller
     */
    private void bindSubscribe() {
        if (fattenController == null) {
            return;
        }
        fattenController.bind(subscribe);
    }

    private final FattenController.OnReadyListener controllerListener = new FattenController.OnReadyListener() {

            @Override
        public void onReady() {
            // The cover stays up for 1500 ms after the controller is ready before fading.
            scheduleHide();
        }
    };

    @Override
    public void onBookFinished() {
        // Clicks stop fading the cover while the next-book dialog is up.
        autoHide = false;
        showNextDialog();
    }

    @Override
    public void onLoadFailed() {
        autoHide = false;
        showExitDialog();
    }

    @Override
    public void onCompleted() {
        autoHide = true;
        // Closes the screen 1500 ms after completion; if the activity is destroyed first,
        // onDestroy removes this task.
        handler.postDelayed(new Runnable() {

                @Override
            public void run() {
                finish();
            }
        }, 1500);
    }

    @Override
    public void onStopped() {
    }

    /**
     * 显示重新看一看的对话框
     */
    private void showExitDialog() {
        // A new dialog is built only when none is showing, so repeated failure callbacks do not
        // stack dialogs.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = ConfirmDialog.create(this, -1,
                    2131558710, R.string.retry_book_hint_text, -1,
                    2131558709, R.string.exit_read_book_text,
                    new ConfirmDialog.ConfirmListener() {

                            @Override
                        public void onButtonClick(int which, int level, boolean val) {
                            // which -1 reloads the cover and binds the same subscribe again; -2
                            // closes the screen.
                            if (which == -1) {
                                // 重新加载封面并绑定
                                refreshView();
                            } else if (which == -2) {
                                nextBookDialog = null;
                                finish();
                            }
                        }
                    });
            confirmDialog.show();
        }
    }

    /**
     * 显示下一本的对话框
     */
    private void showNextDialog() {
        if (nextBookDialog == null || !nextBookDialog.isShowing()) {
            nextBookDialog = ConfirmDialog.create(this, -1,
                    2131558710, R.string.read_next_book_hint_text,
                    -1, R.string.retry_first_book_button_text,
                    R.string.exit_read_book_text, new ConfirmDialog.ConfirmListener() {

                            @Override
                        public void onButtonClick(int which, int level, boolean val) {
                            if (which == -1) {
                                // 寻找下一本书
                                nextBookDialog = null;
                                // Looks up the book after the current one; a null result shows a
                                // toast and closes the screen.
                                Subscribe nextSubscribe = DataReadBookFatten
                                        .getNextSubscribe(subscribe);
                                if (nextSubscribe != null) {
                                    // 从下一本书开始阅读
                                    ReadBookFattenActivity context = ReadBookFattenActivity.this;
                                    String account = AccountService
                                            .getInstance().getAccount();
                                    BookProgress bookProgress = BookProgressStore.getProgress(
                                            context, account, nextSubscribe.getId());
                                    // If the next book's stored progress has readState 1, it is
                                    // written back with readState 0 under the current account
                                    // before the book is bound.
                                    if (bookProgress != null
                                            && bookProgress.readState == 1) {
                                        bookProgress.readState = 0;
                                        BookProgressStore.saveProgress(context, account,
                                                nextSubscribe.getId(), bookProgress);
                                    }
                                    // Replacing the field before refreshView switches the cover,
                                    // the controller binding and later saved state to the next
                                    // book.
                                    subscribe = nextSubscribe;
                                    refreshView();
                                } else {
                                    ToastUtils.showToast(ContextUtil.getContext(), R.string.empty_book_notify_string);
                                    finish();
                                }
                            } else if (which == -2) {
                                // which -2 closes without moving on.
                                nextBookDialog = null;
                                finish();
                            }
                        }
                    });
            nextBookDialog.show();
        }
    }
}
