/*
 * Represents one character of a paragraph with its type, measured width, paragraph index, line
 * index, offset and break flag, and classifies characters by kind.
 */
package com.netease.pris.book.model;

public class WordUnit {
    public enum Type {
        NORMAL, ENGLISH, DIGIT, COMMENT, PUNCTUATION, LEFT_PUNCTUATION
    }

    public Type type;

    // 字的字符
    public char character;

    // 字的宽度
    public float width;

    // 字在段落中的索引
    public int index;

    public int lineIndex;

    public float offset;

    public boolean hasBreak;

    public WordUnit(Type type, char ch, int index, int lineIndex) {
        this.type = type;
        this.character = ch;
        this.index = index;
        this.lineIndex = lineIndex;
    }

    /**
     * True for every type except COMMENT, which typeOf never returns.
     */
    public boolean isRenderable() {
        return this.type == Type.NORMAL || this.type == Type.ENGLISH
                || this.type == Type.PUNCTUATION || this.type == Type.DIGIT
                || this.type == Type.LEFT_PUNCTUATION;
    }

    public boolean isEnglish() {
        return this.type == Type.ENGLISH;
    }

    public boolean isDigit() {
        return this.type == Type.DIGIT;
    }

    /**
     * Checks run in order: ASCII letters, closing punctuation, opening punctuation, then digits by
     * Character.isDigit, which accepts digits of any script. Everything else, including CJK
     * characters, is NORMAL.
     */
    public static Type typeOf(char ch) {
        if (isEnglishLetter(ch)) {
            return Type.ENGLISH;
        }
        if (isPunctuation(ch)) {
            return Type.PUNCTUATION;
        }
        if (isLeftPunctuation(ch)) {
            return Type.LEFT_PUNCTUATION;
        }
        return Character.isDigit(ch) ? Type.DIGIT : Type.NORMAL;
    }

    /**
     * Covers ASCII and full-width closing marks, plus the ellipsis and the closing curly quotes.
     */
    public static boolean isPunctuation(char c) {
        return (c == ',' || c == '.' || c == ';' || c == ':' || c == '\"'
                || c == '?' || c == '!' || c == ')' || c == '，' || c == '。'
                || c == '；' || c == '：' || c == '、' || c == '？' || c == '！'
                || c == '》' || c == '）' || c == '>' || c =='…'
                || c == 8221 || c == 8217  // 中文右引号 : ” ’
                );
    }

    /**
     * Covers the left curly double quote, '<', the opening book-title mark, and round brackets in
     * ASCII and full width.
     */
    public static boolean isLeftPunctuation(char c) {
        return c == 8220 || c == '<' || c == '《' || c == '(' || c == '（'; // 中文左引号 : “
    }

    /**
     * Only ASCII letters match; accented and other Latin letters fall through to the later checks.
     */
    public static boolean isEnglishLetter(char c) {
        return ('A' <= c && 'Z' >= c) || ('a' <= c && 'z' >= c);
    }

}
