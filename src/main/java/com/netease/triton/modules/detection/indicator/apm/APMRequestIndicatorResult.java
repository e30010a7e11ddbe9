/*
 * Summarizes a list of request snapshots. The constructor counts total, successful and failed
 * requests once. Fail rate, last snapshot and averages over successful requests (duration, speed,
 * send and receive throughput) are derived from those counts and the list. toJSON packs the count,
 * the last request, the fail rate and the average duration into a JSONObject. The counts are not
 * recomputed if the list changes later.
 */
package com.netease.triton.modules.detection.indicator.apm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.extension.func.NFunc1R;
import com.netease.android.extension.func.NFunc2;
import com.netease.triton.util.CollectionUtil;
import com.netease.triton.util.S;

import java.util.List;

import org.json.JSONObject;

/**
 * 预先探测结论
 */
public class APMRequestIndicatorResult {

    /**
     * Set only by countSnapshots; the three counts stay fixed after construction.
     */
    private int requestCount;
    private int failRequestCount;
    private int successRequestCount;
    private List<RequestSnapshot> requestSnapshots;

    /**
     * countSnapshots must run here because every getter reads the counts it fills.
     */
    public APMRequestIndicatorResult(@NonNull List<RequestSnapshot> requestSnapshots) {
        this.requestSnapshots = requestSnapshots;
        countSnapshots();
    }

    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            result.put("requestCount", getRequestCount());
            RequestSnapshot lastSnapshot = getLastSnapshot();
            JSONObject last = null;
            if (lastSnapshot != null) {
                last = new JSONObject();
                last.put("isSuccess", lastSnapshot.isSuccess());
                last.put("speed", lastSnapshot.getSpeed());
            }
            // With org.json, putting a null value removes the key, so "lastAPMRequest" is absent
            // when there are no snapshots.
            result.put("lastAPMRequest", last);
            result.put("failRate", getFailRate());
            result.put("averageRtt", getAverageRtt());
        } catch (Throwable e) {
            S.LOGGER.e("[APMRequestIndicatorResult]toDetectionPath, error: ", e);
        }
        return result;
    }

    @Override
    public String toString() {
        return "APMRequestIndicatorResult{" +
                "requestCount=" + requestCount +
                ", failRequestCount=" + failRequestCount +
                ", successRequestCount=" + successRequestCount +
                ", requestSnapshots=" + requestSnapshots +
                "  ----------  " +
                ", calcFailRate()=" + getFailRate() +
                ", calcAverageRtt()=" + getAverageRtt() +
                ", calcAverageSpeed()=" + getAverageSpeed() +
                ", calcAverageSendThroughput()=" + getAverageSendThroughput() +
                ", calcAverageReceiveThroughput()=" + getAverageReceiveThroughput() +
                '}';
    }

    /**
     * @param predict 请求是否满足依赖的条件
     * @param resultGetter 目标求平均值的属性值，当满足条件的样本数为0时 均值返回0
     * @return 根据满足条件的样本数量 和 样本对应的属性值算出的平均值
     */
    private float averageWhere(NFunc1R<RequestSnapshot, Boolean> predict, NFunc1R<RequestSnapshot, Float> resultGetter) {
        // An empty list returns -1, while a non-empty list with no matching snapshot returns 0;
        // three failed requests give 0 but no requests give -1. Example: two successes taking 100
        // and 300 ms plus one failure give a sum of 400 over 2, so 200.
        if (requestCount > 0) {
            int valueCount = 0;
            float sumValue = 0;
            Boolean valid;
            for (RequestSnapshot snapshot : requestSnapshots) {
                valid = predict.call(snapshot);
                // A null predicate answer counts as not matching.
                if (valid != null && valid) {
                    sumValue = sumValue + resultGetter.call(snapshot);
                    valueCount++;
                }
            }
            return valueCount > 0 ? sumValue * 1.0f / valueCount : 0;
        }
        return -1;
    }

    /**
     * @param resultGetter 目标求平均值的属性值，当满足条件的样本数为0时 均值返回0
     * @return 根据满足条件的样本数量 和 样本对应的属性值算出的平均值
     */
    private float averageOfSuccessful(NFunc1R<RequestSnapshot, Float> resultGetter) {
        return averageWhere(new NFunc1R<RequestSnapshot, Boolean>() {
            @Override
            public Boolean call(RequestSnapshot snapshot) {
                // Success means a status code from 1 to 299, per RequestSnapshot.isSuccess.
                return snapshot.isSuccess();
            }
        }, resultGetter);
    }

    private void countSnapshots() {
        // The index argument is unused; each element adds to requestCount and to exactly one of
        // the success or fail counts.
        CollectionUtil.forEach(requestSnapshots, new NFunc2<RequestSnapshot, Integer>() {
            @Override
            public void call(RequestSnapshot s, Integer i) {
                requestCount++;
                if (s.isSuccess()) {
                    successRequestCount++;
                } else {
                    failRequestCount++;
                }
            }
        });
    }

    /**
     * @return 一段时间内请求的平均下载速率
     */
    public float getAverageReceiveThroughput() {
        return averageOfSuccessful(new NFunc1R<RequestSnapshot, Float>() {
            @Override
            public Float call(RequestSnapshot snapshot) {
                return snapshot.getReceiveThroughput2();
            }
        });
    }

    public float getAverageRtt() {
        return averageOfSuccessful(new NFunc1R<RequestSnapshot, Float>() {
            @Override
            public Float call(RequestSnapshot requestSnapshot) {
                // Averages the request duration from getTime, not the separate rtt field.
                return requestSnapshot.getTime() * 1.0f;
            }
        });
    }

    /**
     * @return 一段时间内请求的平均上传速率
     */
    public float getAverageSendThroughput() {
        return averageOfSuccessful(new NFunc1R<RequestSnapshot, Float>() {
            @Override
            public Float call(RequestSnapshot requestSnapshot) {
                return requestSnapshot.getSendThroughput2();
            }
        });
    }

    /**
     * @return 一段时间内请求的平均速率
     */
    public float getAverageSpeed() {
        return averageOfSuccessful(new NFunc1R<RequestSnapshot, Float>() {
            @Override
            public Float call(RequestSnapshot requestSnapshot) {
                return requestSnapshot.getSpeed();
            }
        });
    }

    public float getFailRate() {
        // Empty input gives 0; one failure out of four requests gives 0.25.
        return requestCount > 0 ? failRequestCount * 1.0f / requestCount : 0;
    }

    /**
     * 获取最近的一次请求快照
     *
     * @return requestSnapshots 列表中最后一项 没有数据时返回null
     */
    @Nullable
    public RequestSnapshot getLastSnapshot() {
        // requestCount equals the list size at construction, so requestCount - 1 is the last
        // index; three snapshots give index 2.
        return requestCount > 0 ? requestSnapshots.get(requestCount - 1) : null;
    }

    public int getRequestCount() {
        return requestCount;
    }
}
