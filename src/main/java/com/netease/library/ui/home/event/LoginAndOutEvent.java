package com.netease.library.ui.home.event;

/**
 * Posted after a login (login true) or a logout, with the login mode (-1 when none).
 */
public class LoginAndOutEvent {
    private boolean login;
    private int loginMode;
    private boolean fromLoginPage;

    public LoginAndOutEvent(boolean login, int loginMode) {
        this(login, loginMode, false);
    }

    public LoginAndOutEvent(boolean login, int loginMode, boolean fromLoginPage) {
        this.login = login;
        this.loginMode = loginMode;
        this.fromLoginPage = fromLoginPage;
    }

    public boolean isLogin() {
        return login;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public boolean isFromLoginPage() {
        return fromLoginPage;
    }
}
