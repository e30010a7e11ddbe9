/*
 * Makes an EditText behave as a list of separator-terminated segments. After any text change it
 * appends the separator if the last non-whitespace character is not one. A caret the user places
 * expands to select the whole segment around it, and Delete directly after a separator selects the
 * preceding segment instead of deleting. The ignoreSelectionChange flag, raised during focus
 * changes, key presses and programmatic selection, keeps these internal moves from triggering
 * expansion. previousSelectionStart and previousSelectionEnd remember the last selection, so a new
 * caret can be told apart from one inside the old range.
 */
package com.netease.framework;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 把字符看作分隔符后面字符的一部分. 使用多个SplitText拼接输入就可以实现类似Email收件人自动补全的输入效果.
 */

public class SplitTextEdit extends EditText
{
    public SplitTextEdit(Context context)
    {
        super(context);
    }

    public SplitTextEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SplitTextEdit(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    final private boolean tagEnabled = true == false;
    final private String logTag = "SplitTextEdit";
    /**
     * Static, so setSeparator changes the separator for every SplitTextEdit instance, not just
     * this one.
     */
    private static char separator = ';';
    /**
     * While true, onSelectionChanged still records the selection but does not expand it to a
     * segment.
     */
    private boolean ignoreSelectionChange = false;
    /**
     * Selection as it stood after the last onSelectionChanged; used to decide whether a new caret
     * lies outside it.
     */
    private int previousSelectionStart;
    private int previousSelectionEnd;

    public void setSeparator(char separator)
    {
        SplitTextEdit.separator = separator;
    }

    /**
     * Scans backward from start, clamped to the last index, for the nearest separator and returns
     * the index just after it, or 0 when there is none. For "a;bc;" and start 3, it finds ';' at 1
     * and returns 2. Empty text or a negative start skips the loop and returns 0.
     */
    private int findSegmentStart(int start)
    {
        int resultStart = 0;
        Editable currentText = getText();
        // 分隔符前的点击位置在一个segment的最后. start>=textLength
        if (start >= currentText.length())
        {
            start = currentText.length() - 1;
        }

        for (; start >= 0; start--)
        {
            char textChar = currentText.charAt(start);
            // 向前寻找第一个分隔符
            if (textChar == separator)
            {
                resultStart = start + 1;
                break;
            }
            else
            {
                continue;
            }
        }
        return resultStart;
    }

    /**
     * Scans forward from start (a negative start is clamped to 0) for the first separator and
     * returns the index after it, so the separator belongs to the segment; with no separator it
     * returns the text length. For "a;bc;" and start 2, the ';' at 4 gives 5.
     */
    private int findSegmentEnd(int start)
    {
        Editable currentText = getText();
        start = start < 0 ? 0 : start;
        int end = currentText.length();
        for (; start < end; start++)
        {
            char textChar = currentText.charAt(start);
            if (textChar == separator)
            {
                if (start < end)
                {
                    end = start + 1;
                }
                break;
            }
        }
        return end;
    }

    /**
     * Returns the last character that is not a space, newline or carriage return, or char 0 when
     * the sequence is empty or holds only those characters.
     */
    private char lastNonWhitespaceChar(CharSequence cs)
    {
        int index = cs.length();
        char result;
        while (index > 0)
        {
            result = cs.charAt(--index);
            if (result != ' ' && result != '\n' && result != '\r')
            {
                return result;
            }
        }
        return 0;
    }

    /**
     * Acts only on a collapsed caret directly after a separator: it selects from the start of the
     * preceding segment through the caret and returns true, so the key is consumed and the next
     * Delete removes the selection. For "a;bc;" with the caret at 5, findSegmentStart(4) →
     * findSegmentStart(3) returns 2, and 2..5 is selected.
     */
    private boolean deleteSeparatorBeforeCursor()
    {
        Editable currentText = getText();
        int cursorStart = this.getSelectionStart();
        int cursorEnd = this.getSelectionEnd();
        boolean result = false;
        // 纯粹的光标位置
        if (cursorStart == cursorEnd)
        {
            // 在分隔符前面
            char cursorBeforeChar = cursorStart <= 0 ? 0 : currentText.charAt(cursorStart - 1);
            if (cursorStart > 0 && cursorBeforeChar == separator)
            {
                // 删除前面的分隔符
                int start = (--cursorStart) <= 0 ? 0 : findSegmentStart(cursorStart - 1);
                this.setSelection(start, cursorEnd);
                result = true;
            }
        }
        return result;
    }

    /**
     * 焦点变化期间不调整选区.
     * 
     * @see android.view.View#onFocusChanged(boolean, int, android.graphics.Rect)
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        ignoreSelectionChange = true;
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        ignoreSelectionChange = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Stays true until onKeyUp, so selection changes caused by this key, from the selection
        // set below or from super's editing, do not trigger segment expansion.
        ignoreSelectionChange = true;
        boolean result = false;
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_DEL:
            result = deleteSeparatorBeforeCursor();
            break;
        }
        // Falls back to the default handling only when the separator case did not consume the key.
        if (true != result)
            result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        ignoreSelectionChange = false;
        return super.onKeyUp(keyCode, event);
    }

    /** {@inheritDoc} */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd)
    {
        super.onSelectionChanged(selStart, selEnd);

        if (selStart == selEnd && selStart >= 0 && selEnd >= 0)
        {
            if (!ignoreSelectionChange)
            {
                // Expands when the caret lies left or right of the previous selection, or when the
                // previous selection was itself a caret. A caret inside a previous non-empty
                // selection, such as 3 after 2..5, is left alone.
                if (selStart < previousSelectionStart || selEnd > previousSelectionEnd || previousSelectionStart == previousSelectionEnd)
                {
                    // Passing selStart - 1 makes a caret just after a separator belong to the
                    // following segment. For "a;bc;", a caret at 2, 3 or 4 selects 2..5.
                    int start = findSegmentStart(selStart - 1);
                    int end = findSegmentEnd(selStart);
                    // This re-enters onSelectionChanged; when the range is non-empty, the nested
                    // call skips expansion and only records the range.
                    this.setSelection(start, end);
                }
            }
        }

        // Read back from the view rather than taken from the arguments, so any expansion made
        // above is what gets remembered.
        previousSelectionStart = this.getSelectionStart();
        previousSelectionEnd = this.getSelectionEnd();
    }

    @Override
    protected void onTextChanged(CharSequence s, int start, int before, int count)
    {
        super.onTextChanged(s, start, before, count);

        // Keeps the text ending in a separator. The length check stops an empty field from
        // receiving a lone separator, and trailing whitespace after a separator still counts as
        // terminated.
        if (lastNonWhitespaceChar(s) != separator && s.length() > 0)
        {
            append(Character.toString(separator));
            // The flag is saved and restored rather than reset to false, so a caller that is
            // already suppressing expansion, such as onKeyDown, stays suppressed.
            boolean previousIgnoreSelectionChange = ignoreSelectionChange;
            ignoreSelectionChange = true;
            setSelection(s.length() - 1);
            ignoreSelectionChange = previousIgnoreSelectionChange;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        // While the window lacks focus, selection changes do not expand segments.
        ignoreSelectionChange = !hasWindowFocus;
        super.onWindowFocusChanged(hasWindowFocus);
    }
}
