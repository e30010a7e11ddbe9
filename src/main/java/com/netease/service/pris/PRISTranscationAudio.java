/*
 * Downloads queued audio files one at a time and moves each finished file into the audio
 * directory. The queue state is static and shared by every instance. enqueue or enqueueAll adds
 * MusicInfoBean entries, and execute on a 4016 transaction starts a PRISTransactionResource child
 * for the first pending entry unless a chain is already running. Each child's completion or
 * failure moves on through startNextTask until no entry is left, and then clearQueue resets the
 * shared state. An entry's bitrate serves as its status: 2 queued or downloading, 1 saved, 0
 * failed or cancelled.
 */
package com.netease.service.pris;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.audioplayer.model.MusicInfoBean;
import com.netease.file.StoreFile;
import com.netease.framework.task.NotifyTransaction;
import com.netease.framework.task.TransactionEngine;
import com.netease.http.cache.CacheManagerEx;
import com.netease.nio.NioListener;
import com.netease.pris.database.ManagerMusicInfos;
import com.netease.pris.offline.ProcessListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Transaction fetch one or more audio file for playback.
 */
public class PRISTranscationAudio extends PRISParentTransaction implements NioListener {


  /**
   * Entries still to download; an entry leaves this list when it is saved, fails or is cancelled.
   * contains, that is MusicInfoBean equality, keeps duplicates out.
   */
  public static List<MusicInfoBean> m_lstPendingTasks = new LinkedList<MusicInfoBean>();
  /**
   * Receives the same additions as the pending list but loses entries only through cancelMusic,
   * cancelAll and clearQueue, so saved or failed entries stay until the queue is cleared.
   */
  public static List<MusicInfoBean> m_lstGlobalQueuedTasks = new LinkedList<MusicInfoBean>();
  /**
   * Maps an article uuid to the id of the child transaction downloading it, so cancelMusic can
   * cancel that child.
   */
  static Map<String, Integer> m_mapTasks = new ConcurrentHashMap<String, Integer>();
  static List<ProcessListener> m_lstListeners = new LinkedList<ProcessListener>();//监听器，显示下载进度
  static MusicInfoBean m_curTask;
  /**
   * Set by the execute that starts a chain. While it is true, later 4016 transactions are released
   * at once, and the running chain picks up their entries.
   */
  static boolean m_bTasksRunning = false;

  /**
   * Byte counters for the file now downloading. execute creates it, and startNextTask and
   * onTransfer rely on it being present.
   */
  ProcessData m_progress = null;

  /**
   * Sets bitrate 2 even when the entry is already pending, but adds it to the lists only once.
   */
  public static PRISTranscationAudio enqueue(MusicInfoBean task) {
    PRISTranscationAudio parent = new PRISTranscationAudio(4016);
    task.setBitrate(2);
    if (!m_lstPendingTasks.contains(task)) {
      m_lstPendingTasks.add(task);
      m_lstGlobalQueuedTasks.add(task);
    }
    return parent;

  }
  /**
   * Unlike enqueue, only entries not yet pending get bitrate 2. A null list still returns a
   * transaction, which will work on whatever is already pending.
   */
  public static PRISTranscationAudio enqueueAll(List<MusicInfoBean> tasks) {
    PRISTranscationAudio parent = new PRISTranscationAudio(4016);

    if (tasks != null) {
      for (MusicInfoBean task : tasks) {
        if (!m_lstPendingTasks.contains(task)) {
          task.setBitrate(2);
          m_lstPendingTasks.add(task);
          m_lstGlobalQueuedTasks.add(task);
        }
      }
    }
    return parent;

  }

  public static void addListener(ProcessListener l) {
    m_lstListeners.add(l);
  }

  public static void removeListener(ProcessListener l) {
    m_lstListeners.remove(l);
  }

  /**
   * Returns early for a null task, as when cancelAll runs with no current download. Otherwise it
   * drops the entry from both lists and marks it 0 before cancelling the child registered for its
   * uuid, if there is one.
   */
  public static void cancelMusic(TransactionEngine transactionEngine, MusicInfoBean task) {
      if(m_lstPendingTasks == null || task == null)
          return;
    	m_lstPendingTasks.remove(task);
    	m_lstGlobalQueuedTasks.remove(task);
    task.setBitrate(0);
      if(m_mapTasks == null || task.getArticleUuid() == null)
          return;
      Integer trans = m_mapTasks.get(task.getArticleUuid());
      if(trans != null)
          transactionEngine.cancelTransaction(trans);
  }
  /**
   * Cancels the current download first, then empties every shared collection and clears the
   * running flag, so the next execute starts a fresh chain.
   */
  public static void cancelAll(TransactionEngine transactionEngine) {
      cancelMusic(transactionEngine, m_curTask);
    m_lstGlobalQueuedTasks.clear();
    m_lstPendingTasks.clear();
    m_mapTasks.clear();
    m_bTasksRunning = false;
  }


  protected PRISTranscationAudio(int typeID) {
    super(typeID, true);
  }

  @Override
  public void execute() {
    PRISTransactionResource resTrans = null;

    switch (this.getType()) {
      case 4016:
        // 如果已有任务在运行，暂时返回
        if (m_bTasksRunning) {
            this.release();
        } else {
          m_bTasksRunning = true;

          // 否则启动第一个任务
          if (m_lstPendingTasks != null && m_lstPendingTasks.size() > 0) {
            // The head of the pending list is taken. Its uuid is registered before startChild so
            // that a cancel during the download finds the child id.
            m_curTask = m_lstPendingTasks.get(0);
              m_progress = new ProcessData();
              resTrans = PRISTransactionResource.createCustom(m_curTask.getBackupUrl(), false, false, false);
            m_mapTasks.put(m_curTask.getArticleUuid(), resTrans.getId());

            // Registering this object as the NioListener routes the child's byte counts to
            // onTransfer.
            resTrans.setListener((NioListener) PRISTranscationAudio.this);
            startChild(resTrans);
          } else {
            clearQueue();
          }
        }
        break;

      default:
          notifyError(0, null);
          this.release();
          break;
    }
  }

  /**
   * doneBytes counts the bytes received for the current file, and lastPercent holds the last
   * percentage reported for it; startNextTask resets both. totalBytes and percent cover the whole
   * pending list.
   */
  private class ProcessData {

    public float lastPercent;
    public long totalBytes;
    public long doneBytes;
    public long percent;
  }

  /**
   * When the parent transaction finishes, listeners receive its mode with no entry.
   */
  @Override
  protected void onComplete(int mode, Object data) {

    notifyListener(mode, null);
  }

  @Override
  public NotifyTransaction createNotify(Object data, int mode, int code) {
      return super.createNotify(data, mode, code);
  }

  /**
   * Returns true only when data is a PRISCacheResult with a file and that file is renamed to the
   * entry's uuid plus ".mp3" in the audio directory. Opening and closing an input stream acts as a
   * readability check; if the stream cannot be opened, the downloaded file is deleted and false is
   * returned.
   */
  private boolean saveFile(Object data) {
    boolean success = false;
    if (data != null && data instanceof PRISCacheResult) {
      PRISCacheResult r = (PRISCacheResult) data;
      if (r.file != null) {

        // 确保音频目录存在
        File dirFullMusic = new File(CacheManagerEx.getAudiosDir());
        if (!dirFullMusic.exists()) {
          dirFullMusic.mkdirs();
        }

        // 文件完整下载，移动到音频目录并更新音乐信息
        StoreFile sourFile = r.file;
        sourFile.finishWrite();

          InputStream stream = null;
          try {
              stream = r.file.openInputStream();
          } catch (IOException e) {
              e.printStackTrace();
          }
          if(stream != null){
              try {
                  stream.close();
              } catch (IOException e) {
                  e.printStackTrace();
              }
        {
          m_mapTasks.remove(m_curTask.getArticleUuid());
          File dataFile = new File(dirFullMusic, m_curTask.getArticleUuid() + ".mp3");
          // An older file with the same name is deleted first so the rename can take its place; a
          // failed delete is only logged.
          if (dataFile.exists()) {
            boolean bOk = dataFile.delete();
            if (!bOk) {
              NTLog.warn("PRISTranscationAudio", "delete file fail in doSaveFile");
            }
          }

          // On success the entry gets the new path and bitrate 1, is stored through
          // ManagerMusicInfos and is reported to the listeners. On failure only a log line is
          // written.
          boolean success1 = sourFile.renameTo(dataFile);
          if (success1) {
            sourFile.release();
            m_curTask.setSource(dataFile.getPath());
            m_curTask.setBitrate(1);

            ManagerMusicInfos.updateDownloadInfo(ContextUtil.getContext(), m_curTask);

            notifyListeners(m_curTask);
            success = true;
          } else {
            NTLog.d("pris MusicInfoBean", "rename failed");
          }
        }
          }else{
              sourFile.delete();
          }
      }
    }
    return success;
  }

  /**
   * After a successful save the entry is reported with mode 0 and removed from the pending list;
   * in every case the next pending entry is then started.
   */
  @Override
  public void onChildComplete(int typeID, int mode, int code, Object data) {
    switch (this.getType()) {
      case 4016:

        boolean success = saveFile(data);

        // A failed save goes through skipCurrent, whether or not the transaction was cancelled.
        if (success) {
          this.notifyListener(0, m_curTask);
          m_lstPendingTasks.remove(m_curTask);
        } else {
          skipCurrent();
        }

        // continue downloading other queued tasks.
        startNextTask();

        break;
      default:
        this.notifyListener(typeID, null);

    }
  }

  /**
   * A failed child marks the current entry 0 and reports it to the listeners. skipCurrent then
   * drops it and sends the error, and the chain continues.
   */
  @Override
  public void onChildFailed(int typeID, int mode, int code, Object data) {
    if (this.getType() == 4016) {
      m_curTask.setBitrate(0);

      notifyListeners(m_curTask);

      skipCurrent();

      // continue downloading other queued tasks.
      startNextTask();
    } else {
      this.notifyError(typeID, data);
    }
  }

  /**
   * Ends the chain: every shared collection is emptied and the running flag is cleared, so the
   * next execute starts anew.
   */
  private void clearQueue() {
    StringBuilder sb = new StringBuilder();
    for (MusicInfoBean task : m_lstPendingTasks) {
      sb.append(task.getArticleUuid());
      sb.append("、");
    }

    m_lstGlobalQueuedTasks.clear();
    m_lstPendingTasks.clear();

    m_mapTasks.clear();
    m_bTasksRunning = false;
  }

  /**
   * Removes the current entry from the pending list and passes it to notifyError with code 0.
   */
  private void skipCurrent() {
    // 失败时，从待下载队列中去掉
      m_curTask.setBitrate(0);
    m_lstPendingTasks.remove(m_curTask);
    notifyError(0, m_curTask);
  }

  /**
   * Needs m_progress, which execute creates. It picks the first pending entry whose bitrate is not
   * 1, and clears the queue when there is none.
   */
  private void startNextTask() {
    // 否则启动后面的任务
      m_progress.doneBytes = 0;
      m_progress.lastPercent = 0;
    m_curTask = null;
    for (MusicInfoBean task : m_lstPendingTasks) {
      if (task.getBitrate() != 1) {
        m_curTask = task;
        break;
      }
    }

    PRISTransactionResource resTrans = null;

    if (m_curTask != null) {
            resTrans = PRISTransactionResource.createCustom(m_curTask.getBackupUrl(), false, false, false);
            m_mapTasks.put(m_curTask.getArticleUuid(), resTrans.getId());

            resTrans.setListener((NioListener) PRISTranscationAudio.this);
            startChild(resTrans);
    } else {
      clearQueue();
    }
  }

  @Override
  public void onProgress(byte byteCategory, long currentLen, long totalLen) {

  }

  @Override
  public void onTransfer(byte byteCategory, int incLen) {
    // Ignores transfers when no download is in progress or nothing is pending.
    if (m_curTask == null || m_lstPendingTasks == null || m_lstPendingTasks.size() == 0) return;

    final StringBuilder sb = new StringBuilder();

    long totalBytes = 0;
    long doneBytes = 0;
    int size = m_lstPendingTasks.size();
    int index = 0;
    for (MusicInfoBean task1 : m_lstPendingTasks) {
      sb.append(task1.getArticleUuid());
      if (index != size - 1) {
        sb.append("、");
      }
      index++;
      totalBytes += task1.getBookSize();
      if (task1.getBitrate() == 1) {
        doneBytes += task1.getBookSize();
      }
    }

      // Example: two pending entries of 100 and 300 bytes, none saved, and 60 bytes received for
      // the first give a total of 400 and done of 60, so the overall percent is 15. The current
      // file's percent is 60/100, that is 60.
      m_progress.doneBytes += incLen;
      doneBytes += m_progress.doneBytes;
      int percent = totalBytes == 0 ? 0 : (int) ((float) doneBytes / (float) totalBytes * 100f);
      // 记录总进度
      if (totalBytes != m_progress.totalBytes || percent > m_progress.percent) {
          m_progress.percent = percent;
          m_progress.totalBytes = totalBytes;
      }

    // 当前音频的下载百分比变大时通知监听器
    int currentPercent = (int)((float) m_progress.doneBytes/(float) m_curTask.getBookSize() * 100f);
    // Listeners hear only when the current file's whole-number percentage rises, not on every
    // transfer within the same percent; the flag carries that percentage.
    if(currentPercent > m_progress.lastPercent) {
        m_progress.lastPercent = currentPercent;
        m_curTask.setBitrate(2);
        m_curTask.setFlag(currentPercent);
        notifyListeners(m_curTask);
    }

  }

  /**
   * Reports the entry with code 1 to every registered listener, in order of registration.
   */
  private void notifyListeners(MusicInfoBean m_curTask) {
    if(m_lstListeners != null){
      for(int i = 0; i<m_lstListeners.size(); i++){
        m_lstListeners.get(i).onProcess(1, m_curTask);
      }
    }
  }
}
