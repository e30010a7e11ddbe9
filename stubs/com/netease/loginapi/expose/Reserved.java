// Stand-in for the sign-in SDK's marker of classes kept as they are (not obfuscated).
package com.netease.loginapi.expose;

public interface Reserved {
}
