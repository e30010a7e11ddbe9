package com.netease.pris.activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import com.netease.Log.AppLog;
import com.netease.ad.document.AdItem;
import com.netease.cache.disk.BookFileLocator;
import com.netease.common.util.TimeFormatter;
import com.netease.common.util.Toaster;
import com.netease.config.ReadSettings;
import com.netease.framework.BaseActivity;
import com.netease.image.ImageFileUtils;
import com.netease.pris.NoteShareManager;
import com.netease.pris.activity.view.BookFollowAuthorView;
import com.netease.pris.activity.view.BookImageView;
import com.netease.pris.activity.view.BookPageView;
import com.netease.pris.activity.view.GetGoldView;
import com.netease.pris.activity.view.NeteaseRadioGroup;
import com.netease.pris.activity.view.ReadRelativeLayout;
import com.netease.pris.activity.view.ShareDialog;
import com.netease.pris.activity.view.ShareMenuPopup;
import com.netease.pris.apshare.AppShareHelper;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.DataReadBookFatten;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.BookOpener;
import com.netease.pris.book.model.AutoBuyConfig;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.CloudUploadTask;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.cmread.text.CmReadTextFilter;
import com.netease.pris.data.AutoBuyStore;
import com.netease.pris.data.BookRecordHelper;
import com.netease.pris.msgcenter.MsgCenter;
import com.netease.pris.offline.OfflineCallback;
import com.netease.pris.provider.ProviderContract;
import com.netease.pris.share.ExternalShareHelper;
import com.netease.pris.social.SocialService;
import com.netease.pris.stats.EventLogger;
import com.netease.pris.stats.StatHelper;
import com.netease.pris.util.Crypto;
import com.netease.pris.util.DisplayUtil;
import com.netease.pris.util.ImageUrlUtils;
import com.netease.pris.util.ShareTextBuilder;
import com.netease.pris.wxapi.WeChatShare;
import com.netease.pris.yxapi.YiXinShare;
import com.netease.service.account.AccountManager;
import com.netease.service.account.event.BookEvent;
import com.netease.storage.CacheFile;
import java.util.LinkedList;

public class ReadBookActivity extends BaseActivity implements
		View.OnClickListener, BookFollowAuthorView.AuthorFollowListener,
		ReadRelativeLayout.ReadLayoutListener, MsgCenter.MsgCenterListener {

	private Subscribe subscribe;
	private MimeType mimeType;
	private boolean fromMoreCatalog;
	private ReadRelativeLayout readLayout;
	private BookPageView pageView;
	private BookImageView bookImageView;
	private View menuRootView;
	private View topBar;
	private View bottomBar;
	private ImageView backIcon;
	private View settingsLayout;
	private View listenLayout;
	private View tipLayout;
	private TextView tipText;
	private ImageView tipImage;
	private View maskLayer;
	private GetGoldView getGoldView;
	private TranslateAnimation topSlideIn;
	private TranslateAnimation topSlideOut;
	private TranslateAnimation bottomSlideOut;
	private TranslateAnimation slideFromBottomFast;
	private TranslateAnimation rightSlideIn;
	private TranslateAnimation rightSlideOut;
	private TranslateAnimation leftSlideIn;
	private TranslateAnimation leftSlideOut;
	private AdItem adItem;
	private View voiceMenu;
	private View clockMenu;
	private TextView voiceMenuText;
	private ImageView clockMenuIcon;
	private SeekBar progressSeekBar;
	private TextView resetTipText;
	private View overlayView;
	private RecyclerView chapterList;
	private int bookType;
	private long startTime;
	private long accumulatedTime;
	private NeteaseRadioGroup radioGroup;
	ShareMenuPopup actionListener;
	public int bottomSafeHeight = 0;
	boolean speechStarted = false;
	boolean speechPaused = false;
	private boolean exitingBook = false;
	private boolean flagDh = false;
	boolean shareRequested = false;
	Rect hitRect = null;
	int hitCount = 0;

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

			if (ReadBookActivity.this.countdownText != null) {
				ReadBookActivity.this.countdownText.setText(""
						+ TimeFormatter.formatTime(millisUntilFinished));
			}
		}
	}// ReadTimer

	static public class BookFileOpener implements BookOpener {
		@Override
		public void openBookInViewer(Context context, MimeType mimeType,
									 MimeType allTypes, String path, Intent intent) {
			Subscribe sub = (Subscribe) intent.getParcelableExtra("extra_subscribe");
			String bookPath = sub.getBookPath();
			Intent intent2 = new Intent();
			intent2.setAction(Intent.ACTION_VIEW);
			intent2.setDataAndType(Uri.parse("file://" + bookPath), "text/html");
			context.startActivity(intent2);
		}// openBookInViewer

		@Override
		public int canHandle(Context context, MimeType mimeType, String path) {
			return 0;
		}// canHandle

		@Override
		public int canHandleFallback(Context context, MimeType type, String path) {
			return 0;
		}// canHandleFallback
	}// BookFileOpener

	/**
	 * 退出阅读：阅读时间超过5分钟时弹出对话框，否则直接调用finish()
	 *
	 * @param isClick 是否是点击事件
	 */
	public void exitReader(boolean isClick) {
		if (isClick) {
			StatHelper.trackExitClick();
		}
		if (!BookSession.getInstance().isInShelf()) {
			if (System.currentTimeMillis() - startTime + accumulatedTime > 300000L) {
				showExitDialog();
				return;
			}
			if (pageView != null) {
				pageView.pauseReading();
				pageView.cancelDownloadTask();
			}
			if (!fromMoreCatalog) {
				BookRecordHelper.syncBookRecord(this, AccountManager.getInstance().getUserId(),
						subscribe);
			}
		}

		hideSettingsPanel();
		flagDh = true;
		if (adItem != null && !isClick) {
			showCoverThenFinish();
		} else {
			if (pageView != null) {
				exitingBook = true;
			}
			finish();
		}
	}// exitReader

	/**
	 * 覆盖方法，退出页面效果判断
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 2130771978);
		if (DataReadBookFatten.isReadBookFatten()) {
			if (!flagDh) {
				overridePendingTransition(0, 2130771979);
			} else {
				DataReadBookFatten.setIsReadBookFatten(false);
			}
		}
		flagDh = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case 2131230784:
				StatHelper.trackBookAction("", BookSession.getInstance()
						.getBookId(), "", "");
				refreshBookState();
				break;
			case 2131230978:
				EventLogger.logAction(4223,
						subscribe.getId(), subscribe.isBookOriginal() ? "" : "", "BookBody");
				exitReader(false);
				StatHelper.trackBookAction("", BookSession.getInstance()
						.getBookId(), subscribe.isBookOriginal() ? "" : "", "");
				break;
			case 2131230985:
				stopSpeechAndReset();
				setBarsVisibleAnimated(false);
				StatHelper.trackIntegrityClick(subscribe.isIntegrity());
				EventLogger.logSimpleAction(4234,
						subscribe.getId(),
						subscribe.isIntegrity() ? "" : "");
				pageView.checkPayLimit(true);
				break;
			case 2131230994:
				StatHelper.trackDetailClick();
				StatHelper.trackEvent("", new String[] {});
				if (subscribe.isSubscribed()) {
					if (subscribe.isLocalSDCardBook()) {
						SubsInfoActivity.start(this, subscribe);
					} else {
						SubsInfoActivity.startFromReader(this, subscribe,
								false, true, false);
					}
					setBarsVisibleAnimated(false);
				} else {
					BookRecordHelper.syncBookRecord(this, AccountManager.getInstance().getUserId(), subscribe);
					if (pageView != null) {
						pageView.cancelDownloadTask();
					}
					exitingBook = true;
					if (!subscribe.isLocalSDCardBook()) {
						BookEvent event = new BookEvent();
						event.type = 22;
						NoteShareManager.getInstance().dispatch(event);
					}
					finish();
				}
				break;
			case 2131231034:
				EventLogger.logSimpleAction(4216, BookSession.getInstance().getBookId(),
						subscribe.isBookOriginal() ? "" : "");
				StatHelper.trackBookAction("", BookSession.getInstance()
						.getBookId(), pageView.getCurrentTocChapterId(),
						subscribe.isBookOriginal() ? "" : "");
				if (!canAddBookmark()) {
					return;
				}
				hideSettingsPanel();
				boolean bFlag = false;
				pageView.setDrawBookMark(bFlag);
				boolean isMarked = pageView.turnForward();
				setNightModeIcon(isMarked);
				if (isMarked) {
					if (ReadSettings.shouldShowBookmarkGuide()) {
						bFlag = true;
						pageView.setDrawBookMark(bFlag);
						ReadSettings.setShowBookmarkGuide(false);
						showTextbookGuide();
					} else {
						toggleMenuPanels();
						showCoverThenHideDelayed();
					}
				}
				break;
			case 2131231035:
				EventLogger.logSimpleAction(4217, BookSession.getInstance().getBookId(),
						subscribe.isBookOriginal() ? "" : "");
				if (!canShareNow()) {
					return;
				}
				hideSettingsPanel();
				boolean reloaded = pageView.turnBackward();
				setNightModeIcon(!reloaded);
				break;
			case 2131231078:
				StatHelper.trackEvent("", new String[] {});
				stopSpeechAndReset();
				break;
			case 2131231081:
				StatHelper.trackEvent("", new String[] {});
				if (!pageView.isAutoBuyEnabled()) {
					Toaster.show(this, 2131559977);
					return;
				}
				resumeSpeech();
				break;
			case 2131231090:
				openCatalog();
				break;
			case 2131231091:
				StatHelper.trackEvent("", new String[] {});
				if (radioGroup.getVisibility() == View.GONE) {
					radioGroup.setVisibility(View.VISIBLE);
					if (chapterList.getVisibility() == View.VISIBLE) {
						radioGroup.startAnimation(rightSlideIn);
						chapterList.setVisibility(View.GONE);
						chapterList.startAnimation(leftSlideIn);
					} else {
						radioGroup.startAnimation(slideFromBottomFast);
					}
					updateVoiceMenuNormal();
					updateClockMenuSelected();
				} else {
					radioGroup.setVisibility(View.GONE);
					chapterList.setVisibility(View.GONE);
					updateClockMenuNormal();
				}
				break;
			case 2131231092:
				StatHelper.trackEvent("", new String[] {});
				if (chapterList.getVisibility() == View.GONE) {
					initSpeakerList();
					chapterList.setVisibility(View.VISIBLE);
					if (radioGroup.getVisibility() == View.VISIBLE) {
						chapterList.startAnimation(rightSlideOut);
						radioGroup.setVisibility(View.GONE);
						radioGroup.startAnimation(leftSlideOut);
					} else {
						chapterList.startAnimation(slideFromBottomFast);
					}
					updateClockMenuNormal();
					updateVoiceMenuSelected();
				} else {
					chapterList.setVisibility(View.GONE);
					radioGroup.setVisibility(View.GONE);
					updateVoiceMenuNormal();
				}
				break;
			case 2131231191:
				pageView.checkPayLimit(true);
				EventLogger.logSettingAction(
						4162,
						subscribe.getId(), null, "BookBodySetting",
						0);
				break;
			case 2131231699:
			case 2131231700:
			case 2131231701:
			case 2131231702:
			case 2131231703:
				overlayView.setVisibility(View.GONE);// 点击其他处，隐藏浮层
				break;
			case 2131231727:
				showMorePopup();
				break;
			case 2131232462:
				onBuyClick();
				break;
			case 2131232472:
				StatHelper.trackEvent("", new String[] {});
				toggleMenuPanels();
				new ShareDialog(subscribe).show();
				break;
			case 2131232473:
				EventLogger.logAction(4221,
						subscribe.getId(), subscribe.isBookOriginal() ? "" : "", "BookBody");
				if (subscribe.isSubscribed()) {
					if (subscribe.isLocalSDCardBook()) {
						SubsInfoActivity.start(this, subscribe);
					} else {
						SubsInfoActivity.startFromReader(this, subscribe,
								false, true, false);
					}
				} else {
					BookRecordHelper.syncBookRecord(this, AccountManager.getInstance().getUserId(), subscribe);
					if (pageView != null) {
						pageView.cancelDownloadTask();
					}
					exitingBook = true;
					if (!subscribe.isLocalSDCardBook()) {
						BookEvent event = new BookEvent();
						event.type = 22;
						NoteShareManager.getInstance().dispatch(event);
					}
					finish();
				}
				break;
			case 2131232474: {
				EventLogger.logAction(4227,
						subscribe.getId(), subscribe.isBookOriginal() ? "" : "", "BookBody");
				StatHelper.trackBookAction("", BookSession.getInstance()
						.getBookId(), subscribe.isBookOriginal() ? "" : "", "");
				if (!BookSession.getInstance().isInShelf()) {
					promptAddToShelf();
					break;
				}
				if (AutoBuyStore.hasReadRights(this, AccountManager.getInstance().getUserId(),
						subscribe.getId(), subscribe.getBookBaoYueId(), subscribe.getBookBaoYueFreeId(),
						subscribe.getBookFreeReadId())) {
					pageView.reloadChapter();
					break;
				}
				Toaster.show(this, 2131559717);
				String userId = AccountManager.getInstance().getUserId();
				AutoBuyConfig config = AutoBuyStore.getConfig(this, userId, subscribe.getId());
				if (config != null) {
					config.status = 1;
					AutoBuyStore.saveConfig(this, userId, subscribe.getId(), config);
				}
				break;
			}
			case 2131232481:
				StatHelper.trackEvent("", new String[] {});
				if (DataCenter.isFattenBook(subscribe.getId())) {
					Toaster.show(this, 2131559148);
					break;
				}
				if (subscribe.isBookFollow()) {
					requestFollow();
					break;
				}
				if (AccountManager.getInstance().isGuest()) {
					LoginCollectionActivity.launchForResult(this, 5, 105);
					break;
				}
				if (!BookSession.getInstance().isInShelf()) {
					pageView.setNeedSetFollowUpdate(true);
					refreshBookState();
					break;
				}
				requestFollow();
				break;
			case 2131232487:
				ReadSettings.setFullScreenTurnPage(!ReadSettings.isFullScreenTurnPage());
				StatHelper.trackEvent("", new String[] {});
				if (ReadSettings.isFullScreenTurnPage()) {
					StatHelper.trackFullScreenTurnOn();
				}
				setThirdCheckbox(ReadSettings.isFullScreenTurnPage());
				if (pageView != null) {
					pageView.setLeftRightAllNextPageClick(ReadSettings
							.isFullScreenTurnPage());
				}
				break;
			case 2131232503:
				StatHelper.trackEvent("", new String[] {});
				EventLogger.logSimpleAction(4226, subscribe.getId(),
						subscribe.isBookOriginal() ? "" : "");
				hideSettingsPanel();
				startActivityForResult(new Intent(this, BookSearchActivity.class), 100);
				break;
			case 2131232504:
				showPopupAtMenu();
				StatHelper.trackEvent("", new String[] {});
				break;
			case 2131232517:
				pageView.resetProgress();
				Toaster.show(this, 2131559975);
				resetTipText.setVisibility(View.GONE);
				break;
			case 2131232709:
				pageView.retryLoad();
				break;
			default:
				break;
		}
	}

	public boolean canAddBookmark() {
		if (!checkLoginForBuy()) {
			return false;
		}
		if (SocialService.isBusy()) {
			Toaster.show(this, 2131558809);
			return false;
		}
		return true;
	}

	public boolean canShareNow() {
		if (SocialService.isBusy()) {
			Toaster.show(this, 2131558809);
			return false;
		}
		return true;
	}

	private void showPopupAtMenu() {
		actionListener.setItems(getMenuItems());
		actionListener.setOnItemClickListener(menuActionListener);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& !ViewConfiguration.get(this).hasPermanentMenuKey()
				&& !Crypto.isNavigationBarHidden()) {
			actionListener.show(getContentRoot(), getContentRoot().getWidth(), getContentRoot().getHeight(), bottomSafeHeight);
		} else {
			actionListener.show(getContentRoot(), getContentRoot().getWidth(), getContentRoot().getHeight(), 0);
		}
	}// showPopupAtMenu

	private void reportReadStatus() {
		// 分享内容上报
		SocialService.shareSubscribe(subscribe, null, bookType,
				"BookBody");
		if (subscribe.isBookStatus() && subscribe.isBookUpload()) {
			EventLogger.logShare(subscribe.getId(), ProviderContract.SharePlatform.getName(bookType),
					4);
		} else {
			EventLogger.logShare(subscribe.getId(), ProviderContract.SharePlatform.getName(bookType),
					subscribe.isBookStatus() ? 1 : 0);
		}
	}

	LinkedList<Integer> history;
	private LinkedList<Integer> getMenuItems() {
		if (history == null) {
			history = new LinkedList<Integer>();
			history.add(Integer.valueOf(9));
			history.add(Integer.valueOf(15));
			history.add(Integer.valueOf(12));
			history.add(Integer.valueOf(13));
			history.add(Integer.valueOf(14));

			if (!SocialService.isShareLimited(subscribe)) {
				history.add(new Integer(5));
				history.add(new Integer(8));
			}
		}
		return history;
	}

	/**
	 * 上报分享点击
	 */
	private void reportChapterAction(int resId) {
		if (subscribe.isBookStatus() && subscribe.isBookUpload()) {
			EventLogger.logShareClick(subscribe.getId(), ProviderContract.SharePlatform.getName(resId),
					1,
					4, "BookBody");
		} else {
			EventLogger.logShareClickWithType(subscribe.getId(), ProviderContract.SharePlatform.getName(resId),
					1,
					1, "BookBody",
					subscribe.isBookOriginal() ? 1 : 0);
		}
	}

	private void shareToPlatform(int resid) {
		if (subscribe == null) {
			return;
		}
		String socialThumb = null;
		String socialDes = ShareTextBuilder.build(subscribe, resid);
		if (subscribe.isBookStatus()) {
			socialThumb = subscribe.getSourceCoverImage();
		} else if (resid == 8) {
			socialThumb = subscribe.getSourceListCoverImage();
		}
		PRISForwardActivity.start(this, socialDes, socialThumb, resid, subscribe, "BookBody");
		reportChapterAction(resid);
	}

	private ExternalShareHelper.ExternalShareListener shareCallback = new ExternalShareHelper.ExternalShareListener() {

		@Override
		public void onShareSuccess() {
			reportReadStatus();
		}

		@Override
		public void onShareFailed(String serviceName) {
		}
	};

	public String shareBook(boolean isTimeLine, Subscribe subScribe,
			int shareType, int timellineScr) {
		String text = null;
		Bitmap shareBmp;
		boolean hasThumb = true;
		shareBmp = loadShareCover(subScribe.getSourceListCoverImage());
		if (shareBmp == null) {
			hasThumb = false;
			shareBmp = ((BitmapDrawable) getResources().getDrawable(
					com.netease.pris.R.drawable.ic_share_yuedu)).getBitmap();
		}
		try {
			String summary = subScribe.getSummary();
			if (subScribe.isBookCMRead()) {
				CmReadTextFilter filter = CmReadTextFilter.getInstance(this);
				String processedDigest = filter.filter(summary);
				if (processedDigest != null) {
					summary = processedDigest;
				}
			}
			switch (shareType) {
				case 0:
					text = WeChatShare
							.share(PrisApp.getInstance()
											.getWeChatApi(), subScribe, summary,
									shareBmp, hasThumb, isTimeLine);
					break;
				case 1:
					text = YiXinShare
							.share(PrisApp.getInstance()
											.getYiXinApi(), subScribe, summary,
									shareBmp, hasThumb, timellineScr);
					break;
				case 4:
					text = AppShareHelper
							.share(PrisApp.getInstance()
											.getAliPayApi(), subScribe, summary,
									shareBmp, hasThumb, isTimeLine);
					break;
				case 2:
					ExternalShareHelper.share(this, subScribe,
							summary, isTimeLine, shareCallback);
					break;
			}
		} catch (Exception e) {
			AppLog.printException(e);
		}
		return text;
	}

	private Bitmap loadShareCover(String imageUrl) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(imageUrl)) {
			String localPath = ImageUrlUtils
					.toCacheKey(imageUrl);
			CacheFile file = BookFileLocator
					.getFile(localPath, false);
			if (file != null && file.exists()) {
				bitmap = ImageFileUtils.decodeScaled(file.getPath(),
						128, 128);
			}
		}
		return bitmap;
	}

	private TextView cloudButton;
	ImageView bookmarkCoverIcon;
	ImageView bookmarkIcon2;
	boolean flagN;
	boolean flagO;

	private void showMorePopup() {
		final PopupWindow popup = new PopupWindow(this);
		LinearLayout content = (LinearLayout) getLayoutInflater().inflate(
				2131362317, null, false);
		popup.setContentView(content);
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case 2131231224:
						if (!flagO) {
							Toaster.show(ReadBookActivity.this,
									2131559851);
						} else {
							if (subscribe.getBookSize() > SynchronizeLocalBookToCloudActivity.MAX_BOOK_SIZE) {
								ReadSettings.setAutoCloudSync(false);
								Toaster.showText(ReadBookActivity.this, getString(2131560157, DisplayUtil.formatFileSize(SynchronizeLocalBookToCloudActivity.MAX_BOOK_SIZE)));
								return;
							}

							if (AccountManager.getInstance().isGuest()) {
								popup.dismiss();
								LoginCollectionActivity.launchForResult(ReadBookActivity.this,
										15, 103);
								return;
							}

							popup.dismiss();
							uploadToCloud();
						}
						break;
					case 2131231714:
						flagO = !flagO;
						if (flagO) {
							bookmarkCoverIcon.setImageResource(com.netease.pris.R.drawable.book_text_uploading_pop_checkbox_select);
						} else {
							bookmarkCoverIcon.setImageResource(com.netease.pris.R.drawable.book_text_uploading_pop_checkbox_normal);
						}
						break;
					case 2131231903:
						flagN = !flagN;
						if (flagN) {
							bookmarkIcon2.setImageResource(com.netease.pris.R.drawable.book_text_uploading_pop_checkbox_select);
						} else {
							bookmarkIcon2.setImageResource(com.netease.pris.R.drawable.book_text_uploading_pop_checkbox_normal);
						}
						break;
					case 2131232837:
						BrowserActivity.open(ReadBookActivity.this, 31, null);
						break;
				}
			}
		};

		View position = content.findViewById(2131231903);
		position.setOnClickListener(onClickListener);
		bookmarkIcon2 = (ImageView) content.findViewById(2131231718);
		bookmarkIcon2.setImageResource(com.netease.pris.R.drawable.book_text_uploading_pop_checkbox_select);
		flagN = true;

		bookmarkCoverIcon = (ImageView) content.findViewById(2131231714);
		bookmarkCoverIcon.setImageResource(com.netease.pris.R.drawable.book_text_uploading_pop_checkbox_select);
		bookmarkCoverIcon.setOnClickListener(onClickListener);
		flagO = true;

		TextView cloudDesc = (TextView) content.findViewById(2131232837);
		cloudDesc.setOnClickListener(onClickListener);

		Button uploadButton = (Button) content.findViewById(2131231224);
		uploadButton.setOnClickListener(onClickListener);

		int width = getResources().getDimensionPixelSize(2131100142);
		popup.setWidth(width);
		popup.setHeight(-2);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setFocusable(true);
		int xOffset = width - getResources().getDimensionPixelSize(2131100138);
		int yOffset = getResources().getDimensionPixelSize(2131100140);
		popup.showAsDropDown(cloudButton, -xOffset, yOffset);
	}

	OfflineCallback offlineListener = new OfflineCallback() {
		@Override
		public int onResult(int resultID, Object data) {
			switch (resultID) {
				case 2:
					onSubscribeResult(data);
					break;
				case 7:
					onUnsubscribeResult(data);
					break;
			}
			return 0;
		}
	};

	private void uploadToCloud() {
		cloudButton.setVisibility(View.GONE);
		CloudUploadTask event = CloudUploadTask.create(subscribe);
		event.setUploadPosition(flagN);// 上传阅读位置
		SocialService.getInstance().addCallback(offlineListener);// 监听回调，处理上传结果
		SocialService.uploadBook(event);// 执行上传
		Toaster.show(this, 2131558711);
	}

}// ReadBookActivity
