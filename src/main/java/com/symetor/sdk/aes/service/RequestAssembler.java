package com.symetor.sdk.aes.service;

import com.symetor.sdk.aes.utils.JsonUtils;
import com.symetor.sdk.bean.SDKRequestHead;

/**
 * 把请求头和业务报文中的 Data 组装为 sdk 需要的 JSON 报文
 *
 */
public class RequestAssembler {

    /**
     * 请求对象转换为 sdk需要的 interface_plaintext
     *
     * @param appHead        业务请求头
     * @param bodyContentMap 内容
     * @return 报文
     * @throws Exception
     */
    public static String buildRequestEnvelope(SDKRequestHead appHead, String bodyContentMap) throws Exception {

        // sdkhead
        String requestHead = JsonUtils.objToJSON(appHead);

        // sdk body
        String data = JsonUtils.getMapObj(bodyContentMap).get("Data");

        StringBuilder str = new StringBuilder("{");
        JsonUtils.appendStruct(str, "Head", requestHead, true);
        JsonUtils.appendStruct(str, "Data", data, false);

        return str.toString();
    }


}
