/*
 * Helpers for HTML rendering. parseColor turns CSS-like color text into a packed RGB integer with
 * a success flag. getFontPath maps a font-family name to the path of a font from the book model's
 * font list. parseColor depends only on its arguments and a fixed name table, while getFontPath
 * needs BookModel's singleton to have its fonts loaded.
 */
package com.netease.pris.book.formats.html;

import com.netease.pris.atom.data.PrisFont;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.util.font.PrisFonts;

import java.util.Hashtable;
import java.util.List;

public class HTMLUtility {

    /**
     * Names are stored lower case and values as 0xRRGGBB integers without alpha, the same packing
     * the rgb() branch produces. Lookups lower-case the input first, so matching ignores case.
     */
    static Hashtable<String, Integer> namedColors = new Hashtable<String, Integer>();

    static {
        namedColors.put("red", Integer.valueOf(16711680));
        namedColors.put("green", Integer.valueOf(65280));
        namedColors.put("blue", Integer.valueOf(255));
        namedColors.put("yellow", Integer.valueOf(16776960));
        namedColors.put("black", Integer.valueOf(0));
        namedColors.put("white", Integer.valueOf(16777215));
        namedColors.put("gray", Integer.valueOf(8947848));
    }

    /**
     * Parses a color given as rgb(r,g,b), #digits, #xdigits or a color name.
     * @return {1, value} on success, {-1, 0} otherwise
     */
    public static int[] parseColor(String value, int radix) {
        int[] result;
        if (value == null) {
            result = new int[]{-1, 0};
        } else {
            String text = value.trim();
            String prefix = null;
            // Only the exact prefixes rgb( and RGB( are recognized; a mixed-case form such as Rgb(
            // falls through to the hash or name branches.
            boolean lowerRgb = text.startsWith("rgb(");
            if (lowerRgb) {
                prefix = "rgb(";
            }
            boolean upperRgb = text.startsWith("RGB(");
            if (upperRgb) {
                prefix = "RGB(";
            }
            if (!lowerRgb && !upperRgb) {
                if (text.startsWith("#")) {
                    try {
                        // The #x or #X prefix forces hexadecimal whatever the radix. A plain #
                        // reads hex only when radix is 16 and otherwise accepts decimal digits
                        // alone.
                        boolean hex = text.startsWith("#x") | text.startsWith("#X");
                        int end;
                        if (hex) {
                            end = 2;
                        } else {
                            end = 1;
                        }
                        for (; end < text.length(); end++) {
                            char ch = text.charAt(end);
                            // Scanning stops at the first character outside the allowed digit set,
                            // so trailing text such as a semicolon is ignored. Example: with radix
                            // 10, #f0a stops at index 1, leaving end at 0 after the decrement, and
                            // the result is {-1, 0}.
                            if ((ch < '0' || ch > '9') && (!hex && radix != 16 || ch < 'a' || ch > 'f')
                                    && (!hex && radix != 16 || ch < 'A' || ch > 'F')) {
                                break;
                            }
                        }
                        // end now points at the last digit
                        if (--end > 1 && end < 8) {
                            String digits;
                            if (hex) {
                                digits = text.substring("#x".length(), end + 1);
                            } else {
                                digits = text.substring("#".length(), end + "#".length());
                            }
                            if (!hex && radix != 16) {
                                // Decimal mode returns the number as written, so #255 yields 255,
                                // not a packed color.
                                return new int[]{1, Integer.parseInt(digits, 10)};
                            }
                            // short form: abc -> aabbcc
                            String expanded = digits.length() == 3
                                    ? new StringBuilder().append(digits.charAt(0)).append(digits.charAt(0))
                                            .append(digits.charAt(1)).append(digits.charAt(1))
                                            .append(digits.charAt(2)).append(digits.charAt(2)).toString()
                                    : digits;
                            // Example: #f0a with radix 16 expands to ff00aa and yields 16711850.
                            // Other lengths are parsed as written, so #ff gives 255.
                            return new int[]{1, Integer.parseInt(expanded, 16)};
                        }
                        return new int[]{-1, 0};
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = new int[]{-1, 0};
                    }
                } else {
                    result = namedColors.containsKey(text.toLowerCase())
                            ? new int[]{1, namedColors.get(text.toLowerCase()).intValue()}
                            : new int[]{-1, 0};
                }
            } else {
                // Red starts right after the prefix and runs to the first comma, green runs to the
                // next comma, and blue runs up to the first ) after that. Example: rgb(255, 0, 10)
                // gives (255 << 16) | (0 << 8) | 10 = 16711690.
                int redStart = text.indexOf(prefix) + prefix.length();
                int firstComma = text.indexOf(",");
                if (firstComma == -1) {
                    result = new int[]{-1, 0};
                } else {
                    try {
                        int red = Integer.parseInt(text.substring(redStart, firstComma).trim());
                        int greenStart = firstComma + ",".length();
                        int secondComma = text.indexOf(",", greenStart);
                        if (secondComma == -1) {
                            result = new int[]{-1, 0};
                        } else {
                            int green = Integer.parseInt(text.substring(greenStart, secondComma).trim());
                            int blueStart = secondComma + ",".length();
                            int closing = text.indexOf(")", blueStart);
                            result = closing == -1 ? new int[]{-1, 0}
                                    : new int[]{1,
                                    Integer.parseInt(text.substring(blueStart, closing).trim())
                                    | (red << 16 | green << 8)};
                        }
                    } catch (Exception e) {
                        // A non-numeric component makes parseInt throw, which lands here and
                        // yields {-1, 0}.
                        e.printStackTrace();
                        result = new int[]{-1, 0};
                    }
                }
            }
        }
        return result;
    }

    /**
     * Finds the path of an installed font whose name matches the given font family.
     */
    public static String getFontPath(String fontFamily) {
        if (fontFamily == null) {
            return null;
        }
        List<PrisFont> fonts = BookModel.getInstance().getFonts();
        if (fonts == null) {
            return null;
        }
        String family = fontFamily.toLowerCase();
        for (int i = 0; i < fonts.size(); i++) {
            PrisFont font = fonts.get(i);
            String name = font.getName().toLowerCase();
            // Matching is case-insensitive containment in either direction, and the first font in
            // list order wins. For example, the family serif matches a font named sans-serif
            // because the name contains the family.
            if (family.indexOf(name) != -1 || name.indexOf(family) != -1) {
                return PrisFonts.getFontPath(font.getPath());
            }
        }
        return null;
    }
}
