package com.cydanex.commonreader.book.model;

import com.cydanex.commonreader.book.formats.html.CssStyle;

/**
 * One character, comment marker, image or supplementary character within a paragraph.
 */
public class PrisWordUnit
{
    /**
     * 字符单元类型
     * <pre>
     *     1. {@link #NORMAL},       普通字符
     *     2. {@link #ENGLISH},      英文字母
     *     3. {@link #DIGIT},        数字
     *     4. {@link #COMMENT},      注解 Tag:c
     *     5. {@link #PUNCTUATION},  标点符号
     *     6. {@link #IMAGE},        插图 Tag: p
     *     7. {@link #LEFT_PUNCTUATION} 左侧标点符号
     *     8. {@link #EXTRA} 增补平面字符
     * </pre>
     *
     * @see #NORMAL
     * @see #ENGLISH
     * @see #DIGIT
     * @see #COMMENT
     * @see #PUNCTUATION
     * @see #LEFT_PUNCTUATION
     * @see #IMAGE
     * @see #EXTRA
     */
    public static enum Type {NORMAL, ENGLISH, DIGIT, COMMENT, PUNCTUATION, IMAGE, LEFT_PUNCTUATION, EXTRA}
    
    /** 单元宽度 */
    public float unitWidth;
    /** 单元类型 */
    public final Type type;
    /** 对应字符 */
    public char ch;
    public boolean english;
    public int codePoint; //码值
    public String imageSrc;
    public float unitSpacing;
    public float unitIndent;
    public int unitIndex; //在本段中的順序號
    public int refIndex; //链接序号
    public int commentIndex; //注释索引
    public boolean linked; //是否属于链接
    public boolean lineEnd;
    private CssStyle baseStyle;
    private CssStyle extraStyle;
    /**
     * Cached at construction. type is final, so the cached value stays valid.
     */
    private boolean textual;
    public float unitBaseline;
    public float unitHeight;

    /**
     * unit单元构造函数,设置码值和段落内索引。
     */
    public PrisWordUnit(Type type, int codePoint, int indexInParagraph)
    {
        this.type = type;
        this.codePoint = codePoint;
        this.unitIndex = indexInParagraph;
        this.commentIndex = -1;
        this.textual = computeTextual();
    }

    /**
     * unit单元构造函数
     * @param type 单元类型，共分为{@link #NORMAL}, {@link #ENGLISH}, {@link #DIGIT}, {@link #COMMENT},
     * {@link #PUNCTUATION}, {@link #IMAGE}, {@link #LEFT_PUNCTUATION}, {@link #EXTRA} 8类
     * @param linked 连接标识
     * @param ch 字符
     * @param unitIndex 文本在当前段落的索引位置
     * @param refIndex 链接序号
     * @param commentIndex 文本属于注释的索引
     * @param imageSrc 单元所在的图片地址
     * @param style 基础样式
     * @param extraStyle 额外样式
     */
    public PrisWordUnit(Type type, boolean linked, char ch, int unitIndex, int refIndex, int commentIndex, String imageSrc,
                        CssStyle style, CssStyle extraStyle)
    {
        this.type = type;
        this.linked = linked;
        this.ch = ch;
        this.unitIndex = unitIndex;
        this.refIndex = refIndex;
        this.commentIndex = commentIndex;
        this.imageSrc = imageSrc;
        if (style == null) {
            this.baseStyle = new CssStyle((byte) 0);
        } else {
            this.baseStyle = style;
        }
        if (extraStyle == null) {
            this.extraStyle = new CssStyle((byte) 0);
        } else {
            this.extraStyle = extraStyle;
        }
        this.textual = computeTextual();
    }

    public CssStyle getStyle(boolean subscript)
    {
        return subscript ? this.extraStyle : this.baseStyle;
    }

    public boolean isTextual()
    {
        return textual;
    }

    /**
     * 判断是否为字符串类型
     *
     * @return 普通、英文单词、数字和标点等基本类型均为字符串，如注解和图片等均不是字符串
     * @see #NORMAL、{@link #ENGLISH}、{@link #DIGIT}、{@link #PUNCTUATION}、
     * {@link #LEFT_PUNCTUATION} 5种基本类型
     */
    public boolean computeTextual()
    {
        return this.type == Type.NORMAL || this.type == Type.ENGLISH || this.type == Type.PUNCTUATION || this.type == Type.DIGIT || this.type == Type.LEFT_PUNCTUATION;
    }
    
    /**
     * 是否为增补平面字符
     */
    public static boolean isSurrogate(int codePoint)
    {
        int charCount = Character.charCount(codePoint);
        return charCount > 1;
    }

    /**
     * 是否为英文类型
     */
    public boolean isEnglish()
    {
        return this.type == Type.ENGLISH;
    }

    /**
     * 是否为数字类型
     */
    public boolean isDigit()
    {
        return this.type == Type.DIGIT;
    }

    /**
     * 获取字符类型
     *
     * @param ch 字符
     * @return 返回类型枚举值
     */
    public static Type typeOf(char ch)
    {
        if (isLatinLetter(ch)) {
            return Type.ENGLISH;
        }
        if (isPunctuation(ch)) {
            return Type.PUNCTUATION;
        }
        if (isLeftPunctuation(ch)) {
            return Type.LEFT_PUNCTUATION;
        } else if (Character.isDigit(ch)) {
            return Type.DIGIT;
        } else {
            return Type.NORMAL;
        }
    }

    /**
     * 是否为标点字符
     *
     * @param ch 标点符号
     * @return 是标点符号返回true，否则返回false
     */
    public static boolean isPunctuation(char ch)
    {
        // The straight double quote always counts as closing punctuation, even where it opens a
        // quote.
        boolean judge = ch == ',' || ch == '.' || ch == ';' || ch == ':' || ch == '\"' || ch == '?' || ch == '!'
                //右括号
                || ch == ')';
        return judge //中文标点符号
                || ch == '，' || ch == '。' || ch == '；' || ch == '：' || ch == '、' || ch == '？' || ch == '！'
                //右括号 ）
                || ch == '）' || ch == '》'
                //尖括号、省略号和引号
                || ch == '>' || ch == '…' || ch == '”' || ch == '’';
    }

    public static boolean isLeftPunctuation(char ch)
    {
        return ch == '“' || ch == '<' || ch == '《' || ch == '(' || ch == '（';
    }

    public static boolean isLatinLetter(char ch)
    {
        // ASCII letters only. Fullwidth or accented letters fall through to other types.
        return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
    }
}
