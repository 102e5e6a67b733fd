/*
 * Login-status response with code 0, an empty msg and Boolean data false by default.
 */
package com.veldador.sxyx.Bean;

public class loginsstatusBean {
    public int code=0;
    public String msg="";
    public Boolean data=false;
}
