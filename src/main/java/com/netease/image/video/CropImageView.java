/*
 * Draws and edits a list of CropHighlight crop frames on top of the touch-zoomable image. Touches
 * are routed by the owning ActivityCropImage's flags. While isSelecting, down and move events
 * focus the highlight under the finger, and lifting selects it, hides the rest and zooms to it.
 * Otherwise, a touch on a highlight starts moving or resizing it, and lifting zooms to it. Pan,
 * zoom and layout changes keep each highlight's own matrix in step with the image matrix before
 * refreshing it, and all touches are ignored while the activity isProcessing.
 */
package com.netease.image.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * A subclass of ImageViewTouchBase that puts a highlight around the cropping
 * area.
 */
class CropImageView extends ImageViewTouchBase
{
    /**
     * Raw list; every read casts its elements back to CropHighlight, so only CropHighlight objects
     * may be added.
     */
    ArrayList highlights = new ArrayList();
    /**
     * The highlight being dragged between a non-selecting down event and the next up event; null
     * when no drag is in progress.
     */
    CropHighlight activeHighlight = null;
    /**
     * Hit code from getHit at touch-down: 32 selects Move, and any other code except 1 selects
     * Grow; the code is passed to handleMotion on each move.
     */
    int activeHandle;
    /**
     * Last touch position, so each move passes only the delta since the previous event.
     */
    float lastTouchX;
    float lastTouchY;

    public CropImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Unfocuses every highlight, then focuses the first one in list order whose getHit is not 1,
     * so overlapping highlights resolve to the earliest added. When nothing is hit, none stays
     * focused.
     */
    private void selectHighlightOnTouch(MotionEvent event)
    {
        for (int i = 0; i < highlights.size(); i++)
        {
            CropHighlight hl = (CropHighlight) highlights.get(i);
            hl.setFocused(false);
            hl.refresh();
        }

        for (int i = 0; i < highlights.size(); ++i)
        {
            CropHighlight hl = (CropHighlight) highlights.get(i);
            int edge = hl.getHit(event.getX(), event.getY());
            // 1: the touch point is not on this highlight
            if (edge != 1)
            {
                if (!hl.isFocused())
                {
                    hl.setFocused(true);
                    hl.refresh();
                }
                break;
            }
        }

        invalidate();
    }

    /**
     * If the CropHighlight is out of the image rect better move the image back
     * into the view.
     * 
     * @param hl
     */
    private void keepHighlightInView(CropHighlight hl)
    {
        // Pans the image by the amount the highlight's drawRect sticks out past the view bounds.
        // On each axis the left or top overflow wins over the right or bottom one: a rect with
        // left -20 in a view whose left is 0 gives panDeltaX 20.
        Rect r = hl.drawRect;

        int panDeltaX1 = Math.max(0, getLeft() - r.left);
        int panDeltaX2 = Math.min(0, getRight() - r.right);

        int panDeltaY1 = Math.max(0, getTop() - r.top);
        int panDeltaY2 = Math.min(0, getBottom() - r.bottom);

        int panDeltaX = (panDeltaX1 != 0) ? panDeltaX1 : panDeltaX2;
        int panDeltaY = (panDeltaY1 != 0) ? panDeltaY1 : panDeltaY2;

        if (panDeltaX != 0 || panDeltaY != 0)
        {
            panBy(panDeltaX, panDeltaY);
        }
    }

    /**
     * Zooms onto the highlight and keeps it inside the view.
     * 
     * @param hl
     *            : CropHighlight of interest
     */
    private void zoomToHighlight(CropHighlight hl)
    {
        // Aims for a scale at which the highlight fills 60% of the view on its tighter axis, never
        // below 1. For a 1000x800 view, a 250x400 highlight and scale 1: zoomX is 2.4, zoomY is
        // 1.2, and the final scale is 1.2. The change 0.2/1.2 ≈ 17% exceeds the 10% threshold, so
        // it zooms.
        Rect viewRect = hl.drawRect;

        float imageViewWidth = viewRect.width();
        float imageViewHeight = viewRect.height();

        // Zoom so the crop window is contained by this view.
        float zoomX = getWidth() / imageViewWidth * 0.6F;
        float zoomY = getHeight() / imageViewHeight * 0.6F;

        float finalZoom = Math.max(1F, Math.min(zoomX, zoomY) * getScale());

        // Check if we need to zoom at all
        if (Math.abs(finalZoom - getScale()) / finalZoom > 0.1)
        {
            float[] coordinates = new float[]
            { hl.cropRect.centerX(), hl.cropRect.centerY() };
            // Maps the crop rect's centre through the image matrix so zoomTo gets a point in view
            // coordinates.
            getImageMatrix().mapPoints(coordinates);
            zoomTo(finalZoom, coordinates[0],
                    coordinates[1], 300F);
        }

        // Runs even when no zoom was needed, so the highlight is still pulled back inside the
        // view.
        keepHighlightInView(hl);
    }

    @Override
    protected void onPanned(float deltaX, float deltaY)
    {
        super.onPanned(deltaX, deltaY);

        for (int i = 0; i < highlights.size(); i++)
        {
            CropHighlight hl = (CropHighlight) highlights.get(i);
            // A pan shifts each highlight matrix by the same delta instead of copying the image
            // matrix.
            hl.matrix.postTranslate(deltaX, deltaY);
            hl.refresh();
        }
    }

    @Override
    protected void onZoomed(float scale, float centerX, float centerY)
    {
        super.onZoomed(scale, centerX, centerY);

        for (Object element : highlights)
        {
            CropHighlight hl = (CropHighlight) element;
            // After a zoom, each highlight matrix is reset to the image matrix so the frames scale
            // with the image.
            hl.matrix.set(getImageMatrix());
            hl.refresh();
        }
    }

    public void addHighlight(CropHighlight hl)
    {
        highlights.add(hl);
        invalidate();
    }

    @Override
    public void resetLayout()
    {
        // resetLayout and updateLayout both resync every highlight to the image matrix after the
        // base class has changed it.
        super.resetLayout();
        for (Object element : highlights)
        {
            CropHighlight hl = (CropHighlight) element;
            hl.matrix.set(getImageMatrix());
            hl.refresh();
        }
    }

    @Override
    public void updateLayout()
    {
        super.updateLayout();
        for (Object element : highlights)
        {
            CropHighlight hl = (CropHighlight) element;
            hl.matrix.set(getImageMatrix());
            hl.refresh();
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        for (int i = 0; i < highlights.size(); i++)
        {
            CropHighlight hl = (CropHighlight) highlights.get(i);
            hl.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        // Highlights are resynced only while CropImageSource.getCurrent() is non-null, and a
        // focused highlight is also zoomed to.
        if (CropImageSource.getCurrent() != null)
        {
            for (Object element : highlights)
            {
                CropHighlight hl = (CropHighlight) element;
                hl.matrix.set(getImageMatrix());
                hl.refresh();

                if (hl.focused)
                {
                    zoomToHighlight(hl);
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean result = false;
        // Requires the view's context to be an ActivityCropImage; any other host throws
        // ClassCastException.
        ActivityCropImage cropImage = (ActivityCropImage) getContext();
        if (!cropImage.isProcessing)
        {
            switch (event.getAction())
            {
            case MotionEvent.ACTION_DOWN:
                if (cropImage.isSelecting)
                {
                    selectHighlightOnTouch(event);
                }
                else
                {
                    for (int i = 0; i < highlights.size(); i++)
                    {
                        CropHighlight hl = (CropHighlight) highlights.get(i);
                        int edge = hl.getHit(event.getX(), event.getY());
                        // 1: not hit, 32: inside the highlight (move)
                        if (edge != 1)
                        {
                            // Only the first highlight hit in list order becomes active.
                            activeHandle = edge;
                            activeHighlight = hl;
                            lastTouchX = event.getX();
                            lastTouchY = event.getY();
                            activeHighlight.setMode(edge == 32 ? HighlightMode.Move : HighlightMode.Grow);
                            break;
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                CropHighlight hl;
                if (cropImage.isSelecting)
                {
                    for (int i = 0; i < highlights.size(); i++)
                    {
                        hl = (CropHighlight) highlights.get(i);
                        if (hl.isFocused())
                        {
                            // The focused highlight becomes the one saveCroppedImage crops.
                            cropImage.cropHighlight = hl;

                            for (int j = 0; j < highlights.size(); j++)
                            {
                                if (j != i)
                                {
                                    ((CropHighlight) highlights.get(j)).setHidden(true);
                                }
                            }
                            zoomToHighlight(hl); // 缩放到裁剪区域
                            ((ActivityCropImage) getContext()).isSelecting = false;
                            // Returning here skips the re-centering switch below.
                            return true;
                        }
                    }
                }
                else if (activeHighlight != null)
                {
                    zoomToHighlight(activeHighlight);
                    activeHighlight.setMode(HighlightMode.None);
                }
                // Cleared on every up event that reaches this point, ending any drag.
                activeHighlight = null;
                break;

            case MotionEvent.ACTION_MOVE:
                if (cropImage.isSelecting)
                {
                    selectHighlightOnTouch(event);
                }
                else if (activeHighlight != null)
                {
                    // Passes the delta since the previous event, then stores the new point so the
                    // next move is incremental; x values of 100 then 112 give dx 12.
                    activeHighlight.handleMotion(activeHandle, event.getX() - lastTouchX, event.getY() - lastTouchY);
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    keepHighlightInView(activeHighlight);
                }
                break;

            default:
                break;
            }

            switch (event.getAction())
            {
            case MotionEvent.ACTION_UP:
                // Every finger lift calls center on both axes.
                center(true, true);
                break;
            case MotionEvent.ACTION_MOVE:
                // if we're not zoomed then there's no point in even allowing
                // the user to move the image around. This call to center puts
                // it back to the normalized location.
                float scale = getScale();
                if (scale == 1F)
                {
                    center(true, true);
                }
                break;
            default:
                break;
            }
            // Consumes every event while not processing; while processing the method returns
            // false, so the gesture is not handled here.
            result = true;
        }
        return result;
    }
}
