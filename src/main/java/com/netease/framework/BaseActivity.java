package com.netease.framework;

public class BaseActivity extends ActivityEx {
}
