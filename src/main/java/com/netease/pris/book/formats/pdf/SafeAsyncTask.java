package com.netease.pris.book.formats.pdf;

import android.os.AsyncTask;

/** The background tasks of the PDF pages: render, measure, search. */
public abstract class SafeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
