package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.activity.util.ToastUtils;
import com.netease.bookparser.book.model.MimeType;
import com.netease.framework.ActivityEx;
import com.netease.pris.R;
import com.netease.pris.activity.adapter.FileAdapter;
import com.netease.pris.activity.view.FileItem1;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.BookUtil;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.communication.model.bookShelf.LocalBook;
import com.netease.pris.communication.service.boolShelf.callback.AddShelfLocalBookCallBack;
import com.netease.util.localbook.LocalBookInterface;
import com.netease.util.schedulers.SchedulersUtil;
import com.netease.util.schedulers.concereinteeface.UploadLocalBookImp;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Scans the storage (and the folder the import screen was showing, when it lies outside it) for
 * files of the importable types, lists them with their paths and imports the ones the user picks.
 */
public class FileAutoScanActivity extends ActivityEx implements AdapterView.OnItemClickListener,
        FileItem1.OnDoImportListener {

    private static final String EXTRA_CURRENT_PATH = "extra_current_path";
    private static final String EXTRA_ROOT_PATH = "extra_root_path";

    private TextView stateView;
    private ProgressBar scanBar;
    private ListView fileList;
    private FileAdapter adapter;
    private Vector<File> foundFiles = new Vector<File>();
    private List<String> importedPaths = new LinkedList<String>();
    private String[] mimeSuffixes;
    private volatile boolean stopped;

    public static void start(Context context, String currentPath, String rootPath) {
        Intent intent = new Intent(context, FileAutoScanActivity.class);
        intent.putExtra(EXTRA_CURRENT_PATH, currentPath);
        intent.putExtra(EXTRA_ROOT_PATH, rootPath);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.file_auto_scan_title);
        setContentView(R.layout.file_auto_scan);
        setBackEnabled(true);

        stateView = (TextView) findViewById(R.id.textView_path);
        scanBar = (ProgressBar) findViewById(R.id.progressBar_loading);
        fileList = (ListView) findViewById(R.id.listView_file);
        fileList.setOnItemClickListener(this);

        adapter = new FileAdapter(this, true);
        adapter.setOnDoImportListener(this);
        adapter.setImportedBookNames(importedPaths);
        adapter.setFiles(foundFiles);
        fileList.setAdapter(adapter);

        mimeSuffixes = LocalBookImportActivity.getSupportedSuffixes();
        final String rootPath = getIntent().getStringExtra(EXTRA_ROOT_PATH);
        final String currentPath = getIntent().getStringExtra(EXTRA_CURRENT_PATH);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (rootPath != null) {
                    scan(new File(rootPath));
                }
                // The folder being browsed is scanned too when the storage scan did not cover it.
                if (currentPath != null && (rootPath == null || !currentPath.startsWith(rootPath))) {
                    scan(new File(currentPath));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scanBar.setVisibility(View.GONE);
                        stateView.setText(getString(R.string.file_auto_scan_result, foundFiles.size()));
                    }
                });
            }
        }).start();
    }

    /** Walks dir depth first, skipping hidden folders, and hands each folder's books to the list. */
    private void scan(final File dir) {
        File[] files = dir.listFiles();
        if (stopped || files == null) {
            return;
        }
        final List<File> books = new LinkedList<File>();
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                scan(file);
            } else if (isBook(file.getName().toLowerCase())) {
                books.add(file);
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (stopped) {
                    return;
                }
                stateView.setText(getString(R.string.file_auto_scan_progress, dir.getPath()));
                if (!books.isEmpty()) {
                    foundFiles.addAll(books);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private boolean isBook(String filename) {
        for (String suffix : mimeSuffixes) {
            if (filename.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileItem1 item = (FileItem1) view;
        if (!new File(item.getPath()).exists()) {
            ToastUtils.showToast(this, R.string.file_already_not_exist_text);
        } else if (!item.isIdle()) {
            item.startImport();
        }
    }

    @Override
    public void onImport(String path) {
        importedPaths.add(BookUtil.buildFileKey(path));
        UploadLocalBookImp importLocalBook = new UploadLocalBookImp(path, false);
        importLocalBook.setLocalBook(importCallback);
        SchedulersUtil.executeCallBackWork(importLocalBook);
    }

    /** The row of the file whose key is fileKey, if it is on screen. */
    private FileItem1 findItem(String fileKey) {
        for (int i = 0; i < fileList.getChildCount(); i++) {
            FileItem1 item = (FileItem1) fileList.getChildAt(i);
            if (fileKey.equals(BookUtil.buildFileKey(item.getPath()))) {
                return item;
            }
        }
        return null;
    }

    private LocalBookInterface importCallback = new LocalBookInterface() {
        // errorInfo is "fileKey,path".
        @Override
        public void onUploadError(int code, String errorInfo) {
            int index = errorInfo.indexOf(",");
            FileItem1 item = findItem(errorInfo.substring(0, index));
            if (item != null) {
                item.setState(1);
            }
            String name = new File(errorInfo.substring(index + 1)).getName();
            ToastUtils.showTextWithDuration(FileAutoScanActivity.this,
                    getString(R.string.import_file_fail, name), Toast.LENGTH_SHORT);
        }

        @Override
        public void onUploadSuccess(String message, Subscribe subscribe) {
            final FileItem1 item = findItem(subscribe.getId());
            // The same field pairing as the import screen's (read back by ReadBookManager).
            LocalBook book = new LocalBook();
            book.setBookName(subscribe.getTitle());
            book.setBookId(subscribe.getId());
            book.setAuthor(subscribe.getSourceCoverImage());
            book.setCover(subscribe.getAuthorProfile());
            book.setExtension(subscribe.getBookPath());
            book.setFileName(MimeType.parse(subscribe.getBookMime()).toString());
            ModuleServiceManager.getInstance().getBookShelfService().addshelfLocalBook(book, new AddShelfLocalBookCallBack() {
                @Override
                public void onAddSuccess(LocalBook book) {
                    if (item != null) {
                        item.setState(0);
                    }
                    ModuleServiceManager.getInstance().getReadBookService().addLocalBookInfo(book);
                }

                @Override
                public void onAddFailed(LocalBook book) {
                    if (item != null) {
                        item.setState(1);
                    }
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        stopped = true;
        super.onDestroy();
    }
}
