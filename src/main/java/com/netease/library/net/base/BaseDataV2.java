package com.netease.library.net.base;

import com.netease.netparse.entity.ResponseEntity;

/**
 * 接口返回数据 of the /v2 services: {"resCode":0,"data":{...}}.
 */
public class BaseDataV2 extends ResponseEntity {
}
