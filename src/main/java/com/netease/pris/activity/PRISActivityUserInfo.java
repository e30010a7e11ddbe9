/*
 * Shows one user's profile (name, gender, avatar, labels and introduction) on a screen opened by
 * user name, in an editable or a read-only mode. onCreate registers userInfoObserver with PRISAPI
 * before initViews requests the profile, and each non-null profile that arrives clears the label
 * and introduction views and is bound again. In editable mode an edit button and menu open the
 * modify screen for a result, whose returned bitmap and profile replace what is shown; the menu
 * also offers logout behind a confirmation dialog. The avatar shows avatarBitmap or a placeholder
 * first and is replaced when its image load answers.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.framework.ActivityEx;
import com.netease.image.ImageManager;
import com.netease.sdk.account.AppSettings;
import com.netease.lib.user.GenderConverter;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.PRISAPI;
import com.netease.pris.activity.view.PRISActivityTitleTextView;
import com.netease.pris.activity.view.PRISActivityUserIcon;
import com.netease.pris.atom.userinfo.UserInfo;
import com.netease.activity.util.ToastUtils;

/**
 * get personal info from server ,include avatar label and introductions
 * 
 */
public class PRISActivityUserInfo extends ActivityEx {

    private static final String TAG = "PRISActivityUserInfo";
    /**
     * extra parameter of mode
     */
    private static final String EXTRA_MODE = "mode";
    /**
     * default mode can modify personal info
     */
    private static final int MODE_DEFAULT = 1;

    /**
     * read only mode,can not modify personal info
     */
    private static final int MODE_READONLY = 2;

    /**
     * title id
     */
    private static final int ITEM_EDIT = 1;

    private static final int ITEM_LOGOUT = 2;
    /**
     * username
     */
    private String userName;
    /**
     * personal info view
     */
    PRISActivityUserIcon userIconView;
    /**
     * personal introduction view
     */
    private PRISActivityTitleTextView introView;
    /**
     * personal labels view
     */
    private PRISActivityTitleTextView labelsView;

    /**
     * Last bound profile; handed to the modify screen.
     */
    private UserInfo userInfo;

    /**
     * displayed mode
     */
    private int mode = MODE_DEFAULT;

    /**
     * Request code for the modify screen; onActivityResult routes its result to
     * handleAvatarResult.
     */
    static final int REQUEST_EDIT_AVATAR = 1;
    
    /**
     * Bitmap returned by the modify screen; shown instead of the placeholder on later binds,
     * passed back to the modify screen, and recycled in onDestroy.
     */
    Bitmap avatarBitmap;
    
    PRISCallback userInfoObserver = new UserInfoObserver(this);
    
	/**
	 * build an intent to start PRISActivityUserInfo activity
	 * 
	 * @param activity
	 * @param userName
	 */
	public static void startUserInfo(Context activity, String userName) {
	    // An empty name only shows a toast and no screen starts.
	    if (TextUtils.isEmpty(userName)) {
	        ToastUtils.showToast(activity, R.string.username_is_invalid_text);
	    } else {
	        Intent intent = new Intent(activity, PRISActivityUserInfo.class);
	        intent.putExtra("extra_userinfo_name", userName);
	        intent.putExtra(EXTRA_MODE, MODE_DEFAULT);
	        activity.startActivity(intent);
	    }
	}

	/**
	 * build an intent to start PRISActivityUserInfo activity in read only mode
	 * 
	 * @param activity
	 * @param userName
	 */
	public static void startUserInfoEdit(Context activity, String userName) {
	    if (TextUtils.isEmpty(userName)) {
	        ToastUtils.showToast(activity, R.string.username_is_invalid_text);
	    } else {
	        Intent intent = new Intent(activity, PRISActivityUserInfo.class);
	        intent.putExtra("extra_userinfo_name", userName);
	        intent.putExtra(EXTRA_MODE, MODE_READONLY);
	        activity.startActivity(intent);
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_userinfo);
		// Registered before initViews sends the request, and removed in onDestroy.
		PRISAPI.getInstance().addCallback(userInfoObserver);
		if (getIntent() != null) {
            // A missing extra falls back to MODE_DEFAULT, the editable mode.
            mode = getIntent().getIntExtra(EXTRA_MODE, MODE_DEFAULT);
        }
		initViews();
	}

	private void initViews() {
		setTitle(R.string.userinfo_activity_title_text);
        // Read-only hides the header button; otherwise it becomes the edit button.
        if (mode == MODE_READONLY) {
            setHeadButtonVisibility(View.GONE);
        } else {
            setHeadButtonImage(R.drawable.tab_edit);
            findViewById(R.id.head_button).setOnClickListener(new EditButtonClickListener(this));
        }

        userName = getIntent().getStringExtra(
				"extra_userinfo_name");
		
        refreshUserInfo(userName);
		userIconView = (PRISActivityUserIcon) findViewById(R.id.ui_userinfo_icon);
		introView = (PRISActivityTitleTextView) findViewById(R.id.ui_userinfo_intro);
		introView.setTitle(R.string.user_info_activity_introduction_label_text);
		labelsView = (PRISActivityTitleTextView) findViewById(R.id.ui_userinfo_lables);
		labelsView.setTitle(R.string.user_info_activity_personal_label_text);
	}

	private void refreshUserInfo(String userName) {
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.showToast(this, R.string.username_is_empty_text);
        } else {
            // Nothing is shown from this request until a loaded profile reaches bindUserInfo
            // through the observer.
            PRISAPI.getInstance().submitImageRequest(userName);
        }
	}

	/**
	 * Labels and introduction are appended, so callers empty them with refreshTitleViews first.
	 * Name and avatar are replaced on each bind, gender only when the profile has one; a null
	 * profile changes nothing.
	 */
	private void bindUserInfo(UserInfo info) {

		if (info == null) {
			return;
		}
		
		userInfo = info;

		String name = info.getName();
		if (!TextUtils.isEmpty(name)) {
			userIconView.setName(name);
		}  else {
			userIconView.setName("");
		}
		
		if (info.hasGender()) {
			userIconView.setGender(GenderConverter.toDisplayGender(
					PRISActivityUserInfo.this, info.getGender()));
		}
		
		if (info.hasAvatar()) {
			String avatar = info.getAvatarUrl();
			// The edited bitmap is preferred over the placeholder while the image load is pending.
			if (this.avatarBitmap != null) {
			    userIconView.setIcon(this.avatarBitmap);
			} else {
			    userIconView.setIcon(BitmapFactory.decodeResource(getResources(),
			            R.drawable.source_icon_nopic));
			}
			
			StringBuilder builder = new StringBuilder();
			// Requested at 48 by 48; the builder goes with the request and AvatarLoadCallback
			// empties it when it answers.
			ImageManager.getInstance().loadImage(builder,
					1, avatar,
					new AvatarLoadCallback(this, builder), 48,
					48, 1);
		}

		if (info.hasLabels()) {
			String[] labels = info.getLabels();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Each label gets its own inflated grey text view, in array order.
			if (labels != null) {
				for (int i = 0; i < labels.length; i++) {
					TextView textView = (TextView) getLayoutInflater()
							.inflate(R.layout.ui_common_userinfo_text, null);
					textView.setText(labels[i]);
					textView.setTextColor(Color.rgb(102, 102, 102));
					textView.setLayoutParams(params);
					labelsView.addContent(textView);
				}
			}
		}
		if (info.hasIntroduction()) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView textView = (TextView) getLayoutInflater().inflate(
					R.layout.ui_common_userinfo_text, null);
			textView.setText(info.getIntroduction());
			textView.setLayoutParams(params);
			textView.setTextColor(Color.rgb(102, 102, 102));
			introView.addContent(textView);
		}
	}


	@Override
	protected void onDestroy() {
	    // The returned avatar is recycled here, and the observer removed so later profile answers
	    // no longer reach this screen.
	    if (avatarBitmap != null) {
	        avatarBitmap.recycle();
	        avatarBitmap = null;
	    }
		
	    PRISAPI.getInstance().removeCallback(userInfoObserver);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Read-only mode adds no items.
		if (mode == MODE_READONLY)
			return super.onCreateOptionsMenu(menu);

		menu.add(0, ITEM_EDIT, 0, R.string.menu_edit_text).setIcon(
				R.drawable.ic_menu_edit);
		menu.add(0, ITEM_LOGOUT, 0, R.string.menu_logout_text).setIcon(
				R.drawable.ic_menu_logout);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True for the two own items; anything else is left to the superclass.
		boolean handed = true;
		switch (item.getItemId()) {
		case ITEM_EDIT:
			openModifyPage();
			break;
		case ITEM_LOGOUT:
			showLogoutDialog();
			break;
		default:
			handed = super.onOptionsItemSelected(item);
		}
		return handed;
	}

	final void openModifyPage() {
		// Started for a result under REQUEST_EDIT_AVATAR with the current profile and edited
		// avatar.
		PRISActivityUserInfoModify.start(this, REQUEST_EDIT_AVATAR, userInfo, avatarBitmap);
	}
	
	private void handleAvatarResult(int resultCode, Intent data) {
	    if (resultCode == Activity.RESULT_OK) {
	        if (data != null) {
	            // With data, the returned bitmap and profile are shown at once without a new
	            // request; without data the profile is fetched again, and a result other than OK
	            // changes nothing.
	            avatarBitmap = (Bitmap)data.getParcelableExtra("data"); 
	            UserInfo userInfo = (UserInfo)data.getParcelableExtra("extra_userinfo_value");
	            refreshTitleViews();
	            bindUserInfo(userInfo);
	        } else {
                PRISAPI.getInstance().submitImageRequest(userName);
	        }
	    }
	}
	
	/**
	 * show logout dialog
	 */
	private void showLogoutDialog() {
		// Id 1 is the logout dialog built in onCreateDialog.
		showDialog(1);
	}

	final void logout() {
		// Logs out, returns to the main screen and closes this one.
		AppSettings.getInstance().logout();
		PRISActivitySetting.returnToMainAfterLogout((Context) this);
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:
			return (new AlertDialog.Builder(this))
					.setIcon(R.drawable.ic_dialog_choose)
					.setTitle(R.string.user_logout_dialog_title_text)
					.setMessage(getString(R.string.user_logout_dialog_message_text, 
							AppSettings.getInstance().getUserName()))
					.setPositiveButton(R.string.common_positive_btn_text,
							new LogoutPositiveListener(this))
					.setNegativeButton(R.string.common_negative_btn_text,
							new LogoutNegativeListener(this)).create();
			
		}
		return super.onCreateDialog(id);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_EDIT_AVATAR:
            handleAvatarResult(resultCode, data);
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	final void refreshTitleViews() {
	    // Both views only append content, so they are emptied before every rebind.
	    introView.clearContent();
        labelsView.clearContent();
	}

    /**
     * The requested user info replaces what is shown.
     */
    static class UserInfoObserver extends PRISCallback {
        private final PRISActivityUserInfo activity;

        UserInfoObserver(PRISActivityUserInfo activity) {
            this.activity = activity;
        }

        @Override
        public void onUserInfoLoaded(int taskId, UserInfo info) {
            // A null profile keeps what is already shown.
            if (info != null) {
                activity.refreshTitleViews();
                activity.bindUserInfo(info);
            }
        }
    }

    static class EditButtonClickListener implements View.OnClickListener {
        private final PRISActivityUserInfo activity;

        EditButtonClickListener(PRISActivityUserInfo activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.openModifyPage();
        }
    }

    /**
     * The loaded avatar is shown once its request (keyed by the builder) answers.
     */
    static class AvatarLoadCallback extends ImageManager.IBitmapCbCancelable {
        private final PRISActivityUserInfo activity;
        private final StringBuilder builder;

        AvatarLoadCallback(PRISActivityUserInfo activity, StringBuilder builder) {
            this.activity = activity;
            this.builder = builder;
        }

        @Override
        public void onBitmapLoaded(String key, Bitmap bitmap) {
            // The bitmap is skipped once the screen is finishing; the builder is emptied either
            // way.
            if (bitmap != null && !activity.isFinishing()) {
                activity.userIconView.setIcon(bitmap);
            }
            builder.setLength(0);
        }
    }

    static class LogoutPositiveListener implements DialogInterface.OnClickListener {
        private final PRISActivityUserInfo activity;

        LogoutPositiveListener(PRISActivityUserInfo activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.logout();
        }
    }

    static class LogoutNegativeListener implements DialogInterface.OnClickListener {
        private final PRISActivityUserInfo activity;

        LogoutNegativeListener(PRISActivityUserInfo activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
