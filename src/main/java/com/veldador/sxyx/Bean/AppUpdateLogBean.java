/*
 * Gson model of the update-log reply; any key the reply lacks stays null, including data and its
 * list.
 */
package com.veldador.sxyx.Bean;

import java.util.List;

/**
 * The update log: one entry per released version.
 */
public class AppUpdateLogBean {
    private String code;
    private Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<AppUpdateLogBeanDataList> list;

        public List<AppUpdateLogBeanDataList> getList() {
            // Null when the reply has no list, so check it before iterating.
            return list;
        }
    }

    public static class AppUpdateLogBeanDataList {
        private String versionNumber;
        private String updatetime;
        private String content;
        private String address;

        /**
         * Kept as the server's text; parse it before any numeric comparison.
         */
        public String getVersionNumber() {
            return versionNumber;
        }

        public String getUpdatetime() {
            return updatetime;
        }

        public String getContent() {
            return content;
        }

        public String getAddress() {
            return address;
        }
    }
}
