/*
 * Pulls a book description out of an XML metadata file and stores it on the given Book.
 * setNamespaces finds the Dublin Core prefix and builds the qualified description tag. The start,
 * character and end callbacks then collect trimmed text inside that element, with spaces where
 * nested tags begin and end. parseDescription resets the buffer, runs the parse and writes the
 * result to the Book.
 */
package com.netease.pris.book.formats.oeb;

import com.netease.bookparser.book.model.Book;
import com.netease.bookparser.book.core.xml.NEStringMap;
import com.netease.bookparser.book.core.xml.NEXMLProcessor;
import com.netease.bookparser.book.core.xml.NEXMLReaderAdapter;
import com.netease.bookparser.book.natives.NEFile;

import java.util.Map;

class OEBAnnotationReader extends NEXMLReaderAdapter {
    /**
     * Set to 1 once the description start tag is seen; nothing here sets it back to 0.
     */
    private int inDescription;
    private String descriptionTag;
    private final StringBuilder descriptionText = new StringBuilder();
    private Book book;

    public OEBAnnotationReader(Book book) {
        this.book = book;
    }

    public boolean parseDescription(NEFile file) {
        boolean result = true;

        inDescription = 0;
        // Clears text from any earlier call so the same reader can be reused.
        descriptionText.delete(0, descriptionText.length());

        if (NEXMLProcessor.read(this, file, 512)) {
            int descriptionLength = descriptionText.length();

            // A description of zero or one character is not written to the book.
            if (descriptionLength > 1) {
                // Strip the last newline
                if (descriptionText.charAt(descriptionLength - 1) == '\n')
                    descriptionText.delete(descriptionLength - 1, descriptionLength);

                book.setDescription(descriptionText.toString());
            }
        } else {
            result = false;
        }

        return result;
    }

    // NEXMLReaderAdapter
    @Override
    public boolean processNamespaces() {
        return true;
    }

    @Override
    public void setNamespaces(Map<String, String> namespaces) {
        // Stays null when no Dublin Core namespace is declared; equalsIgnoreCase(null) is then
        // false, so no description is collected.
        descriptionTag = null;

        for (Map.Entry<String, String> ns : namespaces.entrySet()) {
            String namespaceValue = ns.getValue();
            if (namespaceValue.startsWith("http://purl.org/dc/elements")
                    || namespaceValue.startsWith("http://purl.org/metadata/dublin_core")) {
                // With prefix "dc" this gives "dc:description"; if several Dublin Core namespaces
                // match, the last one iterated wins.
                descriptionTag = ns.getKey() + ":description";
            }
        }
    }

    @Override
    public boolean startElement(String tag, NEStringMap attr) {
        if (tag.equalsIgnoreCase(descriptionTag))
            inDescription = 1;
        else if (inDescription == 1)
            descriptionText.append(" ");
        return false;
    }

    @Override
    public void characters(char[] ch, int start, int length, boolean filterWhitespace) {
        if (inDescription == 1)
            descriptionText.append(new String(ch, start, length).trim());
    }

    @Override
    public boolean endElement(String tag) {
        // Returns true only at the description's own closing tag; other closing tags inside it add
        // a separating space.
        boolean done = false;
        if (inDescription == 1) {
            if (tag.toLowerCase().equalsIgnoreCase(descriptionTag))
                done = true;
            else
                descriptionText.append(" ");
        }
        return done;
    }
}
