/*
 * Static entry point that apps call to set up and drive push. Calls about the push lifecycle,
 * aliases, tags, accounts, logs and clicks go to the UnityPushContext singleton, while settings
 * are written into PushConfig, MsgFileCache or AesCBCUtil. init gives the context the Application
 * first, and the two-argument init attaches the param getter only after that step. destroy
 * reverses this by tearing down the context and then clearing the getter. Only register,
 * unRegister, setUserAccount and unsetUserAccount catch exceptions and log them; the other methods
 * let exceptions reach the caller.
 */
package com.netease.push.core;

import android.app.Application;
import android.content.Context;

import com.netease.push.core.base.BasePushParamGetter;
import com.netease.push.core.base.IPushClient;
import com.netease.push.core.base.UnityPushContext;
import com.netease.push.core.cache.MsgFileCache;
import com.netease.push.core.entity.UnityPushMsg;
import com.netease.push.core.log.UnityLog;
import com.netease.push.core.utils.AesCBCUtil;
import com.netease.push.core.utils.ComUtil;

import java.util.Map;

/**
 * 统一推送入口类，提供注册、别名、标签及推送配置等方法
 */
public class UnityPush {

    public static final String TAG = "UnityPush";


    /**
     * 初始化推送
     *
     * @param application application
     */
    public static void init(Application application) {
        UnityPushContext.getInstance().initContext(application);
    }

    /**
     * 初始化推送
     *
     * @param application    application
     * @param pushParamGetter 推送参数接口
     */
    public static void init(Application application, BasePushParamGetter pushParamGetter) {
        // The context is initialized before the getter is attached, so the getter is set on a
        // context that already has its Application.
        init(application);
        UnityPushContext.getInstance().setPushParamGetter(pushParamGetter);
    }

    /**
     * 销毁回调方法
     *
     * @param application Application
     */
    public static void destroy(Application application) {
        UnityPushContext.getInstance().destroyContext(application);
        // The getter is cleared after the context is destroyed, reversing the order that init
        // uses.
        UnityPushContext.getInstance().setPushParamGetter(null);

    }

    /**
     * 获取推送参数接口
     *
     * @return BasePushParamGetter
     */
    public static BasePushParamGetter getPushParamGetter() {
        return UnityPushContext.getInstance().getPushParamGetter();
    }

    /**
     * 注册推送服务
     */
    public static void register() {
        // Any exception is logged under TAG and swallowed, so the caller gets no sign that
        // registration failed.
        try {
            UnityPushContext.getInstance().register();
        } catch (Exception e) {
            UnityLog.logError(TAG, "register: " + e);
        }
    }

    /**
     * 取消注册服务
     */
    public static void unRegister() {
        try {
            UnityPushContext.getInstance().unRegister();
        } catch (Exception e) {
            UnityLog.logError(TAG, "unRegister: " + e);
        }
    }

    /**
     * 为当前推送设置别名
     *
     * @param alias 别名
     */
    public static void bindAlias(String alias) {
        // There is no try/catch here, unlike register, so an exception from the context reaches
        // the caller.
        UnityPushContext.getInstance().bindAlias(alias);
    }

    /**
     * 为当前推送设备移除别名
     *
     * @param alias 要解绑的别名
     */
    public static void unBindAlias(String alias) {
        UnityPushContext.getInstance().unBindAlias(alias);
    }

    /**
     * 为当前推送设备设置账号
     *
     * @param account 账号
     */
    public static void setUserAccount(String account) {
        try {
            UnityPushContext.getInstance().setUserAccount(account);
        } catch (Exception e) {
            UnityLog.logError(TAG, "setUserAccount: " + e);
        }
    }

    /**
     * 移除设置的账号
     *
     * @param account 账号
     */
    public static void unsetUserAccount(String account) {
        try {
            UnityPushContext.getInstance().unsetUserAccount(account);
        } catch (Exception e) {
            UnityLog.logError(TAG, "unsetUserAccount: " + e);
        }
    }

    /**
     * 给设备添加某个标签
     *
     * @param tag 要添加的标签
     */
    public static void addTag(String tag) {
        UnityPushContext.getInstance().addTag(tag);
    }

    /**
     * 删除某个标签
     *
     * @param tag 要删除的标签
     */
    public static void deleteTag(String tag) {
        UnityPushContext.getInstance().deleteTag(tag);
    }

    /**
     * 上报日志
     */
    public static void flushLogs() {
        UnityPushContext.getInstance().flushLog();
    }

    /**
     * 设置额外上报信息
     *
     * @param extraInfoMap 要上报的额外信息
     */
    public static void reportInfo(Map<String, String> extraInfoMap) {
        UnityPushContext.getInstance().reportInfo(extraInfoMap);
    }

    /**
     * 设置推送参数接口
     *
     */
    public static void setPushParamGetter(BasePushParamGetter getter) {
        UnityPushContext.getInstance().setPushParamGetter(getter);
    }

    /**
     * Hz推送是否初始化完毕
     *
     * @return true：初始化完毕 false：尚未完毕
     */
    public static boolean isHzPushInited() {
        // The answer comes from whether the context holds that client, not from a separate
        // initialization flag.
        return UnityPushContext.getInstance().hasHzPushClient();
    }


    /**
     * 设置过滤模式
     *
     * @param filterMode 过滤模式
     */
    public static void setFilterMode(PushConfig.FilterMode filterMode) {
        PushConfig.setFilterMode(filterMode);
    }

    /**
     * 设置设备标识
     *
     * @param deviceId 设备标识
     */
    public static void setDeviceId(String deviceId) {
        PushConfig.setDeviceId(deviceId);
    }


    /**
     * 设置产品标识
     *
     * @param product 产品标识
     */
    public static void setProduct(String product) {
        PushConfig.setProduct(product);
    }

    /**
     * 設置友盟平臺別名類型
     *
     * @param umengAliasType 別名類型
     */
    public static void setUmengAliasType(String umengAliasType) {
        PushConfig.setUmengAliasType(umengAliasType);
    }

    /**
     * 是否启动全平台透传功能，默认开启
     *
     * @param enable true：启用 false：禁用
     */
    public static void setAllPassThroughModeEnabled(boolean enable) {
        PushConfig.setAllPassThroughModeEnabled(enable);
    }

    /**
     * 处理APP启动
     */
    public static void handleAppStart() {
        UnityPushContext.getInstance().handleAppStart();
    }

    /**
     * 启动push service
     */
    public static void startPushService() {
        UnityPushContext.getInstance().startPushService();
    }

    /**
     * 设置是否为debug模式
     *
     * @param debug true：debug false：release
     */
    public static void setDebug(boolean debug) {
        PushConfig.setDebug(debug);
    }

    /**
     * 是否开启推送辅助模式
     *
     * @param enable true：开启 false：关闭
     */
    public static void setWenmanPushAuxMode(final boolean enable) {
        PushConfig.setWenmanPushAuxMode(enable);
    }

    /**
     * 设置是否为测试平台
     *
     * @param enable true：启用 false：禁用
     */
    public static void setTestPlatform(final boolean enable) {
        PushConfig.setTestPlatform(enable);
    }

    /**
     * 清理消息缓存
     *
     * @param context context
     */
    public static void clearMsgCache(Context context) {
        MsgFileCache.clearCache(context);
    }

    /**
     * 设置消息缓存大小
     *
     * @param size 缓存大小
     */
    public static void setMsgCacheSize(int size) {
        // Writes the static field directly with no range check, so zero or a negative size is
        // stored as given.
        MsgFileCache.maxCacheSize = size;
    }

    /**
     * 设置是否启用消息过滤
     *
     * @param enable true：启用 false：禁用
     */
    public static void setFilterEnabled(boolean enable) {
        PushConfig.setFilterEnabled(enable);
    }

    /**
     * 记录消息点击事件
     */
    public static void trackMsgClicked(Context context, UnityPushMsg unityPushMsg) {
        UnityPushContext.getInstance().trackMsgClicked(context, unityPushMsg);
    }

    /**
     * 移除返回数据的回调
     */
    public static void removeCallbacks() {
        UnityPushContext.getInstance().removeCallback();
    }

    /**
     * 设置主Activity类
     *
     */
    public static void setMainActivity(Class<?> mainActivity) {
        PushConfig.setMainActivityClass(mainActivity);
    }

    /**
     * 设置跳转目标Activity类
     *
     */
    public static void setToActivity(Class<?> toActivity) {
        PushConfig.setToActivityClass(toActivity);
    }

    /**
     * 根据class名称来获取pushclient
     *
     * @param clsName 实现类class名称
     */
    public static IPushClient getPushClientsByName(String clsName) {
        // Looks up a client by its implementation class name, the same kind of name that
        // PushConfig.passthroughPushClients holds.
        return UnityPushContext.getInstance().findPushClient(clsName);
    }

    /**
     * 设置AES解密初始化向量
     *
     * @param iv AES模式初始化向量
     */
    public static void setAesIvParameter(String iv) {
        // The IV string goes straight to AesCBCUtil with no check here, and it applies to all
        // later decryption that uses that utility.
        AesCBCUtil.setIv(iv);
    }

    /**
     * 设置AES解密密钥
     *
     * @param key AES模式密钥
     */
    public static void setAesKey(String key) {
        // The key is passed through unchanged, so any validation happens inside AesCBCUtil.
        AesCBCUtil.setKey(key);
    }

    public static void setUseDomain(boolean enable) {
        PushConfig.setUseDomain(enable);
    }

    /**
     * 是否为企业版推送
     *
     * @return true：企业版推送 false：非企业版推送
     */
    public static boolean isFactoryPush() {
        // True for FACTORY, for MIXED and for an unset (null) type. For example, if setPushType
        // was never called, the comparison null != COMMON gives true.
        return PushConfig.getPushType() != PushConfig.PushType.COMMON;
    }

    /**
     * 如果存在原文则返回原文，否则返回content
     *
     * @param content 通知文本内容
     */
    public static String getOriginalContentIfExist(String content) {
        return ComUtil.getOriginalContentIfExist(content);
    }
}
