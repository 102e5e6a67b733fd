package com.veldador.sxyx.Bean;

/**
 * Reply of verifyblackface.
 */
public class BlockBean {
    public String code;
    public String msg;
}
