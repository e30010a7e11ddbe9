/*
 * Reads an NCX navigation file as a tag-driven state machine and builds a table of contents. State
 * 0 means outside navMap, 1 inside navMap, and 2 inside a navPoint. Child elements move to state 3
 * (navLabel), 4 (text), 6 to 9 (md5, allowPreview, vip, index) or 10 (hideChapter), and each end
 * tag returns to its parent state. Open navPoints sit on a stack, so nested points each gather
 * their own data. A closing navPoint pops the top point into a TreeMap keyed by play order.
 * getNavPoints then returns the points sorted by that key, renumbered 0, 1, 2.
 */
package com.netease.bookparser.book.formats.oeb;

import com.netease.bookparser.book.core.filesystem.NEArchiveEntryFile;
import com.netease.bookparser.book.core.xml.NEStringMap;
import com.netease.bookparser.book.core.xml.NEXMLReaderAdapter;
import com.netease.bookparser.book.formats.util.MiscUtil;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.bookparser.book.natives.NEFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public class NCXReader extends NEXMLReaderAdapter {
    /**
     * A stack of the navPoints that are open now. The last item is the innermost point, and it
     * receives all child data. In state 2 and its child states the stack is never empty, because
     * popping the last point sets state 1.
     */
    private final ArrayList<NavPoint> pendingPoints = new ArrayList<>();
    int state = 0;
    /**
     * Gives play orders 0, 1, 2 to navPoints that have no playOrder attribute, in document order.
     */
    int nextPlayOrder = 0;
    /**
     * Two points with the same play order share one key, so the later one to close replaces the
     * earlier.
     */
    private final TreeMap<Integer, NavPoint> navPointsByOrder = new TreeMap<>();
    private String ncxContent;
    private int hideChapter = 0;

    public boolean load(String path) {
        NEFile file = NEFile.createFileByPathNotByCache(path);
        // getContent returns this directory path of the loaded file.
        this.ncxContent = MiscUtil.getDirectoryPath(file);
        return readDocument(file);
    }

    public boolean loadWithPassword(String path, String password) {
        NEFile file = NEFile.createFileByPathNotByCache(path);
        file.setPassWord(password);
        this.ncxContent = MiscUtil.getDirectoryPath(file);
        return readDocument(file);
    }

    public String getContent() {
        return this.ncxContent;
    }

    public boolean isHideChapter() {
        // Only a hideChapter value of exactly 1 counts. A missing or unparsable value reads as 0.
        if (this.hideChapter == 1) {
            return true;
        }
        return false;
    }

    /**
     * Overwrites each stored point's order with its rank in key order. For example, keys 3, 7 and
     * 10 become orders 0, 1 and 2, so calling this twice gives the same result.
     */
    public ArrayList<NavPoint> getNavPoints() {
        int i = 0;
        ArrayList<NavPoint> arrayList = new ArrayList<>();
        Iterator<NavPoint> it = this.navPointsByOrder.values().iterator();
        while (true) {
            int i2 = i;
            if (!it.hasNext()) {
                return arrayList;
            }
            NavPoint navPoint = it.next();
            i = i2 + 1;
            navPoint.order = i2;
            arrayList.add(navPoint);
        }
    }

    /**
     * Any non-numeric text, including surrounding whitespace, gives 0. A null argument gives 0
     * too.
     */
    private int parseIntOrZero(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean startElementHandler(String tag, NEStringMap attributes) {
        String name = tag;
        int lastIndexOf = name.lastIndexOf(':');
        if (lastIndexOf != -1) {
            name = name.substring(lastIndexOf + 1);
        }
        // Namespace prefixes are stripped and names lower-cased. Interning lets the == comparisons
        // with the string literals below work, because literals are interned too.
        String intern = name.toLowerCase().intern();
        switch (this.state) {
            case 0:
                if (intern == "navmap") {
                    this.state = 1;
                    return false;
                } else if (intern != "hidechapter") {
                    return false;
                } else {
                    this.state = 10;
                    return false;
                }
            case 1:
                // A navPoint found directly under navMap starts the stack.
                if (intern == "navpoint") {
                    String playOrder = attributes.getValue("playOrder");
                    String id = attributes.getValue("id");
                    int order;
                    // An unparsable playOrder becomes 0, so it can share a key with another point.
                    if (playOrder != null) {
                        order = parseIntOrZero(playOrder);
                    } else {
                        order = this.nextPlayOrder;
                        this.nextPlayOrder = order + 1;
                    }
                    // The second argument is the number of open ancestor points, that is, the
                    // stack size before this push.
                    NavPoint navPoint = new NavPoint(order, this.pendingPoints.size());
                    navPoint.id = id;
                    this.pendingPoints.add(navPoint);
                    this.state = 2;
                    return false;
                }
                break;
            case 2:
                // A navPoint nested inside an open one is pushed, and the state stays 2.
                if (intern == "navpoint") {
                    String playOrder = attributes.getValue("playOrder");
                    String id = attributes.getValue("id");
                    int order;
                    if (playOrder != null) {
                        order = parseIntOrZero(playOrder);
                    } else {
                        order = this.nextPlayOrder;
                        this.nextPlayOrder = order + 1;
                    }
                    NavPoint navPoint2 = new NavPoint(order, this.pendingPoints.size());
                    navPoint2.id = id;
                    this.pendingPoints.add(navPoint2);
                    return false;
                } else if (intern == "navlabel") {
                    this.state = 3;
                    return false;
                } else if (intern == "content") {
                    // Content and link elements set the innermost open point's href or link, after
                    // URL-decoding and path normalising. A missing attribute is skipped.
                    int size = this.pendingPoints.size();
                    String decode = MiscUtil.urlDecode(attributes.getValue("src"));
                    if (size <= 0 || decode == null) {
                        return false;
                    }
                    this.pendingPoints.get(size - 1).href = NEArchiveEntryFile.normalizePath(decode);
                    return false;
                } else if (intern == "link") {
                    int size2 = this.pendingPoints.size();
                    String decode2 = MiscUtil.urlDecode(attributes.getValue("href"));
                    if (size2 <= 0 || decode2 == null) {
                        return false;
                    }
                    this.pendingPoints.get(size2 - 1).link = NEArchiveEntryFile.normalizePath(decode2);
                    return false;
                } else if (intern == "md5") {
                    this.state = 6;
                    return false;
                } else if (intern == "allowpreview") {
                    this.state = 7;
                    return false;
                } else if (intern == "vip") {
                    this.state = 8;
                    return false;
                } else if (intern == "index") {
                    this.state = 9;
                    return false;
                } else if (intern != "authorword") {
                    return false;
                } else {
                    // A missing updated attribute makes Long.parseLong throw
                    // NumberFormatException. That is printed and the value is left unset.
                    try {
                        String updated = attributes.getValue("updated");
                        int size3 = this.pendingPoints.size();
                        this.pendingPoints.get(size3 - 1).authorWordUpdated = Long.parseLong(updated);
                        return false;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            case 3:
                // Only a text element inside navLabel is read. Other children of navLabel leave
                // the state unchanged.
                if ("text" == intern) {
                    this.state = 4;
                    return false;
                }
                break;
            default:
                return false;
        }
        return false;
    }

    @Override
    public boolean endElementHandler(String tag) {
        int i;
        String name = tag;
        int lastIndexOf = name.lastIndexOf(':');
        if (lastIndexOf != -1) {
            name = name.substring(lastIndexOf + 1);
        }
        String intern = name.toLowerCase().intern();
        switch (this.state) {
            case 1:
                if ("navmap" == intern) {
                    this.state = 0;
                    break;
                }
                break;
            case 2:
                if ("navpoint" == intern) {
                    // Pops the innermost point and stores it under its order. Returning to state 1
                    // when the stack empties lets the next sibling start a fresh stack.
                    NavPoint navPoint = this.pendingPoints.get(this.pendingPoints.size() - 1);
                    this.navPointsByOrder.put(navPoint.order, navPoint);
                    this.pendingPoints.remove(this.pendingPoints.size() - 1);
                    if (this.pendingPoints.isEmpty()) {
                        i = 1;
                    } else {
                        i = 2;
                    }
                    this.state = i;
                    break;
                } else if ("navlabel" == intern) {
                    // Handles a navLabel closed while the state is still 2, which happens when the
                    // label had no text child.
                    this.state = 2;
                    break;
                }
                break;
            case 3:
                if ("navlabel" == intern) {
                    this.state = 2;
                    break;
                }
                break;
            case 4:
                if ("text" == intern) {
                    this.state = 3;
                    break;
                }
                break;
            case 6:
                if ("md5" == intern) {
                    this.state = 2;
                    break;
                }
                break;
            case 7:
                if ("allowpreview" == intern) {
                    this.state = 2;
                    break;
                }
                break;
            case 8:
                if ("vip" == intern) {
                    this.state = 2;
                    break;
                }
                break;
            case 9:
                if ("index" == intern) {
                    this.state = 2;
                    break;
                }
                break;
            case 10:
                if ("hidechapter" == intern) {
                    this.state = 0;
                    break;
                }
                break;
        }
        return false;
    }

    @Override
    public void characterDataHandler(char[] ch, int start, int length, boolean cdata) {
        // State 10 is set only outside navMap, so hideChapter is read with no open navPoint.
        if (this.state == 10) {
            this.hideChapter = parseIntOrZero(new String(ch, start, length));
        } else if (this.pendingPoints != null && this.pendingPoints.size() > 0) {
            ArrayList<NavPoint> arrayList = this.pendingPoints;
            NavPoint navPoint = arrayList.get(arrayList.size() - 1);
            switch (this.state) {
                case 4:
                    // Text can arrive in several chunks, so chunks are added to the title rather
                    // than replacing it.
                    navPoint.title = new StringBuilder(String.valueOf(navPoint.title)).append(new String(ch, start, length)).toString();
                    return;
                case 6:
                    navPoint.md5 = new String(ch, start, length);
                    return;
                case 7:
                    // The numeric fields use parseIntOrZero, so their text must be digits with no
                    // surrounding whitespace, or the field is set to 0.
                    navPoint.allowPreview = parseIntOrZero(new String(ch, start, length));
                    return;
                case 8:
                    navPoint.vip = parseIntOrZero(new String(ch, start, length));
                    return;
                case 9:
                    navPoint.index = parseIntOrZero(new String(ch, start, length));
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public boolean processNamespaces() {
        return true;
    }
}
