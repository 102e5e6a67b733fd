/*
 * Shows a splash screen, waits 1000 ms, then checks the stored token with loginsstatus. It opens
 * MainActivity2 only when the reply has code 1 and data true. Any other reply, or a request error,
 * opens LoginActivity. The activity finishes itself on every route. onDestroy removes pending
 * handler callbacks, so a delayed check does not run once the activity is destroyed.
 */
package com.veldador.sxyx.Activity;

import android.content.Intent;
import android.os.Handler;

import com.githang.statusbar.StatusBarCompat;
import com.veldador.sxyx.APP.BaseActivity;
import com.veldador.sxyx.Bean.loginsstatusBean;
import com.veldador.sxyx.R;
import com.veldador.sxyx.Untils.Preferences;
import com.veldador.sxyx.Untils.ToastUtil;
import com.veldador.sxyx.net.RetrofitAdminHelper;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StarActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";

    long lastBackPressTime;

    /**
     * The no-argument Handler uses the looper of the thread that builds the activity, the main
     * thread, so the delayed runnable runs there.
     */
    Handler mHandler = new Handler();

    @Override
    public int getLayoutId() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), true);
        return R.layout.activity_star;
    }

    @Override
    protected void initViews() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The stored token is sent as it is, even when empty, and the server's reply
                // decides the route.
                String token = Preferences.getToken();
                // Loading is turned on before the request and turned off in both onError and
                // onNext.
                loading(true);
                subscription = RetrofitAdminHelper.getInstance().loginsstatus(token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<loginsstatusBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        loading(false);
                        ToastUtil.showToast(e.getMessage());
                        // Unlike MainActivity2, this login intent sets no task flags and relies on
                        // finish to drop the splash.
                        startActivity(new Intent(StarActivity.this, LoginActivity.class));
                        finish();
                    }

                    @Override
                    public void onNext(loginsstatusBean loginsstatusBean) {
                        loading(false);
                        // code 1 with data true opens the main screen. code 1 with data false, or
                        // any other code, opens login.
                        if (loginsstatusBean.code == 1) {
                            if (loginsstatusBean.data) {
                                startActivity(new Intent(StarActivity.this, MainActivity2.class));
                                finish();
                            } else {
                                startActivity(new Intent(StarActivity.this, LoginActivity.class));
                                finish();
                            }
                        } else {
                            startActivity(new Intent(StarActivity.this, LoginActivity.class));
                            finish();
                        }
                    }
                });
            }
        }, 1000);


    }

    @Override
    public void success(Object... values) {
        int Type = (int) values[0];
    }

    @Override
    public void error(Object... values) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 监听返回键
     */
    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms call System.exit(0), which ends the whole process, not just
        // this activity. lastBackPressTime starts at 0, so the first press always shows the hint.
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            System.exit(0);
        } else {
            ToastUtil.showToast("再按一次退出" + getResources().getString(R.string.app_name));
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback, including the 1000 ms check if the screen
        // is left before it fires.
        mHandler.removeCallbacksAndMessages(null);
    }
}
