/*
 * Holds an integer state that starts at -1000. Static checks test for groups of special values,
 * and helpers split an int into a high byte and a low 24 bits and join them back.
 */
package com.cydanex.commonreader.book.model;

public class TextChapterBase
{
    private int state;

    public TextChapterBase()
    {
        this.state = -1000;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public int getState()
    {
        return state;
    }

    public boolean isPlaceholder()
    {
        return this.state == -1000 || this.state == -1002;
    }

    /**
     * A chapter in one of these states has content to lay out: -1000 text, -1002 a single message.
     */
    public static boolean isReadyState(int state)
    {
        return state == -1000 || state == -1002;
    }

    public static boolean isSpecialId(int id)
    {
        return id == -1000 || id == -1001 || id == -1002 || id == -1003 || id == -1004;
    }

    public static int getLow24(int flags)
    {
        return 0xFFFFFF & flags;
    }

    public static int getHighByte(int flags)
    {
        // An arithmetic shift, so a negative value gives a negative high byte.
        return flags >> 24;
    }

    public static int packFlags(int low24, int highByte)
    {
        // low24 must fit in 24 bits or it overlaps the high byte; packFlags(5, 2) is 0x02000005.
        return (highByte << 24) | low24;
    }
}
