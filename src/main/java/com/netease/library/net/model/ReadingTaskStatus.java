/*
 * Parses a reading-task response: a top-level code and msg, then minutes read, the next goal and
 * an accomplished flag from "data". All three data values stay 0 when "data" is absent or the
 * argument is null, so isAccomplished returns false.
 */
package com.netease.library.net.model;

import org.json.JSONObject;

public class ReadingTaskStatus {

    private int code;
    private String msg;
    // 阅读分钟数
    private int readingMinutes;
    // 下一个目标阅读分钟数
    private int nextGoal;
    // 是否已完成阅读任务, 0: 未完成; 1: 已完成
    private int accomplished;

    public ReadingTaskStatus(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.code = jsonObject.optInt("code");
            this.msg = jsonObject.optString("msg");
            if (jsonObject.optJSONObject("data") != null) {
                JSONObject data = jsonObject.optJSONObject("data");
                readingMinutes = data.optInt("readingMinutes");
                nextGoal = data.optInt("nextGoal");
                // The JSON key is "readingTaskAccomplished". isAccomplished treats any value other
                // than 1 as not accomplished.
                accomplished = data.optInt("readingTaskAccomplished");
            }
        }
    }

    public int getReadingMinutes() {
        return readingMinutes;
    }

    public int getNextGoal() {
        return nextGoal;
    }

    public boolean isAccomplished() {
        return accomplished == 1;
    }

    @Override
    public String toString() {
        // Prints the raw int of the accomplished flag under its JSON key name, not the boolean.
        return "readingMinutes:" + readingMinutes + " nextGoal:" + nextGoal + " readingTaskAccomplished:" + accomplished;
    }
}
