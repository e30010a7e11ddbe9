package com.netease.android.patch.app.service;

import com.tencent.tinker.lib.service.DefaultTinkerResultService;

/**
 * 接收补丁合成结果的服务,沿用Tinker的默认处理(成功后删除原补丁文件,应用退到后台时重启生效)
 */
public class TinkerServerResultService extends DefaultTinkerResultService {
}
