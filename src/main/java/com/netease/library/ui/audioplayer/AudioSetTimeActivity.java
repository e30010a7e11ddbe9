/*
 * A slide-up sheet over a blurred cover, started for a result, where the user picks one of six
 * time options. The AudioSource arrives in an intent extra and is kept through recreation in the
 * saved state; its cover, from a local path or a network URL, replaces a blurred default
 * background once loaded. Picking an option logs a statistic, posts a SetTimeEvent with the
 * option's index and closes without setting a result, which Android reports as RESULT_CANCELED.
 * Tapping close or the background sets RESULT_CANCELED explicitly.
 */
package com.netease.library.ui.audioplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.library.net.model.AudioSource;
import com.netease.library.ui.audioplayer.adapter.AudioSetTimeAdapter;
import com.netease.library.ui.audioplayer.event.SetTimeEvent;
import com.netease.library.ui.base.BaseActivity;
import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.library.util.BlurUtil;
import com.netease.pris.R;
import com.netease.pris.statistic.MAStatistic;
import com.netease.util.ImageUtilNew;

import de.greenrobot.event.EventBus;

import imageloader.core.loader.LoadCompleteCallback;

import java.util.ArrayList;
import java.util.List;

public class AudioSetTimeActivity extends BaseActivity implements View.OnClickListener {
    private AudioSetTimeAdapter adapter;
    private Context context;
    private View settimeLayout, closeButton, backgroundLayout;
    private ImageView backgroundImage;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /** 音频播放列表相关数据 */
    private AudioSource source;

    /**
     * Opens with no animation and passes the source under "extra_audiosource", the key that
     * onCreate and onSaveInstanceState also use.
     */
    public static void start(Activity activity, AudioSource source, int requestCode) {
        Intent intent = new Intent(activity, AudioSetTimeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("extra_audiosource", source);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_audio_settime);
        // After recreation the saved copy is used in place of the intent extra.
        if (savedInstanceState != null) {
            source = (AudioSource) savedInstanceState.getSerializable("extra_audiosource");
        } else {
            source = (AudioSource) getIntent().getSerializableExtra("extra_audiosource");
        }
        // Runs before the sheet views are looked up; it needs only the background image view.
        loadBackground();
        settimeLayout = findViewById(R.id.audio_settime_layout);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.base_slide_in_up);
        if (anim != null) {
            settimeLayout.setAnimation(anim);
            settimeLayout.animate().start();
        }
        closeButton = findViewById(R.id.audio_settime_layout_close);
        closeButton.setOnClickListener(this);
        backgroundLayout = findViewById(R.id.audio_layout_background);
        backgroundLayout.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.audio_settime_recyclerView);
        // Vertical scrolling is turned off, so the option list stays fixed inside the sheet.
        layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        setupList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on every resume, not once in onCreate, so the transparent full-screen layout is
        // set again whenever the activity returns.
        applyImmersiveWindow();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("extra_audiosource", source);
    }

    private void loadBackground() {
        backgroundImage = (ImageView) findViewById(R.id.audio_settime_layout_background);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lock_screen_bg_default_desktop);
        bitmap = BlurUtil.scaledBlur(bitmap, 20, 10);
        backgroundImage.setImageBitmap(bitmap);
        if (source != null && !TextUtils.isEmpty(source.getCover())) {
            String coverUrl = source.getCover();
            if (!URLUtil.isNetworkUrl(coverUrl)) {
                coverUrl = "file://" + coverUrl;
            }
            ImageUtilNew.loadImage(this, coverUrl, new LoadCompleteCallback() {
                @Override
                public void onLoadComplete(Object data) {
                    applyBlur((Bitmap) data);
                }

                public void applyBlur(Bitmap bitmap) {
                    bitmap = BlurUtil.scaledBlur(bitmap, 20, 10);
                    backgroundImage.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(Exception e) {
                }
            });
        }
    }

    /**
     * From KitKat up to Lollipop the status bar is made translucent; from Lollipop on the window
     * draws it and sets it fully transparent. On every version the layout reaches under the system
     * bars in sticky immersive mode.
     */
    private void applyImmersiveWindow() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // Before setting color, FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag should be set.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // setStatusBarColor works on Lollipop or above.
                window.setStatusBarColor(0x00000000);
            }
        }
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Every close, whether by a click or by picking an option, skips the exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The close button and a tap outside the sheet both cancel; other views are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.audio_settime_layout_close:
            case R.id.audio_layout_background:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Six fixed entries in order. The tapped entry's index is what SetTimeEvent carries, so the
     * order here decides which option each index stands for.
     */
    public void setupList() {
        List<String> datas = new ArrayList<>();
        datas.add(this.getString(R.string.audio_player_settime0));
        datas.add(this.getString(R.string.audio_player_settime1));
        datas.add(this.getString(R.string.audio_player_settime2));
        datas.add(this.getString(R.string.audio_player_settime3));
        datas.add(this.getString(R.string.audio_player_settime4));
        datas.add(this.getString(R.string.audio_player_settime5));
        // The adapter is created only once, but the click listener is set again on each call.
        if (adapter == null) {
            adapter = new AudioSetTimeAdapter(datas);
            recyclerView.setAdapter(adapter);
        }
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int which) {
                SetTimeEvent event = new SetTimeEvent();
                event.setTimeIndex(which);
                // Each index from 0 to 5 logs its own statistics point; any other index logs
                // nothing but still posts the event.
                switch (which) {
                    case 0:
                        MAStatistic.trackPoint("j2-15", new String[0]);
                        break;
                    case 1:
                        MAStatistic.trackPoint("j2-16", new String[0]);
                        break;
                    case 2:
                        MAStatistic.trackPoint("j2-17", new String[0]);
                        break;
                    case 3:
                        MAStatistic.trackPoint("j2-18", new String[0]);
                        break;
                    case 4:
                        MAStatistic.trackPoint("j2-19", new String[0]);
                        break;
                    case 5:
                        MAStatistic.trackPoint("j2-20", new String[0]);
                        break;
                    default:
                }
                // Posted before the activity closes.
                EventBus.getDefault().post(event);
                finish();
            }
        });
    }

}
