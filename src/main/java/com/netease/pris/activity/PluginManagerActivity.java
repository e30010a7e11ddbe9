/*
 * Shows a list of plugin entries, each drawn by PluginListAdapter with an icon, a description and
 * a status text. A PDF entry is always present, and a CMCC entry is added only when
 * DebugConstant.isCmccEnabled is set. onCreate builds the entries and the adapter. Each onResume
 * then calls loadPlugins, which requests plugins from the PluginManager; on status 40 it copies
 * each matching Plugin and its status text into its entry and refreshes the rows. Tapping a row
 * passes that entry's Plugin and id to PlugDownloadActivity2, and the pending request Task is
 * shared by loadPlugins, its callback and onDestroy.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.framework.ActivityEx;
import com.netease.pms.PluginCallback;
import com.netease.pms.PluginManager;
import com.netease.pms.Task;
import com.netease.pms.entity.Plugin;
import com.netease.pris.DebugConstant;
import com.netease.pris.R;
import com.netease.pris.plgin.PluginManagerCenter;

import java.util.ArrayList;
import java.util.List;

public class PluginManagerActivity extends ActivityEx {

    /**
     * Row order for the adapter, where list index equals row position: PDF is always row 0, and
     * CMCC, when enabled, is row 1.
     */
    private List<PluginState> pluginStates = new ArrayList<PluginState>();
    private ListView listView;
    private PluginListAdapter adapter;
    private PluginManager pluginManager;
    private PDFPluginState pdfPluginState;
    /**
     * Stays null when CMCC is disabled, which is why the load callback checks it before use.
     */
    private CmccPluginState cmccPluginState;
    /**
     * The request currently in flight, or null when there is none.
     */
    private Task task;

    private final String pdfTag = "tag_pdf";
    private final String cmccTag = "tag_cmcc";

    public PluginManagerActivity() {
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, PluginManagerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarEnabled(true);
        setContentView(R.layout.plgin_manager_layout);
        setTitle(R.string.plugin_manager_title);
        // The list is wired before pluginManager is fetched; this is harmless because loadPlugins,
        // the only user of pluginManager, runs from onResume after onCreate returns.
        listView = (ListView) findViewById(R.id.plgin_list);
        setUpPluginList();
        pluginManager = PluginManagerCenter.getInstance().getPluginManager();

    }

    private void loadPlugins() {
        // The loading dialog is dismissed at the end of the callback for any status, not only on
        // success.
        showLoadingDialog();
        // Cancelling the earlier request keeps a late result from overwriting entries after a
        // newer request has started.
        if (task != null) {
            task.cancel();
            task = null;
        }
        // The one-element array lets the callback compare the field with its own request's task,
        // so a superseded callback never clears the task of a newer request.
        final Task[] current = new Task[1];
        current[0] = task = pluginManager.requestPlugins(new PluginCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResult(Object param, int status, String msg) {
                boolean pdfInstalled = false;
                boolean cmccInstalled = false;
                // Only status 40 is treated as a plugin list; any other status leaves every entry
                // and its text unchanged.
                if (status == 40) {
                    List<Plugin> plugins = (List<Plugin>) param;
                    for (Plugin plugin : plugins) {
                        if (plugin.getPluginId().equals("plugin_pdf")) {
                            pdfPluginState.setPlugin(plugin);
                            pdfPluginState.setStatus(getPluginStatus(plugin));
                            pdfInstalled = true;
                        } else if (cmccPluginState != null && plugin.getPluginId().equals("plugin_cmcc")) {
                            cmccPluginState.setPlugin(plugin);
                            cmccPluginState.setStatus(getPluginStatus(plugin));
                            cmccInstalled = true;
                        }
                    }
                    // When PDF is missing from the result, the Plugin stored by an earlier load is
                    // marked -1 and its text reset, so a removed plugin stops showing as
                    // installed.
                    if (!pdfInstalled) {
                        Plugin plugin = pdfPluginState.getPlugin();
                        if (plugin != null) {
                            plugin.setPluginState(-1);
                        }
                        pdfPluginState.setStatus(getString(R.string.stat_string_noinstall));
                    }
                    // the CMCC entry only exists when enabled in DebugConstant
                    if (!cmccInstalled && cmccPluginState != null) {
                        Plugin plugin = cmccPluginState.getPlugin();
                        if (plugin != null) {
                            plugin.setPluginState(-1);
                        }
                        cmccPluginState.setStatus(getString(R.string.stat_string_noinstall));
                    }
                    // getView reads each entry's status again, so this call alone refreshes the
                    // visible text.
                    adapter.notifyDataSetChanged();
                }
                dismissLoadingDialog();
                if (task == current[0]) {
                    task = null;
                }
            }
        });
    }

    /**
     * Maps a plugin state to display text: -1 gives not installed, 0 gives installed, and 1 or 2
     * both give update available; any other value, such as 3, returns the empty string.
     */
    private String getPluginStatus(Plugin plugin) {
        String stateStr = "";
        switch (plugin.getPluginState()) {
        case -1:
            stateStr = getString(R.string.stat_string_noinstall);
            break;
        case 0:
            stateStr = getString(R.string.stat_string_installed);
            break;
        case 1:
        case 2:
            stateStr = getString(R.string.stat_string_haveupdate);
            break;
        default:
            break;
        }
        return stateStr;
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadPlugins();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void setUpPluginList() {
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes pluginStates directly, matching getItem, so row 0 launches
                // the PDF entry.
                if (pluginStates != null) {
                    pluginStates.get(position).launch(PluginManagerActivity.this);
                }
            }
        });
        // Clearing first means repeated setup cannot leave duplicate rows.
        pluginStates.clear();
        pdfPluginState = new PDFPluginState();
        pluginStates.add(pdfPluginState);
        if (DebugConstant.isCmccEnabled) {
            cmccPluginState = new CmccPluginState();
            pluginStates.add(cmccPluginState);
        }
        adapter = new PluginListAdapter(this);
        listView.setAdapter(adapter);
    }

    private interface PluginState {

        /**
         * 返回一个应该用来显示状态的图像
         * */
        Drawable getIcon();

        /**
         * 返回一个应该用来显示描述信息的字符串
         * */
        String getDescription();

        /**
         * 返回一个应该用来显示状态的字符串
         * */
        String getStatus();

        void launch(Context context);
    }

    /**
     * The Plugin stays null until a successful load returns "plugin_pdf"; a tap before that passes
     * null to the download screen.
     */
    class PDFPluginState implements PluginState {

        Plugin plugin;

        public void setPlugin(Plugin plugin) {
            this.plugin = plugin;
        }

        public Plugin getPlugin() {
            return plugin;
        }

        @Override
        public Drawable getIcon() {
            return getResources().getDrawable(R.drawable.set_icon_pdf);
        }

        @Override
        public String getDescription() {
            return getString(R.string.plugin_manager_pdf_desc);
        }

        /**
         * The entry starts as not installed and keeps that text until loadPlugins replaces it.
         */
        String status = getString(R.string.stat_string_noinstall);

        @Override
        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        @Override
        public void launch(Context context) {
            // The Context argument is ignored; the outer activity is always passed to
            // PlugDownloadActivity2, along with the fixed id "plugin_pdf".
            PlugDownloadActivity2.start(PluginManagerActivity.this, plugin, null, null, null, "plugin_pdf", true);
        }
    }

    /**
     * This class mirrors the PDF entry but uses a different icon, description and the id
     * "plugin_cmcc".
     */
    class CmccPluginState implements PluginState {

        Plugin plugin;

        public void setPlugin(Plugin plugin) {
            this.plugin = plugin;
        }

        public Plugin getPlugin() {
            return plugin;
        }

        @Override
        public Drawable getIcon() {
            return getResources().getDrawable(R.drawable.set_icon_he);
        }

        @Override
        public String getDescription() {
            return getString(R.string.plugin_manager_cmcc_desc);
        }

        String status = getString(R.string.stat_string_noinstall);

        @Override
        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        @Override
        public void launch(Context context) {
            // As with PDF, the stored Plugin may still be null when the row is tapped.
            PlugDownloadActivity2.start(PluginManagerActivity.this, plugin, null, null, null, "plugin_cmcc", true);
        }

    }

    /**
     * The rows come from pluginStates, so getCount and getItem stay in step with the item click
     * handler.
     */
    class PluginListAdapter extends BaseAdapter {

        private Context context;
        LayoutInflater inflater;

        public PluginListAdapter(Context c) {
            context = c;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return pluginStates.size();
        }

        @Override
        public Object getItem(int position) {
            return pluginStates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row layout is inflated only when no recycled view exists, and its holder is
            // cached in the view tag to avoid repeated findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.plugin_list_item_layout, parent, false);
                holder = new ViewHolder();
                holder.coverImage = (ImageView) convertView.findViewById(R.id.plugin_cover_img);
                holder.nameView = (TextView) convertView.findViewById(R.id.plugin_name);
                holder.installedView = (TextView) convertView.findViewById(R.id.plugin_installed);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Binding runs for fresh and recycled rows alike, so a reused row always shows the
            // current entry's icon and text.
            if (holder != null) {
                PluginState state = pluginStates.get(position);
                holder.coverImage.setBackgroundDrawable(state.getIcon());
                holder.nameView.setText(state.getDescription());
                holder.installedView.setText(state.getStatus());
            }
            return convertView;
        }

        class ViewHolder {
            private ImageView coverImage;
            private TextView nameView;
            private TextView installedView;
        }
    }
}
