/*
 * Shows a grid of center nodes loaded through DataRequestManager and submits the list back. The
 * reset flag chooses the flow. When true (the default), the screen has a title and intro buttons.
 * When false, the title bar is hidden, the next-step button is shown, and MainGridActivity opens
 * after submitting. Loading and submitting share one requestId, so the listener handles replies
 * only to the most recent request. onCreate starts the load; success binds and shows the grid, and
 * failure shows an error view that retries when tapped.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.netease.activity.util.ToastUtils;
import com.netease.framework.SkinManager;
import com.netease.pris.DataRequestManager;
import com.netease.pris.R;
import com.netease.pris.RequestListener;
import com.netease.pris.activity.adapter.ReadTasteAdapter;
import com.netease.pris.atom.data.CenterNode;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.stat.StatsReporter;
import com.netease.service.account.AccountManager;

import java.util.List;

public class PRISActivityReadTaste extends BaseFragmentActivity {
    Context context;
    View emptyView;
    TextView skipButton;
    private View contentView;
    boolean reset;
    private String pid;
    private RecyclerView recyclerView;
    private ViewStub stub;
    List<CenterNode> centerNodes;
    int requestId;
    private final RequestListener listener = new RequestListener() {
        @Override
        public void onCenterNodesLoaded(int id, List<CenterNode> value) {
            // Replies whose id is not the current requestId are dropped.
            if (id == PRISActivityReadTaste.this.requestId) {
                PRISActivityReadTaste.this.centerNodes = value;
                PRISActivityReadTaste.this.bindGrid();
                PRISActivityReadTaste.this.showContent();
            }
        }

        @Override
        public void onCenterNodesError(int id, int errorCode) {
            if (id == PRISActivityReadTaste.this.requestId) {
                PRISActivityReadTaste.this.showEmpty();
                // After a load failure the next-step button is hidden.
                if (PRISActivityReadTaste.this.skipButton != null) {
                    PRISActivityReadTaste.this.skipButton.setVisibility(8);
                }
            }
        }

        @Override
        public void onCenterNodesSubmitted(int id) {
            if (id == PRISActivityReadTaste.this.requestId) {
                // In the first-run flow (reset false), the main screen opens before this screen
                // finishes.
                if (!PRISActivityReadTaste.this.reset) {
                    MainGridActivity.start(PRISActivityReadTaste.this);
                }
                PRISActivityReadTaste.this.finish();
            }
        }

        @Override
        public void onCenterNodesSubmitError(int id, int errorCode) {
            if (id == PRISActivityReadTaste.this.requestId) {
                ToastUtils.showToastWithDuration(PRISActivityReadTaste.this.context, R.string.mission_submit_failed, 0);
                if (PRISActivityReadTaste.this.skipButton != null) {
                    // Undoes the hint text and disabled state set when the button was tapped, so
                    // the user can try again.
                    PRISActivityReadTaste.this.skipButton.setText(R.string.next_step);
                    PRISActivityReadTaste.this.skipButton.setClickable(true);
                }
            }
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.introduce /*2131689691*/:
                case R.id.btn_right /*2131689692*/:
                    // The intro view and the right button both open BrowserActivity with the same
                    // argument.
                    BrowserActivity.start(PRISActivityReadTaste.this, 52, null);
                    StatsReporter.trackEvent("interest_intro_click", "bookstore", null);
                    StatsReporter.trackPage("", new String[0]);
                    return;
                case R.id.btn_left /*2131690606*/:
                    if (PRISActivityReadTaste.this.skipButton != null) {
                        // Shows a hint and stops further taps until the submit reply either
                        // restores the button or closes the screen.
                        PRISActivityReadTaste.this.skipButton.setText(R.string.next_step_hint);
                        PRISActivityReadTaste.this.skipButton.setClickable(false);
                    }
                    PRISActivityReadTaste.this.submitTaste();
                    StatsReporter.trackEvent("lauch_interestfinish_click", "Navi", null);
                    return;
                case R.id.info_edit /*2131690607*/:
                    // A guest goes to login with request code 30. A signed-in user goes straight
                    // to profile editing, and nothing opens if no user info is stored.
                    if (AccountManager.getInstance().isGuest()) {
                        LoginCollectionActivity.start(PRISActivityReadTaste.this, 30, 1);
                    } else {
                        AppUserInfo account = AccountManager.getInstance().getAppUserInfo();
                        if (account != null) {
                            PRISAccountModify.start(PRISActivityReadTaste.this, account.getUserId(), null);
                        }
                    }
                    StatsReporter.trackEvent("interest_infor_click", "bookstore", null);
                    StatsReporter.trackPage("", new String[0]);
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Builds the intent with both extras; passing reset as false selects the first-run flow.
     */
    public static void start(Context context, boolean reset, String pid) {
        Intent intent = new Intent(context, PRISActivityReadTaste.class);
        intent.putExtra("reset", reset);
        intent.putExtra("extra_pid", pid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.context = this;
        // After recreation the saved values take precedence over the intent.
        if (savedInstanceState != null) {
            this.reset = savedInstanceState.getBoolean("reset");
            this.pid = savedInstanceState.getString("extra_pid");
        } else {
            Intent intent = getIntent();
            // If the extra is missing, reset defaults to true.
            this.reset = intent.getBooleanExtra("reset", true);
            this.pid = intent.getStringExtra("extra_pid");
        }
        if (this.reset) {
            super.onCreate(savedInstanceState);
            setTitle(R.string.select_attention_book);
        } else {
            // Feature 1 is Window.FEATURE_NO_TITLE. It has to be requested before any content is
            // set, which is why this branch calls it before super.onCreate.
            requestWindowFeature(1);
            setTitleBarEnabled(false);
            super.onCreate(savedInstanceState);
        }
        setBackEnabled(true);
        setContentView(R.layout.center_grid);
        this.recyclerView = (RecyclerView) findViewById(R.id.gridView);
        // The intro button and the intro view are wired only in the reset flow.
        if (this.reset) {
            Button introBtn = (Button) findViewById(R.id.btn_right);
            introBtn.setOnClickListener(this.clickListener);
            findViewById(R.id.introduce).setOnClickListener(this.clickListener);
            introBtn.setBackgroundDrawable(SkinManager.getInstance(this).getDrawable(R.drawable.redbutton));
            introBtn.setVisibility(0);
        }
        this.skipButton = (TextView) findViewById(R.id.btn_left);
        this.skipButton.setOnClickListener(this.clickListener);
        this.contentView = findViewById(R.id.loading);
        this.stub = (ViewStub) findViewById(R.id.loading_error);
        // emptyView stays null until the stub is first inflated, and this callback then stores the
        // inflated view.
        this.stub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                PRISActivityReadTaste.this.emptyView = inflated;
            }
        });
        // Registered before the load request so its reply cannot be missed.
        DataRequestManager.getInstance().addListener(this.listener);
        loadCenterNodes();
    }

    final void bindGrid() {
        boolean z;
        // The next-step button is visible only when reset is false.
        if (this.skipButton != null) {
            TextView textView = this.skipButton;
            if (this.reset) {
                z = false;
            } else {
                z = true;
            }
            textView.setVisibility(z ? 0 : 8);
        }
        final ReadTasteAdapter adapter = new ReadTasteAdapter(this.context, this.clickListener, this.centerNodes, this.reset);
        // Three spans in vertical orientation (1).
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, 1, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 2 fill the whole row of three; every other item takes one
                // cell.
                return adapter.getItemViewType(position) == 2 ? 3 : 1;
            }
        });
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(adapter);
        // Scroll to the node given by pid; the grid has a header row before the nodes
        if (!TextUtils.isEmpty(this.pid)) {
            // i stays -1 when no node id matches pid, and then nothing scrolls. A match at index 4
            // scrolls to adapter position 5.
            int i = -1;
            for (int i2 = 0; i2 < this.centerNodes.size(); i2++) {
                CenterNode node = this.centerNodes.get(i2);
                if (this.pid.equals(node.getId())) {
                    i = i2;
                    break;
                }
            }
            if (i != -1) {
                layoutManager.scrollToPosition(i + 1);
            }
        }
    }

    final void loadCenterNodes() {
        // Overwrites requestId, so a reply still pending for an earlier load or submit is ignored.
        this.requestId = DataRequestManager.getInstance().requestCenterNodes(this.reset);
    }

    final void submitTaste() {
        // Also replaces requestId, so the submit reply decides whether the screen finishes.
        this.requestId = DataRequestManager.getInstance().submitCenterNodes(this.reset, this.centerNodes);
    }

    @Override
    protected void onNavigateBack() {
        // Submits the current list before the default back navigation runs.
        submitTaste();
        StatsReporter.trackPage("", new String[0]);
        super.onNavigateBack();
    }

    private void setSkipVisible(boolean visible) {
        // Inflating the stub fires the listener set in onCreate, which assigns emptyView. The null
        // check keeps the stub from being inflated a second time.
        if (this.emptyView == null && this.stub != null) {
            this.stub.inflate();
        }
        if (this.emptyView != null && !visible) {
            this.emptyView.setVisibility(8);
            this.emptyView.setOnClickListener(null);
        }
        if (this.emptyView != null && visible) {
            this.emptyView.setVisibility(0);
            // Tapping the error view hides it and starts the load again.
            this.emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PRISActivityReadTaste.this.showContent();
                    PRISActivityReadTaste.this.loadCenterNodes();
                }
            });
        }
    }

    final void showEmpty() {
        // Hides the loading view and shows the error view, which inflates it on first use.
        this.contentView.setVisibility(8);
        setSkipVisible(true);
    }

    final void showError() {
        this.recyclerView.setVisibility(8);
        this.contentView.setVisibility(0);
        if (this.emptyView != null) {
            this.emptyView.setVisibility(8);
        }
    }

    final void showContent() {
        this.recyclerView.setVisibility(0);
        this.contentView.setVisibility(8);
        if (this.emptyView != null) {
            this.emptyView.setVisibility(8);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK. The list is submitted first. In the first-run flow the main
        // screen opens and this screen finishes at once, without waiting for the submit reply. The
        // key is then still passed on to the default handling.
        if (keyCode == 4) {
            submitTaste();
            if (!this.reset) {
                MainGridActivity.start(this);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the shared manager so that no reply reaches this finished screen.
        DataRequestManager.getInstance().removeListener(this.listener);
        this.clickListener = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("reset", this.reset);
        outState.putString("extra_pid", this.pid);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 1 with a signed-in user, profile editing opens and the nodes are loaded
        // again.
        if (requestCode == 1) {
            AppUserInfo account = AccountManager.getInstance().getAppUserInfo();
            if (account != null) {
                PRISAccountModify.start(this, account.getUserId(), null);
                loadCenterNodes();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
