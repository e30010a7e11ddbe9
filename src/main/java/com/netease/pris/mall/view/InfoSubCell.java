/*
 * Shows one subscription in a list: cover, title, and either a rating with a read count or an
 * account line for customized items, plus a three-state subscribe control (add button, progress
 * spinner, added mark). bindSubscribe sets all of these from a Subscribe and the set of ids still
 * being subscribed. While attached to a window, the cell listens for document updates and saves
 * from PRISAPI, and switches its control when the first entry's id matches its subscription. Cover
 * loading waits until scrolling stops, in the same way as the category cell.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.framework.task.TransactionEngine;
import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.library.net.model.SearchSubscribe;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.base.ItemInfo;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.util.ResourceUtil;
import com.netease.pris.util.Util;
import com.netease.util.ImageUtilNew;

import imageloader.core.loader.LoadCompleteCallback;

import java.util.HashSet;

public class InfoSubCell extends BuckedEntryLayout {
    public ImageView coverView;

    public TextView titleView;

    public RatingBar ratingBar;

    public TextView readCountView;

    public View addedView;

    public View addButton;

    public ProgressBar progressBar;
    /**
     * Holds the account name or status text for customized items; hidden for book items.
     */
    public TextView usernameView; //Weibo Item's sub title

    protected onViewClickListener viewClickListener;

    private String coverUrl;

    private static int imageWidth = -1;

    private static int imageHeight = -1;

    private StringBuilder textBuilder = new StringBuilder();

    private int sequence = TransactionEngine.nextId();

    private Context cellContext;

    private boolean imageLoaded = false;

    /**
     * The subscription last bound; applyDocument and the click listeners read it, so clicks always
     * report the current binding.
     */
    private Subscribe subscribe = null;

    /**
     * Captured at inflation so book items can restore the title color after a customized item has
     * recolored it.
     */
    private ColorStateList defaultTitleColors;

    public InfoSubCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cellContext = context;
    }

    public InfoSubCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellContext = context;
    }

    public InfoSubCell(Context context) {
        super(context);
        cellContext = context;
    }

    /**
     * The callback is registered only while attached, so detached or recycled-off-screen cells
     * ignore document events.
     */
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

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverView = (ImageView) ResourceUtil.findViewByName(context, "sub_image", this);
        titleView = (TextView) ResourceUtil.findViewByName(context, "sub_title", this);
        defaultTitleColors = titleView.getTextColors();
        ratingBar = (RatingBar) ResourceUtil.findViewByName(context, "sub_item_rating", this);
        readCountView = (TextView) ResourceUtil.findViewByName(context, "sub_readcount", this);
        addButton = ResourceUtil.findViewByName(context, "sub_addsubs", this);
        addedView = ResourceUtil.findViewByName(context, "sub_added", this);
        progressBar = (ProgressBar) ResourceUtil.findViewByName(context, "sub_progress_wait", this);
        usernameView = (TextView) ResourceUtil.findViewByName(context, "weibo_username", this);
    }

    public void bind(Cursor cursor, HashSet<String> actionSet) {
        // Uses the cursor's current row and its position as the item position.
        bindSubscribe(new Subscribe(cursor, 1), cursor.getPosition(), actionSet);
    }

    public void bindSubscribe(Subscribe subscribe, int position, HashSet<String> subscribingIds) {
        this.subscribe = subscribe;

        // Each of the three control views gets a distinct tag from the subscription id: the bare
        // id, the id plus "wait" and the id plus "added".
        ItemInfo info = new ItemInfo();
        info.id = this.subscribe.getId();
        info.position = position;
        addButton.setTag(info);

        ItemInfo progressInfo = new ItemInfo();
        progressInfo.id = this.subscribe.getId() + "wait";
        progressBar.setTag(progressInfo);

        ItemInfo addedViewInfo = new ItemInfo();
        addedViewInfo.id = this.subscribe.getId() + "added";
        addedView.setTag(addedViewInfo);

        // An id still in subscribingIds shows only the spinner, so a rebound cell keeps showing a
        // request that is still running.
        if (subscribingIds != null && subscribingIds.contains(this.subscribe.getId())) {
            addButton.setVisibility(View.GONE);
            addedView.setVisibility(View.GONE);

            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            if (this.subscribe.isSubscribed()) {
                addButton.setVisibility(View.GONE);
                addedView.setVisibility(View.VISIBLE);
            } else {
                addedView.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
                addButton.setClickable(true);

                // A click switches to the spinner before notifying the listener; the listener or a
                // later document event decides the final state.
                addButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addButton.setVisibility(View.GONE);
                        addedView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        if (viewClickListener != null) {
                            viewClickListener.onSubscribeClick(v, InfoSubCell.this.subscribe);
                        }
                    }
                });

            }
        }

        titleView.setText(this.subscribe.getTitle());
        // The account branch applies only when the subscription has customization and the
        // inherited type equals 4; everything else takes the book layout.
        if (this.subscribe.hasCustomization()/* weibo item */&& this.type == 4) {
            readCountView.setVisibility(View.GONE);
            ratingBar.setVisibility(View.GONE);
            usernameView.setVisibility(View.VISIBLE);
            if (this.subscribe.needAccountBind()) {
                switch (this.subscribe.getAccountStatus()) {
                // An unbound account hides both subscribe controls and colors the title and
                // account line with the same unbound color.
                case STATUS_UNBOUND:
                    addButton.setVisibility(View.GONE);
                    addedView.setVisibility(View.GONE);
                    usernameView.setText(ResourceUtil.getString(context, "weibo_un_setting_text"));
                    // Colors are found by resource name at run time and then resolved through
                    // SkinManager, so the current skin supplies the actual value.
                    int unboundColorId = context.getResources().getIdentifier(
                            "weibo_setting_item_username_unbound_text_color", "color", context.getPackageName());
                    titleView.setTextColor(SkinManager.getInstance(context).getColor(unboundColorId));
                    usernameView.setTextColor(SkinManager.getInstance(context).getColor(unboundColorId));
                    break;
                case STATUS_BOUND:
                    int boundColorId = context.getResources().getIdentifier("weibo_setting_item_thirdpart_text_color",
                            "color", context.getPackageName());
                    titleView.setTextColor(SkinManager.getInstance(context).getColor(boundColorId));
                    int boundColorId2 = context.getResources().getIdentifier(
                            "weibo_setting_item_username_bound_text_color", "color", context.getPackageName());
                    usernameView.setTextColor(SkinManager.getInstance(context).getColor(boundColorId2));
                    usernameView.setText(this.subscribe.getContent());
                    break;
                // An expired account also hides the subscribe controls, keeps the normal title
                // color and shows the expiry text in the expiry color.
                case STATUS_EXPIRED:
                    addButton.setVisibility(View.GONE);
                    addedView.setVisibility(View.GONE);
                    int normalId = context.getResources().getIdentifier("weibo_setting_item_thirdpart_text_color",
                            "color", context.getPackageName());
                    titleView.setTextColor(SkinManager.getInstance(context).getColor(normalId));
                    usernameView.setText(ResourceUtil.getString(context, "weibo_token_expired"));
                    int expiredColorId = context.getResources().getIdentifier("weibo_setting_expire_item_color",
                            "color", context.getPackageName());
                    usernameView.setTextColor(SkinManager.getInstance(context).getColor(expiredColorId));
                    break;
                }// end switch
            } else {
                String content = this.subscribe.getContent();
                // Null or empty content becomes an empty string, so the account line never shows
                // stale text from an earlier binding.
                content = TextUtils.isEmpty(content) ? "" : content;
                usernameView.setText(content);
            }
        } else {// is book subscribe item
            titleView.setTextColor(defaultTitleColors);
            ratingBar.setVisibility(View.VISIBLE);
            usernameView.setVisibility(View.GONE);
            ratingBar.setNumStars(5); // rating
            ratingBar.setRating(this.subscribe.getRank());
            // readCountView
            readCountView.setVisibility(View.VISIBLE);
            int dirty = this.subscribe.getSubscribe_Times();
            // Negative subscription counts are shown as 0.
            if (dirty <= 0) {
                dirty = 0;
            }
            readCountView.setText(ResourceUtil.getFormattedString(context, "subscribe_people_count_format_text",
                    Util.formatCount(dirty)));
        }
        // The cover is reloaded only when its URL differs from the last one bound; the same URL
        // keeps the current image.
        if (this.coverUrl == null || !this.coverUrl.equals(this.subscribe.getSourceListCoverImage())) {
            this.coverUrl = this.subscribe.getSourceListCoverImage();
            this.imageLoaded = false;
            loadCover();
        }
    }

    /**
     * Recent and offline subscriptions get a fixed local icon and no network load. Their
     * imageLoaded stays false, so each scroll stop just sets the same icon again.
     */
    private void loadCover() {
        if (this.subscribe != null) {
            if (this.subscribe.isRecentSubscribe()) {
                coverView.setImageDrawable(SkinManager.getInstance(cellContext).getDrawable(
                        R.drawable.source_icon_recently));
            } else if (this.subscribe.isOfflineSubscribe()) {
                coverView.setImageDrawable(SkinManager.getInstance(cellContext).getDrawable(R.drawable.home_icon_offline));
            } else {
                coverView.setImageDrawable(SkinManager.getInstance(getContext()).getDrawable(
                        ResourceUtil.getDrawableId(getContext(), "source_icon_nopic")));
                if (!this.scrolling) {
                    textBuilder.delete(0, textBuilder.length());
                    final String requestedUrl = this.coverUrl;
                    ImageUtilNew.loadBitmap(cellContext, this.coverUrl, imageWidth, imageHeight, new LoadCompleteCallback() {

                        @Override
                        public void onLoadComplete(Object data) {
                            // TextUtils.equals tolerates nulls and compares by content, so a
                            // result for a URL that has since been replaced is dropped.
                            if (TextUtils.equals(requestedUrl, coverUrl)) {
                                setBitmap((Bitmap) data);
                            }
                        }

                        private void setBitmap(Bitmap bmp) {
                            coverView.setImageBitmap(bmp);
                            imageLoaded = true;
                        }

                        @Override
                        public void onLoadFailed(Exception e) {

                        }
                    });
                }
            }
        }
    }

    @Override
    public void setScrolling(boolean scrolling) {
        super.setScrolling(scrolling);
        // Retries the cover when scrolling stops if no bitmap has been applied since the last URL
        // change.
        if (!scrolling && !this.imageLoaded) {
            loadCover();
        }
    }

    public void setOnViewClickListener(onViewClickListener listener) {
        viewClickListener = listener;
    }

    /**
     * Callbacks for clicks inside a subscription cell; the scan and download methods have empty
     * defaults, so implementers may skip them.
     */
    public interface onViewClickListener {
        public void onSubscribeClick(View view, Subscribe item);

        public void onReadClick(Subscribe item);

        public void onItemLongClick(Subscribe item);

        /** The read and download buttons of SearchBookItemCell show only in SearchActivity, whose list handles them. */
        default void onScanClick(SearchSubscribe item) {
        }

        default void onDownloadClick(SearchSubscribe item) {
        }
    }

    /**
     * An update event puts the cell back in the add state; a save event marks it added.
     */
    private PRISCallback callback = new PRISCallback() {
        @Override
        public void onDocumentUpdated(int id, PRISDocument doc) {
            applyDocument(doc, false);
        }

        @Override
        public void onDocumentSaved(int id, PRISDocument doc) {
            applyDocument(doc, true);
        }
    };

    /**
     * Only the first entry of the document is compared with the bound subscription, and only when
     * the document, its entries and the bound subscription are all non-null.
     */
    private void applyDocument(PRISDocument doc, boolean added) {
        if (doc != null && doc.entries != null && subscribe != null) {
            if (doc.entries.size() > 0) {
                if (doc.entries.getFirst().getId() != null && doc.entries.getFirst().getId().equals(subscribe.getId())) {
                    if (added) {
                        addButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        addedView.setVisibility(View.VISIBLE);
                    } else {
                        addedView.setVisibility(View.GONE);
                        addButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        addButton.setClickable(true);

                        // Unlike the listener set in bindSubscribe, this one does not switch to
                        // the spinner before notifying.
                        addButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (viewClickListener != null) {
                                    viewClickListener.onSubscribeClick(v, InfoSubCell.this.subscribe);
                                }
                            }
                        });

                    }
                }
            }
        }
    }

}
