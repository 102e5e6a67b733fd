/*
 * Center list response: a code and data whose list entries hold id, name and number strings.
 */
package com.veldador.sxyx.Bean;

import java.util.ArrayList;

public class centerlistBean {
    public String code;
    public data data;

    public class list {
        public String id;
        public String name;
        public String number;

    }

    public class data {
        public ArrayList<list> list;
    }
}
