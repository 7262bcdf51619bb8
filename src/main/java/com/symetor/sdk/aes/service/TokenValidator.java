/*
 * Reacts to an expired access token: when a response's Txn_Rsp_Inf equals exactly "token失效",
 * CCBSDK.approveDev() is called and an SDKException with OAUTH_TOKEN_ERROR is thrown. One overload
 * reads the bean's parsed response; the other parses the Head of raw response JSON. approveDevIf
 * calls approveDev only when its flag is true.
 */
package com.symetor.sdk.aes.service;

import com.symetor.sdk.CCBSDK;
import com.symetor.sdk.aes.exception.SDKException;
import com.symetor.sdk.aes.exception.SDKExceptionEnums;
import com.symetor.sdk.aes.utils.JsonUtils;
import com.symetor.sdk.bean.AbstractBussinessBean;
import com.symetor.sdk.bean.CommonResponse;

/**
 * 校验
 *
 */
public class TokenValidator {

    /**
     * 为true时调用CCBSDK.approveDev()
     *
     * @throws Exception 异常
     */
    public static void approveDevIf(boolean isDev) throws Exception {
        if (isDev) {
            CCBSDK.approveDev();
        }
    }

    public static void checkTokenExpired(AbstractBussinessBean bean) throws Exception {

        if ("token失效".equals(bean.getResp().getTxn_Rsp_Inf())) {
            CCBSDK.approveDev();

            throw new SDKException(SDKExceptionEnums.OAUTH_TOKEN_ERROR);
        }
    }

    public static void checkTokenExpired(String response) throws Exception {
        // The Head section is extracted as a JSON string and mapped onto CommonResponse so its
        // Txn_Rsp_Inf can be compared.
        String content = JsonUtils.getMapObj(response).get("Head");

        CommonResponse commonResponse = JsonUtils.jsonToObj(content, CommonResponse.class);

        if ("token失效".equals(commonResponse.getTxn_Rsp_Inf())) {
            CCBSDK.approveDev();

            throw new SDKException(SDKExceptionEnums.OAUTH_TOKEN_ERROR);
        }
    }

}
