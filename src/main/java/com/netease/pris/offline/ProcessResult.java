/*
 * Mutable progress record for an offline processing job that can cross process boundaries as a
 * Parcelable. Counters grow through the add methods. commit folds a finished batch into committed
 * and zeroes the per-batch total, progress and skipped. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them.
 */
package com.netease.pris.offline;

import android.os.Parcel;
import android.os.Parcelable;

public class ProcessResult implements Parcelable {

    String title;

    int total = 0;
    int progress = 0;
    int skipped = 0;

    long bytesDone = 0;
    int successCount = 0;
    /**
     * Starts at -1 until setErrorCode is called.
     */
    int errorCode = -1;

    String message;
    int state = 0;
    int committed = 0;

    public ProcessResult(){}

    /**
     * Reads must stay in the same order and with the same types as writeToParcel. skipped is not
     * carried, so an unparcelled copy has it at 0.
     */
    public ProcessResult(Parcel in) {
        title = in.readString();
        total = in.readInt();
        progress = in.readInt();
        bytesDone = in.readLong();
        successCount = in.readInt();
        errorCode = in.readInt();
        message = in.readString();
        state = in.readInt();
        committed = in.readInt();
    }

    public static final Creator<ProcessResult> CREATOR = new Creator<ProcessResult>() {
        @Override
        public ProcessResult createFromParcel(Parcel in) {
            return new ProcessResult(in);
        }

        @Override
        public ProcessResult[] newArray(int size) {
            return new ProcessResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(total);
        dest.writeInt(progress);
        dest.writeLong(bytesDone);
        dest.writeInt(successCount);
        dest.writeInt(errorCode);
        dest.writeString(message);
        dest.writeInt(state);
        dest.writeInt(committed);
    }

    public int getProgress() {
        return progress;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Integer percent, capped at 100, and an empty string when total is not positive. For example,
     * progress 7 of total 20 gives 700/20 = 35, so "35%"; progress 25 of 20 gives 125, capped to
     * "100%".
     */
    public String getPercentText() {
        String ret = "";
        if (total > 0) {
            int work = progress * 100 / total;
            if (work > 100) {
                work = 100;
            }
            ret = Integer.toString(work) + '%';
        }

        return ret;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public int getState() {
        return state;
    }

    public int getCommitted() {
        return committed;
    }

    public long getBytesDone() {
        return bytesDone;
    }

    public int getReserved() {
        return 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String msg) {
        message = msg;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void addProgress(int progress) {
        this.progress += progress;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void addSuccess(int success) {
        successCount += success;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Example: with committed 10, total 5 and progress 5, commit(5) leaves committed 15, and
     * total, progress and skipped all at 0, ready for the next batch.
     */
    public void commit(int committed) {
        this.committed += committed;
        this.total = 0;
        this.progress = 0;
        this.skipped = 0;
    }

    /**
     * Only bytesDone updates are serialized on this object; the other counters have no locking.
     */
    public synchronized void addBytes(long bytes) {
        bytesDone += bytes;
    }

    public void setErrorCode(int code) {
        errorCode = code;
    }

}
