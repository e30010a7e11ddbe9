/*
 * Reads a JSON file whose top-level items array lists section entries and turns each entry into a
 * BookCatalog holding the section id, md5 and file name. All reading happens in the constructor.
 * getCatalogs returns the resulting list, which is null when the file is missing or no items were
 * read.
 */
package com.netease.pris.book.formats.json;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.netease.Log.NTLog;
import com.netease.pris.book.model.BookCatalog;

import java.io.File;
import java.util.ArrayList;

/**
 * 解析章节信息json中的条目
 * 
 */
public class InfoJsonReader {

    private ArrayList<BookCatalog> catalogs = null;

    public InfoJsonReader(String path) {
        loadFile(path);
    }

    private void loadFile(String path) {
        try {
            File file = new File(path);
            // A missing file is skipped silently; parse errors are printed and swallowed, keeping
            // any entries read so far.
            if (file.exists()) {
                JsonParser jp = new JsonFactory().createJsonParser(file);
                parseResult(jp);
                jp.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<BookCatalog> getCatalogs() {
        return catalogs;
    }

    private void parseResult(JsonParser jp) {
        if (null == jp) {
            NTLog.d("InfoJsonReader", "In parseResult Method Error,parser is NLL");
            return;
        }
        try {
            String fieldname;
            JsonToken token;
            // The loop stops at the first END_OBJECT or at end of input, so top-level fields other
            // than "items" must hold scalars.
            while ((token = jp.nextToken()) != JsonToken.END_OBJECT && token != null) {
                fieldname = jp.getCurrentName();
                if ("items".equals(fieldname)) {
                    // Steps onto the array start; each following START_OBJECT is one item handed
                    // to parseItem.
                    jp.nextToken();
                    while (jp.nextToken() != JsonToken.END_ARRAY) {
                        parseItem(jp, 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            NTLog.d("InfoJsonReader", "In parseResult Method Error,Exception:" + e.toString());
        }
    }

    private void parseItem(JsonParser jp, int indent) {
        if (null == jp) {
            NTLog.d("InfoJsonReader", "In parseItem Method Error,parser is NLL");
            return;
        }
        try {
            String fieldname;
            // The entry is listed before its fields are read, so an item with none of the known
            // keys still appears with null fields.
            BookCatalog point = new BookCatalog();
            if (null ==catalogs) {
                catalogs = new ArrayList<BookCatalog>();
            }
            catalogs.add(point);
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                fieldname = jp.getCurrentName();
                // Advances onto the value. Other keys are passed over by this one step, so their
                // values must be scalars for the loop to find the item's closing brace.
                jp.nextToken();
                if ("sectionId".equals(fieldname)) {
                    point.id = jp.getText();
                } else if ("md5".equals(fieldname)) {
                    point.md5 = jp.getText();
                } else if ("filename".equals(fieldname)) {
                    point.fileName = jp.getText();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            NTLog.d("InfoJsonReader", "In parseItem Method Error,Exception:" + e.toString());
        }
    }
}
