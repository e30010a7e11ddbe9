/*
 * Shows a one-time prompt, ten minutes after startCheck, inviting the user to install the
 * companion app from an APK already in the cache. checkRunnable inflates the ViewStub only when
 * the prompt has not yet been shown, the network is up, the APK exists and the app is not
 * installed. The click listener launches the installer or hides the prompt, and release drops the
 * listeners and references.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.netease.activity.util.ToastUtils;
import com.netease.config.PrefConfig;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.R;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.util.PhoneUtil;
import com.netease.service.pris.PRISService;

import java.io.File;

public class EasyEyePromptViewControl {
	View promptView;
	ViewStub viewStub;
	Button startButton;
	View closeView;
	Context context;
	Handler handler;
	
	public EasyEyePromptViewControl(Context context, Handler handler, ViewStub viewStub) {
		super();
		this.context = context;
		this.handler = handler;
		this.viewStub = viewStub;
	}

	/**
	 * 延迟10 minutes后执行的检测.
	 */
    Runnable checkRunnable = new Runnable() {
		public void run() {
			// All four conditions must hold. If any fails nothing changes, not even the first-show
			// pref, and the check does not reschedule itself.
			if (PrefConfig.isFirstShowEasyEyePrompt() 				// 检测是否符合安装 护眼 的条件  
					&& PhoneUtil.isNetConnected(context)   // 检测网络
					&& isApkDownloaded() 		// 检测是否存在 安装包 
					&& !isAppInstalled()	    // 检测护眼是否已经安装
					) {

				PRISService.getInstance().sendPrisStaticFlag(true);
				
				PrefConfig.setFirstShowEasyEyePrompt(false);	//不再提示护眼

				// A ViewStub can be inflated only once; clearing the pref beforehand makes any
				// later run of this runnable skip it.
				promptView = viewStub.inflate();
				TextView promptTextView = (TextView) promptView.findViewById(R.id.textView_prompt);
				promptTextView.setText(PrefConfig.getEasyEyeTip()); 
				startButton = (Button) promptView.findViewById(R.id.btn_immediately_start);
				startButton.setOnClickListener(clickListener);
				closeView = promptView.findViewById(R.id.linearLayout_easyeye_close);
				closeView.setOnClickListener(clickListener);

			}
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_immediately_start:
				// The APK is checked again at click time; if it is missing, a toast is shown
				// instead of the installer.
				if (isApkDownloaded()) {
					PRISService.getInstance().sendPrisStaticFlagAlt(true);
					String path = CacheManagerEx.getApkDownloadPath("easyeye");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// API 24 and later need a FileProvider content URI with read permission; older
					// versions pass the file path directly.
					if(Build.VERSION.SDK_INT >= 24) {
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.setDataAndType(FileProvider.getUriForFile(context,"fileProvider_authorities",new File(path)),"application/vnd.android.package-archive");
					}else {
						intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					}
					try {
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					ToastUtils.showToast(context, R.string.easyeye_apk_is_not_exist);
				}

				break;

			case R.id.linearLayout_easyeye_close:
				PRISService.getInstance().sendPrisStaticFlagEnd(true);
				promptView.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};
	
	
	
	public void startCheck(){
		
		if (handler != null) {
			// 600000 ms is ten minutes. The handler must be non-null, so calling this after
			// release does nothing.
			handler.postDelayed(checkRunnable, 600000L);
		}
		
	}
	
	public void release(){

		// The buttons exist only if the prompt was inflated, which a non-null promptView shows.
		if (promptView != null) {
			startButton.setOnClickListener(null);
			startButton = null;

			closeView.setOnClickListener(null);
			closeView = null;
			promptView = null;
		}

		handler = null;
		viewStub = null;
		context = null;
	}

	/** 检测是否存在 安装包 */
	private boolean isApkDownloaded() {
		String filePath = CacheManagerEx.getApkDownloadPath("easyeye");
		File file = new File(filePath);
		return file.exists();
	}
	
	/** 检测护眼是否已经安装 */
	private boolean isAppInstalled() {
		return PrisAppLike.Instance().checkAppInstall("com.netease.protecteyes");
	}

}
