/*
 * Large widget that shows either one push message with a position counter, or up to two
 * consecutive tip rows in a two-item layout. bindMessage chooses the layout from the row at the
 * given index, then binds the previous and next buttons, the news badge and the icon. It then
 * closes the cursor and pushes the views. A message image is fetched asynchronously and pushed
 * later onto the same views.
 */
package com.netease.pris.appwidget;

import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.netease.activity.util.TimeUtil;
import com.netease.pal.cache.CacheConstants;
import com.netease.pris.R;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.util.Util;
import com.netease.util.ImageUtilNew;

import imageloader.core.loader.LoadCompleteCallback;

import java.util.Date;

public class AppWidgetReceiverLarge extends AppWidgetReceiver {

    public static final ComponentName componentName = new ComponentName(CacheConstants.packageName,
            "com.netease.pris.appwidget.AppWidgetReceiverLarge");

    /**
     * These action strings and the index key differ from the small widget's, so each size reacts
     * only to its own buttons and keeps its own position.
     */
    private final String previousAction = CacheConstants.packageName + ".appwidget.action.previous_4_2";
    private final String nextAction = CacheConstants.packageName + ".appwidget.action.next_4_2";
    private final String indexKey = "appwidget_4_2_index";

    /** The views most recently pushed by bindMessage. */
    private static volatile RemoteViews sLatestViews;

    @Override
    protected String getPreviousAction() {
        return previousAction;
    }

    @Override
    protected String getNextAction() {
        return nextAction;
    }

    @Override
    protected ComponentName getComponentName() {
        return componentName;
    }

    @Override
    protected String getIndexKey() {
        return indexKey;
    }

    /**
     * Starts with the single-item layout and swaps to the double layout only for a tip row. A
     * missing row, or a row without a message, falls back to the empty state. The cursor is closed
     * here on every path where it is non-null.
     */
    @Override
    protected void bindMessage(Context context, Cursor c, int index) {
        RemoteViews widgetRes = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_large);
        if (c != null && c.moveToPosition(index)) {
            MessageItem item = new MessageItem(c);
            if (item != null && item.message != null) {
                if (item.isTip()) {
                    widgetRes = new RemoteViews(context.getPackageName(),
                            R.layout.appwidget_layout_large_double_item);
                    // The second slot is filled only when the very next row is also a tip; a
                    // message row or the end of the cursor leaves it hidden. This advances the
                    // cursor but not the saved index, so the next button moves one row, and the
                    // second tip becomes the first item.
                    if (c.moveToNext()) {
                        MessageItem item2 = new MessageItem(c);
                        if (item2.isTip()) {
                            bindTwoItems(context, item, item2, widgetRes);
                        } else {
                            bindTwoItems(context, item, null, widgetRes);
                        }
                    } else {
                        bindTwoItems(context, item, null, widgetRes);
                    }
                } else {
                    bindSingleItem(context, widgetRes, item);
                    bindItemClick(context, widgetRes, R.id.middle_layout, item);
                    // The counter is one-based: index 2 of 7 rows reads "3/7". Tip layouts get no
                    // counter.
                    widgetRes.setTextViewText(R.id.count_indicator, "" + (index + 1) + "/" + c.getCount());
                }
                setEmptyState(false, widgetRes);
                widgetRes.setViewVisibility(R.id.previous, View.VISIBLE);
                widgetRes.setViewVisibility(R.id.next, View.VISIBLE);
                bindPreviousButton(context, widgetRes, getPreviousAction());
                bindNextButton(context, widgetRes, getNextAction());
            } else {
                showEmpty(context, widgetRes);
            }
        } else {
            showEmpty(context, widgetRes);
        }
        // Runs after the branch above, so a positive count makes the news badge visible again even
        // in the empty state set by showEmpty.
        int count = getDisplayCount(context);
        setNewsCount(widgetRes, count);
        bindAppIconClick(context, widgetRes);
        bindNewsClick(context, widgetRes, count);
        if (c != null) {
            c.close();
        }
        // Recorded before the push so that an image callback from an earlier bind can tell its
        // views are stale.
        sLatestViews = widgetRes;
        updateWidgetViews(context, widgetRes);
    }
    
    /**
     * item must be a tip row. item2 may be null, which hides the divider and the second row.
     */
    private void bindTwoItems(final Context context, final MessageItem item, final MessageItem item2, final RemoteViews widgetRes){
        TipMessage tip = (TipMessage) item.message;
        widgetRes.setTextViewText(R.id.content1, tip.content);
        widgetRes.setTextViewText(R.id.time1,TimeUtil.formatRelativeDate(context, new Date(tip.time)));
        if (item2 != null && item2.message != null) {
            widgetRes.setViewVisibility(R.id.item_divider, View.VISIBLE);
            widgetRes.setViewVisibility(R.id.message_item2, View.VISIBLE);
            tip = (TipMessage) item2.message;
            widgetRes.setTextViewText(R.id.content2, tip.content);
            widgetRes.setTextViewText(R.id.time2,TimeUtil.formatRelativeDate(context, new Date(tip.time)));
        } else {
            widgetRes.setViewVisibility(R.id.item_divider, View.GONE);
            widgetRes.setViewVisibility(R.id.message_item2, View.GONE);
        }
    }

    /**
     * Only message rows are drawn. The image view starts hidden and stays hidden until a download
     * succeeds.
     */
    private void bindSingleItem(final Context context, final RemoteViews widgetRes, MessageItem item) {
        if (widgetRes != null) {
            if (item.isMessage()) {
                UIPushMessage msg = (UIPushMessage) item.message;
                widgetRes.setTextViewText(R.id.title, msg.getTitle());
                widgetRes.setTextViewText(R.id.time, TimeUtil.formatRelativeDate(context, new Date(msg.getTime())));
                widgetRes.setTextViewText(R.id.content, msg.getContent());
                widgetRes.setViewVisibility(R.id.icon, View.GONE);
                widgetRes.setViewVisibility(R.id.image, View.GONE);
                String imageUrl = msg.getImage();
                Util.dpToPx(context, 50.0F);
                if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
                    // The image loads asynchronously. On success the same RemoteViews is pushed
                    // again with the image shown, if it is still the latest. On failure the image stays hidden.
                    ImageUtilNew.loadImage(context, imageUrl, new LoadCompleteCallback() {

                        @Override
                        public void onLoadComplete(Object result) {
                            applyBitmap((Bitmap) result);
                        }

                        @Override
                        public void onLoadFailed(Exception excetption) {
                        }

                        public void applyBitmap(final Bitmap bitmap) {
                            widgetRes.setViewVisibility(R.id.image, View.VISIBLE);
                            widgetRes.setImageViewBitmap(R.id.image, bitmap);
                            // Compares by identity: if a newer bindMessage has since replaced
                            // sLatestViews, this bitmap is kept off the screen.
                            if (widgetRes == sLatestViews) {
                                updateWidgetViews(context, widgetRes);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Leaving the empty state does not restore the news layout; setNewsCount decides its
     * visibility.
     */
    private void setEmptyState(boolean isEmpty, RemoteViews widgetRes) {
        if (isEmpty) {
            widgetRes.setViewVisibility(R.id.empty, View.VISIBLE);
            widgetRes.setViewVisibility(R.id.relativeLayout_news, View.GONE);
            widgetRes.setViewVisibility(R.id.middle_layout, View.GONE);
            widgetRes.setViewVisibility(R.id.bottom_layout, View.GONE);
        } else {
            widgetRes.setViewVisibility(R.id.empty, View.GONE);
            widgetRes.setViewVisibility(R.id.middle_layout, View.VISIBLE);
            widgetRes.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
        }
    }

    private void showEmpty(Context context, RemoteViews widgetRes) {
        if (widgetRes == null) {
            widgetRes = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_large);
        }
        setEmptyState(true, widgetRes);
        widgetRes.setTextViewText(R.id.empty, context.getText(R.string.appwidget_empty));
    }

}
