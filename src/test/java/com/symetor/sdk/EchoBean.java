/*
 * Test business bean whose request field is validated by CheckValue and whose response reads back
 * the echoed Cust_No.
 */
package com.symetor.sdk;

import com.alibaba.fastjson.annotation.JSONField;
import com.symetor.sdk.aes.verify.CheckValue;
import com.symetor.sdk.bean.AbstractBussinessBean;
import com.symetor.sdk.bean.CommonRequest;
import com.symetor.sdk.bean.CommonResponse;
import com.symetor.sdk.bean.SDKRequestHead;

/**
 * 测试用业务bean：网关替身原样返回请求的 Data
 */
public class EchoBean extends AbstractBussinessBean {

    public static class Req extends CommonRequest {
        /**
         * The value must be three uppercase letters followed by digits. "ABC123" matches, while
         * "abc" and null fail the check.
         */
        @CheckValue("[A-Z]{3}\\d+")
        @JSONField(name = "Cust_No")
        public String custNo;
    }

    public static class Resp extends CommonResponse {
        @JSONField(name = "Cust_No")
        public String custNo;
    }

    private final Req req = new Req();
    /**
     * This field is not final because setResp may replace the response object.
     */
    private CommonResponse resp = new Resp();

    public EchoBean(String custNo) {
        req.custNo = custNo;
    }

    public CommonRequest getReq() {
        return req;
    }

    public CommonResponse getResp() {
        return resp;
    }

    public void setResp(CommonResponse cr) {
        resp = cr;
    }

    public String getUrl(String serverURLPrix) {
        // The request goes to the given prefix plus "/echo".
        return serverURLPrix + "/echo";
    }

    public SDKRequestHead getRequestHead() {
        SDKRequestHead head = new SDKRequestHead();
        // sendBean expects this journal number J001 to come back in the response.
        head.setRqs_Jrnl_No("J001");
        return head;
    }
}
