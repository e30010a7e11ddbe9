/*
 * Runs ManagerSubCenter.queryTmpSubscribeByUrl with the given string on a background thread. Back
 * on the UI thread it hands the cursor first to the adapter through setCursor, then to the
 * listener; either of them may be null.
 */
package com.netease.framework.ui.adapter;

import android.database.Cursor;
import android.os.AsyncTask;

import com.netease.pris.database.ManagerSubCenter;

/**
 * 通过异步方式加载游标
 */
public class SubScribeAsyncCursorQuery  extends AsyncTask<Void, Void, Cursor> {
    private MultiItemCursorAdapter adapter;
    private String query;
    private OnQueryResult resultListener;
    public interface OnQueryResult{
        public void onResult(Cursor cursor);
    }
    public static void execute(MultiItemCursorAdapter adapter, String query,OnQueryResult listener)
    {
        // The thread pool executor lets several queries run in parallel instead of waiting in the
        // serial queue.
        new SubScribeAsyncCursorQuery(adapter, query,listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    public SubScribeAsyncCursorQuery (MultiItemCursorAdapter adapter, String query,OnQueryResult listener) {
        this.adapter = adapter;
        this.query = query;
        resultListener = listener;
    }

    @Override
    protected Cursor doInBackground(Void... params) {
        final Cursor cursor = ManagerSubCenter.queryTmpSubscribeByUrl(query);
        if (cursor != null) {
            // Calling getCount makes the cursor run its query here, off the UI thread.
            cursor.getCount();
        }
        return cursor;
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        if(adapter != null)
        {
            adapter.setCursor(cursor);
        }
        if(resultListener != null)
        {
            resultListener.onResult(cursor);
        }
    }
}
