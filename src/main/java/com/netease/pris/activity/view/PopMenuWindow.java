/*
 * Builds a vertical popup menu of text buttons from the items added with addItem, shows it at
 * given window coordinates, and reports the chosen item's actionId to the listener. Each show call
 * closes any open popup, inflates fresh buttons in item order with a background chosen by
 * position, measures the content, and moves it left or up to keep it inside the visible frame. A
 * click or an outside touch dismisses the popup; changes to the items affect only the next show.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.netease.pris.R;

import java.util.ArrayList;
import java.util.Iterator;

public class PopMenuWindow implements View.OnClickListener{

    private PopupWindow popupWindow;
    private Context context;
    /**
     * Item order is button order, top to bottom.
     */
    private ArrayList<PopMenuItem> items = new ArrayList<PopMenuItem>();
    private Handler handler = null;
    private LayoutInflater inflater;
	/**
	 * Passed to setFocusable on every show.
	 */
	private boolean focusable;

    public interface OnPopMenuSelectListener {
        public void onMenuItemSelected(int actionId);
    }

    private OnPopMenuSelectListener listener;

    public PopMenuWindow(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        handler = new Handler();
    	focusable = true;
    }

    /**
     * Affects only the next show; an open popup keeps its buttons.
     */
    public void clearItems() {
        items.clear();
    }

    public void addItem(String label, int actionId) {
        PopMenuItem item = new PopMenuItem();
        item.label = label;
        item.actionId = actionId;
        items.add(item);
    }

    public void setOnPopMenuSelectListener(OnPopMenuSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Stored as each button's tag, so onClick can map a button back to its actionId.
     */
    private class PopMenuItem {

        String label;
        int actionId;

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Places the popup so its bottom edge is at y. If it would pass the right edge of the visible
     * frame, its right edge goes to x instead; example: x 900, width 300, frame right 1080 gives
     * left 600. If y is below the frame, it moves up by its own height plus h.
     */
    public void showMenu(View anchor, int x, int y, int h) {
        // Closes any popup still open, so only one is shown at a time.
        dismiss();
        View rootView = inflater.inflate(R.layout.popup_menu_window, null, false);
        ViewGroup menuLayout = (ViewGroup) rootView.findViewById(R.id.quick_actions_buttons);

        Iterator<PopMenuItem> iter = items.iterator();
        int size = items.size();
        int count = 0;
        while (iter.hasNext()) {
            PopMenuItem action = iter.next();
            Button item = (Button) inflater.inflate(R.layout.widgets_quick_actions_item_vertical, menuLayout, false);
            item.setText(action.label);
            item.setTag(action);
            int item_background_res_id = R.drawable.quick_actions_middle_item_selector;
            // The first item gets a first-item background, the last an end background, a lone item
            // a single-item background, and the rest a middle background.
            if (count == 0) {
                item_background_res_id = R.drawable.quick_actions_first_item_selector;
                if (size == 1) {
                    item_background_res_id = R.drawable.quick_actions_only_single_item_selector;
                }
            } else if (count == size - 1) {
                item_background_res_id = R.drawable.quick_actions_end_item_selector;
            }

            item.setBackgroundResource(item_background_res_id);
            item.setOnClickListener(this);
            menuLayout.addView(item);
            count++;
        }

        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(focusable);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setOutsideTouchable(true);

        int bw = anchor.getMeasuredWidth();
        // Height is measured with the anchor's width as the limit; the measured width is then read
        // from the same pass.
        int bh = measureContentHeight(anchor, popupWindow, rootView, bw, 0);
        int w = rootView.getMeasuredWidth();

        Rect r = new Rect();
        anchor.getWindowVisibleDisplayFrame(r);

        int screenx = x - 0;
        if (x + w > r.right) {
            screenx = x - w + 0;
            if (y > r.bottom) {
                y = y - bh - h;
            }
        } else {
            screenx = x - 0;
            if (y > r.bottom) {
                y = y - bh - h;
            }
        }

        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, screenx, y - bh);

        // Drops the reference when the popup closes on its own, such as after an outside touch.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                dismiss();
            }
        });
    }

    /**
     * Tries to place the popup two of its heights above y, and falls back to one height above y1
     * when that is negative. Example: y 100, height 120 gives -140, so y1 - 120 is used.
     * Horizontal placement and the bottom check follow showMenu.
     */
    public void showMenuWithOffset(View anchor, int x, int y, int y1, int h) {
        dismiss();
        View rootView = inflater.inflate(R.layout.popup_menu_window, null, false);
        ViewGroup menuLayout = (ViewGroup) rootView.findViewById(R.id.quick_actions_buttons);

        Iterator<PopMenuItem> iter = items.iterator();
        int size = items.size();
        int count = 0;
        while (iter.hasNext()) {
            PopMenuItem action = iter.next();
            Button item = (Button) inflater.inflate(R.layout.widgets_quick_actions_item_vertical, menuLayout, false);
            item.setText(action.label);
            item.setTag(action);
            int item_background_res_id = R.drawable.quick_actions_middle_item_selector;
            if (count == 0) {
                item_background_res_id = R.drawable.quick_actions_first_item_selector;
                if (size == 1) {
                    item_background_res_id = R.drawable.quick_actions_only_single_item_selector;
                }
            } else if (count == size - 1) {
                item_background_res_id = R.drawable.quick_actions_end_item_selector;
            }

            item.setBackgroundResource(item_background_res_id);
            item.setOnClickListener(this);
            menuLayout.addView(item);
            count++;
        }

        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(focusable);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setOutsideTouchable(true);

        int bw = anchor.getMeasuredWidth();
        int bh = measureContentHeight(anchor, popupWindow, rootView, bw, 0);
        int w = rootView.getMeasuredWidth();

        Rect r = new Rect();
        anchor.getWindowVisibleDisplayFrame(r);

        int screenx = x - 0;
        int screeny = y - bh * 2;
        if (screeny < 0) {
            screeny = y1 - bh;
        }
        if (x + w > r.right) {
            screenx = x - w + 0;
            // Moves up by its own height plus h when its bottom would pass the visible frame.
            if (screeny + bh > r.bottom) {
                screeny = screeny - bh - h;
            }
        } else {
            screenx = x - 0;
            if (screeny + bh > r.bottom) {
                screeny = screeny - bh - h;
            }
        }

        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, screenx, screeny);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                dismiss();
            }
        });
    }

    /**
     * Measures the content as the popup would lay it out: width at most w, height at most the
     * space available at the anchor.
     */
    private int measureContentHeight(View anchor, PopupWindow popupWindow, View rootView, int w, int h) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST);
        int maxHeight = popupWindow.getMaxAvailableHeight(anchor);
        // A negative available height is clamped to zero so the measure spec stays valid.
        maxHeight = maxHeight < 0 ? 0 : maxHeight;
        int heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);

        rootView.measure(widthSpec, heightSpec);
        int height = rootView.getMeasuredHeight();

        return height;
    }

    /**
     * Safe to call when nothing is shown; the field is nulled so the next show builds a new
     * window.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Dismisses before notifying, so the listener may open another menu right away.
        dismiss();
        if (listener != null && v != null) {
            PopMenuItem item = (PopMenuItem) v.getTag();
            listener.onMenuItemSelected(item.actionId);
        }
    }

}
