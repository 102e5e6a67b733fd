/*
 * Gson model of a verification-record reply: code and msg, with data.list holding one entry per
 * record; any key the reply lacks stays null.
 */
package com.veldador.sxyx.Bean;

import java.util.List;

/**
 * Verification records (abnormal list, a candidate's log); createtime is in seconds.
 */
public class AbnormallistBean {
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
        /**
         * Null when the reply has no list, so check it before iterating.
         */
        private List<AbnormallistBeanData> list;

        public List<AbnormallistBeanData> getList() {
            return list;
        }
    }

    public static class AbnormallistBeanData {
        private String pic;
        /**
         * Seconds as text: parse it and multiply by 1000 before building a Date, e.g. "60" becomes
         * 60000 ms.
         */
        private String createtime;
        private String exam;
        private String testnumber;
        private String en_name;
        private String subject;
        private String remark;

        public String getPic() {
            return pic;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getExam() {
            return exam;
        }

        public String getTestnumber() {
            return testnumber;
        }

        public String getEn_name() {
            return en_name;
        }

        public String getSubject() {
            return subject;
        }

        public String getRemark() {
            return remark;
        }
    }
}
