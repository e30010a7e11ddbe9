/*
 * Lets the user pick male or female; on apply the choice is stored with PrefConfig.setGender (1
 * for male, 0 for female), RecommendActivity is started and this screen finishes, while with no
 * choice a toast is shown and the screen stays open.
 */
package com.netease.pris.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.netease.activity.util.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.config.PrefConfig;
import com.netease.pris.R;

public class GenderSettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.base_header).setVisibility(View.GONE);
        setContentView(R.layout.activity_gender_setting);
        
        genderGroup = (RadioGroup) findViewById(R.id.male_or_female);
        saveButton = (Button) findViewById(R.id.apply);
        saveButton.setOnClickListener(this);
    }

    private RadioGroup genderGroup;
    private Button saveButton;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.apply) {
            saveGender();
        }
    }

    private void saveGender() {
        int selectId = genderGroup.getCheckedRadioButtonId();

        // getCheckedRadioButtonId returns -1 when nothing is checked, which falls through to the
        // toast branch.
        if (selectId==R.id.male || selectId==R.id.female) {
            boolean isMale = (R.id.male == selectId) ? true : false;
            PrefConfig.setGender(isMale ? 1 : 0);
        }else{
            ToastUtils.showToast(this, R.string.gender_invalid);
            return;
        }

        RecommendActivity.start(this,false);
        finish();
    }

}
