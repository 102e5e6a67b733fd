/*
 * Gson model of one session's statistics reply: code and msg, and data with the exam name, subject
 * and three counts.
 */
package com.veldador.sxyx.Bean;

/**
 * Counts of one session: absent, verified and not yet verified candidates.
 */
public class ExamStudentStatisticsBean {
    private String code;
    private String msg;
    private Data data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String exam_name;
        private String subject;
        /**
         * The counts arrive as strings: parse them before adding, e.g. "3" and "5" give 8, not
         * "35".
         */
        private String quekao;
        private String yiyanzheng;
        private String weiyanzheng;

        public String getExam_name() {
            return exam_name;
        }

        public String getSubject() {
            return subject;
        }

        public String getQuekao() {
            return quekao;
        }

        public String getYiyanzheng() {
            return yiyanzheng;
        }

        public String getWeiyanzheng() {
            return weiyanzheng;
        }
    }
}
