/*
 * Renders one search or list result as a row: a cover image with tag and play badges, a title with
 * the search word highlighted, author and type lines, and controls that reflect subscribe state. A
 * caller binds data through setSubscribe, bindTopDownload (which calls bindListItem) or
 * setSearchSubscribe (which calls bindMagazine). Each binder stores the item, hides the trailing
 * controls, fills the text, and reloads the cover only when the cover URL changes. Cover loads are
 * skipped while the list is scrolling and retried by setScrolling once it stops; a load that
 * finishes after the cell was rebound is dropped. While attached, the cell listens for PRISAPI
 * callbacks and redraws its subscribe controls when a matching feed id is saved, finished or
 * updated. The flags zhuanti, searchMode and searchWord are read during binding, so they must be
 * set before the bind call.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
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
import com.netease.library.net.model.SearchSubscribe;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.SearchActivity;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.data.DAEvent;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.social.SocialService;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.ResourceUtil;
import com.netease.pris.util.Util;
import com.netease.social.widget.MultiLineEllipsisTextView;
import com.netease.util.ImageUtilNew;

import imageloader.core.loader.LoadCompleteCallback;

public class SearchBookItemCell extends BuckedEntryLayout implements
        View.OnClickListener {

    /**
     * Shared by every cell; -1 means not read yet. onFinishInflate fills both values once from
     * dimension resources and reuses them after that.
     */
    private static int coverWidth = -1;

    private static int coverHeight = -1;

    private ShadowImageView coverImage;

    /**
     * When true, setSubscribe shows the recommendation text and watch count and hides the arrow
     * and subscribed icon. bindSubscribe then ignores the recommendation text in its type line.
     */
    private boolean zhuanti;

    private TextView bookName;

    private TextView author;

    private TextView typeText;

    private TextView watchNum;

    private TextView recomDesc;

    private TextView localRead;

    private ImageView subscribedIcon;

    private ImageView arrow;

    private ImageView tagIcon;
    private TextView tagText;

    private TextView statusText;

    private ImageView playIcon;

    private View baoyueMark;
    private MultiLineEllipsisTextView loadBookName;

    /**
     * Cover URL of the current binding. Binders compare against it so that an unchanged URL skips
     * a reload, and load callbacks compare against it to drop results meant for an earlier
     * binding.
     */
    private String coverUrl;
    /**
     * Highlighted inside the title and author lines through Util.highlightText; a null value is
     * passed straight through.
     */
    private String searchWord;
    /**
     * Enables search statistics logging in bindSubscribe.
     */
    private boolean searchMode;
    private boolean sourceType;
    //当前是否来自搜索界面
    private boolean comeFromSearch;

    /**
     * Current item. Load callbacks compare it by identity, and the PRISAPI callback compares it by
     * id.
     */
    private SearchSubscribe searchSubscribe;

    private StringBuilder sourceBuilder = new StringBuilder();

    private int engineId = TransactionEngine.nextId();

    /**
     * True only after a bitmap for the current binding has been set. A new URL resets it to false,
     * and setScrolling(false) retries the load while it is false.
     */
    private boolean imageLoaded = false;

    private ImageView rankIcon;
    private TextView rankNumber;

    /**
     * Every constructor keeps the context in ownerContext. It is used for skin checks while
     * highlighting, for image loading, and for the SearchActivity check in refreshSubscribe.
     */
    public SearchBookItemCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        ownerContext = context;
    }

    public SearchBookItemCell(Context context) {
        super(context);
        ownerContext = context;
    }

    public SearchBookItemCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ownerContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Sizes the image container to the default cover size and makes the info column exactly as
        // tall as the cover, so text and cover line up. Every view looked up here is dereferenced
        // by the binders, so inflation must finish before any bind call.
        View imgcontainer = ResourceUtil.findViewByName(getContext(), "imagecontainer", this);
        int[] coverSize = ResUtil.getDefaultCoverSize(getContext());
        ViewGroup.LayoutParams lp1 = imgcontainer.getLayoutParams();
        lp1.width = coverSize[0];
        lp1.height = coverSize[1];
        imgcontainer.setLayoutParams(lp1);

        View containerLayout = ResourceUtil.findViewByName(getContext(), "infocontainer", this);
        ViewGroup.LayoutParams lp = containerLayout.getLayoutParams();
        lp.height = coverSize[1];
        containerLayout.setLayoutParams(lp);
        coverImage = (ShadowImageView) ResourceUtil.findViewByName(getContext(), "image", this);

        baoyueMark = ResourceUtil.findViewByName(getContext(), "baoyue_mark", this);
        loadBookName = (MultiLineEllipsisTextView) ResourceUtil.findViewByName(getContext(), "load_bookname", this);
        // The overlay title over a default cover is limited to two lines and to the cover's width.
        loadBookName.setMaxLines(2);
        ViewGroup.LayoutParams llp = loadBookName.getLayoutParams();
        llp.width = coverSize[0];
        loadBookName.setLayoutParams(llp);
        bookName = (TextView) ResourceUtil.findViewByName(getContext(), "BookName", this);
        author = (TextView) ResourceUtil.findViewByName(getContext(), "Author", this);
        typeText = (TextView) ResourceUtil.findViewByName(getContext(), "Type", this);
        subscribedIcon = (ImageView) ResourceUtil.findViewByName(getContext(), "isSub", this);
        arrow = (ImageView) ResourceUtil.findViewByName(getContext(), "arrow", this);
        localRead = (TextView) ResourceUtil.findViewByName(getContext(), "local_read", this);
        // Only the first inflated cell reads the dimensions; later cells see positive static
        // values and skip this step.
        if (coverWidth <= 0 || coverHeight <= 0) {
            coverWidth = getResources().getDimensionPixelOffset(
                    ResourceUtil.getDimenId(getContext(), "book_item_cover_width"));
            coverHeight = getResources().getDimensionPixelOffset(
                    ResourceUtil.getDimenId(getContext(), "book_item_cover_height"));
        }
        // The whole row is clickable and opens the bound item in onClick.
        setOnClickListener(this);
        playIcon = (ImageView) ResourceUtil.findViewByName(getContext(), "book_play", this);
        tagIcon = (ImageView) ResourceUtil.findViewByName(getContext(), "book_item_tag", this);
        tagText = (TextView) ResourceUtil.findViewByName(getContext(), "book_item_tag_text", this);
        statusText = (TextView)ResourceUtil.findViewByName(getContext(), "book_item_status", this);
        watchNum = (TextView)ResourceUtil.findViewByName(getContext(), "WatchNum", this);
        recomDesc = (TextView) ResourceUtil.findViewByName(getContext(), "topic_book_item_desp", this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and removing on detach limits subscribe updates to cells that are
        // on screen.
        PRISAPI.getInstance().addCallback(callback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PRISAPI.getInstance().removeCallback(callback);
    }

    private Context ownerContext;

    /**
     * 绑定基本信息
     *
     * @param title           书名
     * @param bookAuthor      作者
     * @param bookType        类型
     * @param subscribed      是否已经订阅
     * @param thumbUrl        缩略图
     * @param searchSubscribe 订阅对象
     */
    private void bindSubscribe(String title, String bookAuthor,
                               String bookType, boolean subscribed, String thumbUrl, SearchSubscribe searchSubscribe) {
        // Cells are recycled, so all three trailing controls start hidden; the branches below show
        // again only what applies to this item.
        this.subscribedIcon.setVisibility(GONE);
        this.localRead.setVisibility(GONE);
        this.arrow.setVisibility(GONE);

        // Only one statistic is logged, in priority order: local book, then topic, then label.
        // Outside search mode nothing is logged.
        if (searchMode) {//搜索界面的统计
            if (searchSubscribe.isLocalBook()) {//搜索对象来自本地
                MAStatistic.logSearchLocalBook();
            } else if (searchSubscribe.isSpecialTopic()) {
                MAStatistic.logSearchTopic();
            } else if (searchSubscribe.isLabel()) {
                MAStatistic.logSearchLabel();
            }
        }
        // A subscribed item that is not an audio book gets the read button, which forwards to
        // onScanClick. Audio books never get it here.
        if (subscribed && !this.searchSubscribe.isAudioBook()) {
            this.localRead.setVisibility(VISIBLE);
            localRead.setText(getResources().getString(R.string.info_sub_cell_scan));

            localRead.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onViewClickListener != null) {
                        onViewClickListener
                                .onScanClick(SearchBookItemCell.this.searchSubscribe);
                    }
                }
            });
        } else if (!zhuanti) {//非专题时不显示箭头
            arrow.setVisibility(GONE);
        }

        // A reload happens only when the URL changes; rebinding the same URL keeps the current
        // bitmap and imageLoaded. While coverUrl is null, each bind calls loadCover again, even
        // when thumbUrl is also null.
        if (this.coverUrl == null || (!this.coverUrl.equals(thumbUrl))) {
            this.coverUrl = thumbUrl;
            imageLoaded = false;
            loadCover();
        }
        // highlightText returns markup, which Html.fromHtml turns into styled text. The skin flag
        // is passed along with it.
        this.bookName.setText(Html.fromHtml(Util.highlightText(title,
                this.searchWord, PRISActivitySetting.isDefaultSkin(ownerContext))));
        this.author.setVisibility(VISIBLE);
        this.typeText.setVisibility(VISIBLE);
        // The overlay title is hidden by default and shown again only for an uploaded book that
        // uses the default cover.
        loadBookName.setVisibility(GONE);
        // For uploaded books, the type line names the sharer and the author line shows file size
        // and download count instead of the author.
        if (searchSubscribe.isBookUpload()) {//如果是用户分享
            String disc = "";
            if (searchSubscribe.isMyBookUpload()) {
                disc = getResources().getString(R.string.book_my_share);
            } else {
                // With no sharer name, the type line is hidden and disc stays empty.
                if (TextUtils.isEmpty(searchSubscribe.getBookSharer())) {
                    typeText.setVisibility(View.GONE);
                } else {
                    // A local alias for the sharer's user id takes precedence over the sharer name
                    // carried by the item.
                    String nickname = SocialService.getAlias(searchSubscribe.getBookSharerUserId());
                    if (TextUtils.isEmpty(nickname)) {
                        disc = String.format(getResources().getString(R.string.book_other_share), searchSubscribe.getBookSharer());
                    } else {
                        disc = String.format(getResources().getString(R.string.book_other_share), nickname);
                    }
                }
            }
            this.typeText.setText(disc);
            this.typeText.setTextColor(getResources().getColor(R.color.ui_listview_item_title_color));

            if (searchSubscribe.isLinkConverDefaultPic()) {
                loadBookName.setText(title);
                loadBookName.setVisibility(VISIBLE);
            }

            String size = Util.formatFileSize(searchSubscribe.getBookSize());

            // Subscribed uploads show only the size and hide the type line. Otherwise size S and
            // download text D are joined as "S/D".
            if (subscribed) {
                this.author.setText(Html.fromHtml(Util.highlightText(size, this.searchWord, PRISActivitySetting.isDefaultSkin(ownerContext))));
                this.typeText.setVisibility(View.GONE);
            } else {
                String d = String.format(getResources().getString(R.string.book_download_counts), searchSubscribe.getBookDownloadTimes());
                this.author.setText(Html.fromHtml(Util.highlightText(size + "/" + d, this.searchWord, PRISActivitySetting.isDefaultSkin(ownerContext))));
            }
        } else {//非用户分享
            this.author.setTextColor(SkinManager.getInstance(ownerContext).getColor(
                    R.color.ui_listview_item_content_color));
            // Builds the author line. With an empty type it shows the author alone. An audio book
            // shows "author/" plus the fixed audio suffix, or the type alone if the author is
            // empty. Any other book shows "author/type": author "A" with type "Novel" gives
            // "A/Novel", and an empty author gives "Novel".
            if (TextUtils.isEmpty(bookType)) {
                this.author.setText(Html.fromHtml(Util.highlightText(bookAuthor, this.searchWord, PRISActivitySetting.isDefaultSkin(ownerContext))));
            } else {
                if (this.searchSubscribe.isAudioBook()) {
                    bookType = (TextUtils.isEmpty(bookAuthor) ? bookType : bookAuthor + "/有声书");
                    this.author.setText(Html.fromHtml(Util.highlightText(bookType, this.searchWord, PRISActivitySetting.isDefaultSkin(ownerContext))));
                } else {
                    bookType = (TextUtils.isEmpty(bookAuthor) ? bookType : bookAuthor + "/"
                            + bookType);
                    this.author.setText(Html.fromHtml(Util.highlightText(bookType, this.searchWord, PRISActivitySetting.isDefaultSkin(ownerContext))));
                }
            }
            String customizationDesc = searchSubscribe.getCustomization_Desc();
            // A customization label sits at the right in watchNum, and the title's right margin
            // reserves 55dp so the two do not overlap. The margin goes back to 0 otherwise,
            // because a recycled cell may still carry the wider margin.
            if (!TextUtils.isEmpty(customizationDesc)) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) bookName.getLayoutParams();
                param.rightMargin = Util.dpToPx(ownerContext, 55.0F);
                watchNum.setVisibility(VISIBLE);
                watchNum.setText(customizationDesc);
            } else {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) bookName.getLayoutParams();
                param.rightMargin = 0;
                watchNum.setVisibility(GONE);
            }
            // In zhuanti mode desc is forced to null, so the type line falls back to the item's
            // content or is hidden.
            String desc = zhuanti ? null : searchSubscribe.getBookRecomContent();
            if (TextUtils.isEmpty(desc)) {
                if (!TextUtils.isEmpty(searchSubscribe.getContent())) {
                    this.typeText.setText(searchSubscribe.getContent());
                    this.typeText.setVisibility(VISIBLE);
                } else {
                    this.typeText.setVisibility(GONE);
                }
            } else {
                // The recommendation text keeps the visibility set above and uses the description
                // color.
                this.typeText.setText(desc);
                this.typeText.setTextColor(SkinManager.getInstance(ownerContext).getColor(
                        R.color.ui_listview_item_desc));
            }

            this.playIcon.setVisibility(this.searchSubscribe.isAudioBook() ? VISIBLE : GONE);
            // When the inherited type field is 1 or 2, both lines switch to the black content
            // color and override the colors set above.
            if (type == 1 || type == 2) {
                this.author.setTextColor(getResources().getColor(
                        R.color.ui_listview_item_content_color_black));
                typeText.setTextColor(getResources().getColor(
                        R.color.ui_listview_item_content_color_black));
            }
        }

    }

    /**
     * Shows a placeholder right away, then starts an async load unless the list is scrolling.
     * Local books get a format tag and the local default cover, and only SD-card books with a
     * cover path load anything; their path replaces coverUrl as the load source. Other items get a
     * tag from tagDrawableFor and load coverUrl. A null item only gets the no-picture placeholder.
     */
    private void loadCover() {
        //先加载默认图标
        if (searchSubscribe == null) {
            coverImage.setImageDrawable(SkinManager.getInstance(getContext()).getDrawable2(
                    ResourceUtil.getDrawableId(getContext(), "source_icon_nopic")));
        } else {
            // Badges are hidden first on every call, so a recycled cell does not keep badges from
            // the previous item.
            tagText.setVisibility(View.GONE);
            playIcon.setVisibility(GONE);

            if (searchSubscribe.isLocalBook()) {
                // A positive value is a drawable id for the book's format; anything else means
                // there is no format tag.
                int mime = ResUtil.getFormatTagIcon(searchSubscribe.getBookMime());
                if (mime > 0) {
                    tagIcon.setVisibility(View.VISIBLE);
                    tagIcon.setImageResource(mime);
                } else {
                    tagIcon.setVisibility(View.GONE);
                }

                coverImage.setImageDrawable(SkinManager.getInstance(getContext()).getDrawable2(
                        ResourceUtil.getDrawableId(getContext(), "local_book_default_cover")));

                String thumb = searchSubscribe.getSourceCoverImage();
                // Without a cover path, or for a local book not stored on the SD card, the default
                // cover stays.
                if (thumb == null) {
                    return;
                }
                if (searchSubscribe.isLocalBook() && !searchSubscribe.isLocalSDCardBook()) {
                    return;
                }

                if (URLUtil.isNetworkUrl(thumb)) {
                    // 网络地址，直接加载封面
                } else if (URLUtil.isNetworkUrl(thumb) || TextUtils.isEmpty(thumb)) {
                    return;
                } else {
                    thumb = "file://" + thumb;
                }

                // While scrolling, the placeholder stays and imageLoaded stays false, so
                // setScrolling(false) starts this load later.
                if (scrolling) {
                    return;
                }

                sourceBuilder.delete(0, sourceBuilder.length());
                // The item and URL are captured at request time. If the cell is rebound before the
                // bitmap arrives, the callback sees a different item or URL and discards the
                // result instead of painting the wrong cover.
                final String localRequestedUrl = coverUrl;
                final SearchSubscribe localRequested = searchSubscribe;
                ImageUtilNew.loadImage(ownerContext, thumb, -1, -1, new LoadCompleteCallback() {

                    @Override
                    public void onLoadFailed(Exception ex) {
                        // A failed load leaves the placeholder and imageLoaded false, so the next
                        // stop of scrolling tries again.
                        return;
                    }

                    @Override
                    public void onLoadComplete(Object result) {
                        onBitmapLoaded((Bitmap) result);
                    }

                    public void onBitmapLoaded(Bitmap bitmap) {
                        if (localRequested != SearchBookItemCell.this.searchSubscribe
                                || !TextUtils.equals(localRequestedUrl, SearchBookItemCell.this.coverUrl)) {
                            return;
                        }
                        coverImage.setImageBitmap(bitmap);
                        imageLoaded = true;
                    }

                });
                return;
            } else {
                //标签图标
                int tagResId = tagDrawableFor(searchSubscribe.getBookType());
                if (tagResId != -1) {
                    this.tagIcon.setVisibility(View.VISIBLE);
                    tagIcon.setImageResource(tagResId);
                } else {
                    tagIcon.setVisibility(View.GONE);
                }
                playIcon.setVisibility(this.searchSubscribe.isAudioBook() ? VISIBLE : GONE);
                coverImage.setImageDrawable(SkinManager.getInstance(getContext()).getDrawable2(
                        ResourceUtil.getDrawableId(getContext(), "source_icon_nopic")));
            }
            // Same deferral as the local branch: no network load while the list is scrolling.
            if (scrolling) {
                return;
            }
            sourceBuilder.delete(0, sourceBuilder.length());
            // The same stale-result guard as the local branch, keyed on the item and coverUrl
            // captured here.
            final String requestedUrl = coverUrl;
            final SearchSubscribe requested = searchSubscribe;
            ImageUtilNew.loadImage(ownerContext, coverUrl, -1, -1, new LoadCompleteCallback() {

                @Override
                public void onLoadFailed(Exception ex) {
                    return;
                }

                @Override
                public void onLoadComplete(Object result) {
                    onBitmapLoaded((Bitmap) result);
                }

                public void onBitmapLoaded(Bitmap bitmap) {
                    if (requested != SearchBookItemCell.this.searchSubscribe
                            || !TextUtils.equals(requestedUrl, SearchBookItemCell.this.coverUrl)) {
                        return;
                    }
                    coverImage.setImageBitmap(bitmap);
                    imageLoaded = true;
                }

            });
        }
    }

    /**
     * Once scrolling stops and the current cover has not loaded, loadCover runs again. It repaints
     * the placeholder first, then requests the image.
     */
    @Override
    public void setScrolling(boolean scrolling) {
        super.setScrolling(scrolling);
        if (!scrolling && !imageLoaded) {
            loadCover();
        }
    }

    /**
     * With a bound item, three kinds of click statistics are logged in order: share list, item
     * click event, custom event. The item is then opened. With no item the click does nothing.
     */
    @Override
    public void onClick(View v) {
        if (searchSubscribe != null) {
            if (searchSubscribe.isFromShareList()) {
                MAStatistic.logShareListClick(searchSubscribe.getTitle());
            }

            DAEvent daClick = searchSubscribe.getDaClick();
            if (daClick != null) {
                MAStatistic.logDaEvent(daClick.getAction(), daClick.getCategory(), daClick.getLabel());
            }

            if (!TextUtils.isEmpty(searchSubscribe.getEventId())) {
                MAStatistic.logEvent(searchSubscribe.getEventId(), searchSubscribe.getEventParams());
            }

            ActivityUtil.openSubscribe(getContext(), searchSubscribe);
        }
    }

    /**
     * Read only while binding, so it must be set before setSubscribe or bindListItem to take
     * effect.
     */
    public void setZhuanti(boolean zhuanti) {
        this.zhuanti = zhuanti;
    }

    /**
     * For the two source kinds checked here, the author slot carries a publisher label and the
     * type slot carries the item's content. One kind uses a fixed string resource and the other
     * uses the customization text. All other items pass author and category.
     */
    public void setSubscribe(SearchSubscribe searchSubscribe) {
        this.searchSubscribe = searchSubscribe;
        if (this.searchSubscribe != null) {
            if (this.searchSubscribe.isBaiduWenku() || this.searchSubscribe.isSinaiask()) {
                String publish = this.searchSubscribe.isBaiduWenku()
                        ? getResources().getString(ResourceUtil.getStringId(getContext(), "info_search_item_from_baiduwenk"))
                        : searchSubscribe.getCustomization_Desc();
                bindSubscribe(this.searchSubscribe.getTitle(),
                        publish, this.searchSubscribe.getContent(),
                        this.searchSubscribe.isSubscribed(),
                        this.searchSubscribe.getSourceListCoverImage(),
                        this.searchSubscribe);
            } else {
                bindSubscribe(this.searchSubscribe.getTitle(),
                        this.searchSubscribe.getBookAuthor(),
                        this.searchSubscribe.getBookCategory(),
                        this.searchSubscribe.isSubscribed(),
                        this.searchSubscribe.getSourceListCoverImage(),
                        this.searchSubscribe);
            }
            // Runs after bindSubscribe, so in zhuanti mode the watch count replaces any
            // customization label that bindSubscribe put into watchNum.
            if (zhuanti) {
                //显示专题精彩描述
                String recomContent = this.searchSubscribe
                        .getBookRecomContent();
                if (TextUtils.isEmpty(recomContent)) {
                    recomDesc.setVisibility(GONE);
                } else {
                    recomDesc.setVisibility(VISIBLE);
                    recomDesc.setText(recomContent);
                }

                //显示专题被多少人关注
                watchNum.setVisibility(VISIBLE);

                // The skin picks the format resource, and the subscribe count is approximated by
                // formatApproxCount.
                int id = SkinManager.getInstance(getContext()).isDefaultSkin() ? R.string.book_topic_item_watch_num : R.string.book_topic_item_watch_num_black;
                String format = getContext().getString(id, Util.formatApproxCount(this.searchSubscribe.getSubscribe_Times()));
                // The leading slash makes the count read as a continuation of a non-empty author
                // line. Author "X" with count text C displays as "X" and "/C".
                if (!TextUtils.isEmpty(author.getText())) {
                    format = "/" + format;
                }
                watchNum.setText(Html.fromHtml(format));

                //专题不需要显示arrow和subscribedIcon
                arrow.setVisibility(GONE);
                subscribedIcon.setVisibility(GONE);
            }

            // The show event is logged on every call, so a recycled cell logs it again each time
            // it is bound.
            DAEvent daShow = this.searchSubscribe.getDaShow();
            if (daShow != null) {
                MAStatistic.logDaEvent(daShow.getAction(), daShow.getCategory(), daShow.getLabel());
            }
        }
    }

    public SearchSubscribe getSubscribe() {
        return this.searchSubscribe;
    }

    /**
     * Rank is zero-based. Ranks 0–2 get the first badge and ranks 3–5 the second, and the
     * displayed number is rank + 1, so 4 shows "5" with the second badge. Any other value hides
     * both. If either rank view is null, nothing changes.
     */
    public void setRankNumber(int rankNumber) {
        if (rankIcon == null || this.rankNumber == null) {
            return;
        }
        if (rankNumber >= 0 && rankNumber <= 2) {
            rankIcon.setVisibility(View.VISIBLE);
            rankIcon.setImageDrawable(ResourceUtil.getDrawable(getContext(), "paiming_1to3"));
            this.rankNumber.setVisibility(VISIBLE);
            this.rankNumber.setText(String.valueOf(rankNumber + 1));
        } else if (rankNumber >= 3 && rankNumber <= 5) {
            rankIcon.setVisibility(View.VISIBLE);
            rankIcon.setImageDrawable(ResourceUtil.getDrawable(getContext(), "paiming_4to6"));
            this.rankNumber.setVisibility(VISIBLE);
            this.rankNumber.setText(String.valueOf(rankNumber + 1));
        } else {
            rankIcon.setVisibility(View.GONE);
            this.rankNumber.setVisibility(GONE);
        }


    }

    /**
     * Maps up to three top-download strings into the author, type and fourth slots of
     * bindListItem. Entries past the third are ignored, and the third is passed only when
     * showThird is true. A null item clears the stored item and binds nothing.
     */
    public void bindTopDownload(SearchSubscribe searchSubscribe, boolean showThird) {
        this.searchSubscribe = searchSubscribe;
        if (this.searchSubscribe != null) {
            String[] top3 = this.searchSubscribe.getBookTopDownload();
            if (top3 == null || top3.length == 0) {
                bindListItem(this.searchSubscribe.getTitle(), "", "", "", this.searchSubscribe.getBookListCoverImage());
            } else {
                if (top3.length == 1) {
                    bindListItem(this.searchSubscribe.getTitle(), top3[0], "", "", this.searchSubscribe.getBookListCoverImage());
                } else if (top3.length == 2) {
                    bindListItem(this.searchSubscribe.getTitle(), top3[0], top3[1], "", this.searchSubscribe.getBookListCoverImage());
                } else {
                    if (showThird) {
                        bindListItem(this.searchSubscribe.getTitle(), top3[0], top3[1], top3[2], this.searchSubscribe.getBookListCoverImage());
                    } else {
                        bindListItem(this.searchSubscribe.getTitle(), top3[0], top3[1], "", this.searchSubscribe.getBookListCoverImage());
                    }
                }
            }
        }
    }

    /**
     * 绑定合辑信息
     *
     * @param title 书名
     */
    public void bindListItem(String title, String content, String category,
                             String hasSubscribers, String coverUrl) {

        // Unlike bindSubscribe, this leaves the arrow and the type line's visibility as they are
        // in zhuanti mode.
        this.subscribedIcon.setVisibility(GONE);
        this.localRead.setVisibility(GONE);

        //非专题时不显示箭头
        if (!zhuanti) {
            arrow.setVisibility(GONE);
        }

        // Same reload rule as bindSubscribe: the cover loads again only when the URL differs from
        // the stored one.
        if (this.coverUrl == null || (!this.coverUrl.equals(coverUrl))) {
            this.coverUrl = coverUrl;
            imageLoaded = false;
            loadCover();
        }
        this.bookName.setText(Html.fromHtml(Util.highlightText(title,
                this.searchWord, PRISActivitySetting.isDefaultSkin(ownerContext))));

        this.author.setTextColor(getResources().getColor(
                R.color.ui_listview_item_content_color_black));
        typeText.setTextColor(getResources().getColor(
                R.color.ui_listview_item_content_color_black));
        this.author.setText(Html.fromHtml(Util.highlightText(content,
                this.searchWord, PRISActivitySetting.isDefaultSkin(ownerContext))));

        // The type line is set as plain text, with no search highlighting.
        typeText.setText(category);
        return;
    }

    /**
     * Listens for three PRISAPI events and passes each one to refreshSubscribe. refreshSubscribe
     * ignores feeds whose id does not match the bound item.
     */
    private PRISCallback callback = new PRISCallback() {

        @Override
        public void onDocumentSaved(int jobId, PRISDocument doc) {
            // Only the first entry of a saved document is checked. Its id is the feed id used for
            // matching.
            if (doc == null || doc.entries.size() <= 0) {
                return;
            }

            ATOMEntry entry = doc.entries.getFirst();
            if (entry == null) {
                return;
            }

            String feedUrl = entry.getId();
            if (SearchBookItemCell.this.searchSubscribe != null) {
                if ((feedUrl != null)
                        && (feedUrl.equals(SearchBookItemCell.this.searchSubscribe
                        .getId()))) {
                    // Marks the bound item as subscribed before redrawing, so a later bind or an
                    // onObjectFinished event sees the new state.
                    SearchBookItemCell.this.searchSubscribe.setSubscribed(true);
                }
            }
            // A saved document refreshes with hasSubscribed true and scan false, which in
            // SearchActivity shows the download button.
            refreshSubscribe(feedUrl, true, false);
        }

        @Override
        public void onObjectFinished(int jobId, Object result) {
            // Only String results are handled; they are treated as the feed id.
            if ((result == null) || (!(result instanceof String))) {
                return;
            }

            String feedUrl = (String) result;
            if (SearchBookItemCell.this.searchSubscribe != null) {
                if (feedUrl.equals(SearchBookItemCell.this.searchSubscribe
                        .getId())) {
                    // A finished job keeps the item's current subscribed state and asks for the
                    // read button instead of download.
                    refreshSubscribe(feedUrl,
                            SearchBookItemCell.this.searchSubscribe
                                    .isSubscribed(), true);
                }
            }
        }

        @Override
        public void onDocumentUpdated(int id, PRISDocument doc) {
            if (doc != null) {
                String feedUrl = doc.getFeedUrl();
                // An updated document refreshes with hasSubscribed false, which hides all
                // subscribe controls for the matching item.
                refreshSubscribe(feedUrl, false, false);
            }
        }
    };

    private void refreshSubscribe(String feedUrl, boolean hasSubscribed,
                                  boolean scan) {
        // Returns early unless the feed matches the bound item, so events for other items never
        // touch this cell.
        if (feedUrl == null || this.searchSubscribe == null) {
            return;
        }

        if (!feedUrl.equals(this.searchSubscribe.getId())) {
            return;
        }
        // Controls are reset first; only a subscribed, non-audio item shows one of them again.
        this.subscribedIcon.setVisibility(GONE);
        this.localRead.setVisibility(GONE);
        this.arrow.setVisibility(GONE);
        if (hasSubscribed && !this.searchSubscribe.isAudioBook()) {
            // Inside SearchActivity, a read or download button appears depending on scan.
            // Elsewhere only the subscribed icon appears, and not in zhuanti mode.
            if (ownerContext instanceof SearchActivity) {
                this.localRead.setVisibility(VISIBLE);
                if (scan) {
                    localRead.setText(getResources().getString(
                            R.string.info_sub_cell_scan));
                    localRead.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (onViewClickListener != null) {
                                onViewClickListener
                                        .onScanClick(SearchBookItemCell.this.searchSubscribe);
                            }
                        }
                    });
                } else {
                    localRead.setText(getResources().getString(
                            R.string.info_sub_cell_download));
                    localRead.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onViewClickListener != null) {
                                onViewClickListener
                                        .onDownloadClick(SearchBookItemCell.this.searchSubscribe);
                            }
                        }
                    });
                }
            } else if (!zhuanti) {
                this.subscribedIcon.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Receives read and download clicks; every click handler checks it for null first.
     */
    protected InfoSubCell.onViewClickListener onViewClickListener;

    public void setOnViewClickListener(InfoSubCell.onViewClickListener l) {
        this.onViewClickListener = l;
    }

    /**
     * Binds the item in magazine style: publisher in the author line, category count in the type
     * line. A null item binds nothing.
     */
    public void setSearchSubscribe(SearchSubscribe searchSubscribe) {
        this.searchSubscribe = searchSubscribe;
        if (this.searchSubscribe != null) {
            this.bindMagazine(this.searchSubscribe.getTitle(),
                    this.searchSubscribe.getBookPublisher(),
                    this.searchSubscribe.getBookCategoryCount(),
                    this.searchSubscribe.getBookListCoverImage());
        }
    }

    public void bindMagazine(String bookName, String author, int count,
                             String coverUrl) {

        this.subscribedIcon.setVisibility(GONE);
        this.localRead.setVisibility(GONE);

        // Unlike the other binders, this one always shows the arrow.
        this.arrow.setVisibility(View.VISIBLE);

        if (this.coverUrl == null || (!this.coverUrl.equals(coverUrl))) {
            this.coverUrl = coverUrl;
            imageLoaded = false;
            loadCover();
        }
        this.bookName.setText(Html.fromHtml(Util.highlightText(bookName,
                this.searchWord, PRISActivitySetting.isDefaultSkin(ownerContext))));

        this.typeText.setVisibility(VISIBLE);

        this.author.setTextColor(getResources().getColor(
                R.color.ui_listview_item_content_color_black));
        typeText.setTextColor(getResources().getColor(
                R.color.ui_listview_item_content_color_black));
        this.author.setText(Html.fromHtml(Util.highlightText(author,
                this.searchWord, PRISActivitySetting.isDefaultSkin(ownerContext))));
        // The count is formatted into the search_mag_count string resource.
        this.typeText.setText(ownerContext.getString(R.string.search_mag_count, count));

    }

    public void setSourceType(boolean sourceType) {
        // Only stored and returned by getSourceType.
        this.sourceType = sourceType;
    }

    public boolean getSourceType() {
        return sourceType;
    }

    public void setComeFromSearch(boolean comeFromSearch) {
        this.comeFromSearch = comeFromSearch;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    /**
     * Picks the tag badge for a book type, using the black variants under the default skin. Type 3
     * under the default skin gives book_tag_monthly_black, type 1 under another skin gives
     * book_tag_read, and any other type gives -1.
     */
    private int tagDrawableFor(int bookType) {
        boolean isDefaultSkin = PRISActivitySetting.isDefaultSkin(ContextUtil.getContext());
        int tagResId = -1;
        if (isDefaultSkin) {
            if (bookType == 1) {
                tagResId = R.drawable.book_tag_read_black;
            } else if (bookType == 3) {
                tagResId = R.drawable.book_tag_monthly_black;
            }
        } else {
            if (bookType == 1) {
                tagResId = R.drawable.book_tag_read;
            } else if (bookType == 3) {
                tagResId = R.drawable.book_tag_monthly;
            }
        }
        return tagResId;
    }
}
