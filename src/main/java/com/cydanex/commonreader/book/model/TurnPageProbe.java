package com.cydanex.commonreader.book.model;

/** The answer of the page factory to a touch: whether and where the page turns. */
public class TurnPageProbe {
    /** true to the next page, false to the previous one. */
    public boolean forward;
    public boolean needTurn;
    public boolean turnable;
    public boolean nextPage;
    private int direction;

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }
}
