/*
 * Shows the offline download list, loaded from OfflineStore by a background cursor task, and lets
 * the user start a download, open the download manager or clear the file cache. A Start request
 * runs checks in order: free space, network, network type, a running task, a pending count, then a
 * background count of items. Only when every check passes does it start the download service.
 * Status events from DownloadManager arrive through onStatusChanged and are posted to a Handler,
 * which shows or hides the loading view and shows error toasts. The same loading state also
 * enables or disables the clear button and, in action-bar mode, menu items 0 and 2.
 */
package com.netease.pris.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.cache.file.FileCache;
import com.netease.activity.util.TimeUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.config.DraftStore;
import com.netease.framework.BaseActivity;
import com.netease.pris.R;
import com.netease.pris.activity.adapter.CursorListAdapter;
import com.netease.pris.activity.dialog.ConfirmDialog;
import com.netease.pris.activity.view.FlingLinearLayout;
import com.netease.pris.activity.view.RightDirectionListener;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.data.DownloadSettings;
import com.netease.pris.data.OfflineStore;
import com.netease.pris.dialog.DialogHelper;
import com.netease.pris.offline.OfflineListener;
import com.netease.pris.offline.ProcessResult;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.ActionBarMode;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.util.VersionUtils;
import com.netease.pris.util.Util;
import com.netease.service.account.AccountManager;

import java.util.Date;

/**
 * Shows the list of offline downloads.
 */
@TargetApi(11)
public class OfflineDownloadInfoList extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        CursorListAdapter.DataChangeListener, OfflineListener {

    /**
     * Toolbar view; hidden in action-bar mode, where the action bar menu replaces its buttons.
     */
    private View headerView = null;
    private TextView updateTimeText;
    private ListView listView;
    private ImageView startButton, managerButton, clearButton;
    
    /**
     * Created in applyCursor once the cursor arrives, so it stays null until the load task
     * finishes; click and delete handlers check for null.
     */
    private CursorListAdapter adapter;
    private CursorLoadTask loadTask;
    /**
     * Non-null while an item count is pending, which lets checkAndStartDownload reject a second
     * Start press; onPostExecute sets it back to null.
     */
    private AsyncTask<Void, Void, Integer> checkTask;

    private View emptyView;
    private View contentView;

    private ImageView leftIconView;
    private View loadingView;
    private ImageView loadingIcon;
    private View listContainer;

    /**
     * Held so onDestroy can unregister this activity as a listener; set to null after that.
     */
    private DownloadManager downloadManager = null;
    private AsyncTask<Void, Void, Void> cleanupTask;
    
	private AsyncTask<Void, Void, Void> deleteAllTask;
	/**
	 * Set only in action-bar mode inside onCreateOptionsMenu, so showLoading and hideLoading must
	 * cope with it being null before the menu exists.
	 */
	private Menu menu = null;
    
    /**
     * First visible list position saved when an item dialog opens; -1 means none, and applyCursor
     * restores it with setSelection.
     */
    private int currentPosition = -1;

    /**
     * Launches this screen from any context without extras.
     */
    public static void start2(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, OfflineDownloadInfoList.class);
        context.startActivity(intent);
    }

    /**
     * Builds the views, registers for download events and starts the cursor load; the list stays
     * unfilled until CursorLoadTask calls applyCursor.
     */
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The theme is set before super.onCreate and setContentView so that it applies to the
    	// inflated layout.
    	if (ActionBarMode.isActive()) {
    		setTheme(android.R.style.Theme_DeviceDefault_Light);
    		if (VersionUtils.getSdkVersion() >= 14) {
    			setThemeEnabled(true);
    		}
    	}
        super.onCreate(savedInstanceState);
        setTitleBarEnabled(true);
        setContentView(2131493359);
        // Restores the list position written in onSaveInstanceState so a recreated screen scrolls
        // back to where the item dialog was opened.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("current_pos");
        }

        setTitle(2131756662);

        headerView = findViewById(R.id.toolbar);
        
        updateTimeText = (TextView)findViewById(R.id.update_date);
        
        listView = (ListView)findViewById(R.id.list);
        
        startButton = (ImageView)findViewById(R.id.refresh_btn);
        managerButton = (ImageView)findViewById(R.id.manager_btn);
        clearButton = (ImageView)findViewById(R.id.clear_downloads);
        startButton.setOnClickListener(this);
        managerButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        
        leftIconView = (ImageView)findViewById(R.id.product_tag);
        
        emptyView = findViewById(R.id.empty_container);
        contentView = findViewById(R.id.offline_container);
        
        // Shift the icon right by a sixth of the screen width
        int deltaWidth = getResources().getDisplayMetrics().widthPixels * 1 / 6;
        // Example: on a 720-pixel-wide screen the left margin grows by 120, and by 132 in
        // action-bar mode.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftIconView.getLayoutParams();
        layoutParams.leftMargin += deltaWidth;
        if (ActionBarMode.isActive()) {
        	layoutParams.leftMargin += 12;
        }
        leftIconView.setLayoutParams(layoutParams);
        
        
        loadingView = findViewById(R.id.loading);
        loadingIcon = (ImageView)findViewById(R.id.loading_image);
        
        listContainer = findViewById(R.id.content_container);
        // A right fling anywhere in this layout closes the screen.
        FlingLinearLayout fling = (FlingLinearLayout) findViewById(R.id.fling_linear_layout);
        fling.setRightDirectionListener(new RightDirectionListener() {			
			@Override
			public void onRightFling() {
				OfflineDownloadInfoList.this.finish();
			}
		});

        // Registered here and removed in onDestroy; download events reach onStatusChanged until
        // then.
        downloadManager = DownloadManager.getInstance();
        downloadManager.addListener(this);
        
        // The query runs on the thread pool, off the main thread; the result is applied in
        // onPostExecute.
        loadTask = new CursorLoadTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        
        // In action-bar mode the toolbar is hidden and its actions move to the options menu.
        if (ActionBarMode.isActive()) {
        	headerView.setVisibility(View.GONE);
            ActionBarMode.apply(getActionBar(), true);
            getActionBar().setDisplayOptions(0);
        }
    }
    
    /**
     * Menu items are read by index: 0 is the start icon and 2 is delete, the same indices
     * showLoading and hideLoading change, so the menu resource's item order must match. If a
     * download is already running, the menu opens in the loading state.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		if (ActionBarMode.isActive()) {
			getMenuInflater().inflate(R.menu.offline_download_info, menu);
			this.menu = menu;
			// 先获取menu图标，再更改
			if (PRISServiceOfflineDownload.hasOfflineTask()) {
				this.menu.getItem(0).setIcon(R.drawable.mx_offline_icon_download_press);
				this.menu.getItem(2).setEnabled(false);
			}
			
		}
		return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * The delete item repeats the clear button's path in onClick, except for the statistics event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int id = item.getItemId();
    	switch(id) {
    	case R.id.action_offline_start:
    		startDownload();
    		break;
    	case R.id.action_offline_download_info:
    		openManager();
    		break;
    	case R.id.action_offline_delete:
    		// Clearing is refused while no adapter exists yet or a download is in progress.
    		if (adapter != null && loadingView.getVisibility() != View.VISIBLE) {

				if (adapter.isEmpty()) {
					ToastUtils.showToast(this, 2131756667);
				} else {
					ConfirmDialog.show(this, -1, 2131756305,
							2131755678, 2131756273, 2131756267,
							new ConfirmDialog.ActionCallback() {

								@Override
								public void onAction(int requestCode, int type, boolean isChecked) {
									if (requestCode == DialogInterface.BUTTON_POSITIVE) {
										clearDownloads();
									}
								}
							});
				}
			}
			break;
		default:
			break;
		}
    	return super.onOptionsItemSelected(item);
    }
    
    /**
     * Hides the list, starts the spinner animation and blocks clearing until hideLoading runs.
     */
    private void showLoading() {
        listContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        ((AnimationDrawable) loadingIcon.getDrawable()).start();
        clearButton.setEnabled(false);
		if (ActionBarMode.isActive() && menu != null) {
			menu.getItem(2).setEnabled(false);
			menu.getItem(0).setIcon(R.drawable.mx_offline_icon_download_press);
		}
        
    }

    /**
     * Reverses every change made by showLoading, including the menu icon and the delete item.
     */
    private void hideLoading() {
        listContainer.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        clearButton.setEnabled(true);
        ((AnimationDrawable) loadingIcon.getDrawable()).stop();
		if (ActionBarMode.isActive() && menu != null) {
			menu.getItem(2).setEnabled(true);
			menu.getItem(0).setIcon(R.drawable.mx_download_btn_bg);
		}

    }

    /**
     * Saves only the list position; the list contents are queried again on recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_pos", currentPosition);
    }

    /**
     * Cancels the load, count and delete tasks so their callbacks do not run against a destroyed
     * activity.
     */
    private void cancelTasks() {
        Util.cancelTask(loadTask);
        Util.cancelTask(checkTask);
        Util.cancelTask(deleteAllTask);
    }

    /**
     * The adapter's cursor is replaced with null before release so the adapter stops using it;
     * removing the listener stops further status events from reaching the handler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if (adapter != null) {
            adapter.changeCursor(null);
            adapter.release();
            adapter = null;
        }

        if (downloadManager != null) {
            downloadManager.removeListener(this);
            downloadManager = null;
        }
        
        // The animation is stopped only if the loading view is still visible, since hideLoading
        // already stopped it otherwise.
        if (loadingView.getVisibility() == View.VISIBLE) {
            ((AnimationDrawable)loadingIcon.getDrawable()).stop();
        }
        cancelTasks();
        dismissLoadingDialog();
    }
    
    /**
     * Loads the offline list cursor in the background and hands it to a new CursorListAdapter on
     * the main thread.
     */
    private class CursorLoadTask extends AsyncTask<Void, Void, Cursor> {
    
        @Override
        protected Cursor doInBackground(Void... params) {
            // Stored states are updated only while no download task is running, so a running
            // download's states are left alone.
            if (!PRISServiceOfflineDownload.hasOfflineTask()) {
                OfflineStore.updateStates();
            }
            
            Cursor cursor = null;
            // A failed query is swallowed and yields null, which applyCursor shows as the empty
            // view.
            try {
                cursor = OfflineStore.query();
            }
            catch (Exception e) {
                
            }
            
            return cursor;
        }

        @Override
        protected void onPostExecute(Cursor result) {
            applyCursor(result);
        }

        /**
         * A cursor produced after cancellation never reaches an adapter, so it is closed here.
         */
        @Override
        protected void onCancelled(Cursor result) {
            if (result != null) {
                result.close();
            }
        }

        /**
         * Shows the loading view if a download is already in progress, then either the empty view
         * or the list with the last update time.
         */
        protected void applyCursor(Cursor cursor) {
            if (PRISServiceOfflineDownload.hasOfflineTask()) {
                showLoading();
            }
            // A null cursor leaves the adapter unset, so the clear button and menu delete do
            // nothing.
            if (cursor == null || cursor.getCount() < 0) {
                emptyView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                return;
            }
            // The update time is stored as epoch milliseconds; 0 or less means no update has been
            // recorded, and the label is hidden.
            if (DraftStore.getOfflineUpdateTime() > 0) {
            	updateTimeText.setVisibility(View.VISIBLE);
            	Date date = new Date(DraftStore.getOfflineUpdateTime());
            	updateTimeText.setText(getString(2131757281, TimeUtil.formatRelativeDate(OfflineDownloadInfoList.this, date)));
            }
            else {
            	updateTimeText.setVisibility(View.GONE);
            }
            
            // The adapter takes the cursor; onDestroy later replaces it with null and releases the
            // adapter.
            adapter = new CursorListAdapter(OfflineDownloadInfoList.this, cursor, true);
            adapter.setDataChangeListener(OfflineDownloadInfoList.this);
            listView.setAdapter(adapter);
            // Applies the position restored in onCreate or saved by onItemClick.
            if (currentPosition != -1) {
                listView.setSelection(currentPosition);
            }

            listView.setOnItemClickListener(OfflineDownloadInfoList.this);

            // An empty cursor still gets an adapter, so onDataChanged can switch back to the list
            // when rows appear.
            if (cursor.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
            }
        }
    }
    

    /**
     * Only items whose offline state is 16 open the item dialog; other rows ignore clicks.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        Subscribe sub = (Subscribe)adapter.getItem(position);
        if (sub == null) {
            return;
        }
        // The scroll position is saved first, so a recreated activity returns to the same place.
        if (sub.getOfflineState() == 16) {
            currentPosition = listView.getFirstVisiblePosition();
            DialogHelper.showItemDialog(this, sub);
            PrisStatistic.trackEvent("onOfflineItemClick");
        }
    }

    private void openManager() {
        OfflineDownloadMgrActivity.start((Context) this);
    }
    
    /**
     * Clears the whole file cache in the background behind a loading dialog; the dialog is
     * dismissed on success and failure alike, and the success toast appears only when clearAll
     * threw nothing.
     */
    private void clearDownloads() {
        showLoadingDialog();
        deleteAllTask = new AsyncTask<Void, Void, Void>() {
            // Written on the background thread and read in onPostExecute, which AsyncTask runs
            // after doInBackground returns.
            private boolean failed = false;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    FileCache.clearAll();
                }
                catch (Exception e) {
                    failed = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                dismissLoadingDialog();
                if (!failed) {
                    ToastUtils.showToast(OfflineDownloadInfoList.this, 2131755642);
                }
            }
            
        };
		deleteAllTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shared by the toolbar refresh button and the menu start item.
     */
    private void startDownload() {
    	checkAndStartDownload(this, dialogCallback);
    	PrisStatistic.trackEvent("onStartOffline");
    }

    /**
     * Handles the answers to the dialogs shown by checkAndStartDownload and the item-count check;
     * type is the dialog kind passed to DialogHelper.showDialog. Type 4 has no case and falls
     * through to default, so nothing follows that dialog.
     */
    private ConfirmDialog.ActionCallback dialogCallback = new ConfirmDialog.ActionCallback() {
        @Override
        public void onAction(final int requestCode, int type, boolean isChecked) {
            switch (type) {
            // The prompt flag is turned off for either button, so this dialog is not requested
            // again.
            case 7:
                // 设置页面
                if (requestCode == DialogInterface.BUTTON_POSITIVE) {
                    OfflineDownloadMgrActivity.start(OfflineDownloadInfoList.this);
                }
                DraftStore.setOfflinePromptEnabled(false);
                break;
            case 8:
                if (requestCode == DialogInterface.BUTTON_POSITIVE) {
                    // 可直接转到下载中心
                    OfflineDownloadMgrActivity.start((Context) OfflineDownloadInfoList.this);
                }
                break;
            // For this dialog the negative button, not the positive one, opens the manager.
            case 6:
                if (requestCode == DialogInterface.BUTTON_NEGATIVE) {
                    OfflineDownloadMgrActivity.start((Context) OfflineDownloadInfoList.this);
                }
                break;
            // Raised when no network is available; the positive button opens the system wireless
            // settings.
            case 5:
                // 弹起无线设置
                if (requestCode == DialogInterface.BUTTON_POSITIVE) {
                    Intent wifiSettingsIntent = new Intent(
                        android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                    startActivity(wifiSettingsIntent);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Each failed check shows one dialog and stops. Example: network type 3 with a download
     * setting other than EAny shows dialog 6, leaves canStartDownload false and starts nothing;
     * choosing the negative button then opens the manager.
     */
    private void checkAndStartDownload(final Context context, final ConfirmDialog.ActionCallback dialogCallback) {
        // check space
        boolean hasValidSpace = CacheManagerEx.hasFreeSpace(0);
        
        // Only true can reach the code below, because false returns right after dialog 4.
        boolean canStartDownload = hasValidSpace;
        if (!hasValidSpace) {
            DialogHelper.showDialog(context, 4, dialogCallback);
            return ;
        }
        // Checked before the network type, so with no network the user sees dialog 5 rather than
        // dialog 6.
        if (!PrisApp.getInstance().isNetworkAvailable()) {
            DialogHelper.showDialog(context, 5, dialogCallback);
            return ;
        }
        // Types 1 and 3 need the user's network setting to be EAny; every other type goes straight
        // to the start step.
        int networkType = PrisApp.getInstance().getNetworkType();
        
        /*
         * On these network types the user is asked first, unless the
         * setting allows downloading on any network.
         */
        switch (networkType) {
        case 1:
        case 3:
            if (OfflineDownloadMgrActivity.getNetworkType(context) != PRISActivitySetting.NetworkType.EAny) {
            	DialogHelper.showDialog(context, 6,
            			dialogCallback);
            	canStartDownload = false;
            }
            break;
        default:
            break;
        }

        // A running download or a pending count each produce a toast instead of a second start.
        if (canStartDownload) {
            if (PRISServiceOfflineDownload.hasOfflineTask()) {
                ToastUtils.showToast(context, 2131756664);
            } else {
                
            	// A count task that has not reached onPostExecute blocks a repeat press.
            	if (checkTask != null) {
                    ToastUtils.showToast(context, 2131756663);
                    return;
                }
                
            	// Uses the field callback rather than the parameter; both are the same object when
            	// called from startDownload.
            	ConfirmDialog.ActionCallback action = this.dialogCallback;
            	checkTask = new AsyncTask<Void, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Void... params) {
                    	return DownloadSettings.countOfflineItems(context, AccountManager.getInstance().getAccount());
                    }
                    
                    @Override
                    protected void onPostExecute(Integer result) {
                    	// Example: a count of 3 shows the toast, switches to the loading view and
                    	// starts the service; 0 shows dialog 8, whose positive button opens the
                    	// manager.
                    	if (result > 0) {
                    		ToastUtils.showToast(context, 2131756297);
                    		showLoading();
                    		PRISServiceOfflineDownload.startOfflineDownload();
                    	} else {
                    		DialogHelper.showDialog(context, 8, action);
                    	}
                    	// Clearing the field lets the next Start press run a new count.
                    	if (checkTask != null) {
                            checkTask.cancel(true);
                            checkTask = null;
                        }
                    }
				};
				checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                
            }
        } 
    }

    /**
     * Dispatches the toolbar buttons; refresh and manager share their paths with the menu items.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.refresh_btn:
            startDownload();
            break;
        case R.id.manager_btn:
            PrisStatistic.trackEvent("onOpenOfflineManager");
            openManager();
            break;
        // Same guards as the menu delete item: the adapter must exist and no download may be in
        // progress.
        case R.id.clear_downloads:
            if (adapter != null && loadingView.getVisibility() != View.VISIBLE) {
                PrisStatistic.trackEvent("onClearOffline");
                if (adapter.isEmpty()) {
                    ToastUtils.showToast(this, 2131756667);
                } else {
                    ConfirmDialog.show(this, -1, 
                            2131756305, 2131755678, 
                            2131756273, 2131756267, new ConfirmDialog.ActionCallback() {
                                
                                @Override
                                public void onAction(int requestCode, int type, boolean isChecked) {
                                    if (requestCode == DialogInterface.BUTTON_POSITIVE) {
                                        clearDownloads();
                                    }
                                }
                            });
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Null payloads are dropped, so every handler method can cast msg.obj. Messages go through the
     * handler, so the UI work in handleMessage runs on the thread that created it.
     */
    private void postMessage(int what, Object msg) {
        if (msg == null) {
            return;
        }
        
        // Message.obtain reuses a pooled message and sets the handler as its target.
        Message message = Message.obtain(handler);
        message.what = what;
        message.obj = msg;
        handler.sendMessage(message);
    }

    /**
     * Called by DownloadManager for each status event; always returns 0 and defers all work to the
     * handler.
     */
    @Override
    public int onStatusChanged(int code, Object message) {

        if (message == null) {
            return 0;
        }

        // handler messages
        postMessage(code, message);

        return 0;
    }

    /**
     * Maps error codes 3, 5 and 6 to their own text; 2, 4 and any other code get the default text.
     * An error also ends the loading state.
     */
    protected void showErrorToast(int what, Message msg) {
        if (msg.obj == null) {
            return;
        }

        ProcessResult result = (ProcessResult) msg.obj;
        // Default text used when what matches none of the cases below.
        int resultId = 2131756675;
        switch (what) {
        case 3:
            resultId = 2131756673;
            break;
        case 5:
            resultId = 2131756672;
            break;
        case 6:
            resultId = 2131756684;
            break;
        default:
            break;
        }

        // hideLoading runs only when the spinner is visible, so an error without a running
        // download only shows the toast.
        if (loadingView.getVisibility() == View.VISIBLE) {
            hideLoading();
        }
        ToastUtils.showText(this, getString(2131756679, getString(resultId)));
    }
    
    /**
     * Switches to the loading view only if it is not already shown, so repeated start events do
     * not restart the animation.
     */
    protected void onLoadingStart(final Message msg) {
        ProcessResult result = (ProcessResult)msg.obj;
        if (result == null) {
            return;
        }

        if (loadingView.getVisibility() != View.VISIBLE) {
            showLoading();
        }
    }
    
    /**
     * Redraws the rows from the current cursor without querying again.
     */
    @Override
    protected void refreshContent() {
        super.refreshContent();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds nothing beyond the base class behaviour.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
    };

    /**
     * Called for code 7; hides the loading view whether or not it was showing.
     */
    protected void onLoadingEnd(final Message msg) {
        hideLoading();
    }
    
	/**
	 * Called for code 0; shows a fixed sync-error text, with no code-specific wording.
	 */
	protected void showSyncError(final Message msg) {
        if (msg.obj == null) {
            return;
        }

        ToastUtils.showText(this, getString(2131756679, getString(2131756680)));
    }
    
    /**
     * Ends the loading state and brings the stored offline states up to date on a background
     * thread.
     */
    private void onCacheCleared(Message msg) {
        if (msg != null) {
            // 更新DB状状态，异步处理
            hideLoading();
            // Any earlier cleanup still running is cancelled so two updates do not overlap.
            Util.cancelTask(cleanupTask, true);
            cleanupTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    OfflineStore.updateStates();
                    return null;
                }
                
            };
            cleanupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    
    /**
     * Created as a field with the activity, so it uses that thread's looper and all dispatched
     * work touches views from there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Codes match those passed to onStatusChanged: 0 sync error, 1 loading start, 2 to 6
            // errors, 7 loading end, 8 cache cleared.
            switch (msg.what) {
            case 0:
                showSyncError(msg);
                break;
            case 1:
                onLoadingStart(msg);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                showErrorToast(msg.what, msg);
                break;
            case 7:
                onLoadingEnd(msg);
                break;
            case 8:
                onCacheCleared(msg);
                break;
            default:
                break;
            }
        };
    };

    /**
     * Called by the adapter when its cursor changes; switches between the list and the empty view
     * and refreshes the update-time label. A null cursor changes nothing.
     */
    @Override
    public void onDataChanged(Cursor cursor) {
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                emptyView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                
                if (DraftStore.getOfflineUpdateTime() > 0) {
                	updateTimeText.setVisibility(View.VISIBLE);
                	Date date = new Date(DraftStore.getOfflineUpdateTime());
                	updateTimeText.setText(getString(2131757281, TimeUtil.formatRelativeDate(OfflineDownloadInfoList.this, date)));
                }
                else {
                	updateTimeText.setVisibility(View.GONE);
                }
            }
            else {
                // With no rows the update time is hidden even if one is stored.
                emptyView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                updateTimeText.setVisibility(View.GONE);
            }
        }
    }
}
