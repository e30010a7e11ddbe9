/*
 * Shows the app's version and a row of linked apps loaded through TaskManager. onCreate sends the
 * apps request and keeps its id in appList. AboutDataListener accepts only an answer whose id it
 * can remove from that list, and builds one view per app tagged with its link. Clicks go to
 * onClick, which opens the link with an ACTION_VIEW intent. onDestroy unregisters and releases the
 * observer and empties the row.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.framework.ActivityEx;
import com.netease.framework.device.DeviceUtils;
import com.netease.pris.AccountObserver;
import com.netease.pris.R;
import com.netease.pris.TaskManager;
import com.netease.pris.util.VersionUtils;
import com.netease.pris.atom.AppItem;

import java.util.ArrayList;
import java.util.List;

public class PRISAboutActivity extends ActivityEx implements View.OnClickListener {

    private TextView versionText;
    LinearLayout appsLayout;
    List appList;
    int uiMode;

    private View createAppView(AppItem app) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.app_item_layout, null, false);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        text.setText(app.getName());
        // the tag holds the link opened by onClick
        view.setTag(app.getUrl());
        return view;
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, PRISAboutActivity.class);
        context.startActivity(intent);
    }

    /**
     * Views without a tag are ignored. A failure to start the viewer, such as no app able to
     * handle the link, is caught and logged.
     */
    @Override
    public void onClick(View v) {
        String url = null;
        if (v != null && v.getTag() != null) {
            url = (String) v.getTag();
        }

        if (url != null) {
            try {
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private AccountObserver dataListener = new AboutDataListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pris_about_layout);

        initTitleBar();
        versionText = (TextView) findViewById(R.id.version_info);
        appsLayout = (LinearLayout) findViewById(R.id.apps);
        String version = VersionUtils.getVersionName(this);
        String str = getString(R.string.about_activity_version_format, version);
        versionText.setText(str);
        uiMode = DeviceUtils.getUiMode();
        appList = new ArrayList();
        TaskManager.getInstance().addObserver(dataListener);
        // The observer is registered first, and the id is stored so onApps can match its answer.
        int id = TaskManager.getInstance().requestApps();
        appList.add(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TaskManager.getInstance().removeObserver(dataListener);
        if (dataListener != null) {
            dataListener.release();
            dataListener = null;
        }
        if (appsLayout != null) {
            appsLayout.removeAllViews();
            // With appsLayout null, any apps answer still delivered is dropped by the check in
            // onApps.
            appsLayout = null;
        }
    }

    /**
     * The apps answer (matched by its request id) fills the apps row, each entry opening its link.
     */
    static class AboutDataListener extends AccountObserver {
        private final PRISAboutActivity activity;

        AboutDataListener(PRISAboutActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onApps(int taskId, List<AppItem> apps) {
            // Integer.valueOf makes this List.remove(Object), which removes the id by value. With
            // a plain int it would remove by index instead, so id 3 would remove the fourth
            // element. A false result means the answer was not requested here.
            if (!activity.appList.remove(Integer.valueOf(taskId)) || apps == null
                    || activity.appsLayout == null) {
                return;
            }
            for (AppItem app : apps) {
                View view = activity.createAppView(app);
                view.setOnClickListener(activity);
                activity.appsLayout.addView(view);
            }
        }
    }
}
