/*
 * Parses an NCX table of contents into NavPoint objects by tracking a small parse-state machine
 * across SAX-style start, end and character callbacks. The states are 0 outside navMap, 1 inside
 * navMap, 2 inside a navPoint, 3 in navLabel, 4 in its text, and 6 to 9 inside md5, allowpreview,
 * vip and index. Open navPoints sit on navPointStack so nested points attach data to the innermost
 * one. Each closed point goes into navPointsByOrder keyed by its order, and getNavPoints then
 * returns them sorted and renumbered. Call loadFromPath before getNavPoints or getFileText.
 */
package com.netease.pris.book.formats.oeb;

import com.netease.bookparser.book.model.NavPoint;
import com.netease.bookparser.book.core.filesystem.NEArchiveEntryFile;
import com.netease.bookparser.book.core.xml.NEStringMap;
import com.netease.bookparser.book.core.xml.NEXMLReaderAdapter;
import com.netease.pris.book.formats.util.MiscUtil;
import com.netease.bookparser.book.natives.NEFile;

import java.util.ArrayList;
import java.util.TreeMap;

public class NCXReader extends NEXMLReaderAdapter {
    /**
     * Keyed by NavPoint.order; a later point with the same order replaces the earlier one, so
     * duplicate play orders keep only the last closed point.
     */
    private final TreeMap<Integer, NavPoint> navPointsByOrder = new TreeMap<Integer, NavPoint>();
    /**
     * Innermost open navPoint is the last element; its size is the nesting depth at the moment a
     * new point is created.
     */
    private final ArrayList<NavPoint> navPointStack = new ArrayList<NavPoint>();

    int parseState = 0;
    /**
     * Supplies 0, 1, 2 and so on to navPoints that have no playOrder attribute.
     */
    int nextPlayOrder = 0;

    private String fileText;

    public boolean loadFromPath(String path) {
        NEFile file = NEFile.createFileByPathNotByCache(path);
        // Stores whatever MiscUtil.getParentPath returns for the file, before parsing starts.
        fileText = MiscUtil.getParentPath(file);
        return read(file);
    }

    public String getFileText() {
        return fileText;
    }

    /**
     * Returns the collected navPoints sorted by play order, renumbering
     * their order sequentially starting at zero.
     */
    public ArrayList<NavPoint> getNavPoints() {
        ArrayList<NavPoint> sorted = new ArrayList<NavPoint>();
        int i = 0;
        // The TreeMap iterates in ascending key order, so play orders 3, 7 and 12 come out
        // renumbered 0, 1 and 2. This overwrites order on the stored points themselves.
        for (NavPoint point : navPointsByOrder.values()) {
            point.order = i++;
            sorted.add(point);
        }
        return sorted;
    }

    /**
     * Any unparsable text, such as "abc" or "", yields 0 instead of throwing; only
     * NumberFormatException is caught, so null input also gives 0.
     */
    private int parseIntOrZero(String value) {
        int result = 0;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            // Do nothing
        }
        return result;
    }

    // NEXMLReaderAdapter
    @Override
    public boolean acceptsAll() {
        return true;
    }

    @Override
    public boolean startElement(String uri, NEStringMap attr) {
        // Drops a namespace prefix, so "ncx:navPoint" is matched as "navpoint".
        int idx = uri.lastIndexOf(':');
        if (idx != -1)
            uri = uri.substring(idx + 1);
        // Interning makes the == comparisons below with string literals valid, since literals are
        // interned too.
        String tag = uri.toLowerCase().intern();
        switch (parseState) {
            case 0:
                if (tag == "navmap")
                    parseState = 1;
                break;
            case 1:
                if (tag == "navpoint") {
                    String playOrderStr = attr.getValue("playOrder");
                    String navPointId = attr.getValue("id");
                    // An explicit playOrder="5" gives 5; without the attribute the running counter
                    // is used instead, and only then advances.
                    int playOrder = playOrderStr != null ? parseIntOrZero(playOrderStr) : nextPlayOrder++;
                    // Depth is the stack size before the push: 0 for a top-level point, 1 for its
                    // child.
                    NavPoint point = new NavPoint(playOrder, navPointStack.size());
                    point.id = navPointId;
                    navPointStack.add(point);
                    parseState = 2;
                }
                break;
            case 2:
                // A navPoint nested inside another is pushed without changing state, because the
                // state is already 2.
                if (tag == "navpoint") {
                    String playOrderStr = attr.getValue("playOrder");
                    String navPointId = attr.getValue("id");
                    int playOrder = playOrderStr != null ? parseIntOrZero(playOrderStr) : nextPlayOrder++;
                    NavPoint point = new NavPoint(playOrder, navPointStack.size());
                    point.id = navPointId;
                    navPointStack.add(point);
                } else if (tag == "navlabel") {
                    parseState = 3;
                } else if (tag == "content") {
                    int size = navPointStack.size();
                    // Percent-decodes src before it is normalized and stored on the innermost
                    // point; with an empty stack or null result nothing is set.
                    String pathUrl = MiscUtil.decodePercentEncoding(attr.getValue("src"));
                    if (size > 0 && pathUrl != null)
                        navPointStack.get(size - 1).contentLink = NEArchiveEntryFile.normalizeEntryName(pathUrl);
                } else if (tag == "link") {
                    int size = navPointStack.size();
                    String pathUrl = MiscUtil.decodePercentEncoding(attr.getValue("href"));
                    if (size > 0 && pathUrl != null)
                        navPointStack.get(size - 1).link = NEArchiveEntryFile.normalizeEntryName(pathUrl);
                } else if (tag == "md5") {
                    parseState = 6;
                } else if (tag == "allowpreview") {
                    parseState = 7;
                } else if (tag == "vip") {
                    parseState = 8;
                } else if (tag == "index") {
                    parseState = 9;
                } else if (tag == "authorword") {
                    // Only NumberFormatException is caught here; the updated value is parsed as a
                    // long.
                    try {
                        String timeStr = attr.getValue("updated");
                        int size = navPointStack.size();
                        NavPoint point = navPointStack.get(size - 1);
                        point.authorWordUpdated = Long.parseLong(timeStr);
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }

                }
                break;
            case 3:
                if ("text" == tag)
                    parseState = 4;
        }
        return false;
    }

    @Override
    public boolean endElement(String uri) {
        int idx = uri.lastIndexOf(':');
        if (idx != -1)
            uri = uri.substring(idx + 1);
        String tag = uri.toLowerCase().intern();
        switch (parseState) {
            case 1:
                if ("navmap" == tag)
                    parseState = 0;
                break;
            case 2:
                // Pops the closing point into the ordered map and returns to state 1 only when no
                // enclosing navPoint remains open.
                if ("navpoint" == tag) {
                    NavPoint point = navPointStack.get(navPointStack.size() - 1);
                    navPointsByOrder.put(point.order, point);
                    navPointStack.remove(navPointStack.size() - 1);
                    parseState = navPointStack.isEmpty() ? 1 : 2;
                }
            case 3:
                if ("navlabel" == tag)
                    parseState = 2;
                break;
            case 4:
                if ("text" == tag)
                    parseState = 3;
                break;
            case 6: // md5
                if ("md5" == tag)
                    parseState = 2;
                break;
            case 7: // allowPreview
                if ("allowpreview" == tag)
                    parseState = 2;
                break;
            case 8: // vip
                if ("vip" == tag)
                    parseState = 2;
                break;
            case 9: // index
                if ("index" == tag)
                    parseState = 2;
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Text arrives only while a navPoint is open; the state picks which field of the innermost
     * point receives it.
     */
    @Override
    public void characters(char[] ch, int start, int length, boolean filterWhitespace) {
        // Ensure we're inside a navPoint at least (safety valve)
        if (navPointStack != null && navPointStack.size() > 0) {
            NavPoint point = navPointStack.get(navPointStack.size() - 1);
            switch (parseState) {
                case 4:
                    // Appends rather than assigns, because the parser may deliver one label's text
                    // in several chunks.
                    point.labelText = point.labelText + new String(ch, start, length);
                    break;
                case 6:
                    // md5, allowPreview, vip and index are assigned, so when a value is split
                    // across chunks, only the last chunk is kept.
                    point.md5 = new String(ch, start, length);
                    break;
                case 7:
                    point.allowPreview = parseIntOrZero(new String(ch, start, length));
                    break;
                case 8:
                    point.vip = parseIntOrZero(new String(ch, start, length));
                    break;
                case 9:
                    point.index = parseIntOrZero(new String(ch, start, length));
                default:
                    break;
            }
        }
    }
}
