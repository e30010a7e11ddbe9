/*
 * Sends a note to the note service for the current account, optionally first shortening a link and
 * optionally composing book or article HTML from the stored fields. The stage field picks the path
 * in execute: 0 may first submit a short-URL transaction and resume in the listener callbacks, 2
 * and 3 build content and url, and every path ends in sendNote, which sets stage to 1. Because the
 * transaction listens to both the short-URL child and the note service, the callbacks use stage to
 * tell the two replies apart. The send result releases the transaction and logs one share
 * statistic for whichever of article, subscribe or sourceId is set.
 */
package com.netease.service.pris;

import android.text.TextUtils;

import com.netease.framework.task.Transaction;
import com.netease.framework.task.TransactionListener;
import com.netease.pris.atom.CustomizationType;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.provider.TableClassColumns;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.service.mblog.ydnote.YdNoteService;

public class PRISYDNoteTransaction extends PRISBaseTransaction implements TransactionListener {
    String noteId;
    String content;
    String sourceId;
    CustomizationType customizationType;
    /**
     * Link sent with the note: filled from the constructor's userId parameter, possibly replaced
     * by a short-URL reply, and overwritten in stages 2 and 3.
     */
    String url;
    String statisticSource;
    
    String imagePath;
    String bookTitle;
    String coverImage;
    Article article;
    Subscribe subscribe;
    
    /**
     * 0:先获取短URL
     * 1:直接发送
     * 2:书籍内容
     * 3:文章内容
     */
    byte stage;
    
    public static PRISYDNoteTransaction createNoteTransaction(String noteId, String note,
            String imgUrl, String sourceId, String articleUrl, String statisticSource) {
        if (!TextUtils.isEmpty(imgUrl)) {
            // The image follows the note after a line break; stage 1 then makes execute send at
            // once, and articleUrl goes in as the userId parameter and so becomes url.
            note += "<br/><img src='" + imgUrl + "'/>";
        }
        PRISYDNoteTransaction transct = new PRISYDNoteTransaction(noteId, note, sourceId, null, articleUrl,statisticSource);
        transct.stage = 1;
        return transct;
    }
    
    public static PRISYDNoteTransaction createSubscribeTransaction(Subscribe subscribe, String noteId,
            String note, String imagePath, String articleUrl) {
        // Non-local books pass their id as sourceId and supply a cover; local books leave both
        // null, so stage 2 links the home page and omits the cover. The articleUrl argument lands
        // in statisticSource, and url stays null until execute sets it.
        String noteUrl = null;
        if (!subscribe.isLocalBook()) {
            noteUrl = subscribe.getId();
        }
        
        PRISYDNoteTransaction transct = new PRISYDNoteTransaction(
                noteId, note, noteUrl,null, null, articleUrl);
        transct.stage = 2;
        transct.imagePath = imagePath;
        transct.bookTitle = subscribe.getTitle();
        transct.subscribe = subscribe;
        if (!subscribe.isLocalBook()) {
            transct.coverImage = subscribe.getSourceCoverImage();
        }
        return transct;
    }


    protected PRISYDNoteTransaction(String noteId, String content,
            String sourceId, CustomizationType cusType, 
            String userId, String statisticSource) {
        super(103);
        this.noteId = noteId;
        this.content = content;
        this.sourceId = sourceId;
        this.customizationType = cusType;
        this.url = userId;
        this.statisticSource = statisticSource;
    }

    private void sendNote() {
        // Setting stage to 1 makes the next callback count as the send result; null content fails
        // at once and releases without calling the service.
        if (this.content != null) {
            this.stage = 1;
            YdNoteService.getInstance().sendNote(
                    PRISService.getInstance().getAccountId(), this.noteId,
                    this.content, this.imagePath, this.url, false, this);
        } else {
            this.notifyError(0, null);
            this.release();
        }
    }

    @Override
    public void onTransactionSuccess(int mode, int type, int headCode, Object arg1) {
        // Short-URL reply: a String result replaces url, any other result keeps the old one, and
        // the note is sent either way.
        if (stage == 0) {
            if (arg1 != null && (arg1 instanceof String)) {
                url = (String) arg1;
            }
            sendNote();
        } else {
            notifyListener(0, null);
            release();
            // Only one statistic is logged, for the first set of article, subscribe and sourceId;
            // books split on the upload flag, and non-uploaded books also pass the original flag
            // as 1 or 0.
            if (article != null) {
                PrisStatistic.logShare(article.getId(), TableClassColumns.WeiboAccountColumn.nameForType(-1), 
                        1, 2, statisticSource);
            } else if (subscribe != null) {
                if (subscribe.isBookStatus()) {
                	if (subscribe.isBookUpload()) {
                		PrisStatistic.logShare(subscribe.getId(), 
                				TableClassColumns.WeiboAccountColumn.nameForType(-1), 
                				1, 4, statisticSource);
                	} else {
                		PrisStatistic.logShareOriginal(subscribe.getId(), 
                				TableClassColumns.WeiboAccountColumn.nameForType(-1),
                				1, 1, statisticSource,
                				subscribe.isBookOriginal()?1:0);
                	}
                } else {
                    PrisStatistic.logShare(subscribe.getId(), 
                            TableClassColumns.WeiboAccountColumn.nameForType(-1), 
                            1, 0, statisticSource);
                }
            } else if (sourceId !=null) {
            	PrisStatistic.logShare(sourceId, 
            			TableClassColumns.WeiboAccountColumn.nameForType(-1), 
            			1, 5, statisticSource);
            }
        }
    }

    @Override
    public void onTransactionError(int mode, int type, int headCode, Object arg1) {
        // A failed shortening still sends the note with the unshortened url.
        if (stage == 0) {
            sendNote();
        } else {
            this.notifyError(mode, arg1);
            release();
            // Same branches as onTransactionSuccess, with 0 in place of 1 as the third argument.
            if (article != null) {
                PrisStatistic.logShare(article.getId(), TableClassColumns.WeiboAccountColumn.nameForType(-1), 
                        0, 2, statisticSource);
            } else if (subscribe != null) {
                if (subscribe.isBookStatus()) {
                	if (subscribe.isBookUpload()) {
                		PrisStatistic.logShare(subscribe.getId(), 
                				TableClassColumns.WeiboAccountColumn.nameForType(-1), 
                				0, 4, statisticSource);
                	} else {
	                    PrisStatistic.logShareOriginal(subscribe.getId(), 
	                            TableClassColumns.WeiboAccountColumn.nameForType(-1), 
	                            0, 1, statisticSource,
	                            subscribe.isBookOriginal()?1:0);
                	}
                } else {
                    PrisStatistic.logShare(subscribe.getId(), 
                            TableClassColumns.WeiboAccountColumn.nameForType(-1), 
                            0, 0, statisticSource);
                }
            } else if (sourceId != null) {
            	PrisStatistic.logShare(sourceId, 
            			TableClassColumns.WeiboAccountColumn.nameForType(-1), 
            			0, 5, statisticSource);
            }
        }
    }

    @Override
    public void execute() {
        if (stage == 0) { // 0创建短URL,1未用短URL,直接发
            // Normal customization shortens the sourceId link; otherwise a non-empty url is
            // shortened, and with neither the note goes out directly as stage 1.
            if (customizationType == CustomizationType.Normal) {
                Transaction trans = PRISShortUrlTransaction.createNurl(this.sourceId,
                        -1, false, false);
                trans.setListener(this);
                this.getEngine().submit(trans);
                return;
            } else {
                if (!TextUtils.isEmpty(this.url)) {
                    Transaction trans = PRISShortUrlTransaction.createOurl(this.url,
                            -1, false, false);
                    trans.setListener(this);
                    this.getEngine().submit(trans);
                    return;
                }
                stage = 1;
            }
        } else if (stage == 2) {
            StringBuffer buf = new StringBuffer();

            if (this.content != null) {
                // Each newline starts a new indented div, e.g. "a\nb" becomes
                // <div>a</div><div>b</div> after the style block.
                content = "<style>div{text-indent:2em;}</style><div>"
                        + content.replaceAll("\n", "</div><div>") + "</div>";
                buf.append(this.content);
            }

            if (!TextUtils.isEmpty(this.imagePath)) {
                // A fixed placeholder marks the image spot in the HTML; the image file itself goes
                // to sendNote as imagePath.
                buf.append("<div>").append("!<---- img replace ---->!")
                        .append("</div>");
            }
            if (!TextUtils.isEmpty(this.sourceId)) {
                url = "http://reader.example/source/" + sourceId;
            } else {
                url = "http://reader.example/";
            }
            buf.append("<hr style=\"height:3px;border-width:0;color:#CCC;background-color:#CCC\"/>");
            buf.append("<div style=\"color:#CCC\">").append("来源书籍")
                    .append("</div>");
            buf.append("<div>").append('《').append(this.bookTitle)
                    .append('》').append("</div>");
            if(!TextUtils.isEmpty(this.coverImage)){
            	buf.append("<div>").append("<img src=\"").append(coverImage)
            	.append("\"/>").append("</div>");
            }
            content = buf.toString();
        } else if (stage == 3){
            StringBuffer buf = new StringBuffer();
            // Stage 3 dereferences subscribe and article and reads coverImage, so subscribe and
            // article must be set before execute runs.
            buf.append("<div><img src=\"").append(coverImage).append("\"/></div>");
            if (subscribe.getCustomizationType() == CustomizationType.Normal &&
                    !article.isCustomization()) {
                url = "http://reader.example/c/" + subscribe.getId() + "/" + article.getId();
            } else {
                url = "http://reader.example/";
            }
            buf.append("<hr style=\"height:3px;border-width:0;color:#CCC;background-color:#CCC\"/>");
            buf.append("<div style=\"color:#CCC\">").append("来自 《").append(subscribe.getTitle()).append("》的 文章").append("</div>");
            buf.append("<div>").append(article.getTitle()).append("</div>");
            content = buf.toString();
        } else {
            // Any other stage sends content as it stands.
            stage = 1;
        }
        sendNote();
    }
}
