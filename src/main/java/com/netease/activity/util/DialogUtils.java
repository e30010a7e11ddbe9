/*
 * Maps numeric error codes to user feedback and shows app-level alert dialogs. showErrorDialog and
 * showErrorDialogWithMessage pass -1 as the bottom offset to showErrorDialogForCode. That method
 * switches on the code and shows either a toast through ToastUtils or a CustomAlertDialog, whose
 * listener may log out and open a login screen. The remaining methods build standalone dialogs for
 * the background network-flow warning and for plugin update or disable prompts. Each of these acts
 * only when its listener reports the button type it checks for.
 */
package com.netease.activity.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.config.PrefConfig;
import com.netease.pris.R;
import com.netease.pris.activity.LoginActivity;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.MBlogBindActivity;
import com.netease.pris.activity.PRISActivityReport;
import com.netease.pris.activity.PRISActivityUpdate;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.activity.dialog.CustomAlertDialog.DialogListener;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.task.MainGridUtil;
import com.netease.pris.util.AndroidUtil;
import com.netease.service.pris.PRISService;
import com.netease.social.activity.PhoneLoginActivity;
import com.netease.update.CheckVersionService;

public class DialogUtils {

	public static void showErrorDialog(Context context, int tipType){
		showErrorDialogForCode(context, tipType, null, -1);
	}
	
	public static void showErrorDialogWithMessage(Context context, int tipType, String message){
		showErrorDialogForCode(context, tipType, message, -1);
	}

	/**
	 * Codes that match no case go to the default branch. msg is read only by the 501/502, 907/908
	 * and default branches. offsetFromBottom only affects the toast branches, not the dialog ones.
	 */
	public static void showErrorDialogForCode(final Context context, int tipType, String msg, int offsetFromBottom){
		switch (tipType) {
		case 403:
			CustomAlertDialog.showMessage(context, -1,
					R.string.main_shortcut_title,
					R.string.msg_error,
					R.string.bt_ok,
					-1, new DialogListener() {				
						@Override
						public void onResult(int type, int which, boolean checked) {
							// Nothing happens when the dialog was shown from LoginActivity, or for
							// any result type other than -1; in those cases the session is not
							// logged out.
							if(type == -1 && !(context instanceof LoginActivity)){
								// send the user back to the login page matching the account type
								int loginType = PRISService.getInstance().getLoginType();
								// The login type is captured before logout() is called, and the
								// switch routes on that captured value. Codes 2 and 3 open the
								// binding screen with the swapped values 3 and 2, and 5 and 40
								// share the collection login. Any other value leaves the user
								// logged out with no screen opened.
								PRISService.getInstance().logout();
								switch (loginType) {
								case 2:
									MBlogBindActivity.startBindingChecked(context, 3, true);
									break;
								case 3:
									MBlogBindActivity.startBindingChecked(context, 2, true);
									break;
								case 0:
									LoginActivity.start(context, 0);
									break;
								case 1:
									PhoneLoginActivity.start(context);
									break;
								case 5:
									LoginCollectionActivity.start(context, 0);
									break;
								case 40:
									LoginCollectionActivity.start(context, 0);
									break;
								default:
									break;
								}
							}
						}
					});
			
			break;
		case 10012:
			// The same code gives a different toast depending on whether the caller is
			// LoginActivity.
			if (context instanceof LoginActivity) {
				ToastUtils.showToastWithBottomOffset(context, R.string.error_ui_without_net, true, offsetFromBottom);
			} else {
				ToastUtils.showToastWithBottomOffset(context, R.string.error_ui_data_format, true, offsetFromBottom);
			}
			break;
		case 10002:
		case 10009:
			ToastUtils.showToastWithBottomOffset(context, R.string.error_ui_without_net, true, offsetFromBottom);
			break;
			
		case 10001:
			ToastUtils.showToastWithBottomOffset(context, R.string.error_ui_without_url, true, offsetFromBottom);
			break;
			
		case 10003://超时
			ToastUtils.showToastWithBottomOffset(context, R.string.error_ui_timeout_net, true, offsetFromBottom);
			break;
			
		case 90000:
		    
		    CustomAlertDialog.showMessage(context, -1,
                    R.string.main_shortcut_title,
                    R.string.error_msg_warring,
                    R.string.menu_refresh,
                    -1, new DialogListener() {
                        
                        @Override
                        public void onResult(int type, int which, boolean checked) {
                            if (type == -1) {
                                // Only type -1 starts the version check, passing true; closing the
                                // dialog any other way does nothing.
                                CheckVersionService.start(context, true);
                            }
                        }
                    });
		    break;
		    
        case 2:
            ToastUtils.showToastWithBottomOffset(context, R.string.user_not_exist, true, offsetFromBottom);
            break;
		   
		case 501:
		case 502://微博鉴权过期
		    // A non-empty caller message takes priority; an empty or null msg falls back to the
		    // weibo_token_expired string.
		    if (!TextUtils.isEmpty(msg)) {
		        ToastUtils.showTextWithBottomOffset(context, msg, true, offsetFromBottom);
		    } else {
		        ToastUtils.showToastWithBottomOffset(context, R.string.weibo_token_expired, true, offsetFromBottom);
		    }
            break;	
		case -100:
			CustomAlertDialog.showMessage(context, -1,R.string.main_shortcut_title,
					R.string.login_name_invalid_msg, R.string.bt_ok,
					-1, new DialogListener() {

						@Override
						public void onResult(int type, int which, boolean checked) {
							// Unlike the 403 branch, this always routes to LoginActivity with 0
							// whatever the login type was, and it is skipped when already on
							// LoginActivity.
							if (type == -1
									&& !(context instanceof LoginActivity)) {
								PRISService.getInstance().logout();
								LoginActivity.start(context, 0);

							}
						}
					});
			break;

		case 907:
		case 908:
			// msg is passed straight as the dialog text with no fallback string, and no listener
			// is attached, so pressing ok starts no further action here.
			CustomAlertDialog.showMessage(context, -1,R.string.main_shortcut_title,
                    msg, R.string.bt_ok,
                    -1, null);
            break;
		default:
			// Example: tipType 12345 with msg null shows request_unknown_error_text, while the
			// same code with msg "x" shows "x" as plain text.
			if (!TextUtils.isEmpty(msg)) {
			    ToastUtils.showTextWithBottomOffset(context, msg, true, offsetFromBottom);
			} else {
			    ToastUtils.showToastWithBottomOffset(context, R.string.request_unknown_error_text, true, offsetFromBottom);
			}
			break;
		}
	}
	
	public static void doNothing(){
	    //doNothing
	}
	
	
   /**
    * Takes no caller context and builds the dialog from PrisAppLike.getApp(); any exception while
    * creating or showing it is caught.
    */
   public static void showNetworkFlowDialog() {
        Context context = PrisAppLike.getApp();
        int positiveTextId = R.string.background_network_flow_dialog_positive_btn_text;
        int negativeTextId = R.string.background_network_flow_dialog_negetive_btn_text;
        int messageId = R.string.background_network_flow_alter_tip;
        try {
            // On MIUI the message and positive label are replaced with MIUI-specific strings, and
            // -1 is passed instead of a negative label id.
            if(AndroidUtil.isMiui()){
                messageId = R.string.mi_os_network_flow_tip_text;
                positiveTextId = R.string.mi_os_network_flow_dialog_positive_text;
                negativeTextId = -1;
            }
            Dialog dialog =    CustomAlertDialog.createDialog(context,
                        30,
                        R.string.main_shortcut_title,
                        messageId,
                        R.string.whether_will_alter_again_text,
                        positiveTextId,
                        negativeTextId, 
                        new DialogListener() {    
                            @Override
                            public void onResult(int type, int which, boolean checked) {
                                // The checkbox state is saved for every result type before the
                                // button type is examined.
                                PrefConfig.setNetworkFlowTipShown(checked);
                                if (type == -1) {
                                    // positive button: nothing to do
                                } else if (type == -2) {
                                    // Type -2 cancels the tasks queued through MainGridUtil.
                                    MainGridUtil.cancelPendingTasks();
                                }
                            }
                        });
            // The window type is changed to TYPE_SYSTEM_ALERT before show(), because layout params
            // must be set before the window is added.
            android.view.WindowManager.LayoutParams attributes =    dialog.getWindow().getAttributes();
            attributes.type =       android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            dialog.getWindow().setAttributes(attributes);
            dialog.show();
        } catch (Exception ex) {
            
        }
        
    }
	 
	//show plugin updating dialog
    public static void showPluginUpdateDialog(final Context context, final String packagePath, final int type) {
        CustomAlertDialog.showMessage(context, 
                -1, R.string.main_shortcut_title, 
                R.string.plugin_for_app_update_msg,
                R.string.plugin_for_app_update, R.string.cancel,  new DialogListener() {

                    @Override
                    public void onResult(int buttonType, int which, boolean checked) {
                        if(buttonType == -1) {
                            // packagePath and type are the method arguments captured by the
                            // listener; the listener's own parameter is named buttonType, so it
                            // does not hide them.
                            PRISActivityUpdate.startUpdateActivity(context, packagePath, type);
                        }
                    }
                    
                });
    }
    
  //show plugin disabled dialog
    public static void showPluginDisabledDialog(final Context context, String packagePath, int type) {
        CustomAlertDialog.showMessage(context, 
                -1, R.string.main_shortcut_title, 
                R.string.plugin_for_app_disable_msg,
                R.string.plugin_for_app_disable, R.string.cancel,  new DialogListener() {

                    @Override
                    public void onResult(int type, int which, boolean checked) {
                        // Here the listener parameter type hides the method argument of the same
                        // name, so this tests the button result. On -1 it opens
                        // PRISActivityReport.
                        if(type == -1) {
                            Intent intent = new Intent(context, PRISActivityReport.class);
                            context.startActivity(intent);
                        }
                    }
                    
                });
    }
}
