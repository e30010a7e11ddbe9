/*
 * A FrameLayout that stacks a full-size BookPageView, which renders the book, under a full-size
 * BookImageView that stays hidden until a page image is tapped. Apart from a few image-related
 * members, each public method forwards its arguments unchanged to pageView and returns its result,
 * so reading and layout behaviour live there. Image taps reported by pageView go to the external
 * picture browser listener when one is set, and otherwise open the built-in image overlay. Images
 * saved from the overlay reach the action listener that setActionListener also hands to pageView.
 * The back key closes the overlay first, then any comment bubble.
 */
package com.cydanex.commonreader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cydanex.commonreader.BookCatalogEntry;
import com.cydanex.commonreader.BookOpenUnFinishedException;
import com.cydanex.commonreader.BookProgress;
import com.cydanex.commonreader.IActionListener;
import com.cydanex.commonreader.IBookReadHelp;
import com.cydanex.commonreader.INoteAndMarkHelp;
import com.cydanex.commonreader.IPageCountHelp;
import com.cydanex.commonreader.IPictureBrowserShowListener;
import com.cydanex.commonreader.IShowBookNameHelp;
import com.cydanex.commonreader.ISpeakHelp;
import com.cydanex.commonreader.ITypefaceHelp;
import com.cydanex.commonreader.ImageInfo;
import com.cydanex.commonreader.book.model.BookNote;
import com.cydanex.commonreader.book.model.Mark;
import com.cydanex.commonreader.book.model.PositionInfo;
import com.cydanex.commonreader.book.model.TextSearchInfo;

import java.util.List;

/**
 * Children are created in initViews, so every constructor leaves pageView and imageView non-null
 * before any delegating method can run.
 */
public class ReadBookView extends FrameLayout {
    public static int MODE_PAGE = 0;
    public static int MODE_IMAGE = 1;

    /**
     * Overlay for a single tapped image; its visibility is the only state that isImageShowing and
     * handleBackPressed read.
     */
    private BookImageView imageView;
    /**
     * Target of nearly all delegation here; added first, so the FrameLayout draws it beneath
     * imageView.
     */
    private BookPageView pageView;

    /**
     * Bridges saves from the image overlay to the action listener; actionListener is read when a
     * save happens, not when this object is built, so a listener set later still receives bitmaps.
     */
    private BookImageView.OnSaveImageListener saveImageListener = new BookImageView.OnSaveImageListener() {

        @Override
        public void onSave(Bitmap bitmap) {
            // With no action listener set, the saved bitmap is dropped without error.
            if (actionListener != null) {
                actionListener.onBitmapReady(bitmap);
            }
        }

        @Override
        public void onSaveNamed(Bitmap bitmap, String tag) {
            // The named variant passes the tag through so the listener can tell saves apart.
            if (actionListener != null) {
                actionListener.onBitmapSaved(bitmap, tag);
            }
        }
    };
    /**
     * When non-null, image taps go to this listener and the built-in overlay is never shown, so
     * isImageShowing stays false.
     */
    private IPictureBrowserShowListener pictureBrowserListener;
    /**
     * The same instance is also given to pageView in setActionListener, so both views report to
     * one listener.
     */
    private IActionListener actionListener;

    /**
     * All three constructors call initViews after super, so the children exist whether the view is
     * built in code or inflated from XML.
     */
    public ReadBookView(Context context) {
        super(context);
        initViews();
    }

    public ReadBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ReadBookView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * 初始化页面
     */
    private void initViews() {
        // Order of addView sets drawing order: pageView is added first, so imageView, added
        // second, covers it when visible.
        pageView = new BookPageView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(pageView, layoutParams);

        //图片展示页面
        imageView = new BookImageView(getContext());
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(imageView, layoutParams);
        // The overlay starts hidden and only becomes visible from the image click handler below.
        imageView.setVisibility(GONE);
        // Registered once here; saveImageListener is a final-state field created before initViews
        // runs, so it is non-null at this point.
        imageView.setOnSaveImageListener(saveImageListener);

        // pageView reports the tapped image's on-screen rect, bitmap, source, thumb flag, its
        // ImageInfo and the list of all images.
        pageView.setOnClickBookImageListener(new OnClickBookImageListener() {

            @Override
            public void onClickBookImage(Rect viewRect, Bitmap bitmap, String htmlSrc,
                                boolean isThumb, ImageInfo imageInfo,
                                List<ImageInfo> allImageInfos) {
                // The external browser gets the tapped ImageInfo plus the full list, so it can
                // page between images; the built-in overlay only gets this one image.
                if (pictureBrowserListener != null) {
                    pictureBrowserListener.showPictureBrowser(imageInfo, allImageInfos);

                } else {
                    // The overlay is made visible before setData, so handleBackPressed can dismiss
                    // it as soon as this returns.
                    imageView.setVisibility(VISIBLE);
                    // Passes this container's current width and height, so the overlay sizes
                    // against the reader area; imageInfo must be non-null here because getDetail
                    // is called on it.
                    imageView.setData(viewRect, bitmap, htmlSrc, isThumb, getWidth(),
                            getHeight(), imageInfo.getDetail());
                }
            }
        });
    }

    /**
     * 打开书籍
     * @param chapterInfos 书籍目录
     * @param bookProgress 书籍阅读进度
     * @param readHelp 书籍阅读接口回调
     */
    public void openBook(List<BookCatalogEntry> chapterInfos, BookProgress bookProgress, IBookReadHelp readHelp){
        // Starts reading with the catalog, saved progress and read helper; calls that declare
        // BookOpenUnFinishedException propagate it from pageView unchanged.
        pageView.openBook(chapterInfos, bookProgress, readHelp);
    }

    public void setBookPerfect(boolean isPerfect){
        pageView.setBookPerfect(isPerfect);
    }

    public void setBookTitle(String bookTitle){
        pageView.setBookTitle(bookTitle);
    }

    /**
     * Readiness is pageView's alone; this class keeps no open-state of its own.
     */
    public boolean isReady(){
        return pageView.isReady();
    }

    /**
     * chapterId and percentInChapter are passed as given; no range or null check happens here.
     */
    public void openBookAt(String chapterId, float percentInChapter) throws BookOpenUnFinishedException {
        pageView.openBookAt(chapterId, percentInChapter);
    }

    public void addMark(Mark mark) throws BookOpenUnFinishedException {
        pageView.addMark(mark);
    }

    /**
     * percentInChapter is forwarded without clamping, so range rules are those of pageView.
     */
    public void turnToPercent(float percentInChapter) throws BookOpenUnFinishedException {
        pageView.turnToPercent(percentInChapter);
    }

    /**
     * Search highlight is handled entirely in pageView; clearSearch and isInSearchMode query the
     * same state.
     */
    public void highlightSearchResult(TextSearchInfo searchInfo) throws BookOpenUnFinishedException {
        pageView.highlightSearchResult(searchInfo);
    }

    public void nextPage(){
        pageView.nextPage();
    }

    public void previousPage(){
        pageView.previousPage();
    }

    public void refreshPage(){
        pageView.refreshPage();
    }

    public void setBookMarkVisibleUnused(){
        pageView.setBookMarkVisibleUnused();
    }

    public boolean canFlipNext(){
        return pageView.canFlipNext();
    }

    public boolean canFlipPrevious(){
        return pageView.canFlipPrevious();
    }

    public boolean isSelecting(){
        return pageView.isSelecting();
    }

    /**
     * The String argument is passed to pageView as is, without parsing here.
     */
    public void jumpToChapter(String percent){
        pageView.jumpToChapter(percent);
    }

    public void nextChapter() throws BookOpenUnFinishedException {
        pageView.nextChapter();
    }

    public void jumpToChapterId(String chapterId) throws BookOpenUnFinishedException {
        pageView.jumpToChapterId(chapterId);
    }

    public void previousChapter() throws BookOpenUnFinishedException{
        pageView.previousChapter();
    }

    public void reloadBook() throws BookOpenUnFinishedException{
        pageView.reloadBook();
    }

    /**
     * offsetInChapter is forwarded unchecked; isPositionValid can be used to test a chapter id and
     * position first.
     */
    public void jumpToPosition(String chapterId, int offsetInChapter) throws BookOpenUnFinishedException{
        pageView.jumpToPosition(chapterId, offsetInChapter);
    }

    public boolean isPositionValid(String chapterId, int position) throws BookOpenUnFinishedException{
        return pageView.isPositionValid(chapterId, position);
    }

    public BookProgress getBookProgress() throws BookOpenUnFinishedException{
        return pageView.getBookProgress();
    }

    public String getCurrentChapterId() throws BookOpenUnFinishedException{
        return pageView.getCurrentChapterId();
    }

    public int getCurrentChapterType() throws BookOpenUnFinishedException{
        return pageView.getCurrentChapterType();
    }

    /**
     * The snapshot comes from pageView only, so it never includes the image overlay.
     */
    public Bitmap getCurrentPageSnapshot(){
        return pageView.getCurrentPageSnapshot();
    }

    /**
     * Unlike openBook, no IBookReadHelp is passed, and this variant declares
     * BookOpenUnFinishedException.
     */
    public void openBookResumable(List<BookCatalogEntry> chapterInfos, BookProgress bookProgress,
                                  boolean restoredOnly) throws BookOpenUnFinishedException {
        pageView.openBookResumable(chapterInfos, bookProgress, restoredOnly);
    }

    /**
     * Speech control below is forwarded to pageView; this class keeps no speaking state.
     */
    public void pauseSpeaking(){
        pageView.pauseSpeaking();
    }

    public void resumeSpeaking(){
        pageView.resumeSpeaking();
    }

    //设置回调
    public void setActionListener(IActionListener listener){
        // Stored for the image save bridge and also handed to pageView; passing null clears it for
        // both.
        actionListener = listener;
        pageView.setActionListener(listener);
    }

    /**
     * Helper interfaces set here are not stored locally; pageView alone holds them.
     */
    public void setNoteAndMarkHelp(INoteAndMarkHelp noteAndMarkHelp){
        pageView.setNoteAndMarkHelp(noteAndMarkHelp);
    }

    public void setTypefaceHelp(ITypefaceHelp typefaceHelp){
        pageView.setTypefaceHelp(typefaceHelp);
    }

    public void setPageCountHelp(IPageCountHelp pageCountHelp){
        pageView.setPageCountHelp(pageCountHelp);
    }

    public void setSpeakHelp(ISpeakHelp speakHelp){
        pageView.setSpeakHelp(speakHelp);
    }

    public void setShowBookNameHelp(IShowBookNameHelp nameHelp){
        pageView.setShowBookNameHelp(nameHelp);
    }

    public void setPictureBrowserShowListener(IPictureBrowserShowListener listener){
        // Kept only in this class and not given to pageView; it is read on each image tap, so a
        // change applies from the next tap.
        pictureBrowserListener = listener;
    }

    //处理返回键，关闭显示的视图
    public boolean handleBackPressed(){
        // The overlay takes priority over comment bubbles, and dismissing it consumes the back
        // press by returning true.
        if (imageView.getVisibility() == VISIBLE) {
            imageView.dismiss();
            return true;
        }

        // Otherwise pageView's answer decides whether the back press was consumed.
        return pageView.dismissCommentBubble();
    }

    public void setSpeakHighlightColor(int color){
        pageView.setSpeakHighlightColor(color);
    }

    public void setBookNameColor(int color){
        pageView.setBookNameColor(color);
    }

    /**
     * Unlike openBookAt, this declares no BookOpenUnFinishedException.
     */
    public void seekToProgress(BookProgress progress){
        pageView.seekToProgress(progress);
    }

    public void startSpeaking(){
        pageView.startSpeaking();
    }

    public void stopSpeaking(){
        pageView.stopSpeaking();
    }

    public void cancelSpeaking(){
        pageView.cancelSpeaking();
    }

    /**
     * fontPath and isForced are passed as given; font loading happens in pageView.
     */
    public void setFontFile(String fontPath, boolean isForced){
        pageView.setFontFile(fontPath, isForced);
    }

    public BookProgress getSpeakProgress(){
        return pageView.getSpeakProgress();
    }

    public boolean isSpeaking(){
        return pageView.isSpeaking();
    }

    public void setSpeakSpeed (String speed){
        pageView.setSpeakSpeed(speed);
    }

    public void setSpeakVoice(String voice){
        pageView.setSpeakVoice(voice);
    }

    public List<String> getSpeakVoices(){
        return pageView.getSpeakVoices();
    }

    /**
     * The directory path is forwarded unchanged and not checked here.
     */
    public void setOffLineDataDir(String offLineDataDir){
        pageView.setOffLineDataDir(offLineDataDir);
    }

    public boolean isInNoteMode(){
        return pageView.isInNoteMode();
    }

    /**
     * openNoteEditor and closeNoteEditor both declare BookOpenUnFinishedException from pageView.
     */
    public void openNoteEditor() throws BookOpenUnFinishedException{
        pageView.openNoteEditor();
    }

    public void closeNoteEditor() throws  BookOpenUnFinishedException{
        pageView.closeNoteEditor();
    }

    public int getEditSelectWordMode(){
        return pageView.getEditSelectWordMode();
    }

    public void openChapterByTitle(String title) throws BookOpenUnFinishedException{
        pageView.openChapterByTitle(title);
    }

    public void refreshNotes() throws BookOpenUnFinishedException{
        pageView.refreshNotes();
    }

    public void setSpecialBookNote(BookNote bookNote){
        pageView.setSpecialBookNote(bookNote);
    }

    public boolean hasSelectedNote() throws BookOpenUnFinishedException{
        return pageView.hasSelectedNote();
    }

    public boolean hasNextChapter() throws BookOpenUnFinishedException{
        return pageView.hasNextChapter();
    }

    //获取当前阅读的进度的各信息
    public PositionInfo getCurPagePosition(){
        return pageView.getCurPagePosition();
    }

    public int pageIndexAt(float percent){
        return pageView.pageIndexAt(percent);
    }

    public int chapterIndexOf(String chapterId){
        return pageView.chapterIndexOf(chapterId);
    }

    public boolean isInSearchMode(){
        return pageView.isInSearchMode();
    }

    public void clearSearch(){
        pageView.clearSearch();
    }

    public void clearMarks(){
        pageView.clearMarks();
    }

    //set各属性方法
    public void setBookMarkVisible(boolean visible){
        // The style setters below forward each value unchanged to pageView; only the image shadow
        // setters also reach imageView.
        pageView.setBookMarkVisible(visible);
    }

    public void setReadBackgroundDrawable(Drawable drawable){
        pageView.setReadBackgroundDrawable(drawable);
    }

    public void setReadBackgroundColor(int color){
        pageView.setReadBackgroundColor(color);
    }

    public void setTitleColor(int color){
        pageView.setTitleColor(color);
    }

    public void setTextColor(int color){
        pageView.setTextColor(color);
    }

    public void setStatusTextColor(int color){
        pageView.setStatusTextColor(color);
    }

    public void setHighlightColor(int color){
        pageView.setHighlightColor(color);
    }

    public void setHightLightUseLine(boolean hightLightUseLine){
        pageView.setHightLightUseLine(hightLightUseLine);
    }

    public void setSpecialHighlightColor(int color){
        pageView.setSpecialHighlightColor(color);
    }

    public void setTagUnderlineHeight(float height){
        pageView.setTagUnderlineHeight(height);
    }

    public void setStatusTextSize(float size){
        pageView.setStatusTextSize(size);
    }

    /**
     * Plain, horizontal and vertical padding variants are separate pageView setters; this class
     * does not derive one from another.
     */
    public void setLeftPadding(float padding){
        pageView.setLeftPadding(padding);
    }

    public void setHorizontalLeftPadding(float padding){
        pageView.setHorizontalLeftPadding(padding);
    }

    public void setVerticalLeftPadding(float padding){
        pageView.setVerticalLeftPadding(padding);
    }

    public void setRightPadding(float padding){
        pageView.setRightPadding(padding);
    }

    public void setHorizontalRightPadding(float padding){
        pageView.setHorizontalRightPadding(padding);
    }

    public void setVerticalRightPadding(float padding){
        pageView.setVerticalRightPadding(padding);
    }

    public void setTopPadding(float topPadding){
        pageView.setTopPadding(topPadding);
    }

    public void setHorizontalTopPadding(float padding){
        pageView.setHorizontalTopPadding(padding);
    }

    public void setVerticalTopPadding(float padding){
        pageView.setVerticalTopPadding(padding);
    }

    public void setBottomPadding(float padding){
        pageView.setBottomPadding(padding);
    }

    public void setHorizontalBottomPadding(float padding){
        pageView.setHorizontalBottomPadding(padding);
    }

    public void setVerticalBottomPadding(float padding){
        pageView.setVerticalBottomPadding(padding);
    }

    public void setNormalImageFrameWidth(float width){
        pageView.setNormalImageFrameWidth(width);
    }

    public void setTitlePageLineGap(float lineGap){
        pageView.setTitlePageLineGap(lineGap);
    }

    public void setBookMarkIcon(Drawable drawable){
        pageView.setBookMarkIcon(drawable);
    }

    public void setLeftTextSelectCursor(Drawable cursor){
        pageView.setLeftTextSelectCursor(cursor);
    }

    public void setRightTextSelectCursor(Drawable cursor){
        pageView.setRightTextSelectCursor(cursor);
    }

    public void setMarkIcon(Drawable drawable){
        pageView.setMarkIcon(drawable);
    }

    public void setCommentIcon(Bitmap bitmap){
        pageView.setCommentIcon(bitmap);
    }

    public void setNormalImageFrameColor(int color){
        pageView.setNormalImageFrameColor(color);
    }

    public void setSearchColor(int color){
        pageView.setSearchColor(color);
    }

    public void setTitlePageBg(int color){
        pageView.setTitlePageBg(color);
    }

    /**
     * The shadow color goes to both views, since the overlay draws its own image separately from
     * the page.
     */
    public void setImageShadowColor(int color){
        pageView.setImageShadowColor(color);
        imageView.setImageShadowColor(color);
    }

    public void setSelectedColor(int color){
        pageView.setSelectedColor(color);
    }

    public void setLiDotBitmap(Bitmap liDot){
        pageView.setLiDotBitmap(liDot);
    }

    /**
     * The factor is an int, unlike setLineSpace, which takes a float; each goes to its own
     * pageView setter.
     */
    public void setLineSpaceFactor(int factor){
        pageView.setLineSpaceFactor(factor);
    }

    public void setIsInNightMode(boolean isNight){
        pageView.setIsInNightMode(isNight);
    }

    public void setTextSize(float textSize){
        pageView.setTextSize(textSize);
    }

    public void setLineSpace(float lineSpace){
        pageView.setLineSpace(lineSpace);
    }

    public void setLinkTextColorInEveryChapterEnd(int color){
        pageView.setLinkTextColorInEveryChapterEnd(color);
    }

    public void setFlipDirection(int direction){
        pageView.setFlipDirection(direction);
    }

    public void setPageAnimation(int animation){
        pageView.setPageAnimation(animation);
    }

    public void setTextIndentEnabled(boolean isEnable){
        pageView.setTextIndentEnabled(isEnable);
    }

    public void setLeftRightAllNextPageClickEnabled(boolean enabled){
        pageView.setLeftRightAllNextPageClickEnabled(enabled);
    }

    /**
     * The page and the overlay receive the same flag, so their shadows stay in step.
     */
    public void setBookImageShadowEnabled(boolean enabled){
        pageView.setBookImageShadowEnabled(enabled);
        imageView.setImageNeedShadow(enabled);
    }

    public void setLinkTextInEveryChapterEnd(String linkText){
        pageView.setLinkTextInEveryChapterEnd(linkText);
    }

    public void setQuickAddBookNoteEnabled(boolean enabled){
        pageView.setQuickAddBookNoteEnabled(enabled);
    }

    //get各属性方法
    public PointF getCurrentPagePercentInChapter(){
        // The percent comes back as a PointF built by pageView.
        return pageView.getCurrentPagePercentInChapter();
    }

    public BookNote getCurrentSelectedNote(){
        return pageView.getCurrentSelectedNote();
    }

    /**
     * The format is forwarded unchanged to pageView.
     */
    public void setSurfaceFormat (int format){
        pageView.setSurfaceFormat(format);
    }

    public boolean isSelectingText(){
        return pageView.isSelectingText();
    }

    public String getClickViewChapterId(){
        return pageView.getClickViewChapterId();
    }

    /**
     * The adapter and scroll listener are passed to pageView and not kept here.
     */
    public void setViewAdapter(ViewAdapter adapter){
        pageView.setViewAdapter(adapter);
    }

    public int getSpecialViewCount(){
        return pageView.getSpecialViewCount();
    }

    /**
     * The height is passed to pageView as given.
     */
    public void setPageUnavailableHeight(int height){
        pageView.setPageUnavailableHeight(height);
    }

    public void setPageScrollStateListener(PageScrollStateListener listener){
        pageView.setPageScrollStateListener(listener);
    }

    public void setLinkColor(int color){
        pageView.setLinkColor(color);
    }

    public boolean isImageShowing(){
        // Mirrors the check in handleBackPressed; stays false when an external picture browser
        // handles taps.
        return imageView.getVisibility() == VISIBLE;
    }

    public void dismissPopup(){
        // Popups belong to pageView; the image overlay is closed through handleBackPressed
        // instead.
        pageView.dismissPopup();
    }

    public void setAdjustCssTextSize(float size){
        pageView.setAdjustCssTextSize(size);
    }

    public void setIsAdjustCssTextSize(boolean adjust){
        pageView.setIsAdjustCssTextSize(adjust);
    }

}
