/*
 * Holds two public, mutable values of any types as one serializable object.
 */
package com.netease.mobidroid.log;

import java.io.Serializable;

public final class Pair2<F, S> implements Serializable
{
    public F first;

    public S second;

    public Pair2(F first, S second)
    {
        this.first = first;
        this.second = second;
    }
}
