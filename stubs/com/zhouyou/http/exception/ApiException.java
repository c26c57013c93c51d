/* Stand-in for EasyHttp's request error (see EasyHttp.java): the HTTP status, or -1 for I/O. */
package com.zhouyou.http.exception;

public class ApiException extends Exception {
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
