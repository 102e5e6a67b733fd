/*
 * COMPILE-ONLY stand-in for Huawei Scan Kit's ScanUtil (com.huawei.hms:scan), which no registry here
 * serves. Only dead code calls it (HMS/CommonHandler and CommonHandlernew decodeSyn). It decodes
 * nothing: decodeWithBitmap always returns an empty array.
 */
package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.graphics.Bitmap;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public final class ScanUtil {

    private ScanUtil() {
    }

    public static HmsScan[] decodeWithBitmap(Context context, Bitmap bitmap, HmsScanAnalyzerOptions options) {
        return new HmsScan[0];
    }
}
