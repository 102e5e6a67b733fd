/*
 * COMPILE-ONLY stand-in for Huawei Scan Kit's HmsScanAnalyzerOptions and its Creator
 * (com.huawei.hms:scan), which no registry here serves. Only dead code builds it (HMS/CommonHandler
 * and CommonHandlernew decodeSyn); the settings are accepted and not used.
 */
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {

    private HmsScanAnalyzerOptions() {
    }

    public static class Creator {
        public Creator() {
        }

        public Creator setHmsScanTypes(int scanType) {
            return this;
        }

        public Creator setPhotoMode(boolean photoMode) {
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions();
        }
    }
}
