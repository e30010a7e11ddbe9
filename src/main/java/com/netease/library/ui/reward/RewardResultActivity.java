/*
 * Shows the outcome of a reward from a RewardResult passed as a parcelable: the reader's fan
 * score, and either progress toward the next level or, with no next level, a ranking. The result
 * is read from saved state or the intent and bound once in onCreate; a missing result closes the
 * screen. A tap on the root or the back key closes it without an exit animation.
 */
package com.netease.library.ui.reward;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.netease.framework.ActivityEx;
import com.netease.library.net.model.RewardLevel;
import com.netease.library.net.model.RewardResult;
import com.netease.pris.R;
import com.netease.pris.util.CommonUtil;

public class RewardResultActivity extends ActivityEx implements View.OnClickListener {
    private RewardResult result;
    private View levelUpgradeLayout;
    private View levelTopLayout;
    private TextView upgradeText;
    private TextView currentLevelName;
    private TextView nextLevelName;
    private TextView rankText;
    private TextView fansValueText;
    private TextView nextLevelValue;
    private TextView currentLevelValue;
    private SeekBar levelSeekBar;
    private Context context;

    public static void start(Context context, RewardResult result) {
        Intent intent = new Intent(context, RewardResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("extra_reward_result", result);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        // Set before super.onCreate so the setting is in place when the base onCreate runs.
        setUseBaseLayout(false);
        super.onCreate(savedInstance);
        applyDefaultStatusBar();
        // Saved state is read first so a recreated screen shows the same result;
        // onSaveInstanceState writes it back under the same key.
        if (savedInstance != null) {
            result = (RewardResult) savedInstance.getParcelable("extra_reward_result");
        } else {
            result = (RewardResult) getIntent().getParcelableExtra(
                    "extra_reward_result");
        }
        context = this;
        setContentView(R.layout.activity_layout_reward_result);
        initViews();
        bindResult(result);
    }

    private void initViews() {
        findViewById(R.id.layout_root).setOnClickListener(this);
        levelUpgradeLayout = findViewById(R.id.layout_level_upgrade);
        levelTopLayout = findViewById(R.id.layout_level_top);
        upgradeText = findViewById(R.id.tv_upgrade);
        currentLevelValue = findViewById(R.id.tv_level_value_current);
        nextLevelValue = findViewById(R.id.tv_level_value_next);
        currentLevelName = findViewById(R.id.tv_level_name_current);
        nextLevelName = findViewById(R.id.tv_level_name_next);
        rankText = findViewById(R.id.tv_rank);
        fansValueText = findViewById(R.id.tv_fans_value);
        levelSeekBar = findViewById(R.id.pb_level);
        // The seek bar only displays progress and ignores touches
        levelSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void bindResult(RewardResult result) {
        // With no result there is nothing to show, so the screen closes at once.
        if (result == null) {
            finish();
            return;
        }
        int fansScore = result.getFansScore();
        // Larger scores get smaller text and more top padding: 12345678 exceeds 9999999 and gets
        // 18 sp with 42 dp, 123456 gets 22 sp with 40 dp, and 99999 or less keeps the layout's own
        // size.
        if (fansScore > 9999999) {
            fansValueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            fansValueText.setPadding(0, CommonUtil.dipToPx(context, 42.0F), 0, 0);
        } else if (fansScore > 99999) {
            fansValueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            fansValueText.setPadding(0, CommonUtil.dipToPx(context, 40.0F), 0, 0);
        }
        fansValueText.setText(String.valueOf(fansScore));
        RewardLevel next = result.getNext();
        RewardLevel current = result.getCurrent();
        if (current != null) {
            upgradeText.setText(getString(R.string.reward_page_reward_upgrade, current.getName()));
        }
        // A null next level shows the top-level layout with the ranking in place of the upgrade
        // layout.
        levelUpgradeLayout.setVisibility(next == null ? View.GONE : View.VISIBLE);
        levelTopLayout.setVisibility(next == null ? View.VISIBLE : View.GONE);
        if (next == null) {
            rankText.setText(getString(R.string.reward_page_reward_rank,
                    String.valueOf(result.getRanking())));
        } else {
            // When current is null its value and name views keep what the layout sets.
            if (current != null) {
                currentLevelValue.setText(String.valueOf(current.getValue()));
                currentLevelName.setText(current.getName());
            }
            // The fraction is scaled by 100 and truncated, so 0.456 gives progress 45.
            levelSeekBar.setProgress((int) (result.getPercent() * 100.0));
            nextLevelValue.setText(String.valueOf(next.getValue()));
            nextLevelName.setText(next.getName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_root:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("extra_reward_result", result);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes through finish so the exit animation is suppressed the same way as for a
        // tap.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero resources cancel the exit animation, matching the no-animation flag set in start.
        overridePendingTransition(0, 0);
    }
}
