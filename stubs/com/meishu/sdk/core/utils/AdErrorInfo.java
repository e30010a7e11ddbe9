// Stand-in for the Meishu ad SDK: the error of a load or a render.
package com.meishu.sdk.core.utils;

public class AdErrorInfo {
    public static final int RENDER_ERROR = 2;
    public static final int LOAD_ERROR = 1;

    private final int code;
    private final String message;
    private final int errorType;

    public AdErrorInfo(int code, String message, int errorType) {
        this.code = code;
        this.message = message;
        this.errorType = errorType;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorType() {
        return errorType;
    }
}
