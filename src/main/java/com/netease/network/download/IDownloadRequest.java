package com.netease.network.download;

import com.netease.network.model.IRequest;

/** A download that can be cancelled; S is the result its converter makes. */
public interface IDownloadRequest<S> extends IRequest {
}
