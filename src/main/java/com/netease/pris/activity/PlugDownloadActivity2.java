/*
 * Shows one plugin's details and lets the user download, update or uninstall it through
 * PluginManager. After install, it can open the book that was passed in. onCreate either draws a
 * Plugin handed in through start or queries it by id first. Every action (download result, cancel,
 * uninstall, query) changes the plugin or its state and then calls updateViews, which redraws all
 * buttons from that state. For the PDF plugin, a finished download loads the library and renders
 * covers for temporarily stored PDF books on a background thread before the book is opened. For
 * plugin_cmcc, a phone-binding section is refreshed from the stored login result on resume and
 * when PRISAPI reports a reset.
 */
package com.netease.pris.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.netease.activity.util.ContextUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.bookparser.book.model.MimeType;
import com.netease.config.PrefConfig;
import com.netease.framework.ActivityEx;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pms.PluginCallback;
import com.netease.pms.PluginDownloadProgressListener;
import com.netease.pms.PluginManager;
import com.netease.pms.Task;
import com.netease.pms.entity.Plugin;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.PDFCore;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.communication.openbook.OpenBookTools;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.pris.plgin.PluginManagerCenter;
import com.netease.pris.plgin.cmcc.CmccPluginImpl;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.util.Util;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.pris.PRISService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;

/**
 * 插件下载Activity
 */
@Route(path = "/app/PlugDownloadActivity")
public class PlugDownloadActivity2 extends ActivityEx implements View.OnClickListener {
	/**
	 * A Subscribe book also carries its mime types and extend type, and a Plugin is passed whole.
	 * Any other object sends only packageName as plugin_id, so onCreate must query the plugin
	 * before it can draw anything.
	 */
	public static void start(Context context, Object book, MimeType type, MimeType subType, String extendType, String packageName, boolean uninstall) {
		Intent intent = new Intent(context, PlugDownloadActivity2.class);
		intent.putExtra("uninstall", uninstall);
		intent.putExtra("plugin_id", packageName);
		if (book instanceof Subscribe) {
			intent.putExtra("subscribe", (Subscribe) book);
			intent.putExtra("mimetype", type);
			intent.putExtra("submimetype", subType);
			intent.putExtra("exttype", extendType);
		} else if (book instanceof Plugin) {
			intent.putExtra("plugin", (Plugin)book);
		}

		context.startActivity(intent);
	}

	private OpenBookTools openBookTools;
	private PluginManager pluginManager;
	private Plugin plugin;
	private View mainLayout;

	private ImageView iconView;
	private TextView titleView;
	private TextView infoView;
	private TextView sizeView;
	private View installContainer;
	private TextView downloadButton;
	private TextView installedDescView;
	private TextView progressView;
	private TextView cmccBindHintView;
	private TextView cmccPhoneView;
	private TextView cmccBindButton;
	private TextView uninstallButton;
	private TextView laterButton;
	private boolean uninstall;

	private LoginResult loginResult;
	private String pluginId;
	private MimeType mimeType;
	private MimeType subMimeType;
	private String extType;
	private Subscribe subscribe;
	private Task downloadTask;

	private final String TAG = PlugDownloadActivity2.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBackEnabled(true);
		// Both callbacks are registered before any view exists and are removed again in onDestroy.
		SocialService.getInstance().addCallback(socialCallback);
		PRISAPI.getInstance().addCallback(prisCallback);
		pluginManager = PluginManagerCenter.getInstance().getPluginManager();

		Intent intent = getIntent();
		if (intent != null) {
			uninstall = intent.getBooleanExtra("uninstall", false);

			subscribe = intent.getParcelableExtra("subscribe");
			mimeType = intent.getParcelableExtra("mimetype");
			subMimeType = intent.getParcelableExtra("submimetype");
			extType = intent.getStringExtra("exttype");
			plugin = intent.getParcelableExtra("plugin");
			pluginId = intent.getStringExtra("plugin_id");
		}
		// With neither a Plugin nor an id there is nothing to show, so the screen closes and
		// explains why with a toast.
		if (plugin == null && pluginId == null) {
			finish();
			ToastUtils.showToast(this, R.string.not_find_plug_info);
		} else {
			// An explicit plugin_id extra wins over the Plugin's own id; the Plugin's id is used
			// only when the extra is absent.
			if (pluginId == null) {
				pluginId = plugin.getPluginId();
			}
			setContentView(R.layout.plug_download);

			mainLayout = findViewById(R.id.linearLayout_main);
			openBookTools = new OpenBookTools(this, mainLayout);

			iconView = (ImageView) findViewById(R.id.image);
			titleView = (TextView) findViewById(R.id.prompt);
			sizeView = (TextView) findViewById(R.id.size);
			installContainer = findViewById(R.id.install_container);
			downloadButton = (TextView) findViewById(R.id.download);
			installedDescView = (TextView) findViewById(R.id.installed_des);
			progressView = (TextView) findViewById(R.id.progress);
			infoView = (TextView) findViewById(R.id.info);
			uninstallButton = (TextView) findViewById(R.id.uninstall);
			laterButton = (TextView) findViewById(R.id.later);
			// The binding views are looked up only for plugin_cmcc, so they stay null for other
			// plugins; onResume and prisCallback check the same id before touching them.
			if (pluginId.equals("plugin_cmcc")) {
				cmccBindHintView = (TextView) findViewById(R.id.cmcc_bind_phone_hint);
				cmccPhoneView = (TextView) findViewById(R.id.cmcc_bind_phonenumber);
				cmccBindButton = (TextView) findViewById(R.id.cmcc_bind_btn);
				cmccBindButton.setOnClickListener(this);
			} else {
				findViewById(R.id.cmcc_bind).setVisibility(View.GONE);
			}

			downloadButton.setOnClickListener(this);
			uninstallButton.setOnClickListener(this);
			laterButton.setOnClickListener(this);
			// Without a Plugin object, the action rows stay hidden until loadPluginInfo's query
			// returns and updateViews redraws them.
			if (plugin != null) {
				updateViews();
			} else {
				installContainer.setVisibility(View.GONE);
				uninstallButton.setVisibility(View.GONE);
				laterButton.setVisibility(View.GONE);
				loadPluginInfo();
			}
		}
	}

	/**
	 * Result 60 stores the returned data as plugin and redraws the screen, and result 61 closes
	 * the screen with a toast. Any other result only dismisses the loading dialog, which leaves
	 * the action rows hidden.
	 */
	private void loadPluginInfo() {
		showLoadingDialog();
		pluginManager.queryPlugin(pluginId, new PluginCallback() {
			@Override
			public void onResult(final Object data, final int result, final String operation) {
				dismissLoadingDialog();
				switch (result) {
					case 60:
						plugin = (Plugin) data;
						updateViews();
						break;

					case 61:
						finish();
						ToastUtils.showToast(PlugDownloadActivity2.this, R.string.not_find_plug_info);
						break;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The binding is reread on every resume, so the login or browser screen opened from the
		// bind button shows its effect on return.
		if (pluginId.equals("plugin_cmcc")) {
			loginResult = ManagerWeiboAccount.getLoginResult(-6);
			if (loginResult != null && loginResult.isActive()) {
				cmccBindHintView.setText(R.string.cmcc_bind_phone_hint);
				cmccPhoneView.setText(loginResult.getUserName());
				cmccBindButton.setText(R.string.cmcc_bind_phone_btn_hint);
			} else {
				cmccBindHintView.setText(R.string.cmcc_bind_no_phone_hint);
				cmccPhoneView.setText("");
				cmccBindButton.setText(R.string.cmcc_bind_no_phone_btn_hint);
			}
		}
	}

	/**
	 * Always returns true, so the back key counts as consumed. While a download runs, leaving goes
	 * through the cancel dialog. Otherwise, with both a book and a plugin: state 0 or 1 opens the
	 * book; state -1 with an unsubscribed book saves it to the temporary store for the PDF plugin
	 * only, the same store generateCovers later reads.
	 */
	private boolean handleExit() {
		if (null != downloadTask) {
			showCancelDownloadDialog(true);
		} else {
			if (null != subscribe && null != plugin) {
				if (plugin.getPluginState() == 0 || plugin.getPluginState() == 1) {
					ModuleServiceManager.getInstance().getReadBookService().openBook(this, subscribe.getId());
				} else if (plugin.getPluginState() == -1 && !subscribe.isSubscribed()) {
					if (pluginId.equals("plugin_pdf")) {
						ManagerTmpSubscribe.insertBook(PRISService.getInstance().getAccountId(), subscribe);
					}
				}
			}

			finish();
		}
		return true;
	}

	@Override
	protected void goBack() {
		handleExit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.download:
			// The first tap starts a download. While downloadTask is set, a tap offers
			// cancellation instead, so two downloads never run at once. The progress text starts
			// at 0% until the listener reports.
			if (downloadTask == null) {
				downloadButton.setText("");
				uninstallButton.setVisibility(View.GONE);
				startDownload();
				progressView.setVisibility(View.VISIBLE);
				progressView.setText("0%");
			} else {
				showCancelDownloadDialog(false);
			}
			break;
		case R.id.uninstall:
			showUninstallDialog((TextView) v);
			break;
		case R.id.later:
			// The plugin id and version are stored in PrefConfig before leaving; updateViews
			// consults PrefConfig for the same id to decide whether the later button shows in
			// state 1.
			if (null != plugin) {
				PrefConfig.putActionResponseCode(plugin.getPluginId(), plugin.getVersion());
			}
			handleExit();
			break;
		case R.id.cmcc_bind_btn:
			// A logged-out user first goes to the login screen with request code 1001. A logged-in
			// user opens the browser with type 12 when the binding is active, and 11 otherwise.
			if (!PRISService.getInstance().isLoggedIn()) {
				LoginCollectionActivity.startForResultAfterConfirm(this, 20, 1001);
			} else {
				if (loginResult != null && loginResult.isActive()) {
					BrowserActivity.startByType(this, 12, null);
				} else {
					BrowserActivity.startByType(this, 11, null);
				}
			}
		}
	}

	/**
	 * downloadTask being non-null marks a download in progress for onClick, handleExit and
	 * the progress listener. It is cleared on result 24 and when the user cancels.
	 */
	private void startDownload() {
		showProgress(getString(R.string.installing_plug_prompt));

		downloadTask = pluginManager.download(pluginId, true, new PluginCallback() {
			@Override
			public void onResult(Object object, int result, String operatio) {
				// Result 24 clears the task, marks the plugin state 0 and runs a follow-up per
				// plugin id. Any other result restores the progress text, redraws the screen and
				// shows a failure toast.
				if (result == 24) {
					downloadTask = null;

					plugin.setPluginState(0);
					if (pluginId.equals("plugin_pdf")) {
						// After loading the PDF plugin, result 53 marks the library as loaded and
						// leaves restoring the UI to ParseCoverTask.onPostExecute. Any other
						// result restores the UI at once, and the book is not opened.
						pluginManager.loadPlugin("plugin_pdf", new PluginCallback() {
							@Override
							public void onResult(Object data, int res, String op) {
								if (res == 53) {
									PDFCore.setHasLoadLibrary(true);
									new ParseCoverTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								} else {
									progressView.setVisibility(View.INVISIBLE);
									progressView.setText("0%");
									dismissProgress();
									updateViews();
								}
							}
						});
					} else if (pluginId.equals("plugin_cmcc")) {
						progressView.setVisibility(View.INVISIBLE);
						progressView.setText("0%");
						// The CMCC plugin is reloaded before the views are redrawn and before the
						// book is opened.
						CmccPluginImpl.getInstance(PlugDownloadActivity2.this).reloadPlugin(true);
						dismissProgress();
						updateViews();
						if (subscribe != null) {
							openBookIfInstalled();
						}
					}
				} else {
					progressView.setVisibility(View.INVISIBLE);
					progressView.setText("0%");
					dismissProgress();
					updateViews();
					ToastUtils.showToast(PlugDownloadActivity2.this, R.string.download_fail_retry_later);
				}
			}
		}, new PluginDownloadProgressListener() {
			@Override
			public void onProgress(int progress) {
				// Progress that arrives after the task is cancelled or cleared is dropped, so a
				// late callback cannot bring the progress text back after a cancel.
				if (downloadTask != null && !downloadTask.isCancelled()) {
					progressView.setVisibility(View.VISIBLE);
					progressView.setText(progress + "%");
				}
			}
		});
	}

	/**
	 * Renders the first page of each temporarily stored PDF book into a cover image.
	 */
	private class ParseCoverTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			generateCovers();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread once covers exist, so opening the book comes after cover
			// generation.
			progressView.setVisibility(View.INVISIBLE);
			progressView.setText("0%");
			dismissProgress();
			updateViews();
			if (subscribe != null) {
				openBookIfInstalled();
			}
		}

		/**
		 * For each temporary PDF book of the current account, the cover path is the cover
		 * directory plus the book id; books that already have a file there are skipped. Otherwise
		 * page 0 is drawn into a 200x200 ARGB bitmap and written as PNG, which is lossless, so the
		 * quality value 90 has no effect. An exception on one book is logged and the loop moves to
		 * the next.
		 */
		private void generateCovers() {
			LinkedList<Subscribe> pdfBooks = ManagerTmpSubscribe.loadBooksByMime(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), "pdf");
			if (null != pdfBooks && pdfBooks.size() > 0) {
				String covers = CacheManagerEx.getCoverDir();
				File coverFile = new File(covers);
				if (!coverFile.exists()) {
					coverFile.mkdirs();
				}

				FileOutputStream fos = null;
				for (int i = 0; i < pdfBooks.size(); i++) {
					Subscribe item = pdfBooks.get(i);
					String coverPath = covers + item.getId();
					File cover = new File(coverPath);
					if (!cover.exists()) {
						String bookPath = item.getBookPath();
						try {
							PDFCore pdfCore = new PDFCore(bookPath);
							int pages = pdfCore.countPages();
							if (pages > 0) {
								Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
								pdfCore.drawPage(0, bitmap, 200, 200, 0, 0, 200, 200);
								fos = new FileOutputStream(coverPath);
								bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
								bitmap.recycle();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// fos is reset to null after closing, so a later book that fails
							// before opening its stream does not close the same stream twice.
							if (fos != null) {
								try {
									fos.close();
								} catch (Exception e) {
								}
								fos = null;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Only states 0 and 1 open the book and close this screen; any other state leaves the user
	 * here.
	 */
	private void openBookIfInstalled() {
		if (plugin.getPluginState() == 0 || plugin.getPluginState() == 1) {
			ModuleServiceManager.getInstance().getReadBookService().openBook(this, subscribe.getId());
			
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handler = false;
		// A back key press goes through handleExit, the same path as goBack, so a running download
		// is never left silently. Other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			handler = handleExit();
		} else {
			handler = super.onKeyDown(keyCode, event);
		}
		return handler;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SocialService.getInstance().removeCallback(socialCallback);
		PRISAPI.getInstance().removeCallback(prisCallback);
		if (openBookTools != null) {
			openBookTools.release();
		}
		openBookTools = null;
	}

	/**
	 * When which is -1, a running task is cancelled and cleared and the screen is redrawn; any
	 * other value leaves the download running. With finish set (the handleExit path), an
	 * unsubscribed book is saved for the PDF plugin and the screen closes. The dialog cannot be
	 * cancelled, so one of its buttons must be chosen.
	 */
	private void showCancelDownloadDialog(final boolean finish) {
		Dialog dialog = CustomAlertDialog.createDialog(this, -1, R.string.main_shortcut_title, R.string.plug_query_cancle_download,
				-1, R.string.cancle_download, R.string.continue_download, new CustomAlertDialog.DialogListener() {
					@Override
					public void onResult(int which, int res, boolean checkbox) {
						if (which == -1) {
							if (downloadTask != null) {
								downloadTask.cancel();
								downloadTask = null;
								progressView.setVisibility(View.INVISIBLE);
								progressView.setText("0%");
								updateViews();
							}
							if (finish) {
								if (null != subscribe && !subscribe.isSubscribed()) {
									if (pluginId.equals("plugin_pdf")) {
										ManagerTmpSubscribe.insertBook(
												PRISService.getInstance().getAccountId(), subscribe);
									}
								}

								finish();
							}
						}
					}
				});
		dialog.setCancelable(false);
		dialog.show();
	}

	private void showUninstallDialog(TextView textView) {
		// The prompt embeds the tapped button's own text.
		CustomAlertDialog.showMessage(this, -1, R.string.main_shortcut_title, getString(R.string.uninstall_plug_prompt, textView.getText()),
				R.string.common_positive_btn_text, R.string.common_negative_btn_text, new CustomAlertDialog.DialogListener() {
					@Override
					public void onResult(int which, int res, boolean checkbox) {
						if (which == -1) {
							// Result 30 sets state -1 and, for the PDF plugin, clears PDFCore's
							// loaded-library flag. Result 31 shows a failure toast.
							pluginManager.uninstall(pluginId, new PluginCallback() {
								@Override
								public void onResult(Object object, int result, String operation) {
									switch (result) {
									case 30:
										if (pluginId.equals("plugin_pdf")) {
											PDFCore.setHasLoadLibrary(false);
										}
										plugin.setPluginState(-1);
										updateViews();
										break;
									case 31:
										ToastUtils.showText(PlugDownloadActivity2.this, "卸载失败");
										break;
									default:
										break;
									}
								}
							});
						}
					}
				});
	}

	/**
	 * Each call first re-enables download and hides the install container, then the state picks
	 * the layout: -1 shows download, 0 shows only the installed description, 1 and 2 show update.
	 * For example, with uninstall true and state 0, download is gone, the description and
	 * uninstall button show, and the container stays hidden. An unknown state keeps only these
	 * resets.
	 */
	private void updateViews() {
		if (plugin != null) {
			String pluginTitle = getPluginTitle(plugin.getPluginId());
			int pluginIcon = getPluginIcon(plugin.getPluginId());
			String pluginInfo = getPluginDescription(plugin.getPluginId());
			try {
				// setTitle may throw here; the failure is ignored so the rest of the screen is
				// still drawn.
				setTitle(pluginTitle);
			} catch (Exception e) {}
			titleView.setText(pluginTitle);
			infoView.setText(pluginInfo);
			iconView.setImageResource(pluginIcon);
			sizeView.setText(getSizeText());
			if (uninstall) {
				uninstallButton.setVisibility(View.VISIBLE);
			} else {
				uninstallButton.setVisibility(View.GONE);
			}
			// The binding section is shown only while the CMCC plugin is in state 0 or 1.
			if ("plugin_cmcc".equals(plugin.getPluginId())) {
				View view = findViewById(R.id.cmcc_bind);
				if (plugin.getPluginState() == 0
						|| plugin.getPluginState() == 1) {
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.GONE);
				}
			}

			downloadButton.setEnabled(true);
			installContainer.setVisibility(View.GONE);

			switch (plugin.getPluginState()) {
			case -1:
				installedDescView.setVisibility(View.GONE);
				uninstallButton.setVisibility(View.GONE);
				laterButton.setVisibility(View.GONE);
				downloadButton.setText(R.string.plug_download);
				downloadButton.setVisibility(View.VISIBLE);
				installContainer.setVisibility(View.VISIBLE);
				break;
			case 0:
				downloadButton.setVisibility(View.GONE);
				laterButton.setVisibility(View.GONE);
				installedDescView.setVisibility(View.VISIBLE);
				break;
			case 2:
				installedDescView.setVisibility(View.GONE);
				laterButton.setVisibility(View.GONE);
				downloadButton.setVisibility(View.VISIBLE);
				downloadButton.setText(R.string.plug_update);
				installContainer.setVisibility(View.VISIBLE);
				break;
			case 1:
				installedDescView.setVisibility(View.GONE);
				// In state 1, the later button is hidden in uninstall mode or when PrefConfig
				// reports the id as covered for -1.
				if (uninstall || PrefConfig.isResponseCodeCovered(pluginId, -1)) {
					laterButton.setVisibility(View.GONE);
				} else {
					laterButton.setVisibility(View.VISIBLE);
				}
				downloadButton.setVisibility(View.VISIBLE);
				downloadButton.setText(R.string.plug_update);
				installContainer.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Ids other than the two known plugins get an empty title.
	 */
	private String getPluginTitle(String pluginId) {
		String result = "";
		if (pluginId.equals("plugin_pdf")) {
			result = getString(R.string.pdf_plug_title);
		} else if (pluginId.equals("plugin_cmcc")) {
			result = getString(R.string.cmcc_plug_title);
		}
		return result;
	}

	/**
	 * Unknown ids fall back to the no-picture drawable.
	 */
	private int getPluginIcon(String pluginId) {
		int result = R.drawable.contents_nopic;
		if (pluginId.equals("plugin_pdf")) {
			result = R.drawable.set_icon_pdf;
		} else if (pluginId.equals("plugin_cmcc")) {
			result = R.drawable.set_icon_he;
		}
		return result;
	}

	private String getPluginDescription(String pluginId) {
		String result = "";
		// In states 1 and 2 the plugin's own description is shown; otherwise the fixed text for
		// the known id, or empty for others.
		if (plugin != null && (plugin.getPluginState() == 2 || plugin.getPluginState() == 1)) {
			result = plugin.getDesc();
		} else {
			if (pluginId.equals("plugin_pdf")) {
				result = getString(R.string.pdf_plug_describe);
			} else if (pluginId.equals("plugin_cmcc")) {
				result = getString(R.string.cmcc_plug_describe);
			}
		}
		return result;
	}

	/**
	 * Returns null when no plugin is loaded, otherwise the plugin size formatted by Util.
	 */
	private String getSizeText() {
		String sizeStr = null;
		if (plugin == null) {
			return sizeStr;
		} else {
			sizeStr = Util.formatFileSize(plugin.getSize());
			return sizeStr;
		}
	}

	/**
	 * For plugin_cmcc, loaded user info shows a loading dialog and submits a clear request;
	 * prisCallback.onObjectReset then refreshes the binding and dismisses the dialog.
	 */
	private SocialCallback socialCallback = new SocialCallback(new Handler()) {
		@Override
		public void onUserInfoLoaded(int code, AppUserInfo userInfo) {
			if (pluginId.equals("plugin_cmcc")) {
				showLoadingDialog();
				PRISAPI.getInstance().submitClearRequest();
			}
		}
	};

	/**
	 * Both callbacks dismiss the loading dialog for every plugin id; only the binding refresh is
	 * limited to plugin_cmcc.
	 */
	private PRISCallback prisCallback = new PRISCallback() {
		@Override
		public void onObjectReset(int category, Object item) {
			if (pluginId.equals("plugin_cmcc")) {
				loginResult = ManagerWeiboAccount.getLoginResult(-6);
				if (loginResult != null && loginResult.isActive()) {
					cmccBindHintView.setText(R.string.cmcc_bind_phone_hint);
					cmccPhoneView.setText(loginResult.getUserName());
					cmccBindButton.setText(R.string.cmcc_bind_phone_btn_hint);
				} else {
					cmccBindHintView.setText(R.string.cmcc_bind_no_phone_hint);
					cmccPhoneView.setText("");
					cmccBindButton.setText(R.string.cmcc_bind_no_phone_btn_hint);
					// A logged-in user still without an active binding is sent to the browser with
					// type 11, the same target as the bind button's unbound path.
					if (PRISService.getInstance().isLoggedIn()) {
						BrowserActivity.startByType(PlugDownloadActivity2.this, 11, null);
					}
				}
			}
			dismissLoadingDialog();
		}

		@Override
		public void onObjectCountRefreshed(int category, int action, Object item) {
			dismissLoadingDialog();
		}
	};
}
