/*
 * Holds a numeric code and a message as an immutable pair. Its factories pick a default message
 * from the code when none is given.
 */
package com.baijiayun.livecore.context;

/**
 * An error of the room: a negative code and a message for the user.
 */
public class LPError {

    private final long code;
    private final String message;

    public LPError(long code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Code -13 gets a fixed no-permission text; any other code gets "错误 " followed by the number,
     * so -5 yields "错误 -5".
     */
    public static LPError getNewError(long code) {
        return new LPError(code, code == -13 ? "没有权限" : "错误 " + code);
    }

    public static LPError getNewError(long code, String message) {
        return new LPError(code, message);
    }

    public long getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LPError{code=" + code + ", message=" + message + "}";
    }
}
