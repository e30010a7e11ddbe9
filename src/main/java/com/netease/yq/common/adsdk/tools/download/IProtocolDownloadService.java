package com.netease.yq.common.adsdk.tools.download;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/** The download request: a whole url, from a byte offset ("bytes=N-"). */
public interface IProtocolDownloadService {
    @Streaming
    @GET
    Call<ResponseBody> download(@Header("Range") String range, @Url String url);
}
