/*
 * One row of a file-import list that inflates a fixed-height layout. Through bindItem it shows
 * either a back row, a folder row with its name, or a file row. A file row shows the name,
 * upper-case extension and formatted size, and in MISC_MODE only, the full path. setState switches
 * the trailing area between a status text, a choose button and a progress bar. Tapping the choose
 * button calls startImport, which moves the row to LOADING_STATE and passes the file path to the
 * OnDoImportListener.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.util.Util;

import java.io.File;

public class FileItem1 extends LinearLayout implements View.OnClickListener {
	/**
	 * Receives the bound file's path when an import starts.
	 */
	public interface OnDoImportListener {
		public void onImport(String path);
	}

	private View backLayout;
	RelativeLayout folderLayout;
	TextView folderNameView;
	RelativeLayout fileLayout;
	TextView fileNameView;
	TextView fileTypeView;
	TextView fileSizeView;
	TextView filePathView;
	TextView fileStateView;
	TextView chooseView;
	ProgressBar loadingBar;
	File file;

	/**
	 * mode and state hold one of the *_MODE and *_STATE constants below. Other values are stored
	 * but change no view.
	 */
	private int mode = FILE_MODE;
	private int state = CHOOSE_STATE;
	OnDoImportListener importListener;

	public final static int FOLDER_MODE = 0;
	public final static int FILE_MODE = 1;
	public final static int MISC_MODE = 2;
	public final static int BACK_MODE = 3;

	public final static int IDLE_STATE = 0;
	public final static int CHOOSE_STATE = 1;
	public final static int LOADING_STATE = 2;

	public FileItem1(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout view = (RelativeLayout) inflater.inflate(
				R.layout.file_item1, null);

		// add views
		backLayout = view.findViewById(R.id.back_layout);

		folderLayout = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_folder);
		folderNameView = (TextView) view
				.findViewById(R.id.textView_folder_name);

		fileLayout = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_file);
		fileNameView = (TextView) view.findViewById(R.id.textView_file_name);
		fileTypeView = (TextView) view.findViewById(R.id.textView_file_type);
		fileSizeView = (TextView) view.findViewById(R.id.textView_file_size);
		filePathView = (TextView) view.findViewById(R.id.textView_file_path);
		fileStateView = (TextView) view.findViewById(R.id.textView_file_state);
		chooseView = (TextView) view.findViewById(R.id.textView_choose);
		chooseView.setOnClickListener(this);
		loadingBar = (ProgressBar) view.findViewById(R.id.progressBar_loading);

		// The row takes the file_item_height dimension as its height and matches the parent's
		// width. The inflated root brings no layout params of its own, because it is inflated
		// without a parent.
		int height = (int) getResources().getDimension(R.dimen.file_item_height);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height);
		addView(view, params);
	}

	public boolean isBackMode() {
		return mode == BACK_MODE;
	}

	/**
	 * Must be called before getPath or startImport, both of which read file. Hides the sections
	 * the mode does not use. FOLDER_MODE does not touch filePathView, so that view keeps whatever
	 * visibility an earlier bind left.
	 */
	public void bindItem(int mode, File file) {
		this.file = file;
		this.mode = mode;

		switch (mode) {
		case BACK_MODE:
			backLayout.setVisibility(View.VISIBLE);
			folderLayout.setVisibility(View.GONE);
			fileLayout.setVisibility(View.GONE);
			filePathView.setVisibility(View.GONE);
			break;

		case FOLDER_MODE:
			backLayout.setVisibility(View.GONE);
			folderLayout.setVisibility(View.VISIBLE);
			fileLayout.setVisibility(View.GONE);

			String folderName = file.getName();
			folderNameView.setText(folderName);

			break;
		case MISC_MODE:
			backLayout.setVisibility(View.GONE);
			folderLayout.setVisibility(View.GONE);
			fileLayout.setVisibility(View.VISIBLE);
			filePathView.setVisibility(View.VISIBLE);
			bindFileInfo(mode, file);
			break;
		case FILE_MODE:
			backLayout.setVisibility(View.GONE);
			folderLayout.setVisibility(View.GONE);
			fileLayout.setVisibility(View.VISIBLE);
			filePathView.setVisibility(View.GONE);
			bindFileInfo(mode, file);
			break;

		default:
			break;
		}
	}

	/**
	 * Splits the name at its last dot. 'book.epub' gives name 'book' and type 'EPUB'. 'notes.'
	 * (dot last) and 'README' (no dot) keep the whole name with an empty type. '.cfg' gives an
	 * empty name and type 'CFG'.
	 */
	private void bindFileInfo(int mode, File file) {
		String name = file.getName();
		String fileName = "";
		String fileType = "";

		int idx = name.lastIndexOf(".");
		if (idx == -1 || idx >= name.length() - 1) {
			fileName = name;
		} else {
			fileName = name.substring(0, idx);
			fileType = name.substring(idx + 1);
		}

		fileNameView.setText(fileName);
		fileTypeView.setText(fileType.toUpperCase());

		long size = file.length();
		fileSizeView.setText(Util.formatFileSize(size));

		if (mode == MISC_MODE) {
			filePathView.setText(file.getPath());
		}
	}

	public boolean isIdle() {
		return state == IDLE_STATE;
	}

	/**
	 * Each known state shows exactly one of the status text, choose button and loading bar, and
	 * hides the other two.
	 */
	public void setState(int state) {
		this.state = state;

		switch (state) {
		case IDLE_STATE:
			fileStateView.setVisibility(View.VISIBLE);
			chooseView.setVisibility(View.GONE);
			loadingBar.setVisibility(View.GONE);
			break;
		case CHOOSE_STATE:
			fileStateView.setVisibility(View.GONE);
			chooseView.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
			break;
		case LOADING_STATE:
			fileStateView.setVisibility(View.GONE);
			chooseView.setVisibility(View.GONE);
			loadingBar.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	public void setOnDoImportListener(OnDoImportListener listener) {
		importListener = listener;
	}

	public String getPath() {
		return file.getPath();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.textView_choose:
			startImport();
			break;

		default:
			break;
		}
	}

	/**
	 * The state changes before the listener runs, so the row shows the progress bar even when no
	 * listener is set.
	 */
	public void startImport() {
		setState(LOADING_STATE);
		if (importListener != null) {
			importListener.onImport(file.getPath());
		}
	}

}
