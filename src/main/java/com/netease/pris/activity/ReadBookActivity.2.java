package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import com.netease.common.util.TimeFormatter;
import com.netease.common.util.Toaster;
import com.netease.framework.BaseActivity;
import com.netease.library.ui.readbook.view.SlideSelectView;
import com.netease.pris.R;
import com.netease.pris.ReadBookDataHolder;
import com.netease.pris.NoteShareManager;
import com.netease.pris.activity.view.BookFollowAuthorView;
import com.netease.pris.activity.view.BookImageView;
import com.netease.pris.activity.view.BookMenuView;
import com.netease.pris.activity.view.BookPageView;
import com.netease.pris.activity.view.BookTocView;
import com.netease.pris.activity.view.GetGoldView;
import com.netease.pris.activity.view.NeteaseRadioGroup;
import com.netease.pris.activity.view.ReadRelativeLayout;
import com.netease.pris.activity.dialog.LoadingDialog;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.Balance;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.RouteHandler;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.stat.StatHelper;
import com.netease.pris.stat.EventLogger;
import com.netease.pris.msgcenter.MsgCenter;
import com.netease.pris.protocol.ProtocolResult;
import com.netease.service.base.ServiceManager;

public class ReadBookActivity extends BaseActivity implements View.OnClickListener, BookFollowAuthorView.AuthorFollowListener,
		ReadRelativeLayout.ReadLayoutListener, MsgCenter.MsgCenterListener {

	private View topBar;

	private View bottomBar, buyBar;

	BookMenuView bookMenuView;
	private BookTocView tocView;
	private BookFollowAuthorView followAuthorView;

	private AlphaAnimation alphaAnimation;

	private TranslateAnimation leftSlideIn;
	private TranslateAnimation bookmarkShowAnim;

	boolean flagN;
	ImageView bookmarkIcon2;
	ImageView bookmarkCoverIcon;

	private BookPageView pageView;
	private BookImageView imageView;
	private GetGoldView goldView;
	private Subscribe subscribe;

	private LoadingDialog loadingDialog;
	private String authorUid;

	private MimeType mimeType;
	String bookFilePath;
	private String extType;
	private boolean flagAb = false;
	boolean keepScreenOn = false;

	boolean flagC = false;
	private int autoBuyRequestId = -1;
	private int followRequestId = -1;
	private int indexCO = -1;
	private int accessRequestId = -1;

	private int balanceRequestId = -1;
	private int accessTimesRequestId = -1;
	private int indexCS = -1;
	private int currentSpeechIndex = -1;
	private boolean bookStateChanged = false;
	private boolean flagCX = false;
	private int indexDl = -1;
	private int indexDm = -1;

	private Handler uiHandler = new Handler();

	@Override
	public String getPageType() {
		return (tocView != null && tocView.getVisibility() == View.VISIBLE) ? "BookBibliography" : "BookBody";
	}

	@Override
	public void trackBookView() {
		EventLogger.log(getPageType(),
			subscribe.getId(),
			subscribe.isBookOriginal() ? "" : "",
			subscribe.isLocalBook() ? "" : "");
	}

	ReadBookDataHolder subscribeCallback = new ReadBookDataHolder() {

		@Override
		public void onLogin(int index, Object data) {
			flagS = true;
			flagT = (Boolean) data;
			if (flagU) {
				pageView.cancelDownloadTask();
				indexCO = NoteShareManager.getInstance().addSubscribe(subscribe);
			}
			if (flagCX) {
				pageView.setNeedDoSthForLogin(false);
				if (flagT) {
					pageView.reopenBook();
				} else {
					pageView.refreshStateAfterUpdate();
				}
			}
		}

		@Override
		public void onAuthorInfo(final int requestId, final boolean isDelete, long leaderId, String appName, String appLink) {
			if (indexDl == requestId) {
				indexDl = -1;
				BookSession.getInstance().setAuthorState(isDelete);
				authorUid = "" + leaderId;
				followAuthorView.setAuthorInfo(appName, appLink);
			}
			if (indexDm == requestId) {
				indexDm = -1;
				if (!isDelete) {
					BookSession.getInstance().setAuthorState(isDelete);
					ReadBookActivity.this.hideFollowAuthor();
				}
			}
		}

		@Override
		public void onAuthorInfoError(int requestId, int resCode, String resMsg) {
			if (indexDl == requestId) {
				indexDl = -1;
			}
			if (indexDm == requestId) {
				indexDm = -1;
			}
		}

		@Override
		public void onBalance(int requestId, Balance data, boolean balanceKnown) {
			if (requestId == balanceRequestId) {
				balanceRequestId = -1;
				BookSession.getInstance().setBalance(data);
				if (pageView.hasEnoughBalance() && balanceKnown) {
					pageView.buyChapterWithLogin();
				} else {
					pageView.refreshPage();
				}
			}
		}

		@Override
		public void onBalanceError(int resCode, int index) {
			balanceRequestId = -1;
		}

		@Override
		public void onAccessInfo(int requestId, Subscribe data) {
			if (accessRequestId == requestId) {
				accessRequestId = -1;
				subscribe.setAccessTimes(data.getAccessTimes());
				updateCommentCount(subscribe.getAccessTimes());

				BookSession.getInstance().setBaoYueId(data.getBookBaoYueId());
				BookSession.getInstance().setBaoYueFreeId(data.getBookBaoYueFreeId());
				BookSession.getInstance().setFreeReadId(data.getBookFreeReadId());
				BookSession.getInstance().setBookTheme(data.getBookTheme());
				BookSession.getInstance().setSubscribed(data.isSubscribed());

				setBuyButtonVisible(!BookSession.getInstance().isPurchased());

				final boolean autoBuy = data.isAutoBuy();
				subscribe.setAutoBuy(autoBuy);
				BookSession.getInstance().setAutoBuy(autoBuy);

				final boolean bookFollow = data.isBookFollow();
				subscribe.setBookFollow(bookFollow);
				updateLightPanels(autoBuy, bookFollow);

				subscribe.setBookOpenComment(data.isBookOpenComment());
				BookSession.getInstance().setOpenComment(data.isBookOpenComment());

				final String commentJump = data.getBookTopicLinkText();
				if(!TextUtils.isEmpty(commentJump)){
					pageView.setCommentLink(commentJump);
				}
				pageView.checkAndRefresh();
			} else if (accessTimesRequestId == requestId) {
				accessTimesRequestId = -1;
				subscribe.setAccessTimes(data.getAccessTimes());
				updateCommentCount(subscribe.getAccessTimes());
			}
		}

		@Override
		public void onAccessInfoError(int requestId, int resCode, String resMsg) {
			if (accessRequestId == requestId) {
				accessRequestId = -1;
			} else if (indexCS == requestId) {
				indexCS = -1;
			}
		}

		@Override
		public void onAutoBuyChanged(int requestId, Subscribe data) {
			if (autoBuyRequestId == requestId) {
				autoBuyRequestId = -1;
				final boolean autoBuy = data.isAutoBuy();
				subscribe.setAutoBuy(autoBuy);
				BookSession.getInstance().setAutoBuy(autoBuy);
				setFirstCheckbox(autoBuy);
				pageView.setFactoryAutoBuy(autoBuy);
				pageView.checkAndRefresh();
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
		}

		@Override
		public void onAutoBuyError(int requestId, int resCode, String resMsg) {
			if (autoBuyRequestId == requestId) {
				autoBuyRequestId = -1;
				int messageId = subscribe.isAutoBuy() ? R.string.daying_auto_buy_success : R.string.daying_auto_buy_failed;
				Toaster.show(ReadBookActivity.this, messageId);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
		}

		@Override
		public void onBookFollowChanged(int requestId, Subscribe data) {
			if (followRequestId == requestId) {
				followRequestId = -1;
				if(uiHandler != null) {
					uiHandler.removeCallbacks(dismissDialogRunnable);
				}
				final boolean bookFollow = data.isBookFollow();
				subscribe.setBookFollow(bookFollow);
				setSecondCheckbox(bookFollow);

				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				if(bookFollow && !ServiceManager.getInstance().isQuietMode()) {
					MsgCenter.getInstance().refreshMessages();
				}
			} else if (data.getId().endsWith(subscribe.getId())) {
				final boolean bookFollow = data.isBookFollow();
				subscribe.setBookFollow(bookFollow);
				setSecondCheckbox(bookFollow);
			}
		}

		@Override
		public void onBookFollowError(int requestId, int resCode, String resMsg) {
			if (followRequestId == requestId) {
				followRequestId = -1;
				if(uiHandler != null) {
					uiHandler.removeCallbacks(dismissDialogRunnable);
				}
				int messageId = subscribe.isBookFollow() ? R.string.daying_follow_update_success : R.string.daying_follow_update_failed;
				Toaster.show(ReadBookActivity.this, messageId);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
		}

		@Override
		public void onSubscribeAdded(int requestId, ProtocolResult result) {
			if (indexCO == requestId) {
				indexCO = -1;

				if (result.entries == null || result.entries.size() < 1) {
					return;
				} else if (!result.entries.getFirst().getEntryId().equals(subscribe.getId())) {
					return;
				}
				if (bookStateChanged) {
					Subscribe sub = new Subscribe(result.entries.getFirst());
					subscribe = sub;
					pageView.setSubscribe(subscribe);

					if (flagT) {
						setBuyButtonVisible(false);
						setSubscribedRowVisible(true);
						hideLoadingDialog();
						pageView.reopenBook();
					} else {
						pageView.updateBookStatus();
					}
					bookStateChanged = false;
					flagS = false;
					flagT = false;
					flagU = false;
				} else {
					subscribe.setSubscribed(true);
					BookSession.getInstance().setSubscribed(true);
					setBuyButtonVisible(false);
					setSubscribedRowVisible(true);
					pageView.checkAndRefresh();
					hideLoadingDialog();
					if (pageView.isNeedSetAutoBuy()) {
						pageView.setNeedSetAutoBuy(false);
						requestAutoBuy();
					} else if (pageView.isNeedSetFollowUpdate()) {
						pageView.setNeedSetFollowUpdate(false);
						requestFollow();
					} else if (pageView.isNeedDownloadAllReadable()) {
						pageView.setNeedDownloadAllReadable(false);
						pageView.startDownloadProgress();
					}
				}
			}
		}

		@Override
		public void onSubscribeAddError(int requestId, int resCode, String resMsg) {
			if (indexCO == requestId) {
				indexCO = -1;
				pageView.setNeedSetAutoBuy(false);
				pageView.setNeedSetFollowUpdate(false);
				pageView.setNeedDownloadAllReadable(false);
			}
		}

		@Override
		public void onTaskFailed(int requestId, int resCode, Object value) {
			if (requestId == currentSpeechIndex) {
				currentSpeechIndex = -1;
			}
		}

		@Override
		public void onTaskDone(int requestId, Object value) {
			if (requestId == currentSpeechIndex) {
				currentSpeechIndex = -1;
			}
		}

		@Override
		public void onSubscribeDetail(int requestId, ProtocolResult result, boolean isLast) {
			if (indexCS != requestId)
				return;
			indexCS = -1;
			AtomEntry first = result.entries.getFirst();
			boolean follow = subscribe.isBookFollow();
			boolean autoBuy = subscribe.isAutoBuy();
			int accessTimes = (subscribe != null) ? subscribe.getAccessTimes() : 0;
			subscribe = new Subscribe(first);
			subscribe.setAccessTimes(accessTimes);
			subscribe.setBookFollow(follow);
			subscribe.setAutoBuy(autoBuy);
			updateLightPanels(autoBuy, follow);
			BookSession.bindSubscribe(subscribe);

			setSubscribe(subscribe);
			pageView.setSubscribe(subscribe);

			if (subscribe.isSubscribed()) {
				refreshBookState();
				pageView.setNeedDoSthForLogin(false);
			} else {
				if (flagS) {
					if (flagT) {
						pageView.reopenBook();
					} else {
						pageView.refreshStateAfterUpdate();
					}
					pageView.setNeedDoSthForLogin(false);
				} else {
					flagCX = true;
				}
			}
		}

		@Override
		public void onSubscribeDetailError(int requestId, int resCode, String resMsg, boolean isLast) {
		}

	};

	boolean flagS = false;
	boolean flagT = false;
	boolean flagU = false;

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
			if (countdownText != null) {
				countdownText.setText(TimeFormatter.formatDuration(millisUntilFinished) + "");
			}
		}
	}

	/**
	 * Opens the book file in an external HTML viewer.
	 */
	public static class HtmlViewRoute implements RouteHandler {

		@Override
		public void route(Context context, MimeType type, MimeType targetType, String path, Intent intent) {
			String bookPath = ((Subscribe) intent.getParcelableExtra("extra_subscribe")).getBookPath();
			Intent viewIntent = new Intent();
			viewIntent.setAction("android.intent.action.VIEW");
			viewIntent.setDataAndType(Uri.parse("file://" + bookPath), "text/html");
			context.startActivity(viewIntent);
		}

		@Override
		public int getPriority(Context context, MimeType type, String path) {
			return 0;
		}

		@Override
		public int getFlags(Context context, MimeType type, String path) {
			return 0;
		}
	}

	/**
	 * Clear the keep screen on flag
	 */
	Runnable clearKeepScreenRunnable = new Runnable() {

		@Override
		public void run() {
			WindowManager.LayoutParams lp = ReadBookActivity.this.getWindow().getAttributes();
			lp.flags &= (~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			ReadBookActivity.this.getWindow().setAttributes(lp);
			flagC = false;
		}

	};

	BookMenuView.RemoveListener coverTapListener = new BookMenuView.RemoveListener() {

		@Override
		public void onRemove(View child) {
			hideTranslationMenu();
		}

	};

	Rect clipRect = null;

	private Runnable dismissDialogRunnable = new Runnable() {
		@Override
		public void run() {
			if(followRequestId != -1) {
				NoteShareManager.getInstance().cancelRequest(followRequestId);
				followRequestId = -1;
			}
			if (loadingDialog != null) {
				try {
					loadingDialog.dismiss();
					loadingDialog = null;
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			Toaster.show(ReadBookActivity.this, R.string.operation_timeout);
		}
	};

	private SlideSelectView.OnSelectListener slideSelectListener = new SlideSelectView.OnSelectListener() {
		@Override
		public void onSelect(int index) {
			if (pageView != null) {
				StatHelper.track("", new String[]{});

				ReadSettings.saveSpeechSpeed(ReadBookActivity.this, index);
				pageView.stopSpeech();
				pageView.setSpeechSpeed(index);
				pageView.initSpeechSynthesizer();
			}
		}
	};
	int clipOffset = 0;
	NeteaseRadioGroup.OnCheckedChangeListener timerRadioListener = new NeteaseRadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(NeteaseRadioGroup container, int checkedId) {
			switch (checkedId) {
			case R.id.timer_15:
				StatHelper.track("", new String[]{});
				startSleepTimer(15 * 60000L);
				break;
			case R.id.timer_30:
				StatHelper.track("", new String[]{});
				startSleepTimer(30 * 60000L);
				break;
			case R.id.timer_60:
				StatHelper.track("", new String[]{});
				startSleepTimer(60 * 60000L);
				break;
			case R.id.timer_90:
				StatHelper.track("", new String[]{});
				startSleepTimer(90 * 60000L);
				break;
			default:
				break;
			}
			// selecting the same option twice resets the sleep timer
			if (clipOffset == checkedId) {
				resetSleepTimer();
			} else {
				clipOffset = checkedId;
			}
		}
	};
	com.netease.library.ui.readbook.adapter.OptionAdapter.OnItemClickListener tocItemListener = new com.netease.library.ui.readbook.adapter.OptionAdapter.OnItemClickListener() {

		@Override
		public void onItemClick(View parent, int position) {
			if (pageView != null) {
				StatHelper.track("", new String[]{});

				String chapterPath = getChapterTitle(position);
				ReadSettings.saveSpeechOption(ReadBookActivity.this, chapterPath);
				pageView.stopSpeech();
				pageView.applySpeechOption(chapterPath);
				pageView.initSpeechSynthesizer();
			}
		}
	};
}
