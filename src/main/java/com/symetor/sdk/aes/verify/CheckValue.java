/*
 * Runtime field annotation whose value is a regular expression that the field's value must match.
 */
package com.symetor.sdk.aes.verify;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段校验注解，value 为字段值须匹配的正则表达式
 * */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CheckValue {

	String value();
}
