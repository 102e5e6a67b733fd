/*
 * Local model of the upload history, built on the device rather than received: each Data is one
 * upload with its time, type, account and list of photo pairs. Both nested classes implement
 * Serializable.
 */
package com.veldador.sxyx.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * The local upload history ("HistoryBean" cache): one Data per upload, with its photo pairs.
 */
public class HistoryBean {

    public static class Data implements Serializable {
        /**
         * Milliseconds since the epoch as text; the history screen formats it and shows the raw
         * text if it doesn't parse.
         */
        private String time;
        private String type;
        private String username;
        private List<HistoryData> data;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public List<HistoryData> getData() {
            return data;
        }

        public void setData(List<HistoryData> data) {
            this.data = data;
        }
    }

    public static class HistoryData implements Serializable {
        /**
         * Either path of a pair may be empty; the history screen hides that slot.
         */
        private String huzhao;
        private String renxiang;

        public String getHuzhao() {
            return huzhao;
        }

        public void setHuzhao(String huzhao) {
            this.huzhao = huzhao;
        }

        public String getRenxiang() {
            return renxiang;
        }

        public void setRenxiang(String renxiang) {
            this.renxiang = renxiang;
        }
    }
}
