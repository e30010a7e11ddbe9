/*
 * Shows one book or subscription as a list row. It finds its child views by resource name once
 * inflated, then fills them through one of three bind paths: a general Subscribe, a top-download
 * list entry, or a magazine search result. All three paths share currentSubscribe, coverUrl and
 * coverLoaded. The cover image loads only while the list is not scrolling, and setScrolling(false)
 * retries any load that was skipped. While attached to a window, a PRISAPI callback switches the
 * read or download button for the row whose feed id matches. The search and zhuanti flags must be
 * set before a bind call to affect it.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.activity.util.ActivityUtil;
import com.netease.activity.util.ContextUtil;
import com.netease.activity.util.ResUtil;
import com.netease.framework.ShadowImageView;
import com.netease.framework.SkinManager;
import com.netease.framework.task.TransactionEngine;
import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.SearchActivity;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.data.DAEvent;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.social.SocialService;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.ResourceUtil;
import com.netease.pris.util.Util;
import com.netease.social.widget.MultiLineEllipsisTextView;
import com.netease.util.ImageUtilNew;

public class BookItemCell extends BuckedEntryLayout implements
		View.OnClickListener {
	private ShadowImageView cover;
	private MultiLineEllipsisTextView multiLineBookName;
	private TextView bookName;
	private TextView localRead;

	private ImageView subIcon;

    private TextView typeText;

    private TextView author;
    private ImageView arrow;
	private Subscribe currentSubscribe;
	/**
	 * Shared by every cell and filled from dimension resources by the first cell to finish
	 * inflating; later cells skip the lookup because both values are then positive.
	 */
	private static int sCoverWidth = -1;
	private static int sCoverHeight = -1;
	/**
	 * Holds the cover address bound last. Each bind path compares the new address against it and
	 * calls refreshCover only when they differ; null forces the first load.
	 */
	private String coverUrl;
	private boolean zhuanti;

	/**
	 * Cleared before every image load request in refreshCover.
	 */
	private StringBuilder imageBuffer = new StringBuilder();

	private ImageView tagIcon;
	private TextView tagText;
	private TextView status;
	private View baoyueMark;
	private TextView watchNum;
	private ImageView playIcon;

	private ImageView rankIcon;
	private TextView rankNumber;

	// 搜索结果标识
	private boolean sourceType;
	private String searchWord;
	protected InfoSubCell.onViewClickListener viewClickListener;
	private boolean comeFromSearch;
	private boolean searchMode; // 是否是搜索的subcell
	private int engineId = TransactionEngine.nextId();
	/**
	 * True once a cover load has been started for the current coverUrl. It is reset to false
	 * whenever the address changes, so setScrolling can retry a load skipped during scrolling.
	 */
	private boolean coverLoaded = false;
	private TextView description;
	/**
	 * Kept as the constructor's context; updateSearchButtons checks whether it is a SearchActivity
	 * to choose between the read/download button and the subscribed icon.
	 */
	private Context ownerContext;

	public BookItemCell(Context context) {
		super(context);
		ownerContext = context;
	}

	public BookItemCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		ownerContext = context;
	}

	public BookItemCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ownerContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View v = ResourceUtil.findViewByName(getContext(), "imagecontainer",
				this);
		int w_h[] = ResUtil.getDefaultCoverSize(getContext());
		ViewGroup.LayoutParams p = v.getLayoutParams();
		p.width = w_h[0];
		p.height = w_h[1];
		v.setLayoutParams(p);

		v = ResourceUtil.findViewByName(getContext(), "infocontainer", this);
		p = v.getLayoutParams();
		p.height = w_h[1];
		v.setLayoutParams(p);

		cover = (ShadowImageView) ResourceUtil.findViewByName(getContext(),
				"image", this);
		baoyueMark = ResourceUtil.findViewByName(getContext(), "baoyue_mark",
				this);

		multiLineBookName = (MultiLineEllipsisTextView) ResourceUtil.findViewByName(
				getContext(), "load_bookname", this);
		multiLineBookName.setMaxLines(2);
		v = multiLineBookName;
		p = v.getLayoutParams();
		p.width = w_h[0];
		v.setLayoutParams(p);

		bookName = (TextView) ResourceUtil
				.findViewByName(getContext(), "BookName", this);

		author = (TextView) ResourceUtil.findViewByName(getContext(), "Author",
				this);
		typeText = (TextView) ResourceUtil.findViewByName(getContext(), "Type",
				this);

		subIcon = (ImageView) ResourceUtil.findViewByName(getContext(),
				"isSub", this);
		arrow = (ImageView) ResourceUtil.findViewByName(getContext(), "arrow",
				this);
		localRead = (TextView)ResourceUtil.findViewByName(getContext(), "local_read", this);
		// Computed only while either value is still unset, so the dimension lookup happens once
		// for all cells.
		if (sCoverWidth <= 0 || sCoverHeight <= 0) {
			sCoverWidth = getResources().getDimensionPixelOffset(
					ResourceUtil.getDimenId(getContext(),
							"book_item_cover_width"));
			sCoverHeight = getResources().getDimensionPixelOffset(
					ResourceUtil.getDimenId(getContext(),
							"book_item_cover_height"));
		}
		// The whole row is the click target; onClick opens the subscription.
		setOnClickListener(this);
		playIcon = (ImageView) ResourceUtil.findViewByName(getContext(),
				"book_play", this);
		// 书籍上的标签
		tagIcon = (ImageView) ResourceUtil.findViewByName(getContext(),
				"book_item_tag", this);
		// 书籍上的标签上的折扣文字
		tagText = (TextView) ResourceUtil.findViewByName(getContext(),
				"book_item_tag_text", this);
		// 书籍没有当前版本支持
		status = (TextView) ResourceUtil.findViewByName(getContext(),
				"book_item_status", this);

		watchNum = (TextView) ResourceUtil
				.findViewByName(getContext(), "WatchNum", this);
		description = (TextView) ResourceUtil.findViewByName(getContext(),
				"topic_book_item_desp", this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		PRISAPI.getInstance().addCallback(callback);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		PRISAPI.getInstance().removeCallback(callback);
	}

	/**
	 * Reads currentSubscribe as well as the subscribe argument, so the caller must assign
	 * currentSubscribe first, as setSubscribe does. The coverUrl parameter shadows the field of
	 * the same name.
	 */
	private void bindSubscribeInfo(String title, String bookAuthor,
			String bookBookCategory, boolean haveSub, String coverUrl,
			Subscribe subscribe) {
		// 设置书籍支持情况
		short supported = currentSubscribe.getBookStatusAndCheckBookFile();
		if (supported == 16) {
			// 不支持
			status.setVisibility(View.VISIBLE);
			status.setText(R.string.main_book_not_support);

		} else if (supported == 32) {
			// 当前版本不支持，请更新新版本
			status.setVisibility(View.VISIBLE);
			status.setText(R.string.main_book_new_version_support);
		} else {
			status.setVisibility(View.GONE);
		}
		// Reused cells may still show the controls from an earlier book, so all three trailing
		// controls are hidden first. The branches below then turn on at most one of them.
		subIcon.setVisibility(View.GONE);
		localRead.setVisibility(View.GONE);
		arrow.setVisibility(View.GONE);
		if (searchMode) {// 搜索结果显示包月标识并收集统计
			// The monthly mark is hidden when the book has a price reduction, is incomplete or has
			// no monthly id. INVISIBLE keeps its space in the layout. Only the first matching
			// statistic of local book, special topic or label is reported.
			if (subscribe.hasBookReduce() || subscribe.isIncomplete()
					|| TextUtils.isEmpty(subscribe.getBookBaoYueId())) {// 不支持全文包月
				baoyueMark.setVisibility(View.INVISIBLE);
			} else {
				baoyueMark.setVisibility(View.VISIBLE);
			}
			if (subscribe.isLocalBook()) {
				MAStatistic.reportSearchLocalBook();
			} else if (subscribe.isSpecialTopic()) {
				MAStatistic.reportSearchSpecialTopic();
			} else if (subscribe.isLabel()) {
				MAStatistic.reportSearchLabel();
			}

		}
		// Only subscribed books that are not audio books get a control. With type 5, codes 1 and 2
		// show the read text wired to onReadClick. Codes 8, 4, 64 and 1024 show the download text
		// wired to onItemLongClick, which is then hidden again for live books. Any other code
		// hides the button. Other types show the subscribed icon unless zhuanti is set.
		if (haveSub && !currentSubscribe.isAudioBook()){
			if (this.type == 5) {
				// 已下载列表上的书，根据书籍状态显示查看或下载按钮
				localRead.setVisibility(View.VISIBLE);
				if (supported == 1 || supported == 2) {
					localRead.setText(getResources().getString(
							R.string.info_sub_cell_scan));
					localRead.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (viewClickListener != null) {
								viewClickListener.onReadClick(currentSubscribe);
							}
						}
					});

				}
				else if (supported == 8
						|| supported == 4
						|| supported == 64
						|| supported == 1024) {
					localRead.setText(getResources().getString(
							R.string.info_sub_cell_download));
					localRead.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (viewClickListener != null) {
								viewClickListener.onItemLongClick(currentSubscribe);
							}
						}
					});
					if (currentSubscribe.isBookLive()) {
						localRead.setVisibility(GONE);
					}
				}
				else{
					localRead.setVisibility(View.GONE);
				}
			} else if (!zhuanti) {
				subIcon.setVisibility(View.VISIBLE);
			}
		} else {
			if (!zhuanti) {
				arrow.setVisibility(View.GONE);
			}
		}
		// Rebinding the same cover address leaves the current image and coverLoaded alone; a new
		// address resets coverLoaded before refreshCover decides whether to load.
		if (this.coverUrl == null ||
				!this.coverUrl.equals(coverUrl)) {
			this.coverUrl = coverUrl;
			coverLoaded = false;
			refreshCover();
		}
		// The title is passed through Util.highlightText with the search word and then parsed as
		// HTML.
		bookName.setText(Html.fromHtml(Util.highlightText(title, searchWord,
				PRISActivitySetting.isDefaultSkin(ownerContext))));
		author.setVisibility(View.VISIBLE);
		typeText.setVisibility(View.VISIBLE);
		// Hidden by default; only an uploaded book whose cover is the default link picture shows
		// its title here.
		multiLineBookName.setVisibility(View.GONE);
		// For uploaded books, typeText holds the sharer: the my-share text for the user's own
		// upload, otherwise the share format filled with the SocialService alias, or with the raw
		// sharer name when no alias is known. An empty sharer hides typeText and leaves
		// displayName empty.
		if (currentSubscribe.isBookUpload()) {
			// 处理书籍上传处显示的发布者
			String displayName = "";
			if (currentSubscribe.isMyBookUpload()) {
				displayName = getResources().getString(R.string.book_my_share);
			} else if (TextUtils.isEmpty(currentSubscribe.getBookSharer())) {
				typeText.setVisibility(View.GONE);
			} else {
				String alias = SocialService.getAlias(currentSubscribe.getBookSharerUserId());
				if (TextUtils.isEmpty(alias)) {
					displayName = String.format(getResources().getString(
									R.string.book_other_share), currentSubscribe
									.getBookSharer());
				} else {
					displayName = String.format(getResources().getString(
							R.string.book_other_share), alias);
				}
			}
			this.typeText.setText(displayName);
			this.typeText.setTextColor(getResources().getColor(R.color.ui_listview_item_title_color));
			if (currentSubscribe.isLinkConverDefaultPic()) {
				multiLineBookName.setText(title);
				multiLineBookName.setVisibility(VISIBLE);
			}

			// Subscribed uploads show only the size and hide typeText. Others show the size, a
			// slash and the download-count text, e.g. "<size>/<downloads text>".
			String ruiaiBookSize = Util.formatFileSize(currentSubscribe.getBookSize());
			if (haveSub) {
				this.author.setText(Html.fromHtml(Util.highlightText(
						ruiaiBookSize, searchWord, 
						PRISActivitySetting.isDefaultSkin(ownerContext))));
				this.typeText.setVisibility(View.GONE);
			} else {

				String rightString = String.format(getResources().getString(
						R.string.book_download_counts), currentSubscribe.getBookDownloadTimes());
				ruiaiBookSize = ruiaiBookSize + "/" + rightString;
				this.author.setText(Html.fromHtml(Util.highlightText(
						ruiaiBookSize, searchWord, 
						PRISActivitySetting.isDefaultSkin(ownerContext))));
			}
		} else {
			// The author line is built from author and category. With no category it shows the
			// author alone. For an audio book it shows the author plus a slash and the fixed audio
			// label, or just the category when there is no author. Otherwise it shows
			// author/category, or the category alone when there is no author.
			this.author.setTextColor(SkinManager.getInstance(ownerContext)
					.getColor(R.color.ui_listview_item_content_color));
			if (TextUtils.isEmpty(bookBookCategory)) {
				this.author.setText(Html.fromHtml(Util.highlightText(
						bookAuthor, searchWord,
						PRISActivitySetting.isDefaultSkin(ownerContext))));
			} else {
				if (currentSubscribe.isAudioBook()) {
					String authorInfo = "有声书";
					if (!TextUtils.isEmpty(bookAuthor)) {
						authorInfo = bookAuthor + "/" + authorInfo;
					} else {
						authorInfo = bookBookCategory;
					}

					this.author.setText(Html.fromHtml(Util.highlightText(
							authorInfo, searchWord, 
							PRISActivitySetting.isDefaultSkin(ownerContext))));
				} else {
					if (!TextUtils.isEmpty(bookAuthor)) {
						bookBookCategory = bookAuthor + "/" + bookBookCategory;
					}
					this.author.setText(Html.fromHtml(Util.highlightText(
							bookBookCategory, searchWord, 
							PRISActivitySetting.isDefaultSkin(ownerContext))));
				}
			}
			String descrip = currentSubscribe.getCustomization_Desc();
			// A custom description goes into watchNum, and the title gets a 55dp right margin to
			// leave room for it. The else branch resets the margin to 0 because the layout params
			// persist across reuse.
			if (!TextUtils.isEmpty(descrip)) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.bookName
						.getLayoutParams();
				params.rightMargin = Util.dpToPx(ownerContext, 55f);
				this.watchNum.setVisibility(View.VISIBLE);
				this.watchNum.setText(descrip);
			} else {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.bookName
						.getLayoutParams();
				params.rightMargin = 0;
				this.watchNum.setVisibility(View.GONE);
			}
			String recommendContent;
			
				// zhuanti suppresses the recommendation, so typeText falls back to the content
				// text or hides when that is empty. A recommendation keeps the VISIBLE state that
				// was set earlier and only changes the color.
				if (zhuanti) {
					recommendContent = null;
				} else {
					recommendContent = currentSubscribe.getBookRecomContent();
				}
			if (TextUtils.isEmpty(recommendContent)) {
				String describe = currentSubscribe.getContent();
				if (!TextUtils.isEmpty(describe)) {
					this.typeText.setText(describe);
					this.typeText.setVisibility(View.VISIBLE);
				} else {
					this.typeText.setVisibility(View.GONE);
				}
			} else {
				this.typeText.setText(recommendContent);
				int color = SkinManager.getInstance(ownerContext).getColor(
						R.color.ui_listview_item_desc);
				this.typeText.setTextColor(color);
			}

			this.playIcon
					.setVisibility(currentSubscribe.isAudioBook() ? View.VISIBLE : View.GONE);
			// Runs after every other color change in this branch, so types 1 and 2 always end with
			// the black colors.
			if (this.type == 1
					|| this.type == 2) {
				this.author.setTextColor(getResources().getColor(
						R.color.ui_listview_item_content_color_black));
				this.typeText.setTextColor(getResources().getColor(
						R.color.ui_listview_item_content_color_black));
			}
		}
	}
	
	/**
	 * Sets the placeholder, tag icon, discount text and play icon, then starts an asynchronous
	 * load of the cover unless the list is scrolling. coverLoaded becomes true only when a load
	 * actually starts, which lets setScrolling retry later.
	 */
	private void refreshCover() {
		if (currentSubscribe == null) {
			cover.setImageDrawable(SkinManager.getInstance(getContext()).getDrawable2(
					ResourceUtil.getDrawableId(getContext(),
							"source_icon_nopic")));
		} else {
			// Hidden first; only the non-local branch shows them again.
			tagText.setVisibility(View.GONE);
			playIcon.setVisibility(View.GONE);
			if (currentSubscribe.isLocalBook()) {
				int bookTagIcon = ResUtil.getFormatTagIcon(currentSubscribe.getBookMime());
				if (bookTagIcon > 0) {
					this.tagIcon.setVisibility(View.VISIBLE);
					this.tagIcon.setImageResource(bookTagIcon);
				} else {
					this.tagIcon.setVisibility(View.GONE);
				}
				// in case of no cover
				cover.setImageDrawable(SkinManager.getInstance(
						getContext()).getDrawable2(
						ResourceUtil.getDrawableId(getContext(),
								"loading_book")));
				String ruiaiBookCover = currentSubscribe.getSourceCoverImage();
				// Java groups this as null || (local && !sdcard). Since this branch already knows
				// the book is local, it returns when there is no cover or when the book is not on
				// the SD card, leaving the loading placeholder.
				if (ruiaiBookCover == null || currentSubscribe.isLocalBook()
						&& !currentSubscribe.isLocalSDCardBook()) {
					return;
				}
				if (!URLUtil.isNetworkUrl(ruiaiBookCover)) {
					// 本地封面按文件路径加载
					if (!URLUtil.isNetworkUrl(ruiaiBookCover)
							&& !TextUtils.isEmpty(ruiaiBookCover)) {
						ruiaiBookCover = "file://" + ruiaiBookCover;
						if (!scrolling) {
							imageBuffer.delete(0, imageBuffer.length());
							ImageUtilNew.loadImage(ownerContext, cover, ruiaiBookCover);
							coverLoaded = true;
							return;
						}
					}
					return;
				}
				// 网络地址的封面按 coverUrl 统一加载
			} else {
				// -1 means no tag. For search results, incomplete books are forced to -1 so they
				// show no tag.
				int bookTagIcon = ResUtil.getBookTagIconWithDiscount(
						currentSubscribe.isIncomplete(), currentSubscribe.hasBookReduce(),
						currentSubscribe.hasBookSales(), currentSubscribe.isBookFreeRead(),
						currentSubscribe.hasBookShare(),
						currentSubscribe.getBookDiscountDesc());
				// 来自搜索的未完结书籍不显示标签
				if(comeFromSearch && currentSubscribe.isIncomplete()){
					bookTagIcon = -1;
				}
				if (bookTagIcon != -1) {
					this.tagIcon.setVisibility(View.VISIBLE);
					this.tagIcon.setImageResource(bookTagIcon);
				} else {
					this.tagIcon.setVisibility(GONE);
				}
				// 折扣信息的显示
				if (!TextUtils.isEmpty(currentSubscribe.getBookDiscountDesc())) {
					// Only the last character gets the 8dp size; e.g. a 3-character text gets the
					// span over index 2 to 3. An empty text never reaches here.
					Spannable span = new SpannableString(
							currentSubscribe.getBookDiscountDesc());
					span.setSpan(
							new AbsoluteSizeSpan(Util.dpToPx(
									ContextUtil.getContext(), 8f)),
							currentSubscribe.getBookDiscountDesc().length() - 1,
							currentSubscribe.getBookDiscountDesc().length(), 33);
					tagText.setText(span);
					tagText.setVisibility(View.VISIBLE);
				}
				playIcon.setVisibility(currentSubscribe.isAudioBook() ? View.VISIBLE
						: View.GONE);
				// in case of no cover
				cover.setImageDrawable(SkinManager.getInstance(
						getContext()).getDrawable2(
						ResourceUtil.getDrawableId(getContext(),
								"source_icon_nopic")));
			}

			// Loads the coverUrl field set by the bind paths, not the source cover image read
			// above.
			if (!scrolling ) {
				imageBuffer.delete(0, imageBuffer.length());
				ImageUtilNew.loadImage(ownerContext, cover, coverUrl);
				coverLoaded = true;
			}
		}
	}


	@Override
	public void setScrolling(boolean scrolling) {
		super.setScrolling(scrolling);
		if (!scrolling && !coverLoaded) {
			refreshCover();
		}
	}

	@Override
	public void onClick(View v) {
		if (currentSubscribe == null) {
			return;
		}
		if (currentSubscribe.isFromShareList()) {
			MAStatistic.reportShareListBookClick(currentSubscribe.getTitle());
		}
		DAEvent daClick = currentSubscribe.getDaClick();
		if (daClick != null) {
			MAStatistic.reportDaEvent(daClick.getAction(), daClick.getCategory(),
					daClick.getLabel());
		}

		if (!TextUtils.isEmpty(currentSubscribe.getEventId())) {
			MAStatistic.reportEvent(currentSubscribe.getEventId(), currentSubscribe.getEventParams());
		}

		ActivityUtil.openSubscribe(getContext(), currentSubscribe);
	}

	public void setZhuanti(boolean zhuanti) {
		this.zhuanti = zhuanti;
	}

	public void setSubscribe(Cursor c) {
		// A null cursor leaves the current binding unchanged.
		if (c != null) {
			Subscribe _x = new Subscribe(c, 1);
			setSubscribe(_x);
		}
	}

	/**
	 * A null subscription clears the field but leaves the views as they were. The isBaiduWenku and
	 * isSinaiask entries put a fixed source string or the customization text in the author slot
	 * and the content in the category slot. Every non-null bind reports the DA show event.
	 */
	public void setSubscribe(Subscribe s) {
		currentSubscribe = s;
		if (currentSubscribe != null) {
			if (currentSubscribe.isBaiduWenku() || currentSubscribe.isSinaiask()) {
				bindSubscribeInfo(
						currentSubscribe.getTitle(),
						currentSubscribe.isBaiduWenku() ? getResources().getString(
								ResourceUtil.getStringId(getContext(),
								"info_search_item_from_baiduwenk")): currentSubscribe
								.getCustomization_Desc(), currentSubscribe.getContent(),
						currentSubscribe.isSubscribed(), currentSubscribe.getSourceListCoverImage(),
						currentSubscribe);
			} else
				bindSubscribeInfo(currentSubscribe.getTitle(), currentSubscribe.getBookAuthor(),
						currentSubscribe.getBookCategory(), currentSubscribe.isSubscribed(),
						currentSubscribe.getSourceListCoverImage(), currentSubscribe);
			// zhuanti rows replace the trailing controls with the recommendation in description
			// and a view count in watchNum. The count string comes from a skin-specific resource.
			if (zhuanti) {
				String desc = currentSubscribe.getBookRecomContent();
				if(TextUtils.isEmpty(desc)) {
					description.setVisibility(View.GONE);
				} else {
					description.setVisibility(View.VISIBLE);
					description.setText(desc);
				}
				watchNum.setVisibility(VISIBLE);
				int res;
				if (SkinManager.getInstance(getContext()).isDefaultSkin()) {
					res = R.string.book_topic_item_watch_num;
				} else {
					res = R.string.book_topic_item_watch_num_black;
				}
				String str = getContext().getString(res,
						Util.formatApproxCount(currentSubscribe.getSubscribe_Times()));
				// The slash is added only when the author line already has text, e.g. "author" +
				// "/<count text>", so an empty author gives no leading slash.
				if (!TextUtils.isEmpty(author.getText())) {
					str = "/" + str;
				}
				watchNum.setText(Html.fromHtml(str));
				arrow.setVisibility(GONE);
				subIcon.setVisibility(GONE);
			}
			DAEvent daShow = currentSubscribe.getDaShow();
			if (daShow != null) {
				MAStatistic.reportDaEvent(daShow.getAction(), daShow.getCategory(),
						daShow.getLabel());
			}
		}
	}

	public Subscribe getSubscribe() {
		return currentSubscribe;
	}

	/**
	 * Each handler passes a feed id to updateSearchButtons, which ignores ids that do not match
	 * the bound subscription. A save marks the book subscribed and shows download. An update
	 * clears the controls. A finished object with a matching id shows read.
	 */
	private PRISCallback callback = new PRISCallback() {

		@Override
		public void onDocumentSaved(final int id, final PRISDocument doc) {
			if (doc != null && doc.entries.size() > 0) {
				ATOMEntry entry = doc.entries.getFirst();
				if (entry != null) {
					String feedId = entry.getId();
					if (currentSubscribe != null && feedId != null
							&& feedId.equals(currentSubscribe.getId())) {
						currentSubscribe.setSubscribed(true);
					}
					updateSearchButtons(feedId, true, false);
				}
			}
		}

		@Override
		public void onDocumentUpdated(final int id, final PRISDocument doc) {
			if (doc != null) {
				String feedId = doc.getFeedUrl();
				updateSearchButtons(feedId, false, false);
			}
		}

		@Override
		public void onObjectFinished(int transId, Object obj) {
			if (obj != null && obj instanceof String) {
				String feedId = (String) obj;
				if (currentSubscribe != null && feedId.equals(currentSubscribe.getId())) {
					updateSearchButtons(feedId, currentSubscribe.isSubscribed(), true);
				}
			}
		};
	};

	public void setRankNumber(int rankNumber) {
		// rankNumber is zero-based. 0 to 2 use the first badge and 3 to 5 the second, and the
		// badge shows rank + 1, e.g. 4 shows "5" on the 4to6 badge. Any other value hides both
		// views. Nothing happens while either view is null.
		if (rankIcon != null && this.rankNumber != null) {
			if (rankNumber >= 0 && rankNumber <= 2) {
				rankIcon.setVisibility(View.VISIBLE);
				rankIcon.setImageDrawable(ResourceUtil.getDrawable(
						getContext(), "paiming_1to3"));
				this.rankNumber.setVisibility(View.VISIBLE);
				this.rankNumber.setText(String.valueOf(rankNumber + 1));
			} else if (rankNumber >= 3 && rankNumber <= 5) {
				rankIcon.setVisibility(View.VISIBLE);
				rankIcon.setImageDrawable(ResourceUtil.getDrawable(
						getContext(), "paiming_4to6"));
				this.rankNumber.setVisibility(View.VISIBLE);
				this.rankNumber.setText(String.valueOf(rankNumber + 1));
			} else {
				rankIcon.setVisibility(GONE);
				this.rankNumber.setVisibility(GONE);
			}
		}

	}

	/**
	 * 新书下载数据填入
	 */
	public void bindTopDownloadCursor(Cursor cursor, boolean isZhuanti) {
		Subscribe subscribe = new Subscribe(cursor, 1);
		bindTopDownloadSubscribe(subscribe,isZhuanti);
	}

	/**
	 * 新书下载数据填入
	 */
	public void bindTopDownloadSubscribe(Subscribe subscribe, boolean isZhuanti) {
		this.currentSubscribe = subscribe;
		if (this.currentSubscribe != null) {
			String[] topDownload = this.currentSubscribe.getBookTopDownload();
			if (topDownload == null || topDownload.length == 0) {
				bindListInfo(subscribe.getTitle(), "", "", "", subscribe
						.getBookListCoverImage());
				return;
			} else if (topDownload.length == 1) {
				bindListInfo(subscribe.getTitle(), topDownload[0], "", "", subscribe
						.getBookListCoverImage());
			} else if (topDownload.length == 2) {
				bindListInfo(subscribe.getTitle(), topDownload[0], topDownload[1], "", subscribe
						.getBookListCoverImage());
			} else {
				if (isZhuanti) {
					bindListInfo(subscribe.getTitle(), topDownload[0], topDownload[1],
							topDownload[2], subscribe.getBookListCoverImage());
				} else {
					bindListInfo(subscribe.getTitle(), topDownload[0], topDownload[1],
							"", subscribe.getBookListCoverImage());
				}
			}
		}
	}

	/**
	 * The author parameter shadows the author TextView field. It is reassigned to the highlighted
	 * HTML string, and this.author is the view that shows it.
	 */
	public void bindListInfo(String bookname, String author, String latestDate,
			String recomContent, String coverImage) {
		subIcon.setVisibility(View.GONE);
		localRead.setVisibility(View.GONE);
		if (!zhuanti) {
			arrow.setVisibility(View.GONE);
		}
		if (this.coverUrl == null || !this.coverUrl.equals(coverImage)) {
			this.coverUrl = coverImage;
			coverLoaded = false;
			refreshCover();
		}
		bookName.setText(Html.fromHtml(Util.highlightText(bookname, searchWord,
				PRISActivitySetting.isDefaultSkin(ownerContext))));
		author = Util.highlightText(author, this.searchWord, PRISActivitySetting.isDefaultSkin(ownerContext));
		this.author.setTextColor(getResources().getColor(
				R.color.ui_listview_item_content_color_black));
		this.typeText.setTextColor(getResources().getColor(
				R.color.ui_listview_item_content_color_black));
		this.author.setText(Html.fromHtml(author));
		this.typeText.setText(latestDate);
		// description is null-checked before use.
		if (description != null) {
			if (TextUtils.isEmpty(recomContent)) {
				description.setVisibility(View.GONE);
			} else {
				description.setVisibility(View.VISIBLE);
				description.setText(recomContent);
			}
		}

	}

	/**
	 * Acts only when feedId equals the bound subscription's id. It always hides the three controls
	 * first; add=false leaves them all hidden. With add set on a non-audio book, a SearchActivity
	 * owner gets the read or download button chosen by read. Any other owner gets the subscribed
	 * icon unless zhuanti is set.
	 */
	private void updateSearchButtons(String feedId, boolean add, boolean read) {
		if (feedId == null || currentSubscribe == null) {
			return;
		}
		if (feedId != null && feedId.equals(currentSubscribe.getId())) {
			subIcon.setVisibility(View.GONE);
			localRead.setVisibility(View.GONE);
			arrow.setVisibility(View.GONE);

			if (add && !currentSubscribe.isAudioBook()) {
				if (ownerContext instanceof SearchActivity) {
					localRead.setVisibility(View.VISIBLE);
					if (read) {
						// Read opens through onReadClick; download goes through onItemLongClick.
						localRead.setText(getResources().getString(
								R.string.info_sub_cell_scan));
						localRead
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (viewClickListener != null) {
											viewClickListener.onReadClick(currentSubscribe);
										}
									}
								});
					} else {
						localRead.setText(getResources().getString(
								R.string.info_sub_cell_download));
						localRead
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (viewClickListener != null) {
											viewClickListener.onItemLongClick(currentSubscribe);
										}
									}
								});
					}
				} else {
					if (!zhuanti) {
						subIcon.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * This listener receives the read and download taps from localRead; while it is null those
	 * taps do nothing.
	 */
	public void setOnViewClickListener(
			InfoSubCell.onViewClickListener viewclicklistener) {
		this.viewClickListener = viewclicklistener;
	}

	public void setSearchSubscribe(final Cursor c) {
		Subscribe subscribe = new Subscribe(c, 1);
		setSearchSubscribe(subscribe);
	}

	/**
	 * Magazine search path: the publisher goes in the author line and the category count fills the
	 * magazine-count format. Unlike the other bind paths, this one shows the arrow.
	 */
	public void setSearchSubscribe(final Subscribe subscribe) {
		this.currentSubscribe = subscribe;
		if (this.currentSubscribe != null) {
			bindMagazineInfo(subscribe.getTitle(), subscribe.getBookPublisher(),
					subscribe.getBookCategoryCount(), subscribe.getBookListCoverImage());
		}
	}

	/**
	 * author2 is the count inserted into the search_mag_count string.
	 */
	public void bindMagazineInfo(String bookname, String author, int author2,
			String coverImage) {
		subIcon.setVisibility(View.GONE);
		localRead.setVisibility(View.GONE);
		arrow.setVisibility(View.VISIBLE);

		if (this.coverUrl == null || !this.coverUrl.equals(coverImage)) {
			this.coverUrl = coverImage;
			coverLoaded = false;
			refreshCover();
		}
		bookName.setText(Html.fromHtml(Util.highlightText(bookname, searchWord,
				PRISActivitySetting.isDefaultSkin(ownerContext))));
		this.typeText.setVisibility(View.VISIBLE);
		this.author.setTextColor(getResources().getColor(
				R.color.ui_listview_item_content_color_black));
		this.typeText.setTextColor(getResources().getColor(
				R.color.ui_listview_item_content_color_black));
		this.author.setText(Html.fromHtml(Util.highlightText(author,
				searchWord, PRISActivitySetting.isDefaultSkin(ownerContext))));
		this.typeText.setText(ownerContext.getString(R.string.search_mag_count,
				author2));
	}

	public void setSourceType(boolean b) {
		// Stored for the getter only; no bind path reads it.
		this.sourceType = b;
	}

	public boolean getSourceType() {
		return this.sourceType;
	}

	/**
	 * 设置是否来自搜索
	 */
	public void setComeFromSearch(boolean comeFromSearch) {
		// Read by refreshCover to hide the tag of incomplete books.
		this.comeFromSearch = comeFromSearch;

	}

	public void setSearchMode(boolean searchMode) {
		// When true, bindSubscribeInfo shows the monthly mark and reports search statistics.
		this.searchMode = searchMode;
	}

	public void setSearchWord(String searchWord) {
		// Used by every bind path for highlighting, so it must be set before binding.
		this.searchWord = searchWord;
	}

}
