package com.netease.pris.atom;

import com.netease.pris.provider.TableClassColumns;
import com.netease.pris.util.Util;
import com.netease.service.mblog.base.LoginResult;
import com.netease.xml.XMLTag;

/**
 * <pris:mblog type=".."> with the bound micro-blog account's credentials, sent inside a request
 * entry so the server can post for that account (same info items as the account sync XML).
 */
public class PRISMBlogReq extends XMLTag {

    public PRISMBlogReq(LoginResult account) {
        super("pris:mblog");
        addAttribute("type", TableClassColumns.WeiboAccountColumn.nameForType(account.getType()));
        addInfo("id", account.getUserName());
        addInfo("token", account.getAccount());
        addInfo("token_secret", account.getAlias());
    }

    private void addInfo(String key, String value) {
        if (!Util.isNullOrEmpty(value)) {
            XMLTag info = addChild("pris:info");
            info.addAttribute("k", key);
            info.addAttribute("v", value);
        }
    }
}
