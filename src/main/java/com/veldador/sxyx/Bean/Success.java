package com.veldador.sxyx.Bean;

/**
 * Plain server reply: code "1" is success, "4001" an expired token; data carries a value such as
 * the path of an uploaded picture.
 */
public class Success {
    private String code;
    private String msg;
    private String data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
