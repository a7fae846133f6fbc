// Stand-in for the EZVIZ open SDK's com.videogo.exception.BaseException (vendor SDK, not available).
package com.videogo.exception;

public class BaseException extends Exception {
    private final int errorCode;

    public BaseException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
