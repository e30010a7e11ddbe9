/*
 * Shows the user's reading history in a list that is loaded from the database on a background
 * thread, with a waiting view while loading and an empty view when no rows come back.
 * onActivityCreated builds the adapter and starts ReadHistoryTask, and showCursor hands the
 * resulting cursor to the adapter and the list. Clicking an entry loads its book off the main
 * thread and opens it. Clearing deletes the history and reloads through the same showCursor path.
 * Only historyType 0 queries, clears or opens anything, and onDestroyView nulls the adapter so
 * that a task finishing late closes its cursor instead.
 */
package com.netease.pris.mall.fragment.view;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.netease.activity.util.ActivityUtil;
import com.netease.fragment.BaseFragment;
import com.netease.pris.R;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.atom.data.ReadHistory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.database.ManagerReadHistory;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.pris.mall.view.base.ReadHistoryAdapter;
import com.netease.pris.statistic.MAStatistic;

public class ReadHistoryFragment extends BaseFragment implements View.OnClickListener {

    private Context context;
    private View noDataView;
    private View waitingView;
    private ListView listView;
    private ReadHistoryAdapter adapter;
    /**
     * Read from the "history_type" argument; only 0 leads to any query, clear or book opening.
     */
    private int historyType;

    /**
     * Stores the type in the fragment arguments, which onActivityCreated reads, so the value
     * survives the fragment being recreated.
     */
    public static ReadHistoryFragment newInstance(int historyType) {
        ReadHistoryFragment fragment = new ReadHistoryFragment();
        Bundle args = new Bundle();
        args.putInt("history_type", historyType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Keeps the activity as the context for the adapter, the dialog and the background tasks.
        context = getActivity();
        View view = inflater.inflate(R.layout.read_history_list_layout, container, false);
        noDataView = view.findViewById(R.id.no_datas);
        waitingView = view.findViewById(R.id.waiting);
        listView = (ListView) view.findViewById(R.id.malllist);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        historyType = getArguments().getInt("history_type", 0);
        adapter = new ReadHistoryAdapter(context, 1, null, false);
        adapter.isNotLastInRow(historyType);
        adapter.setItemClickListener(this);
        // The thread pool executor keeps this query from queuing behind other AsyncTasks on the
        // default serial executor.
        new ReadHistoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        // Redraws rows from the current data when the fragment returns; the adapter is null before
        // onActivityCreated has run and after onDestroyView.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter from the list before closing it, so the list stops reading from it.
        listView.setAdapter(null);
        if (adapter != null) {
            adapter.close();
            adapter.setItemClickListener((View.OnClickListener) null);
            // With the adapter null, showCursor closes any cursor delivered by a task that
            // finishes after this point.
            adapter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Each click starts its own task; the clicked view must carry a ReadHistory tag, which the
        // task reads in its constructor on the main thread.
        new ClickReadHistoryTask(v).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void onClearClick() {
        // Clearing is offered only while the empty view is GONE, which showCursor sets when the
        // cursor has rows.
        if (noDataView.getVisibility() == View.GONE) {
            showClearDialog();
        }
    }

    private void showClearDialog() {
        CustomAlertDialog.showMessage(context, -1, -1,
                R.string.reader_history_tid,
                R.string.reader_history_clear,
                R.string.reader_history_negative,
                new CustomAlertDialog.DialogListener() {

                    @Override
                    public void onResult(int which, int requestCode, boolean isCheck) {
                        // Only the positive button clears; any other result leaves the history
                        // untouched.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            new ClearReadHistoryTask().executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                });
    }

    private void showCursor(Cursor cursor) {
        // Data is shown only when the cursor, adapter and list all exist; if the view has been
        // torn down, the cursor is closed here so it is not left open, and a null cursor is
        // ignored.
        if (cursor != null && adapter != null && listView != null) {
            adapter.setCursor(cursor);
            listView.setAdapter(adapter);
            waitingView.setVisibility(View.GONE);
            // For example, a cursor with 0 rows shows noDataView, while one with 5 rows hides it.
            if (adapter.getCount() == 0) {
                noDataView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.GONE);
            }
        } else if (cursor != null) {
            cursor.close();
        }
    }

    private class ReadHistoryTask extends AsyncTask<Void, Void, Cursor> {

        @Override
        protected Cursor doInBackground(Void... values) {
            return queryCursor(values);
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            applyCursor(cursor);
        }

        protected Cursor queryCursor(Void... values) {
            Cursor cursor = null;
            // Other history types get no query and return null, which applyCursor drops, so the
            // waiting view stays visible.
            if (historyType == 0) {
                cursor = ManagerReadHistory.queryReadHistory();
            }
            if (cursor != null) {
                // Calling getCount on the worker thread makes the cursor run its query here,
                // instead of on the main thread when the list first reads it.
                cursor.getCount();
            }
            return cursor;
        }

        protected void applyCursor(Cursor cursor) {
            if (cursor != null) {
                showCursor(cursor);
            }
        }

    }

    private class ClickReadHistoryTask extends
            AsyncTask<Void, Void, Subscribe> {

        ReadHistory readHistory;

        @Override
        protected Subscribe doInBackground(Void... arg0) {
            return loadSubscribe(arg0);
        }

        @Override
        protected void onPostExecute(Subscribe result) {
            openSubscribe(result);
        }

        public ClickReadHistoryTask(View v) {
            // Reads the tag now, on the main thread, because doInBackground runs later on a worker
            // thread.
            readHistory = (ReadHistory) v.getTag();
        }

        protected Subscribe loadSubscribe(Void... arg0) {
            // Starts from a new Subscribe for the book id and uses the shelf copy from the
            // database instead when one exists.
            Subscribe subscribe = new Subscribe(readHistory.getId(), 8);
            Subscribe dbSub = ManagerTmpSubscribe.loadShelfBook(context,
                    subscribe.getId());
            if (dbSub == null) {
                dbSub = subscribe;
            }
            // A book type that is not a number leaves the small type unset; the exception is
            // printed and the book is still returned.
            try {
                dbSub.setBookSmallType(Integer.parseInt(readHistory
                        .getBookType()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return dbSub;
        }

        protected void openSubscribe(Subscribe subscribe) {
            // Opening also requires history type 0 and a context, and the tracking point is
            // recorded only when a book is actually opened.
            if (historyType == 0 && subscribe != null && context != null) {
                ActivityUtil.openBook(context, subscribe);
                MAStatistic.trackPoint("d11-2", subscribe.getId(), "", "book");
            }
        }
    }

    private class ClearReadHistoryTask extends AsyncTask<Void, Void, Cursor> {

        @Override
        protected Cursor doInBackground(Void... arg0) {
            return clearAndQuery(arg0);
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            applyCursor(cursor);
        }

        protected Cursor clearAndQuery(Void... arg0) {
            Cursor cursor = null;
            // Clearing and re-querying run together on the worker thread, so the reloaded cursor
            // reflects the emptied table.
            if (historyType == 0) {
                ManagerReadHistory.clearReadHistory();
                cursor = ManagerReadHistory.queryReadHistory();
            }
            if (cursor != null) {
                cursor.getCount();
            }
            return cursor;
        }

        protected void applyCursor(Cursor cursor) {
            // Unlike ReadHistoryTask, this passes a null cursor straight on; showCursor ignores
            // it, so the old list stays on screen.
            showCursor(cursor);
        }

    }
}
