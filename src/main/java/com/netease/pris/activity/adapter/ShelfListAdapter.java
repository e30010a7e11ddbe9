/*
 * Supplies the rows of a bookshelf list from a list of HomeBookCellTag set through setTags; each
 * row is either a group tile showing up to four child covers or a single book with its title,
 * author line, read progress and cover. getView recycles rows through ViewHolder, which is stored
 * as the tag of the row, its main view and its progress bar, so the click handlers can get back to
 * the bound tag. A short click opens the group dialog, a monthly package page, the speech listener
 * or the open-book listener. A long click shows the operation pop-up, whose download item starts
 * or stops a download and records the book id in downloadingBookId so that rebinding keeps only
 * that row's progress bar visible.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.activity.util.DialogUtils;
import com.netease.activity.util.ToastUtils;
import com.netease.category.R;
import com.netease.pms.PluginCallback;
import com.netease.pris.PRISAPI;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.activity.BaoyuePackageDetailActivity;
import com.netease.pris.activity.PlugDownloadActivity2;
import com.netease.pris.activity.view.BookGroupDialog;
import com.netease.pris.activity.view.BookOperatePopWindow;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.Group;
import com.netease.pris.book.manager.BookOperateManager;
import com.netease.pris.book.model.BookOperateItem;
import com.netease.pris.book.model.BookState;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.fragments.BookShelfFragment;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.fragments.widgets.HomeBookCellTag;
import com.netease.pris.fragments.widgets.HomeGroupItem;
import com.netease.pris.plgin.PluginManagerCenter;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.task.MainGridUtil;
import com.netease.pris.util.CommonUtil;
import com.netease.pris.util.Util;
import com.netease.pris.util.font.PrisFontManager;
import com.netease.pris.util.font.PrisFonts;
import com.netease.service.pris.PRISService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ShelfListAdapter extends BaseAdapter implements View.OnClickListener,
		View.OnLongClickListener {
	private LayoutInflater inflater;
	private Context context;

	/**
	 * Held as given, not copied; while null or empty, getCount reports 0 rows.
	 */
	private List<HomeBookCellTag> tags = null;
	private BookOperatePopWindow operatePopWindow;
	/**
	 * Supplied through setSelectedPositions; showDownloadStart appends a position to it, and skips
	 * that step while it is null.
	 */
	private LinkedList<Integer> selectedPositions;
	private BookGroupDialog groupDialog;
	private BookShelfFragment shelfFragment;
	private ProgressBar progressBar;

	private BookShelfFragment.OnOpenBookListener onOpenBookListener;
	private BookShelfFragment.OnOpenBookSpeechListener onOpenBookSpeechListener;

	/**
	 * Id of the book last picked for download from the pop-up; ViewHolder.bind compares it with
	 * each row's progress bar tag to decide which bar stays visible after a row is recycled.
	 */
	private String downloadingBookId = "";
	private AlphaAnimation fadeAnimation = null;

	public ShelfListAdapter(Context context, BookOperatePopWindow popWindow,
			BookShelfFragment att) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.operatePopWindow = popWindow;
		this.shelfFragment = att;
		initAnimation();
	}

	/**
	 * Builds a 200 ms fade from fully opaque to transparent, once per adapter.
	 */
	private void initAnimation() {
		fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeAnimation.setDuration(200);

	}

	public void setGroupDialog(BookGroupDialog groupDialog) {
		this.groupDialog = groupDialog;
	}

	public void setTags(List<HomeBookCellTag> tags) {
		this.tags = tags;
	}

	@Override
	public int getCount() {
		if (tags != null && tags.size() > 0) {
			return tags.size();
		} else {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	/**
	 * Every row reports id 0, so rows are told apart only by position.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A new row is inflated and its child views looked up once; a recycled row reuses the
	 * ViewHolder kept in its tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(2131427648, parent,
					false);
			holder.bindViews(convertView);
			convertView.setTag(holder);
		} else {
			// Only recycled rows get the current PrisFontManager typeface applied here; newly
			// inflated rows skip this call.
			PrisFonts.applyTypeface(convertView, PrisFontManager.getInstance().getTypeface());
			holder = (ViewHolder) convertView.getTag();
		}
		// Both handlers read a ViewHolder from the clicked view's tag, which bindViews sets on the
		// row's main view and progress bar and this method sets on the row itself.
		convertView.setOnLongClickListener(this);
		convertView.setOnClickListener(this);
		holder.mainView.setOnClickListener(this);

		// Holder fields are overwritten on every bind, so the click handlers see the tag now shown
		// and not the one from an earlier position.
		HomeBookCellTag tag = tags.get(position);
		holder.bookTag = tag;
		holder.itemView = convertView;

		holder.bind(tag, position);
		return convertView;
	}

	/**
	 * While BookShelfFragment.sDataLoaded is true only a toast is shown. Returning true in every
	 * case consumes the long press, so no click follows it.
	 */
	@Override
	public boolean onLongClick(View arg0) {
		if (BookShelfFragment.sDataLoaded) {
			ToastUtils.showToast(context, R.string.shelf_is_refresh);
			return true;
		}
		Object tag = arg0.getTag();
		if (tag != null && tag instanceof ViewHolder) {
			final ViewHolder holder = (ViewHolder) tag;
			// The listener is replaced on each long press so that it captures this row's holder.
			if (holder.bookTag != null && operatePopWindow != null
					&& !operatePopWindow.isShowing()) {
				operatePopWindow.bindBookTag(holder.bookTag);
				operatePopWindow.setOperateListener(new BookOperatePopWindow.OnBookOperateListener() {

					@Override
					public void onOperate(BookOperateItem task,
							HomeBookCellTag tag) {
						// Type 5 runs the download branch; type 2 closes the pop-up and hands the
						// tag to showGroupOperate; other types do nothing here.
						int type = task.getType();
						if (type == 5) {
							progressBar = holder.progressBar;
							final Book book = (Book) holder.bookTag.getGroup();
							final String bookId = book.getId();
							// Setting both the shared id and this bar's tag to the same book id is
							// what lets ViewHolder.bind keep this bar visible on later rebinds.
							downloadingBookId = bookId;
							if (holder.progressBar != null) {
								holder.progressBar.setTag(bookId);
							}
							// Read once here because both calls to showDownloadStart, including
							// the one from the plugin callback, use it.
							final BookState book_config = ManagerBook
									.getBookState(context, PRISService.getInstance().getAccount(), bookId);
							int plugIndex = PRISAPI.getInstance().getTaskId(bookId);
							// A running task is stopped unless the menu item asks for a new
							// download. If the task is not running, the download is
							// restarted by book id. The -1 result means no task was found.
							if (plugIndex != -1
									&& task.getState() != BookOperateManager.TypeState.NEED_DOWNLOAD) {
								if (PRISAPI.getInstance().isTaskRunning(plugIndex)) {
									PRISAPI.getInstance().stopTask(plugIndex);
								} else {
									ModuleServiceManager.getInstance().getReadBookService().downloadBookAllCatalog(bookId);
								}

							} else {
								// Books of this source type need the named plugin loaded first.
								// Result 4 continues with the download. Results 0 and 1 open the
								// plugin download screen, 2 and 3 show the plugin update and
								// disabled dialogs, and any other result is ignored.
								if (book.getSourceType() == 7) {
									PluginManagerCenter
											.getInstance()
											.getPluginManager()
											.loadPlugin("plugin_cmcc",
													new PluginCallback() {
														@Override
														public void onResult(
																Object arg,
																int arg1,
																String mg) {
															switch (arg1) {
															case 0:
															case 1:
																PlugDownloadActivity2
																		.start(context,
																				null,
																				null,
																				null,
																				null,
																				"plugin_cmcc",
																				true);
																break;
															case 2:
																DialogUtils
																		.showPluginUpdateDialog(context,
																				"cmcc",
																				-1);
																break;
															case 3:
																DialogUtils
																		.showPluginDisabledDialog(context,
																				"cmcc",
																				-1);
																break;
															case 4:
																showDownloadStart(
																		book_config,
																		holder,
																		bookId,
																		book);
																break;
															default:
																break;
															}
														}

													});
								} else {
									// Books of any other source type go straight to the download
									// start.
									showDownloadStart(book_config, holder,
											bookId, book);
								}

							}
						} else if (type == 2) {
							operatePopWindow.dismiss();
							shelfFragment.showGroupOperate(tag);
						}

					}
				});

				operatePopWindow.showWithAnchor(true);
			}

		}
		return true;
	}

	/**
	 * Shows the bar at 5 at once, toasts, logs two statistic events, flags the shelf for refresh
	 * and records a position; the bar is then moved to the stored percentage when a BookState
	 * exists.
	 */
	private void showDownloadStart(final BookState book_config,
			ViewHolder holder, final String bookId, Book book) {
		// nothing to do when the book is already in download state 1
		if (book_config == null || book_config.synced != 1) {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(5);
			ToastUtils.showToast(context, R.string.shelf_book_start_download);

			PrisStatistic.logBookEvent(4227, bookId, book.getBookSmallType() == 0 ? "1"
					: "0", "MainPage_Book");

			PrisStatistic.logEvent(4168, bookId, "Bookicon");

			ShelfManager.setNeedRefresh(true);
			// The value returned for the book's subscription is what gets stored in the shared
			// selected-position list.
			int position = PRISAPI.getInstance().loadSubscriptionFallback(book.getSubscribe());
			if (selectedPositions != null) {
				selectedPositions.add(Integer.valueOf(position));
			}

			// This rewrites the field on the returned BookState object. For example, 0 or 100
			// becomes 5 and the bar shows 5; 42 shows 42; -30 falls in the negative range and
			// shows 30; -3 matches neither branch and leaves the earlier 5.
			if (book_config != null) {
				if (book_config.downloadPercentage == 0 || book_config.downloadPercentage == 100) {
					book_config.downloadPercentage = 5;

				}

				if (book_config.downloadPercentage > 0) {
					holder.progressBar.setProgress((int) book_config.downloadPercentage);

				} else if (book_config.downloadPercentage <= -5 && book_config.downloadPercentage > -100) {
					holder.progressBar.setProgress((int) book_config.downloadPercentage * -1);
				}

			}
		}
	}

	/**
	 * Fast repeat clicks, as judged by CommonUtil, are dropped, and so are views whose tag is not
	 * a ViewHolder.
	 */
	@Override
	public void onClick(View v) {
		if (CommonUtil.isFastDoubleClick(v)) {
			return;
		}
		Object tag = v.getTag();

		if (tag != null && tag instanceof ViewHolder) {
			ViewHolder holder = (ViewHolder) tag;
			int viewId = v.getId();
			if (holder.bookTag == null) {
				return;
			}
			if (holder.bookTag.getZoneType() == 1) {
				MAStatistic.logRecommendItemClick();
			}
			// Group rows only open the group dialog, and only once setGroupDialog has supplied
			// one.
			if (holder.bookTag.isGroup()) {
				MAStatistic.logGroupItemClick();
				if (groupDialog != null) {

					groupDialog.setGroupData(holder.bookTag, BookGroupDialog.Type.Common);
					groupDialog.show();
				}
			} else {
				MAStatistic.logBookItemClick();
				Book book = (Book) holder.bookTag.getGroup();
				// Monthly books open the package page whichever view of the row was clicked.
				if ("monthly".equals(book.getBookLargeType())) {
					BaoyuePackageDetailActivity
							.open(context, book.getId());
				} else {
					// A tap on the main book view goes to the speech listener and stops; a tap on
					// the row or its progress bar opens the book. Both listeners get a new empty
					// View as their second argument.
					if (v.getId() == R.id.main_book_view) {
						if (onOpenBookSpeechListener != null) {
							onOpenBookSpeechListener.onOpenBookSpeech(
									holder.bookTag, new View(context));
						}
						return;
					}
					if (onOpenBookListener != null) {
						onOpenBookListener.onOpenBook(holder.bookTag,
								new View(context));
					}
				}
			}
		}

	}

	/**
	 * The list is shared by reference, so showDownloadStart adds to the caller's own list.
	 */
	public void setSelectedPositions(LinkedList<Integer> selectedPositions) {
		this.selectedPositions = selectedPositions;
	}

	/**
	 * Caches the child views of one inflated row; bookTag and itemView are reassigned on each
	 * getView call.
	 */
	class ViewHolder {
		ImageView updateIcon;
		TextView infoView;
		TextView authorView;
		TextView titleView;
		View itemView;

		ProgressBar progressBar;
		HomeBookCellTag bookTag;

		/**
		 * The four child slots in fixed order; bindChildCovers uses a child's index in the group
		 * to pick its slot.
		 */
		List<RelativeLayout> childLayouts;

		ImageView tagIcon;

		View mainView;
		View playIcon;

		RelativeLayout bookLayout;

		HomeGroupItem groupItem;

		RelativeLayout child1;

		RelativeLayout child2;

		RelativeLayout child3;

		RelativeLayout child4;

		ImageView tipsTop;

		/**
		 * Called once per inflated row. The progress bar is looked up inside bookLayout, and both
		 * the bar and mainView carry this holder as their tag, so clicks on them reach onClick
		 * with it.
		 */
		public void bindViews(View root) {
			tagIcon = (ImageView) root.findViewById(R.id.iv_tag);
			playIcon = root.findViewById(R.id.iv_play);
			titleView = (TextView) root.findViewById(R.id.tv_title);
			authorView = (TextView) root.findViewById(R.id.tv_author);
			infoView = (TextView) root.findViewById(R.id.tv_info);
			tipsTop = (ImageView) root.findViewById(R.id.iv_tips_top);
			updateIcon = (ImageView) root.findViewById(R.id.iv_bookUpdateIcon);
			bookLayout = (RelativeLayout) root.findViewById(R.id.rl_book_item);
			groupItem = (HomeGroupItem) root.findViewById(R.id.rl_group_item);
			child1 = (RelativeLayout) root.findViewById(R.id.rl_child_item1);
			child2 = (RelativeLayout) root.findViewById(R.id.rl_child_item2);
			child3 = (RelativeLayout) root.findViewById(R.id.rl_child_item3);
			child4 = (RelativeLayout) root.findViewById(R.id.rl_child_item4);

			progressBar = (ProgressBar) bookLayout
					.findViewById(R.id.download_progress);
			progressBar.setOnClickListener(ShelfListAdapter.this);
			progressBar.setTag(this);

			RelativeLayout[] layouts = { child1, child2, child3, child4 };
			childLayouts = new ArrayList<RelativeLayout>();
			childLayouts.addAll(Arrays.asList(layouts));

			mainView = root.findViewById(R.id.main_book_view);
			mainView.setTag(this);
		}

		/**
		 * Example with downloadingBookId "b1": a row still showing b1 whose bar tag was set to
		 * "b1" keeps that tag and its bar stays visible; when the row is rebound to a group or to
		 * b2, the tag is reset to the holder and the bar is hidden. Zone 1 shows the top tip
		 * unless the row is a single book flagged as recommended; zone 0 hides the tip but keeps
		 * its space; other zone values leave these views as the recycled row had them.
		 */
		public void bind(HomeBookCellTag tag, int position) {
			if (tag == null) {
				return;
			}
			if (progressBar != null
					&& (tag.isGroup() || !downloadingBookId.equals(((Book) tag.getGroup()).getId()))) {
				progressBar.setTag(this);
			}
			if (progressBar != null
					&& !downloadingBookId.equals(progressBar.getTag())) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
			}

			if (tag.getZoneType() == 1) {
				updateItem(tag);
				if (!tag.isGroup()
						&& ((Book) tag.getGroup()).getIsRecommendBook() == 1) {
					tipsTop.setVisibility(View.GONE);
				} else {
					tipsTop.setVisibility(View.VISIBLE);
				}

			} else if (tag.getZoneType() == 0) {
				updateItem(tag);
				tipsTop.setVisibility(View.INVISIBLE);
			}

		}

		/**
		 * Every book gets its tag icon from setBookTag, and books flagged as recommended also pass
		 * through setRecommendTag.
		 */
		public void bindCover(HomeBookCellTag tag) {
			Book book = (Book) tag.getGroup();
			MainGridUtil.setBookTag(book, tagIcon);
			if (book.getIsRecommendBook() == 1) {
				MainGridUtil.setRecommendTag(book, tagIcon);
			}
			MainGridUtil.bindBookCover(bookLayout, book, false, false, true);
		}

		/**
		 * All four slots are hidden first so a recycled row keeps no old covers. Only the first
		 * four children are shown: with 6 children, slots 0 to 3 are filled and children 4 and 5
		 * are skipped.
		 */
		public void bindChildCovers(HomeBookCellTag tag) {
			List<HomeBookCellTag> childTags = tag.getChildTags();

			for (RelativeLayout layout : childLayouts) {
				layout.setVisibility(View.GONE);
			}

			if (childTags != null) {
				for (int i = 0; i < childTags.size(); i++) {
					HomeBookCellTag childTag = childTags.get(i);
					Book book = (Book) childTag.getGroup();
					if (i <= 3) {
						View layout = childLayouts.get(i);
						layout.setVisibility(View.VISIBLE);
						MainGridUtil.bindBookCover(layout, book, false, true,
								true);
					}
				}
			}
		}

		private void updateItem(HomeBookCellTag bookTag) {
			if (bookTag.isGroup()) {
				bindGroup(bookTag);
			}

			else {
				bindBook(bookTag);
			}
		}

		/**
		 * Hides the single-book views and the speech view, shows the group name as the title and
		 * the child count in the author line, and then fills the child covers.
		 */
		public void bindGroup(HomeBookCellTag tag) {
			infoView.setVisibility(View.GONE);
			bookLayout.setVisibility(View.GONE);
			updateIcon.setVisibility(View.GONE);
			groupItem.setVisibility(View.VISIBLE);
			tagIcon.setVisibility(View.INVISIBLE);

			Group group = (Group) tag.getGroup();
			titleView.setText("" + group.getGroup());

			authorView.setText("共" + group.getChildCount() + "本");
			mainView.setVisibility(View.GONE);

			bindChildCovers(tag);

		}

		/**
		 * Branches on large type "monthly", then on small types -1, 0, 21, 1 and 2; any other
		 * small type leaves the title, author and info texts from the row's previous binding.
		 * After the cover is bound, the BookState is read again so the speech view shows only when
		 * speechMode is 1.
		 */
		public void bindBook(HomeBookCellTag tag) {

			playIcon.setVisibility(View.GONE);
			bookLayout.setVisibility(View.VISIBLE);
			groupItem.setVisibility(View.GONE);
			infoView.setVisibility(View.VISIBLE);

			Book book = (Book) tag.getGroup();
			BookState book_config = null;
			int readCount = 0;
			int restCount = 0;
			// For monthly books the info line gives the days left, from Util.msToDays on
			// getRemain, or a fixed expired text.
			if ("monthly".equals(book.getBookLargeType())) {
				updateIcon.setVisibility(View.GONE);

				titleView.setText("" + book.getTitle());
				authorView.setText(context.getString(
						R.string.shelf_book_counts, book.getBaoyueCount() + ""));
				if (book != null) {
					if (!book.isExpired()) {
						infoView.setText(context.getString(
								R.string.my_all_book_baoyue_expire_time,
								Util.msToDays(book.getRemain())));
					} else {
						infoView.setText(context.getResources().getString(
								R.string.shelf_baoyue_expired));
					}
				} else {
					infoView.setText(context.getResources().getString(
							R.string.shelf_baoyue_expired));
				}

			} else if (book.getBookSmallType() == -1) {
				updateIcon.setVisibility(View.GONE);
				titleView.setText("" + book.getTitle());
				authorView.setText("");
				bindProgress(book);
			} else if (book.getBookSmallType() == 0) {
				playIcon.setVisibility(View.GONE);
				titleView.setText("" + book.getTitle());

				if (book.getUpdateTime() > book.getLocalUpdateTime()
						&& book.getmUpdateCount() > 0) {
					updateIcon.setVisibility(View.VISIBLE);
				} else {
					updateIcon.setVisibility(View.GONE);
				}

				book_config = ManagerBook.getBookState(context,
						PRISService.getInstance().getAccount(), book.getId());
				if (book_config != null) {
					// A positive chapterIndex counts as zero-based and has one added. For example,
					// chapterIndex 4 with 20 chapters in total gives 5 read and 15 unread; if the
					// read count exceeds the total, the unread count is clamped to 0.
					readCount = book_config.chapterIndex > 0 ? (book_config.chapterIndex + 1) : book
							.getmReadCount();
				} else {
					readCount = book.getmReadCount();
				}
				restCount = book.getmTotalCount() - readCount;// 未读数量
				if (restCount <= 0) {
					restCount = 0;
				}
				if (readCount == 0) { // 用户没阅读过
					infoView.setText(context.getString(
							R.string.book_has_not_read_count, restCount));
				} else {
					infoView.setText(context.getString(
							R.string.book_has_read_and_not_count, readCount,
							restCount));
				}

				// For integrity 3 the author line shows the update title, or stays empty when that
				// title is null.
				if (book.getIntegrity() == 3) {
					authorView
							.setText(book.getmUpdateTitle() != null ? book
									.getmUpdateTitle() : "");
				} else {
					authorView.setText("" + book.getBookAuthor());
				}
			} else if (book.getBookSmallType() == 21) {
				playIcon.setVisibility(View.VISIBLE);
				titleView.setText("" + book.getTitle());

				if (book.getUpdateTime() > book.getLocalUpdateTime()
						&& book.getmUpdateCount() > 0) {
					updateIcon.setVisibility(View.VISIBLE);
				} else {
					updateIcon.setVisibility(View.GONE);
				}

				book_config = ManagerBook.getBookState(context,
						PRISService.getInstance().getAccount(), book.getId());
				if (book_config != null) {
					// Audio books use chapterIndex as it is, with no one added, so chapterIndex 0
					// shows the not-yet-listened text.
					readCount = book_config.chapterIndex;
				} else {
					readCount = 0;
				}
				if (readCount == 0) { // 用户没阅读过
					infoView.setText(context
							.getString(R.string.book_has_not_read_count_audio));
				} else {
					infoView.setText(context.getString(
							R.string.book_has_read_count_audio, readCount));
				}

				if (book.getIntegrity() == 3) {
					authorView
							.setText(book.getmUpdateTitle() != null ? book
									.getmUpdateTitle() : "");
				} else {
					authorView.setText("" + book.getBookAnchor());
				}
			} else if (book.getBookSmallType() == 1) {
				updateIcon.setVisibility(View.GONE);
				titleView.setText("" + book.getTitle());
				authorView.setText("" + book.getBookAuthor());
				bindProgress(book);
			} else if (book.getBookSmallType() == 2) {
				updateIcon.setVisibility(View.GONE);
				titleView.setText("" + book.getTitle());
				authorView.setText("");
				bindProgress(book);
			}
			bindCover(tag);

			book_config = ManagerBook.getBookState(context,
					PRISService.getInstance().getAccount(), book.getId());
			mainView.setVisibility((book_config != null && book_config.speechMode == 1) ? View.VISIBLE
					: View.GONE);
		}

		/**
		 * A stored readPercent above 0 takes precedence over the book's total percent. The value
		 * is a fraction printed times 100 with one decimal, so 0.256 shows as "25.6%"; a value of
		 * 0 or less shows the not-read text instead.
		 */
		public void bindProgress(Book book) {
			BookState bookState = ManagerBook.getBookState(context,
					PRISService.getInstance().getAccount(), book.getId());
			float per = bookState != null && bookState.readPercent > 0 ? bookState.readPercent
					: (float) book.getTotalPercent();
			float p = per;

			String s = context.getString(book.getBookSmallType() == 21 ? R.string.shelf_book_item_read_process_audio
					: R.string.shelf_book_item_read_process, String.format(
					"%.1f%%", 100 * per));

			infoView.setText(p <= 0 ? context
					.getString(book.getBookSmallType() == 21 ? R.string.book_has_not_read_audio
							: R.string.book_has_not_read) : s);
		}

	}

	public void setOnOpenBookListener(BookShelfFragment.OnOpenBookListener onOpenBookListener) {
		this.onOpenBookListener = onOpenBookListener;
	}

	public void setOnOpenBookSpeechListener(
			final BookShelfFragment.OnOpenBookSpeechListener onOpenBookSpeechListener) {
		this.onOpenBookSpeechListener = onOpenBookSpeechListener;
	}
}
