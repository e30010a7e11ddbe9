/*
 * Exports a book's notes either by submitting an HTML page through PRISAPI or by sending plain
 * text to the system share chooser. setData must supply the context, book details, tags and
 * chapter list before showExportChoices runs. showExportChoices shows a choice list when
 * PrefConfig.isVideoYd() is true and otherwise goes straight to the text share. The HTML path
 * stores the request id that submitDetailRequest returns, and exportCallback, registered in the
 * constructor, matches that id to toast and log the result. release unregisters the callback and
 * drops the held data.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.activity.util.ToastUtils;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.config.PrefConfig;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivityWBSetting;
import com.netease.pris.activity.dialog.CustomListDialog;
import com.netease.pris.atom.CustomizationType;
import com.netease.pris.book.model.BookTag;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;

import java.text.SimpleDateFormat;
import java.util.List;

public class NoteExportTools {

    /**
     * Notes to export, in the order given. buildHtml only groups neighbouring notes that share a
     * chapter.
     */
    private BookTag[] tags;

    private String bookName;

    private String bookId;

    private String author;

    /**
     * Set by setData and nulled by release; the builders and the dialog read resources through it.
     */
    private Context context;

    /**
     * Id of the pending HTML export, or -1 when none is pending.
     */
    private int exportRequestId = -1;

    /**
     * Chapter list that chapterTitle uses to name each note's chapter; when it is null every note
     * falls back to bookName.
     */
    private List<NavPoint> navPoints;

    /**
     * Field initializers run before this body, so exportCallback already exists when it is
     * registered; the registration lasts until release.
     */
    public NoteExportTools() {
        PRISAPI.getInstance().addCallback(exportCallback);
    }

    /**
     * Must run before showExportChoices, since all builders read these fields. The array and list
     * are kept by reference.
     */
    public void setData(Context context, String bookId, String bookName, String author, BookTag[] tags,
            List<NavPoint> navPoints) {
        this.context = context;
        this.bookId = bookId;
        this.bookName = bookName;
        this.author = author;
        this.tags = tags;
        this.navPoints = navPoints;
    }

    /**
     * Index 0 is the HTML export and index 1 the text share; other indexes do nothing.
     */
    CustomListDialog.DialogListener dialogListener = new CustomListDialog.DialogListener() {
        @Override
        public void onItemSelected(int idx) {
            switch (idx) {
            case 0:
                // The export goes ahead only when confirmUnbind returns false. It toasts that
                // processing started, builds a title from the export title format and bookName,
                // and submits the HTML as BookBody content; the returned id is what exportCallback
                // waits for.
                if (!PRISActivityWBSetting.confirmUnbind(context, CustomizationType.YoudaoNote)) {
                    ToastUtils.showToast(context, R.string.book_tag_export_processing);
                    String title = String.format(context.getResources().getString(R.string.book_notes_export_title),
                            bookName);
                    String html = buildHtml();
                    exportRequestId = PRISAPI.getInstance().submitDetailRequest(title, html, null, null, null,
                            "BookBody");
                    MAStatistic.trackBookExportNote(context.getResources().getString(R.string
                            .book_tag_export_type_youdao));
                }
                break;
            case 1:
                shareNotesAsText();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Only the id stored in exportRequestId is handled; other request ids reported to this
     * callback are ignored. Resetting the id to -1 makes a repeat report for the same id do
     * nothing. Success logs action 4196 with value 1 and failure logs it with 0.
     */
    PRISCallback exportCallback = new PRISCallback() {
        @Override
        public void onFlagSet(int requestId, boolean failed) {
            if (exportRequestId == requestId) {
                exportRequestId = -1;
                if (failed) {
                    ToastUtils.showToast(context, R.string.book_tag_export_result_error);
                    // 失败发送错误代码
                    PrisStatistic.logAction(4196, bookId, "youdaonote", 0);
                } else {
                    ToastUtils.showToast(context, R.string.book_tag_export_result_success);
                    PrisStatistic.logAction(4196, bookId, "youdaonote", 1);
                }
            }
        }
    };

    public void showExportChoices() {
        // When the flag is set, a list built from the export options array is shown and
        // dialogListener acts on the choice; otherwise the text share runs at once.
        if (PrefConfig.isVideoYd()) {
            CustomListDialog.showList(context, R.string.book_notes_export_subject,
                    R.array.book_tag_export_without_evernote, false, dialogListener);
            return;
        }
        shareNotesAsText();
    }

    /**
     * 分享文本
     */
    public static void shareText(final Context context, String title, String text) {
        // ACTION_SEND with text/plain carries the text in EXTRA_TEXT. The chooser lets the user
        // pick the target app and shows title as its heading; the title is not added to the shared
        // text.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * 分享标注内容
     */
    private void shareNotesAsText() {
        // Without a context nothing happens. The statistic is logged before the text is built, so
        // it is still logged when tags is null and nothing is shared.
        if (context != null) {
            MAStatistic.trackBookExportNote(context.getResources().getString(R.string.book_tag_export_type_other));
            StringBuffer tagTextBuffer = buildNotesText();
            String title = context.getResources().getString(R.string.book_notes_export_subject);
            if (tagTextBuffer != null) {
                shareText(context, title, tagTextBuffer.toString());
            }
        }
    }

    /**
     * 创建笔记文本
     */
    private StringBuffer buildNotesText() {
        // Null tags yields null, which shareNotesAsText treats as nothing to share.
        if (tags == null) {
            return null;
        }
        StringBuffer tagTextBuffer = new StringBuffer();
        // Layout: an optional title line plus a blank line, an optional author line, then for each
        // note its chapter title, selected text, an optional note line and a blank line. For
        // example, with a bookName, no author and one note with empty markText, the output is the
        // title, a blank line, the chapter, the selected text and a blank line.
        if (!TextUtils.isEmpty(bookName)) {
            String title = String.format(context.getResources().getString(R.string.book_notes_export_title), bookName);
            tagTextBuffer.append(title);
            tagTextBuffer.append("\n\n");
        }
        if (!TextUtils.isEmpty(author)) {
            String authorStr = String.format(context.getResources().getString(R.string.book_notes_export_author),
                    author);
            tagTextBuffer.append(authorStr);
            tagTextBuffer.append("\n");
        }
        for (BookTag tag : tags) {
            tagTextBuffer.append(chapterTitle(tag.beginChapterId));
            tagTextBuffer.append("\n");
            String tagTxt = tag.selectText;
            tagTextBuffer.append(tagTxt);
            tagTextBuffer.append("\n");
            String noteTxt = tag.markText;
            if (!TextUtils.isEmpty(noteTxt)) {
                String noteTxtStr = String.format(context.getResources().getString(R.string.book_notes_export_tag),
                        noteTxt);
                tagTextBuffer.append(noteTxtStr);
                tagTextBuffer.append("\n");
            }
            tagTextBuffer.append("\n");
        }
        return tagTextBuffer;
    }

    /**
     * Linear, case-insensitive search on chapterId; the first match gives the title, and no match
     * or a null list gives bookName. For example, path ch3 matches a chapterId of CH3.
     */
    private String chapterTitle(String path) {
        if (navPoints != null) {
            for (int j = 0; j < navPoints.size(); j++) {
                NavPoint navPoint = navPoints.get(j);
                if (navPoint.chapterId.equalsIgnoreCase(path)) {
                    return navPoint.title;
                }
            }
            return bookName;
        }
        return bookName;
    }

    /**
     * Requires tags and context from setData. The book name, author, selected text and note text
     * are inserted as they are.
     */
    private String buildHtml() {
        StringBuffer htmlBuffer = new StringBuffer(200);
        htmlBuffer.append(" <!DOCTYPE html>\n");
        // head
        htmlBuffer
                .append("<html xmlns=\"http://www.w3.org/1999/xhtml\"><head> <meta name=\"viewport\" "
                        + "content=\"initial-scale=1.0, user-scalable=no\">    \n"
                        + "<meta charset=\"utf-8\">   \n"
                        + "</head>\n"
                        + "<body marginwidth=\"0\" marginheight=\"0\">\n"
                        + "<div id=\"holder\">\n\n"
                        + "    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n"
                        + "    <meta http-equiv=\"content-language\" content=\"en\">");
        // The stylesheet first resets element defaults and then styles the header, author,
        // chapter, note cells and footer. Chapter lists are hidden by default, so each emitted ul
        // sets display: block inline. The media query swaps the note marker for another embedded
        // image on screens with a device pixel ratio of 2 or more.
        htmlBuffer
                .append("<style type=\"text/css\">\n"
                        // 基础样式重置
                        + "/* reset */\n"
                        + "html,body,h1,h2,h3,h4,h5,h6,div,dl,dt,dd,ul,ol,li,p,blockquote,pre,hr,figure,table,caption,th,td,form,fieldset,legend,input,button,textarea,menu{margin:0;padding:0;}\n"
                        + "header,footer,section,article,aside,nav,hgroup,address,figure,figcaption,menu,details{display:block;}\n"
                        + "table{border-collapse:collapse;border-spacing:0;}\n"
                        + "caption,th{text-align:left;font-weight:normal;}\n"
                        + "html,body,fieldset,img,iframe,abbr{border:0;}\n"
                        + "i,cite,em,var,address,dfn{font-style:normal;}\n"
                        + "[hidefocus],summary{outline:0;}\n"
                        + "li{list-style:none;}\n"
                        + "h1,h2,h3,h4,h5,h6,small{font-size:100%;}\n"
                        + "sup,sub{font-size:83%;}\n"
                        + "pre,code,kbd,samp{font-family:inherit;}\n"
                        + "q:before,q:after{content:none;}\n"
                        + "textarea{overflow:auto;resize:none;}\n"
                        + "label,summary{cursor:default;}\n"
                        + "a,button{cursor:pointer;}\n"
                        + "h1,h2,h3,h4,h5,h6,em,strong,b{font-weight:bold;}\n"
                        + "del,ins,u,s,a,a:hover{text-decoration:none;}\n"
                        + "body,textarea,input,button,select,keygen,legend{font:12px/1.14 arial,\\5b8b\\4f53;color:#333;outline:0;}\n"
                        + "body{background:#fff;}\n"
                        + "a,a:hover{color:#333;}\n\n\n"

                        // 基础样式结束
                        + "body {\n"
                        + "  background-color: #fbf7f4;\n"
                        + "  padding-bottom: 10px;\n"
                        + "  letter-spacing: -0.05em;\n"
                        + "  font: 16px \\534E\\6587\\7EC6\\9ED1,sans-serif;\n"
                        + "}\n"
                        // header样式
                        + ".news-header{\n"
                        + "  margin: 64px 16px 16px 16px;\n"
                        + "  height: 25px;\n"
                        + "  line-height: 25px;"
                        + "}\n"
                        + ".news-header .title{"
                        + "float: right;"
                        + "font-size: 24px;"
                        + "color: #1d2c33;"
                        + "font-weight: normal;"
                        + "}\n\n"
                        // 作者板块
                        + ".author{ \n"
                        + "  height: 10px;\n"
                        + "  line-height: 10px;\n"
                        + "  font-size: 10px;\n"
                        + "  color: #999;\n"
                        + "  padding: 0 16px;\n"
                        + "}\n"
                        + ".author p{float: right;}\n\n"
                        // 章节
                        + ".chapter{\n"
                        + "  margin-top:48px; \n"
                        + "  display: none;\n"
                        + "}\n"
                        + ".chapter .c-title{font-size: 18px;font-weight: normal;color: #1d2c33;}\n"
                        + ".news-layout {padding: 0 0 10px 0;}\n"
                        // news-content部分的样式
                        + ".news-content {"
                        + "padding: 0 15px 0 15px;"
                        + "letter-spacing: normal;"
                        + "}\n\n"

                        + ".news-content p.c-title{"
                        + "margin-bottom: 32px;"
                        + "font-size: 18px;"
                        + "color: #1d2c33; "
                        + "text-indent: 0em;"
                        + "}\n"

                        + ".news-content .contentCell{"
                        + "margin: 0 -15px;"
                        + "border-bottom: 1px solid #e6e3e0;"
                        + "}\n"

                        + ".news-content .contentWrap{"
                        + "margin:28px 15px 16px 15px;"
                        + "}\n"

                        + ".news-content .contentWrap .c-content{\n"
                        + "  margin-left: 12px;\n"
                        + "  font-size: 15px;\n"
                        + "  color: #555;\n"
                        + "  line-height: 1.4;\n"
                        + "}\n"

                        + ".news-content .contentWrap .c-contentWrap{"
                        + "position: relative;"
                        + "}\n"

                        + ".news-content .contentWrap .c-contentWrap b{\n"
                        + "  position: absolute;\n"
                        + "  top: 4px;;\n"
                        + "  display: inline-block;\n"
                        + "  width: 3px;\n"
                        + "  height: 15px;\n"
                        + "  background: url(data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAMAAAAPAgMAAABchJ1XAAAACVBMVEXJSDzJSDzJSDxvlEUFAAAAAnRSTlPDxApNTxwAAAAPSURBVHheY1BgWIETqgAAg9oIzVzBMlQAAAAASUVORK5CYII=)center center no-repeat;\n"
                        + "}\n"

                        + ".news-content .contentWrap .c-noteWrap{\n"
                        + "  position: relative;\n"
                        + "  margin-top: 10px;\n"
                        + "  color: #999;\n"
                        + "  line-height: 1.2em;\n"
                        + "}\n"

                        + ".news-content .contentWrap .c-noteWrap b{\n"
                        + "  float: left;\n"
                        + "  margin-left: 12px;\n"
                        + "  display: inline-block;\n"
                        + "  width: 28px;\n"
                        + "  height: 28px;\n"
                        + "  font-size: 12px;\n"
                        + "  font-weight: normal;\n"
                        + "}\n"

                        + ".news-content .contentWrap .c-note{\n"
                        + "  margin-left: 35px;\n"
                        + "  padding-left: 10px;\n"
                        + "  border-left: solid 1px #e6e3e0;\n"
                        + "  font-size: 12px;\n"
                        + "  line-height: 1.4;\n"
                        + "}\n"

                        + ".news-content .contentWrap .c-time{\n"
                        + "  margin-top:16px; \n"
                        + "  margin-left: 12px; \n"
                        + "  color: #999;\n"
                        + "  font-size: 10px;\n"
                        + "}\n\n"
                        // 来源
                        + ".from{margin: 10px 15px 32px;"
                        + "font-size: 10px;"
                        + "color: #999;"
                        + "letter-spacing: normal;"
                        + "}\n"

                        + "@media only screen and (-webkit-min-device-pixel-ratio: 2){\n"
                        + "  .news-content .contentWrap .c-contentWrap b{\n"
                        + "    background: url(data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAYAAAAeAgMAAAByJ4ctAAAACVBMVEXJSDzJSDzJSDxvlEUFAAAAAnRSTlMQwKc1HdkAAAAXSURBVAgdY5RSY8xSY1z1jZoIaKCUGgC48iv/Brx0awAAAABJRU5ErkJggg==)center center no-repeat;\n"
                        + "  }\n"
                        + "}\n"

                        + "</style> ");
        // Hidden inputs and the pris-container div open the body content; the div is closed near
        // the end.
        htmlBuffer
                .append("<input type=\"hidden\" class=\"article-type\" value=\"news\">\n"
                        + "    <input type=\"hidden\" class=\"swf-url\" value=\"\">\n"
                        + "    <div id=\"pris-container\" class=\"news-layout\">");
        // 文章头部
        htmlBuffer.append("        <div class=\"news-header\">\n");
        // bookName is always written into the header, unlike author, which is skipped when empty.
        htmlBuffer.append("            <h1 class=\"title\">").append(bookName).append("</h1>\n");
        htmlBuffer.append("        </div>\n");
        // 文章的作者信息
        if (!TextUtils.isEmpty(author)) {
            htmlBuffer.append("        <div class=\"author\">\n");
            htmlBuffer.append("            <p>").append(author).append("</p>\n");
            htmlBuffer.append("        </div>\n");
        }

        // 文章内容开始
        htmlBuffer.append("        <div class=\"news-content\">\n");

        // lastChapter starts null, so the first note always opens a chapter section.
        String lastChapter = null;
        // Minute precision on a 24-hour clock.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // content
        for (BookTag tag : tags) {
            String chapter = chapterTitle(tag.beginChapterId);
            // 同一章只显示章目录
            if (!chapter.equals(lastChapter)) {
                // Opening and closing use the same test, so a ul wraps only the note that starts a
                // new chapter. For chapters A, A, B the output is ul(A heading, note 1), then note
                // 2 with no heading or ul, then ul(B heading, note 3).
                htmlBuffer.append("            <ul class=\"chapter\" style=\"display: block;\">\n");
                htmlBuffer.append("              <h2 class=\"c-title\">").append(chapter).append("</h2>\n");
            }
            htmlBuffer.append("              <div class=\"contentCell\">\n");
            htmlBuffer.append("                <div class=\"contentWrap\">\n");
            htmlBuffer.append("                  <div class=\"c-contentWrap\">\n");
            htmlBuffer.append("                    <b></b>\n");
            htmlBuffer.append("                    <div class=\"c-content\">").append(tag.selectText).append("</div>\n");
            htmlBuffer.append("                  </div>\n");

            // The note block appears only for non-empty markText; the time line is written for
            // every note.
            if (!TextUtils.isEmpty(tag.markText)) {
                htmlBuffer.append("                  <div class=\"c-noteWrap\">\n");
                htmlBuffer.append("                    <b>注</b>\n");
                htmlBuffer.append("                    <div class=\"c-note\">").append(tag.markText).append("</div>\n");
                htmlBuffer.append("                  </div>\n");
            }

            htmlBuffer.append("                    <div class=\"c-time\">").append(formatter.format(tag.modificationTime))
                    .append("</div>\n");
            htmlBuffer.append("                </div> \n");
            htmlBuffer.append("              </div>\n");

            if (!chapter.equals(lastChapter)) {
                htmlBuffer.append("            </ul>\n\n");
            }
            // Updated after the closing test, so each comparison is against the previous note's
            // chapter.
            lastChapter = chapter;
        }

        // 内容结尾
        String tag = context.getString(R.string.book_tag_export_tail);
        // The footer text comes from book_tag_export_tail, followed by the closing content div,
        // container div and document tags.
        htmlBuffer.append("           <div class=\"from\">").append(tag).append("</div>\n");
        htmlBuffer.append("        </div>\n"); // news-content div结束
        htmlBuffer.append("    </div>\n"); // pris-container结束
        htmlBuffer.append("</body></html>\n");
        return htmlBuffer.toString();
    }

    /**
     * Unregisters the callback, so a result arriving afterwards is no longer handled, and drops
     * the references held from setData; setData must run again before reuse.
     */
    public void release() {
        PRISAPI.getInstance().removeCallback(exportCallback);
        context = null;
        bookName = null;
        author = null;
        tags = null;
        navPoints = null;
    }

}
