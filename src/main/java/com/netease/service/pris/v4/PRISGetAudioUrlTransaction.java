/*
 * Fetches online audio URLs for the tracks of one source. The constructor collects each
 * MusicInfoBean's article uuid, execute posts the source uuid and those uuids to
 * /source/download.json, and onComplete builds AudioUrl entries from the reply's "data" → "urls".
 * ManagerMusicInfos stores the URLs. If the source is the one AudioPlayerHelp holds, its shared
 * music list is reloaded from the database; when that list is the current playlist, it is also
 * handed to AudioPlayer.
 */
package com.netease.service.pris.v4;

import com.netease.activity.util.ContextUtil;
import com.netease.audioplayer.AudioPlayer;
import com.netease.audioplayer.model.MusicInfoBean;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.library.ui.audioplayer.model.AudioUrl;
import com.netease.pris.AudioPlayerHelp;
import com.netease.pris.database.ManagerMusicInfos;
import com.netease.pris.social.trans.PSocialBaseTransaction;
import com.netease.service.pris.PRISService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class PRISGetAudioUrlTransaction extends PSocialBaseTransaction {

    /**
     * Passed on to ManagerMusicInfos.updateOnlineUrls when the reply is stored.
     */
    private boolean playWhenReady;
    private String sourceUuid;
    private List<MusicInfoBean> musicInfos;
    /**
     * The constructor fills this from musicInfos, and buildArticleUuidsJson iterates it, so it
     * must be set before execute runs.
     */
    private List<String> articleUuids = null;

    protected PRISGetAudioUrlTransaction(int type, String sourceUuid,
                                         List<MusicInfoBean> musicInfos, boolean playWhenReady) {
        super(type);
        this.sourceUuid = sourceUuid;
        this.musicInfos = musicInfos;
        this.playWhenReady = playWhenReady;
        // loadArticleUuids iterates musicInfos, so the list given here has to be non-null.
        loadArticleUuids(musicInfos);
    }

    public static PRISGetAudioUrlTransaction create(String sourceUuid, List<MusicInfoBean> musicInfos,
                                                    boolean playWhenReady) {
        return new PRISGetAudioUrlTransaction(
                4018, sourceUuid, musicInfos, playWhenReady);
    }

    @Override
    public void execute() {
        THttpRequest request = null;
        // Only type 4018 builds a request; any other type falls through to the null-request error.
        switch (getType()) {
            case 4018:
                request = new PrisHttpRequest("/source/download.json", THttpMethod.POST);
                request.addHeader("Content-Type", "application/json");
                JSONObject object = null;
                try {
                    object = new JSONObject();
                    // The body looks like {"sourceUuid":"s1","articleUuids":["a1","a2"]}.
                    object.put("sourceUuid", sourceUuid);
                    JSONArray array = buildArticleUuidsJson();
                    object.put("articleUuids", array);
                    ByteArrayEntity entity = new ByteArrayEntity(object.toString()
                            .getBytes());
                    request.setEntity(entity);
                } catch (Exception ex) {
                    // A build failure notifies error 0 and returns without sending a request.
                    ex.printStackTrace();
                    notifyError(0, null);
                    return;
                }
                break;
            default:
                break;
        }
        if (request == null) {
            notifyError(0, null);
            release();
        } else {
            sendResult(request);
        }
    }

    @Override
    protected void onComplete(int id, Object result) {
        if (result == null || !(result instanceof JSONObject)) {
            onEvent(0, null);
            return;
        }
        JSONObject object = (JSONObject) result;
        JSONObject root = null;
        switch (getType()) {
            case 4018:
                // Each URL starts with download state 1, which is replaced by the matching track's
                // pay state when one is found.
                List<AudioUrl> audioUrls = new ArrayList<>();
                root = object.optJSONObject("data");
                if (root != null) {
                    JSONArray array = root.optJSONArray("urls");
                    for (int i = 0; i < array.length(); i++) {
                        AudioUrl audioUrl = (new AudioUrl(array.optJSONObject(i)));
                        audioUrl.setDownloadState(1);
                        MusicInfoBean infoBean = new MusicInfoBean();
                        infoBean.setArticleUuid(array.optJSONObject(i).optString("articleUuid"));
                        // The lookup relies on MusicInfoBean.equals recognising a probe that
                        // carries only the article uuid.
                        int index = musicInfos.indexOf(infoBean);
                        if (index >= 0 && index < musicInfos.size()) {
                            MusicInfoBean bean = musicInfos.get(index);
                            audioUrl.setDownloadState(bean.getPayState());
                        }
                        audioUrls.add(audioUrl);
                    }
                }
                ManagerMusicInfos.updateOnlineUrls(ContextUtil.getContext(),
                        PRISService.getInstance().getUserId(), sourceUuid, audioUrls, playWhenReady);
                // The shared list is refreshed only when the updated source is the one
                // AudioPlayerHelp currently holds. clear followed by addAll replaces the contents
                // in place, so other holders of the same list object see the new tracks.
                if (sourceUuid.equals(AudioPlayerHelp.audioSource.getSourceUuid())) {
                    List<MusicInfoBean> lBeans = ManagerMusicInfos.getMusicInfos(
                            ContextUtil.getContext(), PRISService.getInstance().getUserId(), sourceUuid);
                    AudioPlayerHelp.musicList.clear();
                    AudioPlayerHelp.musicList.addAll(lBeans);
                    // The player is re-fed only when this list is the active playlist and the
                    // reload returned at least one track.
                    if (AudioPlayerHelp.isCurrentPlaylist) {
                        if (lBeans != null && lBeans.size() > 0) {
                            AudioPlayer.setPlaylistWithId(lBeans, sourceUuid);
                        }
                    }
                }
                // Listeners get the request id with no data; the results live in the database.
                notifyListener(id, null);
                break;
            default:
                break;
        }
    }

    public JSONArray buildArticleUuidsJson() {
        JSONArray array = new JSONArray();
        for (String uuid : articleUuids) {
            array.put(uuid);
        }
        return array;
    }

    /**
     * Replaces the uuids that execute sends, so calling this after construction overrides the ones
     * taken from musicInfos.
     */
    public void setArticleUuids(List<String> articleUuids) {
        this.articleUuids = articleUuids;
    }

    /**
     * Produces one uuid per track, in the order of the given list.
     */
    public void loadArticleUuids(List<MusicInfoBean> songs) {
        List<String> list = new ArrayList<>();
        for (MusicInfoBean bean : songs) {
            list.add(bean.getArticleUuid());
        }
        setArticleUuids(list);
    }
}
