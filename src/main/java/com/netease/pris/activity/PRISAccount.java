/*
 * Shows a three-tab screen whose tabs are the account, reading-statistics and book-statistics
 * views, and fills them from replies to requests sent through the shared DataRequestManager. Each
 * tab's view is inflated into one container the first time it is selected, and after that it is
 * only shown or hidden. Selecting a tab also sends that tab's requests. Every request id is kept
 * in pendingRequests, and the listener acts on a reply only if it can remove that id, so replies
 * to requests sent by other screens are ignored. Task buttons are disabled when tapped, and
 * clearRequest enables them again when their task succeeds or fails.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.common.text.InfoFormatter;
import com.netease.activity.util.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.image.ImageManager;
import com.netease.pris.DataRequestManager;
import com.netease.pris.R;
import com.netease.pris.RequestListener;
import com.netease.pris.activity.view.MyRadioGroup;
import com.netease.pris.atom.userinfo.UserInfo;
import com.netease.pris.util.MessageHelper;
import com.netease.service.account.AccountManager;
import com.netease.service.data.ReadStatistics;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PRISAccount extends BaseActivity implements View.OnClickListener {
    /**
     * Bitmap returned by the activity started with request code 1. When it is set, showUserInfo
     * displays it instead of downloading the avatar from its URL.
     */
    Bitmap avatarBitmap;
    public static final String TAG = PRISAccount.class.getSimpleName();
    public static final Boolean DEBUG = Boolean.valueOf(true);

    private LinearLayout containerLayout;
    private MyRadioGroup modeGroup;
    private View firstModeView;
    private View secondModeView;
    private View thirdModeView;
    /**
     * Id of the checked tab. It is restored from saved state and is updated by the group's change
     * listener before switchMode runs.
     */
    int selectedId = R.id.radioAccount;
    private UserInfo userInfo;
    /**
     * Saved and restored with the instance state; an intent without the extra gives 1.
     */
    private int mode = 1;
    private String name = null;
    /**
     * Ids of requests this screen sent that have not been answered yet. Each reply removes its id,
     * so a reply is handled at most once.
     */
    ArrayList<Integer> pendingRequests = new ArrayList<Integer>();
    /**
     * Each of these holds the id of an in-flight task request, or -1 when there is none.
     * clearRequest matches a finished id against them to choose which button to enable.
     * requestFifthTask stores its id in fourthRequestId, and requestThirdTask stores its id in
     * fifthRequestId.
     */
    private int firstRequestId = -1;
    private int secondRequestId = -1;
    private int thirdRequestId = -1;
    private int fourthRequestId = -1;
    private int fifthRequestId = -1;
    RequestListener listener = new RequestListener() {
        @Override
        public void onStats(int id, Object result) {
            // Integer.valueOf makes this List.remove(Object), which removes the id value rather
            // than the element at that index. It returns false for ids this screen never sent, so
            // such replies are skipped.
            if (PRISAccount.this.pendingRequests.remove(Integer.valueOf(id))) {
                PRISAccount.this.showStats(result);
            }
        }

        @Override
        public void onTaskError(int id, int errorCode, String message) {
            if (PRISAccount.this.pendingRequests.remove(Integer.valueOf(id))) {
                // Closes the loading dialog opened by the task request and enables the matching
                // button again; no error text is shown.
                PRISAccount.this.dismissLoadingDialog();
                PRISAccount.this.clearRequest(id);
            }
        }

        @Override
        public void onTaskSuccess(int id, String message) {
            if (PRISAccount.this.pendingRequests.remove(Integer.valueOf(id))) {
                PRISAccount.this.dismissLoadingDialog();
                PRISAccount.this.clearRequest(id);
                // A server message is shown only when it is non-empty.
                if (message != null && message.length() > 0) {
                    MessageHelper.show(PRISAccount.this, message);
                }
            }
        }

        @Override
        public void onLevelInfoError(int id, int errorCode, String message) {
            if (PRISAccount.this.pendingRequests.remove(Integer.valueOf(id))) {
                // A failed level request only shows a no-network toast; the level columns keep
                // their previous text.
                ToastUtils.showToast(PRISAccount.this, R.string.net_error_no_network);
            }
        }

        @Override
        public void onLevelInfo(int id, JSONObject obj) {
            if (PRISAccount.this.pendingRequests.remove(Integer.valueOf(id))) {
                PRISAccount.this.showLevelInfo(obj);
            }
        }

        @Override
        public void onStatsError(int id, int errorCode, String message) {
            if (PRISAccount.this.pendingRequests.remove(Integer.valueOf(id))) {
                ToastUtils.showToast(PRISAccount.this, R.string.net_error_time_out);
                // A failed stats request also resets the reading-statistics lines to zeros.
                PRISAccount.this.showStats(null);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prisaccount);
        // The listener is registered before switchMode at the end of onCreate, so replies to the
        // first tab's requests are not missed.
        DataRequestManager.getInstance().addListener(this.listener);
        // After recreation the saved state takes precedence over the intent. A missing saved mode
        // reads as 0, while a missing intent extra gives 1.
        if (savedInstanceState != null) {
            this.selectedId = savedInstanceState.getInt("selected", R.id.radioAccount);
            this.name = savedInstanceState.getString("name");
            this.mode = savedInstanceState.getInt("mode");
        } else {
            this.name = getIntent().getStringExtra("name");
            this.mode = getIntent().getIntExtra("mode", 1);
        }
        setTitleBar(getString(R.string.account_class), getString(R.string.cancel_login), this);
        this.containerLayout = (LinearLayout) findViewById(R.id.group_container);
        this.modeGroup = (MyRadioGroup) findViewById(R.id.mode);
        this.modeGroup.check(this.selectedId);
        int height = getResources().getDimensionPixelSize(R.dimen.tab_height);
        int divider_height = getResources().getDimensionPixelSize(R.dimen.div_line);
        int divider_width = getResources().getDimensionPixelSize(R.dimen.tab_width);
        this.modeGroup.setIndicator(height, SkinManager.getInstance(this).getColor(R.color.font_gray_2));
        this.modeGroup.setDivider(divider_width, divider_height, SkinManager.getInstance(this).getColor(R.color.bg_gray_4));
        // The initial tab is set up by the explicit switchMode call at the end of onCreate; after
        // that, tab changes reach switchMode only through this listener.
        this.modeGroup.setCheckedChangeListener(new MyRadioGroup.CheckedChangeListener() {
            public void onCheckChanged(int oldSelectedId, int newSelectedId) {
                PRISAccount.this.selectedId = newSelectedId;
                PRISAccount.this.switchMode(PRISAccount.this.selectedId);
            }
        });
        ((RadioButton) findViewById(R.id.radioAccount)).setTextColor(SkinManager.getInstance(this).getColorStateList(R.color.white));
        ((RadioButton) findViewById(R.id.radioReadStat)).setTextColor(SkinManager.getInstance(this).getColorStateList(R.color.white));
        ((RadioButton) findViewById(R.id.radioBookStat)).setTextColor(SkinManager.getInstance(this).getColorStateList(R.color.white));
        switchMode(this.selectedId);
    }

    /**
     * The bitmap is stored before showUserInfo runs so that showUserInfo displays it instead of
     * starting a download. A null intent does nothing.
     */
    private void handleActivityResult(Intent data) {
        if (data != null) {
            this.avatarBitmap = (Bitmap) data.getParcelableExtra("data");
            showUserInfo((UserInfo) data.getParcelableExtra("extra_userinfo_value"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 0 is Activity.RESULT_CANCELED, so every other result code is handled. Only request code
        // 1 is acted on, and it is followed by a new subscription request.
        if (resultCode != 0) {
            switch (requestCode) {
                case 1:
                    handleActivityResult(data);
                    requestSubscription();
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected", this.selectedId);
        outState.putString("name", this.name);
        outState.putInt("mode", this.mode);
    }

    @Override
    protected void onDestroy() {
        // The listener is removed first so that no late reply reaches the fields cleared below.
        DataRequestManager.getInstance().removeListener(this.listener);
        if (this.pendingRequests != null) {
            this.pendingRequests.clear();
        }
        this.listener = null;
        if (this.containerLayout != null) {
            this.containerLayout.removeAllViews();
        }
        this.containerLayout = null;
        this.modeGroup = null;
        this.firstModeView = null;
        this.secondModeView = null;
        this.name = null;
        this.userInfo = null;
        this.avatarBitmap = null;
        super.onDestroy();
    }

    private void requestByName(String name) {
        // A null or empty name shows a toast and sends no request.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast((Context) this, R.string.login_no_name);
            return;
        }
        this.pendingRequests.add(Integer.valueOf(DataRequestManager.getInstance().requestByName(name)));
    }

    private void requestSubscription() {
        // Unlike the task requests, this shows no loading dialog and keeps no per-button id; the
        // id is only added to pendingRequests.
        int id = DataRequestManager.getInstance().requestSubscription();
        this.pendingRequests.add(Integer.valueOf(id));
    }

    private void requestTaskStatus() {
        int id = DataRequestManager.getInstance().requestTaskStatus();
        this.pendingRequests.add(Integer.valueOf(id));
    }

    private void requestFirstTask() {
        // Sends task type 1. The dialog stays open until onTaskSuccess or onTaskError closes it,
        // and firstRequestId lets clearRequest enable btnBook again.
        int id = DataRequestManager.getInstance().requestTask(1, null);
        showLoadingDialog(getText(R.string.loading_mis).toString());
        this.pendingRequests.add(Integer.valueOf(id));
        this.firstRequestId = id;
    }

    private void requestSecondTask() {
        // Sends task type 2. secondRequestId lets clearRequest enable btnMag again.
        int id = DataRequestManager.getInstance().requestTask(2, null);
        showLoadingDialog(getText(R.string.loading_mis).toString());
        this.pendingRequests.add(Integer.valueOf(id));
        this.secondRequestId = id;
    }

    private void requestFifthTask() {
        // Sends task type 5. Its id goes into fourthRequestId, which clearRequest maps to
        // btnMyAction.
        int id = DataRequestManager.getInstance().requestTask(5, null);
        showLoadingDialog(getText(R.string.loading_mis).toString());
        this.pendingRequests.add(Integer.valueOf(id));
        this.fourthRequestId = id;
    }

    private void requestThirdTask() {
        // Sends task type 3. Its id goes into fifthRequestId, which clearRequest maps to btnKeep.
        int id = DataRequestManager.getInstance().requestTask(3, null);
        showLoadingDialog(getText(R.string.loading_mis).toString());
        this.pendingRequests.add(Integer.valueOf(id));
        this.fifthRequestId = id;
    }

    private void switchMode(int selectedId) {
        // -1 is MATCH_PARENT for both width and height, so the visible tab fills the container.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        switch (selectedId) {
            case R.id.radioAccount:
                // Each tab view is inflated and added only once. Later selections only change
                // visibility (0 is visible, 8 is gone), so the view keeps whatever it already
                // shows.
                if (this.firstModeView == null) {
                    this.firstModeView = getLayoutInflater().inflate(R.layout.prisaccount_firstmode, null, false);
                    this.firstModeView.findViewById(R.id.btnRegister).setOnClickListener(this);
                    this.containerLayout.addView(this.firstModeView, params);
                }
                this.firstModeView.setVisibility(0);
                if (this.secondModeView != null) {
                    this.secondModeView.setVisibility(8);
                }
                if (this.thirdModeView != null) {
                    this.thirdModeView.setVisibility(8);
                    break;
                }
                break;
            case R.id.radioReadStat:
                if (this.secondModeView == null) {
                    this.secondModeView = getLayoutInflater().inflate(R.layout.prisaccount_secondmode, null, false);
                    this.secondModeView.findViewById(R.id.btnBook).setOnClickListener(this);
                    this.secondModeView.findViewById(R.id.btnMag).setOnClickListener(this);
                    this.secondModeView.findViewById(R.id.btnMy).setOnClickListener(this);
                    // Fills zero counts before any stats arrive. showStats works here because
                    // secondModeView has already been assigned.
                    showStats(null);
                    this.containerLayout.addView(this.secondModeView, params);
                }
                this.secondModeView.setVisibility(0);
                if (this.firstModeView != null) {
                    this.firstModeView.setVisibility(8);
                }
                if (this.thirdModeView != null) {
                    this.thirdModeView.setVisibility(8);
                    break;
                }
                break;
            case R.id.radioBookStat:
                if (this.thirdModeView == null) {
                    this.thirdModeView = getLayoutInflater().inflate(R.layout.prisaccount_thirdmode, null, false);
                    this.thirdModeView.findViewById(R.id.btnKeep).setOnClickListener(this);
                    this.containerLayout.addView(this.thirdModeView, params);
                }
                this.thirdModeView.setVisibility(0);
                if (this.firstModeView != null) {
                    this.firstModeView.setVisibility(8);
                }
                if (this.secondModeView != null) {
                    this.secondModeView.setVisibility(8);
                    break;
                }
                break;
        }
        // Runs on every selection, so returning to a tab sends its requests again.
        requestForMode(selectedId);
    }

    /**
     * The book-statistics tab sends nothing here.
     */
    private void requestForMode(int selectedId) {
        switch (selectedId) {
            case R.id.radioAccount:
                // requestByName skips its call when the name is empty, but the subscription
                // request is sent in either case.
                requestByName(this.name);
                requestSubscription();
                return;
            case R.id.radioReadStat:
                requestTaskStatus();
                return;
            default:
                return;
        }
    }

    private void onPlaceholderClick() {
    }

    private void logout() {
        // Signs out, opens the settings screen, and then closes this screen.
        AccountManager.getInstance().logout();
        PRISActivitySetting.open((Context) this);
        finish();
    }

    private void showUserInfo(UserInfo user) {
        // A null user leaves both the views and the cached userInfo unchanged.
        if (user != null) {
            this.userInfo = user;
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.accountLayout);
            ImageView icon = (ImageView) layout.findViewById(R.id.login_icon);
            TextView account = (TextView) layout.findViewById(R.id.login_account);
            TextView programmer = (TextView) layout.findViewById(R.id.login_programmer);
            TextView tag = (TextView) layout.findViewById(R.id.login_tag);
            TextView desc = (TextView) layout.findViewById(R.id.description);
            // When the user has no avatar, the icon keeps whatever it currently shows.
            if (user.hasAvatar()) {
                String iconUrl = user.getAvatarUrl();
                // With no returned bitmap, the default avatar appears at once. ImageLoadListener
                // replaces it when the download, sized to the avatar dimensions, completes.
                if (this.avatarBitmap == null) {
                    int iconWidth = getResources().getDimensionPixelSize(R.dimen.userinfo_avatar_width);
                    int iconHeight = getResources().getDimensionPixelSize(R.dimen.userinfo_avatar_height);
                    icon.setImageResource(SkinManager.getInstance(this).mapResourceId(R.drawable.default_avatar));
                    StringBuilder processedUrl = new StringBuilder();
                    ImageManager.getInstance().loadImage(processedUrl, 1, iconUrl, new ImageLoadListener(processedUrl, icon), iconWidth, iconHeight, 1);
                } else {
                    icon.setImageBitmap(this.avatarBitmap);
                }
            }
            String name = user.getNickname();
            if (!TextUtils.isEmpty(name)) {
                account.setText(name);
            } else {
                account.setText("");
            }
            // Profession, tags and description are written only when present; otherwise their
            // views keep their earlier content.
            if (user.hasProfession()) {
                programmer.setVisibility(0);
                programmer.setText(InfoFormatter.format(this, user.getProfession()));
            }
            if (user.hasTags()) {
                if (user.getTags() != null) {
                    StringBuilder builder = new StringBuilder();
                    String[] tagray = user.getTags();
                    // Every tag is followed by a space, so {"a", "b"} becomes "a b " with a
                    // trailing space.
                    for (String append : tagray) {
                        builder.append(append);
                        builder.append(" ");
                    }
                    tag.setText(builder.toString());
                } else {
                    tag.setText(null);
                }
            }
            if (user.hasDescription()) {
                desc.setText(user.getDescription());
            }
        }
    }

    private void showLevelInfo(JSONObject obj) {
        // Fills three label/value columns (level, points, points left to the next level) from
        // info.common, but only when resCode is 0.
        LinearLayout container = (LinearLayout) findViewById(R.id.level_info);
        LinearLayout columns = (LinearLayout) container.findViewById(R.id.column1);
        LinearLayout columns2 = (LinearLayout) container.findViewById(R.id.column2);
        LinearLayout columns3 = (LinearLayout) container.findViewById(R.id.column3);
        TextView item1First = (TextView) columns.findViewById(R.id.first);
        TextView item1Second = (TextView) columns.findViewById(R.id.second);
        TextView item2First = (TextView) columns2.findViewById(R.id.first);
        TextView item2Second = (TextView) columns2.findViewById(R.id.second);
        TextView item3First = (TextView) columns3.findViewById(R.id.first);
        TextView item3Second = (TextView) columns3.findViewById(R.id.second);
        try {
            if (obj.getInt("resCode") == 0) {
                JSONObject jinfo = obj.getJSONObject("info").getJSONObject("common");
                item1First.setText(getString(R.string.level));
                item1Second.setText(jinfo.getString("level"));
                item2First.setText(getString(R.string.points));
                item2Second.setText(jinfo.getString("points"));
                item3First.setText(getString(R.string.nextLevelPoints));
                item3Second.setText(jinfo.getString("nextLevelPointsLeft"));
            }
        } catch (JSONException e) {
            // If a key is missing, filling stops at that field; columns already set before it keep
            // their new text.
            e.printStackTrace();
        }
    }

    private void showStats(Object object) {
        // Does nothing until the reading-statistics tab has been inflated.
        if (this.secondModeView != null) {
            TextView read = (TextView) this.secondModeView.findViewById(R.id.readinfo);
            TextView sub = (TextView) this.secondModeView.findViewById(R.id.subscriptinfo);
            TextView ranking = (TextView) this.secondModeView.findViewById(R.id.rankinginfo);
            // A null value, or any object that is not a ReadStatistics (such as the null passed
            // after a stats error), shows zeros on every line.
            if (object == null || !(object instanceof ReadStatistics)) {
                read.setText(Html.fromHtml(getString(R.string.read_stat_format, new Object[]{Integer.valueOf(0), Integer.valueOf(0)})));
                sub.setText(Html.fromHtml(getString(R.string.sub_stat_format, new Object[]{Integer.valueOf(0)})));
                ranking.setText(Html.fromHtml(getString(R.string.read_rank_format, new Object[]{Integer.valueOf(0)})));
                return;
            }
            ReadStatistics stats = (ReadStatistics) object;
            // The read time fills the first placeholder of read_stat_format.
            int percent = stats.getReadTime();
            read.setText(Html.fromHtml(getString(R.string.read_stat_format, new Object[]{Integer.valueOf(percent), String.format("", new Object[]{Float.valueOf(((float) percent) / 100.0f)})})));
            sub.setText(Html.fromHtml(getString(R.string.sub_stat_format, new Object[]{Integer.valueOf(stats.getSubscribeCount())})));
            ranking.setText(Html.fromHtml(getString(R.string.read_rank_format, new Object[]{Integer.valueOf(stats.getRanking())})));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnKeep:
                requestThirdTask();
                // The button stays disabled until clearRequest enables it when the task succeeds
                // or fails, so the task is not sent twice.
                this.thirdModeView.findViewById(R.id.btnKeep).setEnabled(false);
                return;
            case R.id.btnRegister:
                onPlaceholderClick();
                return;
            case R.id.btnBook:
                requestFirstTask();
                this.secondModeView.findViewById(R.id.btnBook).setEnabled(false);
                return;
            case R.id.btnMag:
                requestSecondTask();
                this.secondModeView.findViewById(R.id.btnMag).setEnabled(false);
                return;
            case R.id.btnMy:
                requestFifthTask();
                // This disables btnMyAction, which is the view clearRequest enables again for
                // fourthRequestId.
                this.secondModeView.findViewById(R.id.btnMyAction).setEnabled(false);
                return;
            case R.id.logout:
                logout();
                return;
            default:
                return;
        }
    }

    // Re-enables the button whose task request has finished
    private void clearRequest(int id) {
        // A matched field is reset to -1. The null checks on the views cover a tab that was never
        // inflated.
        if (id == this.firstRequestId) {
            this.firstRequestId = -1;
            if (this.secondModeView != null) {
                this.secondModeView.findViewById(R.id.btnBook).setEnabled(true);
            }
        } else if (id == this.secondRequestId) {
            this.secondRequestId = -1;
            if (this.secondModeView != null) {
                this.secondModeView.findViewById(R.id.btnMag).setEnabled(true);
            }
        } else if (id == this.fifthRequestId) {
            this.fifthRequestId = -1;
            if (this.thirdModeView != null) {
                this.thirdModeView.findViewById(R.id.btnKeep).setEnabled(true);
            }
        } else if (id == this.fourthRequestId) {
            this.fourthRequestId = -1;
            if (this.secondModeView != null) {
                this.secondModeView.findViewById(R.id.btnMyAction).setEnabled(true);
            }
        }
    }

    /**
     * Shows the loaded avatar in its view.
     */
    static class ImageLoadListener extends ImageManager.IBitmapCbCancelable {
        /**
         * The same StringBuilder that was passed to ImageManager.loadImage; it is emptied once the
         * load callback runs.
         */
        private final StringBuilder key;
        private final ImageView icon;

        ImageLoadListener(StringBuilder key, ImageView icon) {
            this.key = key;
            this.icon = icon;
        }

        @Override
        public void onBitmapLoaded(String key, Bitmap bitmap) {
            // A null bitmap leaves the default avatar in place; the key builder is emptied in both
            // cases.
            if (bitmap != null) {
                icon.setImageBitmap(bitmap);
            }
            this.key.setLength(0);
        }
    }
}
