package com.netease.library.ui.readbook.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A row of text options with one selected. A tap selects the option and tells the listener its
 * position.
 */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(View parent, int position);
    }

    protected final Context context;
    protected final List<String> options;
    protected int selectedPosition;
    private OnItemClickListener listener;

    public OptionAdapter(Context context, List<String> options, int selectedPosition) {
        this.context = context;
        this.options = options;
        this.selectedPosition = selectedPosition;
    }

    public void setOnItemSelectedListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        TextView view = (TextView) holder.itemView;
        view.setText(options.get(position));
        view.setSelected(position == selectedPosition);
        view.setTextColor(position == selectedPosition ? 0xFFED6460 : 0xFF666666);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                selectedPosition = pos;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(v, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return options == null ? 0 : options.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
