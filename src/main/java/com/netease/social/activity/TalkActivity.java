/*
 * Shows a private-message conversation with one user, passed in as a parcelable "user_info" extra,
 * and lets the user send, copy, delete and resend messages. onCreate wires up the views and
 * registers socialCallback with SocialService. Each network action returns a request id, which is
 * stored in initialRequestId, newerRequestId or the pendingResendIds and pendingDeleteIds tables.
 * The callback matches results against those ids and edits the shared messages Vector that feeds
 * TalkAdapter. After the first full list loads, a repeating alarm broadcasts to TalkAlarmReceiver,
 * and the static visible instance lets outside code call requestNewerMessages. Drafts outlive the
 * activity in static fields keyed by user id.
 */
package com.netease.social.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.activity.util.ActivityUtil;
import com.netease.activity.util.DialogUtils;
import com.netease.activity.util.ToastUtils;
import com.netease.framework.ActivityEx;
import com.netease.image.cropimage.PhotoUtil;
import com.netease.pris.R;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.activity.view.SourceListLinearlayout;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.pris.social.data.PrivateMessageInfo;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.AndroidUtil;
import com.netease.social.activity.adapter.TalkAdapter;
import com.netease.social.utils.TalkAlarmReceiver;
import com.netease.social.widget.ResizeLayout;
import com.netease.social.widget.TalkItemView;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class TalkActivity extends ActivityEx implements View.OnClickListener {
	
	// The current active message activity, can be null when it's not visible or destroyed
	static TalkActivity currentActivity = null;

	// Users whose conversations allow sending pictures
	private static final String[] specialUserIds = {
		"67326909775",
		"11456336",
		"67326923",
		"67329447",
		"67328714",
	    "67328673"
    };

	/**
	 * Draft text and the user it belongs to, written by onDestroy and rememberInput. Being static,
	 * they are shared by every instance, and onCreate restores the draft only when the opened
	 * user's id equals savedUserId.
	 */
	private static String savedUserId = null;
	private static String savedDraft = null;

	/**
	 * Height of the ResizeLayout from its first size pass, when the old size is 0x0. A later
	 * growth counts as the keyboard closing only when the height returns to exactly this value.
	 */
	private int savedLayoutHeight;

	/**
	 * Optional "extra_tag" intent extra, passed along with every send and resend request.
	 */
	private String extraTag;
	private View contentChild;
	/**
	 * Visible display height seen by the last adjustContentHeight run. It starts at 0, so the
	 * first layout pass always applies a height.
	 */
	private int lastVisibleHeight;
	private FrameLayout.LayoutParams contentLayoutParams;
	/**
	 * Opens a chat with a fixed user id built here, with the keyboard not popped and log upload
	 * on. That id is also in specialUserIds, so the picture button shows, and onMessagesLoaded
	 * checks it to take the server's title.
	 */
	public static void startOfficialChat(Context context) {
		AppUserProfileInfo userInfo = new AppUserProfileInfo("云阅读Android小知", null, 0);
		AppUserInfo info = new AppUserInfo("67326923", userInfo);

		Intent intent = new Intent(context, TalkActivity.class);
		intent.putExtra("user_info", info);
		intent.putExtra("need_pop_keyboard", false);
		intent.putExtra("need_upload_log", true);
        context.startActivity(intent);
	}

	/**
	 * Unlike startChatWithTag, this adds no FLAG_ACTIVITY_NEW_TASK and does not turn on log
	 * upload.
	 */
	public static void startChat(Context context, AppUserInfo friend, boolean showKeyboard) {
		Intent intent = new Intent(context, TalkActivity.class);
		intent.putExtra("user_info", friend);
		intent.putExtra("need_pop_keyboard", showKeyboard);
		context.startActivity(intent);
	}

	public static void startChatWithTag(Context context, AppUserInfo friend, String tag, boolean showKeyboard) {
		Intent intent = new Intent(context, TalkActivity.class);
		intent.putExtra("user_info", friend);
		intent.putExtra("need_pop_keyboard", showKeyboard);
		intent.putExtra("extra_tag", tag);
		intent.putExtra("need_upload_log", true);
		// A context that is not an Activity has no task to start into, so the new-task flag is
		// needed there.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Null when the intent has no "user_info" extra; onCreate then skips the title, the first
	 * request and the draft restore.
	 */
	AppUserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setThemeEnabled(true);
		currentActivity = this;

        // The collections must exist before adapter.setMessages below receives this Vector. Later
        // code edits the Vector in place and only calls notifyDataSetChanged.
        messages = new Vector<PrivateMessageInfo>();
        pendingResendIds = new Hashtable<Integer, String>();
        pendingDeleteIds = new Hashtable<Integer, String>();

        setContentView(R.layout.social_talk);

        SourceListLinearlayout layout = (SourceListLinearlayout)findViewById(R.id.top_layout);
        // A right swipe anywhere on the top layout closes the conversation.
        layout.setRightDirectionListener(new SourceListLinearlayout.IRightDirectionListener() {
			@Override
			public void onRightSwipe() {
				finish();
			}
		});
        ResizeLayout resizeLayout = (ResizeLayout) findViewById(R.id.resizeLayout_main);
		resizeLayout.setOnResizeListener(resizeListener);

        loadingView = findViewById(R.id.include_loading);
        promptView = (TextView)findViewById(R.id.textView_prompt);
        promptView.setVisibility(View.GONE);

        helpView = findViewById(R.id.view_listView_help);
        helpView.setVisibility(View.GONE);
        // The overlay is shown only while the keyboard is up. Touching it hides the keyboard and
        // returns true, so the touch does not reach the list underneath.
        helpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                hideSoftInput(messageEdit);
                return true;
            }
        });

        listView = (ListView)findViewById(R.id.listView_talk);
        listView.setVisibility(View.GONE);
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout viewMore= (LinearLayout)inflater.inflate(R.layout.social_talk_load_more, null);
        loadMoreLayout = (LinearLayout)viewMore.findViewById(R.id.linearLayout_load_more);
        adapter = new TalkAdapter(this);
        adapter.setMessages(messages);
        adapter.setItemListeners(contentClickListener, contentLongClickListener);
        // The header holds the load-more spinner, so list position 0 is the header and a message's
        // index is position - 1 in the click and context-menu handlers. It is added before
        // setAdapter, as older ListView versions require.
        listView.addHeaderView(viewMore);
        // An empty footer, so the last real row sits at position messages.size() and position
        // messages.size() + 1 is the footer.
        listView.addFooterView(new LinearLayout(this));
        loadMoreLayout.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnCreateContextMenuListener(contextMenuListener);

        messageEdit = (EditText)findViewById(R.id.editText_message);
        messageEdit.setHint(R.string.send_some_message_her);
        messageEdit.addTextChangedListener(inputWatcher);
        messageEdit.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        sendButton = (Button)findViewById(R.id.button_send);
        // Stays disabled until inputWatcher sees non-blank text.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(this);

		ImageView imageView = (ImageView)findViewById(R.id.imageView_select_picture);
		imageView.setVisibility(View.GONE);

		// Registered before any request is fired so no result is missed; onDestroy removes it
		// again.
		SocialService.getInstance().addCallback(socialCallback);

        userInfo = getIntent().getParcelableExtra("user_info");

        extraTag = getIntent().getStringExtra("extra_tag");
        uploadLogEnabled = getIntent().getBooleanExtra("need_upload_log", false);


        if (userInfo != null) {
			this.setTitle(userInfo.getDisplayName());
		}

		// A request goes out only when there is a user id. showLoading runs either way, so without
		// an id the loading view stays up.
		if ((userInfo != null) && (userInfo.getUserId() != null)) {
        	requestUserMessages(userInfo.getUserId());
		}
    	showLoading();

		// Restore the previous input persisted when Activity is destroyed
		if ((userInfo != null) && (userInfo.getUserId() != null) && (userInfo.getUserId().equals(TalkActivity.savedUserId))) {
			// setText fires inputWatcher, so a non-blank restored draft also enables the send
			// button.
			messageEdit.setText(savedDraft);
		}

		if ((userInfo != null) && (userInfo.getUserId() != null)) {
			String userId = userInfo.getUserId();
			// Only the listed users get the picture button
			for (int i = 0; i < specialUserIds.length; ++i) {
				if (userId.equals(specialUserIds[i])) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setOnClickListener(this);
					break;
				}
			}
		}
		
		setupKeyboardResizeFix();
    }

	// Resizes the content view by hand when the soft keyboard shows or hides
	private void setupKeyboardResizeFix() {
		// Only in translucent-status or full-screen mode. Outside these modes contentChild and
		// contentLayoutParams stay null and adjustContentHeight is never registered.
		if (AndroidUtil.isTranslucentStatusEnabled(this) || AndroidUtil.isFullScreenEnabled(this)) {
			// The first child of the window's content frame is the root inflated from social_talk;
			// its height is what gets adjusted.
			this.contentChild = ((FrameLayout) findViewById(android.R.id.content))
					.getChildAt(0);
			this.contentChild.getViewTreeObserver()
	        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
	 			public void onGlobalLayout() {
	 				adjustContentHeight();
	 			}
	 		});
			// Kept so adjustContentHeight can write the height straight into the same params
			// object and then request a layout.
			this.contentLayoutParams = (FrameLayout.LayoutParams) this.contentChild
					.getLayoutParams();
		}
	}

	/**
	 * Runs on every global layout but acts only when the visible height changed. Both branches
	 * produce currentVisibleHeight. For example, root 1920 and visible 1100 give a difference of
	 * 820, which is above 480, so the height becomes 1920 - 820 = 1100. Visible 1800 gives a
	 * difference of 120, so the height becomes 1800.
	 */
	private void adjustContentHeight() {
		int currentVisibleHeight = this.getVisibleDisplayHeight();
		if (currentVisibleHeight != this.lastVisibleHeight) {
			int rootHeight = this.contentChild.getRootView().getHeight();
			int heightDifference = rootHeight - currentVisibleHeight;
			if (heightDifference > rootHeight / 4) {
				// 证明键盘是弹出的
				this.contentLayoutParams.height = rootHeight - heightDifference;
			} else {
				// 键盘是收起的
				this.contentLayoutParams.height = currentVisibleHeight;
			}
			// requestLayout causes another global layout pass. Updating lastVisibleHeight stops
			// that pass from adjusting again.
			this.contentChild.requestLayout();
			this.lastVisibleHeight = currentVisibleHeight;
		}
	}

	/**
	 * The window's visible display frame excludes the area covered by the soft keyboard and system
	 * bars, so its height shrinks while the keyboard is up.
	 */
	private int getVisibleDisplayHeight() {
		Rect r = new Rect();
		this.contentChild.getWindowVisibleDisplayFrame(r);
		return (r.bottom - r.top);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws rows on return, since message state may have changed while the activity was in
		// the background.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

    /**
     * Returns the earliest message in list order whose isRead() is false, or null. Its time is the
     * cursor sent when asking for older history.
     */
    private PrivateMessageInfo findFirstUnsentMessage() {
    	for (int i = 0; i < messages.size(); ++i) {
    		PrivateMessageInfo msg = messages.get(i);
    		if (!msg.isRead()) {
    			return msg;
    		}
    	}

    	return null;
    }

    /**
     * Same test scanned from the end, giving the latest such message, whose time is the base for a
     * newer-messages request.
     */
    private PrivateMessageInfo findLastUnsentMessage() {
    	for (int i = messages.size() - 1; i >= 0; --i) {
    		PrivateMessageInfo msg = messages.get(i);
    		if (!msg.isRead()) {
    			return msg;
    		}
    	}

    	return null;
    }

    /**
     * -1 means no request is in flight. A call made while one is pending is dropped, and
     * requestOlderMessages shares this same slot, so only one of the two runs at a time.
     */
    private void requestUserMessages(String userId) {
    	if (initialRequestId == -1) {
    		initialRequestId = SocialService.requestMessageList(userId);
    	}
    }

    private void requestOlderMessages(String userId, long timestamp) {
    	if (initialRequestId == -1) {
	    	initialRequestId = SocialService.requestOlderMessageList(userId, timestamp);
    	}
    }

    /**
     * Public so outside code can reach it through getVisibleInstance. The cursor is the later of
     * lastMessageTime and that message's time: with lastMessageTime 500 and a message time of 420
     * it sends 500, and with no such message it sends 0. It also needs userInfo to be set.
     */
    public void requestNewerMessages() {
		// Refresh to see if there is any new message
		if (newerRequestId == -1) {
			PrivateMessageInfo info = findLastUnsentMessage();
			if (info != null) {
				long msgTime = info.getTime();
				long time = ((lastMessageTime > msgTime) ? lastMessageTime : msgTime);
		        newerRequestId = SocialService.requestNewerMessageList(userInfo.getUserId(), time);
			} else {
		        newerRequestId = SocialService.requestNewerMessageList(userInfo.getUserId(), 0);
			}
		}
    }

    public static TalkActivity getVisibleInstance() {
    	return currentActivity;
    }

    /**
     * Exactly one of loading, empty prompt and list is visible at a time; these three helpers
     * switch between them.
     */
    private void showLoading() {
    	loadingView.setVisibility(View.VISIBLE);
    	promptView.setVisibility(View.GONE);
    	listView.setVisibility(View.GONE);
    }

    private void showEmpty() {
    	loadingView.setVisibility(View.GONE);
    	promptView.setVisibility(View.VISIBLE);
    	listView.setVisibility(View.GONE);
    }

    private void showList() {
    	loadingView.setVisibility(View.GONE);
    	promptView.setVisibility(View.GONE);
    	listView.setVisibility(View.VISIBLE);
    }

	@Override
	protected void onDestroy() {
		// The draft is saved before teardown so the next onCreate for the same user can restore
		// it.
		TalkActivity.savedDraft = messageEdit.getText().toString();
		if (userInfo != null) {
			TalkActivity.savedUserId = userInfo.getUserId();
		}
		super.onDestroy();

		// inputState 0 means the resize handler last saw the keyboard open.
		if (inputState == 0) {
			hideSoftInput(messageEdit);
		}
        currentActivity = null;
        // Stops the repeating alarm started after the first full load.
        cancelAlarm();
        if (socialCallback != null) {
        	SocialService.getInstance().removeCallback(socialCallback);
        	socialCallback = null;
        }

        // Drops pending STATE_CHANGE messages and the posted sendMessage runnable so neither
        // touches views after destruction.
        uiHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Fires first 10000 ms from now, then every 10000 ms, on the elapsed-realtime clock, waking
	 * the device. The PendingIntent uses request code 0 and FLAG_UPDATE_CURRENT, so a repeat call
	 * replaces the alarm, and cancelAlarm builds an equal one to match it.
	 */
	private void scheduleAlarm() {
		AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this.getApplicationContext(), TalkAlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(
		        getApplicationContext(),
		        0,
		        intent,
		        PendingIntent.FLAG_UPDATE_CURRENT);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + 10000, 10000, sender);
	}

	/**
	 * Builds a PendingIntent equal to scheduleAlarm's (same receiver, request code and flags) so
	 * AlarmManager.cancel matches that alarm.
	 */
	private void cancelAlarm() {
		AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this.getApplicationContext(), TalkAlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(
		        getApplicationContext(),
		        0,
		        intent,
		        PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(sender);
	}

	/**
	 * A linear scan comparing pmId values, so filterNewMessages costs about n*m comparisons.
	 */
	private boolean containsMessage(PrivateMessageInfo msg) {
		for (int i = 0; i < messages.size(); ++i) {
			PrivateMessageInfo info = messages.get(i);
			if (info.getPmId().equals(msg.getPmId())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The parameter shadows the field. Each incoming message is checked against the displayed
	 * list, and server order is kept for the ones not yet shown.
	 */
	private Vector<PrivateMessageInfo> filterNewMessages(List<PrivateMessageInfo> messages) {
		Vector<PrivateMessageInfo> vector = new Vector<PrivateMessageInfo>();

		for (int i = 0; i < messages.size(); ++i) {
			PrivateMessageInfo info = messages.get(i);
			if (!containsMessage(info)) {
				vector.add(info);
			}
		}

		return vector;
	}

	/**
	 * Returns true for an empty list.
	 */
	private boolean areAllRead(List<PrivateMessageInfo> messages) {
		for (int i = 0; i < messages.size(); ++i) {
			PrivateMessageInfo info = messages.get(i);
			if (!info.isRead()) {
				return false;
			}
		}

		return true;
	}

	TextView promptView;
    View loadingView;

    ListView listView;
    TalkAdapter adapter;
    LinearLayout loadMoreLayout;
    EditText messageEdit;
    Button sendButton;
    View helpView;

    /**
     * Request codes for the picker and the preview screens, told apart in onActivityResult.
     */
    private static final int PICK_FROM_FILE = 1000;
    private static final int PREVIEW_AND_SEND = 1001;

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.button_send:
			sendMessage();
			break;
		case R.id.imageView_select_picture:
			MAStatistic.logSelectTalkPicture();
			try {
				startActivityForResult(PhotoUtil.createPickImageIntent(), PICK_FROM_FILE);
			} catch (Exception e) {
				// A picker that cannot be started is only logged; the user sees nothing.
				e.printStackTrace();
				// Unable to invoke the picker
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled or failed results are ignored for both request codes.
		if (resultCode == RESULT_OK) {
			if (requestCode == PICK_FROM_FILE) {
				String filePath = PhotoUtil.getRealPathFromUri(this, intent);
				// The preview screen is expected to return a "pictureShortUrl" extra, read in the
				// PREVIEW_AND_SEND branch.
				TalkPicturePreviewActivity.launch(this, filePath, PREVIEW_AND_SEND);
			} else if (requestCode == PREVIEW_AND_SEND) {
				String pictureShortUrl = intent.getStringExtra("pictureShortUrl");
				// The picture is sent as text: a string resource prefix followed by the returned
				// short URL.
				String desiredContent = getString(R.string.talk_picture_link) + pictureShortUrl;
				messageEdit.setText(desiredContent);
				// Posted to uiHandler so sendMessage runs on a later pass of the main loop, after
				// this result handling returns. onDestroy drops it if the activity goes first.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						sendMessage();
					}
				});
			}
		}
	}

	/**
	 * Blank or whitespace-only input shows a toast; otherwise the text is sent untrimmed. The
	 * message is appended locally first, and the request id is mapped to its pmId so onMessageSent
	 * can swap in the server's reply.
	 */
	private void sendMessage() {
		String input = messageEdit.getText().toString();
		if (input.trim().length() == 0) {
			ToastUtils.showToast(TalkActivity.this, R.string.unable_send_empty_message_prompt);
		} else {
			messageEdit.setText("");
			PrivateMessageInfo info = new PrivateMessageInfo(input);
	        messages.add(info);
	        showList();

            adapter.notifyDataSetChanged();
            // Selecting one past the last position relies on ListView clamping, which scrolls to
            // the bottom.
            listView.setSelection(adapter.getCount() + 1);

            int requestId = SocialService.sendPrivateMessageFull(userInfo.getUserId(), info, uploadLogEnabled, "", extraTag);
            this.pendingResendIds.put(requestId, info.getPmId());
		}
	}

	/**
	 * The dialog is not cancelable, so it must be closed with its OK button.
	 */
	private void showUnableToSendDialog(String name) {
		Dialog dialog = CustomAlertDialog.createDialog(
    			TalkActivity.this, -1, R.string.main_shortcut_title,
    			TalkActivity.this.getString(R.string.unable_send_message_prompt, name),
    			-1, R.string.bt_ok, -1, null);
		dialog.setCancelable(false);
		dialog.show();
	}

    /**
     * Handles STATE_CHANGE from resizeListener. arg1 0 means the keyboard opened, which shows the
     * touch overlay and scrolls to the end; 1 means it closed, which hides the overlay.
     */
    Handler uiHandler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case STATE_CHANGE:
                inputState = msg.arg1;
    		    if (msg.arg1 == 0) {
                    helpView.setVisibility(View.VISIBLE);
                    listView.setSelection(adapter.getCount() + 1);
                } else {
                    helpView.setVisibility(View.GONE);
                }
    			break;
    		default:
    			break;
    		}
    	}
    };

	/**
	 * Request ids awaited from SocialService; -1 means nothing is pending, and the callback resets
	 * each to -1 when its result arrives.
	 */
	int initialRequestId = -1;
	int newerRequestId = -1;

	Vector<PrivateMessageInfo> messages;
	/**
	 * Time of the last message in the most recent newer-messages reply; 0 until one arrives.
	 */
	long lastMessageTime;
	/**
	 * Map a request id to the pmId of the message being sent or deleted; entries are removed when
	 * the result arrives.
	 */
	Hashtable<Integer, String> pendingResendIds, pendingDeleteIds;

    /**
     * Makes the "need_pop_keyboard" request act only on the first full-list result, whether it
     * succeeds or fails.
     */
    boolean firstLoad = true;
	int lastEditHeight;
    /**
     * The first pass only records the edit box height. Later, when the box grows or shrinks, for
     * example as text wraps to a new line, the list is scrolled to the end again.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
            if (lastEditHeight == 0) {
                lastEditHeight = messageEdit.getHeight();
                return;
            }
            int currentHeight = messageEdit.getHeight();
            if (lastEditHeight != currentHeight) {
                listView.setSelection(adapter.getCount() + 1);
                lastEditHeight = currentHeight;
            }
		}
	};

	private static final int STATE_CHANGE = 0;
	/**
	 * 1 at start, meaning the keyboard is treated as closed until a resize says otherwise.
	 */
	int inputState = 1;

	TextWatcher inputWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable text) {
		    // Whitespace-only text keeps the send button disabled, matching the blank check in
		    // sendMessage.
		    if (text.toString().trim().length() > 0) {
		        sendButton.setEnabled(true);
		    } else {
		        sendButton.setEnabled(false);
		    }
		}
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}
    };

    /**
     * For example, a first call with old size 0x0 and h 1700 stores 1700 and returns. Shrinking to
     * 900 sends arg1 0. Growing back to 1700 sends arg1 1, while growing to 1200 is ignored
     * because it is not the saved height.
     */
    ResizeLayout.OnResizeListener resizeListener = new ResizeLayout.OnResizeListener() {
		@Override
		public void onResize(int w, int h, int oldw, int oldh) {
			if (oldw == 0 && oldh == 0) {
                savedLayoutHeight = h;
            }
			if (oldw == 0 || oldh == 0) {
                return;
            }
			Message msg = new Message();
			msg.what = STATE_CHANGE;
			if (h < oldh) {
                msg.arg1 = 0;
                uiHandler.sendMessage(msg);
            } else if (h > oldh) {
                if (h != savedLayoutHeight) {
                    return;
                }
                msg.arg1 = 1;
                uiHandler.sendMessage(msg);
            }
		}
	};

    /**
     * Cleared when a reply has no unread messages or adds nothing new; once false, scrolling to
     * the top no longer asks for older history.
     */
    boolean hasMoreHistory = true;
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Acts only when scrolling stops with the header row at the top. The cursor is the
			// time of the first message whose isRead() is false; with none, nothing is requested.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (listView.getFirstVisiblePosition() == 0) {
					PrivateMessageInfo unsentMessage = findFirstUnsentMessage();
					if ((unsentMessage != null) && (hasMoreHistory)) {
						loadMoreLayout.setVisibility(View.VISIBLE);
						requestOlderMessages(userInfo.getUserId(), unsentMessage.getTime());
					}

				}
			}
		}
    };

    View.OnClickListener contentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		    // Item views are cast to TalkItemView to reach their message. Type 1 opens a source,
		    // type 2 opens a book, and other types do nothing.
		    TalkItemView itemView = (TalkItemView)view;
		    PrivateMessageInfo message = itemView.getPrivateMessageInfo();
		    switch (message.getMessageType()) {
		    case 1: // source
                ActivityUtil.openSource(TalkActivity.this, message.getSource().toSubscribe());
                break;
            case 2: // book
                ActivityUtil.openBook(TalkActivity.this, message.getBook().toSubscribe(), "socialprivatemessage");
                break;
            default:
                break;
            }
		}
    };

    View.OnLongClickListener contentLongClickListener = new View.OnLongClickListener() {
    	@Override
    	public boolean onLongClick(View view) {
    	    TalkItemView itemView = (TalkItemView)view;
    	    PrivateMessageInfo message = itemView.getPrivateMessageInfo();
    	    AlertDialog.Builder builder = new AlertDialog.Builder(TalkActivity.this);
    	    DialogInterface.OnClickListener listener;
    	    // Shared with the context menu path; the dialog's listener reads this field when an
    	    // item is picked.
    	    selectedMessage = message;
			String[] menuItems = null;
    	    // Resend is offered only for messages whose isSynced() is true. The dialog's which
    	    // index follows array order, so index 2 exists only then.
    	    if (selectedMessage.isSynced()) {
    			menuItems = new String[] {
    					getString(R.string.talk_item_operate_copy),
    					getString(R.string.talk_item_operate_delete),
    					getString(R.string.talk_item_operate_send_again)
    				};
    	    } else {
    			menuItems = new String[] {
    					getString(R.string.talk_item_operate_copy),
    					getString(R.string.talk_item_operate_delete)
    				};
    	    }
			listener = new DialogInterface.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						ClipboardManager clipboard = (ClipboardManager)getSystemService(Activity.CLIPBOARD_SERVICE);
						clipboard.setText(selectedMessage.getContent());
						break;
					case 1:
						int requestId = SocialService.deletePrivateMessage(userInfo.getUserId(), selectedMessage);
						pendingDeleteIds.put(requestId, selectedMessage.getPmId());
						break;
					case 2:
						// The row is marked pending and redrawn before the request goes out; the
						// result arrives through onMessageSent or onMessageSendFailed.
						selectedMessage.markPending();
						adapter.notifyDataSetChanged();
						requestId = SocialService.sendPrivateMessageFull(userInfo.getUserId(), selectedMessage, uploadLogEnabled, "", extraTag);
						pendingResendIds.put(requestId, selectedMessage.getPmId());
						break;
					default:
						break;
					}
				}
    	    };
			builder.setTitle(R.string.talk_item_operate)
			  .setItems(menuItems, listener)
			  .create().show();
			return true;
    	}
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Subtracts one for the header. The range check also skips the footer, whose index
            // equals messages.size().
            int index = position - 1;
            if ((index >= 0) && (index < messages.size())) {
                PrivateMessageInfo message = messages.get(index);
                switch (message.getMessageType()) {
                case 1: // source
                    ActivityUtil.openSource(TalkActivity.this, message.getSource().toSubscribe());
                    break;
                case 2: // book
                    ActivityUtil.openBook(TalkActivity.this, message.getBook().toSubscribe(), "socialprivatemessage");
                    break;
                default:
                    break;
                }
            }
		}
    };

    PrivateMessageInfo selectedMessage;
    boolean uploadLogEnabled = false;

    View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View view,
				ContextMenu.ContextMenuInfo menuInfo) {
			if (menuInfo != null) {
				// Same index shift and range check as the item click; the chosen message is stored
				// in selectedMessage for menuItemListener.
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
				int index = info.position - 1;
				if ((index >= 0) && (index < messages.size())) {
					selectedMessage = messages.get(index);
					menu.setHeaderTitle(getString(R.string.talk_item_operate));
					menu.add(0, 0, 0, getString(R.string.talk_item_operate_copy)).setOnMenuItemClickListener(menuItemListener);
					menu.add(0, 1, 0, getString(R.string.talk_item_operate_delete)).setOnMenuItemClickListener(menuItemListener);
					if (selectedMessage.isSynced()) {
						menu.add(0, 2, 0, getString(R.string.talk_item_operate_send_again)).setOnMenuItemClickListener(menuItemListener);
					}
				}
			}
		}
    };

    MenuItem.OnMenuItemClickListener menuItemListener = new MenuItem.OnMenuItemClickListener() {
		@SuppressWarnings("deprecation")
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Item ids 0, 1 and 2 are copy, delete and resend, matching the ids given in
			// contextMenuListener.
			int id = item.getItemId();
			switch (id) {
			case 0:
				ClipboardManager clipboard = (ClipboardManager)TalkActivity.this.getSystemService(Activity.CLIPBOARD_SERVICE);
				clipboard.setText(selectedMessage.getContent());
				break;
			case 1:
				int requestId = SocialService.deletePrivateMessage(userInfo.getUserId(), selectedMessage);
				pendingDeleteIds.put(requestId, selectedMessage.getPmId());
				break;
			case 2:
				selectedMessage.markPending();
				adapter.notifyDataSetChanged();
				requestId = SocialService.sendPrivateMessageFull(userInfo.getUserId(), selectedMessage, uploadLogEnabled, "", extraTag);
				pendingResendIds.put(requestId, selectedMessage.getPmId());
				break;
			default:
				break;
			}

			return true;
		}
    };

    /**
     * Every handler first checks that the request id is one this activity is waiting for, since
     * the callback may also receive results for other requests.
     */
    SocialCallback socialCallback = new SocialCallback() {
    	@Override
    	public void onMessagesFailed(int requestId, int responseType, int resultCode,
    			String errorMessage) {
    		// Clearing the slot lets the next full or older request go out.
    		if (requestId == initialRequestId) {
    			initialRequestId = -1;
    			switch (responseType) {
    			case 43: // whole message list
                    showEmpty();

                    // The keyboard is still popped once even when the first load fails.
                    if (firstLoad) {
            		    firstLoad = false;
		                if (getIntent().getBooleanExtra("need_pop_keyboard", false)) {
			                showSoftInput(messageEdit);
		                }
            	    }

            	    ToastUtils.showToast(TalkActivity.this, R.string.error_ui_without_net);
                    DialogUtils.showErrorDialogWithMessage(TalkActivity.this, resultCode, errorMessage);
                    return;
                case 44: // older messages
                    loadMoreLayout.setVisibility(View.GONE);
                    DialogUtils.showErrorDialogWithMessage(TalkActivity.this, resultCode, errorMessage);
                    return;
                default:
                    break;
    			}
    		}
    		// A failed newer request just frees its slot so the next poll can go out.
    		if ((requestId == newerRequestId) && (responseType == 45)) {
    			newerRequestId = -1;
    		}
    	}

        @Override
        public void onMessagesLoaded(int requestId, int responseType,
        		String title, List<PrivateMessageInfo> messages) {
        	if (requestId == initialRequestId) {
        		initialRequestId = -1;
	    		switch (responseType) {
	        	case 43: // whole message list
                    // Only for this one user id does the server-supplied title replace the name
                    // set in onCreate.
                    if ("67326923".equals(userInfo.getUserId())) {
                    	if (!TextUtils.isEmpty(title)) {
						    setTitle(title);
                    	}
                    }

                    // A non-empty reply replaces the whole list. An empty reply leaves the Vector
                    // as it was and shows the empty prompt.
                    if (messages.size() > 0) {
            			TalkActivity.this.messages.removeAllElements();
                        TalkActivity.this.messages.addAll(messages);
                	    showList();

            		    adapter.notifyDataSetChanged();
                	    listView.setSelection(adapter.getCount());

                	    // If every message in the reply has isRead() true, there is no cursor for
                	    // older history, so loading more stops.
                	    if (areAllRead(messages)) {
        					hasMoreHistory = false;
        				}
                    } else {
            		    showEmpty();
                    }

                    // Started after any successful full load, including an empty one.
                    scheduleAlarm();

            		if (firstLoad) {
            		    firstLoad = false;
    		            if (getIntent().getBooleanExtra("need_pop_keyboard", false)) {
    			            showSoftInput(messageEdit);
    		            }
            	    }
            	    return;
	        	case 44: // older messages
	                loadMoreLayout.setVisibility(View.GONE);

	                if (messages.size() != 0) {
	    				if (areAllRead(messages)) {
	    					hasMoreHistory = false;
	    				}

	    				// Duplicates are dropped before prepending. Selecting position
	    				// vector.size() + 1 keeps the message that was on top in view: after 5
	    				// older messages are added it sits at index 5, which is list position 6
	    				// behind the header.
	    				Vector<PrivateMessageInfo> vector = filterNewMessages(messages);
	    				if (vector.size() > 0) {
	    					TalkActivity.this.messages.addAll(0, vector);
	    					adapter.notifyDataSetChanged();
	    					listView.setSelection(vector.size() + 1);
	    				} else {
	    					// A reply made only of messages already shown means no more history.
	    					hasMoreHistory = false;
	    				}
	                }
	        		return;
	        	default:
	        		break;
	    		}
    		}
    		if (requestId == newerRequestId) {
    			if (responseType == 45) { // newer messages
    				newerRequestId = -1;
    				if (messages.size() != 0) {
    					Vector<PrivateMessageInfo> vector = filterNewMessages(messages);

    					int addedMessageNum = 0;
    					for (int i = 0; i < vector.size(); ++i) {
    						PrivateMessageInfo msg = vector.get(i);
	    					// Only new messages whose isDisplayable() is false are appended; the
	    					// count decides whether to redraw.
	    					if (!msg.isDisplayable()) {
	    						TalkActivity.this.messages.add(msg);
	        					addedMessageNum++;
	    					}
	    				}

    					// Taken from the full reply, not the filtered vector, so the next newer
    					// request starts after it.
    					lastMessageTime = messages.get(messages.size() - 1).getTime();

	    				if (addedMessageNum > 0) {
	        				showList();
	        				adapter.notifyDataSetChanged();
	    				}
    				}
    			}
    		}
        }

        @Override
        public void onMessageLoaded(int requestId, PrivateMessageInfo message) {
        	if (pendingDeleteIds.containsKey(requestId)) {
        		// On a successful delete, the first message with the stored pmId is removed and
        		// the list redrawn, with the empty prompt shown if the adapter has no rows.
        		String pmId = pendingDeleteIds.remove(requestId);
        		for (int i = 0; i < messages.size(); ++i) {
					PrivateMessageInfo msg = messages.get(i);
					if (msg.getPmId().equals(pmId)) {
						messages.remove(i);
						break;
					}
	        	}
        		adapter.notifyDataSetChanged();
        		if (adapter.getCount() == 0) {
        			showEmpty();
        		}
        		ToastUtils.showToast(TalkActivity.this, R.string.delete_private_message_success);
        	}
        }

		@Override
		public void onMessageLoadFailed(int requestId, int resultCode, String description) {
        	// The delete entry is dropped and the server error shown; the message stays in the
        	// list.
        	if (pendingDeleteIds.containsKey(requestId)) {
        		pendingDeleteIds.remove(requestId);
            	DialogUtils.showErrorDialogWithMessage(TalkActivity.this, resultCode, description);
        	}
		}

		@Override
		public void onMessageSendFailed(int requestId, int resultCode, String errorMessage,
				PrivateMessageInfo message) {
			if (pendingResendIds.containsKey(requestId)) {
				// The entry is dropped and the list redrawn so the row shows the message's current
				// state. Result code 906 also shows the unable-to-send dialog with the user's
				// name.
				pendingResendIds.remove(Integer.valueOf(requestId));
				adapter.notifyDataSetChanged();
				if (resultCode == 906) {
					showUnableToSendDialog(userInfo.getDisplayName());
				}
			}

		}

		@Override
		public void onMessageSent(int requestId, PrivateMessageInfo reply, AppPromptInfo errorPrompt, String pmId) {
			if (pendingResendIds.containsKey(requestId)) {
				pendingResendIds.remove(Integer.valueOf(requestId));
				// Log upload is turned off after the first successful send, so it is attached only
				// once.
				uploadLogEnabled = false;
				for (int i = 0; i < messages.size(); ++i) {
					PrivateMessageInfo msg = messages.get(i);
					// Matched by the pmId the callback supplies, and the local copy is replaced by
					// the server's reply object.
					if (msg.getPmId().equals(pmId)) {
						messages.set(i, reply);
						break;
					}
				}

				adapter.notifyDataSetChanged();
			}
		}
    };

	/**
	 * Lets outside code set the draft that the next onCreate restores for this user.
	 */
	public static void rememberInput(String userId, String draft) {
		TalkActivity.savedUserId = userId;
		TalkActivity.savedDraft = draft;
	}

}
