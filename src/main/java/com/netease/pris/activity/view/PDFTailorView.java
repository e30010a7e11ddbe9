/*
 * Shows one PDF page scaled into a container and lets the user drag a selection over it, then
 * reports that selection as page-relative ratios through OnTailorListener. The constructor
 * inflates the layout and waits for the first global layout to learn the container size. Only then
 * does GetImageAsycTask render the page off the UI thread. On the UI thread it then sizes the
 * TailorView, restores a previous selection from PDFActivity.tailorRatios and sets pageLoaded.
 * Clicks other than cancel are ignored until that flag is set. A symmetry switch makes confirm
 * emit eight values, one rectangle for each page of a two-page spread, instead of four.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.netease.activity.util.ToastUtils;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.PDFActivity;
import com.netease.pris.book.manager.PDFCore;

/**
 * PDF页面裁剪
 */

public class PDFTailorView extends FrameLayout {
    /**
     * Receives the outcome; the restore and confirm buttons call onTailorResult and then
     * onTailorClosed, while cancel calls only onTailorClosed.
     */
    public interface OnTailorListener {
        /**
         * 裁剪结束。
         *
         * 如果result不为空，是裁剪结果，格式为：页面比例(0~1),页面比例,页面比例,页面比例,
         * ，如果为恢复原图则为""空字符串。
         */
        void onTailorResult(String result);

        /**
         * 关闭裁剪界面
         */
        void onTailorClosed();
    }

    // view
    private RelativeLayout container;
    private ImageView pageView;
    private Button reductionButton;
    private TailorView tailorView;
    private View symmetryLayout;
    private ImageView symmetryIcon;
    private ImageView cancelView;
    private ImageView confirmView;

    /**
     * Container size in pixels, captured once in onGlobalLayout before the render task starts,
     * which reads it to compute scale.
     */
    private int containerWidth;
    private int containerHeight;
    /**
     * Page size as reported by PDFCore; scale maps it to bitmap pixels so the whole page fits the
     * container.
     */
    private PointF pageSize;
    private float scale;
    /**
     * Rendered bitmap size in pixels; both the restore and the confirm conversions depend on it,
     * and pageLoaded is only set once a bitmap of this size was created.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Held only between rendering and onPostExecute, which hands it to pageView and clears this
     * field.
     */
    private Bitmap pageBitmap;

    private boolean symmetry = false;   //双页面对称开关，默认关闭对称
    private Context context;
    private PDFCore pdfCore;
    private int pageIndex;
    /**
     * Crop passed in by the caller; initViews reads its length, so it must not be null, and only
     * an empty or an eight-value array changes the initial UI.
     */
    private float[] savedSelection;
    private OnTailorListener listener;
    /**
     * Set only after a page bitmap is shown; the click listener checks it before acting on
     * anything but cancel.
     */
    private boolean pageLoaded = false;

    public PDFTailorView(Context context, PDFCore core, int pageIndex,
                         float[] piece) {
        super(context);

        this.context = context;
        this.pdfCore = core;
        this.pageIndex = pageIndex;
        savedSelection = piece;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tailor = inflater.inflate(R.layout.pdf_tailor, null);
        addView(tailor, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        container = (RelativeLayout) tailor.findViewById(R.id.relativeLayout_tailor);
        // Widths and heights are zero before the first layout pass, so rendering is deferred to
        // this listener.
        container.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);

        pageView = (ImageView) tailor.findViewById(R.id.imageView_pdf);
        tailorView = (TailorView) tailor.findViewById(R.id.tailorView);
        // Kept hidden until onPostExecute has sized it to the rendered bitmap.
        tailorView.setVisibility(View.GONE);
        reductionButton = (Button) tailor.findViewById(R.id.button_reduction);
        reductionButton.setOnClickListener(clickListener);
        View view_line = tailor.findViewById(R.id.view_line);

        symmetryLayout = tailor.findViewById(R.id.linearLayout_symmetry);
        symmetryLayout.setOnClickListener(clickListener);
        symmetryIcon = (ImageView) tailor.findViewById(R.id.imageView_symmetry);
        cancelView = (ImageView) tailor.findViewById(R.id.imageView_cancel);
        cancelView.setOnClickListener(clickListener);
        confirmView = (ImageView) tailor.findViewById(R.id.imageView_confirm);
        confirmView.setOnClickListener(clickListener);

        //处理原始传进来的选择区域
        if (savedSelection.length == 0) {
            //未截图
            reductionButton.setVisibility(View.GONE);
            // The divider next to the restore button is hidden along with it when there is no
            // previous crop.
            view_line.setVisibility(View.GONE);
        } else {
            // Only an eight-value array, meaning two rectangles, turns symmetry on; four values
            // leave it off.
            switch (savedSelection.length) {
                case 8:
                    setSymmetryChoose(true);
                    break;
            }
        }

    }

    /**
     * Keeps the flag and its icon in step; every change to symmetry goes through here.
     */
    private void setSymmetryChoose(boolean choose) {
        if (choose) {
            symmetry = true;
            symmetryIcon.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.pdf_symmetry_ic_press));
        } else {
            symmetry = false;
            symmetryIcon.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.pdf_symmetry_ic_normal));
        }
    }

    public void setOnTailorListener(OnTailorListener listener) {
        this.listener = listener;
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            containerWidth = container.getWidth();
            containerHeight = container.getHeight();
            // Removed after the first call so the page is rendered once and not again on each
            // later layout.
            container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            // 获取PDF图片耗时，异步加载
            new GetImageAsycTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    private class GetImageAsycTask extends
            AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (pdfCore != null) {
                pageSize = pdfCore.getPageSize(pageIndex);
                int margin = context.getResources().getDimensionPixelSize(
                        R.dimen.pdf_tailor_container_margin);
                int maxWidth = containerWidth - 2 * margin;
                int maxHeight = containerHeight - 2 * margin;
                // Fits the page inside the container minus a margin on each side while keeping its
                // aspect ratio. For example, a 1080x1600 container with margin 40 and a 500x800
                // page gives min(1000/500, 1520/800) = min(2.0, 1.9) = 1.9, so the bitmap is
                // 950x1520.
                scale = Math.min(maxWidth / pageSize.x, maxHeight / pageSize.y);

                bitmapWidth = (int) (scale * pageSize.x);
                bitmapHeight = (int) (scale * pageSize.y);

                // Allocation failures, including OutOfMemoryError, leave pageBitmap null, so
                // drawPage is skipped and onPostExecute shows a toast instead.
                try {
                    pageBitmap = Bitmap.createBitmap(bitmapWidth,
                            bitmapHeight, Bitmap.Config.ARGB_8888);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                }
                if (null != pageBitmap) {
                    pdfCore.drawPage(pageIndex, pageBitmap, bitmapWidth,
                            bitmapHeight, 0, 0, bitmapWidth, bitmapHeight);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pageBitmap != null) {
                pageLoaded = true;
                pageView.setImageBitmap(pageBitmap);
                // The image view now holds the bitmap, so the task's field reference is dropped.
                pageBitmap = null;
                // 选择框大小适配页面，四周留出控制点半径
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tailorView.getLayoutParams();
                float pointRadius = tailorView.getPointRadius();
                // The TailorView is larger than the bitmap by the point radius on every side, so
                // control points at the page edge stay inside it; this is why all selection
                // coordinates are offset by pointRadius.
                params.width = (int) (bitmapWidth + pointRadius * 2);
                params.height = (int) (bitmapHeight + pointRadius * 2);

                tailorView.setLayoutParams(params);
                tailorView.setVisibility(View.VISIBLE);
                // Reset before any saved selection is applied, so a page without one starts from
                // the default frame.
                tailorView.reset();

                // resume saved selection
                if (PDFActivity.tailorRatios.length != 0) {
                    RectF selection = new RectF();
                    RectF real = new RectF();
                    if (PDFActivity.tailorRatios.length == 4) {
                        selection.left = PDFActivity.tailorRatios[0];
                        selection.top = PDFActivity.tailorRatios[1];
                        selection.right = PDFActivity.tailorRatios[2];
                        selection.bottom = PDFActivity.tailorRatios[3];
                    } else if (PDFActivity.tailorRatios.length == 8) {
                        // pageIndex is zero-based, so indices 0, 2, 4 (pages 1, 3, 5) take the
                        // first four values and the other indices take the last four.
                        if ((pageIndex+1)%2 == 1) {
                            selection.left = PDFActivity.tailorRatios[0];
                            selection.top = PDFActivity.tailorRatios[1];
                            selection.right = PDFActivity.tailorRatios[2];
                            selection.bottom = PDFActivity.tailorRatios[3];
                        } else {
                            selection.left = PDFActivity.tailorRatios[4];
                            selection.top = PDFActivity.tailorRatios[5];
                            selection.right = PDFActivity.tailorRatios[6];
                            selection.bottom = PDFActivity.tailorRatios[7];
                        }
                    }
                    // Converts ratios to view pixels; for example, left 0.1 on a 600-px-wide
                    // bitmap with radius 20 gives 0.1*600+20 = 80.
                    real.left = selection.left * bitmapWidth + pointRadius;
                    real.top = selection.top * bitmapHeight + pointRadius;
                    real.right = selection.right * bitmapWidth + pointRadius;
                    real.bottom = selection.bottom * bitmapHeight + pointRadius;

                    tailorView.setSelectRect(real);
                }
            } else {
                ToastUtils.showText(context, "该PDF页获取失败!");
            }
        }
    }

    private final android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every button except cancel does nothing until the page bitmap has been shown.
            if (!pageLoaded && v.getId() != R.id.imageView_cancel) {
                return;
            }
            switch (v.getId()) {
                case R.id.button_reduction:
                    //               恢复原大小
                    if (listener != null) {
                        listener.onTailorResult("");
                        listener.onTailorClosed();
                    }
                    break;
                case R.id.imageView_cancel:
                    if (listener != null) {
                        listener.onTailorClosed();
                    }
                    //                    取消选择
                    break;
                case R.id.imageView_confirm:
                    RectF selection = tailorView.getSelectRect();
                    float pointRadius = tailorView.getPointRadius();
                    RectF realRect = new RectF();
                    // Inverts the restore step by removing the pointRadius offset and then
                    // dividing by the bitmap size: 80 px with radius 20 on a 600-px bitmap gives
                    // (80-20)/600 = 0.1.
                    realRect.left = selection.left - pointRadius;
                    realRect.top = selection.top - pointRadius;
                    realRect.right = selection.right - pointRadius;
                    realRect.bottom = selection.bottom - pointRadius;
                    // 获得相对bitmap区域
                    RectF rect = new RectF();
                    rect.left = realRect.left / bitmapWidth;
                    rect.top = realRect.top / bitmapHeight;
                    rect.right = realRect.right / bitmapWidth;
                    rect.bottom = realRect.bottom / bitmapHeight;

                    //                    选择区域
                    StringBuffer s = new StringBuffer();
                    if (symmetry) {
                        RectF symmetryRect = new RectF();
                        // Mirrors the rectangle across the vertical centre line: left 0.1, right
                        // 0.7 becomes left 0.3, right 0.9, with the same top and bottom.
                        symmetryRect.left = 1 - rect.right;
                        symmetryRect.top = rect.top;
                        symmetryRect.right = symmetryRect.left + rect.width();
                        symmetryRect.bottom = rect.bottom;
                        // Ordered by page parity, so the first four values always describe the odd
                        // 1-based page and the last four the even page, matching how onPostExecute
                        // reads them back.
                        if ((pageIndex + 1) % 2 == 1) {
                            s.append(rect.left).append(",").append(rect.top)
                                    .append(",").append(rect.right).append(",")
                                    .append(rect.bottom).append(",")
                                    .append(symmetryRect.left).append(",")
                                    .append(symmetryRect.top).append(",")
                                    .append(symmetryRect.right).append(",")
                                    .append(symmetryRect.bottom).append(",");
                        } else {
                            s.append(symmetryRect.left).append(",")
                                    .append(symmetryRect.top).append(",")
                                    .append(symmetryRect.right).append(",")
                                    .append(symmetryRect.bottom).append(",")
                                    .append(rect.left).append(",").append(rect.top)
                                    .append(",").append(rect.right).append(",")
                                    .append(rect.bottom).append(",");
                        }
                    } else {
                        // Every value, including the last one, is followed by a comma, so even a
                        // single rectangle yields a string ending in ','.
                        s.append(rect.left).append(",").append(rect.top)
                                .append(",").append(rect.right).append(",")
                                .append(rect.bottom).append(",");
                    }

                    if (listener != null) {
                        listener.onTailorResult(s.toString());
                        listener.onTailorClosed();
                    }
                    break;
                case R.id.linearLayout_symmetry:
                    //                    切换对称状态
                    if (symmetry) {
                        setSymmetryChoose(false);
                    } else {
                        setSymmetryChoose(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
