/*
 * Maps numeric plugin result codes to Chinese user-facing messages; codes come in groups of ten,
 * such as 0–4 for plugin state, 10–12 for update checks, 20–24 for install, 30–31 for uninstall,
 * 40 for listing, 50–53 for loading and 60–61 for fetching.
 */
package com.netease.pms;

public class ResultCode {

    public static String getMessage(int code) {
        // Any code without a case, such as 5 or 100, keeps this initial empty string as the
        // result, so the method never returns null.
        String msg = "";
        // Every case ends in a break, so there is no fall-through between codes.
        switch (code) {
            case 0:
                msg = "插件未安装";
                break;
            case 1:
                msg = "插件需强制更新";
                break;
            case 2:
                msg = "插件有更新";
                break;
            case 3:
                msg = "插件已禁止使用";
                break;
            case 4:
                msg = "插件可以使用";
                break;
            case 10:
                msg = "插件不需要更新";
                break;
            case 11:
                msg = "插件需要更新";
                break;
            case 12:
                msg = "插件更新信息获取失败";
                break;
            case 20:
                msg = "网络或协议出错";
                break;
            case 21:
                msg = "插件已安装更高版本";
                break;
            case 22:
                msg = "插件下载失败";
                break;
            case 23:
                msg = "数据库操作失败";
                break;
            case 24:
                msg = "插件安装成功";
                break;
            case 30:
                msg = "插件卸载成功";
                break;
            case 31:
                msg = "插件卸载失败";
                break;
            case 40:
                msg = "插件列表获取成功";
                break;
            case 50:
                msg = "插件不存在";
                break;
            case 51:
                msg = "插件配置文件不存在";
                break;
            case 52:
                msg = "插件配置文件无内容";
                break;
            case 53:
                msg = "加载插件成功";
                break;
            case 60:
                msg = "插件获取成功";
                break;
            case 61:
                msg = "插件获取失败";
                break;
        }
        return msg;
    }
}
