/*
 * Full-screen, translucent screen that asks for a gender once and stores the choice in PrefConfig
 * as "1" or "2". It then opens MainGridActivity and closes itself. onCreate finishes at once when
 * a result is already stored. The overridden finish opens MainGridActivity without gender whenever
 * nothing is stored, so every exit through finish reaches the main screen. Each click stores its
 * value before startMainAndFinish runs, so finish then skips that no-gender path.
 */
package com.netease.library.ui.newuser;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.config.PrefConfig;
import com.netease.framework.ActivityEx;
import com.netease.pris.R;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.statistic.MAStatistic;

public class GenderSelectActivity extends ActivityEx implements View.OnClickListener{

    public static void start(Context context){
        Intent intent = new Intent(context, GenderSelectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setUseBaseLayout(false);
        overridePendingTransition(R.anim.welcome_fade_in_anim, R.anim.welcome_fade_out_anim);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gender_select);
        // A stored result means the choice was already made. finish() sees the non-empty value and
        // does not open the main screen a second time.
        if(!TextUtils.isEmpty(PrefConfig.getGenderSelectResult())){
            finish();
            return;
        }
        initViews();
    }

    private void initViews(){
        maleContainer = (LinearLayout)findViewById(R.id.ll_male_container);
        maleContainer.setOnClickListener(this);
        femaleContainer = (LinearLayout)findViewById(R.id.ll_female_container);
        femaleContainer.setOnClickListener(this);
        maleIcon = (ImageView)findViewById(R.id.iv_male);
        maleIcon.setEnabled(true);
        maleIcon.setSelected(false);
        femaleIcon = (ImageView)findViewById(R.id.iv_female);
        femaleIcon.setEnabled(true);
        femaleIcon.setSelected(false);
        jumpView = (TextView)findViewById(R.id.tv_jump);
        jumpView.setOnClickListener(this);
    }


    /**
     * These are bound only in initViews, so they stay null when onCreate returns early.
     */
    LinearLayout maleContainer;
    LinearLayout femaleContainer;
    ImageView maleIcon;
    ImageView femaleIcon;
    TextView jumpView;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_male_container:
                maleIcon.setSelected(true);
                // The value is stored before startMainAndFinish, so the finish() it calls finds a
                // non-empty result and skips startWithoutGender.
                PrefConfig.setGenderSelectResult("1");
                startMainAndFinish(true);
                MAStatistic.trackPoint("z-37");
                break;
            case R.id.ll_female_container:
                femaleIcon.setSelected(true);
                PrefConfig.setGenderSelectResult("2");
                startMainAndFinish(true);
                MAStatistic.trackPoint("z-38");
                break;
            case R.id.tv_jump:
                // skipping stores the same value as choosing male
                PrefConfig.setGenderSelectResult("1");
                startMainAndFinish(true);
                MAStatistic.trackPoint("z-55");
                break;
        }

    }

    /**
     * Every call here passes true, so each click path opens MainGridActivity with gender before
     * finishing. With false, only finish() would run.
     */
    private void startMainAndFinish(boolean withGender){
        if(withGender){
            MainGridActivity.startWithGender((Context) this);
        }
        finish();
    }

    @Override
    public void finish() {
        // If finish() is called while nothing is stored, MainGridActivity opens without gender
        // first, so leaving before a choice still lands on the main screen.
        if(TextUtils.isEmpty(PrefConfig.getGenderSelectResult())){
            MainGridActivity.startWithoutGender((Context) this);
        }
        super.finish();
        overridePendingTransition(R.anim.welcome_fade_in_anim, R.anim.welcome_fade_out_anim);
    }
}
