/*
 * Provides a dialog for entering a group name, checked live against the existing group names of
 * one category. A duplicate name shows an error and disables confirm. show() loads the names for
 * the current category, drops the name being edited from that set and pre-fills the field; the
 * text watcher then keeps currentName and the confirm button in step with the input. Confirm
 * passes the last non-blank name to the OnBtnClickListener but does not dismiss the dialog, so the
 * listener must. setCategory and setInitialName only take effect if called before show().
 */
package com.netease.pris.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.category.R;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.util.CommonUtil;
import com.netease.pris.util.PhoneUtil;

import java.util.HashSet;

public class SubsEditDialog extends Dialog implements View.OnClickListener {
	
	private EditText nameEdit;
	private ImageView clearIcon;
	private TextView errorText;
	private TextView cancelButton;
	private TextView confirmButton;
	
	private String initialName;
	private String currentName;
	private HashSet<String> existingNames;
	
	/**
	 * Subscribe makes show() load subscription group names; any other value loads book group
	 * names.
	 */
	private DataCategory category = DataCategory.Subscribe;
	
	private Context context;
	
	public SubsEditDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initView();
	}
	
	private void initView() {
		setContentView(R.layout.subs_edit_layout);
		nameEdit = (EditText)findViewById(R.id.name_edit);
		clearIcon = (ImageView)findViewById(R.id.clear_icon);
		errorText = (TextView)findViewById(R.id.error_text);
		cancelButton = (TextView)findViewById(R.id.cancel_btn);
		confirmButton = (TextView)findViewById(R.id.confirm_btn);
		
		CommonUtil.bindClearButton(nameEdit, clearIcon);
		
		cancelButton.setOnClickListener(this);
		findViewById(R.id.root).setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		
		// The keyboard is hidden at construction and on dismiss, and raised for nameEdit only once
		// the dialog window is showing.
		CommonUtil.hideSoftInput(context);
		
		setOnShowListener(new OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				CommonUtil.showSoftInput(context, nameEdit);				
			}
		});
		
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				CommonUtil.hideSoftInput(context);
			}
		});
		
		nameEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Empty or blank text disables confirm and hides the error, but currentName keeps
				// its last non-blank value.
				if(s.toString().trim().length() <= 0) {
					setConfirmEnabled(false);
					errorText.setVisibility(View.GONE);
				}
				else {
					currentName = s.toString().trim();
					// While existingNames is still null, before the first show(), non-blank text
					// leaves the confirm state as it was.
					if(existingNames != null) {
						if(existingNames.contains(currentName)) {
							errorText.setVisibility(View.VISIBLE);
							setConfirmEnabled(false);
						}
						else {
							setConfirmEnabled(true);
							errorText.setVisibility(View.GONE);
						}
					}
				}
			}
		});
		
	}
	
	/**
	 * Selected and enabled are set together so the button's look always matches whether it can be
	 * tapped.
	 */
	public void setConfirmEnabled(boolean enabled) {
		this.confirmButton.setSelected(enabled);
		this.confirmButton.setEnabled(enabled);
	}
	
	public void setInitialName(String name) {
		this.initialName = name;
	}
	
	@Override
	public void show() {
		super.show();
		if(category == DataCategory.Subscribe) {
			existingNames = DataCenter.getGroupNames(DataCategory.Subscribe);
		}
		else {
			existingNames = DataCenter.getGroupNames(DataCategory.Book);
		}
		
		// The initial name is removed first so it is not flagged as its own duplicate. setText
		// then runs afterTextChanged, which sets currentName and enables confirm against the
		// freshly loaded names. With no initial name the field starts empty and confirm off.
		if(this.initialName != null) {
			existingNames.remove(this.initialName);
			nameEdit.setText(initialName);
			nameEdit.setSelection(initialName.length());
		}
		else {
			setConfirmEnabled(false);
		}
		
		nameEdit.performClick();		
		adjustWidth();
	}
	
	public void setCategory(DataCategory category) {
		this.category = category;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.cancel_btn) {
			nameEdit.setText("");
			dismiss();
		}
		else if(id == R.id.confirm_btn) {
			// Clearing the field runs afterTextChanged with empty text, which disables confirm but
			// leaves currentName alone, so onConfirm still receives the typed name, e.g. "Novels".
			nameEdit.setText("");
			if(clickListener != null) {
				clickListener.onConfirm(currentName);
			}
		}
		else if(id == R.id.root) {
			dismiss();
		}
	}
	
	private OnBtnClickListener clickListener;	
	public void setOnBtnClickListener(OnBtnClickListener listener) {
		this.clickListener = listener;
	}
	
	public interface OnBtnClickListener {
		void onConfirm(String name);
	}
	
	private void adjustWidth() {
		int[] screenSize = PhoneUtil.getScreenSize(context);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Multiplying before dividing keeps integer precision: 1080 gives 1080 * 8 = 8640, then
		// 864 pixels, whereas 8 / 10 alone would be 0.
		params.width = screenSize[0] * 8 / 10;
		window.setAttributes(params);
	}
}
