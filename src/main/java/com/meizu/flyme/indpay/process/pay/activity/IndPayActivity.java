/*
 * Hosts the pay screen. onCreate picks a PayScene from the intent's controller index, builds a
 * PayControllerImpl and starts it. When the controller reports a loaded order through
 * onOrderLoaded, the content is shown and PayFragment is added. The stopped flag, set in onStop
 * and cleared in onStart, delays that display while the activity is not visible, and onStart
 * replays it. Back presses are ignored until showContent sets ready; after that they go to the
 * back handler, then the fragment back stack, and finally the abandon-payment dialog.
 */
package com.meizu.flyme.indpay.process.pay.activity;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.flyme.indpay.process.R;
import com.meizu.flyme.indpay.process.analytics.Analytics;
import com.meizu.flyme.indpay.process.base.ui.activity.BaseActivity;
import com.meizu.flyme.indpay.process.base.util.BackHandler;
import com.meizu.flyme.indpay.process.base.util.DialogFactory;
import com.meizu.flyme.indpay.process.base.util.ScreenOrientation;
import com.meizu.flyme.indpay.process.pay.DisplayOrder;
import com.meizu.flyme.indpay.process.pay.fragment.PayFragment;
import com.meizu.flyme.indpay.process.pay.controller.PayCallback;
import com.meizu.flyme.indpay.process.pay.controller.PayController;
import com.meizu.flyme.indpay.process.pay.controller.impl.PayControllerImpl;
import com.meizu.flyme.indpay.process.pay.scene.PayScene;
import com.meizu.pay.ui.util.StatusBarHelper;
import com.meizu.pay.ui.handler.BackHandlerProvider;

/**
 * 支付页面
 */
public class IndPayActivity extends BaseActivity implements PayCallback {

  protected PayController payController;
  protected View contentView;
  /**
   * False until showContent runs; onBackPressed does nothing while it is false.
   */
  protected boolean ready;

  protected boolean payResultReceived = false; // 是否已收到订单展示信息
  protected boolean payStarted = false;        // 是否已经开始过跳到支付提交页了

  /**
   * True between onStop and the next onStart. While it is set, onOrderLoaded only records that the
   * order arrived.
   */
  protected boolean stopped = false;

  protected BackHandler backHandler;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    // The theme is set before any view is inflated so that it applies to the layout chosen below.
    setTheme(R.style.IndPayTheme_MyTranslucent);
    super.onCreate(savedInstanceState);

    final Intent intent = getIntent();
    if (intent == null) {
      // 正常情况下应该不会发生，防御性退出
      finish();
      return;
    }
    // Defaults are index 0 and orientation -1. With -1 no orientation is forced, so the status bar
    // and ScreenOrientation are left unchanged.
    final int controllerIndex = intent.getIntExtra("extra_controller_index", 0);
    final int intentOrientation = intent.getIntExtra("extra_orientation", -1);
    PayScene paymentRequestType = PayScene.Registry.get(controllerIndex);
    if (paymentRequestType == null) {
      // 不应该发生
      finish();
      return;
    }
    payController = new PayControllerImpl(this, paymentRequestType, intentOrientation);
    if (payController.getOrientation() != -1) {
      StatusBarHelper.applyOrientation(this, payController.getOrientation());
      ScreenOrientation.set(payController.getOrientation());
    }
    // The layout is chosen only after any orientation from the controller has been stored in
    // ScreenOrientation.
    if (ScreenOrientation.isLandscape()) {
      setContentView(R.layout.ind_pay_activity_pay_main_land);
    } else {
      setContentView(R.layout.ind_pay_activity_pay_main);
    }

    // Must run before the controller starts, because onOrderLoaded calls showContent, which uses
    // contentView.
    initViews();

    payController.setCallback(this);
    payController.start();
  }

  @Override
  public void onOrderLoaded(DisplayOrder order) {
    // The flag is set even when stopped, so that onStart can show the content later.
    payResultReceived = true;
    if (stopped) {
      return;
    }

    showContent();
    showPayFragment();
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (payResultReceived) {
      showContent();
      // payStarted keeps PayFragment from being added again on each restart once it has been
      // shown.
      if (!payStarted) {
        showPayFragment();
      }
    }
    stopped = false;

    // 延时触发刷新
    if (contentView != null) {
      // Two delayed redraws, at 200 ms and 1000 ms, are queued each time the activity starts.
      contentView.postInvalidateDelayed(200);
      contentView.postInvalidateDelayed(1000);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    stopped = true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (payController != null) {
      payController.release();
      payController = null;
    }
  }

  @Override
  public void onBackPressed() {
    if (!ready) {
      return;
    }

    // An open back handler takes the press. It is dismissed only when cancelable; otherwise the
    // press is simply dropped.
    if (backHandler != null && backHandler.isShowing()) {
      if (backHandler.isCancelable()) {
        backHandler.dismiss();
      }
      return;
    }

    // If a fragment is popped, the press is used up, so the abandon dialog appears only on the
    // root screen.
    if (getFragmentManager().popBackStackImmediate()) {
      return;
    }

    showAbandonDialog();
  }

  public void showContent() {
    if (contentView.getVisibility() != View.VISIBLE) {
      contentView.setVisibility(View.VISIBLE);
    }
    ready = true;
  }

  @Override
  public BackHandlerProvider getBackHandler() {
    return backHandler;
  }

  private void initViews() {
    contentView = findViewById(getContentViewId());
    ready = false;
    backHandler = new BackHandler(this);
  }

  private void showPayFragment() {
    payStarted = true;
    showFragment(true, PayFragment.class.getName(), null);
  }

  /**
   * Grows contentView from its current height by up to atMost pixels over the short activity
   * duration, capped at maxHeight. Example: start 300, atMost 500, maxHeight 600; animated values
   * 0 to 500 give heights 300 to 600, and from a value of 300 onward the height stays at 600.
   */
  public void animateContentHeight(final int atMost, final int maxHeight) {
    final int startHeight = this.contentView.getHeight();
    final ValueAnimator heightAnimator = ValueAnimator.ofInt(0, atMost).setDuration(
        getResources().getInteger(R.integer.config_activityShortDur));
    heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        if (contentView == null) {
          return;
        }
        final int lastContentHeight = contentView.getHeight();
        final ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        int newHeight = (Integer) animation.getAnimatedValue();
        // 新的高度增长后不能再超过正常情况下的高度
        layoutParams.height = startHeight + newHeight > maxHeight ? maxHeight : startHeight
            + newHeight;
        contentView.setLayoutParams(layoutParams);
      }
    });
    heightAnimator.start();
  }

  public int getContentViewId() {
    return R.id.fragment_content;
  }


  /****************************
   * 显示取消支付确认框
   ****************************/
  public void showAbandonDialog() {
    // The cancel click is tracked as soon as the dialog opens. The positive button cancels the
    // payment through the controller, and the negative button only tracks the choice.
    trackEvent(Analytics.Event.CLICK_PAY_CANCEL);
    DialogFactory.create(this).setPositiveListener(new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        trackEvent(Analytics.Event.CLICK_PAY_ABANDON_OK);
        payController.cancelPay();
      }
    }).setNegativeListener(new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        trackEvent(Analytics.Event.CLICK_PAY_ABANDON_CANCEL);
      }
    }).setMessage(getString(R.string.abandon_pay)).show();
  }

  public PayController getController() {
    return payController;
  }

  protected Analytics getAnalytics() {
    return Analytics.getInstance();
  }

  /**
   * Every event is sent with the controller's track info, so payController must be non-null when
   * this is called.
   */
  public void trackEvent(Analytics.Event event, Analytics.Param... params) {
    getAnalytics().track(event, payController.getTrackInfo(), params);
  }
}
