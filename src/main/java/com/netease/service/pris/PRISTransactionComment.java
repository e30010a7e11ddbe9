/*
 * Builds and sends one comment or blog request chosen by the transaction type (800–810). Missing
 * login, a failed blog descriptor or an unknown type ends with error 10006 and release. When the
 * response document ends, the content is stored as its feed URL and, for the blog types, every
 * entry gets bit 40 set. A type-802 delete ignores the response body and reports a one-entry
 * document naming the deleted item.
 */
package com.netease.service.pris;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpRequest;
import com.netease.framework.task.NotifyTransaction;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.CustomizationType;
import com.netease.pris.atom.PRISMBlogReq;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.protocol.PRISProtocolAPI;

public class PRISTransactionComment extends PRISBaseTransaction {

    String targetId;
    String ownerId;
    String blogId;
    String commentId;
    String replyId;
    String content;
    String pageToken;
    CustomizationType customization;
    
    /**
     * Holds the request most recently sent by `execute`.
     */
    THttpRequest request;

    public static PRISTransactionComment createPost(String replyId, String commentId, String blogId, String content) {
        return new PRISTransactionComment(replyId, commentId, null, null, blogId, content, 800);
    }

    public static PRISTransactionComment createUpdate(String replyId, String commentId, String blogId, String content) {
        return new PRISTransactionComment(replyId, commentId, null, null, blogId, content, 804);
    }
    
    /**
     * Parameters land in differently named fields: replyId→targetId, commentId→ownerId,
     * replyTo→commentId, replyToOwner→replyId. The two factories pass null for the last two, so
     * `commentId` and `replyId` stay null for 800 and 804.
     */
    protected PRISTransactionComment(String replyId, String commentId, String replyTo, String replyToOwner, String blogId, String content, int type) {
        super(type);
        this.targetId = replyId;
        this.ownerId = commentId;
        this.blogId = blogId;
        this.commentId = replyTo;
        this.replyId = replyToOwner;
        this.content = content;
        this.customization = CustomizationType.Normal;
    }
    
    @Override
    public void execute() {
        PrisHttpRequest pRequest = null;
        PRISMBlogReq mblogReq = null;
        switch (getType()) {
        case 800:
        case 804:
            pRequest = PRISProtocolAPI.createAtomRequest(blogId, targetId, ownerId);
            break;
        case 801:
            pRequest = PRISProtocolAPI.createEntryPostRequest(blogId, commentId, content, targetId, ownerId);
            break;
        case 802:
            // Delete (802) and edit (803) build a request only when logged in; otherwise
            // `pRequest` stays null and error 10006 follows.
            if (PRISService.getInstance().isLoggedIn()) {
                pRequest = PRISProtocolAPI.createEntryDeleteRequest(blogId, replyId, targetId, ownerId);
            }
            break;
        case 803:
            if (PRISService.getInstance().isLoggedIn()) {
                pRequest = PRISProtocolAPI.createEntryEditRequest(blogId, replyId, targetId, ownerId, pageToken);
            }
             break;
        default:
            // Types above 804 need a blog descriptor from `customization`. If it is null, error
            // 501 is sent, `pRequest` stays null, and error 10006 and release follow as well.
            mblogReq = createMblogReq(customization);
            if (mblogReq == null) {
                notifyError(501, null);
                break;
            }
            switch (getType()) {
            case 805:
            case 806:
                pRequest = PRISProtocolAPI.createBlogPostRequest(blogId, mblogReq, targetId, ownerId);
                break;
            case 807:
                pRequest = PRISProtocolAPI.createBlogEntryRequest(blogId, commentId, content, mblogReq, replyId, targetId, ownerId);
                break;
            case 808:
                pRequest = PRISProtocolAPI.createBlogDeleteRequest(blogId, replyId, mblogReq, targetId, ownerId);
                break;
            case 809:
            case 810:
                pRequest = PRISProtocolAPI.createBlogUpdateRequest(blogId, content, mblogReq, commentId, replyId, targetId);
                break;
             default:
                 break;
            }
            break;
        }

        // A null request, whether from missing login, an unknown type or a missing descriptor,
        // reports error 10006 before releasing.
        if (pRequest == null) {
            notifyError(10006, null);
            release();
        } else {
            this.request = pRequest;
            sendResult(this.request);
        }
        
    }
    
    @Override
    public void onDocumentEnd(PRISDocument document) {
        
        // The comment text is stored as the document's feed URL for every type.
        document.setFeedUrl(content);
        switch (getType()) {
        case 807:
        case 808:
        case 810:
        case 805:
        case 806:
        case 809:
            // For blog types 805 to 810, each parsed entry is flagged with bit 40 before the
            // parent handles the document.
            for(ATOMEntry entry: document.entries) {
                entry.setBit40(true);
            }
            break;
        default:
            break;
        }
        super.onDocumentEnd(document);
    }

    @Override
    public NotifyTransaction createNotify(Object result, int mode, int notifyEvent) {
        // A successful delete uses a plain notification rather than the parent's.
        if (getType() == 802 && mode == 0) {
            return new NotifyTransaction(this, result, mode, notifyEvent);
        }
        return super.createNotify(result, mode, notifyEvent);
    }
    
    @Override
    protected void onComplete(int notifyEvent, Object payload) {
        // For a delete, listeners get event 0 and a new document with one entry whose id is
        // `replyId`, the `replyToOwner` constructor argument.
        if (getType() == 802) {
            PRISDocument document = new PRISDocument();
            ATOMEntry entry = new ATOMEntry();
            entry.setId(this.replyId);
            document.entries.add(entry);
            notifyListener(0, document);
        } else {
            super.onComplete(notifyEvent, payload);
        }
    }
    
    
    
}
