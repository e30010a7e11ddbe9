/*
 * Shows upload books, one SynchronizeLocalUploadBookItemView per BookUpload, reusing the given
 * view when there is one. setBooks stores the list by reference.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.activity.view.SynchronizeLocalUploadBookItemView;
import com.netease.pris.book.model.BookUpload;

import java.util.LinkedList;

public class SynchronizeLocalUploadBookAdapter extends BaseAdapter {

    private Context context;
    LinkedList<BookUpload> books;
    
    public SynchronizeLocalUploadBookAdapter(Context context) {
        this.context = context;
    }
    
    public void setBooks(LinkedList<BookUpload> books) {
        this.books = books;
    }
    

    @Override
    public int getCount() {
        return books == null? 0 : books.size();
    }

    /**
     * Fixed values for every position; only getView reads the list.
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
        SynchronizeLocalUploadBookItemView view = null;
        if(convertView != null){
            view = (SynchronizeLocalUploadBookItemView)convertView;
        }else{
            view = new SynchronizeLocalUploadBookItemView(context);
        }
        // Any exception from fetching or setting the book is logged, and the view is returned
        // unchanged, possibly still showing the book it held before.
        try {
            view.setWBook(books.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

}
