/*
 * Shows a list of students, fetched for the id in the launching intent, as a horizontal pager with
 * one student per page, and lets the operator take three photos for the current student and submit
 * them for on-site verification. A page change from a swipe, an arrow button or the list arriving
 * updates position and calls initSubmitView, which rebinds the handlers and reloads that student's
 * photos from the server record or else from a local cache. Camera results come back through
 * onActivityResult under request codes 1000, 1001 and 1002, are compressed into the cache
 * directory and stored in the fields student_pic, studentidphoto and studentidphoto2. Submitting
 * uploads each local file as Base64 and collects the returned server paths by slot index; once all
 * three are in, one verification request is sent. The local cache, keyed by test number plus id,
 * keeps the three paths and an upload state of "0" or "1", and onResume sends the user to login
 * when the token is empty or reported invalid.
 */
package com.veldador.sxyx.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.githang.statusbar.StatusBarCompat;
import com.veldador.sxyx.APP.BaseActivity;
import com.veldador.sxyx.APP.Const;
import com.veldador.sxyx.Bean.ExamStudentListBean;
import com.veldador.sxyx.Bean.StudentNonpassportLogBean;
import com.veldador.sxyx.Bean.Success;
import com.veldador.sxyx.Bean.loginsstatusBean;
import com.veldador.sxyx.Bean.uploadImage;
import com.veldador.sxyx.R;
import com.veldador.sxyx.Untils.Base64Tool;
import com.veldador.sxyx.Untils.DataCacheUtils;
import com.veldador.sxyx.Untils.ImageCompressHelper;
import com.veldador.sxyx.Untils.Preferences;
import com.veldador.sxyx.Untils.RecyclerViewPageChangeListenerHelper;
import com.veldador.sxyx.Untils.ToastUtil;
import com.veldador.sxyx.net.RetrofitAdminHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Per-page state lives in this activity's fields, not in the adapter: position, the three slot
 * paths and state describe only the student on screen. That is why each page change must reset and
 * reload them before any handler runs.
 */
public class SFZHYAllSubmitActivity extends BaseActivity {
    TextView tv_position;
    /**
     * Horizontal list that acts as a pager. Its item index is the same index as position and as
     * the adapter's data.
     */
    RecyclerView rv0 = null;
    /**
     * Holds the student list. Its data size bounds position and its entries supply the id and test
     * number used for requests and cache keys.
     */
    RoseAdapter mRoseAdapter = null;
    TextView title;

    TextView submit;

    @Override
    public int getLayoutId() {
        // Besides returning the layout, this call tints the status bar white as a side effect, so
        // it runs whenever the layout id is asked for.
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), true);         //调用方法，改变状态栏颜色
        return R.layout.activity_sfzhyallsubmit;
    }

    /**
     * First argument of the student list request. getStringExtra gives null when the intent has no
     * such extra.
     */
    String id = "";
    /**
     * Index of the student shown. It is read by every handler, by savePicData and by the
     * verification call, so it must point into the adapter's data whenever those run.
     */
    int position = 0;

    @Override
    protected void initViews() {
        id = getIntent().getStringExtra("id");
        // Starting page when no student_id match is found later. It defaults to 0.
        position = getIntent().getIntExtra("position", 0);
        // Read once here and then used for every request. onResume checks it on each return to the
        // screen.
        TOKEN = Preferences.getToken();
        title = $(R.id.title);
        tv_position = $(R.id.tv_position);
        last_icon = $(R.id.last_icon);
        next_icon = $(R.id.next_icon);
        image0 = $(R.id.image0);
        image1 = $(R.id.image1);
        image2 = $(R.id.image2);
        submit = $(R.id.submit);
        title.setText("非护照报名现场核验");
        rv0 = $(R.id.rv0);
        $(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        last_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving back from the first page wraps to the last one. For example, with 5
                // students, position 0 becomes -1 and then 4. With an empty list it becomes -1,
                // and initSubmitView returns at its empty check.
                position = position - 1;
                if (position < 0) {
                    position = mRoseAdapter.getData().size() - 1;
                }
                // initSubmitView is called directly here instead of relying on the scroll
                // listener, so the page reloads even when the jump produces no snap event.
                rv0.scrollToPosition(position);
                initSubmitView();
            }
        });
        next_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving forward from the last page wraps to the first. For example, with 5
                // students, position 4 becomes 5, which is greater than 4, so it becomes 0.
                position = position + 1;
                if (position > mRoseAdapter.getData().size() - 1) {
                    position = 0;
                }
                rv0.scrollToPosition(position);
                initSubmitView();
            }
        });
        $(R.id.items_yichang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens YCRolesActivity without passing any student data.
                startActivity(new Intent(SFZHYAllSubmitActivity.this, YCRolesActivity.class));
            }
        });
        // A horizontal LinearLayoutManager combined with the PagerSnapHelper below makes each item
        // fill one page.
        rv0.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRoseAdapter = new RoseAdapter(R.layout.item_sfzhy_allsubmit, this);
        rv0.setAdapter(mRoseAdapter);
        // The override only delegates to super, so snapping behaves like a plain PagerSnapHelper.
        PagerSnapHelper snapHelper = new PagerSnapHelper() {
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                return super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
            }

        };
        // The helper must be attached before the listener below is built around it, so the
        // listener can ask it which page is snapped.
        snapHelper.attachToRecyclerView(rv0);
        // The helper reports the snapped page index. Keeping position in step with it means the
        // photos and handlers always follow the visible student.
        rv0.addOnScrollListener(new RecyclerViewPageChangeListenerHelper(snapHelper, new RecyclerViewPageChangeListenerHelper.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                position = i;
                initSubmitView();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        }));
        // The indicator stays up until the list request ends. Both onNext and onError call
        // loading(false).
        loading(true);
        // The id comes from the launching intent. The student_id extra chooses which student is
        // shown first once the list arrives.
        RetrofitAdminHelper.getInstance().ExamStudentList(id, TOKEN, "", "-1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ExamStudentListBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the adapter stays empty and initSubmitView is never called,
                        // so the page shows no student and no handlers are bound.
                        loading(false);
                    }

                    @Override
                    public void onNext(ExamStudentListBean bean) {
                        loading(false);
                        try {
                            // Any exception in this block, such as a null data list or a null id
                            // reaching equals, leaves the adapter with an empty list.
                            mRoseAdapter.setNewData(bean.data);
                            for (int i = 0; i < bean.data.size(); i++) {
                                // With no match, position keeps the intent's value. If several
                                // entries matched, the last one would win.
                                if (bean.data.get(i).id.equals(getIntent().getStringExtra("student_id"))) {
                                    position = i;
                                }
                            }
                            // This jumps straight to the chosen student before its photos are
                            // loaded below.
                            rv0.scrollToPosition(position);
                        } catch (Exception e) {
                            mRoseAdapter.setNewData(new ArrayList<>());
                        }
                        // This runs even after the catch. With an empty list it returns at once.
                        initSubmitView();
                        // Code "4001" means the token has expired. The stored token is cleared and
                        // login starts as a new task that clears the back stack, so this screen
                        // cannot be reached with Back.
                        if (bean.code.equals("4001")) {
                            ToastUtil.showToast("token已过期！请重新登录！");
                            Preferences.saveToken("");
                            startActivity(new Intent(SFZHYAllSubmitActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                        }
                    }
                });
    }

    @Override
    public void success(Object... args) {

    }

    @Override
    public void error(Object... args) {

    }

    String TOKEN = "";


    /**
     * Slot 0. Like the next two fields, it holds "" when empty, a local absolute path after a
     * capture or cache load, or a server-relative path from the server record. Submit tells the
     * kinds apart by whether the path exists as a local file.
     */
    String student_pic = "";
    String studentidphoto = "";
    String studentidphoto2 = "";
    /**
     * Upload state of the current student. It drives the colour and text of the submit label and
     * is stored with each cache entry.
     */
    String state = "0";/*0未上传 1已上传*/

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 belongs to slot 0, launched from image0.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            loading(true);
            File cacheDir = this.getCacheDir();
            File tempCompressFile;
            try {
                // The prefix joins the current milliseconds and a random UUID, and createTempFile
                // adds its own unique part, so captures never overwrite each other.
                tempCompressFile = File.createTempFile(System.currentTimeMillis() + UUID.randomUUID().toString(), ".jpg", cacheDir);
                // The compressed copy, not the camera original, becomes the slot's path. A failed
                // compression leaves the slot as it was.
                ImageCompressHelper.process(image_temp, tempCompressFile, new ImageCompressHelper.OnCompletionListener() {
                    @Override
                    public void onSuccess(File file) {
                        loading(false);
                        student_pic = file.getAbsolutePath();
                        // Both Glide caches are skipped, so the view shows the file as it is on
                        // disk now.
                        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
                        Glide.with(SFZHYAllSubmitActivity.this).applyDefaultRequestOptions(options)
                                .load(student_pic)
                                .into(image0);
                        // Any new photo marks the student as not uploaded and saves the slots to
                        // the cache right away, so the capture survives a page change.
                        state = "0";
                        savePicData(state);
                        try {
                            // With state "0" the label is "立即上传(未上传)". The "(" is at index 4, so
                            // the span runs from 5 up to 8 and colours only the three characters
                            // inside the brackets: red for "0", green otherwise.
                            String str_submit = "立即上传(" + (state.equals("0") ? "未上传" : "已上传") + ")";
                            SpannableString spannableString = new SpannableString(str_submit);
                            spannableString.setSpan(new ForegroundColorSpan(state.equals("0") ? getColor(R.color.red) : getColor(R.color.green)), str_submit.indexOf("(") + 1, str_submit.indexOf("(") + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            submit.setText(spannableString);
                        } catch (Exception e) {
                            e.printStackTrace();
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
        // Request code 1001 belongs to slot 1, launched from image1. It is handled the same way as
        // slot 0.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            loading(true);
            File cacheDir = this.getCacheDir();
            File tempCompressFile;
            try {
                tempCompressFile = File.createTempFile(System.currentTimeMillis() + UUID.randomUUID().toString(), ".jpg", cacheDir);
                ImageCompressHelper.process(image_temp, tempCompressFile, new ImageCompressHelper.OnCompletionListener() {
                    @Override
                    public void onSuccess(File file) {
                        loading(false);
                        studentidphoto = file.getAbsolutePath();
                        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
                        Glide.with(SFZHYAllSubmitActivity.this).applyDefaultRequestOptions(options)
                                .load(studentidphoto)
                                .into(image1);
                        state = "0";
                        savePicData(state);
                        try {
                            String str_submit = "立即上传(" + (state.equals("0") ? "未上传" : "已上传") + ")";
                            SpannableString spannableString = new SpannableString(str_submit);
                            spannableString.setSpan(new ForegroundColorSpan(state.equals("0") ? getColor(R.color.red) : getColor(R.color.green)), str_submit.indexOf("(") + 1, str_submit.indexOf("(") + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            submit.setText(spannableString);
                        } catch (Exception e) {
                            e.printStackTrace();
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
        }if (requestCode == 1002 && resultCode == RESULT_OK) {
            loading(true);
            File cacheDir = this.getCacheDir();
            File tempCompressFile;
            try {
                tempCompressFile = File.createTempFile(System.currentTimeMillis() + UUID.randomUUID().toString(), ".jpg", cacheDir);
                ImageCompressHelper.process(image_temp, tempCompressFile, new ImageCompressHelper.OnCompletionListener() {
                    @Override
                    public void onSuccess(File file) {
                        loading(false);
                        studentidphoto2 = file.getAbsolutePath();
                        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
                        Glide.with(SFZHYAllSubmitActivity.this).applyDefaultRequestOptions(options)
                                .load(studentidphoto2)
                                .into(image2);
                        state = "0";
                        savePicData(state);
                        try {
                            String str_submit = "立即上传(" + (state.equals("0") ? "未上传" : "已上传") + ")";
                            SpannableString spannableString = new SpannableString(str_submit);
                            spannableString.setSpan(new ForegroundColorSpan(state.equals("0") ? getColor(R.color.red) : getColor(R.color.green)), str_submit.indexOf("(") + 1, str_submit.indexOf("(") + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            submit.setText(spannableString);
                        } catch (Exception e) {
                            e.printStackTrace();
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

    /**
     * Set by the most recent camera tap and read by onActivityResult. Only one capture can be
     * pending at a time, because all three slots share this field.
     */
    public File image_temp = null;

    /**
     * This runs on every page change. It rebinds all click handlers, so they act on the student at
     * the current position, and it reloads that student's photos and upload state. With no
     * students (an empty or failed load) there is nothing to show.
     */
    private void initSubmitView() {
        if (mRoseAdapter.getData().isEmpty()) {
            return;
        }
        // Shown as a 1-based count. For example, position 0 of 12 students shows "1/12".
        tv_position.setText((position + 1) + "/" + mRoseAdapter.getData().size());


        // Creates an empty file in the public Pictures directory and asks the camera app to write
        // the photo into it. The request code 1000 tells onActivityResult which slot to fill.
        image0.setOnClickListener(new View.OnClickListener() {/*非护照报名(拍考生)*/
            @Override
            public void onClick(View v) {
                // The name is today's date in yyyyMMdd followed by the current milliseconds. A "_"
                // and a random UUID are added below.
                String imageName = new SimpleDateFormat("yyyyMMdd").format(new Date()) + System.currentTimeMillis();
                File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                try {
                    image_temp = File.createTempFile(imageName + "_" + UUID.randomUUID().toString(), ".jpg", storageDir);
                    Uri imageUri = Uri.fromFile(image_temp);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri = FileProvider.getUriForFile(SFZHYAllSubmitActivity.this, getPackageName() + ".fileprovider", image_temp);
                    }
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    //相机
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.putExtra("return-data", false);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    // With EXTRA_OUTPUT the camera stores the full-size image in image_temp
                    // instead of returning a thumbnail. That is why the result handler reads
                    // image_temp and not the returned intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, 1000);
                } catch (IOException e) {
                    // If the file cannot be created, the camera is not launched and image_temp
                    // keeps its previous value.
                    e.printStackTrace();
                }
            }
        });

        // Same as the slot 0 capture, but request code 1001 fills slot 1.
        image1.setOnClickListener(new View.OnClickListener() {/*非护照报名(拍护照)*/
            @Override
            public void onClick(View v) {
                String imageName = new SimpleDateFormat("yyyyMMdd").format(new Date()) + System.currentTimeMillis();
                File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                try {
                    image_temp = File.createTempFile(imageName + "_" + UUID.randomUUID().toString(), ".jpg", storageDir);
                    Uri imageUri = Uri.fromFile(image_temp);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri = FileProvider.getUriForFile(SFZHYAllSubmitActivity.this, getPackageName() + ".fileprovider", image_temp);
                    }
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    //相机
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.putExtra("return-data", false);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, 1001);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // Same as the slot 0 capture, but request code 1002 fills slot 2.
        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imageName = new SimpleDateFormat("yyyyMMdd").format(new Date()) + System.currentTimeMillis();
                File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                try {
                    image_temp = File.createTempFile(imageName + "_" + UUID.randomUUID().toString(), ".jpg", storageDir);
                    Uri imageUri = Uri.fromFile(image_temp);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri = FileProvider.getUriForFile(SFZHYAllSubmitActivity.this, getPackageName() + ".fileprovider", image_temp);
                    }
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    //相机
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.putExtra("return-data", false);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, 1002);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // Clears slot 0 back to its placeholder. The student is then marked as not uploaded and
        // the emptied slot is written to the cache, so a reload does not bring the old photo back.
        $(R.id.cz0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                student_pic = "";
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
                Glide.with(SFZHYAllSubmitActivity.this).applyDefaultRequestOptions(options)
                        .load(getResources().getDrawable(R.mipmap.renxiang))
                        .into(image0);
                state = "0";
                savePicData(state);
                try {
                    String str_submit = "立即上传(" + (state.equals("0") ? "未上传" : "已上传") + ")";
                    SpannableString spannableString = new SpannableString(str_submit);
                    spannableString.setSpan(new ForegroundColorSpan(state.equals("0") ? getColor(R.color.red) : getColor(R.color.green)), str_submit.indexOf("(") + 1, str_submit.indexOf("(") + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    submit.setText(spannableString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Clears slot 1 in the same way as slot 0.
        $(R.id.cz1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                studentidphoto = "";
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
                Glide.with(SFZHYAllSubmitActivity.this).applyDefaultRequestOptions(options)
                        .load(getResources().getDrawable(R.mipmap.huzhao))
                        .into(image1);
                state = "0";
                savePicData(state);
                try {
                    String str_submit = "立即上传(" + (state.equals("0") ? "未上传" : "已上传") + ")";
                    SpannableString spannableString = new SpannableString(str_submit);
                    spannableString.setSpan(new ForegroundColorSpan(state.equals("0") ? getColor(R.color.red) : getColor(R.color.green)), str_submit.indexOf("(") + 1, str_submit.indexOf("(") + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    submit.setText(spannableString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Clears slot 2 in the same way as slot 0.
        $(R.id.cz2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                studentidphoto2 = "";
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
                Glide.with(SFZHYAllSubmitActivity.this).applyDefaultRequestOptions(options)
                        .load(getResources().getDrawable(R.mipmap.huzhao))
                        .into(image2);
                state = "0";
                savePicData(state);
                try {
                    String str_submit = "立即上传(" + (state.equals("0") ? "未上传" : "已上传") + ")";
                    SpannableString spannableString = new SpannableString(str_submit);
                    spannableString.setSpan(new ForegroundColorSpan(state.equals("0") ? getColor(R.color.red) : getColor(R.color.green)), str_submit.indexOf("(") + 1, str_submit.indexOf("(") + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    submit.setText(spannableString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // These options are also used by the response handler below, so the photos loaded there
        // skip both Glide caches too.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
        // Every page starts with empty slots, so no photo of the previous student carries over.
        Glide.with(SFZHYAllSubmitActivity.this).applyDefaultRequestOptions(options)
                .load(getResources().getDrawable(R.mipmap.renxiang))
                .into(image0);
        student_pic = "";

        Glide.with(SFZHYAllSubmitActivity.this).applyDefaultRequestOptions(options)
                .load(getResources().getDrawable(R.mipmap.huzhao))
                .into(image1);
        studentidphoto = "";

        Glide.with(SFZHYAllSubmitActivity.this).applyDefaultRequestOptions(options)
                .load(getResources().getDrawable(R.mipmap.huzhao))
                .into(image2);
        studentidphoto2 = "";
        // The indicator stays up until the student's record request ends, whether it succeeds or
        // fails.
        loading(true);
        // This loads the saved photos for the student at the current position.
        RetrofitAdminHelper.getInstance().getstudentNonpassportLog(mRoseAdapter.getData().get(position).getId(), TOKEN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StudentNonpassportLogBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        loading(false);
                    }

                    @Override
                    public void onNext(StudentNonpassportLogBean bean) {
                        // A server record wins over the local cache. Only its non-empty paths
                        // replace the placeholders.
                        loading(false);
                        //加载完毕后切换按钮文字
                        if (bean.getData() != null) {
                            // The server returns relative paths, which are shown with
                            // Const.baseurl prefixed but stored unprefixed. At submit time such a
                            // path is not a local file, so it is sent as is and not uploaded
                            // again.
                            if (!TextUtils.isEmpty(bean.getData().getStudent_pic())) {
                                Glide.with(SFZHYAllSubmitActivity.this).applyDefaultRequestOptions(options)
                                        .load(Const.baseurl + bean.getData().getStudent_pic())
                                        .into(image0);
                                student_pic = bean.getData().getStudent_pic();
                            }
                            if (!TextUtils.isEmpty(bean.getData().getStudentidphoto())) {
                                Glide.with(SFZHYAllSubmitActivity.this).applyDefaultRequestOptions(options)
                                        .load(Const.baseurl + bean.getData().getStudentidphoto())
                                        .into(image1);
                                studentidphoto = bean.getData().getStudentidphoto();
                            }
                            if (!TextUtils.isEmpty(bean.getData().getStudentidphoto2())) {
                                Glide.with(SFZHYAllSubmitActivity.this).applyDefaultRequestOptions(options)
                                        .load(Const.baseurl + bean.getData().getStudentidphoto2())
                                        .into(image2);
                                studentidphoto2 = bean.getData().getStudentidphoto2();
                            }
                            // Having a server record is enough to show the student as uploaded,
                            // whatever slots it filled. This state is not written to the cache
                            // here.
                            state = "1";
                            try {
                                String str_submit = "立即上传(" + (state.equals("0") ? "未上传" : "已上传") + ")";
                                SpannableString spannableString = new SpannableString(str_submit);
                                spannableString.setSpan(new ForegroundColorSpan(state.equals("0") ? getColor(R.color.red) : getColor(R.color.green)), str_submit.indexOf("(") + 1, str_submit.indexOf("(") + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                submit.setText(spannableString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The cache key joins test number and id with no separator. For
                            // example, test number "T12" and id "7" give "T127".
                            ArrayList<uploadImage> cached = DataCacheUtils.loadListCache(SFZHYAllSubmitActivity.this, mRoseAdapter.getData().get(position).testnumber + mRoseAdapter.getData().get(position).id);
                            // Only the first entry is read. savePicData always writes a
                            // one-element list.
                            if (cached.size() > 0) {
                                if (!TextUtils.isEmpty(cached.get(0).getPic0())) {
                                    Glide.with(SFZHYAllSubmitActivity.this).applyDefaultRequestOptions(options)
                                            .load(cached.get(0).getPic0())
                                            .into(image0);
                                    student_pic = cached.get(0).getPic0();
                                }
                                if (!TextUtils.isEmpty(cached.get(0).getPic1())) {
                                    Glide.with(SFZHYAllSubmitActivity.this).applyDefaultRequestOptions(options)
                                            .load(cached.get(0).getPic1())
                                            .into(image1);
                                    studentidphoto = cached.get(0).getPic1();
                                }
                                if (!TextUtils.isEmpty(cached.get(0).getPic2())) {
                                    Glide.with(SFZHYAllSubmitActivity.this).applyDefaultRequestOptions(options)
                                            .load(cached.get(0).getPic2())
                                            .into(image2);
                                    studentidphoto2 = cached.get(0).getPic2();
                                }
                                // The saved state comes back too. So a student whose verification
                                // succeeded still shows as uploaded, even when the server returns
                                // no record.
                                state = cached.get(0).getState();
                            } else {
                                // Neither a server record nor a cache entry exists, so the student
                                // starts as not uploaded with three placeholders.
                                state = "0";
                            }
                            try {
                                String str_submit = "立即上传(" + (state.equals("0") ? "未上传" : "已上传") + ")";
                                SpannableString spannableString = new SpannableString(str_submit);
                                spannableString.setSpan(new ForegroundColorSpan(state.equals("0") ? getColor(R.color.red) : getColor(R.color.green)), str_submit.indexOf("(") + 1, str_submit.indexOf("(") + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                submit.setText(spannableString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        // This is rebound on each page change, but it reads the slot fields when tapped, so it
        // always submits whatever the current page holds.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fresh collections on every tap keep earlier submissions out of the count below.
                uploadedPaths = new HashMap<>();
                photoPaths = new ArrayList<>();
                // Slots are added in the fixed order 0, 1, 2, so an index in photoPaths is also
                // the slot number used as the key in uploadedPaths.
                if (!TextUtils.isEmpty(student_pic)) {
                    photoPaths.add(student_pic);
                }
                if (!TextUtils.isEmpty(studentidphoto)) {
                    photoPaths.add(studentidphoto);
                }
                if (!TextUtils.isEmpty(studentidphoto2)) {
                    photoPaths.add(studentidphoto2);
                }
                // All three slots must be filled. The upload loop and the pic1/pic2/pic3 lookups
                // depend on photoPaths having exactly three entries.
                if (photoPaths.size() < 3) {
                    ToastUtil.showToast("三张图片必传！");
                    return;
                }
                // The current paths are saved as not uploaded before any network call. Any failure
                // below leaves the cache in that state.
                savePicData("0");
                loading(true);


                // Each slot takes one of two routes. A path that exists as a local file is
                // uploaded. Any other path is taken to be a server path already and goes straight
                // into the map.
                for (int i = 0; i < photoPaths.size(); i++) {
                    if (new File(photoPaths.get(i)).exists()) {
                        //如果存在则传base64给服务端
                        final int finalI = i;
                        // The whole file is sent as Base64 under a name made of the current
                        // milliseconds and a random UUID. finalI keeps the slot index for the
                        // callback, because responses can arrive in any order.
                        String baseImage = Base64Tool.imageToBase64(new File(photoPaths.get(i)).getAbsolutePath());
                        RetrofitAdminHelper.getInstance().upLoad(baseImage, System.currentTimeMillis() + UUID.randomUUID().toString(), TOKEN).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<Success>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // One failed upload hides the indicator and shows the
                                        // error. The map can then never reach three entries, so
                                        // verification is not sent, though other uploads may still
                                        // finish.
                                        loading(false);
                                        ToastUtil.showToast(e.getMessage());
                                    }

                                    @Override
                                    public void onNext(Success success) {
                                        // Code "1" means the upload worked. The returned data is
                                        // the server path, stored under the slot index.
                                        if (success.getCode().equals("1")) {
                                            uploadedPaths.put(finalI, success.getData());
                                            // Only the response that completes the map starts the
                                            // verification call. The earlier check guarantees that
                                            // photoPaths holds exactly three paths, so this fires once,
                                            // when all three slots have a server path. Local
                                            // uploads and server paths from the else branch below
                                            // all count toward the same total.
                                            if (uploadedPaths.size() == photoPaths.size()) {
                                                loading(false);
                                                loading(true);
                                                // The keys are slot numbers, so pic1 is slot 0, the
                                                // student photo, and pic2 and pic3 are slots 1 and
                                                // 2.
                                                String pic1 = uploadedPaths.get(0);
                                                String pic2 = uploadedPaths.get(1);
                                                String pic3 = uploadedPaths.get(2);
                                                // The student id is read from position when the last
                                                // upload finishes. Verification is sent for
                                                // whichever student is shown at that moment.
                                                RetrofitAdminHelper.getInstance().Nonpassportverification(
                                                        mRoseAdapter.getData().get(position).id,
                                                        pic1,
                                                        pic2,
                                                        pic3,
                                                        TOKEN)
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe(new Subscriber<Success>() {
                                                            @Override
                                                            public void onCompleted() {
                                                            }

                                                            @Override
                                                            public void onError(Throwable e) {
                                                                // A network failure sets the student back to not
                                                                // uploaded, both on screen and in the cache.
                                                                loading(false);
                                                                /*网络请求失败*/
                                                                ToastUtil.showToast(e.getMessage());
                                                                savePicData("0");
                                                                state = "0";
                                                                String str_submit = "立即上传(" + (state.equals("0") ? "未上传" : "已上传") + ")";
                                                                SpannableString spannableString = new SpannableString(str_submit);
                                                                spannableString.setSpan(new ForegroundColorSpan(state.equals("0") ? getColor(R.color.red) : getColor(R.color.green)), str_submit.indexOf("(") + 1, str_submit.indexOf("(") + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                                                submit.setText(spannableString);
                                                            }

                                                            @Override
                                                            public void onNext(Success success) {
                                                                loading(false);
                                                                // An expired token ends the screen. The return skips
                                                                // the success and failure handling below.
                                                                if (success.getCode().equals("4001")) {
                                                                    ToastUtil.showToast("token已过期！请重新登录！");
                                                                    Preferences.saveToken("");
                                                                    startActivity(new Intent(SFZHYAllSubmitActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                                                    finish();
                                                                    return;
                                                                }
                                                                // savePicData stores the slot fields, which still
                                                                // hold local paths and not the returned server
                                                                // paths. The cache can therefore keep showing the
                                                                // photos taken on this device.
                                                                if (success.getCode().equals("1")) {
                                                                    ToastUtil.showToast("提交成功！");
                                                                    savePicData("1");
                                                                    state = "1";
                                                                    String str_submit = "立即上传(" + (state.equals("0") ? "未上传" : "已上传") + ")";
                                                                    SpannableString spannableString = new SpannableString(str_submit);
                                                                    spannableString.setSpan(new ForegroundColorSpan(state.equals("0") ? getColor(R.color.red) : getColor(R.color.green)), str_submit.indexOf("(") + 1, str_submit.indexOf("(") + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                                                    submit.setText(spannableString);
                                                                    mRoseAdapter.notifyDataSetChanged();
                                                                } else {
                                                                    // Any code other than "1" or "4001" counts as a
                                                                    // failed verification and leaves the student not
                                                                    // uploaded.
                                                                    savePicData("0");
                                                                    state = "0";
                                                                    String str_submit = "立即上传(" + (state.equals("0") ? "未上传" : "已上传") + ")";
                                                                    SpannableString spannableString = new SpannableString(str_submit);
                                                                    spannableString.setSpan(new ForegroundColorSpan(state.equals("0") ? getColor(R.color.red) : getColor(R.color.green)), str_submit.indexOf("(") + 1, str_submit.indexOf("(") + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                                                    submit.setText(spannableString);
                                                                    ToastUtil.showToast("提交失败！");
                                                                }
                                                            }
                                                        });
                                            }
                                        } else {
                                            // This runs for every non-"1" code, including "4001".
                                            // In that case the "上传失败！" toast appears first and the
                                            // login redirect below follows.
                                            loading(false);
                                            ToastUtil.showToast("上传失败！");
                                        }
                                        if (success.getCode().equals("4001")) {
                                            ToastUtil.showToast("token已过期！请重新登录！");
                                            Preferences.saveToken("");
                                            startActivity(new Intent(SFZHYAllSubmitActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                            finish();
                                        }
                                    }
                                });
                    } else {
                        // This branch completes at once, before any upload response. Responses are
                        // delivered later on the main thread, after this loop has returned. For
                        // example, with slots 1 and 2 already on the server and slot 0 local, the
                        // loop stops at two entries and the upload response adds the third and
                        // sends verification.
                        uploadedPaths.put(i, photoPaths.get(i));
                        // This reaches three entries here only when no slot needed an upload, that
                        // is, when all three paths were already server paths.
                        if (uploadedPaths.size() == photoPaths.size()) {
                            loading(false);
                            loading(true);
                            String pic1 = uploadedPaths.get(0);
                            String pic2 = uploadedPaths.get(1);
                            String pic3 = uploadedPaths.get(2);
                            RetrofitAdminHelper.getInstance().Nonpassportverification(
                                    mRoseAdapter.getData().get(position).id,
                                    pic1,
                                    pic2,
                                    pic3,
                                    TOKEN)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<Success>() {
                                        @Override
                                        public void onCompleted() {
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            loading(false);
                                            /*网络请求失败*/
                                            ToastUtil.showToast(e.getMessage());
                                            savePicData("0");
                                            state = "0";
                                            String str_submit = "立即上传(" + (state.equals("0") ? "未上传" : "已上传") + ")";
                                            SpannableString spannableString = new SpannableString(str_submit);
                                            spannableString.setSpan(new ForegroundColorSpan(state.equals("0") ? getColor(R.color.red) : getColor(R.color.green)), str_submit.indexOf("(") + 1, str_submit.indexOf("(") + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                            submit.setText(spannableString);
                                        }

                                        @Override
                                        public void onNext(Success success) {
                                            loading(false);
                                            if (success.getCode().equals("4001")) {
                                                ToastUtil.showToast("token已过期！请重新登录！");
                                                Preferences.saveToken("");
                                                startActivity(new Intent(SFZHYAllSubmitActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                                finish();
                                                return;
                                            }
                                            if (success.getCode().equals("1")) {
                                                ToastUtil.showToast("上传成功！");
                                                savePicData("1");
                                                state = "1";
                                                String str_submit = "立即上传(" + (state.equals("0") ? "未上传" : "已上传") + ")";
                                                SpannableString spannableString = new SpannableString(str_submit);
                                                spannableString.setSpan(new ForegroundColorSpan(state.equals("0") ? getColor(R.color.red) : getColor(R.color.green)), str_submit.indexOf("(") + 1, str_submit.indexOf("(") + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                                submit.setText(spannableString);
                                                mRoseAdapter.notifyDataSetChanged();
                                            } else {
                                                savePicData("0");
                                                state = "0";
                                                String str_submit = "立即上传(" + (state.equals("0") ? "未上传" : "已上传") + ")";
                                                SpannableString spannableString = new SpannableString(str_submit);
                                                spannableString.setSpan(new ForegroundColorSpan(state.equals("0") ? getColor(R.color.red) : getColor(R.color.green)), str_submit.indexOf("(") + 1, str_submit.indexOf("(") + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                                submit.setText(spannableString);
                                                ToastUtil.showToast("上传失败！");
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
        });
    }

    /**
     * Key is the slot index 0 to 2, and value is the path the verification request will send for
     * that slot.
     */
    HashMap<Integer, String> uploadedPaths = new HashMap<>();/*上传服务器的最终图片在uploadedPaths对应顺序*/
    /**
     * The non-empty slot paths in slot order. Submit goes on only when it holds all three.
     */
    ArrayList<String> photoPaths = new ArrayList<>();
    ImageView last_icon;
    ImageView next_icon;
    ImageView image0;
    ImageView image1;
    ImageView image2;

    /**
     * Replaces the cache entry of the student at position with one record of the three current
     * slot fields and the given state. The parameter shadows the field, so the stored state is the
     * argument, not the field. Position must index the adapter's list, or get throws.
     */
    private void savePicData(String state) {
        ArrayList<uploadImage> cached = new ArrayList<>();
        uploadImage u = new uploadImage();
        u.setPic0(student_pic);
        u.setPic1(studentidphoto);
        u.setPic2(studentidphoto2);
        u.setState(state);
        cached.add(u);
        DataCacheUtils.saveListCache(SFZHYAllSubmitActivity.this, cached, mRoseAdapter.getData().get(position).testnumber + mRoseAdapter.getData().get(position).id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no token there is nothing to check, so the user is sent to login at once.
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
                            // A failed check only shows the error. The user stays on this screen.
                            ToastUtil.showToast(e.getMessage());
                        }

                        @Override
                        public void onNext(loginsstatusBean status) {
                            // Only code 1 with data false counts as an expired session. Any other
                            // code is ignored.
                            if (status.code == 1) {
                                if (!status.data) {
                                    ToastUtil.showToast("token已过期！请重新登录！");
                                    Preferences.saveToken("");
                                    startActivity(new Intent(SFZHYAllSubmitActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    finish();
                                }
                            }
                        }
                    });
        } else {
            Preferences.saveToken("");
            ToastUtil.showToast("token已过期！请重新登录！");
            startActivity(new Intent(SFZHYAllSubmitActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }

    /**
     * Builds one page per student: the student's photo, which opens in a full-screen viewer when
     * tapped, the name and the test number.
     */
    public class RoseAdapter extends BaseQuickAdapter<ExamStudentListBean.ExamStudentListBeanData, BaseViewHolder> {
        Activity mActivity;

        public RoseAdapter(int layoutResId, Activity mActivity) {
            super(layoutResId);
            this.mActivity = mActivity;
        }

        @Override
        protected void convert(BaseViewHolder helper, ExamStudentListBean.ExamStudentListBeanData item) {
            ImageView iv = helper.getView(R.id.pic);
            // item.pic is relative, so it is prefixed with Const.baseurl just like the server
            // photo paths.
            Glide.with(helper.getConvertView().getContext()).load(Const.baseurl + item.pic).into(iv);
            // Holders are never reused, so no image or click listener from another student can
            // show up on a page. The cost is a new holder for each item.
            helper.setIsRecyclable(false);/*防止重用*/
            // The viewer gets a one-element list and starts at index 0, so it shows only this
            // student's photo.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> urls = new ArrayList<>();
                    urls.add(Const.baseurl + item.pic);
                    ImageShowActivity.newInstance(urls, 0, SFZHYAllSubmitActivity.this);
                }
            });
            // is_abnormal "1" marks the name with a leading "* ". For example, an English name
            // "EN" and a Chinese name "CN" show as "* EN CN".
            if (item.getIs_abnormal().equals("1")) {
                helper.setText(R.id.name, "* " + item.getEn_name() + " " + item.getCn_name());
            } else {
                helper.setText(R.id.name, item.getEn_name() + " " + item.getCn_name());
            }
            // The empty-string concatenation turns the value into text. A null test number shows
            // as "null".
            helper.setText(R.id.number, "" + item.getTestnumber());
        }
    }
}
