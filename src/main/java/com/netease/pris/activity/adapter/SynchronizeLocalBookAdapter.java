/*
 * Shows local books for synchronisation, one SynchronizeLocalBookItemView per BookUpload, binding
 * each with the current edit mode. The action listener is attached only when a view is created, so
 * recycled views keep the listener they were made with. Within this class the public flag is only
 * stored and returned.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.activity.view.SynchronizeLocalBookItemView;
import com.netease.pris.activity.view.SynchronizeLocalBookItemView.OnActionListener;
import com.netease.pris.book.model.BookUpload;

import java.util.LinkedList;

public class SynchronizeLocalBookAdapter extends BaseAdapter {

    private Context context;
    LinkedList<BookUpload> books;
    OnActionListener actionListener;
    
    boolean editMode = false;

    // public or private upload, given to books as they are selected
    boolean isPublic = true;
    
    public SynchronizeLocalBookAdapter(Context context, OnActionListener actionListener) {
        this.context = context;
        this.actionListener = actionListener;
    }
    
    /**
     * The list is kept by reference, and no refresh is triggered here.
     */
    public void setBooks(LinkedList<BookUpload> books) {
        this.books = books;
    }
    
    /**
     * Takes effect on each view the next time getView binds it.
     */
    public void setEditMode(boolean editMode){
        this.editMode = editMode;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public int getCount() {
        return books == null? 0 : books.size();
    }

    /**
     * Returns null and 0 for every position; book data reaches the views only through bind in
     * getView.
     */
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SynchronizeLocalBookItemView view = null;
        if(convertView != null){
            view = (SynchronizeLocalBookItemView)convertView;
        }else{
            view = new SynchronizeLocalBookItemView(context);
            view.setOnActionListener(actionListener);
        }
        view.bind(books.get(position), editMode);
        return view;
    }

}
