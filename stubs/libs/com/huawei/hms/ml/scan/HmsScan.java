/*
 * COMPILE-ONLY stand-in for Huawei Scan Kit's HmsScan (com.huawei.hms:scan), which no registry here
 * serves. Only dead code uses it (HMS/CommonHandler and CommonHandlernew decodeSyn); the stand-in
 * never produces a scan result.
 */
package com.huawei.hms.ml.scan;

public class HmsScan {

    private HmsScan() {
    }

    public String getOriginalValue() {
        return "";
    }
}
