/*
 * Contract for an error code paired with a changeable message.
 */
package com.symetor.sdk.aes.exception;

/**
 * 异常码及异常信息
 */
public interface ExceptionEnums {

    String getCode();

    String getMessage();

    void setMessage(String message);
}
