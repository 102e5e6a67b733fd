/*
 * Exam-room list response: a code plus data whose list entries hold id, kcname, kcaddress and
 * center.
 */
package com.veldador.sxyx.Bean;

import java.util.ArrayList;

public class ExamlistBean {
        public String code;
        public data data;

    public class list {
        public String id;
        public String kcname;
        public String kcaddress;
        public String center;
    }

    public class data {
        public ArrayList<list> list;
    }
}
