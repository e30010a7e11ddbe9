/*
 * Presents a PDF as a vertical list of page images, with an optional final row that shows the book
 * name and a buy button. Page rows are ImageViews managed by ItemHolder objects. Each bind starts
 * a background render of the page into a bitmap and cancels that holder's previous render; the
 * finished bitmap and row height are applied when the task completes. Page sizes fetched from
 * PDFCore are cached in pageSizes, which the UI thread and render threads both access under its
 * lock. The scale factor affects only renders started after setScale, through bind or render.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.book.formats.pdf.SafeAsyncTask;
import com.netease.pris.book.manager.PDFCore;

public class PDFLandAdapter extends BaseAdapter {
    private Context context;
    private boolean hasBuyPage;
    private PDFCore core;
    /**
     * Multiplier on the render width; at 1 a page renders at two thirds of the holder width (see
     * targetWidth).
     */
    float scale = 1.0f;
    private OnBuyListener buyListener;
    private String bookName;

    public interface OnBuyListener {
        void onBuy();
    }

    public PDFLandAdapter(Context context, PDFCore core, boolean hasBuyPage, OnBuyListener listener, String bookName) {
        this.context = context;
        this.hasBuyPage = hasBuyPage;
        this.core = core;
        if (this.hasBuyPage) {
            // The page count is read once here; the buy row, when present, adds one extra row at
            // the end.
            count = this.core.countPages() + 1;
        } else {
            count = this.core.countPages();
        }
        this.buyListener = listener;
        this.bookName = bookName;
    }

    public void setScale(float scale) {
        // Changes no existing image; holders use the new value on their next bind or render.
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    private int count;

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
     * Maps a page index to its unscaled page size. Render threads fill it and getView reads it
     * when laying out rows, always under its own lock.
     */
    private final SparseArray<PointF> pageSizes = new SparseArray<PointF>();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The buy row is the last position only when hasBuyPage is set. It is inflated fresh on
        // every call and never recycled, because the recycling below accepts only ImageViews.
        if (hasBuyPage && position == count - 1) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout buyLayout = (LinearLayout) inflater.inflate(R.layout.pdf_buy, null);
            buyLayout.setBackgroundColor(Color.WHITE);
            TextView textView = (TextView) buyLayout.findViewById(R.id.textView_book_name);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
            // Forces the book-name label to the list width so its text wraps inside the row.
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
            ItemHolder holder;
            // The holder travels as the ImageView's tag, so a recycled page row brings back its
            // holder and any bitmap that holder already owns.
            if (convertView != null && convertView instanceof ImageView) {
                holder = (ItemHolder) convertView.getTag();
            } else {
                holder = new ItemHolder(context, core, parent.getWidth());
                holder.imageView.setTag(holder);
            }

            AbsListView.LayoutParams lp;

            PointF pageSize;
            synchronized (pageSizes) {
                pageSize = pageSizes.get(position);
            }
            // Until a page's size is cached, the row takes the full list height as a placeholder;
            // afterwards its height follows the page's aspect ratio at list width. Example: a list
            // width of 1080 and a 600 by 800 page give a scale of 1.8 and a height of 1440.
            if (pageSize == null) {
                lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight());
            } else {
                float s = parent.getWidth() / pageSize.x;
                int height = (int) (pageSize.y * s);
                lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            }
            holder.imageView.setLayoutParams(lp);
            holder.bind(position);

            return holder.imageView;
        }
    }

    /**
     * Owns one page row: its ImageView, its current render task and a bitmap that is reused when a
     * new render needs the same dimensions.
     */
    public class ItemHolder {
        public ImageView imageView;
        private PDFCore core;
        private int pageIndex;
        private SafeAsyncTask<Void, Void, Void> renderTask;
        private Bitmap bitmap;
        private int pageHeight;
        /**
         * The list width captured when the holder was created; recycled holders keep it even if
         * the list later changes width.
         */
        private int width;
        /**
         * Bitmap width, recomputed from width and scale at each bind or render.
         */
        private int targetWidth;

        public ItemHolder(Context context, PDFCore core, int width) {
            imageView = new ImageView(context);
            this.core = core;
            this.width = width;
        }

        public void bind(int position) {
            pageIndex = position;
            // Renders at two thirds of the list width times scale. Example: width 1080 and scale
            // 1.0 give a targetWidth of 720, so a 600 by 800 page gets a 720 by 960 bitmap while
            // its row is laid out 1440 tall.
            targetWidth = (int) (width * scale * 2 / 3);
            // Clears the old page's image at once so a recycled row does not show the previous
            // page while rendering.
            imageView.setImageBitmap(null);

            // Each holder keeps only one render; the previous task is cancelled before a new one
            // starts.
            if (renderTask != null) {
                renderTask.cancel(true);
                renderTask = null;
            }

            renderTask = new SafeAsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    return renderPage(params);
                }

                @Override
                protected void onPostExecute(Void shit) {
                    showBitmap(shit);
                }

                protected Void renderPage(Void[] params) {
                    PointF pageSize;
                    synchronized (pageSizes) {
                        pageSize = pageSizes.get(pageIndex);
                    }
                    if (pageSize == null) {
                        // Page sizes are fetched off the UI thread and cached, so later binds and
                        // getView calls can size rows without calling PDFCore.
                        pageSize = core.getPageSize(pageIndex);
                        synchronized (pageSizes) {
                            pageSizes.put(pageIndex, pageSize);
                        }
                    }

                    float s = width / pageSize.x;
                    // pageHeight sizes the row at full list width, separately from the smaller
                    // bitmap size computed next.
                    pageHeight = (int) (pageSize.y * s);
                    float targetS = targetWidth / pageSize.x;
                    int targetHeight = (int) (pageSize.y * targetS);

                    // The bitmap is reused when its size already matches. A failed allocation is
                    // logged and clears the field, so drawing is skipped. Renders of one holder
                    // draw one at a time.
                    synchronized (ItemHolder.this) {
                        if (bitmap == null || bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight) {
                            try {
                                bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                            } catch (Exception e) {
                                e.printStackTrace();
                                bitmap = null;
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                bitmap = null;
                            }
                        }

                        if (bitmap != null) {
                            // Draws the whole page into the full bitmap area, starting at offset
                            // 0,0.
                            core.drawPage(pageIndex,
                                    bitmap,
                                    targetWidth,
                                    targetHeight,
                                    0,
                                    0,
                                    targetWidth,
                                    targetHeight);
                        }
                    }
                    return null;
                }

                protected void showBitmap(Void shit) {
                    super.onPostExecute(shit);

                    // Applies the bitmap and replaces the placeholder row height with pageHeight.
                    imageView.setImageBitmap(bitmap);
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pageHeight);
                    imageView.setLayoutParams(lp);
                }
            };

            renderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Re-renders the page last bound, using the current scale, without clearing the shown
         * image first. The old bitmap stays visible until the new one is applied, which suits
         * refreshing a visible row after setScale.
         */
        public void render() {
            targetWidth = (int) (width * scale * 2 / 3);

            if (renderTask != null) {
                renderTask.cancel(true);
                renderTask = null;
            }

            renderTask = new SafeAsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    return renderPage(params);
                }

                @Override
                protected void onPostExecute(Void shit) {
                    showBitmap(shit);
                }

                protected Void renderPage(Void[] params) {
                    PointF pageSize;
                    synchronized (pageSizes) {
                        pageSize = pageSizes.get(pageIndex);
                    }
                    if (pageSize == null) {
                        pageSize = core.getPageSize(pageIndex);
                        synchronized (pageSizes) {
                            pageSizes.put(pageIndex, pageSize);
                        }
                    }

                    float s = width / pageSize.x;
                    pageHeight = (int) (pageSize.y * s);
                    float targetS = targetWidth / pageSize.x;
                    int targetHeight = (int) (pageSize.y * targetS);

                    synchronized (ItemHolder.this) {
                        if (bitmap == null || bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight) {
                            try {
                                bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                            } catch (Exception e) {
                                e.printStackTrace();
                                bitmap = null;
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                bitmap = null;
                            }
                        }

                        if (bitmap != null) {
                            core.drawPage(pageIndex,
                                    bitmap,
                                    targetWidth,
                                    targetHeight,
                                    0,
                                    0,
                                    targetWidth,
                                    targetHeight);
                        }
                    }
                    return null;
                }

                protected void showBitmap(Void shit) {
                    super.onPostExecute(shit);

                    imageView.setImageBitmap(bitmap);
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pageHeight);
                    imageView.setLayoutParams(lp);
                }
            };

            renderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
