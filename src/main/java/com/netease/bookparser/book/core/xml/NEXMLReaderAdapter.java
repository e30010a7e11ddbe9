package com.netease.bookparser.book.core.xml;

import com.netease.bookparser.book.natives.NEFile;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Base of the XML readers: NEXMLProcessor calls the handlers below while it reads a document. A
 * handler that returns true stops the reading.
 */
public abstract class NEXMLReaderAdapter {

    /** Reads the whole file through the handlers; false when it can't be opened or parsed. */
    public boolean readDocument(NEFile file) {
        return NEXMLProcessor.read(this, file, 65536);
    }

    public boolean startElementHandler(String tag, NEStringMap attributes) {
        return false;
    }

    public boolean endElementHandler(String tag) {
        return false;
    }

    /**
     * Text of an element. leading is true for the first text after a start tag, where readers may
     * drop the indentation.
     */
    public void characterDataHandler(char[] ch, int start, int length, boolean leading) {
    }

    /** With true, tag names keep their prefix and namespaceMapChangedHandler gets the prefixes. */
    public boolean processNamespaces() {
        return false;
    }

    /** The prefix to namespace map in force, whenever an element declares a namespace. */
    public void namespaceMapChangedHandler(Map<String, String> namespaces) {
    }

    /** With true every element gets its own attribute map; otherwise one map is reused. */
    public boolean keepAttributeValues() {
        return false;
    }

    /** Names of DTD assets whose entities the document may use. */
    public List<String> getExternalDtds() {
        return Collections.emptyList();
    }

    /**
     * The value of an attribute in the given namespace, whatever prefix the document binds to it.
     */
    public String getAttributeValue(NEStringMap attributes, String namespace, String name) {
        String prefix = namespace == null ? null : currentPrefixes == null ? null : findPrefix(namespace);
        if (prefix != null) {
            String value = attributes.getValue(prefix + ":" + name);
            if (value != null) {
                return value;
            }
        }
        return attributes.getValue(name);
    }

    Map<String, String> currentPrefixes;

    private String findPrefix(String namespace) {
        for (Map.Entry<String, String> entry : currentPrefixes.entrySet()) {
            if (namespace.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }
}
