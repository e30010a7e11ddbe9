/*
 * Transaction that, when run, asks its engine to adjust priority using the stored priority and
 * position values; it is created with transaction id -1.
 */
package com.netease.service.pris;

import com.netease.framework.task.Transaction;

public class PRISTransactionAdjuestPriority extends Transaction {
    int priority;
    int position;
    private PRISTransactionAdjuestPriority(int priority, int position) {
        super(-1);
        this.priority = priority;
        this.position = position;
    }
    
    public static PRISTransactionAdjuestPriority create(int priority, int position) {
        return new PRISTransactionAdjuestPriority(priority, position);
    }

    @Override
    public void execute() {
        getEngine().adjustPriority(priority, position);
    }
}
