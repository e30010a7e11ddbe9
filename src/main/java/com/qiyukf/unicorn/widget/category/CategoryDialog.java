/*
 * Shows a list of tappable category names in a dialog that is either centered with a fixed width
 * or spread across the screen at the given gravity. The constructor inflates the layout once and
 * keeps references to its parts; setItems rebuilds the rows, setTitle toggles the header, and a
 * row tap cancels the dialog before reporting the row's index to the listener.
 */
package com.qiyukf.unicorn.widget.category;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.qiyukf.unicorn.R;

public final class CategoryDialog extends Dialog implements View.OnClickListener {

    /**
     * Window gravity from the constructor; Gravity.CENTER also picks the default dialog style and
     * drawable background, any other value the popup style and a white background.
     */
    private int gravity;

    private View titleLayout;
    private View closeView;
    private TextView titleView;
    private LinearLayout itemContainer;

    private DialogHelper.CategoryItemListener listener;

    public CategoryDialog(Context context, int flags) {
        // The style has to be chosen inside the super call, which must come first, hence the
        // inline comparison on flags.
        super(context, flags == Gravity.CENTER ? R.style.ysf_dialog_default_style : R.style.ysf_popup_dialog_style);
        this.gravity = flags;
        View view = LayoutInflater.from(context).inflate(R.layout.ysf_dialog_category, null);
        if (flags == Gravity.CENTER) {
            view.setBackgroundResource(R.drawable.ysf_dialog_bg);
        } else {
            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ysf_white));
        }

        titleLayout = view.findViewById(R.id.ysf_dialog_category_title_layout);
        closeView = view.findViewById(R.id.ysf_dialog_category_close);
        titleView = (TextView) view.findViewById(R.id.ysf_dialog_category_title);
        itemContainer = (LinearLayout) view.findViewById(R.id.ysf_dialog_category_item_container);

        // Only the close view uses this dialog as its click listener; rows get their own listeners
        // in setItems.
        closeView.setOnClickListener(this);

        setContentView(view);
    }

    public final void setListener(DialogHelper.CategoryItemListener listener) {
        this.listener = listener;
    }

    public final void setItems(final String[] items) {
        // Clearing first makes each call replace the rows rather than append, e.g. three names
        // then two leaves two rows.
        itemContainer.removeAllViews();

        for (int i = 0; i < items.length; i++) {
            View item = LayoutInflater.from(getContext()).inflate(R.layout.ysf_dialog_category_item, itemContainer, false);
            TextView t1 = (TextView) item.findViewById(R.id.ysf_dialog_category_item_name);
            View v = item.findViewById(R.id.ysf_dialog_category_item_divider);

            t1.setText(items[i]);
            // Hides the divider under the last row only, so a single item shows no divider.
            v.setVisibility(i == items.length - 1 ? View.GONE : View.VISIBLE);
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Cancels before notifying; listener is read at click time, so setListener may
                    // come after setItems, and a null listener just closes the dialog.
                    cancel();
                    if (listener != null) {
                        listener.onItemClick(index);
                    }
                }
            });

            itemContainer.addView(item);
        }
    }

    @Override
    public final void onClick(View view) {
        if (view == closeView) {
            cancel();
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Centered dialogs use the fixed dialog width, others span the whole screen width.
        params.width = gravity == Gravity.CENTER ?
                getContext().getResources().getDimensionPixelSize(R.dimen.ysf_dialog_width) : WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = gravity;
        getWindow().setAttributes(params);
    }

    @Override
    public final void setTitle(CharSequence message) {
        // A null message hides the title layout; any non-null text, even empty, shows it.
        titleLayout.setVisibility(message == null ? View.GONE : View.VISIBLE);
        titleView.setText(message);
    }
}
