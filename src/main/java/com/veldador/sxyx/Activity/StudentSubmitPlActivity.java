/*
 * Screen where an operator photographs one student's identity document and face, then uploads both
 * and logs a verification record. The capture buttons start camera screens with request codes 998
 * (document) and 997 (face). onActivityResult compresses each returned photo into the cache
 * directory and stores its path in file1 or file2. Submitting needs both paths and the three
 * permissions, then asks for a mode and hands it to uploadData. uploadData sends each image, then
 * sends the student record with the server values it got back. The type field switches label
 * wording between passport and ID card, and the one shared Dialog field keeps the two chooser
 * dialogs from opening at once.
 */
package com.veldador.sxyx.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.veldador.sxyx.APP.BaseActivity;
import com.veldador.sxyx.Bean.HistoryBean;
import com.veldador.sxyx.Bean.Success;
import com.veldador.sxyx.R;
import com.veldador.sxyx.Untils.Base64Tool;
import com.veldador.sxyx.Untils.DataCacheUtils;
import com.veldador.sxyx.Untils.ImageCompressHelper;
import com.veldador.sxyx.Untils.Preferences;
import com.veldador.sxyx.Untils.ToastUtil;
import com.veldador.sxyx.dialog.DialogUtils;
import com.veldador.sxyx.net.RetrofitAdminHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StudentSubmitPlActivity extends BaseActivity {
    /**
     * Taken from the "id" intent extra; it goes into every photo file name, into the
     * KsRolesActivity extra and into the studentimglog call.
     */
    String id = "";
    /**
     * Read once in initViews; every later upLoad and studentimglog call reuses this value.
     */
    String TOKEN = "";
    /**
     * Cleared by cz_action together with the photo paths.
     */
    String test_no = "";
    /**
     * Shared by choosePiLiangTypeDialog and chooseHeYanTypeDialog. A non-null dialog that is still
     * showing blocks a second one, and a choice sets it back to null; a dialog closed by an
     * outside touch stays here but is no longer showing.
     */
    public DialogUtils Dialog = null;
    TextView title;//标题
    TextView title1;//说明1
    TextView title2;//说明2
    TextView title3;//说明3
    TextView tv_type;//模式选择
    TextView checkhuzhao;//验证结果0
    TextView checkrenxiang;//验证结果1
    /**
     * Holds either "huzhao" or "shenfenzheng"; chooseHeYanTypeDialog sets it, and initViews, the
     * submit check and cz_action switch on it.
     */
    String type = "huzhao";//存放类型
    ImageView image1;//护照
    ImageView image2;//人像
    /**
     * Taken from the "student_id" intent extra and sent as the first argument of studentimglog.
     */
    String student_id;
    private void camera() {

    }

    /**
     * Sets the status bar to white before returning the layout for the base class to inflate.
     */
    @Override
    public int getLayoutId() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), true);
        return R.layout.activity_studentsubmitpl;
    }

    /**
     * Absolute path of the compressed document photo, or empty when none has been taken. Result
     * 998 sets it and cz_action clears it; the submit button, face capture and the image1 preview
     * all check it.
     */
    String file1 = "";
    /**
     * Absolute path of the compressed face photo, or empty. Result 997 sets it and cz_action
     * clears it.
     */
    String file2 = "";

    /**
     * Reads the intent extras, binds the views, attaches every click listener, then applies the
     * label set for the starting type.
     */
    @Override
    protected void initViews() {
        // Falls back to "0" when the extra is missing or empty, so the face-capture branch can
        // call equals on it without a null check.
        is_living=getIntent().getStringExtra("is_living");
        if (TextUtils.isEmpty(is_living)){
            is_living="0";
        }
        id = getIntent().getStringExtra("id");
        student_id = getIntent().getStringExtra("student_id");
        TOKEN = Preferences.getToken();
        tv_type = $(R.id.tv_type);
        tv_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseHeYanTypeDialog();
            }
        });
        title = $(R.id.title);
        title1 = $(R.id.title1);
        title2 = $(R.id.title2);
        title3 = $(R.id.title3);
        checkrenxiang = $(R.id.checkrenxiang);
        image2 = $(R.id.image2);
        checkhuzhao = $(R.id.checkhuzhao);
        testnumber = $(R.id.testnumber);
        exam_text = $(R.id.exam_text);
        cn_name = $(R.id.cn_name);
        en_name = $(R.id.en_name);
        card_number = $(R.id.card_number);
        subject = $(R.id.subject);
        test_time = $(R.id.test_time);
        //撤销重置
        $(R.id.tvcz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The positive button runs cz_action. The negative button has a null listener, so
                // it only closes the dialog.
                AlertDialog alertDialog = new AlertDialog.Builder(StudentSubmitPlActivity.this)
                        .setTitle("提示")//标题
                        .setMessage("是否重置？")//内容
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {//确定按钮
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                cz_action();
                            }
                        }).setNegativeButton("取消", null).create();
                // The buttons are styled in the show listener because the dialog creates them only
                // when it is first shown.
                alertDialog.setOnShowListener(dialogInterface -> {
                    Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    btnPositive.setTextColor(getColor(R.color.white));//设置按钮字体颜色
                    btnPositive.setBackground(getResources().getDrawable(R.drawable.button_stroke_blue));
                    Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    btnNegative.setTextColor(getColor(R.color.ddd));//设置按钮字体颜色
                    btnNegative.setBackground(getResources().getDrawable(R.drawable.button_stroke_white));
                });
                alertDialog.show();
            }
        });
        //提交
        $(R.id.submitAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: document path, then face path, then permissions. With a
                // type outside the two cases, the missing-document branch still returns but shows
                // no toast.
                if (TextUtils.isEmpty(file1)) {
                    switch (type) {
                        case "huzhao":
                            ToastUtil.showToast("请上传护照");
                            break;
                        case "shenfenzheng":
                            ToastUtil.showToast("请上传身份证");
                            break;
                    }
                    return;
                }
                if (TextUtils.isEmpty(file2)) {
                    ToastUtil.showToast("请上传人脸");
                    return;
                }
                // When permissions are missing, this tap only asks for them. The user has to tap
                // submit again to reach the mode dialog.
                if (has_permission()) {
                    choosePiLiangTypeDialog();
                } else {
                    request_permission(StudentSubmitPlActivity.this);
                }
            }
        });

        image1 = $(R.id.image1);
        image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no document photo yet there is nothing to preview, so the tap does nothing.
                if (TextUtils.isEmpty(file1)) {
                    return;
                }
                ArrayList<String> photos = new ArrayList<>();

                photos.add(file1);
                // Opens the viewer on a one-item list, starting at index 0.
                ImageShowActivity.newInstance(photos, 0, StudentSubmitPlActivity.this);
            }
        });
        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> photos = new ArrayList<>();
                if (TextUtils.isEmpty(file2)) {
                    return;
                }
                photos.add(file2);
                ImageShowActivity.newInstance(photos, 0, StudentSubmitPlActivity.this);
            }
        });
        ((ImageView) $(R.id.back)).setColorFilter(getColor(R.color.black));
        $(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //护照拍照
        $(R.id.takephoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name joins a "yyyyMMdd" stamp, the current millis and id, as in
                // huzhao__id_<id>_<yyyyMMdd><millis>_01_.jpg.
                if (has_permission()) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                    String filename = formatter.format(new Date()) + System.currentTimeMillis();
                    filename = "huzhao__" + "id_" + id + "_" + filename + "_01_" + ".jpg";
                    Intent intent = new Intent(StudentSubmitPlActivity.this, CustomCarema.class);
                    intent.putExtra("decode_mode", MainActivity2.MULTIPROCESSOR_ASYN_CODE);
                    intent.putExtra("filename", filename);
                    intent.putExtra("type", "护照");
                    // onActivityResult treats request code 998 as the document photo.
                    startActivityForResult(intent, 998);
                } else {
                    ToastUtil.showToast(StudentSubmitPlActivity.this, "请同意所有权限！");
                    request_permission(StudentSubmitPlActivity.this);
                }
            }
        });

        // Opens KsRolesActivity with the same id this screen received.
        $(R.id.listbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StudentSubmitPlActivity.this, KsRolesActivity.class).putExtra("id", id));
            }
        });
        $(R.id.takephoto2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The face can only be taken once a document photo path exists.
                if (TextUtils.isEmpty(file1)) {
                    ToastUtil.showToast("请先上传护照！");
                    return;
                }
                if (has_permission()) {
                    // With is_living "0" the face comes from CustomCarema, given a decode mode and
                    // the label "人像". Any other value opens LiveStudentActivity with only a file
                    // name. Both use request code 997, so onActivityResult handles them the same
                    // way.
                    if (is_living.equals("0")){
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                        String filename = formatter.format(new Date()) + System.currentTimeMillis();
                        filename = "renxiang__" + "id_" + id + "_" + filename + "_01_" + ".jpg";
                        Intent intent = new Intent(StudentSubmitPlActivity.this, CustomCarema.class);
                        intent.putExtra("decode_mode", MainActivity2.MULTIPROCESSOR_ASYN_CODE);
                        intent.putExtra("filename", filename);
                        intent.putExtra("type", "人像");
                        startActivityForResult(intent, 997);
                    }else{
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                        String filename = formatter.format(new Date()) + System.currentTimeMillis();
                        filename = "renxiang__" + "id_" + id + "_" + filename + "_01_" + ".jpg";
                        Intent intent = new Intent(StudentSubmitPlActivity.this, LiveStudentActivity.class);
                        intent.putExtra("filename", filename);
                        startActivityForResult(intent, 997);
                    }

                } else {
                    ToastUtil.showToast(StudentSubmitPlActivity.this, "请同意所有权限！");
                    request_permission(StudentSubmitPlActivity.this);
                }
            }
        });
        //加载显示模式
        switch (type) {
            case "huzhao":
                title1.setText("请上传护照");
                title2.setText("必须上传护照照片！");
                title3.setText("上传学生护照");
                testnumber.setText("准考证：");
                exam_text.setText("场地：");
                cn_name.setText("中文名：");
                en_name.setText("护照名：");
                card_number.setText("护照：");
                subject.setText("考试科目：");
                test_time.setText("考试时间：");
                checkhuzhao.setText("验证结果：");
                checkrenxiang.setText("验证结果：");
                break;
            case "shenfenzheng":
                title1.setText("请上传身份证");
                title2.setText("必须上传身份证！");
                title3.setText("上传身份证");
                testnumber.setText("准考证：");
                exam_text.setText("场地：");
                cn_name.setText("中文名：");
                en_name.setText("身份证名：");
                card_number.setText("身份证：");
                subject.setText("考试科目：");
                test_time.setText("考试时间：");
                checkhuzhao.setText("验证结果：");
                checkrenxiang.setText("验证结果：");
                break;
        }
    }

    /**
     * Both callbacks have empty bodies, so nothing on this screen reacts to them.
     */
    @Override
    public void success(Object... objects) {

    }

    @Override
    public void error(Object... objects) {

    }

    /**
     * Label views bound in initViews and rewritten whenever the mode changes or the screen is
     * reset.
     */
    TextView testnumber;//准考证标题
    TextView exam_text;//场地标题
    TextView cn_name;//中文名标题
    TextView en_name;//证件名标题
    TextView card_number;//证件号标题
    TextView subject;//考试科目标题
    TextView test_time;//考试时间标题

    /**
     * Centered chooser that closes on an outside touch. tv1 passes model "1" (HSK) and tv2 passes
     * "2" (other) to uploadData. The dialog is dismissed and released only after the upload has
     * started.
     */
    private void choosePiLiangTypeDialog() {
        if (Dialog != null && Dialog.isShowing()) {
            return;
        }
        Dialog = new DialogUtils.Builder(StudentSubmitPlActivity.this)
                .view(R.layout.type_choose_dialog)
                .gravity(Gravity.CENTER)
                .isFull(false)
                .cancelTouchout(true)
                .style(R.style.DialogThemeSoftHidden)
                .build();
        Dialog.show();
        TextView tv1 = Dialog.findViewById(R.id.tv1);
        TextView tv2 = Dialog.findViewById(R.id.tv2);
        TextView title = Dialog.findViewById(R.id.title);
        title.setText("批量上传模式选择");
        tv1.setText("HSK");
        tv2.setText("其他");
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadData("1");
                Dialog.dismiss();
                Dialog = null;
            }
        });
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadData("2");
                Dialog.dismiss();
                Dialog = null;
            }
        });
    }

    /**
     * 上传图片
     */
    String huzhaoimg = "";
    /**
     * benrenimg holds the value the server returns for the face upload, and huzhaoimg above holds
     * the one for the document. Both are passed to studentimglog.
     */
    String benrenimg = "";

    /**
     * Builds one document/face pair, flattens it into images (document first, then face),
     * writes a history entry, uploads each image as Base64, then sends the record. model is "1"
     * for HSK and "2" for other, as chosen in choosePiLiangTypeDialog.
     */
    private void uploadData(String model) {
        // Every end of the upload chain calls loading(false): a failed response, an error or the
        // final record reply.
        loading(true);
        // pairs always gets exactly one entry built from file1 and file2, so each loop below runs
        // once and images ends up with two entries.
        List<CameraSubmitActivity.PicBean> pairs = new ArrayList<>();
        CameraSubmitActivity.PicBean picBean = new CameraSubmitActivity.PicBean();
        picBean.huzhao = file1;
        picBean.renxiang = file2;
        pairs.add(picBean);

        // sendData holds one empty detail object per pair and is only logged as JSON; it is never
        // sent.
        List<CameraSubmitActivity.detail> sendData = new ArrayList<>();
        for (int i = 0; i < pairs.size(); i++) {
            sendData.add(new CameraSubmitActivity.detail());
        }
        List<CameraSubmitActivity.PicBean> images = new ArrayList<>();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        // One stamp is shared by both images in a call. With id "12" at index 0 the names are
        // huzhao_0_id12_<stamp>_01 and renxiang_0_id12_<stamp>_02.
        String filename = formatter.format(curDate) + System.currentTimeMillis();
        for (int i = 0; i < pairs.size(); i++) {
            CameraSubmitActivity.PicBean document = new CameraSubmitActivity.PicBean();
            document.name = "huzhao_" + i + "_" + "id" + id + "_" + filename + "_01";
            document.path = pairs.get(i).huzhao;
            document.position = i;
            images.add(document);
            CameraSubmitActivity.PicBean face = new CameraSubmitActivity.PicBean();
            face.name = "renxiang_" + i + "_" + "id" + id + "_" + filename + "_02";
            face.path = pairs.get(i).renxiang;
            face.position = i;
            images.add(face);
        }
        //保存历史记录
        ArrayList<HistoryBean.Data> history = DataCacheUtils.loadListCache(StudentSubmitPlActivity.this, "HistoryBean");
        HistoryBean.Data data = new HistoryBean.Data();
        data.setTime(System.currentTimeMillis() + "");
        data.setType("批量核验");
        data.setUsername(Preferences.getUserAccount());
        List<HistoryBean.HistoryData> records = new ArrayList<>();
        for (int i = 0; i < pairs.size(); i++) {
            HistoryBean.HistoryData historyData = new HistoryBean.HistoryData();
            historyData.setHuzhao(pairs.get(i).huzhao);
            historyData.setRenxiang(pairs.get(i).renxiang);
            records.add(historyData);
        }
        data.setData(records);
        history.add(0, data);
        DataCacheUtils.saveListCache(StudentSubmitPlActivity.this, history, "HistoryBean");
        List<String> completed = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            // The anonymous Subscriber can only capture an effectively final copy of the loop
            // index.
            int finalI = i;
            // An image with no path is not uploaded: its server value is reset to empty and it
            // still counts as finished.
            if (TextUtils.isEmpty(images.get(i).path)) {
                // Images are told apart by name: face names contain "renxiang", and anything else
                // is treated as the document.
                if (images.get(i).name.contains("renxiang")) {
                    benrenimg = "";
                } else {
                    huzhaoimg = "";
                }
                completed.add("success");

                // Uploads finish asynchronously, but every callback is observed on the main
                // thread, so completed only grows there. Whichever completion brings the count up
                // to images.size() (2 here) sends studentimglog once, with whatever huzhaoimg
                // and benrenimg hold by then.
                if (completed.size() == images.size()) {
                    Log.e("提交的数据：", new Gson().toJson(sendData));
                    // Arguments are sent in the order student_id, model, id, document value, face
                    // value, token. The request runs on the io scheduler and its reply arrives on
                    // the main thread.
                    RetrofitAdminHelper.getInstance().studentimglog(student_id, model, id, huzhaoimg, benrenimg, TOKEN).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Success>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            loading(false);
                            ToastUtil.showToast(throwable.getMessage());
                        }

                        @Override
                        public void onNext(Success success) {
                            loading(false);
                            // A reply with code "4001" first shows the server message, then the
                            // expiry toast. It then clears the stored token, starts LoginActivity
                            // in a new cleared task and finishes this screen.
                            if (success.getCode().equals("1")) {
                                ToastUtil.showToast("上传成功！");
                            } else {
                                ToastUtil.showToast(success.getMsg());
                            }
                            if (success.getCode().equals("4001")) {
                                ToastUtil.showToast("token已过期！请重新登录！");
                                Preferences.saveToken("");
                                startActivity(new Intent(StudentSubmitPlActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                finish();
                            }
                        }
                    });
                }
            } else {
                // The image file is read and Base64-encoded right here on the calling thread. Only
                // the network request itself moves to the io scheduler.
                String imgbase64 = Base64Tool.imageToBase64(images.get(i).path);
                String path = images.get(i).path;
                String name = images.get(i).name;
                Log.e("上传的图片数据：", path + "\n" + "name:" + name);
                RetrofitAdminHelper.getInstance().upLoad(imgbase64, name, TOKEN).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Success>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A failed request never adds to completed, so studentimglog is not sent
                        // in this round.
                        loading(false);
                        ToastUtil.showToast(throwable.getMessage());
                    }

                    @Override
                    public void onNext(Success success) {
                        // Only code "1" adds to completed. Any other answer hides the loading
                        // view and leaves the count short, so studentimglog is not sent in this
                        // round.
                        if (success.getCode().equals("1")) {
                            // The value the server returns is stored in the slot that matches this
                            // image's name.
                            if (images.get(finalI).name.contains("renxiang")) {
                                benrenimg = success.getData();
                            } else {
                                huzhaoimg = success.getData();
                            }
                            completed.add("success");
                            if (completed.size() == images.size()) {
                                Log.e("提交的数据：", new Gson().toJson(sendData));
                                RetrofitAdminHelper.getInstance().studentimglog(student_id, model, id, huzhaoimg, benrenimg, TOKEN).subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Success>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        loading(false);
                                        ToastUtil.showToast(throwable.getMessage());
                                    }

                                    @Override
                                    public void onNext(Success success) {
                                        loading(false);
                                        if (success.getCode().equals("1")) {
                                            ToastUtil.showToast("上传成功！");
                                        } else {
                                            ToastUtil.showToast(success.getMsg());
                                        }
                                        if (success.getCode().equals("4001")) {
                                            ToastUtil.showToast("token已过期！请重新登录！");
                                            Preferences.saveToken("");
                                            startActivity(new Intent(StudentSubmitPlActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                            finish();
                                        }
                                    }
                                });
                            }
                        } else {
                            loading(false);
                            ToastUtil.showToast("上传失败！");
                        }
                        // This check runs after the success/failure branch, so an expired token
                        // shows "上传失败！" first and then sends the user to the login screen.
                        if (success.getCode().equals("4001")) {
                            ToastUtil.showToast("token已过期！请重新登录！");
                            Preferences.saveToken("");
                            startActivity(new Intent(StudentSubmitPlActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                        }
                    }
                });
            }

        }
    }

    /**
     * Uses the same layout as the upload-mode chooser. tv1 picks passport and tv2 picks ID card,
     * and each updates type, every label and tv_type. Photos already taken are kept when the mode
     * changes.
     */
    private void chooseHeYanTypeDialog() {
        if (Dialog != null && Dialog.isShowing()) {
            return;
        }
        Dialog = new DialogUtils.Builder(StudentSubmitPlActivity.this)
                .view(R.layout.type_choose_dialog)
                .gravity(Gravity.CENTER)
                .isFull(false)
                .cancelTouchout(true)
                .style(R.style.DialogThemeSoftHidden)
                .build();
        Dialog.show();
        TextView tv1 = Dialog.findViewById(R.id.tv1);
        TextView tv2 = Dialog.findViewById(R.id.tv2);
        tv1.setText("护照");
        tv2.setText("身份证");
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "huzhao";
                title1.setText("请上传护照");
                title2.setText("必须上传护照照片！");
                title3.setText("上传学生护照");
                testnumber.setText("准考证：");
                exam_text.setText("场地：");
                cn_name.setText("中文名：");
                en_name.setText("护照名：");
                card_number.setText("护照：");
                subject.setText("考试科目：");
                test_time.setText("考试时间：");
                checkhuzhao.setText("验证结果：");
                checkrenxiang.setText("验证结果：");
                tv_type.setText("模式选择：护照");
                Dialog.dismiss();
                Dialog = null;
            }
        });
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "shenfenzheng";
                title1.setText("请上传身份证");
                title2.setText("必须上传身份证！");
                title3.setText("上传身份证");
                testnumber.setText("准考证：");
                exam_text.setText("场地：");
                cn_name.setText("中文名：");
                en_name.setText("身份证名：");
                card_number.setText("身份证：");
                subject.setText("考试科目：");
                test_time.setText("考试时间：");
                checkhuzhao.setText("验证结果：");
                checkrenxiang.setText("验证结果：");
                tv_type.setText("模式选择：身份证");
                Dialog.dismiss();
                Dialog = null;
            }
        });
    }

    /**
     * 重置
     */
    private void cz_action() {
        // Clears both paths, puts back the placeholder images, resets the labels for the current
        // type and hides the reset button. Only a successful face result makes the reset button
        // visible again.
        file1 = "";
        file2 = "";
        image1.setImageResource(R.mipmap.huzhao);
        image2.setImageResource(R.mipmap.renxiang);
        test_no = "";
        switch (type) {
            case "huzhao":
                testnumber.setText("准考证：");
                exam_text.setText("场地：");
                cn_name.setText("中文名：");
                en_name.setText("护照名：");
                card_number.setText("护照：");
                subject.setText("考试科目：");
                test_time.setText("考试时间：");
                checkhuzhao.setText("验证结果：");
                checkrenxiang.setText("验证结果：");
                break;
            case "shenfenzheng":
                testnumber.setText("准考证：");
                exam_text.setText("场地：");
                cn_name.setText("中文名：");
                en_name.setText("身份证名：");
                card_number.setText("身份证：");
                subject.setText("考试科目：");
                test_time.setText("考试时间：");
                checkhuzhao.setText("验证结果：");
                checkrenxiang.setText("验证结果：");
                break;
        }
        $(R.id.tvcz).setVisibility(View.GONE);
    }

    /**
     * 权限验证
     */
    private boolean has_permission() {
        // Below API 23 permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Counts granted permissions among storage read, storage write and camera. The result is
        // true only when all three are granted.
        int granted = 0;
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
        } else {
            granted += 1;
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
        } else {
            granted += 1;
        }
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
        } else {
            granted += 1;
        }
        if (granted == 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 申请权限
     */
    private void request_permission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks for all three permissions together under request code 100. Below API 23 this
            // does nothing.
            activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
        }
    }

    /**
     * Default is "0", the normal camera. initViews overwrites it from the "is_living" extra.
     */
    String is_living = "0";
    /**
     * 显示拍照结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 997 && resultCode == RESULT_OK) {
            File cacheDir = getCacheDir();
            String filepath = data.getStringExtra("filepath");
            try {
                // loading(true) comes before createTempFile, so the catch block must hide the
                // loading view again.
                loading(true);
                File toFile = File.createTempFile(System.currentTimeMillis() + UUID.randomUUID().toString(), ".jpg", cacheDir);

                ImageCompressHelper.process(new File(filepath), toFile, new ImageCompressHelper.OnCompletionListener() {
                    @Override
                    public void onSuccess(File f) {
                        loading(false);
                        // The path is stored only after compression succeeds. If it fails, the
                        // previous file2 value and image stay as they were.
                        file2 = f.getAbsolutePath();
                        $(R.id.tvcz).setVisibility(View.VISIBLE);
                        Glide.with(StudentSubmitPlActivity.this).load(file2).into(image2);
                    }

                    @Override
                    public void onFail() {
                        Log.e("ImageCompress", "onFail() 压缩失败");
                        loading(false);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                loading(false);
                ToastUtil.showToast(e.getMessage());
            }

        }


        //护照照
        if (requestCode == 998 && resultCode == RESULT_OK) {
            File cacheDir = getCacheDir();
            String filepath = data.getStringExtra("filepath");

            try {
                // Here the temp file is created before loading(true), so an IOException leaves no
                // loading view to hide; the catch only prints the trace.
                File toFile = File.createTempFile(System.currentTimeMillis() + UUID.randomUUID().toString(), ".jpg", cacheDir);
                loading(true);
                ImageCompressHelper.process(new File(filepath), toFile, new ImageCompressHelper.OnCompletionListener() {
                    @Override
                    public void onSuccess(File f) {
                        loading(false);
                        // Logs the compressed size in whole kilobytes; for example, 204800 bytes
                        // logs as 200.
                        Log.e("ImageCompress", "onSuccess() " + f.length() / 1024);
                        String path = f.getAbsolutePath();
                        file1 = f.getAbsolutePath();
                        Glide.with(StudentSubmitPlActivity.this).load(path).into(image1);
                    }

                    @Override
                    public void onFail() {
                        Log.e("ImageCompress", "onFail() 压缩失败");
                        loading(false);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
