/*
 * Presents a PDF as a list of PDFPageView rows, with an optional final row that shows the book
 * name and a buy button. A page whose size is cached in pageSizes is shown straight away.
 * Otherwise the view shows a loading state while a background task fetches the size from PDFCore
 * and stores it. The task then shows the page, but only if the view has not since been rebound to
 * another position.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.activity.view.PDFPageView;
import com.netease.pris.book.formats.pdf.SafeAsyncTask;
import com.netease.pris.book.manager.PDFCore;

public class PDFPageAdapter extends BaseAdapter {

    private final Context context;
    private final PDFCore core;
    private final boolean hasBuyPage;
    private String bookName;
    /**
     * Fixed at construction from the page count, plus one when the buy row is present.
     */
    private int count;
    private OnBuyListener buyListener;

    public interface OnBuyListener {
        void onBuy();
    }

    public PDFPageAdapter(Context context, PDFCore core, boolean hasBuyPage, String bookName, OnBuyListener listener) {
        this.context = context;
        this.core = core;
        this.hasBuyPage = hasBuyPage;
        this.bookName = bookName;

        if (this.hasBuyPage) {
            count = this.core.countPages() + 1;
        } else {
            count = this.core.countPages();
        }

        this.buyListener = listener;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Maps a page index to its page size; entries are filled when a fetch task completes and are
     * never removed.
     */
    private final SparseArray<PointF> pageSizes = new SparseArray<PointF>();

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The buy row is inflated fresh each time, because only PDFPageView instances are recycled
        // below.
        if (hasBuyPage && position == count - 1) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout buyLayout = (LinearLayout) inflater.inflate(R.layout.pdf_buy, null);
            TextView textView = (TextView) buyLayout.findViewById(R.id.textView_book_name);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
            params.width = parent.getWidth();
            textView.setLayoutParams(params);
            textView.setText(bookName);
            Button btnBuy = (Button) buyLayout.findViewById(R.id.button_buy);
            btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buyListener != null) {
                        buyListener.onBuy();
                    }
                }
            });
            return buyLayout;
        } else {
            PDFPageView pdfPageView;
            if (convertView != null && convertView instanceof PDFPageView) {
                pdfPageView = (PDFPageView) convertView;
            } else {
                // New page views are sized to the list's current width and height.
                pdfPageView = new PDFPageView(context, core, new Point(parent.getWidth(), parent.getHeight()));
            }

            PointF pageSize = pageSizes.get(position);
            if (pageSize != null)
                pdfPageView.showPage(position, pageSize);
            else {
                pdfPageView.showLoading(position);
                final PDFPageView currentPdfPageView = pdfPageView;
                // Each bind of an uncached position starts its own fetch, so fast scrolling can
                // fetch the same size more than once; the last result overwrites the cache entry.
                new SafeAsyncTask<Void, Void, PointF>() {
                    @Override
                    protected PointF doInBackground(Void... params) {
                        return loadPageSize(params);
                    }

                    @Override
                    protected void onPostExecute(PointF size) {
                        storePageSize(size);
                    }

                    protected PointF loadPageSize(Void[] params) {
                        return core.getPageSize(position);
                    }

                    protected void storePageSize(PointF size) {
                        super.onPostExecute(size);

                        pageSizes.put(position, size);
                        // The view may have been rebound to another page while the size loaded.
                        // Showing the page only on a match keeps the wrong page out of a recycled
                        // row.
                        if (currentPdfPageView.getPage() == position) {
                            currentPdfPageView.showPage(position, size);
                        }
                    }
                }.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
            }

            return pdfPageView;
        }
    }
}
