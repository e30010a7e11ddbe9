/*
 * Base for home-screen widgets that page through the message timeline one entry at a time. The
 * current position lives in default SharedPreferences under a key each subclass supplies, so each
 * widget size keeps its own position. onReceive turns the subclass's previous and next actions and
 * the shared update action into index changes. Each change re-queries MsgManager's timeline cursor
 * and hands it, with the new index, to the subclass's bindMessage, which closes it. The helpers
 * here build the click PendingIntents and the news badge that subclasses place on their
 * RemoteViews.
 */
package com.netease.pris.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.netease.activity.util.NotifyUtils;
import com.netease.config.PrefConfig;
import com.netease.pal.cache.CacheConstants;
import com.netease.pris.R;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.activity.PRISActivityFlasScreen;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.msgcenter.MsgManager;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.PreferenceUtils;
import com.netease.social.activity.MessageActivity;

public abstract class AppWidgetReceiver extends AppWidgetProvider {
    /**
     * Action for refresh broadcasts; onReceive handles it by resetting to the first entry.
     */
    protected static final String updateAction = CacheConstants.packageName + ".appwidget.action.update";

    /**
     * Asks widgets to reload from the first timeline entry. setPackage limits delivery to
     * receivers in this app.
     */
    public static void sendUpdateBroadcast(Context context) {
        Intent i = new Intent();
        i.setAction(updateAction);
        i.setPackage(context.getPackageName());
        context.sendBroadcast(i);
    }

    /**
     * Payload for rows whose type is the empty string. MessageItem creates it with default field
     * values: time 0 and content null.
     */
    public class TipMessage {
        public long time;
        public String content;
    }

    /**
     * Wraps the row the cursor is positioned on, so position the cursor first. A type of "msg" in
     * any case gives a UIPushMessage. An empty type gives a TipMessage. Any other type leaves type
     * "invalid" and message null.
     */
    public class MessageItem {
        private final String valueInvalid = "invalid";
        private final String valueMsg = "msg";
        private final String valueMail = "mail";
        private final String valueEmpty = "";
        public final String columnReserve = "reserve";
        public final String columnType = "type";
        public final String columnTime = "time";
        public final String columnPush = "push";

        public String type = valueInvalid;
        public Object message = null;

        public MessageItem(Cursor cursor) {
            if (cursor != null) {
                String msgType = cursor.getString(cursor.getColumnIndex(columnType));
                String reserve = cursor.getString(cursor.getColumnIndex(columnReserve));
                if (msgType.equalsIgnoreCase(valueMsg)) {
                    type = valueMsg;
                    // A non-null reserve column is parsed whole by UIPushMessage; otherwise the
                    // message is built from the push text and time columns.
                    if (reserve != null) {
                        message = new UIPushMessage(reserve);
                    } else {
                        String push = cursor.getString(cursor.getColumnIndex(columnPush));
                        long time = cursor.getLong(cursor.getColumnIndex(columnTime));
                        message = new UIPushMessage(push, time);
                    }
                } else if (msgType.equalsIgnoreCase(valueEmpty)) {
                    type = valueEmpty;
                    message = new TipMessage();
                }
            }
        }

        public boolean isMessage() {
            return type.equalsIgnoreCase(valueMsg);
        }

        public boolean isTip() {
            return type.equalsIgnoreCase(valueEmpty);
        }

    }

    /**
     * A newly placed widget starts at the first entry.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        resetIndex(context);
        reportEnabledStat();
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        reportDeletedStat();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        resetAndRefresh(context);
    }

    /**
     * super.onReceive runs first so standard widget broadcasts still reach onUpdate, onEnabled and
     * onDeleted. Custom actions are ignored while no instance of this subclass's component is on
     * the home screen. Action matching ignores case.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(getComponentName());
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null && !TextUtils.isEmpty(action)) {
                    if (action.equalsIgnoreCase(getPreviousAction())) {
                        moveToPrevious(context);
                    } else if (action.equalsIgnoreCase(getNextAction())) {
                        moveToNext(context);
                    } else if (action.equalsIgnoreCase(updateAction)) {
                        resetAndRefresh(context);
                    }
                }
            }
        }
    }

    protected void saveIndex(Context context, String key, int index) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        PreferenceUtils.applyEditor(preferences.edit().putInt(key, index));
    }

    /**
     * Returns 0 when no index has been saved yet.
     */
    protected int loadIndex(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(key, 0);
    }

    /**
     * The badge count comes from PrefConfig, independent of the timeline cursor.
     */
    protected int getDisplayCount(Context context) {
        return PrefConfig.getNewPushCount();
    }

    /**
     * Pushes the views to every instance of the subclass's component at once, not to individual
     * widget ids.
     */
    protected void updateWidgetViews(Context context, RemoteViews widgetRes) {
        if (widgetRes != null) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.updateAppWidget(getComponentName(), widgetRes);
        }
    }

    /**
     * Shows the badge only for positive counts and caps its text at 20. A count of 35 shows "20".
     * A count of 0 or below hides the badge but keeps its space.
     */
    protected void setNewsCount(RemoteViews widgetRes, int count) {
        if (count > 0) {
            widgetRes.setViewVisibility(R.id.relativeLayout_news, View.VISIBLE);
            if (count > 20) {
                widgetRes.setTextViewText(R.id.textView_news_count, "" + 20);
            } else {
                widgetRes.setTextViewText(R.id.textView_news_count, "" + count);
            }
            widgetRes.setImageViewResource(R.id.btn_news, R.drawable.appwidget_news_bg_selector);
        } else {
            widgetRes.setViewVisibility(R.id.relativeLayout_news, View.INVISIBLE);
        }
    }

    protected abstract void bindMessage(Context context, Cursor cursor, int index);

    /**
     * Shared by onUpdate and the update action: go back to index 0, then rebind from a fresh
     * cursor.
     */
    private void resetAndRefresh(Context context) {
        resetIndex(context);
        Cursor c = MsgManager.queryTimeline(context);
        bindMessage(context, c, 0);
    }

    /**
     * At index 0 nothing happens and no cursor is queried. Otherwise the index drops by one and is
     * saved before binding, e.g. 3 becomes 2.
     */
    private void moveToPrevious(Context context) {
        String indexKey = getIndexKey();
        int index = loadIndex(context, indexKey);
        if (index > 0) {
            saveIndex(context, indexKey, --index);
            Cursor c = MsgManager.queryTimeline(context);
            bindMessage(context, c, index);
        }
    }

    /**
     * Stops at the last row: with 5 rows, index 4 is not advanced, and the cursor is closed here
     * because bindMessage is not called. A null cursor leaves the saved index alone.
     */
    protected void moveToNext(Context context) {
        Cursor c = MsgManager.queryTimeline(context);
        if (c != null) {
            String indexKey = getIndexKey();
            int index = loadIndex(context, indexKey);
            if (index < c.getCount() - 1) {
                saveIndex(context, indexKey, ++index);
                bindMessage(context, c, index);
            } else {
                c.close();
            }
        }
    }

    private void resetIndex(Context context) {
        String indexKey = getIndexKey();
        saveIndex(context, indexKey, 0);
    }
    
    protected abstract String  getPreviousAction();
    protected abstract String  getNextAction();
    protected abstract ComponentName getComponentName();
    protected abstract String getIndexKey();

    /**
     * The widget icon always opens the splash activity.
     */
    protected void bindAppIconClick(Context context, RemoteViews widgetRes) {
        Intent reserveIntent = new Intent(context, PRISActivityFlasScreen.class);
        PendingIntent pi = PendingIntent.getActivity(context, 0, reserveIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        widgetRes.setOnClickPendingIntent(R.id.widget_icon, pi);
    }

    /**
     * Only message rows get a click target; tip and invalid rows leave the view without one. With
     * FLAG_UPDATE_CURRENT and request code 0, a later bind replaces the extras of a matching
     * pending intent instead of creating a new one.
     */
    protected void bindItemClick(Context context, RemoteViews widgetRes, int id, MessageItem item) {
        if (item.isMessage()) {
            Intent i = MessageActivity.createPushIntent(context, ((UIPushMessage) item.message).getId(),
                    1);
            PendingIntent clickItem = PendingIntent.getActivity(context, 0, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            widgetRes.setOnClickPendingIntent(id, clickItem);
        }
    }

    /**
     * The broadcast is limited to this package. FLAG_CANCEL_CURRENT replaces any earlier pending
     * intent for the same action instead of reusing it. bindNextButton works the same way for the
     * next view.
     */
    protected void bindPreviousButton(Context context, RemoteViews widgetRes, String action) {
        Intent i = new Intent();
        i.setAction(action);
        i.setPackage(context.getPackageName());
        PendingIntent clickPrevious = PendingIntent.getBroadcast(context, 0, i,
                PendingIntent.FLAG_CANCEL_CURRENT);
        widgetRes.setOnClickPendingIntent(R.id.previous, clickPrevious);
    }

    protected void bindNextButton(Context context, RemoteViews widgetRes, String action) {
        Intent i = new Intent();
        i.setAction(action);
        i.setPackage(context.getPackageName());
        PendingIntent clickPrevious = PendingIntent.getBroadcast(context, 0, i,
                PendingIntent.FLAG_CANCEL_CURRENT);
        widgetRes.setOnClickPendingIntent(R.id.next, clickPrevious);
    }

    /**
     * With one new message, the notification with id 259 is cancelled and a single-message screen
     * opens. With more, a clear-top message list opens; with none, the main grid opens.
     */
    protected void bindNewsClick(Context context, RemoteViews widgetRes, int count) {
        Intent intent;
        if (count > 0) {
            if (count == 1) {
                NotifyUtils.cancelNotification(context, 259);
                intent = MessageActivity.createSingleMessageIntent(context);
            } else {
                intent = MessageActivity.createClearTopIntent(context);
            }
        } else {
            intent = new Intent(context, MainGridActivity.class);
        }
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetRes.setOnClickPendingIntent(R.id.relativeLayout_news, pi);
    }

    private void reportEnabledStat() {
        PrisStatistic.trackEvent(4117);
    }

    private void reportDeletedStat() {
        PrisStatistic.trackEvent(4118);
    }

}
