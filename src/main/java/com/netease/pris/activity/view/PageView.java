/*
 * Shows one document page as a ViewGroup with up to four children: a base image of the cropped
 * page fitted to the parent size, a sharper patch image for the visible part when the view is
 * larger than that fit, an overlay for search and link rectangles, and a progress spinner.
 * showPage works out the crop, the scale and the pixel sizes, then starts a task that calls the
 * subclass's renderPage and getLinkInfo and shows the result. refreshPatch uses the cropRect,
 * originalSize and scaledSize that showPage set to render the visible area at the current zoom.
 * reset and showLoading cancel both tasks and blank the images. In UNSPECIFIED mode onMeasure
 * reads pageSize, which reset, showLoading or showPage must set first.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.netease.activity.util.ToastUtils;
import com.netease.pris.R;
import com.netease.pris.activity.PDFActivity;
import com.netease.pris.book.formats.pdf.LinkInfo;
import com.netease.pris.book.formats.pdf.SafeAsyncTask;

public abstract class PageView extends ViewGroup {

    /**
     * Kept to create the child views: spinner, images and overlay.
     */
    private final Context context;
    protected int pageIndex;
    /**
     * Pixels per page unit for the fitted base image; the overlay also uses it to place
     * rectangles.
     */
    protected float scale;
    /**
     * Pixel size of the fitted, cropped base image; reset and showLoading set it to viewSize if
     * showPage has not run yet.
     */
    protected Point pageSize;
    private ImageView pageImage;
    /**
     * Task that fills the base bitmap and loads the links; a new showPage, reset or showLoading
     * cancels it.
     */
    private SafeAsyncTask<Void, Void, LinkInfo[]> linkTask;
    private ProgressBar progressBar;

    /**
     * Uncropped page size in page units, as given to showPage; refreshPatch rescales it for the
     * zoomed page.
     */
    PointF originalSize;
    /**
     * Parent size given at construction; the base image is fitted to it, and refreshPatch treats
     * it as the visible area.
     */
    private Point viewSize;
    private boolean resetBitmap;
    /**
     * Reused across pages while its size matches, so paging between same-size pages allocates
     * nothing.
     */
    private Bitmap pageBitmap;

    private SafeAsyncTask<PatchInfo, Void, PatchInfo> patchTask;
    /**
     * View size the current patch was rendered for; onLayout drops the patch when the size no
     * longer matches.
     */
    private Point patchSize;
    /**
     * Area the patch covers, in this view's own coordinates.
     */
    private Rect patchRect;
    private ImageView patchImage;

    private View overlayView;
    /**
     * Set by reset and showLoading so stale highlights are hidden while no page is shown; cleared
     * by showPage.
     */
    private boolean suppressOverlay;
    private boolean linkHighlighting;
    private LinkInfo[] links;
    /**
     * Search hit rectangles in page units, the same units as cropRect.
     */
    private RectF[] searchBoxes;
    /**
     * Visible part of the page in page units; search and link rectangles are offset by its left
     * and top.
     */
    RectF cropRect;
    /**
     * Pixel size of the whole uncropped page at the current zoom; renderPage gets it as the
     * full-page size.
     */
    Point scaledSize;

    public PageView(Context c, Point parentSize) {
        super(c);
        context = c;
        viewSize = parentSize;
        setBackgroundColor(Color.WHITE);
        resetBitmap = false;
    }

    /**
     * Cancels both tasks, hides the overlay, blanks both images and removes the spinner;
     * pageBitmap is kept so a later showPage can reuse it.
     */
    public void reset() {
        if (linkTask != null) {
            linkTask.cancel(true);
            linkTask = null;
        }
        if (patchTask != null) {
            patchTask.cancel(true);
            patchTask = null;
        }
        suppressOverlay = true;
        if (pageSize == null) {
            pageSize = viewSize;
        }
        if (pageImage != null) {
            pageImage.setImageBitmap(null);
        }
        if (patchImage != null) {
            patchImage.setImageBitmap(null);
        }
        if (progressBar != null) {
            removeView(progressBar);
            progressBar = null;
        }
    }

    /**
     * Does what reset does but also records the page and adds a spinner right away, instead of one
     * that appears after a delay.
     */
    public void showLoading(int page) {
        if (linkTask != null) {
            linkTask.cancel(true);
            linkTask = null;
        }
        if (patchTask != null) {
            patchTask.cancel(true);
            patchTask = null;
        }
        suppressOverlay = true;
        pageIndex = page;
        if (pageSize == null) {
            pageSize = viewSize;
        }
        if (pageImage != null) {
            pageImage.setImageBitmap(null);
        }
        if (patchImage != null) {
            patchImage.setImageBitmap(null);
        }

        if (progressBar == null) {
            progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            addView(progressBar);
        }
    }



    public void showPage(int page, final PointF size) {
        originalSize = size;
        // Builds the crop rectangle from PDFActivity.tailorRatios, read as left, top, right, bottom
        // fractions of the page. With 4 values every page uses them. With 8 values, odd 1-based
        // pages (even indices) use the first four and the others use the last four. With no values
        // the whole page is kept. Any other length leaves the previous cropRect.
        if (PDFActivity.tailorRatios.length==0){
            // No crop ratios: keep the whole page, so the crop origin is 0,0 and the crop size is
            // the page size.
            cropRect = new RectF(0, 0, originalSize.x, originalSize.y);
        }else if (PDFActivity.tailorRatios.length==4){
            cropRect = new RectF(PDFActivity.tailorRatios[0] * size.x,  PDFActivity.tailorRatios[1] * size.y,
                                 PDFActivity.tailorRatios[2] * size.x, PDFActivity.tailorRatios[3] * size.y);
        }else if (PDFActivity.tailorRatios.length==8){
            if ((page + 1) % 2 == 1) {

                cropRect = new RectF(PDFActivity.tailorRatios[0] * size.x, PDFActivity.tailorRatios[1] * size.y,
                                     PDFActivity.tailorRatios[2] * size.x, PDFActivity.tailorRatios[3] * size.y);
            }
            else{
                cropRect = new RectF(PDFActivity.tailorRatios[4] * size.x, PDFActivity.tailorRatios[5] * size.y,
                        PDFActivity.tailorRatios[6] * size.x, PDFActivity.tailorRatios[7] * size.y);
            }
        }

        // Cancel pending render task
        if (linkTask != null) {
            linkTask.cancel(true);
            linkTask = null;
        }
        // The overlay may draw again; links stay null until the new task delivers them.
        suppressOverlay = false;

        pageIndex = page;

        // Create a base page image if needed
        if (pageImage == null) {
            pageImage = new OpaqueImageView(context);
            pageImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(pageImage);
        }

        // Render the page in the background
        //取较小的缩放系数，保证计算之前没有左右两边或者上下两边剪切的比原页面白边更大的情况
        scale = Math.min(viewSize.x / cropRect.width(), viewSize.y / cropRect.height());
        // Example: parent 1080x1920, crop 500x800 page units gives scale min(2.16, 2.4) = 2.16, so
        // newSize is 1080x1728 and the page fits the width.
        final Point newSize = new Point((int)(cropRect.width() * scale), (int)(cropRect.height() * scale)); //影响最初显示的图片的大小（去四边白边）

        // Pixel offset of the crop origin inside the whole scaled page; with cropRect.left 20 and
        // scale 2.16, x is 43. renderPage uses it to take only the cropped window.
        int x = (int)(cropRect.left * scale);
        int y = (int)(cropRect.top * scale);

        scaledSize = new Point((int)(size.x * scale), (int)(size.y * scale)); //白边原页面

        // onMeasure and the overlay's scale factor read pageSize, so it must hold the new size
        // before layout.
        pageSize = newSize;
        if (resetBitmap) {
            pageImage.setImageBitmap(null);
            pageBitmap = null;
        }
        // Cleared so the previous page's link boxes are not drawn over the new page before its
        // links arrive.
        links = null;
        // Only a size change allocates a new bitmap; otherwise the same bitmap is rendered over.
        if (pageBitmap == null || pageBitmap.getWidth() != newSize.x || pageBitmap.getHeight() != newSize.y) {
            // Bitmap size has changed, so create a new bitmap, the old one will
            // be garbage collected in due course
            try {
                // If allocation fails, pageBitmap stays null, a toast names the page index, and no
                // task starts, so the page stays blank.
                pageBitmap = Bitmap.createBitmap(newSize.x, newSize.y, Bitmap.Config.ARGB_8888);
            } catch (Exception e) {
                pageBitmap = null;
                ToastUtils.showTextWithDuration(getContext(), getContext().getString(R.string.book_pdf_load_prompt, "" + pageIndex), Toast.LENGTH_SHORT);
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                pageBitmap = null;
                ToastUtils.showTextWithDuration(getContext(), getContext().getString(R.string.book_pdf_load_prompt, "" + pageIndex), Toast.LENGTH_SHORT);
                e.printStackTrace();
            }
        }
        if (pageBitmap != null) {
            // Copied into finals so the task renders with the bitmap and sizes of this call, even
            // if showPage runs again later.
            final Bitmap renderBitmap = pageBitmap;
            final Point renderSize = scaledSize;
            // loadLinks renders into renderBitmap and then reads the links; onLinksLoaded shows
            // the bitmap and stores the links.
            linkTask = new SafeAsyncTask<Void, Void, LinkInfo[]>(){

                @Override
                protected LinkInfo[] doInBackground(Void... params) {
                    return loadLinks(params);
                }

                @Override
                protected void onPostExecute(LinkInfo[] result) {
                    onLinksLoaded(result);
                }

                protected LinkInfo[] loadLinks(Void... params) {
                    if (renderBitmap != null) {
                        renderPage(renderBitmap, renderSize.x, renderSize.y, x, y, newSize.x,
                                newSize.y);
                    }
                    return getLinkInfo();
                }

                @Override
                protected void onPreExecute() {
                    // Blanks the image while the bitmap is being drawn into, so a half-rendered
                    // page is not shown.
                    pageImage.setImageBitmap(null);
                    if (progressBar == null) {
                        progressBar = new ProgressBar(context);
                        progressBar.setIndeterminate(true);
                        addView(progressBar);
                        // The spinner starts hidden and appears only after 200 ms, so quick
                        // renders do not flash it; the null check inside is needed because
                        // onLinksLoaded may have removed it first.
                        progressBar.setVisibility(View.INVISIBLE);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 200);
                    }
                }

                protected void onLinksLoaded(LinkInfo[] loadedLinks) {
                    // Setting progressBar to null also makes the delayed runnable skip showing it.
                    removeView(progressBar);
                    progressBar = null;
                    pageImage.setImageBitmap(pageBitmap);
                    links = loadedLinks;
                    invalidate();
                }


            };
            linkTask.execute();
        }
        if (overlayView == null) {
            // Created once and reused for every page; it reads the current fields each time it
            // draws.
            overlayView = new View(context) {
                @Override
                protected void onDraw(Canvas canvas) {
                    super.onDraw(canvas);
                    // Maps page units to overlay pixels. scale converts to base-image pixels and
                    // getWidth()/pageSize.x adds the zoom. Example: scale 2, pageSize.x 1000,
                    // width 2000 gives factor 4.
                    final float scaleFactor = scale * getWidth() / pageSize.x;
                    final Paint paint = new Paint();

                    if (!suppressOverlay) {
                        if (searchBoxes != null) {
                            paint.setColor(0x805555FF);
                            for (final RectF searchBox : searchBoxes) {
                                canvas.drawRect(scaleFactor * (searchBox.left - cropRect.left),
                                                scaleFactor * (searchBox.top - cropRect.top),
                                                scaleFactor * (searchBox.right - cropRect.left),
                                                scaleFactor * (searchBox.bottom - cropRect.top),
                                                paint);
                            }
                        }
                    }

                    if (!suppressOverlay) {
                        if (links != null && linkHighlighting) {
                            paint.setColor(0x80FFCC88);
                            for (final RectF link : links) {
                                canvas.drawRect(scaleFactor * (link.left - cropRect.left),
                                                scaleFactor * (link.top - cropRect.top),
                                                scaleFactor * (link.right - cropRect.left),
                                                scaleFactor * (link.bottom - cropRect.top),
                                                paint);
                            }
                        }
                    }
                }
            };
            addView(overlayView);
        }

        requestLayout();
    }


    /**
     * Rectangles are in page units; null removes them. Only the overlay is redrawn.
     */
    public void setSearchBoxes(RectF searchBoxes[]) {
        this.searchBoxes = searchBoxes;
        if (overlayView != null) {
            overlayView.invalidate();
        }
    }

    /**
     * Turns drawing of the loaded link rectangles on or off; only the overlay is redrawn.
     */
    public void setLinkHighlighting(boolean f) {
        this.linkHighlighting = f;
        if (overlayView != null) {
            overlayView.invalidate();
        }
    }

    /**
     * Subclasses draw into bm, which is patchWidth by patchHeight pixels, the window at patchX,
     * patchY of a page rendered at sizeX by sizeY. The base image passes the crop window and the
     * patch passes the visible area.
     */
    protected abstract void renderPage(Bitmap bm, final int sizeX, final int sizeY,
                                         final int patchX, final int patchY, final int patchWidth,
                                         final int patchHeight);
    /**
     * Called after renderPage in the same task. The overlay treats the result as RectF in page
     * units.
     */
    protected abstract LinkInfo[] getLinkInfo();


    /**
     * EXACTLY and AT_MOST take the parent's size; only UNSPECIFIED falls back to the page's pixel
     * size.
     */
    @Override
    protected void onMeasure(final int parentWidth, final int parentHeight) {
        int width;
        switch (MeasureSpec.getMode(parentWidth)) {
        case MeasureSpec.UNSPECIFIED:
            width = pageSize.x;
            break;
        default:
            width = MeasureSpec.getSize(parentWidth);
        }

        int height;
        switch (MeasureSpec.getMode(parentHeight)) {
        case MeasureSpec.UNSPECIFIED:
            height = pageSize.y;
            break;
        default:
            height = MeasureSpec.getSize(parentHeight);
        }

        setMeasuredDimension(width, height);

        if (progressBar != null) {
            // The spinner is limited to half of the parent's smaller side.
            final int progressBarSize = Math.min(viewSize.x, viewSize.y) / 2;
            final int progressParentWidth = MeasureSpec.makeMeasureSpec(progressBarSize,
                                                                        MeasureSpec.AT_MOST);
            final int progressParentHeight = MeasureSpec.makeMeasureSpec(progressBarSize,
                                                                         MeasureSpec.AT_MOST);
            progressBar.measure(progressParentWidth, progressParentHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, final int left, final int top, final int right,
                            final int bottom) {
        // Base image and overlay fill the view; FIT_CENTER stretches the base bitmap to the zoomed
        // size.
        final int width = right - left;
        final int height = bottom - top;

        if (pageImage != null) {
            pageImage.layout(0, 0, width, height);
        }

        if (overlayView != null) {
            overlayView.layout(0, 0, width, height);
        }

        // A patch is valid only for the size it was rendered at; after any other size it is
        // dropped until refreshPatch runs again.
        if (patchSize != null) {
            if (patchSize.x != width || patchSize.y != height) {
                // Layout has changed unexpectedly, so invalidate the current
                // patch
                patchSize = null;
                patchRect = null;
                if (patchImage != null) {
                    patchImage.setImageBitmap(null);
                }
            } else {

                patchImage.layout(patchRect.left, patchRect.top, patchRect.right, patchRect.bottom);

            }
        }

        if (progressBar != null) {
            final int progressWidth = progressBar.getMeasuredWidth();
            final int progressHeight = progressBar.getMeasuredHeight();
            // Centers the spinner using its measured size.
            final int progressLeft = (width - progressWidth) / 2;
            final int progressTop = (height - progressHeight) / 2;
            final int progressRight = (width + progressWidth) / 2;
            final int progressBottom = (height + progressHeight) / 2;
            progressBar.layout(progressLeft, progressTop, progressRight, progressBottom);
        }
    }


    /**
     * When the view's size differs from the fitted pageSize, renders the visible area at full
     * resolution into a separate patch image. Example: bounds -300,-100 to 1860,3356 with parent
     * 1080x1920 give a visible area of 0,0 to 1080,1920, which becomes 300,100 to 1380,2020 in
     * page-local coordinates.
     */
    public void refreshPatch() {

        final Rect nativeRect = new Rect(this.getLeft(), this.getTop(), this.getRight(),
                                         this.getBottom());
        if (nativeRect.width() == pageSize.x && nativeRect.height() == pageSize.y) {
            // Size unchanged, keep the current patch
        } else {
            final Point newPatchSize = new Point(nativeRect.width(), nativeRect.height());

            // Nothing to render before showPage has set the crop.
            if (cropRect==null){
                return;
            }
            // Zoom in pixels per page unit; a width of 2160 over a crop width of 500 gives 4.32.
            final float zoom = nativeRect.width() / cropRect.width();
            scaledSize = new Point((int) (originalSize.x * zoom), (int) (originalSize.y * zoom));

            //裁剪导致的原点不在（0,0）的起始点
            final int x = (int) (cropRect.left * zoom);
            final int y = (int) (cropRect.top * zoom);

            // Intersect this with the visible area
            Rect patchRectNativeFrame = new Rect(0, 0, viewSize.x, viewSize.y);
            // The page is entirely off screen, so no patch is needed.
            if (!patchRectNativeFrame.intersect(nativeRect)) {
                return;
            }
            // Find intersection relative to the current page
            // rather than the current viewable area
            patchRectNativeFrame.offset(-nativeRect.left, -nativeRect.top);

            //起始点加上了上一次出现不在（0，0）的偏移量
            Point patchOrigin = new Point(x + patchRectNativeFrame.left, y + patchRectNativeFrame.top);

            // Renders again only when the visible area or the view size changed; otherwise the
            // current patch stays.
            if (!patchRectNativeFrame.equals(patchRect) || !newPatchSize.equals(patchSize)) {

                // Only the newest patch request may finish; an older one would place a patch for
                // an outdated area.
                if (patchTask != null) {
                    patchTask.cancel(true);
                    patchTask = null;
                }

                if (patchImage == null) {
                    patchImage = new OpaqueImageView(context);
                    patchImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    addView(patchImage);
                    // The patch is added after the overlay, so the overlay is raised again to keep
                    // highlights above it.
                    overlayView.bringToFront();
                }

                Bitmap patchBitmap = null;
                try {
                    patchBitmap = Bitmap.createBitmap(patchRectNativeFrame.width(),
                                                      patchRectNativeFrame.height(),
                                                      Bitmap.Config.ARGB_8888);
                } catch (Exception e) {
                    patchBitmap = null;
                    ToastUtils.showTextWithDuration(getContext(), getContext().getString(R.string.book_pdf_load_prompt, "" + pageIndex), Toast.LENGTH_SHORT);
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    patchBitmap = null;
                    ToastUtils.showTextWithDuration(getContext(), getContext().getString(R.string.book_pdf_load_prompt, "" + pageIndex), Toast.LENGTH_SHORT);
                    e.printStackTrace();
                }

                if (patchBitmap == null) {// 内存不够时，不显示
                    // The area is still recorded, so the same area is not tried again until it or
                    // the size changes.
                    patchSize = newPatchSize;
                    patchRect = patchRectNativeFrame;
                    patchImage.setImageBitmap(null);
                    patchImage.layout(patchRect.left, patchRect.top, patchRect.right, patchRect.bottom);
                    invalidate();
                } else {
                    final Bitmap bm = patchBitmap;
                    // Render patch in background thread
                    patchTask = new SafeAsyncTask<PatchInfo, Void, PatchInfo>(){

                        @Override
                        protected PatchInfo doInBackground(PatchInfo... params) {
                            return loadPatch(params);
                        }

                        @Override
                        protected void onPostExecute(PatchInfo result) {
                            onPatchLoaded(result);
                        }

                        protected PatchInfo loadPatch(PatchInfo... params) {
                            renderPage(params[0].bitmap, params[0].scaledSize.x, params[0].scaledSize.y,
                                       params[0].origin.x, params[0].origin.y, params[0].area.width(),
                                       params[0].area.height());
                            return params[0];
                        }

                       protected void onPatchLoaded(PatchInfo result) {
                            patchSize = result.size;
                            patchRect = result.area;
                            patchImage.setImageBitmap(result.bitmap);
                            patchImage.layout(patchRect.left, patchRect.top, patchRect.right, patchRect.bottom);
                            invalidate();
                        }

                    };
                    patchTask.execute(new PatchInfo(bm, newPatchSize, patchRectNativeFrame, patchOrigin, scaledSize));
                }
            }
        }
    }

    /**
     * Cancels any patch render and forgets the patch, so only the base image shows until
     * refreshPatch runs again.
     */
    public void clearPatch() {
        if (patchTask != null) {
            patchTask.cancel(true);
            patchTask = null;
        }
        patchSize = null;
        patchRect = null;
        if (patchImage != null) {
            patchImage.setImageBitmap(null);
        }
    }

    public int getPage() {
        return pageIndex;
    }

    /**
     * The white background fills the whole view, so nothing behind it needs drawing.
     */
    @Override
    public boolean isOpaque() {
        return true;
    }
    /**
     * Created when the view is built; it only delays showing the spinner.
     */
    private final Handler handler = new Handler();
}
