/*
 * Lets the user move hobbies between an available list and a selected list and save the result. On
 * creation it registers a data listener, wires the title action button to commit, shows a loading
 * state and requests both lists. The loaded lists are copied into two linked lists that a new
 * adapter shares. Each adapter change moves one entry between them, updates chosenHobbies and sets
 * changed. Leaving with changes first passes through finish, which can show a save dialog. A
 * matching commit result closes the screen or, on failure, allows saving to be offered again.
 */
package com.netease.pris.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.activity.util.ToastUtils;
import com.netease.pris.ArticleManager;
import com.netease.pris.DataListener;
import com.netease.pris.R;
import com.netease.pris.activity.adapter.HobbyAdapter;
import com.netease.pris.activity.adapter.HobbyAdapterHost;
import com.netease.pris.activity.dialog.ConfirmDialog;
import com.netease.pris.fragments.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class UserHobbyActivity extends BaseFragmentActivity {

    private ListView listView;

    /**
     * Shared by reference with HobbyAdapter, so edits here are what the list shows after refresh.
     */
    private LinkedList<String> availableHobbies = new LinkedList<String>();

    private LinkedList<String> selectedHobbies = new LinkedList<String>();

    private HobbyAdapter hobbyAdapter;

    /**
     * Hobbies selected during this session. Entries are added on select and removed on deselect,
     * and the set is sent as a list on commit.
     */
    private HashSet<String> chosenHobbies = new HashSet<String>();

    /**
     * Id of the latest commit. Commit callbacks with any other id are ignored.
     */
    private int requestId = -1;

    /**
     * Set on any move and never cleared. It makes finish ask before leaving.
     */
    private boolean changed;

    /**
     * True while a commit runs or the save dialog is open. finish uses it to avoid a second dialog
     * and to return RESULT_OK.
     */
    private boolean saving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBackVisible(true);

        ArticleManager.getInstance().addListener(dataListener);
        setTitle(R.string.user_hobby);
        setContentView(R.layout.user_hobby_layout);
        TextView actionView = (TextView) findViewById(R.id.title_action_button);
        int padding = getResources().getDimensionPixelSize(R.dimen.title_button_padding);
        actionView.setPadding(padding, 0, padding, 0);
        actionView.setText(R.string.save_button);
        actionView.setVisibility(View.VISIBLE);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.title_action_button) {
                    saving = true;
                    showLoadingMessage(getString(R.string.user_hobby_commit));
                    // Sends the current available list and a list copy of the set. The order of
                    // that copy follows HashSet iteration and is not fixed.
                    requestId = ArticleManager.getInstance().commitHobbies(availableHobbies,
                            new ArrayList<String>(chosenHobbies));
                }
            }
        });
        listView = (ListView) findViewById(R.id.listView);

        showLoading();

        // The reply comes through onHobbiesLoaded or onHobbiesLoadFailed. Neither checks the id.
        ArticleManager.getInstance().requestHobbies();
    }

    private DataListener dataListener = new DataListener() {
        @Override
        public void onHobbiesLoaded(int id, List<String> availableHobbies, List<String> selectedHobbies) {
            applyHobbies(availableHobbies, selectedHobbies);
            hideLoading();
        }

        @Override
        public void onHobbiesLoadFailed(int resourceId, int errorCode, String message) {
            ToastUtils.showToast(UserHobbyActivity.this, R.string.II_pull_data_fail);
            hideLoading();
        }

        @Override
        public void onHobbiesCommitted(int resourceId) {
            // saving stays true, so the finish call below skips the dialog and reports RESULT_OK.
            if (resourceId == requestId) {
                dismissLoadingDialog();
                ToastUtils.showToast(getApplicationContext(), R.string.user_hobby_commit_success);
                finish();
            }
        }

        @Override
        public void onHobbiesCommitFailed(int resourceId, int errorCode, String reason) {
            if (resourceId == requestId) {
                // Clearing saving lets a later back press offer the dialog again, since changed is
                // still true.
                saving = false;
                dismissLoadingDialog();
                ToastUtils.showToast(getApplicationContext(), R.string.user_hobby_commit_fail);
            }
        }
    };

    /**
     * Refills both lists in place and builds a new adapter over them. If both inputs are null
     * nothing changes and no adapter is set. One null input leaves that side empty.
     */
    private void applyHobbies(List<String> leftHobbies, List<String> hobbies) {

        if (leftHobbies == null && hobbies == null) {
            return;
        }
        if (availableHobbies != null) {
            availableHobbies.clear();
        }
        if (selectedHobbies != null) {
            selectedHobbies.clear();
        }

        if (leftHobbies != null) {
            availableHobbies.addAll(leftHobbies);
        }
        if (hobbies != null) {
            selectedHobbies.addAll(hobbies);
        }

        hobbyAdapter = new HobbyAdapter(this, availableHobbies, selectedHobbies);
        hobbyAdapter.setOnChangeListener(new HobbyAdapterHost.ChangeListener() {
            @Override
            public void onChanged(int pos, Boolean selected) {
                // pos indexes the list the item leaves: availableHobbies when selecting,
                // selectedHobbies when deselecting. Example: selecting pos 2 moves the third
                // available hobby to the end of selectedHobbies.
                if (selected) {
                    String removeHobby = availableHobbies.remove(pos);
                    chosenHobbies.add(removeHobby);
                    selectedHobbies.add(removeHobby);
                } else {
                    String removeHobby = selectedHobbies.remove(pos);
                    chosenHobbies.remove(removeHobby);
                    availableHobbies.add(removeHobby);
                }
                changed = true;
                hobbyAdapter.refresh();
            }
        });
        listView.setAdapter(hobbyAdapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is nulled after removal, so a repeated call skips it.
        if (dataListener != null) {
            ArticleManager.getInstance().removeListener(dataListener);
            dataListener = null;
        }
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (availableHobbies != null) {
            availableHobbies.clear();
            availableHobbies = null;
        }
        if (selectedHobbies != null) {
            selectedHobbies.clear();
            selectedHobbies = null;
        }
    }

    /**
     * With changes and no commit running, the dialog is shown instead of closing, and saving is
     * set so the next call closes. Whenever saving is set, the result is RESULT_OK with an empty
     * intent. That includes leaving through back-without-save, because its finish call still sees
     * saving as true.
     */
    @Override
    public void finish() {
        if (changed && !saving) {
            saving = true;
            showSaveDialog();
        } else {
            if (saving) {
                setResult(RESULT_OK, new Intent());
            }
            super.finish();
        }
    }

    /**
     * Positive starts the same commit as the action button, and negative leaves through finish.
     * Any other code leaves saving true with no commit, so the next finish closes at once.
     */
    private void showSaveDialog() {
        ConfirmDialog.show(this, -1, R.string.dialog_goback_message, R.string.save_and_back,
                R.string.save_button, R.string.back_without_save,
                new ConfirmDialog.ActionCallback() {

                    @Override
                    public void onAction(int code, int value, boolean alwayes) {
                        if (code == DialogInterface.BUTTON_POSITIVE) {
                            saving = true;
                            showLoadingMessage(getString(R.string.user_hobby_commit));
                            requestId = ArticleManager.getInstance().commitHobbies(availableHobbies,
                                    new ArrayList<String>(chosenHobbies));
                        } else if (code == DialogInterface.BUTTON_NEGATIVE) {
                            finish();
                        }
                    }
                });
    }
}
