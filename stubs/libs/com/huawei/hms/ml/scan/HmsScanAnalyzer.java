/*
 * COMPILE-ONLY stand-in for Huawei Scan Kit's HmsScanAnalyzer (com.huawei.hms:scan), which no
 * registry here serves. Only dead code calls it (HMS/CommonHandler and CommonHandlernew decodeSyn).
 * It finds nothing: analyseFrame always returns an empty SparseArray.
 */
package com.huawei.hms.ml.scan;

import android.util.SparseArray;

import com.huawei.hms.mlsdk.common.MLFrame;

public class HmsScanAnalyzer {

    public HmsScanAnalyzer(HmsScanAnalyzerOptions options) {
    }

    public SparseArray<HmsScan> analyseFrame(MLFrame frame) {
        return new SparseArray<HmsScan>();
    }
}
