/*
 * Draws a vertical column of index letters and, as a finger moves over it, shows the touched
 * letter in an optional popup TextView and scrolls an attached ListView to that letter's section.
 * onDraw fixes the row height, and onTouchEvent uses it to turn a touch's y into a letter index,
 * so a touch before the first draw has no valid row height. The list's adapter must implement
 * SectionIndexer; it is resolved in setListView and again on touch if still null. A Runnable
 * posted on the Handler hides the popup 1.5 seconds after the finger lifts.
 */
package com.netease.social.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.netease.pris.R;

public class AlphabetIndexBar extends View {

    private float itemHeight;
    /**
     * Default letter set; index 0 is '*', giving 27 rows in total.
     */
    private char[] alphabets = {'*', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
            'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
            'V', 'W', 'X', 'Y', 'Z' };
    private TextView popupText;
    private Paint paint;
    private ListView listView;
    private SectionIndexer sectionIndexer = null;
    /**
     * Set whenever the letters change, so the next onDraw recomputes the text size and row height.
     */
    private boolean needsLayout = true;
    private Handler handler = new Handler();

    public AlphabetIndexBar(Context context) {
        this(context, null);
    }

    public AlphabetIndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphabetIndexBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xFF999999);
    }

    /**
     * Casts the adapter to SectionIndexer, so an adapter that does not implement it throws
     * ClassCastException here; a null adapter leaves the indexer null until a touch tries again.
     */
    public void setListView(ListView _list) {
        listView = _list;
        if (listView instanceof ExpandableListView) {
            sectionIndexer = (SectionIndexer) ((ExpandableListView) listView)
                    .getExpandableListAdapter();
        } else {
            sectionIndexer = (SectionIndexer) listView.getAdapter();
        }
    }

    public void setAlphabets(char[] alps) {
        alphabets = alps;
        needsLayout = true;
        invalidate();
    }

    public void setTextView(TextView post) {
        popupText = post;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // The background switches to the pressed drawable on down and back on up; a new down also
        // cancels a pending hide, so the popup stays visible between quick touches.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(hidePopupTask);
            setBackgroundResource(R.drawable.contact_index_prs_bg);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            setBackgroundResource(R.drawable.contact_index_bg);
        }
        int action = event.getAction();
        int i = (action & MotionEvent.ACTION_MASK);
        switch (i) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The 5 px top padding used in onDraw is subtracted before dividing by the row
                // height. With itemHeight 10.19 and y 40, (40 - 5) / 10.19 = 3.43, which truncates
                // to 3 and selects 'C'. Touches in the top 5 px give a small negative fraction
                // that the cast truncates to 0.
                int y = (int) ((event.getY() - 5) / itemHeight);
                if (y >= 0 && y < alphabets.length) {
                    if (popupText != null) {
                        popupText.setVisibility(View.VISIBLE);
                        popupText.setText(String.valueOf(alphabets[y]));
                    }
                    if (listView != null) {
                        if (sectionIndexer == null) {
                            if (listView instanceof ExpandableListView) {
                                sectionIndexer = (SectionIndexer) ((ExpandableListView) listView)
                                        .getExpandableListAdapter();
                            } else {
                                sectionIndexer = (SectionIndexer) listView
                                        .getAdapter();
                            }
                        }
                        int pos = -1;
                        if (sectionIndexer != null) {
                            // The char is widened to its int code, so the indexer receives 'A' as
                            // 65 and must key its sections that way.
                            pos = sectionIndexer
                                    .getPositionForSection(alphabets[y]);
                            // Every collapsed group is expanded before scrolling, so the returned
                            // flat position matches the fully expanded list.
                            if (listView instanceof ExpandableListView
                                    && ((ExpandableListView) listView)
                                            .getExpandableListAdapter() != null) {
                                for (int i1 = 0; i1 < ((ExpandableListView) listView)
                                        .getExpandableListAdapter()
                                        .getGroupCount(); i1++) {
                                    if (!((ExpandableListView) listView)
                                            .isGroupExpanded(i1)) {
                                        ((ExpandableListView) listView)
                                                .expandGroup(i1);
                                    }
                                }
                            }
                        }
                        // A negative position, or no indexer, leaves the list where it is; the
                        // event is still consumed.
                        if (pos < 0)
                            return true;
                        listView.setSelection(pos);
                    }
                }
                break;
            default:
                break;
        }
        // On up or cancel the popup is hidden after 1500 ms. This runs only when popupText is set,
        // and so does the background reset here.
        if (i == MotionEvent.ACTION_UP || i == MotionEvent.ACTION_CANCEL) {
            if (handler != null && popupText != null) {
                handler.postDelayed(hidePopupTask, 1500);
                setBackgroundResource(R.drawable.contact_index_bg);
            }
        }
        return true;
    }

    private Runnable hidePopupTask = new Runnable() {
        @Override
        public void run() {
            if (popupText != null) {
                popupText.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        final int pd = 5;
        int h = getHeight() - pd;
        // Letters are centred on this x through Align.CENTER; the half width comes from integer
        // division before the float conversion.
        float x = getMeasuredWidth() / 2;
        int len = alphabets.length;

        // Row metrics are computed on the first draw and again after setAlphabets. The text size
        // uses integer division: with h 275 and 27 letters, the text size is 10 * 0.7 = 7, while
        // itemHeight is about 10.19.
        if (needsLayout) {
            float textsize = h / len;
            textsize = textsize * 0.7f;
            paint.setTextSize(textsize);
            itemHeight = (float) h / len;
            needsLayout = false;
        }

        for (int i = 0; i < len; i++) {
            // Each baseline sits at the bottom of its row, so row i spans from i * itemHeight to
            // (i + 1) * itemHeight.
            float y = (i + 1) * itemHeight;
            canvas.drawText(String.valueOf(alphabets[i]), x, y, paint);
        }
    }
}
