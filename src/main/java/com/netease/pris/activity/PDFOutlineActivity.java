/*
 * Shows a full-screen, two-tab screen with the PDF's table of contents and the current book's
 * bookmarks, and sends the user back into the reader with the chosen target. onCreate takes the
 * outline from the shared OutlineActivityData instance and the bookmarks from ManagerBook, wires
 * both lists, and checks the tab named by the "tabtype" extra. onCheckedChanged then shows the
 * chosen list or its empty view and creates that list's adapter the first time. Picking an item or
 * pressing back relaunches the reader through ReadModuleManager with the current "tabtype"; a left
 * fling only finishes. A SocialService callback registered in onCreate and removed in onDestroy
 * reloads the bookmarks when data for this book arrives.
 */
package com.netease.pris.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.activity.util.TimeUtil;
import com.netease.bookparser.book.model.MimeType;
import com.netease.framework.ActivityEx;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.activity.view.FlingRelativeLayout;
import com.netease.pris.activity.view.NeteaseRadioButton;
import com.netease.pris.activity.view.NeteaseRadioGroup;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.formats.pdf.OutlineActivityData;
import com.netease.pris.book.formats.pdf.OutlineItem;
import com.netease.bookparser.parser.BookExtType;
import com.netease.pris.book.manager.ReadModuleManager;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.task.MainGridUtil;
import com.netease.service.pris.PRISService;

import java.util.Date;

@SuppressLint("NewApi")
public class PDFOutlineActivity extends ActivityEx implements View.OnClickListener,
        AdapterView.OnItemClickListener, NeteaseRadioGroup.OnCheckedChangeListener{

    View noTocView;

    View noMarkView;

    ListView tocListView;

    ListView markListView;

    /**
     * Outline entries for the open PDF. List clicks index this array by row position, which works
     * because OutlineAdapter is built on this same array.
     */
    OutlineItem[] outlineItems;

    /**
     * Bookmarks of the current account and book. socialCallback replaces this array together with
     * the mark list's adapter, so row positions stay in step with it.
     */
    BookMark[] bookMarks;

    /**
     * Row in outlineItems of the chapter holding the current page, or -1 when there is none or the
     * screen was opened from a pay page. OutlineAdapter colours this row as selected.
     */
    int currentItemIndex = -1;

    /**
     * Book passed as "extra_subscribe". Its mime types and local/magazine flags choose the reader
     * to relaunch, and its payment state decides whether VIP entries are locked. returnToReader,
     * jumpToTarget and OutlineAdapter dereference it, so it must be present.
     */
    Subscribe subscribe;

    private View decorView;

    private Context context;

    private NeteaseRadioButton pdfTocButton;

    private NeteaseRadioButton pdfMarkButton;

    private ImageView noMarkImage;

    private TextView noMarkText;

    private TextView noMarkDescText;

    private TextView noTocText;

    /**
     * 0 for the contents tab and 1 for the bookmarks tab. It starts from the "tabtype" extra,
     * follows every tab change and is sent back to the reader on each relaunch.
     */
    private int tabType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        decorView = getWindow().getDecorView();
        findViewById(R.id.base_header).setVisibility(View.GONE);
        Intent intent = getIntent();
        // A missing extra gives -1. findOutlineIndex stops at the first entry for -1, because -1
        // is below any non-negative outline page.
        int currentpage = intent.getIntExtra("currentpage", -1);
        boolean isPayPage = intent.getBooleanExtra("isPayPage", false);
        subscribe = (Subscribe)intent.getParcelableExtra("extra_subscribe");
        tabType = getIntent().getIntExtra("tabtype", 0);
        // Registered before the lists are looked up, which is why the callback checks markListView
        // for null. onDestroy removes it.
        SocialService.getInstance().addCallback(socialCallback);
        // The outline may be null or empty; onCheckedChanged then shows the no-contents view.
        outlineItems = OutlineActivityData.getInstance().outlineItems;
        bookMarks = ManagerBook.getBookmarks(this, PRISService.getInstance()
                .getAccountId(), BookModel.getInstance().getBookId());
        // Window flags are set before setContentView so that the layout is laid out full screen
        // from the start.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pdf_outline);
        NeteaseRadioGroup radioGroup = (NeteaseRadioGroup)findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        tocListView = (ListView)findViewById(R.id.list_toc);
        tocListView.setOnItemClickListener(this);
        tocListView.setSelector(SkinManager.getInstance(context).getDrawable2(R.drawable.list_background_selector_toc));
        tocListView.setDivider(SkinManager.getInstance(context).getDrawable2(R.drawable.mulu_line));
        markListView = (ListView)findViewById(R.id.list_mark);
        markListView.setOnItemClickListener(this);
        markListView.setSelector(SkinManager.getInstance(context).getDrawable2(R.drawable.list_background_selector_toc));
        markListView.setDivider(SkinManager.getInstance(context).getDrawable2(R.drawable.mulu_line));
        noTocView = findViewById(R.id.no_toc);
        noMarkView = findViewById(R.id.no_mark);
        noTocView = findViewById(R.id.no_toc);
        noMarkView = findViewById(R.id.no_mark);
        noTocText = (TextView)findViewById(R.id.text_no_toc);
        noTocText.setTextColor(SkinManager.getInstance(context).getColor(R.color.book_toc_no_content_text_color));
        noMarkImage = (ImageView)findViewById(R.id.no_mark_img);
        noMarkImage.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.book_catalog_bookmark_empty));
        noMarkDescText = (TextView)findViewById(R.id.text_no_mark_desc);
        noMarkDescText.setTextColor(SkinManager.getInstance(context).getColor(R.color.book_toc_no_content_text_color));
        noMarkText = (TextView)findViewById(R.id.text_no_mark);
        noMarkText.setTextColor(SkinManager.getInstance(context).getColor(R.color.book_toc_no_content_text_color));

        pdfTocButton = (NeteaseRadioButton)findViewById(R.id.pdf_toc);
        pdfTocButton.setTextColor(SkinManager.getInstance(context).getColor(R.color.book_toc_title_color));
        pdfTocButton.setBackgroundDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.book_tab_btn_left_bg));
        pdfMarkButton = (NeteaseRadioButton)findViewById(R.id.pdf_mark);
        pdfMarkButton.setTextColor(SkinManager.getInstance(context).getColor(R.color.book_toc_title_color));
        pdfMarkButton.setBackgroundDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.book_tab_btn_right_bg));

        // Both lists get their adapters only inside onCheckedChanged. This selection therefore
        // comes after the listener, both lists and all empty views are in place.
        radioGroup.checkById(getTabId(tabType));
        // A pay page leaves no row highlighted or scrolled to, even when the outline holds the
        // current page.
        if (isPayPage){
            currentItemIndex = -1;
        }else{
            if (outlineItems != null) {
                currentItemIndex = findOutlineIndex(currentpage);
            }
        }

        // Scrolls the contents list so the current chapter's row is visible.
        if (currentItemIndex != -1) {
            tocListView.setSelection(currentItemIndex);
        }

        // A left fling closes the screen without relaunching the reader, unlike the back key.
        FlingRelativeLayout mainLayout = (FlingRelativeLayout)findViewById(R.id.main_layout);
        mainLayout.setLeftDirectionListener(new FlingRelativeLayout.IRelativeLeftDirectionListener(){

            @Override
            public void onLeftDirection() {
                finish();
                overridePendingTransition(R.anim.base_slide_right_in,
                        R.anim.base_slide_left_out);
            }

        });
    }

    /**
     * Maps a tab type to its radio button id. Any value other than 1, including unknown ones,
     * falls back to the contents tab.
     */
    private int getTabId(int tab){
        int tabid = R.id.pdf_toc;
        switch (tab){
            case 0:
                tabid = R.id.pdf_toc;
                break;
            case 1:
                tabid = R.id.pdf_mark;
                break;
        }
        return tabid;
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    @Override
    protected void onDestroy() {
        SocialService.getInstance().removeCallback(socialCallback);
        super.onDestroy();
    }

    /**
     * Returns the index of the last entry whose page is at or below currentpage, assuming pages
     * ascend through the array. Among entries that share a page, the first one is kept, because
     * index moves only when the page changes. Example: pages [0, 0, 5, 9] with currentpage 7 give
     * index 0 at page 0 (the second 0 is skipped) and index 2 at page 5. Page 9 is above 7, so the
     * scan stops and 2 is returned.
     */
    private int findOutlineIndex(int currentpage) {
        int number = -1;
        int index = -1;
        for (int i = 0; i < outlineItems.length; i++) {
            // An entry with page -1 ends the scan, so entries after it are never matched.
            if (outlineItems[i].page == -1) {
                break;
            }
            if (number != outlineItems[i].page) {
                if (currentpage < outlineItems[i].page){
                    break;
                }
                number = outlineItems[i].page;
                index = i;
            }
        }
        return index;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed here and relaunches the reader instead of taking the default finish;
        // every other key goes to the superclass.
        boolean handle = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToReader();
        } else {
            handle = super.onKeyDown(keyCode, event);
        }

        return handle;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    private void returnToReader() {
        Intent intent = new Intent();
        // Magazines force the MAGAZINE main type. A local book then parses both types again from
        // its mimes and uses the LOCAL extension type, so for a local magazine the parsed mime
        // wins over MAGAZINE. Everything else is launched as ONLINE with the parsed types.
        MimeType type = MimeType.parse(subscribe.getBookMime());
        MimeType subType = MimeType.parse(subscribe.getBookSubMime());
        String extType = BookExtType.ONLINE;
        if(subscribe.isMagazine()){
            type = MimeType.MAGAZINE;
        }
        if(subscribe.isLocalBook()){
            extType = BookExtType.LOCAL;
            type = MimeType.parse(subscribe.getBookMime());
            subType = MimeType.parse(subscribe.getBookSubMime());
        }
        intent.putExtra("tabtype", tabType);
        // "tocFinish" marks this launch as a plain return. jumpToTarget sends a page or a purchase
        // request instead.
        intent.putExtra("type", "tocFinish");
        ReadModuleManager.getInstance().launch(this, type, subType, extType, intent);
        finish();
        overridePendingTransition(R.anim.base_slide_right_in,
                R.anim.base_slide_left_out);

    }

    @Override
    public void onCheckedChanged(NeteaseRadioGroup neteaseRadioGroup,
            int checkedId) {
        // Both buttons are reset first, so the button that lost the selection drops its highlight
        // colour before the new one is coloured.
        pdfTocButton.setTextColor(SkinManager.getInstance(context).getColor(R.color.book_toc_title_color));
        pdfMarkButton.setTextColor(SkinManager.getInstance(context).getColor(R.color.book_toc_title_color));
        // Each branch leaves exactly one of the four views visible: a list when its array is
        // non-null and non-empty, otherwise that tab's empty view.
        if (checkedId == R.id.pdf_toc) {
            pdfTocButton.setTextColor(SkinManager.getInstance(context).getColor(R.color.book_sub_menu_turn_page_selected_txt));
            tabType = 0;
            if(outlineItems != null && outlineItems.length > 0){
                tocListView.setVisibility(View.VISIBLE);
                noTocView.setVisibility(View.GONE);
                markListView.setVisibility(View.GONE);
                noMarkView.setVisibility(View.GONE);
                // The adapter is null only the first time this tab is shown. Later selections just
                // refresh the existing one.
                BaseAdapter adapter = (BaseAdapter)tocListView.getAdapter();
                if(adapter == null){
                    OutlineAdapter outlineAdapter = new OutlineAdapter(getLayoutInflater(), outlineItems);
                    tocListView.setAdapter(outlineAdapter);
                }else{
                    adapter.notifyDataSetChanged();
                }
            }else{
                tocListView.setVisibility(View.GONE);
                noTocView.setVisibility(View.VISIBLE);
                markListView.setVisibility(View.GONE);
                noMarkView.setVisibility(View.GONE);
            }
        } else if (checkedId == R.id.pdf_mark) {
            pdfMarkButton.setTextColor(SkinManager.getInstance(context).getColor(R.color.book_sub_menu_turn_page_selected_txt));
            tabType = 1;
            if(bookMarks != null && bookMarks.length > 0){
                tocListView.setVisibility(View.GONE);
                noTocView.setVisibility(View.GONE);
                markListView.setVisibility(View.VISIBLE);
                noMarkView.setVisibility(View.GONE);
                // If socialCallback has already set a new adapter on this list, that adapter is
                // refreshed here; it holds the reloaded array.
                BaseAdapter adapter = (BaseAdapter)markListView.getAdapter();
                if(adapter == null){
                    BookMarkAdapter bookMarkAdapter = new BookMarkAdapter(getLayoutInflater(), bookMarks);
                    markListView.setAdapter(bookMarkAdapter);
                }else{
                    adapter.notifyDataSetChanged();
                }
            }else{
                tocListView.setVisibility(View.GONE);
                noTocView.setVisibility(View.GONE);
                markListView.setVisibility(View.GONE);
                noMarkView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Row positions index the arrays behind the adapters directly. A bookmark whose note is
     * "unprocessed" first opens confirmation dialog type 27, and CustomDialogListener jumps only
     * on the positive button; other bookmarks and every outline row jump at once.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if(tocListView == parent){
            OutlineItem outlineItem = outlineItems[position];
            jumpToTarget(outlineItem);
        }else if(markListView == parent){
            BookMark bookMark = bookMarks[position];
            String base64Note = bookMark.note;
            if("unprocessed".equals(base64Note)){
                MainGridUtil.showMainGridDialog(context, 27, new CustomDialogListener(bookMark));
            }else{
                jumpToTarget(bookMark);
            }
        }

    }

    /**
     * Builds the reader intent from an outline entry or a bookmark, then picks the reader type the
     * same way as returnToReader. A null target does nothing and leaves the screen open.
     */
    private void jumpToTarget(Object object) {
        if(object == null){
            return;
        }
        Intent intent = new Intent();
        if(object instanceof OutlineItem){
            OutlineItem outlineItem = (OutlineItem)object;
            // Only an isVip value of exactly "1" counts as VIP. An unpaid VIP entry sends
            // "needBuy" and no page; null or any other value is treated as free and sends its
            // page.
            if(outlineItem.isVip != null && outlineItem.isVip.equals("1") && !subscribe.isPayment()){
                intent.putExtra("needBuy", true);
            }else{
                intent.putExtra("page", outlineItem.page);
            }
        }else if(object instanceof BookMark){
            BookMark bookMark = (BookMark)object;
            // A bookmark's chapterIndex is sent as "page", the same extra that outline entries use
            // for their page.
            intent.putExtra("page", bookMark.chapterIndex);
            String base64Note = bookMark.note;
            if("unprocessed".equals(base64Note)){
                // The bookmark object itself goes through the shared BookModel user data; the
                // intent carries only the "unprocessed" type flag.
                BookModel.getInstance().setUserData(bookMark);
                intent.putExtra("type", "unprocessed");
            }
        }
        intent.putExtra("tabtype", tabType);
        MimeType type = MimeType.parse(subscribe.getBookMime());
        MimeType subType = MimeType.parse(subscribe.getBookSubMime());
        String extType = BookExtType.ONLINE;
        if(subscribe.isMagazine()){
            type = MimeType.MAGAZINE;
        }
        if(subscribe.isLocalBook()){
            extType = BookExtType.LOCAL;
            type = MimeType.parse(subscribe.getBookMime());
            subType = MimeType.parse(subscribe.getBookSubMime());
        }
        ReadModuleManager.getInstance().launch(this, type, subType, extType, intent);
        finish();
        overridePendingTransition(R.anim.base_slide_right_in,
                R.anim.base_slide_left_out);
    }

    /**
     * Returns the title of the first outline entry whose page equals the bookmark's chapterIndex,
     * or the book title when none matches or the outline is null. Example: chapterIndex 4 with
     * pages [0, 4, 4] gives the first page-4 entry's title.
     */
    private String getMarkTitle(BookMark bookMark){
        String title = "";
        if(outlineItems != null){
            for(int i = 0;i<outlineItems.length;i++){
                if (outlineItems[i].page == bookMark.chapterIndex){
                    title = "" + outlineItems[i].title;
                    break;
                }
            }
        }
        if(TextUtils.isEmpty(title)){
            title += BookModel.getInstance().getTitle();
        }
        return title;
    }

    /**
     * Reacts only when the payload is a String equal to the open book's id. It reloads the
     * bookmarks and swaps in a fresh adapter only when the mark list already has one. A list
     * without an adapter picks up the new array the next time onCheckedChanged fills it.
     */
    SocialCallback socialCallback = new SocialCallback(){

        @Override
        public void onDataLoaded(int action, Object object) {
            if(object != null && object instanceof String){
                String bookid = (String)object;
                if(BookModel.getInstance().getBookId().equals(bookid)){
                    if (markListView != null) {
                        bookMarks = ManagerBook.getBookmarks(context, PRISService
                                .getInstance().getAccountId(), BookModel
                                .getInstance().getBookId());
                        BaseAdapter adapter = (BaseAdapter) markListView
                                .getAdapter();
                        if (adapter != null) {
                            markListView.setAdapter(new BookMarkAdapter(
                                    PDFOutlineActivity.this.getLayoutInflater(), bookMarks));
                        }
                    }
                }
            }
        }

    };

    /**
     * Binds each bookmark to a row showing its 1-based chapter number, its modification time as a
     * relative date, and its mark text.
     */
    public class BookMarkAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        /**
         * The array given at construction. A reload creates a new adapter rather than changing
         * this array.
         */
        private final BookMark[] marks;

        public BookMarkAdapter(LayoutInflater inflater, BookMark[] marks) {
            this.inflater = inflater;
            this.marks = marks;
        }

        @Override
        public int getCount() {
            return marks != null ? marks.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return marks != null ? marks[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.pdf_mark_entry,
                        null);
            }
            BookMark bookMark = marks[position];
            TextView textpercentage = (TextView)view.findViewById(R.id.mark_percentage);
            // chapterIndex is 0-based, so chapterIndex 0 is shown as "1".
            textpercentage.setText("" + (bookMark.chapterIndex + 1));
            TextView textView = (TextView)view.findViewById(R.id.mark_date);
            textView.setText(TimeUtil.formatRelativeDate(context, new Date(bookMark.modificationTime)));
            TextView textview = (TextView)view.findViewById(R.id.mark_text);
            // An empty mark text is filled from getMarkTitle and written back onto the BookMark,
            // so later binds of the same bookmark reuse it.
            if(TextUtils.isEmpty(bookMark.markText)){
                bookMark.markText = getMarkTitle(bookMark);
            }
            textview.setText(bookMark.markText);
            return view;
        }
    }

    /**
     * Binds each outline entry to a row with its title indented by level, a VIP icon, and a
     * 1-based page number. The page is hidden for unpaid VIP entries.
     */
    public class OutlineAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        private final OutlineItem[] items;

        public OutlineAdapter(LayoutInflater inflater, OutlineItem[] items) {
            this.inflater = inflater;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return items != null ? items[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.pdf_outline_entry,
                        null);
            }
            String space = "";
            // indentation is capped at 8 levels
            int maxLevel = items[position].level > 8 ? 8 : items[position].level;

            // Each level adds four spaces: level 3 gives 12 spaces, and level 10 is cut to 8,
            // giving 32.
            for (int i = 0; i < maxLevel; i++) {
                space += "    ";
            }

            TextView title = (TextView)view.findViewById(R.id.title);
            title.setText(space + items[position].title);
            // The colour is set on every bind because convertView may come from a row that showed
            // a different state.
            if (position == currentItemIndex) {
                title.setTextColor(SkinManager.getInstance(context).getColor(R.color.book_content_textcolor_select));
            } else {
                title.setTextColor(SkinManager.getInstance(context).getColor(R.color.book_toc_toc_list_content));
            }
            ImageView vipView = (ImageView)view.findViewById(R.id.vip);
            // The VIP icon depends only on isVip being "1". Hiding the page and greying the title
            // below also require an unpaid subscription.
            if(items[position].isVip != null && items[position].isVip.equals("1")){
                vipView.setVisibility(View.VISIBLE);
            }else{
                vipView.setVisibility(View.GONE);
            }

            TextView page = (TextView)view.findViewById(R.id.page);

            if(items[position].isVip != null && items[position].isVip.equals("1") && !subscribe.isPayment()){
                page.setVisibility(View.GONE);
                // Greying overrides the selected colour set above, so a locked current chapter is
                // still drawn disabled.
                title.setTextColor(SkinManager.getInstance(context).getColor(R.color.book_toc_toc_list_content_disable));
            }else{
                page.setVisibility(View.VISIBLE);
                // Pages are stored 0-based and shown 1-based, so page 0 is shown as "1".
                page.setText(String.valueOf(items[position].page + 1));
            }
            return view;
        }
    }

    /**
     * Holds the bookmark waiting for confirmation. Only dialog type 27 with the positive button
     * passes it to jumpToTarget; any other result or type leaves the screen as it is.
     */
    class CustomDialogListener implements CustomAlertDialog.DialogListener{

        Object target;


        public CustomDialogListener(Object target) {
            super();
            this.target = target;
        }


        @Override
        public void onResult(int result, int type, boolean isInput) {
            switch(type){
                case 27:
                    if(result == DialogInterface.BUTTON_POSITIVE ){
                        jumpToTarget(target);
                    }
                    break;
                default:
                    break;
            }
        }

    }
}
