package com.netease.network.base;

/** A request whose service call posts a body; it runs like any GetBaseRequest. */
public class PostBaseRequest<S> extends GetBaseRequest<S> {
}
