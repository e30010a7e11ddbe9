/*
 * Collects a new or edited group name and allows confirm only while the name is non-blank and
 * absent from the set that ShelfManager's getModelIds returns. show loads that set and drops
 * originalName from it so an unchanged name passes, then fills the field. The text watcher checks
 * each change and toggles the confirm button and the error text. Confirm passes the last non-blank
 * trimmed name to OnBtnClickListener and leaves closing to the listener; cancel and taps on the
 * root close the dialog. The keyboard opens when the dialog appears and is hidden on dismiss.
 */
package com.netease.bookshelf.ui.group.operate;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.bookshelf.R;
import com.netease.bookshelf.manager.data.ShelfManager;
import com.netease.pris.util.CommonUtil;
import com.netease.pris.util.PhoneUtil;

import java.util.HashSet;

/**
 * 创建分组dialog
 */
public class SubsEditDialog extends Dialog implements
		View.OnClickListener {

	private Context context;
	private EditText nameEdit;

	private ImageView clearButton;

	private TextView errorView;

	private TextView leftButton;

	private TextView rightButton;

	/**
	 * Loaded on each show; while it is null, before the first show, the watcher skips the
	 * duplicate check.
	 */
	private HashSet<String> existingNames;

	private OnBtnClickListener btnClickListener;

	/**
	 * Last non-blank trimmed input; this is what confirm sends.
	 */
	private String currentName;

	/**
	 * Name being edited, if any; set it before show so the field starts with it.
	 */
	private String originalName;

	public SubsEditDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.bookshelf_module_dialog_subs_edit);
		nameEdit = (EditText) findViewById(R.id.et_group_name);
		clearButton = (ImageView) findViewById(R.id.iv_clear);
		errorView = (TextView) findViewById(R.id.tv_error_msg);
		leftButton = (TextView) findViewById(R.id.tv_left_action);
		rightButton = (TextView) findViewById(R.id.tv_right_action);
		CommonUtil.bindClearButton(nameEdit, clearButton);
		leftButton.setOnClickListener(this);
		this.findViewById(R.id.root).setOnClickListener(this);
		rightButton.setOnClickListener(this);
		CommonUtil.hideSoftInput(context);
		// The keyboard request waits until the dialog has been shown.
		this.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				CommonUtil.showSoftInput(context, nameEdit);
			}
		});
		this.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				CommonUtil.hideSoftInput(context);
			}
		});
		nameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty or blank text disables confirm and hides the error. Otherwise the trimmed text is
				// checked against existingNames. While existingNames is still null, before the
				// first show, the button state is left as it was.
				if (s.toString().trim().length() <= 0) {
					setConfirmEnabled(false);
					errorView.setVisibility(View.GONE);
				} else {
					// currentName changes only for non-blank text, so clearing the field keeps the
					// last value.
					currentName = s.toString().trim();
					if (existingNames != null) {
						if (existingNames.contains(currentName)) {
							errorView.setVisibility(View.VISIBLE);
							setConfirmEnabled(false);
						} else {
							setConfirmEnabled(true);
							errorView.setVisibility(View.GONE);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Selected and enabled are set together, so the button's look and its clickability stay in
	 * step.
	 */
	public void setConfirmEnabled(boolean isEnable) {
		rightButton.setSelected(isEnable);
		rightButton.setEnabled(isEnable);
	}

	public void setOriginalName(String name) {
		originalName = name;
	}

	@Override
	public void show() {
		super.show();
		// The set is loaded before setText so the watcher's check on the filled-in name already
		// sees it. Because originalName is removed first, setText(originalName) enables confirm
		// instead of showing the error.
		existingNames = ShelfManager.getInstance().getModelIds();
		if (originalName != null) {
			existingNames.remove(originalName);
			nameEdit.setText(originalName);
			// Puts the cursor after the last character.
			nameEdit.setSelection(originalName.length());
		} else {
			// With no original name, confirm starts off until the watcher sees valid text.
			setConfirmEnabled(false);
		}
		nameEdit.performClick();
		adjustWidth();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_left_action) {
			// Clearing before closing leaves the field empty for the next show.
			nameEdit.setText("");
			this.dismiss();
		} else if (id == R.id.tv_right_action) {
			// The field is cleared before the callback, yet currentName keeps the typed name
			// because blank text never overwrites it. The clear also turns confirm off again.
			nameEdit.setText("");
			if(btnClickListener != null) {
				btnClickListener.onConfirm(currentName);
			}
		} else if (id == R.id.root) {
			this.dismiss();
		}

	}
	
	public interface OnBtnClickListener {
		public void onConfirm(String newFileName);
	}	
	
	public void setOnBtnClickListener(OnBtnClickListener clzListener) {
		this.btnClickListener = clzListener;
	}

	/**
	 * Sets the dialog width to 8/10 of element 0 of PhoneUtil.getScreenSize. Integer math
	 * truncates: 1080 gives 864, 1079 gives 863.
	 */
	private void adjustWidth() {
		int[] displayMetrics = PhoneUtil.getScreenSize(context);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		int width = displayMetrics[0] * 8 / 10;
		params.width = width;
		getWindow().setAttributes(params);
	}
}
