/*
 * Reads resultStatus, result and memo out of the Alipay result map; a null map leaves all three
 * null.
 */
package com.obteria.macyandlarry.business.pay;

import java.util.Map;

/**
 * 支付宝的支付结果: resultStatus 为 "9000" 时支付成功, memo 为说明
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        // A missing key also gives null for that field.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMessage() {
        return memo;
    }
}
