/*
 * Row view for one Wi-Fi transfer upload: it inflates a layout with a book name, a percent label
 * and a skinned progress bar, and shows an UploadFile's state. setUploadFile must be called before
 * updateProgress or the getters, since they read the stored file.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.httpd.PrisHTTPD;
import com.netease.pris.R;

public class WifiTransferItemView extends LinearLayout {

	 Context context;
	TextView bookNameView;
	TextView percentView;
	 ProgressBar progressBar;
	PrisHTTPD.UploadFile uploadFile;

	public WifiTransferItemView(Context context) {
		super(context);
		this.context = context;
		initViews();

	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout itemView = (RelativeLayout) inflater.inflate(R.layout.wifi_transfering_book_item, null);
		this.addView(itemView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar_download);
		progressBar.setProgressDrawable(SkinManager.getInstance(context)
				.getDrawable2(R.drawable.synchronize_book_item_progressbar_color));
		bookNameView = (TextView) itemView.findViewById(R.id.textView_book_name);
		percentView = (TextView) itemView.findViewById(R.id.textView_download_percent);
	}

	/**
	 * A file that is already listed shows as complete; otherwise its current progress is shown.
	 */
	public void setUploadFile(PrisHTTPD.UploadFile uploadFile) {
		this.uploadFile = uploadFile;
		if(this.uploadFile.getListed()){
			showCompleted();
		}else{
			updateProgress();
		}
		bookNameView.setText(this.uploadFile.getName2());
	}
	public void updateProgress(){
		// A progress of 1.0 maps to 95, which leaves the last 5 percent to showCompleted; 0.5
		// gives 47.5, truncated to 47.
		int expProgress=(int)(uploadFile.getProgress()*95.0F);
		progressBar.setProgress(expProgress);
		percentView.setText((expProgress)+"%");
	}
	/**
	 * Sets both the bar and the label to 100 regardless of the file's reported progress.
	 */
	public void showCompleted(){
		progressBar.setProgress(100);
		percentView.setText("100%");
		
	}
	public String getUploadFileName(){
		return uploadFile.getName2();
	}
	public PrisHTTPD.UploadFile getUploadFile(){
		return uploadFile;
	}

}
