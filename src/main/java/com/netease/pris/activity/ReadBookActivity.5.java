package com.netease.pris.activity;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.netease.base.util.TimeFormatter;
import com.netease.base.util.Toaster;
import com.netease.framework.BaseActivity;
import com.netease.framework.ResourceHelper;
import com.netease.pris.R;
import com.netease.pris.activity.view.BookFollowAuthorView;
import com.netease.pris.activity.view.BookPageView;
import com.netease.pris.activity.view.CustomSeekBar;
import com.netease.pris.activity.view.ReadRelativeLayout;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.msgcenter.MsgCenter;
import com.netease.pris.offline.OfflineCallback;
import com.netease.pris.stat.EventLogger;
import com.netease.pris.stat.StatHelper;

public class ReadBookActivity extends BaseActivity implements View.OnClickListener,
                BookFollowAuthorView.AuthorFollowListener,
                ReadRelativeLayout.ReadLayoutListener,
                MsgCenter.MsgCenterListener {

  private Subscribe subscribe;

  private ReadRelativeLayout readLayout;

  private BookPageView pageView;

  /** 底部按钮布局 */
  private View bottomBar;

  private TextView titleView;

  private ImageView batteryIcon;

  private View titleBar;

  private TextView chapterText;

  /** 进度条布局  */
  private CustomSeekBar customSeekBar;

  private ImageView bookmarkIcon;

  private TextView pageInfoText;

  private ImageView statusIcon;

  private View bottomPanel;

  /** 底部菜单格 */
  private GridView catalogGrid;

  private ReadMenuAdapter catalogAdapter;

  private BookMark bookMark;

  /** 底部进度 跟进度一起变化的文本提示 */
  private TextView hintLabel;

  /** 菜单格 */
  private int[] menuIconIds = {R.drawable.book_setup_ic_catalog,
          R.drawable.book_setup_ic_setup,
          R.drawable.book_setup_ic_night,
          R.drawable.book_setup_ic_more};

  private int[] iconLabelIds = {};

  boolean subscribing = false;

  boolean autoBuySubscribed = false;

  boolean needFinish = false;

  /** 按消息类型分发离线模块的通知 */
  OfflineCallback offlineCallback = new OfflineCallback() {
    @Override
    public int onNotify(int type, Object data) {
      switch (type) {
        case 2:
          ReadBookActivity.this.handleOfflineMessage(data);
          break;
        case 7:
          ReadBookActivity.this.updateSubscribe((Subscribe) data);
          break;
        default:
          break;
      }
      return 0;
    }
  };

  class ReadTimer extends CountDownTimer {

    public ReadTimer(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {
      ReadBookActivity.this.pauseSpeech();
      ReadBookActivity.this.resetSleepTimer();
    }

    @Override
    public void onTick(long millisUntilFinished) {
      if(countdownText != null) {
        countdownText.setText("" + TimeFormatter.formatTime(millisUntilFinished));
      }
    }
  }

  private void initSettingViews() {
    bottomBar = findViewById(R.id.include_bottom_bar);
    hintLabel = (TextView) bottomBar.findViewById(R.id.hint_label);
    hintLabel.setTextColor(ResourceHelper.getInstance(this).getColor(R.color.book_navigation_setting_tip_textcolor));
    hintLabel.setVisibility(View.GONE);
    customSeekBar = (CustomSeekBar) bottomBar.findViewById(R.id.progress_bar);
    customSeekBar.setProgressDrawable(ResourceHelper.getInstance(this).getDrawable(R.drawable.book_seek_bar));
    customSeekBar.setTextSize(getResources().getDimensionPixelSize(2131099814));
    customSeekBar.setTextColor(ResourceHelper.getInstance(this).getColor(R.color.color_aba59a));
    customSeekBar.setSliderDrawalbe(ResourceHelper.getInstance(this).getDrawable(R.drawable.book_text_progressbar));
    customSeekBar.setThumbOffset(getResources().getDimensionPixelOffset(2131099813));
    customSeekBar.setOnCustomSeekBarChangeListener(new CustomSeekBar.OnCustomSeekBarChangeListener() {

      @Override
      public void onStartTracking(CustomSeekBar seekBar) {
        bookMark = pageView.getBookMark();
        hintLabel.setVisibility(View.GONE);
        int progress = seekBar.getProgress();
        pageView.setPercentage(((float) progress / 10000.0f), true);
        setNightModeIcon(pageView.canTurnPage());
        StatHelper.logEvent("", new String[]{});
      }

      @Override
      public void onStopTracking(CustomSeekBar seekBar) {
        String page = String.format("", (float) seekBar.getProgress() / 100);
        hintLabel.setText(page);
        hintLabel.setVisibility(View.VISIBLE);
        customSeekBar.updateThumbText();
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        String page = String.format("", (float) seekBar.getProgress() / 100);
        hintLabel.setText(page);
        customSeekBar.updateThumbText();
      }
    });
    customSeekBar.setMax(10000);
    customSeekBar.setProgress(0);

    catalogGrid = (GridView) bottomBar.findViewById(R.id.TextViewItem);
    catalogGrid.setFocusable(false);

    if (PRISActivitySetting.isNightMode((Context) this)) {
      menuIconIds[0] = R.drawable.book_setup_ic_catalog_black;
      menuIconIds[1] = R.drawable.book_setup_ic_setup_black;
      menuIconIds[3] = R.drawable.book_setup_ic_more_black;
      menuIconIds[2] = R.drawable.book_setup_ic_brightness_black;
      iconLabelIds[2] = 2131558860;
    } else {
      menuIconIds[0] = R.drawable.book_setup_ic_catalog;
      menuIconIds[1] = R.drawable.book_setup_ic_setup;
      menuIconIds[3] = R.drawable.book_setup_ic_more;
      menuIconIds[2] = R.drawable.book_setup_ic_night;
      iconLabelIds[2] = 2131558863;
    }

    catalogAdapter = new ReadMenuAdapter();
    catalogGrid.setAdapter(catalogAdapter);

    catalogGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (menuIconIds[position]) {
          case R.drawable.book_setup_ic_setup:
          case R.drawable.book_setup_ic_setup_black:
            showSetupPanel();
            StatHelper.logEvent("", new String[]{});
            break;
          case R.drawable.book_setup_ic_night:
          case R.drawable.book_setup_ic_brightness_black:
            hideSettingsPanel();
            boolean isNightMode = PRISActivitySetting.isNightMode((Context) ReadBookActivity.this);
            EventLogger.logEventWithExtra(4222,
                    subscribe.getId(),
                    subscribe.isBookOriginal() ? "" : "",
                    isNightMode ? "night" : "day",
                    "Book");

            updateThemeSelection(!isNightMode);
            resetTabHighlight();
            updateBrightnessStyle();
            logThemeChange(true, 0);

            PRISActivitySetting.setNightModeSetting(ReadBookActivity.this, !isNightMode);

            if (!isNightMode)
              menuIconIds[2] = R.drawable.book_setup_ic_brightness_black;
            else
              menuIconIds[2] = R.drawable.book_setup_ic_night;
            iconLabelIds[2] = (!isNightMode ? 2131558860 : 2131558863);
            ((BaseAdapter) catalogGrid.getAdapter()).notifyDataSetChanged();

            PRISActivitySetting.applyNightMode(ReadBookActivity.this, !isNightMode);
            pageView.setNightMode(!isNightMode);
              StatHelper.logEvent("", new String[]{});
              StatHelper.logEventWithValues("",
                      BookSession.getInstance().getCurrentBookId(),
                      isNightMode ? "" : "",
                      subscribe.isBookOriginal() ? "" : "",
                      "");
            break;
          case R.drawable.book_setup_ic_catalog:
          case R.drawable.book_setup_ic_catalog_black:
            openCatalog();
            break;
          case R.drawable.book_setup_ic_more:
          case R.drawable.book_setup_ic_more_black:
            showCatalogPanel();
            StatHelper.logEvent("", new String[]{});
            break;
          default:
            break;
        }
      }
    });
  }

  private void openCatalog() {
    EventLogger.logEvent(4218,
            BookSession.getInstance().getCurrentBookId(),
            subscribe.isBookOriginal() ? "" : "");
    if (!pageView.isAutoBuyEnabled()) {
      Toaster.show(this, 2131559977);
    } else {
      hideSettingsPanel();
      hideBarsAndRefreshToc();
    }
    StatHelper.logEvent("", new String[]{});
  }

}
