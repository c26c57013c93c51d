package com.alibaba.cloudgame.plugin.network;

/**
 * A failed network call: the error code and its message.
 */
public class ErrorResponse {
    public final int code;
    public final String message;

    public ErrorResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
