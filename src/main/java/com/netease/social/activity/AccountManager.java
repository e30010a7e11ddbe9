/*
 * Process-wide registry of account-change callbacks. Callers add and remove IAccountChange
 * listeners, and notifyAccountChanged passes a type to each listener registered when it is called.
 * The queue is created on the first add and dropped by clearListeners, after which the next add
 * starts a fresh queue.
 */
package com.netease.social.activity;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AccountManager {

    public static interface IAccountChange {
        public void onAccountChanged(int type);
    }

    private static AccountManager instance;
    private ConcurrentLinkedQueue<IAccountChange> changeListeners;

    private AccountManager() {
    }

    public synchronized static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public synchronized void addChangeListener(IAccountChange onChange) {
        // The queue is created on the first add, so removal and notification must allow for it
        // being null.
        if (changeListeners == null) {
            changeListeners = new ConcurrentLinkedQueue<IAccountChange>();
        }
        changeListeners.add(onChange);
    }

    public synchronized void removeChangeListener(IAccountChange onChange) {
        if (changeListeners == null) {
            return;
        }
        changeListeners.remove(onChange);
    }

    public synchronized void notifyAccountChanged(int type) {
        // Listeners are called from a snapshot copy. A listener added during a callback is
        // therefore not called in this same round.
        LinkedList<IAccountChange> listListeners = new LinkedList<IAccountChange>();
        if (changeListeners != null) {
            listListeners.addAll(changeListeners);
            for (IAccountChange change : listListeners) {
                change.onAccountChanged(type);
            }
            listListeners.clear();
        }
    }

    public void clearListeners() {
        if (changeListeners != null) {
            changeListeners.clear();
            changeListeners = null;
        }
    }

}
