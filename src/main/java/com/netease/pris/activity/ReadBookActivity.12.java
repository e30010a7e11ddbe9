package com.netease.pris.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.netease.ad.document.AdItem;
import com.netease.common.util.TimeFormatter;
import com.netease.framework.BaseActivity;
import com.netease.framework.ResourceHelper;
import com.netease.library.ui.readbook.event.BookChangedEvent;
import com.netease.library.ui.readbook.event.SpeechControlEvent;
import com.netease.library.ui.readbook.event.SpeechStateEvent;
import com.netease.library.ui.readbook.event.SpeechStopEvent;
import com.netease.pris.NoteShareManager;
import com.netease.pris.R;
import com.netease.pris.activity.dialog.ConfirmDialog;
import com.netease.pris.activity.dialog.LoadingDialog;
import com.netease.pris.activity.view.BookFollowAuthorView;
import com.netease.pris.activity.view.BookMenuView;
import com.netease.pris.activity.view.BookPageView;
import com.netease.pris.activity.view.GetGoldView;
import com.netease.pris.activity.view.NeteaseRadioGroup;
import com.netease.pris.activity.view.ReadRelativeLayout;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.data.PrisTranslation;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.msgcenter.MsgCenter;
import com.netease.pris.offline.OfflineCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.stat.StatHelper;
import com.netease.pris.util.BookFileHelper;
import com.netease.service.account.AccountManager;
import com.netease.social.activity.UserHomePageActivity;
import de.greenrobot.event.EventBus;
import java.util.List;

public class ReadBookActivity extends BaseActivity implements View.OnClickListener, BookFollowAuthorView.AuthorFollowListener,
												ReadRelativeLayout.ReadLayoutListener, MsgCenter.MsgCenterListener{
	
	ImageView bookmarkIcon2;
	private View bottomBar, audioFooter;
	
	private View menuBottomDivider;
	private View bottomPanel;
	private View dividerPanel;
	private GetGoldView goldView;
	
	private TranslateAnimation menuSlideIn;
	private TranslateAnimation menuSlideOut;
	private TranslateAnimation bottomInAnim;
	private TranslateAnimation bottomOutAnim;
	private AlphaAnimation fadeInAnimation;
	private AlphaAnimation alphaAnimation;
	private TranslateAnimation footerInAnim;
	private TranslateAnimation footerOutAnim;
	private TranslateAnimation rightSlideIn;
	private TranslateAnimation rightSlideOut;
	private TranslateAnimation leftSlideIn;
	private TranslateAnimation leftSlideOut;
	private AlphaAnimation bookmarkFadeInAnim;
	private AlphaAnimation bookmarkFadeOutAnim;
	private TranslateAnimation bookmarkSlideInAnim;
	private TranslateAnimation bookmarkSlideOutAnim;
	private TranslateAnimation bookmarkHideAnim;
	private TranslateAnimation bookmarkShowAnim;
	private TranslateAnimation coverShowAnim;
	private TranslateAnimation coverHideAnim;
	
	private AdItem adItem;
	private Intent lockScreenIntent;

	private View fontPanel;
	private View fontPanel2;
	private View brightnessPanel;
	private Button catalogTopButton;
	private ImageView backIcon;
	private TextView menuItem10Label;
	private ImageView batteryIcon;
	private ImageView autoBuyIcon;
	private TextView fontSizeText;
	private SeekBar brightnessSeekBar;
	private View brightnessBg;
	private TextView brightnessLabel2;
	private View commentBar,commentButton,closeToneRow;
	private ImageView commentIcon;
	private TextView commentCountText;
	private ConfirmDialog autoBuyDialog;
	private RecyclerView chapterList;
	private List<String>chapterTitles;
	private NeteaseRadioGroup radioGroup;
	private TextView selectValue, countdownText;
	private BookFollowAuthorView followAuthorView;
	private TranslateAnimation followSlideIn;
	private TranslateAnimation followSlideOut;
	private Subscribe subscribe;
	
	private boolean fromMoreCatalog;
	private String authorUid;

	private ConfirmDialog downloadDialog;
	private boolean pendingFlag = false;
	private LoadingDialog loadingDialog;
	private ConfirmDialog exitDialog;
	private int contentWidth=0;
	boolean keepScreenOn = false;
	boolean screenKeptOn = false;
	private int autoBuyRequestId = -1;
	private int followRequestId = -1;
	private boolean exitingBook = false;
	private int authorFollowState = -1;
	private BookPageView pageView;
	private ReadTimer countdownTimer;
	private Handler uiHandler = new Handler();
	private TextView titleView;
	private View followHintNormal;
	boolean firstFlag = false;
	boolean secondFlag = false;
	boolean thirdFlag = false;
	private ReadRelativeLayout readLayout;
	OfflineCallback offlineListener = new OfflineCallback() {
		
		@Override
		public int onOfflineEvent(final int type, final Object data) {
			switch (type) {
			case 2:
				onOfflineDownloaded(data);
				break;
			case 7:
				onOfflineUpdated(data);
			default:
				break;
			}
			return 0;
		}
	};
	
	Runnable clearKeepScreenRunnable = new Runnable() {
		
		@Override
		public void run() {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().setAttributes(attrs);
            screenKeptOn = false;
		}
	};
	
	BookMenuView bookMenuView;
	BookMenuView.RemoveListener coverTapListener = new BookMenuView.RemoveListener() {
		
		@Override
		public void onRemove(View child) {
			hideTranslationMenu();	
		}
	};
	
	Rect clipRect = null;
	
	String bookFilePath;
	PrisTranslation translation;
	
	
int clipOffset = 0;

	
	public void updateLightPanels(boolean enableGrayScale, boolean enableTrueLight) {
		if(autoBuyIcon.getVisibility()==View.VISIBLE){
			setFirstCheckbox(enableGrayScale);
	    	pageView.checkAndRefresh();
		}
		if(batteryIcon.getVisibility()==View.VISIBLE){
			setSecondCheckbox(enableTrueLight);
		}
		
	}
	
	public void onBuyClick() {
		if (subscribe.isAutoBuy()) {
			StatHelper.track("", new String[]{});
			requestAutoBuy();
		} else {
			StatHelper.track("", new String[]{});
			showAutoBuyConfirm();
		}
	}
	
	public void tryAutoBuy() {
		if (!BookSession.getInstance().isNetworkAllowed()) {
			pageView.setNeedSetAutoBuy(true);
			refreshBookState();
		} else {
			requestAutoBuy();
		}
	}
	
	public void requestAutoBuy() {
		if(autoBuyRequestId ==-1){
			boolean autoBuy = subscribe.isAutoBuy();
			autoBuyRequestId = NoteShareManager.getInstance().setAutoBuy(subscribe,!autoBuy);
			loadingDialog = LoadingDialog.create(this);
			loadingDialog.setMessage(getString(R.string.charging_set_autobuying));
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		}
	}
	
	public void requestFollow(){
		if(autoBuyRequestId ==-1){
			boolean bookFollow = subscribe.isBookFollow();
			followRequestId = NoteShareManager.getInstance().setBookFollow(subscribe,!bookFollow);
			loadingDialog = LoadingDialog.create(this);
			loadingDialog.setMessage(getString(R.string.bookstore_follow_processing));
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			uiHandler.postDelayed(dismissDialogRunnable, 10*1000);
		}
	}
	
	public void toggleFollowHint(boolean showBottomPanel) {
		if (showBottomPanel) {
			followHintNormal.setVisibility(View.GONE);
			bottomPanel.setVisibility(View.VISIBLE);
		} else {
			followHintNormal.setVisibility(View.VISIBLE);
			bottomPanel.setVisibility(View.GONE);
		}
	}
	
	public boolean isFollowHintShown() {
		return bottomPanel.getVisibility() == View.VISIBLE;
	}
	
	public void setHintText(String bookName) {
		titleView.setText(getString(R.string.bookstore_follow_follow,bookName+""));
	}
	
	private void showAutoBuyConfirm() {
		if (autoBuyDialog == null || !autoBuyDialog.isShowing()) {
			autoBuyDialog = ConfirmDialog.create(this,
					-1,
					R.string.charging_autobuy_title,
					R.string.charging_autobuy_info,
					-1,
					R.string.charging_autobuy_ok,
					R.string.charging_autobuy_cancel, 
					new ConfirmDialog.ConfirmListener() {
						@Override
						public void onConfirm(int which, int id, boolean isChecked) {
							if (which == ConfirmDialog.BUTTON_POSITIVE) {
								autoBuyDialog = null;
								tryAutoBuy();
							} else if (which == ConfirmDialog.BUTTON_NEGATIVE) {
								autoBuyDialog = null;
							}
						}
			});
			autoBuyDialog.show();
		}
	}
	
	public boolean checkLoginForBuy() {
		boolean isLogined = true;
		if (!BookSession.getInstance().isNetworkAllowed()) {
			showDownloadDialog();
			isLogined = false;
		}
		return isLogined;
	}
	
	
	public void showDownloadDialog(){
		if (downloadDialog == null
				|| !downloadDialog.isShowing()) {
			downloadDialog = ConfirmDialog
					.createWithCheckBox(this,
							-1,
							R.string.book_alert_download,
							R.string.book_alert_download_summary,
							R.string.book_alert_mind_flow,
							R.string.book_alert_ok,
							R.string.charging_autobuy_cancel,
							true,
							new ConfirmDialog.ConfirmListener() {
								@Override
								public void onConfirm(int which, int id,
										boolean isChecked) {
									if (which == ConfirmDialog.BUTTON_POSITIVE) {
										downloadDialog = null;
										refreshBookState();
										if (isChecked) {
											pageView
													.setNeedDownloadAllReadable(true);
										}
										StatHelper.track("", new String[]{});
									} else if (which == ConfirmDialog.BUTTON_NEGATIVE){
										downloadDialog = null;
										StatHelper.track("", new String[]{});
									}
								}
							});
			downloadDialog.setCanceledOnTouchOutside(false);
			downloadDialog.show();
		}
	}
	
    public void showExitDialog() {
		if (exitDialog == null || !exitDialog.isShowing()) {
			exitDialog = ConfirmDialog.createWithCheckBox(this, -1,
					R.string.book_alert_download,
					R.string.book_alert_download_exit_summary,
					R.string.book_alert_mind_flow, R.string.book_alert_ok,
					R.string.book_exit_and_stop, true, new ConfirmDialog.ConfirmListener() {
						@Override
						public void onConfirm(int which, int id, boolean isChecked) {
							if (which == ConfirmDialog.BUTTON_POSITIVE) {
								exitDialog = null;
								if (isChecked) {
									PrisApp.getInstance().setDownloadOnExit(subscribe.getId(), true);
									StatHelper.track("", new String[]{});
								} else {
									StatHelper.track("",new String[]{});
								}
								NoteShareManager.getInstance().startDownload(subscribe,0);
								BookSession.getInstance().setNeedRefresh(true);
								exitingBook = true;
								finish();
								
							} else if (which == ConfirmDialog.BUTTON_NEGATIVE) {
								if (!subscribe.isSubscribed()) {
									// 未加入书架，故退出时需删本地缓存
									if (pageView != null) {
										pageView.closeBook();
									}
									if(!fromMoreCatalog){
										BookFileHelper.deleteLocalBook(ReadBookActivity.this,  AccountManager.getInstance().getUserId(),
												subscribe);	
									}
									
									if (pageView != null) {
										pageView.cancelDownloadTask();
									}
								
								}								
								StatHelper.track("", new String[]{});
								exitDialog = null;
								exitingBook = true;
								finish();
							}
						}
					});

			exitDialog.setCanceledOnTouchOutside(false);
			exitDialog.show();
		}
    }
    
    @Override
	public void onReadTouch() {
		if(keepScreenOn){
			uiHandler.removeCallbacks(clearKeepScreenRunnable);
			uiHandler.postDelayed(clearKeepScreenRunnable, 600*1000);
			if(!screenKeptOn){
				WindowManager.LayoutParams attrs = getWindow().getAttributes();
	            attrs.flags |=WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
	            getWindow().setAttributes(attrs);
	            screenKeptOn = true;
			}
		}
	}
    
    public String getMarkContent() {
		return bookFilePath;
	}
    
    public void showTranslationMenu(int viewLeft,int viewBottom, Rect markRect,String markContent, BookMenuView.PopMenuSelectListener popMenuSelectListener, boolean networkState, boolean scrollEnable) {
		if (bookMenuView == null) {
			bookMenuView = new BookMenuView(this);
			bookMenuView.setOtherMenuViewVisible(scrollEnable);
			bookMenuView.setOnRemoveListener(coverTapListener);
			bookMenuView.setOnPopMenuSelectListener(popMenuSelectListener);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			readLayout.addView(bookMenuView, lp);
			bookMenuView.showAt(viewLeft,viewBottom,markRect);
			if(bookFilePath!=null&&bookFilePath.equals(markContent)){
				updateTranslation(bookFilePath,translation);
			}else if(networkState){
				showTranslationLoading(markContent);
			}
			setTranslationOpen(networkState);
		}
	}
    
    public void hideTranslationMenu() {
		if (bookMenuView != null) {
			readLayout.removeView(bookMenuView);
			bookMenuView.setOnRemoveListener(null);
			bookMenuView.setOnPopMenuSelectListener(null);
			bookMenuView = null;
			pageView.clearPendingNote();
		}
	}
    
    public void updateTranslation(String bookFilePath,PrisTranslation translation) {
		if (bookMenuView != null) {
			bookMenuView.setMarkContent(bookFilePath);
			bookMenuView.setTranslation(translation);
		}
	}
	
    public void showTranslationLoading(String markContent) {
		if (bookMenuView != null) {
			bookMenuView.setMarkContent(markContent);
			bookMenuView.setProgressBarVisible(true);
			bookMenuView.setTranslationFailVisible(false);
		}
	}
    
    public void onTranslationResult(PrisTranslation trans) {
		if (bookMenuView != null) {
			bookMenuView.setProgressBarVisible(false);
			if (TextUtils.isEmpty(trans.getPinYin())
							&& TextUtils.isEmpty(trans.getUkphone())
							&& TextUtils.isEmpty(trans.getUsphone())
							&& TextUtils.isEmpty(trans.getTranslate())
							&& TextUtils.isEmpty(trans.getContent()) && ( 
							TextUtils.isEmpty(trans.getMore())
							|| TextUtils.isEmpty(trans.getMoreLink()))) {
				bookMenuView.setTranslationFailVisible(true);
			} else {
				translation = trans;
				bookFilePath = bookMenuView.getMarkContent();
				bookMenuView.setTranslation(trans);
			}
		}
	}
    
    public void showTranslationFailed() {
		if (bookMenuView != null) {
			bookMenuView.setProgressBarVisible(false);
			bookMenuView.setTranslationFailVisible(true);
		}
	}
    
    public void setTranslationOpen(boolean isOpen) {
		if (bookMenuView != null) {
			bookMenuView.setTranslationAreaOpen(isOpen);
		}
	}
    
    public boolean isTranslationPanelShown() {
		return bookMenuView!=null&&bookMenuView.isTranslationShown();
	}
    
    public boolean isSecondaryPanelShown() {
		return bookMenuView != null && bookMenuView.isOtherMenuShown();
	}
    
    public Rect getMarkRect() {
		if (clipRect == null) {
			clipRect = new Rect();
			BitmapFactory.Options outOptions = new BitmapFactory.Options();
			outOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(),
					R.drawable.text_ic_comment, outOptions);
			float f = (outOptions.inTargetDensity) / (float) (outOptions.inDensity);
			int width = (int) (outOptions.outWidth * f + 0.5f);
			int height = (int) (outOptions.outHeight * f + 0.5f);
			
			int barHeight = getResources().getDimensionPixelSize(R.dimen.dimen_88px);
			int barRightWidth  = getResources().getDimensionPixelSize(R.dimen.dimen_25px);
			int barCenterWidth = getResources().getDimensionPixelSize(R.dimen.dimen_12px);
			int marginLeft =getResources().getDimensionPixelSize(R.dimen.dimen_9px);
			
			int x = contentWidth - barRightWidth -barCenterWidth- barHeight + (barCenterWidth - width) / 2;
			int y = (marginLeft - height) / 2;
			clipRect.left = x;
			clipRect.top = y;
			clipRect.right = clipRect.left + width;
			clipRect.bottom = clipRect.top + height;
		}
		return clipRect;
	}
    
    private void playPulseAnimation() {
		ScaleAnimation sa = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		sa.setDuration(300);
		sa.setFillAfter(false);
		commentButton.startAnimation(sa);
	}
    
    public void showFollowAuthor() {
			if(followAuthorView.getVisibility()==View.GONE){
				followAuthorView.setVisibility(View.VISIBLE);
				followSlideIn.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {

					}

					@Override
					public void onAnimationRepeat(Animation arg0) {

					}

					@Override
					public void onAnimationEnd(Animation arg0) {

					}
				});
				followAuthorView.startAnimation(followSlideIn);
			}
	}
    
    public void hideFollowAuthor(){
    	if(followSlideIn!=null){
    		followSlideIn.cancel();
    	}
    	followAuthorView.setVisibility(View.GONE);
    	
    }
    
    public boolean isFollowAuthorShown() {
		return followAuthorView.getVisibility() == View.VISIBLE;
	}
    
    public void hideFollowAuthorAnimated() {
			followSlideOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					followAuthorView.setVisibility(View.GONE);
				}
			});
			followAuthorView.startAnimation(followSlideOut);
	}
    
    @Override
	public void onFollowClick() {
		StatHelper.trackFollowAuthorClick();
		if (AccountManager.getInstance().needLogin()) {
			LoginCollectionActivity.startForResult(this, 5, 116);
		} else {
			loadFollowState();
		}
	}
    
    @Override
  	public void onFollowAnimationEnd() {
  		hideFollowAuthorAnimated();
  	}
      
    @Override
	public void onAuthorClick() {
		if (!TextUtils.isEmpty(authorUid)) {
			UserHomePageActivity.startForResult(this, authorUid, 117);
		}
	}
    
    public void loadFollowState(){
		if(authorFollowState==-1&&!TextUtils.isEmpty(authorUid)){
			authorFollowState = SocialService.followUser(authorUid);
		}
	}
    
    private void updateVoiceMenuSelected() {
		if (selectValue != null) {
			Drawable bg = ResourceHelper.getInstance(ReadBookActivity.this).getDrawable(
					R.drawable.book_speech_menu_voice_selected);
			selectValue.setCompoundDrawablesWithIntrinsicBounds(null, bg, null,
					null);
			selectValue.setTextColor(ResourceHelper.getInstance(ReadBookActivity.this).getColor(R.color.color_ed6460));
		}

	}

	private void updateClockMenuSelected() {
		if (countdownText != null) {
			Drawable bg = ResourceHelper.getInstance(ReadBookActivity.this).getDrawable(
					R.drawable.book_speech_menu_clock_selected);
			countdownText.setCompoundDrawablesWithIntrinsicBounds(null, bg, null,
					null);
			countdownText.setTextColor(ResourceHelper.getInstance(ReadBookActivity.this).getColor(R.color.color_ed6460));
		}

	}
	
	private void updateClockMenuNormal() {
		if (countdownText != null) {
			Drawable bg = ResourceHelper.getInstance(ReadBookActivity.this).getDrawable(
					R.drawable.book_speech_menu_clock_normal);
			countdownText.setCompoundDrawablesWithIntrinsicBounds(null, bg, null,
					null);
			countdownText.setTextColor(ResourceHelper.getInstance(ReadBookActivity.this).getColor(R.color.color_666461));
		}
	}
	
	private void updateVoiceMenuNormal() {
		if (selectValue != null) {
			Drawable bg = ResourceHelper.getInstance(ReadBookActivity.this).getDrawable(
					R.drawable.book_speech_menu_voice_normal);
			selectValue.setCompoundDrawablesWithIntrinsicBounds(null, bg, null,
					null);
			selectValue.setTextColor(ResourceHelper.getInstance(ReadBookActivity.this).getColor(R.color.color_666461));
		}
	}
	private void hideSpeechMenus() {
		audioFooter.setVisibility(View.GONE);
		chapterList.setVisibility(View.GONE);
		radioGroup.setVisibility(View.GONE);
		updateVoiceMenuNormal();
		updateClockMenuNormal();
	}
    
    public void setCommentMode(boolean b){
		if(bottomBar!=null&&audioFooter!=null&&(bottomBar.getVisibility()==View.VISIBLE||audioFooter.getVisibility()==View.VISIBLE)){
			if(b){
				commentBar.setVisibility(View.GONE);
				closeToneRow.setVisibility(View.VISIBLE);
				if((subscribe!=null&&subscribe.getAccessTimes()>0)){
					commentIcon.setImageDrawable(ResourceHelper.getInstance(ReadBookActivity.this).getDrawable(R.drawable.text_ic_comment_digital_disable));
				}else{
					commentIcon.setImageDrawable(ResourceHelper.getInstance(ReadBookActivity.this).getDrawable(R.drawable.text_ic_comment_disable));
				}
				commentCountText.setTextColor(ResourceHelper.getInstance(this).getColor(R.color.color_999794));
				commentButton.setEnabled(false);
				bottomBar.setVisibility(View.GONE);
				audioFooter.setVisibility(View.VISIBLE);
				
			}else{
				commentBar.setVisibility(View.VISIBLE);
				closeToneRow.setVisibility(View.GONE);
				if((subscribe!=null&&subscribe.getAccessTimes()>0)){
					commentIcon.setImageDrawable(ResourceHelper.getInstance(ReadBookActivity.this).getDrawable(R.drawable.text_ic_comment_digital));
				}else{
					commentIcon.setImageDrawable(ResourceHelper.getInstance(ReadBookActivity.this).getDrawable(R.drawable.text_ic_comment));
				}
				commentCountText.setTextColor(ResourceHelper.getInstance(this).getColor(R.color.color_666461));
				commentButton.setEnabled(true);
				bottomBar.setVisibility(View.VISIBLE);
				audioFooter.setVisibility(View.GONE);
				hideSpeechMenus();//语音时，切换到注释模式，关闭语音控制面板
			}
		}
	}
    
    public void resetSleepTimer(){
    	cancelSleepTimer();
    	clipOffset=0;
    	if(countdownText!=null){
    		countdownText.setText(getString(R.string.countdown_close));
    	}
    	if(radioGroup!=null){
    		radioGroup.resetCheck();
    	}
    	
    }
    
    private void startSleepTimer(long millsUnits){
    	cancelSleepTimer();
    	countdownTimer = new ReadTimer(millsUnits, 1000);
    	countdownTimer.start();
    }
    
    
    private void cancelSleepTimer(){
    	if(countdownTimer!=null){
    		countdownTimer.cancel();
    		countdownTimer=null;
    	}
    }
    class ReadTimer extends CountDownTimer{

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
			if(countdownText!=null){
	    		countdownText.setText(""+TimeFormatter.formatDuration(millisUntilFinished));
	    	}
		}
    	
    }
    
    public void onEvent(SpeechControlEvent event) {
		switch (event.getAction()) {
		case 0:
			postSpeechState();
			break;
		case 1:
			if(pageView.isSpeaking()){
				pauseSpeech();
			}else{
				resumeSpeech();
				postSpeechState();
			}
			break;
		case 3:
			if(!pageView.isAtFirstSentence()){
				pageView.speakPrevious();
				postSpeechState();
				if(!pageView.isSpeaking()){
					resumeSpeech();
				}
			}
			break;
		case 4:
			if(!pageView.isAtLastSentence()){
				pageView.speakNext();
				postSpeechState();
				if(!pageView.isSpeaking()){
					resumeSpeech();
				}
			}
		default:
			break;
		}
	}
    
    public void postSpeechState(){
    	SpeechStateEvent event = new SpeechStateEvent();
		event.setBookId(subscribe.getId());
		event.setTitle(subscribe.getTitle());
		event.setCoverUrl(subscribe.getBookListCoverImage());
		event.setChapterTitle(pageView.getCurrentChapterTitle());
		event.setSpeaking(true);
		EventBus.getDefault().post(event);
    }
	
	private int findChapterIndex(String title){
		int index = 0;
		for(String chapter:chapterTitles){
			if(chapter.startsWith(title)){
				return index;
			}
			index ++;
		}
		return 0;
	}
	
	private String getChapterTitle(int index){
		String text = chapterTitles.get(index);
		text = text.substring(0, text.indexOf(""));
		return text;
	}
	

	private void stopSpeech(){
		if(pageView!=null){
			pageView.setSpeechOn(false);
		}
		if(lockScreenIntent!=null){
			stopService(lockScreenIntent);
		}
		setCommentMode(false);
	}
	
	private void stopSpeechAndReset(){
		stopSpeech();
		SpeechStopEvent event = new SpeechStopEvent();
		event.setType(1);
		EventBus.getDefault().post(event);
		resetSleepTimer();
	}
	
	public void pauseSpeech(){
		stopSpeech();
		SpeechStopEvent event = new SpeechStopEvent();
		event.setType(2);
		EventBus.getDefault().post(event);
	}
	
	public void resumeSpeech(){
		pageView.startSpeech();
		if(lockScreenIntent!=null){
			startService(lockScreenIntent);
		}				
		setCommentMode(true);
	}
	
	public void onEvent(BookChangedEvent event) {
		BookSession.getInstance().setNeedRefresh(true);
		pageView.reloadContent();
	}

	

}
