/*
 * Lets the user write a short post about an article or an icon image and send it to each bound
 * weibo account left checked. onCreate reads the action and extras set by startIconForward or
 * startCommentForward. initViews then builds the editor, the account list and the optional image
 * attachment. On send, submitForward fills pendingIds from the account table minus excludedIds,
 * shows a progress dialog and, where it can, asks TaskManager for a share link;
 * ForwardAccountObserver stores that link in extraText and starts sendNextForward. Each post's
 * ForwardSendCallback calls sendNextForward again, which takes one id per call, and when none is
 * left the handler closes the dialog and the screen.
 */
package com.netease.pris.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.framework.ActivityEx;
import com.netease.image.DisplayUtils;
import com.netease.image.ImageManager;
import com.netease.log.AppLog;
import com.netease.pris.AccountObserver;
import com.netease.pris.R;
import com.netease.pris.TaskManager;
import com.netease.pris.activity.view.AttachmentImageView;
import com.netease.pris.atom.ArticleType;
import com.netease.pris.database.MblogDatabase;
import com.netease.pris.provider.WeiboAccountTable;
import com.netease.pris.statistics.StatisticsUtils;
import com.netease.pris.util.ImageUtils;
import com.netease.sdk.weibo.douban.DoubanWeiboClient;
import com.netease.sdk.weibo.kaixin.KaixinWeiboClient;
import com.netease.sdk.weibo.main.MainWeiboClient;
import com.netease.sdk.weibo.oauth.OAuthCallback;
import com.netease.sdk.weibo.renren.RenrenWeiboClient;
import com.netease.sdk.weibo.sina.SinaWeiboClient;
import com.netease.sdk.weibo.sohu.SohuWeiboClient;
import com.netease.sdk.weibo.tencent.TencentWeiboClient;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Acts as its own text watcher for the input (counter and send-button state) and its own click
 * listener for the send, manage and cancel views.
 */
public class PRISActivityForward extends ActivityEx implements TextWatcher, View.OnClickListener{

	/**
	 * progress dialog id
	 */
	private static final int DIALOG_PROGRESS = 1;
	/**
	 * no account dialog id
	 */
	private static final int DIALOG_NO_ACCOUNT = 2;

	private static final String TAG = "PRISActivityForward";

	/**
	 * Longest text that keeps TEXT_STATE_OK: afterTextChanged measures the input against it, so
	 * 119 characters pass and 120 switch the counter to its error form.
	 */
	private static final int MAX_TEXT_LENGTH = 119;
	private static final int TEXT_STATE_OK = 0;
	private static final int TEXT_STATE_ERROR = 1;
	private static final int FORWARD_TYPE_COMMENT = 0;
	private static final int FORWARD_TYPE_ICON = 1;
	/**
	 * Handler codes. MSG_SEND_TIMEOUT is sent by sendNextForward when pendingIds is empty, which
	 * is after the last account has been handled.
	 */
	private static final int MSG_DISMISS_PROGRESS = 1;
	private static final int MSG_SEND_TIMEOUT = 2;
	
	/**
	 * FORWARD_TYPE_COMMENT or FORWARD_TYPE_ICON, fixed in onCreate from the intent action; it
	 * decides the comment box, where the attachment comes from and which share link is requested.
	 */
	private int forwardType;
	/**
	 * counter result
	 */
	private TextView counterView;
	/**
	 * weibo account list
	 */
	private ListView weiboListView;
	/**
	 * weibo account adapter
	 */
	private ForwardWeiboAdapter weiboAdapter;
	/**
	 * weibo text input
	 */
	private EditText inputEditText;
	/**
	 * comment check box
	 */
	private CheckBox commentCheckBox;
	/**
	 * cursor of account table
	 */
	private Cursor accountCursor;
	/**
	 * Prefilled input built from web_format_text and the title (an empty string when the title is
	 * null); submitForward compares the sent text with it to report whether the user edited it.
	 */
	private String defaultText; 
	private String articleTitle;
	/**
	 * Null hides the comment box; when non-empty and the box is checked, submitForward also posts
	 * the text as a comment to it.
	 */
	private String commentUrl;
	private String articleUrl;
	/**
	 * When non-empty, a comment forward reports one share through TaskManager for every account it
	 * posts to.
	 */
	private String sharingUrl;
	private String articleUid;
	String iconUrl;
	/**
	 * enter edit activity from
	 */
	private String fromSource;
	private TextView sendButton;
	private Button cancelButton;
	private int textState;
	/**
	 * Set once the settings screen was opened from here; it lets onResume close the screen if the
	 * user returns with no account bound, and stops the no-account dialog's dismissal from
	 * finishing.
	 */
	private boolean waitingForSettings = false;
	private TextView managerView;
	
	/**
	 * the article type
	 */
	private ArticleType subscribeSourceType = ArticleType.Normal;

	/**
	 * start forwarding an icon image
	 */
	public static void startIconForward(Context context, String title, String iconUrl, String from) {
		Intent intent = new Intent(context, PRISActivityForward.class);
		intent.setAction("action_icon_forward");
		intent.putExtra("extra_icon_title", title);
		intent.putExtra("extra_icon_url", iconUrl);
		intent.putExtra("extra_from", from);
		context.startActivity(intent);
	}

	/**
	 * start forwarding an article with its comment
	 */
	public static void startCommentForward(Context context, String articleTitle, String articleUid,
			String commentUrl, String sharingUrl, String articleUrl, String iconUrl, String from,
			ArticleType sourceType) {
		Intent intent = new Intent(context, PRISActivityForward.class);
		intent.setAction("action_comment_forward");
		intent.putExtra("extra_article_title", articleTitle);
		intent.putExtra("extra_article_uid", articleUid);
		intent.putExtra("extra_comment_url", commentUrl);
		intent.putExtra("extra_sharing_url", sharingUrl);
		intent.putExtra("extra_article_url", articleUrl);
		intent.putExtra("extra_icon_url", iconUrl);
		intent.putExtra("extra_from", from);
		// Passed by name so onCreate can rebuild it with ArticleType.valueOf.
		intent.putExtra("subscribe_source_type", sourceType.name());
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.ui_forward);
		String action = getIntent().getAction();
		// An empty or unknown action leaves nothing to forward, so the screen closes before
		// initViews runs and before the observer is added.
		if(TextUtils.isEmpty(action)){
			finish();
			return ;
		}else if (action.equals("action_comment_forward")) {
			forwardType = FORWARD_TYPE_COMMENT;
			Intent intent = getIntent();
			articleTitle = intent.getStringExtra("extra_article_title");
			articleUid = intent.getStringExtra("extra_article_uid");
			commentUrl = intent.getStringExtra("extra_comment_url");
			articleUrl = intent.getStringExtra("extra_article_url");
			sharingUrl = intent.getStringExtra("extra_sharing_url");
			defaultText = 	getString(R.string.web_format_text,
					articleTitle == null ? "" : articleTitle);
			iconUrl = intent.getStringExtra("extra_icon_url");
			fromSource = intent.getStringExtra("extra_from");
			subscribeSourceType = ArticleType
					.valueOf(intent
							.getStringExtra("subscribe_source_type"));
		} else if (action.equals("action_icon_forward")) {
			forwardType = FORWARD_TYPE_ICON;
			articleTitle = 	getIntent().getStringExtra("extra_icon_title");
			iconUrl = getIntent().getStringExtra("extra_icon_url");
			defaultText = 	getString(R.string.web_format_text,
					articleTitle == null ? "" : articleTitle);
			fromSource = getIntent().getStringExtra("extra_from");
		} else {
			finish();
			return ;
		}
		// Starts OK; afterTextChanged recomputes it on every edit, including the one caused by
		// setText in initViews.
		textState = TEXT_STATE_OK;
		initViews();
		// Receives share-link answers and task errors until onDestroy removes it.
		TaskManager.getInstance().addObserver(accountObserver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Acts only after the settings screen was opened; if the user came back with no account
		// bound, the screen is finishing and nothing else here runs.
		if (finishIfNoAccounts()) {
			return;
		}
		
		// Puts the cursor back at the start of the text each time the screen returns.
		if (inputEditText.length() > 0) {
			inputEditText.setSelection(0, 0);
		}
		// Needed because the afterTextChanged pass during initViews ran before accountCursor was
		// set and left the button disabled; accounts may also have changed in settings.
		updateSendButtonState();
	}

	private void initViews() {
		attachmentImage = (AttachmentImageView) findViewById(R.id.attachment);
		// The header's counter text view is reused as the send button.
		sendButton = (TextView)findViewById(R.id.head_text_num);
		sendButton.setBackgroundResource(R.drawable.tab_back_selector);
		int padding = DisplayUtils.dipToPx(this, 8.0f);
		((LinearLayout)findViewById(R.id.head_linear_button)).setPadding(0, 0, padding, 0);
		sendButton.setVisibility(View.VISIBLE);
		sendButton.setTextSize(14.0f);
		sendButton.setTextColor(Color.rgb(255, 255, 255));
		sendButton.setText(R.string.forward_activity_title_text);
        this.setTitle(R.string.forward_activity_title_text);
        this.setHeadButtonVisibility(View.GONE);
		counterView = (TextView) findViewById(R.id.text_num_counter);
		commentCheckBox = (CheckBox) findViewById(R.id.ui_forward_comment);
		// Unchecked as well as hidden, so submitForward never posts a comment for icon forwards or
		// when there is no comment URL.
		if (forwardType == FORWARD_TYPE_ICON || commentUrl == null) {
			commentCheckBox.setChecked(false);
			commentCheckBox.setVisibility(View.GONE);
		}
		// Icon forward: only an already cached file is used, decoded to a 56 dp square; with no
		// local path or a failed decode the attachment is left as the layout set it.
		if(forwardType == FORWARD_TYPE_ICON && iconUrl != null){
			imagePath = ImageManager.getInstance().getLocalPath(iconUrl);
			Bitmap bitmap = null;
			int width = DisplayUtils.dipToPx(this, 56.0f);
			int height = DisplayUtils.dipToPx(this, 56.0f);
			if (imagePath != null) {
				bitmap = ImageUtils.decodeBitmap(imagePath, width, height);
			}
			if (bitmap != null) {
				attachmentImage.setImageBitmap(bitmap);
				attachmentImage.setVisibility(View.VISIBLE);
			}
		}

		// Comment forward: the icon loads asynchronously and ForwardImageLoadCallback shows it and
		// records its path. imageBuilder goes with the request and is emptied in onDestroy; an
		// empty iconUrl requests nothing.
		if (forwardType == FORWARD_TYPE_COMMENT && iconUrl != null) {
			imageBuilder = new StringBuilder();
			if(!TextUtils.isEmpty(iconUrl)){
				ImageManager.getInstance().loadImage(imageBuilder, 0, iconUrl,
						new ForwardImageLoadCallback(this), 4, 0);
			}
		}
		weiboListView = (ListView) findViewById(R.id.ui_forward_weibo);
		weiboListView.setDividerHeight(1);
		weiboListView.setDivider(getResources().getDrawable(R.drawable.line1));
		inputEditText = (EditText) findViewById(R.id.ui_forward_input);
		inputEditText.addTextChangedListener(this);
		// setText fires afterTextChanged while accountCursor is still null, so that first pass
		// counts as having no account and disables send; onResume sets the real state.
		inputEditText.setText(defaultText);
		inputEditText.setSelected(true);
		inputEditText.setSelection(0);
		cancelButton = (Button) findViewById(R.id.ui_forward_cancel);
		cancelButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		// Managed cursor shared by the adapter and the send-button checks; finishIfNoAccounts
		// requeries it after settings.
		accountCursor = MblogDatabase.queryAccounts(this);
		startManagingCursor(accountCursor);
		managerView = (TextView)findViewById(R.id.ui_forward_weibo_manager);
		managerView.setOnClickListener(this);
		weiboAdapter = new ForwardWeiboAdapter(this, this, accountCursor);
		weiboListView.setAdapter(weiboAdapter);
		// Zero rows ask the user to bind an account first; a null cursor shows no dialog.
		if (accountCursor != null && accountCursor.getCount() == 0) {
			showDialog(DIALOG_NO_ACCOUNT);
		}
	}

	private void closeActivity() {
		finish();
	}

	//用户点击“管理” 到账户设置里面
	final void openWeiboSettings() {
		// Either way the flag ends up true once the settings screen is started, and
		// BindDialogDismissListener reads it when the dialog closes right after the button press.
		if (waitingForSettings) {
			waitingForSettings = false;
		}
		PRISActivityWBSetting.start((Context) this);
		waitingForSettings = true;
	}
	
	private boolean finishIfNoAccounts() {
		// The screen closes only if the requery succeeds and finds no rows; the cursor is closed
		// and nulled before finish.
		if (waitingForSettings && accountCursor != null
				&& accountCursor.requery()
				&& accountCursor.getCount() == 0) {
			if (accountCursor != null) {
				accountCursor.close();
				accountCursor = null;
			}
			finish();
			return true;
		}
		return false;
	}

	/**
	 * Maps TaskManager error codes to messages: 10002 and 10009 both give the no-network text,
	 * 10007 and 10008 share one text, and any other code gives null, for which onTaskError shows
	 * no toast.
	 */
	final String getErrorText(int code) {
		String text = null;
		
		switch (code) {
		case 10002:
			text = getString(R.string.error_ui_without_net_text);
			break;
		case 10003:
			text = getString(R.string.error_ui_timeout_net_text);
			break;
		case 10006:
			text = getString(R.string.error_ui_anonumous_text);
			break;
		case 10007:
		case 10008:
			text = getString(R.string.program_exception_text);
			break;
        case 10009:
            text = getString(R.string.error_ui_without_net_text);
            break;
            default:
            break;

		}

		return text;
	}

	/**
	 * Trimmed text taken once per send; every account's post uses this same text.
	 */
	private String inputText = null;
	/**
	 * Share link from onShareUrl; when non-empty it is appended after one space, so text Hi with
	 * link L is posted as Hi L.
	 */
	String extraText = null;
	/**
	 * Id of the share-link task being waited for, -1 when none; the observer ignores answers for
	 * other ids and resets it to -1.
	 */
	int weiboTaskId = -1;
	/**
	 * Type code of the account currently being posted to; ForwardSendCallback uses it to name the
	 * weibo in the failure toast.
	 */
	int sourceType = -1;
	/**
	 * Account ids (Long) still to post to. sendNextForward takes them from the end under a lock on
	 * this list, and onDestroy nulls it.
	 */
	private ArrayList pendingIds = new ArrayList();

	private void submitForward() {
		inputText = inputEditText.getText().toString().trim();
		// whether a shown image is attached to the forward
		boolean withImage = attachmentImage.getVisibility() == View.VISIBLE
				&& attachmentImage.isOverlayShown();
		// The third argument is true when the trimmed input differs from the trimmed default text;
		// the fourth is the image flag above.
		StatisticsUtils.onForward(getStatSource(), fromSource, !inputText.equals(defaultText.trim()), withImage);
		if (forwardType == FORWARD_TYPE_COMMENT && commentCheckBox.isChecked()
				&& !TextUtils.isEmpty(commentUrl)) {
			// The comment is sent on its own, before the account list is read, and no matter what
			// happens to the posts.
			TaskManager
					.getInstance().postComment(commentUrl, articleUid, inputText);
		}
		pendingIds.clear();
		// A fresh query rather than accountCursor; the finally block closes it even on the early
		// return.
		Cursor cursor = MblogDatabase.queryAccounts(this);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					// Column 0 is the account id, and excluded ids are skipped. pendingIds is
					// emptied before the ids are added.
					if(!excludedIds.contains(cursor.getLong(0))){
						pendingIds.add(Long.valueOf(cursor.getLong(0)));
					}
				} while (cursor.moveToNext());
			} else {
				// With no account rows nothing is posted and no progress dialog is shown; a
				// comment, if any, has already gone out.
				return;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The dialog stays open while a share URL is requested; the task id is kept in weiboTaskId
		// and the method returns. If no URL can be requested (a non-Normal comment forward with an
		// empty articleUrl, or an icon forward with an empty iconUrl), it falls through and the
		// posts start without a link.
		showDialog(DIALOG_PROGRESS);
		if (forwardType == FORWARD_TYPE_COMMENT) {
			if (subscribeSourceType == ArticleType.Normal) {
				weiboTaskId = TaskManager.getInstance().requestArticleShareUrl(articleUid);
				return;
			} else if(!TextUtils.isEmpty(articleUrl)){
				weiboTaskId = TaskManager.getInstance().requestShareUrl(articleUrl);
				return;
			}
		} else  if(forwardType == FORWARD_TYPE_ICON){
			if(!TextUtils.isEmpty(iconUrl)){
				weiboTaskId = TaskManager.getInstance().requestShareUrl(iconUrl);
				return;
			}
		}
		sendNextForward();
	}

	/**
	 * 发送下一条微博
	 */
	protected void sendNextForward() {
		// Null after onDestroy, so post callbacks that arrive later stop here.
		if (pendingIds == null) {
			return;
		}
		// Icon forwards attach imagePath whenever the overlay is shown; comment forwards also need
		// the attachment visible and look the cached path up again if the load callback has not
		// set it.
		String filePath = null;
		if (forwardType == FORWARD_TYPE_ICON && attachmentImage.isOverlayShown()) {
			filePath = imagePath;
		}
		if (forwardType == FORWARD_TYPE_COMMENT
				&& attachmentImage.getVisibility() == View.VISIBLE
				&& attachmentImage.isOverlayShown()) {
			if (imagePath == null) {
				imagePath = ImageManager.getInstance().getLocalPath(iconUrl);
			}
			filePath = imagePath;
		}
		// One account per call. Ids come off the end, so accounts are posted in reverse cursor
		// order; the next call comes from sendCallback when this post succeeds or fails.
		synchronized (pendingIds) {
			if (pendingIds.size() > 0) {
				Long Id = (Long) pendingIds.remove(pendingIds.size() - 1);
				// Reads the account row again by id; column 2 is passed as the first argument of
				// sendStatus and column 4 is the type code.
				Cursor c = getContentResolver().query(ContentUris.withAppendedId(WeiboAccountTable.CONTENT_URI, Id), MblogDatabase.PROJECTION, null, null, null);
				if (c != null && c.moveToFirst()) {
					String text = null;
					// With no share link the input is posted as it is.
					if (!TextUtils.isEmpty(extraText)) {
						text = inputText + " " + extraText;
					} else {
						text = inputText;
					}
					sourceType = c.getInt(4);
					// The report carries this account's type code, so one share is reported per
					// account.
					if (forwardType == FORWARD_TYPE_COMMENT && !TextUtils.isEmpty(sharingUrl)) {
					    TaskManager.getInstance().reportShare(sharingUrl, articleUid, "", sourceType);
					}
					// Type codes 1 to 7 are the same codes getWeiboName turns into names; type 5
					// posts without a file path, the others pass filePath in their client's own
					// argument position.
					if (sourceType == 5) {
						String title = null;
						if (TextUtils.isEmpty(articleTitle)) {
							title = getString(R.string.netease_weibo_recommend_default_text);
						}  else {
							title = articleTitle;
						}
						
						if (title.length() > 30) {
							title = title.substring(0, 30);
						}
					
						String url = articleUrl;
						AppLog.debug("PrisactivityForward", "title:" + title + "url: " + (TextUtils.isEmpty(url) ? iconUrl : url));
						RenrenWeiboClient.getInstance().sendStatus(c.getString(2), text, null, sendCallback);
					} else if (sourceType == 1) {
						MainWeiboClient.getInstance().sendStatus(c.getString(2), text, filePath, null, null, null, sendCallback);						
					} else if (sourceType == 3) {
						SinaWeiboClient.getInstance().sendStatus(c.getString(2), text, filePath, null, null,
								sendCallback);
					} else if (sourceType == 4) {
						SohuWeiboClient.getInstance().sendStatus(c.getString(2), text, filePath, sendCallback);
					} else if (sourceType == 2) {
						TencentWeiboClient.getInstance().sendStatus(c.getString(2), text, filePath, null, null, sendCallback);
					} else if (sourceType == 6) {
						DoubanWeiboClient.getInstance().sendStatus(c.getString(2), text, filePath, sendCallback);
					} else if (sourceType == 7) {
						KaixinWeiboClient.getInstance().sendStatus(c.getString(2), text, null, null, null,
								null, null, null, filePath, null, sendCallback);
					}
				} else {
					// No row for this id: no post starts here and the progress dialog is removed.
					sendHandlerMessage(MSG_DISMISS_PROGRESS);
				}
				if (c != null) {
					c.close();
				}
	
			} else {
				// Every pending account is handled: the handler dismisses the dialog and finishes
				// the screen.
				sendHandlerMessage(MSG_SEND_TIMEOUT);
			}
		}
	}

	protected void dismissProgressAndFinish() {
		dismissDialog(DIALOG_PROGRESS);
		finish();
	}

	/**
	 * One callback object shared by all sendStatus calls; it continues the chain with the next
	 * account.
	 */
	OAuthCallback sendCallback = new ForwardSendCallback(this);
	
	/**
	 * Turns a type code from column 4 into a display name, for the account rows and the failure
	 * toast.
	 */
	private String getWeiboName(int sourceType) {
	    int resId = 0;
	    switch (sourceType) {
        case 1:
            resId = R.string.weibo_type_netease_name_text;
            break;
        case 2:
            resId = R.string.weibo_type_tencent_name_text;
            break;
        case 3:
            resId = R.string.weibo_type_sina_name_text;
            break;
        case 4:
            resId = R.string.weibo_type_sohu_name_text;
            break;
        case 5:
            resId = R.string.weibo_type_renren_name_text;
            break;
        case 6:
            resId = R.string.weibo_type_douban_name_text;
            break;
        case 7:
            resId = R.string.weibo_type_kaixin_name_text;
            break;
        default:
            break;
        }
	    return getString(resId);
	}

	/**
	 * Runs the progress-dialog messages on the thread that created the activity; onDestroy clears
	 * its queue and nulls it, after which sendHandlerMessage sends nothing.
	 */
	Handler handler = new ForwardHandler(this);

	/**
	 * Send is enabled only when some account is not excluded, textState is OK and the trimmed text
	 * is non-empty; for example 3 accounts with all 3 unchecked disable it whatever the text.
	 * Needs accountCursor set, so it runs from onResume and checkbox changes.
	 */
	protected void updateSendButtonState() {
		if (accountCursor.getCount() > 0) {
			if (accountCursor.getCount() > excludedIds.size()) {
				if (textState == TEXT_STATE_ERROR
						|| TextUtils.isEmpty(inputEditText.getEditableText().toString().trim())) {
					sendButton.setEnabled(false);
					sendButton.setTextColor(Color.rgb(153, 153, 153));
				} else {
					sendButton.setEnabled(true);
					sendButton.setTextColor(Color.rgb(255, 255, 255));
				}
			} else {
				sendButton.setEnabled(false);
				sendButton.setTextColor(Color.rgb(153, 153, 153));
			}
		} else {
			sendButton.setEnabled(false);
			sendButton.setTextColor(Color.rgb(153, 153, 153));
		}
	}

	@Override
	protected void onDestroy() {
		// Emptied so the pending icon request's builder holds nothing; the steps below detach the
		// observer, close the cursor, drop pending ids and clear queued messages.
		if(imageBuilder != null){
			imageBuilder.setLength(0);
		}
		TaskManager.getInstance().removeObserver(accountObserver);
		if (accountCursor != null) {
			accountCursor.close();
			accountCursor = null;
		}
		if(pendingIds != null){
			pendingIds.clear();
			pendingIds = null;
		}
		if(handler != null){
			handler.removeMessages(MSG_DISMISS_PROGRESS);
			handler.removeMessages(MSG_SEND_TIMEOUT);
			handler = null;
		}
		super.onDestroy();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Remaining is 119 minus length: above 10 shows the plenty form (length 100 gives 19), 0
		// to 10 the few-left form (length 112 gives 7), below 0 sets TEXT_STATE_ERROR and shows
		// the excess (length 125 gives 6).
		int length = s.length();
		   
		   if (10 < MAX_TEXT_LENGTH- length){
		    textState = TEXT_STATE_OK;
		      counterView.setText(Html.fromHtml(getString(R.string.text_enough_format_text,  MAX_TEXT_LENGTH- length)));
		   } else  if (MAX_TEXT_LENGTH - length >= 0 && MAX_TEXT_LENGTH - length <= 10){
		    textState = TEXT_STATE_OK;
		      counterView.setText(Html.fromHtml(getString(R.string.text_aleft_format_text,  MAX_TEXT_LENGTH- length)));
		   }else if (MAX_TEXT_LENGTH - length < 0){
		    textState = TEXT_STATE_ERROR;
		      counterView.setText(Html.fromHtml(getString(R.string.text_error_format_text, length - MAX_TEXT_LENGTH)));
		   }
		   // hasRest is true when no account can be posted to: cursor or set missing, or every row
		   // excluded. The rule matches updateSendButtonState, but a null cursor disables send
		   // instead of being read.
		   boolean hasRest = false;
		if (accountCursor == null  
		                || excludedIds == null
		                || accountCursor.getCount() <= excludedIds.size()) {
		    hasRest = true;
		   }
		if(textState != TEXT_STATE_ERROR && !TextUtils.isEmpty(inputEditText.getEditableText().toString().trim())
				            && !hasRest){
		    sendButton.setEnabled(true);
		sendButton.setTextColor(Color.rgb(255, 255, 255));
		   }else{
		 sendButton.setEnabled(false);
		   sendButton.setTextColor(Color.rgb(153, 153, 153));
		   }
	}

	/**
	 * Only the finished text matters, and that is handled in afterTextChanged.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_text_num:
			submitForward();
			break;
		case R.id.ui_forward_weibo_manager:
			openWeiboSettings();
			StatisticsUtils.onEvent(getStatSource(), 722);
			break;
		case R.id.ui_forward_cancel:
			closeActivity();
			StatisticsUtils.onEvent(getStatSource(), 1745);
			break;
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_PROGRESS:
			// showDialog builds this once and reuses it; MSG_DISMISS_PROGRESS calls removeDialog,
			// so the next send builds a new one.
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setTitle(R.string.progress_dlg_title_text);
			dialog.setMessage(getString(R.string.progress_dlg_message_text));
			return dialog;
		case DIALOG_NO_ACCOUNT:
			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_dialog_pointout)
					.setTitle(R.string.whether_need_to_bound_account_first_dialog_title)
					.setMessage(R.string.forward_comment_need_bound_account_first_dialog_text)
					.setPositiveButton(R.string.need_bound_account_first_dialog_comfirm_text,
									new BindAccountClickListener(this)).create();
			// The dismissal decides whether the screen closes; the positive button opens settings
			// first.
			alertDialog.setOnDismissListener(new BindDialogDismissListener(this));

			return alertDialog;
		}
		return super.onCreateDialog(id);
	}

	private void sendHandlerMessage(final int message) {
		  // Once onDestroy has nulled the handler, messages are dropped.
		  if(handler != null){
		   handler.sendEmptyMessage(message);
	  }
	}

	AccountObserver accountObserver = new ForwardAccountObserver(this);
	
	/**
	 * Ids (Long) of accounts the user unchecked; it starts empty, so every bound account begins
	 * checked. Read by the adapter, both send-button checks and submitForward.
	 */
	HashSet excludedIds = new HashSet();
	
    /**
     * Builder passed with the comment-forward icon request; null for icon forwards.
     */
    StringBuilder imageBuilder;
    
    /**
     * Local file of the attachment, from the cache lookup or the load callback; sent as the post's
     * file path.
     */
    String imagePath;
	
	/**
	 * Made visible only once a bitmap is set; isOverlayShown decides whether the image is sent.
	 */
	AttachmentImageView attachmentImage;

	/**
	 * One row per bound account: a check box named after the account's weibo type; unchecking it
	 * puts the account id (column 0) into excludedIds.
	 */
	static class ForwardWeiboAdapter extends CursorAdapter {
		private final PRISActivityForward activity;

		ForwardWeiboAdapter(Context context, PRISActivityForward activity, Cursor cursor) {
			// autoRequery is off; the cursor is managed by the activity and requeried in
			// finishIfNoAccounts.
			super(context, cursor, false);
			this.activity = activity;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return new CheckBox(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			CheckBox box = (CheckBox) view;
			final Long id = Long.valueOf(cursor.getLong(0));
			// The listener is cleared before setChecked so a recycled row does not report its new
			// state into excludedIds under the previous row's id.
			box.setOnCheckedChangeListener(null);
			box.setText(activity.getWeiboName(cursor.getInt(4)));
			box.setChecked(!activity.excludedIds.contains(id));
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						activity.excludedIds.remove(id);
					} else {
						activity.excludedIds.add(id);
					}
					// The button follows every change; unchecking the last checked account
					// disables it.
					activity.updateSendButtonState();
				}
			});
		}
	}

	/**
	 * The article icon of a comment forward: once cached it is shown as the attachment.
	 */
	static class ForwardImageLoadCallback extends ImageManager.IBitmapCbCancelable {
		private final PRISActivityForward activity;

		ForwardImageLoadCallback(PRISActivityForward activity) {
			this.activity = activity;
		}

		@Override
		public void onBitmapLoaded(String key, Bitmap bitmap) {
			if (bitmap != null && activity.attachmentImage != null) {
				// The path is recorded so sendNextForward can attach this same file.
				activity.imagePath = ImageManager.getInstance().getLocalPath(activity.iconUrl);
				activity.attachmentImage.setImageBitmap(bitmap);
				activity.attachmentImage.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Each finished post (sent or failed) goes on to the next pending account; a failure names
	 * the account's weibo.
	 */
	static class ForwardSendCallback implements OAuthCallback {
		private final PRISActivityForward activity;

		ForwardSendCallback(PRISActivityForward activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object result) {
			activity.sendNextForward();
		}

		@Override
		public void onFailure(int errorCode, String message) {
			// Posts run one at a time, so sourceType is still the account whose post failed.
			Toast.makeText(activity, activity.getString(R.string.forward_send_failed_format,
					activity.getWeiboName(activity.sourceType)), Toast.LENGTH_SHORT).show();
			activity.sendNextForward();
		}
	}

	/**
	 * MSG_DISMISS_PROGRESS closes the progress dialog; MSG_SEND_TIMEOUT comes when no account is
	 * left to send to, and closes the screen.
	 */
	static class ForwardHandler extends Handler {
		private final PRISActivityForward activity;

		ForwardHandler(PRISActivityForward activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DISMISS_PROGRESS:
				// The dialog is dropped but the screen stays open.
				activity.removeDialog(DIALOG_PROGRESS);
				break;
			case MSG_SEND_TIMEOUT:
				activity.dismissProgressAndFinish();
				break;
			}
		}
	}

	static class BindAccountClickListener implements DialogInterface.OnClickListener {
		private final PRISActivityForward activity;

		BindAccountClickListener(PRISActivityForward activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Sets waitingForSettings before the dialog is dismissed, so the screen is kept.
			activity.openWeiboSettings();
		}
	}

	/**
	 * Leaving the no-account dialog without going to the settings closes the screen.
	 */
	static class BindDialogDismissListener implements DialogInterface.OnDismissListener {
		private final PRISActivityForward activity;

		BindDialogDismissListener(PRISActivityForward activity) {
			this.activity = activity;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (!activity.waitingForSettings) {
				activity.finish();
			}
		}
	}

	/**
	 * The share link asked for in submitForward: it is appended to the text and the posts start;
	 * an error shows its message and closes the progress.
	 */
	static class ForwardAccountObserver extends AccountObserver {
		private final PRISActivityForward activity;

		ForwardAccountObserver(PRISActivityForward activity) {
			this.activity = activity;
		}

		@Override
		public void onShareUrl(int taskId, String url) {
			// Answers for other tasks are ignored; resetting the id makes a repeated answer
			// ignored too.
			if (taskId != activity.weiboTaskId) {
				return;
			}
			activity.weiboTaskId = -1;
			activity.extraText = url;
			activity.sendNextForward();
		}

		@Override
		public void onTaskError(int taskId, int errorCode) {
			if (taskId != activity.weiboTaskId) {
				return;
			}
			activity.weiboTaskId = -1;
			String text = activity.getErrorText(errorCode);
			if (text != null) {
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}
			// No post starts; pendingIds keeps its ids until the next send clears them.
			activity.sendHandlerMessage(MSG_DISMISS_PROGRESS);
		}
	}
}
