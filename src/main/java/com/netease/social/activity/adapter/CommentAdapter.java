/*
 * Backs a list of the user's comments, where AppMyCommentLine entries are drawn as separator rows
 * and all other AppMyComment entries as comment items. setComments must supply the list before the
 * adapter is shown with items. Each comment row is told whether the next row is a separator, and
 * every bound row gets the current click-area listener.
 */
package com.netease.social.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.R;
import com.netease.pris.social.data.AppMyComment;
import com.netease.pris.social.data.AppMyCommentLine;
import com.netease.social.widget.MessageCommentItemView;

import java.util.Vector;

public class CommentAdapter extends BaseAdapter {

    /**
     * A null list counts as empty in getCount.
     */
    Vector<AppMyComment> comments;
    private Context context;
    private MessageCommentItemView.OnClickAreaListener clickAreaListener;

    public CommentAdapter(Context context) {
        this.context = context;
    }
    
    public void setComments(Vector<AppMyComment> comments) {
        this.comments = comments;
    }
    
    public void setClickAreaListener(MessageCommentItemView.OnClickAreaListener clickAreaListener) {
        this.clickAreaListener = clickAreaListener;
    }
    
    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public int getItemViewType(int position) {
        // AppMyCommentLine entries are type 1 and all other entries type 0; getViewTypeCount
        // declares both, so recycled views arrive with the matching type.
        if (comments.get(position) instanceof AppMyCommentLine) {
            return 1;
        } else {
            return 0;
        }
    }
    
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        AppMyComment msg = comments.get(position);
        switch (getItemViewType(position)) {
            case 0:
                MessageCommentItemView commentView = null;
                if (view != null) {
                    // Only type 0 views reach this branch, so the tag is always the
                    // MessageCommentItemView set when the row was inflated.
                    commentView = (MessageCommentItemView) view.getTag();
                } else {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_message_comment_item,
                            parent, false);
                    commentView = new MessageCommentItemView(v);
                    v.setTag(commentView);
                }

                // The flag is true for the last row or when the next row is not a separator, e.g.
                // for [comment, line, comment] position 0 gets false and position 2 gets true.
                commentView.bind(msg, position >= getCount() - 1 || getItemViewType(position + 1) != 1, position);
                // Set again on every bind, so recycled rows pick up a listener changed through
                // setClickAreaListener.
                commentView.setOnClickAreaListener(clickAreaListener);
                
                view = commentView.getItemView();
                break;
            case 1:
                // Separator rows hold no data and are inflated fresh on each call rather than
                // reused.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_message_comment_item_line, parent, false);
                break;
        }
        
        return view;
    }
}
