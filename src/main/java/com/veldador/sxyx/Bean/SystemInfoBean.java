package com.veldador.sxyx.Bean;

/**
 * System settings; is_check "0" lets the chief invigilator skip the face self-check.
 */
public class SystemInfoBean {
    public int code;
    public String msg;
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String is_check;

        public String getIs_check() {
            return is_check;
        }
    }
}
