/*
 * Lets an operator look up exam registrations by admission ticket number or ID number, list the
 * matching rows, and run a non-passport check on one row using three photos. The search text comes
 * from the input box, from a "testnumber" intent extra, or from a code scan. getData picks the
 * query type and fills the adapter. Tapping a row's face control stores that row in mdata, which
 * the photo dialog, the camera callbacks, savePicData and the submit responses all read. Photo
 * paths and the submitted state are cached per row, so reopening a row restores them. A 4001
 * response code, or a failed token check in onResume, clears the token and restarts at
 * LoginActivity.
 */
package com.veldador.sxyx.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.githang.statusbar.StatusBarCompat;
import com.luck.picture.lib.permissions.RxPermissions;
import com.veldador.sxyx.APP.BaseActivity;
import com.veldador.sxyx.APP.Const;
import com.veldador.sxyx.Bean.HistoryBean;
import com.veldador.sxyx.Bean.StudentExaminationBean;
import com.veldador.sxyx.Bean.Success;
import com.veldador.sxyx.Bean.loginsstatusBean;
import com.veldador.sxyx.Bean.uploadImage;
import com.veldador.sxyx.HMS.CommonActivityNEW;
import com.veldador.sxyx.R;
import com.veldador.sxyx.Untils.Base64Tool;
import com.veldador.sxyx.Untils.DataCacheUtils;
import com.veldador.sxyx.Untils.ImageCompressHelper;
import com.veldador.sxyx.Untils.PassportValidator;
import com.veldador.sxyx.Untils.Preferences;
import com.veldador.sxyx.Untils.ToastUtil;
import com.veldador.sxyx.dialog.DialogUtils;
import com.veldador.sxyx.net.RetrofitAdminHelper;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 身份证核验    非护照模式
 */
public class SFZHYActivity extends BaseActivity {

    /**
     * List of rows returned by the last search; its adapter is mAdapter.
     */
    RecyclerView rv1 = null;
    AddBgMusicAdapter mAdapter = null;
    /**
     * Read once in initViews; the uploads, the submit call, the search and the onResume check all
     * send this copy, while face verification reads Preferences again.
     */
    String TOKEN = "";

    /**
     * Row chosen by the last face tap; it is null until the first tap. It is the same object held
     * in the adapter's list, so changing its fields and notifying the adapter updates the visible
     * row.
     */
    StudentExaminationBean.data mdata = null;

    public EditText value;
    public ImageView image;

    /**
     * Ticket number of the row chosen by the last face tap; it is sent with the face verification
     * request.
     */
    String test_no = "";


    /**
     * File the camera writes into. Each photo-slot click overwrites it just before launching the
     * camera, so every camera result compresses the capture launched last.
     */
    public File image_temp = null;

    /**
     * Maps a photo's index in photoFiles to the server path returned by its upload; the submit
     * logic treats the uploads as complete when its size equals the photo count.
     */
    HashMap<Integer, String> uploadedPaths = new HashMap<>();
    /**
     * Photos gathered when submit is pressed, in slot order 0, 1, 2; each photo's index is its key
     * in uploadedPaths.
     */
    ArrayList<File> photoFiles = new ArrayList<>();


    TextView title;
    String testnumber;
    /**
     * Open photo dialog, or null once it is closed; camera results change the slots only while it
     * is showing.
     */
    public DialogUtils Dialog_upload = null;
    ImageView image0,image1,image2;
    /**
     * Local paths of the three slot photos, either compressed camera output or paths restored from
     * the cache; an empty string means the slot has no photo.
     */
    String student_pic = "";
    String studentidphoto = "";
    String studentidphoto2 = "";
    /**
     * "0" shows the button as not submitted and anything else as submitted; every photo change
     * sets it back to "0".
     */
    String state = "0";
    TextView submit;
    SwipeRefreshLayout swipRefreshLayout;
    UpgradeFragment upgradeFragment = new UpgradeFragment();
    Boolean isDownloadShowFirst = true;

    /**
     * Sets the status bar color as a side effect before returning the layout to inflate.
     */
    @Override
    public int getLayoutId() {
        StatusBarCompat.setStatusBarColor(SFZHYActivity.this, getResources().getColor(R.color.white), true);
        return R.layout.activity_xkhy;
    }


    /**
     * Binds the views and wires the search, scan, back and row-click actions; a non-empty
     * "testnumber" extra prefills the box and searches at once.
     */
    @Override
    protected void initViews() {
        testnumber = getIntent().getStringExtra("testnumber");
        TOKEN = Preferences.getToken();
        title = $(R.id.title);
        value = $(R.id.value);
        image = $(R.id.image);
        // The scan preview stays hidden until a scan returns an image path.
        image.setVisibility(View.GONE);
        value.setHint("请输入准考证号或证件号");
        title.setText("非护照报名现场核验");
        swipRefreshLayout = $(R.id.swipRefreshLayout);
        // Pull-to-refresh reruns the search with whatever text is in the box now.
        swipRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        rv1 = $(R.id.rv1);
        $(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        $(R.id.items_yichang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SFZHYActivity.this, YCRolesActivity.class));
            }
        });


        $(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only whitespace counts as empty here, so no request is sent for a blank box.
                if (TextUtils.isEmpty(value.getText().toString().trim())) {
                    ToastUtil.showToast("请点击拍照进行扫描获取准考证号、证件号或手动输入准考证号、证件号");
                } else {
                    getData();
                }
            }
        });

        $(R.id.scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera permission is requested first; the scanner starts only when it is
                // granted, otherwise a toast explains the refusal.
                RxPermissions rxPermissions = new RxPermissions(SFZHYActivity.this);
                rxPermissions.request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            Intent intent = new Intent(SFZHYActivity.this, CommonActivityNEW.class);
                            // The result comes back to onActivityResult under
                            // REQUEST_CODE_SCAN_MULTI.
                            intent.putExtra("decode_mode", MainActivity2.MULTIPROCESSOR_ASYN_CODE);
                            startActivityForResult(intent, MainActivity2.REQUEST_CODE_SCAN_MULTI);
                        } else {
                            Toast.makeText(SFZHYActivity.this, "相机权限被拒绝，无法扫描二维码", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });


        mAdapter = new AddBgMusicAdapter(R.layout.item_xchy, this);
        rv1.setAdapter(mAdapter);
        rv1.setLayoutManager(new LinearLayoutManager(this));
        // Only the face view is registered as a clickable child in convert, so this listener
        // reacts to that view alone.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.face) {

                    // The row is kept so the photo dialog, the cache key and the verification
                    // responses all refer to the same record.
                    mdata = mAdapter.getData().get(position);

                    test_no = mdata.testnumber;
                    showUploadDialog();
                }
            }
        });
        // Starts with an empty list so the adapter holds data before the first search.
        mAdapter.setNewData(new ArrayList<StudentExaminationBean.data>());
        // A missing extra becomes an empty string; otherwise the extra fills the box and runs the
        // search.
        if (TextUtils.isEmpty(testnumber)) {
            testnumber = "";
        } else {
            value.setText(testnumber);
            getData();
        }
    }

    /**
     * The call can throw when no view has focus; catching it lets getData carry on with the query.
     */
    private void hideSoftInput() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty; this screen handles its results inside each request's Subscriber.
     */
    @Override
    public void error(Object... args) {

    }

    @Override
    public void success(Object... args) {

    }


    /**
     * Handles each request code in its own if block: the scan result, and the camera results under
     * 997, 1000, 1001 and 1002. For every camera code the picture in image_temp is compressed into
     * a new cache file before it is used.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than 123 is ignored for a scan.
        if (requestCode == MainActivity2.REQUEST_CODE_SCAN_MULTI) {
            // Result 123 comes from the scan screen and carries the decoded "code" and a
            // "filepath" preview. The code fills the search box and starts a query.
            if (resultCode == 123) {
                Log.e("扫描数据", data.getStringExtra("code").toString());
                String code = data.getStringExtra("code");
                String filepath = data.getStringExtra("filepath");

                // Shows the scanned picture above the box before the search it triggers.
                Glide.with(this).load(filepath).into(image);
                value.setText(code);
                image.setVisibility(View.VISIBLE);
                getData();
            }
        }

        //相机返回结果---人脸核验
        if (requestCode == 997) {
            // Only a RESULT_OK return is handled; a cancelled capture leaves everything unchanged.
            if (resultCode == RESULT_OK) {
                loading(true);
                File saveDir = getCacheDir();
                try {
                    // A prefix of the current millis plus a UUID, and createTempFile's own random
                    // part, keep each compressed file name unique in the cache directory.
                    File destinationFile = File.createTempFile(System.currentTimeMillis() + UUID.randomUUID().toString(), ".jpg", saveDir);

                    // Compresses the camera file into destinationFile. The callback's file
                    // parameter is the file to use.
                    ImageCompressHelper.process(image_temp, destinationFile, new ImageCompressHelper.OnCompletionListener() {
                        @Override
                        public void onSuccess(final File file) {
                            loading(false);
                            // The compressed photo is sent as a Base64 string rather than as a
                            // file part.
                            String photo = Base64Tool.imageToBase64(file.getAbsolutePath());
                            String token = Preferences.getToken();
                            loading(true);

                            // Loads the history list cached under "HistoryBean", puts the new
                            // record first so the newest is on top, and saves the list back before
                            // the request is sent, so the record is kept even if verification
                            // fails.
                            ArrayList<HistoryBean.Data> history = DataCacheUtils.loadListCache(SFZHYActivity.this, "HistoryBean");
                            HistoryBean.Data record = new HistoryBean.Data();

                            record.setTime(System.currentTimeMillis() + "");
                            record.setType("非护照报名现场核验");
                            record.setUsername(Preferences.getUserAccount());
                            List<HistoryBean.HistoryData> entries = new ArrayList<>();
                            // Runs exactly once, giving one entry whose setHuzhao value is empty
                            // and whose setRenxiang value is the compressed photo path.
                            for (int a = 0; a < 1; a++) {
                                HistoryBean.HistoryData entry = new HistoryBean.HistoryData();
                                entry.setHuzhao("");
                                entry.setRenxiang(file.getAbsolutePath());
                                entries.add(entry);
                            }

                            record.setData(entries);
                            history.add(0, record);
                            DataCacheUtils.saveListCache(SFZHYActivity.this, history, "HistoryBean");


                            // Runs on the io scheduler and delivers on the main thread, so the
                            // handlers below can touch views and the adapter.
                            RetrofitAdminHelper.getInstance().studentFcaeverify(photo, test_no, "", "1",token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Success>() {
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
                                    // Code "1" marks the row as verified and adds one to
                                    // success_count. Code "0" marks it "0" and adds one to
                                    // fail_count. Code "4001" sends the user to login. Any other
                                    // code only hides the loading indicator.
                                    if (success.getCode().equals("1")) {
                                        ToastUtil.showToast("校验成功！");
                                        mdata.is_verify = "1";
                                        mAdapter.notifyDataSetChanged();
                                        mdata.success_count = (mdata.success_count + 1);
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        if (success.getCode().equals("0")) {
                                            ToastUtil.showToast("校验失败！");
                                            mdata.is_verify = "0";
                                            mdata.fail_count = (mdata.fail_count + 1);
                                            mAdapter.notifyDataSetChanged();
                                        } else if (success.getCode().equals("4001")) {
                                            ToastUtil.showToast("token已过期！请重新登录！");
                                            Preferences.saveToken("");
                                            // CLEAR_TASK together with NEW_TASK empties the task
                                            // so the login screen is left alone; finish closes
                                            // this screen as well.
                                            startActivity(new Intent(SFZHYActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                                            finish();
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFail() {
                            // On failure the indicator is hidden and nothing else changes; the
                            // face verification request is not sent.
                            Log.e("ImageCompress", "onFail() 压缩失败");
                            loading(false);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        //相机返回结果---人像照
        if (requestCode == 1000) {
            // Portrait slot: the capture started from image0 comes back here.
            if (resultCode == RESULT_OK) {
                loading(true);
                File saveDir = getCacheDir();
                try {
                    File destinationFile = File.createTempFile(System.currentTimeMillis() + UUID.randomUUID().toString(), ".jpg", saveDir);

                    ImageCompressHelper.process(image_temp, destinationFile, new ImageCompressHelper.OnCompletionListener() {
                        @Override
                        public void onSuccess(final File file) {
                            loading(false);
                            // If the dialog was closed while the camera was open, the compressed
                            // file is left unused and no slot changes.
                            if (Dialog_upload != null && Dialog_upload.isShowing()) {
                                student_pic = file.getAbsolutePath();
                                RequestOptions options = new RequestOptions()
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true);
                                Glide.with(SFZHYActivity.this).applyDefaultRequestOptions(options).load(student_pic).into(image0);
                                // A new photo makes the set unsubmitted again, and it is cached at
                                // once so reopening the row shows it.
                                state = "0";
                                savePicData("0");

                                try {
                                    // The try guards the label update against a missing submit
                                    // view; submit is looked up when the dialog opens.
                                    submit.setText("立即提交(" + (state.equals("0") ? "未提交" : "已提交") + ")");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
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

        //相机返回结果---证件照
        if (requestCode == 1001) {
            // First ID photo slot, started from image1; the handling matches the portrait slot but
            // fills studentidphoto and image1.
            if (resultCode == RESULT_OK) {
                loading(true);
                File saveDir = getCacheDir();
                try {
                    File destinationFile = File.createTempFile(System.currentTimeMillis() + UUID.randomUUID().toString(), ".jpg", saveDir);

                    ImageCompressHelper.process(image_temp, destinationFile, new ImageCompressHelper.OnCompletionListener() {
                        @Override
                        public void onSuccess(final File file) {
                            loading(false);
                            if (Dialog_upload != null && Dialog_upload.isShowing()) {
                                studentidphoto = file.getAbsolutePath();
                                RequestOptions options = new RequestOptions()
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true);
                                Glide.with(SFZHYActivity.this).applyDefaultRequestOptions(options).load(studentidphoto).into(image1);
                                state = "0";
                                savePicData("0");

                                try {
                                    submit.setText("立即提交(" + (state.equals("0") ? "未提交" : "已提交") + ")");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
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


        //相机返回结果---证件照
        if (requestCode == 1002) {
            // Second ID photo slot, started from image2; it fills studentidphoto2 and image2.
            if (resultCode == RESULT_OK) {
                loading(true);
                File saveDir = getCacheDir();
                try {
                    File destinationFile = File.createTempFile(System.currentTimeMillis() + UUID.randomUUID().toString(), ".jpg", saveDir);

                    ImageCompressHelper.process(image_temp, destinationFile, new ImageCompressHelper.OnCompletionListener() {
                        @Override
                        public void onSuccess(final File file) {
                            loading(false);
                            if (Dialog_upload != null && Dialog_upload.isShowing()) {
                                studentidphoto2 = file.getAbsolutePath();
                                RequestOptions options = new RequestOptions()
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true);
                                Glide.with(SFZHYActivity.this).applyDefaultRequestOptions(options).load(studentidphoto2).into(image2);
                                state = "0";
                                savePicData("0");

                                try {
                                    submit.setText("立即提交(" + (state.equals("0") ? "未提交" : "已提交") + ")");

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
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

    /**
     * Builds the three-photo dialog for mdata, restores that row's cached photos and state, and
     * wires the capture, reset, cancel and submit buttons.
     */
    private void showUploadDialog() {
        // Returns early if a dialog is already open, so a second tap cannot stack another dialog.
        if (Dialog_upload != null && Dialog_upload.isShowing()) {
            return;
        }
        Dialog_upload = new DialogUtils.Builder(this).view(R.layout.dialog_remark).gravity(Gravity.CENTER).isFull(true).cancelTouchout(true).style(R.style.DialogThemeSoftHidden).build();
        Dialog_upload.show();
        // The slots are cleared before the cache is read, so photos from another row never carry
        // over into this one.
        student_pic = "";
        studentidphoto = "";
        studentidphoto2 = "";
        image0 = Dialog_upload.findViewById(R.id.image0);
        image1 = Dialog_upload.findViewById(R.id.image1);
        image2 = Dialog_upload.findViewById(R.id.image2);
        submit = Dialog_upload.findViewById(R.id.submit);
        state = "0";

        // Cancel caches the current slots with state "0", replacing any earlier cached state, and
        // then drops the dialog reference.
        Dialog_upload.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePicData("0");
                Dialog_upload.dismiss();
                Dialog_upload = null;
            }
        });

        // Each slot click makes a fresh target file in the public Pictures directory, stores it in
        // image_temp, and launches the camera with that file as EXTRA_OUTPUT. The request code
        // tells onActivityResult which slot to fill.
        image0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name starts with the date in yyyyMMdd form followed by the current millis,
                // then an underscore and a UUID.
                SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd");
                String filename = timeStampFormat.format(new Date()) + System.currentTimeMillis();
                File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                try {
                    File file = File.createTempFile(filename + "_" + UUID.randomUUID().toString(), ".jpg", path);
                    image_temp = file;

                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(SFZHYActivity.this, getPackageName() + ".fileprovider", file);//通过FileProvider创建一个content类型的Uri
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The read and write grants let the camera app write into the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.putExtra("return-data", false);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // Request code 1000 sends the result to the portrait handler.
                    startActivityForResult(intent, 1000);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // Same capture flow as image0, but with request code 1001 for the first ID slot.
        image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd");
                String filename = timeStampFormat.format(new Date()) + System.currentTimeMillis();
                File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                try {
                    File file = File.createTempFile(filename + "_" + UUID.randomUUID().toString(), ".jpg", path);
                    image_temp = file;

                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(SFZHYActivity.this, getPackageName() + ".fileprovider", file);//通过FileProvider创建一个content类型的Uri
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.putExtra("return-data", false);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, 1001);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // Same capture flow again, with request code 1002 for the second ID slot.
        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd");
                String filename = timeStampFormat.format(new Date()) + System.currentTimeMillis();
                File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                try {
                    File file = File.createTempFile(filename + "_" + UUID.randomUUID().toString(), ".jpg", path);
                    image_temp = file;

                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(SFZHYActivity.this, getPackageName() + ".fileprovider", file);//通过FileProvider创建一个content类型的Uri
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.putExtra("return-data", false);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, 1002);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });


        // Each reset button empties its slot path, shows the slot's placeholder drawable, and
        // caches the set as unsubmitted.
        Dialog_upload.findViewById(R.id.cz0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                student_pic = "";
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true);
                Glide.with(SFZHYActivity.this).applyDefaultRequestOptions(options).load(getResources().getDrawable(R.mipmap.renxiang)).into(image0);
                state = "0";
                savePicData("0");
                try {
                    submit.setText("立即提交(" + (state.equals("0") ? "未提交" : "已提交") + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Dialog_upload.findViewById(R.id.cz1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                studentidphoto = "";
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true);
                Glide.with(SFZHYActivity.this).applyDefaultRequestOptions(options).load(getResources().getDrawable(R.mipmap.huzhao)).into(image1);
                state = "0";
                savePicData("0");
                try {
                    submit.setText("立即提交(" + (state.equals("0") ? "未提交" : "已提交") + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Dialog_upload.findViewById(R.id.cz2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                studentidphoto2 = "";
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true);
                Glide.with(SFZHYActivity.this).applyDefaultRequestOptions(options).load(getResources().getDrawable(R.mipmap.huzhao)).into(image2);
                state = "0";
                savePicData("0");
                try {
                    submit.setText("立即提交(" + (state.equals("0") ? "未提交" : "已提交") + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // The cache key is the row's testnumber joined directly to its id, for example "A1" and
        // "7" give "A17". Only the first element is read, because savePicData always writes a
        // one-element list.
        ArrayList<uploadImage> mlist = DataCacheUtils.loadListCache(SFZHYActivity.this, mdata.testnumber + mdata.id);

        // With no cache entry the slots stay empty and state stays "0".
        if (mlist.size() > 0) {

            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true);


            if (!TextUtils.isEmpty(mlist.get(0).getPic0())) {
                Glide.with(SFZHYActivity.this).applyDefaultRequestOptions(options).load(mlist.get(0).getPic0()).into(image0);
                student_pic = mlist.get(0).getPic0();
            }
            if (!TextUtils.isEmpty(mlist.get(0).getPic1())) {
                Glide.with(SFZHYActivity.this).applyDefaultRequestOptions(options).load(mlist.get(0).getPic1()).into(image1);
                studentidphoto = mlist.get(0).getPic1();
            }
            if (!TextUtils.isEmpty(mlist.get(0).getPic2())) {
                Glide.with(SFZHYActivity.this).applyDefaultRequestOptions(options).load(mlist.get(0).getPic2()).into(image2);
                studentidphoto2 = mlist.get(0).getPic2();
            }
            // Restoring the cached state lets a row that was already submitted show as submitted.
            state = mlist.get(0).getState();
        }

        // The label reads not submitted when state is "0" and submitted for any other value.
        try {
            submit.setText("立即提交(" + (state.equals("0") ? "未提交" : "已提交") + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Submit needs all three photos, uploads each one, and once every upload has returned a
        // path, sends the three paths for non-passport verification.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fresh collections on each press keep results from an earlier attempt out of the
                // completion count.
                uploadedPaths = new HashMap<>();
                photoFiles = new ArrayList<>();
                if (!TextUtils.isEmpty(student_pic)) {
                    photoFiles.add(new File(student_pic));
                }
                if (!TextUtils.isEmpty(studentidphoto)) {
                    photoFiles.add(new File(studentidphoto));
                }
                if (!TextUtils.isEmpty(studentidphoto2)) {
                    photoFiles.add(new File(studentidphoto2));
                }


                // Empty slots are skipped above, so passing this check means exactly three files,
                // at indices 0, 1 and 2 in slot order.
                if (photoFiles.size() < 3) {
                    ToastUtil.showToast("三张图片必传！");
                    return;
                }
                // The set is cached as unsubmitted before any upload, so a failure partway through
                // still leaves it restorable.
                savePicData("0");
                loading(true);
                // The three uploads run at the same time and can answer in any order.
                for (int a = 0; a < photoFiles.size(); a++) {
                    String photo = Base64Tool.imageToBase64(photoFiles.get(a).getAbsolutePath());
                    // Each upload keeps its own index, so its returned path lands under the right
                    // slot whatever the arrival order.
                    int finalA = a;
                    // Each upload gets a unique name made from the current millis plus a UUID.
                    RetrofitAdminHelper.getInstance().upLoad(photo, System.currentTimeMillis() + UUID.randomUUID().toString(), TOKEN).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Success>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            loading(false);
                            ToastUtil.showToast(e.getMessage());
                            // The photos were cached just before the uploads, so after this error
                            // reopening the row restores them. Another failed upload may have
                            // closed the dialog already.
                            if (Dialog_upload != null) {
                                Dialog_upload.dismiss();
                                Dialog_upload = null;
                            }
                        }

                        @Override
                        public void onNext(Success success) {

                            if (success.getCode().equals("1")) {
                                uploadedPaths.put(finalA, success.getData());
                                // Only the last successful upload starts verification. For
                                // example, if responses for indices 2, 0 and 1 arrive in that
                                // order, the third put makes the size 3 and triggers the call.
                                if (uploadedPaths.size() == photoFiles.size()) {
                                    loading(false);
                                    loading(true);
                                    // The paths are read by index, so pic0 is always the portrait
                                    // and pic1 and pic2 are the ID photos.
                                    String pic0 = uploadedPaths.get(0);
                                    String pic1 = uploadedPaths.get(1);
                                    String pic2 = uploadedPaths.get(2);

                                    // Sends the row id and the three server paths; the response
                                    // decides the cached state.
                                    RetrofitAdminHelper.getInstance().Nonpassportverification(mdata.id, pic0, pic1, pic2, TOKEN).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Success>() {
                                        @Override
                                        public void onCompleted() {
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // On a transport error the set is cached as
                                            // unsubmitted and the dialog closes; reopening the row
                                            // restores the photos.
                                            loading(false);
                                            ToastUtil.showToast(e.getMessage());
                                            savePicData("0");
                                            Dialog_upload.dismiss();
                                            Dialog_upload = null;
                                        }

                                        @Override
                                        public void onNext(Success success) {
                                            loading(false);
                                            // The 4001 check comes before the success check, so an
                                            // expired token sends the user to login whatever else
                                            // the response holds.
                                            if (success.getCode().equals("4001")) {
                                                ToastUtil.showToast("token已过期！请重新登录！");
                                                Preferences.saveToken("");
                                                startActivity(new Intent(SFZHYActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                                                finish();
                                            } else {
                                                if (success.getCode().equals("1")) {
                                                    ToastUtil.showToast("提交成功！");
                                                    // State "1" is cached, so reopening this row shows
                                                    // it as submitted. The dialog closes, and the list
                                                    // is redrawn with its data unchanged.
                                                    savePicData("1");
                                                    mAdapter.notifyDataSetChanged();
                                                    Dialog_upload.dismiss();
                                                    Dialog_upload = null;

                                                } else {
                                                    // Any other code leaves the dialog open and the set
                                                    // unsubmitted, so the user can press submit again.
                                                    savePicData("0");
                                                    ToastUtil.showToast("提交失败！");
                                                }
                                            }
                                        }
                                    });

                                }
                            } else {
                                // A code other than "1" hides the indicator and shows a failure
                                // toast; the other uploads continue and verification is never
                                // reached for this attempt.
                                loading(false);
                                ToastUtil.showToast("上传失败！");
                            }


                            // Checked after the branch above, so a 4001 upload first shows the
                            // upload failure toast and then goes to login.
                            if (success.getCode().equals("4001")) {
                                ToastUtil.showToast("token已过期！请重新登录！");
                                Preferences.saveToken("");
                                startActivity(new Intent(SFZHYActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                                finish();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes a one-element list holding the three current slot paths and the given state. The
     * parameter shadows the field, so the state field itself is not changed here.
     */
    private void savePicData(String state) {
        ArrayList<uploadImage> mlist = new ArrayList<>();

        uploadImage uploadimage = new uploadImage();

        uploadimage.setPic0(student_pic);
        uploadimage.setPic1(studentidphoto);
        uploadimage.setPic2(studentidphoto2);
        uploadimage.setState(state);
        mlist.add(uploadimage);
        // Uses the same testnumber plus id key that showUploadDialog reads.
        DataCacheUtils.saveListCache(this, mlist, mdata.testnumber + mdata.id);
    }


    /**
     * Checks the session each time the screen comes to the front, including right after initViews.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // An empty token skips the network check and goes straight to login.
        if (!TextUtils.isEmpty(TOKEN)) {
            RetrofitAdminHelper.getInstance().loginsstatus(TOKEN).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<loginsstatusBean>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    ToastUtil.showToast(e.getMessage());
                }

                @Override
                public void onNext(loginsstatusBean status) {

                    // Only code 1 with data false counts as an expired session; other codes and
                    // network errors leave the user on this screen.
                    if (status.code == 1) {
                        if (!status.data) {
                            ToastUtil.showToast("token已过期！请重新登录！");
                            Preferences.saveToken("");
                            startActivity(new Intent(SFZHYActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                            finish();
                        }
                    }
                }
            });
        } else {
            Preferences.saveToken("");
            ToastUtil.showToast("token已过期！请重新登录！");
            startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
        }
    }


    /**
     * Draws one exam registration per row with layout item_xchy and registers the face view as the
     * row's clickable child.
     */
    public class AddBgMusicAdapter extends BaseQuickAdapter<StudentExaminationBean.data, BaseViewHolder> {

        Activity mActivity = null;

        public AddBgMusicAdapter(int layoutResId, Activity activity) {
            super(layoutResId);
            mActivity = activity;

        }


        @Override
        protected void convert(BaseViewHolder helper, final StudentExaminationBean.data item) {

            TextView testnumber = helper.getView(R.id.testnumber);
            TextView sex = helper.getView(R.id.sex);
            TextView en_name = helper.getView(R.id.en_name);
            TextView cn_name = helper.getView(R.id.cn_name);
            TextView card_number = helper.getView(R.id.card_number);
            TextView subject = helper.getView(R.id.subject);
            TextView test_time = helper.getView(R.id.test_time);
            TextView test_address = helper.getView(R.id.test_address);
            TextView exam_text = helper.getView(R.id.exam_text);
            TextView center_name = helper.getView(R.id.center_name);
            TextView center_number = helper.getView(R.id.center_number);
            TextView yanzheng = helper.getView(R.id.yanzheng);
            TextView submit = helper.getView(R.id.submit);
            // is_verify "1" means verified, "0" unmarked, "2" absent, "4" checked by hand; any
            // other value, including null, shows as failed.
            String status = TextUtils.equals(item.is_verify, "1") ? "非护照核验成功" : (TextUtils.equals(item.is_verify, "0") ? "未标记（未验证）" : (TextUtils.equals(item.is_verify, "2") ? "缺考" : (TextUtils.equals(item.is_verify, "4") ? "人工核验无误" : "非护照核验失败")));
            yanzheng.setText(status);
            // Only a verified row uses primary_colore; every other status is shown in red.
            yanzheng.setTextColor(TextUtils.equals(item.is_verify, "1") ? getResources().getColor(R.color.primary_colore) : getResources().getColor(R.color.red));
            ImageView pic = helper.getView(R.id.pic);
            // Any sex value other than "1", including null, shows as female.
            if (TextUtils.equals(item.sex, "1")) {
                sex.setText("男");
            } else {
                sex.setText("女");
            }
            // Expects test_time to start with a yyyy-MM-dd date. Both that date and today are
            // parsed with the same format, so the time of day is dropped and equal values mean the
            // same calendar day.
            if (!TextUtils.isEmpty(item.test_time)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String today = sdf.format(new Date(System.currentTimeMillis()));//当前时间

                String testDay = item.test_time.substring(0, 10);
                try {
                    long testTime = sdf.parse(testDay).getTime();
                    long todayTime = sdf.parse(today).getTime();

                    // An earlier day is shown in red as past the exam, the same day as exam today,
                    // and a later day as not yet due.
                    if (testTime < todayTime) {
                        //过期
                        test_time.setText(item.test_time + "已超过考试时间");
                        test_time.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        if (testTime == todayTime) {
                            test_time.setText(item.test_time + "今天需要考试");
                            test_time.setTextColor(getResources().getColor(R.color.primary_colore));
                        } else {
                            test_time.setText(item.test_time + "未到考试时间");
                            test_time.setTextColor(getResources().getColor(R.color.style04));
                        }
                    }
                } catch (ParseException e) {
                    // If the date part cannot be parsed, the raw text is shown in black with no
                    // note.
                    e.printStackTrace();
                    test_time.setText(item.test_time);
                    test_time.setTextColor(getResources().getColor(R.color.black));
                }
            }
            testnumber.setText(item.testnumber);
            en_name.setText(item.en_name);
            cn_name.setText(item.cn_name);
            card_number.setText(item.card_number);
            subject.setText(item.subject);
            test_address.setText(item.test_address);
            exam_text.setText(item.exam_text);
            center_name.setText(item.center_name);
            center_number.setText(item.center_number);
            // The photo URL is Const.baseurl followed by item.pic; tapping it opens the image
            // viewer with that one URL at index 0.
            Glide.with(helper.getConvertView().getContext()).load(Const.baseurl + item.pic).into(pic);

            pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> mlist = new ArrayList<>();
                    mlist.add(Const.baseurl + item.pic);
                    ImageShowActivity.newInstance(mlist, 0, SFZHYActivity.this);
                }
            });

            // Registering the face view is what lets the activity's item-child listener open the
            // photo dialog for this row.
            helper.addOnClickListener(R.id.face);
        }
    }


    /**
     * Returns true whenever a fragment with this tag is attached to fm, whether or not it is
     * visible.
     */
    public boolean isDialogShowing(FragmentManager fm, String tag) {
        Fragment fragment = fm.findFragmentByTag(tag);
        return fragment != null;
    }


    /**
     * Returns this package's versionCode as read from PackageManager.
     */
    private int version() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return info.versionCode;
    }


    /**
     * Reads and trims the box, hides the keyboard, and asks the server for matching registrations,
     * replacing the list with the result.
     */
    private void getData() {
        String input = value.getText().toString().trim();
        hideSoftInput();

        String test_type;
        // Input that PassportValidator.iszkz accepts is sent as type "1"; everything else is sent
        // as type "2".
        if (PassportValidator.iszkz(input)) {
            test_type = "1";
        } else {
            test_type = "2";//证件号
        }

        loading(true);
        // The request runs on io and delivers on the main thread; on a network error only the
        // refresh spinner and the indicator are cleared, with no message.
        RetrofitAdminHelper.getInstance().getstudentExamination(test_type, input, TOKEN).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<StudentExaminationBean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                try {
                    swipRefreshLayout.setRefreshing(false);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                loading(false);
            }

            @Override
            public void onNext(StudentExaminationBean mbean) {
                loading(false);
                // Code "0" shows the server message, and the list is still replaced with whatever
                // data came back.
                if (mbean.code.equals("0")) {
                    ToastUtil.showToast(mbean.msg);
                }
                try {
                    swipRefreshLayout.setRefreshing(false);
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                // If setting the returned data throws, the list is cleared instead of keeping old
                // rows.
                try {
                    mAdapter.setNewData(mbean.data);
                } catch (Exception e) {
                    mAdapter.setNewData(new ArrayList<StudentExaminationBean.data>());
                }
                // The expired-token check runs after the list update, then clears the token and
                // restarts at login.
                if (mbean.code.equals("4001")) {
                    ToastUtil.showToast("token已过期！请重新登录！");
                    Preferences.saveToken("");
                    startActivity(new Intent(SFZHYActivity.this,
                            LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK));
                    finish();
                }
            }
        });
    }

}
