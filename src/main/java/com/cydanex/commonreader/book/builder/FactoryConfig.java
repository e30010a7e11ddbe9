/*
 * Holds layout and text-rendering factors as global mutable statics, so a change made anywhere is
 * seen by every user of this class, and switches them wholesale between two presets. The field
 * initializers equal the wide preset, so applyPreset(true) restores the starting values.
 */
package com.cydanex.commonreader.book.builder;

public class FactoryConfig {
    public static float baselineRatio = 1.3f;
    public static float charSpacing = 1.3f;
    public static float indentWidth = 0.0f;
    public static float leadingRatio = 1.3f;
    public static float lineSpacing = 1.6f;
    public static float marginBottom = 1.0f;
    public static float marginLeft = 1.1f;
    public static float marginRight = 1.3f;
    public static float marginTop = 0.0f;
    public static float paragraphSpacing = 1.2f;
    public static float scaleX = 1.0f;
    public static float scaleY = 1.0f;
    public static float shadowRatio = 1.9f;
    public static float strokeRatio = 1.8f;
    public static float titleSpacing = 2.6f;

    /**
     * Every field is assigned in both branches, so the result never depends on which preset was
     * active before; the wide branch returns early to skip the compact assignments.
     */
    public static void applyPreset(boolean wide) {
        if (wide) {
            lineSpacing = 1.6f;
            charSpacing = 1.3f;
            paragraphSpacing = 1.2f;
            titleSpacing = 2.6f;
            leadingRatio = 1.3f;
            baselineRatio = 1.3f;
            marginTop = 0.0f;
            marginBottom = 1.0f;
            marginLeft = 1.1f;
            marginRight = 1.3f;
            indentWidth = 0.0f;
            scaleX = 1.0f;
            scaleY = 1.0f;
            shadowRatio = 1.9f;
            strokeRatio = 1.8f;
            return;
        }
        // Compact preset: for example lineSpacing drops from 1.6 to 1.33 and paragraphSpacing
        // rises from 1.2 to 4.0, while scaleY stays 1.0 in both presets.
        lineSpacing = 1.33f;
        charSpacing = 1.0f;
        paragraphSpacing = 4.0f;
        titleSpacing = 4.0f;
        leadingRatio = 1.33f;
        baselineRatio = 1.0f;
        marginTop = 4.0f;
        marginBottom = 4.0f;
        marginLeft = 1.33f;
        marginRight = 1.0f;
        indentWidth = 4.0f;
        scaleX = 4.0f;
        scaleY = 1.0f;
        shadowRatio = 1.0f;
        strokeRatio = 1.0f;
    }
}
