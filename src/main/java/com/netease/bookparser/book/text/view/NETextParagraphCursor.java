/*
 * Converts one paragraph of a parsed text model into reader paragraphs added to a PrisTextChapter.
 * The constructor clamps the index and processes the paragraph at once, so creating the cursor is
 * the whole operation. For a kind-0 paragraph, Processor walks its entries. Text entries go
 * through splitWords and addTextSegment, which both write into one shared text buffer, and each
 * text entry then flushes that buffer into the chapter as a new or merged paragraph. Image entries
 * become separate kind-10 paragraphs, and type-8 entries add a space.
 */
package com.netease.bookparser.book.text.view;

import com.netease.bookparser.book.core.image.NEImageData;
import com.netease.bookparser.book.core.image.NEImageManager;
import com.netease.bookparser.book.linebreak.LineBreaker;
import com.netease.bookparser.book.natives.NEFileImage;
import com.netease.bookparser.book.natives.NEImage;
import com.netease.bookparser.book.natives.NETextModel;
import com.netease.bookparser.book.text.model.NETextParagraph;
import com.netease.bookparser.book.ui.android.image.InputStreamImageData;
import com.cydanex.commonreader.book.formats.html.CssStyle;
import com.cydanex.commonreader.book.model.PrisTextChapter;
import com.cydanex.commonreader.book.model.PrisTextParagraph;

public final class NETextParagraphCursor
{
    private final NETextModel textModel;
    private final PrisTextChapter chapter;
    private final int paragraphIndex;

    public NETextParagraphCursor(NETextModel model, PrisTextChapter chapter, int index)
    {
        textModel = model;
        this.chapter = chapter;
        // The index is capped at the last paragraph, so for a model with 5 paragraphs, index 7
        // reprocesses paragraph 4.
        paragraphIndex = Math.min(index, textModel.getParagraphsNumber() - 1);
        processParagraph();
    }

    void processParagraph()
    {
        final NETextParagraph paragraph = textModel.getParagraph(paragraphIndex);
        // Only kind 0 is converted; any other kind adds nothing to the chapter.
        switch (paragraph.getKind()) {
        case 0:
            new Processor(paragraph, new LineBreaker(textModel.getLanguage()), paragraphIndex).processEntries();
            break;
        default:
            break;
        }
    }

    /**
     * One instance is created per processParagraph call, so text and offset start empty for each
     * paragraph.
     */
    private final class Processor
    {
        /**
         * Pending text not yet given to the chapter: splitWords and type-8 entries add to it,
         * addTextSegment may flush it early, and each text entry in processEntries empties it.
         */
        private final StringBuffer text = new StringBuffer();
        /**
         * Running count of characters consumed by splitWords across this paragraph's text entries.
         */
        private int offset;
        /**
         * Reused break-flag buffer, replaced by a larger array only when an entry is longer than
         * it.
         */
        private byte[] lineBreaks = new byte[1024];
        private final NETextParagraph paragraph;
        private final LineBreaker lineBreaker;

        private Processor(NETextParagraph paragraph, LineBreaker lineBreaker, int paragraphIndex)
        {
            this.paragraph = paragraph;
            this.lineBreaker = lineBreaker;
            offset = 0;
        }

        void processEntries()
        {
            // Type codes seen since the last text entry, as a string: a type-3 entry then a text
            // entry gives "31". It is cleared only after a text entry, so image and type-8 entries
            // before a text entry become part of the tested sequence.
            StringBuffer level = new StringBuffer();
            final NETextParagraph.EntryIterator iterator = paragraph.iterator();
            while (iterator.hasNext()) {
                iterator.next();
                level.append(iterator.getType());
                switch (iterator.getType()) {
                case 1:
                    splitWords(
                            iterator.getTextData(),
                            iterator.getTextOffset(),
                            iterator.getTextLength()
                    );
                    // these entry type sequences continue the previous paragraph instead of starting a new one
                    if (level.toString().equals("61") || level.toString().equals("33331") ||
                        level.toString().equals("331") || level.toString().equals("31") || level.toString().equals("41")) {
                        PrisTextParagraph lastParagraph =
                                chapter.getParagraph(chapter.getParagraphCount() - 1);
                        // A null result means there is no paragraph to extend, so the text starts
                        // one; otherwise addWords gets the appended length and the text is merged
                        // with default CssStyle values.
                        if (lastParagraph == null) {
                            lastParagraph = new PrisTextParagraph(text.toString());
                            chapter.addParagraph(lastParagraph);
                        } else {
                            chapter.addWords(text.length());
                            lastParagraph.appendText(text.toString(), new CssStyle((byte) 0), new CssStyle((byte) 0));
                        }
                    } else {
                        PrisTextParagraph paragraph = new PrisTextParagraph(text.toString());
                        chapter.addParagraph(paragraph);
                    }
                    text.setLength(0);
                    level.setLength(0);
                    break;
                case 2:
                    // Images without data from the image manager are skipped. Pending text stays
                    // in the buffer, so it reaches the chapter with the next text entry, after the
                    // image paragraph.
                    NEImage image = iterator.getImageEntry().getImage();
                    if (image != null) {
                        NEImageData imageData = NEImageManager.getInstance().getImageData(image);
                        if (imageData != null) {
                            PrisTextParagraph paragraph = new PrisTextParagraph(null);
                            paragraph.setKind((byte) 10);
                            paragraph.setPrefix(encodeImageData(imageData));
                            chapter.addParagraph(paragraph);
                        }
                    }
                    break;
                case 8:
                    text.append(" ");
                    break;
                }
            }
        }

        // encodes the image's file offsets and lengths as "o1,o2,...|l1,l2,..."
        private String encodeImageData(final NEImageData data) {
            final StringBuffer result = new StringBuffer();
            // Data of any other class yields an empty string. Offsets {100, 500} and lengths {20,
            // 30} give "100,500|20,30", the form DocParser.readImageBytes parses.
            if (data != null && data instanceof InputStreamImageData) {
                NEFileImage nefileImage = (NEFileImage)((InputStreamImageData) data).getImage();
                int[] offsets = nefileImage.getOffsets();
                for (int i = 0, len = offsets.length; i < len; ++i) {
                    result.append(offsets[i]);
                    if (i != len - 1) {
                        result.append(",");
                    }
                }
                result.append("|");
                int[] lengths = nefileImage.getLengths();
                for (int i = 0, len = lengths.length; i < len; ++i) {
                    result.append(lengths[i]);
                    if (i != len - 1) {
                        result.append(",");
                    }
                }
            }
            return result.toString();
        }

        /**
         * Tracing "ab  cd": "ab" is added at the first space, the second space does nothing, 'c'
         * appends one space and starts a word, and the end adds "cd", giving "ab cd". Leading or
         * trailing space runs also become one space.
         */
        private void splitWords(char[] data, int offset, int len)
        {
            if (len == 0) {
                return;
            }
            if (lineBreaks.length < len) {
                lineBreaks = new byte[len];
            }
            final byte[] breaks = lineBreaks;
            lineBreaker.setLineBreaks(data, offset, len, breaks);
            int state = 0;
            char symbol = 0;
            int wordStart = 0;
            for (int i = 0; i < len; ++i) {
                final char ch = data[offset + i];
                final boolean isSpace = Character.isSpace(ch);
                if (isSpace) {
                    if (i > 0 && state == 0) {
                        addTextSegment(data, offset + wordStart, i - wordStart, this.offset + wordStart);
                    }
                    state = 1;
                } else {
                    switch (state) {
                    case 0:
                        // A break flag on the previous character ends the current piece only when
                        // that character is not '-' and the piece is not empty.
                        if (i > 0 && breaks[i - 1] != LineBreaker.NOBREAK && symbol != '-' && i != wordStart) {
                            addTextSegment(data, offset + wordStart, i - wordStart, wordStart + this.offset);
                            wordStart = i;
                        }
                        break;
                    case 1:
                        text.append(" ");
                        wordStart = i;
                        break;
                    }
                    state = 0;
                }
                symbol = ch;
            }
            switch (state) {
                case 0:
                    addTextSegment(data, offset + wordStart, len - wordStart, wordStart + this.offset);
                    break;
                case 1:
                    text.append(" ");
                    break;
            }
            this.offset += len;
        }

        private final void addTextSegment(final char[] data, int offset, int len, int offsetValue) {
           int start = offset;
           final int end = offset + len;
           for (int i = offset; i < end; ++i) {
               if ((data[i] >= '\u0802' && data[i] <= '\u0898') ||
                   (data[i] >  '\u02bc' && data[i] <  '\u0320')) {
                    if (data[i] != '\u02cb') {
                        if (data[i] == '\u02e1') {
                            data[i] = 'a';
                        } else if (data[i] == '\u02fc') {
                            data[i] = '<';
                        }
                    }
                    if (start != i) {
                        text.append(new String(data, start, i - start));
                        PrisTextParagraph paragraph = new PrisTextParagraph(text.toString());
                        chapter.addParagraph(paragraph);
                        text.setLength(0);
                    }
                    if (data[i] >= 0x20 && data[i] <= 0x7E) {
                        start = i;
                    } else {
                        start = i + 1;
                    }
                }
            }
            if (start < end) {
                // len - (start - offset) equals end - start, the characters after the last
                // separator.
                text.append(new String(data, start, len - (start - offset)));
            }
        }
    }
}
