/*
 * Hosts a reward page fragment for one book id in a plain fragment container, opening and closing
 * without window animation. Callers start it for a result through start, and the book id survives
 * recreation through the saved state bundle.
 */
package com.netease.library.ui.reward;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.netease.library.ui.reward.fragment.RewardPageFragment;
import com.netease.pris.R;
import com.netease.pris.fragments.BaseFragmentActivity;

public class BookRewardActivity extends BaseFragmentActivity {
    private String bookId;

    public static void start(Activity activity, String bookId, int requestCode) {
        Intent intent = new Intent(activity, BookRewardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("extra_book_id", bookId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the setting is already in place when the base class's
        // onCreate runs.
        setUseBaseLayout(false);
        super.onCreate(savedInstanceState);
        setStatusBarColor();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        setContentView(R.layout.activity_fragment_container);
        // Saved state wins over the intent, so a recreated activity keeps the id it was started
        // with.
        bookId = savedInstanceState != null ?
                savedInstanceState.getString("extra_book_id")
                : getIntent().getStringExtra("extra_book_id");
        // Runs on every onCreate, so after recreation any restored fragment in the container is
        // replaced by a fresh one for the same id.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                RewardPageFragment.newInstance(bookId)).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("extra_book_id", bookId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero resources cancel the exit animation, matching the no-animation flag set in start.
        overridePendingTransition(0, 0);
    }
}
