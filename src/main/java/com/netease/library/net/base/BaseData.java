package com.netease.library.net.base;

import com.netease.netparse.entity.ResponseEntity;

/**
 * 接口返回数据: the JSON answer {"resCode":0,...} of the services in IProtocolService.
 */
public class BaseData extends ResponseEntity {
}
