package com.veldador.sxyx.APP;

/**
 * Values shared by every screen.
 */
public class Const {
    /**
     * The exam server's address (the server_url setting, ending with "/"); baseurl + a picture's
     * path loads that picture. AppApplication sets it at start.
     */
    public static String baseurl = "";
}
