/*
 * Pulls a book description out of an OPF-style XML file and stores it on the Book. A namespace
 * callback finds the prefix bound to a Dublin Core namespace and builds the prefixed description
 * tag name. The element handlers then gather trimmed text from inside that element. Inner element
 * boundaries become single spaces, and the text is only written to the Book after a successful
 * read.
 */
package com.netease.bookparser.book.formats.oeb;

import com.netease.bookparser.book.core.xml.NEStringMap;
import com.netease.bookparser.book.core.xml.NEXMLProcessor;
import com.netease.bookparser.book.core.xml.NEXMLReaderAdapter;
import com.netease.bookparser.book.model.Book;
import com.netease.bookparser.book.natives.NEFile;

import java.util.Map;

class OEBAnnotationReader extends NEXMLReaderAdapter {
    private final StringBuilder text = new StringBuilder();
    private int state;
    /**
     * Null until a Dublin Core namespace is declared. While it is null, equalsIgnoreCase never
     * matches, so no text is gathered.
     */
    private String descriptionTag;
    private Book book;

    public OEBAnnotationReader(Book book) {
        this.book = book;
    }

    public boolean readAnnotation(NEFile file) {
        // Resetting the state and the buffer lets the same reader be used for several files.
        this.state = 0;
        this.text.delete(0, this.text.length());
        if (NEXMLProcessor.read(this, file, 512)) {
            int length = this.text.length();
            if (length > 1) {
                // Drops a single trailing newline. A description of one character or less is never
                // stored, and the Book keeps its old value.
                if (this.text.charAt(length - 1) == 10) {
                    this.text.delete(length - 1, length);
                }
                this.book.setDescription(this.text.toString());
            }
            // A successful read returns true even when no description was found.
            return true;
        }
        return false;
    }

    @Override
    public boolean keepAttributeValues() {
        return true;
    }

    @Override
    public boolean processNamespaces() {
        return true;
    }

    @Override
    public void namespaceMapChangedHandler(Map<String, String> map) {
        // Cleared on every namespace change, so the tag name always reflects the current map.
        this.descriptionTag = null;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String namespaceUri = entry.getValue();
            // If more than one prefix maps to a Dublin Core URI, the last one in iteration order
            // wins.
            if (namespaceUri.startsWith("http://purl.org/dc/elements") || namespaceUri.startsWith("http://purl.org/metadata/dublin_core")) {
                this.descriptionTag = new StringBuilder(String.valueOf(entry.getKey())).append(":").append("description").toString();
            }
        }
    }

    @Override
    public boolean startElementHandler(String tag, NEStringMap attributes) {
        if (tag.equalsIgnoreCase(this.descriptionTag)) {
            this.state = 1;
        } else if (this.state == 1) {
            // A child element's start inside the description adds a space, so text on either side
            // of it does not run together.
            this.text.append(" ");
        }
        return false;
    }

    @Override
    public void characterDataHandler(char[] ch, int start, int length, boolean cdata) {
        if (this.state == 1) {
            // Each chunk is trimmed, so whitespace at chunk edges is lost. The spaces added at
            // element boundaries are what keep words apart.
            this.text.append(new String(ch, start, length).trim());
        }
    }

    @Override
    public boolean endElementHandler(String tag) {
        if (this.state == 1) {
            // Returns true when the description element closes. Any other end tag inside it adds a
            // separating space.
            if (tag.toLowerCase().equalsIgnoreCase(this.descriptionTag)) {
                return true;
            }
            this.text.append(" ");
        }
        return false;
    }
}
