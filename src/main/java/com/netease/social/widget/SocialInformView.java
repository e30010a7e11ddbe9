/*
 * Shows the app's push messages in a pull-to-refresh list and opens a chosen message through its
 * JSON action, its popup category, its subscription, or a detail screen. On its first call,
 * bindIntent handles the launch intent. A push payload is either opened at once or sent as a name
 * request whose reply comes back through prisCallback. Single-message mode opens the bonus or
 * latest unread message and finishes the activity. In every other case a QueryTask loads the
 * message cursor on a thread-pool thread and showMessages hands it to the adapter. messageCursor
 * is shared by the task, the adapter and refreshView, which cancels the tasks, unregisters the
 * listeners and closes the cursor.
 */
package com.netease.social.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.activity.util.ContextUtil;
import com.netease.activity.util.NotifyUtils;
import com.netease.activity.util.TimeUtil;
import com.netease.config.PrefConfig;
import com.netease.framework.SkinManager;
import com.netease.library.ui.base.FrameworkActivityManager;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.MessageDetails;
import com.netease.pris.activity.SubsInfoActivity;
import com.netease.pris.activity.adapter.RefreshTimerCursorAdapter;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.PRISNotification;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.base.pullrefresh.PullToRefreshBase;
import com.netease.pris.base.pullrefresh.PullToRefreshListView;
import com.netease.pris.fragments.SubActionUtils;
import com.netease.pris.msgcenter.MsgCenter;
import com.netease.pris.msgcenter.MsgManager;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.template.TemplateImage;
import com.netease.pris.util.Util;
import com.netease.service.pris.PRISService;
import com.netease.util.ImageUtilNew;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialInformView extends AbstractChooseView implements AdapterView.OnItemClickListener {

    /**
     * Must be an Activity: finishActivity, openMessage and the top-activity check in prisCallback
     * all cast it or compare against it.
     */
    private Context context;

    /**
     * -1 means no push-message request is outstanding. It is set in getPushMessageFromIntent and
     * matched and reset in onDocumentRefreshed, so only the answer to our own request opens a
     * message.
     */
    private int pendingRequestId = -1;

    /**
     * Non-null while a load is running. bindIntent and pull-down only start a new QueryTask when
     * this is null, and showMessages sets it back to null, so two loads never overlap.
     */
    private QueryTask queryTask;

    /**
     * List position to restore in startLoading. It is saved by restoreState, set after an item
     * click, and reset to -1 by handleIntent, which means nothing is restored.
     */
    private int firstVisiblePosition = -1;

    /**
     * Read from the intent only when the intent carries no push payload. When true, bindIntent
     * tries to open one stored message and finish the activity.
     */
    private boolean singleMessage = false;

    /**
     * Owned by this view. showMessages replaces it and closes the previous one, and refreshView
     * closes it and sets it to null.
     */
    private Cursor messageCursor;

    private PullToRefreshListView messageList;

    private View noMessageView;
    private AsyncTask<Void, Void, Void> loadTask;

    private MessagesesAdapter adapter;

    /**
     * Makes bindIntent read the intent and start the list load only once; later calls only
     * reattach the adapter.
     */
    private boolean firstLaunch = true;
    /**
     * Push payload from the launch intent, or null. startLoading marks it read.
     */
    private UIPushMessage pushMessage;
    /**
     * When set, showMessages opens the row whose id matches, 500 ms after the cursor arrives.
     */
    private String pushId;
    /**
     * Source code passed to openMessage for statistics; it stays 0 when the intent carried a push
     * payload.
     */
    private int clickFrom;
    private int imageSize;
    private int coverHeight;

    /**
     * Registered in bindIntent and removed in setupViews and refreshView. It posts (-1, 2) to
     * MsgCenter only for info with type 0 and hasFanshu 1.
     */
    private MsgCenter.OnMsgPushListener msgPushListener = new MsgCenter.OnMsgPushListener() {

        @Override
        public void onPushInfoChanged(MsgCenter.PushInfo info) {
            if (info.type == 0 && info.hasFanshu == 1) {
                MsgCenter.getInstance().postInfo(-1, 2);
            }
        }
    };

    public SocialInformView(Context context, Bundle savedInstanceState) {
        super(context);
        this.context = context;
        initView(savedInstanceState);
    }

    private String refreshText;

    /**
     * Registered in bindIntent and removed in refreshView. It sees every document refresh, so the
     * request-id check drops replies to other requests.
     */
    PRISCallback prisCallback = new PRISCallback() {

        @Override
        public void onDocumentRefreshed(int requestId, PRISDocument document) {
            if (pendingRequestId != requestId) {
                return;
            }

            // Returning here leaves pendingRequestId set, so a later reply with the same id can
            // still be handled.
            if (messageList == null) {
                return;
            }

            pendingRequestId = -1;
            PrefConfig.setNewPushCount(0);

            if (document != null && document.feedMetadata != null) {
                PRISNotification notification = document.feedMetadata.getNotification();
                if (notification != null) {
                    List<PRISNotification.PrisMessage> messages = notification.getMessages();
                    // Only a reply with exactly one message opens it; a reply with zero or several
                    // messages only clears the pending id and the push count.
                    if (messages != null && messages.size() == 1) {
                        UIPushMessage message = new UIPushMessage(messages.get(0).getTag());
                        // only open the message while this view's activity is in front
                        if (FrameworkActivityManager.getInstance().getTopActivity() == context) {
                            openMessage(context, message, 0);
                        }
                    }
                }
            }
        }
    };
    /**
     * Dismissed and cleared by dismissDialog during refreshView.
     */
    private Dialog dialog;

    /**
     * Builds the list UI, wires pull-down to a new QueryTask, and reads the saved scroll position
     * from the bundle under the key that restoreState writes.
     */
    private void initView(Bundle savedInstanceState) {

        LinearLayout mainView = (LinearLayout) ((LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.social_message_inform, null);
        messageList = (PullToRefreshListView) mainView.findViewById(R.id.message_list);
        ListView refreashableListView = messageList.getRefreshableView();
        refreashableListView.setDivider(SkinManager.getInstance(context)
                .getDrawable2(R.drawable.line));
        // Pull-down reuses a running load instead of starting another one. The spinner is ended by
        // onRefreshComplete in showMessages. Pull-up does nothing.
        messageList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (queryTask == null) {
                    queryTask = new QueryTask(context);
                    queryTask
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        messageList.setOnItemClickListener(this);

        noMessageView = mainView.findViewById(R.id.noMessage);
        addView(mainView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        imageSize = getResources()
                .getDimensionPixelSize(R.dimen.message_subsinfo_image_size);
        coverHeight = getResources().getDimensionPixelSize(
                R.dimen.message_default_cover_height_size);

        if (savedInstanceState != null) {
            firstVisiblePosition = savedInstanceState.getInt("first_visible_item");
        }

        refreshText = this.context.getString(R.string.yy_mm_dd_hh_mm_refresh_text);
    }

    @Override
    public void bindIntent(Intent intent) {
        // Clears the posted notification with id 259 each time the view is bound.
        NotifyUtils.cancelNotification(context, 259);
        MsgCenter.getInstance().addPushListener(msgPushListener);
        // Registered before getPushMessageFromIntent can submit a name request, so the callback is
        // already in place when the reply is delivered.
        PRISAPI.getInstance().addCallback(prisCallback);
        if (firstLaunch) {
            firstLaunch = false;
            if (intent != null) {
                pushMessage = getPushMessageFromIntent(intent);
                // The extras single_message, push_id and click_from are only read when the intent
                // has no push payload; otherwise the defaults stay.
                if (pushMessage == null) {
                    singleMessage = intent.getBooleanExtra("single_message", false);
                    pushId = intent.getStringExtra("push_id");
                    clickFrom = intent.getIntExtra("click_from", 0);
                }

                if (singleMessage) {
                    boolean fromWidget = intent.getBooleanExtra("from_widget", false);
                    boolean fromNotification = intent.getBooleanExtra("bonus_message", false);

                    Cursor cursor;
                    // bonus_message picks the bonus-message query; otherwise the latest unread
                    // message is used.
                    if (fromNotification) {
                        cursor = MsgManager.queryBonusMessage(context);
                    } else {
                        cursor = MsgManager.queryLatestUnread(context);
                    }
                    try {
                        // The first row is opened with source 1 from the widget or 2 otherwise,
                        // and then the activity finishes. The return skips the list load, while
                        // finally still closes the cursor.
                        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                            UIPushMessage message = new UIPushMessage(cursor);
                            openMessage(context, message, fromWidget ? 1 : 2);
                            finishActivity();
                            return;
                        }
                    } catch (Exception e) {
                        // fall back to loading the full message list
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
            if (queryTask == null) {
                queryTask = new QueryTask(context);
                queryTask
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } else {
            // On later binds the existing adapter is put back on the list, but only while the
            // list, not the empty view, is showing.
            if (messageList.getVisibility() == View.VISIBLE) {
                messageList.setAdapter(adapter);
            }
        }
    }

    /**
     * Returns a message only when the key_message extra is a MiPushMessage with non-empty content,
     * and null otherwise. A navigable message submits a name request by its id and is opened later
     * from prisCallback. Any other message resets the push count and opens at once with the
     * current clickFrom.
     */
    private UIPushMessage getPushMessageFromIntent(Intent intent) {
        UIPushMessage message = null;
        Object object = intent.getSerializableExtra("key_message");
        if (object != null && object instanceof MiPushMessage) {
            MiPushMessage pushMessage = (MiPushMessage) object;
            if (pushMessage != null) {
                String content = pushMessage.c();
                if (!TextUtils.isEmpty(content)) {
                    message = new UIPushMessage(content);
                    if (isNavigable(message)) {
                        pendingRequestId = PRISAPI.getInstance().submitNameRequest(message.getId());
                    } else {
                        PrefConfig.setNewPushCount(0);
                        openMessage(context, message, clickFrom);
                    }
                    return message;
                }
            }
        }
        return null;
    }

    @Override
    public void setupViews() {
        MsgCenter.getInstance().removePushListener(msgPushListener);
    }

    public void finishActivity() {
        ((Activity) context).finish();
    }

    /**
     * Swaps the empty view for the list once the cursor has rows. It is called after handleIntent
     * requeries and from the adapter's onRefresh. If the empty view is not showing, nothing
     * changes.
     */
    public void showListIfData() {
        if (noMessageView
                .getVisibility() == View.VISIBLE
                && messageCursor != null
                && messageCursor.getCount() > 0) {
            noMessageView.setVisibility(View.GONE);
            messageList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {
            firstVisiblePosition = -1;
            if (messageCursor != null) {
                messageCursor.requery();
            }
            showListIfData();
        }
    }

    @Override
    public void startLoading() {

        if (firstVisiblePosition != -1 && messageList != null) {
            ListView refreshableListView = messageList.getRefreshableView();
            refreshableListView.setSelection(firstVisiblePosition);
        }
        if (pushMessage != null) {
            PRISService.getInstance().markMessageRead(pushMessage.getId());
            PrefConfig.setNewPushCount(0);
        }
    }

    @Override
    public void restoreState(Bundle state) {
        state.putInt("first_visible_item", firstVisiblePosition);
    }

    @Override
    public void refreshView() {
        if (adapter != null) {
            adapter.changeCursor(null);
            adapter = null;
        }
        MsgCenter.getInstance().removePushListener(msgPushListener);
        PRISAPI.getInstance().removeCallback(prisCallback);
        if (loadTask != null) {
            Util.cancelTask(loadTask);
            loadTask = null;
        }
        if (queryTask != null) {
            Util.cancelTask(queryTask);
            queryTask = null;
        }
        if (messageCursor != null) {
            messageCursor.close();
            messageCursor = null;
        }
        dismissDialog();
    }

    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Tries four routes in order, each returning once taken. A JSON action parsed into a category
     * comes first, then a popup's own category, then a subscription's info page, and last the
     * detail screen. Only the first three mark the message read here. All four log event 4114 with
     * the source name from clickFrom and a local flag, so the routing order decides which type
     * string is logged.
     */
    public static void openMessage(Context context, UIPushMessage message, int clickFrom) {
        if (message != null && clickFrom == 1) {
            MAStatistic.trackPoint("z-18", new String[]{
                    message.getId(),
            });
        }

        if (!TextUtils.isEmpty(message.getAction())) {
            try {
                JSONObject jsonObject = new JSONObject(message.getAction());
                SubCenterCategory category = new SubCenterCategory(jsonObject);
                // For a category whose action code is 202, the message's entry id is attached as a
                // special entry before opening.
                if (category.getPAction() == 202) {
                    category.setSpecialEntry(message.getEntryId(), true);
                }
                SubActionUtils.openCategory((Activity) context, category);
                PRISService.getInstance().markMessageRead(message.getId());
                PrisStatistic.logEvent(4114, message.getId(),
                        MessageDetails.getSourceName(clickFrom), category.getPAction() + "",
                        message.isLocal() ? 1 : 0);
                return;
            } catch (JSONException exp) {
                exp.printStackTrace();
            }
        }

        if (message.isPopup()) {
            SubCenterCategory category = message.getSubCenterCategory();
            if (category.getPAction() == 202) {
                category.setSpecialEntry(message.getEntryId(), true);
            }
            SubActionUtils.openCategory((Activity) context, category);
            PRISService.getInstance().markMessageRead(message.getId());
            PrisStatistic.logEvent(4114, message.getId(),
                    MessageDetails.getSourceName(clickFrom), category.getPAction() + "",
                    message.isLocal() ? 1 : 0);
            return;
        }

        message.getArticle();
        Subscribe subscribe = message.getSubscribe();
        if (subscribe != null) {
            SubsInfoActivity.launchWithStatisticFrom(context, subscribe, null, 4);
            PRISService.getInstance().markMessageRead(message.getId());
            PrisStatistic.logEvent(4114, message.getId(),
                    MessageDetails.getSourceName(clickFrom), subscribe.isBookStatus() ? "200"
                            : "199", message.isLocal() ? 1 : 0);
            return;
        }
        MessageDetails.start(context, message.getId(), 0);
        PrisStatistic.logEvent(4114, message.getId(),
                MessageDetails.getSourceName(clickFrom), "0",
                message.isLocal() ? 1 : 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            // position 0 is the pull-to-refresh header
            if (position < 1) {
                return;
            }
            UIPushMessage message = (UIPushMessage) adapter.getItem(position - 1);
            if (message != null) {
                openMessage(context, message, 0);
                ListView refreshableListView = messageList.getRefreshableView();
                firstVisiblePosition = refreshableListView.getFirstVisiblePosition();
            }
            MAStatistic.trackPoint("d5-4", new String[]{
                    "notice"
            });
        }
    }

    /**
     * Queries the visible messages on a thread-pool thread and passes the cursor to showMessages
     * on the main thread. It is started by bindIntent or pull-down and cancelled by refreshView.
     */
    private class QueryTask extends AsyncTask<Void, Void, Cursor> {

        private Context context;

        public QueryTask(Context context) {
            this.context = context;
        }

        @Override
        protected Cursor doInBackground(Void... params) {
            return loadMessages(params);
        }

        /**
         * On any error it returns the current messageCursor, which may be null. showMessages then
         * sees the same cursor and does not close it.
         */
        protected Cursor loadMessages(Void... params) {
            try {
                return MsgManager
                        .queryVisibleMessages(
                                ContextUtil.getContext());

            } catch (Exception exp) {
                exp.printStackTrace();
            }
            return messageCursor;
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            showMessages(cursor);
        }

        @Override
        protected void onCancelled(Cursor cursor) {
            if (cursor != null && cursor != messageCursor) {
                cursor.close();
            }
        }

        /**
         * Adopts a new cursor by detaching the adapter and closing the old one. It then scans the
         * rows for pushId, shows either the list with a new adapter or the empty view, and finally
         * clears queryTask so that another load can start.
         */
        protected void showMessages(Cursor cursor) {
            if (messageCursor != null && messageCursor != cursor) {
                if (adapter != null) {
                    adapter.changeCursor(null);
                }
                messageCursor.close();
            }
            messageCursor = cursor;
            if (!TextUtils.isEmpty(pushId) && messageCursor != null && messageCursor.moveToFirst()) {
                do {
                    final UIPushMessage message = new UIPushMessage(messageCursor);
                    if (pushId.equals(message.getId())) {
                        // The matching message opens once, 500 ms later, and the loop breaks. The
                        // scan moves the cursor's position, but the adapter positions the cursor
                        // itself for each row.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MAStatistic.trackPoint("push-1", new String[]{
                                        pushId
                                });
                                openMessage(context, message, clickFrom);
                            }
                        }, 500);

                        break;
                    }
                } while (messageCursor.moveToNext());
            }

            // A null or empty cursor shows the empty view; showListIfData switches back once rows
            // appear.
            if (cursor != null && cursor.getCount() > 0) {
                adapter = new MessagesesAdapter(this.context, cursor);
                messageList.setAdapter(adapter);
                messageList.onRefreshComplete();
            } else {
                messageList.onRefreshComplete();
                messageList.setVisibility(View.GONE);
                noMessageView.setVisibility(View.VISIBLE);
            }
            queryTask = null;
        }
    }

    /**
     * Builds a UIPushMessage from each row for binding and clicks. The base class's onRefresh hook
     * re-checks whether the list should replace the empty view.
     */
    private class MessagesesAdapter extends RefreshTimerCursorAdapter {

        private LayoutInflater inflater;

        private Context context;

        public MessagesesAdapter(Context context, Cursor cursor) {
            super(context, cursor, true);
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Object getItem(int position) {
            Cursor cursor = (Cursor) super.getItem(position);
            if (cursor != null) {
                return new UIPushMessage(cursor);
            }
            return null;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final UIPushMessage message = new UIPushMessage(cursor);
            ViewHolder holder = (ViewHolder) view.getTag();

            holder.title.setText(message.getTitle());
            if (message.isRead()) {
                holder.title.setTextColor(SkinManager.getInstance(
                        this.context).getColor(R.color.social_subitem_title_text_read_color));
                holder.content
                        .setTextColor(SkinManager.getInstance(this.context)
                                .getColor(R.color.social_subitem_content_read_color));
            } else {
                holder.title.setTextColor(SkinManager.getInstance(
                        this.context).getColor(R.color.social_subitem_title_text_not_read_color));
                holder.content
                        .setTextColor(SkinManager.getInstance(this.context)
                                .getColor(R.color.social_subitem_content_unread_color));
            }

            if (message.getTime() > 0) {
                Date date = new Date(message.getTime());

                holder.time.setText(TimeUtil.formatRelativeDate(this.context, date));
                holder.time.setVisibility(View.VISIBLE);
            } else {
                holder.time.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(message.getFrom())) {
                holder.source.setVisibility(View.VISIBLE);
                holder.source.setText(this.context.getString(R.string.message_from_source_name_format,
                        message.getFrom()));
            } else {
                holder.source.setVisibility(View.GONE);
            }

            if (holder.source.getVisibility() == View.VISIBLE
                    || holder.time.getVisibility() == View.VISIBLE) {
                holder.timeSourceLayout.setVisibility(View.VISIBLE);
            } else {
                holder.timeSourceLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(message.getContent())) {
                holder.content.setText(message.getContent().trim());
                holder.content.setVisibility(View.VISIBLE);
            } else {
                holder.content.setVisibility(View.GONE);
            }

            int messageType = message.getType();

            if (TextUtils.isEmpty(message.getImage())) {
                holder.infoImage.setVisibility(View.GONE);
                holder.defaultIcon.setVisibility(View.GONE);
                holder.bookCover.setVisibility(View.GONE);
            } else {
                if (messageType == 1) {
                    holder.infoImage.setVisibility(View.GONE);
                    holder.defaultIcon.setVisibility(View.GONE);
                    holder.bookCover.setVisibility(View.VISIBLE);
                    ImageUtilNew.loadImage(this.context, holder.bookCover, TemplateImage.toCoverImagePath(message
                            .getImage()));
                } else if (messageType == 2) {
                    holder.bookCover.setVisibility(View.GONE);
                    holder.defaultIcon.setVisibility(View.GONE);
                    holder.infoImage.setVisibility(View.VISIBLE);
                    ImageUtilNew.loadImage(this.context, holder.infoImage, message.getImage());
                } else {
                    holder.infoImage.setVisibility(View.GONE);
                    holder.bookCover.setVisibility(View.GONE);
                    holder.defaultIcon.setVisibility(View.VISIBLE);
                    ImageUtilNew.loadImage(this.context, holder.defaultIcon, message.getImage());
                }
            }

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            View view = inflater.inflate(R.layout.message_item_layout, viewGroup, false);
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.message_title);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.source = (TextView) view.findViewById(R.id.source);
            holder.bookCover = (UrlImageView) view.findViewById(R.id.book_cover);
            holder.infoImage = (UrlImageView) view.findViewById(R.id.info_image);
            holder.defaultIcon = (UrlImageView) view.findViewById(R.id.default_icon);
            holder.content = (TextView) view.findViewById(R.id.content);
            holder.timeSourceLayout = view.findViewById(R.id.time_source_layout);

            view.setTag(holder);
            return view;
        }

        @Override
        protected void onRefresh() {
            showListIfData();
        }

    }

    /**
     * Child views of one message row, cached by newView.
     */
    static class ViewHolder {
        public TextView title;

        public TextView time;

        public TextView source;

        public UrlImageView infoImage;

        public UrlImageView bookCover;

        public UrlImageView defaultIcon;

        public TextView content;

        public View timeSourceLayout;
    }

    @Override
    public void clearSelection() {
    }

    @Override
    public void release() {
        SkinManager manager = SkinManager.getInstance(context);
        getChildAt(0).setBackgroundColor(
                manager.getColor(R.color.message_private_message_background_color));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * True when the message has an action, or has neither an article nor a subscription. For
     * example, a message with a subscription and no action returns false and is opened directly.
     */
    private boolean isNavigable(UIPushMessage message) {
        return !TextUtils.isEmpty(message.getAction()) ||
                (message.getArticle() == null && message.getSubscribe() == null);
    }
}
