package com.netease.network.model.multiple;

/** Turns the answers of two requests into one result. */
public interface IConverter2<A, B, Y> {
    Y convert(A a, B b);
}
