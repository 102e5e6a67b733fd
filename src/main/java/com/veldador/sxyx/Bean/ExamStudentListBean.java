/*
 * Holds a response listing the students of an exam: a code, a message and one record per student.
 * Each record has photo, names, sex, phone, verification and remark text, test and card numbers,
 * success and failure counts and several status flags. The getters supply fallbacks: counts and
 * most flags read "0" when null or empty, text fields read "", and only getId returns the raw
 * value. Fields are public, so reading them directly skips these fallbacks.
 */
package com.veldador.sxyx.Bean;

import android.text.TextUtils;

import java.util.List;

public class ExamStudentListBean {
    public String code;
    public String msg;
    public List<ExamStudentListBeanData> data;

    public static class ExamStudentListBeanData {
        public String id;

        public String pic;

        public String en_name;

        public String cn_name;

        public String sex;

        public String phone;

        public String is_verify;

        public String remark;

        public String testnumber;

        public String success_count;

        public String fail_count;

        public String is_living;

        public String is_abnormal;

        public String card_number;

        public String is_batch;

        /**
         * Null or "" becomes "0", so a record without is_batch reads as "0". Any other stored
         * text, even blank spaces, is returned unchanged.
         */
        public String getIs_batch() {
            if (TextUtils.isEmpty(is_batch))
                return "0";
            return is_batch;
        }

        public void setIs_batch(String is_batch) {
            this.is_batch = is_batch;
        }

        public String getCard_number() {
            if (TextUtils.isEmpty(card_number))
                return "";
            return card_number;
        }

        public void setCard_number(String card_number) {
            this.card_number = card_number;
        }

        /**
         * is_abnormal and is_living share the "0" fallback, so through the getters an unset record
         * cannot be told apart from one explicitly holding "0".
         */
        public String getIs_abnormal() {
            if (TextUtils.isEmpty(is_abnormal))
                return "0";
            return is_abnormal;
        }

        public void setIs_abnormal(String is_abnormal) {
            this.is_abnormal = is_abnormal;
        }

        public String getIs_living() {
            if (TextUtils.isEmpty(is_living))
                return "0";
            return is_living;
        }

        public void setIs_living(String is_living) {
            this.is_living = is_living;
        }

        /**
         * Counts stay Strings: a null success_count gives "0", while "3" is returned as "3" and
         * must be parsed for arithmetic.
         */
        public String getSuccess_count() {
            if (TextUtils.isEmpty(success_count))
                return "0";
            return success_count;
        }

        public void setSuccess_count(String success_count) {
            this.success_count = success_count;
        }

        public String getFail_count() {
            if (TextUtils.isEmpty(fail_count))
                return "0";
            return fail_count;
        }

        public void setFail_count(String fail_count) {
            this.fail_count = fail_count;
        }

        public String getTestnumber() {
            if (TextUtils.isEmpty(testnumber))
                return "";
            return testnumber;
        }

        public void setTestnumber(String testnumber) {
            this.testnumber = testnumber;
        }

        public String getEn_name() {
            if (TextUtils.isEmpty(en_name))
                return "";
            return en_name;
        }

        public void setEn_name(String en_name) {
            this.en_name = en_name;
        }

        public String getCn_name() {
            if (TextUtils.isEmpty(cn_name))
                return "";
            return cn_name;
        }

        public void setCn_name(String cn_name) {
            this.cn_name = cn_name;
        }

        public String getSex() {
            if (TextUtils.isEmpty(sex))
                return "";
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getPhone() {
            if (TextUtils.isEmpty(phone))
                return "";
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        /**
         * Unlike the other flags, is_verify falls back to "" rather than "0", so an unset record
         * does not equal "0" on comparison.
         */
        public String getIs_verify() {
            if (TextUtils.isEmpty(is_verify))
                return "";
            return is_verify;
        }

        public void setIs_verify(String is_verify) {
            this.is_verify = is_verify;
        }

        public String getRemark() {
            if (TextUtils.isEmpty(remark))
                return "";
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        /**
         * No fallback here: a missing id comes back as null, so any use of the result must allow
         * null.
         */
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * A null or empty pic path reads as ""; nothing checks that a non-empty value is a usable
         * path.
         */
        public String getPic() {
            if (TextUtils.isEmpty(pic))
                return "";
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }
    }
}
