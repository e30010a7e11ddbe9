/*
 * Lets the user browse the file system and import book files. setUpViews picks a starting
 * directory: the last one visited, or a fallback chosen from the mounted storage. navigateTo shows
 * a directory while pushing its path and the list's scroll state onto two stacks that
 * goUpDirectory later pops. showDirectory lists only visible subdirectories and files with a
 * supported suffix, sorted through LocalBookManager.FileInfo. Tapping a file may start its import
 * through UploadLocalBookImp, whose callback finds the visible row by file key and sets its state.
 * The scan button hands off to FileAutoScanActivity.
 */
package com.netease.pris.activity;

import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.netease.activity.util.ToastUtils;
import com.netease.bookparser.book.model.MimeType;
import com.netease.framework.ActivityEx;
import com.netease.pris.R;
import com.netease.pris.activity.adapter.FileAdapter;
import com.netease.pris.activity.view.FileItem1;
import com.netease.pris.activity.view.FlingLinearLayout;
import com.netease.pris.activity.view.IRightDirectionListener;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.BookUtil;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.communication.model.bookShelf.LocalBook;
import com.netease.pris.communication.service.boolShelf.callback.AddShelfLocalBookCallBack;
import com.netease.pris.protocol.ProtocolUtil;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.AndroidUtil;
import com.netease.util.PinYin;
import com.netease.util.localbook.LocalBookInterface;
import com.netease.util.schedulers.SchedulersUtil;
import com.netease.util.schedulers.concereinteeface.UploadLocalBookImp;

import java.io.File;
import java.io.FileFilter;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

@Route(path = "/app/LocalBookImportActivity")
public class LocalBookImportActivity extends ActivityEx implements View.OnClickListener,
        AdapterView.OnItemClickListener, FileItem1.OnDoImportListener {

    /**
     * Directory being shown; it is also saved as the last import path and passed to the auto-scan
     * screen.
     */
    private String currentPath;

    private TextView titleView;
    private TextView pathView;
    private ListView fileList;

    private FileAdapter adapter;
    /**
     * Paths the user can go back through, with the current directory last; navigateTo pushes one
     * entry here for each entry it pushes to scrollStates.
     */
    private Vector<String> pathStack;
    // ListView中当前的滚动位置（每浏览一个新目录会添加一个元素）。
    private Vector<Parcelable> scrollStates;
    /**
     * File keys of books imported on this screen; the same list object is given to the adapter, so
     * it sees the additions made by importBook.
     */
    private List<String> importedPaths;
    /**
     * Filled lazily by the file filter on first use.
     */
    private String[] mimeSuffixes;
    /**
     * Offered when its parent directory cannot be listed, and passed to the scan screen.
     */
    private File externalStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.local_book_import);
        setContentView(R.layout.local_file_content);
        setBackEnabled(true);

        FlingLinearLayout fileTopLayout = (FlingLinearLayout) findViewById(R.id.local_file_top);
        // 加上右划返回的手势支持
        fileTopLayout.setRightDirectionListener(new IRightDirectionListener() {

            @Override
            public void onRightSwipe() {
                LocalBookImportActivity.this.finish();
            }
        });

        setUpViews();
    }

    private void setUpViews() {

        pathStack = new Vector<String>();
        scrollStates = new Vector<Parcelable>();
        importedPaths = new LinkedList<String>();

        // title
        titleView = (TextView) findViewById(R.id.textView_title);
        pathView = (TextView) findViewById(R.id.textView_path);

        // buttons
        findViewById(R.id.button_scan).setOnClickListener(this);
        // file list
        fileList = (ListView) findViewById(R.id.listView_file);
        fileList.setDivider(null);
        fileList.setDividerHeight(0);
        fileList.setOnItemClickListener(this);

        // 首次运行到上次离开的目录。
        File file = null;
        String lastPath = PRISActivitySetting.getLastLocalBookImportPath(this);
        if (lastPath != null) {
            file = new File(lastPath);
        }
        // Starts in the last directory visited if it still exists. Otherwise it chooses from the
        // writable mount points. With none, it uses the external storage directory when mounted
        // and the root when not. With several it uses /mnt, and with exactly one the external
        // storage directory.
        if (file == null || !file.exists()) {
            List<String> list = AndroidUtil.getWritableMountPoints();
            if (list == null || list.isEmpty()) {
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    file = new File(File.separator);
                } else {
                    file = Environment.getExternalStorageDirectory();
                }
            } else if (list.size() > 1) {
                file = new File(File.separator + "mnt");
            } else {
                file = Environment.getExternalStorageDirectory().getAbsoluteFile();
            }
        }

        externalStorage = Environment.getExternalStorageDirectory();

        adapter = new FileAdapter(this, false);
        adapter.setOnDoImportListener(this);
        adapter.setImportedBookNames(importedPaths);

        // The first entry pushes the whole parent chain, so back navigation works from the
        // restored directory.
        navigateTo(file, true);
    }

    // addStack - 是否先把该目录的各级上级目录压入堆栈，仅首次进入（setUpViews）时为true
    private void navigateTo(File file, boolean addStack) {
        // 保存进入当前目录之前的状态。
        if (addStack && !file.getPath().equals(File.separator)) {
            // When the start directory is not the root, the root and each ancestor are pushed with
            // no scroll state. Example: for /mnt/sdcard/Books, / is pushed, then the loop finds
            // separators at 4 and 11 and pushes /mnt and /mnt/sdcard. The code below then adds
            // /mnt/sdcard/Books itself.
            pathStack.add(File.separator);
            scrollStates.add(null);

            // 如果是非根目录，则需要按照目录的级联关系近进行目录状态保存。以方便用户返回。
            String path = file.getAbsolutePath();
            int index = 0;
            // The search starts at index + 1, so the leading separator at 0 is skipped and each
            // later separator is found once.
            while ((index = path.indexOf(File.separator, index + 1)) != -1) {
                pathStack.add(path.substring(0, index));
                scrollStates.add(null);
            }
        }

        // Every navigation, with or without addStack, adds the directory itself to both stacks.
        currentPath = file.toString();
        pathStack.add(currentPath);
        // Stores the list's scroll state from before this directory is shown. goUpDirectory restores
        // it when going back.
        scrollStates.add(fileList.onSaveInstanceState()); // 保存浏览当前目录的滚动状态。

        showDirectory(file);
    }

    // file - 当前目录
    private void showDirectory(File file) {
        pathView.setText(currentPath);

        // 过滤。
        File[] files = filterFiles(file, true);

        // 排序
        Vector<File> fileVector = sortFiles(files);
        // Every directory except the root gets a File for the root separator at position 0, the
        // entry that onItemClick treats as going up.
        if (file.getParent() != null) {
            // 加上返回上一级的按钮。
            fileVector.add(0, new File(File.separator));
        }

        // 将文件列表显示到ListView中！
        adapter.setFiles(fileVector);
        // Setting the adapter returns the list to the top, which is why goUpDirectory restores the
        // scroll state only after this call.
        fileList.setAdapter(adapter);

        // Saved for every directory shown, so the next visit starts here.
        PRISActivitySetting.setLastLocalBookImportPath(this, currentPath);
    }

    // 文件过滤，不显示不支持的文件。
    private File[] filterFiles(File file, boolean sortByFormat) {
        File[] subFiles = null;
        if (sortByFormat) {
            // Directories whose names start with a dot are hidden and other directories always
            // pass; files pass only when their lower-cased name ends with a supported suffix.
            subFiles = file.listFiles(new FileFilter() {
                // 过滤文件。
                @Override
                public boolean accept(File pathname) {
                    if (pathname.isDirectory() && pathname.getName() != null
                            && !pathname.getName().startsWith(".")) {
                        return true;
                    }

                    String filename = pathname.getName().toLowerCase();

                    if (mimeSuffixes == null) {
                        mimeSuffixes = getSupportedSuffixes();
                    }

                    // 过滤不支持的文件。
                    int mimeCount = mimeSuffixes.length;
                    for (int index = 0; index < mimeCount; ++index) {
                        if (filename.endsWith(mimeSuffixes[index])) {
                            return true;
                        }
                    }

                    return false;
                }
            });

            // listFiles returns null when the directory cannot be read. If it is the parent of the
            // external storage directory, that directory alone is offered so the user can still
            // reach it; otherwise the list is empty.
            if (subFiles == null) {
                if (externalStorage != null
                        && externalStorage.getParent().equals(file.getPath())) {
                    subFiles = new File[1];
                    subFiles[0] = externalStorage;
                } else {
                    subFiles = new File[0];
                }
            }
        } else {
            // Unfiltered branch; every call in this class passes true.
            subFiles = file.listFiles();
            if (subFiles == null) {
                subFiles = new File[0];
            }
        }

        return subFiles;
    }

    /**
     * 方法描述：将File转换成FileInfo，并为该对象增加拼音功能。
     */
    public LocalBookManager.FileInfo toFileInfo(File file) {
        LocalBookManager.FileInfo fileInfo = new LocalBookManager.FileInfo();
        fileInfo.setFile(file);
        fileInfo.setName(file.getName());
        // The pinyin sort key lets FileInfo order names by pronunciation.
        fileInfo.setSortKey(PinYin.getInstance().toPinYin(this, fileInfo.getName()));
        fileInfo.setIsDirectory(file.isDirectory());
        fileInfo.setIsFile(file.isFile());

        return fileInfo;
    }

    // files - 当前目录下的文件列表
    private Vector<File> sortFiles(File[] files) {
        // Wraps each File, sorts with FileInfo's ordering (files before directories, then by
        // name), and unwraps back to Files in that order.
        Vector<LocalBookManager.FileInfo> list = new Vector<LocalBookManager.FileInfo>();
        for (int index = 0; index < files.length; ++index) {
            list.add(toFileInfo(files[index]));
        }

        Collections.sort(list);

        Vector<File> sortedFiles = new Vector<File>();
        for (LocalBookManager.FileInfo item : list) {
            sortedFiles.add(item.getFile());
        }

        return sortedFiles;
    }

    // 支持导入的文件后缀
    static String[] getSupportedSuffixes() {
        // One suffix per MIME type from ProtocolUtil, in the same order.
        MimeType[] mimeType = ProtocolUtil.getMimeTypes();
        String[] mimeSuffixes = new String[mimeType.length];
        for (int index = 0; index < mimeType.length; ++index) {
            mimeSuffixes[index] = MimeType.toSuffix(mimeType[index]);
        }
        return mimeSuffixes;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        // 检查item类型。
        FileItem1 item = (FileItem1) view;
        // The back entry goes up one level; any other entry is checked for existence first, since
        // it may have been deleted after the listing was made.
        if (item.isBackMode()) {
            goUpDirectory();
        } else {
            // 检查指定文件是否存在。
            String filename = item.getPath();
            File theFile = new File(filename);
            if (!theFile.exists()) {
                ToastUtils.showToast(this, R.string.file_already_not_exist_text);
            } else {
                if (theFile.isFile()) {
                    // startImport is called only when isIdle() returns false for the row.
                    if (!item.isIdle()) {
                        item.startImport();
                    }
                } else {
                    // Directories opened by tapping push only themselves onto the stacks.
                    navigateTo(theFile, false);
                }
            }
        }
    }

    // 导航到上级目录
    private void goUpDirectory() {
        // Walks up the stack until it finds an ancestor that still exists and has visible entries.
        // Example: with [/, /mnt, /mnt/sdcard] it moves to /mnt, size becomes 2 and the stack is
        // cut to [/, /mnt]. The listing is shown and the last scroll state is restored; it was
        // saved when /mnt/sdcard was entered, so it holds the /mnt list's position then.
        int size = pathStack.size();
        // A single entry means the current directory is the bottom of the stack.
        if (size == 1) {
            ToastUtils.showToast(this, R.string.already_top_level_toast_text);
        } else {
            boolean done = false;
            while (!done && size > 1) {
                String path = pathStack.get(size - 2);
                size = size - 1;
                File file = new File(path);
                // Ancestors that no longer exist are skipped and their scroll state is dropped; an
                // existing ancestor with no visible entries is skipped too.
                if (file.exists()) {
                    currentPath = path;
                    if (filterFiles(file, true).length > 0) {
                        // 恢复到出入当前目录之前的状态
                        while (pathStack.size() > size) {
                            pathStack.remove(pathStack.size() - 1);
                        }

                        showDirectory(file);

                        // Restored after showDirectory because setting the adapter there resets
                        // the scroll position.
                        Parcelable state = scrollStates.remove(scrollStates.size() - 1);
                        if (state != null) {
                            // 恢复上级滚动状态。
                            fileList.onRestoreInstanceState(state);
                        }

                        done = true;
                    }
                } else {
                    scrollStates.remove(scrollStates.size() - 1);
                }
            }

            // No usable ancestor was found.
            if (!done) {
                ToastUtils.showToast(this, R.string.uplevel_not_exist_text);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_scan:
                startAutoScan();
                PrisStatistic.logEvent(4150);
                break;
            default:
                break;
        }
    }


    private void startAutoScan() {
        // Hands the current directory and the external storage path to the scan screen.
        FileAutoScanActivity.start(this, currentPath, externalStorage.getPath());
    }

    @Override
    public void onImport(String path) {
        importBook(path, false);
    }

    private void importBook(String path, boolean isScan) {
        // The key is recorded before the work starts, so the adapter can mark the file as
        // imported.
        importedPaths.add(BookUtil.buildFileKey(path));
        UploadLocalBookImp importLocalBook = new UploadLocalBookImp(path, isScan);
        importLocalBook.setLocalBook(importCallback);
        // The import runs through SchedulersUtil, and results come back through importCallback.
        SchedulersUtil.executeCallBackWork(importLocalBook);
    }

    private LocalBookInterface importCallback = new LocalBookInterface() {
        @Override
        public void onUploadError(int id, String errorInfo) {
            // 处理失败的情况。
            int index = errorInfo.indexOf(",");
            // errorInfo is expected as a file key, a comma and a file path. Example:
            // "k1,/sdcard/b/book.txt" gives key k1 and display name book, the text between the
            // last slash and the last dot.
            String filePath = errorInfo.substring(0, index);
            String displayName = errorInfo.substring(index + 1);
            displayName = displayName.substring(displayName.lastIndexOf("/") + 1,
                    displayName.lastIndexOf("."));

            // Only rows currently on screen are checked; the first with the same file key is set
            // to state 1.
            int count = fileList.getChildCount();
            for (int index2 = 0; index2 < count; ++index2) {
                FileItem1 item = (FileItem1) fileList.getChildAt(index2);
                String path = item.getPath();
                String fileKey = BookUtil.buildFileKey(path); // 生成文件ID。
                if (filePath.equals(fileKey)) {
                    item.setState(1);
                    break;
                }
            }

            ToastUtils.showTextWithDuration(LocalBookImportActivity.this, getString(R.string.import_file_fail,
                    displayName), Toast.LENGTH_SHORT);
        }

        @Override
        public void onUploadSuccess(String t, Subscribe subscribe) {
            // For each visible row, the one whose file key equals the Subscribe id is added to the
            // shelf as a LocalBook built from the Subscribe fields. Success sets that row to state
            // 0 and records the book with the read-book service; failure sets it to state 1.
            int count = fileList.getChildCount();
            for (int index2 = 0; index2 < count; ++index2) {
                final FileItem1 item = (FileItem1) fileList.getChildAt(index2);

                String path = item.getPath();
                final String fileKey = BookUtil.buildFileKey(path); // 生成文件ID。

                LocalBook book = new LocalBook();
                book.setBookName(subscribe.getTitle());
                book.setBookId(subscribe.getId());
                book.setAuthor(subscribe.getSourceCoverImage());
                book.setCover(subscribe.getAuthorProfile());
                book.setExtension(subscribe.getBookPath());
                book.setFileName(MimeType.parse(subscribe.getBookMime()).toString());

                if (fileKey.equals(subscribe.getId())) {
                    ModuleServiceManager.getInstance().getBookShelfService().addshelfLocalBook(book, new AddShelfLocalBookCallBack() {
                        @Override
                        public void onAddSuccess(LocalBook book) {
                            item.setState(0);
                            ModuleServiceManager.getInstance().getReadBookService().addLocalBookInfo(book);
                        }

                        @Override
                        public void onAddFailed(LocalBook book) {
                            item.setState(1);
                        }
                    });
                }
            }

        }

    };

    @Override
    protected void onDestroy() {

        // The stacks and lists are cleared before the superclass teardown runs.
        releaseResources();

        super.onDestroy();
    }

    private void releaseResources() {
        if (pathStack != null) {
            pathStack.clear();
            pathStack = null;
        }
        if (scrollStates != null) {
            scrollStates.clear();
            scrollStates = null;
        }
        if (importedPaths != null) {
            importedPaths.clear();
            importedPaths = null;
        }

        // The suffix table is rebuilt on demand if the filter runs again.
        mimeSuffixes = null;
    }
}
