package com.netease.push.core.base;

import android.app.Application;
import android.content.Context;

import com.netease.push.core.entity.UnityPushMsg;

import java.util.Map;

/**
 * 定义推送平台实现类应该支持的方法。
 */
public interface IPushClient {

    /**
     * 初始化context
     *
     * @param context context
     */
    void initContext(Application context);

    /**
     * 销毁context
     *
     * @param context context
     */
    void destroyContext(Application context);

    /**
     * 设置推送参数接口
     *
     * @param basePushParamGetter pushParamGetter
     */
    void setPushParamGetter(BasePushParamGetter basePushParamGetter);

    /**
     * 获取推送参数接口
     *
     * @return BasePushParamGetter
     */
    BasePushParamGetter getPushParamGetter();

    /**
     * 注册推送
     */
    void register();

    /**
     * 取消注册
     */
    void unRegister();

    /**
     * 绑定推送别名
     *
     * @param alias alias
     */
    void bindAlias(String alias);

    /**
     * 取消绑定别名
     *
     * @param alias alias
     */
    void unBindAlias(String alias);

    /**
     * 新增tag
     *
     * @param tag tag
     */
    void addTag(String tag);

    /**
     * 删除tag
     *
     * @param tag tag
     */
    void deleteTag(String tag);

    /**
     * 设置用户账号
     *
     * @param account account
     */
    void setUserAccount(String account);

    /**
     * 取消设置用户账号
     *
     * @param account account
     */
    void unsetUserAccount(String account);

    /**
     * 是否支持上报信息
     */
    boolean isSupportReportInfo();

    /**
     * 上报信息
     */
    void reportInfo(Map<String, String> extraInfoMap);

    /**
     * 上报日志
     */
    void flushLog();

    /**
     * 是否支持推送参数接口
     */
    boolean isSupportPushParams();

    /**
     * 是否处理APP启动
     */
    boolean shouldHandleAppStart();

    /**
     * 处理APP启动
     */
    void handleAppStart();

    /**
     * 启动PUSH服务
     */
    void startPushService();

    /**
     * push点击事件统计
     */
    void trackMsgClicked(Context context, UnityPushMsg unityPushMsg);

    /**
     * 是否支持注册
     *
     * @return 是否支持注册
     */
    boolean isSupportRegister();

    /**
     * 移除回调数据
     */
    void removeCallback();

}
