package com.baijiayun.livecore.context;

/**
 * An error carried by an observable: the code of an {@link LPError} with its message.
 */
public class LPException extends RuntimeException {

    private final int code;

    public LPException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
