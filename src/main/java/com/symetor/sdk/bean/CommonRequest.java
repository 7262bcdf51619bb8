package com.symetor.sdk.bean;

/**
 * 公用请求，各业务请求bean的父类；校验时读取子类自身声明的字段
 * */
public class CommonRequest {
}
