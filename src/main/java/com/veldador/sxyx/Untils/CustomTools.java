/*
 * Shows one short toast at a time: each call logs the text, cancels any toast still showing, shows
 * the new one and cancels it after three seconds.
 */
package com.veldador.sxyx.Untils;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

public class CustomTools {

    public Toast toast = null;

    public void customToast(String info, Activity activity){
        Log.e("toast消息",info);
        if (toast!=null){
            toast.cancel();//时间短的话，换toast覆盖。
        }
        toast = Toast.makeText(activity,info,Toast.LENGTH_SHORT);
        toast.show();
        // The delayed cancel keeps this toast, not whatever the field holds by then; new Handler()
        // needs a looper on the calling thread.
        final Toast shown = toast;
        new Handler().postDelayed(new Runnable(){
            public void run() {
                shown.cancel();
            }
        }, 3000);
    }

}
