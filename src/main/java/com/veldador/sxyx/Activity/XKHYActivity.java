/*
 * Looks up exam candidates and records a patrol face check for one of them. The number that is
 * typed or scanned goes to getData, which picks an id type with PassportValidator.iszkz, queries
 * the server and fills the list through AddBgMusicAdapter. Tapping a row's face button stores that
 * row in mdata and test_no, creates image_temp and opens the camera with request 997.
 * onActivityResult then compresses the photo, adds a history record to the cache, uploads the
 * photo with test_no and writes the returned verdict back into mdata. onResume and each server
 * reply with code "4001" can clear the token and restart at the login screen.
 */
package com.veldador.sxyx.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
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
import com.veldador.sxyx.HMS.CommonActivity;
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
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

//查询考生List
public class XKHYActivity extends BaseActivity {
    RecyclerView rv1 = null;
    public EditText value;
    SwipeRefreshLayout swipRefreshLayout;
    AddBgMusicAdapter mAdapter = null;
    String TOKEN = "";
    String id = "";
    /**
     * The row chosen by the last face tap. It is the same object held in the adapter's list, so
     * setting is_verify on it and calling notifyDataSetChanged updates that row's status label.
     */
    StudentExaminationBean.data mdata = null;
    public ImageView image;
    /**
     * Copied from mdata.testnumber just before the camera opens, and sent with the photo once the
     * camera returns.
     */
    String test_no = "";
    /**
     * The file the camera writes the full-size photo into. It must still point at that photo when
     * result 997 arrives, because the compressor reads it from here.
     */
    public File image_temp = null;
    /**
     * Kept so FaceDialog can tell whether its dialog is already on screen and skip building
     * another one.
     */
    public DialogUtils Dialog = null;
    UpgradeFragment upgradeFragment = new UpgradeFragment();
    Boolean isDownloadShowFirst = true;
    /**
     * Assigned only when FaceDialog builds its dialog.
     */
    TextView yanzheng;

    @Override
    public int getLayoutId() {
        // Sets a white status bar before the layout id is returned. The true argument asks for
        // light-status-bar mode, with dark icons.
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), true);
        return R.layout.activity_xkhy;
    }

    @Override
    protected void initViews() {
        id = getIntent().getStringExtra("id");
        // TOKEN is read once here. onResume and getData use this copy, while the face upload reads
        // Preferences.getToken() again at upload time.
        TOKEN = Preferences.getToken();
        value = $(R.id.value);
        image = $(R.id.image);
        // Hidden until a scan result supplies a preview picture to show.
        image.setVisibility(View.GONE);

        swipRefreshLayout = $(R.id.swipRefreshLayout);
        // Pull-to-refresh reruns getData with the current text. getData turns the spinner off on
        // each path it can end on, so it cannot keep spinning.
        swipRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        $(R.id.items_yichang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(XKHYActivity.this, YCRolesActivity.class));
            }
        });
        rv1 = $(R.id.rv1);
        $(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        $(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search button checks for empty input itself so it can show its own hint to
                // scan or type a number. An empty field never reaches getData from here.
                if (TextUtils.isEmpty(value.getText().toString().trim())) {
                    ToastUtil.showToast("请点击拍照进行扫描获取准考证号（护照号）或手动输入准考证号（护照号）");
                    return;
                }
                getData();
            }
        });
        $(R.id.scan).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The camera permission is requested at tap time, and the scanner opens only when
                // the permission is granted.
                RxPermissions rxPermissions = new RxPermissions(XKHYActivity.this);
                rxPermissions.request(Manifest.permission.CAMERA)
                        .subscribe(new Consumer<Boolean>() {

                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    Intent intent = new Intent(XKHYActivity.this, CommonActivity.class);
                                    // The decode_mode extra picks the scanner's mode, using a
                                    // constant shared with MainActivity2.
                                    intent.putExtra("decode_mode", MainActivity2.MULTIPROCESSOR_ASYN_CODE);
                                    // The same request code that onActivityResult checks for scan
                                    // results.
                                    XKHYActivity.this.startActivityForResult(intent, MainActivity2.REQUEST_CODE_SCAN_MULTI);
                                } else {
                                    Toast.makeText(XKHYActivity.this, "相机权限被拒绝，无法扫描二维码", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

            }
        });
        // Rows use the item_xchy layout.
        mAdapter = new AddBgMusicAdapter(R.layout.item_xchy, XKHYActivity.this);
        rv1.setAdapter(mAdapter);
        rv1.setLayoutManager(new LinearLayoutManager(this));
        // Only R.id.face is registered as a clickable child, in convert, so the switch has a
        // single case.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.face:
                        // The row is saved before the camera starts, because the result handler
                        // has no other way to know which candidate the photo belongs to.
                        XKHYActivity.this.mdata = mAdapter.getData().get(position);
                        test_no = XKHYActivity.this.mdata.testnumber;
                        // The file name is an eight-digit date followed by the millisecond clock,
                        // then an underscore and a random UUID. createTempFile adds its own random
                        // digits before ".jpg", so two taps never collide.
                        String fileName = new SimpleDateFormat("yyyyMMdd").format(new Date()) + System.currentTimeMillis();
                        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        try {
                            image_temp = File.createTempFile(fileName + "_" + UUID.randomUUID().toString(), ".jpg", path);
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(XKHYActivity.this, getPackageName() + ".fileprovider", image_temp);
                            } else {
                                uri = Uri.fromFile(image_temp);
                            }
                            Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The grant flags let the camera app write through the content URI it
                            // receives.
                            imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            /* Define the file format */
                            imageCaptureIntent.putExtra("return-data", false);
                            imageCaptureIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                            // With EXTRA_OUTPUT set, the camera writes to the file instead of
                            // returning a thumbnail. The result handler therefore reads image_temp
                            // rather than the returned intent.
                            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            // 997 is the request code that onActivityResult matches to start
                            // compression and upload.
                            XKHYActivity.this.startActivityForResult(imageCaptureIntent, 997);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;

                }

            }
        });
        // The adapter starts with an empty, non-null list until the first query returns.
        mAdapter.setNewData(new ArrayList<StudentExaminationBean.data>());
    }

    /**
     * getCurrentFocus() returns null when no view has focus. The catch absorbs the resulting
     * exception so the search still goes ahead.
     */
    private void hideSoftInput() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the details of mdata in a centred dialog, so mdata must be set before this is called.
     * The dialog's face button repeats the row's camera launch with the same request code, 997.
     */
    public void FaceDialog() {
        if (Dialog != null && Dialog.isShowing()) {
            return;
        }
        Dialog = new DialogUtils.Builder(this)
                .view(R.layout.dialog_face)
                .gravity(Gravity.CENTER)
                .isFull(false)//宽度是否全屏
                .cancelTouchout(true)
                .style(R.style.DialogThemeSoftHidden)
                .build();
        Dialog.show();
        Dialog.findViewById(R.id.face).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                test_no = XKHYActivity.this.mdata.testnumber;
                String fileName = new SimpleDateFormat("yyyyMMdd").format(new Date()) + System.currentTimeMillis();
                File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                try {
                    image_temp = File.createTempFile(fileName + "_" + UUID.randomUUID().toString(), ".jpg", path);
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(XKHYActivity.this, getPackageName() + ".fileprovider", image_temp);
                    } else {
                        uri = Uri.fromFile(image_temp);
                    }
                    Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    /* Define the file format */
                    imageCaptureIntent.putExtra("return-data", false);
                    imageCaptureIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    XKHYActivity.this.startActivityForResult(imageCaptureIntent, 997);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        TextView submit = Dialog.findViewById(R.id.submit);
        // The submit button is hidden, so the only action in the dialog is the face capture.
        submit.setVisibility(View.GONE);
        yanzheng = Dialog.findViewById(R.id.yanzheng);
        TextView testnumber = Dialog.findViewById(R.id.testnumber);
        TextView sex = Dialog.findViewById(R.id.sex);
        TextView en_name = Dialog.findViewById(R.id.en_name);
        TextView cn_name = Dialog.findViewById(R.id.cn_name);
        TextView card_number = Dialog.findViewById(R.id.card_number);
        TextView subject = Dialog.findViewById(R.id.subject);
        TextView test_time = Dialog.findViewById(R.id.test_time);
        TextView test_address = Dialog.findViewById(R.id.test_address);
        TextView exam_text = Dialog.findViewById(R.id.exam_text);
        TextView center_name = Dialog.findViewById(R.id.center_name);
        TextView center_number = Dialog.findViewById(R.id.center_number);
        ImageView pic = Dialog.findViewById(R.id.pic);
        yanzheng.setText("现场校验中..清点击人脸校验。");
        // A sex value of "1" gets the male label. Any other value, null included, gets the female
        // label.
        if (TextUtils.equals(mdata.sex, "1")) {
            sex.setText("男");
        } else {
            sex.setText("女");
        }
        // Only the first ten characters of test_time are compared, read as yyyy-MM-dd, so the
        // value must be at least ten characters long. A test day before today is shown in red,
        // today in the primary colour and a later day in style04.
        if (!TextUtils.isEmpty(mdata.test_time)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String today = sdf.format(new Date(System.currentTimeMillis()));
            String testDay = mdata.test_time.substring(0, 10);
            try {
                long testTime = sdf.parse(testDay).getTime();
                // Today is formatted and parsed back through the same pattern to drop the time of
                // day. Both values are then local midnights and compare equal on the exam day.
                long todayTime = sdf.parse(today).getTime();
                if (testTime < todayTime) {
                    test_time.setText(mdata.test_time + "已超过考试时间");
                    test_time.setTextColor(getResources().getColor(R.color.red));
                } else if (testTime == todayTime) {
                    test_time.setText(mdata.test_time + "今天需要考试");
                    test_time.setTextColor(getResources().getColor(R.color.primary_colore));
                } else {
                    test_time.setText(mdata.test_time + "未到考试时间");
                    test_time.setTextColor(getResources().getColor(R.color.style04));
                }
            } catch (ParseException e) {
                e.printStackTrace();
                test_time.setText(mdata.test_time);
                test_time.setTextColor(getResources().getColor(R.color.black));

            }
        }
        testnumber.setText(mdata.testnumber);
        en_name.setText(mdata.en_name);
        cn_name.setText(mdata.cn_name);
        card_number.setText(mdata.card_number);
        subject.setText(mdata.subject);
        test_address.setText(mdata.test_address);
        exam_text.setText(mdata.exam_text);
        center_name.setText(mdata.center_name);
        center_number.setText(mdata.center_number);
        // pic holds a path relative to Const.baseurl.
        Glide.with(this).load(Const.baseurl + mdata.pic).into(pic);

        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> mList = new ArrayList<>();
                mList.add(Const.baseurl + mdata.pic);
                // Opens the image viewer with a one-item list, starting at index 0.
                ImageShowActivity.newInstance(mList, 0, XKHYActivity.this);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is the one sent to the scanner in initViews, and result code 123 is
        // what that screen must return with the "code" and "filepath" extras. Changing either side
        // breaks the match and scans are silently ignored.
        if (requestCode == MainActivity2.REQUEST_CODE_SCAN_MULTI && resultCode == 123) {
            Log.e("扫描数据", data.getStringExtra("code").toString());
            String code = data.getStringExtra("code");
            String path = data.getStringExtra("filepath");
            // The scanner's preview picture is shown, its code goes into the input field, and
            // getData runs the query at once without a tap on search.
            Glide.with(XKHYActivity.this).load(path).into(image);
            value.setText(code);
            image.setVisibility(View.VISIBLE);
            getData();
        }
        // Only a finished capture continues. A cancelled camera returns a code other than
        // RESULT_OK and leaves the list unchanged.
        if (requestCode == 997 && resultCode == Activity.RESULT_OK) {
            loading(true);
            File outputdir = getCacheDir();
            File out; // 输出文件，返回值为压缩后的图片
            try {
                // The compressed copy goes into the app cache directory, named with the
                // millisecond clock followed by a UUID.
                out = File.createTempFile(System.currentTimeMillis() + UUID.randomUUID().toString(), ".jpg", outputdir);
                ImageCompressHelper.process(image_temp, out, new ImageCompressHelper.OnCompletionListener() {
                    @Override
                    public void onSuccess(File file) {
                        // loading is switched off and then on again around the Base64 encoding, so
                        // it stays on until the upload replies.
                        loading(false);
                        String picbase64 = Base64Tool.imageToBase64(file.getAbsolutePath());
                        String token = Preferences.getToken();
                        loading(true);
                        // The history is loaded from the "HistoryBean" cache key and the new
                        // record is put at index 0, so the newest entry comes first. The history
                        // is saved before the upload, so it keeps the entry whether or not
                        // verification succeeds.
                        ArrayList<HistoryBean.Data> history = DataCacheUtils.loadListCache(XKHYActivity.this, "HistoryBean");
                        HistoryBean.Data record = new HistoryBean.Data();
                        record.setTime(System.currentTimeMillis() + "");
                        record.setType("巡考核验");
                        record.setUsername(Preferences.getUserAccount());
                        List<HistoryBean.HistoryData> entries = new ArrayList<>();
                        // The loop runs once and builds a single entry: an empty huzhao and the
                        // compressed photo's path as renxiang.
                        for (int k = 0; k < 1; k++) {
                            HistoryBean.HistoryData entry = new HistoryBean.HistoryData();
                            entry.setHuzhao("");
                            entry.setRenxiang(file.getAbsolutePath());
                            entries.add(entry);
                        }
                        record.setData(entries);
                        history.add(0, record);
                        DataCacheUtils.saveListCache(XKHYActivity.this, history, "HistoryBean");
                        // Sends the Base64 photo, the saved test_no, an empty string, "3" and the
                        // current token. The call runs on the io scheduler and the reply is
                        // handled on the main thread.
                        RetrofitAdminHelper.getInstance().studentFcaeverify(picbase64, test_no, "", "3", token).subscribeOn(Schedulers.io())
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
                                        // "1" and "0" are written into the chosen row's is_verify.
                                        // The adapter shows "1" as the success label in the
                                        // primary colour and "0" as the unmarked label in red. A
                                        // code other than "1", "0" or "4001" only ends the loading
                                        // state.
                                        if (success.getCode().equals("1")) {
                                            ToastUtil.showToast("校验成功！");
                                            XKHYActivity.this.mdata.is_verify = "1";
                                            mAdapter.notifyDataSetChanged();
                                        } else if (success.getCode().equals("0")) {
                                            ToastUtil.showToast("校验失败！");
                                            XKHYActivity.this.mdata.is_verify = "0";
                                            mAdapter.notifyDataSetChanged();
                                        } else if (success.getCode().equals("4001")) {
                                            ToastUtil.showToast("token已过期！请重新登录！");
                                            Preferences.saveToken("");
                                            // NEW_TASK together with CLEAR_TASK empties the back
                                            // stack, so Back cannot return here once the token has
                                            // been cleared.
                                            startActivity(new Intent(XKHYActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                            finish();
                                        }

                                    }
                                });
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

    @Override
    protected void onResume() {
        // This runs on every resume, including the return from the scanner or the camera, so the
        // token is checked again each time.
        super.onResume();

        // An empty TOKEN logs out at once without a server call. Otherwise only a reply with code
        // 1 and data false logs out, and a network error only shows a toast.
        if (!TextUtils.isEmpty(TOKEN)) {
            RetrofitAdminHelper.getInstance().loginsstatus(TOKEN)
                    .subscribeOn(Schedulers.io())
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
                        public void onNext(loginsstatusBean status) {
                            if (status.code == 1 && !status.data) {
                                ToastUtil.showToast("token已过期！请重新登录！");
                                Preferences.saveToken("");
                                startActivity(new Intent(XKHYActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                finish();
                            }
                        }
                    });
        } else {
            Preferences.saveToken("");
            ToastUtil.showToast("token已过期！请重新登录！");
            startActivity(new Intent(XKHYActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }

    /**
     * Returns true whenever a fragment with this tag exists in the manager, whether or not it is
     * visible.
     */
    public boolean isDialogShowing(FragmentManager fragmentManager, String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        return fragment != null;
    }

    /**
     * Returns the versionCode of this app's own package.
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

    private void getData() {
        // The input is trimmed before the empty check, so text made only of spaces counts as
        // empty.
        String number = value.getText().toString().trim();
        hideSoftInput();
        if (TextUtils.isEmpty(number)) {
            ToastUtil.showToast("请输入正确的准考证号或者护照号");
            try {
                swipRefreshLayout.setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        String idtype;
        // Input accepted by iszkz is sent with id type "1", and anything else with "2", so every
        // non-empty input gets a type.
        if (PassportValidator.iszkz(number)) {
            idtype = "1";
        } else {
            idtype = "2";
        }
        if (TextUtils.isEmpty(idtype)) {
            try {
                swipRefreshLayout.setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ToastUtil.showToast("请输入正确的准考证号或者护照号");

            return;
        }
        loading(true);
        // The query uses the TOKEN copy taken in initViews.
        RetrofitAdminHelper.getInstance().getxunkaogetstudentExamination(idtype, number, TOKEN).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StudentExaminationBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            swipRefreshLayout.setRefreshing(false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        loading(false);
                    }

                    @Override
                    public void onNext(StudentExaminationBean bean) {
                        loading(false);
                        // A "0" reply shows the server message but still replaces the list with
                        // bean.data. If that throws, the list is emptied instead.
                        if (bean.code.equals("0")) {
                            ToastUtil.showToast(bean.msg);
                        }
                        try {
                            swipRefreshLayout.setRefreshing(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // setNewData replaces the whole list, so each search drops the rows of the
                        // previous one.
                        try {
                            mAdapter.setNewData(bean.data);
                        } catch (Exception e) {
                            mAdapter.setNewData(new ArrayList<StudentExaminationBean.data>());
                        }

                        // A "4001" reply is handled after the list update. The login screen then
                        // starts, and this activity finishes.
                        if (bean.code.equals("4001")) {
                            ToastUtil.showToast("token已过期！请重新登录！");
                            Preferences.saveToken("");
                            startActivity(new Intent(XKHYActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                        }
                    }
                });
    }


    /**
     * Binds one candidate per row, hides the row's submit button and routes taps on its face view
     * to the listener set in initViews.
     */
    public class AddBgMusicAdapter extends BaseQuickAdapter<StudentExaminationBean.data, BaseViewHolder> {
        Activity mActivity;

        public AddBgMusicAdapter(int layoutResId, Activity activity) {
            super(layoutResId);
            mActivity = activity;
        }

        @Override
        protected void convert(BaseViewHolder helper, StudentExaminationBean.data item) {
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
            String status;
            // is_verify "1" means patrol check passed, "0" means unmarked, "2" means absent and
            // "4" means manual check correct. Any other value, null included, gets the failed
            // label.
            if (TextUtils.equals(item.is_verify, "1")) {
                status = "巡考核验成功";
            } else if (TextUtils.equals(item.is_verify, "0")) {
                status = "未标记（未验证）";
            } else if (TextUtils.equals(item.is_verify, "2")) {
                status = "缺考";
            } else if (TextUtils.equals(item.is_verify, "4")) {
                status = "人工核验无误";
            } else {
                status = "巡考核验失败";
            }
            yanzheng.setText(status);
            // Only "1" gets the primary colour. Every other status, "4" included, is shown in red.
            if (TextUtils.equals(item.is_verify, "1")) {
                yanzheng.setTextColor(getResources().getColor(R.color.primary_colore));
            } else {
                yanzheng.setTextColor(getResources().getColor(R.color.red));
            }
            ImageView pic = helper.getView(R.id.pic);
            if (TextUtils.equals(item.sex, "1")) {
                sex.setText("男");
            } else {
                sex.setText("女");
            }
            // The date check here works the same way as in FaceDialog, with the same precondition
            // of at least ten characters.
            if (!TextUtils.isEmpty(item.test_time)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String today = sdf.format(new Date(System.currentTimeMillis()));
                String testDay = item.test_time.substring(0, 10);
                try {
                    long testTime = sdf.parse(testDay).getTime();
                    long todayTime = sdf.parse(today).getTime();
                    if (testTime < todayTime) {
                        test_time.setText(item.test_time + "已超过考试时间");
                        test_time.setTextColor(getResources().getColor(R.color.red));
                    } else if (testTime == todayTime) {
                        test_time.setText(item.test_time + "今天需要考试");
                        test_time.setTextColor(getResources().getColor(R.color.primary_colore));
                    } else {
                        test_time.setText(item.test_time + "未到考试时间");
                        test_time.setTextColor(getResources().getColor(R.color.style04));
                    }
                } catch (ParseException e) {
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
            // Glide is bound to the row view's context, not to the activity field stored in the
            // adapter.
            Glide.with(helper.getConvertView().getContext()).load(Const.baseurl + item.pic).into(pic);

            pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> mList = new ArrayList<>();
                    mList.add(Const.baseurl + item.pic);
                    ImageShowActivity.newInstance(mList, 0, XKHYActivity.this);
                }
            });
            helper.getView(R.id.submit).setVisibility(View.GONE);
            // addOnClickListener sends taps on R.id.face to the item-child listener set in
            // initViews, which opens the camera for this row.
            helper.addOnClickListener(R.id.face);
        }

    }

    /**
     * Both callbacks are empty overrides. The results on this screen are handled in the Rx
     * subscribers above.
     */
    @Override
    public void success(Object... params) {

    }

    @Override
    public void error(Object... params) {

    }


}
