/*
 * Holds a student-exam response: a code, a message and a list of student records. Unlike
 * ExamStudentListBean, success_count and fail_count here are ints that default to 0, and nothing
 * maps null strings to empty.
 */
package com.veldador.sxyx.Bean;

import java.util.List;

public class StudentExaminationBean {

    public String code;
    public String msg;
    public List<data> data;

    public class data {

        public String id;
        public String pic;
        public String testnumber;
        public String cn_name;
        public String en_name;
        public String sex;
        public String card_number;
        public String exam_text;
        public String subject;
        public int success_count;
        public int fail_count;
        public String is_verify;

        public String test_time;
        public String test_address;
        public String center_name;
        public String center_number;
    }
}
