/*
 * One cell of the home reading-history shelf. bind draws a Book's cover through BookCellBinder.
 * Outside edit mode it shows an update-count badge looked up in ReadRecordProvider for the current
 * account; in edit mode it shows an action icon instead, and tapping that icon hands this cell and
 * its book to the CellActionCallback.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.atom.data.Book;
import com.netease.pris.book.model.BookReadInfo;
import com.netease.pris.database.ReadRecordProvider;
import com.netease.pris.ui.BookCellBinder;
import com.netease.service.account.AccountManager;

public class HomeBookHistoryCell extends RelativeLayout implements
        OnClickListener {
    View cover;
    TextView countText;
    ImageView actionIcon;
    CellActionCallback actionListener;
    Book book;
    int index;

    public HomeBookHistoryCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cover = findViewById(R.id.home_history_cover);
        countText = (TextView) findViewById(R.id.home_history_badge);
        actionIcon = (ImageView) findViewById(R.id.home_history_action);
        actionIcon.setOnClickListener(this);
    }

    public void setOnActionListener(CellActionCallback listener) {
        actionListener = listener;
    }

    public Book getBook() {
        return book;
    }
    
    public void setIndex(int index) {
        this.index = index;
    }
    
    public int getIndex() {
        return index;
    }
    
    /**
     * The index argument only goes to the cover binder and is not stored, so getIndex reflects
     * setIndex alone.
     */
    public void bind(Book book, int index, boolean edit) {
        this.book = book;
        if (edit) {
         actionIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, so the icon's space stays reserved and the layout does not
            // shift between modes.
            actionIcon.setVisibility(View.INVISIBLE);
        }
        loadCover(book, index, edit);
        if (edit) {
            countText.setVisibility(View.INVISIBLE);
        } else {
            showReadCount(book);
        }
    }

    private void loadCover(Book book, int index, boolean edit) {
        BookCellBinder.bindCell(cover, book, index, false, false, edit, false, true);
    }

    /**
     * Runs a read-record query for the current user's account on every non-edit bind.
     */
    private void showReadCount(Book book) {
        BookReadInfo info = ReadRecordProvider
                .queryReadInfo(getContext(), AccountManager.getInstance().getUserId(), book.getBookId());
        // A missing record or a zero count hides the badge. The countText null check guards
        // against binding before inflation has finished.
        if (info != null && info.updateCount > 0 && countText != null) {
            // Counts are capped for display: 5 shows "5", 20 shows "20", and 21 shows "20+".
            String showText = info.updateCount > 20 ? "20+" : String
                    .valueOf(info.updateCount);
            countText.setText(showText);
            countText.setVisibility(View.VISIBLE);
        } else {
            countText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Only the action icon has this listener, so this is the only case handled.
        case R.id.home_history_action:
            if (actionListener != null) {
                actionListener.onAction(this,
                        book);
            }
            break;
        }
    }

}
