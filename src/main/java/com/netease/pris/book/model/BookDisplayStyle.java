/*
 * Builds a reading display style from a JSON config: four colors for titles and body text in day
 * and night mode, plus size presets looked up by type. parse rejects the whole config and returns
 * null in any of these cases: a color fails to parse, the size array has fewer than 12 entries, a
 * preset fails isValid, or any JSON or number error occurs. Size values are multiplied by the
 * display density at parse time, so the stored sizes already include that scaling.
 */
package com.netease.pris.book.model;

import android.graphics.Color;

import com.netease.activity.util.ContextUtil;
import com.netease.pris.book.formats.html.HTMLUtility;

import org.json.JSONArray;
import org.json.JSONObject;

//样式Class
public class BookDisplayStyle {
    private BookDisplayStyle(){}

    public static BookDisplayStyle parse(String config) {
        if (config == null || config.trim().length() == 0) {
            return null;
        }
        try{
            BookDisplayStyle style = new BookDisplayStyle();
            JSONObject obj = new JSONObject(config);
            //title
            int[] color = HTMLUtility.parseColor(obj.getString("titleDayColor"), 16);
            if(color[0] != 1){
                return null;
            }
            style.titleDayColor = style.toColor(color[1]);
            color = HTMLUtility.parseColor(obj.getString("titleNightColor"), 16);
            if(color[0] != 1){
                return null;
            }
            style.titleNightColor = style.toColor(color[1]);
            color = HTMLUtility.parseColor(obj.getString("textDayColor"), 16);
            if(color[0] != 1){
                return null;
            }
            style.textDayColor = style.toColor(color[1]);
            color = HTMLUtility.parseColor(obj.getString("textNightColor"), 16);
            if(color[0] != 1){
                return null;
            }
            style.textNightColor = style.toColor(color[1]);
            JSONArray array = obj.getJSONArray("size");
            // Fewer than 12 presets fall through to the final null. Longer arrays are accepted and
            // every entry is kept.
            if(array.length() >= 12){
                Size[] sizes = new Size[array.length()];
                float density = ContextUtil.getContext().getResources().getDisplayMetrics().density;
                for(int i=0;i<array.length();i++){
                    JSONObject sizeObj = array.getJSONObject(i);
                    sizes[i] = style.new Size();
                    sizes[i].type = sizeObj.getString("type");
                    // Each value must be an integer string: textSize "18" at density 2.0 gives
                    // 36.0. A non-numeric string throws, is caught below, and the method returns
                    // null.
                    sizes[i].textSize = density * Integer.parseInt(sizeObj.getString("textSize"));
                    sizes[i].titleSize = density * Integer.parseInt(sizeObj.getString("titleSize"));
                    sizes[i].lineGap = density * Integer.parseInt(sizeObj.getString("lineGap"));
                    sizes[i].titleGap = density * Integer.parseInt(sizeObj.getString("titleGap"));
                    sizes[i].paragraphGap = density * Integer.parseInt(sizeObj.getString("paragraphGap"));
                    sizes[i].changeSpace = density * Integer.parseInt(sizeObj.getString("changeSpace"));
                    if(!sizes[i].isValid()){
                        return null;
                    }
                }
                style.sizes = sizes;
                return style;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keeps only the low 24 bits as red, green and blue, and Color.rgb makes the result opaque, so
     * any alpha in the input is dropped: 0x80FF8000 becomes Color.rgb(255, 128, 0).
     */
    private static int toColor(int rgb){
        return Color.rgb(
                (0x00ff0000 & rgb ) >> 16,
                (0x0000ff00 & rgb ) >> 8,
                0x000000ff & rgb);
    }

    private int titleDayColor;
    private int titleNightColor;
    private int textDayColor;
    private int textNightColor;
    private Size[] sizes;

    public int getTitleDayColor() {
        return titleDayColor;
    }

    public int getTitleNightColor() {
        return titleNightColor;
    }

    public int getTextDayColor() {
        return textDayColor;
    }

    public int getTextNightColor() {
        return textNightColor;
    }

    /**
     * Linear scan returning the first preset whose type equals the argument, or null when none
     * does.
     */
    public Size getSize(String type){
        Size size;
        for(int i=0;i<sizes.length;i++){
            size = sizes[i];
            if(size.type.equals(type)){
                return size;
            }
        }
        return null;
    }

    public class Size{
        String type;
        float textSize;
        float titleSize;
        float lineGap;
        float titleGap;
        float paragraphGap;
        float changeSpace;

        public float getTextSize() {
            return textSize;
        }

        public float getLineGap() {
            return lineGap;
        }

        public boolean isValid() {
            // titleSize may be zero, while every other measure must be strictly positive.
            if(textSize <= 0 || titleSize < 0 || lineGap <= 0
                    || titleGap <= 0 || paragraphGap <= 0 || changeSpace <= 0 ){
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return "type:" + type + " textSize:" + textSize + " titleSize:" + titleSize + " lineGap:" + lineGap + "  titleGap:" + titleGap
                    + " paragraphGap:" + paragraphGap + " changeSpace:" + changeSpace;
        }
    }

    @Override
    public String toString() {
        String result = "titleDayColor:" +titleDayColor + "  titleNightColor:" + titleNightColor +
                "  textDayColor:" + textDayColor + "  textNightColor:" + textNightColor;
        for(int i=0;i<sizes.length;i++){
            result += " " + sizes[i].toString();
        }
        return result;
    }
}
