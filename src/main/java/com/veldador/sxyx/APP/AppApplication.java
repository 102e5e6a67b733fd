/*
 * At process start, sets up the shared preference and toast helpers, copies the server address
 * from resources into Const.baseurl, and builds the single Retrofit client (Gson bodies, RxJava
 * calls) that getRetrofit hands out.
 */
package com.veldador.sxyx.APP;

import android.app.Application;

import com.veldador.sxyx.R;
import com.veldador.sxyx.Untils.Preferences;
import com.veldador.sxyx.Untils.ToastUtil;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppApplication extends Application {

    private static Retrofit retrofit;

    @Override
    public void onCreate() {
        super.onCreate();
        Preferences.init(this);
        ToastUtil.init(this);
        // Set before the Retrofit build, which takes its base URL from this field.
        Const.baseurl = getString(R.string.server_url);
        retrofit = new Retrofit.Builder()
                .baseUrl(Const.baseurl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Retrofit getRetrofit() {
        return retrofit;
    }
}
