package com.netease.bookparser.book.core.xml;

import android.util.Xml;

import com.netease.bookparser.book.natives.NEFile;
import com.netease.bookparser.util.ContextUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an XML document with the platform pull parser and hands its elements and text to an
 * NEXMLReaderAdapter. The parser runs relaxed, so HTML-style markup in books does not stop it.
 */
public final class NEXMLProcessor {
    private static final Pattern ENTITY = Pattern.compile("<!ENTITY\\s+(\\w+)\\s+\"&#(x?)([0-9a-fA-F]+);\"");
    private static final Map<List<String>, Map<String, char[]>> ENTITY_MAPS = new HashMap<>();

    private NEXMLProcessor() {
    }

    public static boolean read(NEXMLReaderAdapter reader, NEFile file, int bufferSize) {
        InputStream in = null;
        try {
            in = file.getInputStream();
            return read(reader, new BufferedInputStream(in, bufferSize));
        } catch (Exception e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static boolean read(NEXMLReaderAdapter reader, InputStream in) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            try {
                parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
            } catch (Exception ignored) {
                // a parser without a relaxed mode reads strict XML only
            }
            try {
                // entities can only be defined while the parser does not read the DOCTYPE itself
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
            } catch (Exception ignored) {
                // a parser that always reads the DOCTYPE takes its entities from there
            }
            parser.setInput(in, null);
            for (Map.Entry<String, char[]> entity : getEntityMap(reader.getExternalDtds()).entrySet()) {
                try {
                    parser.defineEntityReplacementText(entity.getKey(), new String(entity.getValue()));
                } catch (IllegalStateException ignored) {
                    // the parser keeps its own definition
                }
            }
            final boolean namespaces = reader.processNamespaces();
            final boolean keep = reader.keepAttributeValues();
            final LinkedList<Map<String, String>> scopes = new LinkedList<>();
            Map<String, String> prefixes = new HashMap<>();
            NEStringMap shared = new NEStringMap();
            boolean leading = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    NEStringMap attributes = keep ? new NEStringMap() : shared;
                    attributes.clear();
                    Map<String, String> declared = null;
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String name = parser.getAttributeName(i);
                        String value = parser.getAttributeValue(i);
                        if (name.startsWith("xmlns")) {
                            if (declared == null) {
                                declared = new HashMap<>(prefixes);
                            }
                            declared.put(name.length() > 5 ? name.substring(6) : "", value);
                        }
                        attributes.put(name, value);
                    }
                    scopes.push(prefixes);
                    if (declared != null) {
                        prefixes = declared;
                        reader.currentPrefixes = prefixes;
                        if (namespaces) {
                            reader.namespaceMapChangedHandler(prefixes);
                        }
                    }
                    leading = true;
                    if (reader.startElementHandler(parser.getName(), attributes)) {
                        return true;
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    leading = false;
                    if (reader.endElementHandler(parser.getName())) {
                        return true;
                    }
                    if (!scopes.isEmpty()) {
                        prefixes = scopes.pop();
                        reader.currentPrefixes = prefixes;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    char[] text = parser.getText().toCharArray();
                    reader.characterDataHandler(text, 0, text.length, leading);
                    leading = false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The entities declared as character references in the named DTD assets, with the five XML
     * ones and the no-break space that books use most. Unreadable assets are skipped.
     */
    public static synchronized Map<String, char[]> getEntityMap(List<String> dtds) {
        Map<String, char[]> map = ENTITY_MAPS.get(dtds);
        if (map == null) {
            map = new HashMap<>();
            map.put("amp", new char[]{'&'});
            map.put("lt", new char[]{'<'});
            map.put("gt", new char[]{'>'});
            map.put("quot", new char[]{'"'});
            map.put("apos", new char[]{'\''});
            map.put("nbsp", new char[]{'\u00a0'});
            for (String dtd : dtds) {
                readEntities(dtd, map);
            }
            ENTITY_MAPS.put(dtds, map);
        }
        return map;
    }

    private static void readEntities(String asset, Map<String, char[]> map) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                ContextUtil.getContext().getAssets().open(asset), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher m = ENTITY.matcher(line);
                while (m.find()) {
                    int code = Integer.parseInt(m.group(3), m.group(2).isEmpty() ? 10 : 16);
                    map.put(m.group(1), Character.toChars(code));
                }
            }
        } catch (Exception ignored) {
            // a missing asset adds no entities
        }
    }
}
