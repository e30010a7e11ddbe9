package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import com.netease.common.util.TimeFormatter;
import com.netease.framework.BaseActivity;
import com.netease.framework.ResourceHelper;
import com.netease.pris.activity.view.BookFollowAuthorView;
import com.netease.pris.activity.view.BookTocView;
import com.netease.pris.activity.view.DataTask;
import com.netease.pris.activity.view.ReadRelativeLayout;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.BookViewerHandler;
import com.netease.pris.book.model.BookProgress;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.common.BookDataUtils;
import com.netease.pris.msgcenter.MsgCenter;
import com.netease.pris.social.SocialStats;
import com.netease.prefs.ReadSettings;
import com.netease.service.account.AccountManager;
import java.util.LinkedList;

public class ReadBookActivity extends BaseActivity implements View.OnClickListener,
		BookFollowAuthorView.AuthorFollowListener, ReadRelativeLayout.ReadLayoutListener,
		MsgCenter.MsgCenterListener {
	private Subscribe subscribe;
	private BookTocView tocView;
	private View topBar;
	private View buyBar;
	private View anchorView;
	private View adCloseView;
	private View adView;
	private TextView menuItem1Label;
	private ImageView menuItem1Arrow;
	private View bookmarkMenuBackdrop;
	private View bookmarkMenuContainer;
	private TextView brightnessText;
	private ImageView coverImageView;
	private View freeReadView;
	private View paletteBar;
	private TextView chapterText;
	private ImageView bookmarkIcon;
	private View menuPanel;
	private View followHintNormal;
	private TextView menuItem4Label;
	private ImageView firstCheckboxImage;
	private View bottomPanel;
	private TextView titleView;
	private ImageView chapterIcon;
	private View purpleSeparatorBar;
	private View autoBuyBg;
	private TextView autoBuyLabel;
	private ImageView autoBuyIcon;
	private View followSeparatorBar;
	private View guideAnchorView;
	private TextView followLabel;
	private View adContainer;
	private TextView themeOptionView;
	private View chapterContainer;
	private Button bigFontButton;
	private Button smallFontButton;
	private TextView brightnessLabel;
	private View chapterContainer2;
	private TextView closeTextLeft;
	private Button tabLeftButton;
	private Button tabMiddleButton;
	private Button tabRightButton;
	private ImageView batteryIcon;
	private View screenView;
	private View brightnessRow2;
	private TextView brightnessLabel2;
	private ImageView brightnessIcon2;
	private View fontPanel;
	private View chartreuseSeparatorBar;
	private TextView fontSizeText;
	private View brightnessPanel;
	private View fontPanel2;
	private TextView menuItem10Label;
	private ImageView backIcon;
	private Button catalogTopButton;
	private View brightnessRow;
	private TextView brightnessLabel3;
	private SeekBar brightnessSeekBar;
	private Drawable brightnessThumb;
	private Button fontSizeButton;
	private View nightModeRow;
	private TextView nightLabel;
	private TextView progressLabel;
	private TextView progressValue;
	private TextView pageLabel;
	private TextView batteryText;
	private TextView themeBlackView;
	private ImageView bookmarkButton;
	private ImageView bookmarkAddButton;
	private TextView cloudLabel;
	private View gridContainer;
	private TextView addShelfButton;
	private TextView cloudButton;
	private View errorContainer;
	private ImageView backButton;
	private View commentBar;
	private ImageView listenIcon;
	private View closeToneRow;
	private ImageView closeToneIcon;
	private View commentHintContainer;
	private TextView commentTipText;
	private View commentButton;
	private ImageView commentIcon;
	private TextView commentCountText;
	private BookFollowAuthorView followAuthorView;
	DataTask contentChecker;
	LinkedList<Integer> history;
	ImageView guideImageLeft;
	ImageView guideImageRight;
	boolean menuVisible = false;
	boolean bookOpened = false;
	boolean speechRunning = false;
	boolean settingChanged = false;

	/**
	 * Shows the auto-buy row when the auto-buy status is 1, or when it is 0 and not every chapter
	 * is bought. It is always hidden in free-reading mode and for guest accounts. The checkbox
	 * state and click listener are set only on the shown path, so a hidden row keeps whatever
	 * listener it had before.
	 */
	private void updateAutoBuyVisibility() {
		if ((BookSession.getInstance().getAutoBuyStatus() == 1
				|| (!BookSession.getInstance().isAllBought() && BookSession.getInstance().getAutoBuyStatus() == 0))
				&& !BookSession.getInstance().isFreeReading() && !AccountManager.getInstance().isGuest()) {
			autoBuyBg.setVisibility(View.VISIBLE);
			purpleSeparatorBar.setVisibility(View.VISIBLE);
			// The checkbox mirrors the subscription's stored auto-buy flag, not the session status
			// tested above.
			setFirstCheckbox(subscribe.isAutoBuy());
			autoBuyBg.setOnClickListener(this);
		} else {
			autoBuyBg.setVisibility(View.GONE);
			purpleSeparatorBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The row and its divider always toggle together. Both fields are assigned late in
	 * initSubMenu, so calling this before that runs hits null views.
	 */
	public void setSubscribedRowVisible(boolean subscribed) {
		if (subscribed) {
			chartreuseSeparatorBar.setVisibility(View.VISIBLE);
			fontPanel.setVisibility(View.VISIBLE);
		} else {
			chartreuseSeparatorBar.setVisibility(View.GONE);
			fontPanel.setVisibility(View.GONE);
		}
	}

	/**
	 * Passing true never forces the button on for a subscribed book; it leaves the current
	 * visibility unchanged. Passing false always hides it.
	 */
	public void setBuyButtonVisible(boolean visible) {
		if (visible) {
			if (!subscribe.isSubscribed()) {
				addShelfButton.setVisibility(View.VISIBLE);
			}
		} else {
			addShelfButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSkinChanged() {
		super.onSkinChanged();
		// The current night-mode flag is read again after the base class applies the new skin, so
		// colours follow the new skin.
		refreshSettings(PRISActivitySetting.isNightMode(this));
	}
	
	/**
	 * Needs initSubMenu to have run, because it updates the checkbox views created there. It also
	 * needs tocView and followAuthorView to be non-null.
	 */
	private void refreshSettings(boolean isNight) {
		applyNightTheme(isNight);
		
		// The count shown on the comment badge is taken from the subscription's access-times
		// value.
		int cc = subscribe.getAccessTimes();
		updateCommentCount(cc);
		
		setFirstCheckbox(subscribe.isAutoBuy());
		setSecondCheckbox(subscribe.isBookFollow());
		setThirdCheckbox(ReadSettings.isBrightnessFollowSystem());
		
		tocView.applyNightMode(isNight);
		followAuthorView.refreshTheme();
	}
	
	/**
	 * Sleep timer for speech playback. When it runs out, speech is paused first and then the timer
	 * state is reset, so a new countdown can start cleanly.
	 */
	class ReadTimer extends CountDownTimer {
		
		public ReadTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {
			pauseSpeech();
			resetSleepTimer();
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			// The countdown label may not be present, so ticks are dropped rather than throwing.
			if (countdownText != null) {
				// Concatenating with an empty string turns the formatted duration into a String
				// for setText.
				countdownText.setText(""+TimeFormatter.formatDuration(millisUntilFinished));
			}
		}
	}

	public static class BookFileOpener implements BookViewerHandler {
		@Override
		public void openBookInViewer(Context context, MimeType contentType,
				MimeType detail, String path, Intent intent) {
			// The launching intent must carry a Subscribe parcelable under "extra_subscribe".
			// Without it the cast result is null and reading the path throws.
			String bookPath = ((Subscribe) intent
					.getParcelableExtra("extra_subscribe")).getBookPath();
			Intent intentSys = new Intent();
			intentSys.setAction(android.content.Intent.ACTION_VIEW);
			intentSys.setDataAndType(Uri.parse("file://" + bookPath),
					"text/html");
			context.startActivity(intentSys);
		}

		@Override
		public int canHandle(Context context, MimeType contentType,
				String internalType) {
			// Returns 0 whatever the arguments.
			return 0;
		}
		
		@Override
		public int canHandleFallback(Context context, MimeType contentType,
				String internalType) {
			return 0;
		}
		
	}

	/**
	 * Builds the reader's settings and more-options panels. subscribe must already be set, because
	 * row visibility depends on the book type. Every colour and drawable comes from ResourceHelper
	 * rather than static layout values, so the panels take on the current skin.
	 */
	private void initSubMenu() {
		anchorView = findViewById(2131231037);
		adContainer = anchorView.findViewById(2131231064);
		adContainer.setOnClickListener(this);

		brightnessRow = adContainer.findViewById(2131231147);
		brightnessRow.setBackgroundColor(ResourceHelper.getInstance(this).getColor(com.netease.pris.R.color.book_sub_menu_selector_color));
		brightnessLabel3 = (TextView) adContainer.findViewById(2131231148);
		brightnessLabel3.setTextColor(ResourceHelper.getInstance(this).getColor(com.netease.pris.R.color.book_sub_menu_txt_color));
		brightnessSeekBar = (SeekBar) adContainer.findViewById(2131230982);
		brightnessSeekBar.setProgressDrawable(ResourceHelper.getInstance(this).getDrawable(com.netease.pris.R.drawable.book_setting_brightness_seek_bar));
		brightnessThumb = ResourceHelper.getInstance(this).getDrawable(com.netease.pris.R.drawable.book_setup_ic_brightness_ring);
		brightnessSeekBar.setThumb(brightnessThumb);
		fontSizeButton = (Button)adContainer.findViewById(2131230983);
		fontSizeButton.setTextColor(ResourceHelper.getInstance(this).getColor(com.netease.pris.R.color.book_sub_menu_txt_color));

		fontSizeButton.setBackgroundDrawable(ResourceHelper.getInstance(this).getDrawable(com.netease.pris.R.drawable.book_sub_menu_fontsize_bg));
		// Brightness state is initialised before the seek bar row is wired to it.
		initBrightness();
		initBrightnessSeekBar(brightnessRow);
		
		nightModeRow = adContainer.findViewById(2131232883);
		nightModeRow.setBackgroundColor(ResourceHelper.getInstance(this).getColor(com.netease.pris.R.color.book_sub_menu_selector_color));
		nightLabel = (TextView)adContainer.findViewById(2131232884);
		nightLabel.setTextColor(ResourceHelper.getInstance(this).getColor(com.netease.pris.R.color.book_sub_menu_txt_color));
		progressLabel = (TextView)adContainer.findViewById(2131233220);
		progressValue = (TextView)adContainer.findViewById(2131233221);
		pageLabel = (TextView)adContainer.findViewById(2131233222);
		batteryText = (TextView)adContainer.findViewById(2131233223);
		themeBlackView = (TextView)adContainer.findViewById(2131233224);
		themeOptionView = (TextView)adContainer.findViewById(2131233225);
		// All the theme option views are looked up before initThemeButtons receives their row.
		initThemeButtons(nightModeRow);
		
		chapterContainer = adContainer.findViewById(2131231512);
		chapterContainer.setBackgroundColor(ResourceHelper.getInstance(this).getColor(com.netease.pris.R.color.book_sub_menu_selector_color));
		brightnessLabel = (TextView)adContainer.findViewById(2131231513);
		brightnessLabel.setTextColor(ResourceHelper.getInstance(this).getColor(com.netease.pris.R.color.book_sub_menu_txt_color));
		bigFontButton = (Button)adContainer.findViewById(2131231228);
		bigFontButton.setTextColor(ResourceHelper.getInstance(this).getColor(com.netease.pris.R.color.book_sub_menu_txt_color));
		bigFontButton.setBackgroundDrawable(ResourceHelper.getInstance(this).getDrawable(com.netease.pris.R.drawable.book_sub_menu_fontsize_bg));
		smallFontButton = (Button)adContainer.findViewById(2131231227);
		smallFontButton.setTextColor(ResourceHelper.getInstance(this).getColor(com.netease.pris.R.color.book_sub_menu_txt_color));
		smallFontButton.setBackgroundDrawable(ResourceHelper.getInstance(this).getDrawable(com.netease.pris.R.drawable.book_sub_menu_fontsize_bg));
		// Both font-size buttons are styled before the row is handed to bindFontSizeButtons.
		bindFontSizeButtons(chapterContainer);
		
		this.chapterContainer2 = adContainer.findViewById(2131232298);
		chapterContainer2.setBackgroundColor(ResourceHelper.getInstance(this).getColor(com.netease.pris.R.color.book_sub_menu_selector_color));
		closeTextLeft = (TextView)adContainer.findViewById(2131232299);
		closeTextLeft.setTextColor(ResourceHelper.getInstance(this).getColor(com.netease.pris.R.color.book_sub_menu_txt_color));

		tabLeftButton = (Button)adContainer.findViewById(2131231048);
		tabLeftButton.setTextColor(ResourceHelper.getInstance(this).getColor(com.netease.pris.R.color.book_sub_menu_txt_color));

		tabLeftButton.setBackgroundDrawable(ResourceHelper.getInstance(this).getDrawable(com.netease.pris.R.drawable.book_tab_btn_left_bg));
		
		tabMiddleButton = (Button)adContainer.findViewById(2131231049);
		tabMiddleButton.setTextColor(ResourceHelper.getInstance(this).getColor(com.netease.pris.R.color.book_sub_menu_txt_color));
		
		tabMiddleButton.setBackgroundDrawable(ResourceHelper.getInstance(this).getDrawable(com.netease.pris.R.drawable.book_tab_btn_middle_bg));
		
		tabRightButton = (Button)adContainer.findViewById(2131231047);
		tabRightButton.setTextColor(ResourceHelper.getInstance(this).getColor(com.netease.pris.R.color.book_sub_menu_txt_color));
		
		tabRightButton.setBackgroundDrawable(ResourceHelper.getInstance(this).getDrawable(com.netease.pris.R.drawable.book_tab_btn_right_bg));
		// The three tab buttons are styled before bindPageTurnButtons receives their container.
		bindPageTurnButtons(chapterContainer2);
		adCloseView = anchorView.findViewById(2131231039);
		adCloseView
		.setBackgroundColor(ResourceHelper.getInstance(this).getColor(com.netease.pris.R.color.book_menu_bg_color));
		adView = adCloseView.findViewById(2131232504);
		adView.setBackgroundDrawable(ResourceHelper.getInstance(this)
		.getDrawable(com.netease.pris.R.drawable.book_setting_more_item_bg));
		menuItem1Label = (TextView) adCloseView
		.findViewById(2131232722);
		menuItem1Label.setTextColor(ResourceHelper.getInstance(this).getColor(
				com.netease.pris.R.color.book_sub_menu_txt_color));
		menuItem1Arrow = (ImageView) adCloseView
		.findViewById(2131232721);
		menuItem1Arrow.setImageDrawable(ResourceHelper.getInstance(this).getDrawable(
				com.netease.pris.R.drawable.account_ic_right_arrow));
		
		bookmarkMenuContainer = adCloseView.findViewById(2131232503);
		bookmarkMenuContainer.setOnClickListener(this);
		bookmarkMenuContainer.setBackgroundDrawable(ResourceHelper.getInstance(this)
				.getDrawable(com.netease.pris.R.drawable.book_setting_more_item_bg));
		bookmarkMenuBackdrop = adCloseView.findViewById(2131232729);
		bookmarkMenuBackdrop.setBackgroundColor(ResourceHelper.getInstance(this).getColor(
				com.netease.pris.R.color.book_menu_split_line_color));
		brightnessText = (TextView) adCloseView.findViewById(2131232720);
		brightnessText.setTextColor(ResourceHelper.getInstance(this).getColor(
				com.netease.pris.R.color.book_sub_menu_txt_color));
		coverImageView = (ImageView) adCloseView.findViewById(2131232719);
		coverImageView.setImageDrawable(ResourceHelper.getInstance(this).getDrawable(
				com.netease.pris.R.drawable.account_ic_right_arrow));
		// hidden for SD card books and private uploads
		if (subscribe.isLocalSDCardBook() ||
				(subscribe.isBookUpload() && subscribe.isBookPrivacy())) {
			adView.setVisibility(View.GONE);
			bookmarkMenuBackdrop.setVisibility(View.GONE);
        }
        else {
			adView.setVisibility(View.VISIBLE);
			bookmarkMenuBackdrop.setVisibility(View.VISIBLE);
			// The click listener is attached only when the row is visible.
			adView.setOnClickListener(this);
		}
		paletteBar = adCloseView.findViewById(2131232473);
		paletteBar.setBackgroundDrawable(ResourceHelper.getInstance(this)
				.getDrawable(com.netease.pris.R.drawable.book_setting_more_item_bg));
		freeReadView = adCloseView.findViewById(2131232725);
		freeReadView.setBackgroundColor(ResourceHelper.getInstance(this).getColor(
				com.netease.pris.R.color.book_menu_split_line_color));
		chapterText = (TextView) adCloseView.findViewById(2131232706);
		chapterText.setTextColor(ResourceHelper.getInstance(this).getColor(
				com.netease.pris.R.color.book_sub_menu_txt_color));
		bookmarkIcon = (ImageView) adCloseView.findViewById(2131232707);
		bookmarkIcon.setImageDrawable(ResourceHelper.getInstance(this).getDrawable(
				com.netease.pris.R.drawable.account_ic_right_arrow));
		// This row and its divider appear only for local SD card books, the same case in which the
		// row above is hidden for SD card books.
		if (subscribe.isLocalSDCardBook()) {
			paletteBar.setVisibility(View.VISIBLE);
			freeReadView.setVisibility(View.VISIBLE);
			paletteBar.setOnClickListener(this);
		} else {
			paletteBar.setVisibility(View.GONE);
			freeReadView.setVisibility(View.GONE);
		}
		menuPanel = adCloseView.findViewById(2131232726);
		menuPanel.setBackgroundColor(ResourceHelper.getInstance(this).getColor(
				com.netease.pris.R.color.book_menu_split_line_color));
		followHintNormal = adCloseView.findViewById(2131232474);
		followHintNormal.setBackgroundDrawable(ResourceHelper.getInstance(this)
				.getDrawable(com.netease.pris.R.drawable.book_setting_more_item_bg));
		menuItem4Label = (TextView) adCloseView.findViewById(2131232711);
		menuItem4Label.setTextColor(ResourceHelper.getInstance(this).getColor(
				com.netease.pris.R.color.book_sub_menu_txt_color));
		firstCheckboxImage = (ImageView) adCloseView
		.findViewById(2131232708);
		firstCheckboxImage.setImageDrawable(ResourceHelper.getInstance(this).getDrawable(
				com.netease.pris.R.drawable.account_ic_right_arrow));
		followHintNormal.setOnClickListener(this);
		bottomPanel = adCloseView.findViewById(2131232475);
		bottomPanel.setBackgroundDrawable(ResourceHelper.getInstance(this)
				.getDrawable(com.netease.pris.R.drawable.book_setting_more_item_bg));
		titleView = (TextView) adCloseView
		.findViewById(2131232710);
		titleView.setTextColor(ResourceHelper.getInstance(this).getColor(
				com.netease.pris.R.color.book_sub_menu_txt_download_percent_color));
		chapterIcon = (ImageView) adCloseView.findViewById(2131232709);
		chapterIcon.setImageDrawable(ResourceHelper.getInstance(this).getDrawable(
				com.netease.pris.R.drawable.login_ic_close));
		chapterIcon.setOnClickListener(this);
		bottomPanel.setOnClickListener(this);
		
		// Local and uploaded books get no follow row or its divider. bottomPanel is hidden in both
		// branches, even though its click listeners are attached above.
		if (subscribe.isLocalBook() || subscribe.isBookUpload()) {
			followHintNormal.setVisibility(View.GONE);
			bottomPanel.setVisibility(View.GONE);
			menuPanel.setVisibility(View.GONE);
		} else {
			followHintNormal.setVisibility(View.VISIBLE);
			bottomPanel.setVisibility(View.GONE);
			menuPanel.setVisibility(View.VISIBLE);
		}
		
		purpleSeparatorBar = adCloseView.findViewById(2131232723);
		purpleSeparatorBar.setBackgroundColor(ResourceHelper.getInstance(this).getColor(
				com.netease.pris.R.color.book_menu_split_line_color));
		autoBuyBg = adCloseView.findViewById(2131232462);
		autoBuyBg.setBackgroundDrawable(ResourceHelper.getInstance(this)
				.getDrawable(com.netease.pris.R.drawable.book_setting_more_item_bg));
		autoBuyLabel = (TextView) adCloseView.findViewById(2131232704);
		autoBuyLabel.setTextColor(ResourceHelper.getInstance(this).getColor(
				com.netease.pris.R.color.book_sub_menu_txt_color));
		autoBuyIcon = (ImageView) adCloseView.findViewById(2131232703);
		// Must come after autoBuyBg and purpleSeparatorBar are looked up just above, because it
		// sets their visibility.
		updateAutoBuyVisibility();

		followSeparatorBar = adCloseView.findViewById(2131232727);
		followSeparatorBar.setBackgroundColor(ResourceHelper.getInstance(this).getColor(
                com.netease.pris.R.color.book_menu_split_line_color));
		guideAnchorView = adCloseView.findViewById(2131232481);
		guideAnchorView.setBackgroundDrawable(ResourceHelper.getInstance(this)
				.getDrawable(com.netease.pris.R.drawable.book_setting_more_item_bg));
		followLabel = (TextView) adCloseView.findViewById(2131232715);
		followLabel.setTextColor(ResourceHelper.getInstance(this).getColor(
				com.netease.pris.R.color.book_sub_menu_txt_color));
		batteryIcon = (ImageView) adCloseView.findViewById(2131232714);
        screenView = adCloseView.findViewById(2131232728);
		screenView.setBackgroundColor(ResourceHelper.getInstance(this).getColor(
				com.netease.pris.R.color.book_menu_split_line_color));
		brightnessRow2 = adCloseView.findViewById(2131232487);
		brightnessRow2.setBackgroundDrawable(ResourceHelper.getInstance(this)
				.getDrawable(com.netease.pris.R.drawable.book_setting_more_item_bg));
		brightnessLabel2 = (TextView) adCloseView.findViewById(2131232717);
		brightnessLabel2.setTextColor(ResourceHelper.getInstance(this).getColor(
                com.netease.pris.R.color.book_sub_menu_txt_color));
		brightnessIcon2 = (ImageView) adCloseView.findViewById(2131232716);
		brightnessRow2.setOnClickListener(this);
		
		// Reflects whether brightness follows the system setting, read from ReadSettings once the
		// row is set up.
		setThirdCheckbox(ReadSettings.isBrightnessFollowSystem());
		
		brightnessPanel =  adCloseView.findViewById(2131231430);
		brightnessPanel.setBackgroundColor(ResourceHelper.getInstance(this).getColor(
                com.netease.pris.R.color.book_menu_split_line_color));
		fontPanel2 = adCloseView.findViewById(2131232476);
		fontPanel2.setBackgroundDrawable(ResourceHelper.getInstance(this)
				.getDrawable(com.netease.pris.R.drawable.book_setting_more_item_bg));
		menuItem10Label = (TextView) adCloseView.findViewById(2131232713);
		// The row title comes from ReadSettings, not from the layout text.
		menuItem10Label.setText(ReadSettings.getEasyEyeTitle());
		menuItem10Label.setTextColor(ResourceHelper.getInstance(this).getColor(
				com.netease.pris.R.color.book_sub_menu_txt_color));
		backIcon = (ImageView) adCloseView.findViewById(2131232712);
		final ProgressBar pg = (ProgressBar) adCloseView.findViewById(2131232370);
		catalogTopButton = (Button)adCloseView.findViewById(2131231203);
		catalogTopButton.setBackgroundDrawable(ResourceHelper.getInstance(this).getDrawable(com.netease.pris.R.drawable.book_catalog_top_bg));
		catalogTopButton.setTextColor(ResourceHelper.getInstance(this).getColor(com.netease.pris.R.color.book_easyeye_install_button_word_color));
		// contentChecker stays null until this point, so anything using it must run after
		// initSubMenu.
		contentChecker = new DataTask(this, fontPanel2, backIcon, null, pg, catalogTopButton, true);
		
		// follow-update row is only offered for serialized books
		if (subscribe.isSerialize()) {
			guideAnchorView.setVisibility(View.VISIBLE);
			followSeparatorBar.setVisibility(View.VISIBLE);
			// The follow checkbox and its listener are set only when the row is shown.
			setSecondCheckbox(subscribe.isBookFollow());
			guideAnchorView.setOnClickListener(this);
		} else {
			guideAnchorView.setVisibility(View.GONE);
			followSeparatorBar.setVisibility(View.GONE);
		}

		fontPanel = adCloseView.findViewById(2131232724);
		fontPanel.setBackgroundColor(ResourceHelper.getInstance(this).getColor(com.netease.pris.R.color.book_menu_split_line_color));
		this.chartreuseSeparatorBar = adCloseView.findViewById(2131232472);
		// The listener is attached whether or not the row ends up visible. setSubscribedRowVisible
		// decides visibility afterwards.
		chartreuseSeparatorBar.setOnClickListener(this);
		chartreuseSeparatorBar.setBackgroundDrawable(ResourceHelper.getInstance(this)
				.getDrawable(com.netease.pris.R.drawable.book_setting_more_item_bg));
		fontSizeText = (TextView) adCloseView.findViewById(2131232705);
		fontSizeText.setTextColor(ResourceHelper.getInstance(this).getColor(
                com.netease.pris.R.color.book_sub_menu_txt_color));

        // Runs last because it needs both fontPanel and chartreuseSeparatorBar, which are assigned
        // just above.
        setSubscribedRowVisible(subscribe.isSubscribed());
	}
	
	/**
	 * Sets up the top buy bar. The add-to-shelf button starts hidden and is shown only when the
	 * book is not yet on the shelf.
	 */
	private void initBuyBar() {
		buyBar = findViewById(2131231107);
		addShelfButton = (TextView) buyBar.findViewById(2131230784);
		addShelfButton.setVisibility(View.GONE);
		addShelfButton.setOnClickListener(this);
		addShelfButton.setTextColor(ResourceHelper.getInstance(this).getColor(com.netease.pris.R.color.book_top_buy_button_word_color));
		addShelfButton.setBackgroundDrawable(ResourceHelper.getInstance(this).getDrawable(com.netease.pris.R.drawable.book_buy_selector));
		Drawable addIcon = ResourceHelper.getInstance(this).getDrawable(com.netease.pris.R.drawable.book_ic_addshelf_add);
		addShelfButton.setCompoundDrawablesWithIntrinsicBounds(addIcon, null, null, null);
		if (!(BookSession.getInstance().isInBookShelf())) {
			addShelfButton.setVisibility(View.VISIBLE);
		}
		
		cloudButton = (TextView) buyBar.findViewById(2131231727);
		cloudButton.setOnClickListener(this);
		cloudButton.setTextColor(ResourceHelper.getInstance(this).getColor(com.netease.pris.R.color.book_top_buy_button_word_color));
		cloudButton.setBackgroundDrawable(ResourceHelper.getInstance(this).getDrawable(com.netease.pris.R.drawable.book_buy_selector));
		Drawable cloudIcon = ResourceHelper.getInstance(this).getDrawable(com.netease.pris.R.drawable.book_setup_cloud);
		cloudButton.setCompoundDrawablesWithIntrinsicBounds(cloudIcon, null, null, null);
		// The cloud button is hidden when the session cannot sync or when there is no book file
		// path.
		if (BookSession.getInstance().isCloudSyncable() == false
				|| BookDataUtils.isEmpty(BookSession.getInstance().getBookFilePath())) {
			cloudButton.setVisibility(View.GONE);
        }
        else {
			// books above the size limit can only be synced when the limit does not apply
			if (ReadSettings.isCloudSpaceUnlimited()
					|| subscribe.getBookSize() <= SynchronizeLocalBookToCloudActivity.MAX_SYNC_BOOK_SIZE) {
				cloudButton.setVisibility(View.VISIBLE);
				// The shown event is recorded only on the path that makes the button visible, once
				// per initBuyBar call.
				SocialStats.onCloudSyncShown();
            }
            else {
				cloudButton.setVisibility(View.GONE);
			}
			
		}
	}
	
	/**
	 * Builds the top bar and the speech controls next to it. The saved progress is looked up by
	 * the current user id and the subscription id.
	 */
	private void initTopBar() {
		topBar = findViewById(2131231104);
		topBar.setOnClickListener(this);
		gridContainer = topBar.findViewById(2131231109);
		gridContainer.setBackgroundColor(ResourceHelper.getInstance(this).getColor(com.netease.pris.R.color.book_menu_bg_color));
		errorContainer = topBar.findViewById(2131231105);
		errorContainer.setBackgroundColor(ResourceHelper.getInstance(this).getColor(com.netease.pris.R.color.color_ededed));
		backButton = (ImageView) topBar.findViewById(2131230978);
		backButton.setOnClickListener(this);
		// progress may be null when nothing is saved. Null is treated like any speech mode other
		// than 1, so the listen button shows and the close-tone button stays hidden.
		BookProgress progress = BookDataUtils.getBookProgress(this, AccountManager
				.getInstance().getUserId(), subscribe.getId());	
		commentBar = findViewById(2131231081);
		commentBar.setOnClickListener(this);
		listenIcon = (ImageView) findViewById(2131231080);
		listenIcon.setImageDrawable(ResourceHelper.getInstance(this).getDrawable(
				com.netease.pris.R.drawable.icon_listen_normal));
		closeToneRow = findViewById(2131231078);
		closeToneRow.setOnClickListener(this);
		closeToneIcon = (ImageView) findViewById(2131231077);
		closeToneIcon.setImageDrawable(ResourceHelper.getInstance(this).getDrawable(com.netease.pris.R.drawable.icon_close_tone_normal));
		// speech mode 1 shows the close-tone button instead of the listen button
		commentBar.setVisibility(progress != null
				&& progress.speechMode == 1 ? View.GONE
				: View.VISIBLE);
		// Always the opposite of the listen button's visibility, so exactly one of the two is
		// shown.
		closeToneRow.setVisibility(progress != null
				&& progress.speechMode == 1 ? View.VISIBLE
				: View.GONE);
		commentHintContainer = findViewById(2131230986);
		// The comment hint starts hidden whatever state it had in the layout.
		commentHintContainer.setVisibility(View.GONE);
		commentTipText = (TextView) commentHintContainer.findViewById(2131230985);
		commentTipText.setBackgroundDrawable(ResourceHelper.getInstance(this).getDrawable(com.netease.pris.R.drawable.bg_solid_stroke_666461_radius_3));
		commentTipText.setTextColor(ResourceHelper.getInstance(this).getColor(com.netease.pris.R.color.color_666461));
		commentTipText.setOnClickListener(this);
		
		commentButton = topBar.findViewById(2131230994);
		commentIcon = (ImageView) commentButton.findViewById(2131230993);
		commentIcon.setImageDrawable(ResourceHelper.getInstance(this).getDrawable(com.netease.pris.R.drawable.text_ic_comment));
		commentCountText = (TextView) commentButton.findViewById(2131230992);
		commentCountText.setTextColor(ResourceHelper.getInstance(this).getColor(com.netease.pris.R.color.color_666461));
		// The comment count label starts hidden and only the icon shows.
		commentCountText.setVisibility(View.GONE);
		// Local SD card books get no comment button. Its click listener is attached only when it
		// is visible.
		if (subscribe.isLocalSDCardBook()) {
			commentButton.setVisibility(View.GONE);
        }
        else {
			commentButton.setVisibility(View.VISIBLE);
			commentButton.setOnClickListener(this);
		}
		bookmarkButton = (ImageView) topBar.findViewById(2131231034);
		bookmarkButton.setOnClickListener(this);
		bookmarkAddButton = (ImageView) topBar.findViewById(2131231035);
		bookmarkAddButton.setOnClickListener(this);
		
		// Top-bar icons are taken from ResourceHelper so they follow the current skin.
		backButton.setImageDrawable(ResourceHelper.getInstance(this).getDrawable(
				com.netease.pris.R.drawable.book_setup_ic_back));
		bookmarkButton.setImageDrawable(ResourceHelper.getInstance(this).getDrawable(
				com.netease.pris.R.drawable.book_setup_ic_bookmark));
		bookmarkAddButton.setImageDrawable(ResourceHelper.getInstance(this).getDrawable(
				com.netease.pris.R.drawable.book_setup_ic_bookmark_add));
		cloudLabel = (TextView) findViewById(2131232517);
		cloudLabel.setBackgroundColor(ResourceHelper.getInstance(this).getColor(
				com.netease.pris.R.color.book_remind_font_bg_color));
		cloudLabel
				.setTextColor(ResourceHelper.getInstance(this).getColor(com.netease.pris.R.color.book_remind_font_text_color));
		cloudLabel.setOnClickListener(this);
	}
	
}
