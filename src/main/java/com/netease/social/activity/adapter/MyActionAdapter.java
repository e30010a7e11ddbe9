/*
 * Lists a user's actions, preceded by an uploaded-books section when the user has uploaded books.
 * With books and actions, rows 0 to 2 are a title tag, a bookshelf row and an actions tag, and
 * actions start at row 3. With books only there are just the first two rows, and with no books the
 * rows are the actions alone. getCount, getView and getItem all derive this layout from the same
 * two list sizes read from userActionInfo, so they stay in step. mine picks the owner's or the
 * other user's wording.
 */
package com.netease.social.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.social.data.BookInfo;

import java.util.List;

public class MyActionAdapter extends ActionAdapter {

    private boolean mine;

    public MyActionAdapter(Context context, boolean mine) {
        super(context, 2);
        this.mine = mine;
    }

    private View createTagView(String content) {
        TextView tagView = (TextView)LayoutInflater.from(context).inflate(
                R.layout.social_category_list_tag, null, false);
        tagView.setText(content);
        return tagView;

    }

    private String tagValue;

    public void setTagValue(String value) {
        this.tagValue = value;
    }

    /**
     * Builds a fresh holder and view each time; tagValue must be set before the row is drawn for
     * it to reach the shelf.
     */
    private View createBookShelfView(int bookCount, List<BookInfo> books) {
        ActionBookShelfViewHolder holder = new ActionBookShelfViewHolder(context);
        View view = holder.inflateView();
        holder.bindBooks(bookCount, books, tagValue);
        return view;
    }

    /**
     * Tag and bookshelf rows are created anew and ignore convertView; only action rows go through
     * bindItemView.
     */
    @Override
    public View getView(int arg0, View convertView, ViewGroup parent) {
        View view = null;

        List<BookInfo> books = userActionInfo.getUploadBookList();
        int bookSize = (books != null) ? books.size() : 0;
        List<AppActionInfo> mActions = userActionInfo.getActionList();
        int size = (mActions != null) ? mActions.size() : 0;

        if (bookSize == 0 && size > 0) {
            // no book info
            view = bindItemView(arg0, arg0, convertView, parent);
        } else if (bookSize > 0 && size > 0) {// book info and actions
            switch (arg0) {
                case 0:
                    String tag = "";
                    if (mine) {
                        // For the user's own profile, a positive upload count is appended to the
                        // title; for example, a count of 4 adds the count text formatted with 4.
                        int count = userActionInfo.getUploadBookCount();
                        tag = context.getString(R.string.public_book_mine);
                        if (count > 0) {
                            tag = tag
                                    + context.getResources().getString(R.string.public_book_count, count);
                        }
                    } else {
                        tag = context.getString(R.string.public_book_his);
                    }
                    view = createTagView(tag);
                    break;
                case 1:
                    view = createBookShelfView(userActionInfo.getUploadBookCount(),
                            userActionInfo.getUploadBookList());
                    break;
                case 2:
                    view = createTagView((mine) ? context
                            .getString(R.string.public_book_my_action) : context
                            .getString(R.string.public_book_his_action));
                    break;
                default:
                    // Row 3 is the first action, so the action index is the position minus 3; the
                    // list position is passed as well.
                    view = bindItemView(arg0 - 3, arg0, convertView, parent);
                    break;
            }
        } else if (bookSize > 0 && size == 0) {
            switch (arg0) {
                case 0:
                    view = createTagView((mine) ? context.getString(R.string.public_book_mine)
                            : context.getString(R.string.public_book_his));
                    break;
                case 1:
                    view = createBookShelfView(userActionInfo.getUploadBookCount(),
                            userActionInfo.getUploadBookList());
                    break;
                // getCount reports only two rows in this case, so row 2 is never asked for and
                // view stays null.
                case 2:
                    break;
                default:
                    break;
            }
        }

        return view;

    }

    /**
     * For example, 2 books and 5 actions give 3 + 5 = 8 rows, and 2 books with no actions give 2.
     * With no books the count is the number of actions, or 0 when there are none.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (userActionInfo != null) {
            List<AppActionInfo> mActions = userActionInfo.getActionList();
            int size = (mActions != null) ? mActions.size() : 0;
            List<BookInfo> books = userActionInfo.getUploadBookList();
            int bookSize = (books != null) ? books.size() : 0;
            
            if (bookSize == 0 && size > 0) {
                // no book info
                count = size;
            } else if (bookSize > 0 && size > 0) {// book info and actions
                count = 3 + size;
            } else if (bookSize > 0 && size == 0) {// book info and no action
                count = 2;
            }
            return count;
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int arg0) {
        Object obj = null;
        if (userActionInfo != null) {
            List<BookInfo> books = userActionInfo.getUploadBookList();
            int bookSize = (books != null) ? books.size() : 0;
            List<AppActionInfo> mActions = userActionInfo.getActionList();
            int size = (mActions != null) ? mActions.size() : 0;
            if (size > 0) {
                // Uses the same offset as getView: with books, row 3 maps to action 0.
                int position = (bookSize > 0) ? arg0 - 3 : arg0;
                obj = mActions.get(position);
            }
        }
        return obj;
    }
}
