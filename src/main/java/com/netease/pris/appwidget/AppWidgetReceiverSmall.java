/*
 * Small widget that shows one push message at a time with previous and next buttons. bindMessage
 * sets the news badge and app icon first, then fills in the message or the empty text, closes the
 * cursor and pushes the views. Unlike the large widget, it has no position counter, no images and
 * no tip layout.
 */
package com.netease.pris.appwidget;

import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.RemoteViews;

import com.netease.activity.util.TimeUtil;
import com.netease.pal.cache.CacheConstants;
import com.netease.pris.R;
import com.netease.pris.atom.data.UIPushMessage;

import java.util.Date;

/**
 * Single-row widget with no counter. A tip row fails the message check and shows the empty
 * state.
 */
public class AppWidgetReceiverSmall extends AppWidgetReceiver {

	public static final ComponentName componentName = new ComponentName(
			CacheConstants.packageName,
			"com.netease.pris.appwidget.AppWidgetReceiverSmall");

	/**
	 * These action strings and the index key differ from the large widget's, so this widget's
	 * paging stays separate.
	 */
	private final String previousAction = CacheConstants.packageName
			+ ".appwidget.action.previous_4_1";
	private final String nextAction = CacheConstants.packageName
			+ ".appwidget.action.next_4_1";
	private final String indexKey = "appwidget_4_1_index";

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

	@Override
	protected void bindMessage(Context context, Cursor c, int index) {
		RemoteViews widgetRes = new RemoteViews(context.getPackageName(),
				R.layout.appwidget_layout_small);
		// Set before the branch below, so an empty state afterwards hides the news badge even when
		// the count is positive.
		int count = getDisplayCount(context);
		setNewsCount(widgetRes, count);
		bindAppIconClick(context, widgetRes);
		bindNewsClick(context, widgetRes, count);

		if (c != null && c.moveToPosition(index)) {
			MessageItem item = new MessageItem(c);
			if (item != null && item.message != null && item.isMessage()) {
				setEmptyState(false, widgetRes);
				bindMessageItem(context, widgetRes, item);
				// Clicking the content area opens the push message through the base class's
				// intent.
				bindItemClick(context, widgetRes, R.id.content_layout, item);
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

		if (c != null) {
			c.close();
		}
		updateWidgetViews(context, widgetRes);
	}

	private void bindMessageItem(final Context context, RemoteViews widgetRes,
			MessageItem item) {
		if (widgetRes != null && item.isMessage()) {
			UIPushMessage msg = (UIPushMessage) item.message;
			widgetRes.setTextViewText(R.id.title, msg.getTitle());
			widgetRes.setTextViewText(R.id.time,
					TimeUtil.formatRelativeDate(context, new Date(msg.getTime())));
			widgetRes.setTextViewText(R.id.content, msg.getContent());
			widgetRes.setViewVisibility(R.id.icon, View.GONE);
		}
	}

	/**
	 * The small layout has no bottom section to toggle, and leaving the empty state does not show
	 * the news badge again.
	 */
	protected void setEmptyState(boolean isEmpty, RemoteViews widgetRes) {
		if (isEmpty) {
			widgetRes.setViewVisibility(R.id.empty, View.VISIBLE);
			widgetRes.setViewVisibility(R.id.relativeLayout_news, View.GONE);
			widgetRes.setViewVisibility(R.id.middle_layout, View.GONE);
		} else {
			widgetRes.setViewVisibility(R.id.empty, View.GONE);
			widgetRes.setViewVisibility(R.id.middle_layout, View.VISIBLE);
		}
	}
	
	/**
	 * Writes the empty-state text into the views passed in; bindMessage pushes those same views
	 * afterwards.
	 */
	protected void showEmpty(Context context, RemoteViews widgetRes) {
		
        if (widgetRes == null) {
        	
            widgetRes = new RemoteViews(context.getPackageName(),
                    R.layout.appwidget_layout_small);
        }

        setEmptyState(true, widgetRes);
        widgetRes.setTextViewText(R.id.empty,context.getText(R.string.appwidget_empty));
    }

}
