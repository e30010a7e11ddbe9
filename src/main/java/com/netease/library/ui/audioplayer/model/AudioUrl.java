/*
 * Reads one audio entry from JSON into an article id and a decrypted download URL, plus a download
 * state that starts at 0 and changes only through its setter.
 */
package com.netease.library.ui.audioplayer.model;

import android.text.TextUtils;

import com.netease.library.net.BaseConfig;
import com.netease.library.util.AesUtil;

import org.json.JSONObject;

public class AudioUrl {

    private String articleUuid;
    private String downloadUrl;
    private int downloadState = 0;

    public AudioUrl(JSONObject audio) {
        articleUuid = audio.optString("articleUuid");
        try {
            downloadUrl = audio.optString("downloadUrl");
            // optString gives an empty string for a missing key, so a missing URL and an empty URL
            // both become the literal "url". If AesUtil.decrypt throws, the catch leaves
            // downloadUrl holding the raw encrypted text read just above.
            if(TextUtils.isEmpty(downloadUrl)){
                downloadUrl = "url";
            }else{
                downloadUrl = AesUtil.decrypt(audio.optString("downloadUrl"), BaseConfig.getAppKey());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getArticleUuid() {
        return articleUuid;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }
}
