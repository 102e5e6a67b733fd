/*
 * Exam list response: a code and a data wrapper whose list holds one entry per exam, each bound to
 * a row by AddBgMusicAdapter.
 */
package com.veldador.sxyx.Bean;

import java.util.ArrayList;

public class APPgetExaminationlistBean {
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
