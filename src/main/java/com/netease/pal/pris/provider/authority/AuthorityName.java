/*
 * Names the content provider authorities; each value is its base string on a normal build, and
 * that base with DebugConstant.authoritySuffix appended on a custom build.
 */
package com.netease.pal.pris.provider.authority;

import com.netease.pris.DebugConstant;

/**
 * 提供者的authority
 */
public interface AuthorityName {

    /**
     * Interface fields are static and final, so each value is fixed when the interface first
     * loads; with a suffix of "_x" this one would be "pris_x".
     */
    String defaultAuthority = DebugConstant.isCustomBuild ? "pris" + DebugConstant.authoritySuffix : "pris";
    String searchSuggestionAuthority = DebugConstant.isCustomBuild ? "com.netease.pris.provider.SearchSuggestionProvider" + DebugConstant.authoritySuffix : "com.netease.pris.provider.SearchSuggestionProvider";
    String customAuthority = DebugConstant.isCustomBuild ? "custom_authority" + DebugConstant.authoritySuffix : "custom_authority";
    String bookAuthority = DebugConstant.isCustomBuild ? "book_authority" + DebugConstant.authoritySuffix : "book_authority";

    String tmpAuthority = DebugConstant.isCustomBuild ? "tmp_auth" + DebugConstant.authoritySuffix : "tmp_auth";

    String offAuthority = DebugConstant.isCustomBuild ? "off_auth" + DebugConstant.authoritySuffix : "off_auth";
    /**
     * Like searchSuggestionAuthority, this base is a full dotted name, while the other bases are
     * short words.
     */
    String bookShelfAuthority = DebugConstant.isCustomBuild ? "com.netease.pris.book_shelf_authority" + DebugConstant.authoritySuffix :
            "com.netease.pris.book_shelf_authority";

}
