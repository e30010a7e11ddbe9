/*
 * Lists files and folders for a browsing or import screen, using FileItem1 rows. The display mode
 * passed to bindItem depends on importMode and on whether the entry is the root path, a file or a
 * folder. For files, setState then picks a value by checking the bookshelf service first and the
 * imported-name list second. Files and imported names are supplied through setters before the list
 * draws.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.activity.view.FileItem1;
import com.netease.pris.book.manager.BookUtil;
import com.netease.pris.communication.communication.ModuleServiceManager;

import java.io.File;
import java.util.List;
import java.util.Vector;

public class FileAdapter extends BaseAdapter {

    private Vector<File> files;
    private Context context;
    private boolean importMode = false;
    private List<String> selectedPaths;
    private List<String> importedBookNames;
    private FileItem1.OnDoImportListener doImportListener;

    public FileAdapter(Context context, boolean importMode) {
        this.context = context;
        this.importMode = importMode;
    }

    public void setFiles(Vector<File> files) {
        // The previous vector is emptied before it is dropped, so a caller still holding it sees
        // it cleared.
        if (this.files != null) {
            this.files.clear();
            this.files = null;
        }
        this.files = files;
    }

    public void setSelectedPaths(List<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
    }

    public void setImportedBookNames(List<String> importedBookNames) {
        this.importedBookNames = importedBookNames;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileItem1 bookItem;
        if (convertView == null) {
            bookItem = new FileItem1(context);
            // The listener is attached only when a row is created, so a listener set later reaches
            // only rows built after that.
            bookItem.setOnDoImportListener(this.doImportListener);
        } else {
            bookItem = (FileItem1) convertView;
        }
        File file = files.elementAt(position);
        if (this.importMode) {
            // Import mode uses one display mode for every entry, files and folders alike.
            bookItem.bindItem(2, file);
        } else {
            // The root entry returns early, so it never gets a state.
            if (file.getPath().equals(File.separator)) {
                bookItem.bindItem(3, file);
                return bookItem;
            } else if (file.isFile()) {
                bookItem.bindItem(1, file);
            } else {
                bookItem.bindItem(0, file);
            }
        }

        if (file.isFile()) {
            // The bookshelf check wins: a file already on the shelf gets state 0 even if its key
            // is also in importedBookNames.
            String bookName = BookUtil.buildFileKey(file.getPath());
            if (ModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook(bookName)) {
                bookItem.setState(0);
            } else {
                if (importedBookNames.indexOf(bookName) > -1) {
                    bookItem.setState(2);
                } else {
                    bookItem.setState(1);
                }
            }
        }
        return bookItem;
    }

    public void setOnDoImportListener(FileItem1.OnDoImportListener listener) {
        this.doImportListener = listener;
    }
}
