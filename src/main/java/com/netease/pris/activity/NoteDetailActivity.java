/*
 * Shows the notes a user made in one book and lets them open, delete, export or share each one.
 * The book arrives as an intent extra. On the first resume its details come from the local
 * book-info table or, failing that, a network request; then the header is bound and a note sync
 * starts through SocialService, whose reply fills the adapter and swaps the waiting view for the
 * list. Request ids returned by the shared PRISAPI and SocialService instances are kept in fields
 * and compared in the registered callbacks, so each callback acts only on replies to this screen's
 * own requests. The read button's text doubles as its state (download, downloading or read), and
 * image shares are rendered on a background task before a platform helper sends them.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.activity.util.DialogUtils;
import com.netease.activity.util.TimeUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.bookparser.book.formats.oeb.NCXReader;
import com.netease.bookparser.book.formats.oeb.OEBReader;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.framework.ActivityEx;
import com.netease.http.cache.CacheManagerEx;
import com.netease.image.ImageUtilities;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.model.ConvertException;
import com.netease.network.model.ResponseError;
import com.netease.pms.PluginCallback;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.activity.dialog.CustomProgressDialog;
import com.netease.pris.activity.view.NoteExportTools;
import com.netease.pris.activity.view.ShareListsMenu;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.apshare.APShareUtil;
import com.netease.pris.apshare.ShareEntryActivity;
import com.netease.pris.atom.CustomizationType;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.DrawSpecialPageHelp;
import com.netease.pris.book.model.BookBaoYue;
import com.netease.pris.book.model.BookState;
import com.netease.pris.book.model.BookTag;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.communication.model.bookShelf.BookStartPosition;
import com.netease.pris.communication.openbook.OpenBookTools;
import com.netease.pris.communication.service.boolShelf.callback.AddShelfBookCallBack;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.plgin.PluginManagerCenter;
import com.netease.pris.provider.TableClassColumns;
import com.netease.pris.qq.QQShareUtil;
import com.netease.pris.share.ShareMenuUtil;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.BookInfo;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.FwdShareStringUtil;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.wxapi.WXEntryActivity;
import com.netease.pris.wxapi.WXShareUtil;
import com.netease.pris.yxapi.YXEntryActivity;
import com.netease.pris.yxapi.YXShareUtil;
import com.netease.readbook.db.BookInfoData;
import com.netease.readbook.db.ManagerBookInfo;
import com.netease.readbook.manager.DataConvertManager;
import com.netease.readbook.model.BookEntity;
import com.netease.readbook.protocol.PBookInfo;
import com.netease.service.book.CMReadErrorResult;
import com.netease.service.pris.PRISService;
import com.netease.service.pris.v4.BroadcastData;
import com.netease.social.activity.GuysPickActivity;
import com.netease.social.activity.SocialShareActivity;
import com.netease.util.ImageUtilNew;

import imageloader.core.loader.LoadCompleteCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnClickListener for the header's read and export buttons and for the load-failure
 * view; the per-row buttons use actionClickListener instead.
 */
public class NoteDetailActivity extends ActivityEx implements View.OnClickListener {

    /**
     * Index into the adapter's tag list, not the ListView position (which the header shifts by
     * one), of the note last acted on; deleteNote removes exactly this index.
     */
    private int selectedPosition;
    /**
     * The note at selectedPosition; the share image task and launchForward also read it to look up
     * the chapter name.
     */
    private BookTag selectedTag;

    private NoteExportTools exportTools;

    private View waitingView;

    private NoteDetailAdapter adapter;
    /**
     * Count shown in the header: first taken from the book info, replaced by the synced list size,
     * and decremented on delete but never below zero.
     */
    private int noteCount;

    /**
     * Each request id is -1 while no request of that kind is pending; the callbacks compare
     * incoming ids against these fields and reset them to -1 once handled.
     */
    private int noteListRequestId = -1;
    private int shareRequestId = -1;
    private int subscribeRequestId = -1;
    private int addShelfRequestId = -1;
    private int refreshRequestId = -1;

    /**
     * Posts the delayed note resync after a return from the reader; its callbacks are cleared and
     * the field is nulled in onDestroy.
     */
    private Handler handler = new Handler();
    /**
     * Lets loadBookInfo run only on the first onResume; later resumes only react to a return from
     * the reader.
     */
    private boolean firstResume = true;
    /**
     * Set just before the reader is opened, so the next onResume knows to schedule a note resync.
     */
    private boolean returnFromReader = false;

    private OpenBookTools openBookTools;

    private BookInfo bookInfo;
    private Subscribe subscribe;

    /**
     * Pending network request for book info, kept so onDestroy can cancel it; both callback paths
     * set it back to null when they finish.
     */
    private GetBaseRequest bookInfoRequest;

    private View loadFailView;
    private ListView noteListView;

    private View headerView;
    private TextView noteCountView;
    private TextView readButton;

    private TextView exportButton;

    private View contentView;

    private StringBuilder textBuffer;

    /**
     * Starts this screen for one book; the BookInfo travels as the parcelable extra "bookInfo",
     * which onCreate reads back under the same key.
     */
    public static void start(Context context, BookInfo bookInfo) {
        Intent intent = new Intent(context, NoteDetailActivity.class);
        intent.putExtra("bookInfo", bookInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackEnabled(true);
        setTitle(R.string.note_detail_title);
        try {
            bookInfo = getIntent().getParcelableExtra("bookInfo");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.note_detail_layout);
        contentView = findViewById(R.id.linearLayout_main);
        openBookTools = new OpenBookTools(this, contentView);
        waitingView = findViewById(R.id.waiting);
        loadFailView = findViewById(R.id.load_fail);
        // Tapping the failure view retries; see the load_fail case in onClick for what is retried.
        loadFailView.setOnClickListener(this);

        noteListView = (ListView) findViewById(R.id.listView_note);
        View header = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.note_detail_header_layout, null);
        headerView = header;
        // The header is added before setAdapter, as older ListView versions require. It takes list
        // position 0, so itemClickListener shifts every item position by one.
        noteListView.addHeaderView(header);
        // The book title becomes the adapter's fallback row title when a note's chapter cannot be
        // found among the parsed chapters.
        adapter = new NoteDetailAdapter(this, bookInfo.getTitle());
        adapter.setButtonListener(actionClickListener);
        noteListView.setAdapter(adapter);
        noteListView.setOnItemClickListener(itemClickListener);
        // Each listener registered from here down is removed again in onDestroy; adding one here
        // without removing it there leaves the shared service holding this activity.
        SocialService.getInstance().addCallback(socialCallback);
        PRISAPI.getInstance().addCallback(prisCallback);

        shareMenu = new ShareListsMenu(this);
        // These response listeners match incoming share ids against pendingShareId before
        // reporting a completed share.
        WXEntryActivity.addResponseListener(wxResponseListener);
        YXEntryActivity.addResponseListener(yxResponseListener);
        ShareEntryActivity.addResponseListener(apResponseListener);
        ModuleServiceManager.getInstance().getBookShelfService().addShelfCallBackListener(addShelfCallback);

        // The waiting state is shown until loadBookInfo, run from the first onResume, either fills
        // the header or shows the failure view.
        showWaitingView();
    }

    /**
     * Fills the header from subscribe and bookInfo, so it may only run after applyBookEntity has
     * set subscribe. Local books load their cover from a file path and uploaded books from the
     * cover URL; when either has no cover, the book-name region shows the title in place of an
     * image.
     */
    private void bindHeader(View header) {
        readButton = (TextView) header.findViewById(R.id.read_book);
        readButton.setOnClickListener(this);
        exportButton = (TextView) header.findViewById(R.id.my_note_export);
        exportButton.setOnClickListener(this);
        final UrlImageView cover = (UrlImageView) header.findViewById(R.id.my_note_book_item_cover);
        final View bookNameRegion = header.findViewById(R.id.linearLayout_book_name_region);
        final TextView coverBookName = (TextView) header.findViewById(R.id.textView_cover_book_name);
        textBuffer = new StringBuilder();
        if (subscribe.isLocalBook()) {
            String coverPath = subscribe.getSourceCoverImage();
            // A path that is null, empty or only whitespace counts as no cover.
            if (coverPath == null || coverPath.trim().length() <= 0 ) {
                bookNameRegion.setVisibility(View.VISIBLE);
                coverBookName.setText(subscribe.getTitle());
            }
            else {
                // The file scheme prefix lets the image loader read the local path; a failed load
                // falls back to showing the title region, as for a missing cover.
                ImageUtilNew.loadBitmap(this, "file://" + coverPath, new LoadCompleteCallback() {

                    @Override
                    public void onLoadComplete(Object data) {
                        Bitmap bmp = (Bitmap) data;
                        cover.setImageBitmap(bmp);
                        bookNameRegion.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadFailed(Exception e) {
                        bookNameRegion.setVisibility(View.VISIBLE);
                        coverBookName.setText(subscribe.getTitle());
                    }
                });
            }
        }
        else if (subscribe.isBookUpload()) {
            // Uploaded books without a cover URL show the title region instead of starting an
            // image load.
            if (TextUtils.isEmpty(bookInfo.getCoverUrl())) {
                bookNameRegion.setVisibility(View.VISIBLE);
                coverBookName.setText(subscribe.getTitle());
            }
            else {
                bookNameRegion.setVisibility(View.GONE);
                cover.setVisibility(View.VISIBLE);
                cover.setImageNeedBackground(true);
                ImageUtilNew.loadImage(this, cover, bookInfo.getCoverUrl());
            }
        }
        else {
            bookNameRegion.setVisibility(View.GONE);
            cover.setVisibility(View.VISIBLE);
            cover.setImageNeedBackground(true);
            ImageUtilNew.loadImage(this, cover, bookInfo.getCoverUrl());
        }
        ((TextView) header.findViewById(R.id.book_title)).setText(subscribe.getTitle());
        ((TextView) header.findViewById(R.id.book_author)).setText(subscribe.getBookAuthor());
        // Sets the button state that onClick and openNoteInReader later read back by comparing its
        // text: a book not on the shelf gives download, and a shelf book with external storage
        // mounted gives read.
        if (!subscribe.isSubscribed()) {
            readButton.setText(R.string.my_note_download);
        }
        else {
            if (isStorageMounted()) {
                readButton.setText(R.string.my_note_read);
            }
            else {
                // With storage not mounted, a running task whose state lies strictly between 0 and
                // 100 percent shows downloading (for example 40); 0, 100, a missing state or no
                // task all fall back to download.
                if (PRISAPI.getInstance().getTaskId(subscribe.getId()) != -1) {
                    BookState state = ManagerBook.getBookState(this, PRISService.getInstance().getAccountId(), subscribe.getId());
                    if (state != null && state.downloadPercentage > 0 && state.downloadPercentage < 100) {
                        readButton.setText(R.string.my_note_downloading);
                    }
                    else {
                        readButton.setText(R.string.my_note_download);
                    }
                }
                else {
                    readButton.setText(R.string.my_note_download);
                }
            }
        }
        noteCountView = (TextView) header.findViewById(R.id.textView_note_count);
        // Initial count from the book info; the synced list size replaces it once notes arrive in
        // socialCallback.
        noteCount = bookInfo.getBookTagCount();
        noteCountView.setText(getString(R.string.my_note_count, noteCount));
    }

    private boolean isStorageMounted() {
        return PhoneUtil.isExternalStorageMounted();
    }

    /**
     * Looks up cached book info for this book and account first and uses it directly; only on a
     * miss does it queue a network request, whose converter parses the reply and stores it.
     */
    private void loadBookInfo() {
        BookInfoData data = ManagerBookInfo.getBookInfo(this, bookInfo.getId(),
                PRISService.getInstance().getAccountId());
        if (data != null) {
            BookEntity be = DataConvertManager.getInstance().toBookEntity(data);
            applyBookEntity(be);
        }
        else {
            BaseConverter<ResponseEntity, BookInfoData> converter = new BaseConverter<ResponseEntity, BookInfoData>() {
                @Override
                public BookInfoData convert(ResponseEntity responseEntity) {
                    JSONObject response = responseEntity.getJsonObject();
                    if (response != null) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            JSONObject bookObj = data.optJSONObject("book");
                            if (bookObj != null){
                                PBookInfo pbookInfo = new PBookInfo(bookObj);
                                BookInfoData bookInfoData = DataConvertManager.getInstance().toBookInfoData(pbookInfo);
                                if(!ManagerBookInfo.addBookInfo( ContextUtil.getContext(), bookInfoData, PRISService.getInstance().getAccountId())){
                                    throw ConvertException.of("");
                                }
                                // Collects up to three optional offers from the parsed book and
                                // saves them only when at least one of them is present.
                                ArrayList<BookBaoYue> datas = new ArrayList<BookBaoYue>();
                                if(pbookInfo.getBaoYue() != null){
                                    datas.add(pbookInfo.getBaoYue());
                                }
                                if(pbookInfo.getBaoYueFree() != null){
                                    datas.add(pbookInfo.getBaoYueFree());
                                }
                                if(pbookInfo.getFreeRead() != null){
                                    datas.add(pbookInfo.getFreeRead());
                                }
                                if(datas.size() > 0 ){
                                    ManagerBook.saveBaoYueList(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), datas);
                                }
                                return bookInfoData;
                            }
                        }
                    }
                    return null;
                }
            };
            BaseCallBack<BookInfoData> callback = new BaseCallBack<BookInfoData>() {
                @Override
                public void onSuccess(BookInfoData bookInfoData) {
                    // Same path as a cache hit: the stored entity reaches the screen through
                    // applyBookEntity.
                    BookEntity be = DataConvertManager.getInstance().toBookEntity(bookInfoData);
                    applyBookEntity(be);
                    bookInfoRequest = null;
                }

                @Override
                public void onError(ResponseError error) {
                    // A network error shows the failure view; since subscribe is still null,
                    // tapping it calls loadBookInfo again.
                    showLoadFailed();
                    bookInfoRequest = null;
                }
            };
            bookInfoRequest = new PrisRequestGet<BookInfoData>().withWrapped(bookInfo.getId()).converter(converter).enqueue(callback);
        }
    }

    /**
     * Marks the entity subscribed when the shelf service holds its book id and converts it to the
     * Subscribe that the rest of the screen reads. It then binds the header and starts the note
     * sync whose reply arrives in socialCallback.onDataReady; the order matters because bindHeader
     * reads subscribe.
     */
    private void applyBookEntity(BookEntity bookEntity){
        boolean subScribed = ModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook(bookEntity.getBookId());
        bookEntity.setSubscribed(subScribed);
        subscribe = bookEntity.toSubscribe();
        bindHeader(headerView);
        noteListRequestId = SocialService.syncSubscribeBook(subscribe);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackEnabled(true);
        if (firstResume) {
            loadBookInfo();
            firstResume = false;
        }
        else if (returnFromReader) {
            returnFromReader = false;
            // Drops any resync still pending from an earlier return, so repeated returns leave
            // just one queued.
            handler.removeCallbacksAndMessages(null);
            // The resync runs 5000 ms after the return; its reply is handled by the
            // noteListRequestId branch, the same as the first sync.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    noteListRequestId = SocialService.syncSubscribeBook(subscribe);
                }
            }, 5000);
        }
    }

    /**
     * Opens the reader at a note only when the button reads "read"; in every other button state a
     * toast asks the user to download the book first.
     */
    private void openNoteInReader(BookTag tag) {
        if (readButton.getText().equals(getString(R.string.my_note_read))) {

            // A tag id of -1 is opened by its chapter id alone: the chapter index is looked up
            // among the parsed chapters, and if none match (or chapters are not parsed yet) a
            // toast is shown and the reader is not opened.
            if(tag.tagId == -1){
                String chapterId = tag.beginChapterId;
                NavPoint point = findNavPoint(chapterId);
                if(point == null){
                    ToastUtils.showToast(this, R.string.please_download_book_first);
                    return;
                }
                int chapterIndex = point.index;
                returnFromReader = true;
                BookStartPosition startPos = new BookStartPosition(chapterId, chapterIndex, 0, 0);
                ModuleServiceManager.getInstance().getReadBookService().openBook(this, subscribe.getId(), startPos);
                return;
            }

            // Unprocessed tags open at the start of their chapter, with paragraph and word 0; all
            // other tags open at their stored paragraph and word.
            if (tag.action.equals("unprocessed")) {
                returnFromReader = true;
                BookStartPosition startPos = new BookStartPosition(tag.beginChapterId, tag.beginChapterIndex, 0, 0);
                ModuleServiceManager.getInstance().getReadBookService().openBook(this, subscribe.getId(), startPos);
            }
            else {
                returnFromReader = true;
                BookStartPosition startPos = new BookStartPosition(tag.beginChapterId, tag.beginChapterIndex, tag.beginParagraph, tag.beginWord);
                ModuleServiceManager.getInstance().getReadBookService().openBook(this, subscribe.getId(), startPos);
            }
        }
        else {
            ToastUtils.showToast(this, R.string.please_download_book_first);
        }
    }

    /**
     * Linear, case-insensitive search by chapter id; returns null when the chapters are not loaded
     * yet or when no id matches.
     */
    private NavPoint findNavPoint(String chapterId){
        List<NavPoint> chapters = adapter.getChapters();
        if(chapters != null){
            for(int i = 0; i < chapters.size(); i++){
                NavPoint tmp = chapters.get(i);
                if(tmp.chapterId.equalsIgnoreCase(chapterId)){
                    return tmp;
                }
            }
            return null;
        }else{
            return null;
        }
    }

    /**
     * The three show methods each leave exactly one of the waiting, failure and list views
     * visible.
     */
    private void showWaitingView() {
        waitingView.setVisibility(View.VISIBLE);
        loadFailView.setVisibility(View.GONE);
        noteListView.setVisibility(View.GONE);
    }

    private void showLoadFailed() {
        waitingView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.VISIBLE);
        noteListView.setVisibility(View.GONE);
    }

    private void showNoteList() {
        waitingView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.GONE);
        noteListView.setVisibility(View.VISIBLE);
    }

    /**
     * Only a which value of -1 from the dialog deletes; any exception thrown by deleteNote is
     * logged instead of reaching the dialog.
     */
    private void confirmDeleteNote() {
        CustomAlertDialog.showMessage(this, -1, R.string.main_shortcut_title, R.string.confirm_delete_book_note, R.string.delete_note_yes, R.string.delete_note_cancel, new CustomAlertDialog.DialogListener() {

            @Override
            public void onResult(int which, int checkedItems, boolean isChecked) {
                if (which == -1) {
                    try {
                        deleteNote();
                    }
                    catch (Exception e) {
                        NTLog.logException(e);
                    }
                }
            }
        });
    }

    /**
     * Removes selectedTag in one of three ways, then broadcasts the change and updates the list
     * and count.
     */
    private void deleteNote() {
        // Tags with id -1 are only handed to the sync service; no local table row is touched.
        if(selectedTag.tagId == -1){
            SocialService.syncBookTag(subscribe, selectedTag);
        }else if (selectedTag.updateTime == 0) {
            ManagerBook.deleteTagById(this, selectedTag.tagId);
        }
        else {
            // Every other tag is marked "delete", written back to the local table and then synced.
            selectedTag.action = "delete";
            ManagerBook.updateTag(this, PRISService.getInstance().getAccountId(), subscribe.getId(), selectedTag);
            SocialService.syncBookTag(subscribe, selectedTag);
        }
        // Broadcast type 33, with the tag's book id as the target, goes out after every deletion
        // path.
        BroadcastData broadcastData = new BroadcastData();
        broadcastData.target = selectedTag.bookId;
        broadcastData.type = 33;
        PRISAPI.getInstance().submitBroadcast(broadcastData);
        // Removes by index, so selectedPosition must still match the current list. If the list
        // becomes empty the screen closes rather than showing an empty list.
        adapter.getTags().remove(selectedPosition);
        if (adapter.getTags().size() > 0) {
            adapter.notifyDataSetChanged();
            if (noteCount > 0) {
                noteCount--;
            }
            noteCountView.setText(getString(R.string.my_note_count, noteCount));
        }
        else {
            finish();
        }
    }

    /**
     * Row buttons carry their row index as the view tag, set in getView; each case reads that
     * index back to pick the note.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.imageView_jump:
                MAStatistic.trackNoteEnterClick();
                selectedPosition = (Integer) v.getTag();
                // getItem and getTags().get return the same tag here, since getItem reads the same
                // list.
                selectedTag = (BookTag) adapter.getItem(selectedPosition);
                openNoteInReader(selectedTag);
                break;
            case R.id.imageView_share:
                MAStatistic.trackNoteShareClick();
                // Sharing is refused for books stored on the SD card and for uploaded books marked
                // private; other books build their share text from the selected passage.
                if (!subscribe.isLocalSDCardBook() && !(subscribe.isBookUpload() && subscribe.isBookPrivacy())) {
                    selectedPosition = (Integer) v.getTag();
                    selectedTag = adapter.getTags().get(selectedPosition);
                    String text = FwdShareStringUtil.getBookBodySelShareText(selectedTag.selectText, subscribe);
                    showShareMenu(text, subscribe.isLocalBook(), selectedTag.selectText);
                }
                else {
                    ToastUtils.showToast(NoteDetailActivity.this, R.string.can_not_share_this_content);
                }
                break;
            case R.id.imageView_delete:
                MAStatistic.trackNoteDeleteClick();
                selectedPosition = (Integer) v.getTag();
                selectedTag = adapter.getTags().get(selectedPosition);
                confirmDeleteNote();
                break;
            }
        }
    };

    /**
     * Builds the chapter list that maps note chapter ids to titles. Uploaded and local books get
     * an empty list, so their rows show the book title. Any exception while reading the TOC also
     * leaves an empty list.
     */
    private void reloadNotes() {
        if (subscribe.isBookUpload() || subscribe.isLocalBook()) {
            adapter.setChapters(new ArrayList<NavPoint>());
            return;
        }
        try {
            String bookId = subscribe.getId();
            String encodeKey = "";
            NCXReader reader = new NCXReader();
            BookState state = ManagerBook.getBookState(this, PRISService.getInstance().getAccountId(), bookId);
            // The key stays empty unless the book state holds a non-empty cipher and nonce; then
            // it is decrypted from them and used for both TOC reads.
            if (state != null && state.cipher != null && state.cipher.length() > 0) {
                String keyId = state.nonce;
                if (keyId != null && keyId.length() > 0) {
                    encodeKey = ManagerBook.decryptWithKey(state.cipher, bookId, state.nonce);
                }
            }
            String bookPath = CacheManagerEx.getHiddenUserDir(bookId);
            File file = new File(bookPath);
            // When the book's cache folder (its chapters, fetched one by one) is missing, the
            // subscription's own book path is used.
            if(!file.exists()){
                bookPath = subscribe.getBookPath();
            }
            // Finds the TOC file inside the book folder and loads its nav points with the same
            // key.
            String tocPath = OEBReader.readTocPath(bookPath, encodeKey);
            reader.loadWithPassword(tocPath, encodeKey);
            List<NavPoint> chapters = reader.getNavPoints();
            if (chapters != null && chapters.size() > 0) {
                // Drops nav points without a title. The i-- keeps the index on the element that
                // slid down: for [A, "", B] the loop removes index 1, steps back to 0, then checks
                // B at index 1.
                for (int i = 0; i < chapters.size(); i++) {
                    NavPoint p = chapters.get(i);
                    p.chapterId = p.id; // the NCX names a chapter by its navPoint id, as the notes' chapter ids do
                    if (p.title == null || p.title.length() == 0) {
                        chapters.remove(p);
                        i--;
                    }
                }
            }
            adapter.setChapters(chapters);
        }
        catch (Exception e) {
            e.printStackTrace();
            adapter.setChapters(new ArrayList<NavPoint>());
        }
    }

    /**
     * Starts loading a book that is already subscribed. For books that need the plugin, the
     * plugin's status decides: 0 or 1 opens the plugin download screen, 2 and 3 show the update
     * and disabled dialogs, and 4 loads the subscription. Other books either refresh a
     * subscription cache (two customization types) or load the subscription.
     */
    private void subscribeBook(final Subscribe subscribe) {
        if (subscribe.isBookCMRead()) {
            PluginManagerCenter.getInstance().getPluginManager().checkPlugin("plugin_cmcc", new PluginCallback() {
                @Override
                public void onResult(Object type, int status, String message) {
                    switch (status) {
                    case 0:
                    case 1:
                        PlugDownloadActivity2.start(NoteDetailActivity.this, null, null, null, null, "plugin_cmcc", true);
                        break;
                    case 2:
                        DialogUtils.showPluginUpdateDialog(NoteDetailActivity.this, "cmcc", -1);
                        break;
                    case 3:
                        DialogUtils.showPluginDisabledDialog(NoteDetailActivity.this, "cmcc", -1);
                        break;
                    case 4:
                        // subscribeRequestId holds the task, whose end arrives in
                        // prisCallback.onObjectAdded or onObjectCountFinished.
                        subscribeRequestId = PRISAPI.getInstance().loadSubscriptionAlt(subscribe);
                        break;
                    }
                }
            });
        }
        else {
            if (subscribe.getCustomizationType() == CustomizationType.BaiduWenku
                    || subscribe.getCustomizationType() == CustomizationType.SinaIAsk) {
                subscribeRequestId = PRISAPI.getInstance().refreshSubscriptionCache(subscribe);
            }
            else {
                subscribeRequestId = PRISAPI.getInstance().loadSubscriptionAlt(subscribe);
            }
        }
    }

    /**
     * Replies from SocialService; only request ids held by this screen are handled, and the other
     * notifications are ignored.
     */
    SocialCallback socialCallback = new SocialCallback() {

        @Override
        public void onDataResultFailed(int requestId, int status, String msg) {

        }

        @Override
        public void onDataReady(int requestId, Object result) {
            // First or retried sync: shows the list and parses chapters before setting tags, so
            // row titles can resolve, and replaces the count with the list size.
            if (requestId == noteListRequestId) {
                noteListRequestId = -1;
                showNoteList();
                reloadNotes();
                @SuppressWarnings("unchecked")
                List<BookTag> tags = (List<BookTag>) result;
                noteCount = tags.size();
                noteCountView.setText(getString(R.string.my_note_count, noteCount));
                adapter.setTags(tags);
                adapter.notifyDataSetChanged();
            }
            // A sync started after a download behaves the same, minus the chapter parse, and also
            // sets the button to read.
            if (requestId == refreshRequestId) {
                refreshRequestId = -1;
                showNoteList();
                @SuppressWarnings("unchecked")
                List<BookTag> tags = (List<BookTag>) result;
                noteCount = tags.size();
                noteCountView.setText(getString(R.string.my_note_count, noteCount));
                adapter.setTags(tags);
                adapter.notifyDataSetChanged();
                readButton.setText(R.string.my_note_read);
            }
        }

        @Override
        public void onDataResult(int requestId, Object result) {

        }

        @Override
        public void onDataReadyFailed(int requestId, int status, String msg) {
            // Only a failure of the first or a retried sync shows the failure view; a failed
            // refresh sync leaves the screen as it is.
            if (requestId == noteListRequestId) {
                noteListRequestId = -1;
                showLoadFailed();
            }
        }
    };

    /**
     * Replies from PRISAPI tasks; these handlers carry on the download flow that the read button
     * starts.
     */
    PRISCallback prisCallback = new PRISCallback() {
        @Override
        public void onObjectSynced(int taskId, Object result) {
            // The synced id comes from the first key of a map, a plain string, or an error
            // result's message. When it equals this book's id, the chapters are reparsed and a
            // refresh sync is sent.
            if (result != null && subscribe != null) {
                String id = null;
                if (result instanceof HashMap) {
                    // HashMap key order is unspecified, so with several keys any one of them may
                    // be the one compared.
                    Object[] s = ((HashMap) result).keySet().toArray();
                    if (s.length > 0 && s[0] instanceof String) {
                        id = (String) s[0];
                    }
                }
                else if (result instanceof String) {
                    id = (String) result;
                }
                else if (result instanceof CMReadErrorResult) {
                    id = ((CMReadErrorResult) result).getMessage();
                }
                if (TextUtils.equals(id, subscribe.getId())) {
                    reloadNotes();
                    refreshRequestId = SocialService.syncSubscribeBook(subscribe);
                }
            }
        }

        @Override
        public void onObjectFailed(int taskId, Object result) {
            // addShelfRequestId holds the id of the download started by requestAddToShelf after a
            // successful subscription.
            if (addShelfRequestId == taskId) {
                addShelfRequestId = -1;
                reloadNotes();
                // The refresh sync's reply reaches the refreshRequestId branch, which also
                // switches the button to read.
                refreshRequestId = SocialService.syncSubscribeBook(subscribe);
            }
        }

        @Override
        public void onObjectCountFailed(int taskId, int errorCode, Object errorMessage) {
            // A count failure for the shelf download turns the button back to download so the user
            // can retry.
            if (addShelfRequestId == taskId) {
                addShelfRequestId = -1;
                readButton.setText(R.string.my_note_download);
            }
        }

        @Override
        public void onFlagSet(int shareId, boolean failed) {
            // Only the note-export share request is handled; success also records the share stat
            // with account -1.
            if (shareRequestId == shareId) {
                if (failed) {
                    ToastUtils.showToast(NoteDetailActivity.this, R.string.article_fovarite_ydnote_error_toast);
                }
                else {
                    ToastUtils.showToast(NoteDetailActivity.this, R.string.article_fovarite_ydnote_ok_toast);
                    recordShareStat(-1);
                }
            }
        }

        @Override
        public void onObjectCountFinished(int taskId, int errorCode, Object result) {
            // When this book's subscription task ends through this path, the button goes back to
            // download.
            if (subscribeRequestId == taskId) {
                subscribeRequestId = -1;
                String id = "";
                if (result != null && result instanceof String) {
                    id = (String) result;
                }
                if (id.equals(subscribe.getId())) {
                    readButton.setText(R.string.my_note_download);
                }
            }
        }

        @Override
        public void onObjectAdded(int taskId, Object result) {
            // Successful subscription of this book continues the download flow.
            if (subscribeRequestId == taskId) {
                subscribeRequestId = -1;
                String id = "";
                if (result != null && result instanceof String) {
                    id = (String) result;
                }
                if (id.equals(subscribe.getId())) {
                    // Uploaded books only need their notes refetched. Other books go on to
                    // download through requestAddToShelf.
                    if (subscribe.isBookUpload()) {
                        refreshRequestId = SocialService.syncSubscribeBook(subscribe);
                    }
                    else {
                        requestAddToShelf();
                    }
                }
            }
        }
    };

    /**
     * Keeps the task id so onObjectFailed and onObjectCountFailed can recognise this download's
     * replies.
     */
    public void requestAddToShelf() {
        addShelfRequestId = PRISAPI.getInstance().loadSubscriptionOnce(subscribe);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The export helper is created once and reused; onDestroy releases it.
        case R.id.my_note_export:
            if (exportTools == null) {
                exportTools = new NoteExportTools();
            }
            List<BookTag> tags = adapter.getTags();
            // An empty or not yet loaded note list shows a toast and skips the export.
            if (tags == null || tags.size() == 0) {
                ToastUtils.showText(this, "没有笔记可以导出！");
                break;
            }
            MAStatistic.trackNoteOutputClick();
            BookTag[] tagArray = new BookTag[tags.size()];
            tags.toArray(tagArray);
            // Passes the chapters as they stand, which may still be null if notes have not arrived
            // yet.
            exportTools.setData(this, subscribe.getId(), subscribe.getTitle(), subscribe.getBookAuthor(), tagArray, adapter.getChapters());
            exportTools.showExportChoices();
            break;
        case R.id.load_fail:
            showWaitingView();
            // Retries the note sync when the book is already known; otherwise it repeats the book
            // load.
            if (subscribe != null) {
                noteListRequestId = SocialService.syncSubscribeBook(subscribe);
            }
            else {
                loadBookInfo();
            }
            break;
        case R.id.read_book:
            // Button states chain together. Download shows downloading and either subscribes
            // directly (book already on the shelf) or adds it to the shelf first, whose callback
            // then subscribes. Read opens the book and marks the return for a resync. Downloading
            // only shows a toast.
            if (readButton.getText().equals(getString(R.string.my_note_download))) {
                MAStatistic.trackNoteButtonClick(false);
                readButton.setText(R.string.my_note_downloading);
                if (subscribe.isSubscribed()) {
                    subscribeBook(subscribe);
                }
                else {
                    ModuleServiceManager.getInstance().getBookShelfService().addShelfBook(subscribe.getId());
                }
            }
            else if (readButton.getText().equals(getString(R.string.my_note_read))) {
                MAStatistic.trackNoteButtonClick(true);
                returnFromReader = true;
                ModuleServiceManager.getInstance().getReadBookService().openBook(this, subscribe.getId());
            }
            else if (readButton.getText().equals(getString(R.string.my_note_downloading))) {
                ToastUtils.showText(this, "正在下载...");
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exportTools != null) {
            exportTools.release();
            exportTools = null;
        }
        if (openBookTools != null) {
            openBookTools.release();
        }
        if (bookInfoRequest != null) {
            bookInfoRequest.cancel();
            bookInfoRequest = null;
        }
        openBookTools = null;
        shareMenu.release();
        handler.removeCallbacksAndMessages(null);
        handler = null;
        SocialService.getInstance().removeCallback(socialCallback);
        PRISAPI.getInstance().removeCallback(prisCallback);
        WXEntryActivity.removeResponseListener(wxResponseListener);
        YXEntryActivity.removeResponseListener(yxResponseListener);
        ShareEntryActivity.removeResponseListener(apResponseListener);
        ModuleServiceManager.getInstance().getBookShelfService().removeShelfCallBackListener(addShelfCallback);
    }

    //---Share---------------------------------------------//
    ShareListsMenu shareMenu;
    /**
     * Created on the first image share and reused for later ones.
     */
    private CustomProgressDialog progressDialog;
    /**
     * Id returned by the platform helper for the last image share; the response listeners compare
     * incoming ids with it before reporting.
     */
    private String pendingShareId;
    /**
     * shareType of that same share, used by onShareResponse for reporting.
     */
    private int pendingShareType;

    WXEntryActivity.OnWXResponseListener wxResponseListener = new WXEntryActivity.OnWXResponseListener() {

        @Override
        public void onSuccess(String id) {
            // Only a success whose id equals the pending share id is reported; errors are ignored.
            if (pendingShareId != null && id != null && pendingShareId.equals(id)) {
                onShareResponse();
            }
        }

        @Override
        public void onError(String id, String errMsg) {

        }
    };

    ShareEntryActivity.OnAPResponseListener apResponseListener = new ShareEntryActivity.OnAPResponseListener() {

        @Override
        public void onSuccess(String id) {
            if (pendingShareId != null && id != null && pendingShareId.equals(id)) {
                onShareResponse();
            }
        }

        @Override
        public void onError(String id, String errMsg) {

        }
    };

    YXEntryActivity.OnYXResponseListener yxResponseListener = new YXEntryActivity.OnYXResponseListener() {
        @Override
        public void onSuccess(String id) {
            if (pendingShareId != null && id != null && pendingShareId.equals(id)) {
                onShareResponse();
            }
        }

        @Override
        public void onError(String id, String errMsg) {

        }
    };

    /**
     * Passed directly to QQShareUtil for platform 2; unlike the listeners above, it reports
     * success without any id check.
     */
    private QQShareUtil.QQShareResponseListener qqResponseListener = new QQShareUtil.QQShareResponseListener() {

        @Override
        public void onSuccess() {
            onShareResponse();
        }

        @Override
        public void onFailure(String errMsg) {
        }
    };

    /**
     * Shelf results can list several books; only the entry equal to this book's id acts. Success
     * marks the book subscribed and continues to subscribeBook, while failure resets the button to
     * download.
     */
    AddShelfBookCallBack addShelfCallback = new AddShelfBookCallBack() {

        @Override
        public void onShelfAddSuccess(List<String> bookId) {
            if (bookId != null && !bookId.isEmpty()) {
                for (String id : bookId) {
                    if (subscribe.getId().equals(id)) {
                        subscribe.setSubscribed(true);
                        NTLog.info("NoteDetailActivity", "onShelfAddSuccess");
                        subscribeBook(subscribe);
                        break;
                    }
                }
            }
        }

        @Override
        public void onShelfAddFailed(List<String> bookId) {
            if (bookId != null && !bookId.isEmpty()) {
                for (String id : bookId) {
                    if (subscribe.getId().equals(id)) {
                        NTLog.info("NoteDetailActivity", "onShelfAddError");
                        readButton.setText(R.string.my_note_download);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Blocks a second image share while one is being built; cleared once the task finishes,
     * whether it succeeded or not.
     */
    private boolean shareInProgress = false;

    /**
     * text is the formatted share text and content the raw selected passage; each menu action
     * passes one of them, and the number it gives to recordShareResult or shareNoteWithCover
     * selects the account type.
     */
    private void showShareMenu(final String text, final boolean isPrivateBook, final String content) {
        shareMenu.inflateItems(buildShareMenuItems());
        shareMenu.setShareListener(new ShareListsMenu.IShareListener() {
            @Override
            public void sendToEvernote() {
                NoteDetailActivity.this.shareViaEvernote(text);
                NoteDetailActivity.this.recordShareResult(20);
            }

            @Override
            public void shareToOtherApps() {
                ShareMenuUtil.shareText(NoteDetailActivity.this, text, text);
                NoteDetailActivity.this.recordShareResult(24);
            }

            @Override
            public void shareToAccount7() {
                NoteDetailActivity.this.forwardNote(7, text, isPrivateBook);
            }

            @Override
            public void shareToAccount6() {
                NoteDetailActivity.this.forwardNote(6, text, isPrivateBook);
            }

            @Override
            public void shareToAccount5() {
                NoteDetailActivity.this.forwardNote(5, text, isPrivateBook);
            }

            @Override
            public void shareToSohuWeibo() {
                NoteDetailActivity.this.forwardNote(4, text, isPrivateBook);
            }

            @Override
            public void shareToAccount3() {
                launchForward(3, content);
                NoteDetailActivity.this.recordShareResult(3);
            }

            @Override
            public void shareToTencentWeibo() {
                launchForward(2, content);
                NoteDetailActivity.this.recordShareResult(2);
            }

            @Override
            public void shareToAccount1() {
                NoteDetailActivity.this.forwardNote(1, text, isPrivateBook);
            }

            @Override
            public void shareToSystem() {
                NoteDetailActivity.this.shareNoteWithCover(32, content, 0);
                NoteDetailActivity.this.recordShareResult(32);
            }

            @Override
            public void copyLink() {
                NoteDetailActivity.this.shareNoteWithCover(8, content, 0);
                NoteDetailActivity.this.recordShareResult(8);
            }

            @Override
            public void saveImage() {
                NoteDetailActivity.this.shareNoteWithCover(14, content, 0);
                NoteDetailActivity.this.recordShareResult(14);
            }


            @Override
            public void shareToPlatformR() {

            }

            @Override
            public void shareToMail() {

            }

            @Override
            public void shareToPrivateMessage() {
                GuysPickActivity.startShareWithText(NoteDetailActivity.this, content, null, subscribe, "BookBody");
            }

            @Override
            public void shareToSms() {

            }

            @Override
            public void shareToSocialFeed() {
                SocialShareActivity.startWithSubscribe(NoteDetailActivity.this, content, null, subscribe, "BookBody");
            }

            @Override
            public void shareToYixinCollection() {
                String text = NoteDetailActivity.this.getString(R.string.book_selected_text_share_to_yixincollection_text_format, content, subscribe.getTitle());
                YXShareUtil.shareText(PrisAppLike.Instance().getIYXAPI(), "title", text, 2);
                NoteDetailActivity.this.recordShareResult(29);
            }

            @Override
            public void shareToYixinTimeline() {
                NoteDetailActivity.this.shareNoteWithCover(28, content, 1);
                NoteDetailActivity.this.recordShareResult(28);
            }

            @Override
            public void shareToYixinFriend() {
                NoteDetailActivity.this.shareNoteWithCover(27, content, 0);
                NoteDetailActivity.this.recordShareResult(27);
            }

            @Override
            public void sendToYoudaoNote() {
                NoteDetailActivity.this.shareToYoudaoNote(text);
                NoteDetailActivity.this.recordShareResult(-1);
            }

            @Override
            public void shareToWeixinTimeline() {
                NoteDetailActivity.this.shareNoteWithCover(16, content, 0);
                NoteDetailActivity.this.recordShareResult(16);
            }

            @Override
            public void shareToWeixinFriend() {
                NoteDetailActivity.this.shareNoteWithCover(15, content, 0);
                NoteDetailActivity.this.recordShareResult(15);
            }

            // Opens the forward screen with the note's chapter name, the book title and the cover
            // link.
            private void launchForward(int account, String content) {
                String title = adapter.chapterNameFor(selectedTag.beginChapterId);
                PRISForwardActivity.launchShareSource(NoteDetailActivity.this, account, "//分享自示例阅读《" + NoteDetailActivity.this.subscribe.getTitle() + "》", NoteDetailActivity.this.subscribe.getLink_Conver(), NoteDetailActivity.this.subscribe, title, content, "BookBody");
            }
        });
        // Shows the menu over the whole content view, sized to its current width and height.
        shareMenu.showAtLocation(contentView, contentView.getWidth(), contentView.getHeight(), 0);
    }

    /**
     * Always offers items 9 and 15; local books also get 8 and 5.
     */
    private LinkedList<Integer> buildShareMenuItems() {
        LinkedList<Integer> lists = new LinkedList<Integer>();

        lists.add(new Integer(9));
        lists.add(new Integer(15));
        if (subscribe.isLocalBook()) {
            lists.add(new Integer(8));
            lists.add(new Integer(5));
        }

        return lists;
    }

    /**
     * Sends only when confirmUnbind returns false. It strips a leading "//" (so "//quote" becomes
     * "quote"), builds the subject from the title and a ten-digit MMddHHmmss stamp, and stores the
     * request id that onFlagSet matches.
     */
    private void shareToYoudaoNote(String selectedText) {

        if (!PRISActivityWBSetting.confirmUnbind(this, CustomizationType.YoudaoNote)) {
            String text = (selectedText.indexOf("//") == 0) ? selectedText.substring(2) : selectedText;
            String subject = subscribe.getTitle();
            SimpleDateFormat df = new SimpleDateFormat("MMddHHmmss");
            String timeStr = df.format(System.currentTimeMillis());
            subject = String.format(getResources().getString(R.string.book_share_title), subject, timeStr);
            shareRequestId = PRISAPI.getInstance().submitSubscriptionDetail(subscribe, subject, text, null, "BookBody");
        }
    }

    /**
     * Uploaded books report source type 4; all other books report 1.
     */
    private void recordShareStat(int account) {
        if (subscribe.isBookUpload()) {
            PrisStatistic.trackShare(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(account), 4);
        }
        else {
            PrisStatistic.trackShare(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(account), 1);
        }
    }

    /**
     * Same split as recordShareStat; non-upload books also send 1 or 0 for whether the book is
     * original.
     */
    private void recordShareResult(int account) {
        if (subscribe.isBookUpload()) {
            PrisStatistic.trackShareResult(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(account), 1, 4,
                    "BookBody");
        }
        else {
            PrisStatistic.trackShareResultWithOrigin(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(account), 1,
                    1, "BookBody",
                    subscribe.isBookOriginal() ? 1 : 0);
        }
    }

    /**
     * Image shares return at once while another is in progress. Otherwise this shows the progress
     * dialog and loads the cover, falling back to the default drawable when there is no cover, the
     * load fails or it yields null, then passes the bitmap on to executeShareImageTask.
     */
    private void shareNoteWithCover(int account, String content, final int wxCode) {
        if (shareInProgress) {
            return;
        }

        // The dialog is built lazily once; later shares reuse it.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.homefragment_refresh_subscribe_popup));
        }
        progressDialog.show();
        shareInProgress = true;

        final int shareType = account;
        String cover = subscribe.getSourceCoverImage();
        if (!TextUtils.isEmpty(cover)) {
            final String shareText = content;
            ImageUtilNew.loadBitmap(this, cover,
                    new LoadCompleteCallback() {

                        @Override
                        public void onLoadComplete(Object data) {
                            if (data != null) {
                                Bitmap coverBmp = (Bitmap) data;
                                executeShareImageTask(shareType, shareText, wxCode, subscribe.getTitle(), coverBmp);
                            }
                            else {
                                executeShareImageTask(shareType, shareText, wxCode, subscribe.getTitle(), defaultShareBitmap());
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e) {
                            executeShareImageTask(shareType, shareText, wxCode, subscribe.getTitle(), defaultShareBitmap());
                        }
                    });
        }
        else {
            executeShareImageTask(shareType, content, wxCode, subscribe.getTitle(), defaultShareBitmap());
        }
    }

    /**
     * Default share artwork taken from resources.
     */
    private Bitmap defaultShareBitmap() {
        BitmapDrawable drawable = (BitmapDrawable) (getResources().getDrawable(R.drawable.ic_share_yuedu));
        return drawable.getBitmap();
    }

    private void executeShareImageTask(int shareType, String contentText, int wxCode, String title, Bitmap noteCoverBmp) {
        ShareImageTask shareImageTask = new ShareImageTask(shareType, contentText, wxCode, title);
        // The task gets its own ARGB_8888 copy because it recycles the bitmap after saving; the
        // cover or resource bitmap passed in is left untouched.
        shareImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, noteCoverBmp.copy(Bitmap.Config.ARGB_8888, false));
    }

    /**
     * Sends the saved image to one platform. The icon is the file decoded at 128 by 128, or the
     * default drawable when decoding yields null. Platforms 0, 1 and 4 return the helper's id.
     * Platform 2 reports through qqResponseListener and returns null, as does a caught exception
     * or an unknown platform.
     */
    private String shareToPlatform(boolean isFriends, String selectedText, int platform, int wxCode, String shareImagePath) {
        String text = (selectedText.indexOf("//") == 0) ? selectedText.substring(2) : selectedText;
        Bitmap iconBmp = ImageUtilities.decodeBitmap(shareImagePath, 128, 128);
        if (iconBmp == null) {
            BitmapDrawable drawable = (BitmapDrawable) (getResources().getDrawable(R.drawable.ic_share_yuedu));
            iconBmp = drawable.getBitmap();
        }
        switch (platform) {
        case 0:
            try {
                return WXShareUtil.shareImage(PrisAppLike.Instance().getIWXAPI(), text, shareImagePath, null, iconBmp, isFriends);

            }
            catch (Exception e) {
                NTLog.logException(e);
            }
            break;
        case 1:
            try {
                return YXShareUtil.shareImage(PrisAppLike.Instance().getIYXAPI(), text, shareImagePath, null, iconBmp, wxCode);
            }
            catch (Exception e) {
                NTLog.logException(e);
            }
            break;
        case 2:
            try {
                QQShareUtil.shareImageToQQ(this, text, shareImagePath, isFriends, qqResponseListener);
            }
            catch (Exception e) {
                NTLog.logException(e);
            }
            break;
        case 4:
            try {
                return APShareUtil.shareImage(PrisAppLike.Instance().getIAPAPI(), text, shareImagePath, null, iconBmp, isFriends);
            }
            catch (Exception e) {
                NTLog.logException(e);
            }
            break;
        }
        return null;
    }

    /**
     * Reports a completed share for pendingShareType: uploaded books with status send type 4, and
     * all others send 1 or 0 depending on isBookStatus.
     */
    private void onShareResponse() {
        SocialService.shareSubscribe(subscribe, null, pendingShareType, "BookBody");
        if (subscribe.isBookStatus() && subscribe.isBookUpload()) {
            PrisStatistic.trackShare(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(pendingShareType), 4);
        }
        else {
            PrisStatistic.trackShare(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(pendingShareType), subscribe
                    .isBookStatus() ? 1 : 0);
        }
    }

    /**
     * Opens the forward screen in copy mode with the text and the book's source cover path.
     */
    private void forwardNote(int account, String content, boolean privateBook) {
        PRISForwardActivity.launchShareCopy(this, content, subscribe.getSourceCoverImage(), account, subscribe, null, "BookBody");
    }

    /**
     * Strips a leading "//" from the text, targets the first package when checkAppInstall finds it
     * installed and the second otherwise, and sets the subject (title plus MMddHHmmss stamp) and
     * text extras.
     */
    private void shareViaEvernote(String text) {
        String noteText = (text.indexOf("//") == 0) ? text.substring(2) : text;
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/*");
        if (PrisAppLike.Instance().checkAppInstall("com.evernote")) {
            intent.setPackage("com.evernote");
        }
        else {
            intent.setPackage("com.evernote.world");
        }
        String title = subscribe.getTitle();
        SimpleDateFormat df = new SimpleDateFormat("MMddHHmmss");
        String timeStr = df.format(System.currentTimeMillis());
        title = String.format(getResources().getString(R.string.book_share_title), title, timeStr);
        intent.setAction("android.intent.action.SEND_MULTIPLE");
        intent.setAction("com.google.android.gm.action.AUTO_SEND");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, noteText);
        startActivity(intent);
    }

    /**
     * Builds the note image off the main thread; onPostExecute then dispatches it on the main
     * thread.
     */
    private class ShareImageTask extends AsyncTask<Object, Integer, String> {

        private int shareType;
        private String noteText;
        private String shareText;

        ShareImageTask(int shareType, String noteText, int wxCode, String shareText) {
            this.noteText = noteText;
            this.shareType = shareType;
            this.shareText = shareText;
        }

        @Override
        protected String doInBackground(Object... params) {
            return buildShareImage(params);
        }

        /**
         * Only a Bitmap parameter yields an image. The chapter name comes from selectedTag, the
         * image is drawn from title, chapter, author and note text over the cover, and it is saved
         * as JPEG to one fixed file under the active cache root, which each share overwrites. The
         * cover copy is recycled whether or not the save succeeds; a null path signals failure.
         */
        protected String buildShareImage(Object... params) {
            if (params != null && params.length > 0 && params[0] != null) {
                if (params[0] instanceof String) {
                    return null;
                }
                else if (params[0] instanceof Bitmap) {
                    String chapterName = adapter.chapterNameFor(selectedTag.beginChapterId);
                    Bitmap coverBmp = (Bitmap) params[0];
                    Bitmap noteBmp = DrawSpecialPageHelp.createShareBitmap(NoteDetailActivity.this, subscribe.getTitle(),
                            chapterName, subscribe.getBookAuthor(), noteText, coverBmp);
                    String sharePath = CacheManagerEx.getActiveRoot() + ".bookShareToWeibo.jpg";
                    if (ImageUtilities.saveBitmap(noteBmp, sharePath, Bitmap.CompressFormat.JPEG, NoteDetailActivity.this)) {
                        coverBmp.recycle();
                        return sharePath;
                    }
                    else {
                        coverBmp.recycle();
                        return null;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String shareImagePath) {
            onShareImageReady(shareImagePath);
        }

        /**
         * Maps shareType to a platform call: 8 and 14 go to platform 2 with isFriends true and
         * false, 15 and 16 to platform 0 with false and true, 27 and 28 to platform 1 with wxCode
         * 0 and 1, and 32 to platform 4. Only the last five record pendingShareId and
         * pendingShareType.
         */
        protected void onShareImageReady(String shareImagePath) {
            super.onPostExecute(shareImagePath);
            if (shareImagePath != null) {
                switch (shareType) {
                case 8:
                    shareToPlatform(true, shareText, 2, 0, shareImagePath);
                    break;
                case 14:
                    shareToPlatform(false, shareText, 2, 0, shareImagePath);
                    break;
                case 15:
                    pendingShareId = shareToPlatform(false, shareText, 0, 0, shareImagePath);
                    pendingShareType = shareType;
                    break;
                case 16:
                    pendingShareId = shareToPlatform(true, shareText, 0, 0, shareImagePath);
                    pendingShareType = shareType;
                    break;
                case 27:
                    pendingShareId = shareToPlatform(false, shareText, 1, 0, shareImagePath);
                    pendingShareType = shareType;
                    break;
                case 28:
                    pendingShareId = shareToPlatform(false, shareText, 1, 1, shareImagePath);
                    pendingShareType = shareType;
                    break;
                case 32:
                    pendingShareId = shareToPlatform(false, shareText, 4, 0, shareImagePath);
                    pendingShareType = shareType;
                    break;
                }
                // Both outcomes clear shareInProgress and close the dialog; a null path also shows
                // a failure toast.
                shareInProgress = false;
                progressDialog.dismiss();
            }
            else {
                ToastUtils.showToast(NoteDetailActivity.this, R.string.forward_create_image_failed);
                shareInProgress = false;
                progressDialog.dismiss();
            }
        }
    }

    //---Adapter-------------------------------------------//
    class NoteDetailAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;
        /**
         * Null until the first sync arrives; getCount returns 0 and getItem returns null until
         * then.
         */
        List<BookTag> tags;
        String defaultTitle;
        /**
         * Set by reloadNotes and null until then; the title lookups treat null the same as no
         * match.
         */
        List<NavPoint> chapters;

        View.OnClickListener buttonListener;

        /**
         * The title given here becomes defaultTitle, the fallback for rows and shares whose
         * chapter is not found.
         */
        public NoteDetailAdapter(Context context, String title) {
            this.context = context;
            this.defaultTitle = title;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setTags(List<BookTag> tags) {
            this.tags = tags;
        }

        public List<BookTag> getTags() {
            return tags;
        }

        public void setChapters(List<NavPoint> chapters) {
            this.chapters = chapters;
        }

        public List<NavPoint> getChapters() {
            return this.chapters;
        }

        public void setButtonListener(View.OnClickListener buttonListener) {
            this.buttonListener = buttonListener;
        }

        @Override
        public int getCount() {
            return tags != null ? tags.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return tags != null ? tags.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids; every item reports 0.
            return 0;
        }

        /**
         * Reuses a recycled row and its holder when one is given. Click listeners are attached
         * once per inflated row, but the position tags are reset on every bind, so a reused row's
         * buttons point at its current index.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            if (convertView == null) {
                view = inflater.inflate(R.layout.note_detail_list_item_layout, null);
                holder = new ViewHolder();
                holder.titleText = (TextView) view.findViewById(R.id.textView_title);
                holder.selectText = (TextView) view.findViewById(R.id.textView_select_txt);

                holder.markText = (TextView) view.findViewById(R.id.textView_mark);
                holder.markLayout = view.findViewById(R.id.linearLayut_mark);

                holder.timeText = (TextView) view.findViewById(R.id.textView_time);
                holder.deleteButton = (ImageView) view.findViewById(R.id.imageView_delete);
                holder.deleteButton.setOnClickListener(buttonListener);
                holder.shareButton = (ImageView) view.findViewById(R.id.imageView_share);
                holder.shareButton.setOnClickListener(buttonListener);
                holder.jumpButton = (ImageView) view.findViewById(R.id.imageView_jump);
                holder.jumpButton.setOnClickListener(buttonListener);

                view.setTag(holder);
            }
            else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            BookTag tag = tags.get(position);
            holder.titleText.setText(chapterTitleFor(tag.beginChapterId));
            holder.selectText.setText(tag.selectText);

            // Hides the mark block for empty mark text and clears it, so a recycled row shows no
            // stale mark.
            if(!TextUtils.isEmpty(tag.markText)){
                holder.markLayout.setVisibility(View.VISIBLE);
                holder.markText.setText(tag.markText);
            }
            else{
                holder.markLayout.setVisibility(View.GONE);
                holder.markText.setText("");
            }
            // modificationTime is read as epoch milliseconds and shown relative to now.
            holder.timeText.setText(TimeUtil.formatRelativeDate(context, new Date(tag.modificationTime)));
            holder.deleteButton.setTag(position);
            holder.shareButton.setTag(position);
            holder.jumpButton.setTag(position);
            return view;
        }

        /**
         * Row title: a fixed label, three spaces and the chapter title for the first
         * case-insensitive id match; otherwise the book title.
         */
        private String chapterTitleFor(String chapterId) {
            if (chapters != null) {
                for (int i = 0; i < chapters.size(); i++) {
                    NavPoint point = chapters.get(i);
                    if (point.chapterId.equalsIgnoreCase(chapterId)) {
                        return getString(R.string.my_note_item_title_chapter) + "   " + point.title;
                    }
                }
                return defaultTitle;
            }
            else {
                return defaultTitle;
            }
        }

        /**
         * Same search as chapterTitleFor but returns the bare title, as used for share images and
         * forwards.
         */
        private String chapterNameFor(String chapterId) {
            if (chapters != null) {
                for (int i = 0; i < chapters.size(); i++) {
                    NavPoint point = chapters.get(i);
                    if (point.chapterId.equalsIgnoreCase(chapterId)) {
                        return point.title;
                    }
                }
                return defaultTitle;
            }
            else {
                return defaultTitle;
            }
        }

        class ViewHolder {
            TextView titleText;
            TextView selectText;
            TextView markText;
            View markLayout;
            TextView timeText;

            ImageView deleteButton;
            ImageView shareButton;
            ImageView jumpButton;
        }
    }

    //---Listener--------------------------------------------//
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the header, so clicks on it are ignored and row n maps to tag n-1; for
            // example, position 3 opens the tag at index 2.
            if (position >= 1) {
                MAStatistic.trackNoteEnterClick();
                BookTag tag = (BookTag) adapter.getItem(position -1);
                openNoteInReader(tag);
            }
        }
    };
}
