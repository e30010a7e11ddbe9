package com.netease.pris.social.data;

public class AppAuthorInfo {
}
