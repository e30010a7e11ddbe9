package com.netease.pris.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.netease.common.util.TimeUtil;
import com.netease.common.util.ToastUtil;
import com.netease.config.ReadSettings;
import com.netease.framework.BaseActivity;
import com.netease.framework.ThemeManager;
import com.netease.pris.NoteShareManager;
import com.netease.pris.R;
import com.netease.pris.activity.dialog.ConfirmDialog;
import com.netease.pris.activity.dialog.LoadingDialog;
import com.netease.pris.activity.view.AnimatedHintView;
import com.netease.pris.activity.view.BookFollowAuthorView;
import com.netease.pris.activity.view.BookPageView;
import com.netease.pris.activity.view.CustomSeekBar;
import com.netease.pris.activity.view.GetGoldView;
import com.netease.pris.activity.view.ReadRelativeLayout;
import com.netease.pris.activity.view.ReaderBroadcast;
import com.netease.pris.activity.view.ShelfHelper;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.BookPaths;
import com.netease.pris.book.manager.FileOpener;
import com.netease.pris.book.model.BookPurchaseInfo;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.data.BookPurchaseHelper;
import com.netease.pris.data.SubscribeHelper;
import com.netease.pris.msgcenter.MsgCenter;
import com.netease.pris.offline.OfflineCallback;
import com.netease.pris.protocol.ProtocolConfig;
import com.netease.pris.social.SocialService;
import com.netease.pris.stat.EventLogger;
import com.netease.pris.stat.StatHelper;
import com.netease.service.account.AccountManager;
import java.util.LinkedList;

public class ReadBookActivity extends BaseActivity implements View.OnClickListener,
        BookFollowAuthorView.AuthorFollowListener, ReadRelativeLayout.ReadLayoutListener,
        MsgCenter.MsgCenterListener {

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
                countdownText.setText("" + TimeUtil.formatDuration(millisUntilFinished));
            }
        }

    }

    public static class BookFileOpener implements FileOpener {

        @Override
        public int canHandle(Context context, MimeType mime, String subMime) {
            return 0;
        }

        @Override
        public int canHandleFallback(Context context, MimeType mime, String subMime) {
            return 0;
        }

        @Override
        public void openBookInViewer(Context context, MimeType mime, MimeType sub,
                                     String absPath, Intent data) {
            String pa = ((Subscribe) data.getParcelableExtra("extra_subscribe")).getBookPath();
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setDataAndType(Uri.parse("file://" + pa), "text/html");
            context.startActivity(intent);
        }
    }

    private ReadRelativeLayout readLayout;
    private BookPageView pageView;
    private Subscribe subscribe;

    private boolean flagAb = false;
    private View topBar;
    private View buyBar;
    private View anchorView;
    private View bottomBar;
    private View adContainer;
    private View adCloseView;

    private View freeReadView;
    private View bottomMenu;

    private View autoBuyView;
    private ImageView firstCheckboxImage;
    private ImageView autoBuyIcon;
    private TextView cloudButton;

    private GetGoldView goldView;
    private AlphaAnimation bookmarkHideAnim;
    private TranslateAnimation slideAnimation;
    private boolean brightnessAuto = true;

    private ImageView batteryIcon;

    private ImageView brightnessIcon;
    private Button fontSizeButton;
    private CustomSeekBar customSeekBar;
    private Button fontSmallButton;

    private TextView adTitle;
    private Button fontLargeButton;
    private Button tabLeftButton;
    private Button tabMiddleButton;
    private Button tabRightButton;

    private SeekBar brightnessSeekBar;
    private View menuSplit8;

    private TextView fontSizeText;
    private ReadMenuAdapter catalogAdapter;
    private LoadingDialog loadingDialog;

    boolean keepScreenOn = false;

    boolean flagC = false;

    private int indexCO = -1;

    private int indexCS = -1;
    private int pendingCommentId = -1;
    private int pendingPromptId = -1;

    private boolean bookStateChanged = false;

    private int indexDm = -1;

    private View commentHintContainer;

    private Handler uiHandler = new Handler();

    private MimeType mimeType;
    private MimeType subMimeType;
    private String extType;

    LinkedList<Integer> history;

    ReaderBroadcast actionListener;

    boolean flagN;
    ImageView bookmarkIcon2;
    ImageView bookmarkCoverIcon;
    AnimatedHintView bookMenuListener;

    boolean flagR = false;
    boolean flagS = false;
    boolean flagU = false;
    private View commentButton;


    OfflineCallback offlineListener = new OfflineCallback() {

        @Override
        public int onEvent(int key, Object obj) {
            switch (key) {
                case 2:
                    onUnsubscribeResult(obj);
                    break;

                case 7:
                	onSubscribeResult(obj);
                    break;

                default:
                    break;
            }
            return 0;
        }
    };
	
	private void updateBrightnessStyle() {
        Drawable progressDrawable = brightnessSeekBar.getProgressDrawable();
        Rect bounds = progressDrawable.getBounds();//获取之前的seekbar的内边距和外边框等
        if (brightnessAuto) {
            fontSizeButton.setTextColor(ThemeManager.getInstance(this).getColor(
                    R.color.book_sub_menu_txt_select_color));
            brightnessSeekBar.setProgressDrawable(ThemeManager.getInstance(this).getDrawable(
                    R.drawable.book_setting_brightness_seek_bar_disable));
        } else {
            fontSizeButton.setTextColor(ThemeManager.getInstance(this).getColor(
                    R.color.book_sub_menu_txt_color));
            brightnessSeekBar.setProgressDrawable(ThemeManager.getInstance(this).getDrawable(
                    R.drawable.book_setting_brightness_seek_bar));
        }
        brightnessSeekBar.getProgressDrawable().setBounds(bounds);
    }
	
	private void bindFontSizeButtons(View zoomContent) {
		View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.id_book_decrease:  
                    if (!flagR) {
                        flagR = true;
                        int fontSize = BookPreferences.getFontSize(ReadBookActivity.this);
                        if (fontSize > -4) {
                            fontSize--;
                            BookPreferences.setFontSize(ReadBookActivity.this, fontSize);
                            new PageLoadTask(fontSize).execute();
                        } else {
                            ToastUtil.show(ReadBookActivity.this, 2131558658);
                            flagR = false;
                        }
                        StatHelper.log("", new String[0]);
                    }
                    break;
                case R.id.id_book_increase: 
                    if (!flagR) {
                        flagR = true;
                        int fontSize = BookPreferences.getFontSize(ReadBookActivity.this);
                        if (fontSize < 7) {
                            fontSize++;
                            BookPreferences.setFontSize(ReadBookActivity.this, fontSize);
                            new PageLoadTask(fontSize).execute();
                        } else {
                            ToastUtil.show(ReadBookActivity.this, 2131558659);
                            flagR = false;
                        }
                        StatHelper.log("", new String[0]);
                    }
                	break;
                default:
                    break;
                }
            }
        };

		fontSmallButton.setOnClickListener(clickListener);
		fontLargeButton.setOnClickListener(clickListener);
	}

	private void bindPageTurnButtons(View zoomContent) {
		Button selectedTab = null;
        switch (BookPreferences.getPageAnimation(this)) {
            default:
                break;

            case 0: 
            	selectedTab = tabRightButton;
                selectedTab.setBackgroundDrawable(ThemeManager.getInstance(this).getDrawable(R.drawable.book_catalog_top_right_press));
                break;

            case 2: 
            	selectedTab = tabMiddleButton;
                selectedTab.setBackgroundDrawable(ThemeManager.getInstance(this).getDrawable(R.drawable.book_catalog_top_middle_press));
                break;

            case 3: 
            	selectedTab = tabLeftButton;
                selectedTab.setBackgroundDrawable(ThemeManager.getInstance(this).getDrawable(R.drawable.book_catalog_top_left_press));
                break;
        }
        if(selectedTab != null) {
        	selectedTab.setTextColor(ThemeManager.getInstance(this).getColor(R.color.book_sub_menu_turn_page_selected_txt));
        }
		
		View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	switch (BookPreferences.getPageAnimation(ReadBookActivity.this)) {
                default:
                    break;

                case 0: 
                	Button tab = tabRightButton;
                    tab.setBackgroundDrawable(ThemeManager.getInstance(ReadBookActivity.this).getDrawable(R.drawable.book_tab_btn_right_bg));
                    tab.setTextColor(ThemeManager.getInstance(ReadBookActivity.this).getColor(R.color.book_sub_menu_txt_color));
                    break;

                case 2: 
                	tab = tabMiddleButton;
                    tab.setBackgroundDrawable(ThemeManager.getInstance(ReadBookActivity.this).getDrawable(R.drawable.book_tab_btn_middle_bg));
                    tab.setTextColor(ThemeManager.getInstance(ReadBookActivity.this).getColor(R.color.book_sub_menu_txt_color));
                    break;

                case 3: 
                	tab = tabLeftButton;
                    tab.setBackgroundDrawable(ThemeManager.getInstance(ReadBookActivity.this).getDrawable(R.drawable.book_tab_btn_left_bg));
                    tab.setTextColor(ThemeManager.getInstance(ReadBookActivity.this).getColor(R.color.book_sub_menu_txt_color));
                    break;
            	}
            	switch (v.getId()) {
                default:
                    break;

                case R.id.id_book_tab_right:
                    v.setBackgroundDrawable(ThemeManager.getInstance(ReadBookActivity.this).getDrawable(R.drawable.book_catalog_top_right_press));
                    pageView.setPageAnimation(0);
                    pageView.setLeftRightAllNextPageClick(ReadSettings
                            .isAllNextPageClick());
                    BookPreferences.setPageAnimation(ReadBookActivity.this, 0);
                    EventLogger.log(4124, subscribe.getId(), 0);
                    StatHelper.log("", new String[0]);
                    break;

                case R.id.id_book_tab_left: 
                    v.setBackgroundDrawable(ThemeManager.getInstance(ReadBookActivity.this).getDrawable(R.drawable.book_catalog_top_left_press));
                    pageView.setPageAnimation(3);
                    pageView.setLeftRightAllNextPageClick(ReadSettings
                            .isAllNextPageClick());
                    BookPreferences.setPageAnimation(ReadBookActivity.this, 3);
                    EventLogger.log(4124, subscribe.getId(), 1);
                    StatHelper.log("", new String[0]);
                    break;

                case R.id.id_book_tab_middle:
                    v.setBackgroundDrawable(ThemeManager.getInstance(ReadBookActivity.this).getDrawable(R.drawable.book_catalog_top_middle_press));
                    pageView.setPageAnimation(2);
                    pageView.setLeftRightAllNextPageClick(ReadSettings
                            .isAllNextPageClick());
                    BookPreferences.setPageAnimation(ReadBookActivity.this, 2);
                    EventLogger.log(4124, subscribe.getId(), 2);
                    StatHelper.log("", new String[0]);
                    break;
            	}
            	Button tab = (Button) v;
                tab.setTextColor(ThemeManager.getInstance(ReadBookActivity.this).getColor(R.color.book_sub_menu_turn_page_selected_txt));
            }
        };
        
        tabLeftButton.setOnClickListener(clickListener);
        tabMiddleButton.setOnClickListener(clickListener);
        tabRightButton.setOnClickListener(clickListener);
	}
	
	private void resetTabHighlight() {
		Button selectedTab = null;
        switch (BookPreferences.getPageAnimation(this)) {
            default:
                break;

            case 0: 
            	selectedTab = tabRightButton;
                selectedTab.setBackgroundDrawable(ThemeManager.getInstance(this).getDrawable(R.drawable.book_catalog_top_right_press));
                break;

            case 2: 
            	selectedTab = tabMiddleButton;
                selectedTab.setBackgroundDrawable(ThemeManager.getInstance(this).getDrawable(R.drawable.book_catalog_top_middle_press));
                break;

            case 3: 
            	selectedTab = tabLeftButton;
                selectedTab.setBackgroundDrawable(ThemeManager.getInstance(this).getDrawable(R.drawable.book_catalog_top_left_press));
                break;
        }
        if(selectedTab != null) {
        	selectedTab.setTextColor(ThemeManager.getInstance(this).getColor(R.color.book_sub_menu_turn_page_selected_txt));
        }
	}
	
    private void showCatalogPanel() {
        setBarsVisibleAnimated(false);
        
        if(anchorView.getVisibility() == View.GONE) {
        	anchorView.setVisibility(View.VISIBLE);
        	anchorView.startAnimation(bookmarkHideAnim);
        }
        if(adContainer.getVisibility() == View.VISIBLE) {
        	adContainer.setVisibility(View.GONE);
        }
        flagAb = true;
        adCloseView.setVisibility(View.VISIBLE);
        catalogAdapter.notifyDataSetChanged();
    }

	
    public void syncProgressBar() {
    	int progress = (int) (pageView.getPercentage() * 10000);
    	if(customSeekBar != null) {
    		customSeekBar.setProgress(progress);
    	}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 118) {
            if (resultCode == Activity.RESULT_OK) {
                exitReader(false);
            }
        } else
        if (requestCode == 103) {
            if (resultCode == Activity.RESULT_OK) {
                bookStateChanged = true;
                updateAutoBuyVisibility();
                uploadToCloud();
            }
        } else
        if (requestCode == 105) {
            if (resultCode == Activity.RESULT_OK) {
                bookStateChanged = true;
                updateAutoBuyVisibility();
                pageView.checkAndRefresh();
                pageView.setNeedSetFollowUpdate(true);
                refreshBookState();
            }
        } else
        if (requestCode == 106) {
            String remarkEditContent = "";
            if (resultCode == Activity.RESULT_OK) {
                remarkEditContent = data.getStringExtra("remarkEditContent");
                String fullComment = data.getStringExtra("remarkContent");
                boolean isComment = data.getBooleanExtra("remarkNeedComment",
                        false);
                if (isComment) {
					pendingCommentId = SocialService.createComment(
							subscribe, remarkEditContent, null,
							fullComment);
                }
            }
            pageView.onBuyResult(resultCode, remarkEditContent);
        } else
        if (requestCode == 100 && 
                resultCode == Activity.RESULT_OK) {
            final int pageIndex = data.getIntExtra("searchinfo", -1);
            if (-1 != pageIndex) {
                pageView.jumpToPage(pageIndex);
            }
        } else
        if (requestCode == 107) {
            if (resultCode == Activity.RESULT_OK) {
                updateAutoBuyVisibility();
                pageView.checkAndRefresh();
                bookStateChanged = true;
                StatHelper.log("", BookSession
                        .getInstance().getBookId(), "", "");
                refreshBookState();
            }
        } else
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                bookStateChanged = true;
                updateAutoBuyVisibility();
                pageView.reopenBook();
            }
        } else
        if (requestCode == 114) {
            if (resultCode == Activity.RESULT_OK) {
                bookStateChanged = true;
                updateAutoBuyVisibility();
                pageView.reopenBook();
            }
        } else
        if (requestCode == 120) {
            if (resultCode == Activity.RESULT_OK) {
                pageView.reloadBook();
            }
        } else
        if (requestCode == 121) {
            if (resultCode == Activity.RESULT_OK) {
                refreshBookAccess(true);
            }
        } else
        if (requestCode == 116) {
            if (resultCode == Activity.RESULT_OK) {
                bookStateChanged = true;
                updateAutoBuyVisibility();
                loadFollowState();
                pageView.reopenBook();
            }
        } else
        if (requestCode == 117) {
            if (resultCode == 0) {
                if (!subscribe.isLocalBook() && !subscribe.isBookUpload()) {
                    indexDm = NoteShareManager.getInstance()
                            .getMarkIndex(subscribe);
                }
            }
        } else
        if (requestCode == 108) {
            if (resultCode == Activity.RESULT_OK) {
                bookStateChanged = true;
                updateAutoBuyVisibility();
                pageView.checkAndRefresh();
                subscribe.setSubscribed(false);
                BookSession.getInstance()
                        .setSubscribedFlag(false);
                setBuyButtonVisible(true);
                setSubscribedRowVisible(false);
                pageView.setNeedDoSthForLogin(true);
                pageView.openPackageDetail();
            }
        } else
        if ((requestCode == 111) || (requestCode == 115)) {
            if (resultCode == Activity.RESULT_OK) {
                boolean purchased = false;
                if (requestCode != 111 && !subscribe.isBookBaoYueFree()) {
                    if (requestCode == 115 && subscribe.isBookFreeRead()) {
                        BookPurchaseInfo info = BookPurchaseHelper.findPurchaseInfo(this,
                                ProtocolConfig.rootUrl,
                                subscribe.getBookFreeReadId());
                        if (info != null && !info.isExpired()) {
                            BookPurchaseHelper.recordPurchase(
                                    this, AccountManager.getInstance()
                                            .getUserId(), info);
                            purchased = true;
                        } else {
                            ConfirmDialog.show(this,
                                    -1, 2131559368,
                                    2131559333);
                        }
                    }
                } else {
                    BookPurchaseInfo info = BookPurchaseHelper.findPurchaseInfo(this,
                            ProtocolConfig.rootUrl,
                            subscribe.getBookBaoYueFreeId());
                    if (info != null) {
                        if (!info.isExpired()) {
                        	// 一定是包月
                            BookPurchaseHelper.recordPurchase(this,
                                    AccountManager
                                            .getInstance().getUserId(),
                                    info);
                            purchased = true;
                        }
                    }
                }
                bookStateChanged = true;
                updateAutoBuyVisibility();
                if (purchased) {
                    pageView.setCurrentSpecialPageType(8);
                } else {
                    pageView.checkAndRefresh();
                }
                subscribe.setSubscribed(false);
                BookSession.getInstance().setSubscribedFlag(false);
                setBuyButtonVisible(true);
                setSubscribedRowVisible(false);
                refreshBookState();
            }
        } else
        if (requestCode == 109) {
            if (bookStateChanged) {
                if (pageView.isNeedDoSthForLogin()) {
                    indexCS = NoteShareManager.getInstance()
                            .getCountIndex(subscribe);
                    refreshAfterLogin();
                }
            }
        } else
        if (requestCode == 110) {
            if (bookStateChanged) {
                if (pageView.isNeedDoSthForLogin()) {
                    indexCS = NoteShareManager.getInstance()
                            .getCountIndex(subscribe);
                    refreshAfterLogin();
                }
            }
        } else
        if (requestCode == 112) {
            if (resultCode == -1) {
                String comment = data.getStringExtra("extra_comment_text");
                String srcComment = data.getStringExtra("extra_comment_select");
                pendingPromptId = SocialService.createComment(subscribe, comment, null, srcComment);
                playPulseAnimation();
            } else {
                setBarsVisibleAnimated(false);
            }
        } else
        if (requestCode == 113) {
            if (resultCode == -1) {
                boolean hasLogin = data.getBooleanExtra("has_login", false);
                if (hasLogin) {
                    pageView.checkAndRefresh();
                    bookStateChanged = true;
                    refreshBookState();
                }
            }
        }
    }
	
	public void refreshBookState() {
        if (bookStateChanged) {
            if (!flagS) {
                flagU = true;
                showLoadingDialog();
            } else {
                if (indexCO == -1) {
                    pageView.cancelDownloadTask();
                    indexCO = NoteShareManager
                            .getInstance()
                            .getPositionIndex(
                                    subscribe);
                    showLoadingDialog();
                }
            }
        } else {
            if (indexCO == -1) {
                pageView.cancelDownloadTask();
                indexCO = NoteShareManager.getInstance()
                        .getPositionIndex(subscribe);
                showLoadingDialog();
            }
        }
    }

    public void showLoadingDialog() {
        try {
            if (loadingDialog != null
                    && !loadingDialog.isShowing()) {
                loadingDialog = LoadingDialog.create(this);
                loadingDialog.setMessage(getString(2131558433));
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        } catch (Exception ex) {

        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
	
	@Override
    public void onGetGold(String message) {
        if(goldView == null) {
        	goldView =  new GetGoldView(this);
        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            readLayout.addView(goldView, params);
            goldView.setVisibility(View.GONE);
    	}
        goldView.setMessageId(message);
        if(bookMenuListener == null && goldView.getVisibility() != View.VISIBLE) {
        	uiHandler.post(new Runnable() {
                @Override
                public void run() {
                	bookMenuListener = new AnimatedHintView(ReadBookActivity.this);
    	        	readLayout.addView(bookMenuListener, new 
    	        		RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    	        	bookMenuListener.setOnAnimationEndListener(new AnimatedHintView.AnimationEndListener() {
    					
    					@Override
    					public void onAnimationEnd() {
    						uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                	readLayout.removeView(bookMenuListener);
                                    goldView.setVisibility(View.VISIBLE);
                                    bookMenuListener = null;
                                }
    						});
    					}
    				});
    	        	bookMenuListener.start();
                }
            });
        }
    }
	
	private void onSubscribeResult(Object obj) {
        final String result = (String) obj;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String []tmpArr = result.split("\\|");
                String orgId = tmpArr[0];
                boolean hasShelfed = ShelfHelper.isOnShelf(
                		ReadBookActivity.this, subscribe.getTitle());
                if (orgId.equals(subscribe.getId())) {
                	if(hasShelfed) {
                		ShelfHelper.setOnShelf(ReadBookActivity.this, subscribe.getTitle(), subscribe.getId(), true);
                	}
                	ToastUtil.show(ReadBookActivity.this, 2131558713);
                	SocialService.getInstance().removeCallback(offlineListener);
                	bottomMenu.setVisibility(View.GONE);
                    freeReadView.setVisibility(View.GONE);
                    commentButton.setVisibility(View.VISIBLE);
                    commentButton.setOnClickListener(ReadBookActivity.this);
                    
                }
                String id = tmpArr[tmpArr.length - 1];
                Subscribe demoSubscribe = new Subscribe(id, 8);
                subscribe = SubscribeHelper.addSubscribe(ReadBookActivity.this,
                        AccountManager.getInstance().getUserId(), demoSubscribe);
                if(hasShelfed) {
                	new ShelfHelper(subscribe).sync();
                }
                pageView.setSubscribe(subscribe);
                BookSession.setCurrentBook(subscribe);
                mimeType = MimeType.parse(subscribe.getBookMime());
                subMimeType = MimeType.parse(subscribe.getBookSubMime());
                extType = BookPaths.defaultExtType;
                
                BookSession.getInstance().setMimeType(mimeType);
                BookSession.getInstance().setSubMimeType(subMimeType);
                BookSession.getInstance().setExtType(extType);
            }
            
        });
    }

    private void onUnsubscribeResult(Object obj) {
        final String result = (String) obj;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String[] tmpArr = result.split("\\|");
                String bookId = tmpArr[0];
                if (bookId.equals(subscribe.getId())) {
                    cloudButton.setVisibility(View.VISIBLE);
                    ToastUtil.show(ReadBookActivity.this, 2131558712);
                    SocialService.getInstance().removeCallback(offlineListener);
                }
            }
        });
    }

	public void setHintVisible(boolean show) {
        if (commentHintContainer != null) {
            if (show) {
                if (commentHintContainer.getVisibility() == View.GONE) {
                    commentHintContainer.setVisibility(View.VISIBLE);
                }
            } else {
                if (commentHintContainer.getVisibility() == View.VISIBLE) {
                    commentHintContainer.setVisibility(View.GONE);
                }
            }
        }
    }
	
    public void setFirstCheckbox(boolean checked) {
        if (checked) {
        	firstCheckboxImage.setImageDrawable(ThemeManager.getInstance(this).getDrawable(R.drawable.book_text_checkbox_select));
        } else {
        	firstCheckboxImage.setImageDrawable(ThemeManager.getInstance(this).getDrawable(R.drawable.book_text_checkbox_normal));
        }
    }

    public void setSecondCheckbox(boolean checked) {
        if (checked) {
        	batteryIcon.setImageDrawable(ThemeManager.getInstance(this).getDrawable(R.drawable.book_text_checkbox_select));
        } else {
        	batteryIcon.setImageDrawable(ThemeManager.getInstance(this).getDrawable(R.drawable.book_text_checkbox_normal));
        }
    }

    public void setThirdCheckbox(boolean checked) {
        if (checked) {
        	brightnessIcon.setImageDrawable(ThemeManager.getInstance(this).getDrawable(R.drawable.book_text_checkbox_select));
        } else {
        	brightnessIcon.setImageDrawable(ThemeManager.getInstance(this).getDrawable(R.drawable.book_text_checkbox_normal));
        }
    }
}
