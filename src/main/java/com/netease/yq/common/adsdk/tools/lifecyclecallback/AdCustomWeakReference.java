/*
 * Weak reference whose equality and hash follow the referent. A fresh wrapper around the same
 * object therefore matches one already stored in a collection, which is what lets the activity
 * stack remove entries by value.
 */
package com.netease.yq.common.adsdk.tools.lifecyclecallback;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class AdCustomWeakReference<T> extends WeakReference<T> {

    public AdCustomWeakReference(T referent) {
        super(referent);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof AdCustomWeakReference)) {
            return false;
        }
        AdCustomWeakReference<T> other = (AdCustomWeakReference<T>) obj;
        T myRef = this.get();
        T otherRef = other.get();
        // A cleared reference equals nothing, not even itself, because this == obj is never
        // checked.
        return myRef != null && otherRef != null && myRef.equals(otherRef);
    }

    @Override
    public int hashCode() {
        T ref = this.get();
        // Once the referent is collected, the hash falls back to the reference's identity hash, so
        // the value changes after clearing.
        return ref == null ? super.hashCode() : ref.hashCode();
    }
}
