/*
 * Builds a book's chapter and section list from a JSON table of contents and adds per-account
 * state to it. The constructor parses the file at the subscription's live TOC path into NavPoints.
 * It then copies pay status and download progress from the account's stored catalog rows onto
 * matching points. Two lists are kept: allPoints in file order, used for lookups and for picking a
 * default start point, and orderedPoints in display order, which is reversed when the file's
 * reverse flag is non-zero.
 */
package com.netease.pris.book.formats.json;

import android.content.Context;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookCatalog;
import com.netease.pris.database.ManagerBook;
import com.netease.service.pris.PRISService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 解析书籍目录json
 * 
 */
public class CatalogReader {

    /**
     * Display order; it matches file order unless reverse is non-zero. Both lists stay null when
     * nothing was parsed, so getPoints can return null.
     */
    private ArrayList<NavPoint> orderedPoints = null;
    private ArrayList<NavPoint> allPoints = null;
    /**
     * Running number given to each NavPoint in parse order, counting chapters and sections alike.
     */
    private int nodeCounter = 0;
    private Subscribe subscribe;
    private int reverse = 0;
    private String direction = null;

    public CatalogReader(Subscribe subs) {
        subscribe = subs;
        loadSubscribe(subs);
    }

    /**
     * Parsing must come before applyBookCatalog, which only updates points already in allPoints. A
     * missing id or path leaves both lists null.
     */
    private void loadSubscribe(Subscribe subs) {
        if (subs == null) {
            return;
        }
        String bookId = subs.getId();
        String liveTocPath = subs.getBookLiveTocPath();
        if (bookId == null || liveTocPath == null) {
            return;
        }
        parseLiveToc(liveTocPath);
        applyBookCatalog(bookId);
    }

    private void parseLiveToc(String tocPath) {

        try {
            JsonFactory jf = new JsonFactory();
            File file = new File(tocPath);

            // A missing file leaves the lists null. Parse exceptions are printed and swallowed, so
            // points read before a failure are kept.
            if (file.exists()) {
                JsonParser jp = jf.createJsonParser(file);
                parseResult(jp);
                jp.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyBookCatalog(String bookId) {
        Context ctx = ContextUtil.getContext();
        String acId = PRISService.getInstance().getAccountId();
        BookCatalog[] dpoints = ManagerBook.getCatalogs(ctx, acId, bookId);
        if (dpoints == null) {
            return;
        }
        if (allPoints == null) {
            return;
        }
        // Each point takes its values from the first stored row with the same id; points with no
        // matching row keep their parsed values.
        for (int i = 0; i < allPoints.size(); ++i) {
            NavPoint np = allPoints.get(i);
            for (int j = 0; j < dpoints.length; ++j) {
                if (np.id.equals(dpoints[j].id)) {
                    np.payStatus = dpoints[j].payStatus;
                    np.downloadProgress = dpoints[j].progress;
                    // A row marked 100 is reset to 0 while the book still has unfinished sections
                    // for that point, so the point does not show as fully downloaded.
                    if (np.downloadProgress == 100
                            && ManagerBook.hasUnfinishedSections(ctx, acId, bookId, np.id)) {
                        np.downloadProgress = 0;
                    }
                    break;
                }
            }
        }
    }

    public ArrayList<NavPoint> getPoints() {
        return orderedPoints;
    }

    public NavPoint findPoint(String cid) {
        NavPoint pt = null;
        if (allPoints == null || cid == null) {
            return pt;
        }
        for (Iterator<NavPoint> iterator = allPoints.iterator(); iterator.hasNext();) {
            pt = iterator.next();
            if (cid.equals(pt.id)) {
                return pt;
            }
        }
        return null;
    }

    /**
     * If a logged-in user holds any unexpired entitlement, returns the first section (level 1). The
     * checks run in order: isBookBaoYueFree, isBookFreeRead, then isBookBaoYue. Otherwise, or if
     * no such point exists, returns the first section with vip 0 or payStatus 2. Returns null
     * if none qualifies.
     */
    public NavPoint getDefaultPoint() {
        NavPoint pt = null;
        if (allPoints == null) {
            return pt;
        }
        // Entitlement checks run only with a subscription and a logged-in account; otherwise only
        // the vip/payStatus search below is used.
        if (subscribe != null && PRISService.getInstance().isLoggedIn()) {
            Context ctx = ContextUtil.getContext();
            String acId = PRISService.getInstance().getAccountId();

            boolean expired;
            // expired stays true unless a free monthly entitlement applies and is not exhausted.
            // The free-read entitlement is checked only if expired is still true, and neither
            // check applies when isBookCMRead is true.
            if (subscribe.isBookBaoYueFree() && !subscribe.isBookCMRead()) {
                expired = ManagerBook.getBaoYue(ctx, acId, subscribe.getBookBaoYueFreeId()).isExhausted();
            } else {
                expired = true;
            }
            if (expired && subscribe.isBookFreeRead() && !subscribe.isBookCMRead()) {
                expired = ManagerBook.getBaoYue(ctx, acId, subscribe.getBookFreeReadId()).isExhausted();
            }
            boolean fullAccess;
            // fullAccess is true when an earlier check left expired false, or when this paid
            // monthly entitlement is not exhausted. Example: a free monthly entitlement that is
            // not exhausted sets expired to false, skips the later checks and gives fullAccess
            // true.
            if (expired && subscribe.isBookBaoYue()) {
                fullAccess = !ManagerBook.getBaoYue(ctx, acId, subscribe.getBookBaoYueId()).isExhausted();
            } else {
                fullAccess = !expired;
            }

            if (fullAccess && allPoints.size() > 0) {
                for (Iterator<NavPoint> iterator = allPoints.iterator(); iterator.hasNext();) {
                    pt = iterator.next();
                    if (pt.level != 1){
                        continue;
                    }
                    return pt;
                }
            }
        }
        // The search runs in file order, so with reverse set the chosen point is the first
        // qualifying one in the file, not the first one displayed.
        for (Iterator<NavPoint> iterator = allPoints.iterator(); iterator.hasNext();) {
            pt = iterator.next();
            if (pt.level != 1){
                continue;
            }
            if (pt.vip == 0 || pt.payStatus == 2) {
                return pt;
            }
        }
        return null;
    }

    private void parseResult(JsonParser jp) {
        if (null == jp) {
            NTLog.d("CatalogReader", "In parseResult Method Error,parser is NLL");
            return;
        }
        try {
            String fieldname;
            JsonToken token;
            // The loop stops at the first END_OBJECT or at end of input, so top-level fields other
            // than "chapters" must hold scalars. "reverse" must come before "chapters", because
            // parseNode reads it while inserting.
            while ((token = jp.nextToken()) != JsonToken.END_OBJECT && token != null) {
                fieldname = jp.getCurrentName();
                if ("rescode".equals(fieldname)) {
                    // having no actions
                } else if ("reverse".equals(fieldname)) {
                    jp.nextToken();
                    reverse = jp.getIntValue();
                } else if ("direction".equals(fieldname)) {
                    jp.nextToken();
                    direction = jp.getText();
                } else if ("chapters".equals(fieldname)) {
                    // Moves onto the array start. Each following START_OBJECT is one chapter,
                    // which parseNode reads at indent 0 up to its closing brace.
                    jp.nextToken();
                    while (jp.nextToken() != JsonToken.END_ARRAY) {
                        parseNode(jp, 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            NTLog.d("CatalogReader", "In parseResult Method Error,Exception:" + e.toString());
        }
    }

    private void parseNode(JsonParser jp, int indent) {
        if (null == jp) {
            NTLog.d("CatalogReader", "In parseNode Method Error,parser is NLL");
            return;
        }
        try {
            String fieldname;
            // The point joins both lists before its fields are read. A chapter is therefore
            // already in orderedPoints when its sections are inserted at index 1, and a node cut
            // short by an exception stays listed.
            NavPoint pt = new NavPoint(nodeCounter++, indent);
            if (allPoints == null) {
                allPoints = new ArrayList<NavPoint>();
            }
            if (orderedPoints == null) {
                orderedPoints = new ArrayList<NavPoint>();
            }
            // With reverse set, chapters go to index 0 and sections to index 1. Example: chapters
            // A (sections a1, a2) and B (section b1) give B, b1, A, a2, a1, so chapters and
            // sections are both reversed while each chapter's sections stay right after it.
            if (reverse != 0) {
                orderedPoints.add(indent, pt);
            } else {
                orderedPoints.add(pt);
            }
            allPoints.add(pt);
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                fieldname = jp.getCurrentName();
                // Advances onto the value. An unrecognized field is passed over by this single
                // step, so its value must be a scalar for the loop to reach the node's closing
                // brace.
                jp.nextToken();
                if ("id".equals(fieldname)) {
                    pt.id = jp.getText();
                } else if ("state".equals(fieldname)) {
                    pt.state = jp.getIntValue();
                } else if ("title".equals(fieldname)) {
                    pt.title = jp.getText();
                } else if ("vip".equals(fieldname)) {
                    pt.vip = jp.getIntValue();
                } else if ("pages".equals(fieldname)) {
                    pt.pages = jp.getIntValue();
                } else if ("size".equals(fieldname)) {
                    pt.size = jp.getIntValue();
                } else if ("epub_url".equals(fieldname)) {
                    pt.epubUrl = jp.getText();
                } else if ("price".equals(fieldname)) {
                    pt.price = jp.getIntValue();
                } else if ("nprice".equals(fieldname)) {
                    pt.nprice = jp.getIntValue();
                } else if ("sections".equals(fieldname)) {
                    while (jp.nextToken() != JsonToken.END_ARRAY) {
                        parseNode(jp, 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            NTLog.d("CatalogReader", "In parseNode Method Error,Exception:" + e.toString());
        }
    }
}
