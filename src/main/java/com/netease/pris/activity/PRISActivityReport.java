/*
 * Runs a feedback screen where the user types a message and a contact address, then sends them
 * with the header button through PRISAPI. A shared callback reports the result: it shows a toast,
 * dismisses the progress dialog, and on success clears the stored draft keys and closes the
 * screen. If the screen closes without a successful send, onDestroy writes the typed content and
 * e-mail to PrefConfig, and initViews reads keys with the same names to prefill the fields.
 * Logged-out users can tap a hint to log in. A successful login either hides that hint or, when
 * the screen was opened with a user, hands the text to TalkActivity.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.netease.config.PrefConfig;
import com.netease.framework.ActivityEx;
import com.netease.framework.SkinManager;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.protocol.PRISFbResultInfo;
import com.netease.pris.protocol.PRISProtocolAPI;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.util.AndroidUtil;
import com.netease.service.pris.FeedBackTransaction;
import com.netease.service.pris.PRISService;
import com.netease.social.activity.TalkActivity;

@Route(path = "/app/PRISActivityReport")
public class PRISActivityReport
  extends ActivityEx
  implements TextWatcher, View.OnClickListener
{
  static final String TAG = PRISActivityReport.class.getSimpleName();
  /**
   * onFeedbackLoaded and onFeedbackSubmitted handle a result the same way, while onTextSelected
   * and onTextQuoted always count as a failure. Setting feedbackSent before finishing stops
   * onDestroy from writing the draft back after the keys are cleared here.
   */
  PRISCallback callback = new PRISCallback()
  {
    @Override
    public void onFeedbackLoaded(int transactionId, PRISFbResultInfo resultInfo)
    {
      if ((resultInfo != null) && (resultInfo.isSuccess()))
      {
        PRISActivityReport.this.feedbackSent = true;
        Toast.makeText(PRISActivityReport.this, R.string.feedback_sent_successfully_text, Toast.LENGTH_SHORT).show();
        PRISActivityReport.this.finish();
        PrefConfig.putString("last_feed_back_content", null);
        PrefConfig.putString("last_feed_back_email", null);
      }
      else
      {
        Toast.makeText(PRISActivityReport.this, R.string.feedback_sent_failture_text, Toast.LENGTH_SHORT).show();
      }
      // The dialog is dismissed on both outcomes and then nulled, so onDestroy does not dismiss it
      // a second time.
      if (PRISActivityReport.this.progressDialog != null)
      {
        PRISActivityReport.this.progressDialog.dismiss();
        PRISActivityReport.this.progressDialog = null;
      }
    }
    
    @Override
    public void onTextSelected(int transactionId, int errorCode, String errorMessage)
    {
      if (PRISActivityReport.this.progressDialog != null)
      {
        PRISActivityReport.this.progressDialog.dismiss();
        PRISActivityReport.this.progressDialog = null;
      }
      Toast.makeText(PRISActivityReport.this, R.string.feedback_sent_failture_text, Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void onFeedbackSubmitted(int transactionId, PRISFbResultInfo resultInfo)
    {
      if ((resultInfo != null) && (resultInfo.isSuccess()))
      {
        PRISActivityReport.this.feedbackSent = true;
        Toast.makeText(PRISActivityReport.this, R.string.feedback_sent_successfully_text, Toast.LENGTH_SHORT).show();
        PRISActivityReport.this.finish();
        PrefConfig.putString("last_feed_back_content", null);
        PrefConfig.putString("last_feed_back_email", null);
      }
      else
      {
        Toast.makeText(PRISActivityReport.this, R.string.feedback_sent_failture_text, Toast.LENGTH_SHORT).show();
      }
      if (PRISActivityReport.this.progressDialog != null)
      {
        PRISActivityReport.this.progressDialog.dismiss();
        PRISActivityReport.this.progressDialog = null;
      }
    }
    
    @Override
    public void onTextQuoted(int transactionId, int errorCode, String errorMessage)
    {
      if (PRISActivityReport.this.progressDialog != null)
      {
        PRISActivityReport.this.progressDialog.dismiss();
        PRISActivityReport.this.progressDialog = null;
      }
      Toast.makeText(PRISActivityReport.this, R.string.feedback_sent_failture_text, Toast.LENGTH_SHORT).show();
    }
  };
  private TextView anonymousHint;
  private EditText contentInput;
  private EditText emailInput;
  private boolean feedbackSent;
  private String from;
  private ProgressDialog progressDialog;
  private TextView sendView;
  private String talkTag;
  private AppUserInfo userInfo;
  
  /**
   * Android requires FLAG_ACTIVITY_NEW_TASK when starting from a non-Activity context. The from
   * text is later appended to the content and selects submitTripleRequest instead of the flag
   * variant.
   */
  public static void startWithContent(Context context, String content, String from)
  {
    Intent intent = new Intent(context, PRISActivityReport.class);
    intent.putExtra("content", content);
    intent.putExtra("from", from);
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }
  
  /**
   * The user info and talkTag are read only in onActivityResult, after a login started from the
   * anonymous hint succeeds.
   */
  public static void startWithUser(Context context, AppUserInfo appUserInfo, String talkTag)
  {
    Intent intent = new Intent(context, PRISActivityReport.class);
    intent.putExtra("appUserInfo", appUserInfo);
    intent.putExtra("talkTag", talkTag);
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }
  
  @Override
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setContentView(R.layout.ui_report);
    // anonymousHint is looked up only after initViews. The hint is clickable only for logged-out
    // users and is hidden otherwise.
    initViews(bundle);
    this.anonymousHint = ((TextView)findViewById(R.id.anonymous_hint));
    if (!PRISService.getInstance().isLoggedIn())
    {
      this.anonymousHint.setOnClickListener(this);
      this.anonymousHint.setText(Html.fromHtml(getString(R.string.feedback_anonymous_hint_text)));
    }
    else
    {
      this.anonymousHint.setVisibility(View.GONE);
    }
    // Device info is logged on the thread pool executor so that FeedBackTransaction.logDeviceInfo
    // does not run on the main thread.
    new AsyncTask()
    {
      @Override
      protected Object doInBackground(Object[] params)
      {
        return logDeviceInfo((Void[]) params);
      }
      
      protected Void logDeviceInfo(Void[] params)
      {
        FeedBackTransaction.logDeviceInfo();
        return null;
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }
  
  private void initViews(Bundle bundle)
  {
    setTitle(R.string.feedback_activity_title_text);
    setHeadButtonVisibility(View.GONE);
    this.contentInput = ((EditText)findViewById(R.id.ui_report_edit));
    this.emailInput = ((EditText)findViewById(R.id.input_email));
    // With login type 0 the account id fills the e-mail field; any other type, or no login, uses
    // the stored last_feed_back_email value, or empty text when none is stored.
    if (PRISService.getInstance().isLoggedIn())
    {
      if (PRISService.getInstance().getLoginType() == 0)
      {
        this.emailInput.setText(PRISService.getInstance().getAccountId());
      }
      else
      {
        String email = PrefConfig.getExtraString("last_feed_back_email");
        if (TextUtils.isEmpty(email)) {
          this.emailInput.setText("");
        } else {
          this.emailInput.setText(email);
        }
      }
    }
    else
    {
      String email = PrefConfig.getExtraString("last_feed_back_email");
      if (TextUtils.isEmpty(email)) {
        this.emailInput.setText("");
      } else {
        this.emailInput.setText(email);
      }
    }
    this.sendView = ((TextView)findViewById(R.id.head_text_num));
    ((LinearLayout)findViewById(R.id.head_linear_button)).setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.forward_head_button_padding_right), 0);
    this.sendView.setVisibility(View.VISIBLE);
    int padding = getResources().getDimensionPixelSize(R.dimen.head_right_btn_paddingrightleft);
    this.sendView.setPadding(padding, 0, padding, 0);
    this.sendView.setText(R.string.feedback_acknowledge_text);
    this.sendView.setOnClickListener(this);
    // The watcher is attached before the content text is set below, so afterTextChanged runs once
    // with the initial text and sets the send button's enabled state from it.
    this.contentInput.addTextChangedListener(this);
    String content = getIntent().getStringExtra("content");
    // A content extra from the intent takes precedence over the stored draft, and the cursor is
    // then moved to its end.
    if (TextUtils.isEmpty(content))
    {
      String savedContent = PrefConfig.getExtraString("last_feed_back_content");
      if (TextUtils.isEmpty(savedContent)) {
        this.contentInput.setText("");
      } else {
        this.contentInput.setText(savedContent);
      }
    }
    else
    {
      this.contentInput.setText(content);
      this.contentInput.setSelection(content.length());
    }
    this.from = getIntent().getStringExtra("from");
    this.userInfo = ((AppUserInfo)getIntent().getParcelableExtra("appUserInfo"));
    this.talkTag = getIntent().getStringExtra("talkTag");
  }
  
  @Override
  protected void onDestroy()
  {
    // Removing the callback first means later results no longer reach this destroyed screen.
    PRISAPI.getInstance().removeCallback(this.callback);
    if (this.callback != null)
    {
      this.callback.onFinished();
      this.callback = null;
    }
    if (this.progressDialog != null)
    {
      this.progressDialog.dismiss();
      this.progressDialog = null;
    }
    // The draft is stored only when no send has succeeded, so an unsent message survives closing
    // the screen.
    if (!this.feedbackSent)
    {
      PrefConfig.putString("last_feed_back_content", this.contentInput.getText().toString());
      PrefConfig.putString("last_feed_back_email", this.emailInput.getText().toString());
    }
    super.onDestroy();
  }
  
  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.anonymous_hint: 
      // Request code 1000 is the value onActivityResult checks to recognise the login result.
      LoginCollectionActivity.startForResult(this, 29, 1000);
      break;
    case R.id.head_text_num: 
      sendFeedback();
      break;
    default: 
      break;
    }
  }
  
  private void sendFeedback()
  {
    // Because from is appended, the content is non-empty whenever from is non-empty, even if
    // nothing was typed. If the combined text is empty, nothing happens and no message is shown.
    String content = this.contentInput.getEditableText().toString() + (this.from == null ? "" : this.from);
    if (!TextUtils.isEmpty(content))
    {
      this.progressDialog = ProgressDialog.show(this, null, getString(R.string.feedback_waiting_dialog_content_text), true, true);
      // The callback is registered before the request is submitted so that the result can be
      // delivered to it.
      PRISAPI.getInstance().addCallback(this.callback);
      String contact = this.emailInput.getText().toString();
      // Without a typed e-mail, fall back to the account; otherwise append the account details
      if (TextUtils.isEmpty(contact))
      {
        if (PRISService.getInstance().isLoggedIn())
        {
          // Worked example with an empty contact field: login type 2, cached name "reader" and
          // account "123" give "reader-123-2". Login type 0 gives just the account id.
          if (PRISService.getInstance().getLoginType() != 0)
          {
            String userName = PRISService.getInstance().getCachedUserName();
            String accountId = PRISService.getInstance().getAccountId();
            String loginType = "-" + PRISService.getInstance().getLoginType();
            contact = userName + "-" + accountId + loginType;
          }
          else
          {
            contact = PRISService.getInstance().getAccountId();
          }
        }
        else
        {
          contact = PRISProtocolAPI.defaultUserName;
        }
      }
      else if (PRISService.getInstance().isLoggedIn() && PRISService.getInstance().getLoginType() != 0)
      {
        String userName = PRISService.getInstance().getCachedUserName();
        String accountId = "-" + PRISService.getInstance().getAccountId();
        String loginType = "-" + PRISService.getInstance().getLoginType();
        contact = contact + "-" + userName + accountId + loginType;
      }
      // The title is "android", then the app version name, then a localized suffix.
      String title = "android" + AndroidUtil.getVersionName(this) + getString(R.string.feedback_protocol_title_text);
      if (this.from == null) {
        PRISAPI.getInstance().submitTripleFlagRequest(title, content, contact, true);
      } else {
        PRISAPI.getInstance().submitTripleRequest(title, content, contact);
      }
    }
  }
  
  /**
   * Enabling the button and recolouring it through SkinManager are done together, so its look
   * always matches whether it can be clicked.
   */
  private void setSendEnabled(boolean enabled)
  {
    if (enabled)
    {
      this.sendView.setEnabled(true);
      this.sendView.setTextColor(SkinManager.getInstance(this).getColor(R.color.activity_title_button_enable_color));
    }
    else
    {
      this.sendView.setEnabled(false);
      this.sendView.setTextColor(SkinManager.getInstance(this).getColor(R.color.activity_title_button_disable_color));
    }
  }
  
  @Override
  public void afterTextChanged(Editable editable)
  {
    // Only the content field is watched. An empty message disables sending whatever the e-mail
    // field holds.
    if (editable.length() <= 0) {
      setSendEnabled(false);
    } else {
      setSendEnabled(true);
    }
  }
  
  @Override
  public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
  
  @Override
  public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Only a successful result from the login started by the anonymous hint is handled here.
    if ((resultCode == Activity.RESULT_OK) && (requestCode == 1000))
    {
      // When the screen was opened with startWithUser, the trimmed text is remembered for that
      // user id and a chat is opened, closing this screen. Otherwise the user is now logged in, so
      // the login hint is hidden.
      if (this.userInfo != null)
      {
        TalkActivity.rememberInput(this.userInfo.getUserId(), this.contentInput.getText().toString().trim());
        TalkActivity.startChatWithTag(this, this.userInfo, this.talkTag, false);
        finish();
      }
      else
      {
        this.anonymousHint.setVisibility(View.GONE);
      }
    }
  }
}
