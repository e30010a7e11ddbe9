/*
 * Runs a preference screen for offline downloads: a switch for mobile-network downloads, an
 * auto-download switch with a daily time, and one check box per subscribed source plus a
 * select-all box. onCreate builds the screen and loads the sources on an AsyncTask worker into two
 * in-memory lists, then draws a box for each source on the main thread. onPreferenceChange
 * dispatches by key. Source toggles are written through ManagerTmpSubscribe and copied into
 * subscribes, while the auto-download switch and the time picker schedule or cancel downloads,
 * save the time to default SharedPreferences and enable or disable BootReceiver. Static getters
 * let other code read the saved time, the auto-download flag and the allowed network type.
 */
package com.netease.pris.activity;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.netease.activity.util.TimeUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.framework.PreferenceActivityEx;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.view.NeteasePreference;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.VersionUtils;
import com.netease.pris.util.Util;
import com.netease.service.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

public class OfflineDownloadMgrActivity extends PreferenceActivityEx implements TimePickerDialog.OnTimeSetListener,
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * One loaded source: id matches the key of its check box, and offline says whether it is
     * selected for offline download; the copy in subscribes is changed in place as boxes are
     * toggled.
     */
    private class SourceItem {
        private String id;

        private boolean offline;

        private String title;

        public SourceItem(String title, String id, boolean offline) {
            this.title = title;
            this.id = id;
            this.offline = offline;
        }
    }

    /**
     * A source whose offline state differs from the loaded one, holding its id and the new state.
     */
    public class SourceChange {

        private String sourceId;

        private boolean enable;

        public SourceChange(String sourceId, boolean enable) {
            this.sourceId = sourceId;
            this.enable = enable;
        }
    }

    /**
     * subscribes follows the user's toggles, while originalSubscribes keeps the state as loaded so
     * collectChanges can compare the two. loadSubscribes fills both off the main thread, and
     * onDestroy nulls both once that load has finished.
     */
    private ArrayList<SourceItem> subscribes = new ArrayList<SourceItem>(2);

    /**
     * Holds SourceItem objects separate from those in subscribes, so in-place toggles never reach
     * it.
     */
    private ArrayList<SourceItem> originalSubscribes = new ArrayList<SourceItem>(2);

    private PreferenceGroup sourceListGroup;

    private CheckBoxPreference selectAllPreference;

    /**
     * Row that opens the time picker; it is disabled while an auto-download schedule is being
     * applied and re-enabled by a DownloadManager listener.
     */
    private NeteasePreference timesPreference;
    
    private CheckBoxPreference autoDownloadPreference;

    /**
     * Non-null only between showProgressDialog and dismissProgressDialog.
     */
    private ProgressDialog progressDialog = null;

    private AsyncTask<Void, Void, Void> loadTask;

    /**
     * 7:30 is the fallback time when getSavedHour and getSavedMinute both return -1, meaning
     * nothing has been saved yet.
     */
    private int hour = 7;

    private int minute = 30;

    /**
     * Kept so onDestroy can dismiss a picker that is still showing.
     */
    private TimePickerDialog timePickerDialog;

    /**
     * Created with the activity on the main thread, so runnables posted to it run on that thread.
     */
    private Handler handler = new Handler();

    public static void start(Context context) {
        Intent intent = new Intent(context, OfflineDownloadMgrActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before the content is set, so it comes ahead of
        // super.onCreate and addPreferencesFromResource; any exception here is printed and setup
        // carries on.
        try {
            this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.offline_download_manager_setting);

            // Set custom layout
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.setting_title_layout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ListView listView = getListView();
        applyStatusBar(true);

        // Removes the padding of the list's parent around the list.
        if (listView.getParent() != null) {
            ((View) listView.getParent()).setPadding(0, 0, 0, 0);
        }

        listView.setSelector(R.color.translucent);
        listView.setDividerHeight(0);
        int listViewBgColor = SkinManager.getInstance(this).getColor(R.color.support_night_background_default);
        listView.setBackgroundColor(listViewBgColor);
        initViews();

        // Reading the subscriptions happens off the main thread, and onPostExecute then builds the
        // source boxes on the main thread, so they appear only once the load completes.
        Util.cancelTask(loadTask, true);
        loadTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... unUsed) {
                loadSubscribes();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                refreshSourceList();
            }

        };
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        // While the load task is still running, its worker may still be adding to both lists, so
        // they are compared and cleared only when the task is absent or finished.
        boolean loaded = loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED;
        if (loaded) {
            collectChanges();
        }
        if (loaded && subscribes != null) {
            subscribes.clear();
            subscribes = null;
        }
        if (loaded && originalSubscribes != null) {
            originalSubscribes.clear();
            originalSubscribes = null;
        }

        if (sourceListGroup != null) {
            sourceListGroup.removeAll();
            sourceListGroup = null;
        }
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
            timePickerDialog = null;
        }
        Util.cancelTask(loadTask, true);
        super.onDestroy();
    }

    /**
     * Walks the loaded items and, through isChanged, makes a SourceChange for each one whose
     * offline flag now differs; the recorded state is the negation of the loaded one, for example
     * an item loaded as true and now false yields enable false.
     */
    private void collectChanges() {
        ArrayList<SourceChange> changes = new ArrayList<SourceChange>(2);
        for (SourceItem originalItem : originalSubscribes) {
            if (isChanged(originalItem, subscribes)) {
                // Same source but state changed
                changes.add(new SourceChange(originalItem.id, !originalItem.offline));
            }
        }
    }

    /**
     * Looks up source by id in the given list; returns false when either argument is null or no
     * item has that id, so only sources present in both lists count.
     */
    private boolean isChanged(SourceItem source, ArrayList<SourceItem> subscribes) {
        if (source == null || subscribes == null) {
            return false;
        }
        for (SourceItem curItem : subscribes) {
            if (source.id.equals(curItem.id)) {
                return source.offline != curItem.offline;
            }
        }
        return false;
    }

    private void refreshSourceList() {
        // Rebuilds the group from scratch: removeAll also drops the select-all box, so it is added
        // back first, at index 0, which is why selectAllSources has to skip it by key.
        sourceListGroup.removeAll();
        sourceListGroup.addPreference(selectAllPreference);
        boolean allSelected = true;
        for (SourceItem item : subscribes) {
            CheckBoxPreference pref = new CheckBoxPreference(this);
            pref.setLayoutResource(R.layout.preference_checked_layout);
            pref.setWidgetLayoutResource(R.layout.preference_widget_layout_custom_check_box);
            pref.setTitle(item.title);
            // Not persisted here; onPreferenceChange stores the state through ManagerTmpSubscribe
            // instead.
            pref.setPersistent(false);
            // allSelected stays true only if every item is offline, e.g. states true, false, true
            // give false.
            allSelected = allSelected && item.offline;
            boolean recover = item.offline;
            pref.setKey(item.id);
            pref.setOnPreferenceChangeListener(this);
            pref.setChecked(item.offline);
            sourceListGroup.addPreference(pref);
        }
        // With no sources the loop leaves allSelected true, so it is forced to false to keep
        // select-all unchecked on an empty list.
        if (subscribes.size() == 0) {
            allSelected = false;
        }
        selectAllPreference.setChecked(allSelected);
    }

    /**
     * Runs on the AsyncTask worker. When loadSimpleSubscribes returns null, both lists stay empty
     * and refreshSourceList shows only the unchecked select-all box. Each source is added as two
     * separate SourceItem objects, so later toggles on subscribes leave originalSubscribes as
     * loaded.
     */
    private void loadSubscribes() {
        subscribes.clear();
        String uid = AccountManager.getInstance().getUserId();
        List<Subscribe> origin = ManagerTmpSubscribe.loadSimpleSubscribes(this, uid);
        if (origin == null) {
            return;
        }
        for (Subscribe sub : origin) {
            String title = sub.getTitle();
            String id = sub.getId();
            boolean offline = sub.isOffline();
            subscribes.add(new SourceItem(title, id, offline));
            originalSubscribes.add(new SourceItem(title, id, offline));
        }
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.titlebar_left_btn);
        title.setText(R.string.setting_offline_manager_title);
        final View back = findViewById(R.id.titlebar_left_icon);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });
        // The mobile-network switch only records statistics in onPreferenceChange; returning true
        // there lets the preference keep its value, which getNetworkType reads under the same key.
        findPreference("system_setting_allow_or_not_mobile_network_offline_download")
                .setOnPreferenceChangeListener(this);
        selectAllPreference = (CheckBoxPreference) findPreference("offline_donwload_mgr_setting_select_all_source");
        selectAllPreference.setOnPreferenceChangeListener(this);
        sourceListGroup = (PreferenceGroup) findPreference("offline_donwload_mgr_setting_source_list");
        timesPreference = (NeteasePreference) findPreference("auto_offlinedownload_times_setting");
        timesPreference.setOnPreferenceClickListener(this);
        autoDownloadPreference = (CheckBoxPreference) findPreference("allow_auto_offlinedownload_key");
        autoDownloadPreference.setOnPreferenceChangeListener(this);
        // saveTime always writes hour and minute together, so both are normally either -1 or
        // saved; if either one is saved, both fields are overwritten.
        int savedHour = getSavedHour(this);
        int savedMinute = getSavedMinute(this);
        if (savedHour != -1 || savedMinute != -1) {
            hour = savedHour;
            minute = savedMinute;
        }
        timesPreference.setDesc(TimeUtil.formatTime(hour, minute));
    }

    /**
     * Disables the time row, then saves hour and minute, schedules the download and enables
     * BootReceiver. Both callers register a DownloadManager listener before calling, and that
     * listener is what turns the row back on.
     */
    private void enableAutoDownload() {
        timesPreference.setEnabled(false);
        saveTime();
        PRISServiceOfflineDownload.scheduleAutoDownload(this);
        setBootReceiverEnabled(true);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Dispatches on the preference key. The three fixed keys return true so the framework
        // applies the new value; any other key is a source box, which falls through to the final
        // return false.
        String key = preference.getKey();
        if (key.equals("system_setting_allow_or_not_mobile_network_offline_download")) {
            if ((Boolean) newValue) {
                PrisStatistic.trackEvent(getLogName(), 643);
            } else {
                PrisStatistic.trackEvent(getLogName(), 644);
            }
            return true;
        } else if (key.equals("allow_auto_offlinedownload_key")) {
            // auto download needs at least one selected source
            if ((Boolean) newValue && !hasAnySourceSelected()) {
                int[] p = new int[2];
                getListView().getLocationInWindow(p);
                // The toast is offset by 164 dp converted to pixels for the current display
                // density, e.g. 492 px at a density of 3.
                float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 164,
                        getResources().getDisplayMetrics());
                ToastUtils.showToastWithDuration(this, R.string.select_at_least_one_subscribe_to_auto_download, (int) margin);
                // Returning false refuses the change, so the switch stays off.
                return false;
            }
            final boolean checked = (Boolean) newValue;
            // One-shot listener: it removes itself after the first onFinished, and re-enables the
            // time row only when the switch was turned on.
            DownloadManager.getInstance().addListener(new DownloadManager.DownloadListener() {
                @Override
                public void onFinished(boolean isSuccess) {
                    if (checked) {
                        timesPreference.setEnabled(true);
                    }
                    DownloadManager.getInstance().removeListener(this);
                }
            });
            if (checked) {
                enableAutoDownload();
            } else {
                // Turning the switch off cancels the schedule but leaves the saved time in place.
                PRISServiceOfflineDownload.cancelScheduledDownload(this);
                // stop scheduling boot receiver
                setBootReceiverEnabled(false);
            }
            return true;
        } else if (key.equals("offline_donwload_mgr_setting_select_all_source")) {
            // The work runs on the main thread through handler 300 ms later, after the progress
            // dialog is shown; the select-all box itself is applied by returning true.
            showProgressDialog();
            final boolean checked = (Boolean) newValue;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (checked) {
                        PrisStatistic.trackEvent(getLogName(), 649);
                    } else {
                        PrisStatistic.trackEvent(getLogName(), 650);
                    }
                    selectAllSources(checked);
                }
            }, 300);
            return true;
        } else {
            String sourceId = preference.getKey();
            boolean checked = (Boolean) newValue;
            CheckBoxPreference pref = (CheckBoxPreference) preference;
            // The box is updated by hand and ManagerTmpSubscribe stores the value. The method then
            // returns false, so the framework does not apply the value itself.
            pref.setChecked(checked);
            ManagerTmpSubscribe.setOffline(this, sourceId, checked);
            String title = pref.getTitle().toString();
            if (checked) {
                PrisStatistic.trackEvent(getLogName(), 651, title);
            } else {
                PrisStatistic.trackEvent(getLogName(), 652, title);
            }
            // Copies the new state into subscribes so hasAnySourceSelected and allSourcesSelected
            // see it. Clearing one source always unchecks select-all, while checking one rechecks
            // it only when every source is now offline, e.g. checking the last of three unchecked
            // boxes.
            setSourceChecked(sourceId, checked);
            if (!checked) {
                selectAllPreference.setChecked(false);
            } else {
                boolean allSelected = allSourcesSelected();
                selectAllPreference.setChecked(allSelected);
            }
        }
        return false;
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        // Stores the picked time in the fields that saveTime and the next picker use. The listener
        // below re-enables the row without condition, and enableAutoDownload then saves the time
        // and reschedules.
        this.hour = hour;
        this.minute = minute;
        timesPreference.setDesc(TimeUtil.formatTime(this.hour, this.minute));
        DownloadManager.getInstance().addListener(new DownloadManager.DownloadListener() {

            @Override
            public void onFinished(boolean isSuccess) {
                timesPreference.setEnabled(true);
                DownloadManager.getInstance().removeListener(this);
            }
        });
        enableAutoDownload();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only the time row reacts; returning false leaves the click unhandled, so default
        // handling still runs.
        if (preference.getKey().equals("auto_offlinedownload_times_setting")) {
            if (VersionUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                timePickerDialog = new TimePickerDialog(this, this, hour, minute, true) {
                    // skip the dialog's own onStop handling
                    @Override
                    protected void onStop() {
                    };
                };
            } else {
                timePickerDialog = new TimePickerDialog(this, this, hour, minute, true);
            }
            timePickerDialog.show();
        }
        return false;
    }

    /**
     * Toggles the enabled state of the BootReceiver component; DONT_KILL_APP keeps the app's
     * process alive when the state changes.
     */
    private void setBootReceiverEnabled(boolean enable) {
        ComponentName cn = new ComponentName(OfflineDownloadMgrActivity.this, BootReceiver.class);
        PackageManager pm = getApplicationContext().getPackageManager();
        if (enable) {
            pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } else {
            pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns false for a null list but true for an empty one, because the loop never finds an
     * unselected item.
     */
    private boolean allSourcesSelected() {
        if (subscribes == null) {
            return false;
        }
        for (SourceItem item : subscribes) {
            if (!item.offline) {
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as one item is offline; false for a null or empty list, which is what blocks
     * turning on auto download with no sources.
     */
    private boolean hasAnySourceSelected() {
        if (subscribes == null) {
            return false;
        }
        for (SourceItem item : subscribes) {
            if (item.offline) {
                return true;
            }
        }
        return false;
    }

    /**
     * Updates only the first item with a matching id; an unknown id changes nothing.
     */
    private void setSourceChecked(String sourceId, boolean offline) {
        if (subscribes == null) {
            return;
        }
        for (SourceItem item : subscribes) {
            if (item.id.equals(sourceId)) {
                item.offline = offline;
                break;
            }
        }
    }

    private void setAllSourcesChecked(boolean offline) {
        if (subscribes == null) {
            return;
        }
        for (SourceItem item : subscribes) {
            item.offline = offline;
        }
    }

    /**
     * Runs on the main thread from the delayed runnable. Setting boxes by code does not call
     * onPreferenceChange, so each source's state is written through ManagerTmpSubscribe in a
     * separate loop and then copied into subscribes. Progress is the index in the group, and since
     * select-all sits at index 0, 3 sources give a maximum of 4 and a final progress of 3.
     */
    private void selectAllSources(boolean checked) {
        Preference pref = null;
        String checkBoxKey = null;
        for (int i = 0; i < sourceListGroup.getPreferenceCount(); i++) {
            pref = sourceListGroup.getPreference(i);
            checkBoxKey = pref.getKey();
            if (checkBoxKey.equals("offline_donwload_mgr_setting_select_all_source")) {
                // Skip "Select all sources"
                continue;
            }
            ((CheckBoxPreference) pref).setChecked(checked);
            if (progressDialog != null) {
                progressDialog.setProgress(i);
            }
        }
        for (SourceItem item : subscribes) {
            ManagerTmpSubscribe.setOffline(this, item.id, checked);
        }
        setAllSourcesChecked(checked);
        dismissProgressDialog();
    }

    private void showProgressDialog() {
        progressDialog = ProgressDialog.show(this, null, getText(R.string.please_hold_on), true,
                true);
        progressDialog.setIndeterminate(false);
        // The maximum is the group's preference count, which includes the select-all box.
        progressDialog.setMax(sourceListGroup.getPreferenceCount());
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * commit writes synchronously, so getSavedHour and getSavedMinute see the new time as soon as
     * this returns.
     */
    private void saveTime() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("hour_key", hour);
        editor.putInt("minute_key", minute);
        editor.commit();
    }

    /**
     * -1 means no time has been saved.
     */
    public static int getSavedHour(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("hour_key", -1);
    }

    public static int getSavedMinute(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("minute_key", -1);
    }
    
    /**
     * Reads the value that the auto-download switch stores under its key; false until it has been
     * turned on.
     */
    public static boolean isAutoDownloadAllowed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "allow_auto_offlinedownload_key", false);
    }

    /**
     * Allowing mobile networks maps to EAny, otherwise EWIFI; an unset value defaults to false, so
     * the result is Wi-Fi only.
     */
    public static PRISActivitySetting.NetworkType getNetworkType(Context context) {
        boolean allowOnMobileNetwork = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("system_setting_allow_or_not_mobile_network_offline_download", false);
        if (allowOnMobileNetwork) {
            return PRISActivitySetting.NetworkType.EAny;
        } else {
            return PRISActivitySetting.NetworkType.EWIFI;
        }
    }
}
