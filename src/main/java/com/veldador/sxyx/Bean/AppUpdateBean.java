/*
 * Gson model of the update-check reply; data holds the offered version, its download url, the
 * release text and the updated flag.
 */
package com.veldador.sxyx.Bean;

/**
 * Update check reply: code "200"; updated "0" none, "1" optional, other forced.
 */
public class AppUpdateBean {
    private String code;
    private Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String versionCode;
        private String updated;
        private String url;
        private String text;

        /**
         * A string: parse it before comparing with the installed version code, since as text "10"
         * sorts before "9".
         */
        public String getVersionCode() {
            return versionCode;
        }

        public String getUpdated() {
            return updated;
        }

        public String getUrl() {
            return url;
        }

        public String getText() {
            return text;
        }
    }
}
