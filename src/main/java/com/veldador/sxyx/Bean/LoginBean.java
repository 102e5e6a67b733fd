/*
 * Login response defaulting to code 0, an empty msg and null data. The data strings, including
 * token, default to empty.
 */
package com.veldador.sxyx.Bean;

public class LoginBean {
    public int code=0;
    public String msg="";
    public LoginBeanData data=null;

    public class LoginBeanData{
        public String token="";
        public String avatar="";
        public String identity="";
        public String username="";
        public String duty="";
    }


}
