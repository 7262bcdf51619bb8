package com.symetor.sdk.aes.service;

import com.symetor.sdk.aes.verify.CheckValue;
import com.symetor.sdk.aes.verify.CheckValueUtil;
import com.symetor.sdk.bean.AbstractBussinessBean;

/**
 * 请求实体校验
 */
public class RequestChecker {

    /**
     * check 实体
     *
     * @param request 请求
     * @throws Exception 异常

     */
    public static void checkBean(AbstractBussinessBean request) throws Exception {
        CheckValueUtil.check(CheckValue.class, request.getReq());
    }

}
