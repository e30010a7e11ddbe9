/*
 * Shows a general message dialog with a title, message, optional checkbox, one or two buttons and
 * an optional progress bar. All the static showMessage, createDialog and createProgressDialog
 * overloads and the shorter constructors lead into the twelve-argument constructor, which stores
 * every option and then runs initViews and bindData in that order. Titles and messages come from a
 * resource id when it is greater than 0, and from a string otherwise. Any button click reports a
 * result, the requestCode and the checkbox state to DialogListener, then dismisses. The create
 * methods return the dialog unshown, so callers can adjust it through the getters or setProgress
 * first.
 */
package com.netease.pris.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pris.base.R;
import com.netease.pris.util.PhoneUtil;

public class CustomAlertDialog extends Dialog implements View.OnClickListener {
	Context context;

	public interface DialogListener {
		void onResult(int result, int requestCode, boolean checked);
	}

	/**
	 * Passed back unchanged in every onResult call, so one listener can tell several dialogs
	 * apart; the default is -1.
	 */
	private int requestCode = -1;

	private int titleResId = -1;

	private int messageResId = -1;

	private int checkBoxResId = -1;

	private int positiveResId = -1;

	private int negativeResId = -1;

	/**
	 * When set, initViews recolors the negative button's text.
	 */
	private boolean negativeColorFlag = false;

	private boolean progressFlag = false;

	private String titleText;
	
	private String messageText;

	TextView titleView;
	TextView messageView;
	CheckBox checkBox;
	View buttonLayout;
	Button negativeButton;
	Button positiveButton;
	Button operateButton;
	DialogListener listener;
	ProgressBar progressBar;

	private CustomAlertDialog(Context context) {
		super(context);
	}

	/**
	 * No listener is passed, so a click only dismisses the dialog.
	 */
	public static void showMessage(Context context, int titleResId,
								   int messageResId, int positiveResId) {
		new CustomAlertDialog(context, titleResId, messageResId, positiveResId,
				-1, null).show();
	}
	
	/**
	 * The title arrives as a string with titleResId set to -1, so bindData falls through to
	 * titleText.
	 */
	public static void showMessage(Context context, int requestCode,
			String title, int messageResId, int checkBoxResId,
			int positiveResId, int negativeResId, DialogListener listener) {
		new CustomAlertDialog(context, requestCode, -1, title, messageResId,
				null, checkBoxResId, positiveResId, negativeResId, false,
				false, listener).show();
	}

	public static void showMessage(Context context, int titleResId,
			int messageResId, int positiveResId, int negativeResId) {
		new CustomAlertDialog(context, titleResId, messageResId, positiveResId,
				negativeResId, null).show();
	}
	
	public static void showMessage(Context context, int requestCode,
			int titleResId, int messageResId, int positiveResId,
			int negativeResId, DialogListener listener) {
		new CustomAlertDialog(context, requestCode, titleResId, messageResId,
				positiveResId, negativeResId, false, listener).show();
	}
	
	public static void showMessage(Context context, int requestCode,
			int titleResId, int messageResId, int positiveResId,
			int negativeResId, boolean redBackFlag, DialogListener listener) {
		new CustomAlertDialog(context, requestCode, titleResId, messageResId,
				positiveResId, negativeResId, redBackFlag, listener).show();
	}
	
	public static void showMessage(Context context, int requestCode,
			int titleResId, String messageText, int positiveResId,
			int negativeResId,  DialogListener listener){
		new CustomAlertDialog(context, requestCode, titleResId, messageText, positiveResId,
				negativeResId, listener).show();
	}
	
	public static void showMessage(Context context, int requestCode,
			int titleResId, int messageResId, int checkBoxResId, int positiveResId, 
			int negativeResId, DialogListener listener) {
		new CustomAlertDialog(context, requestCode, titleResId, null, messageResId,
				null, checkBoxResId, positiveResId, negativeResId, false,
				false, listener).show();
	}
	
	public static CustomAlertDialog createDialog(Context context,
			int requestCode, int titleResId, String messageText,
			int positiveResId, int negativeResId, DialogListener listener){
		return new CustomAlertDialog(context, requestCode, titleResId, messageText, positiveResId,
				negativeResId, listener);
	}
	
	public static CustomAlertDialog createDialog(Context context,
			int requestCode, int titleResId, int messageResId,
			int checkBoxResId, int positiveResId, int negativeResId,
			DialogListener listener){
		return new CustomAlertDialog(context, requestCode, titleResId, null, messageResId, 
				null, checkBoxResId, positiveResId, negativeResId, false, 
				false, listener);
	}

	public static CustomAlertDialog createDialog(Context context,
			int requestCode, int titleResId, int messageResId,
			int checkBoxResId, int positiveResId, int negativeResId,
			boolean negativeColorFlag,
			DialogListener listener){
		return new CustomAlertDialog(context, requestCode, titleResId, null, messageResId,
				null, checkBoxResId, positiveResId, negativeResId, negativeColorFlag,
				false, listener);
	}
	
	public static CustomAlertDialog createDialog(Context context,
			int requestCode, int titleResId, String messageText,
			int checkBoxResId, int positiveResId, int negativeResId, 
			DialogListener listener){
		return new CustomAlertDialog(context, requestCode, titleResId, null, -1,
				messageText, checkBoxResId, positiveResId, negativeResId, false,
				false, listener);
	}
	
	/**
	 * The only entry point that sets progressFlag, which makes the progress bar visible; it passes
	 * no checkbox, and the caller advances the bar with setProgress.
	 */
	public static CustomAlertDialog createProgressDialog(Context context,
			int requestCode, int titleResId, String messageText, int positiveResId,
			int negativeResId, DialogListener listener){
		return new CustomAlertDialog(context, requestCode, titleResId, null, -1,
				messageText, -1, positiveResId, negativeResId, false,
				true, listener);
	}

	public CustomAlertDialog(Context parentContext, int titleResId,
			int messageResId, int positiveResId, int negativeResId,
			DialogListener listener) {
		this(parentContext, -1, titleResId, null, messageResId, null, -1,
				positiveResId, negativeResId, false, false, listener);
	}
	
	public CustomAlertDialog(Context parentContext, int requestCode,
			int titleResId, int messageResId,
			int positiveResId, int negativeResId, boolean negativeRedFlag, DialogListener listener) {
		this(parentContext, requestCode, titleResId, null, messageResId, null, -1,
				positiveResId, negativeResId, negativeRedFlag, false, listener);
	}

	
	public CustomAlertDialog(Context parentContext, int requestCode, 
			int titleResId, String messageText, int positiveResId, int negativeResId, 
			DialogListener listener){
		this(parentContext, requestCode, titleResId, null, -1,
				messageText, -1, positiveResId, negativeResId, false, false, listener);
	}
	
	/**
	 * The single constructor that every other path reaches; all views must exist before bindData,
	 * hence initViews first.
	 */
	public CustomAlertDialog(Context parentContext, int requestCode,
			int titleResId, String title, int messageResId, String messageText,
			int checkBoxResId, int positiveResId, int negativeResId, 
			boolean negativeRedFlag, boolean progressFlag, DialogListener listener) {
		this(parentContext);
		this.context = parentContext;
		this.requestCode = requestCode;
		this.titleResId = titleResId;
		this.titleText = title;
		this.messageResId = messageResId;
		this.messageText = messageText;
		this.checkBoxResId = checkBoxResId;
		this.positiveResId = positiveResId;
		this.negativeResId = negativeResId;
		this.negativeColorFlag = negativeRedFlag;
		this.progressFlag = progressFlag;
		this.listener = listener;
		initViews();
		bindData();
	}
	
	/**
	 * This sets the bar even when progressFlag was false, in which case the bar is updated but
	 * stays hidden.
	 */
	public void setProgress(int progress){
		this.progressBar.setProgress(progress);
	}

	private void initViews() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_dialog);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		// The dialog width is the first screen-size value divided by 1.2; for example, 720 gives
		// 600.
		int screensize = (int) (PhoneUtil.getScreenSize(context)[0] / 1.2f);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(
				R.id.linearLayout_main).getLayoutParams();
		params.width = screensize;

		titleView = (TextView) findViewById(R.id.dialog_title);
		messageView = (TextView) findViewById(R.id.dialog_message);
		checkBox = (CheckBox) findViewById(R.id.dialog_checkbox);
		buttonLayout = findViewById(R.id.linearLayout_button);
		negativeButton = (Button) findViewById(R.id.button_negative);
		positiveButton = (Button) findViewById(R.id.button_positive);
		operateButton = (Button) findViewById(R.id.button_operate);
		progressBar = (ProgressBar) findViewById(R.id.pb_progress);

		negativeButton.setOnClickListener(this);
		positiveButton.setOnClickListener(this);
		operateButton.setOnClickListener(this);
		
		if (negativeColorFlag) {
			negativeButton.setTextColor(context.getResources().getColor(R.color.message_dialog_button_negative_word_color));
		}
		
		if (progressFlag) {
			progressBar.setVisibility(View.VISIBLE);
		}

		// Below API 17, 16dp is added to the checkbox's existing left padding; at density 2.0 that
		// is (int)(32 + 0.5) = 32 extra pixels.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			float density = context.getResources().getDisplayMetrics().density;
			int left = checkBox.getPaddingLeft();
			int top = checkBox.getPaddingTop();
			int right = checkBox.getPaddingRight();
			int bottom = checkBox.getPaddingBottom();
			checkBox.setPadding((int) (density * 16 + 0.5f) + left, top, right,
					bottom);
		}
	}
	
	private void bindData() {
        if (titleResId > 0) {
        	titleView.setText(titleResId);
        } else {
        	titleView.setText(titleText);
        }
        
        if (messageResId > 0) {
            messageView.setText(messageResId);
        } else {
        	messageView.setText(messageText);
        }

        // With both button ids present, the two-button row is shown. With exactly one, a single
        // operate button carries that label, the positive one first. With neither, both branches
        // are skipped and the layout's default visibility stays.
        if (positiveResId > 0 && negativeResId > 0) {
        	buttonLayout.setVisibility(View.VISIBLE);
        	operateButton.setVisibility(View.GONE);
        	negativeButton.setText(negativeResId);
        	positiveButton.setText(positiveResId);
        } else if (positiveResId > 0 || negativeResId > 0) {
        	buttonLayout.setVisibility(View.GONE);
        	operateButton.setVisibility(View.VISIBLE);
        	if (positiveResId > 0) {
        		operateButton.setText(positiveResId);
        	} else if (negativeResId > 0) {
        		operateButton.setText(negativeResId);
        	}
        }
        
        // The checkbox is shown only with a label resource; otherwise it is hidden, but onClick
        // still reads its unchecked state.
        if (checkBoxResId > 0) {
        	checkBox.setText(checkBoxResId);
        	checkBox.setVisibility(View.VISIBLE);
        } else {
            // Without a checkbox the title stays visible.
            titleView.setVisibility(View.VISIBLE);
	        checkBox.setVisibility(View.GONE);
        }
	}

	/**
	 * The checkbox state is read before dispatch. The operate button maps to BUTTON_POSITIVE
	 * whenever a positive label exists, matching the label chosen in bindData, and to
	 * BUTTON_NEGATIVE otherwise. Dismissal happens for every click, even with no listener.
	 */
	@Override
	public void onClick(View arg0) {
		if (this.listener != null) {
            boolean checked = checkBox.isChecked();
			if (arg0.getId() == R.id.button_positive) {
				listener.onResult(AlertDialog.BUTTON_POSITIVE, requestCode, checked);
			} else if (arg0.getId() == R.id.button_negative) {
				listener.onResult(AlertDialog.BUTTON_NEGATIVE, requestCode, checked);
			} else if (arg0.getId() == R.id.button_operate) {
				if (positiveResId > 0) {
					listener.onResult(AlertDialog.BUTTON_POSITIVE, requestCode, checked);
				} else {
					listener.onResult(AlertDialog.BUTTON_NEGATIVE, requestCode, checked);
				}
			}
		}
        dismiss();
	}

	/**
	 * Exposes the built views so callers of createDialog can restyle the text before showing.
	 */
	public TextView getMessageView() {
		return messageView;
}

	public TextView getTitleView() {
		return  titleView;
	}
}
