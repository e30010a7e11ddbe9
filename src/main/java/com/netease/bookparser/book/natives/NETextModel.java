package com.netease.bookparser.book.natives;

import com.netease.bookparser.book.text.model.NETextParagraph;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Range;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The paragraphs of a book's text. A Word 97 document is read with Apache POI; its pictures are
 * not taken, only its text.
 */
public class NETextModel {
    private final List<NETextParagraph> paragraphs = new ArrayList<>();
    private final String language;

    NETextModel(String language) {
        this.language = language;
    }

    public static NETextModel readDoc(InputStream in) throws IOException {
        HWPFDocument document = new HWPFDocument(in);
        Range range = document.getRange();
        boolean cjk = false;
        NETextModel model = new NETextModel("en");
        List<NETextParagraph> paragraphs = model.paragraphs;
        for (int i = 0; i < range.numParagraphs(); i++) {
            String text = Range.stripFields(range.getParagraph(i).text()).replaceAll("[\\r\\n\\x07\\x0b\\x0c]", "").trim();
            if (!text.isEmpty()) {
                paragraphs.add(new NETextParagraph(text.toCharArray()));
                cjk |= text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN);
            }
        }
        return cjk ? model.withLanguage("zh") : model;
    }

    private NETextModel withLanguage(String language) {
        NETextModel model = new NETextModel(language);
        model.paragraphs.addAll(paragraphs);
        return model;
    }

    public int getParagraphsNumber() {
        return paragraphs.size();
    }

    public NETextParagraph getParagraph(int index) {
        return paragraphs.get(index);
    }

    public String getLanguage() {
        return language;
    }
}
