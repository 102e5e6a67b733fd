/*
 * Reads a whole image file into memory and returns its bytes as a Base64 string with Android's
 * default flags; an empty or null path gives null without touching the disk.
 */
package com.veldador.sxyx.Untils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;

public class Base64Tool {
    /**
     * 将图片转换成Base64编码的字符串
     */
    public static String imageToBase64(String path){
        if(TextUtils.isEmpty(path)){
            return null;
        }
        FileInputStream inputStream = null;
        String imgData = null;
        try {
            inputStream = new FileInputStream(path);
            byte[] data = new byte[inputStream.available()]; //建立byte数组
            inputStream.read(data); //byte数组用于存放图片字节数据
            imgData = Base64.encodeToString(data, Base64.DEFAULT); //对字节数组Base64编码
        } catch (IOException  e) {
            e.printStackTrace();
        }finally {
            if(inputStream!=null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imgData;
    }


}
