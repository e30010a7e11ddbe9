/*
 * Lets the user choose local books and upload them to cloud storage through SocialService, then
 * shows upload progress and a result. onCreate picks one of four screens: the success screen when
 * the intent asks for it, the running-upload list when SocialService is already uploading, the
 * local-book selection list, or the no-network screen. The selection list wraps each LocalBook in
 * a BookUpload whose selected and public flags are shared by the adapter, the item views and the
 * counters selectableCount and selectedCount. A capacity reply sets freeSpace and sizeLimit and
 * fixes the selection to match. Progress and results come back through processListener and
 * socialCallback, which are registered in onCreate and removed in onDestroy.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.activity.util.ActivityUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.bookparser.book.model.MimeType;
import com.netease.framework.ActivityEx;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.adapter.SynchronizeLocalBookAdapter;
import com.netease.pris.activity.adapter.SynchronizeLocalUploadBookAdapter;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.activity.view.BookShortcutHelp;
import com.netease.pris.activity.view.SynchronizeLocalBookItemView;
import com.netease.pris.activity.view.SynchronizeLocalUploadBookItemView;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookUpload;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.communication.model.bookShelf.LocalBook;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.BookCapacity;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;
import com.netease.service.pris.PRISService;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * 此Activity中主要处理三种状态：
 * 1. 成功状态，即"恭喜你，同步成功"
 * 2. 本地有书的状态，分为同步中和同步前
 * 3. 本地无书的状态
 */
public class SynchronizeLocalBookToCloudActivity extends ActivityEx implements View.OnClickListener,
        SynchronizeLocalBookItemView.OnActionListener {
    
    /* 单本书可上传的大小上限 */
    public static long defaultSizeLimit = 50 * 1024 * 1024;
    /**
     * Static, so every instance shares it. A value stored by onCapacityLoaded stays in effect for
     * later launches in the same process. Books with bookSize above it are skipped by every bulk
     * select, deselect and public/private loop.
     */
    public static long sizeLimit = defaultSizeLimit;

    ImageView agreeImage;
    /**
     * Starts true in onCreate. startSynchronize refuses to upload while it is false.
     */
    boolean agreed;
    
    Button synchronizeButton, backButton5;
    TextView resultText;

    /* 本地书列表 */
    ListView listView;

    /**
     * Built by loadLocalBooks and replaced on every showLocalBooks call. It is null when the
     * read-book service reports no books, and in that case only the no-books screen is shown.
     */
    LinkedList<BookUpload> localBooks;
    /**
     * Holds the rows from ManagerBook.getUploads. startSynchronize and retryUpload empty it so
     * that the next finished item in onItemFinished reloads it from the database.
     */
    LinkedList<BookUpload> uploadBooks;
    SynchronizeLocalBookAdapter localBookAdapter;
    SynchronizeLocalUploadBookAdapter uploadBookAdapter;

    View helpView;
    ImageView publicChooseImage, privacyChooseImage;
    /**
     * A new popup is created each time showPublicPopup runs. This field keeps the latest one so
     * the row clicks and the help-view touch can dismiss it.
     */
    PopupWindow publicPopupWindow;
    
    Button cancelButton;
    ImageView publicImage, selectImage;
    
    LinearLayout bottomLayout, haveLocalBooksLayout, noLocalBooksLayout, noNetLayout, successLayout;
    TextView titleText, chooseSizeText, leftSizeText;

    /**
     * Each dialog field is set when its dialog is shown. It is set back to null when the dialog's
     * button leads back to the local list.
     */
    CustomAlertDialog spaceDialog, retryDialog;
    
    /**
     * Mirrors the select-all icon and is changed only through setAllSelected. onClick reads it to
     * decide whether the next tap selects or clears.
     */
    boolean allSelected;
    
    /**
     * selectableCount counts books with bookSize at most sizeLimit, and selectedCount counts how
     * many are selected. When the two are equal the select-all icon shows checked. For example,
     * five books with one of 60 MB under the default limit give 4 and 4 after showLocalBooks.
     */
    int selectableCount = 0, selectedCount = 0;
    
    /**
     * Stays false until onCapacityLoaded runs. While it is false, startSynchronize ignores
     * spaceLacking, so an upload can start before the capacity reply arrives even though
     * spaceLacking starts as true.
     */
    boolean capacityLoaded = false; 
    /**
     * 云空间是否不足
     */
    boolean spaceLacking = true;
    
    /**
     * 云空间可用容量
     */
    private long freeSpace = 0;
    
    public static void start(Context context) {
        Intent intent = new Intent(context, SynchronizeLocalBookToCloudActivity.class);
        context.startActivity(intent);
    }
    
    /**
     * 
     * @param count 成功数量
     */
    public static Intent createSuccessIntent(Context context, int count) {
        // onCreate reads these two extras and shows the success screen with this count.
        Intent intent = new Intent(context, SynchronizeLocalBookToCloudActivity.class);
        intent.putExtra("show_success", true);
        intent.putExtra("success_count", count);
        return intent;
    }

    public static Intent createNewTaskIntent(Context context) {
        Intent intent = new Intent(context, SynchronizeLocalBookToCloudActivity.class);
        // NEW_TASK lets a caller without an activity context start this screen.
        // EXCLUDE_FROM_RECENTS keeps that task out of the recent-apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideHeader();
        FrameLayout headerContainer = (FrameLayout) findViewById(R.id.base_header_container);
        headerContainer.removeAllViews();
        setContentView(R.layout.synchronize_local_book_to_cloud);
        this.titleText = (TextView) this.findViewById(R.id.textView_title);
        this.haveLocalBooksLayout = (LinearLayout) this.findViewById(R.id.linearLayout_have_local_books);
        this.noLocalBooksLayout = (LinearLayout) this.findViewById(R.id.linearLayout_none_local_books);
        this.noNetLayout = (LinearLayout) this.findViewById(R.id.linearLayout_no_net);
        // Tapping the no-network screen checks the connection again (see onClick).
        this.noNetLayout.setOnClickListener(this);
        this.successLayout = (LinearLayout) this.findViewById(R.id.linearLayout_synchronize_success);
        
        ImageView imageView = (ImageView) this.findViewById(R.id.imageView1);
        imageView.setOnClickListener(this);
        
        this.cancelButton = (Button) this.findViewById(R.id.button_cancel);
        this.cancelButton.setOnClickListener(this);
        
        this.publicImage = (ImageView) this.findViewById(R.id.imageView_public);
        this.publicImage.setOnClickListener(this);
        
        this.selectImage = (ImageView) this.findViewById(R.id.imageView_select);
        this.selectImage.setOnClickListener(this);
        
        this.bottomLayout = (LinearLayout) this.findViewById(R.id.linearLayout_bottom);
        
        this.chooseSizeText = (TextView) this.findViewById(R.id.textView_choose_size);
        this.chooseSizeText.setOnClickListener(this);
        
        this.leftSizeText = (TextView) this.findViewById(R.id.textView_left_size);
        this.leftSizeText.setOnClickListener(this);
        
        TextView leftSizeTipText = (TextView) this.findViewById(R.id.textView_already_choose_size);
        // This label shares the agree-toggle case in onClick, so tapping it flips agreed in the
        // same way as the agree icon.
        leftSizeTipText.setOnClickListener(this);
        
        TextView agreeText = (TextView) this.findViewById(R.id.textView_agree);
        agreeText.setOnClickListener(this);
        
        agreeImage = (ImageView) this.findViewById(R.id.imageView_agree);
        agreeImage.setOnClickListener(this);
        // The agreement starts out accepted, and the icon is set to its pressed image to match.
        agreed = true;
        agreeImage.setImageResource(R.drawable.btn_select_agree_press);
        
        TextView priasText = (TextView) this.findViewById(R.id.textView_pris_copyright_statement);
        priasText.setOnClickListener(this);

        this.synchronizeButton = (Button) this.findViewById(R.id.button_synchronize_book);
        this.synchronizeButton.setOnClickListener(this);

        this.resultText = (TextView) this.findViewById(R.id.textView_synchronize_result);
        
        Button readButton = (Button) this.findViewById(R.id.button_read);
        readButton.setOnClickListener(this);
        
        this.helpView = this.findViewById(R.id.view_help);

        // A touch on the help view closes the public/private popup and consumes the event.
        this.helpView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                publicPopupWindow.dismiss();
                return true;
            }
        });

        this.backButton5 = (Button) this.findViewById(R.id.button_back_to_add_local_book);
        this.backButton5.setOnClickListener(this);

        this.listView = (ListView) this.findViewById(R.id.listView_local_book);

        // Both listeners stay registered for the activity's lifetime. onDestroy removes the same
        // two objects.
        SocialService.getInstance().addCallback(this.socialCallback);
        SocialService.getInstance().addProcessListener(this.processListener);
        
        boolean showSuccess = false;
        int successCount = 0;
        Intent intent = this.getIntent();
        if (intent != null) {
            // If reading the extras throws, finish() is called. The code below still runs with the
            // defaults false and 0, so the state choice still happens.
            try {
                showSuccess = intent.getBooleanExtra("show_success", false);
                successCount = intent.getIntExtra("success_count", successCount);
            } catch (Exception e) {
                finish();
            }
        }
        
        // The success extra takes priority over the network check. When the device is online, an
        // upload that is already running is shown instead of the selection list.
        if (showSuccess) {
            showSuccessState();
            resultText.setText(this.getString(R.string.synchronize_finish_prompt1, successCount));
        } else if (PhoneUtil.isNetConnected(this)) {
            if (SocialService.isUploading()) {
                showUploadBooks();
            } else {
                showLocalBooks();
            }
        } else {
            showNoNetState();
        }
    }
    
    /**
     * Copies the current upload rows from ManagerBook into a fresh list. Binding that list to the
     * upload adapter and switching to the synchronizing screen resumes the display of a running
     * upload.
     */
    private void showUploadBooks() {
        this.uploadBooks = new LinkedList<BookUpload>();
        List<BookUpload> books = ManagerBook.getUploads();
        this.uploadBooks.addAll(books);
        
        this.uploadBookAdapter = new SynchronizeLocalUploadBookAdapter(this);
        this.uploadBookAdapter.setBooks(this.uploadBooks);
        
        this.listView.setAdapter(this.uploadBookAdapter);
        this.showSynchronizingState();
    }

    /**
     * Reloads the books and resets the selection every time it runs, so cancelling, closing a
     * dialog or recovering from no-network all return to the default all-selected state. It also
     * starts a capacity request, whose reply arrives later in onCapacityLoaded.
     */
    private void showLocalBooks() {
        this.localBooks = loadLocalBooks();

        if (this.localBooks == null || this.localBooks.size() == 0) {
            showNoLocalBooksState();
        } else {
            this.showLocalBookState();
            
            SocialService.requestBookCapacity();

            this.selectableCount = 0;
            // Only books no larger than sizeLimit are marked selected and counted, and oversized
            // books are left as they are. With the default limit, a 60 MB book is skipped and a 10
            // MB book is selected.
            for (int i = 0; i < this.localBooks.size(); i++) {
                BookUpload book = this.localBooks.get(i);
                if (book.bookSize > sizeLimit) {
                    continue;
                }
                book.selected = true;
                this.selectableCount++;
            }
            
            this.setAllSelected(true);
            
            // Every selectable book was just selected, so the two counters start out equal, which
            // matches the select-all icon set above.
            this.selectedCount = this.selectableCount;

            // The adapter is created once and reused. Later reloads only give it the new list.
            if (this.localBookAdapter == null) {
                this.localBookAdapter = new SynchronizeLocalBookAdapter(this, this);
            }
            this.localBookAdapter.setBooks(this.localBooks);
            this.listView.setAdapter(this.localBookAdapter);
            
            this.updateSizeText();
        }
    }

    /**
     * 读取本地书
     */
    private LinkedList<BookUpload> loadLocalBooks() {
        // Returns null rather than an empty list when the service returns null or no books.
        // Callers check for both.
        LinkedList<BookUpload> books = null;
        List<LocalBook> localBooks = ModuleServiceManager.getInstance().getReadBookService().getLocalBookInfos();
        if (localBooks != null && localBooks.size() != 0) {
            books = new LinkedList<BookUpload>();

            for (LocalBook localBook : localBooks) {
                BookUpload book = new BookUpload();
                book.subscribeId = localBook.getBookId();
                book.title = localBook.getBookName();
                // bookPath takes the value of getExtension, and bookSize is read from the file at
                // that path. java.io.File.length() returns 0 for a missing file, so such a book
                // counts as selectable and adds nothing to the total.
                book.bookPath = localBook.getExtension();
                book.bookMime = MimeType.LOCAL_BOOK.toString();
                book.coverImage = localBook.getCover();
                book.filePath = localBook.getFilePath();
                book.author = localBook.getAuthor();
                book.bookSize = new File(book.bookPath).length();
                books.add(book);
            }
        }

        return books;
    }
    
    /**
     * Adds up bookSize over the selected books, sets spaceLacking when the total is strictly
     * greater than freeSpace, and shows "selected/free". For example, 30 MB and 25 MB selected
     * against 50 MB free gives 55 MB, so spaceLacking is true. Before capacity loads freeSpace is
     * 0, so any non-empty selection reads as lacking.
     */
    private void updateSizeText() {
        
        long size = 0;
        
        for (int i = 0; i < this.localBooks.size(); i++) {
            BookUpload b = this.localBooks.get(i);
            if (!b.selected) {
                continue;
            }
            
            size += b.bookSize;
        }
        
        if (size > this.freeSpace) {
            this.spaceLacking = true;
        } else {
            this.spaceLacking = false;
        }
        chooseSizeText.setText(Util.formatFileSize(size) + "/");
        leftSizeText.setText(Util.formatFileSize(this.freeSpace));
    }

    @Override
    public void onClick(View v) {
        // Handles views from both the main layout and the popup. linearLayout_public,
        // linearLayout_privacy and textView_difference exist only once showPublicPopup has
        // inflated them.
        switch (v.getId()) {
        case R.id.imageView1:
            finish();
            break;

        case R.id.imageView_agree:
        case R.id.textView_agree:
        case R.id.textView_already_choose_size:
            agreed = !agreed;
            if (agreed) {
                agreeImage.setImageResource(R.drawable.btn_select_agree_press);
            } else {
                agreeImage.setImageResource(R.drawable.btn_select_agree_normal);
            }
            break;
            
        case R.id.textView_choose_size:
        case R.id.textView_left_size:
        case R.id.textView_pris_copyright_statement:
            // All three views open the same browser page, chosen by the type argument.
            BrowserActivity.startByType(this, 31, null);
            break;
            
        case R.id.imageView_public:
            this.showPublicPopup();
            break;

        case R.id.linearLayout_public:
            // Recording the flag on the adapter lets selectAllBooks give the same setting to books
            // it selects later.
            this.localBookAdapter.setPublic(true);
            this.setAllBooksPublic();
            this.publicPopupWindow.dismiss();
            break;

        case R.id.linearLayout_privacy:
            this.localBookAdapter.setPublic(false);
            this.setAllBooksPrivate();
            this.publicPopupWindow.dismiss();
            break;

        case R.id.button_back_to_add_local_book:
            finish();
            break;

        case R.id.button_synchronize_book:
            this.startSynchronize();
            break;
            
        case R.id.button_read:
            // The static flag is set before backToMain so that it is already in place when the
            // main screen comes back.
            MainGridActivity.gotoShelf = true;
            ActivityUtil.backToMain();
            break;

        case R.id.button_cancel:
            // Cancels the service upload, then rebuilds the selection screen from scratch.
            this.cancelSynchronize();
            this.showLocalBooks();
            break;
            
        case R.id.imageView_select:
            // Selecting all with selectAllBooks and clearing with unselectAllBooks both skip
            // books over sizeLimit. selectedCount is then set to match.
            if (this.allSelected) {
                this.setAllSelected(false);
                this.unselectAllBooks();
                
                this.selectedCount = 0;
            } else {
                this.setAllSelected(true);
                this.selectAllBooks();
                
                this.selectedCount = this.selectableCount;
            }
            this.updateSizeText();
            break;

        case R.id.linearLayout_no_net:
            // While still offline, the tap does nothing and the no-network screen stays.
            if (PhoneUtil.isNetConnected(this)) {
                this.showLocalBooks();
                SocialService.requestBookCapacity();
            }
            break;
            
        case R.id.textView_difference:
            BrowserActivity.startByType(this, 30, null);
            break;

        default:
            break;
        }
    }

    /**
     * The checks run in order: agreement, cloud space (only after capacity has loaded), no upload
     * already running, and at least one selected book. Any failed check shows a toast and returns
     * before anything changes. Otherwise the screen switches to the selected books and the service
     * starts uploading them.
     */
    private void startSynchronize() {
        
        if (!agreed) {
            ToastUtils.showToast(this, R.string.please_agree_pris_copyright_statement);
            return;
        }
        
        if (this.capacityLoaded && this.spaceLacking) {
            ToastUtils.showToast(this, R.string.cloud_space_lack);
            return;
        }

        if (SocialService.isUploading()) {
            ToastUtils.showToast(this, R.string.cancel_last_synchronize_and_try_later);
            return;
        }

        // Emptying uploadBooks here makes onItemFinished reload it from ManagerBook when the first
        // book of this run finishes.
        if (this.uploadBooks == null) {
            this.uploadBooks = new LinkedList<BookUpload>();
        } else {
            while (this.uploadBooks.size() > 0) {
                this.uploadBooks.removeFirst();
            }
        }
        
        // 获取选中的本地书列表
        LinkedList<BookUpload> selectedBooks = new LinkedList<BookUpload>();
        
        for (int i = 0; i < this.localBooks.size(); i++) {
            
            BookUpload b = this.localBooks.get(i);
            if (!b.selected) {
                continue;
            }
            
            selectedBooks.add(b);
        }

        if (selectedBooks.size() == 0) {
            ToastUtils.showToast(this, R.string.please_choose_upload_book);
            return;
        }
        
        if (this.uploadBookAdapter == null) {
            this.uploadBookAdapter = new SynchronizeLocalUploadBookAdapter(this);
        }

        // The adapter shows the selected books first. onItemFinished later replaces them with the
        // database rows in uploadBooks.
        this.uploadBookAdapter.setBooks(selectedBooks);
        this.listView.setAdapter(this.uploadBookAdapter);
        // The screen must change before the upload starts. The progress handlers drop events
        // unless cancelButton and haveLocalBooksLayout are visible, and this method makes both
        // visible.
        this.showSynchronizingState();
        
        SocialService.startUploadBooks(selectedBooks);
    }

    private void cancelSynchronize() {
        SocialService.cancelUpload();
    }

    /**
     * Only books that were not selected receive the adapter's current public flag, so books that
     * were already selected keep their own setting. The adapter is told to redraw after the loop.
     */
    public void selectAllBooks() {
        for (int i = 0; i < this.localBooks.size(); i++) {
            BookUpload book = this.localBooks.get(i);
            
            if (book.bookSize > sizeLimit) {
                continue;
            }
            
            if (!book.selected) {
                book.selected = true;
                book.setPublic(this.localBookAdapter.isPublic());
            }
        }

        this.localBookAdapter.notifyDataSetChanged();
    }

    /**
     * Oversized books keep their current selected flag. The caller then sets selectedCount to 0.
     */
    public void unselectAllBooks() {
        for (int i = 0; i < this.localBooks.size(); i++) {
            BookUpload book = this.localBooks.get(i);
            if (book.bookSize > sizeLimit) {
                continue;
            }
            
            book.selected = false;
        }
        this.localBookAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the public flag on every book within sizeLimit, whether selected or not, then redraws
     * the list.
     */
    public void setAllBooksPublic() {
        for (int i = 0; i < this.localBooks.size(); i++) {
            BookUpload book = this.localBooks.get(i);
            if (book.bookSize > sizeLimit) {
                continue;
            }
            
            book.setPublic(true);
        }

        this.localBookAdapter.notifyDataSetChanged();
    }

    public void setAllBooksPrivate() {
        for (int i = 0; i < this.localBooks.size(); i++) {
            BookUpload book = this.localBooks.get(i);
            // This mirrors setAllBooksPublic but sets the flag to false. Oversized books are again left
            // unchanged.
            if (book.bookSize > sizeLimit) {
                continue;
            }
            
            book.setPublic(false);
        }

        this.localBookAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a new popup on each tap. Its width comes from a dimension resource and its height
     * wraps the inflated content.
     */
    private void showPublicPopup() {
        this.publicPopupWindow = new PopupWindow(this);

        int width = getResources().getDimensionPixelSize(R.dimen.local_synchronize_book_popup_window_width);
        this.publicPopupWindow.setWidth(width);
        this.publicPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.synchronize_book_public_popup_window, null);
        this.publicPopupWindow.setContentView(layout);

        this.publicChooseImage = (ImageView) layout.findViewById(R.id.imageView_public_choose);
        this.privacyChooseImage = (ImageView) layout.findViewById(R.id.imageView_privacy_choose);

        LinearLayout publicLayout = (LinearLayout) layout.findViewById(R.id.linearLayout_public);
        publicLayout.setOnClickListener(this);
        LinearLayout privacyLayout = (LinearLayout) layout.findViewById(R.id.linearLayout_privacy);
        privacyLayout.setOnClickListener(this);

        TextView text = (TextView) layout.findViewById(R.id.textView_difference);
        text.setOnClickListener(this);

        // The two radio icons show the adapter's current public flag. The popup rows then change
        // that flag in onClick.
        if (this.localBookAdapter.isPublic()) {
            this.publicChooseImage.setImageDrawable(SkinManager.getInstance(this).getDrawable(R.drawable.common_radio_btn_checked));
            this.privacyChooseImage.setImageDrawable(SkinManager.getInstance(this).getDrawable(R.drawable.common_radio_btn_unchecked));
        } else {
            this.publicChooseImage.setImageDrawable(SkinManager.getInstance(this).getDrawable(R.drawable.common_radio_btn_unchecked));
            this.privacyChooseImage.setImageDrawable(SkinManager.getInstance(this).getDrawable(R.drawable.common_radio_btn_checked));
        }
        // A PopupWindow that has a background and focus can be closed by touching outside it or
        // pressing back.
        this.publicPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        this.publicPopupWindow.setFocusable(true);

        // The offset lines up the popup's right edge with the right edge of publicImage. A 48 px
        // icon and a 300 px popup give x = -252.
        int x = this.publicImage.getWidth() - width;
        this.publicPopupWindow.showAsDropDown(this.publicImage, x, 0);
    }
    
    /**
     * 显示有本地书的状态
     */
    private void showLocalBookState() {
        // Each state method sets the visibility of all four content layouts so that exactly one of
        // them is shown. In this state bottomLayout is visible, which onCapacityLoaded checks.
        this.titleText.setText(R.string.synchronize_phone_to_cloud);
        this.selectImage.setVisibility(View.VISIBLE);
        this.publicImage.setVisibility(View.VISIBLE);
        this.cancelButton.setVisibility(View.GONE);
        this.bottomLayout.setVisibility(View.VISIBLE);
        this.haveLocalBooksLayout.setVisibility(View.VISIBLE);
        this.noLocalBooksLayout.setVisibility(View.GONE);
        this.noNetLayout.setVisibility(View.GONE);
        this.successLayout.setVisibility(View.GONE);
    }
    
    /**
     * 显示同步中的状态
     */
    private void showSynchronizingState() {
        // The title starts without a number. updateProgressText later adds the percentage.
        this.titleText.setText(this.getString(R.string.synchronizing_percent) + "...");
        this.selectImage.setVisibility(View.GONE);
        this.publicImage.setVisibility(View.GONE);
        // The cancel button is visible only in this state. Every progress handler uses it to tell
        // whether the upload list is showing.
        this.cancelButton.setVisibility(View.VISIBLE);
        this.bottomLayout.setVisibility(View.GONE);
        this.haveLocalBooksLayout.setVisibility(View.VISIBLE);
        this.noLocalBooksLayout.setVisibility(View.GONE);
        this.noNetLayout.setVisibility(View.GONE);
        this.successLayout.setVisibility(View.GONE);
    }
    
    /**
     * 显示没有本地书的状态
     */
    private void showNoLocalBooksState() {
        // bottomLayout is not changed here, so it keeps whatever visibility it had before.
        this.titleText.setText(R.string.synchronize_phone_to_cloud);
        this.selectImage.setVisibility(View.GONE);
        this.publicImage.setVisibility(View.GONE);
        this.cancelButton.setVisibility(View.GONE);
        this.haveLocalBooksLayout.setVisibility(View.GONE);
        this.noLocalBooksLayout.setVisibility(View.VISIBLE);
        this.noNetLayout.setVisibility(View.GONE);
        this.successLayout.setVisibility(View.GONE);
    }
    
    /**
     * 显示没有网络的状态
     */
    private void showNoNetState() {
        this.titleText.setText(R.string.synchronize_phone_to_cloud);
        this.selectImage.setVisibility(View.GONE);
        this.publicImage.setVisibility(View.GONE);
        this.cancelButton.setVisibility(View.GONE);
        this.haveLocalBooksLayout.setVisibility(View.GONE);
        this.noLocalBooksLayout.setVisibility(View.GONE);
        this.noNetLayout.setVisibility(View.VISIBLE);
        this.successLayout.setVisibility(View.GONE);
    }
    
    /**
     * 显示同步成功的状态
     */
    private void showSuccessState() {
        this.titleText.setText(R.string.synchronize_phone_to_cloud);
        this.selectImage.setVisibility(View.GONE);
        this.publicImage.setVisibility(View.GONE);
        this.cancelButton.setVisibility(View.GONE);
        this.haveLocalBooksLayout.setVisibility(View.GONE);
        this.noLocalBooksLayout.setVisibility(View.GONE);
        this.noNetLayout.setVisibility(View.GONE);
        this.successLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * 提示云空间不足的对话框
     */
    private void showOutOfSpaceDialog(int unlackCapability) {
        CustomAlertDialog.DialogListener listener = new CustomAlertDialog.DialogListener() {
            
            @Override
            public void onResult(int dialogId, int type, boolean checked) {
                if (dialogId == -1) {
                    SynchronizeLocalBookToCloudActivity.this.spaceDialog = null;
                    SynchronizeLocalBookToCloudActivity.this.showLocalBooks();
                }
            }
        };
        this.spaceDialog = CustomAlertDialog.createDialog(this, -1, R.string.main_shortcut_title,
                this.getString(R.string.out_of_free_space_in_cloud_and_you_can_clear_up, unlackCapability),
                -1, R.string.bt_ok, -1, listener);
        this.spaceDialog.show();
    }
    
    /**
     * Empties uploadBooks so the next finished item reloads it from the database, then asks the
     * service to resume the interrupted upload.
     */
    private void retryUpload() {
        
        if (this.uploadBooks == null) {
            this.uploadBooks = new LinkedList<BookUpload>();
        } else {
            while (this.uploadBooks.size() > 0) {
                this.uploadBooks.removeFirst();
            }
        }
        
        SocialService.resumeUpload();
    }
    
    /**
     * The retry button reports -1 and resumes the upload while the upload list stays on screen.
     * The cancel button reports -2, which clears the field and returns to the selection list.
     */
    private void showRetryDialog() {
        CustomAlertDialog.DialogListener listener = new CustomAlertDialog.DialogListener() {
            @Override
            public void onResult(int dialogId, int type, boolean checked) {
                if (dialogId == -1) {
                    SynchronizeLocalBookToCloudActivity.this.retryUpload();
                    
                } else if (dialogId == -2) {
                    SynchronizeLocalBookToCloudActivity.this.retryDialog = null;
                    SynchronizeLocalBookToCloudActivity.this.showLocalBooks();
                }
            }
        };
        this.retryDialog = CustomAlertDialog.createDialog(this, -1, R.string.main_shortcut_title,
                R.string.net_fail_and_try_again_later, -1,
                R.string.subs_retry,
                R.string.cancel_synchronize, listener);
        this.retryDialog.show();
    }
    
    /**
     * Receives capacity and upload-result replies. Each upload-result handler releases its request
     * id when it is done.
     */
    SocialCallback socialCallback = new SocialCallback() {
        
        @Override
        public void onExtraDataLoaded(int reqId, Object response) {
            // The response holds two counts separated by a pipe, and the pipe is escaped because
            // split takes a regular expression. For "3|1", dupCount is 3 and lackCount is 1, which
            // leads to prompt2 with "3" and "1".
            String s = (String) response;
            String[] split = s.split("\\|");
            int dupCount = Integer.parseInt(split[0]);
            int lackCount = Integer.parseInt(split[1]);
            
            showSuccessState();
            // The four branches cover every zero/non-zero combination. When both counts are 0,
            // prompt2 is shown with "0" and "0".
            if (dupCount != 0 && lackCount == 0) {
                resultText.setText(SynchronizeLocalBookToCloudActivity.this.getString(
                        R.string.synchronize_finish_prompt1, dupCount));
                
            } else if (dupCount != 0 && lackCount != 0) {
                resultText.setText(SynchronizeLocalBookToCloudActivity.this.getString(
                        R.string.synchronize_finish_prompt2, String.valueOf(dupCount), String.valueOf(lackCount)));
                
            } else if (dupCount == 0 && lackCount != 0) {
                resultText.setText(SynchronizeLocalBookToCloudActivity.this.getString(
                        R.string.synchronize_finish_prompt3, lackCount));
                
            } else if (dupCount == 0 && lackCount == 0) {
                resultText.setText(SynchronizeLocalBookToCloudActivity.this.getString(
                        R.string.synchronize_finish_prompt2, String.valueOf(dupCount), String.valueOf(lackCount)));
            }
            
            SocialService.releaseRequest(reqId);
        }
        
        @Override
        public void onCapacityFailed(int reqId, int err, String msg) {
        }
        
        @Override
        public void onExtraDataFailed(int reqId, int err, String msg) {
            // Only the two codes below change the screen. Any other code just releases the
            // request.
            switch (err) {
            // 云空间不足，msg 为提示中显示的数值
            case 1101:
                // An out-of-space dialog that is already showing is closed first, so only one is
                // on screen.
                if (spaceDialog != null && spaceDialog.isShowing()) {
                    spaceDialog.dismiss();
                }
                showOutOfSpaceDialog(Integer.parseInt(msg));
                break;
                
            // 网络失败，提示重试
            case 10002:
                // An old retry dialog is closed before a new one is shown, so repeated failures do
                // not stack dialogs.
                if (retryDialog != null && retryDialog.isShowing()) {
                    retryDialog.dismiss();
                }
                showRetryDialog();
                break;

            default:
                break;
            }
            SocialService.releaseRequest(reqId);
        }
        
        @Override
        public void onCapacityLoaded(int reqId, BookCapacity capacity) {
            
            // The values are stored first, so a reply that arrives while another screen is showing
            // still updates freeSpace and sizeLimit. Because sizeLimit is static, the next
            // showLocalBooks uses it.
            capacityLoaded = true;
            freeSpace = capacity.getLeftSize();
            sizeLimit = capacity.getLimitSize();
            
            // The selection is adjusted only while the selection screen is showing. Otherwise the
            // stored values are enough.
            if (bottomLayout.getVisibility() != View.VISIBLE
                    || haveLocalBooksLayout.getVisibility() != View.VISIBLE) {
                return;
            }
            
            // 1. 重新计算可选数量
            // 2. 超出规则的取消选中
            selectableCount = selectedCount = 0;
            for (int i = 0; i < localBooks.size(); i++) {
                
                BookUpload b = localBooks.get(i);
                if (b.bookSize > sizeLimit) {
                    b.selected = false;
                } else {
                    selectableCount++;
                }
                
                if (b.selected) {
                    selectedCount++;
                }
            }
            
            // The select-all icon shows checked only when every selectable book is selected.
            if (selectedCount == selectableCount) {
                setAllSelected(true);
            } else {
                setAllSelected(false);
            }
            
            localBookAdapter.notifyDataSetChanged();
            
            updateSizeText();
        }
    };
    
    /**
     * Sends service progress events to four handlers by procedure id and ignores the rest. It
     * always returns 0. Each handler treats ext as a pipe-separated string and does its work
     * through runOnUiThread.
     */
    ProcessListener processListener = new ProcessListener() {
        @Override
        public int onProcess(int procedureID, Object ext) {
            
            switch (procedureID) {
            case 7:
                handleShortcutAdd(ext);
                break;
                
            case 1:
                updateProgressText(ext);
                break;
                
            case 2:
                refreshItem(ext);
                break;
                
            case 9:
                onItemFinished(ext);
                break;
                
            default:
                break;
            }
            
            return 0;
        }
    };

    /**
     * Called by an item view when the user toggles one book. The count changes by one instead of
     * being recounted, so it depends on the counters being in step with the flags. For example,
     * unchecking one of 4 selected out of 4 gives 3 ≠ 4, so the icon shows unchecked.
     */
    @Override
    public void onChooseChanged(boolean isSelected) {
        if (isSelected) {
            this.selectedCount++;
        } else {
            this.selectedCount--;
        }
        
        if (this.selectedCount == this.selectableCount) {
            this.setAllSelected(true);
        } else {
            this.setAllSelected(false);
        }
        this.updateSizeText();
    }
    
    /**
     * The icon is drawn through SkinManager, so it follows the current skin.
     */
    private void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
        if (this.allSelected) {
            this.selectImage.setImageDrawable(SkinManager.getInstance(this).getDrawable(R.drawable.book_btn_icon_selectall));
        } else {
            this.selectImage.setImageDrawable(SkinManager.getInstance(this).getDrawable(R.drawable.book_btn_icon_select_normal));
        }
    }
    
    /**
     * 更新每本书上传进度
     * @param ext
     */
    private void updateProgressText(Object ext) {
        
        // Field 0 is the book id and field 3 is the percentage. For example, "id|a|b|42" sets the
        // title to the synchronizing text followed by "42%...".
        final String s = (String) ext;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Events that arrive after the screen has left the synchronizing state are
                // dropped.
                if (cancelButton.getVisibility() != View.VISIBLE
                        || haveLocalBooksLayout.getVisibility() != View.VISIBLE) {
                    return;
                }
                
                String[] split = s.split("\\|");
                String bookId = split[0];
                String progress = split[3];
                titleText.setText(getString(R.string.synchronizing_percent) + progress + "%...");
                refreshBookItem(bookId);
            }
        });
    }
    
    /**
     * 更新每本书同步状态，以及拉取下一批同步数据到列表中
     * @param ext
     */
    private void onItemFinished(Object ext) {
        
        final String s = (String) ext;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cancelButton.getVisibility() != View.VISIBLE
                        || haveLocalBooksLayout.getVisibility() != View.VISIBLE) {
                    return;
                }
                String[] split = s.split("\\|");
                String bookId = split[0];
                
                // The list is reloaded only when it is empty, which is after startSynchronize or
                // retryUpload cleared it. After that the adapter shows the database rows, and
                // later finished items only refresh their own row.
                if (uploadBooks.size() == 0) {
                    List<BookUpload> books = ManagerBook.getUploads();
                    uploadBooks.addAll(books);
                    uploadBookAdapter.setBooks(uploadBooks);
                    uploadBookAdapter.notifyDataSetChanged();
                }
                refreshBookItem(bookId);
            }
        });
    }
    
    /**
     * Field 0 is the book id and the last field is a shelf path. For each entry in uploadBooks
     * with that id, an existing home-screen shortcut with the book's title is removed and created
     * again from a Subscribe built from the shelf path and resolved for the current account.
     */
    private void handleShortcutAdd(Object ext) {
        final String s = (String) ext;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cancelButton.getVisibility() != View.VISIBLE
                        || haveLocalBooksLayout.getVisibility() != View.VISIBLE) {
                    return;
                }
                
                String[] split = s.split("\\|");
                String bookId = split[0];
                refreshBookItem(bookId);
                
                for (BookUpload b : uploadBooks) {
                    if (b.subscribeId.equals(bookId)) {
                        
                        // check 桌面快捷方式
                        String epubPath = b.bookPath;
                        if (BookShortcutHelp.isShortcutInstalled(SynchronizeLocalBookToCloudActivity.this, b.title)) {
                            String shelfPath = split[split.length - 1];
                            BookShortcutHelp.removeShortcut(SynchronizeLocalBookToCloudActivity.this, b.title, epubPath, true);
                            
                            Subscribe subscribe = new Subscribe(shelfPath, 8);
                            // sync subscribe 
                            Subscribe tmp = ManagerTmpSubscribe.resolveSubscribe(SynchronizeLocalBookToCloudActivity.this, PRISService.getInstance().getAccountId(), subscribe);
                            BookShortcutHelp help = new BookShortcutHelp(tmp);
                            help.createShortcut();
                        }
                    }
                }
            }
        });
    }
    
    private void refreshItem(Object ext) {
        
        final String s = (String) ext;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cancelButton.getVisibility() != View.VISIBLE
                        || haveLocalBooksLayout.getVisibility() != View.VISIBLE) {
                    return;
                }
                
                String[] param = s.split("\\|");
                String bookId = param[0];
                
                refreshBookItem(bookId);
            }
        });
    }
    
    /**
     * Only the row views the ListView currently holds are searched, and the search stops at the
     * first one whose id matches. Each child is cast to the upload item view, which matches the
     * rows while the upload adapter is bound.
     */
    private void refreshBookItem(String bookId) {
        for (int i = 0; i < this.listView.getChildCount(); i++) {
            SynchronizeLocalUploadBookItemView item = (SynchronizeLocalUploadBookItemView) this.listView.getChildAt(i);
            if (item.getBookId().equals(bookId)) {
                item.refreshState();
                break;
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Removes the two objects registered in onCreate so the service stops calling into this
        // activity after it is destroyed.
        SocialService.getInstance().removeCallback(socialCallback);
        SocialService.getInstance().removeProcessListener(processListener);
    }
}
