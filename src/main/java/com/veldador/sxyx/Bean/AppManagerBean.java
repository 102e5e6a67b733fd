/*
 * Holds a response listing app records: a code, a message and a list of AppManager entries. Each
 * entry carries package, version, update text and type, URL, icon and banner, agreement, privacy,
 * help and feedback values, three sets of pay title, money and time, a free setting, and fx image,
 * text and type. Every field is a String read and written only through plain accessor pairs, with
 * no defaults or null handling. A missing value therefore comes back as null, and number-like
 * values such as amounts must be parsed by the caller.
 */
package com.veldador.sxyx.Bean;

import java.util.List;

public class AppManagerBean {
    /**
     * Package-private, like every field here, so code outside this package goes through the
     * getters and setters.
     */
    String code;
    /**
     * Null until setData assigns it; no empty-list default is created.
     */
    List<AppManager> data;
    String msg;


    public List<AppManager> getData() {
        return data;
    }

    public void setData(List<AppManager> data) {
        this.data = data;
    }

    /**
     * Code is a String here, whereas BaseResponse and LoginBean use int, so it must be compared as
     * text.
     */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Static nested, so an AppManager can be created and listed without an AppManagerBean
     * instance.
     */
    public static class AppManager {
        String id;
        String app_name;
        String app_package;
        String app_version;
        String app_updataText;
        String app_url;
        String app_icon;
        String app_banner;
        /**
         * Flag held as a String, not a boolean. Its accepted values are not checked here, so
         * comparisons happen in calling code.
         */
        String app_isGone;
        /**
         * Also a String, so update types are compared as text by callers.
         */
        String app_updata_type;
        String app_agreement;
        String app_privacy;
        String app_helpCenter;
        String app_feedback;

        /**
         * The pay fields come in sets keyed by the suffixes one, two and three, and each set has a
         * title, money and time. Adding a fourth set means adding three fields and six accessors.
         */
        String app_pay_title_one;
        String app_pay_title_two;
        String app_pay_title_three;
        /**
         * Amounts are Strings, so arithmetic needs parsing, and a null here stays null through
         * getApp_pay_money_one and the others.
         */
        String app_pay_money_one;
        String app_pay_money_two;
        String app_pay_money_three;
        String app_pay_time_one;
        String app_pay_time_two;
        String app_pay_time_three;
        /**
         * Another String-valued setting with no default; it is null when unset.
         */
        String app_free;
        String app_fx_image;
        String app_fx_text;
        String app_fx_type;


        /**
         * The accessor pairs below follow neither the field order nor any grouping, so search by
         * name when adding or removing a field to keep its getter and setter together.
         */
        public String getApp_isGone() {
            return app_isGone;
        }

        public void setApp_isGone(String app_isGone) {
            this.app_isGone = app_isGone;
        }

        public String getApp_icon() {
            return app_icon;
        }

        public void setApp_icon(String app_icon) {
            this.app_icon = app_icon;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getApp_name() {
            return app_name;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public String getApp_package() {
            return app_package;
        }

        public void setApp_package(String app_package) {
            this.app_package = app_package;
        }

        public String getApp_version() {
            return app_version;
        }

        public void setApp_version(String app_version) {
            this.app_version = app_version;
        }

        public String getApp_updataText() {
            return app_updataText;
        }

        public void setApp_updataText(String app_updataText) {
            this.app_updataText = app_updataText;
        }

        public String getApp_url() {
            return app_url;
        }

        public void setApp_url(String app_url) {
            this.app_url = app_url;
        }

        public String getApp_updata_type() {
            return app_updata_type;
        }

        public void setApp_updata_type(String app_updata_type) {
            this.app_updata_type = app_updata_type;
        }

        public String getApp_agreement() {
            return app_agreement;
        }

        public void setApp_agreement(String app_agreement) {
            this.app_agreement = app_agreement;
        }

        public String getApp_privacy() {
            return app_privacy;
        }

        public void setApp_privacy(String app_privacy) {
            this.app_privacy = app_privacy;
        }

        public String getApp_helpCenter() {
            return app_helpCenter;
        }

        public void setApp_helpCenter(String app_helpCenter) {
            this.app_helpCenter = app_helpCenter;
        }

        public String getApp_feedback() {
            return app_feedback;
        }

        public void setApp_feedback(String app_feedback) {
            this.app_feedback = app_feedback;
        }

        public String getApp_pay_title_one() {
            return app_pay_title_one;
        }

        public void setApp_pay_title_one(String app_pay_title_one) {
            this.app_pay_title_one = app_pay_title_one;
        }

        public String getApp_pay_title_two() {
            return app_pay_title_two;
        }

        public void setApp_pay_title_two(String app_pay_title_two) {
            this.app_pay_title_two = app_pay_title_two;
        }

        public String getApp_pay_title_three() {
            return app_pay_title_three;
        }

        public void setApp_pay_title_three(String app_pay_title_three) {
            this.app_pay_title_three = app_pay_title_three;
        }

        public String getApp_pay_money_one() {
            return app_pay_money_one;
        }

        public void setApp_pay_money_one(String app_pay_money_one) {
            this.app_pay_money_one = app_pay_money_one;
        }

        public String getApp_pay_money_two() {
            return app_pay_money_two;
        }

        public void setApp_pay_money_two(String app_pay_money_two) {
            this.app_pay_money_two = app_pay_money_two;
        }

        public String getApp_pay_money_three() {
            return app_pay_money_three;
        }

        public void setApp_pay_money_three(String app_pay_money_three) {
            this.app_pay_money_three = app_pay_money_three;
        }

        public String getApp_pay_time_one() {
            return app_pay_time_one;
        }

        public void setApp_pay_time_one(String app_pay_time_one) {
            this.app_pay_time_one = app_pay_time_one;
        }

        public String getApp_pay_time_two() {
            return app_pay_time_two;
        }

        public void setApp_pay_time_two(String app_pay_time_two) {
            this.app_pay_time_two = app_pay_time_two;
        }

        public String getApp_pay_time_three() {
            return app_pay_time_three;
        }

        public void setApp_pay_time_three(String app_pay_time_three) {
            this.app_pay_time_three = app_pay_time_three;
        }

        public String getApp_free() {
            return app_free;
        }

        public void setApp_free(String app_free) {
            this.app_free = app_free;
        }

        public String getApp_fx_image() {
            return app_fx_image;
        }

        public void setApp_fx_image(String app_fx_image) {
            this.app_fx_image = app_fx_image;
        }

        public String getApp_fx_text() {
            return app_fx_text;
        }

        public void setApp_fx_text(String app_fx_text) {
            this.app_fx_text = app_fx_text;
        }

        public String getApp_fx_type() {
            return app_fx_type;
        }

        public void setApp_fx_type(String app_fx_type) {
            this.app_fx_type = app_fx_type;
        }

        /**
         * Banner accessors come last although the field sits after app_icon. Each of the 27 fields
         * still has exactly one getter and one setter.
         */
        public String getApp_banner() {
            return app_banner;
        }

        public void setApp_banner(String app_banner) {
            this.app_banner = app_banner;
        }
    }
}
