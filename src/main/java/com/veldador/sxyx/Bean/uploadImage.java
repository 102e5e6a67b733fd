/*
 * Holds three picture strings and a state for one upload, and is Serializable so it can travel
 * through Java serialization. Getters turn null or empty pictures into "" and an unset state into
 * "0".
 */
package com.veldador.sxyx.Bean;

import android.text.TextUtils;

import java.io.Serializable;

public class uploadImage implements Serializable {
    String pic0;

    String pic1;

    String pic2;

    String state;

    public String getPic0() {
        if (TextUtils.isEmpty(pic0))
            return "";
        return pic0;
    }

    public void setPic0(String pic0) {
        this.pic0 = pic0;
    }

    public String getPic1() {
        if (TextUtils.isEmpty(pic1))
            return "";
        return pic1;
    }

    public void setPic1(String pic1) {
        this.pic1 = pic1;
    }

    public String getPic2() {
        if (TextUtils.isEmpty(pic2))
            return "";
        return pic2;
    }

    public void setPic2(String pic2) {
        this.pic2 = pic2;
    }

    /**
     * A state of null or "" reads as "0", the same as an explicit "0".
     */
    public String getState() {
        if (TextUtils.isEmpty(state))
            return "0";
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
