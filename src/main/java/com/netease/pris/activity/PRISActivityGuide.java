/*
 * Runs a full-screen, swipeable guide of three images and then hands off to the main screen.
 * onCreate sorts the launch into first install, upgrade or neither. For a logged-in upgrade it
 * also loads share-eligible weibo accounts. GuidesAdapter uses those flags, plus whether a bound
 * APK is still set globally, to choose each page's layout and buttons. The last-page buttons and
 * onLastPageReached decide whether to request the bound APK install and then call navigateToMain.
 * For logged-in users flagged by isVersionBelow600 with login type 0, autoLogin logs out and logs
 * in again with the stored credentials, then binds the social account from the login result.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.netease.activity.util.ToastUtils;
import com.netease.audioplayer.AudioPlayer;
import com.netease.config.PrefConfig;
import com.netease.framework.ActivityEx;
import com.netease.library.ui.qiyukf.QiyuUtil;
import com.netease.loginapi.NELog;
import com.netease.loginapi.URSdk;
import com.netease.pris.PRISAPI;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSAccount;
import com.netease.loginapi.expose.vo.URSMailAccount;
import com.netease.network.tool.HttpHelper;
import com.netease.pris.GlobalValueManager;
import com.netease.pris.R;
import com.netease.pris.activity.view.CustomCheckBox;
import com.netease.pris.activity.view.FlingGallery;
import com.netease.pris.atom.data.BoundApk;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.WeiboUtils;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.pris.PRISService;
import com.netease.social.utils.SocialLoginUtils;

import java.util.ArrayList;

public class PRISActivityGuide extends ActivityEx implements URSAPICallback, FlingGallery.IViewChange{

	/**
	 * Swipeable page container; GuidesAdapter supplies its pages and this activity receives its
	 * page-edge events through IViewChange.
	 */
	private FlingGallery gallery;
	private LayoutInflater layoutInflater;
	/**
	 * One drawable id per page; its length sets the page count (3) and so the last-page index (2).
	 */
	private int[] guideImages;
	private Cursor accountCursor;
	/**
	 * Filled only for a logged-in upgrade; a non-empty list turns the upgrade's last page into the
	 * share page.
	 */
	private ArrayList<WeiboAccount> weiboAccounts = new ArrayList<WeiboAccount>();
	/**
	 * Set by the first back press and cleared by exitResetTask after 3000 ms, so only a second
	 * press inside that window closes the guide.
	 */
	private boolean exitPending = false;
	private Handler handler = new Handler();
	/**
	 * Holds PrefConfig.isFirstInstall(); when true, back needs a double press and the guide always
	 * shows its last-page buttons.
	 */
	private boolean boundUser = false;
	/**
	 * Holds whether this launch is an upgrade; it is saved under "update_value" so a recreated
	 * activity keeps the same page set.
	 */
	private boolean updateFlag = false;
	private String channelName = "";
	private BoundApk boundApk;
	/**
	 * Id returned by SocialService.login, matched against requestId in socialCallback.
	 */
	private int loginRequestId = 0;
	@Override
	protected boolean isSkinnable() {
		return false;
	}
	@Override
	public void finish() {
		super.finish();
		// Applies the slide-left-out exit animation on every close, including the finish() in
		// navigateToMain.
		overridePendingTransition(-1, R.anim.base_slide_left_out);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window flags and requestWindowFeature must run before setContentView, or Android throws
		// when the feature is requested.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTitleBarEnabled(false);
		setAnimateExit(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pris_guide_layout);
		gallery = (FlingGallery)findViewById(R.id.fallery);
		//首次安装判断
		boundUser = PrefConfig.isFirstInstall();
		channelName = AndroidUtil.getVersionName(this);
		//判断是否为老版本升级
		if(!boundUser){
			updateFlag = PrefConfig.isNewVersion(channelName);
		}else{
			PrefConfig.setSoftwareVersion(channelName);
		}
		// A restored value overrides the computed one, so recreation cannot flip the guide between
		// upgrade and non-upgrade pages.
		if(savedInstanceState != null){
			updateFlag = savedInstanceState.getBoolean("update_value", updateFlag);
		}
		PrefConfig.setNewInstallApp(false);
		layoutInflater = getLayoutInflater();
		boundApk = GlobalValueManager.getInstance().getApk();
		// Without a bound APK, appInstalled stays false.
		if(boundApk!=null){
			appInstalled = boundApk.isInstalled();
		}
		guideImages = new int[]{
			R.drawable.guide_new1,
			R.drawable.guide_new2,
			R.drawable.guide_new3,
		};
		// Only logged-in upgrades look for accounts to share the update notice to.
		if(updateFlag && PRISService.getInstance().isLoggedIn()){
			try {
				accountCursor = ManagerWeiboAccount.queryAllAccounts(this);
				weiboAccounts.clear();
				if(accountCursor != null && accountCursor.moveToFirst()) {
					do{
						// Reads column 13 as login type and column 5 as platform type, and keeps
						// only rows with login type 1 and platform 2 or 3, named by column 2.
						int logintype = accountCursor.getInt(13);
						int platformType = accountCursor.getInt(5);
						if(logintype == 1 && (platformType == 3 || platformType == 2))
							weiboAccounts.add(new WeiboAccount(accountCursor.getString(2), platformType));
					}while(accountCursor.moveToNext());
				}
			}finally {
				// Runs even if a read throws, so the cursor is always closed; nulling the field
				// leaves no closed cursor behind.
				if(accountCursor != null) {
					accountCursor.close();
					accountCursor = null;
				}
			}
		}
		gallery.setAdapter(new GuidesAdapter(), 0);
		gallery.setViewChage(this);
		// Registered here and removed in onDestroy, so social results reach this screen only while
		// it exists.
		SocialService.getInstance().addCallback(socialCallback);
		// May log the user out and start a new login before the guide pages appear.
		autoLogin();
		if(PRISService.getInstance().isLoggedIn()){
			QiyuUtil.updateUserInfo();
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("update_value", updateFlag);
	}
	@Override
	protected void onDestroy() {
		// Unregisters before the gallery and account list are released, so no late social result
		// touches cleared state.
		SocialService.getInstance().removeCallback(socialCallback);
		if (gallery != null) {
			gallery.release();
			gallery = null;
		}
		if(weiboAccounts != null){
			weiboAccounts.clear();
			weiboAccounts = null;
		}
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bFlag = true;
		if(KeyEvent.KEYCODE_BACK == keyCode){
			// First-install and upgrade users must press back twice within 3 s. The first press
			// shows a toast and re-arms the reset; removing the reset before posting keeps only
			// one pending. Other users exit on the first press.
			if((updateFlag | boundUser)){//updateFlag  对老版本apk升级的用户
				if(!exitPending){
					exitPending = true;
					ToastUtils.showToast(this, R.string.confirm_exit_pris_text);
					handler.removeCallbacks(exitResetTask);
					handler.postDelayed(exitResetTask, 3000L);
				}else{
					finish();
					handler.removeCallbacks(exitResetTask);
				}
			}else{
				finish();
			}
		}else{
			// Only non-back keys reach the default handling; back is always consumed because bFlag
			// stays true.
			bFlag = super.onKeyDown(keyCode, event);
		}
		return bFlag;
	}
	
	/**
	 * Pairs an account name with its platform type; the platform type selects the target in
	 * WeiboUtils.shareToPlatform.
	 */
	private class WeiboAccount {
		private String accountName ;
		private int platformType ;
		public WeiboAccount(String accountName,int platformType) {
			this.accountName = accountName;
			this.platformType = platformType;
		}
		public String getAccountName() {
			return accountName;
		}
		public int getPlatformType() {
			return platformType;
		}
	}
	private Runnable exitResetTask = new Runnable() {
		@Override
		public void run() {
			exitPending = false;
		}
	};

	/**
	 * Serves one page per guide image, and getItem and getItemId simply echo the position. Each
	 * getView call inflates a fresh layout and does not use the passed view.
	 */
	private class GuidesAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return guideImages.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if(GlobalValueManager.getInstance().getApk() != null){
				return getBoundView(position, view, parent);
			}else{
				return getUnboundView(position, view, parent);
			}
		}
		/**
		 * First-install and upgrade users get the bound layout, and only its last page is
		 * configured: install opt-in when the APK is absent, plus both buttons. Other users get
		 * the plain layout with both buttons hidden on every page, the last one included.
		 */
		public View getBoundView(int position, View view, ViewGroup parent){
			int count = getCount();
			int lastItemIdx = count-1;
			View rootLayout ;
			if(boundUser){
				rootLayout = layoutInflater.inflate(R.layout.pris_user_guide_item_bound, null,false);
				setGuideBackground(rootLayout, position);
				rootLayout.setId(position);
				if(position == lastItemIdx){
					if(!appInstalled){
						rootLayout.findViewById(R.id.youdao_biji_layout).setVisibility(View.VISIBLE);
						CheckBox installCheck = (CheckBox)rootLayout.findViewById(R.id.youdao_biji);
						installCheck.setVisibility(View.VISIBLE);
						// The checkbox writes checkInstallEnabled, which both the operation button
						// and onLastPageReached read to decide whether to request the install.
						installCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton arg0,
									boolean arg1) {
								checkInstallEnabled = arg1;
							}
						});
						TextView installDescText = (TextView)rootLayout.findViewById(R.id.install_des_text);
						installDescText.setText(GlobalValueManager.getInstance().getApk().getDesc());
						showOperationButtons(rootLayout);
					}else{
						showOperationButtons(rootLayout);
					}
				}
			}else if(updateFlag){
				rootLayout = layoutInflater.inflate(R.layout.pris_user_guide_item_bound, null,false);
				setGuideBackground(rootLayout, position);
				rootLayout.setId(position);
				if(position == lastItemIdx){
					if(!appInstalled){
						rootLayout.findViewById(R.id.youdao_biji_layout).setVisibility(View.VISIBLE);
						CheckBox installCheck = (CheckBox)rootLayout.findViewById(R.id.youdao_biji);
						installCheck.setVisibility(View.VISIBLE);
						installCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton arg0,
									boolean arg1) {
								checkInstallEnabled = arg1;
							}
						});
						TextView installDescText = (TextView)rootLayout.findViewById(R.id.install_des_text);
						installDescText.setText(GlobalValueManager.getInstance().getApk().getDesc());
						showOperationButtons(rootLayout);
					}else{
						showOperationButtons(rootLayout);
					}
				}
			}else{
				rootLayout = layoutInflater.inflate(R.layout.pris_user_guide_item, null,false);
				setGuideBackground(rootLayout, position);
				rootLayout.setId(position);
				hideOperationButtons(rootLayout);
			}
			return rootLayout;
		}
		/**
		 * First-install and non-upgrade users see both buttons only on the last page. Upgrade
		 * users see the share page at the end when accounts exist, or the normal buttons when none
		 * do.
		 */
		public View getUnboundView(int position, View view, ViewGroup parent) {
			int count = getCount();
			int lastItemIdx = count-1;
			View rootLayout ;
			if(boundUser){
				rootLayout = layoutInflater.inflate(R.layout.pris_user_guide_item, null,false);
				setGuideBackground(rootLayout, position);
				rootLayout.setId(position);
				if(position == lastItemIdx){
					showOperationButtons(rootLayout);
				}else{
					hideOperationButtons(rootLayout);
				}
			}else if(updateFlag){
				// weiboCount is read as each page is built, so a list cleared by the experience
				// click changes which last page later builds produce.
				int weiboCount = weiboAccounts.size();
				if(weiboCount>0 && position == lastItemIdx){//有微博账号
					rootLayout = layoutInflater.inflate(R.layout.pris_user_guide_item, null,false);
					setGuideBackground(rootLayout, position);
					rootLayout.findViewById(R.id.linearLayout_share).setVisibility(View.VISIBLE);
					Button experienceBtn = (Button) rootLayout.findViewById(R.id.button_experience);
					final CustomCheckBox shareCB = (CustomCheckBox) rootLayout.findViewById(R.id.customCheckBox_share);
					shareCB.setStyle(R.dimen.pris_guide_share_check_box_word_size, R.color.new_update_share_checkbox_text_color,R.string.update_recommend_share_text, R.drawable.new_guide_icon_select, R.drawable.new_guide_icon_normal);
					// Sharing is opted in until the user unchecks it.
					shareCB.setChecked(true);//默认
					View uieImageBtn = rootLayout.findViewById(R.id.skip_btn);
					uieImageBtn.setVisibility(View.VISIBLE);
					// Uses the same shared listener as the other pages, so skipping here also
					// clears any bound APK before navigating.
					uieImageBtn.setOnClickListener(listner);
					final String update_share_text  = getString(R.string.update_version_text,"6.5.0");
					//体验一下
					experienceBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								if(shareCB.isChecked()){
									//分享升级通知图
									int size = weiboAccounts.size();
									String imgUri = "android_res://"+String.valueOf(guideImages[0]);
									for(int i =0 ;i<size ;i++){
										WeiboUtils.shareToPlatform(weiboAccounts.get(i).getPlatformType(),update_share_text,imgUri,null);
									}
								}
								weiboAccounts.clear();
								weiboAccounts = null;
							} catch (Exception e) {
								e.printStackTrace();
							}
							navigateToMain();
						}
					});
					rootLayout.setId(position);
				}else{//非最后一页或没有微博账号
					rootLayout = layoutInflater.inflate(R.layout.pris_user_guide_item, null,false);
					setGuideBackground(rootLayout, position);
					rootLayout.setId(position);
					// Upgraded users with no accounts get the normal buttons on the last page.
					// Earlier pages keep the layout's default button visibility because
					// hideOperationButtons is not called here.
					if(weiboCount == 0 && position == lastItemIdx){
						showOperationButtons(rootLayout);
					}
				}
			}else{
				rootLayout = layoutInflater.inflate(R.layout.pris_user_guide_item, null,false);
				setGuideBackground(rootLayout, position);
				rootLayout.setId(position);
				if(position == lastItemIdx){
					showOperationButtons(rootLayout);
				}else{
					hideOperationButtons(rootLayout);
				}
			}
			return rootLayout;
		}
	}

	/**
	 * Makes both buttons visible and routes their clicks to listner, which tells them apart by
	 * view id.
	 */
	private void showOperationButtons(View rootLayout){
		Button okRead = (Button)rootLayout.findViewById(R.id.operation_btn);
		okRead.setVisibility(View.VISIBLE);
		okRead.setOnClickListener(listner);
		View skipBtn = rootLayout.findViewById(R.id.skip_btn);
		skipBtn.setVisibility(View.VISIBLE);
		skipBtn.setOnClickListener(listner);
	}

	private void hideOperationButtons(View rootLayout){
		Button okRead = (Button)rootLayout.findViewById(R.id.operation_btn);
		okRead.setVisibility(View.GONE);
		View skipBtn = rootLayout.findViewById(R.id.skip_btn);
		skipBtn.setVisibility(View.GONE);
	}
	/**
	 * With a bound APK, the operation button requests the install only when the opt-in is kept and
	 * the APK is absent. Otherwise it clears the global APK and stored info, and sends the end
	 * statistic only when the user unchecked an absent APK. Skip always clears a bound APK and
	 * then navigates.
	 */
	private View.OnClickListener listner =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.operation_btn:
				if(boundApk != null){
					if(checkInstallEnabled && !appInstalled){
						boundApk.setHasCheckInstall(true);
						PrefConfig.setBoundApkInfo(boundApk.getJson().toString());
						PRISAPI.getInstance().submitApkRequest(boundApk);
						PRISService.getInstance().sendPrisStaticStart(boundApk);
						navigateToMain();
					}else{
						GlobalValueManager.getInstance().setApk(null);
						PrefConfig.setBoundApkInfo(null);
						navigateToMain();
						if(!checkInstallEnabled && !appInstalled){
							PRISService.getInstance().sendPrisStaticEnd(boundApk);
						}
					}
				}else{
					navigateToMain();
				}
				break;
			case R.id.skip_btn:
				if(boundApk != null){
					GlobalValueManager.getInstance().setApk(null);
					PrefConfig.setBoundApkInfo(null);
				}
				navigateToMain();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Set from boundApk in onCreate; checkInstallEnabled starts true, so the install is requested
	 * unless the checkbox is unchecked.
	 */
	private boolean appInstalled = false;
	private boolean checkInstallEnabled = true;
	/**
	 * position indexes guideImages. Any exception, such as a missing guide_image view or an
	 * out-of-range position, is printed and the page is left without its background.
	 */
	private void setGuideBackground(View gestureRLayout,int position){
		View saoView;
		try {
			saoView = gestureRLayout.findViewById(R.id.guide_image);
			saoView.setBackgroundResource(guideImages[position]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Stores the version name only for upgrades. It opens the main screen with gender selection
	 * when no gender is saved, and finishes the guide so back does not return to it.
	 */
	private void navigateToMain() {
		if(updateFlag){
			PrefConfig.setSoftwareVersion(channelName);
		}
		String sex = PrefConfig.getGenderSelectResult();
		if(TextUtils.isEmpty(sex)){
			MainGridActivity.startWithGenderSelect(PRISActivityGuide.this);
		}else{
			MainGridActivity.start(PRISActivityGuide.this);
		}
		finish();
	}
	@Override
	public void onFirstPageReached() {
	}
	@Override
	public void onLastPageReached() {
		if(boundApk != null){
			if(checkInstallEnabled && !appInstalled){
				boundApk.setHasCheckInstall(true);
				PrefConfig.setBoundApkInfo(boundApk.getJson().toString());
				PRISAPI.getInstance().submitApkRequest(boundApk);
				PRISService.getInstance().sendPrisStaticStart(boundApk);
			}else{
				GlobalValueManager.getInstance().setApk(null);
				PrefConfig.setBoundApkInfo(null);
			}
		}
		navigateToMain();
	}
	/**
	 * Logs out and wipes account data, audio, the HTTP cache, the HTTP client and WebView cookies.
	 * CookieSyncManager.createInstance must come before getInstance, which throws if no instance
	 * was created.
	 */
	public void clearSessionAndCookies(Context ctx) { 
		PRISService.getInstance().logout();
		PRISAccountUIOperation.clearAccountData(ctx);
		AudioPlayer.releaseAll();
		PRISService.getInstance().clearHttpCache();
		HttpHelper.resetClient();
		CookieSyncManager.createInstance(ctx.getApplicationContext());
		CookieManager.getInstance().removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}
	/**
	 * Credentials kept from the old session so autoLogin can log in with them again and
	 * loginWithMobile can reuse them.
	 */
	String loginAccount;
	String loginPassword;
	LoginOptions.AccountType loginAccountType;
	/**
	 * Applies only to a logged-in session that isVersionBelow600 flags and whose login type is 0.
	 * The name and password are read before clearSessionAndCookies logs out, then sent as an email
	 * login, and loginAccountType records that choice for bindSocialAccount.
	 */
	private void autoLogin(){
		if(PRISService.getInstance().isLoggedIn() && PrefConfig.isVersionBelow600()){
			if(PRISService.getInstance().getLoginType() == 0){
				loginAccount = PRISService.getInstance().getUserName();
				loginPassword = PRISService.getInstance().getPassword();
				clearSessionAndCookies(this);
				requestUrsLogin(loginAccount, loginPassword,LoginOptions.AccountType.EMAIL);
				loginAccountType = LoginOptions.AccountType.EMAIL;
			}
		}
	}
	private void loginWithMobile(){
		// Reuses the saved credentials as a mobile account but leaves loginAccountType unchanged.
		requestUrsLogin(loginAccount, loginPassword,LoginOptions.AccountType.MOBILE);
	}
	private void requestUrsLogin(String userName,String pwd,LoginOptions.AccountType accountType){
		// A new SDK instance is built for each request, with this activity passed to customize.
		URSdk uRSApi = URSdk.customize(PRISActivityGuide.this).build();
		uRSApi.requestURSLogin(userName, pwd, new LoginOptions(accountType));
	}
	@Override
	public void onSuccess(URSAPI api, Object result, Object loginInput) {
		NELog.d("PRISActivityGuide", "urs login onSuccess");
		if(result!=null && result instanceof URSAccount){
			URSAccount result_ = (URSAccount) result;
			String identify = result_.getMobileAccount();
			String token = result_.getToken();
			bindSocialAccount(identify,token);
		}else if(result!=null && result instanceof URSMailAccount){
			URSMailAccount result_ = (URSMailAccount) result;
			String identify =TextUtils.isEmpty(loginAccount) ? result_.getUsername() :loginAccount ;
			String token = result_.getToken();
			bindSocialAccount(identify,token);
		}
	}

	@Override
	public void onError(URSAPI arg0, int arg1, int arg2, String arg3,
			Object arg4, Object arg5) {
		// Login failures are only logged; the guide continues as normal.
		NELog.d("PRISActivityGuide", "urs login onError code: "+arg2);
	}
	/**
	 * Picks mobile or email login params by loginAccountType; with no type set no login is sent
	 * and loginRequestId keeps its old value.
	 */
	private void bindSocialAccount(String identify,String token){
		if(loginAccountType == LoginOptions.AccountType.MOBILE){
			loginRequestId = SocialService.login(SocialLoginUtils.buildMobileLoginParams(identify, token));
		}else if(loginAccountType == LoginOptions.AccountType.EMAIL){
			loginRequestId = SocialService.login(SocialLoginUtils.buildEmailLoginParams(identify, token));
		}
	}
	/**
	 * The Handler is created when the field is initialised, on the thread that constructs the
	 * activity.
	 */
	private SocialCallback socialCallback = new SocialCallback(new Handler()) {

		@Override
		public void onValueLoaded(int requestId, int result) {}

		// URS-notify hook of the other login version: SocialCallback has none and no request of this version reports it
		public void onStringResultB(int requestId, String result) {
			if(loginRequestId == requestId){
				loginWithMobile();
			}
		}
		
		@Override
		public void onLoginResult(int requestId, int loginResult,LoginResult err, String key) {}
		@Override
		public void onUserInfoLoaded(int requestId, AppUserInfo info) {
			QiyuUtil.updateUserInfo();
			PRISAccountUIOperation.clearAccountData(getApplicationContext());
		}
		// URS-notify hook of the other login version: SocialCallback has none and no request of this version reports it
		public void onReportFailed(int requestId, int error, String key) {
			NELog.d("PRISActivityGuide", "onLoginNotifyURS_Error"+key);
		}
	};
}
