package com.netease.pris.activity.view;

/**
 * Right-fling callback under the name the screens use; a fling layout reports it through
 * {@link IRightDirectionListener#onRightSwipe()}.
 */
public interface RightDirectionListener extends IRightDirectionListener {
    void onRightFling();

    @Override
    default void onRightSwipe() {
        onRightFling();
    }
}
