/*
 * Runs an exam check-in screen in two steps. An operator photographs a candidate's passport or ID
 * card; the image is compressed, uploaded and verified for the exam given by the intent's id, and
 * success fills in the candidate's details and stores a test number. A face photo is then taken
 * and sent for face verification once that test number is set. With both photos present,
 * uploadData can instead upload the pair and save the returned references in one call. The fields
 * file1, file2, test_no and type carry state between camera results, dialogs and the reset in
 * cz_action.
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
import com.veldador.sxyx.Bean.APPStudentverifyBean;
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

public class huzhaoActivity extends BaseActivity {
    /**
     * Exam identifier read from the launching intent's "id" extra. It is sent with every
     * verification, upload-save and face-check request, embedded in generated file and image
     * names, and forwarded to KsRolesActivity from the list button.
     */
    String id = "";
    /**
     * Token read once in initViews and reused for all uploads and document checks. The
     * face-verification request in the 997 result path reads the token from Preferences again
     * instead of using this copy.
     */
    String TOKEN = "";

    /**
     * Test number returned by a successful document verification. It stays empty until then, and
     * the face step only calls the server while it is non-empty. A new document photo, a failed
     * document check or cz_action all clear it, so a face can never be checked against an earlier
     * candidate's number.
     */
    String test_no = "";
    /**
     * Label views whose text depends on the current mode. The same text sets are written from
     * initViews, from the mode dialog and, for the lower fields only, from cz_action.
     */
    TextView tv_type, title, title1, title2,title3;

    TextView checkhuzhao, checkrenxiang;
    ImageView image1, image2;

    TextView testnumber, exam_text, cn_name, en_name, card_number, subject, test_time;

    /**
     * One handle shared by the two choice dialogs (mode and batch type). Each builder first
     * returns if it is still showing, and each option handler dismisses it and sets it back to
     * null. If the user dismisses it by touching outside, the field keeps the old instance, but
     * isShowing() is then false, so the next tap builds a fresh dialog.
     */
    public DialogUtils Dialog = null;
    /**
     * Current verification mode, either "huzhao" (passport) or "shenfenzheng" (ID card). It
     * selects the label texts and, for camera shots, which server endpoint checks the document.
     * Only the mode dialog changes it after creation.
     */
    String type = "huzhao";

    @Override
    public int getLayoutId() {
        // The status bar color is set here because this method is called with the activity already
        // available, before the layout id is handed back.
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), true);
        return R.layout.activity_huzhao;
    }

    /**
     * Absolute path of the compressed document photo, or empty when none has been taken. The
     * submit button and the face-photo button both refuse to go on while it is empty, and image1's
     * preview needs it.
     */
    String file1 = "";
    /**
     * Absolute path of the compressed face photo, or empty. It is cleared whenever a new document
     * photo arrives or a document check finishes, so a face always pairs with the document
     * currently shown.
     */
    String file2 = "";
    /**
     * Face capture mode from the intent: "0" uses the plain camera screen, any other value uses
     * LiveStudentActivity. Both return their result under request code 997.
     */
    String is_living = "0";

    @Override
    protected void initViews() {
        // A missing or empty extra falls back to "0", so the later equals("0") check never runs on
        // null.
        is_living = getIntent().getStringExtra("is_living");
        if (TextUtils.isEmpty(is_living)) is_living = "0";
        id = getIntent().getStringExtra("id");
        TOKEN = Preferences.getToken();

        tv_type = $(R.id.tv_type);
        title = $(R.id.title);
        title1 = $(R.id.title1);
        title2 = $(R.id.title2);
        title3 = $(R.id.title3);

        // Tapping the mode label opens the passport/ID-card chooser. The chooser rewrites the
        // labels and type but does not clear photos already taken.
        tv_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseHeYanTypeDialog();
            }
        });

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
        // The reset button first asks for confirmation. Only the positive button calls cz_action,
        // and the negative button has no listener, so cancelling just closes the dialog.
        $(R.id.tvcz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alertDialog = new AlertDialog.Builder(huzhaoActivity.this)
                        .setTitle("提示")
                        .setMessage("是否进入下一位考生核验？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cz_action();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create();
                // Dialog buttons can be fetched only once the dialog is showing, so their colors
                // and backgrounds are set in the show listener and not right after create().
                alertDialog.setOnShowListener(dialog -> {
                    Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    positive.setTextColor(getColor(R.color.white));
                    positive.setBackground(getResources().getDrawable(R.drawable.button_stroke_blue));
                    Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    negative.setTextColor(getColor(R.color.ddd));
                    negative.setBackground(getResources().getDrawable(R.drawable.button_stroke_white));
                });
                alertDialog.show();

            }
        });
        $(R.id.submitAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in a fixed order: document photo, then face photo, then
                // permissions, and only then the batch-type chooser. The missing-document message
                // names the passport or the ID card according to type, and the method returns in
                // either case.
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
                // After a permission request the method returns without showing the chooser, so
                // the user has to tap submit again once permissions are granted.
                if (!has_permission()) {
                    request_permission(huzhaoActivity.this);
                    return;
                }
                choosePiLiangTypeDialog();
            }
        });

        image1 = $(R.id.image1);
        // Opens a full-screen preview of the document photo. Nothing happens while no photo has
        // been taken, because an empty path is not passed to ImageShowActivity.
        image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(file1)) return;
                ArrayList<String> list = new ArrayList<>();
                list.add(file1);
                ImageShowActivity.newInstance(list, 0, huzhaoActivity.this);
            }
        });
        // Same preview for the face photo. The list is created before the empty check, but it is
        // only used when a path exists.
        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> list = new ArrayList<>();
                if (TextUtils.isEmpty(file2)) return;
                list.add(file2);
                ImageShowActivity.newInstance(list, 0, huzhaoActivity.this);
            }
        });
        ImageView back = $(R.id.back);
        back.setColorFilter(getColor(R.color.black));
        $(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Starts the document camera under request code 998 after the permission check. The result
        // is handled in onActivityResult, which compresses, uploads and verifies the shot.
        $(R.id.takephoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!has_permission()) {
                    ToastUtil.showToast(huzhaoActivity.this, "请同意所有权限！");
                    request_permission(huzhaoActivity.this);
                    return;

                }
                // The stamp is the day in yyyyMMdd form followed directly by the epoch
                // milliseconds. For id "7" the name looks like huzhao__id_7_<day><millis>_01_.jpg,
                // with a double underscore because the prefix and "_id_" both carry one.
                String date = new SimpleDateFormat("yyyyMMdd").format(new Date()) + System.currentTimeMillis();
                String filename = "huzhao_" + "_id_" + id + "_" + date + "_01_.jpg";
                Intent intent = new Intent(huzhaoActivity.this, CustomCarema.class);
                // The camera screen gets a decode mode constant from MainActivity2, the target
                // file name and a label for the kind of shot. The result path is read back from
                // the "filepath" extra.
                intent.putExtra("decode_mode", MainActivity2.MULTIPROCESSOR_ASYN_CODE);
                intent.putExtra("filename", filename);
                intent.putExtra("type","护照");
                startActivityForResult(intent, 998);
            }
        });
        // Opens KsRolesActivity for the same exam id. This does not need or change any state on
        // this screen.
        $(R.id.listbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(huzhaoActivity.this , KsRolesActivity.class)
                        .putExtra("id",id));
            }
        });
        $(R.id.takephoto2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A face shot is refused until a document photo exists. file1 is only set after
                // compression, so tapping right after the document camera returns can still be
                // refused.
                if (TextUtils.isEmpty(file1)) {
                    ToastUtil.showToast("请先上传护照！");
                    return;
                }
                if (!has_permission()) {
                    ToastUtil.showToast(huzhaoActivity.this, "请同意所有权限！");
                    request_permission(huzhaoActivity.this);
                    return;
                }
                if (is_living.equals("0")) {
                    //假人脸识别
                    String date = new SimpleDateFormat("yyyyMMdd").format(new Date()) + System.currentTimeMillis();
                    String filename = "renxiang_" + "_id_" + id + "_" + date + "_01_.jpg";
                    Intent intent = new Intent(huzhaoActivity.this, CustomCarema.class);
                    intent.putExtra("decode_mode", MainActivity2.MULTIPROCESSOR_ASYN_CODE);
                    intent.putExtra("filename", filename);
                    intent.putExtra("type","人像");

                    startActivityForResult(intent, 997);
                } else {
                    // The live-detection branch builds the same kind of file name but passes only
                    // the name. LiveStudentActivity gets no decode mode or type extra.
                    String date = new SimpleDateFormat("yyyyMMdd").format(new Date()) + System.currentTimeMillis();
                    String filename = "renxiang_" + "_id_" + id + "_" + date + "_01_.jpg";
                    Intent intent = new Intent(huzhaoActivity.this, LiveStudentActivity.class);
                    intent.putExtra("filename", filename);
                    startActivityForResult(intent, 997);
                }

            }
        });
        // Applies the label set for the current mode. With the field's initial value this is the
        // passport set. The ID-card set differs only in titles and in the name and number labels.
        switch (type) {
            case "huzhao":
                //学生护照验证
                title.setText("学生护照验证");
                title1.setText("请上传护照");
                title2.setText("必须上传护照照片！");
                title3.setText("上传学生护照");
                //底部字段
                testnumber.setText("准考证：");
                exam_text.setText("场地：");
                cn_name.setText("中文名：");
                en_name.setText("护照名：");
                card_number.setText("护照：");
                subject.setText("考试科目：");
                test_time.setText("考试时间：");
                //校验结果
                checkhuzhao.setText("验证结果：");
                checkrenxiang.setText("验证结果：");
                break;
            case "shenfenzheng":
                title.setText("学生身份证验证");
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
     * Lets the operator choose the batch upload category before submitting. The first option sends
     * is_hsk "1" and the second sends "2" to uploadData, and each handler closes the dialog and
     * clears the shared handle.
     */
    private void choosePiLiangTypeDialog() {
        // Returns early so repeated taps cannot stack a second dialog on top of one already
        // visible.
        if (Dialog != null && Dialog.isShowing()) return;
        Dialog = new DialogUtils.Builder(this)
                .view(R.layout.type_choose_dialog)
                .gravity(Gravity.CENTER)
                .isFull(false).cancelTouchout(true).style(R.style.DialogThemeSoftHidden).build();

        // The dialog is shown before its views are looked up, and the option handlers are attached
        // afterwards, so the options show the default layout text until these calls run.
        Dialog.show();
        TextView tv1 = Dialog.findViewById(R.id.tv1);
        TextView tv2 = Dialog.findViewById(R.id.tv2);
        TextView title = Dialog.findViewById(R.id.title);

        title.setText("批量上传模式选择");
        tv1.setText("HSK");
        tv2.setText("其他");
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadData("1");
                Dialog.dismiss();
                Dialog = null;
            }
        });
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadData("2");
                Dialog.dismiss();
                Dialog = null;
            }
        });

    }

    /**
     * Uploads the current document and face photos as a batch and saves the returned references
     * together. It records a history entry, uploads each non-empty image, fills one detail object
     * per pair from the upload responses, and calls Appsaveimg when every image is accounted for.
     * On success the operator is offered a reset. On a token-expiry code the token is cleared and
     * login is started.
     */
    private void uploadData(String is_hsk) {
        loading(true);
        // Exactly one pair is built, from file1 and file2. The loops below still work over
        // pairs.size(), so with one pair each index is 0.
        ArrayList<CameraSubmitActivity.PicBean> pairs = new ArrayList<>();
        CameraSubmitActivity.PicBean picBean = new CameraSubmitActivity.PicBean();
        picBean.huzhao = file1;
        picBean.renxiang = file2;
        pairs.add(picBean);
        // One empty detail object per pair, filled later at the pair's index by the upload
        // callbacks. The document reference goes into huzhaoimg and the face reference into
        // benrenimg.
        List<CameraSubmitActivity.detail> detailList = new ArrayList<>();
        for (int i = 0; i < pairs.size(); i++) {
            detailList.add(new CameraSubmitActivity.detail());
        }
        // Flattens the pairs into upload items, two per pair and in order: document, then face.
        // For one pair that is two items, both with position 0.
        ArrayList<CameraSubmitActivity.PicBean> allImages = new ArrayList<>();
        String date = new SimpleDateFormat("yyyyMMdd").format(new Date()) + System.currentTimeMillis();
        for (int i = 0; i < pairs.size(); i++) {
            CameraSubmitActivity.PicBean document = new CameraSubmitActivity.PicBean();
            // Names end in "_01" for the document and "_02" for the face. Only the face name
            // contains "renxiang", and the callbacks rely on that to decide which detail field an
            // upload result fills.
            document.name = "huzhao_" + i + "_id" + id + "_" + date + "_01";
            document.path = pairs.get(i).huzhao;
            document.position = i;
            allImages.add(document);
            CameraSubmitActivity.PicBean face = new CameraSubmitActivity.PicBean();
            face.name = "renxiang_" + i + "_id" + id + "_" + date + "_02";
            face.path = pairs.get(i).renxiang;
            face.position = i;
            allImages.add(face);

        }
        // The history entry is written before any upload starts, so it is kept even if the uploads
        // or the save fail. Inserting at index 0 keeps the newest entry first in the cached list.
        List<HistoryBean.Data> history = DataCacheUtils.loadListCache(huzhaoActivity.this, HistoryBean.class.getSimpleName());
        HistoryBean.Data data = new HistoryBean.Data();
        data.setTime(System.currentTimeMillis() + "");
        data.setType("批量核验");
        data.setUsername(Preferences.getUserAccount());
        List<HistoryBean.HistoryData> dataList = new ArrayList<>();
        for (int i = 0; i < pairs.size(); i++) {
            HistoryBean.HistoryData record = new HistoryBean.HistoryData();
            record.setHuzhao(pairs.get(i).huzhao);
            record.setRenxiang(pairs.get(i).renxiang);
            dataList.add(record);
        }
        data.setData(dataList);
        history.add(0, data);
        DataCacheUtils.saveListCache(huzhaoActivity.this, history, HistoryBean.class.getSimpleName());
        // Counts images already handled, whether uploaded or skipped for an empty path. The
        // callbacks are observed on the main thread, so these additions happen one at a time.
        ArrayList<String> completed = new ArrayList<>();
        for (int i = 0; i < allImages.size(); i++) {
            // Only images with a path are uploaded. Empty ones take the else branch, which stores
            // an empty reference and counts the image without a request.
            if (!TextUtils.isEmpty(allImages.get(i).path)) {
                String base64_str = Base64Tool.imageToBase64(allImages.get(i).path);
                String imgdata = allImages.get(i).path;
                String imgname = allImages.get(i).name;
                // Copies the loop index into an effectively final local so the asynchronous
                // callback can find its own item. Responses may come back in any order, and this
                // index, not arrival order, picks the detail slot.
                int finalI = i;
                Log.e("上传的图片数据：", imgdata + "\nname:" + imgname);

                RetrofitAdminHelper.getInstance().upLoad(base64_str, imgname, TOKEN)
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
                                // On code "1" the returned data becomes the image reference. Only
                                // successful uploads are counted, so a failed upload never
                                // triggers the save and the batch ends with the failure toast.
                                if (success.getCode().equals("1")) {
                                    if (allImages.get(finalI).name.contains("renxiang")) {
                                        detailList.get(allImages.get(finalI).position).benrenimg = success.getData();
                                    } else {
                                        detailList.get(allImages.get(finalI).position).huzhaoimg = success.getData();
                                    }
                                    completed.add("success");
                                    // The save fires when the count reaches the number of items.
                                    // With two uploads, the first response makes the count 1 and
                                    // does nothing more; the second makes it 2, which equals the
                                    // two items, and the detail list is serialized and submitted
                                    // with the exam id and the chosen category.
                                    if (completed.size() == allImages.size()) {
                                        String json = new Gson().toJson(detailList);
                                        Log.e("提交的数据：", json);
                                        RetrofitAdminHelper.getInstance().Appsaveimg(json,
                                                        id,
                                                        is_hsk,
                                                        TOKEN).subscribeOn(Schedulers.io())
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
                                                        // The loading state is turned off before the result
                                                        // is checked, so it ends on both success and
                                                        // failure.
                                                        loading(false);
                                                        if (success.getCode().equals("1")) {
                                                            ToastUtil.showToast("上传成功！");
                                                            AlertDialog alertDialog = new AlertDialog.Builder(huzhaoActivity.this)
                                                                    .setTitle("提示")
                                                                    .setMessage("是否进入下一位考生核验？")
                                                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            cz_action();
                                                                        }
                                                                    })
                                                                    .setNegativeButton("取消", null)
                                                                    .create();
                                                            alertDialog.setOnShowListener(dialog -> {
                                                                Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                                                positive.setTextColor(getColor(R.color.white));
                                                                positive.setBackground(getResources().getDrawable(R.drawable.button_stroke_blue));
                                                                Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                                                negative.setTextColor(getColor(R.color.ddd));
                                                                negative.setBackground(getResources().getDrawable(R.drawable.button_stroke_white));
                                                            });
                                                            alertDialog.show();
                                                        } else {
                                                            ToastUtil.showToast("失败！");
                                                        }
                                                        // Checked separately from the success test. A "4001"
                                                        // reply therefore first shows the generic failure
                                                        // toast and then the expiry message. It clears the
                                                        // stored token, starts login with the task cleared
                                                        // and finishes this screen.
                                                        if (success.getCode().equals("4001")) {
                                                            ToastUtil.showToast("token已过期！请重新登录！");
                                                            Preferences.saveToken("");
                                                            startActivity(new Intent(huzhaoActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                                            finish();
                                                        }
                                                    }
                                                });
                                    }
                                } else {
                                    // A non-"1" upload reply ends loading and shows a failure
                                    // toast. The counter is not advanced, so the batch save for
                                    // this submission is never sent.
                                    loading(false);
                                    ToastUtil.showToast("上传失败！");
                                }
                                if (success.getCode().equals("4001")) {
                                    ToastUtil.showToast("token已过期！请重新登录！");
                                    Preferences.saveToken("");
                                    startActivity(new Intent(huzhaoActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    finish();
                                }
                            }
                        });
            } else {
                // An image with no path gets an empty reference in its slot but still counts
                // toward completion, so the save can run even when one side of a pair is missing.
                if (allImages.get(i).name.contains("renxiang")) {
                    detailList.get(allImages.get(i).position).benrenimg = "";
                } else {
                    detailList.get(allImages.get(i).position).huzhaoimg = "";
                }
                completed.add("success");
                // Same completion test and save call as in the upload callback, reached when the
                // last counted item had an empty path.
                if (completed.size() == allImages.size()) {
                    String json = new Gson().toJson(detailList);
                    Log.e("提交的数据：", json);
                    RetrofitAdminHelper.getInstance().Appsaveimg(
                                    json,
                                    id,
                                     is_hsk,
                                    TOKEN).subscribeOn(Schedulers.io())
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
                                    loading(false);
                                    if (success.getCode().equals("1")) {
                                        ToastUtil.showToast("上传成功！");
                                        AlertDialog alertDialog = new AlertDialog.Builder(huzhaoActivity.this)
                                                .setTitle("提示")
                                                .setMessage("是否进入下一位考生核验？")
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        cz_action();
                                                    }
                                                })
                                                .setNegativeButton("取消", null)
                                                .create();
                                        alertDialog.setOnShowListener(dialog -> {
                                            Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                            positive.setTextColor(getColor(R.color.white));
                                            positive.setBackground(getResources().getDrawable(R.drawable.button_stroke_blue));
                                            Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                            negative.setTextColor(getColor(R.color.ddd));
                                            negative.setBackground(getResources().getDrawable(R.drawable.button_stroke_white));
                                        });
                                        alertDialog.show();
                                    } else {
                                        ToastUtil.showToast("失败！");
                                    }
                                    if (success.getCode().equals("4001")) {
                                        ToastUtil.showToast("token已过期！请重新登录！");
                                        Preferences.saveToken("");
                                        startActivity(new Intent(huzhaoActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                        finish();
                                    }
                                }
                            });
                }
            }
        }
    }

    //选择核验类型
    private void chooseHeYanTypeDialog() {
        // Opens the passport/ID-card chooser, using the same shared handle and early return as the
        // batch chooser. Each option sets type, rewrites titles, lower labels and result labels
        // for that mode, updates the mode label and dismisses the dialog.
        if (Dialog != null && Dialog.isShowing()) return;
        Dialog = new DialogUtils.Builder(this)
                .view(R.layout.type_choose_dialog)
                .gravity(Gravity.CENTER)
                .isFull(false).cancelTouchout(true).style(R.style.DialogThemeSoftHidden).build();

        Dialog.show();
        TextView tv1 = Dialog.findViewById(R.id.tv1);
        TextView tv2 = Dialog.findViewById(R.id.tv2);

        tv1.setText("护照");
        tv2.setText("身份证");
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changing type here only affects later actions. A document already verified under
                // the other mode keeps its test number and photos, while the labels are reset to
                // empty values.
                type = "huzhao";

                title.setText("学生护照验证");
                title1.setText("请上传护照");
                title2.setText("必须上传护照照片！");
                title3.setText("上传学生护照");
                //底部字段
                testnumber.setText("准考证：");
                exam_text.setText("场地：");
                cn_name.setText("中文名：");
                en_name.setText("护照名：");
                card_number.setText("护照：");
                subject.setText("考试科目：");
                test_time.setText("考试时间：");
                //校验结果
                checkhuzhao.setText("验证结果：");
                checkrenxiang.setText("验证结果：");

                // The mode label on the main screen is updated only here, so it shows a choice
                // only after the dialog has been used once.
                tv_type.setText("模式选择：护照");
                Dialog.dismiss();
                Dialog = null;
            }
        });
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = "shenfenzheng";
                title.setText("学生身份证验证");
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

    private void camera() {
    }

    //重置操作
    private void cz_action() {
        // Clears both photo paths and the test number and restores the placeholder images, so the
        // next candidate must start again from the document photo. Titles are not touched; only
        // the lower detail and result labels are rewritten for the current mode.
        file1 = "";
        file2 = "";
        image1.setImageResource(R.mipmap.camerahuzhao);
        image2.setImageResource(R.mipmap.renxiang);
        test_no = "";
        switch (type) {
            case "huzhao":
                //底部字段
                testnumber.setText("准考证：");
                exam_text.setText("场地：");
                cn_name.setText("中文名：");
                en_name.setText("护照名：");
                card_number.setText("护照：");
                subject.setText("考试科目：");
                test_time.setText("考试时间：");
                //校验结果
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
        // The reset button is hidden again until a face result makes it visible.
        $(R.id.tvcz).setVisibility(View.GONE);
    }

    @Override
    public void success(Object... objects) {

    }

    @Override
    public void error(Object... objects) {

    }

    // Build.VERSION.SDK_INT获取安卓版本号。 23是Android M
    // 判断有无权限
    private boolean has_permission() {
        // Runtime permission checks exist only from Android M on. Below that, permissions are
        // granted at install, so true is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // All three permissions must be granted before the camera or upload flow starts.
        return checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED;
    }

    // 申请多个权限
    private void request_permission(Activity activity) {
        // Asks for storage and camera access together under request code 100. Callers return right
        // after this, so the user repeats the action once access is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA}, 100);
        }
    }


    /**
     * Handles three results: face photo (997), document photo from the camera (998) and document
     * photo from the picker screen. Each compresses the file into the app cache before use. The
     * document paths upload the image and then verify it; the face path verifies only when a test
     * number is already known.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Face result. A result other than RESULT_OK, such as a cancel, is ignored and leaves
        // file2 unchanged.
        if (requestCode == 997 && resultCode == RESULT_OK) {
            //人脸识别方案
            loading(true);
            final File cacheDir = getCacheDir();
            String filepath = data.getStringExtra("filepath");

            try {
                // The temp name joins the current milliseconds and a random UUID, so repeated
                // shots do not collide in the cache directory. createTempFile can throw
                // IOException, which the catch below only logs.
                File dstFile = File.createTempFile(System.currentTimeMillis() + UUID.randomUUID().toString(), ".jpg", cacheDir);
                ImageCompressHelper.process(new File(filepath), dstFile, new ImageCompressHelper.OnCompletionListener() {
                    @Override
                    public void onSuccess(File file) {
                        loading(false);
                        String base64Str = Base64Tool.imageToBase64(file.getAbsolutePath());
                        String token = Preferences.getToken();
                        // The face photo is stored and previewed before the test-number check, so
                        // it counts for batch submit even when live verification is not possible.
                        Glide.with(huzhaoActivity.this).load(file.getAbsolutePath()).into(image2);
                        file2 = file.getAbsolutePath();
                        // Without a test number no document has been verified, so no face check is
                        // sent. The result text points the operator to batch upload, and the reset
                        // button is shown.
                        if (TextUtils.isEmpty(test_no)) {
                            checkrenxiang.setText("验证结果：失败,请选择批量上传！");
                            $(R.id.tvcz).setVisibility(View.VISIBLE);
                            return;
                        }
                        // Records a live-check history entry with the current document and face
                        // paths, newest first, before the request is sent. It is saved whatever
                        // the server answers.
                        List<HistoryBean.Data> history = DataCacheUtils.loadListCache(huzhaoActivity.this, HistoryBean.class.getSimpleName());
                        HistoryBean.Data entry = new HistoryBean.Data();
                        entry.setTime(System.currentTimeMillis() + "");
                        entry.setType("现场校验");
                        entry.setUsername(Preferences.getUserAccount());
                        List<HistoryBean.HistoryData> records = new ArrayList<>();
                        for (int i = 0; i < 1; i++) {
                            HistoryBean.HistoryData record = new HistoryBean.HistoryData();
                            record.setHuzhao(file1);
                            record.setRenxiang(file2);
                            records.add(record);
                        }
                        entry.setData(records);
                        history.add(0, entry);
                        DataCacheUtils.saveListCache(huzhaoActivity.this, history, HistoryBean.class.getSimpleName());
                        loading(true);

                        // Sends the face image as base64 with the test number and exam id. The
                        // fourth argument is the fixed value "0". The token is read from
                        // Preferences inside onSuccess rather than taken from TOKEN.
                        RetrofitAdminHelper.getInstance().studentFcaeverify(
                                        base64Str,
                                        test_no,
                                        id,
                                        "0", token).subscribeOn(Schedulers.io())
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
                                        // On success the result is shown, the reset button appears
                                        // and the next-candidate dialog is offered. On any other
                                        // code the reset button is hidden, so the operator retakes
                                        // the face photo with the same document.
                                        if (success.getCode().equals("1")) {
                                            loading(false);
                                            ToastUtil.showToast("校验成功！");
                                            checkrenxiang.setText("验证结果：成功");
                                            checkrenxiang.setVisibility(View.VISIBLE);
                                            $(R.id.tvcz).setVisibility(View.VISIBLE);
                                            AlertDialog alertDialog = new AlertDialog.Builder(huzhaoActivity.this)
                                                    .setTitle("提示")
                                                    .setMessage("是否进入下一位考生核验？")
                                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            cz_action();
                                                        }
                                                    })
                                                    .setNegativeButton("取消", null)
                                                    .create();
                                            alertDialog.setOnShowListener(dialog -> {
                                                Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                                positive.setTextColor(getColor(R.color.white));
                                                positive.setBackground(getResources().getDrawable(R.drawable.button_stroke_blue));

                                                Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                                negative.setTextColor(getColor(R.color.ddd));
                                                negative.setBackground(getResources().getDrawable(R.drawable.button_stroke_white));
                                            });
                                            alertDialog.show();

                                        } else {
                                            loading(false);
                                            ToastUtil.showToast("校验失败！请重新上传人脸图片！");
                                            checkrenxiang.setText("验证结果：失败");
                                            checkrenxiang.setVisibility(View.VISIBLE);
                                            $(R.id.tvcz).setVisibility(View.GONE);
                                        }
                                        // Like every request here, "4001" is checked after the
                                        // success branch, so the failure text is shown first and
                                        // then the token is cleared and login started.
                                        if (success.getCode().equals("4001")) {
                                            ToastUtil.showToast("token已过期！请重新登录！");
                                            Preferences.saveToken("");
                                            startActivity(new Intent(huzhaoActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                            finish();
                                        }
                                    }
                                });

                    }

                    @Override
                    public void onFail() {
                        // Compression failure only logs and ends loading. file2 and the preview
                        // keep their previous values.
                        Log.e("ImageCompress", "onFail() 压缩失败");
                        loading(false);
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Document camera result. The compressed file becomes the current document, and the
        // previous candidate's face and test number are dropped before the upload.
        if (requestCode == 998 && resultCode == RESULT_OK) {
            loading(true);

            final File cacheDir = getCacheDir();
            String filepath = data.getStringExtra("filepath");

            try {
                File dstFile = File.createTempFile(System.currentTimeMillis() + UUID.randomUUID().toString(), ".jpg", cacheDir);
                ImageCompressHelper.process(new File(filepath), dstFile, new ImageCompressHelper.OnCompletionListener() {
                    @Override
                    public void onSuccess(File file) {
                        // Logs the compressed size in whole kilobytes using integer division, so a
                        // 1500-byte file logs as 1.
                        Log.e("ImageCompress", "onSuccess() " + (file.length() / 1024));
                        final String filePath = file.getAbsolutePath();
                        // The document path is stored and previewed before the upload, so it stays
                        // set even if verification later fails. The previous candidate's test
                        // number and face go with the old document.
                        file1 = file.getAbsolutePath();
                        test_no = "";
                        file2 = "";
                        Glide.with(huzhaoActivity.this).load(filePath).into(image1);
                        loading(true);
                        String base64_str = Base64Tool.imageToBase64(filePath);
                        // The upload name is a random UUID followed by the milliseconds. Unlike
                        // batch names it contains neither the exam id nor "renxiang".
                        String imgname = UUID.randomUUID().toString() + System.currentTimeMillis();
                        RetrofitAdminHelper.getInstance().upLoad(
                                        base64_str,
                                        imgname, TOKEN)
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
                                        // The upload reply's data is the reference passed to the
                                        // verification call. The loading off/on pair keeps the
                                        // indicator on across the two requests.
                                        if (success.getCode().equals("1")) {
                                            loading(false);
                                            loading(true);
                                            // Mode picks the endpoint: APPStudentverify for
                                            // passports, StudentverifyID for ID cards. Both return
                                            // the same bean type and fill the same fields, with
                                            // mode-specific labels.
                                            switch (type) {
                                                case "huzhao":
                                                    RetrofitAdminHelper.getInstance().APPStudentverify(
                                                            success.getData(),
                                                            id,
                                                            TOKEN).subscribeOn(Schedulers.io())
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .subscribe(new Subscriber<APPStudentverifyBean>() {
                                                                @Override
                                                                public void onCompleted() {

                                                                }

                                                                @Override
                                                                public void onError(Throwable e) {
                                                                    loading(false);
                                                                    ToastUtil.showToast(e.getMessage());
                                                                }

                                                                @Override
                                                                public void onNext(APPStudentverifyBean result) {
                                                                    loading(false);
                                                                    // A passing check shows the face step, fills the
                                                                    // candidate details, marks the document result as
                                                                    // passed and stores the test number that the face
                                                                    // step requires. file2 is cleared again so a face
                                                                    // taken before this reply is not reused.
                                                                    if (result.getCode().equals("1")) {
                                                                        image2.setVisibility(View.VISIBLE);
                                                                        $(R.id.takephoto2).setVisibility(View.VISIBLE);
                                                                        checkrenxiang.setVisibility(View.VISIBLE);
                                                                        checkrenxiang.setText("验证结果：");
                                                                        image2.setImageResource(R.mipmap.renxiang);
                                                                        ToastUtil.showToast("成功！");
                                                                        testnumber.setText("准考证：" + result.getData().getTestnumber());
                                                                        exam_text.setText("场地：" + result.getData().getExam_text());
                                                                        cn_name.setText("中文名：" + result.getData().getCn_name());
                                                                        en_name.setText("护照名：" + result.getData().getEn_name());
                                                                        card_number.setText("护照：" + result.getData().getCard_number());
                                                                        subject.setText("考试科目：" + result.getData().getSubject());
                                                                        test_time.setText("考试时间：" + result.getData().getTest_time());
                                                                        checkhuzhao.setText("验证结果：通过");
                                                                        test_no = result.getData().getTestnumber();
                                                                        file2 = "";
                                                                    } else {
                                                                        $(R.id.takephoto2).setVisibility(View.VISIBLE);
                                                                        image2.setVisibility(View.VISIBLE);
                                                                        checkrenxiang.setVisibility(View.VISIBLE);
                                                                        checkrenxiang.setText("验证结果：");
                                                                        image2.setImageResource(R.mipmap.renxiang);
                                                                        testnumber.setText("准考证：");
                                                                        exam_text.setText("场地：");
                                                                        cn_name.setText("中文名：");
                                                                        en_name.setText("护照名：");
                                                                        card_number.setText("护照：");
                                                                        subject.setText("考试科目：");
                                                                        test_time.setText("考试时间：");
                                                                        checkhuzhao.setText("验证结果：失败");
                                                                        test_no = "";
                                                                        ToastUtil.showToast(result.getMsg() + "\n请重新上传护照");
                                                                        file2 = "";
                                                                    }
                                                                    if (result.getCode().equals("4001")) {
                                                                        ToastUtil.showToast("token已过期！请重新登录！");
                                                                        Preferences.saveToken("");
                                                                        startActivity(new Intent(huzhaoActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                                                        finish();
                                                                    }
                                                                }
                                                            });
                                                    break;
                                                // ID-card branch, with the same flow as the passport
                                                // branch and only the labels and retry message
                                                // differing.
                                                case "shenfenzheng":
                                                    RetrofitAdminHelper.getInstance().StudentverifyID(
                                                            success.getData(),
                                                            id,
                                                            TOKEN).subscribeOn(Schedulers.io())
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .subscribe(new Subscriber<APPStudentverifyBean>() {
                                                                @Override
                                                                public void onCompleted() {

                                                                }

                                                                @Override
                                                                public void onError(Throwable e) {
                                                                    loading(false);
                                                                    ToastUtil.showToast(e.getMessage());
                                                                }

                                                                @Override
                                                                public void onNext(APPStudentverifyBean result) {
                                                                    loading(false);
                                                                    if (result.getCode().equals("1")) {
                                                                        image2.setVisibility(View.VISIBLE);
                                                                        $(R.id.takephoto2).setVisibility(View.VISIBLE);
                                                                        checkrenxiang.setVisibility(View.VISIBLE);
                                                                        checkrenxiang.setText("验证结果：");
                                                                        image2.setImageResource(R.mipmap.renxiang);
                                                                        ToastUtil.showToast("成功！");
                                                                        testnumber.setText("准考证：" + result.getData().getTestnumber());
                                                                        exam_text.setText("场地：" + result.getData().getExam_text());
                                                                        cn_name.setText("中文名：" + result.getData().getCn_name());
                                                                        en_name.setText("身份证名：" + result.getData().getEn_name());
                                                                        card_number.setText("身份证：" + result.getData().getCard_number());
                                                                        subject.setText("考试科目：" + result.getData().getSubject());
                                                                        test_time.setText("考试时间：" + result.getData().getTest_time());
                                                                        checkhuzhao.setText("验证结果：通过");
                                                                        test_no = result.getData().getTestnumber();
                                                                        file2 = "";
                                                                    } else {
                                                                        $(R.id.takephoto2).setVisibility(View.VISIBLE);
                                                                        image2.setVisibility(View.VISIBLE);
                                                                        checkrenxiang.setVisibility(View.VISIBLE);
                                                                        checkrenxiang.setText("验证结果：");
                                                                        image2.setImageResource(R.mipmap.renxiang);
                                                                        testnumber.setText("准考证：");
                                                                        exam_text.setText("场地：");
                                                                        cn_name.setText("中文名：");
                                                                        en_name.setText("身份证名：");
                                                                        card_number.setText("身份证：");
                                                                        subject.setText("考试科目：");
                                                                        test_time.setText("考试时间：");
                                                                        checkhuzhao.setText("验证结果：失败");
                                                                        test_no = "";
                                                                        ToastUtil.showToast(result.getMsg() + "\n请重新上传身份证");
                                                                        file2 = "";
                                                                    }
                                                                    if (result.getCode().equals("4001")) {
                                                                        ToastUtil.showToast("token已过期！请重新登录！");
                                                                        Preferences.saveToken("");
                                                                        startActivity(new Intent(huzhaoActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                                                        finish();
                                                                    }
                                                                }
                                                            });
                                                    break;
                                            }
                                        } else {
                                            loading(false);
                                            ToastUtil.showToast("上传失败！");
                                        }
                                        if (success.getCode().equals("4001")) {
                                            ToastUtil.showToast("token已过期！请重新登录！");
                                            Preferences.saveToken("");
                                            startActivity(new Intent(huzhaoActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                            finish();
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onFail() {
                        // On compression failure nothing is uploaded and file1 keeps its previous
                        // value.
                        Log.e("ImageCompress", "onFail() 压缩失败");
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached right after compression is started. The return stops this result from also
            // being matched against the picker request check below.
            loading(false);
            return;
        }
        // Photo picker result, matched on the picker's own request and result constants instead of
        // RESULT_OK. Only the first path in the "PhotoData" list is used.
        if (requestCode == PictoolsMainAcitivty.qingqiu_code && resultCode == PictoolsMainAcitivty.fanhui_code) {
            loading(true);
            ArrayList<String> photos = data.getExtras().getStringArrayList("PhotoData");
            File picked = new File(photos.get(0));
            File cacheDir = getCacheDir();

            try {
                File dstFile = File.createTempFile(System.currentTimeMillis() + UUID.randomUUID().toString(), ".jpg", cacheDir);
                ImageCompressHelper.process(picked, dstFile, new ImageCompressHelper.OnCompletionListener() {
                    @Override
                    public void onSuccess(File file) {
                        final String filePath = file.getAbsolutePath();
                        // Same state change as the camera path: the picked image becomes the
                        // document, and the face and test number are cleared before upload.
                        file1 = file.getAbsolutePath();
                        test_no = "";
                        file2 = "";
                        Glide.with(huzhaoActivity.this).load(filePath).into(image1);
                        loading(true);
                        String base64_str = Base64Tool.imageToBase64(filePath);
                        String imgname = UUID.randomUUID().toString() + System.currentTimeMillis();
                        RetrofitAdminHelper.getInstance().upLoad(
                                        base64_str,
                                        imgname, TOKEN)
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
                                        if (success.getCode().equals("1")) {
                                            loading(false);
                                            loading(true);
                                            // The picker path always calls the passport endpoint
                                            // and writes passport labels, whatever type holds.
                                            RetrofitAdminHelper.getInstance().APPStudentverify(
                                                            success.getData(),
                                                            id,
                                                            TOKEN).subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new Subscriber<APPStudentverifyBean>() {
                                                        @Override
                                                        public void onCompleted() {

                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            loading(false);
                                                            ToastUtil.showToast(e.getMessage());
                                                        }

                                                        @Override
                                                        public void onNext(APPStudentverifyBean result) {
                                                            loading(false);
                                                            // Same pass and fail handling as the camera path's
                                                            // passport branch. This inner reply is not tested
                                                            // for "4001"; only the upload reply is.
                                                            if (result.getCode().equals("1")) {
                                                                image2.setVisibility(View.VISIBLE);
                                                                $(R.id.takephoto2).setVisibility(View.VISIBLE);
                                                                checkrenxiang.setVisibility(View.VISIBLE);
                                                                checkrenxiang.setText("验证结果：");
                                                                image2.setImageResource(R.mipmap.renxiang);
                                                                ToastUtil.showToast("成功！");
                                                                testnumber.setText("准考证：" + result.getData().getTestnumber());
                                                                exam_text.setText("场地：" + result.getData().getExam_text());
                                                                cn_name.setText("中文名：" + result.getData().getCn_name());
                                                                en_name.setText("护照名：" + result.getData().getEn_name());
                                                                card_number.setText("护照：" + result.getData().getCard_number());
                                                                subject.setText("考试科目：" + result.getData().getSubject());
                                                                test_time.setText("考试时间：" + result.getData().getTest_time());
                                                                checkhuzhao.setText("验证结果：通过");
                                                                test_no = result.getData().getTestnumber();
                                                                file2 = "";
                                                            } else {
                                                                $(R.id.takephoto2).setVisibility(View.VISIBLE);
                                                                image2.setVisibility(View.VISIBLE);
                                                                checkrenxiang.setVisibility(View.VISIBLE);
                                                                checkrenxiang.setText("验证结果：");
                                                                image2.setImageResource(R.mipmap.renxiang);
                                                                testnumber.setText("准考证：");
                                                                exam_text.setText("场地：");
                                                                cn_name.setText("中文名：");
                                                                en_name.setText("护照名：");
                                                                card_number.setText("护照：");
                                                                subject.setText("考试科目：");
                                                                test_time.setText("考试时间：");
                                                                checkhuzhao.setText("验证结果：失败");
                                                                test_no = "";
                                                                ToastUtil.showToast(result.getMsg() + "\n请重新上传护照");
                                                                file2 = "";
                                                            }
                                                        }
                                                    });
                                        } else {
                                            loading(false);
                                            ToastUtil.showToast("上传失败！");
                                        }
                                        if (success.getCode().equals("4001")) {
                                            ToastUtil.showToast("token已过期！请重新登录！");
                                            Preferences.saveToken("");
                                            startActivity(new Intent(huzhaoActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                            finish();
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onFail() {
                        // Compression failure only logs here; loading(false) after the try is
                        // still reached.
                        Log.e("ImageCompress", "onFail() 压缩失败");
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs right after compression is started, not when the asynchronous upload and check
            // end; those callbacks manage the loading state themselves.
            loading(false);
        }
    }
}
