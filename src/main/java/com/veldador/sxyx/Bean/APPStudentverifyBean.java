/*
 * Holds a student-verification response: a code and a message plus one data record with the
 * student's id, test number, exam text, names, card number, subject and test time. The outer
 * accessors pass values through unchanged. Every getter on the nested record turns null or empty
 * into an empty string, so callers can compare or display record fields without null checks.
 */
package com.veldador.sxyx.Bean;

import android.text.TextUtils;

public class APPStudentverifyBean {

    private String code;
    private String msg;
    private APPStudentverifyDATABean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Returns null until setData is called with a record; the empty-string defaults apply only
     * inside the record.
     */
    public APPStudentverifyDATABean getData() {
        return data;
    }

    public void setData(APPStudentverifyDATABean data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be built without an outer instance. Its fields are package-private,
     * so code outside this package reaches them only through the accessors.
     */
    public static class APPStudentverifyDATABean {

        String id;

        String testnumber;

        String exam_text;

        String cn_name;

        String en_name;

        String card_number;

        String subject;

        String test_time;

        /**
         * TextUtils.isEmpty is true for both null and "", so a missing id and an empty one both
         * come back as "". Setters store whatever they receive, null included.
         */
        public String getId() {
            if (TextUtils.isEmpty(id))
                return "";
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTestnumber() {
            if (TextUtils.isEmpty(testnumber))
                return "";
            return testnumber;
        }

        public void setTestnumber(String testnumber) {
            this.testnumber = testnumber;
        }

        public String getExam_text() {
            if (TextUtils.isEmpty(exam_text))
                return "";
            return exam_text;
        }

        public void setExam_text(String exam_text) {
            this.exam_text = exam_text;
        }

        public String getCn_name() {
            if (TextUtils.isEmpty(cn_name))
                return "";
            return cn_name;
        }

        public void setCn_name(String cn_name) {
            this.cn_name = cn_name;
        }

        public String getEn_name() {
            if (TextUtils.isEmpty(en_name))
                return "";
            return en_name;
        }

        public void setEn_name(String en_name) {
            this.en_name = en_name;
        }

        public String getCard_number() {
            if (TextUtils.isEmpty(card_number))
                return "";
            return card_number;
        }

        public void setCard_number(String card_number) {
            this.card_number = card_number;
        }

        public String getSubject() {
            if (TextUtils.isEmpty(subject))
                return "";
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getTest_time() {
            if (TextUtils.isEmpty(test_time))
                return "";
            return test_time;
        }

        public void setTest_time(String test_time) {
            this.test_time = test_time;
        }
    }
}
