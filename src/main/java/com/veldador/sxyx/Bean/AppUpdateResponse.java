/*
 * Extends BaseResponse with update data: data.android holds version, download URL, force flag and
 * tip, each null or false until assigned.
 */
package com.veldador.sxyx.Bean;

/**
 * App更新响应类
 */
public class AppUpdateResponse extends BaseResponse {

    public AppUpdateData data;

    public static class AppUpdateData {
        public AppUpdateInfo android;
    }

    public static class AppUpdateInfo {
        public String version;      // 版本号
        public String download_url; // 下载地址
        public boolean is_force;    // 是否强制更新
        public String tip;          // 更新说明
    }
}
