/*
 * Checks strings against several ID-number formats: a 6-9 character alphanumeric passport code, a
 * 3-2-4 digit number, a UK-style letters-plus-digits code, a 5-7-1 digit number and an H-prefixed
 * code. isShenfenzhengNumber runs three of the string checks in turn and returns the first
 * non-empty result, so call order decides which format wins.
 */
package com.veldador.sxyx.Untils;

import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PassportValidator {

    // 正则表达式模式
    private static final Pattern PATTERN = Pattern.compile("^[A-Z0-9]{1,9}" + "$");

    /**
     * PATTERN allows at most 9 characters, so only 6 to 9 uppercase letters or digits pass, e.g.
     * "E1234567" is true and "e1234567" false; null throws NullPointerException at length().
     */
    public static boolean isValidPassportNumber(String passportNumber) {
        // 检查长度
        if (passportNumber.length() < 6) {
            return false;
        }

        if (passportNumber.length() > 12) {
            return false;
        }

        // 匹配字母和数字
        Matcher matcher = PATTERN.matcher(passportNumber);
        return matcher.matches(); }


    public static  String isShenfenzhengNumber(String shenfenzhengNumber) {
        // Inputs shorter than 8 characters return "" without running any check.
        if (shenfenzhengNumber.length() < 8) {
            return "";
        }
        // "" from a check means no match; the order is SSN, then NINO, then the 5-7-1 format.
        String ssn = isValidUSSSN(shenfenzhengNumber);

        if (!TextUtils.isEmpty(ssn)) {
            return ssn;
        }

        String nino = isValidUKNINO(shenfenzhengNumber);

        if (!TextUtils.isEmpty(nino)) {
            return nino;
        }
        String albSn = isValidalbSN(shenfenzhengNumber);

        if (!TextUtils.isEmpty(albSn)) {
            return albSn;
        }



        return "";
    }

    public static String isValidUSSSN(String shenfenzhengNumber) {


// 正则表达式模式
        String regex = "\\d{3}-\\d{2}-\\d{4}";

        Log.e("数据passportNossn00", shenfenzhengNumber);
        // Keeping only digits and hyphens lets an embedded number match, e.g. "SSN: 123-45-6789"
        // becomes "123-45-6789".
        shenfenzhengNumber =  shenfenzhengNumber.replaceAll("[^0-9-]", "");
        Log.e("数据passportNossn01", shenfenzhengNumber);
// 编译正则表达式
        Pattern pattern = Pattern.compile(regex);

// 查找字符串中的护照号码
        Matcher matcher = pattern.matcher(shenfenzhengNumber);

        String passportNo="";

// 查找所有匹配的护照号码，保留最后一个
        while (matcher.find()) {
            passportNo = matcher.group();

        }

        Log.e("数据passportNoSSS", passportNo);
        return passportNo;
    }


    public static String isValidalbSN(String shenfenzhengNumber) {


// 正则表达式模式
        String regex = "\\d{5}-\\d{7}-\\d{1}";
        Log.e("数据passportNossn00", shenfenzhengNumber);
        shenfenzhengNumber =  shenfenzhengNumber.replaceAll("[^0-9-]", "");
        Log.e("数据passportNossn01", shenfenzhengNumber);



// 编译正则表达式
        Pattern pattern = Pattern.compile(regex);

// 查找字符串中的护照号码
        Matcher matcher = pattern.matcher(shenfenzhengNumber);

        String passportNo="";

// 查找所有匹配的护照号码，保留最后一个
        while (matcher.find()) {
            passportNo = matcher.group();

        }

        Log.e("数据passportNoSSS", passportNo);
        return passportNo;
    }




    /**
     * No stripping is done and the regex is anchored, so the input must be exactly two listed
     * uppercase letters then six digits, e.g. "AB123456".
     */
    public static String isValidUKNINO(String passportNumber) {

        // 正则表达式模式
        String regex = "^[A-CEGHJ-PR-TW-Z]{2}\\d{6}$";

        // 编译正则表达式
        Pattern pattern = Pattern.compile(regex);

        // 查找字符串中的护照号码
        Matcher matcher = pattern.matcher(passportNumber);

        String passportNo="";

        // 查找所有匹配的护照号码，保留最后一个
        while (matcher.find()) {
            passportNo = matcher.group();

        }

        Log.e("数据passportNoSSS", passportNo);
        return passportNo;
    }

    private static final Pattern HG = Pattern.compile("^[HG0-9]{1,19}$");
    private static final Pattern HX = Pattern.compile("^[HX0-9]{1,19}$");
    private static final Pattern H = Pattern.compile("^[H0-9]{1,19}$");



    /**
     * Each pattern allows at most 19 characters, so only 18 or 19 characters pass.
     */
    public static boolean iszkz(String passportNumber) {

        if (passportNumber.length() < 18) {
            return false;
        }

        if (passportNumber.length() > 20) {
            return false;
        }

        if (!passportNumber.startsWith("H")) {
            return false;
        }
        // 匹配字母和数字
        if (passportNumber.startsWith("HG")) {
            Matcher matcher = HG.matcher(passportNumber);
            return matcher.matches(); }
        else if (passportNumber.startsWith("HX")) {
            Matcher matcher = HX.matcher(passportNumber);
            return matcher.matches();
        }else if (passportNumber.startsWith("H")) {
            Matcher matcher = H.matcher(passportNumber);
            return matcher.matches();
        }
        else
        return false;
    }

}
