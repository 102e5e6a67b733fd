package com.veldador.sxyx.Bean;

/**
 * Reply of the absent / cancel-absent / status-change actions.
 */
public class quekaoactionBean {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
