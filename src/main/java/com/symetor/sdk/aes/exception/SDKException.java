/*
 * Checked SDK error that carries one SDKExceptionEnums entry, with its code and message joined
 * into the exception text.
 */
package com.symetor.sdk.aes.exception;

/**
 * SDK异常
 */
public class SDKException extends Exception {

    private static final long serialVersionUID = 1L;

    private SDKExceptionEnums exceptionEnums;

    public SDKException(SDKExceptionEnums exceptionEnums) {
        super(exceptionEnums.getCode() + " " + exceptionEnums.getMessage());
        this.exceptionEnums = exceptionEnums;
    }

    public SDKException(Exception cause, SDKExceptionEnums exceptionEnums) {
        super(exceptionEnums.getCode() + " " + exceptionEnums.getMessage(), cause);
        this.exceptionEnums = exceptionEnums;
    }

    /**
     * 仅携带信息的异常，由调用方按信息转换为对应的异常码
     */
    public SDKException(String message) {
        super(message);
    }

    public SDKExceptionEnums getExceptionEnums() {
        return exceptionEnums;
    }
}
