/*
 * Helpers that turn HTML and CSS attribute text into numbers: colors become 24-bit RGB, lengths
 * become device pixels or em, percentages become fractions, and dp becomes px. Colors and
 * percentages come back as two-element arrays whose first entry is 1 on success and -1 on failure,
 * with the value second. Lengths come back as a Pair, or null when unreadable. The pixel
 * conversions read display metrics through ContextUtil, so a context must be available when they
 * run.
 */
package com.cydanex.commonreader.book.formats.html;

import android.util.Pair;
import android.util.TypedValue;

import com.cydanex.commonreader.book.util.ContextUtil;

import java.util.Hashtable;

/**
 * HTML转换中用到的工具
 */
public class HTMLUtil {

    /**
     * Keys are lowercase; the lookup in parseColor lowercases its input, so "Red" also matches.
     */
    static Hashtable<String, Integer> colorNames;

    static {
        colorNames = new Hashtable<String, Integer>();
        colorNames.put("red", 0xFF0000);
        colorNames.put("green", 0x00FF00);
        colorNames.put("blue", 0x0000FF);
        colorNames.put("yellow", 0xFFFF00);
        colorNames.put("black", 0x000000);
        colorNames.put("white", 0xFFFFFF);
        colorNames.put("gray", 0x888888);
    }

    /**
     * base decides whether the digits after '#' are read as hex (16) or decimal; a "#x" or "#X"
     * prefix forces hex whatever base is.
     */
    public static int[] parseColor(String color, int base) {
        if (color == null) {
            return new int[]{-1, 0};
        }

        int x = 0;
        color = color.trim();
        String rgb;

        if (color.startsWith("rgb(")) {
            rgb = "rgb(";
        } else {
            rgb = null;
        }
        if (color.startsWith("RGB(")) {
            rgb = "RGB(";
        }
        if (rgb != null) {
            // startsWith has already placed the prefix at 0, so index is the position just after
            // "rgb(".
            int index = color.indexOf(rgb) + rgb.length();
            //get r;
            int index1 = color.indexOf(",");  //r结束处
            //r是从index到index1
            if (index1 == -1) {
                return new int[]{-1, 0};
            }
            int r, g, b;
            try {
                r = Integer.parseInt(color.substring(index, index1).trim());
                index = index1 + ",".length();
                //get g
                index1 = color.indexOf(",", index);
                //g是从index到index1
                if (index1 == -1) {
                    return new int[]{-1, 0};
                }
                g = Integer.parseInt(color.substring(index, index1).trim());
                index = index1 + ",".length();
                //get b
                index1 = color.indexOf(")", index);
                //b是从index到index1
                if (index1 == -1) {
                    return new int[]{-1, 0};
                }
                b = Integer.parseInt(color.substring(index, index1).trim());
                // Each component is shifted into its byte, e.g. rgb(255, 128, 0) gives 0xFF8000.
                return new int[]{1, ((r << 16) | (g << 8) | b)};
            } catch (Exception e) {
                e.printStackTrace();
                return new int[]{-1, 0};
            }
        } else if (color.startsWith("#")) {
            try {
                boolean hex = color.startsWith("#x") | color.startsWith("#X");
                int index = hex ? "#x".length() : "#".length();
                int limit = color.length();
                // Advances over the run of accepted digits; scanning stops at the first other
                // character, so any trailing text such as ";" is ignored.
                while (true) {
                    if (index >= limit) {
                        break;
                    }
                    char ch = color.charAt(index);
                    if (ch >= '0' && ch <= '9') {
                        ++index;
                    } else if ((hex || base == 16) && ch >= 'a' && ch <= 'f') {
                        ++index;
                    } else if ((hex || base == 16) && ch >= 'A' && ch <= 'F') {
                        ++index;
                    } else {
                        break;
                    }
                }
                // index now equals the number of digits found after the prefix.
                index -= hex ? "#x".length() : "#".length();
                // Only 2 to 7 digits are accepted; e.g. "#fff" with base 16 has 3 digits, is
                // expanded below to "ffffff" and gives 0xFFFFFF.
                if (index > 1 && index < 8) {
                    color = hex ? color.substring("#x".length() + x, index + "#x".length()) : color.substring("#".length() + x, index + "#".length());
                    if (hex || base == 16) {
                        if (color.length() == 3) {
                            StringBuffer sb = new StringBuffer();
                            sb.append(color.charAt(0)).append(color.charAt(0));
                            sb.append(color.charAt(1)).append(color.charAt(1));
                            sb.append(color.charAt(2)).append(color.charAt(2));
                            color = sb.toString();
                        }
                        return new int[]{1, Integer.parseInt(color, 16)};
                    }
                    // With base other than 16 and no "#x", the digits are read as a decimal
                    // number.
                    return new int[]{1, Integer.parseInt(color, 10)};
                }
                return new int[]{-1, 0};
            } catch (Exception e) {
                e.printStackTrace();
                return new int[]{-1, 0};
            }
        } else {
            // Any other text is tried as a color name; unknown names fall through to the failure
            // result.
            if (colorNames.containsKey(color.toLowerCase())) {
                return new int[]{1, colorNames.get(color.toLowerCase())};
            }
        }
        return new int[]{-1, 0};
    }

    /**
     * 以px为基本转换单位
     * @param size 长度
     * @return 数值及单位（px或em），无法解析时为null
     */
    public static Pair<Float, String> parseLength(String size) {
        // Blank or null input gives null; negative results are clamped to 0.
        if (size == null || size.trim().length() == 0) {
            return null;
        }
        size = size.toLowerCase();
        try {
            if (size.endsWith("px")) {
                // Pixels are scaled by screen density, e.g. "10px" at density 2.0 gives 20.
                float n = Float.parseFloat(size.substring(0, size.indexOf("px")))
                        * ContextUtil.getContext().getResources().getDisplayMetrics().density;
                if (n < 0)
                    n = 0;
                return new Pair<Float, String>(n, "px");
            } else if (size.endsWith("pt")) {
                // Points are converted at 72 per inch using densityDpi, so 12pt at
                // densityDpi 160 gives 26.67.
                float n = Float.parseFloat(size.substring(0, size.indexOf("pt")))
                        * ContextUtil.getContext().getResources().getDisplayMetrics().densityDpi / 72F;
                if (n < 0)
                    n = 0;
                return new Pair<Float, String>(n, "px");
            } else if (size.endsWith("rem")) {
                float n = Float.parseFloat(size.substring(0, size.indexOf("rem")));
                if (n < 0)
                    n = 0;
                return new Pair<Float, String>(n, "em");
            } else if (size.endsWith("em")) {
                float n = Float.parseFloat(size.substring(0, size.indexOf("em")));
                if (n < 0)
                    n = 0;
                return new Pair<Float, String>(n, "em");
            } else {
                // A bare number is treated as pixels and scaled like "px".
                float n = Float.parseFloat(size) * ContextUtil.getContext().getResources().getDisplayMetrics().density;
                if (n < 0)
                    n = 0;
                return new Pair<Float, String>(n, "px");
            }
        } catch (NumberFormatException e) {
            // 无法解析的长度
        }

        // Reached when the number part does not parse, e.g. "auto" or "10%".
        return null;
    }

    /**
     * Reads the number before the first '%', e.g. "20%" gives {1, 0.2}; text without '%' gives
     * {-1, 0}.
     */
    public static float[] parsePercent(String size) {
        if (size == null || size.trim().length() == 0) {
            return new float[]{-1, 0};
        }
        //like 20%
        int index = size.indexOf("%");
        if (index == -1) {
            return new float[]{-1, 0};
        }
        size = size.substring(0, index);
        try {
            return new float[]{1, Float.parseFloat(size) / 100F};
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return new float[]{-1, 0};
        }
    }

    /**
     * Convert dp to px
     */
    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp
                , ContextUtil.getContext().getResources().getDisplayMetrics());
    }
}
