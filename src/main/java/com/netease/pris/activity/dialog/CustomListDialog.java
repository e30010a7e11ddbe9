/*
 * Shows a dialog listing the entries of a string-array resource, and showList creates and shows it
 * in one call. The constructor stores the options, then initViews sets the title, fills the
 * ListView through ItemAdapter and wires item taps. A tap reports the row position to
 * DialogListener and then dismisses. ItemAdapter colors the first row when highlightFirst is set,
 * and picks each row's background selector from its position, the row count and whether the title
 * is shown.
 */
package com.netease.pris.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.util.PhoneUtil;

import java.util.Arrays;
import java.util.List;

public class CustomListDialog extends Dialog {
	Context context;

	public interface DialogListener {
		void onItemSelected(int index);
	}

	boolean highlightFirst = true;
	/**
	 * When false, initViews hides both the title and its divider, and ItemAdapter switches the
	 * first row's background.
	 */
	boolean showTitle = true;

	private int titleResId = -1;

	private int itemsResId = -1;

	private String titleText;

	TextView titleView;
    View dividerView;
	ListView listView;
	DialogListener listener;

	private CustomListDialog(Context context) {
		super(context);
	}

	public static void showList(Context context, int titleResId,
			int itemsResId, boolean highlightFirst, DialogListener listener) {
		new CustomListDialog(context, titleResId, itemsResId, highlightFirst, 
				true, listener).show();
	}

	public static void showList(Context context, int titleResId,
						  int itemsResId, DialogListener listener) {
		new CustomListDialog(context, titleResId, itemsResId, true,
				true, listener).show();
	}

	public CustomListDialog(Context parentContext, int titleResId,
			int itemsResId, boolean highlightFirst, boolean showTitle,
			DialogListener listener) {
		this(parentContext);
		this.context = parentContext;
		this.titleResId = titleResId;
		this.itemsResId = itemsResId;
		this.highlightFirst = highlightFirst;
		this.showTitle = showTitle;
		this.listener = listener;

		// initViews reads the fields assigned above, so it must run last.
		initViews();
	}

	private void initViews() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(com.netease.pris.R.layout.message_list_dialog);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		// The width is the first screen-size value divided by 1.2; for example, 1080 gives 900.
		int screensize = (int) (PhoneUtil.getScreenSize(context)[0] / 1.2f);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(
				com.netease.pris.R.id.linearLayout_main).getLayoutParams();
		params.width = screensize;

		titleView = (TextView) findViewById(com.netease.pris.R.id.dialog_title);
		listView = (ListView) findViewById(com.netease.pris.R.id.dialog_list);
		listView.setDividerHeight(1);
        dividerView = findViewById(R.id.view_line);
        if(titleResId > 0) {
            titleView.setText(titleResId);
        } else {
            titleView.setText(titleText);
        }
        if(!showTitle) {
            titleView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
		// getStringArray throws Resources.NotFoundException for an invalid id such as the default
		// -1, so a real array id is required.
		String[] items = context.getResources().getStringArray(itemsResId);
		// Arrays.asList returns a fixed-size list, so add or remove calls on this adapter would
		// throw UnsupportedOperationException.
		List<String> itemList = Arrays.asList(items);
		listView.setAdapter(new ItemAdapter(context, itemList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is reported before dismissal, and dismissal happens even without a
				// listener.
				if (listener != null) {
					listener.onItemSelected(position);
				}
				CustomListDialog.this.dismiss();
			}
		});
	}

	/**
	 * The layout id passed to the superclass is 0 because getView inflates its own row layout.
	 */
	public class ItemAdapter extends ArrayAdapter<String> {
		public ItemAdapter(Context context, List<String> users) {
			super(context, 0, users);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String item = getItem(position);
			// Rows are recycled, so the color and background below are set in every branch to
			// overwrite the values from the row's previous position.
			if (convertView == null) {
				convertView = LayoutInflater
						.from(getContext())
						.inflate(
								com.netease.pris.R.layout.message_list_dialog_item,
								parent, false);
			}
			TextView textView = (TextView) convertView.findViewById(com.netease.pris.R.id.text_item);
			if (highlightFirst && position == 0) {
				textView.setTextColor(context.getResources().getColor(com.netease.pris.R.color.message_dialog_list_item_title_select_color));
			} else {
				textView.setTextColor(context.getResources().getColor(com.netease.pris.R.color.message_dialog_list_item_title_color));
			}
			// With one row, the selector is the plain one when the title is hidden and the end one
			// when it is shown. With several rows, the first row uses the start selector when the
			// title is hidden and the plain one otherwise, the last row uses the end selector, and
			// the middle rows use the plain one. For example, three rows with a title get plain,
			// plain, end; without a title they get start, plain, end.
			if (getCount() == 1) {
                if(!showTitle) {
                    textView.setBackgroundResource(com.netease.pris.R.drawable.message_dialog_list_button_bg_selector);
                } else {
                    textView.setBackgroundResource(com.netease.pris.R.drawable.message_dialog_list_button_end_bg_selector);
                }
			} else {
				if (position == 0) {
                    if(!showTitle) {
                        textView.setBackgroundResource(com.netease.pris.R.drawable.message_dialog_list_button_start_bg_selector);
                    } else {
                        textView.setBackgroundResource(com.netease.pris.R.drawable.message_dialog_list_button_bg_selector);
                    }
				} else if(position == getCount() - 1) {
					textView.setBackgroundResource(com.netease.pris.R.drawable.message_dialog_list_button_end_bg_selector);
				} else {
					textView.setBackgroundResource(com.netease.pris.R.drawable.message_dialog_list_button_bg_selector);
				}
			}
			textView.setText(item);
			return convertView;
		}
	}
}
