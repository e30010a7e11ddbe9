/*
 * Shows one subscription package: a header with cover, price and order state, a sort bar, and a
 * paged book list, all filled from replies that arrive through the shared PRISAPI callback. Every
 * PRISAPI request stores its task id in requestId, and prisCallback applies a reply in full only
 * when the ids match; a reply for the same package under another id just refreshes the order
 * panels. The flags awaitingPayment, sortPending, pendingOrder and loadingMore decide how a
 * matching reply is applied. Order, unsubscribe and phone-number posts are kept in requests so
 * onDestroy can cancel them, and share results are matched back through shareRequestId.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.netease.Log.NTLog;
import com.netease.activity.util.ToastUtils;
import com.netease.config.PrefConfig;
import com.netease.framework.ActivityEx;
import com.netease.framework.SkinManager;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.request.PrisRequestPost;
import com.netease.library.ui.baoyue.InputPhoneNumberWindow;
import com.netease.library.ui.base.view.LoadingStateContainer;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.PostBaseRequest;
import com.netease.network.model.ResponseError;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.adapter.BaoyuePackageBooksAdapter;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.activity.view.ShareListsMenu;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.apshare.APShareUtil;
import com.netease.pris.apshare.ShareEntryActivity;
import com.netease.pris.atom.PRISBaoYue;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.protocol.ProtocolUtil;
import com.netease.pris.provider.TableClassColumns;
import com.netease.pris.qq.QQShareUtil;
import com.netease.pris.share.ShareMenuUtil;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.BookInfo;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.FwdShareStringUtil;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;
import com.netease.pris.wxapi.WXEntryActivity;
import com.netease.pris.wxapi.WXShareUtil;
import com.netease.pris.yxapi.YXEntryActivity;
import com.netease.pris.yxapi.YXShareUtil;
import com.netease.service.pris.PRISService;
import com.netease.util.ImageUtilNew;
import com.netease.util.schedulers.SchedulersUtil;
import com.netease.util.schedulers.concereinteeface.IoworkInterface;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 包月套餐详情
 */
@Route(path = "/app/BaoyuePackageDetailActivity")
public class BaoyuePackageDetailActivity extends ActivityEx {

	private static final String emptyTag = null;

	/**
	 * Popup menu with three sort options and a completed checkbox. It keeps the current sort type
	 * and completed state, and calls its listener only when a click changes one of them. The popup
	 * is measured once in initPopup, and showAnchored uses that size to pick whether to open above
	 * or below the anchor.
	 */
	private static class SortTypeView {
		/**
		 * Receives the sort type before the click, the sort type after it, and the completed
		 * checkbox state as it is after the click.
		 */
		public interface OnSortTypeChangedListener {
			void onSortTypeChanged(int oldSortType, int newSortType,
					boolean completed);
		}

		private Context context;
		/**
		 * Starts at 1 to match the hot button, which initPopup checks by default.
		 */
		private int sortType = 1;
		private String packageId;
		private PopupWindow popupWindow;
		/**
		 * When true, the update option, the completed checkbox and the divider are hidden, and a
		 * click never compares the completed state.
		 */
		private boolean isFinished;
		private View popupView;
		private CheckBox completedBox;
		/**
		 * Natural size from the UNSPECIFIED measure in initPopup; showAnchored uses it for both
		 * placement and offsets.
		 */
		private int popupHeight;
		private int popupWidth;
		private OnSortTypeChangedListener changeListener;
		private boolean completedState = false;
		/**
		 * True on ICS and later when the device has no permanent menu key. showAnchored then takes
		 * PrefConfig.getTopHeight(false) off the usable height.
		 */
		private final boolean needsNavPadding;
		private final int screenHeight;
		/** 0:default, 1: above, -1: below */
		private int popupDirection = 0;

		/**
		 * initPopup runs last because it inflates from the context, and the isFinished flag must
		 * already be set before it hides the rows.
		 */
		public SortTypeView(Context context, String packageId, boolean finished) {
			this.context = context;
			this.packageId = packageId;
			this.isFinished = finished;
			screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				needsNavPadding = !ViewConfiguration.get(this.context)
						.hasPermanentMenuKey();
			} else {
				needsNavPadding = false;
			}
			initPopup();
		}

		/**
		 * Opens below the anchor when the anchor's bottom plus the popup height fits in the usable
		 * height, and otherwise opens above it. Worked example: height 1920, padding 96 gives
		 * 1824; anchor at y 1600, 80 high, popup 300 gives 1980 > 1824, so the popup is placed
		 * above at y 1300. In both cases the popup's right edge lines up with the anchor's right
		 * edge.
		 */
		public void showAnchored(View anchor) {
			int[] location = new int[2];
			// Window coordinates are needed because showAtLocation in the upper branch positions
			// in window space.
			anchor.getLocationInWindow(location);
			int verticalSpace = screenHeight;
			if (needsNavPadding) {
				verticalSpace -= PrefConfig.getTopHeight(false);
			}

			boolean above = location[1] + anchor.getMeasuredHeight()
					+ popupHeight > verticalSpace;
			if (!above) {// 下面空间足够
				if (popupDirection == 0 || popupDirection > 0) {
					popupView.setBackgroundResource(R.drawable.baoyue_detail_sort_popupview_bg);
					popupDirection = -1;
				}
				// A negative x shifts the popup left so its right edge meets the anchor's right
				// edge. For a popup 400 wide and an anchor 100 wide, the offset is -300.
				int xOffset = -(popupWidth - anchor.getMeasuredWidth());
				popupWindow.showAsDropDown(anchor, xOffset, 0);
			} else {
				if (popupDirection == 0 || popupDirection < 0) {
					popupView.setBackgroundResource(R.drawable.baoyue_detail_sort_popupview_bg_up);
					popupDirection = 1;
				}
				// Same right alignment in absolute terms. y is the popup height above the anchor's
				// top, so the popup's bottom touches the anchor.
				int x = location[0] + anchor.getMeasuredWidth() - this.popupWidth;
				int y = location[1] - this.popupHeight;
				popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
			}
		}

		public void dismiss() {
			popupWindow.dismiss();
		}

		public boolean isShowing() {
			return popupWindow.isShowing();
		}

		public void setChangeListener(OnSortTypeChangedListener listener) {
			changeListener = listener;
		}

		/**
		 * Drops the context and the listener so the popup no longer refers back to the activity
		 * once it is destroyed.
		 */
		public void release() {
			context = null;
			changeListener = null;
		}

		public int getSortType() {
			return sortType;
		}

		/**
		 * The background drawable, together with focusable and outside-touchable, lets a tap
		 * outside the popup or the back key dismiss it.
		 */
		private void initPopup() {
			View contentView = LayoutInflater.from(context).inflate(
					R.layout.baoyue_detail_sort_popupview_layout,
					null);
			popupView = contentView;
			popupWindow = new PopupWindow(contentView);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);

			RadioButton rbtnHot = (RadioButton) contentView
					.findViewById(R.id.rbtn_hot);
			RadioButton rbtnNew = (RadioButton) contentView
					.findViewById(R.id.rbtn_new);
			RadioButton rbtnUpdate = (RadioButton) contentView
					.findViewById(R.id.rbtn_update);
			CheckBox cbCompleted = (CheckBox) contentView
					.findViewById(R.id.rbtn_completed);
			View divider = contentView.findViewById(R.id.divider_view);
			completedBox = cbCompleted;

			rbtnHot.setChecked(true);
			rbtnHot.setOnClickListener(optionClickListener);
			rbtnNew.setOnClickListener(optionClickListener);
			rbtnUpdate.setOnClickListener(optionClickListener);
			cbCompleted.setOnClickListener(optionClickListener);

			// The rows are hidden before the measure below, so the stored size of a finished
			// package leaves them out.
			if (isFinished) {
				rbtnUpdate.setVisibility(View.GONE);
				cbCompleted.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
			}

			popupWindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			popupWindow.setContentView(contentView);
			// The measure uses UNSPECIFIED in both directions to get the content's natural size
			// before the popup has ever been shown.
			contentView.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			popupHeight = contentView.getMeasuredHeight();
			popupWidth = contentView.getMeasuredWidth();
		}

		/**
		 * Works out the new sort type from whichever radio button was clicked. If the sort type
		 * did not change and the package is not finished, it compares the checkbox with the stored
		 * completed state instead. On a change, the listener is called before the fields are
		 * updated, so it still sees the old type. Worked example: with sort 1, ticking completed
		 * gives true vs false, and the listener gets (1, 1, true). The popup is dismissed after
		 * every click.
		 */
		private View.OnClickListener optionClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only CompoundButton options carry a checked state; any other view is ignored.
				if (!(v instanceof CompoundButton)) {
					return;
				}
				boolean checked = ((CompoundButton) v).isChecked();

				int newSortType = sortType;
				boolean changed;
				switch (v.getId()) {
				case R.id.rbtn_hot:
					if (checked) {
						MAStatistic.logEvent("a3-4", new String[] { packageId, "hot" });
						newSortType = 1;
					}
					break;
				case R.id.rbtn_new:
					if (checked) {
						MAStatistic.logEvent("a3-4", new String[] { packageId, "latest" });
						newSortType = 2;
					}
					break;
				case R.id.rbtn_update:
					if (checked) {
						newSortType = 3;
						MAStatistic.logEvent("a3-4", new String[] { packageId, "update" });
					}
					break;
				}
				changed = newSortType != sortType;
				boolean completedCheck = completedBox.isChecked();
				// A finished package has no checkbox, so only the sort type can count as a change.
				if (!changed && !isFinished) {
                    changed = completedCheck != completedState;
                    MAStatistic.logEvent("a3-4", new String[] { packageId, "end" });
                }
				if (changed) {
					if (changeListener != null) {
						changeListener.onSortTypeChanged(sortType,
								newSortType, completedCheck);
					}
					sortType = newSortType;
					completedState = completedCheck;
				}

				dismiss();
			}
		};
	}

	/**
	 * The id extra is read in onCreate, which requests the package by id when no URL was given.
	 */
	public static void open(Context context, String id) {
		Intent intent = new Intent(context, BaoyuePackageDetailActivity.class);
		intent.putExtra("baoyue_package_id", id);
		context.startActivity(intent);
	}

	/**
	 * The request code is used only when the context is an Activity. Any other context gets a
	 * plain start with no result.
	 */
	public static void openForResult(Context context, String id,
			int requestCode) {
		Intent intent = new Intent(context, BaoyuePackageDetailActivity.class);
		intent.putExtra("baoyue_package_id", id);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * onCreate prefers a non-empty URL and looks the package up by it instead of by id.
	 */
	public static void openByUrl(Context context, String url) {
		Intent intent = new Intent(context, BaoyuePackageDetailActivity.class);
		intent.putExtra("baoyue_package_url", url);
		context.startActivity(intent);
	}

	/**
	 * Package header, the first list header; updateOrderState finds its order panels inside this
	 * view.
	 */
	private View headerView2;
	private View loadMoreView;
	private BaoyuePackageBooksAdapter booksAdapter;
	private String packageUrl;
	private String packageId;
	/**
	 * Continuation link from the last page reply; empty or null means no further page.
	 */
	private String nextUrl;
	/**
	 * Task id of the latest PRISAPI request. Callbacks compare against it, so every new submit
	 * makes earlier replies count as foreign.
	 */
	private int requestId = 0;
	/**
	 * Sort type last sent with a sort reload, set from the popup's default when the popup is
	 * created and then from each change.
	 */
	private int sortRequestId = 0;
	/**
	 * While set, a first-page reply clears and refills the book list without rebinding the header,
	 * then scrolls to the sort bar.
	 */
	private boolean sortPending = false;
	private boolean loadingMore = false;
	/**
	 * Set after a successful login. The next order-state reply then opens ordering if the package
	 * has no remaining time.
	 */
	private boolean pendingOrder = false;
	private PRISBaoYue baoyuePackage;
	/**
	 * Account seen at creation or at the last resume; onResume reloads order state when the
	 * current account differs.
	 */
	private String accountName;
	/**
	 * Posts started here, so onDestroy can cancel those still in flight.
	 */
	private List<PostBaseRequest> requests;

	private LoadingStateContainer loadingContainer;
	private View normalPayView;
	private View chinaMobilePayView;
	private ListView bookListView;
	private View sortPanelView;
	private TextView titleText;
	private SortTypeView sortTypeView;
	private TextView chinaMobileOrderButton;
	private TextView chinaMobileDeadlineText;
	private TextView unsubscribeText;
	private Button addContentButton;
	private View addContentContainer;

	private ShareListsMenu shareMenu;
	private View rootView;

	protected InputPhoneNumberWindow phoneWindow = null;
	/**
	 * While set, a matching reply only refreshes the order panels and leaves the book list
	 * untouched.
	 */
	private boolean awaitingPayment = false;// waiting for order package done

	/**
	 * When the browser reports a result equal to this package's id, the order state is requested
	 * again; awaitingPayment makes the reply update the panels only.
	 */
	BrowserActivity.PaymentListener paymentListener = new BrowserActivity.PaymentListener() {
		@Override
		public void onResult(String orderResult, String errMsg) {
			// 订阅完成
			if (orderResult != null && baoyuePackage != null
					&& orderResult.equals(baoyuePackage.getId())) {
				awaitingPayment = true;
				requestId = PRISAPI.getInstance().submitOptionRequest(orderResult, false, false, 0);
			}
		}
	};

	private PRISCallback prisCallback = new PRISCallback() {

		// Applies a package reply. A reply under another task id refreshes order panels if it is
		// for the same package and is otherwise dropped. A matching reply either refreshes order
		// state (awaitingPayment) or updates the list: append adds a page, a sort reload replaces
		// the books, and a first load binds the header and shows the list. The continuation link
		// is stored for loadMore.
		@Override
		public void onBaoYueLoaded(int taskId, PRISBaoYue baoyue, String continuationHref,
				boolean append) {
			if (taskId != requestId) {
				if (baoyuePackage != null && baoyue != null
						&& baoyuePackage.getId().equals(baoyue.getId())) {
					updateOrderState(baoyue);
				}
				return;
			}
			loadingMore = false;
			if (baoyue != null) {
				// baoyuePackage is still null only when the activity was opened by id or URL, so
				// the detail view is logged once.
				if (baoyuePackage == null) {
					MAStatistic.logBaoyueDetail(baoyue.getId(), baoyue.getTitle());
				}
				showContentView();// hide loading
				if (awaitingPayment) {// 支付完成回调
					updateOrderState(baoyue);
					awaitingPayment = false;
					if (pendingOrder) {// 立即订阅
						// No remaining time means no active subscription. Payable packages ask for
						// a phone number, and the others open the browser ordering page.
						if (baoyue.getRemainingMillis() <= 0) {// 没有订阅信息
							if (baoyuePackage.isPayable()) {
								showPhoneInputWindow();
							} else {
								BrowserActivity.startBaoyue(BaoyuePackageDetailActivity.this,
										baoyuePackage.getId(), paymentListener, true);
							}
						}
						pendingOrder = false;
					}
				} else {
					// With no continuation link the load-more footer is removed, so it cannot
					// appear again for this list.
					if (TextUtils.isEmpty(continuationHref) && bookListView.getFooterViewsCount() > 0) {
						bookListView.removeFooterView(loadMoreView); // 隐藏加载更多
					}
					if (append) {// load next page
						loadMoreView.setVisibility(View.GONE);
						booksAdapter.addBooks(baoyue.getBookInfoList());
					} else {// first page
						if (sortPending) {//重新加载
							booksAdapter.clearBooks();
						} else {
							// First load binds the header and reveals the list, which initViews
							// left INVISIBLE.
							baoyuePackage = baoyue;
							packageId = baoyuePackage.getId();
							bindPackageView(baoyuePackage, headerView2);// update package
							if (bookListView.getVisibility() != View.VISIBLE) {
								bookListView.setVisibility(View.VISIBLE);
							}
						}
						booksAdapter.addBooks(baoyue.getBookInfoList());
						if (sortPending) {//排序完成
							// Position 1 is the sort bar header (0 is the package header), so the
							// re-sorted books start just below it.
							smoothScrollTo(1);
						}
					}
					sortPending = false;
					nextUrl = continuationHref;
				}
			}
		}

		// Failure for a task. Only the current task is handled: a network error shows a toast and
		// keeps whatever is on screen, and any other error shows the error state. All pending
		// flags are reset so the next reply is treated as a normal load.
		@Override
		public void onTextHighlighted(int taskId, int errorCode, String desp,
				boolean isNetworkError) {
			if (taskId == requestId) {
				loadingMore = false;
				if (isNetworkError) {
					ToastUtils.showToast(BaoyuePackageDetailActivity.this, R.string.net_fail_and_check_net_setting);
				} else {
					loadingContainer.showLoadError();
				}
				awaitingPayment = false;
				sortPending = false;
				pendingOrder = false;
			}
		}
	};

	/**
	 * The two list headers take positions 0 and 1, so books start at position 2. For example,
	 * position 5 maps to adapter item 3.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position >= 2) {
				BookInfo book = (BookInfo) booksAdapter
						.getItem(position - 2);
				if (book != null) {
					SubsInfoActivity.launchById(BaoyuePackageDetailActivity.this,
							book.getId(), false);
					PrisStatistic.logActionWithSource(4185,
							book.getId(), baoyuePackage.getId(),
							"BaoyueDetail");
					MAStatistic.logBaoyueBookClick(baoyuePackage.getTitle(), book.getTitle());
				}
			}
		}
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// List positions include the two headers, so with 20 books the check passes once
			// position 19 is visible, which is the eighteenth book. Loading starts only when
			// scrolling stops there.
			if (view.getLastVisiblePosition() >= booksAdapter
					.getCount() - 1) {
				// 如果滚动到最后一行，自动载入更多
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					loadMore();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The floating sort panel is shown once the package header has scrolled off (first
			// visible item above 0) and hidden again when it returns.
			if (sortPanelView != null) {
				if (firstVisibleItem > 0) {
					if (sortPanelView.getVisibility() == View.GONE) {
						sortPanelView.setVisibility(View.VISIBLE);
					}
				} else if (sortPanelView.getVisibility() == View.VISIBLE) {
					sortPanelView.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Ordering needs a login. Without one, the login screen opens with request code 256, and
	 * onActivityResult continues from there. The btn_order statistics are logged whether or not
	 * login was needed.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.baoyue_chinamobile_order:
				if (!PRISService.getInstance().isLoggedIn()) {
					LoginCollectionActivity.startForResult(BaoyuePackageDetailActivity.this, 5, 256);
					return;
				}
				showPhoneInputWindow();
				break;
			case R.id.baoyue_order_chinamobile_unsubscribe:
				showUnsubscribeDialog();
				break;
			case R.id.add_content:
			case R.id.add_content_container:
				showShareMenu();
				break;
			case R.id.btn_order:
				if (!PRISService.getInstance().isLoggedIn()) {
					LoginCollectionActivity.startForResult(BaoyuePackageDetailActivity.this, 5, 256);
				} else {
					BrowserActivity.startBaoyue(BaoyuePackageDetailActivity.this,
							baoyuePackage.getId(), paymentListener, true);
				}
				PrisStatistic.logActionWithValue(4192, baoyuePackage.getId(), "activate");
				MAStatistic.logEvent("a3-3", new String[]{ baoyuePackage.getId(), "activate" });
				break;
			case R.id.btn_continue_order:
				BrowserActivity.startBaoyue(BaoyuePackageDetailActivity.this,
						baoyuePackage.getId(), paymentListener, true);
				PrisStatistic.logActionWithValue(4192, baoyuePackage.getId(), "renewal");
				MAStatistic.logEvent("a3-3", new String[]{ baoyuePackage.getId(), "renewal" });
				break;
			case R.id.btn_sort:
				if (baoyuePackage != null) {
					// The popup is created once the package is known. Non-normal packages count as
					// finished, which hides the update and completed options.
					if (sortTypeView == null) {
						sortTypeView = new SortTypeView(BaoyuePackageDetailActivity.this,
								packageId, !baoyuePackage.isNormalType());
						sortRequestId = sortTypeView.getSortType();
						sortTypeView.setChangeListener(sortChangedListener);
					}
					if (!sortTypeView.isShowing()) {
						View anchor = v;
						// When the sort button is a group, the popup anchors to its first child so
						// alignment follows the inner view.
						if (v instanceof ViewGroup) {
							anchor = ((ViewGroup) v).getChildAt(0);
						}
						sortTypeView.showAnchored(anchor);
					}
				}
				break;
			}
		}

	};

	/**
	 * Starts a full reload in the new order: sortPending makes the first-page reply replace the
	 * books, and the completed flag is sent with the sort type. Non-normal packages log the sort
	 * without the completeness value, since their popup has no checkbox.
	 */
	private SortTypeView.OnSortTypeChangedListener sortChangedListener = new SortTypeView.OnSortTypeChangedListener() {

		@Override
		public void onSortTypeChanged(int oldSortType, int newSortType,
				boolean completed) {
			sortRequestId = newSortType;
			// titleId stays 0 for any sort type other than 1 to 3.
			int titleId = 0;
            switch (sortRequestId) {
            case 1:
                titleId = R.string.baoyue_book_sort_type_hot;
                break;
            case 2:
                titleId = R.string.baoyue_book_sort_type_new;
                break;
            case 3:
                titleId = R.string.baoyue_book_sort_type_update;
                break;
            }
			String title = getString(titleId);
			if (!TextUtils.isEmpty(title)) {
				MAStatistic.logBaoyueSort(title, baoyuePackage.getId(), baoyuePackage.getTitle());
			}

			sortPending = true;
			showLoadingView();
			requestId = PRISAPI.getInstance().submitOptionRequest(packageId, true, completed,
					sortRequestId);
			if (baoyuePackage != null && !baoyuePackage.isNormalType()) {
				PrisStatistic.logAction(4193,
						sortTypeKey(newSortType));
			} else {
				PrisStatistic.logActionWithValue(4193,
						sortTypeKey(newSortType), getIntegrityStatValue(completed));
			}
		}
	};

	/**
	 * Both retry paths repeat the initial request: a lookup by URL when one was given, otherwise
	 * an option request by package id.
	 */
	private LoadingStateContainer.LoadStateListener loadStateListener = new LoadingStateContainer.LoadStateListener() {

		@Override
		public void onRetry() {
			showLoadingView();
			if (packageUrl != null && packageUrl.length() > 0) {
				requestId = PRISAPI.getInstance().submitLookupRequest(packageUrl);
			} else {
				requestId = PRISAPI.getInstance().submitOptionRequest(packageId, true, false,
						0);
			}
		}

		@Override
		public void onNoNetworkRetry() {
			showLoadingView();
			if (packageUrl != null && packageUrl.length() > 0) {
				requestId = PRISAPI.getInstance().submitLookupRequest(packageUrl);
			} else {
				requestId = PRISAPI.getInstance().submitOptionRequest(packageId, true, false,
						0);
			}
		}
	};

	/**
	 * A parcelable package in the intent takes precedence; without one, the URL and id extras are
	 * used. The account comes from saved state when there is one, so a recreated activity still
	 * notices an account change in onResume. The callback is registered before the first request
	 * is submitted so its reply cannot be missed, and the share listeners added here are removed
	 * in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyStatusBar(true);
		setTitle(R.string.baoyue_detail_activity_title);
		setContentView(R.layout.baoyue_package_detail_activity_layout);

		requests = new ArrayList<PostBaseRequest>();
		Intent intent = getIntent();
		if (intent != null) {
			baoyuePackage = intent.getParcelableExtra("baoyue_package");
			if (baoyuePackage == null) {
				packageUrl = intent.getStringExtra("baoyue_package_url");
				packageId = intent.getStringExtra("baoyue_package_id");
			} else {
				packageId = baoyuePackage.getId();
				MAStatistic.logBaoyueDetail(baoyuePackage.getId(), baoyuePackage.getTitle());
			}
			if (savedInstanceState != null) {
				accountName = savedInstanceState.getString("save_name");
			}
			if (TextUtils.isEmpty(accountName)) {
				accountName = PRISService.getInstance().getAccountId();
			}
			initViews();
			PRISAPI.getInstance().addCallback(prisCallback);
			showLoadingView();
			if (packageUrl != null && packageUrl.length() > 0) {
				requestId = PRISAPI.getInstance().submitLookupRequest(packageUrl);
			} else {
				requestId = PRISAPI.getInstance().submitOptionRequest(packageId, true, false,
						0);
			}

			WXEntryActivity.addResponseListener(wxShareListener);
			YXEntryActivity.addResponseListener(yxShareListener);
			ShareEntryActivity.addResponseListener(apShareListener);
		}
	}

	/**
	 * Header order matters. The package header must be at position 0 and the sort bar at 1 for the
	 * item-click offset of 2 and smoothScrollTo(1) to hold. The headers and the footer are added
	 * before setAdapter, which older ListView versions require. The list stays INVISIBLE until the
	 * first package is bound.
	 */
	private void initViews() {
		rootView = findViewById(R.id.baoyue_detail_root);
		addContentButton = (Button) findViewById(R.id.add_content);
		addContentButton.setVisibility(View.VISIBLE);
		addContentContainer = findViewById(R.id.add_content_container);
		addContentButton.setBackgroundDrawable(SkinManager.getInstance(this)
                .getDrawable(R.drawable.but_topbar_share_bg));
		loadingContainer = (LoadingStateContainer) findViewById(R.id.loading_state_container);
		loadingContainer.setLoadStateListener(loadStateListener);
		headerView2 = LayoutInflater.from(this).inflate(
				R.layout.baoyue_package_detail_header_layout, null);
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.baoyue_detail_sort_panel_layout,
				null);

		titleText = (TextView) headerView.findViewById(R.id.text_title);
		headerView.findViewById(R.id.btn_sort).setOnClickListener(
				clickListener);
		bookListView = (ListView) findViewById(R.id.baoyue_detail_listview);
		bookListView.setVisibility(View.INVISIBLE);
		// 先添加套餐介绍，然后添加排序栏
		bookListView.addHeaderView(headerView2);
		bookListView.addHeaderView(headerView);
		bookListView.setOnScrollListener(scrollListener);

		// Second copy of the sort bar outside the list, shown by the scroll listener. Both sort
		// buttons share clickListener and therefore the same popup.
		sortPanelView = findViewById(R.id.baoyue_sort_panel);
		sortPanelView.findViewById(R.id.btn_sort).setOnClickListener(
				clickListener);

		// 加载更多的footer view
		loadMoreView = LayoutInflater.from(this).inflate(
				R.layout.baoyue_load_more_layout, null);
		loadMoreView.setBackgroundColor(SkinManager.getInstance(this).getColor(
				R.color.baoyue_detail_list_item_bg_color));
		loadMoreView.setVisibility(View.GONE);
		bookListView.addFooterView(loadMoreView);

		// 专辑书籍列表
		booksAdapter = new BaoyuePackageBooksAdapter(this);
		bookListView.setAdapter(booksAdapter);
		bookListView.setOnItemClickListener(itemClickListener);

		addContentContainer.setOnClickListener(clickListener);
		addContentButton.setOnClickListener(clickListener);
	}

	/**
	 * The share button's background is set in code, so it is fetched again from SkinManager after
	 * a skin change.
	 */
	@Override
	public void onSkinChanged() {
		applyStatusBar(true);
		super.onSkinChanged();
		if (addContentButton != null) {
			addContentButton.setBackgroundDrawable(SkinManager.getInstance(this)
		                .getDrawable(R.drawable.but_topbar_share_bg));
		}
	}

	/**
	 * Fills the package header. It shows either the payable panel or the normal panel, wires the
	 * order buttons, sizes the cover, sets text and counts, and collapses long descriptions to
	 * three lines. Null input is ignored. The payable-panel fields assigned here are later read by
	 * updateOrderState.
	 */
	private void bindPackageView(final PRISBaoYue baoyue, View container) {
		if (baoyue == null || container == null) {
			return;
		}
		// update panels
		normalPayView = container.findViewById(R.id.baoyue_normal_pay);
		chinaMobilePayView = container
				.findViewById(R.id.baoyue_chinamobile_pay);
		if (baoyue.isPayable()) {
			chinaMobilePayView.setVisibility(View.VISIBLE);
			normalPayView.setVisibility(View.GONE);
		} else {
			chinaMobilePayView.setVisibility(View.GONE);
			normalPayView.setVisibility(View.VISIBLE);
		}

		UrlImageView coverView = (UrlImageView) container
				.findViewById(R.id.baoyue_cover);
		TextView titleView = (TextView) container
				.findViewById(R.id.baoyue_title);
		TextView orderedCountView = (TextView) container
				.findViewById(R.id.baoyue_ordered_count);
		TextView valuesView = (TextView) container
				.findViewById(R.id.baoyue_values);
		TextView priceView = (TextView) container
				.findViewById(R.id.baoyue_price);
		TextView discountView = (TextView) container
				.findViewById(R.id.baoyue_discount);
		final TextView descView = (TextView) container
				.findViewById(R.id.desc_info);
		final TextView lookMoreView = (TextView) findViewById(R.id.desc_info_explore);

		chinaMobileOrderButton = (TextView) container
				.findViewById(R.id.baoyue_chinamobile_order);
		chinaMobileDeadlineText = (TextView) container
				.findViewById(R.id.baoyue_chinamobile_panel_order_deadline);
		unsubscribeText = (TextView) container
				.findViewById(R.id.baoyue_order_chinamobile_unsubscribe);
		chinaMobileOrderButton.setOnClickListener(clickListener);
		chinaMobileDeadlineText.setOnClickListener(clickListener);
		unsubscribeText.setOnClickListener(clickListener);

		View orderButton = container.findViewById(R.id.btn_order);
		View continueOrderButton = container
				.findViewById(R.id.btn_continue_order);
		orderButton.setOnClickListener(clickListener);
		continueOrderButton.setOnClickListener(clickListener);
		container.findViewById(R.id.baoyue_ic_arrow).setVisibility(View.GONE);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		ViewGroup.LayoutParams coverLP = coverView.getLayoutParams();
		// Cover width is 30% of the screen and height is 1.39 times that. For example, 1080 px
		// gives 324 × 450.
		coverLP.width = (int) (dm.widthPixels * 0.3);
		coverLP.height = (int) (coverLP.width * 1.39);
		coverView.setLayoutParams(coverLP);

		// update panels
		updateOrderState(baoyue);

		// set view content
		ImageUtilNew.loadImage(this, coverView, baoyue.getCover());
		titleView.setText(baoyue.getTitle());
		orderedCountView.setText(getString(R.string.baoyue_ordered_count,
				Util.formatCount(baoyue.getSubscribed())));
		// The total value is struck through and the price is drawn fake-bold, both by adding to
		// the existing paint flags.
		valuesView.setPaintFlags(valuesView.getPaintFlags()
				| Paint.STRIKE_THRU_TEXT_FLAG);
		valuesView.setText(getString(R.string.baoyue_books_values, baoyue.getTotalValue()));
		priceView.setPaintFlags(priceView.getPaintFlags()
				| Paint.FAKE_BOLD_TEXT_FLAG);
		priceView.setText(String.valueOf(baoyue.getPrice()));
		if (TextUtils.isEmpty(baoyue.getDiscount())) {
			discountView.setVisibility(View.GONE);
		} else {
			discountView.setVisibility(View.VISIBLE);
			discountView.setText(baoyue.getDiscount());
		}
		descView.setText(baoyue.getSummary());

		// description only keep three line
		int screenWidth = PhoneUtil.getScreenSize(this)[0];
		int textWidth = screenWidth - Util.dpToPx(this, 32);
		StaticLayout contentLayout = new StaticLayout(baoyue.getSummary(),
				descView.getPaint(), textWidth, Layout.Alignment.ALIGN_NORMAL, 1F, 0,
				false);
		int lines = contentLayout.getLineCount();

		if (lines > 3) {
			lookMoreView.setVisibility(View.VISIBLE);
			// The tag holds the expanded state. false means collapsed, and each click flips it,
			// switching between 3 and 100 max lines along with the label and arrow.
			lookMoreView.setTag(false);
			lookMoreView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if ((Boolean) arg0.getTag()) {
						arg0.setTag(false);
						descView.setMaxLines(3);
						((TextView) arg0).setText(R.string.book_topic_head_explore);
						((TextView) arg0).setCompoundDrawablesWithIntrinsicBounds(
								null, null, SkinManager.getInstance(BaoyuePackageDetailActivity.this)
	                                .getDrawable(R.drawable.more_adown), null);
					} else {
						arg0.setTag(true);
						descView.setMaxLines(100);
						((TextView) arg0).setText(R.string.book_topic_head_collect);
						((TextView) arg0).setCompoundDrawablesWithIntrinsicBounds(
								null, null, SkinManager.getInstance(BaoyuePackageDetailActivity.this)
	                                .getDrawable(R.drawable.more_upturn), null);
					}
				}
			});
		}

		// set sorted book list information

		titleText.setText(getResources().getString(
				R.string.baoyue_package_books, baoyue.getCount()));
		// Both sort bars, the list header and the floating panel, show the same book count.
		TextView titleTextView = (TextView) sortPanelView
				.findViewById(R.id.text_title);
		titleTextView.setText(getResources().getString(
				R.string.baoyue_package_books, baoyue.getCount()));
	}

	/**
	 * 更新订阅状态信息
	 */
	private void updateOrderState(PRISBaoYue baoyue) {
		// Reads order state from the package. With remaining time, it shows the deadline in days,
		// the renew button if the package is still valid, and the unsubscribe link if the package
		// allows it. With none, it shows the order entries again. All views come from headerView2
		// apart from the payable-panel fields.
		long remaining = baoyue.getRemainingMillis();
		boolean canContinue = baoyue.isValid();
		View noOrderPanel = headerView2
				.findViewById(R.id.panel_order_info);
		View orderInfoPanel = headerView2
				.findViewById(R.id.panel_order_deadline_info);
		TextView orderDeadline = (TextView) headerView2
				.findViewById(R.id.tv_order_deadline_info);

		View orderButton = headerView2.findViewById(R.id.btn_order);
		View continueOrderButton = headerView2
				.findViewById(R.id.btn_continue_order);
		ViewGroup.LayoutParams buttonLP = continueOrderButton.getLayoutParams();
		ViewGroup.LayoutParams panelLP = orderInfoPanel.getLayoutParams();
		long currentTime = remaining;

		// update book remaining days
		if (currentTime > 0) {
			DisplayMetrics dm = BaoyuePackageDetailActivity.this.getResources().getDisplayMetrics();

			// Without renewal the deadline panel fills the row. With renewal, the panel and the
			// renew button each take 43% of the screen width, 464 px on a 1080 px screen.
			if (!canContinue) {
				buttonLP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				continueOrderButton.setVisibility(View.GONE);
				panelLP.width = ViewGroup.LayoutParams.MATCH_PARENT;
			} else {
				buttonLP.width = panelLP.width = (int) (dm.widthPixels * 0.43);
				continueOrderButton.setVisibility(View.VISIBLE);
			}
			orderInfoPanel.setLayoutParams(panelLP);
			continueOrderButton.setLayoutParams(buttonLP);

			int days = Util.msToDays(currentTime);
			// Payable packages show the deadline as text in place of their order button. Others
			// hide the order button and show the deadline panel.
			if (baoyue.isPayable()) {
				chinaMobileOrderButton.setVisibility(View.GONE);
				chinaMobileDeadlineText.setVisibility(View.VISIBLE);

				chinaMobileDeadlineText.setText(BaoyuePackageDetailActivity.this
						.getString(R.string.baoyue_ordered)
						+ BaoyuePackageDetailActivity.this.getString(
								R.string.baoyue_order_deadline, days));
			} else {
				orderButton.setVisibility(View.GONE);
				noOrderPanel.setVisibility(View.VISIBLE);

				orderDeadline.setText(getString(
						R.string.baoyue_order_deadline, days));
			}

			if (baoyue.isShowUnsubscribeView()) {
				unsubscribeText.setVisibility(View.VISIBLE);
			} else {
				unsubscribeText.setVisibility(View.GONE);
			}
		} else {
			if (baoyue.isPayable()) {
				chinaMobileOrderButton.setVisibility(View.VISIBLE);
				chinaMobileDeadlineText.setVisibility(View.GONE);
			} else {
				noOrderPanel.setVisibility(View.GONE);
				orderButton.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored so a recreated activity compares the current account against the one that was
		// active before recreation.
		outState.putString("save_name", accountName);
		super.onSaveInstanceState(outState);
	}

	/**
	 * After returning from elsewhere with a different account, order state is reloaded.
	 * awaitingPayment makes the reply update only the panels. Without any id there is nothing to
	 * request.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 返回界面时，账号状态改变，需要重新获取数据
		if (!PRISService.getInstance().getAccountId().equals(accountName)) {
			accountName = PRISService.getInstance().getAccountId();

			String id = baoyuePackage != null ? baoyuePackage.getId()
					: packageId;
			if (id != null) {
				awaitingPayment = true;
				requestId = PRISAPI.getInstance().submitOptionRequest(id, false, false, 0);
			}
		}
	}

	private void showLoadingView() {
		loadingContainer.showLoading();
	}

	private void showContentView() {
		loadingContainer.hideContent();
	}

	private void loadMore() {
		// A null or empty nextUrl means there are no more pages. The loading flag stops a second
		// request for the same page.
		if (!TextUtils.isEmpty(nextUrl) && !loadingMore) {
			loadingMore = true;
			loadMoreView.setVisibility(View.VISIBLE);
			// The reply is matched by requestId in onBaoYueLoaded, which also clears loadingMore.
			requestId = PRISAPI.getInstance().submitRemoveRequest(nextUrl);
		}
	}

	/**
	 * Registrations made in onCreate are undone because the callback and response listeners are
	 * held outside this activity. The list adapter and scroll listener are detached, the popup and
	 * share menu are released, and pending posts are cancelled.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		PRISAPI.getInstance().removeCallback(prisCallback);
		WXEntryActivity.removeResponseListener(wxShareListener);
		YXEntryActivity.removeResponseListener(yxShareListener);
		ShareEntryActivity.removeResponseListener(apShareListener);
		if(bookListView != null){
			bookListView.setOnScrollListener(null);
			bookListView.setAdapter(null);
		}
		if (sortTypeView != null) {
			sortTypeView.release();
			sortTypeView.dismiss();
		}
		if (shareMenu != null) {
			shareMenu.release();
			shareListener = null;
		}
		if (shareMenuItems != null) {
			shareMenuItems.clear();
		}
		if (requests != null) {
			for (PostBaseRequest request : requests) {
				request.cancel();
			}
			requests.clear();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 256 is the login request code from clickListener. After a successful login the order
		// state is reloaded with pendingOrder set, so the reply can go straight on to ordering.
		case 256:
			if (resultCode == Activity.RESULT_OK) {
				showLoadingView();
				awaitingPayment = true;
				pendingOrder = true;
				requestId = PRISAPI.getInstance().submitOptionRequest(this.packageId, false,
						false, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * From Honeycomb on, the item's top is aligned with the list top. Earlier versions only scroll
	 * the item into view.
	 */
	private void smoothScrollTo(int index) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			bookListView.smoothScrollToPositionFromTop(index, 0);
		} else {
			bookListView.smoothScrollToPosition(index);
		}
	}

	/**
	 * The phone window is created once and reused for every later order attempt.
	 */
	private void showPhoneInputWindow() {
		if (phoneWindow == null) {
			phoneWindow = new InputPhoneNumberWindow(rootView, getWindow(),
					phoneBtnListener);
		}
		phoneWindow.showWindow();
	}

	/**
	 * An entered number is turned into an order URL request, but only when the package has a
	 * non-empty id.
	 */
	InputPhoneNumberWindow.OnBtnListener phoneBtnListener = new InputPhoneNumberWindow.OnBtnListener() {

		@Override
		public void onPhoneNumberInput(final String number) {
			if (!TextUtils.isEmpty(baoyuePackage.getId())) {
				requestOrderUrl(baoyuePackage.getId(), number);
			}
		}
	};

	/**
	 * Posts the package id and phone number. The converter returns data.url, or an empty string
	 * when the JSON or data object is missing. Success opens the payment page with code 58 and
	 * orderPaymentListener; failure shows a busy toast. The phone window is dismissed either way.
	 * The request is kept so onDestroy can cancel it.
	 */
	private void requestOrderUrl(String id, String number) {
		PostBaseRequest request = new PrisRequestPost<String>()
				.withPackageMobile(id, number)
				.setConverter(new BaseConverter<ResponseEntity, String>() {

					@Override
					public String convert(ResponseEntity res) {
						JSONObject json = res.getJsonObject();
						if (json != null) {
							JSONObject data = json.optJSONObject("data");
							return data != null ? data.optString("url") : "";
						}
						return "";
					}
				})
				.execute(new BaseCallBack<String>() {

					@Override
					public void onSuccess(String result) {
						BrowserActivity.startWithPayment(BaoyuePackageDetailActivity.this, result, 58, orderPaymentListener);
						if (phoneWindow != null) {
							phoneWindow.dismiss();
						}
					}

					@Override
					public void onError(ResponseError error) {
						if (phoneWindow != null) {
							phoneWindow.dismiss();
						}
						ToastUtils.showText(BaoyuePackageDetailActivity.this, getString(R.string.input_phone_number_busy));
					}
				});
		if (requests != null) {
			requests.add(request);
		}
	}

	/**
	 * Any payment result, whatever its value, refreshes order state and adds the package to the
	 * bookshelf when its id is non-empty.
	 */
	BrowserActivity.PaymentListener orderPaymentListener = new BrowserActivity.PaymentListener() {

		@Override
		public void onResult(String orderResult, String errMsg) {
			refreshOrderState();
			if (!TextUtils.isEmpty(baoyuePackage.getId())) {
				ModuleServiceManager.getInstance().getBookShelfService().addShelfBaoyue(baoyuePackage.getId());
			}
		}
	};

	/**
	 * awaitingPayment makes the reply to this request update only the order panels.
	 */
	private void refreshOrderState() {
		if (!TextUtils.isEmpty(baoyuePackage.getId())) {
			awaitingPayment = true;
			requestId = PRISAPI.getInstance().submitOptionRequest(baoyuePackage.getId(), false, false, 0);
		}
	}

	public void showUnsubscribeDialog() {
		CustomAlertDialog.createDialog(this, -1, R.string.main_shortcut_title, getString(R.string.baoyue_chinamobile_unsubscrie), R.string.baoyue_chinamobile_unsubscrie_sure, R.string.baoyue_chinamobile_unsubscrie_cancel, new CustomAlertDialog.DialogListener() {

			@Override
			public void onResult(int action, int resultId, boolean needResource) {
				// Action -1 is the confirm button; any other action leaves the subscription alone.
				if (action == -1) {
					unsubscribe();
				}
			}
		}).show();
	}

	/**
	 * The converter yields true only for JSON code 0 and false otherwise. onSuccess refreshes the
	 * order state and shows the success toast, and onError shows the failure toast.
	 */
	private void unsubscribe() {
		PostBaseRequest request = new PrisRequestPost<Boolean>()
				.withPackageId(baoyuePackage.getId())
				.setConverter(new BaseConverter<ResponseEntity, Boolean>() {

					@Override
					public Boolean convert(ResponseEntity res) {
						JSONObject json = res.getJsonObject();
						if (json != null) {
							int code = json.optInt("code");
							if (code == 0) {
								return true;
							}
						}
						return false;
					}
				})
				.execute(new BaseCallBack<Boolean>() {

					@Override
					public void onSuccess(Boolean result) {
						refreshOrderState();
						ToastUtils.showText(BaoyuePackageDetailActivity.this, getString(R.string.baoyue_chinamobile_unsubscrie_success));
					}

					@Override
					public void onError(ResponseError error) {
						ToastUtils.showText(BaoyuePackageDetailActivity.this, getString(R.string.baoyue_chinamobile_unsubscrie_fail));
					}
				});
		if (requests != null) {
			requests.add(request);
		}
	}

	// 分享成功后记录分享
	private void onShareDone() {
		if (baoyuePackage != null) {
			SocialService.recordShare(this.baoyuePackage, null, this.weiboType, "Baoyue");
			PrisStatistic.logShareResult(this.baoyuePackage.getId(),
					TableClassColumns.WeiboAccountColumn.nameForType(weiboType),
					7);
		}
	}

	/**
	 * Built once by getShareItems and cleared in onDestroy.
	 */
	private LinkedList<Integer> shareMenuItems;

	/**
	 * 显示分享栏
	 */
	private void showShareMenu() {
		// The menu is reused, but its items and listener are set again on each show. It is
		// positioned using the header view's current width and height.
		if (shareMenu == null) {
			shareMenu = new ShareListsMenu(this);
		}
		shareMenu.inflateItems(getShareItems());
		shareMenu.setShareListener(shareListener);
		shareMenu.showAtLocation(getHeaderView(), getHeaderView().getWidth(), getHeaderView().getHeight(), 0);
	}

	/**
	 * The item codes and their order are fixed and are passed straight to
	 * ShareListsMenu.inflateItems.
	 */
	private LinkedList<Integer> getShareItems() {
		if (shareMenuItems == null) {
			shareMenuItems = new LinkedList<Integer>();
			shareMenuItems.add(9);
			shareMenuItems.add(15);
			shareMenuItems.add(12);
			shareMenuItems.add(13);
			shareMenuItems.add(14);
			shareMenuItems.add(8);
			shareMenuItems.add(5);
		}
		return shareMenuItems;
	}

	/**
	 * Path type 2 returns no request id, so success is reported through this listener instead of a
	 * shareRequestId match. Failures are ignored.
	 */
	private QQShareUtil.QQShareResponseListener qqShareListener = new QQShareUtil.QQShareResponseListener() {

		@Override
		public void onSuccess() {
			onShareDone();
		}

		@Override
		public void onFailure(String message) {

		}
	};
	/**
	 * Counts a success only when the response id equals the id returned by the most recent
	 * shareToPlatform call.
	 */
	private WXEntryActivity.OnWXResponseListener wxShareListener = new WXEntryActivity.OnWXResponseListener() {

		@Override
		public void onSuccess(String responseId) {
			if (shareRequestId != null && shareRequestId.equals(responseId)) {
				onShareDone();
			}
		}

		@Override
		public void onError(String responseId, String errorMessage) {

		}
	};

	private ShareEntryActivity.OnAPResponseListener apShareListener = new ShareEntryActivity.OnAPResponseListener() {

		@Override
		public void onSuccess(String requestId) {
			if (shareRequestId != null && shareRequestId.equals(requestId)) {
				onShareDone();
			}
		}

		@Override
		public void onError(String requestId, String errorMessage) {

		}
	};

	private YXEntryActivity.OnYXResponseListener yxShareListener = new YXEntryActivity.OnYXResponseListener() {

		@Override
		public void onSuccess(String requestId) {
			if (shareRequestId != null && shareRequestId.equals(requestId)) {
				onShareDone();
			}
		}

		@Override
		public void onError(String requestId, String errorMessage) {

		}
	};

	/**
	 * Id returned by the last share helper. It is written on a worker thread and read by the
	 * response listeners.
	 */
	private String shareRequestId;
	/**
	 * Share type read by onShareDone and passed into the share text.
	 */
	private int weiboType;

	/**
	 * Each action sets weiboType, runs shareToPlatform through SchedulersUtil.executeWork so the
	 * cover bitmap loads off the calling thread, and logs the share at once. The log does not wait
	 * for the outcome. Actions with empty bodies do nothing.
	 */
	private ShareListsMenu.IShareListener shareListener = new ShareListsMenu.IShareListener() {
		@Override
		public void copyLink() {
			if (baoyuePackage != null) {
				weiboType = 14;
				SchedulersUtil.executeWork(new IoworkInterface() {
					@Override
					public void doWork() {
						// Routes through path type 2 without image content; saveImage uses the
						// same path with image content.
						shareToPlatform(BaoyuePackageDetailActivity.this, false, baoyuePackage, 2, 0);
					}
				});
				PrisStatistic.logShare(baoyuePackage.getId(),
						TableClassColumns.WeiboAccountColumn.nameForType(weiboType),
						1,
						7, "Baoyue");
			}
		};

		@Override
		public void shareToPlatformR() {
		}

		@Override
		public void saveImage() {
			if (baoyuePackage != null) {
				weiboType = 8;
				SchedulersUtil.executeWork(new IoworkInterface() {
					@Override
					public void doWork() {
						shareToPlatform(BaoyuePackageDetailActivity.this, true, baoyuePackage, 2, 0);
					}
				});
				PrisStatistic.logShare(baoyuePackage.getId(),
						TableClassColumns.WeiboAccountColumn.nameForType(weiboType),
						1,
						7, "Baoyue");
			}
		};

		@Override
		public void shareToMail() {
		}

		@Override
		public void shareToTencentWeibo() {
			forwardShare(2);
		}

		@Override
		public void shareToAccount3() {
			forwardShare(3);
		}

		@Override
		public void shareToSms() {
		}

		@Override
		public void sendToYoudaoNote() {
		}

		@Override
		public void shareToAccount1() {
		}

		@Override
		public void shareToSocialFeed() {
		}

		@Override
		public void shareToWeixinFriend() {
			if (baoyuePackage != null) {
				weiboType = 15;
				SchedulersUtil.executeWork(new IoworkInterface() {
					@Override
					public void doWork() {
						// Type 0 is the WX path. The friend action passes false for image content,
						// and the timeline action below passes true.
						shareRequestId = shareToPlatform(BaoyuePackageDetailActivity.this, false, baoyuePackage, 0, 0);
					}
				});
				PrisStatistic.logShare(baoyuePackage.getId(),
						TableClassColumns.WeiboAccountColumn.nameForType(weiboType),
						1,
						7, "Baoyue");
			}
		};

		@Override
		public void shareToWeixinTimeline() {
			if (baoyuePackage != null) {
				weiboType = 16;
				SchedulersUtil.executeWork(new IoworkInterface() {
					@Override
					public void doWork() {
						shareRequestId = shareToPlatform(BaoyuePackageDetailActivity.this, true, baoyuePackage, 0, 0);
					}
				});
				PrisStatistic.logShare(baoyuePackage.getId(),
						TableClassColumns.WeiboAccountColumn.nameForType(weiboType),
						1,
						7, "Baoyue");
			}
		};

		@Override
		public void shareToYixinFriend() {
			if (baoyuePackage != null) {
				SchedulersUtil.executeWork(new IoworkInterface() {
					@Override
					public void doWork() {
						// weiboType is assigned inside the worker here, so the statistics call
						// uses the literal 27 rather than the field.
						weiboType = 27;
						shareRequestId = shareToPlatform(BaoyuePackageDetailActivity.this, true, baoyuePackage, 1, 0);
					}
				});
				PrisStatistic.logShare(baoyuePackage.getId(),
						TableClassColumns.WeiboAccountColumn.nameForType(27),
						1,
						7, "Baoyue");
			}
		};

		@Override
		public void shareToYixinTimeline() {
			if (baoyuePackage != null) {
				SchedulersUtil.executeWork(new IoworkInterface() {
					@Override
					public void doWork() {
						weiboType = 28;
						// Subtype 1 selects the second YX target; the collection action below uses
						// subtype 2.
						shareRequestId = shareToPlatform(BaoyuePackageDetailActivity.this, true, baoyuePackage, 1, 1);
					}
				});
				PrisStatistic.logShare(baoyuePackage.getId(),
						TableClassColumns.WeiboAccountColumn.nameForType(28),
						1,
						7, "Baoyue");
			}
		};

		@Override
		public void shareToYixinCollection() {
			if (baoyuePackage != null) {
				SchedulersUtil.executeWork(new IoworkInterface() {
					@Override
					public void doWork() {
						weiboType = 29;
						shareRequestId = shareToPlatform(BaoyuePackageDetailActivity.this, false, baoyuePackage, 1, 2);
					}
				});
				PrisStatistic.logShare(baoyuePackage.getId(),
						TableClassColumns.WeiboAccountColumn.nameForType(29),
						1,
						7, "Baoyue");
			}
		};

		@Override
		public void shareToPrivateMessage() {
		}

		@Override
		public void shareToSohuWeibo() {
		}

		@Override
		public void shareToAccount5() {
		}

		@Override
		public void shareToAccount6() {
		}

		@Override
		public void sendToEvernote() {
		}

		@Override
		public void shareToAccount7() {
		}

		@Override
		public void shareToSystem() {
			if (baoyuePackage != null) {
				weiboType = 32;
				SchedulersUtil.executeWork(new IoworkInterface() {
					@Override
					public void doWork() {
						shareRequestId = shareToPlatform(BaoyuePackageDetailActivity.this, false, baoyuePackage, 4, 0);
					}
				});
				PrisStatistic.logShare(baoyuePackage.getId(),
						TableClassColumns.WeiboAccountColumn.nameForType(weiboType),
						1,
						7, "Baoyue");
			}
		};

		@Override
		public void shareToOtherApps() {
			if (baoyuePackage != null) {
				// Builds the share text followed by a space and the package URL, and hands it to a
				// text share. No id is kept, so no success is recorded.
				String content = FwdShareStringUtil.getBaoyueShareText(baoyuePackage, 0) + " " + ProtocolUtil.buildBaoyueUrl(baoyuePackage);
				ShareMenuUtil.shareText(BaoyuePackageDetailActivity.this, "", content);
				PrisStatistic.logShare(baoyuePackage.getId(),
						TableClassColumns.WeiboAccountColumn.nameForType(24),
						1,
						7, "Baoyue");
			}
		}
	};

	/**
	 * Loads the cover bitmap, which blocks, hence the worker. If loading fails it falls back to a
	 * bundled image with hasBitmap false. It then dispatches on type: 0 WX, 1 YX, 2 QQ, 4 AP.
	 * Types 0, 1 and 4 return the helper's id, while type 2, any other type, and any exception
	 * return null, and exceptions are logged. A null package returns an empty string. The share
	 * text is built from the fields baoyuePackage and weiboType, not from the parameter.
	 */
	public String shareToPlatform(Context context, boolean isImageContent, PRISBaoYue baoyuePackage, int type, int subType) {
		if (baoyuePackage == null) {
			return "";
		}
		Bitmap tmpBitmap = ShareMenuUtil.loadBitmap(context, baoyuePackage.getCover());
		boolean hasBitmap = true;
		if (tmpBitmap == null) {
			hasBitmap = false;
			tmpBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_share_yuedu)).getBitmap();
		}

		final Bitmap bitmap = tmpBitmap;
		String url = ProtocolUtil.buildBaoyueUrl(baoyuePackage);
		try {
			switch (type) {
			case 0:
				return WXShareUtil.shareWebpage(PrisAppLike.Instance().getIWXAPI(), url, baoyuePackage.getTitle(),
						FwdShareStringUtil.getBaoyueShareText(this.baoyuePackage, this.weiboType), bitmap, hasBitmap, isImageContent);
			case 1:
				return YXShareUtil.shareWebpage(PrisAppLike.Instance().getIYXAPI(), url, baoyuePackage.getTitle(),
						FwdShareStringUtil.getBaoyueShareText(this.baoyuePackage, this.weiboType), bitmap, hasBitmap, subType);
			case 2:
				QQShareUtil.shareWebPageToQQ(this, url, baoyuePackage.getCover(), baoyuePackage.getTitle(),
						FwdShareStringUtil.getBaoyueShareText(this.baoyuePackage, this.weiboType), isImageContent, qqShareListener);
				return null;
			case 4:
				return APShareUtil.shareWebPage(PrisAppLike.Instance().getIAPAPI(), url, baoyuePackage.getTitle(),
						FwdShareStringUtil.getBaoyueShareText(this.baoyuePackage, this.weiboType), bitmap, hasBitmap, isImageContent);
			}
		} catch (Exception e) {
			NTLog.logException(e);
		}
		return null;
	}

	/**
	 * 转发分享
	 */
	private void forwardShare(int shareType) {
		if (baoyuePackage == null) {
			return;
		}
		String content = FwdShareStringUtil.getBaoyueShareText(baoyuePackage, shareType);
		String url = baoyuePackage.getCover();
		PRISForwardActivity.launchShareBaoyue(this, shareType, baoyuePackage.getId(), content, url);
		PrisStatistic.logShare(baoyuePackage.getId(),
				TableClassColumns.WeiboAccountColumn.nameForType(shareType),
				1,
				7, "Baoyue");
	}

	/**
	 * Maps sort types 1 to 3 to statistic keys; any other value gives an empty string.
	 */
	private String sortTypeKey(int sortType) {
		String type = "";
		switch (sortType) {
		case 1:
			type = "hot";
			break;
		case 2:
			type = "latest";
			break;
		case 3:
			type = "update";
			break;
		}
		return type;
	}

	/**
	 * Statistic value for the completed checkbox state sent with a sort change.
	 */
	public String getIntegrityStatValue(boolean completed) {
		String value = "integrityOff";
		if (completed) {
			value = "integrityOn";
		}
		return value;
	}
}
