/*
 * Drives a slide-in panel over the reading screen with three tabs for one book: the chapter list,
 * the notes and the bookmarks. The host must call setActivity and setSubscribe before setupView,
 * because skinning goes through the activity and tab loading reads the subscription and the saved
 * book state; showToc and hideToc then animate the panel in and out. Picking a tab goes through
 * onCheckedChanged to refreshTabs, which starts an AsyncTask. That task fills the shared fields
 * tocItems, sortedTocItems, notes or bookmarks off the UI thread and, in onPostExecute, copies
 * them into that tab's adapter only if the tab is still selected. Tapping a row ends in openEntry,
 * which hides the panel and asks ReadBookActivity to jump to the chosen chapter or position.
 */
package com.netease.pris.activity.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.activity.util.TimeUtil;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.ReadBookActivity;
import com.netease.pris.activity.dialog.ConfirmDialog;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookBaoYue;
import com.netease.pris.book.model.BookCatalog;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.BookTag;
import com.netease.pris.book.model.BookState;
import com.netease.pris.book.model.BookModel;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.statistic.MAStatistic;
import com.netease.service.pris.PRISService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BookTocView extends RelativeLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener, NeteaseRadioGroup.OnCheckedChangeListener {

	/**
	 * Used for inflating layouts, reading resources and passing to the ManagerBook queries.
	 */
	private Context context;
	/**
	 * Must be set through setActivity before setupView, since every SkinManager lookup and every
	 * navigation call goes through it.
	 */
	private ReadBookActivity activity;
	/**
	 * Taken from the subscription in setSubscribe; it keys the catalog, bookmark and note queries.
	 */
	private String bookId;
	private Subscribe subscribe;
	private ListView tocList;
	private View backButton;
	/**
	 * The sliding content area; a left fling on it hides the panel, wired in applyBackground.
	 */
	private FlingRelativeLayout flingLayout;
	private NeteaseRadioButton tocTab;
	private NeteaseRadioButton noteTab;
	private NeteaseRadioButton bookmarkTab;
	/**
	 * A click on this view hides the panel; it is disabled while hiding and re-enabled only when
	 * the fade-in ends.
	 */
	private View tocPanel;

	/**
	 * Inflated on its own in inflateViews and later added as a non-selectable header of tocList;
	 * it holds the chapter count and the sort toggle.
	 */
	private View tocHeader;
	private LinearLayout sortButton;
	private TextView tocCountText;
	private TextView sortLabel;
	private ImageView sortIcon;
	private ImageView divider;

	private ListView bookmarkList;
	private View noteContainer;
	private ListView noteList;
	private TextView exportButton;

	/**
	 * 0 is the chapter list, 1 the notes, 2 the bookmarks; the load tasks compare against it to
	 * drop results for a tab that is no longer shown.
	 */
	private int tabIndex = 0;
	/**
	 * Loaded in setSubscribe; it supplies the fallback chapter id in setCurrentChapter and the
	 * payment value used by the lock test in TocAdapter.
	 */
	private BookState bookRecord = null;
	/**
	 * Written by TocLoadTask on a background thread and read on the UI thread; holds the chapters
	 * in book order with untitled entries removed.
	 */
	private List<NavPoint> tocItems;
	/**
	 * The same entries as tocItems, parents before their children but with each group of siblings
	 * reversed; shown when sortDescending is set.
	 */
	private List<NavPoint> sortedTocItems;
	/**
	 * Last array loaded by NoteLoadTask; onItemClick indexes it directly by row position, so it
	 * must stay in step with the adapter's copy.
	 */
	private BookTag[] notes;
	/**
	 * Last array loaded by BookmarkLoadTask, indexed by row position in onItemClick in the same
	 * way as notes.
	 */
	private BookMark[] bookmarks;
	/**
	 * While true, the next chapter load computes a scroll target; onTocLoaded clears it, and
	 * hideToc and scrollToCurrent() set it again.
	 */
	private boolean scrollToCurrent = true;
	/**
	 * Cleared after the first notes load on the notes tab, so only that load can scroll to
	 * selectedNoteId.
	 */
	private boolean scrollNotesPending = true;
	private String currentChapterId;
	private String selectedNoteId;
	private TocAdapter tocAdapter;
	private NoteAdapter noteAdapter;
	private BookmarkAdapter bookmarkAdapter;

	private NoteExportTools exportHelper;

	private NeteaseRadioGroup tabGroup;
	private View tocEmptyView;
	private View noteEmptyView;
	private View bookmarkEmptyView;
	private TextView tocEmptyTitle;
	private TextView noteEmptyTitle;
	private TextView bookmarkEmptyTitle;
	private ImageView noteEmptyIcon;
	private ImageView bookmarkEmptyIcon;
	private TextView noteEmptyHint;
	private TextView bookmarkEmptyHint;

	/**
	 * Set in showToc; hideToc subtracts it from the current time to get how long the panel stayed
	 * open.
	 */
	private long openTime;

	private TranslateAnimation slideInAnimation;
	private TranslateAnimation slideOutAnimation;

	private AlphaAnimation fadeInAnimation;
	private AlphaAnimation fadeOutAnimation;

	/**
	 * True from the start of the fade-in or slide-out until that sequence ends; hideToc takes the
	 * unanimated path while it is set.
	 */
	private boolean animating = false;

	/**
	 * Set by refreshTabs when the matching package for the subscription exists and is not
	 * exhausted; any one of these three flags suppresses every chapter lock. The shown code only
	 * ever sets them to true.
	 */
	private boolean baoYuePurchasable = false;
	private boolean baoYueFreePurchasable = false;
	private boolean freeReadPurchasable = false;

	/**
	 * Chooses which cached chapter order the adapter shows and which sort icon is drawn.
	 */
	private boolean sortDescending = false;

	/**
	 * Both constructors inflate at once so the child views exist before setupView looks them up.
	 */
	public BookTocView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflateViews();
	}

	public BookTocView(Context context) {
		super(context);
		this.context = context;
		inflateViews();
	}

	/**
	 * initTabsAndLists needs the activity for skinning, and createAnimations must run before
	 * showToc or hideToc, which use the animation fields without null checks.
	 */
	public void setupView() {
		clearState();
		applyBackground();

		initTabsAndLists();
		createAnimations();
	}

	private void clearState() {

	}

	/**
	 * The slide-in starts one parent width to the left and ends in place over 300 ms; the two
	 * fades last 50 ms each.
	 */
	private void createAnimations() {
		slideInAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.ABSOLUTE, 0.0f,
				TranslateAnimation.ABSOLUTE, 0.0f);
		slideInAnimation.setDuration(300);

		slideOutAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		slideOutAnimation.setDuration(300);

		fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setDuration(50);

		fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setDuration(50);

	}

	/**
	 * A new listener is attached on every show; the panel becomes clickable again only when the
	 * fade-in ends.
	 */
	public void showToc() {

		fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				tocPanel.setEnabled(true);
				animating = false;
			}
		});
		openTime = System.currentTimeMillis();
		this.setVisibility(View.VISIBLE);
		tocPanel.setVisibility(View.VISIBLE);
		tocPanel.startAnimation(fadeInAnimation);

		// The content slides in while the panel fades in, so both animations run together.
		flingLayout.setVisibility(View.VISIBLE);
		flingLayout.startAnimation(slideInAnimation);

		MAStatistic.logEvent("", new String[] {});
	}

	/**
	 * Hides every layer at once with no animation; hideToc uses it when no fade is asked for or
	 * when an animation is already running.
	 */
	private void hideImmediately() {
		flingLayout.setVisibility(View.GONE);
		tocPanel.setEnabled(false);
		tocPanel.setVisibility(View.GONE);
		this.setVisibility(View.GONE);
	}

	/**
	 * Runs a chain: the slide-out plays first, its end hides the panel and starts the fade-out,
	 * and the fade-out's end hides this whole view and clears animating.
	 */
	private void hideAnimated() {
		// Disabled first so that taps on the panel during the slide-out do not fire another hide.
		tocPanel.setEnabled(false);
		slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				tocPanel.setVisibility(View.GONE);
				tocPanel.startAnimation(fadeOutAnimation);
			}
		});
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;
				setVisibility(View.GONE);
			}
		});
		flingLayout.setVisibility(View.GONE);
		flingLayout.startAnimation(slideOutAnimation);

	}

	/**
	 * Inflates toc_view as the single child filling this layout and grabs the views that exist
	 * from the start; the list header is inflated here but attached later.
	 */
	private void inflateViews() {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout bookTocView = (RelativeLayout) layoutInflater.inflate(
				R.layout.toc_view, null);
		this.addView(bookTocView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		flingLayout = (FlingRelativeLayout) this
				.findViewById(R.id.ll_toc_fling);
		backButton = this.findViewById(R.id.v_toc_touch);
		backButton.setOnClickListener(this);
		tocPanel = this.findViewById(R.id.right);
		tocPanel.setOnClickListener(this);

		// Inflated with no parent, so its layout params are set in initTabsAndLists before it is
		// added to the list.
		tocHeader = layoutInflater.inflate(R.layout.toc_list_header, null);
		tocCountText = (TextView) tocHeader.findViewById(R.id.tv_toc_count);
		sortButton = (LinearLayout) tocHeader.findViewById(R.id.ll_sort);
		sortLabel = (TextView) tocHeader.findViewById(R.id.tv_sort);
		sortIcon = (ImageView) tocHeader.findViewById(R.id.iv_sort);
		divider = (ImageView) tocHeader.findViewById(R.id.iv_divider);
		sortButton.setOnClickListener(this);
	}

	/**
	 * A null or empty id falls back to the chapter saved in bookRecord, so setSubscribe must come
	 * first; with no record the empty value is kept as given.
	 */
	public void setCurrentChapter(String chapterId) {
		if (TextUtils.isEmpty(chapterId) && bookRecord != null) {
			this.currentChapterId = bookRecord.chapterId;
		} else {
			this.currentChapterId = chapterId;
		}
	}

	/**
	 * Looks up the tab buttons, lists and empty views, applies the current skin's colors and
	 * drawables, wires the listeners and checks the tab held in tabIndex.
	 */
	private void initTabsAndLists() {

		tocTab = (NeteaseRadioButton) findViewById(R.id.rb_toc);
		tocTab.setTextColor(SkinManager.getInstance(activity).getColor(
				R.color.book_toc_title_color));
		tocTab.setBackgroundDrawable(SkinManager.getInstance(activity).getDrawable2(
				R.drawable.book_tab_btn_left_bg));

		bookmarkTab = (NeteaseRadioButton) findViewById(R.id.rb_bookmark);
		bookmarkTab.setTextColor(SkinManager.getInstance(activity).getColor(
				R.color.book_toc_title_color));
		bookmarkTab.setBackgroundDrawable(SkinManager.getInstance(activity)
				.getDrawable2(R.drawable.book_tab_btn_middle_bg));

		noteTab = (NeteaseRadioButton) findViewById(R.id.rb_note);
		noteTab.setTextColor(SkinManager.getInstance(activity).getColor(
				R.color.book_toc_title_color));
		noteTab.setBackgroundDrawable(SkinManager.getInstance(activity)
				.getDrawable2(R.drawable.book_tab_btn_right_bg));

		tocList = (ListView) this.findViewById(R.id.lv_toc);

		bookmarkList = (ListView) this.findViewById(R.id.lv_bookmark);

		noteContainer = this.findViewById(R.id.v_notes_container);
		noteList = (ListView) noteContainer.findViewById(R.id.lv_note);
		exportButton = (TextView) noteContainer
				.findViewById(R.id.tv_export_notes_button);
		Drawable mShareImg = SkinManager.getInstance(activity).getDrawable2(
				R.drawable.list_ic_export);
		exportButton.setCompoundDrawablesWithIntrinsicBounds(mShareImg, null,
				null, null);
		exportButton.setTextColor(getResources().getColor(
				R.color.book_toc_notes_export_btn_color));
		exportButton.setBackgroundDrawable(SkinManager.getInstance(activity)
				.getDrawable2(R.drawable.book_toc_export_btn_bg));
		exportButton
				.setPadding(
						getResources().getDimensionPixelSize(
								R.dimen.note_export_btn_padding_h),
						0,
						getResources().getDimensionPixelSize(
								R.dimen.note_export_btn_padding_h), 0);
		exportButton.setOnClickListener(this);

		// The header is added only while the list has no adapter yet, so a second setupView after
		// a load does not add a second header; older Android releases also require headers to be
		// added before setAdapter.
		if (tocHeader != null && tocList.getAdapter() == null) {
			AbsListView.LayoutParams containerParam = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, (int) context.getResources()
							.getDimension(R.dimen.toc_list_header_height));
			tocHeader.setLayoutParams(containerParam);
			// Passing false makes the header unselectable, so taps on it produce no item click;
			// row positions still count the header, which the list's wrapping adapter resolves.
			tocList.addHeaderView(tocHeader, null, false);
		}

		tocList.setSelector(SkinManager.getInstance(activity).getDrawable2(
				R.drawable.list_background_selector_toc));
		noteList.setSelector(SkinManager.getInstance(activity).getDrawable2(
				R.drawable.list_background_selector_toc));
		bookmarkList.setSelector(SkinManager.getInstance(activity).getDrawable2(
				R.drawable.list_background_selector_toc));

		tocList.setOnItemClickListener(this);
		noteList.setOnItemClickListener(this);
		bookmarkList.setOnItemClickListener(this);

		tocEmptyView = findViewById(R.id.v_toc_empty);
		noteEmptyView = findViewById(R.id.v_note_empty);
		bookmarkEmptyView = findViewById(R.id.v_bookmark_empty);

		tabGroup = ((NeteaseRadioGroup) findViewById(R.id.rg_tabs));
		// The listener is registered before the initial check so that checking the tab can reach
		// onCheckedChanged and load that tab.
		tabGroup.setOnCheckedChangeListener(this);
		tabGroup.checkById(tabIndexToId(tabIndex));

		tocEmptyTitle = (TextView) findViewById(R.id.tv_toc_empty_title);
		tocEmptyTitle.setTextColor(SkinManager.getInstance(activity).getColor(
				R.color.book_toc_no_content_text_color));
		noteEmptyIcon = (ImageView) findViewById(R.id.iv_note_empty);
		noteEmptyIcon.setImageDrawable(SkinManager.getInstance(activity)
				.getDrawable2(R.drawable.book_catalog_notes_empty));
		noteEmptyTitle = (TextView) findViewById(R.id.tv_note_empty_title);
		noteEmptyTitle.setTextColor(SkinManager.getInstance(activity).getColor(
				R.color.book_toc_no_content_text_color));
		bookmarkEmptyTitle = (TextView) findViewById(R.id.tv_bookmark_empty_title);
		bookmarkEmptyTitle.setTextColor(SkinManager.getInstance(activity)
				.getColor(R.color.book_toc_no_content_text_color));
		bookmarkEmptyIcon = (ImageView) findViewById(R.id.iv_bookmark_empty);
		bookmarkEmptyIcon.setImageDrawable(SkinManager.getInstance(activity)
				.getDrawable2(R.drawable.book_catalog_bookmark_empty));
		noteEmptyHint = (TextView) findViewById(R.id.tv_note_empty_content);
		noteEmptyHint.setTextColor(SkinManager.getInstance(activity).getColor(
				R.color.book_toc_no_content_text_color));
		bookmarkEmptyHint = (TextView) findViewById(R.id.tv_bookmark_empty_content);
		bookmarkEmptyHint.setTextColor(SkinManager.getInstance(activity).getColor(
				R.color.book_toc_no_content_text_color));
		sortButton.setBackgroundDrawable(SkinManager.getInstance(activity)
				.getDrawable2(R.drawable.book_contents_btn_view));
		tocCountText.setTextColor(SkinManager.getInstance(activity).getColor(
				R.color.book_toc_sort_text_color));
		sortLabel.setTextColor(SkinManager.getInstance(activity).getColor(
				R.color.book_toc_sort_text_color));
		sortIcon.setImageDrawable(SkinManager.getInstance(activity).getDrawable2(
				sortDescending ? R.drawable.book_contents_icon_front
						: R.drawable.book_contents_icon_contrary));
		divider.setBackgroundDrawable(SkinManager.getInstance(activity).getDrawable2(
				R.drawable.mulu_line)); 
		applyBackground();

	}

	/**
	 * Does nothing until initTabsAndLists has run, since tocList is still null; otherwise it swaps
	 * the tab backgrounds, list selectors, empty-view icons, sort button and sort icon between
	 * their night and day drawables.
	 */
	public void applyNightMode(boolean nightMode) {
		if (tocList != null) {
			if (nightMode) {
				tocTab.setBackgroundDrawable(SkinManager.getInstance(activity)
						.getDrawable2(R.drawable.book_tab_btn_left_bg_black));
				bookmarkTab
						.setBackgroundDrawable(SkinManager
								.getInstance(activity)
								.getDrawable2(
										R.drawable.book_tab_btn_middle_bg_black));
				noteTab.setBackgroundDrawable(SkinManager.getInstance(activity)
						.getDrawable2(R.drawable.book_tab_btn_right_bg_black));
				tocList.setSelector(activity
						.getResources()
						.getDrawable(
								R.drawable.list_background_selector_toc_black));
				noteList.setSelector(activity
						.getResources()
						.getDrawable(
								R.drawable.list_background_selector_toc_black));
				bookmarkList
						.setSelector(activity
								.getResources()
								.getDrawable(
										R.drawable.list_background_selector_toc_black));
				noteEmptyIcon
						.setImageDrawable(activity
								.getResources()
								.getDrawable(
										R.drawable.book_catalog_notes_empty_black));
				bookmarkEmptyIcon
						.setImageDrawable(activity
								.getResources()
								.getDrawable(
										R.drawable.book_catalog_bookmark_empty_black));
				sortButton.setBackgroundDrawable(activity.getResources()
						.getDrawable(R.drawable.book_contents_btn_view_black));
				sortIcon.setImageDrawable(activity.getResources().getDrawable(
						sortDescending ? R.drawable.book_contents_icon_front_black
								: R.drawable.book_contents_icon_contrary_black));
				divider.setBackgroundDrawable(activity.getResources()
						.getDrawable(R.drawable.mulu_line_black));
			} else {
				tocTab.setBackgroundDrawable(SkinManager.getInstance(activity)
						.getDrawable2(R.drawable.book_tab_btn_left_bg));
				bookmarkTab
						.setBackgroundDrawable(SkinManager
								.getInstance(activity)
								.getDrawable2(R.drawable.book_tab_btn_middle_bg));
				noteTab.setBackgroundDrawable(SkinManager.getInstance(activity)
						.getDrawable2(R.drawable.book_tab_btn_right_bg));
				tocList.setSelector(activity.getResources().getDrawable(
						R.drawable.list_background_selector_toc));
				noteList.setSelector(activity.getResources().getDrawable(
						R.drawable.list_background_selector_toc));
				bookmarkList.setSelector(activity.getResources().getDrawable(
						R.drawable.list_background_selector_toc));
				noteEmptyIcon.setImageDrawable(activity.getResources()
						.getDrawable(R.drawable.book_catalog_notes_empty));
				bookmarkEmptyIcon.setImageDrawable(activity.getResources()
						.getDrawable(R.drawable.book_catalog_bookmark_empty));
				sortButton.setBackgroundDrawable(activity.getResources()
						.getDrawable(R.drawable.book_contents_btn_view));
				sortIcon.setImageDrawable(activity.getResources().getDrawable(
						sortDescending ? R.drawable.book_contents_icon_front
								: R.drawable.book_contents_icon_contrary));
				divider.setBackgroundDrawable(activity.getResources()
						.getDrawable(R.drawable.mulu_line_black));
			}

		}
	}

	/**
	 * Picks the tiled background from the night-mode setting; the cast needs both resources to be
	 * bitmaps, and REPEAT in both directions tiles the image over the whole layout.
	 */
	public void applyBackground() {
		Drawable b = getResources().getDrawable(
				PRISActivitySetting.isNightMode(context) ? R.drawable.book_bg
						: R.drawable.book_catalog_bg);
		((BitmapDrawable) b).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		flingLayout.setBackgroundDrawable(b);
		// A left fling on the content area hides the panel with animation, the same as tapping the
		// panel.
		flingLayout
				.setLeftDirectionListener(new FlingRelativeLayout.IRelativeLeftDirectionListener() {

					@Override
					public void onLeftDirection() {
						hideToc(true);
					}
				});
	}

	/**
	 * Index 1 maps to the notes tab and 2 to the bookmarks tab, though the bookmarks tab is drawn
	 * in the middle; any other index gives 0, which matches no tab.
	 */
	private int tabIndexToId(int tabIndex) {
		int checkId = 0;
		switch (tabIndex) {
		case 0:
			checkId = R.id.rb_toc;
			break;
		case 1:
			checkId = R.id.rb_note;
			break;
		case 2:
			checkId = R.id.rb_bookmark;
			break;
		}
		return checkId;
	}

	/**
	 * Only sets the flag; the actual scroll happens when the next TocLoadTask finishes.
	 */
	public void scrollToCurrent() {
		scrollToCurrent = true;
	}

	/**
	 * The cast throws ClassCastException unless the activity is a ReadBookActivity.
	 */
	public void setActivity(Activity activity) {
		this.activity = (ReadBookActivity) activity;
	}

	/**
	 * Applies the subscription to BookModel first, then reads the saved book state on the calling
	 * thread; a null subscription fails at getId.
	 */
	public void setSubscribe(Subscribe sub) {
		this.subscribe = sub;
		BookModel.applySubscribe(subscribe);
		bookId = this.subscribe.getId();

		bookRecord = ManagerBook.getBookState(context,
				PRISService.getInstance().getAccountId(), bookId);
	}

	/**
	 * Notifies onTocHiding, resets the scroll flag, hides, releases any export helper, then
	 * notifies onTocHidden; on the animated path onTocHidden runs while the slide-out is still
	 * playing.
	 */
	public void hideToc(boolean fadeOut) {
		long timeStay = System.currentTimeMillis() - openTime;
		MAStatistic.logEvent("", new String[] {});

		if (activity != null) {
			activity.onTocHiding();
		}
		scrollToCurrent = true;
		// An animation already in progress forces the immediate path, so a second hide cannot
		// start another slide-out on top of the first.
		if (fadeOut && !animating) {
			hideAnimated();
		} else {
			hideImmediately();
		}
		dismissExport();
		if (activity != null) {
			activity.onTocHidden();
		}
	}

	/**
	 * Releases the export helper and drops it, so the next export tap builds a fresh one.
	 */
	public void dismissExport() {
		if (exportHelper != null) {
			exportHelper.release();
			exportHelper = null;
		}
	}

	/**
	 * Dispatches on the row type; every branch hides the panel before navigating and recording
	 * statistics, and a null or unknown object does nothing.
	 */
	private void openEntry(Object obj) {
		if (obj != null) {
			if (obj instanceof NavPoint) {
				NavPoint entry = (NavPoint) obj;
				// Only a progress of exactly 100 takes the animated hide.
				if (entry.downloadProgress != 100) {
					// not downloaded, don't fade out
					hideToc(false);
				} else {
					hideToc(true);
				}

				String chapterId = entry.chapterId;
				int position = entry.index;
				// A missing chapter id or an index of -1 skips navigation, although the panel has
				// already been hidden.
				if (chapterId != null && position != -1) {
					// Remembered so the next chapter load highlights the row just opened.
					currentChapterId = chapterId;
					activity.gotoChapter(chapterId, position, false);
					PrisStatistic.trackEvent(4106,
							BookModel.getInstance().getBookId(), BookModel
									.getInstance().getNavBreadcrumb(chapterId));
					// 普通打点统计
					MAStatistic.logEvent("", new String[] {});
				}
			} else if (obj instanceof BookTag) {
				hideToc(true);
				BookTag entry = (BookTag) obj;
				String chapterId = entry.beginChapterId;
				int startPos = entry.beginParagraph;
				int endPos = entry.endParagraph;
				int offset = entry.beginWord;
				// An entry in the unprocessed state has that state cleared in BookModel and the
				// reading position restored before the jump.
				if ("unprocessed".equals(entry.action)) {
					BookModel.getInstance().clearUnprocessed(entry);
					activity.restoreReadingPosition();
				}
				if (chapterId != null && chapterId.length() > 0) {
					currentChapterId = chapterId;
					activity.gotoPosition(chapterId, startPos, endPos, offset,
							true, false);
					PrisStatistic.trackEvent(4200,
							BookModel.getInstance().getBookId(), BookModel
									.getInstance().getNavBreadcrumb(chapterId));
					MAStatistic.logEvent("", new String[] {});
				}
			} else if (obj instanceof BookMark) {
				hideToc(true);
				BookMark entry = (BookMark) obj;
				String chapterId = entry.chapterId;
				// A bookmark holds one paragraph, so it is passed as both start and end of the
				// range.
				int startPos = entry.paragraph;
				int endPos = entry.paragraph;
				int offset = entry.word;
				if ("unprocessed".equals(entry.note)) {
					BookModel.getInstance().clearUnprocessed(entry);
					activity.restoreReadingPosition();
				}
				if (chapterId != null && chapterId.length() > 0) {
					currentChapterId = chapterId;
					activity.gotoPosition(chapterId, startPos, endPos, offset,
							false, false);
					PrisStatistic.trackEvent(4199,
							BookModel.getInstance().getBookId(), BookModel
									.getInstance().getNavBreadcrumb(chapterId));
					MAStatistic.logEvent("", new String[] {});
				}
			}
		}
	}

	/**
	 * On the chapter tab the row is resolved through the adapter the list reports, which accounts
	 * for the header row; on the other tabs the position indexes the loaded arrays directly,
	 * guarded by a length check.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Adapter adapter = parent.getAdapter();
		switch (tabIndex) {
		case 0:
			Object entry = adapter.getItem(position);
			openEntry(entry);
			break;
		case 1:

			if (notes != null && position < notes.length) {
				MAStatistic.trackNoteBookItemClick();
				BookTag note = notes[position];
				if (note != null) {
					// Unprocessed notes are opened only after the user confirms; event id 27 ties
					// the dialog to the check in UnprocessedItemCallback.
					if ("unprocessed".equals(note.action)) {
						ConfirmDialog.show(this.context, 27, -1, R.string.toc_item_unprocessed,
								android.R.string.ok, android.R.string.cancel,
								new UnprocessedItemCallback(note));
					} else {
						openEntry(note);
					}
				}
			}
			break;
		case 2:
			if (bookmarks != null && position < bookmarks.length) {
				BookMark bookmark = bookmarks[position];
				if (bookmark != null) {
					if ("unprocessed".equals(bookmark.note)) {
						ConfirmDialog.show(this.context, 27, -1, R.string.toc_item_unprocessed,
								android.R.string.ok, android.R.string.cancel,
								new UnprocessedItemCallback(bookmark));
					} else {
						openEntry(bookmark);
					}
				}
			}
			break;
		}
	}

	/**
	 * Maps the checked button to tabIndex, logs the switch and reloads through refreshTabs; an
	 * unknown id leaves tabIndex as it was but still reloads that tab.
	 */
	@Override
	public void onCheckedChanged(NeteaseRadioGroup group, int checkedId) {

		switch (checkedId) {
		case R.id.rb_toc:
			tabIndex = 0;
			MAStatistic.logEvent("", new String[] {});
			break;
		case R.id.rb_note:

			MAStatistic.logEvent("", new String[] {});
			MAStatistic.trackNoteEnterClick();

			// Needs subscribe to be set, or this throws a NullPointerException.
			PrisStatistic.trackEvent(4220, BookModel
					.getInstance().getBookId(), subscribe.isBookOriginal() ? ""
					: "");
			// 笔记标签
			tabIndex = 1;
			break;
		case R.id.rb_bookmark:

			MAStatistic.logEvent("", new String[] {});

			PrisStatistic.trackEvent(4219,
					BookModel.getInstance().getBookId(), subscribe
							.isBookOriginal() ? ""
							: "");
			tabIndex = 2;
			break;

		}
		refreshTabs();
	}

	/**
	 * Holds the tapped note or bookmark until the dialog answers, then opens it only for event 27
	 * and the positive button.
	 */
	class UnprocessedItemCallback implements ConfirmDialog.ConfirmListener {

		Object target;

		public UnprocessedItemCallback(Object target) {
			this.target = target;
		}

		@Override
		public void onConfirmResult(int which, int whichEventId,
				boolean hasDecided) {
			switch (whichEventId) {
			case 27:
				if (which == Dialog.BUTTON_POSITIVE) {
					openEntry(target);
				}
				break;
			}
		}

	}

	/**
	 * Resets all three tab colors, highlights the selected one, creates that tab's adapter once,
	 * starts a fresh load task on every call and hides the other tabs' views; the selected tab's
	 * list becomes visible only when its task finishes.
	 */
	public void refreshTabs() {
		tocTab.setTextColor(SkinManager.getInstance(activity).getColor(
				R.color.book_toc_title_color));
		noteTab.setTextColor(SkinManager.getInstance(activity).getColor(
				R.color.book_toc_title_color));
		bookmarkTab.setTextColor(SkinManager.getInstance(activity).getColor(
				R.color.book_toc_title_color));
		switch (tabIndex) {
		case 0:
			// Each kind of package is looked up by its own id; the two free kinds also require
			// that BookModel reports the book as not purchased.
			if (subscribe.isBookBaoYue()) {
				BookBaoYue bpp = ManagerBook.getBaoYue(context,
						PRISService.getInstance().getAccountId(),
						subscribe.getBookBaoYueId());
				if (bpp != null && !bpp.isExhausted()) {
					baoYuePurchasable = true;
				}
			}
			if (subscribe.isBookBaoYueFree()) {
				BookBaoYue bpp = ManagerBook.getBaoYue(context,
						PRISService.getInstance().getAccountId(),
						subscribe.getBookBaoYueFreeId());
				if (bpp != null && !bpp.isExhausted()
						&& !BookModel.getInstance().isPurchased()) {
					baoYueFreePurchasable = true;
				}
			}
			if (subscribe.isBookFreeRead()) {
				BookBaoYue bpp = ManagerBook.getBaoYue(context,
						PRISService.getInstance().getAccountId(),
						subscribe.getBookFreeReadId());
				if (bpp != null && !bpp.isExhausted()
						&& !BookModel.getInstance().isPurchased()) {
					freeReadPurchasable = true;
				}
			}
			tocTab.setTextColor(SkinManager
					.getInstance(activity)
					.getColor(
							R.color.book_sub_menu_turn_page_selected_txt));
			// The adapter is created once and reused, so later refreshes only replace its items.
			if (tocAdapter == null) {
				tocAdapter = new TocAdapter();
				tocList.setAdapter(tocAdapter);
			}
			new TocLoadTask().execute();
			noteContainer.setVisibility(View.GONE);
			bookmarkList.setVisibility(View.GONE);
			noteEmptyView.setVisibility(View.GONE);
			bookmarkEmptyView.setVisibility(View.GONE);
			break;
		case 1:
			noteTab.setTextColor(SkinManager
					.getInstance(activity)
					.getColor(
							R.color.book_sub_menu_turn_page_selected_txt));
			if (noteAdapter == null) {
				noteAdapter = new NoteAdapter();
				noteList.setAdapter(noteAdapter);
			}
			new NoteLoadTask().execute();
			tocList.setVisibility(View.GONE);
			bookmarkList.setVisibility(View.GONE);
			tocEmptyView.setVisibility(View.GONE);
			bookmarkEmptyView.setVisibility(View.GONE);
			break;
		case 2:
			bookmarkTab.setTextColor(SkinManager
					.getInstance(activity)
					.getColor(
							R.color.book_sub_menu_turn_page_selected_txt));
			if (bookmarkAdapter == null) {
				bookmarkAdapter = new BookmarkAdapter();
				bookmarkList.setAdapter(bookmarkAdapter);
			}
			new BookmarkLoadTask().execute();
			tocList.setVisibility(View.GONE);
			noteContainer.setVisibility(View.GONE);
			tocEmptyView.setVisibility(View.GONE);
			noteEmptyView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Returns a new list, so removing entries does not touch BookModel's list; the NavPoint
	 * objects are shared, so fields set on them later are seen through BookModel as well.
	 */
	private List<NavPoint> getToc() {
		List<NavPoint> list = new ArrayList<NavPoint>();

		if (BookModel.getInstance().getNavPoints() != null) {
			List<NavPoint> tocItems = BookModel.getInstance().getNavPoints();
			list.addAll(tocItems);
		}

		return list;
	}

	/**
	 * Stepping i back after a removal re-checks the slot that the next element moved into; for [A,
	 * "", B] the empty title is removed at 1, i returns to 0, and the loop moves on to B at 1.
	 */
	private void removeUntitled() {
		List<NavPoint> list = tocItems;
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				NavPoint item = list.get(i);
				if (item.title == null || item.title.length() == 0) {
					list.remove(item);
					i--;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right:
			hideToc(true);
			break;
		case R.id.ll_sort:
			// Toggling only swaps which cached order the adapter shows; no reload is started.
			sortDescending = !sortDescending;
			sortLabel.setText(sortDescending ? R.string.toc_sort_descending
					: R.string.toc_sort_accending);
			sortIcon.setImageDrawable(SkinManager
					.getInstance(activity)
					.getDrawable2(
							sortDescending ? R.drawable.book_contents_icon_front
									: R.drawable.book_contents_icon_contrary));
			tocAdapter.setItems(sortDescending ? sortedTocItems : tocItems);
			tocAdapter.notifyDataSetChanged();
			MAStatistic.logEvent("", new String[] {});
			break;
		case R.id.tv_export_notes_button:
			// The helper is reused until dismissExport and is given the current notes array each
			// time.
			if (exportHelper == null) {
				exportHelper = new NoteExportTools();
			}
			exportHelper.setData(context,
					BookModel.getInstance().getBookId(), BookModel
							.getInstance().getTitle(),
					subscribe.getBookAuthor(), notes, BookModel
							.getInstance().getNavPoints());
			exportHelper.showExportChoices();

			break;
		}
	}

	/**
	 * Keeps its own copy of the chapter list so that reloading tocItems on the background thread
	 * does not change what the list is drawing.
	 */
	private class TocAdapter extends BaseAdapter {
		private List<NavPoint> items;

		@Override
		public Object getItem(int position) {
			return getChapter(position);
		}

		/**
		 * A null source empties the adapter; otherwise the entries are copied into a list the
		 * adapter owns.
		 */
		public void setItems(List<NavPoint> src) {
			if (src == null) {
				items = null;
			} else {
				if (items == null) {
					items = new ArrayList<NavPoint>();
				} else {
					items.clear();
				}
				items.addAll(src);
			}
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		public NavPoint getChapter(int position) {
			return items == null ? null : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows outside the item range get no view; in range, a recycled row is reused when the
		 * list offers one.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (items != null && position >= 0 && position < getCount()) {
				if (convertView == null) {
					LayoutInflater layoutInflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = layoutInflater.inflate(R.layout.toc_list_item,
							parent, false);
				}

				NavPoint item = getChapter(position);

				String title = item.title;
				// Each level adds four spaces of indent, so a level 2 chapter is drawn after eight
				// spaces.
				for (int i = 0; i < item.level; i++) {
					title = "    " + title;
				}
				TextView tvTitle = (TextView) view
						.findViewById(R.id.tv_toc_item);
				tvTitle.setText(title);

				ImageView lockView = (ImageView) view
						.findViewById(R.id.iv_lock);

				View divider = view.findViewById(R.id.divider2);
				divider.setBackgroundDrawable(SkinManager
						.getInstance(activity)
						.getDrawable2(R.drawable.mulu_line));

				// Local and uploaded books never show a lock or dim by download state; only the
				// current chapter is highlighted.
				if (subscribe.isLocalBook() || subscribe.isBookUpload()) {
					tvTitle.setTextColor(SkinManager.getInstance(context).getColor(
							R.color.book_toc_toc_list_content));
					if (currentChapterId != null
							&& currentChapterId.equals(item.chapterId)) {
						tvTitle.setTextColor(SkinManager.getInstance(context)
								.getColor(
										R.color.book_content_textcolor_select));
					}
					lockView.setVisibility(View.GONE);
				} else {
					// A fully downloaded chapter uses the normal color; anything below 100 is
					// drawn in the disabled color.
					if (item.downloadProgress == 100) {
						tvTitle.setTextColor(SkinManager.getInstance(context)
								.getColor(
										R.color.book_toc_toc_list_content));
					} else {
						tvTitle.setTextColor(SkinManager
								.getInstance(context)
								.getColor(
										R.color.book_toc_toc_list_content_disable));
					}
					// The lock shows only when no package flag is set, the book and the chapter
					// both have a nonzero vip value, the chapter is not vip 1 with payStatus 2,
					// and bookRecord is missing or its payment is not 1; for example, vip 1 with
					// payStatus 2 stays unlocked.
					if (!baoYueFreePurchasable && !freeReadPurchasable
							&& !baoYuePurchasable
							&& subscribe.getBookVip() != 0
							&& item.vip != 0
							&& (item.vip != 1 || item.payStatus != 2)
							&& (bookRecord == null || bookRecord.payment != 1)) {

						lockView.setVisibility(View.VISIBLE);
						tvTitle.setTextColor(SkinManager
								.getInstance(context)
								.getColor(
										R.color.book_toc_toc_list_content_disable));
					} else {
						lockView.setVisibility(View.GONE);
					}
					// Applied last, so the current chapter's highlight overrides both the download
					// dimming and the lock color.
					if (currentChapterId != null
							&& currentChapterId.equals(item.chapterId)) {
						tvTitle.setTextColor(SkinManager.getInstance(context)
								.getColor(
										R.color.book_content_textcolor_select));
					}
				}
			} else {
				view = null;
			}
			return view;
		}
	}

	/**
	 * Builds both chapter orders and the scroll target in the background, then shows them on the
	 * UI thread through onTocLoaded.
	 */
	private class TocLoadTask extends AsyncTask<Context, Void, Integer> {
		@Override
		protected Integer doInBackground(Context... params) {
			tocItems = getToc();
			int scrollToPosition = -1;
			if (tocItems != null && tocItems.size() > 0) {
				removeUntitled();
				NavPoint current = null;
				// The saved catalog, keyed by chapter id, supplies each chapter's payStatus and
				// download progress.
				HashMap<String, BookCatalog> dataMap = ManagerBook.getCatalogMap(
						context, PRISService.getInstance().getAccountId(),
						bookId);
				int count = tocItems.size();
				// parents maps a level to the listIndex of the item after which that level last
				// began; levelLists maps a parent's listIndex, or -1 for the top level, to its
				// children, newest first.
				HashMap<Integer, Integer> parents = new HashMap<Integer, Integer>();
				HashMap<Integer, List<NavPoint>> levelLists = new HashMap<Integer, List<NavPoint>>();
				for (int i = 0; i < count; i++) {
					NavPoint item = tocItems.get(i);
					item.listIndex = i;

					if (current != null) {
						// When the level rises, the previous item becomes the parent for the new
						// level; when the level drops back, the existing entry for that level is
						// reused.
						if (item.level > current.level && current != null) {
							parents.put(item.level, current.listIndex);
						}
					}

					if (parents.containsKey(item.level)) {
						item.parentIndex = parents.get(item.level);
					} else {
						item.parentIndex = -1;
					}

					List<NavPoint> levelList = levelLists.get(item.parentIndex);
					if (levelList == null) {
						levelList = new ArrayList<NavPoint>();
						levelLists.put(item.parentIndex, levelList);
					}

					// Inserting at the front reverses each group of siblings; for A(0), A1(1),
					// A2(1), B(0) the groups are -1 to [B, A] and 0 to [A2, A1], which gives the
					// order B, A, A2, A1.
					levelList.add(0, item);

					if (dataMap != null) {
						BookCatalog data = dataMap.get(item.chapterId);
						if (data != null) {
							item.payStatus = data.payStatus;
							item.downloadProgress = data.progress;
						}
					}

					// The target leaves three rows above the current chapter: index 10 gives 7,
					// and index 2 gives 0; if several items share the chapter id, the last one
					// wins.
					if ((scrollToCurrent && currentChapterId != null && currentChapterId
							.equals(item.chapterId))) {
						scrollToPosition = i > 3 ? i - 3 : 0;
					}

					current = item;
				}

				// depth-first list with siblings in reverse order, used for the descending sort
				sortedTocItems = new ArrayList<NavPoint>();
				appendChildren(sortedTocItems, levelLists, -1);

				// In descending order the target is recomputed from positions in sortedTocItems,
				// using the first match.
				if (scrollToCurrent && sortDescending
						&& !TextUtils.isEmpty(currentChapterId)) {
					for (int i = 0; i < sortedTocItems.size(); i++) {
						NavPoint item = sortedTocItems.get(i);
						if (currentChapterId.equals(item.chapterId)) {
							scrollToPosition = i > 3 ? i - 3 : 0;
							break;
						}
					}
				}
			}
			return scrollToPosition;
		}

		/**
		 * Walks the tree depth first, adding each child and then its own children, so every parent
		 * comes before its subtree.
		 */
		private void appendChildren(List<NavPoint> items,
				HashMap<Integer, List<NavPoint>> map, int parentIndex) {
			List<NavPoint> children = map.get(parentIndex);
			for (int i = 0; i < children.size(); i++) {
				NavPoint child = children.get(i);
				items.add(child);
				if (map.containsKey(child.listIndex)) {
					appendChildren(items, map, child.listIndex);
				}
			}
		}

		protected void onPostExecute(Integer result) {
			onTocLoaded(result);
		};

		/**
		 * Ignored unless the chapter tab is still selected; a target of 0 leaves the list where it
		 * is, and an empty result shows the empty view and hides the header.
		 */
		protected void onTocLoaded(Integer selectPosition) {
			if (tabIndex == 0) {
				scrollToCurrent = false;
				if (tocAdapter != null) {
					tocAdapter
							.setItems(sortDescending ? sortedTocItems
									: tocItems);
					tocAdapter.notifyDataSetChanged();
				}
				if (tocItems != null && tocItems.size() > 0) {
					if (selectPosition != null && selectPosition > 0) {
						tocList.setSelection(selectPosition);
					}
					tocList.setVisibility(View.VISIBLE);
					tocEmptyView.setVisibility(View.GONE);
					// The count shown is the number of chapters left after untitled entries were
					// removed.
					tocCountText.setText(context.getString(R.string.toc_count,
							tocItems.size()));
					tocHeader.setVisibility(View.VISIBLE);
				} else {
					tocList.setVisibility(View.GONE);
					tocEmptyView.setVisibility(View.VISIBLE);
					tocHeader.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Holds its own copy of the bookmark array so that a later load does not change the rows being
	 * drawn.
	 */
	private class BookmarkAdapter extends BaseAdapter {
		private BookMark[] bookmarks;

		public void setBookmarks(BookMark[] src) {
			if (src == null) {
				bookmarks = null;
			} else {
				bookmarks = new BookMark[src.length];
				System.arraycopy(src, 0, bookmarks, 0, src.length);
			}
		}

		@Override
		public int getCount() {
			return bookmarks == null ? 0 : bookmarks.length;
		}

		@Override
		public Object getItem(int position) {
			return bookmarks == null ? null : bookmarks[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds each row from a bookmark: progress from BookModel scaled by 100, the chapter
		 * title or the book title when no chapter matches, a relative creation date and the marked
		 * text.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.bookmark_item, parent, false);
			}
			BookMark bookmark = bookmarks[position];
			TextView tvPercent = (TextView) view
					.findViewById(R.id.tv_percentage);
			float progress = BookModel.getInstance().addProgress(
					bookmark.chapterIndex, bookmark.chapterId, bookmark.percent);
			tvPercent.setText(String.format("",
					progress * 100));
			tvPercent.setTextColor(SkinManager.getInstance(activity).getColor(
					R.color.book_toc_toc_list_tagmark_content_other));

			NavPoint chapter = BookModel.getInstance().findNavPoint(
					bookmark.chapterId);
			TextView tvChapter = (TextView) view
					.findViewById(R.id.tv_chapter_title);
			tvChapter
					.setText(chapter != null ? chapter.title : BookModel
							.getInstance().getTitle());
			tvChapter.setTextColor(SkinManager.getInstance(activity).getColor(
					R.color.book_toc_toc_list_tagmark_chapter_title));

			TextView tvTime = (TextView) view.findViewById(R.id.tv_bookmark_time);
			Date date = new Date(bookmark.createTime);
			tvTime.setText(TimeUtil.formatRelativeDate(context, date));
			tvTime.setTextColor(SkinManager.getInstance(activity).getColor(
					R.color.book_toc_toc_list_tagmark_content_other));

			TextView tvCaption = (TextView) view.findViewById(R.id.tv_caption);
			tvCaption.setText(bookmark.markText);
			tvCaption.setTextColor(SkinManager.getInstance(activity).getColor(
					R.color.book_toc_toc_list_tagmark_content));

			View divider1 = view.findViewById(R.id.divider1);
			// Only the first row shows the top divider, so adjacent rows do not draw a double
			// line.
			if (position == 0) {
				divider1.setVisibility(View.VISIBLE);
				divider1.setBackgroundDrawable(SkinManager
						.getInstance(activity)
						.getDrawable2(R.drawable.mulu_line));
			} else {
				divider1.setVisibility(View.GONE);
			}
			View divider2 = view.findViewById(R.id.divider2);
			divider2.setBackgroundDrawable(SkinManager
					.getInstance(activity)
					.getDrawable2(R.drawable.mulu_line));
			return view;
		}
	}

	/**
	 * doInBackground replaces the shared bookmarks array; onPostExecute shows it only if the
	 * bookmarks tab is still selected, and a null or empty array shows the empty view.
	 */
	private class BookmarkLoadTask extends
			AsyncTask<Context, Void, Void> {

		protected void onPostExecute(Void result) {
			onBookmarksLoaded(result);
		}

		protected void onBookmarksLoaded(Void result) {
			if (tabIndex == 2) {
				if (bookmarkAdapter != null) {
					bookmarkAdapter.setBookmarks(bookmarks);
					bookmarkAdapter.notifyDataSetChanged();
				}
				if (bookmarks != null && bookmarks.length != 0) {
					bookmarkEmptyView.setVisibility(View.GONE);
					bookmarkList.setVisibility(View.VISIBLE);
				} else {
					bookmarkEmptyView.setVisibility(View.VISIBLE);
					bookmarkList.setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected Void doInBackground(Context... params) {
			bookmarks = ManagerBook.getBookmarks(context,
					PRISService.getInstance().getAccountId(), bookId);
			return null;
		}

	}

	private class NoteLoadTask extends AsyncTask<Context, Void, Integer> {

		/**
		 * Loads the active notes and, only on the first load with a selected note id, returns a
		 * scroll target three rows above the match.
		 */
		protected Integer loadNotes(Context... params) {
			notes = ManagerBook.getActiveTags(context, PRISService.getInstance()
					.getAccountId(), bookId);
			if (notes != null && notes.length > 0 && scrollNotesPending
					&& selectedNoteId != null) {
				try {
					// A non-numeric id throws NumberFormatException, which is caught, so no scroll
					// happens; a match at index 5 returns 2.
					long targetId = Long.parseLong(selectedNoteId);
					for (int i = 0; i < notes.length; i++) {
						if (targetId == notes[i].tagId) {
							return i > 3 ? (i - 3) : 0;
						}
					}
				} catch (Exception ex) {
				}
			}
			return null;
		}

		protected void onPostExecute(Integer result) {
			onNotesLoaded(result);
		}

		/**
		 * Ignored unless the notes tab is still selected; clears the pending scroll so later
		 * reloads keep the user's position, and a target of 0 leaves the list unscrolled.
		 */
		protected void onNotesLoaded(Integer selectPosition) {
			if (tabIndex == 1) {
				scrollNotesPending = false;
				if (noteAdapter != null) {
					noteAdapter.setNotes(notes);
					noteAdapter.notifyDataSetChanged();
				}
				if (notes != null && notes.length != 0) {
					if (selectPosition != null && selectPosition > 0) {
						noteList.setSelection(selectPosition);
					}
					noteEmptyView.setVisibility(View.GONE);
					noteContainer.setVisibility(View.VISIBLE);
				} else {
					noteEmptyView.setVisibility(View.VISIBLE);
					noteContainer.setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected Integer doInBackground(Context... params) {
			return loadNotes(params);
		}
	}

	/**
	 * Holds its own copy of the notes array, filled by setNotes from NoteLoadTask's result.
	 */
	private class NoteAdapter extends BaseAdapter {
		private BookTag[] notes;

		public void setNotes(BookTag[] src) {
			if (src == null) {
				notes = null;
			} else {
				notes = new BookTag[src.length];
				System.arraycopy(src, 0, notes, 0, src.length);
			}
		}

		@Override
		public int getCount() {
			return notes == null ? 0 : notes.length;
		}

		@Override
		public Object getItem(int position) {
			return notes == null ? null : notes[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.note_item, parent, false);
			}
			// Rows show progress, chapter title, relative date and selected text in the same way
			// as bookmark rows, plus an optional mark row.
			BookTag note = notes[position];
			TextView tvPercent = (TextView) view
					.findViewById(R.id.tv_note_percentage);
			float progress = BookModel.getInstance().addProgress(
					note.beginChapterIndex, note.beginChapterId, note.ratio);
			tvPercent.setText(String.format("", progress * 100));
			tvPercent.setTextColor(SkinManager.getInstance(activity).getColor(
					R.color.book_toc_toc_list_tagmark_content_other));

			NavPoint chapter = BookModel.getInstance().findNavPoint(
					note.beginChapterId);
			TextView tvChapter = (TextView) view
					.findViewById(R.id.tv_note_chapter_title);
			tvChapter
					.setText(chapter != null ? chapter.title : BookModel
							.getInstance().getTitle());
			tvChapter.setTextColor(SkinManager.getInstance(activity).getColor(
					R.color.book_toc_toc_list_tagmark_chapter_title));

			TextView tvTime = (TextView) view
					.findViewById(R.id.tv_note_time);
			Date date = new Date(note.createTime);
			tvTime.setText(TimeUtil.formatRelativeDate(context, date));
			tvTime.setTextColor(SkinManager.getInstance(activity).getColor(
					R.color.book_toc_toc_list_tagmark_content_other));

			TextView tvCaption = (TextView) view
					.findViewById(R.id.tv_note_caption);
			tvCaption.setText(note.selectText);
			tvCaption.setTextColor(SkinManager.getInstance(activity).getColor(
					R.color.book_toc_toc_list_tagmark_content));

			((TextView) view.findViewById(R.id.tv_note_mark_start))
					.setTextColor(SkinManager.getInstance(activity).getColor(
							R.color.book_toc_toc_list_tagmark_content_other));
			view.findViewById(R.id.v_mark_divider).setBackgroundColor(
					SkinManager.getInstance(activity).getColor(
							R.color.book_toc_mark_str_div_color));

			TextView tvMark = (TextView) view
					.findViewById(R.id.tv_note_mark);
			// The mark row's parent is shown only when the note has non-empty mark text, and is
			// hidden otherwise.
			if (note.markText != null && note.markText.length() > 0) {
				((RelativeLayout) tvMark.getParent()).setVisibility(View.VISIBLE);
				tvMark.setText(note.markText);
				tvMark.setTextColor(SkinManager.getInstance(activity).getColor(
						R.color.book_toc_toc_list_tagmark_content_other));
			} else {
				((RelativeLayout) tvMark.getParent()).setVisibility(View.GONE);
			}

			View divider1 = view.findViewById(R.id.divider1);
			if (position == 0) {
				divider1.setVisibility(View.VISIBLE);
				divider1.setBackgroundDrawable(SkinManager
						.getInstance(activity)
						.getDrawable2(R.drawable.mulu_line));
			} else {
				divider1.setVisibility(View.GONE);
			}
			View divider2 = view.findViewById(R.id.divider2);
			divider2.setBackgroundDrawable(SkinManager
					.getInstance(activity)
					.getDrawable2(R.drawable.mulu_line));

			return view;
		}
	}
}
