/*
 * Runs the home screen: a two-tab bottom bar swaps FragmentMain or FragmMe into the frame
 * container and recolours the tab icons and labels to match. On every resume it checks the stored
 * login token with the loginsstatus request, and sends the user back to LoginActivity in a cleared
 * task when the token is empty or rejected. On the first resume of each instance it also fetches
 * update info and may show an UpgradeFragment tagged "upgrade". The token is read once in
 * initViews, and onResume relies on that copy.
 */
package com.veldador.sxyx.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.veldador.sxyx.APP.BaseActivity;
import com.veldador.sxyx.Bean.AppUpdateBean;
import com.veldador.sxyx.Bean.AppUpdateResponse;
import com.veldador.sxyx.Bean.loginsstatusBean;
import com.veldador.sxyx.R;
import com.veldador.sxyx.Untils.Preferences;
import com.veldador.sxyx.Untils.ToastUtil;
import com.veldador.sxyx.fragm.FragmMe;
import com.veldador.sxyx.fragm.FragmentMain;
import com.veldador.sxyx.net.HttpManager;
import com.veldador.sxyx.net.RetrofitAdminHelper;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @Description: 主页面
 */
public class MainActivity2 extends BaseActivity {

    /**
     * Set to 0 by the home tab's listener and to 2 by the me tab's listener.
     */
    int type = 0;

    ImageView iv_main, iv_me;

    TextView tv_main, tv_me;

    int[] selectIcon = {R.mipmap.item1_after, R.mipmap.item4_after};
    int[] normalIcon = {R.mipmap.item1_before, R.mipmap.item4_before};
    String[] tabText = {"首页", "我的"};

    LinearLayout llmain, llme;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Assigned only in initViews, so onResume checks the token as it stood when the views were set
     * up.
     */
    String TOKEN = "";

    public FragmentManager fm = getSupportFragmentManager();

    //监听返回键
    private long exitTime;

    public static final int REQUEST_CODE_SCAN_ONE = 1;
    public static final int REQUEST_CODE_SCAN_MULTI = 17;
    public static final int DECODE = 1;
    public static final String DECODE_MODE = "decode_mode";
    public static final String RESULT = "SCAN_RESULT";
    public static final int DEFINED_CODE = 222;//自定义界面返回码
    public static final int REQUEST_CODE_DEFINE = 273;
    public static final int CAMERA_REQ_CODE = 111;//调用系统相机返回码
    public static final int BITMAP_CODE = 333;//获取bitmap
    public static final int MULTIPROCESSOR_SYN_CODE = 444;//多线程同步模式
    public static final int MULTIPROCESSOR_ASYN_CODE = 555;//多线程异步模式
    public static final int GENERATE_CODE = 666;//二维码生成
    public static final int GENERATE = 2;


    @Override
    public int getLayoutId() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), true);
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        TOKEN = Preferences.getToken();

        llmain = $(R.id.llmain);
        llme = $(R.id.llme);

        iv_main = $(R.id.iv_main);
        iv_me = $(R.id.iv_me);
        tv_main = $(R.id.tv_main);
        tv_me = $(R.id.tv_me);

        // The starting state highlights the home tab and shows FragmentMain, the same state the
        // llmain listener sets.
        iv_main.setImageResource(R.mipmap.table1_2);
        iv_me.setImageResource(R.mipmap.table2_1);
        tv_main.setTextColor(getResources().getColor(R.color.color_00c62f));
        tv_me.setTextColor(getResources().getColor(R.color.black));

        // replace leaves exactly one fragment in the frame, so the tab listeners can test what it
        // holds with findFragmentById.
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.frame, new FragmentMain());
        transaction.commit();


        llmain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                type = 0;
                iv_main.setImageResource(R.mipmap.table1_2);
                iv_me.setImageResource(R.mipmap.table2_1);
                tv_main.setTextColor(getResources().getColor(R.color.color_00c62f));
                tv_me.setTextColor(getResources().getColor(R.color.black));

                // Tapping the tab that is already open does nothing here, so the current
                // FragmentMain is not rebuilt and keeps its state.
                if (getSupportFragmentManager().findFragmentById(R.id.frame) instanceof FragmentMain) {
                } else {
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.replace(R.id.frame, new FragmentMain());
                    transaction.commit();
                }


            }
        });
        llme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                type = 2;
                iv_main.setImageResource(R.mipmap.table1_1);
                iv_me.setImageResource(R.mipmap.table2_2);
                tv_main.setTextColor(getResources().getColor(R.color.black));
                tv_me.setTextColor(getResources().getColor(R.color.color_00c62f));

                // Same guard as the home tab: FragmMe is only created when the frame holds
                // something else.
                if (getSupportFragmentManager().findFragmentById(R.id.frame) instanceof FragmMe) {
                } else {
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.replace(R.id.frame, new FragmMe());
                    transaction.commit();
                }

            }
        });


        preferences = getSharedPreferences("login", MODE_PRIVATE);
        editor = preferences.edit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void success(Object... values) {
    }

    @Override
    public void error(Object... values) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty token, including the "" saved on a failed check, skips the request and goes
        // straight to login.
        if (!TextUtils.isEmpty(TOKEN)) {
            RetrofitAdminHelper.getInstance().loginsstatus(TOKEN)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<loginsstatusBean>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    ToastUtil.showToast(e.getMessage());
                }

                @Override
                public void onNext(loginsstatusBean loginsstatusBean) {
                    // Only code 1 with data false counts as an expired token; any other code, or
                    // data true, leaves the screen as it is.
                    if (loginsstatusBean.code == 1) {
                        if (!loginsstatusBean.data) {
                            ToastUtil.showToast("token已过期！请重新登录！");
                            Preferences.saveToken("");
                            // NEW_TASK with CLEAR_TASK drops this task's back stack, so pressing
                            // back on the login screen cannot return here.
                            startActivity(new Intent(MainActivity2.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                        }
                    }
                }
            });
        } else {
            Preferences.saveToken("");
            ToastUtil.showToast("token已过期！请重新登录！");
            startActivity(new Intent(MainActivity2.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }

        if (isDownloadShowFirst) { //只执行一次的网络请求
            // isDownloadShowFirst is an instance field, so the update request runs once per
            // activity instance and runs again if the activity is recreated.
            isDownloadShowFirst = false;
            HttpManager.post()
                    .url(getString(R.string.update_url))
                    .execute(new HttpManager.ResponseCallback<AppUpdateBean>() {
                        @Override
                        public void onSuccess(AppUpdateBean response) {
                            Log.e("AppManagerBean返回数据：", new Gson().toJson(response));
                            // Both codes arrive as strings. Example: installed versionCode 5 and
                            // server "6" goes on to build an update; server "5" does nothing. A
                            // non-numeric versionCode makes parseInt throw inside this callback.
                            if (response.getCode().equals("200")) {
                                if (version() < Integer.parseInt(response.getData().getVersionCode())) {
                                    String isupdate = response.getData().getUpdated();//0不启用，1可选更新，其他强制更新
                                    if (!isupdate.equals("0")) {
                                        // Copies url, version code and text into the info object
                                        // the upgrade dialog reads; is_force is set from the
                                        // updated flag just below.
                                        AppUpdateResponse.AppUpdateInfo responseInfo = new AppUpdateResponse.AppUpdateInfo();
                                        responseInfo.download_url = response.getData().getUrl();
                                        responseInfo.version = response.getData().getVersionCode();
                                        responseInfo.tip = response.getData().getText();
                                        if (isupdate.equals("1")) {//可选更新
                                            responseInfo.is_force =false;
                                        } else {
                                            responseInfo.is_force =true;
                                        }

                                        // The "upgrade" tag check stops a second update dialog
                                        // from stacking on one that is already attached; a
                                        // finishing screen (e.g. gone to login) shows none.
                                        if (!isFinishing() && !isDialogShowing(getSupportFragmentManager(), "upgrade")) {
                                            // A fresh fragment is created for each show, replacing
                                            // whatever the field held.
                                            upgradeFragment = new UpgradeFragment();
                                            upgradeFragment.with(responseInfo);
                                            upgradeFragment.show(getSupportFragmentManager(), "upgrade");
                                        }
                                    }
                                }
                            }

                        }

                        @Override
                        public void onFail() {

                        }

                        @Override
                        public void onError(String error) {
                            ToastUtil.showToast(error);
                        }
                    });


        }

    }

    /**
     * This first instance is only a placeholder; onResume assigns a new one before showing.
     */
    UpgradeFragment upgradeFragment = new UpgradeFragment();

    /**
     * Returns true when any fragment with this tag is attached to the manager, whether or not its
     * dialog is currently visible.
     */
    public boolean isDialogShowing(
            FragmentManager fragmentManager, String tag) {
        return fragmentManager.findFragmentByTag(tag) != null;
    }


    /**
     * Cleared on the first onResume so later resumes skip the update request.
     */
    Boolean isDownloadShowFirst = true;

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delegates to the overload with this activity as the target.
        return onKeyDown(this, keyCode, event);
    }

    /**
     * Consumes back on ACTION_DOWN and lets every other key fall through by returning false.
     * exitTime starts at 0, so the first press shows the hint. Example: a press at 10000 ms stores
     * 10000; a press at 11500 (1500 apart) finishes; a press at 12500 (2500 apart) shows the hint
     * again.
     */
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {//APP退出键点击监听
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(activity.getApplicationContext(), "再按一次退出软件", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                activity.finish();
            }
            return true;
        }
        return false;
    }

    /**
     * 获取本机版本号
     */
    private int version() {
        // Reads this app's own versionCode with flags 0, for comparison with the server's
        // versionCode.
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionCode;
    }

}
