package com.cydanex.mobidroid;

/**
 * DA 初始化配置
 */
public class DAConfiguration {
    // 自定义的客户端发送数据组件
    DAClient client = new DefaultClient();
    /**
     * appChannel, appKey and appVersion stay null until their setters run. Only these fields,
     * isAutoUpload, sendOnWifi and client are stored on this object.
     */
    String appChannel, appKey, appVersion;
    // 是否自动上传
    boolean isAutoUpload = true;
    // 是否 wifi 下上传
    boolean sendOnWifi = false;


    /**
     * 设置 appKey
     *
     * @param appKey DA 提供的 appKey
     * @return this
     */

    public DAConfiguration setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    /**
     * 用户定义的 channel
     *
     * @param appChannel /
     * @return this
     */
    public DAConfiguration setAppChannel(String appChannel) {
        this.appChannel = appChannel;
        return this;
    }

    /**
     * 用户定义的 AppVersion
     *
     * @param appVersion /
     * @return this
     */
    public DAConfiguration setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }


    /**
     * 是否打印 log
     *
     * @param enableLog true 为打印 log
     * @return this
     */
    public DAConfiguration enableLog(boolean enableLog) {
        // This and the other DAConfig calls write to the shared DAConfig immediately, so they take
        // effect even if this configuration is never used.
        DAConfig.getInstance().setLoggingEnabled(enableLog);
        return this;
    }

    /**
     * 是否自动上传
     *
     * @param enable true 为自动上传
     * @return this
     */
    public DAConfiguration enableAutoUpload(boolean enable) {
        this.isAutoUpload = enable;
        return this;
    }

    /**
     * 在app中设置是否在wifi上传数据
     */
    public DAConfiguration enableSendOnWifi(boolean enable) {
        this.sendOnWifi = enable;
        return this;
    }

    /**
     * 是否采集经纬度
     *
     * @param enable true 可采集经纬度
     * @return this
     */
    public DAConfiguration enableLocationAccess(boolean enable) {
        DAConfig.getInstance().enableLocationAccess(enable);
        return this;
    }

    /**
     * 是否自动采集 Activity 名
     *
     * @param enable true 会自动采集
     * @return this
     */
    public DAConfiguration enablePageTrack(boolean enable) {
        DAConfig.getInstance().setSessionEnabled(enable);
        return this;
    }

    /**
     * 是否开启无埋点采集
     *
     * @param enable true 为开启
     * @return this
     */
    public DAConfiguration enableCodelessTrack(boolean enable) {
        DAConfig.getInstance().enableCodelessTrack(enable);
        return this;
    }

    /**
     * Also sets codeless tracking to the same value, so turning circling off turns codeless
     * tracking off too.
     */
    public DAConfiguration enableCodelessCircle(boolean enable) {
        enableCodelessTrack(enable);
        DAConfig.getInstance().enableVisualCircle(enable);
        return this;
    }

    public DAConfiguration enableABTest(boolean enable) {
        DAConfig.getInstance().setEncryptionEnabled(enable);
        return this;
    }

    /**
     * Sets AB testing to the same value first, so turning visualization off also turns AB testing
     * off.
     */
    public DAConfiguration enableABVisualization(boolean enable) {
        enableABTest(enable);
        DAConfig.getInstance().setAbExperimentEnabled(enable);
        return this;
    }

    /**
     * 是否支持多进程
     *
     * @param enable true 为支持多进程
     * @return this
     */
    public DAConfiguration enableMultiProcess(boolean enable) {
        DAConfig.getInstance().enableMultiProcess(enable);
        return this;
    }

    /**
     * 自定义的客户端发送数据组件
     *
     * @param client 上传数据的实现
     * @return this
     */
    public DAConfiguration setClient(DAClient client) {
        // A null argument replaces the default client with null.
        this.client = client;
        return this;
    }

    /**
     * Passed to DAConfig unchecked; no range check is done here.
     */
    public DAConfiguration setFlushInterval(long flushInterval) {
        DAConfig.getInstance().setFlushInterval(flushInterval);
        return this;
    }

    public DAConfiguration setFlushBulkSize(int bulkSize) {
        DAConfig.getInstance().setFlushBulkSize(bulkSize);
        return this;
    }
}
