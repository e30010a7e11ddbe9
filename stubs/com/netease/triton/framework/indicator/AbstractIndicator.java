// Stand-in for the Triton APM SDK: one measure that a detection strategy reads.
package com.netease.triton.framework.indicator;

import com.netease.triton.framework.consumable.Consumer;

public abstract class AbstractIndicator<ConsumerType extends Consumer, Result> {
    public abstract Result execute(ConsumerType consumer);
}
