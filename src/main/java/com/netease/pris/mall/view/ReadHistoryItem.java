/*
 * Shows one reading-history entry with title, author and last-read time, and adds a small audio
 * icon before the title for one book type. Entries with an empty title hide the whole item view.
 * Each bind resets the title icon, the author visibility and the item visibility, so a reused view
 * never shows state left over from an earlier entry.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.activity.util.TimeUtil;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.atom.data.ReadHistory;
import com.netease.pris.util.Util;

public class ReadHistoryItem extends RelativeLayout{
	private Context context;
	private TextView titleView;
	private TextView authorView;
	private TextView timeView;
	private View itemView;
	public ReadHistoryItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		itemView = findViewById(R.id.read_history_item);
		titleView = (TextView) findViewById(R.id.read_history_title);
		authorView = (TextView) findViewById(R.id.read_history_author);
		timeView = (TextView) findViewById(R.id.read_history_time);
	}
	
	public void bindHistory(ReadHistory history, int index) {
		// Visibility is reset first so an item hidden by an earlier empty-title binding shows
		// again.
		itemView.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(history.getTitle())) {
			itemView.setVisibility(View.GONE);
		} else {
			// Clears any icon left from an earlier audio entry before the type check below
			// possibly adds one.
			titleView.setCompoundDrawables(null, null, null, null);
			authorView.setVisibility(View.VISIBLE);
			titleView.setText(history.getTitle());
			if (history.getBookAuthor() != null) {
				authorView.setText(history.getBookAuthor());
			} else {
				// A null author becomes an empty string so the previous entry's author does not
				// remain.
				authorView.setText("");
			}
			timeView.setText(TimeUtil.formatTimestamp(context, history.getReadtime()));
			if ("21".equals(history.getBookType())) {
				Drawable drawable = SkinManager.getInstance(context)
						.getDrawable(R.drawable.audio_player_history);
				// setCompoundDrawables uses the drawable's own bounds, so they are set here to a
				// 16 dp square converted to pixels.
				drawable.setBounds(0, 0, Util.dpToPx(context, 16.0F), Util.dpToPx(context, 16.0F));
				titleView.setCompoundDrawables(drawable, null, null, null);
			}
		}
	}

}
