/*
 * Groups the tracks of one download batch and derives a download status and a check state from
 * them; each compute method also stores its result in a field. The status depends on each track's
 * bitrate and payState, on the shared AudioPlayerHelp.audioSource free-read flag and on the global
 * queue in PRISTranscationAudio, so the same list can give different results as those change. The
 * authorized list, total price and total duration count paid tracks only while audioSource exists
 * and its free read has not expired.
 */
package com.netease.library.ui.audioplayer.model;

import android.text.TextUtils;

import com.netease.audioplayer.model.MusicInfoBean;
import com.netease.pris.AudioPlayerHelp;
import com.netease.service.pris.PRISTranscationAudio;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AudioDownload implements Serializable {

    //资源下载状态
    public static final int DOWNLOAD_UNDONE = 0;
    public static final int DOWNLOAD_ALL_DONE = 1;
    public static final int DOWNLOAD_DOWNLOADING = 2;

    //资源选择状态
    public static final int CHECKED = 1;
    public static final int CHECKED_OFF = 2;

    /**
     * Tracks kept in insertion order with no duplicate check; getMusicList returns this same list
     * object.
     */
    private List<MusicInfoBean> musicList;
    private int status;
    private int checkState;
    private String downloadId;

    public AudioDownload() {
        musicList = new ArrayList<MusicInfoBean>();
    }

    /**
     * An empty list gives DOWNLOAD_ALL_DONE. Any track with bitrate other than 1, or a bitrate-1
     * track with payState 1 while the source's free read runs, counts as not done.
     */
    public int computeStatus() {
        boolean isAllDownloadDone = true;
        for (MusicInfoBean bean : musicList) {
            if ((bean.getBitrate() != 1) || (bean.getBitrate() == 1 && AudioPlayerHelp.audioSource != null && !AudioPlayerHelp.audioSource.isFreeReadExpired() && bean.getPayState() == 1)) {
                isAllDownloadDone = false;
                break;
            }
        }

        // Example: track A has bitrate 1 and payState 0, and track B has bitrate 2 and a
        // backupUrl, so B makes the batch not all done. If the global queue holds B, B is the
        // whole downloadable list and the status is DOWNLOADING; otherwise it is UNDONE. A batch
        // whose undone tracks all lack a backupUrl has an empty downloadable list and stays
        // UNDONE.
        if (isAllDownloadDone) {
            status = DOWNLOAD_ALL_DONE;
        } else if (PRISTranscationAudio.m_lstGlobalQueuedTasks.size() > 0 && getDownloadableMusics().size() > 0 && PRISTranscationAudio.m_lstGlobalQueuedTasks.containsAll(getDownloadableMusics())) {
            status = DOWNLOAD_DOWNLOADING;
        } else {
            status = DOWNLOAD_UNDONE;
        }

        return status;
    }

    /**
     * Returns CHECKED when at least one track has payState 1, and CHECKED_OFF otherwise, including
     * for an empty list.
     */
    public int computeCheckState() {
        boolean canDownload = false;
        for (MusicInfoBean bean : musicList) {
            if (bean.getPayState() == 1) {
                canDownload = true;
                break;
            }
        }

        if (canDownload) {
            checkState = CHECKED;
        } else {
            checkState = CHECKED_OFF;
        }

        return checkState;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public void addMusic(MusicInfoBean music) {
        musicList.add(music);
    }

    /**
     * Copies only the bitrate onto the stored entry that equals music. The track must already be
     * in the list, because indexOf returns -1 otherwise and get(-1) throws.
     */
    public void refreshMusic(MusicInfoBean music) {
        int index = musicList.indexOf(music);
        MusicInfoBean oldMusic = musicList.get(index);
        oldMusic.setBitrate(music.getBitrate());
    }

    /**
     * True exactly when indexOf finds an entry equal to music, so matching follows
     * MusicInfoBean.equals.
     */
    public boolean containsMusic(MusicInfoBean music) {
        int index = musicList.indexOf(music);
        if(index >= 0 && index < musicList.size()) {
            return true;
        }
        return false;
    }

    public List<MusicInfoBean> getMusicList() {
        return musicList;
    }

    /**
     * Selects tracks whose bitrate is not 1 and whose backupUrl is non-empty, into a new list on
     * each call.
     */
    public List<MusicInfoBean> getDownloadableMusics() {
        List<MusicInfoBean> array = new ArrayList<MusicInfoBean>();
        for (MusicInfoBean bean : musicList) {
            if (bean.getBitrate() != 1 && !TextUtils.isEmpty(bean.getBackupUrl())) {
                array.add(bean);
            }
        }
        return array;
    }

    /**
     * Gives an empty list whenever audioSource is null or its free read has expired.
     */
    public List<MusicInfoBean> getAuthorizedMusics() {
        List<MusicInfoBean> array = new ArrayList<MusicInfoBean>();
        for (MusicInfoBean bean : musicList) {
            if (AudioPlayerHelp.audioSource != null && !AudioPlayerHelp.audioSource.isFreeReadExpired() && bean.getPayState() == 1) {
                array.add(bean);
            }
        }
        return array;
    }

    /**
     * Sums Integer.parseInt of each qualifying track's price; a non-numeric price makes parseInt
     * throw NumberFormatException.
     */
    public int getTotalSize() {
        int totalSize = 0;
        for (MusicInfoBean m : musicList) {
            if (AudioPlayerHelp.audioSource != null && !AudioPlayerHelp.audioSource.isFreeReadExpired() && m.getPayState() == 1)
                totalSize += Integer.parseInt(m.getPrice());
        }

        return totalSize;
    }

    /**
     * Adds the durations of the paid tracks that the source's free read opens.
     */
    public int getTotalDuration() {
        int totalDuration = 0;
        for (MusicInfoBean m : musicList) {
            if (AudioPlayerHelp.audioSource != null && !AudioPlayerHelp.audioSource.isFreeReadExpired() && m.getPayState() == 1)
                totalDuration += (int) m.getDuration();
        }

        return totalDuration;
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests only on downloadId; if either id is null the result is false.
        if(o==null || !(o instanceof AudioDownload))
            return false;
        return ((this.downloadId!=null && ((AudioDownload)o).getDownloadId()!=null)?this.downloadId.equals(((AudioDownload)o).getDownloadId()):false);
    }
}
