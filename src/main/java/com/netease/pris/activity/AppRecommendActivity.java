/*
 * Shows a list of recommended apps fetched through the shared plug manager, and lets the user
 * launch, browse to or open each one. onCreate wires the views, registers dataListener, sends a
 * request and shows the loading state. The listener reacts only to request ids recorded in
 * requestIds; it fills RecommendAdapter and calls updateEmptyState to switch between the list and
 * the empty panel. Tapping a row starts an installed app after a confirmation, otherwise opens its
 * URL in browser mode or fires an intent built from its package name. onDestroy removes the
 * listener.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.config.PlugStatistics;
import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.image.ImageOptions;
import com.netease.pris.PluginListener;
import com.netease.pris.PlugManagerHolder;
import com.netease.pris.R;
import com.netease.pris.activity.dialog.DialogHelper;
import com.netease.pris.activity.view.FlingLinearLayout;
import com.netease.pris.activity.view.RightDirectionListener;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.PRISNotification.Item;
import com.netease.pris.event.EventLogger;
import com.netease.pris.protocol.RecommendResponse;
import com.netease.pris.util.IntentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用推荐列表界面
 */
public class AppRecommendActivity extends BaseActivity {

    private PrisApp app; // 本地的App应用
    private RecommendAdapter adapter; // 列表adapter
    private ListView listView; // 列表
    private View emptyView; // 空view

    private TextView emptyText;
    private ImageView emptyIcon;
    private ProgressBar loadingView;
    private View emptyHint;

    /**
     * Ids of requests still pending. A reply whose id is not in this list is ignored, and each id
     * is removed when its success or failure arrives, so a retry adds a fresh id.
     */
    private List<Integer> requestIds; // 网络请求id

    public static void start(Context context) {
        Intent intent = new Intent(context, AppRecommendActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleBarEnabled(true);

        app = PrisApp.getInstance();

        setContentView(R.layout.app_recommendation);
        // 横向滑动右边返回
        FlingLinearLayout rootView = (FlingLinearLayout) findViewById(R.id.content_frame);
        // A fling toward the right closes the screen, acting as a back gesture.
        rootView.setRightDirectionListener(new RightDirectionListener() {

            @Override
            public void onFling() {
                finish();
            }

        });
        setTitle(R.string.recommendation_title);

        listView = (ListView) findViewById(R.id.listView);
        adapter = new RecommendAdapter(this);
        listView.setAdapter(adapter);
        listView.setSelector(SkinManager.getInstance(this).getDrawable(R.drawable.mall_list_item_odd_selector));
        // The three branches exclude one another: installed apps get a launch confirmation,
        // browser mode opens the item's URL, and otherwise an intent built from the package name
        // is started only if some activity can handle it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = (Item) adapter.getItem(position);
                item.getTitle();
                if (item != null) {
                    EventLogger.logEvent(4215, item.getTitle());
                }

                if (app.isInstalled(item.getPackageName())) {
                    showConfirmDialog(item.getTitle(), item.getPackageName());
                } else if (PlugStatistics.isBrowserMode()) {
                    String urlStr = item.getUrl();
                    if (urlStr != null) {
                        // Parsing the URL or starting the view intent can throw, for example when
                        // no app handles the URL; the error is printed and the tap is dropped.
                        try {
                            Uri browserUri = Uri.parse(urlStr);
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, browserUri);
                            startActivity(browserIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (!TextUtils.isEmpty(item.getPackageName())) {
                    Intent intent = IntentHelper.createIntent(item.getPackageName());
                    if (IntentHelper.canHandle(AppRecommendActivity.this, intent)) {
                        startActivity(intent);
                    }
                }

            }
        });

        emptyView = findViewById(R.id.blankView);
        emptyText = (TextView) emptyView.findViewById(R.id.blankTextView);
        emptyIcon = (ImageView) emptyView.findViewById(R.id.blankIconView);
        loadingView = (ProgressBar) emptyView.findViewById(R.id.blankProgressBar);

        emptyHint = emptyView.findViewById(R.id.empty_hint);

        // The list must exist before the listener is registered and the request is sent, because
        // each callback looks up its id here.
        requestIds = new ArrayList<Integer>();
        // 添加观察者
        PlugManagerHolder.getInstance().addListener(dataListener);
        // 请求数据
        loadRecommendations();
        // 更新UI
        updateEmptyState(true, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows read each app's install state while binding, so redrawing on resume refreshes the
        // launch or download label after an app is installed or removed elsewhere.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the shared manager from calling back into a destroyed screen; the
        // field is cleared afterwards.
        PlugManagerHolder.getInstance().removeListener(dataListener);
        dataListener = null;
    }

    /**
     * Sends a recommendation request and records its id so that dataListener can match the reply.
     */
    private void loadRecommendations() {
        int id = PlugManagerHolder.getInstance().requestRecommend(true);
        requestIds.add(id);
    }

    // 根据列表数据和加载状态更新UI
    private void updateEmptyState(boolean loading, boolean hasError) {

        // The empty panel replaces the list whenever there are no rows; once rows exist, both
        // flags are ignored and the list is shown. Example: a failed retry after data was already
        // loaded still shows the old list.
        if (adapter == null || adapter.getCount() <= 0) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            // Loading shows the icon and spinner and clears any retry click handler, so taps
            // during a request do nothing.
            if (loading) {
                emptyText.setVisibility(View.GONE);
                emptyHint.setVisibility(View.GONE);
                emptyIcon.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                emptyView.setOnClickListener(null);

            } else {
                emptyText.setVisibility(View.VISIBLE);
                emptyHint.setVisibility(View.VISIBLE);
                emptyIcon.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);

                // Only an error makes the panel clickable. A tap switches back to the loading
                // state first and then sends a new request, whose id joins requestIds.
                if (hasError) {
                    emptyText.setText(R.string.click_empty_refresh);
                    emptyView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            updateEmptyState(true, false);
                            loadRecommendations();
                        }

                    });
                } else {
                    emptyText.setText(R.string.no_recommendation);
                }
            }
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private PluginListener dataListener = new PluginListener() {

        @Override
        public void onRequestSuccess(int requestId, RecommendResponse result) {
            // 数据加载完毕后，更新列表
            if (requestIds.remove(Integer.valueOf(requestId))) {
                // When result.data is null the adapter keeps its previous rows and only the empty
                // state is refreshed; a null item list does the same through the early return.
                if (result.data != null) {
                    List<Item> list = result.data.getItems();
                    if (list == null) {
                        updateEmptyState(false, false);
                        return;
                    }
                    // setItems stores the list and notifies the ListView, after which
                    // updateEmptyState sees the new count.
                    adapter.setItems(list);
                }

                updateEmptyState(false, false);
            }
        }

        @Override
        public void onRequestFailed(int requestId, int code, String error) {

            if (requestIds.remove(Integer.valueOf(requestId))) {
                updateEmptyState(false, true);
            }

        }
    };

    /**
     * Backs the ListView with the latest item list. getCount and getItem treat a null list as
     * empty, and positions double as ids.
     */
    public class RecommendAdapter extends BaseAdapter {

        private Context context;
        private List<Item> items;

        public RecommendAdapter(Context context) {
            this.context = context;
        }

        public void setItems(List<Item> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // 安全的做法是，判null
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // 安全的做法是，判null
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // The row is inflated without a parent, and its child views are cached in a holder
                // kept as the tag, so recycled rows skip findViewById.
                convertView = LayoutInflater.from(context).inflate(R.layout.app_recommendation_item, null, false);
                holder = new ViewHolder();
                holder.icon = (UrlImageView) convertView.findViewById(R.id.iconView);
                holder.titleText = (TextView) convertView.findViewById(R.id.titleTextView);
                holder.subtitleText = (TextView) convertView.findViewById(R.id.subtitleTextView);
                holder.actionText = (TextView) convertView.findViewById(R.id.actionTextView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Item item = items.get(position);
            loadIcon(item.getIconUrl(), holder.icon);
            holder.titleText.setText(item.getTitle());
            holder.subtitleText.setText(item.getSubtitle());
            // The item is stored as the action label's tag, and the label follows the install
            // state at bind time.
            holder.actionText.setTag(item);
            if (app.isInstalled(item.getPackageName())) {
                holder.actionText.setText(R.string.start_app_title);
            } else {
                holder.actionText.setText(R.string.download_app);
            }

            return convertView;
        }

        /**
         * Clearing the drawable first stops a recycled row from showing the previous item's icon
         * while the new one loads; a row without a URL hides its icon entirely.
         */
        private void loadIcon(String url, UrlImageView imageView) {
            imageView.setImageDrawable(null);
            if (!TextUtils.isEmpty(url)) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setProperty(ImageOptions.create(2, true)
                        , -1, -1, 1, 0);
                imageView.loadImage(url, false);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Holds the four child views of one row, kept in the row's tag.
     */
    public class ViewHolder {
        public UrlImageView icon;
        public TextView titleText;
        public TextView subtitleText;
        public TextView actionText;
    }

    /**
     * Asks before launching an installed app, with the app name placed in the message. Only a
     * callback whose which equals -1 starts the package; any other result does nothing.
     */
    private void showConfirmDialog(String name, final String packageName) {
        DialogHelper.show(this, -1, R.string.confirm_title,
                getString(R.string.confirm_content, name),
                R.string.start_app_title, R.string.cancel, new DialogHelper.DialogCallback() {

                    @Override
                    public void onDialogResult(int which, int index, boolean isChecked) {
                        if (which == -1) {
                            app.startApp(packageName);
                        }
                    }
                });
    }
}
