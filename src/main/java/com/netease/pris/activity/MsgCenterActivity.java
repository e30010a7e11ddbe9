/*
 * Shows the message center, a list of push messages read from a database cursor on a background
 * thread, with a button that deletes all messages. When the launching intent asks for a single
 * message, it instead looks up one message (the bonus message or the latest unread one), opens its
 * detail screen and finishes without building the list. CursorLoadTask stores the queried cursor
 * in the activity's cursor field and hands it to MessageAdapter, whose bindView sets colors,
 * labels and one of three image views for each row. showListIfData swaps the empty view for the
 * list once that cursor has rows. The first visible position is recorded on item click and across
 * saved state, so the list can scroll back to it after loading and on resume.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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

import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.activity.util.TimeUtil;
import com.netease.activity.util.ActivityUtil;
import com.netease.activity.util.NotifyUtils;
import com.netease.pris.R;
import com.netease.pris.activity.adapter.CursorAdapterBase;
import com.netease.pris.activity.view.FlingLinearLayout;
import com.netease.pris.activity.view.RightDirectionListener;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.msgcenter.MsgCenter;
import com.netease.pris.msgcenter.MsgManager;
import com.netease.pris.util.Util;

import java.util.Date;

public class MsgCenterActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private Cursor cursor;

    private ListView listView;

    private View emptyView;

    private MessageAdapter adapter;

    private CursorLoadTask loadTask;

    /**
     * -1 means there is no position to restore; any other value is the list index passed to
     * setSelection after loading and in onResume.
     */
    private int firstVisibleItem = -1;

    private String pushId;

    private int thumbWidth;

    private int thumbHeight;

    private TextView clearButton;

    private int itemPadding;

    private int imagePadding;

    /**
     * Set in onCreate from the "single_message" extra; when true, the screen tries to open one
     * message directly instead of the list.
     */
    private boolean singleMessage = false;

    private AsyncTask<Void, Void, Void> clearTask;

    private MsgCenter.OnMsgPushListener messageListener = new MsgCenter.OnMsgPushListener() {

        @Override
        public void onPushInfoChanged(MsgCenter.PushInfo event) {

            // Only push-info events of type 0 that report hasFanshu equal to 1 cause a post back
            // to MsgCenter with the arguments -1 and 2; all other events are ignored.
            if (event.type == 0) {
                if (event.hasFanshu == 1) {
                    MsgCenter.getInstance().postInfo(-1, 2);
                }
            }
        }
    };

    /**
     * Holds each row's subviews, found once in newView and stored as the view's tag, so bindView
     * can reuse them when the row is recycled.
     */
    static class ViewHolder {
        TextView title;

        TextView time;

        TextView from;

        UrlImageView smallImage;

        UrlImageView mediumImage;

        UrlImageView largeImage;

        TextView content;

        View divider;
    }

    /**
     * Adapts the message cursor to list rows; each row is wrapped in a new UIPushMessage whenever
     * it is read, and nothing is cached between calls.
     */
    private class MessageAdapter extends CursorAdapterBase {
        private Context adapterContext;

        private LayoutInflater inflater;

        public MessageAdapter(Context context, Cursor c) {
            super(context, c, true);
            adapterContext = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the base adapter yields no cursor for the position, so callers
            // such as onItemClick must check for null before using the result.
            Cursor cursor = (Cursor) super.getItem(position);
            UIPushMessage message = null;
            if (cursor != null) {
                message = new UIPushMessage(cursor);
            }
            return message;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            UIPushMessage message = new UIPushMessage(cursor);
            ViewHolder holder = (ViewHolder) view.getTag();

            holder.title.setText(message.getTitle());
            // Read and unread messages get different title and content colors; the title color
            // comes from plain resources while the content color is resolved through SkinManager.
            if (message.isRead()) {
                holder.title.setTextColor(MsgCenterActivity.this.getResources()
                        .getColor(
                                com.netease.pris.R.color.title_text_read_text_color));
                holder.content
                        .setTextColor(SkinManager.getInstance(adapterContext).getColor(
                                com.netease.pris.R.color.default_subitem_content_read_color));
            } else {
                holder.title
                        .setTextColor(MsgCenterActivity.this
                                .getResources()
                                .getColor(
                                        com.netease.pris.R.color.title_text_not_read_color));
                holder.content
                        .setTextColor(SkinManager.getInstance(adapterContext).getColor(
                                com.netease.pris.R.color.default_subitem_content_unread_color));
            }
            // A time of zero or less hides the label; a positive value is treated as epoch
            // milliseconds and shown as a relative date.
            if (message.getTime() > 0) {
                Date d = new Date(message.getTime());

                holder.time.setText(TimeUtil.formatRelativeDate(
                        MsgCenterActivity.this, d));
                holder.time.setVisibility(View.VISIBLE);
            } else {
                holder.time.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(message.getFrom())) {
                holder.from.setVisibility(View.VISIBLE);
                holder.from.setText(getString(R.string.msg_center_from,
                        message.getFrom()));
            } else {
                holder.from.setVisibility(View.GONE);
            }
            // This must run after both the time and from visibilities are set: the divider shows
            // only when at least one of those labels is visible.
            if (holder.from.getVisibility() == View.VISIBLE
                    || holder.time.getVisibility() == View.VISIBLE) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(message.getContent())) {
                holder.content.setText(message.getContent().trim());
                holder.content.setVisibility(View.VISIBLE);
            } else {
                holder.content.setVisibility(View.GONE);
            }
            // The message type selects the image slot. An empty image hides all three views. Type
            // 1 uses the large view with -1 for both sizes, type 2 uses the small view as a
            // thumbWidth by thumbWidth square, and any other type uses the medium view at
            // thumbWidth by thumbHeight. For example, a message of type 3 with an image URL gets
            // the medium view.
            int imageMode = message.getType();
            if (TextUtils.isEmpty(message.getImage())) {
                holder.smallImage.setVisibility(View.GONE);
                holder.mediumImage.setVisibility(View.GONE);
                holder.largeImage.setVisibility(View.GONE);
            } else if (imageMode == 1) {
                holder.smallImage.setVisibility(View.GONE);
                holder.mediumImage.setVisibility(View.GONE);
                holder.largeImage.setVisibility(View.VISIBLE);
                holder.largeImage.setProperty(2,
                        -1, -1, 2, 0);
                holder.largeImage.loadImage(message.getImage(), false);
            } else if (imageMode == 2) {
                holder.largeImage.setVisibility(View.GONE);
                holder.mediumImage.setVisibility(View.GONE);
                holder.smallImage.setVisibility(View.VISIBLE);
                holder.smallImage
                        .setProperty(2,
                                thumbWidth, thumbWidth,
                                2, 0);
                holder.smallImage.loadImage(message.getImage(), false);
            } else {
                holder.smallImage.setVisibility(View.GONE);
                holder.largeImage.setVisibility(View.GONE);
                holder.mediumImage.setVisibility(View.VISIBLE);
                holder.mediumImage.setProperty(
                        2, thumbWidth, thumbHeight,
                        2, 0);
                holder.mediumImage.loadImage(message.getImage(), false);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // attachToRoot is false because the ListView adds the returned row itself.
            View view = inflater.inflate(R.layout.msg_center_list_item, parent,
                    false);

            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.time = (TextView) view.findViewById(android.support.v4.R.id.time);
            holder.from = (TextView) view.findViewById(R.id.from);
            holder.largeImage = (UrlImageView) view.findViewById(R.id.big_img);
            holder.smallImage = (UrlImageView) view.findViewById(R.id.small_image);
            holder.mediumImage = (UrlImageView) view.findViewById(R.id.medium_img);
            holder.content = (TextView) view.findViewById(R.id.content);
            holder.divider = view.findViewById(R.id.divider);
            view.setTag(holder);
            return view;
        }

        @Override
        protected void onDataChanged() {
            showListIfData();
        }

        @Override
        public void onDataLoaded() {
        }
    }

    /**
     * Queries the visible messages off the UI thread. The result is also written to the activity's
     * cursor field, which showListIfData and onNewIntent read later.
     */
    private class CursorLoadTask extends AsyncTask<Void, Void, Cursor> {

        private Context context;

        public CursorLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected Cursor doInBackground(Void... params) {
            try {
                // If the query throws, the exception is printed and the field's current value is
                // returned; on a first load that value is null, which leads to the empty view.
                cursor = MsgManager
                        .queryVisibleMessages(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cursor;
        }

        @Override
        protected void onPostExecute(Cursor result) {
            onCursorLoaded(result);
        }

        @Override
        protected void onCancelled(Cursor result) {
            // After cancellation onPostExecute does not run, so no adapter takes this cursor, and
            // it is closed here instead.
            if (result != null) {
                result.close();
            }
        }

        protected void onCursorLoaded(Cursor result) {
            // A non-null cursor gets an adapter even when it has zero rows, so later data changes
            // can still reveal the list; a null cursor only shows the empty view.
            if (result != null && result.getCount() >= 0) {
                adapter = new MessageAdapter(context, result);
                listView.setAdapter(adapter);
                if (firstVisibleItem != -1) {
                    listView.setSelection(firstVisibleItem);
                }
                listView.setOnItemClickListener(MsgCenterActivity.this);
                if (result.getCount() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    setLoadingState(false);
                } else {
                    setLoadingState(true);
                }
            } else {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                setLoadingState(false);
            }
        }

    }

    protected boolean isSlidable() {
        return false;
    }

    /**
     * Reads the thumbnail sizes that bindView uses, sets up the clear button in the title bar, and
     * makes a rightward fling on the root layout close the screen.
     */
    private void initViews() {
        Resources resources = getResources();
        thumbWidth = resources
                .getDimensionPixelSize(2131166463);
        itemPadding = resources
                .getDimensionPixelSize(2131166414);
        imagePadding = resources
                .getDimensionPixelSize(2131166413);

        thumbHeight = resources
                .getDimensionPixelSize(2131166418);

        clearButton = (TextView) findViewById(R.id.float_button);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) clearButton
                .getLayoutParams();
        layoutParams.rightMargin = getResources().getDimensionPixelSize(
                2131165935);
        clearButton.setLayoutParams(layoutParams);
        clearButton.setVisibility(View.VISIBLE);
        clearButton.setText(R.string.msg_center_clear);
        clearButton.setOnClickListener(this);

        FlingLinearLayout root = (FlingLinearLayout) findViewById(R.id.fling_root);
        root.setRightDirectionListener(new RightDirectionListener() {
            @Override
            public void onRightFling() {
                finish();
            }
        });
        // Cancels the notification with id 259 whenever the screen opens; onNewIntent does the
        // same.
        NotifyUtils.cancelNotification(this, 259);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The exit animation is turned off when MainGridActivity is not running.
        if (!ActivityUtil.isActivityRunning(MainGridActivity.class)) {
            setAnimateExit(false);
        }

        Intent intent = getIntent();
        if (intent != null) {
            singleMessage = intent.getBooleanExtra(
                    "single_message", false);
            if (singleMessage) {
                Cursor cursor = null;
                boolean isFromWidget = intent.getBooleanExtra(
                        "from_widget", false);
                boolean isBonus = intent.getBooleanExtra(
                        "bonus_message", false);
                if (isBonus) {
                    cursor = MsgManager.queryBonusMessage(this);
                } else {
                    cursor = MsgManager.queryLatestUnread(this);
                }
                // Any exception while reading the message falls through to the normal list setup.
                // The finally block closes the cursor on every path, including the early return.
                try {
                    if (cursor != null && cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            String id = new UIPushMessage(cursor).getId();
                            // Open the message directly: 1 when launched from the widget, 2 otherwise
                            MessageDetails
                                    .start(
                                            this,
                                            id,
                                            isFromWidget ? 1
                                                    : 2);
                            // Returning before setContentView means no list, loader or listener is
                            // set up for a single-message launch.
                            finish();
                            return;
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
            }
        }

        setContentView(R.layout.msg_center_layout);

        if (savedInstanceState != null) {
            firstVisibleItem = savedInstanceState
                    .getInt("first_visible_item");
        }

        // Must run after setContentView, because initViews looks up views in the inflated layout.
        initViews();

        setTitle(R.string.msg_center_title);

        listView = (ListView) findViewById(R.id.list_container);
        emptyView = findViewById(R.id.empty);

        // Starts only after listView and emptyView are assigned, since onCursorLoaded uses both of
        // them.
        loadTask = new CursorLoadTask(this);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The listener registered here is removed in onDestroy.
        MsgCenter.getInstance().addPushListener(messageListener);
    }

    /**
     * Acts only when the empty view is showing and the stored cursor has rows. For example, a
     * requery that goes from 0 to 3 rows hides the empty view and shows the list; in every other
     * case nothing changes.
     */
    public void showListIfData() {
        if (emptyView.getVisibility() == View.VISIBLE && cursor != null
                && cursor.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            setLoadingState(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A new intent drops the saved scroll position and requeries the existing cursor so
            // newly arrived messages appear.
            firstVisibleItem = -1;
            if (cursor != null) {
                cursor.requery();
            }
            pushId = intent.getStringExtra("pushid");
            showListIfData();
        }
        NotifyUtils.cancelNotification(this, 259);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstVisibleItem != -1) {
            if (listView != null) {
                listView.setSelection(firstVisibleItem);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate, so the list can return to the same row after the activity is
        // recreated.
        outState.putInt("first_visible_item", firstVisibleItem);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // cancel(false) lets a running query finish; onCancelled then closes its cursor
            // instead of handing it to an adapter.
            loadTask.cancel(false);
        }
        if (adapter != null) {
            // Detaches the cursor from the adapter before the reference is dropped.
            adapter.changeCursor(null);
            adapter = null;
        }
        MsgCenter.getInstance().removePushListener(messageListener);
        Util.cancelTask(clearTask);
        dismissLoadingDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {
        if (adapter != null) {
            UIPushMessage message = (UIPushMessage) adapter.getItem(position);
            if (message != null) {
                // Opens the message details with mode 0 and remembers the current scroll position,
                // which onResume restores when the user returns.
                MessageDetails.start(this,
                        message.getId(),
                        0);
                firstVisibleItem = listView.getFirstVisiblePosition();
            }
        }
    }

    private void clearAllMessages() {
        // Calls deleteMessages on a worker thread, passing null as its second argument. The
        // loading dialog is shown before the task starts and dismissed once it completes.
        clearTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                MsgManager
                        .deleteMessages(MsgCenterActivity.this, null);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onMessagesCleared(result);
            }

            protected void onMessagesCleared(Void result) {
                dismissLoadingDialog();
            }

        };
        showLoadingDialog();
        clearTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.float_button) {
            // Clearing runs when no adapter exists yet or the list has rows; on a loaded, empty
            // list the tap does nothing.
            if (adapter == null || adapter.getCount() > 0) {
                clearAllMessages();
            }
        }
    }

    // No loading indicator is shown on this screen.
    private void setLoadingState(boolean prompt) {
    }

}
