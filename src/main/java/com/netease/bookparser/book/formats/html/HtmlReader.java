/*
 * Parses an HTML file into one chapter of paragraphs and can also set the book title.
 * NEHtmlProcessor drives the parse by calling back into startElement, endElement, onText and
 * resolveEntity. Start and end tags are mapped to byte ids and switch flags that decide where text
 * goes. While tag id 4 is open, text is joined into the book title. Between the start and end of
 * id 3, text piles up in textBuffer. Paragraph tags flush that buffer into a PrisTextParagraph
 * added to the shared chapter. The book's encoding, set before construction, is used both to
 * decode text runs and to build the decoder.
 */
package com.netease.bookparser.book.formats.html;

import com.netease.bookparser.book.core.html.NEHtmlAttributeMap;
import com.netease.bookparser.book.core.html.NEHtmlProcessor;
import com.netease.bookparser.book.core.html.NEHtmlReader;
import com.netease.bookparser.book.core.xml.NEXMLProcessor;
import com.netease.bookparser.book.formats.xhtml.PrisXHTMLReader;
import com.netease.bookparser.book.model.Book;
import com.netease.bookparser.book.natives.NEFile;
import com.cydanex.commonreader.book.formats.html.CssStyle;
import com.cydanex.commonreader.book.formats.html.HtmlTag;
import com.cydanex.commonreader.book.model.PrisTextChapter;
import com.cydanex.commonreader.book.model.PrisTextParagraph;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;

public class HtmlReader implements NEHtmlReader {
    private Book book;
    /**
     * Created once in the constructor, so each readChapter call adds to and returns this same
     * object.
     */
    PrisTextChapter chapter;
    /**
     * True only between the start and end of tag id 3. Outside that span, addText drops text that
     * is not title text.
     */
    private boolean collecting;
    private byte[] buffer;
    /**
     * Text gathered since the last flush. Its length also tells onText whether a paragraph is just
     * starting.
     */
    StringBuilder textBuffer;
    /**
     * Set once any body text is kept. Nothing here clears it.
     */
    boolean hasText;
    /**
     * Created on the first resolveEntity call. It also caches numeric and unknown entities, so
     * each name is parsed only once.
     */
    private HashMap<String, char[]> entityCache;
    /**
     * The paragraph that the next flush fills. It is null right after a flush, until a start tag
     * opens a new one.
     */
    PrisTextParagraph paragraph;
    private int depth;
    private boolean pendingBreak;
    private boolean ignoring;
    private String hrefName;
    private final char[] spaceChars;
    private NEFile file;
    protected final CharsetDecoder decoder;
    /**
     * While true, text goes to the book title and not to textBuffer.
     */
    private boolean inDirectTextMode;
    private byte lastTag;
    private final byte[] tagCodes;

    public HtmlReader(Book book, String path) throws UnsupportedEncodingException {
        tagCodes = new byte[37];
        this.tagCodes[6] = (byte) 31;
        this.tagCodes[7] = (byte) 32;
        this.tagCodes[8] = (byte) 33;
        this.tagCodes[9] = (byte) 34;
        this.tagCodes[10] = (byte) 35;
        this.tagCodes[11] = (byte) 36;
        this.tagCodes[13] = (byte) 28;
        this.tagCodes[27] = (byte) 19;
        this.tagCodes[28] = (byte) 20;
        this.tagCodes[26] = (byte) 22;
        this.tagCodes[29] = (byte) 9;
        this.tagCodes[31] = (byte) 17;
        this.tagCodes[32] = (byte) 29;
        this.tagCodes[33] = (byte) 12;
        this.tagCodes[30] = (byte) 21;
        this.tagCodes[16] = (byte) 18;
        this.tagCodes[14] = (byte) 27;
        inDirectTextMode = false;
        ignoring = false;
        spaceChars = new char[]{' '};
        hrefName = "href";
        pendingBreak = false;
        depth = 0;
        buffer = new byte[10];
        lastTag = (byte) 0;
        this.book = book;
        // Charset.forName in createDecoder throws the unchecked UnsupportedCharsetException for an
        // unknown encoding. It is rethrown as the checked exception this constructor declares.
        try {
            this.collecting = false;
            this.hasText = false;
            this.chapter = new PrisTextChapter();
            this.textBuffer = new StringBuilder();
            this.file = NEFile.createFileByPath(path);
            this.decoder = createDecoder();
        } catch (UnsupportedCharsetException e) {
            throw new UnsupportedEncodingException(e.getMessage());
        }
    }

    /**
     * Bad or unmappable input bytes are replaced rather than thrown, so decoding with this decoder
     * does not fail on broken text.
     */
    protected final CharsetDecoder createDecoder() throws UnsupportedEncodingException {
        return Charset.forName(this.book.getEncoding()).newDecoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
    }

    /**
     * Returns null when the processor reports failure. Text still in textBuffer after the last
     * element is not added, because only a paragraph tag flushes it.
     */
    public PrisTextChapter readChapter() throws IOException {
        if (!NEHtmlProcessor.read(this, openInputStream())) {
            return null;
        }
        return this.chapter;
    }

    public InputStream openInputStream() throws IOException {
        return this.file.getInputStream();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void onText(byte[] ch, int start, int length) {
        try {
            // Leading bytes 8 to 13 and 32 are trimmed where a paragraph or the title begins, and
            // trailing whitespace is kept. A run made only of these bytes is then dropped. Bytes are
            // signed, so multibyte UTF-8 bytes are negative and never match.
            int i = 0;
            // In title mode, trimming applies only while no title text exists yet. Otherwise it
            // applies while textBuffer is empty. For example, "  Hi" becomes "Hi" at a paragraph
            // start, but stays "  Hi" when the buffer already holds "A".
            boolean atStart = this.inDirectTextMode ? this.book.getTitle() == null : this.textBuffer.length() == 0;
            // Skip leading whitespace bytes
            while (atStart && i < length) {
                switch (ch[start + i]) {
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 32:
                        i++;
                        continue;
                    default:
                        break;
                }
                break;
            }
            start += i;
            length -= i;
            if (length > 0) {
                addText(new String(ch, start, length, this.book.getEncoding()));
            }
        } catch (Exception e) {
            // A failed decode, for example an encoding name String does not support, is printed
            // and the run is dropped.
            e.printStackTrace();
        }
    }

    /** Runs of the title are joined into the book title; other text is kept while collecting. */
    private void addText(String text) {
        if (this.inDirectTextMode) {
            this.book.setTitle(this.book.getTitle() == null ? text : this.book.getTitle() + text);
        } else if (this.collecting) {
            // Only runs that survived trimming reach this point, so whitespace-only runs at a
            // paragraph start never set the flag.
            this.hasText = true;
            this.textBuffer.append(text);
        }
    }

    @Override
    public void resolveEntity(String entity) {
        if (this.entityCache == null) {
            this.entityCache = new HashMap<>(NEXMLProcessor.getEntityMap(PrisXHTMLReader.emptyStringList()));
        }
        // An entity found in the shared entity map resolves with no parsing.
        char[] text = this.entityCache.get(entity);
        if (text == null) {
            // "#x41" is parsed as hex and "#65" as decimal. Only a lowercase 'x' selects hex. The
            // value is converted to the chars of its code point.
            if (entity.length() > 1 && entity.charAt(0) == '#') {
                // NumberFormatException is a subclass of IllegalArgumentException, so one catch
                // covers both a bad number and an out-of-range code point. For "#x", the empty
                // substring fails to parse and the entity ends up empty.
                try {
                    if (entity.charAt(1) == 'x') {
                        text = Character.toChars(Integer.parseInt(entity.substring(2), 16));
                    } else {
                        text = Character.toChars(Integer.parseInt(entity.substring(1)));
                    }
                } catch (IllegalArgumentException e) {
                }
            }
            // A lone "#" or an unknown name gets an empty array, so the next lookup hits the cache
            // and adds nothing.
            if (text == null) {
                text = new char[0];
            }
            this.entityCache.put(entity, text);
        }
        if (text.length > 0) {
            addText(new String(text));
        }
    }

    /**
     * Flushes buffered text, then makes sure a paragraph is open and gives it the new kind. Text
     * read before this tag therefore ends up in the earlier paragraph, and the new paragraph waits
     * for later text.
     */
    private void startParagraph(byte kind) {
        if (this.textBuffer.length() > 0) {
            if (this.paragraph == null) {
                this.paragraph = new PrisTextParagraph(null);
                this.paragraph.setKind(kind);
            }
            // Newlines and tabs are removed rather than turned into spaces. For example, "a\tb\nc"
            // is stored as "abc".
            this.paragraph.appendText(this.textBuffer.toString().replaceAll("(\n|\t)", ""), new CssStyle((byte) 0), new CssStyle((byte) 0));
            PrisTextChapter prisTextChapter = this.chapter;
            PrisTextParagraph prisTextParagraph = this.paragraph;
            prisTextChapter.addParagraph(prisTextParagraph);
            // Clearing the buffer makes onText treat the next run as the start of a paragraph
            // again, so its leading whitespace is trimmed.
            this.textBuffer.setLength(0);
            this.paragraph = null;
        }
        // This is reached even when the buffer was empty. An open paragraph is then kept, and only
        // its kind changes.
        if (this.paragraph == null) {
            this.paragraph = new PrisTextParagraph(null);
        }
        this.paragraph.setKind(kind);
    }

    /**
     * Same flush as startParagraph, but no paragraph is opened afterwards. With an empty buffer,
     * nothing is added and any open paragraph stays pending.
     */
    private void flushParagraph(byte kind) {
        if (this.textBuffer.length() > 0) {
            if (this.paragraph == null) {
                this.paragraph = new PrisTextParagraph(null);
                this.paragraph.setKind(kind);
            }
            this.paragraph.appendText(this.textBuffer.toString().replaceAll("(\n|\t)", ""), new CssStyle((byte) 0), new CssStyle((byte) 0));
            PrisTextChapter prisTextChapter = this.chapter;
            PrisTextParagraph prisTextParagraph = this.paragraph;
            prisTextChapter.addParagraph(prisTextParagraph);
            this.textBuffer.setLength(0);
            this.paragraph = null;
        }
    }

    @Override
    public final void endElement(String tagName) {
        endTag(HtmlTag.getTagId(tagName));
    }

    public void endTag(byte tagId) {
        switch (tagId) {
            case 3:
                // Text arriving after this point is ignored until id 3 starts again.
                this.collecting = false;
                return;
            case 4:
                // The title built so far stays on the book. startTag clears it again only when id
                // 4 opens once more.
                this.inDirectTextMode = false;
                return;
            case 5:
                flushParagraph((byte) 0);
                return;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 29:
                // Kind 33 matches the kind startTag gives to ids 6 through 11, so the flushed
                // paragraph keeps its heading kind even if it was created here.
                flushParagraph((byte) 33);
                return;
            case 18:
            case 22:
            case 25:
                // Text gathered inside these elements is thrown away. Their start already flushed
                // the earlier text, so only their own contents are lost.
                this.textBuffer.setLength(0);
                return;
            default:
                return;
        }
    }

    @Override
    public final void startElement(String tagName, int offset, NEHtmlAttributeMap attributes) {
        startTag(HtmlTag.getTagId(tagName), offset, attributes);
    }

    public void startTag(byte tagId, int offset, NEHtmlAttributeMap attributes) {
        switch (tagId) {
            case 3:
                this.collecting = true;
                return;
            case 4:
                this.inDirectTextMode = true;
                // Resetting the title to null makes onText trim leading whitespace from the first
                // run again.
                this.book.setTitle(null);
                return;
            case 5:
                startParagraph((byte) 0);
                return;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                startParagraph((byte) 33);
                return;
            case 18:
            case 22:
            case 25:
                // These ids only flush and open a plain paragraph. Their contents are then dropped
                // by endTag.
                startParagraph((byte) 0);
                return;
            default:
                return;
        }
    }
}
