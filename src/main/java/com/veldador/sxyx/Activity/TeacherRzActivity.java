/*
 * Runs a face-verification step before the user can reach the exam screens. On start it asks the
 * server for system info; if checking is off ("0") and the stored duty is "总监考", the photo step is
 * skipped and the navigation entries are shown at once. Otherwise the user takes a photo through
 * LiveStudentActivity. The returned image is compressed into the cache directory, Base64-encoded
 * and sent with the saved token. A code of "1" swaps the layout from the photo state to the
 * navigation state, and "4001" clears the token and sends the user back to login.
 */
package com.veldador.sxyx.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.githang.statusbar.StatusBarCompat;
import com.veldador.sxyx.APP.BaseActivity;
import com.veldador.sxyx.Bean.Success;
import com.veldador.sxyx.Bean.SystemInfoBean;
import com.veldador.sxyx.R;
import com.veldador.sxyx.Untils.Base64Tool;
import com.veldador.sxyx.Untils.ImageCompressHelper;
import com.veldador.sxyx.Untils.Preferences;
import com.veldador.sxyx.Untils.ToastUtil;
import com.veldador.sxyx.net.RetrofitAdminHelper;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TeacherRzActivity extends BaseActivity {

    /**
     * Path of the raw photo returned by LiveStudentActivity; set in onActivityResult and used only
     * as the source for compression.
     */
    public File image_temp = null;

    @Override
    public int getLayoutId() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), true);
        return R.layout.activity_teacher_rz;
    }

    @Override
    protected void initViews() {
        // Start in the photo state: only the title and the photo button show, and the navigation
        // entries stay hidden until verification passes or the server reply below reveals them.
        $(R.id.llmain).setBackgroundResource(R.mipmap.home_bgc);
        $(R.id.back).setVisibility(View.GONE);
        $(R.id.title).setVisibility(View.VISIBLE);
        $(R.id.takephoto).setVisibility(View.VISIBLE);
        $(R.id.shenfenzheng).setVisibility(View.GONE);
        $(R.id.changgui).setVisibility(View.GONE);
        $(R.id.items_yichang).setVisibility(View.GONE);
        $(R.id.shenfenzhenglocation).setVisibility(View.GONE);
        $(R.id.items_yichang).setOnClickListener(v -> {
            startActivity(new Intent(this, YCRolesActivity.class));
        });
        //身份证
        $(R.id.shenfenzheng).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TeacherRzActivity.this,SFZHYActivity.class));
            }
        });
        $(R.id.changgui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The duty is read again on every click. "总监考" or "巡考" leads to ChooseKdActivity,
                // and any other value goes to MainActivity; TextUtils.equals also accepts a null
                // duty.
                String duty = Preferences.getDuty();
                if(TextUtils.equals(duty,"总监考") || TextUtils.equals(duty,"巡考")){
                    startActivity(new Intent(TeacherRzActivity.this,ChooseKdActivity.class));

                }else{
                    startActivity(new Intent(TeacherRzActivity.this,MainActivity.class));

                }
            }
        });
        $(R.id.takephoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If any of the three permissions is missing, the user sees a toast and the
                // request, and the camera does not open. The user must tap again after granting,
                // because no permission result is handled here.
                if (!has_permission()) {
                    ToastUtil.showToast(TeacherRzActivity.this, "请同意所有权限！");
                    request_permission(TeacherRzActivity.this);
                    return;
                }
                // Request code 998 is the one onActivityResult matches to start compression and
                // upload.
                startActivityForResult(new Intent(TeacherRzActivity.this, LiveStudentActivity.class), 998);

            }
        });

        $(R.id.back1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        $(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String token = Preferences.getToken();
        // The request runs on the io scheduler and is delivered on the main thread, so onNext can
        // change view visibility directly.
        RetrofitAdminHelper.getInstance().getsystemInfo(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SystemInfoBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the error message is shown; the screen stays in the
                        // photo state.
                        ToastUtil.showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(SystemInfoBean bean) {
                        // The photo step is skipped only when all three hold: code 1, is_check
                        // "0", and duty exactly "总监考". "巡考" is not matched here.
                        if(bean.code == 1){
                            if(bean.getData().getIs_check().equals("0")){
                                String duty = Preferences.getDuty();
                                Log.e("duty_数据",duty);
                                if(TextUtils.equals(duty,"总监考")){
                                    $(R.id.takephoto).setVisibility(View.GONE);
                                    $(R.id.shenfenzheng).setVisibility(View.VISIBLE);
                                    $(R.id.changgui).setVisibility(View.VISIBLE);
                                    $(R.id.items_yichang).setVisibility(View.VISIBLE);
                                }
                            }

                        }

                    }
                });
    }

    private boolean has_permission() {
        // Below API 23 permissions are granted at install time, so true is returned. On newer
        // versions a single denied permission among storage read, write and camera makes it false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                    || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                    || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                return false;
            } else {
                return true;
            }
        }
    }

    private void request_permission(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 100 is not matched anywhere in this class; the result only changes what
            // has_permission returns on the next tap.
            context.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            }, 100);
        }
    }

    /**
     * Both callbacks are left empty; this screen handles its results through the Rx subscribers.
     */
    @Override
    public void success(Object... args) {

    }

    @Override
    public void error(Object... args) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the camera request is handled; a cancelled capture does nothing.
        if (requestCode == 998 && resultCode == RESULT_OK) {
            loading(true);

            File cacheDir = getCacheDir();
            String filepath = data.getStringExtra("filepath");
            image_temp = new File(filepath);
            try {
                // The temp name joins the current millis and a random UUID, so repeated captures
                // in the cache directory get distinct names.
                File temp = File.createTempFile(System.currentTimeMillis()
                        + UUID.randomUUID().toString(), ".jpg", cacheDir);
                ImageCompressHelper.process(image_temp, temp, new ImageCompressHelper.OnCompletionListener() {
                    @Override
                    public void onSuccess(File result) {
                        // The loading indicator goes off after compression and back on for the
                        // upload; onError and each branch of onNext turn it off again.
                        loading(false);

                        String filename = result.getAbsolutePath();
                        String picbase64 = Base64Tool.imageToBase64(filename);
                        String token = Preferences.getToken();
                        loading(true);
                        RetrofitAdminHelper.getInstance().userFcaeverify(picbase64,token)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<Success>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        loading(false);
                                        ToastUtil.showToast(e.getMessage());
                                    }

                                    @Override
                                    public void onNext(Success success) {
                                        // The code is compared as a string. "1" moves the layout
                                        // to the navigation state: the photo button and title
                                        // hide, and the back button, ID entry and other entries
                                        // show.
                                        if(success.getCode().equals("1")){
                                            ToastUtil.showToast("校验成功！");
                                            loading(false);
                                            $(R.id.shenfenzheng).setVisibility(View.VISIBLE);
                                            $(R.id.shenfenzhenglocation).setVisibility(View.GONE);
                                            $(R.id.changgui).setVisibility(View.VISIBLE);
                                            $(R.id.items_yichang).setVisibility(View.VISIBLE);
                                            $(R.id.takephoto).setVisibility(View.GONE);
                                            $(R.id.title).setVisibility(View.GONE);
                                            $(R.id.back).setVisibility(View.VISIBLE);
                                        }else{
                                            loading(false);
                                            ToastUtil.showToast("校验失败！");
                                        }
                                        // This check runs after the if/else, so a "4001" reply
                                        // first shows the failure toast. The saved token is then
                                        // cleared and login opens with the task cleared, so Back
                                        // cannot return here.
                                        if(success.getCode().equals("4001")){
                                            ToastUtil.showToast("token已过期！请重新登录！");
                                            Preferences.saveToken("");
                                            Intent intent = new Intent(TeacherRzActivity.this, LoginActivity.class);
                                            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                            finish();
                                        }
                                    }
                                });

                    }

                    @Override
                    public void onFail() {
                        // A compression failure only logs and hides the loading indicator; the
                        // user sees no message.
                        Log.e("ImageCompress", "onFail() 压缩失败");
                        loading(false);
                    }
                });
            } catch (IOException e) {
                // Reached when the temp file cannot be created. Compression never starts, so the
                // indicator is turned off here.
                e.printStackTrace();
                loading(false);
                ToastUtil.showToast(e.getMessage());
            }
        }
    }

}
