/*
 * Drives a settings row that either toggles the companion app's protection mode or downloads and
 * installs that app. The constructor wires click listeners, a PRISCallback and two broadcast
 * receivers, then shows the installed or not-installed state; release undoes this and stops queued
 * tasks. Installation runs as a chain of PRISAPI tasks whose ids are kept in pendingTasks: a
 * finish request, then a bundle task, then the install prompt once the bundle loads. protectOn
 * follows the app's start and close broadcasts and is reset when the app is removed.
 */
package com.netease.pris.activity.view;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import com.netease.activity.util.ContextUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.config.PrefConfig;
import com.netease.framework.SkinManager;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;

import java.io.File;
import java.util.LinkedList;

public class EasyEyeChooseViewControl {
	
	Context context;
	View toggleView;
	ImageView icon;
	CheckBox checkBox;
	ProgressBar progressBar;
	Button button;
	boolean useSkinDrawable;
	/**
	 * The last known on/off state; it decides which extras a toggle click sends to the service.
	 */
	boolean protectOn;
	boolean needOpenSuspension;
	/**
	 * Set by the first start or close broadcast. Until then, clicking the toggle with the app
	 * installed does nothing.
	 */
	boolean hasReceivedState;
	/**
	 * Ids of PRISAPI tasks started here. The bundle callbacks only chain a new task or install
	 * when they can remove a matching id from this list.
	 */
	private LinkedList<Integer> pendingTasks = new LinkedList<Integer>();
	EasyEyeCloseReceive closeReceiver;
	EasyEyeUninstallReceive uninstallReceiver;
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == toggleView){
				// Without the app installed, the row behaves like the download button.
				if(!isAppInstalled()){
					handleToggleClick();
				}else if(hasReceivedState){
					// On MIUI the first click shows a settings dialog instead of toggling. The
					// pref is cleared first so the dialog is shown once.
					if(isAppInstalled() && AndroidUtil.isMiui() && PrefConfig.isFirstShowMiuiEasyEyePrompt()){
						PrefConfig.setFirstShowMiuiEasyEyePrompt(false);
						showMiuiDialog();
					}else{
						MAStatistic.logEvent("f1-18", new String[]{BookModel.getInstance().getBookId(), protectOn ? "off" : "on"});
						// When on, the service is started with update=false; when off, with
						// update=true and external=true.
						if(protectOn){
							try {
								Intent intent = new Intent();
								intent.setPackage("com.netease.protecteyes");
								intent.setAction("android.com.netease.protecteyes.action.service");
								intent.putExtra("update", false);
								context.startService(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							try {
								Intent intent = new Intent();
								intent.setPackage("com.netease.protecteyes");
								intent.setAction("android.com.netease.protecteyes.action.service");
								intent.putExtra("update", true);
								intent.putExtra("external", true);
								// startService returns null when no matching service is found, so
								// the app's main activity is opened with the same extras instead.
								if(context.startService(intent) == null){
									intent.setComponent(new ComponentName("com.netease.protecteyes", "com.netease.protecteyes.MainActivity"));
									context.startActivity(intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}else if(v == button){
				handleToggleClick();
			}
		}
	};
	
	private PRISCallback callback = new PRISCallback() {
		
		@Override
		public void onTextSorted(int taskId, int totalCount, String destDir) {
			// Either of these results ends the download attempt: the id is dropped and the
			// download button is shown again.
			pendingTasks.remove(Integer.valueOf(taskId));
			showNotInstalledState();
		}
		
		@Override
		public void onObjectCountExpired(int taskId, int type, Object info) {
			pendingTasks.remove(Integer.valueOf(taskId));
			showNotInstalledState();
		}
		
		@Override
		public void onBundleReceived(int taskId, Bundle bundle) {
			// A bundle for one of our tasks is passed to a new bundle task. Its id replaces the
			// old one so that onBundleLoaded can match it.
			if(pendingTasks.remove(Integer.valueOf(taskId)) && bundle != null){
				int newTaskId = PRISAPI.getInstance().startBundleTask(
						"easyeye", bundle, false);
				pendingTasks.add(newTaskId);
			}
		}
		
		@Override
		public void onBundleLoaded(int taskId, Bundle bundle) {
			// Only a loaded bundle that is still awaited triggers the install prompt; the row
			// returns to the download button in every case.
			if(pendingTasks.remove(Integer.valueOf(taskId))){
				installApk();
			}
			showNotInstalledState();
		}
	};
	public EasyEyeChooseViewControl(Context context, View toggleView, ImageView icon,
			CheckBox checkBox,ProgressBar progressBar, Button button, boolean useSkinDrawable) {
		super();
		this.context = context;
		this.toggleView = toggleView;
		this.icon = icon;
		this.checkBox = checkBox;
		this.progressBar = progressBar;
		this.button = button;
		this.useSkinDrawable = useSkinDrawable;
		init();
	}
	
	private void init(){
		// Each registration made here is undone by release.
		PRISAPI.getInstance().addCallback(callback);
		toggleView.setOnClickListener(clickListener);
		button.setOnClickListener(clickListener);
		
		closeReceiver = new EasyEyeCloseReceive();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.com.netease.protecteyes.action.send.start");
		intentFilter.addAction("android.com.netease.protecteyes.action.send.close");
		// Start and close broadcasts feed the app's protection state into protectOn.
		context.registerReceiver(closeReceiver, intentFilter);
		
		uninstallReceiver = new EasyEyeUninstallReceive();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_REMOVED");
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		// Package added and removed broadcasts carry a package: URI, so they match only with this
		// data scheme.
		filter.addDataScheme("package");
		context.registerReceiver(uninstallReceiver, filter);
		
		if(isAppInstalled()){
			showInstalledState();
			try {
				// Asks the installed app's service for its state; toggle clicks are ignored until
				// a start or close broadcast arrives.
				Intent intent = new Intent("android.com.netease.protecteyes.action.getstate");
				intent.setPackage("com.netease.protecteyes");
				context.startService(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			showNotInstalledState();
			setProtectOn(false);
		}
	}
	
	public void release(){
		PRISAPI.getInstance().removeCallback(callback);
		toggleView.setOnClickListener(null);
		button.setOnClickListener(null);
		toggleView = null;
		icon = null;
		checkBox = null;
		progressBar = null;
		button = null;
		// The receivers must be unregistered through context before context is set to null below.
		context.unregisterReceiver(closeReceiver);
		context.unregisterReceiver(uninstallReceiver);
		closeReceiver = null;
		context = null;
		// Stops each task still pending so that downloads do not continue after the view is gone.
		int n = pendingTasks.size();
		for(int i = 0; i < n; ++i){
			PRISAPI.getInstance().stopTask(pendingTasks.get(i));
		}
	}
	
	private void showInstalledState(){
		if(icon != null){
			icon.setVisibility(View.VISIBLE);
			if(useSkinDrawable){
				icon.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.book_text_checkbox_normal));
			}else{
				icon.setImageResource(R.drawable.book_text_checkbox_normal_black);
			}
		}
		if(checkBox != null)
			checkBox.setVisibility(View.VISIBLE);
		// progressBar, button and toggleView are used without null checks, so these state methods
		// assume release has not run.
		progressBar.setVisibility(View.GONE);
		button.setVisibility(View.GONE);
		toggleView.setClickable(true);
	}
	
	private void showDownloadingState(){
		if(icon != null)
			icon.setVisibility(View.GONE);
		if(checkBox != null)
			checkBox.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		button.setVisibility(View.GONE);
		// The toggle cannot be clicked while downloading, and the button is hidden, so a second
		// download cannot be queued.
		toggleView.setClickable(false);
	}
	
	private void showNotInstalledState(){
		if(icon != null)
			icon.setVisibility(View.GONE);
		if(checkBox != null)
			checkBox.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		button.setVisibility(View.VISIBLE);
		toggleView.setClickable(true);
	}
	
	private void handleToggleClick(){
		// A cached APK goes straight to the installer. Otherwise a download needs a network
		// connection and switches the row to the progress state.
		if(isApkDownloaded()){
			//弹出安装界面
			installApk();
		}else{
			if(!PhoneUtil.isNetConnected(context)){
				ToastUtils.showToast(context, R.string.easyeye_installation_need_net_connect);
				return;
			}
			//开始下载Apk
			startDownload();
			//显示下载中状态
			showDownloadingState();
		}
	}
	
	private void startDownload(){
		String path = CacheManagerEx.getApkDownloadPath("easyeye");
		File file = new File(path);
		if(!file.exists()){
			// The id is tracked so that PRISCallback results can be matched to this request.
			int taskId = PRISAPI.getInstance().submitFinishRequest();
			pendingTasks.add(taskId);
		}
	}
	
	private void installApk(){
		String path = CacheManagerEx.getApkDownloadPath("easyeye");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if(Build.VERSION.SDK_INT >= 24) {
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(FileProvider.getUriForFile(context,"fileProvider_authorities",new File(path)),"application/vnd.android.package-archive");
		}else {
			intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		}
		// Both branches set FLAG_ACTIVITY_NEW_TASK, which is needed when an activity is started
		// from a non-activity context.
		ContextUtil.getContext().startActivity(intent);
	}
	
	private boolean isAppInstalled(){
		return PrisAppLike.Instance().checkAppInstall("com.netease.protecteyes");
	}
	
	private void setProtectOn(boolean on){
		// Copies the state to the icon (the skin drawable or the black one) and to the checkbox;
		// either of them may be absent.
		protectOn = on;
		if(icon != null){
			if(useSkinDrawable){
				if(on){
					icon.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.book_text_checkbox_select));
				}else{
					icon.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.book_text_checkbox_normal));
				}
			}else{
				if(on){
					icon.setImageResource(R.drawable.book_text_checkbox_select_black);
				}else{
					icon.setImageResource(R.drawable.book_text_checkbox_normal_black);
				}
			}
		}
		if(checkBox != null)
			checkBox.setChecked(on);
	}
	
	public boolean isProtectOn(){
		return protectOn;
	}
	
	private boolean isApkDownloaded(){
		String path = CacheManagerEx.getApkDownloadPath("easyeye");
		return new File(path).exists();
	}
	
	class EasyEyeCloseReceive extends BroadcastReceiver{
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				String action = intent.getAction();
				// A broadcast without an action is ignored and does not count as a received state.
				if(TextUtils.isEmpty(action)){
					return;
				}
				// Any other action would still set hasReceivedState, but the filter only lets
				// start and close through.
				hasReceivedState = true;
				if(action.equals("android.com.netease.protecteyes.action.send.start")){
					setProtectOn(true);
				}else if(action.equals("android.com.netease.protecteyes.action.send.close")){
					setProtectOn(false);
				}
			}
		}
	}
	
	class EasyEyeUninstallReceive extends BroadcastReceiver{
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {
				String action = intent.getAction();
				if (!TextUtils.isEmpty(action)) {
					if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
						String schemeSpecificPart = intent.getDataString();
						// getDataString gives package: followed by the package name, so changes to
						// other packages are ignored.
						if (schemeSpecificPart.equals("package:"
								+ "com.netease.protecteyes")) {
							showNotInstalledState();
							setProtectOn(false);
						}
					} else if (action.equals("android.intent.action.PACKAGE_ADDED")) {
						String schemeSpecificPart = intent.getDataString();
						if (schemeSpecificPart.equals("package:"
								+ "com.netease.protecteyes")) {
							showInstalledState();
						}
					}
				}
			}
		}
	}
	
	private void showMiuiDialog(){
		int messageId;
		int positiveNameId;
		// With API 19 or later and a non-empty MIUI version property, the dialog offers the app's
		// settings page; otherwise it offers a help page in the in-app browser.
		if(Build.VERSION.SDK_INT >= 19 && !TextUtils.isEmpty(Util.getSystemProperty("ro.miui.ui.version.name"))){
			needOpenSuspension = true;
			messageId = R.string.miui_system_use_easyeye_need_open_suspension_window;
			positiveNameId = R.string.set_immediately;
		}else{
			needOpenSuspension = false;
			messageId = R.string.miui_system_use_easyeye_need_set;
			positiveNameId = R.string.look_immediately;
		}
		CustomAlertDialog.showMessage(context, -1, R.string.main_shortcut_title,
				messageId, positiveNameId, R.string.cancel,
				new CustomAlertDialog.DialogListener() {
					
					@Override
					public void onResult(int button, int requestCode, boolean check) {
						if(button == DialogInterface.BUTTON_POSITIVE){
							// needOpenSuspension is a field read when the button is pressed, so it
							// holds the branch chosen when this dialog was built.
							if(needOpenSuspension){
								Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
								intent.setData(Uri.fromParts("package", "com.netease.protecteyes", null));
								context.startActivity(intent);
							}else{
								BrowserActivity.startBrowser(context, "http://reader.example/special/easyeye_miui.html", 0, 40);
							}
						}
					}
				});
	}
	
}
