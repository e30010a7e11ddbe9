// Stand-in for the sign-in SDK's check of a parsed result.
package com.netease.loginapi.expose;

public interface Verifiable {

    boolean vertify();
}
