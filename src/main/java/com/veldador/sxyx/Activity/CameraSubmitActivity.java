/*
 * Keeps a list of pages for one `id`, shows one page at a time, and uploads the pages' two images,
 * huzhao and renxiang, to the server. Each page is a `PicBean` in `pics`. `position` selects the
 * page on screen, and every handler that changes either of them ends by calling `setData()`, which
 * redraws the page and saves the whole list to the cache under "考试系统" + id. Images come from
 * `CustomCarema` or `PictoolsMainAcitivty` and are compressed into the cache dir.
 * `onActivityResult` writes the compressed file into the slot that `camera()` recorded in
 * `chosenType`. An upload first sends each image with `upLoad` and puts each returned value into a
 * `detail` entry. When every image has answered, it sends the Gson list of those entries with
 * `Appsaveimg`, and a "1" reply marks the pages as "上传成功".
 */
package com.veldador.sxyx.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.veldador.sxyx.APP.BaseActivity;
import com.veldador.sxyx.Bean.HistoryBean;
import com.veldador.sxyx.Bean.Success;
import com.veldador.sxyx.Bean.loginsstatusBean;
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
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CameraSubmitActivity extends BaseActivity {
    ImageView image_huzhao, image_renxiang;
    TextView tv_type, tv_state, tv_last, tv_next, tv_position, clear;
    /**
     * Read from `Preferences` once in `initViews()`. It is then sent with every upload and save
     * request and checked again in each `onResume()`.
     */
    String TOKEN = "";
    /**
     * Taken from the "id" intent extra. It is part of the cache key in `getData()`/`saveCache()`,
     * of every uploaded image name, and of the `Appsaveimg` call.
     */
    String id = "";
    /**
     * Holds "1" or "2", set by the two choices in `choosePiLiangTypeDialog()`. It only affects the
     * `Appsaveimg` calls made after it changes.
     */
    String isHsk = "1";
    /**
     * The pages. `getData()` replaces this list with the cached one or with a single blank page.
     * After that, the delete handlers never leave it empty: `tv_delete` refuses to remove the last
     * page, and the clear-all and delete-page confirmations add a blank page when the list would
     * be empty.
     */
    ArrayList<PicBean> pics = new ArrayList<>();
    private long exitTime;
    /**
     * Kept so that `choosePiLiangTypeDialog()` can tell a dialog is already open. Each choice sets
     * it back to null, so the next tap builds a new dialog.
     */
    public DialogUtils Dialog = null;
    /**
     * Index into `pics` of the page on screen. It must stay within `0..pics.size()-1`, because
     * `setData()` and most click handlers call `pics.get(position)` without checking.
     */
    int position = 0;
    private static final int REQUEST_CODE_CAMERA = 0x6;
    /**
     * Set by `camera()` to "护照" or "人像" before the camera starts. Both branches of
     * `onActivityResult` read it to choose which slot of the current page gets the compressed
     * file. Any other value leaves the page unchanged.
     */
    String chosenType = "";

    /**
     * Used in two ways. As a page, `huzhao` and `renxiang` hold local file paths and `name` holds
     * the status text, where "上传成功" marks an uploaded page. As an upload job, `name` is the server
     * file name, `path` is the file to send, and `position` is the index into the `detail` list
     * that receives the result. Lists of it are stored and reloaded through `DataCacheUtils`.
     */
    public static class PicBean implements Serializable {
        public String huzhao = "";
        public String renxiang = "";
        public String name = "";
        public String path = "";
        public int position = 0;

    }

    /**
     * Besides returning the layout id, it sets the status bar color to white.
     */
    @Override
    public int getLayoutId() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), true);
        return R.layout.activity_splash;
    }

    /**
     * Returns early while a dialog is showing, so repeated taps do not stack dialogs. tv1 stores
     * "1" and tv2 stores "2" in `isHsk`. Each also updates the `tv_type` label, dismisses the
     * dialog and clears the field.
     */
    private void choosePiLiangTypeDialog() {
        if (Dialog != null && Dialog.isShowing()) {
            return;
        }

        Dialog = new DialogUtils.Builder(this)
                .view(R.layout.type_choose_dialog)//布局文件
                .gravity(Gravity.CENTER)//显示位置
                .isFull(false)//是否充满控件
                .cancelTouchout(true)
                .style(R.style.DialogThemeSoftHidden)//dialog主题
                .build();//创建
        Dialog.show();
        TextView tv1 = Dialog.findViewById(R.id.tv1);
        TextView tv2 = Dialog.findViewById(R.id.tv2);
        TextView title = Dialog.findViewById(R.id.title);
        title.setText("批量上传模式选择");
        tv1.setText("HSK");
        tv2.setText("其他");
        tv1.setOnClickListener(view -> {
            isHsk = "1";
            tv_type.setText("模式选择：HSK");
            Dialog.dismiss();
            Dialog = null;
        });
        tv2.setOnClickListener(view -> {
            isHsk = "2";
            tv_type.setText("模式选择：其他");
            Dialog.dismiss();
            Dialog = null;
        });
    }


    /**
     * Wires every control, then calls `getData()` last, so the page list is loaded only after all
     * views it draws into have been found.
     */
    @Override
    protected void initViews() {
        TOKEN = Preferences.getToken();
        id = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(id)) {
            ToastUtil.showToast("没有id！");
            finish();
        }
        // Sets result code 11 when `pics` holds any page before closing. The back key in
        // `onKeyDown(Activity, …)` uses the same rule.
        $(R.id.back).setOnClickListener(view -> {
            if (pics.size() > 0)
                setResult(11);
            finish();
        });
        tv_type = $(R.id.tv_type);
        tv_state = $(R.id.upload_state);
        clear = $(R.id.clear);
        image_huzhao = $(R.id.image1);
        image_renxiang = $(R.id.image2);
        tv_last = $(R.id.tv_last);
        tv_next = $(R.id.tv_next);
        tv_position = $(R.id.tv_position);

        tv_type.setOnClickListener(view -> choosePiLiangTypeDialog());


        // Permission is checked before paging. At the first page it only shows a toast. Otherwise
        // it steps back one page, and `setData()` redraws and saves.
        tv_last.setOnClickListener(view -> {
            if (!has_permission()) {
                request_permission(CameraSubmitActivity.this);
                return;
            }
            if (position == 0) {
                ToastUtil.showToast("当前第一页！");
                return;
            }
            position--;
            setData();

        });
        // The button label decides what a tap does. `setData()` writes "新增" on the last page, so a
        // tap there appends a blank page and jumps to it. On any other page it advances by one.
        // Example: with 3 pages at position 2 the label is "新增`, so a tap gives size 4 and
        // position 3.
        tv_next.setOnClickListener(view -> {
            if (!has_permission()) {
                request_permission(CameraSubmitActivity.this);
                return;
            }
            if (tv_next.getText().toString().equals("新增")) {
                pics.add(new PicBean());
                position = pics.size() - 1;
                setData();
                return;
            }
            position++;
            setData();
        });

        // An empty huzhao slot starts the camera with type "护照". A filled slot opens
        // `ImageShowActivity` with a one-item list starting at index 0, so the image can be viewed
        // but not replaced here. To replace it, the user must delete it with `iv_delete1` first.
        image_huzhao.setOnClickListener(view -> {

            if (!has_permission()) {
                ToastUtil.showToast(CameraSubmitActivity.this, "请同意所有权限！");
                request_permission(CameraSubmitActivity.this);
                return;
            }
            if (TextUtils.isEmpty(pics.get(position).huzhao))
                camera("护照");
            else {
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add(pics.get(position).huzhao);
                ImageShowActivity.newInstance(arrayList, 0, CameraSubmitActivity.this);
            }

        });
        // Same flow as the huzhao slot, but for the renxiang path and camera type "人像".
        image_renxiang.setOnClickListener(view -> {

            if (!has_permission()) {
                ToastUtil.showToast(CameraSubmitActivity.this, "请同意所有权限！");
                request_permission(CameraSubmitActivity.this);
                return;
            }
            if (TextUtils.isEmpty(pics.get(position).renxiang))
                camera("人像");
            else {
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add(pics.get(position).renxiang);
                ImageShowActivity.newInstance(arrayList, 0, CameraSubmitActivity.this);
            }


        });

        // Only a positive button is set. The `onShowListener` styles the buttons there because
        // `AlertDialog` creates its button views when it is shown, so styling them before `show()`
        // would not reach them.
        $(R.id.tip1).setOnClickListener(view -> {


            AlertDialog.Builder builder = new AlertDialog.Builder(CameraSubmitActivity.this);
            builder.setTitle("提示")
                    .setMessage("'批量提交'将上传所有页面护照和人像的数据到服务器进行批量验证！")
                    .setPositiveButton("我已知晓！", (dialog, which) -> {
                        dialog.dismiss();

                    });
            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(dialogInterface -> {
                Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positive.setTextColor(getColor(R.color.white));
                positive.setBackground(getResources().getDrawable(R.drawable.button_stroke_blue));
                Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negative.setTextColor(getColor(R.color.ddd));
                negative.setBackground(getResources().getDrawable(R.drawable.button_stroke_white));
            });
            dialog.show();
        });

        // The page number in the message is `position + 1`, read when the icon is tapped, so it
        // matches the counter shown by `setData()`.
        $(R.id.tip2).setOnClickListener(view -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(CameraSubmitActivity.this);
            builder.setTitle("提示")
                    .setMessage("'本页上传'将上传当前页(第" + (position + 1) + "页)护照和人像的数据到服务器进行验证！")
                    .setPositiveButton("我已知晓！", (dialog, which) -> {
                        dialog.dismiss();

                    });
            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(dialogInterface -> {
                Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positive.setTextColor(getColor(R.color.white));
                positive.setBackground(getResources().getDrawable(R.drawable.button_stroke_blue));
                Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negative.setTextColor(getColor(R.color.ddd));
                negative.setBackground(getResources().getDrawable(R.drawable.button_stroke_white));
            });
            dialog.show();

        });

        // The batch covers only pages that have both paths and are not already marked "上传成功". Each
        // chosen page gets one `detail` entry at the same index. It also gets two jobs in `imgs`,
        // huzhao at 2i and renxiang at 2i+1, both carrying position i. Example: if page 0 is
        // complete, page 1 lacks renxiang and page 2 is complete, then list = [p0, p2], detailList
        // has 2 entries, and imgs holds 4 jobs with positions 0, 0, 1, 1.
        $(R.id.submitAll).setOnClickListener(view -> {
            if (!has_permission()) {
                request_permission(CameraSubmitActivity.this);
                return;
            }
            // The loading indicator is turned off on every exit: no data, any failed upload, and
            // the final save's reply or error.
            loading(true);

            ArrayList<PicBean> list = new ArrayList<>();
            for (int i = 0; i < pics.size(); i++) {
                if (!TextUtils.isEmpty(pics.get(i).huzhao) && !TextUtils.isEmpty(pics.get(i).renxiang) && !pics.get(i).name.equals("上传成功"))
                    list.add(pics.get(i));
            }
            if (list.size() == 0) {
                ToastUtil.showToast("无数据");
                loading(false);
                return;
            }
            List<detail> detailList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                detailList.add(new detail());
            }

            ArrayList<PicBean> imgs = new ArrayList<>();
            // One `picName`, the date plus the current milliseconds, is shared by every job in
            // this batch. The per-page index i and the "_01"/"_02" suffix are what tell the names
            // apart. Example: with id "7", page 0 gives "huzhao_0_id7_<picName>_01" and
            // "renxiang_0_id7_<picName>_02".
            String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
            String picName = day + System.currentTimeMillis();
            for (int i = 0; i < list.size(); i++) {
                PicBean bean = new PicBean();
                bean.name = "huzhao_" + i + "_id" + id + "_" + picName + "_01";
                bean.path = list.get(i).huzhao;
                bean.position = i;
                imgs.add(bean);

                PicBean renxiang = new PicBean();
                renxiang.name = "renxiang_" + i + "_id" + id + "_" + picName + "_02";
                renxiang.path = list.get(i).renxiang;
                renxiang.position = i;
                imgs.add(renxiang);
            }
            //缓存提交的图片上传到服务器的记录
            ArrayList<HistoryBean.Data> history = DataCacheUtils.loadListCache(CameraSubmitActivity.this, "HistoryBean");
            // The history entry is written before any request starts, so it is kept even if the
            // upload later fails. `add(0, …)` puts the newest batch first, with one
            // huzhao/renxiang pair for each page sent.
            HistoryBean.Data data = new HistoryBean.Data();
            data.setTime(System.currentTimeMillis() + "");
            data.setType("批量核验");
            data.setUsername(Preferences.getUserAccount());
            List<HistoryBean.HistoryData> pairs = new ArrayList<>();
            for (int k = 0; k < list.size(); k++) {
                HistoryBean.HistoryData pair = new HistoryBean.HistoryData();
                pair.setHuzhao(list.get(k).huzhao);
                pair.setRenxiang(list.get(k).renxiang);
                pairs.add(pair);
            }
            data.setData(pairs);
            history.add(0, data);
            DataCacheUtils.saveListCache(CameraSubmitActivity.this, history, "HistoryBean");

            // Counts finished jobs; only its size matters. All uploads start in this loop, and
            // their replies are handled on the main thread because of `observeOn`, so the adds
            // happen one at a time. The reply that brings the count to `imgs.size()` is the one
            // that sends `Appsaveimg`. Example: with 4 jobs, the fourth "1" reply triggers the
            // save.
            ArrayList<String> completed = new ArrayList<>();
            for (int i = 0; i < imgs.size(); i++) {

                if (TextUtils.isEmpty(imgs.get(i).path)) {
                    if (imgs.get(i).name.contains("renxiang")) {
                        detailList.get(imgs.get(i).position).benrenimg = "";
                    } else {
                        detailList.get(imgs.get(i).position).huzhaoimg = "";
                    }
                    completed.add("success");
                    if (completed.size() == imgs.size()) {

                        // `detailList` is serialized as a JSON array of objects with `benrenimg`
                        // and `huzhaoimg` keys, in page order.
                        String detailsData = new Gson().toJson(detailList);
                        Log.e("提交的数据：", detailsData);
                        RetrofitAdminHelper.getInstance().Appsaveimg(detailsData, id, isHsk, TOKEN)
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
                                    public void onNext(Success s) {
                                        loading(false);
                                        // A "1" reply marks as "上传成功" every page in `pics` that
                                        // has both paths, not only the pages sent in this batch.
                                        if (s.getCode().equals("1")) {
                                            ToastUtil.showToast("成功！");
                                            for (int i = 0; i < pics.size(); i++) {
                                                if (!TextUtils.isEmpty(pics.get(i).renxiang) && !TextUtils.isEmpty(pics.get(i).huzhao))
                                                    pics.get(i).name = "上传成功";
                                            }

                                            setData();


                                            // Confirming clears every page and leaves one blank
                                            // page at position 0. Through `setData()`, that empty
                                            // state is also written to the cache.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(CameraSubmitActivity.this).setTitle("提示")
                                                    .setMessage("上传成功，是否删除所有数据？")
                                                    .setPositiveButton("确定", (dialogInterface, i) -> {
                                                        pics.clear();
                                                        pics.add(new PicBean());
                                                        position = pics.size() - 1;
                                                        setData();
                                                    }).setNegativeButton("取消", null);
                                            AlertDialog dialog = builder.create();
                                            dialog.setOnShowListener(dialogInterface -> {
                                                Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                                positive.setTextColor(getColor(R.color.white));
                                                positive.setBackground(getResources().getDrawable(R.drawable.button_stroke_blue));
                                                Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                                negative.setTextColor(getColor(R.color.ddd));
                                                negative.setBackground(getResources().getDrawable(R.drawable.button_stroke_white));
                                            });
                                            dialog.show();

                                        } else {
                                            ToastUtil.showToast("失败！");
                                        }

                                        // This is checked after the "1"/else branch, so a "4001"
                                        // reply first shows "失败！". It then clears the stored token
                                        // and opens `LoginActivity` with `NEW_TASK | CLEAR_TASK`,
                                        // which removes the existing task's activities, and this
                                        // screen finishes.
                                        if (s.getCode().equals("4001")) {
                                            ToastUtil.showToast("token已过期！请重新登录！");
                                            Preferences.saveToken("");
                                            Intent intent = new Intent(CameraSubmitActivity.this, LoginActivity.class);
                                            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                            finish();
                                        }
                                    }
                                });
                    }
                } else {
                    //上传图片
                    String base64 = Base64Tool.imageToBase64(imgs.get(i).path);
                    String imagePath = imgs.get(i).path;
                    String name = imgs.get(i).name;
                    Log.e("上传的图片数据：", imagePath + "\nname:" + name);
                    // Copies the loop index for the callback. The index is used to find this job's
                    // kind and its `detail` entry when the reply arrives.
                    int finalI = i;
                    // The image file is sent as Base64 together with its job name and the token.
                    // On a "1" reply, `s.getData()` is what ends up in the page's `detail` entry.
                    RetrofitAdminHelper.getInstance().upLoad(base64, name, TOKEN)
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
                                public void onNext(Success s) {
                                    // A name containing "renxiang" sends the result to
                                    // `benrenimg`; anything else goes to `huzhaoimg`. The target
                                    // entry is the one at the job's `position`.
                                    if (s.getCode().equals("1")) {
                                        if (imgs.get(finalI).name.contains("renxiang"))
                                            detailList.get(imgs.get(finalI).position).benrenimg = s.getData();
                                        else
                                            detailList.get(imgs.get(finalI).position).huzhaoimg = s.getData();
                                        completed.add("success");
                                        // Only the reply that completes the set sends the save. If
                                        // any upload fails, the count never reaches `imgs.size()`,
                                        // so `Appsaveimg` is not sent for this batch.
                                        if (completed.size() == imgs.size()) {

                                            String detailsData = new Gson().toJson(detailList);
                                            Log.e("提交的数据：", detailsData);
                                            // The save call carries the detail JSON, the page id,
                                            // the `isHsk` mode and the token. Its reply handling
                                            // matches the branch above.
                                            RetrofitAdminHelper.getInstance().Appsaveimg(detailsData, id, isHsk, TOKEN)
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
                                                        public void onNext(Success s) {
                                                            loading(false);
                                                            // On "1", every page with both paths is marked
                                                            // "上传成功", and `setData()` shows the mark on the
                                                            // current page. The dialog that follows offers to
                                                            // reset the list to one blank page.
                                                            if (s.getCode().equals("1")) {
                                                                ToastUtil.showToast("成功！");
                                                                        for (int i = 0; i < pics.size(); i++) {
                                                                            if (!TextUtils.isEmpty(pics.get(i).renxiang) && !TextUtils.isEmpty(pics.get(i).huzhao))
                                                                                pics.get(i).name = "上传成功";
                                                                        }

                                                                        setData();


                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(CameraSubmitActivity.this).setTitle("提示")
                                                                                .setMessage("上传成功，是否删除所有数据？")
                                                                                .setPositiveButton("确定", (dialogInterface, i) -> {
                                                                                    pics.clear();
                                                                                    pics.add(new PicBean());
                                                                                    position = pics.size() - 1;
                                                                                    setData();
                                                                                }).setNegativeButton("取消", null);
                                                                        AlertDialog dialog = builder.create();
                                                                        dialog.setOnShowListener(dialogInterface -> {
                                                                            Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                                                            positive.setTextColor(getColor(R.color.white));
                                                                            positive.setBackground(getResources().getDrawable(R.drawable.button_stroke_blue));
                                                                            Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                                                            negative.setTextColor(getColor(R.color.ddd));
                                                                            negative.setBackground(getResources().getDrawable(R.drawable.button_stroke_white));
                                                                        });
                                                                        dialog.show();

                                                            } else {
                                                                ToastUtil.showToast("失败！");
                                                            }

                                                            // After a "4001" reply, the user is sent to a fresh
                                                            // login task and this activity closes.
                                                            if (s.getCode().equals("4001")) {
                                                                ToastUtil.showToast("token已过期！请重新登录！");
                                                                Preferences.saveToken("");
                                                                Intent intent = new Intent(CameraSubmitActivity.this, LoginActivity.class);
                                                                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                                                finish();
                                                            }
                                                        }
                                                    });
                                        }

                                    } else {
                                        // Any reply other than "1" stops the loading indicator for
                                        // the whole batch. Other uploads already started still
                                        // run, and their replies still add to `completed`.
                                        loading(false);
                                        ToastUtil.showToast("上传失败！");
                                    }
                                    // "4001" is handled separately, after the "上传失败！" toast.
                                    if (s.getCode().equals("4001")) {
                                        ToastUtil.showToast("token已过期！请重新登录！");
                                        Preferences.saveToken("");
                                        Intent intent = new Intent(CameraSubmitActivity.this, LoginActivity.class);
                                        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                        finish();
                                    }
                                }
                            });
                }
            }
        });

        // Uploads only the page at `position`. A page already marked "上传成功" or missing either path
        // is refused, and the loading indicator is turned off again.
        $(R.id.submit).setOnClickListener(view -> {
            if (!has_permission()) {
                request_permission(CameraSubmitActivity.this);
                return;
            }

            loading(true);
            if (pics.get(position).name.equals("上传成功")) {
                ToastUtil.showToast("本页已经上传！");
                loading(false);
                return;
            }
            if (TextUtils.isEmpty(pics.get(position).huzhao) || TextUtils.isEmpty(pics.get(position).renxiang)) {
                ToastUtil.showToast("请上传护照和人像");
                loading(false);
                return;
            }
            // There is a single `detail` entry, so both jobs use position 0 and index 0 in their
            // names, whatever page is on screen.
            List<detail> detailList = new ArrayList<>();
            detailList.add(new detail());

            ArrayList<PicBean> imgs = new ArrayList<>();
            String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
            String picName = day + System.currentTimeMillis();
            PicBean bean = new PicBean();
            bean.name = "huzhao_" + 0 + "_id" + id + "_" + picName + "_01";
            bean.path = pics.get(position).huzhao;
            bean.position = 0;
            imgs.add(bean);

            PicBean renxiang = new PicBean();
            renxiang.name = "renxiang_" + 0 + "_id" + id + "_" + picName + "_02";
            renxiang.path = pics.get(position).renxiang;
            renxiang.position = 0;
            imgs.add(renxiang);

            //缓存提交的图片上传到服务器的记录
            ArrayList<HistoryBean.Data> history = DataCacheUtils.loadListCache(CameraSubmitActivity.this, "HistoryBean");
            // Records one pair, the current page's two paths, under the same "批量核验" type the batch
            // upload uses.
            HistoryBean.Data data = new HistoryBean.Data();
            data.setTime(System.currentTimeMillis() + "");
            data.setType("批量核验");
            data.setUsername(Preferences.getUserAccount());
            List<HistoryBean.HistoryData> pairs = new ArrayList<>();
            for (int k = 0; k < 1; k++) {
                HistoryBean.HistoryData pair = new HistoryBean.HistoryData();
                pair.setHuzhao(pics.get(position).huzhao);
                pair.setRenxiang(pics.get(position).renxiang);
                pairs.add(pair);
            }
            data.setData(pairs);
            history.add(0, data);
            DataCacheUtils.saveListCache(CameraSubmitActivity.this, history, "HistoryBean");

            // Works the same way as the batch counter: the second successful reply sends
            // `Appsaveimg`.
            ArrayList<String> completed = new ArrayList<>();
            for (int i = 0; i < imgs.size(); i++) {

                if (TextUtils.isEmpty(imgs.get(i).path)) {
                    if (imgs.get(i).name.contains("renxiang")) {
                        detailList.get(imgs.get(i).position).benrenimg = "";
                    } else {
                        detailList.get(imgs.get(i).position).huzhaoimg = "";
                    }
                    completed.add("success");
                    if (completed.size() == imgs.size()) {

                        String detailsData = new Gson().toJson(detailList);
                        Log.e("提交的数据：", detailsData);
                        RetrofitAdminHelper.getInstance().Appsaveimg(detailsData, id, isHsk, TOKEN)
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
                                    public void onNext(Success s) {
                                        loading(false);
                                        if (s.getCode().equals("1")) {
                                            ToastUtil.showToast("成功！");
                                            AlertDialog.Builder builder = new AlertDialog.Builder(CameraSubmitActivity.this).setTitle("提示")
                                                    .setMessage("上传成功，是否删除本页数据？")
                                                    .setPositiveButton("确定", (dialogInterface, i) -> {
                                                        pics.remove(position);
                                                        if (pics.size() == 0) {
                                                            pics.add(new PicBean());
                                                            position = 0;
                                                        } else if (position > pics.size() - 1)
                                                            position = pics.size() - 1;
                                                        setData();
                                                    }).setNegativeButton("取消", null);
                                            AlertDialog dialog = builder.create();
                                            dialog.setOnShowListener(dialogInterface -> {
                                                Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                                positive.setTextColor(getColor(R.color.white));
                                                positive.setBackground(getResources().getDrawable(R.drawable.button_stroke_blue));
                                                Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                                negative.setTextColor(getColor(R.color.ddd));
                                                negative.setBackground(getResources().getDrawable(R.drawable.button_stroke_white));
                                            });
                                            dialog.show();

                                        } else {
                                            ToastUtil.showToast("失败！");
                                        }

                                        if (s.getCode().equals("4001")) {
                                            ToastUtil.showToast("token已过期！请重新登录！");
                                            Preferences.saveToken("");
                                            Intent intent = new Intent(CameraSubmitActivity.this, LoginActivity.class);
                                            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                            finish();
                                        }
                                    }
                                });
                    }
                } else {
                    //上传图片
                    String base64 = Base64Tool.imageToBase64(imgs.get(i).path);
                    String imagePath = imgs.get(i).path;
                    String name = imgs.get(i).name;
                    Log.e("上传的图片数据：", imagePath + "\nname:" + name);
                    int finalI = i;
                    // Each image reply fills the single `detail` entry: renxiang into `benrenimg`,
                    // everything else into `huzhaoimg`.
                    RetrofitAdminHelper.getInstance().upLoad(base64, name, TOKEN)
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
                                public void onNext(Success s) {
                                    if (s.getCode().equals("1")) {
                                        if (imgs.get(finalI).name.contains("renxiang"))
                                            detailList.get(imgs.get(finalI).position).benrenimg = s.getData();
                                        else
                                            detailList.get(imgs.get(finalI).position).huzhaoimg = s.getData();
                                        completed.add("success");
                                        // Once both replies have arrived (`imgs.size()` is 2), the
                                        // one-entry list is submitted.
                                        if (completed.size() == imgs.size()) {

                                            String detailsData = new Gson().toJson(detailList);
                                            Log.e("提交的数据：", detailsData);
                                            RetrofitAdminHelper.getInstance().Appsaveimg(detailsData, id, isHsk, TOKEN)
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
                                                        public void onNext(Success s) {
                                                            loading(false);
                                                            // On "1", only the page at the current `position` is
                                                            // marked "上传成功". `position` is read when the reply
                                                            // arrives.
                                                            if (s.getCode().equals("1")) {
                                                                ToastUtil.showToast("成功！");
                                                                pics.get(position).name = "上传成功";
                                                                setData();
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(CameraSubmitActivity.this).setTitle("提示")
                                                                        .setMessage("上传成功，是否删除本页数据？")
                                                                        .setPositiveButton("确定", (dialogInterface, i) -> {
                                                                            // Removes the page at `position`. If the list
                                                                            // becomes empty, a blank page is added at 0.
                                                                            // Otherwise `position` is clamped to the new last
                                                                            // index. Example: removing position 2 of 3 gives
                                                                            // size 2, and position becomes 1. Removing position
                                                                            // 0 of 3 keeps position 0, which now shows the
                                                                            // former second page.
                                                                            pics.remove(position);
                                                                            if (pics.size() == 0) {
                                                                                pics.add(new PicBean());
                                                                                position = 0;
                                                                            } else if (position > pics.size() - 1)
                                                                                position = pics.size() - 1;
                                                                            setData();
                                                                        }).setNegativeButton("取消", null);
                                                                AlertDialog dialog = builder.create();
                                                                dialog.setOnShowListener(dialogInterface -> {
                                                                    Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                                                    positive.setTextColor(getColor(R.color.white));
                                                                    positive.setBackground(getResources().getDrawable(R.drawable.button_stroke_blue));
                                                                    Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                                                    negative.setTextColor(getColor(R.color.ddd));
                                                                    negative.setBackground(getResources().getDrawable(R.drawable.button_stroke_white));
                                                                });
                                                                dialog.show();
                                                            } else {
                                                                ToastUtil.showToast("失败！");
                                                            }

                                                            if (s.getCode().equals("4001")) {
                                                                ToastUtil.showToast("token已过期！请重新登录！");
                                                                Preferences.saveToken("");
                                                                Intent intent = new Intent(CameraSubmitActivity.this, LoginActivity.class);
                                                                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                                                finish();
                                                            }
                                                        }
                                                    });
                                        }
                                    } else {
                                        // A failed image upload stops the loading indicator, and
                                        // the save for this page is never sent.
                                        loading(false);
                                        ToastUtil.showToast("上传失败！");
                                    }
                                    // As in the batch path, the "4001" check runs after the toast
                                    // and sends the user to a fresh login task.
                                    if (s.getCode().equals("4001")) {
                                        ToastUtil.showToast("token已过期！请重新登录！");
                                        Preferences.saveToken("");
                                        Intent intent = new Intent(CameraSubmitActivity.this, LoginActivity.class);
                                        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                        finish();
                                    }
                                }
                            });
                }
            }
        });

        // Clearing the path also clears the status, so the page is no longer "上传成功". Once both
        // slots are filled again, either submit button accepts it. The compressed file in the
        // cache dir is left on disk.
        $(R.id.iv_delete1).setOnClickListener(view -> {
            if (!has_permission()) {
                request_permission(CameraSubmitActivity.this);
                return;
            }
            pics.get(position).huzhao = "";
            pics.get(position).name = "";
            ToastUtil.showToast("删除成功");
            setData();
        });
        // Same as `iv_delete1`, but for the renxiang slot.
        $(R.id.iv_delete2).setOnClickListener(view -> {
            if (!has_permission()) {
                request_permission(CameraSubmitActivity.this);
                return;
            }
            pics.get(position).renxiang = "";
            pics.get(position).name = "";
            ToastUtil.showToast("删除成功");
            setData();
        });

        // Keeps at least one page. After removal, the view moves back one page unless it was at 0,
        // where it shows the page that moved into slot 0. Example: removing position 1 of 3 leaves
        // 2 pages at position 0.
        $(R.id.tv_delete).setOnClickListener(view -> {
            if (!has_permission()) {
                request_permission(CameraSubmitActivity.this);
                return;
            }
            if (pics.size() == 1) {
                ToastUtil.showToast("至少保留一页");
                return;
            }
            pics.remove(position);
            if (position > 0)
                position--;
            setData();
        });
        getData();
    }

    /**
     * All key presses go through the overload below.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return onKeyDown(this, keyCode, event);
    }

    /**
     * A back-key press sets result 11 when `pics` has any page, finishes the given activity and
     * consumes the event. Every other key returns false without calling `super.onKeyDown`.
     */
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (pics.size() > 0)
                setResult(11);
            activity.finish();
            return true;
        }
        return false;
    }

    @Override
    public void error(Object... objects) {

    }

    /**
     * Without permission it only asks for it. `onRequestPermissionsResult` then repeats this same
     * load once the first permission is granted. The cache key includes `id`, so each id keeps its
     * own pages. A non-empty cache replaces `pics` and shows page 0; otherwise one blank page is
     * created.
     */
    private void getData() {
        if (!has_permission()) {
            request_permission(CameraSubmitActivity.this);
            return;
        }
        ArrayList<PicBean> list = DataCacheUtils.loadListCache(this, "考试系统" + id);
        if (list.size() > 0) {
            pics = list;
            position = 0;
            setData();
        } else {
            pics = new ArrayList<>();
            pics.add(new PicBean());
            position = 0;
            tv_position.setText(position + 1 + "/" + pics.size());
            setData();
        }
    }

    @Override
    public void success(Object... objects) {

    }

   /**
    * Writes all of `pics` under the per-id key. It is called at the end of `setData()`, so any
    * change followed by a redraw is saved.
    */
   void saveCache(){
        DataCacheUtils.saveListCache(CameraSubmitActivity.this, pics, "考试系统" + id);
    }

    /**
     * Below API 23, permissions are granted at install and the check passes. Otherwise all three
     * must be granted.
     */
    private boolean has_permission() {
        boolean check = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;

        if (!check) {
            int check1 = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int check2 = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int check3 = checkSelfPermission(Manifest.permission.CAMERA);
            // `checkSelfPermission` returns either `PERMISSION_GRANTED` or `PERMISSION_DENIED`, so
            // "not denied" here means granted.
            check = (check1 != PackageManager.PERMISSION_DENIED && check2 != PackageManager.PERMISSION_DENIED && check3 != PackageManager.PERMISSION_DENIED);
        }



        return check;
    }

    /**
     * Asks for the same three permissions `has_permission()` checks. Request code 100 is the one
     * `onRequestPermissionsResult` looks for. Below API 23 it does nothing.
     */
    private void request_permission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);

    }

    /**
     * Runs on every resume, including the return from the camera or gallery. An empty token, or a
     * reply with code 1 and data false, clears the token, opens `MainActivity` and finishes. A
     * network error only shows a toast and keeps the user here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(TOKEN))
            RetrofitAdminHelper.getInstance().loginsstatus(TOKEN).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<loginsstatusBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.showToast(e.getMessage());
                        }

                        @Override
                        public void onNext(loginsstatusBean base) {
                            if (base.code == 1) {
                                if (!base.data) {
                                    Preferences.saveToken("");
                                    ToastUtil.showToast("token已过期！请重新登录！");
                                    startActivity(new Intent(CameraSubmitActivity.this, MainActivity.class));
                                    finish();
                                }
                            }
                        }
                    });
        else {
            Preferences.saveToken("");
            ToastUtil.showToast("token已过期！请重新登录！");
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Only the first result, `READ_EXTERNAL_STORAGE`, decides whether the cached pages are loaded.
     * The other two are checked again by `has_permission()` on the next action. An empty result
     * array, such as from an interrupted request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            if (grantResults.length > 0) {

                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    ToastUtil.showToast("权限不足");
                } else {
                    ArrayList<PicBean> list = DataCacheUtils.loadListCache(this, "考试系统" + id);
                    if (list.size() > 0) {
                        pics = list;
                        position = 0;
                        setData();
                    } else {
                        pics = new ArrayList<>();
                        pics.add(new PicBean());
                        position = 0;
                        tv_position.setText(position + 1 + "/" + pics.size());
                        setData();
                    }
                }
            }
        }
    }

    /**
     * Redraws the page at `position` and saves. `position` must already be a valid index. The next
     * button is labeled "新增" on the last page, which is how `tv_next` chooses between adding and
     * paging. Glide runs with disk and memory caching off, so each redraw loads the file or
     * placeholder drawable again. An empty slot shows the placeholder and hides its delete icon.
     * The status text uses `INVISIBLE`, not `GONE`, so the layout keeps its space. The counter
     * reads e.g. "2/5" for `position` 1 of 5.
     */
    private void setData() {
        if (position == pics.size() - 1) {
            tv_next.setText("新增");
        } else {
            tv_next.setText("下一页");
        }

        PicBean bean = pics.get(position);
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
        if (TextUtils.isEmpty(bean.huzhao)) {
            Glide.with(CameraSubmitActivity.this).applyDefaultRequestOptions(options).load(getResources().getDrawable(R.mipmap.huzhao)).into(image_huzhao);//Glide加载图片
            $(R.id.ll1).setVisibility(View.GONE);
            $(R.id.iv_delete1).setVisibility(View.GONE);
        } else {
            Glide.with(CameraSubmitActivity.this).applyDefaultRequestOptions(options).load(bean.huzhao).into(image_huzhao);//Glide加载图片
            $(R.id.ll1).setVisibility(View.GONE);
            $(R.id.iv_delete1).setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(bean.renxiang)) {
            Glide.with(CameraSubmitActivity.this).applyDefaultRequestOptions(options).load(getResources().getDrawable(R.mipmap.renxiang)).into(image_renxiang);//Glide加载图片
            $(R.id.ll2).setVisibility(View.GONE);
            $(R.id.iv_delete2).setVisibility(View.GONE);
        } else {
            Glide.with(CameraSubmitActivity.this).applyDefaultRequestOptions(options).load(bean.renxiang).into(image_renxiang);//Glide加载图片
            $(R.id.ll2).setVisibility(View.GONE);
            $(R.id.iv_delete2).setVisibility(View.VISIBLE);
        }
        tv_state.setText(bean.name);
        tv_state.setVisibility(TextUtils.isEmpty(bean.name) ? View.INVISIBLE : View.VISIBLE);


        tv_position.setText(position + 1 + "/" + pics.size());
        saveCache();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 998 is the request code camera() uses. The returned file is compressed into a uniquely
        // named .jpg in the cache dir, made from the milliseconds plus a random UUID. Its path
        // goes into the slot named by chosenType, which camera() set. Writing a path clears the
        // upload mark.
        if (requestCode == 998 && resultCode == Activity.RESULT_OK) {
            loading(true);
            File cacheDir = getCacheDir();
            String filePath = data.getStringExtra("filepath");
            try {
                // `createTempFile` appends random characters to the milliseconds+UUID prefix and
                // creates an empty file in the cache dir. The compressor then writes into that
                // file.
                File cacheFile = File.createTempFile(System.currentTimeMillis() + UUID.randomUUID().toString(), ".jpg", cacheDir);
                // On success, the compressed file's absolute path replaces the slot chosen by
                // `chosenType` and clears the status mark. On failure it only logs, and the page
                // keeps its previous value.
                ImageCompressHelper.process(new File(filePath), cacheFile, new ImageCompressHelper.OnCompletionListener() {
                    @Override
                    public void onSuccess(File file) {
                        Log.e("ImageCompress", "onSuccess() " + file.length() / 1024);
                        if (chosenType.equals("护照")) {
                            pics.get(position).huzhao = file.getAbsolutePath();
                            pics.get(position).name = "";
                            setData();
                        } else if (chosenType.equals("人像")) {
                            pics.get(position).renxiang = file.getAbsolutePath();
                            pics.get(position).name = "";
                            setData();
                        }
                    }

                    @Override
                    public void onFail() {
                        Log.e("ImageCompress", "onFail() 压缩失败");
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
            loading(false);
        } else if (requestCode == PictoolsMainAcitivty.qingqiu_code && resultCode == PictoolsMainAcitivty.fanhui_code) {
            loading(true);
            ArrayList<String> photoData = data.getExtras().getStringArrayList("PhotoData");
            File picked = new File(photoData.get(0));

            File cacheDir = getCacheDir();
            try {
                ImageCompressHelper.process(picked, File.createTempFile(System.currentTimeMillis() + UUID.randomUUID().toString(), ".jpg", cacheDir), new ImageCompressHelper.OnCompletionListener() {
                    @Override
                    public void onSuccess(File file) {
                        Log.e("ImageCompress", "onSuccess() " + file.length() / 1024);
                        if (chosenType.equals("护照")) {
                            pics.get(position).huzhao = file.getAbsolutePath();
                            pics.get(position).name = "";
                            setData();
                        } else if (chosenType.equals("人像")) {
                            pics.get(position).renxiang = file.getAbsolutePath();
                            pics.get(position).name = "";
                            setData();
                        }
                    }

                    @Override
                    public void onFail() {
                        Log.e("ImageCompress", "onFail() 压缩失败");
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
            loading(false);
        }
    }

    /**
     * `chosenType` must be set before the camera starts, because `onActivityResult` reads it to
     * choose the slot. Both types use request code 998. The file name joins the type, the current
     * `position`, the id and a date+millis stamp, ending in "_01_.jpg" or "_02_.jpg". Any other
     * type sets `chosenType` but starts nothing.
     */
    private void camera(String type) {
        chosenType = type;
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String picName = day + System.currentTimeMillis();
        Intent intent = new Intent(this, CustomCarema.class);
        intent.putExtra("decode_mode", MainActivity2.MULTIPROCESSOR_ASYN_CODE);
        intent.putExtra("type", type);

        switch (type) {
            case "护照":
                intent.putExtra("filename", type + "_" + position + "_id_" + id + "_" + picName + "_01_.jpg");
                startActivityForResult(intent, 998);
                break;
            case "人像":
                intent.putExtra("filename", type + "_" + position + "_id_" + id + "_" + picName + "_02_.jpg");
                startActivityForResult(intent, 998);
                break;
        }
    }

    /**
     * One entry per submitted page, in the order the pages were chosen. Gson uses the field names
     * as the JSON keys. Each field holds what `upLoad` returned in `getData()` for that image, or
     * "" when the job's path was empty.
     */
    public static class detail {
        public String benrenimg;
        public String huzhaoimg;
    }

}
