/*
 * Runs a keyword search and lists the hits, each with its place as a percent and a snippet with
 * the match highlighted; tapping a hit returns its index to the caller. BookModel.getInstance()
 * holds the last keyword and hits, which onCreate restores and SearchTask overwrites. SearchTask
 * shows a progress dialog, runs the search off the main thread, then refills searchResults, the
 * list ResultAdapter reads. A second button instead opens a URL built from the keyword by
 * ProtocolUtil.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.netease.framework.BaseActivity;
import com.netease.pris.R;
import com.cydanex.commonreader.book.model.TextSearchInfo;
import com.netease.framework.task.TransactionListener;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.protocol.ProtocolUtil;
import com.netease.service.pris.PrisContentSearchTransaction;

import java.util.ArrayList;
import java.util.List;

public class BookSearchActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private EditText keywordInput;

    private TextView resultCountView;

    private ListView resultList;

    private ImageView clearButton;

    /**
     * Created in SearchTask.onPreExecute and dismissed in onPostExecute, or in onDestroy if the
     * activity goes first while it still shows.
     */
    private ProgressDialog progressDialog;

    /**
     * Chosen once in onCreate by night mode; colors the hit count in the tip and the match in each
     * snippet.
     */
    private int highlightColor;

    /**
     * The list ResultAdapter reads by position; only onCreate and onPostExecute clear and refill
     * it, both on the main thread, so the adapter never sees the list the background search is
     * filling.
     */
    private List<TextSearchInfo> searchResults = new ArrayList<TextSearchInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemeEnabled(true);
        setContentView(R.layout.book_search);
        setTitle(R.string.title_search_page);

        resultList = (ListView) findViewById(R.id.search_result_list);
        resultList.setOnItemClickListener(this);

        keywordInput = (EditText) findViewById(R.id.keywordKey);
        keywordInput.addTextChangedListener(searchWatcher);
        resultCountView = (TextView) findViewById(R.id.search_result_tip_view);
        ((Button) findViewById(R.id.whole_book_searchBt)).setOnClickListener(this);
        ((Button) findViewById(R.id.add_bookmarkBt)).setOnClickListener(this);
        // Must be found before the saved keyword is set below, because setText fires
        // searchWatcher, which changes this button's visibility.
        clearButton = (ImageView) findViewById(R.id.clear_keywordKey);
        clearButton.setOnClickListener(this);

        if (PRISActivitySetting.isNightMode(this)) {
            highlightColor = getResources().getColor(R.color.book_search_result_highlight_color_black);
        } else {
            highlightColor = getResources().getColor(R.color.book_search_result_highlight_color);
        }

        // Restores the previous search: the saved keyword goes into the input and the saved hits
        // fill the list. If getBookManager returns null, the tip view and list are left as laid
        // out.
        BookModel bookManager = getBookManager();
        if (bookManager != null) {
            String keyword = bookManager.getSearchKeyword();
            if (keyword != null && keyword.length() > 0) {
                keywordInput.setText(keyword);
            }

            searchResults.clear();
            List<TextSearchInfo> historyHits = bookManager.getSearchResults();
            if (historyHits != null && historyHits.size() > 0) {
                searchResults.addAll(historyHits);

                int tipBgId = R.drawable.book_search_result_seperator;
                if (PRISActivitySetting.isNightMode(this))
                    tipBgId = R.drawable.book_search_result_seperator_black;

                // The count is formatted into a text whose part between its first and last space
                // is highlighted. For a text like "Found 12 results", indexOf gives 5, so the span
                // runs from 6 to 8 and covers "12". The text needs two spaces; with only one,
                // start passes end and setSpan throws.
                String resultText = String.format(getResources().getString(
                        R.string.search_result_tip_prefix2), searchResults.size());
                SpannableString resultTextSpan = new SpannableString(resultText);
                resultTextSpan.setSpan(new ForegroundColorSpan(highlightColor),
                        resultText.indexOf(' ') + 1, resultText.lastIndexOf(' '),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                resultCountView.setText(resultTextSpan);
                resultCountView.setBackgroundResource(tipBgId);
                // An adapter is set only when saved hits exist; otherwise onPostExecute creates
                // one on the first search.
                ResultAdapter adapter = new ResultAdapter();
                resultList.setAdapter(adapter);
            } else {
                // A saved keyword with no saved hits means the last search found nothing, since
                // search stores the keyword even then.
                if (keyword != null && keyword.length() > 0)
                    resultCountView.setText(R.string.no_search_result);
                else
                    resultCountView.setText("");

                if (PRISActivitySetting.isNightMode(this)) {
                    resultCountView.setBackgroundResource(R.drawable.book_search_noresult_seperator_black);
                } else {
                    resultCountView.setBackgroundResource(R.drawable.book_search_noresult_seperator);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog left by a running search so it does not outlive the activity's
        // window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private BookModel getBookManager() {
        // The book session keeps the last keyword and hits.
        return BookModel.getInstance();
    }

    @Override
    public void onSkinChanged() {
        setThemeEnabled(true);
        super.onSkinChanged();

    }

    /**
     * Sends the tapped row's index in searchResults back under the extra "searchinfo" with
     * RESULT_OK, reusing the intent that started this activity, then closes.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent backIntent = getIntent();
        backIntent.putExtra("searchinfo", position);
        setResult(Activity.RESULT_OK, backIntent);
        finish();
    }

    /**
     * Shows a progress dialog on the main thread, runs search in the background and applies its
     * hits in onPostExecute. Each run needs a new instance, since an AsyncTask executes only once.
     */
    class SearchTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(BookSearchActivity.this, null,
                    getString(R.string.search_progress_hint));
        }

        @Override
        protected Object doInBackground(String... params) {
            return search(params);
        }

        protected Object search(String... keywords) {
            BookModel bookManager = getBookManager();
            // Final so the listener can add to it; only its first list is used, and it stays empty
            // if the error callback fires instead.
            final List<List<TextSearchInfo>> searchHits = new ArrayList<List<TextSearchInfo>>();
            if (bookManager != null) {
                try {
                    // Only the first keyword is searched, on this task's thread. Any exception
                    // is printed and yields null, which onPostExecute treats as no results.
                    PrisContentSearchTransaction trans = PrisContentSearchTransaction.applyConfigJson(keywords[0]);
                    trans.setListener(new TransactionListener() {
                        @Override
                        public void onTransactionSuccess(int code, int type, int id, Object data) {
                            searchHits.add((List<TextSearchInfo>) data);
                        }

                        @Override
                        public void onTransactionError(int code, int type, int id, Object error) {
                        }
                    });
                    trans.execute();
                    // The keyword is saved even with no hits, and the stored hits then become
                    // null, which onCreate treats as no result when read back.
                    bookManager.setSearchKeyword(keywords[0]);
                    bookManager.setSearchResults(searchHits.isEmpty() ? null : searchHits.get(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Gives the first list delivered to onTransactionSuccess, or null when none arrived or
            // bookManager was null.
            return searchHits.isEmpty() ? null : searchHits.get(0);
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared before the result is checked, so an empty search also removes the previous
            // hits from the list.
            searchResults.clear();

            List<TextSearchInfo> tempResults = (List<TextSearchInfo>) result;
            if (tempResults != null && tempResults.size() > 0) {
                searchResults.addAll(tempResults);

                String resultText = String.format(getResources().getString(
                        R.string.search_result_tip_prefix2), tempResults.size());
                SpannableString resultTextSpan = new SpannableString(resultText);
                // Same span rule as in onCreate: the text between the first and last space, the
                // count, is highlighted.
                resultTextSpan.setSpan(new ForegroundColorSpan(highlightColor),
                        resultText.indexOf(' ') + 1, resultText.lastIndexOf(' '),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                resultCountView.setText(resultTextSpan);
                if (PRISActivitySetting.isNightMode(BookSearchActivity.this)) {
                    resultCountView.setBackgroundResource(R.drawable.book_search_result_seperator_black);
                } else {
                    resultCountView.setBackgroundResource(R.drawable.book_search_result_seperator);
                }
            } else {
                resultCountView.setText(R.string.no_search_result);
                if (PRISActivitySetting.isNightMode(BookSearchActivity.this)) {
                    resultCountView.setBackgroundResource(R.drawable.book_search_noresult_seperator_black);
                } else {
                    resultCountView.setBackgroundResource(R.drawable.book_search_noresult_seperator);
                }

                ToastUtils.showToastWithDuration(BookSearchActivity.this, R.string.no_search_result, Toast.LENGTH_SHORT);
            }
            // On the first search after an empty restore no adapter is set yet, so one is created;
            // otherwise the existing one redraws from the refilled searchResults.
            BaseAdapter adapter = (BaseAdapter) resultList.getAdapter();
            if (adapter == null) {
                adapter = new ResultAdapter();
                resultList.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            System.gc();
        }

    }

    /**
     * Shows clearButton only while the input holds text; it runs for typing, clearing and the
     * setText in onCreate alike.
     */
    private TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (keywordInput.getText().length() == 0) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Builds rows straight from searchResults, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    class ResultAdapter extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and then reused through convertView, with each field reset
            // below for the new position.
            if (convertView == null) {
                convertView = LayoutInflater.from(BookSearchActivity.this).inflate(
                        R.layout.book_search_result, null);
            }
            // percent is the hit's place in the book; for example, 0.1234 shows as "12.34%".
            TextSearchInfo result = searchResults.get(position);
            ((TextView) convertView.findViewById(R.id.search_weight)).setText(String.format(
                    "%.2f%%", result.percent * 100));
            TextView snippet = (TextView) convertView.findViewById(R.id.search_snippet);
            SpannableString snippetSpan = new SpannableString("..." + result.content + "...");
            // Match offsets are relative to contentStart and shifted past the leading "...", and the
            // +1 treats endOffset as the last matched character. For example, contentStart 100,
            // startOffset 105 and endOffset 107 give span 8 to 11.
            snippetSpan.setSpan(new ForegroundColorSpan(highlightColor), result.startOffset - result.contentStart + 3,
                    result.endOffset - result.contentStart + 3 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 3 = "...".length
            snippet.setText(snippetSpan);
            return convertView;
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
    public void onClick(View v) {
        switch (v.getId()) {
            // Clearing also fires searchWatcher, which hides the button too.
            case R.id.clear_keywordKey:
                keywordInput.getText().clear();
                clearButton.setVisibility(View.GONE);
                break;
            case R.id.whole_book_searchBt: {
                String keyword = keywordInput.getText().toString();
                // Both buttons refuse an empty keyword with a toast before doing anything else.
                if (keyword == null || keyword.length() <= 0) {
                    ToastUtils.showTextWithDuration(this, getString(R.string.keywords_not_empty), 0);
                    return;
                }
                hideSoftInput(keywordInput);
                // Starts a new SearchTask for each tap with the typed keyword as its only
                // argument.
                new SearchTask().execute(keyword);
            }
                break;
            case R.id.add_bookmarkBt: {
                String keyword = keywordInput.getText().toString();
                if (keyword == null || keyword.length() <= 0) {
                    ToastUtils.showTextWithDuration(this, getString(R.string.keywords_not_empty), 0);
                    return;
                }
                // Opens the URL ProtocolUtil builds from the keyword in whatever app handles
                // ACTION_VIEW; a null URL shows a hint instead.
                String url = ProtocolUtil.buildConfiguredSearchUrl(keyword, 1);
                if (url != null) {
                    Uri uri = Uri.parse(url);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } else {
                    ToastUtils.showTextWithDuration(this, getString(R.string.directory_torefuel_hint), 0);
                }

            }

                break;
        }

    }
}
