package com.netease.social.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.netease.framework.ActivityEx;
import com.netease.pris.R;
import com.netease.pris.social.SocialService;

/**
 * Edits the remark name shown for another user. Saving sends it with SocialService.sendRemark,
 * which also sets the local alias, and closes the page.
 */
public class ModifyRemarkNameActivity extends ActivityEx {

    private static final String EXTRA_USER_ID = "extra_user_id";
    private static final String EXTRA_REMARK_NAME = "extra_remark_name";

    private String userId;
    private EditText remarkEdit;

    public static void launch(Context context, String userId, String remarkName) {
        Intent intent = new Intent(context, ModifyRemarkNameActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_REMARK_NAME, remarkName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_modify_remark_name);
        setTitle(R.string.social_modify_remark_title);

        userId = getIntent().getStringExtra(EXTRA_USER_ID);
        remarkEdit = (EditText) findViewById(R.id.editText_remark);
        String remarkName = getIntent().getStringExtra(EXTRA_REMARK_NAME);
        if (remarkName != null) {
            remarkEdit.setText(remarkName);
            remarkEdit.setSelection(remarkName.length());
        }

        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialService.sendRemark(userId, remarkEdit.getText().toString().trim());
                finish();
            }
        });
    }
}
