/*
 * Shows a new-user reward popup built from a push message and claims the reward on confirm. A
 * logged-out user is first sent to login with request code 110, and onActivityResult repeats the
 * claim when login returns RESULT_OK. A successful claim swaps the offer panel for a result panel;
 * a failed one shows a toast and closes. Each claim request is kept in pendingRequests for
 * onDestroy to cancel, and the back key is swallowed so the popup closes only through its buttons.
 */
package com.netease.library.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.netease.activity.util.ToastUtils;
import com.netease.framework.ActivityEx;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.model.NewUserReward;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.model.ResponseError;
import com.netease.pris.R;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.statistic.MAStatistic;
import com.netease.service.pris.PRISService;
import com.netease.activity.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class NewUserRewardDialogActivity extends ActivityEx implements View.OnClickListener {

    private Context context;
    private View mainView;
    private View resultView;
    private TextView contentText;
    private TextView resultText;
    private Button confirmButton;
    private Button goStoreButton;
    private View closeButton;
    private View closeResultButton;
    private UIPushMessage message;
    /**
     * Filled by requestReward; onDestroy cancels every entry and clears the list.
     */
    private List<GetBaseRequest> pendingRequests = new ArrayList<>();

    public static void start(Context context, UIPushMessage message){
        Intent intent = new Intent(context, NewUserRewardDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("extra_message",message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBar(true);
        // Saved state takes priority over the intent. Both use the extra_message key, which
        // onSaveInstanceState also writes.
        if(savedInstanceState != null){
            message = savedInstanceState.getParcelable("extra_message");
        }else {
            Intent intent = getIntent();
            if(intent != null){
                message = intent.getParcelableExtra("extra_message");
            }
        }
        context = this;
        setUseBaseLayout(false);
        setContentView(R.layout.layout_new_user_reward_dialog);
        initViews();
    }

    private void initViews() {
        mainView = findViewById(R.id.rl_main);
        resultView = findViewById(R.id.rl_result);
        contentText = (TextView) findViewById(R.id.tv_content);
        resultText = (TextView) findViewById(R.id.tv_result);
        confirmButton = (Button) findViewById(R.id.bt_confirm);
        confirmButton.setOnClickListener(this);
        goStoreButton = (Button) findViewById(R.id.bt_go_store);
        goStoreButton.setOnClickListener(this);
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        closeResultButton = findViewById(R.id.iv_close_result);
        closeResultButton.setOnClickListener(this);
        // Without a message the layout's own texts stay. The confirm label is replaced only by a
        // non-empty popup confirm text.
        if(message != null){
            contentText.setText(message.getPopupSummary());
            if(!TextUtils.isEmpty(message.getPopupConfirmText())){
                confirmButton.setText(message.getPopupConfirmText());
            }
        }
        View layoutRoot = findViewById(R.id.layout_root);
        // Fades the whole popup in from fully transparent to opaque over 300 ms.
        Animation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(300L);
        layoutRoot.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_confirm:
                MAStatistic.trackPoint("z-26", new String[0]);
                // Confirm is disabled before the request so that repeated taps cannot start a
                // second claim. It is never re-enabled, because success hides the offer panel and
                // failure finishes the activity.
                if(!PRISService.getInstance().isLoggedIn()){
                    LoginCollectionActivity.startForResult(this,-1, 110);
                }else {
                    confirmButton.setEnabled(false);
                    requestReward();
                }
                break;
            case R.id.bt_go_store:
                MAStatistic.trackPoint("z-28", new String[0]);
                // Opens MainGridActivity on tab 1001 and closes the popup.
                MainGridActivity.startWithTab(context, 1001);
                finish();
                break;
            case R.id.iv_close:
                MAStatistic.trackPoint("z-27", new String[0]);
                finish();
                break;
            case R.id.iv_close_result:
                MAStatistic.trackPoint("z-29", new String[0]);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a GET request carrying the message pid, converts the response data into NewUserReward
     * and enqueues it. The request is then recorded for cancellation in onDestroy.
     */
    private void requestReward() {
        GetBaseRequest getBaseRequest = new PrisRequestGet<NewUserReward>()
                .withHongbao(message.getPid())
                .setConverter(new BaseConverter<ResponseEntity, NewUserReward>() {
                    @Override
                    public NewUserReward convert(ResponseEntity responseEntity) {
                        return new NewUserReward(responseEntity.getData());
                    }
                })
                .enqueue(new BaseCallBack<NewUserReward>() {
                    @Override
                    public void onSuccess(NewUserReward data) {
                        // The result text combines the popup summary with the reward time
                        // formatted by TimeUtil.
                        resultText.setText(context.getString(R.string.new_user_reward_result, message.getPopupSummary(), TimeUtil.formatDateMinute(data.getTime())));
                        // Hides the offer panel and its close button, and shows the result panel
                        // with its own close button.
                        closeButton.setVisibility(View.GONE);
                        mainView.setVisibility(View.GONE);
                        resultView.setVisibility(View.VISIBLE);
                        closeResultButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(ResponseError error) {
                        // Error code 688 gets its own toast and every other error gets the general
                        // failure toast; either way the popup closes.
                        if(error.code == 688){
                            ToastUtils.showToast(context, R.string.new_user_reward_fail_688);
                        }else {
                            ToastUtils.showToast(context, R.string.new_user_reward_fail);
                        }
                        finish();
                    }
                });
        if(pendingRequests != null){
            pendingRequests.add(getBaseRequest);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("extra_message", message);
        super.onSaveInstanceState(outState);
    }

    /**
     * Back is consumed and does nothing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Removes the exit animation, matching the no-animation flag used at launch.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(pendingRequests != null){
            for (GetBaseRequest request : pendingRequests) {
                request.cancel();
            }
            pendingRequests.clear();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the login started with code 110 claims the reward; a
        // cancelled login leaves the popup unchanged.
        if(requestCode == 110
                && resultCode == Activity.RESULT_OK){
            confirmButton.setEnabled(false);
            requestReward();
        }
    }
}
