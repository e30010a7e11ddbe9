package com.netease.util.schedulers.concereinteeface;

import com.netease.util.localbook.LocalBookInterface;

/**
 * An import of a local book run by SchedulersUtil.executeCallBackWork: its result is an
 * UploadLocalBookImp.UploadResultModel, reported through the LocalBookInterface callbacks.
 */
public interface UploadLocalBookInterface extends IoworkCallBackInterface<Object>, LocalBookInterface {
}
