/*
 * Shows text matches for a keyword, each with its position percentage and the matched text
 * highlighted. On creation it restores the last keyword and result list from BookModel. The local
 * button submits the keyword through PRISAPI and records the request id. searchCallback handles
 * only the response with that id: it copies the results into searchResults, saves them back to
 * BookModel, and refreshes the count header and the list. The network button instead opens a
 * configured search URL with a VIEW intent. Tapping a result returns its index to the caller, and
 * the callback lives from onCreate to onDestroy.
 */
package com.netease.pris.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.activity.util.ToastUtils;
import com.netease.framework.ActivityEx;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.protocol.ProtocolUtil;
import com.cydanex.commonreader.book.model.TextSearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书内搜索
 * 
 * */
public class BookSearchNewActivity extends ActivityEx implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private EditText searchEdit;
	private ListView resultList;
	private TextView resultText;
	private ImageView deleteButton;
	/**
	 * Chosen once in onCreate from night mode and used for both the count header and the per-row
	 * match span, so a mode change after creation does not recolor them.
	 */
	private int highlightColor;

	/**
	 * Backing list that SearchResultAdapter reads directly, so it is cleared and refilled in place
	 * and never replaced.
	 */
	private List<TextSearchInfo> searchResults = new ArrayList<TextSearchInfo>();
	/**
	 * -1 means no search is outstanding. A second search before the first answers overwrites the
	 * id, so the earlier response is then ignored.
	 */
	private int pendingRequestId = -1;
	private ProgressDialog progressDialog;

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The delete button is visible only while the field holds text.
			if (searchEdit.getText().length() == 0) {
				deleteButton.setVisibility(View.GONE);
			} else {
				deleteButton.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * 第一次进入创建
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setThemeEnabled(true);
		setContentView(R.layout.book_search);
		setTitle(R.string.book_search);
		resultList = (ListView) findViewById(R.id.book_search_result_list);
		resultList.setOnItemClickListener(this);
		searchEdit = (EditText) findViewById(R.id.book_search_edit);
		searchEdit.addTextChangedListener(textWatcher);
		resultText = (TextView) findViewById(R.id.book_search_result_tv);
		((Button) findViewById(R.id.book_search_local_btn)).setOnClickListener(this);
		((Button) findViewById(R.id.book_search_network_btn)).setOnClickListener(this);
		deleteButton = (ImageView) findViewById(R.id.book_search_delete);
		deleteButton.setOnClickListener(this);
		// Paired with removeCallback in onDestroy so results stop reaching this activity once it
		// is gone.
		PRISAPI.getInstance().addCallback(searchCallback);
		if (PRISActivitySetting.isNightMode((Context)this)) {
			this.highlightColor = getResources().getColor(R.color.book_search_result_highlight_color_black);
		}else {
			this.highlightColor = getResources().getColor(R.color.book_search_result_highlight_color);
		}
		// Keyword and results were stored in BookModel by searchCallback after an earlier
		// successful search, which lets reopening the screen show them again.
		String keyword = BookModel.getInstance().getSearchKeyword();
		if (keyword != null && keyword.length() > 0) {
			// The text watcher is already attached, so this setText also makes the delete button
			// visible.
			searchEdit.setText(keyword);
		}
		searchResults.clear();
		List<TextSearchInfo> datas = BookModel.getInstance().getSearchResults();
		if (datas != null && datas.size() > 0) {
			searchResults.addAll(datas);
			int backgroundResId = R.drawable.book_search_result_seperator;
			if (PRISActivitySetting.isNightMode((Context)this)) {
				backgroundResId = R.drawable.book_search_result_seperator_black;
			}
			// The span runs from just after the first space to the last space. For a text such as
			// "Found 12 results", that is 6..8, which highlights "12". The formatted text needs at
			// least one space, or the end index is -1 and setSpan throws.
			String result = String.format(getResources().getString(R.string.book_search_result_num), searchResults.size());
			SpannableString ss = new SpannableString(result);
			ss.setSpan(new ForegroundColorSpan(highlightColor),
					result.indexOf(' ') + 1, result.lastIndexOf(' '),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			resultText.setText(ss);
			resultText.setBackgroundResource(backgroundResId);
			SearchResultAdapter adapter = new SearchResultAdapter();
			resultList.setAdapter(adapter);
			
		}else {
			// With no stored results the header stays blank if there was no keyword, and shows the
			// no-result tip if there was one.
			if (keyword == null || keyword.length() <= 0) {
				resultText.setText("");
			}else {
				resultText.setText(R.string.book_search_no_result_tip);
			}
			if (PRISActivitySetting.isNightMode((Context)this)) {
				resultText.setBackgroundResource(R.drawable.book_search_noresult_seperator_black);
			}else {
				resultText.setBackgroundResource(R.drawable.book_search_noresult_seperator);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PRISAPI.getInstance().removeCallback(searchCallback);
		if (progressDialog != null && progressDialog.isShowing()) {
			// Keeps a search still in progress from leaving its dialog attached to a destroyed
			// window.
			progressDialog.dismiss();
		}
	}

	@Override
	public void onSkinChanged() {
		setThemeEnabled(true);
		super.onSkinChanged();
	}

	/**
	 * Reads the outer searchResults list directly; item ids are simply positions.
	 */
	class SearchResultAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Inflates only when there is no recycled row; child views are looked up on every
			// call.
			if (view == null) {
				view = LayoutInflater.from(BookSearchNewActivity.this).inflate(
						R.layout.book_search_item, null);
			}
			TextSearchInfo searchInfo = searchResults.get(position);
			TextView pecentageTV = (TextView) view
					.findViewById(R.id.book_search_percentage_tv);
			// percent is a fraction, so 0.4567 is shown as "45.67%".
			pecentageTV.setText(String.format("%.2f%%",
					searchInfo.percent * 100.0F));
			TextView contentTV = (TextView) view
					.findViewById(R.id.book_search_content_tv);
			String result = "..." + searchInfo.content + "...";
			SpannableString ss = new SpannableString(result);
			// The "..." prefix shifts offsets by 3. The end adds 4, so endOffset is treated as the
			// last matched character. Example: contentStart 100, startOffset 105, endOffset 107
			// gives span 8..11.
			ss.setSpan(new ForegroundColorSpan(highlightColor),
					3 + searchInfo.startOffset - searchInfo.contentStart, 4 + searchInfo.endOffset
							- searchInfo.contentStart,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			contentTV.setText(ss);
			// The tag lets onItemClick recover the result without going through the adapter.
			view.setTag(searchInfo);
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return searchResults.get(position);
		}

		@Override
		public int getCount() {
			return searchResults.size();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TextSearchInfo searchInfo = (TextSearchInfo) view.getTag();
		// Returns the launching intent with the tapped result's index in BookModel's search
		// results attached; getView stores each result as the row's tag.
		Intent data = getIntent();
		// The tagged object came from searchResults, so indexOf finds it unless the list was
		// refilled in between, in which case it yields -1.
		data.putExtra("searchinfo", searchResults.indexOf(searchInfo));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.book_search_delete:
			searchEdit.getText().clear();
			deleteButton.setVisibility(View.GONE);
			break;
		case R.id.book_search_local_btn: {
			String key = searchEdit.getText().toString();
			// An empty keyword only shows the input prompt and submits nothing.
			if (key != null && key.length() > 0) {
				hideSoftInput(searchEdit);
				progressDialog = ProgressDialog.show(BookSearchNewActivity.this, null, getString(R.string.searching));
				// The returned id is what searchCallback compares against to accept the matching
				// response.
				pendingRequestId = PRISAPI.getInstance().submitRemoteRequest(
						key);
			} else {
				ToastUtils.showTextWithDuration(BookSearchNewActivity.this,
						getString(R.string.input_search_key),
						Toast.LENGTH_SHORT);
			}
		}
			break;
		case R.id.book_search_network_btn: {
			String key = searchEdit.getText().toString();
			if (key != null && key.length() > 0) {
				// A null URL means none could be built, and the user gets the get-url-fail toast
				// instead of a VIEW intent.
				String searchUrl = ProtocolUtil.buildConfiguredSearchUrl(
						key, 1);
				if (searchUrl != null) {
					Uri uri = Uri.parse(searchUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else {
					ToastUtils
							.showTextWithDuration(BookSearchNewActivity.this,
									getString(R.string.get_url_fail),
									Toast.LENGTH_SHORT);
				}
			} else {
				ToastUtils.showTextWithDuration(BookSearchNewActivity.this,
						getString(R.string.input_search_key),
						Toast.LENGTH_SHORT);
			}
		}
			break;
		default:
			break;
		}
	}

	private PRISCallback searchCallback = new PRISCallback() {
		@Override
		public void onSearchResultsLoaded(int requestId,
				List<TextSearchInfo> searchResults) {
			// Responses for other ids are dropped. Resetting to -1 also drops any repeat of the
			// same response.
			if (pendingRequestId == requestId) {
				pendingRequestId = -1;
				// Any exception while dismissing is printed and ignored so the results are still
				// shown.
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The parameter shadows the field, so the field is reached through the qualified
				// this.
				BookSearchNewActivity.this.searchResults.clear();
				if (searchResults != null && searchResults.size() > 0) {
					BookSearchNewActivity.this.searchResults.addAll(searchResults);
					String keyword = searchEdit.getText().toString();
					// Stored only when something was found; a search with no results leaves the
					// previous keyword and results in BookModel for the next onCreate.
					BookModel.getInstance().setSearchKeyword(keyword);
					BookModel.getInstance().setSearchResults(searchResults);
					String result = String.format(getResources().getString(R.string.book_search_result_num), searchResults.size());
					SpannableString ss = new SpannableString(result);
					ss.setSpan(new ForegroundColorSpan(highlightColor),
							result.indexOf(' ') + 1, result.lastIndexOf(' '),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					resultText.setText(ss);
					if (PRISActivitySetting.isNightMode((Context) BookSearchNewActivity.this)) {
						resultText.setBackgroundResource(R.drawable.book_search_result_seperator_black);
					}else {
						resultText.setBackgroundResource(R.drawable.book_search_result_seperator);
					}
				}else {
					resultText.setText(R.string.book_search_no_result_tip);
					if (PRISActivitySetting.isNightMode((Context) BookSearchNewActivity.this)) {
						resultText.setBackgroundResource(R.drawable.book_search_noresult_seperator_black);
					}else {
						resultText.setBackgroundResource(R.drawable.book_search_noresult_seperator);
					}
					ToastUtils.showToastWithDuration(BookSearchNewActivity.this,
							R.string.book_search_no_result_tip, Toast.LENGTH_SHORT);
				}
				// No adapter exists yet if onCreate had no stored results, so one is created on
				// the first delivered search.
				BaseAdapter adapter = (BaseAdapter) resultList.getAdapter();
				if (adapter == null) {
					SearchResultAdapter searchResultAdapter= new SearchResultAdapter();
					resultList.setAdapter(searchResultAdapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				//内存回收
				System.gc();
			}
		}

	};
}
