/*
 * Exam list response with the same fields as APPgetExaminationlistBean. Its data and list are
 * non-static inner classes, so creating one needs an enclosing instance.
 */
package com.veldador.sxyx.Bean;

import java.util.ArrayList;

public class ExaminationlistBean {
    public String code;
    public data data;

    public class data {
        public ArrayList<list> list;
    }

    public class list {
        public String id;
        public String Examtime;
        public String subject;
        public String exam_name;
        public String exam_address;
        public String center;
        public String is_living;
    }
}
