/*
 * Shows a one-time list of books, with an optional topic header, from a single request submitted
 * in onCreate. mCallback matches the reply by mRequestId. A non-empty result builds the header
 * from the JSON that comes with it and fills ShareBookAdapter. An empty result or an error reply
 * shows the no-data view instead. Each row is a BookItemCell bound to a Subscribe that is marked
 * as coming from the share list.
 */
package com.netease.pris.mall.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.pris.mall.view.BookItemCell;
import com.netease.pris.template.TemplateImage;
import com.netease.pris.util.PhoneUtil;
import com.netease.util.ImageUtilNew;

import java.util.List;

import org.json.JSONObject;

public class MallShareBookListActivity extends BaseFragmentActivity {

	private static final String EXTRA_TITLE = "extra_title"; 
	
	private Context mContext;
	private ListView mListView;
	private ShareBookAdapter mAdapter; 
	/**
	 * Id of the single request, set to -1 once its reply arrives so that no later callback matches
	 * it.
	 */
	private int mRequestId;
	private View mNoDataView;
	private View mWaitingView;
	public static void start(Context context, String title) {
		Intent intent = new Intent(context, MallShareBookListActivity.class);
		intent.putExtra(EXTRA_TITLE, title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setStatusBarLightMode(true);
		String title = null;
		Intent intent = getIntent();
		if(intent != null){
			title =  intent.getStringExtra(EXTRA_TITLE);
			// An empty title extra falls back to the built-in string.
			if( TextUtils.isEmpty(title)) title = getResources().getString(R.string.info_share_book_read);
  
		}
		setTitle(title);
		setContentView(R.layout.mall_list_layout);
		mNoDataView = findViewById(R.id.no_datas);
		mWaitingView = findViewById(R.id.waiting);
		mListView = (ListView)findViewById(R.id.malllist);
		// The callback is registered before the request is submitted so the reply is not missed;
		// the returned id is matched in mCallback.
		PRISAPI.getInstance().addCallback(mCallback);
		mRequestId = PRISAPI.getInstance().submitRetryRequest();
	}
	
	@Override
	protected void onSkinApplied() {
		setStatusBarLightMode(true);
		super.onSkinApplied();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PRISAPI.getInstance().removeCallback(mCallback);
	}
	
	PRISCallback mCallback = new PRISCallback(){
		@Override
		public void onSubscribeJsonLoaded(int requestId, JSONObject data, List<Subscribe> result) {
			if(requestId == mRequestId){
				mRequestId = -1;
				// A null or empty result is treated the same as an error and shows the no-data
				// view.
				if(result != null && result.size() > 0){
					View head = createHeaderView(data);
					// The header is added before setAdapter, the order that older ListView
					// versions require.
					if(head != null){
						mListView.addHeaderView(head);
					}
					mAdapter = new ShareBookAdapter(mContext);
					mListView.setAdapter(mAdapter);
					mAdapter.setItems(result);
					mAdapter.notifyDataSetChanged();
					mWaitingView.setVisibility(View.GONE);
					mNoDataView.setVisibility(View.GONE);
				}else{
					mWaitingView.setVisibility(View.GONE);
					mNoDataView.setVisibility(View.VISIBLE);
				}
			}
		}
		
		@Override
		public void onTextChanged(int requestId, int errorCode, String result) {
			if(requestId == mRequestId){
				mRequestId = -1;
				mWaitingView.setVisibility(View.GONE);
				mNoDataView.setVisibility(View.VISIBLE);
			}
		}
	};
	
	private View createHeaderView(JSONObject jsonObject) {
		View head = null;
		if (jsonObject != null) {
			String cover = jsonObject.optString("cover");
			String desp = jsonObject.optString("desc");
			// A header is built only when both cover and desc are present; otherwise null is
			// returned and no header is added.
			if (!TextUtils.isEmpty(desp) && !TextUtils.isEmpty(cover)) {
				head = LayoutInflater.from(mContext).inflate(
						R.layout.book_topic_head, null);
				// The cover height keeps a 500:1536 ratio to the first screen dimension. For
				// example, 1080 gives 1080 * 500 / 1536 = 351 after integer division.
				int coverHeight = PhoneUtil.getScreenSize(mContext)[0] * 500 / 1536;
				UrlImageView topicCover = (UrlImageView)head.findViewById(R.id.topic_cover);
				topicCover.getLayoutParams().height = coverHeight;
				ImageUtilNew.loadImage(mContext,
						topicCover,TemplateImage.toPlainImagePath(cover));
				TextView topic = (TextView)head
						.findViewById(R.id.topic_desp);
				topic.setMaxLines(8);
				// desc is parsed as HTML, so its tags are rendered rather than shown as text.
				topic.setText(Html
						.fromHtml(desp));
			}
		}
		return head;
	}

	public class ShareBookAdapter extends BaseAdapter{
		private List<Subscribe> mItems;
		private Context mContext;
		public ShareBookAdapter(Context context){
			mContext = context;
		}
		
		@Override
		public int getCount() {
			// An adapter whose items were never set reports no rows.
			return mItems != null ? mItems.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}
		
		public Subscribe getItemAt(int position){
			// Out-of-range positions, or items that were never set, give null instead of throwing.
			return mItems != null && position >= 0 && position < mItems.size() ? mItems.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so rows cannot be told apart by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View cell = convertView;
			if(cell == null){
				// Cells are reused through convertView; a cell that is not a BookItemCell is
				// returned unbound.
				cell = LayoutInflater.from(mContext).inflate(R.layout.book_item_cell, null);
			}
			if(cell instanceof BookItemCell){
				BookItemCell bookItem = (BookItemCell)cell;
				Subscribe item = getItemAt(position);
				// Each bound item is flagged as coming from the share list before the cell
				// displays it.
				item.setFromShareList(true);
				bookItem.setSubscribe(item);
			}
			return cell;
		}
		
		public void setItems(List<Subscribe> items){
			mItems = items;
		}
		
	}
	
}
