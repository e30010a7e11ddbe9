// Stand-in for the Triton APM SDK: the receiver of a detection's result.
package com.netease.triton.framework.consumable;

public interface Consumer {
    boolean isConsumed();
}
