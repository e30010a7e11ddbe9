/*
 * Holds the style of one HTML element, built from CSS declarations, and merges an element's style
 * with its parent's. parse cuts a declaration string at ';' and ':' and passes each key and value
 * to setProperty. setProperty, with the private parse helpers and HTMLUtil, turns known properties
 * into int codes, Android colors or (number, unit) length pairs. Each setter except setDashPattern
 * also ORs a bit into propertyMask, and the matching has-test reads that bit back; the
 * constructor's type presets write fields directly and set no bit. merge builds a new style that
 * takes each property from the child if its bit is set, otherwise from the parent, so the result
 * can be merged again further down a tree.
 */
package com.cydanex.commonreader.book.formats.html;

import android.graphics.Color;
import android.util.Pair;

import java.util.Vector;

/**
 * Cloneable is what lets the clone override call super.clone without throwing. Property values
 * live in plain fields, and whether each one counts as set is recorded only in propertyMask.
 */
public class CssStyle implements Cloneable {

    /**
     * Written only by setLineHeightValue, which sets the same mask bit textIndent uses, so
     * hasTextIndent becomes true after either setter.
     */
    private float lineHeightValue;
    /**
     * Length from line-height as the (number, unit) pair that HTMLUtil.parseLength returns;
     * setLineHeightPx sets the same mask bit.
     */
    private Pair<Float, String> lineHeight;
    private float lineHeightPx;

    /**
     * Text-decoration code as parseTextDecoration stores it: 1 none, 2 underline, 4 overline, 8
     * line-through, one code at a time.
     */
    private int textDecoration;
    private Pair<Float, String> textIndent;
    /**
     * Explicit size from font-size or from a font shorthand token. setFontSizeType resets it to
     * null, so after a keyword size this pair is empty.
     */
    private Pair<Float, String> fontSize;
    /**
     * Keyword size code that doubles per step: 1 for xx-small, 8 for medium, 64 for xx-large, as
     * parseFontSize maps them; the constructor presets it by type.
     */
    private int fontSizeType;
    /**
     * marginBottomValue and marginTopValue are written only by their own setters, which share bits
     * with marginBottom and marginTop.
     */
    private float marginBottomValue;
    private Pair<Float, String> marginBottom;
    private float marginTopValue;
    private Pair<Float, String> marginTop;
    private Pair<Float, String> marginLeft;
    private Pair<Float, String> marginRight;
    /**
     * paddingBottomValue and paddingTopValue are zeroed by resetVerticalPadding; their setters
     * share bits with marginRight and marginLeft.
     */
    private float paddingBottomValue;
    private float paddingTopValue;
    /**
     * marginRightValue and marginLeftValue form an exclusive pair fed by width: a px width goes to
     * marginLeftValue and a percentage to marginRightValue, and each setter zeroes the other.
     */
    private float marginRightValue;
    private float marginLeftValue;
    /**
     * marginBottomPx and marginTopPx are the same kind of pair for height: px goes to marginTopPx,
     * a percentage to marginBottomPx.
     */
    private float marginBottomPx;
    private float marginTopPx;
    /**
     * Last family of a font-family list, lowercased, with its quotes removed and the result
     * trimmed.
     */
    private String fontFamily;
    /**
     * Android color int; values that pass through toAndroidColor are always opaque.
     */
    private int color;
    /**
     * Alignment code: 1 center, 2 left, 4 right, 8 justify; the preset is 8.
     */
    private int textAlign;
    private int backgroundColor;
    /**
     * Float code: 1 left, 2 right, 4 none.
     */
    private int cssFloat;
    /**
     * Color set by border, border-bottom, border-bottom-color and border-color.
     */
    private int borderBottomColor;
    /**
     * Holds a border style code (1 none, 2 hidden, 4 dotted, 8 dashed, 16 solid, 32 double) set by
     * border and border-bottom; the preset is 16.
     */
    private int borderTopColor;
    private int borderLeftColor;
    /**
     * Border style code with the same values, set by border and border-left.
     */
    private int borderLeftStyle;

    private int borderRightColor;
    /**
     * Border style code with the same values, set by border and border-right.
     */
    private int borderRightStyle;

    /**
     * Color set by border, border-top, border-top-color and border-color.
     */
    private int borderTopColorValue;

    /**
     * px width set by border, border-top, border-top-width and border-width.
     */
    private float borderBottomWidth;
    /**
     * px width set by border, border-left, border-left-width and border-width.
     */
    private float borderLeftWidth;
    /**
     * px width set by border, border-right, border-right-width and border-width.
     */
    private float borderRightWidth;
    /**
     * Border style code set by border and border-top, with the same values as borderTopColor.
     */
    private int borderTopWidth;

    /**
     * Padding length pairs come from padding and padding-* declarations. Each *Px field is written
     * only by its own setter, which shares the pair's mask bit.
     */
    private Pair<Float, String> paddingBottom;
    private float paddingBottomPx;
    private Pair<Float, String> paddingLeft;
    private float paddingLeftPx;
    private Pair<Float, String> paddingRight;
    private float paddingRightPx;
    private Pair<Float, String> paddingTop;
    private float paddingTopPx;
    /**
     * px width set by border, border-bottom, border-bottom-width and border-width.
     */
    private float paddingRightValue;
    // bit flags recording which properties were set explicitly
    private int[] propertyMask = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * The constructor presets these flags for some types without setting a mask bit, so hasBold
     * and hasItalic stay false until a declaration sets them.
     */
    private boolean bold = false;
    private boolean italic = false;
    private boolean superscript = false;
    private boolean subscript = false;
    /**
     * Set only by markHidden and cleared inside setProperty; it has no mask bit.
     */
    private boolean hidden = false;

    /**
     * Link colors start blue. linkStyle is 1 by default and 2 after link-style: dashed.
     */
    private int linkHighlightColor;
    private int linkColor;
    private int linkStyle;
    /**
     * On/off lengths for a dashed link, null until link-style: dashed or setDashPattern supplies
     * them. It has no mask bit, and merge moves it together with linkStyle.
     */
    private float[] dashPattern;

    /**
     * Byte chosen by the caller. It picks the constructor presets, isEmpty tests it, and merge
     * gives the result the child's type.
     */
    private byte type = 0;

    /**
     * Presets are assigned to fields directly rather than through setters, so a new style has an
     * all-zero propertyMask and every has-test is false. This is how merge tells defaults apart
     * from declared values.
     */
    public CssStyle(byte type) {
        super();

        // Both link colors start blue, and the link style starts at 1, the non-dashed value.
        linkHighlightColor = Color.BLUE;
        linkColor = Color.BLUE;
        linkStyle = 1;

        color = Color.BLACK;
        // 8 is the code setProperty uses for justify.
        textAlign = 8;
        backgroundColor = Color.TRANSPARENT;

        // 4 is the float code for none.
        cssFloat = 4;
        borderBottomColor = Color.BLACK;
        // borderTopColor, borderLeftStyle, borderRightStyle and borderTopWidth start at 16, the
        // code parseBorder gives for solid.
        borderTopColor = 16;
        borderLeftColor = Color.BLACK;
        borderLeftStyle = 16;
        borderRightColor = Color.BLACK;
        borderRightStyle = 16;
        borderTopColorValue = Color.BLACK;
        borderTopWidth = 16;

        // 1 is the code for text-decoration none; every case of the switch below sets it again.
        textDecoration = 1;

        this.type = type;
        // Type 6 gets bold at size 32 (x-large); types 7 to 11 get bold at 16 (large); 13 gets
        // bold and 14 gets italic at 8 (medium); 27 gets subscript and 28 superscript at 2
        // (x-small). Any other type, including 0, falls to default: plain text at 8. The size code
        // is assigned directly, so fontSize stays null.
        switch (this.type) {
            case 6:
                bold = true;
                italic = false;
                textDecoration = 1;
                fontSizeType = 32;
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                bold = true;
                italic = false;
                textDecoration = 1;
                fontSizeType = 16;
                break;
            case 13:
                bold = true;
                italic = false;
                textDecoration = 1;
                fontSizeType = 8;
                break;
            case 14:
                bold = false;
                italic = true;
                textDecoration = 1;
                fontSizeType = 8;
                break;
            case 27:
                bold = false;
                italic = false;
                subscript = true;
                textDecoration = 1;
                fontSizeType = 2;
                break;
            case 28:
                bold = false;
                italic = false;
                superscript = true;
                textDecoration = 1;
                fontSizeType = 2;
                break;
            default:
                bold = false;
                italic = false;
                textDecoration = 1;
                fontSizeType = 8;
                break;
        }
    }

    public byte getType() {
        return type;
    }

    /**
     * Matches the key case-insensitively against known properties and calls the matching setter
     * for each value that parses, which also sets that property's mask bit. A null key or value is
     * a no-op. Unknown keys, and values that fail to parse, change nothing apart from the hidden
     * reset further down.
     */
    public void setProperty(String key, String value) {
        if (key == null || value == null) {
            return;
        }
        // Every occurrence of !important is deleted from the value, so the flag gives the
        // declaration no extra weight here.
        value = value.replace("!important", "");

        // Values other than the four keywords leave textAlign as it is.
        if (key.equalsIgnoreCase("text-align")) {
            if (value.equalsIgnoreCase("right")) {
                setTextAlign(4);
            } else if (value.equalsIgnoreCase("center")) {
                setTextAlign(1);
            } else if (value.equalsIgnoreCase("left")) {
                setTextAlign(2);
            } else if (value.equalsIgnoreCase("justify")) {
                setTextAlign(8);
            }
        } else if (key.equalsIgnoreCase("color")) {
            // The color in res[1] is used only when res[0] is 1.
            int[] res = HTMLUtil.parseColor(value, 16);
            if (res[0] == 1) {
                setColor(toAndroidColor(res[1]));
            }
        } else {
            // Scratch variable reused by every length branch below, whatever property it holds.
            Pair<Float, String> lineHeight;
            // This test stands alone, ahead of the else-if chain. A line-height key therefore also
            // runs through the chain, matches none of its keys and ends in the final branch that
            // clears hidden.
            if (key.equalsIgnoreCase("line-height") &&
                    (lineHeight = HTMLUtil.parseLength(value)) != null) {
                setLineHeight(lineHeight);
            }

            // The font shorthand is split on spaces. normal, italic and bold set the style flags,
            // and every other token is tried as a size, so family names inside the shorthand are
            // dropped.
            if (key.equalsIgnoreCase("font")) {
                parseFont(value);
            } else if (key.equalsIgnoreCase("font-size")) {
                parseFontSize(value);
            } else if (key.equalsIgnoreCase("font-family")) {
                parseFontFamily(value);
            } else if (key.equalsIgnoreCase("font-style")) {
                if (value.equalsIgnoreCase("italic")) {
                    setItalic(true);
                } else if (value.equalsIgnoreCase("normal")) {
                    setItalic(false);
                }
            } else if (key.equalsIgnoreCase("font-weight")) {
                // Numeric weights of 600 or more set bold, e.g. 700. Lower numbers leave bold as
                // it is rather than clearing it. A non-number such as bolder throws
                // NumberFormatException inside parseInt, which is swallowed.
                if (value.equalsIgnoreCase("bold")) {
                    setBold(true);
                } else if (value.equalsIgnoreCase("normal")) {
                    setBold(false);
                } else {
                    try {
                        int boldProp = Integer.parseInt(value);
                        if (boldProp >= 600) {
                            setBold(true);
                        }
                    } catch (Exception e) {
                        //ignore
                    }
                }
            } else if (key.equalsIgnoreCase("text-decoration")) {
                parseTextDecoration(value);
            } else if (key.equalsIgnoreCase("text-indent")) {
                if ((lineHeight = HTMLUtil.parseLength(value)) != null) {
                    setTextIndent(lineHeight);
                }
            } else if (key.equalsIgnoreCase("background")) {
                // Only tokens that parse as colors are used; see parseBackground.
                parseBackground(value);
            } else if (key.equalsIgnoreCase("background-color")) {
                int[] res = HTMLUtil.parseColor(value, 16);
                if (res[0] == 1) {
                    setBackgroundColor(toAndroidColor(res[1]));
                }
            } else if (key.equalsIgnoreCase("margin")) {
                parseMargin(value);
            } else if (key.equalsIgnoreCase("margin-bottom")) {
                if ((lineHeight = HTMLUtil.parseLength(value)) != null) {
                    setMarginBottom(lineHeight);
                }
            } else if (key.equalsIgnoreCase("margin-top")) {
                if ((lineHeight = HTMLUtil.parseLength(value)) != null) {
                    setMarginTop(lineHeight);
                }
            } else if (key.equalsIgnoreCase("margin-left")) {
                if ((lineHeight = HTMLUtil.parseLength(value)) != null) {
                    setMarginLeft(lineHeight);
                }
            } else if (key.equalsIgnoreCase("margin-right")) {
                if ((lineHeight = HTMLUtil.parseLength(value)) != null) {
                    setMarginRight(lineHeight);
                }
            } else if (key.equalsIgnoreCase("width")) {
                // A px width is stored with setMarginLeftValue. Otherwise HTMLUtil.parsePercent is
                // tried, and when its slot [0] is 1 the value in slot [1] goes to
                // setMarginRightValue. The two setters zero each other, so only the last width
                // declared survives.
                if (((lineHeight = HTMLUtil.parseLength(value)) != null) && (lineHeight.second.equals("px"))) {
                    setMarginLeftValue(lineHeight.first);
                } else {
                    float[] percentValue = HTMLUtil.parsePercent(value);
                    if (percentValue[0] == 1) {
                        setMarginRightValue(percentValue[1]);
                    }
                }
            } else if (key.equalsIgnoreCase("height")) {
                // Same scheme for height: px goes to setMarginTopPx and a percentage to
                // setMarginBottomPx, each zeroing the other. merge later tells them apart by
                // whether marginTopPx is above 0.
                if (((lineHeight = HTMLUtil.parseLength(value)) != null) && (lineHeight.second.equals("px"))) {
                    setMarginTopPx(lineHeight.first);
                } else {
                    float[] percentValue = HTMLUtil.parsePercent(value);
                    if (percentValue[0] == 1) {
                        setMarginBottomPx(percentValue[1]);
                    }
                }
            } else if (key.equalsIgnoreCase("float")) {
                // Any value other than left, right or none leaves cssFloat as it is.
                if (value.equalsIgnoreCase("left")) {
                    setCssFloat(1);
                } else if (value.equalsIgnoreCase("right")) {
                    setCssFloat(2);
                } else if (value.equalsIgnoreCase("none")) {
                    setCssFloat(4);
                }
            } else {
                // The five border shorthands are tested with plain if rather than else-if. After
                // their parse they keep going through the tests below, match nothing else and
                // reach the final branch that clears hidden.
                if (key.equalsIgnoreCase("border")) {
                    parseBorder(value);
                }
                if (key.equalsIgnoreCase("border-bottom")) {
                    parseBorderBottom(value);
                }
                if (key.equalsIgnoreCase("border-bottom-color")) {
                    int[] res = HTMLUtil.parseColor(value, 16);
                    if (res[0] == 1) {
                        setBorderBottomColor(toAndroidColor(res[1]));
                    }
                } else if (key.equalsIgnoreCase("border-bottom-width")) {
                    // A bottom border width in px is stored in paddingRightValue, the same field
                    // that border and border-width fill; widths in other units are ignored.
                    if (((lineHeight = HTMLUtil.parseLength(value)) != null) && (lineHeight.second.equals("px"))) {
                        setPaddingRightValue(lineHeight.first);
                    }
                } else if (key.equalsIgnoreCase("border-color")) {
                    // The whole value is parsed as a single color and applied to all four sides.
                    int[] res = HTMLUtil.parseColor(value, 16);
                    if (res[0] == 1) {
                        int color = toAndroidColor(res[1]);
                        setBorderBottomColor(color);
                        setBorderLeftColor(color);
                        setBorderRightColor(color);
                        setBorderTopColorValue(color);
                    }
                } else {
                    if (key.equalsIgnoreCase("border-left")) {
                        parseBorderLeft(value);
                    }
                    if (key.equalsIgnoreCase("border-left-color")) {
                        int[] res = HTMLUtil.parseColor(value, 16);
                        if (res[0] == 1) {
                            setBorderLeftColor(toAndroidColor(res[1]));
                        }
                    } else if (key.equalsIgnoreCase("border-left-width")) {
                        // Widths in units other than px are ignored, here and for the right side.
                        if (((lineHeight = HTMLUtil.parseLength(value)) != null) && (lineHeight.second.equals("px"))) {
                            setBorderLeftWidth(lineHeight.first);
                        }
                    } else {
                        if (key.equalsIgnoreCase("border-right")) {
                            parseBorderRight(value);
                        }
                        if (key.equalsIgnoreCase("border-right-color")) {
                            int[] res = HTMLUtil.parseColor(value, 16);
                            if (res[0] == 1) {
                                setBorderRightColor(toAndroidColor(res[1]));
                            }
                        } else if (key.equalsIgnoreCase("border-right-width")) {
                            if (((lineHeight = HTMLUtil.parseLength(value)) != null) && (lineHeight.second.equals("px"))) {
                                setBorderRightWidth(lineHeight.first);
                            }
                        } else {
                            if (key.equalsIgnoreCase("border-top")) {
                                parseBorderTop(value);
                            }
                            if (key.equalsIgnoreCase("border-top-color")) {
                                int[] res = HTMLUtil.parseColor(value, 16);
                                if (res[0] == 1) {
                                    setBorderTopColorValue(toAndroidColor(res[1]));
                                }
                            } else if (key.equalsIgnoreCase("border-top-width")) {
                                // A top border width in px goes to borderBottomWidth, the field
                                // where parseBorderTop also puts it.
                                if (((lineHeight = HTMLUtil.parseLength(value)) != null) && (lineHeight.second.equals("px"))) {
                                    setBorderBottomWidth(lineHeight.first);
                                }
                            } else if (key.equalsIgnoreCase("border-width")) {
                                // Takes a single px length and writes it to the same four width
                                // fields that parseBorder fills.
                                if (((lineHeight = HTMLUtil.parseLength(value)) != null) && (lineHeight.second.equals("px"))) {
                                    setPaddingRightValue(lineHeight.first);
                                    setBorderLeftWidth(lineHeight.first);
                                    setBorderRightWidth(lineHeight.first);
                                    setBorderBottomWidth(lineHeight.first);
                                }
                            } else if (key.equalsIgnoreCase("padding")) {
                                parsePadding(value);
                            } else if (key.equalsIgnoreCase("padding-bottom")) {
                                if ((lineHeight = HTMLUtil.parseLength(value)) != null) {
                                    setPaddingBottom(lineHeight);
                                }
                            } else if (key.equalsIgnoreCase("padding-left")) {
                                if ((lineHeight = HTMLUtil.parseLength(value)) != null) {
                                    setPaddingLeft(lineHeight);
                                }
                            } else if (key.equalsIgnoreCase("padding-right")) {
                                if ((lineHeight = HTMLUtil.parseLength(value)) != null) {
                                    setPaddingRight(lineHeight);
                                }
                            } else if (key.equalsIgnoreCase("padding-top")) {
                                if ((lineHeight = HTMLUtil.parseLength(value)) != null) {
                                    setPaddingTop(lineHeight);
                                }
                            } else if (key.equalsIgnoreCase("vertical-align")) {
                                // super or sup sets superscript and sub sets subscript; other
                                // values are ignored. Setting one flag does not clear the other,
                                // though both share the vertical-align bit.
                                if (value.equalsIgnoreCase("super") || value.equalsIgnoreCase("sup")) {
                                    setSuperscript(true);
                                } else if (value.equalsIgnoreCase("sub")) {
                                    setSubscript(true);
                                }
                            } else {
                                // Every key that reaches this branch clears hidden before its own
                                // test, including unknown keys, line-height and the border
                                // shorthands. Within one parse, the flag therefore ends up true
                                // only if display: none is the last such key.
                                hidden = false;
                                if (key.equalsIgnoreCase("display")) {
                                    if (value.equalsIgnoreCase("none")) {
                                        markHidden();
                                    }
                                } else if (key.equalsIgnoreCase("link-highlight")) {
                                    int[] res = HTMLUtil.parseColor(value, 16);
                                    if (res[0] == 1) {
                                        setLinkHighlightColor(toAndroidColor(res[1]));
                                    }
                                } else if (key.equalsIgnoreCase("link-color")) {
                                    int[] res = HTMLUtil.parseColor(value, 16);
                                    if (res[0] == 1) {
                                        setLinkColor(toAndroidColor(res[1]));
                                    }
                                } else if (key.equalsIgnoreCase("link-style")) {
                                    // Split on single spaces. Only a first token of dashed changes
                                    // anything: it sets style 2 and a dash pattern.
                                    String[] pathElements = value.split(" ");
                                    if (pathElements[0].equalsIgnoreCase("dashed")) {
                                        setLinkStyle(2);
                                        if (pathElements.length > 1) {
                                            Pair<Float, String> pathLengths;
                                            // Each token after dashed becomes one entry: the
                                            // number part of its parsed length, with the unit
                                            // dropped. A token that parseLength rejects leaves 0
                                            // in its slot. Example: dashed 4px 2px gives two
                                            // entries, read from 4px and 2px.
                                            dashPattern = new float[pathElements.length - 1];
                                            for (int i = 0, count = dashPattern.length; i < count; i++) {
                                                pathLengths = HTMLUtil.parseLength(pathElements[i + 1]);
                                                if (pathLengths != null) {
                                                    dashPattern[i] = pathLengths.first;
                                                }
                                            }
                                        } else {
                                            // With no lengths given, the on and off dashes are
                                            // both 2 dp, converted to pixels by HTMLUtil.dpToPx.
                                            float length = HTMLUtil.dpToPx(2.0F);
                                            dashPattern = new float[]{length, length};
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Applies the tokens in order, so later ones win; normal clears both bold and italic. A token
     * that parseFontSize cannot read is dropped without effect, and its return value is not
     * checked here.
     */
    private void parseFont(String token) {
        String[] allProperties = token.split(" ");
        for (int i = 0; i < allProperties.length; i++) {
            if (allProperties[i].equalsIgnoreCase("normal")) {
                setBold(false);
                setItalic(false);
            } else if (allProperties[i].equalsIgnoreCase("italic")) {
                setItalic(true);
            } else if (allProperties[i].equalsIgnoreCase("bold")) {
                setBold(true);
            } else {
                parseFontSize(allProperties[i]);
            }
        }
    }

    /**
     * The seven absolute keywords map through setFontSizeType, which nulls fontSize. Anything
     * else, including relative words such as smaller, is tried as a length and stored with
     * setFontSize. Returns whether the token was accepted; null gives false.
     */
    private boolean parseFontSize(String token) {
        boolean isFontSize = false;

        if (token != null) {
            if (token.equalsIgnoreCase("xx-small")) {
                setFontSizeType(1);
                isFontSize = true;
            } else if (token.equalsIgnoreCase("x-small")) {
                setFontSizeType(2);
                isFontSize = true;
            } else if (token.equalsIgnoreCase("small")) {
                setFontSizeType(4);
                isFontSize = true;
            } else if (token.equalsIgnoreCase("medium")) {
                setFontSizeType(8);
                isFontSize = true;
            } else if (token.equalsIgnoreCase("large")) {
                setFontSizeType(16);
                isFontSize = true;
            } else if (token.equalsIgnoreCase("x-large")) {
                setFontSizeType(32);
                isFontSize = true;
            } else if (token.equalsIgnoreCase("xx-large")) {
                setFontSizeType(64);
                isFontSize = true;
            } else {
                Pair<Float, String> length = HTMLUtil.parseLength(token);
                if (length != null) {
                    setFontSize(length);
                    isFontSize = true;
                }
            }
        }

        return isFontSize;
    }

    /**
     * Every comma-separated entry is stored in turn, so the last one is kept. Example: "Times
     * New", Serif ends as serif. Quotes become spaces, and trim removes them only at the ends.
     */
    private void parseFontFamily(String token) {
        String[] families = token.split(",");
        for (int i = 0; i < families.length; i++) {
            setFontFamily(families[i].replace('"', ' ').replace('\'', ' ').trim().toLowerCase());
        }
    }

    /**
     * Each space-separated token is tried as a color and every hit overwrites the previous one, so
     * the final color token wins; tokens that parseColor rejects are ignored.
     */
    private void parseBackground(String token) {
        String[] params = token.split(" ");
        for (int i = 0; i < params.length; i++) {
            int[] result = HTMLUtil.parseColor(params[i], 16);
            if (result[0] == 1) {
                setBackgroundColor(toAndroidColor(result[1]));
            }
        }
    }

    /**
     * Only a single keyword matches. A list such as underline line-through matches none of them
     * and leaves the decoration unchanged.
     */
    private void parseTextDecoration(String token) {
        if (token == null) {
            return;
        }
        if (token.equalsIgnoreCase("none")) {
            setTextDecoration(1);
        } else if (token.equalsIgnoreCase("underline")) {
            setTextDecoration(2);
        } else if (token.equalsIgnoreCase("overline")) {
            setTextDecoration(4);
        } else if (token.equalsIgnoreCase("line-through")) {
            setTextDecoration(8);
        }
    }

    /**
     * Applies the 1-to-4-value rule by token count: 1 value sets all sides; 2 set top/bottom, then
     * right/left; 3 set top, right/left, bottom; 4 set top, right, bottom, left. A token that
     * parseLength rejects skips only its own sides, and five or more tokens set nothing.
     */
    private void parseMargin(String token) {
        // split(" ") yields an empty token for each extra space, and those tokens count toward
        // count, so 1em  2em written with two spaces is handled as three values.
        String[] hspaces = token.split(" ");
        int count = hspaces.length;
        for (int i = 0; i < count; i++) {
            Pair<Float, String> margin = HTMLUtil.parseLength(hspaces[i]);
            if (margin != null) {
                switch (count) {
                    case 1:
                        setMarginTop(margin);
                        setMarginRight(margin);
                        setMarginBottom(margin);
                        setMarginLeft(margin);
                        break;
                    case 2:
                        if (i == 0) {
                            setMarginTop(margin);
                            setMarginBottom(margin);
                        } else if (i == 1) {
                            setMarginRight(margin);
                            setMarginLeft(margin);
                        }
                        break;
                    case 3:
                        if (i == 0) {
                            setMarginTop(margin);
                        } else if (i == 1) {
                            setMarginRight(margin);
                            setMarginLeft(margin);
                        } else if (i == 2) {
                            setMarginBottom(margin);
                        }
                        break;
                    case 4:
                        if (i == 0) {
                            setMarginTop(margin);
                        } else if (i == 1) {
                            setMarginRight(margin);
                        } else if (i == 2) {
                            setMarginBottom(margin);
                        } else if (i == 3) {
                            setMarginLeft(margin);
                        }
                        break;
                }
            }
        }
        // auto as the only value, or as the second of two or three values, calls
        // resetVerticalPadding. Example: 0 auto triggers it, while 0 0 0 auto does not, because
        // four values are not checked.
        if ((hspaces.length == 1 && hspaces[0].equalsIgnoreCase("auto")) ||
                ((hspaces.length == 2 || hspaces.length == 3) && hspaces[1].equalsIgnoreCase("auto"))) {
            resetVerticalPadding();
        }
    }

    /**
     * Each space-separated token is tried first as a px length, then as a color, then as a style
     * keyword. A length in another unit fails the px test and is then tried as a color and a
     * keyword instead.
     */
    private void parseBorder(String token) {
        String[] params = token.split(" ");
        for (int i = 0; i < params.length; i++) {
            Pair<Float, String> lineHeight;
            // A px width goes to paddingRightValue and to the bottom, left and right width fields;
            // borderTopWidth instead receives the style code below.
            if (((lineHeight = HTMLUtil.parseLength(params[i])) != null) && (lineHeight.second.equals("px"))) {
                setPaddingRightValue(lineHeight.first);
                setBorderBottomWidth(lineHeight.first);
                setBorderLeftWidth(lineHeight.first);
                setBorderRightWidth(lineHeight.first);
            } else {
                int[] res = HTMLUtil.parseColor(params[i], 16);
                if (res[0] == 1) {
                    int color = toAndroidColor(res[1]);
                    setBorderBottomColor(color);
                    setBorderTopColorValue(color);
                    setBorderRightColor(color);
                    setBorderLeftColor(color);
                } else if (params[i].equalsIgnoreCase("none")) {
                    setBorderTopColor(1);
                    setBorderTopWidth(1);
                    setBorderLeftStyle(1);
                    setBorderRightStyle(1);
                } else if (params[i].equalsIgnoreCase("hidden")) {
                    setBorderTopColor(2);
                    setBorderTopWidth(2);
                    setBorderLeftStyle(2);
                    setBorderRightStyle(2);
                } else if (params[i].equalsIgnoreCase("dotted")) {
                    setBorderTopColor(4);
                    setBorderTopWidth(4);
                    setBorderLeftStyle(4);
                    setBorderRightStyle(4);
                } else if (params[i].equalsIgnoreCase("dashed")) {
                    setBorderTopColor(8);
                    setBorderTopWidth(8);
                    setBorderLeftStyle(8);
                    setBorderRightStyle(8);
                } else if (params[i].equalsIgnoreCase("solid")) {
                    setBorderTopColor(16);
                    setBorderTopWidth(16);
                    setBorderLeftStyle(16);
                    setBorderRightStyle(16);
                } else if (params[i].equalsIgnoreCase("double")) {
                    setBorderTopColor(32);
                    setBorderTopWidth(32);
                    setBorderLeftStyle(32);
                    setBorderRightStyle(32);
                }
            }
        }
    }

    /**
     * Same token rules as parseBorder for one side: a px width goes to paddingRightValue, a color
     * to borderBottomColor and a style code to borderTopColor.
     */
    private void parseBorderBottom(String token) {
        String[] params = token.split(" ");
        for (int i = 0; i < params.length; i++) {
            Pair<Float, String> lineHeight;
            if (((lineHeight = HTMLUtil.parseLength(params[i])) != null) && (lineHeight.second.equals("px"))) {
                setPaddingRightValue(lineHeight.first);
            } else {
                int[] res = HTMLUtil.parseColor(params[i], 16);
                if (res[0] == 1) {
                    setBorderBottomColor(toAndroidColor(res[1]));
                } else if (params[i].equalsIgnoreCase("none")) {
                    setBorderTopColor(1);
                } else if (params[i].equalsIgnoreCase("hidden")) {
                    setBorderTopColor(2);
                } else if (params[i].equalsIgnoreCase("dotted")) {
                    setBorderTopColor(4);
                } else if (params[i].equalsIgnoreCase("dashed")) {
                    setBorderTopColor(8);
                } else if (params[i].equalsIgnoreCase("solid")) {
                    setBorderTopColor(16);
                } else if (params[i].equalsIgnoreCase("double")) {
                    setBorderTopColor(32);
                }
            }
        }
    }

    /**
     * A px width goes to borderLeftWidth, a color to borderLeftColor and a style code to
     * borderLeftStyle.
     */
    private void parseBorderLeft(String token) {
        String[] params = token.split(" ");
        for (int i = 0; i < params.length; i++) {
            Pair<Float, String> lineHeight;
            if (((lineHeight = HTMLUtil.parseLength(params[i])) != null) && (lineHeight.second.equals("px"))) {
                setBorderLeftWidth(lineHeight.first);
            } else {
                int[] res = HTMLUtil.parseColor(params[i], 16);
                if (res[0] == 1) {
                    setBorderLeftColor(toAndroidColor(res[1]));
                } else if (params[i].equalsIgnoreCase("none")) {
                    setBorderLeftStyle(1);
                } else if (params[i].equalsIgnoreCase("hidden")) {
                    setBorderLeftStyle(2);
                } else if (params[i].equalsIgnoreCase("dotted")) {
                    setBorderLeftStyle(4);
                } else if (params[i].equalsIgnoreCase("dashed")) {
                    setBorderLeftStyle(8);
                } else if (params[i].equalsIgnoreCase("solid")) {
                    setBorderLeftStyle(16);
                } else if (params[i].equalsIgnoreCase("double")) {
                    setBorderLeftStyle(32);
                }
            }
        }
    }

    /**
     * A px width goes to borderRightWidth, a color to borderRightColor and a style code to
     * borderRightStyle.
     */
    private void parseBorderRight(String token) {
        String[] params = token.split(" ");
        for (int i = 0; i < params.length; i++) {
            Pair<Float, String> lineHeight;
            if (((lineHeight = HTMLUtil.parseLength(params[i])) != null) && (lineHeight.second.equals("px"))) {
                setBorderRightWidth(lineHeight.first);
            } else {
                int[] res = HTMLUtil.parseColor(params[i], 16);
                if (res[0] == 1) {
                    setBorderRightColor(toAndroidColor(res[1]));
                } else if (params[i].equalsIgnoreCase("none")) {
                    setBorderRightStyle(1);
                } else if (params[i].equalsIgnoreCase("hidden")) {
                    setBorderRightStyle(2);
                } else if (params[i].equalsIgnoreCase("dotted")) {
                    setBorderRightStyle(4);
                } else if (params[i].equalsIgnoreCase("dashed")) {
                    setBorderRightStyle(8);
                } else if (params[i].equalsIgnoreCase("solid")) {
                    setBorderRightStyle(16);
                } else if (params[i].equalsIgnoreCase("double")) {
                    setBorderRightStyle(32);
                }
            }
        }
    }

    /**
     * A px width goes to borderBottomWidth, a color to borderTopColorValue and a style code to
     * borderTopWidth, the same fields that border-top-width and border-top-color fill.
     */
    private void parseBorderTop(String token) {
        String[] params = token.split(" ");
        for (int i = 0; i < params.length; i++) {
            Pair<Float, String> lineHeight;
            if (((lineHeight = HTMLUtil.parseLength(params[i])) != null) && (lineHeight.second.equals("px"))) {
                setBorderBottomWidth(lineHeight.first);
            } else {
                int[] res = HTMLUtil.parseColor(params[i], 16);
                if (res[0] == 1) {
                    setBorderTopColorValue(toAndroidColor(res[1]));
                } else if (params[i].equalsIgnoreCase("none")) {
                    setBorderTopWidth(1);
                } else if (params[i].equalsIgnoreCase("hidden")) {
                    setBorderTopWidth(2);
                } else if (params[i].equalsIgnoreCase("dotted")) {
                    setBorderTopWidth(4);
                } else if (params[i].equalsIgnoreCase("dashed")) {
                    setBorderTopWidth(8);
                } else if (params[i].equalsIgnoreCase("solid")) {
                    setBorderTopWidth(16);
                } else if (params[i].equalsIgnoreCase("double")) {
                    setBorderTopWidth(32);
                }
            }
        }
    }

    /**
     * Null or blank input returns at once. Otherwise the same 1-to-4-value rule as parseMargin
     * applies, token by token, so a rejected token skips only its own sides. Five or more tokens
     * set nothing, and auto is not treated specially here.
     */
    private void parsePadding(String token) { //top right bottom left
        if (token == null || token.trim().length() == 0) {
            return;
        }

        Pair<Float, String> margin;
        String[] tokens = token.split(" ");
        if (tokens.length == 1) {
            if ((margin = HTMLUtil.parseLength(tokens[0])) != null) {
                setPaddingTop(margin);
                setPaddingRight(margin);
                setPaddingBottom(margin);
                setPaddingLeft(margin);
            }
        } else {
            if (tokens.length == 2) {
                if ((margin = HTMLUtil.parseLength(tokens[0])) != null) {
                    setPaddingTop(margin);
                    setPaddingBottom(margin);
                }
                if ((margin = HTMLUtil.parseLength(tokens[1])) != null) {
                    setPaddingLeft(margin);
                    setPaddingRight(margin);
                }
            }
            if (tokens.length == 3) {
                if ((margin = HTMLUtil.parseLength(tokens[0])) != null) {
                    setPaddingTop(margin);
                }
                // With three values the middle one is horizontal and sets both left and right.
                if ((margin = HTMLUtil.parseLength(tokens[1])) != null) {
                    setPaddingLeft(margin);
                    setPaddingRight(margin);
                }
                if ((margin = HTMLUtil.parseLength(tokens[2])) != null) {
                    setPaddingBottom(margin);
                }
            }
            if (tokens.length == 4) {
                if ((margin = HTMLUtil.parseLength(tokens[0])) != null) {
                    setPaddingTop(margin);
                }
                if ((margin = HTMLUtil.parseLength(tokens[1])) != null) {
                    setPaddingRight(margin);
                }
                if ((margin = HTMLUtil.parseLength(tokens[2])) != null) {
                    setPaddingBottom(margin);
                }
                if ((margin = HTMLUtil.parseLength(tokens[3])) != null) {
                    setPaddingLeft(margin);
                }
            }
        }
    }

    /**
     * When one argument is null, the other is returned itself rather than a copy, and null comes
     * back when both are null. Otherwise a fresh style is built, and each property takes the
     * child's value if its bit is set, else the parent's if set, else the new style's preset.
     * Copies go through setters, so the result's bits record what either input set, and the result
     * can serve as the parent in a further merge.
     */
    public static CssStyle merge(CssStyle currentStyle, CssStyle parentStyle) {
        if (currentStyle == null) {
            return parentStyle;
        } else if (parentStyle == null) {
            return currentStyle;
        }

        // Starting from the child's type means the child's presets, e.g. bold for type 6, apply
        // without carrying a bit, while the parent's presets are never inherited.
        CssStyle style = new CssStyle(currentStyle.getType());
        if (currentStyle.hasColor()) {
            style.setColor(currentStyle.getColor());
        } else if (parentStyle.hasColor()) {
            style.setColor(parentStyle.getColor());
        }

        if (currentStyle.hasLineHeight()) {
            style.setLineHeight(currentStyle.getLineHeight());
        } else if (parentStyle.hasLineHeight()) {
            style.setLineHeight(parentStyle.getLineHeight());
        }

        if (currentStyle.hasTextAlign()) {
            style.setTextAlign(currentStyle.getTextAlign());
        } else if (parentStyle.hasTextAlign()) {
            style.setTextAlign(parentStyle.getTextAlign());
        }

        if (currentStyle.hasTextDecoration()) {
            style.setTextDecoration(currentStyle.getTextDecoration());
        } else if (parentStyle.hasTextDecoration()) {
            style.setTextDecoration(parentStyle.getTextDecoration());
        }

        if (currentStyle.hasTextIndent()) {
            style.setTextIndent(currentStyle.getTextIndent());
        } else if (parentStyle.hasTextIndent()) {
            style.setTextIndent(parentStyle.getTextIndent());
        }

        if (currentStyle.hasFontFamily()) {
            style.setFontFamily(currentStyle.getFontFamily());
        } else if (parentStyle.hasFontFamily()) {
            style.setFontFamily(parentStyle.getFontFamily());
        }

        // Only the fontSize pair is copied. When a keyword set the size, getFontSize is null, so
        // the result holds a null pair with the size bit set and keeps the fontSizeType of the
        // child's type preset.
        if (currentStyle.hasFontSize()) {
            style.setFontSize(currentStyle.getFontSize());
        } else if (parentStyle.hasFontSize()) {
            style.setFontSize(parentStyle.getFontSize());
        }

        if (currentStyle.hasItalic()) {
            style.setItalic(currentStyle.isItalic());
        } else if (parentStyle.hasItalic()) {
            style.setItalic(parentStyle.isItalic());
        }

        if (currentStyle.hasBold()) {
            style.setBold(currentStyle.isBold());
        } else if (parentStyle.hasBold()) {
            style.setBold(parentStyle.isBold());
        }


        if (currentStyle.hasBackgroundColor()) {
            style.setBackgroundColor(currentStyle.getBackgroundColor());
        } else if (parentStyle.hasBackgroundColor()) {
            style.setBackgroundColor(parentStyle.getBackgroundColor());
        }


        if (currentStyle.hasMarginBottom()) {
            style.setMarginBottom(currentStyle.getMarginBottom());
        } else if (parentStyle.hasMarginBottom()) {
            style.setMarginBottom(parentStyle.getMarginBottom());
        }

        if (currentStyle.hasMarginTop()) {
            style.setMarginTop(currentStyle.getMarginTop());
        } else if (parentStyle.hasMarginTop()) {
            style.setMarginTop(parentStyle.getMarginTop());
        }

        if (currentStyle.hasMarginLeft()) {
            style.setMarginLeft(currentStyle.getMarginLeft());
        } else if (parentStyle.hasMarginLeft()) {
            style.setMarginLeft(parentStyle.getMarginLeft());
        }

        if (currentStyle.hasMarginRight()) {
            style.setMarginRight(currentStyle.getMarginRight());
        } else if (parentStyle.hasMarginRight()) {
            style.setMarginRight(parentStyle.getMarginRight());
        }

        // Only the reset itself carries over: whichever side asked for it, the result gets zeroed
        // vertical padding values and the reset bit.
        if (currentStyle.hasResetVerticalPadding()) {
            style.resetVerticalPadding();
        } else if (parentStyle.hasResetVerticalPadding()) {
            style.resetVerticalPadding();
        }

        // A marginTopPx above 0 means a px height was set; otherwise the percentage in
        // marginBottomPx is copied. Example: height: 40px gives marginTopPx 40, which is copied as
        // is, while a percentage height leaves marginTopPx at 0, so marginBottomPx is taken
        // instead.
        if (currentStyle.hasMarginTopPx()) {
            float marginH = currentStyle.getMarginTopPx();
            if (marginH > 0) {
                style.setMarginTopPx(marginH);
            } else {
                style.setMarginBottomPx(currentStyle.getMarginBottomPx());
            }
        } else if (parentStyle.hasMarginTopPx()) {
            float marginH = parentStyle.getMarginTopPx();
            if (marginH > 0) {
                style.setMarginTopPx(marginH);
            } else {
                style.setMarginBottomPx(parentStyle.getMarginBottomPx());
            }
        }
        // Same rule for width: a positive marginLeftValue (px) wins; otherwise the percentage in
        // marginRightValue is copied.
        if (currentStyle.hasMarginLeftValue()) {
            float marginW = currentStyle.getMarginLeftValue();
            if (marginW > 0) {
                style.setMarginLeftValue(marginW);
            } else {
                style.setMarginRightValue(currentStyle.getMarginRightValue());
            }
        } else if (parentStyle.hasMarginLeftValue()) {
            float marginW = parentStyle.getMarginLeftValue();
            if (marginW > 0) {
                style.setMarginLeftValue(marginW);
            } else {
                style.setMarginRightValue(parentStyle.getMarginRightValue());
            }
        }
        if (currentStyle.hasCssFloat()) {
            style.setCssFloat(currentStyle.getCssFloat());
        } else if (parentStyle.hasCssFloat()) {
            style.setCssFloat(parentStyle.getCssFloat());
        }
        if (currentStyle.hasBorderBottomColor()) {
            style.setBorderBottomColor(currentStyle.getBorderBottomColor());
        } else if (parentStyle.hasBorderBottomColor()) {
            style.setBorderBottomColor(parentStyle.getBorderBottomColor());
        }

        if (currentStyle.hasPaddingRightValue()) {
            style.setPaddingRightValue(currentStyle.getPaddingRightValue());
        } else if (parentStyle.hasPaddingRightValue()) {
            style.setPaddingRightValue(parentStyle.getPaddingRightValue());
        }
        if (currentStyle.hasBorderTopColor()) {
            style.setBorderTopColor(currentStyle.getBorderTopColor());
        } else if (parentStyle.hasBorderTopColor()) {
            style.setBorderTopColor(parentStyle.getBorderTopColor());
        }
        if (currentStyle.hasBorderLeftColor()) {
            style.setBorderLeftColor(currentStyle.getBorderLeftColor());
        } else if (parentStyle.hasBorderLeftColor()) {
            style.setBorderLeftColor(parentStyle.getBorderLeftColor());
        }
        if (currentStyle.hasBorderLeftWidth()) {
            style.setBorderLeftWidth(currentStyle.getBorderLeftWidth());
        } else if (parentStyle.hasBorderLeftWidth()) {
            style.setBorderLeftWidth(parentStyle.getBorderLeftWidth());
        }
        if (currentStyle.hasBorderLeftStyle()) {
            style.setBorderLeftStyle(currentStyle.getBorderLeftStyle());
        } else if (parentStyle.hasBorderLeftStyle()) {
            style.setBorderLeftStyle(parentStyle.getBorderLeftStyle());
        }
        if (currentStyle.hasBorderRightColor()) {
            style.setBorderRightColor(currentStyle.getBorderRightColor());
        } else if (parentStyle.hasBorderRightColor()) {
            style.setBorderRightColor(parentStyle.getBorderRightColor());
        }
        if (currentStyle.hasBorderRightWidth()) {
            style.setBorderRightWidth(currentStyle.getBorderRightWidth());
        } else if (parentStyle.hasBorderRightWidth()) {
            style.setBorderRightWidth(parentStyle.getBorderRightWidth());
        }
        if (currentStyle.hasBorderRightStyle()) {
            style.setBorderRightStyle(currentStyle.getBorderRightStyle());
        } else if (parentStyle.hasBorderRightStyle()) {
            style.setBorderRightStyle(parentStyle.getBorderRightStyle());
        }
        if (currentStyle.hasBorderTopColorValue()) {
            style.setBorderTopColorValue(currentStyle.getBorderTopColorValue());
        } else if (parentStyle.hasBorderTopColorValue()) {
            style.setBorderTopColorValue(parentStyle.getBorderTopColorValue());
        }
        if (currentStyle.hasBorderBottomWidth()) {
            style.setBorderBottomWidth(currentStyle.getBorderBottomWidth());
        } else if (parentStyle.hasBorderBottomWidth()) {
            style.setBorderBottomWidth(parentStyle.getBorderBottomWidth());
        }
        if (currentStyle.hasBorderTopWidth()) {
            style.setBorderTopWidth(currentStyle.getBorderTopWidth());
        } else if (parentStyle.hasBorderTopWidth()) {
            style.setBorderTopWidth(parentStyle.getBorderTopWidth());
        }
        if (currentStyle.hasPaddingBottom()) {
            style.setPaddingBottom(currentStyle.getPaddingBottom());
        } else if (parentStyle.hasPaddingBottom()) {
            style.setPaddingBottom(parentStyle.getPaddingBottom());
        }
        if (currentStyle.hasPaddingLeft()) {
            style.setPaddingLeft(currentStyle.getPaddingLeft());
        } else if (parentStyle.hasPaddingLeft()) {
            style.setPaddingLeft(parentStyle.getPaddingLeft());
        }
        if (currentStyle.hasPaddingRight()) {
            style.setPaddingRight(currentStyle.getPaddingRight());
        } else if (parentStyle.hasPaddingRight()) {
            style.setPaddingRight(parentStyle.getPaddingRight());
        }
        if (currentStyle.hasPaddingTop()) {
            style.setPaddingTop(currentStyle.getPaddingTop());
        } else if (parentStyle.hasPaddingTop()) {
            style.setPaddingTop(parentStyle.getPaddingTop());
        }
        // Subscript and superscript share one bit, so both flags travel together from the side
        // that set either of them.
        if (currentStyle.hasVerticalAlign()) {
            style.setSubscript(currentStyle.isSubscript());
            style.setSuperscript(currentStyle.isSuperscript());
        } else if (parentStyle.hasVerticalAlign()) {
            style.setSubscript(parentStyle.isSubscript());
            style.setSuperscript(parentStyle.isSuperscript());
        }
        // hidden has no bit and is taken if either side is hidden, so a hidden parent always
        // yields a hidden result.
        if (currentStyle.isHidden()) {
            style.markHidden();
        } else if (parentStyle.isHidden()) {
            style.markHidden();
        }

        if (currentStyle.hasLinkHighlightColor()) {
            style.setLinkHighlightColor(currentStyle.getLinkHighlightColor());
        } else if (parentStyle.hasLinkHighlightColor()) {
            style.setLinkHighlightColor(parentStyle.getLinkHighlightColor());
        }

        if (currentStyle.hasLinkColor()) {
            style.setLinkColor(currentStyle.getLinkColor());
        } else if (parentStyle.hasLinkColor()) {
            style.setLinkColor(parentStyle.getLinkColor());
        }

        // dashPattern has no bit of its own and moves with linkStyle; the array reference is
        // shared with the source style, not copied.
        if (currentStyle.hasLinkStyle()) {
            style.setLinkStyle(currentStyle.getLinkStyle());
            style.setDashPattern(currentStyle.getDashPattern());
        } else if (parentStyle.hasLinkStyle()) {
            style.setLinkStyle(parentStyle.getLinkStyle());
            style.setDashPattern(parentStyle.getDashPattern());
        }

        return style;
    }

    /**
     * text must not be null, and an empty string yields null rather than an empty style.
     */
    public static CssStyle parse(String text, byte type) {
        return parse(text, 0, text.length(), type);
    }

    /**
     * Cuts text[start, end) at each ';', splits each piece at its first ':' and passes the trimmed
     * key and value to setProperty. A final piece with no ';' after it is handled after the loop.
     * Returns null when start >= end.
     */
    public static CssStyle parse(String text, int start, int end, byte type) {
        if (start >= end) {
            return null;
        }
        // Offsets below are relative to this substring, not to text.
        String token = text.substring(start, end);
        CssStyle style = new CssStyle(type);

        String property;
        int delimiterIndex;
        int colonIndex;
        int lastoffset = 0;
        while ((delimiterIndex = token.indexOf(';', lastoffset)) != -1) {
            property = token.substring(lastoffset, delimiterIndex);
            // Splitting at the first colon keeps any later colons inside the value.
            if ((colonIndex = property.indexOf(':')) != -1) {
                style.setProperty(property.substring(0, colonIndex).trim(),
                        property.substring(colonIndex + 1).trim());
                lastoffset = delimiterIndex + 1;
            } else {
                // A piece without a colon is not skipped whole. lastoffset moves one character and
                // the same ';' is found again, so the piece shrinks by one character per pass
                // until lastoffset passes the ';'. Example: for x;a:b the loop reads x, then an
                // empty piece, and a:b is read after the loop.
                lastoffset++;
            }
        }
        // lastoffset indexes token while end indexes text, and end is never less than the token's
        // length. When the test passes with nothing left, the piece is empty, has no colon and
        // sets nothing.
        if (lastoffset < end) {
            property = token.substring(lastoffset);
            if ((delimiterIndex = property.indexOf(':')) != -1) {
                style.setProperty(property.substring(0, delimiterIndex).trim(),
                        property.substring(delimiterIndex + 1).trim());
            }
        }

        return style;
    }

    /**
     * Splits text[start, end) at commas, trims each piece and drops empty ones; returns null when
     * start >= end. Example: a, ,b gives [a, b].
     */
    public static Vector<String> splitCommas(String text, int start, int end) {
        if (start >= end) {
            return null;
        }
        String token = text.substring(start, end);

        String param;
        int delimiterIndex;
        int lastoffset = 0;
        Vector<String> params = new Vector<String>();
        while ((delimiterIndex = token.indexOf(',', lastoffset)) != -1) {
            param = token.substring(lastoffset, delimiterIndex).trim();
            if (param.length() > 0) {
                params.addElement(param);
            }
            lastoffset = delimiterIndex + 1;
        }
        // The same offset rule as in parse applies here, and an empty remainder is dropped by the
        // length check.
        if (lastoffset < end) {
            param = token.substring(lastoffset).trim();
            if (param.length() > 0) {
                params.addElement(param);
            }
        }

        return params;
    }

    /**
     * Debug summary of the main text properties; an unset fontSize prints as nothing.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("isBold:")
                .append(isBold())
                .append(" isItalic:")
                .append(isItalic())
                .append(" textDecoration:")
                .append(getTextDecoration())
                .append(" color:")
                .append(getColor())
                .append(" backgroundColor:")
                .append(getBackgroundColor())
                .append(" fontSize:")
                .append(getFontSize() != null ? getFontSize().toString() : "");
        return stringBuilder.toString();
    }

    /**
     * Keeps only the low 24 bits as red, green and blue and drops any alpha, so Color.rgb returns
     * an opaque color. Example: 0x336699 gives red 0x33, green 0x66, blue 0x99 and alpha 0xFF.
     */
    private int toAndroidColor(int value) {
        return Color.rgb((value & 0xff0000) >> 16, (value & 0xff00) >> 8, (value & 0xff));
    }

    /**
     * Each setter stores its value and ORs in its property's bit. Bits are never cleared, so once
     * set, a property stays set even if it is later given its default value.
     */
    public void setBold(boolean bold) {
        this.bold = bold;
        propertyMask[1] |= 0x00000080;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
        propertyMask[1] |= 0x00000020;
    }

    public void setLineHeight(Pair<Float, String> lineHeight) {
        this.lineHeight = lineHeight;
        propertyMask[0] |= 0x00000008;
    }

    /**
     * Shares the line-height bit with setLineHeight, so hasLineHeight cannot tell which of the two
     * was called.
     */
    public void setLineHeightPx(float lineHeight) {
        this.lineHeightPx = lineHeight;
        propertyMask[0] |= 0x00000008;
    }

    public void setTextDecoration(int textDecoration) {
        this.textDecoration = textDecoration;
        propertyMask[0] |= 0x00000020;
    }

    public void setTextIndent(Pair<Float, String> textIndent) {
        this.textIndent = textIndent;
        propertyMask[0] |= 0x00000040;
    }

    /**
     * Uses the text-indent bit, so calling it makes hasTextIndent true.
     */
    public void setLineHeightValue(float value) {
        lineHeightValue = value;
        propertyMask[0] |= 0x00000040;
    }

    public void setColor(int color) {
        this.color = color;
        propertyMask[0] |= 0x00000001;
    }

    public void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
        propertyMask[0] |= 0x00000010;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        propertyMask[2] |= 0x00000004;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
        propertyMask[1] |= 0x00000002;
    }

    public void setFontSize(Pair<Float, String> fontSize) {
        this.fontSize = fontSize;
        propertyMask[1] |= 0x00000004;
    }

    /**
     * Clears fontSize so the keyword becomes the current size; it shares the font-size bit with
     * setFontSize.
     */
    public void setFontSizeType(int fontSizeType) {
        this.fontSizeType = fontSizeType;
        fontSize = null;
        propertyMask[1] |= 0x00000004;
    }

    public void setMarginBottom(Pair<Float, String> marginBottom) {
        this.marginBottom = marginBottom;
        propertyMask[3] |= 0x00000002;
    }

    /**
     * Shares the marginBottom bit; setMarginTopValue likewise shares the marginTop bit.
     */
    public void setMarginBottomValue(float value) {
        marginBottomValue = value;
        propertyMask[3] |= 0x00000002;
    }

    public void setMarginTop(Pair<Float, String> marginTop) {
        this.marginTop = marginTop;
        propertyMask[3] |= 0x00000010;
    }

    public void setMarginTopValue(float value) {
        marginTopValue = value;
        propertyMask[3] |= 0x00000010;
    }

    public void setMarginLeft(Pair<Float, String> marginLeft) {
        this.marginLeft = marginLeft;
        propertyMask[3] |= 0x00000004;
    }

    /**
     * Uses the marginLeft bit, so hasMarginLeft becomes true after it; setPaddingBottomValue uses
     * the marginRight bit in the same way.
     */
    public void setPaddingTopValue(float value) {
        paddingTopValue = value;
        propertyMask[3] |= 0x00000004;
    }

    public void setMarginRight(Pair<Float, String> marginRight) {
        this.marginRight = marginRight;
        propertyMask[3] |= 0x00000008;
    }

    public void setPaddingBottomValue(float value) {
        paddingBottomValue = value;
        propertyMask[3] |= 0x00000008;
    }

    /**
     * Zeroes both vertical padding values and sets a bit of its own, which merge passes on.
     */
    public void resetVerticalPadding() {
        paddingTopValue = 0f;
        paddingBottomValue = 0f;
        propertyMask[3] |= 0x00000020;
    }

    /**
     * marginLeftValue and marginRightValue are exclusive: each setter zeroes the other, and both
     * share one bit.
     */
    public void setMarginLeftValue(float value) {
        marginLeftValue = value;
        marginRightValue = 0;
        propertyMask[4] |= 0x00000020;
    }

    public void setMarginRightValue(float value) {
        marginLeftValue = 0;
        marginRightValue = value;
        propertyMask[4] |= 0x00000020;
    }

    /**
     * Same pairing for marginTopPx and marginBottomPx, again with one shared bit.
     */
    public void setMarginTopPx(float value) {
        marginTopPx = value;
        marginBottomPx = 0;
        propertyMask[4] |= 0x00000001;
    }

    public void setMarginBottomPx(float value) {
        marginTopPx = 0;
        marginBottomPx = value;
        propertyMask[4] |= 0x00000001;
    }

    public void setCssFloat(int value) {
        cssFloat = value;
        propertyMask[5] |= 0x00000020;
    }

    public void setBorderBottomColor(int value) {
        borderBottomColor = value;
        propertyMask[6] |= 0x00000004;
    }

    public void setPaddingRightValue(float value) {
        paddingRightValue = value;
        propertyMask[6] |= 0x00000010;
    }

    public void setBorderTopColor(int value) {
        borderTopColor = value;
        propertyMask[6] |= 0x00000008;
    }

    public void setBorderLeftColor(int value) {
        borderLeftColor = value;
        propertyMask[6] |= 0x00000080;
    }

    public void setBorderLeftWidth(float value) {
        borderLeftWidth = value;
        propertyMask[6] |= 0x00000200;
    }

    public void setBorderLeftStyle(int value) {
        borderLeftStyle = value;
        propertyMask[6] |= 0x00000100;
    }

    public void setBorderRightColor(int value) {
        borderRightColor = value;
        propertyMask[6] |= 0x00000800;
    }

    public void setBorderRightWidth(float value) {
        borderRightWidth = value;
        propertyMask[6] |= 0x00002000;
    }

    public void setBorderRightStyle(int value) {
        borderRightStyle = value;
        propertyMask[6] |= 0x00001000;
    }

    public void setBorderTopColorValue(int value) {
        borderTopColorValue = value;
        propertyMask[6] |= 0x00010000;
    }

    public void setBorderBottomWidth(float value) {
        borderBottomWidth = value;
        propertyMask[6] |= 0x00040000;
    }

    public void setBorderTopWidth(int value) {
        borderTopWidth = value;
        propertyMask[6] |= 0x00020000;
    }

    public void setPaddingBottom(Pair<Float, String> value) {
        paddingBottom = value;
        propertyMask[7] |= 0x00000002;
    }

    /**
     * Each *Px padding setter shares its bit with the matching length-pair setter, so the padding
     * has-tests are true after either one.
     */
    public void setPaddingBottomPx(float value) {
        paddingBottomPx = value;
        propertyMask[7] |= 0x00000002;
    }

    public void setPaddingLeft(Pair<Float, String> value) {
        paddingLeft = value;
        propertyMask[7] |= 0x00000004;
    }

    public void setPaddingLeftPx(float value) {
        paddingLeftPx = value;
        propertyMask[7] |= 0x00000004;
    }

    public void setPaddingRight(Pair<Float, String> value) {
        paddingRight = value;
        propertyMask[7] |= 0x00000008;
    }

    public void setPaddingRightPx(float value) {
        paddingRightPx = value;
        propertyMask[7] |= 0x00000008;
    }

    public void setPaddingTop(Pair<Float, String> value) {
        paddingTop = value;
        propertyMask[7] |= 0x00000010;
    }

    public void setPaddingTopPx(float value) {
        paddingTopPx = value;
        propertyMask[7] |= 0x00000010;
    }

    /**
     * Subscript and superscript share one bit; setting one leaves the other flag as it was.
     */
    public void setSubscript(boolean value) {
        subscript = value;
        propertyMask[1] |= 0x00000008;
    }

    public void setSuperscript(boolean value) {
        superscript = value;
        propertyMask[1] |= 0x00000008;
    }

    public void setLinkHighlightColor(int value) {
        linkHighlightColor = value;
        propertyMask[8] |= 0x00000001;
    }

    public void setLinkColor(int value) {
        linkColor = value;
        propertyMask[8] |= 0x00000004;
    }

    public void setLinkStyle(int value) {
        linkStyle = value;
        propertyMask[8] |= 0x00000010;
    }

    /**
     * Sets no bit, and the array is stored as given, not copied.
     */
    public void setDashPattern(float[] value) {
        dashPattern = value;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public Pair<Float, String> getLineHeight() {
        return lineHeight;
    }

    public float getLineHeightPx() {
        return lineHeightPx;
    }

    public int getTextDecoration() {
        return textDecoration;
    }

    public Pair<Float, String> getTextIndent() {
        return textIndent;
    }

    public float getLineHeightValue() {
        return lineHeightValue;
    }

    public int getColor() {
        return color;
    }

    public int getTextAlign() {
        return textAlign;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public Pair<Float, String> getFontSize() {
        return fontSize;
    }

    public int getFontSizeType() {
        return fontSizeType;
    }

    public Pair<Float, String> getMarginBottom() {
        return marginBottom;
    }

    public float getMarginBottomValue() {
        return marginBottomValue;
    }

    public Pair<Float, String> getMarginTop() {
        return marginTop;
    }

    public float getMarginTopValue() {
        return marginTopValue;
    }

    public Pair<Float, String> getMarginLeft() {
        return marginLeft;
    }

    public float getPaddingTopValue() {
        return paddingTopValue;
    }

    public Pair<Float, String> getMarginRight() {
        return marginRight;
    }

    public float getPaddingBottomValue() {
        return paddingBottomValue;
    }

    public float getMarginLeftValue() {
        return marginLeftValue;
    }

    public float getMarginRightValue() {
        return marginRightValue;
    }

    public float getMarginTopPx() {
        return marginTopPx;
    }

    public float getMarginBottomPx() {
        return marginBottomPx;
    }

    public int getCssFloat() {
        return cssFloat;
    }

    public int getBorderBottomColor() {
        return borderBottomColor;
    }

    public int getBorderTopColor() {
        return borderTopColor;
    }

    public float getPaddingRightValue() {
        return paddingRightValue;
    }

    public int getBorderLeftColor() {
        return borderLeftColor;
    }

    public int getBorderLeftStyle() {
        return borderLeftStyle;
    }

    public float getBorderLeftWidth() {
        return borderLeftWidth;
    }

    public int getBorderRightColor() {
        return borderRightColor;
    }

    public int getBorderRightStyle() {
        return borderRightStyle;
    }

    public float getBorderRightWidth() {
        return borderRightWidth;
    }

    public int getBorderTopColorValue() {
        return borderTopColorValue;
    }

    public int getBorderTopWidth() {
        return borderTopWidth;
    }

    public float getBorderBottomWidth() {
        return borderBottomWidth;
    }

    public Pair<Float, String> getPaddingLeft() {
        return paddingLeft;
    }

    public float getPaddingLeftPx() {
        return paddingLeftPx;
    }

    public Pair<Float, String> getPaddingRight() {
        return paddingRight;
    }

    public float getPaddingRightPx() {
        return paddingRightPx;
    }

    public Pair<Float, String> getPaddingBottom() {
        return paddingBottom;
    }

    public float getPaddingBottomPx() {
        return paddingBottomPx;
    }

    public Pair<Float, String> getPaddingTop() {
        return paddingTop;
    }

    public float getPaddingTopPx() {
        return paddingTopPx;
    }

    public int getLinkHighlightColor() {
        return linkHighlightColor;
    }

    public int getLinkColor() {
        return linkColor;
    }

    public int getLinkStyle() {
        return linkStyle;
    }

    /**
     * Returns the stored array itself, which is null until a dashed link style or setDashPattern
     * supplies one.
     */
    public float[] getDashPattern() {
        return dashPattern;
    }

    public boolean isSubscript() {
        return subscript;
    }

    public boolean isSuperscript() {
        return superscript;
    }

    /**
     * Each has-test reads the bit its setter sets; where two setters share a bit, the test is true
     * after either one.
     */
    public boolean hasColor() {
        return (propertyMask[0] & 0x00000001) != 0;
    }

    public boolean hasLineHeight() {
        return (propertyMask[0] & 0x00000008) != 0;
    }

    public boolean hasTextAlign() {
        return (propertyMask[0] & 0x00000010) != 0;
    }

    public boolean hasTextDecoration() {
        return (propertyMask[0] & 0x00000020) != 0;
    }

    public boolean hasTextIndent() {
        return (propertyMask[0] & 0x00000040) != 0;
    }

    public boolean hasFontFamily() {
        return (propertyMask[1] & 0x00000002) != 0;
    }

    public boolean hasFontSize() {
        return (propertyMask[1] & 0x00000004) != 0;
    }

    public boolean hasItalic() {
        return (propertyMask[1] & 0x00000020) != 0;
    }

    public boolean hasBold() {
        return (propertyMask[1] & 0x00000080) != 0;
    }

    public boolean hasBackgroundColor() {
        return (propertyMask[2] & 0x00000004) != 0;
    }

    public boolean hasMarginBottom() {
        return (propertyMask[3] & 0x00000002) != 0;
    }

    public boolean hasMarginTop() {
        return (propertyMask[3] & 0x00000010) != 0;
    }

    public boolean hasMarginLeft() {
        return (propertyMask[3] & 0x00000004) != 0;
    }

    public boolean hasMarginRight() {
        return (propertyMask[3] & 0x00000008) != 0;
    }

    public boolean hasResetVerticalPadding() {
        return (propertyMask[3] & 0x00000020) != 0;
    }

    public boolean hasMarginTopPx() {
        return (propertyMask[4] & 0x00000001) != 0;
    }

    public boolean hasMarginLeftValue() {
        return (propertyMask[4] & 0x00000020) != 0;
    }

    public boolean hasCssFloat() {
        return (propertyMask[5] & 0x00000020) != 0;
    }

    public boolean hasBorderBottomColor() {
        return (propertyMask[6] & 0x00000004) != 0;
    }

    public boolean hasPaddingRightValue() {
        return (propertyMask[6] & 0x00000010) != 0;
    }

    public boolean hasBorderTopColor() {
        return (propertyMask[6] & 0x00000008) != 0;
    }

    public boolean hasBorderLeftColor() {
        return (propertyMask[6] & 0x00000080) != 0;
    }

    public boolean hasBorderLeftWidth() {
        return (propertyMask[6] & 0x00000200) != 0;
    }

    public boolean hasBorderLeftStyle() {
        return (propertyMask[6] & 0x00000100) != 0;
    }

    public boolean hasBorderRightColor() {
        return (propertyMask[6] & 0x00000800) != 0;
    }

    public boolean hasBorderRightWidth() {
        return (propertyMask[6] & 0x00002000) != 0;
    }

    public boolean hasBorderRightStyle() {
        return (propertyMask[6] & 0x00001000) != 0;
    }

    public boolean hasBorderTopColorValue() {
        return (propertyMask[6] & 0x00010000) != 0;
    }

    public boolean hasBorderBottomWidth() {
        return (propertyMask[6] & 0x00040000) != 0;
    }

    public boolean hasBorderTopWidth() {
        return (propertyMask[6] & 0x00020000) != 0;
    }

    public boolean hasPaddingBottom() {
        return (propertyMask[7] & 0x00000002) != 0;
    }

    public boolean hasPaddingLeft() {
        return (propertyMask[7] & 0x00000004) != 0;
    }

    public boolean hasPaddingRight() {
        return (propertyMask[7] & 0x00000008) != 0;
    }

    public boolean hasPaddingTop() {
        return (propertyMask[7] & 0x00000010) != 0;
    }

    public boolean hasVerticalAlign() {
        return (propertyMask[1] & 0x00000008) != 0;
    }

    /**
     * A style that carries nothing: no tag preset (type 0) and no property set.
     */
    public boolean isEmpty() {
        return type == 0 && !isValid();
    }

    /**
     * True once any property was set, by a setter or a parsed declaration.
     */
    public boolean isValid() {
        // markHidden, setDashPattern and the constructor presets set no bit, so a style changed
        // only by them still counts as not valid.
        for (int mask : propertyMask) {
            if (mask != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets no bit; merge checks isHidden directly.
     */
    public void markHidden() {
        this.hidden = true;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean hasLinkHighlightColor() {
        return (propertyMask[8] & 0x00000001) != 0;
    }

    public boolean hasLinkColor() {
        return (propertyMask[8] & 0x00000004) != 0;
    }

    public boolean hasLinkStyle() {
        return (propertyMask[8] & 0x00000010) != 0;
    }

    /**
     * Object.clone copies fields shallowly, so a clone shares its propertyMask and dashPattern
     * arrays with the original.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Returns the clone as Object for the caller to cast. Because the class implements Cloneable,
     * the catch cannot be reached, so null is not returned.
     */
    public Object cloneStyle() {
        try {
            return this.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
