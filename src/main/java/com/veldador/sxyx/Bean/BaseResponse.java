/*
 * Holds the code and message shared by responses. With code 0 and a null msg, toString gives
 * BaseResponse{code=0, msg='null'}.
 */
package com.veldador.sxyx.Bean;

/**
 * 基础响应类
 */
public class BaseResponse {
    public int code;
    public String msg;

    @Override
    public String toString() {
        return "BaseResponse{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
