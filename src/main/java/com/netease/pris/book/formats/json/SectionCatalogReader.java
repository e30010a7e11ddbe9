/*
 * Loads the section-level toc.json kept under a book's directory in a folder named by the catalog
 * id, and turns its item array into SectionPoints numbered by position. The constructor does the
 * whole load. The book id read from the file is stamped onto each point, while title and direction
 * are only stored. getPoints returns null when either input is null, the file is missing or no
 * items were read.
 */
package com.netease.pris.book.formats.json;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.netease.Log.NTLog;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookCatalog;
import com.netease.pris.book.model.SectionPoint;

import java.io.File;
import java.util.ArrayList;

/**
 * 解析toc.json
 * 
 */
public class SectionCatalogReader {

    private ArrayList<SectionPoint> points = null;

    private Subscribe subscribe;
    private BookCatalog catalog;

    private String bookId = null;
    private String title = "";
    private String direction = null;

    public SectionCatalogReader(Subscribe subs, BookCatalog ctlog) {
        subscribe = subs;
        catalog = ctlog;
        load();
    }

    /**
     * Loading needs both the subscription and the catalog, plus a non-null id from the
     * subscription.
     */
    private void load() {
        if (subscribe == null || catalog == null) {
            return;
        }
        String bookId = subscribe.getId();
        String path = buildTocPath();
        if (bookId == null || path == null) {
            return;
        }
        loadFile(path);
    }

    /**
     * No separator is added before the catalog id, so getBookPath must end with one. For example,
     * a book path of /books/b1/ and id s2 give /books/b1/s2/toc.json.
     */
    private String buildTocPath() {

        StringBuilder sf = new StringBuilder();
        sf.append(subscribe.getBookPath());
        sf.append(catalog.id);
        sf.append("/toc.json");
        return sf.toString();
    }

    private void loadFile(String path) {
        try {
            JsonFactory jf = new JsonFactory();
            File file = new File(path);

            if (file.exists()) {
                JsonParser jp = jf.createJsonParser(file);
                parseResult(jp);
                jp.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<SectionPoint> getPoints() {
        return points;
    }

    private void parseResult(JsonParser jp) {
        if (null == jp) {
            NTLog.d("SectionCatalogReader", "In parseResult Method Error,parser is NLL");
            return;
        }
        try {
            String fieldname;
            JsonToken token;
            while ((token = jp.nextToken()) != JsonToken.END_OBJECT && token != null) {
                fieldname = jp.getCurrentName();
                // The continue skips only the field name. The scalar value then comes back as the
                // next token under the same current name and is skipped again.
                if ("rescode".equals(fieldname)) {
                    continue;
                } else if ("id".equals(fieldname)) {
                    jp.nextToken();
                    bookId = jp.getText();
                } else if ("title".equals(fieldname)) {
                    jp.nextToken();
                    title = jp.getText();
                } else if ("direction".equals(fieldname)) {
                    jp.nextToken();
                    direction = jp.getText();
                } else if ("spine".equals(fieldname)) {
                    jp.nextToken();
                } else if ("item".equals(fieldname)) {
                    jp.nextToken();
                    while ((token = jp.nextToken()) != JsonToken.END_ARRAY && token != null) {
                        parseNode(jp);
                    }
                } else if ("ids".equals(fieldname)) {
                    jp.nextToken();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            NTLog.d("SectionCatalogReader", "In parseResult Method Error,Exception:" + e.toString());
        }
    }

    private void parseNode(JsonParser jp) {
        if (null == jp) {
            NTLog.d("SectionCatalogReader", "In parseNode Method Error,parser is NLL");
            return;
        }
        try {
            String fieldname;
            SectionPoint pt = new SectionPoint();
            pt.setBookId(bookId);
            if (points == null) {
                points = new ArrayList<SectionPoint>();
            }
            // The index is the point's position in the list, so the first item gets 0, the next 1,
            // and so on.
            pt.setIndex(points.size());
            points.add(pt);
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                fieldname = jp.getCurrentName();
                // Advances onto the value. w and h are read as integers and spread as text, and
                // other keys are passed over by this single step.
                jp.nextToken();
                if ("id".equals(fieldname)) {
                    pt.setId(jp.getText());
                } else if ("src".equals(fieldname)) {
                    pt.setSrc(jp.getText());
                } else if ("spread".equals(fieldname)) {
                    pt.setSpread(jp.getText());
                } else if ("w".equals(fieldname)) {
                    pt.setWidth(jp.getIntValue());
                } else if ("h".equals(fieldname)) {
                    pt.setHeight(jp.getIntValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            NTLog.d("SectionCatalogReader", "In parseNode Method Error,Exception:" + e.toString());
        }
    }
}
