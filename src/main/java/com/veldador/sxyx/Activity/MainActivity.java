/*
 * Shows the signed-in account's exam list, lets the user filter it by keyword and open per-exam
 * screens, and batch-uploads cached passport and portrait photo pairs for an exam. Every list load
 * goes through getData, which runs at startup, on swipe-to-refresh, on the keyboard search action
 * and when the search box is cleared; each response replaces the adapter data. The batch path
 * starts in choosePiLiangTypeDialog, which passes the chosen mode to submit; submit reads the
 * exam's photo cache, uploads each image as Base64, gathers the returned values into one detail
 * per photo pair, and posts them together once every image is counted. The TOKEN field is read
 * once in initViews and sent with every request; a "4001" response code or a failed login-status
 * check clears the saved token and restarts at LoginActivity in a fresh task.
 */
package com.veldador.sxyx.Activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.veldador.sxyx.APP.BaseActivity;
import com.veldador.sxyx.Adapter.AddBgMusicAdapter;
import com.veldador.sxyx.Bean.APPgetExaminationlistBean;
import com.veldador.sxyx.Bean.HistoryBean;
import com.veldador.sxyx.Bean.Success;
import com.veldador.sxyx.Bean.loginsstatusBean;
import com.veldador.sxyx.R;
import com.veldador.sxyx.Untils.Base64Tool;
import com.veldador.sxyx.Untils.DataCacheUtils;
import com.veldador.sxyx.Untils.Preferences;
import com.veldador.sxyx.Untils.ToastUtil;
import com.veldador.sxyx.dialog.DialogUtils;
import com.veldador.sxyx.net.RetrofitAdminHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainActivity extends BaseActivity {

    TextView username;
    SwipeRefreshLayout swipRefreshLayout;

    RecyclerView rv1 = null;
    EditText search = null;
    AddBgMusicAdapter mAdapter = null;
    /**
     * Empty until initViews copies the saved token in; onResume treats an empty value as logged
     * out and goes straight to LoginActivity.
     */
    String TOKEN = "";
    /**
     * Holds the mode-choice dialog while it is open; choosePiLiangTypeDialog will not build a
     * second one while this one is showing, and both choice handlers set it back to null after
     * dismissing it.
     */
    public DialogUtils Dialog = null;
    UpgradeFragment upgradeFragment = new UpgradeFragment();
    Boolean isDownloadShowFirst = true;

    @Override
    public int getLayoutId() {

        // 将状态栏设置为白色，文字颜色为深色
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), true);

        return R.layout.activity_tstar;
    }

    @Override
    protected void initViews() {

        // Read only here, so a token saved after this point does not reach this field, which every
        // request in this class sends.
        TOKEN = Preferences.getToken();

        rv1 = $(R.id.rv1);
        username = $(R.id.username);

        swipRefreshLayout = $(R.id.swipRefreshLayout);
        // Refreshing reuses the current search text, so a pull keeps the active filter; the
        // spinner is stopped in both getData callbacks.
        swipRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(search.getText().toString());
            }
        });

        // Opens YCRolesActivity without passing any exam id.
        $(R.id.items_yichang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, YCRolesActivity.class));
            }
        });

        $(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Shows the account name saved by Preferences, prefixed with the "账号:" label.
        username.setText("账号:" + Preferences.getUserAccount());

        $(R.id.outlogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The token is cleared before leaving, so onResume on any later screen load sees
                // an empty token; NEW_TASK with CLEAR_TASK removes this activity and everything
                // beneath it, so Back cannot return here.
                Preferences.saveToken("");
                startActivity(new Intent(MainActivity.this, LoginActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }
        });


        search = $(R.id.et_salesman);
        // The adapter is attached before any data arrives and is given an empty list at the end of
        // setup until getData fills it.
        mAdapter = new AddBgMusicAdapter(R.layout.item_choosebgmusic121212, this);
        rv1.setAdapter(mAdapter);
        rv1.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);

        // position indexes the adapter's current data, so each case reads the id of the row that
        // was tapped; every case sends it to the next screen under the "id" extra.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                switch (view.getId()) {

                    case R.id.kaoshenglist:

                        startActivity(new Intent(MainActivity.this, KsRolesActivity.class)
                                .putExtra("id", mAdapter.getData().get(position).id));
                        break;

                    case R.id.submit:

                        // This button does not upload straight away; it first asks for the upload
                        // mode, which decides the ishsk value sent with the batch.
                        choosePiLiangTypeDialog(mAdapter.getData().get(position).id);
                        break;
                    case R.id.submit2:

                        // huzhaoActivity also receives the row's is_living value as an extra.
                        startActivity(new Intent(MainActivity.this, huzhaoActivity.class)
                                .putExtra("id", mAdapter.getData().get(position).id)
                                .putExtra("is_living", mAdapter.getData().get(position).is_living));
                        break;

                    case R.id.piliang://批量

                        // Request code 11 pairs with onActivityResult, which refreshes the rows
                        // only when CameraSubmitActivity also returns result code 11.
                        startActivityForResult(new Intent(MainActivity.this, CameraSubmitActivity.class)
                                .putExtra("id", mAdapter.getData().get(position).id), 11);
                        break;
                }
            }
        });

        mAdapter.setNewData(new ArrayList<>());

        //输入框监听
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only a blank box triggers a reload: typing "abc" does nothing here and waits for
                // the search key, while deleting down to "" or "  " fetches with the raw,
                // untrimmed text.
                if (TextUtils.isEmpty(editable.toString().trim())) {// 检测到输入框中的内容为空

                    hideSoftInput();
                    getData(search.getText().toString());
                }
            }
        });

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search action; any other action returns false so the
                // editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 先隐藏键盘
                    hideSoftInput();
                    getData(search.getText().toString());
                    return true;
                }
                return false;
            }
        });

        // First load at startup, using whatever text the box holds.
        getData(search.getText().toString());

    }

    /**
     * 批量上传模式选择
     */
    private void choosePiLiangTypeDialog(String id) {

        // A second tap while the dialog is open is ignored instead of stacking another dialog.
        if (Dialog != null && Dialog.isShowing()) {
            return;
        }

        Dialog = new DialogUtils.Builder(MainActivity.this)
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

                Dialog.dismiss();
                Dialog = null;
                // "HSK" sends mode "1" and "其他" sends mode "2"; submit passes the value unchanged
                // as the ishsk argument of Appsaveimg.
                submit(id, "1");
            }
        });

        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Dialog.dismiss();
                Dialog = null;
                submit(id, "2");
            }
        });

    }

    //提交
    private void submit(String id, String ishsk) {

        // The loading indicator is turned off on each path that ends the batch: no kept pairs, an
        // upload error or non-"1" upload code, and the final save's reply or error.
        loading(true);

        // The key is "考试系统" followed by the exam id, the same key the success handlers save back
        // to, so marks written there are seen by the next submit.
        ArrayList<CameraSubmitActivity.PicBean> cachedPics = DataCacheUtils.loadListCache(this, "考试系统" +
                "" + id);
        ArrayList<CameraSubmitActivity.PicBean> keptPics = new ArrayList<>();

        for (int i = 0; i < cachedPics.size(); i++) {

            // Keeps only pairs that have both a passport and a portrait path and are not yet named
            // "上传成功". Example: with three cached entries, one lacking renxiang, one already named
            // "上传成功" and one complete, keptPics gets only the third.
            if (TextUtils.isEmpty(cachedPics.get(i).huzhao) || TextUtils.isEmpty(cachedPics.get(i).renxiang) ||
                    cachedPics.get(i).name.equals("上传成功")) {

            }else {
                keptPics.add(cachedPics.get(i));
            }
        }

        // With nothing to send, no history is written and no request is made.
        if (keptPics.size()==0){

            ToastUtil.showToast("无数据");
            loading(false);
        }else {

            // One empty detail per kept pair, at the same index; upload callbacks fill them
            // through each image's position.
            List<CameraSubmitActivity.detail> details = new ArrayList<>();
            for (int i = 0; i < keptPics.size(); i++) {

                details.add(new CameraSubmitActivity.detail());
            }

            ArrayList<CameraSubmitActivity.PicBean> list = new ArrayList<>();

            // The stamp is today's date as yyyyMMdd followed by the current milliseconds, shared
            // by every file name in this batch so names from one submit match each other and
            // differ from other batches.
            String stamp = new SimpleDateFormat("yyyyMMdd").format(new Date()) + System.currentTimeMillis();

            // Each kept pair becomes two list entries with the same position. Example: id "7" with
            // two pairs gives huzhao_0_id7_<stamp>_01, renxiang_0_id7_<stamp>_02,
            // huzhao_1_id7_<stamp>_01 and renxiang_1_id7_<stamp>_02, with positions 0, 0, 1, 1;
            // the "renxiang" in a name later routes its result to benrenimg.
            for (int i = 0; i < keptPics.size(); i++) {

                CameraSubmitActivity.PicBean passport = new CameraSubmitActivity.PicBean();
                passport.name = "huzhao_" + i + "_id" + id + "_" + stamp + "_01";
                passport.path = keptPics.get(i).huzhao;
                passport.position = i;
                list.add(passport);

                CameraSubmitActivity.PicBean portrait = new CameraSubmitActivity.PicBean();
                portrait.name = "renxiang_" + i + "_id" + id + "_" + stamp + "_02";
                portrait.path = keptPics.get(i).renxiang;
                portrait.position = i;
                list.add(portrait);

            }

            //保存记录
            ArrayList<HistoryBean.Data> history = DataCacheUtils.loadListCache(MainActivity.this, HistoryBean.class
                    .getSimpleName());
            // The history entry is written before any upload starts, so it records the attempt
            // whatever the server answers; inserting at index 0 keeps the newest entry first.
            HistoryBean.Data historyBean = new HistoryBean.Data();
            historyBean.setTime(System.currentTimeMillis() + "");
            historyBean.setType("批量核验");
            historyBean.setUsername(Preferences.getUserAccount());
            List<HistoryBean.HistoryData> historyData = new ArrayList<>();
            for (int i = 0; i < keptPics.size(); i++) {

                HistoryBean.HistoryData data = new HistoryBean.HistoryData();
                data.setHuzhao(keptPics.get(i).huzhao);
                data.setRenxiang(keptPics.get(i).renxiang);
                historyData.add(data);

            }
            historyBean.setData(historyData);
            history.add(0, historyBean);
            DataCacheUtils.saveListCache(MainActivity.this, history, HistoryBean.class.getSimpleName());

            //上传转成base64
            ArrayList<String> check = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {

                //图片路径为空时不上传
                if (TextUtils.isEmpty(list.get(i).path)) {

                    // The image field stays blank but still counts as done, so the save can fire
                    // from inside this loop once the counter is full.
                    if (list.get(i).name.contains("renxiang")) {
                        //第二个为人像
                        details.get(list.get(i).position)
                                .benrenimg = "";

                    } else {
                        details.get(list.get(i).position)
                                .huzhaoimg = "";
                    }

                    check.add("success");

                    if (check.size() == list.size()) {

                        // Serialised as a JSON array with one object per pair, in keptPics order.
                        String json = new Gson().toJson(details);

                        Log.e("提交的数据：", json);

                        RetrofitAdminHelper.getInstance().Appsaveimg(json, id, ishsk, TOKEN)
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

                                        loading(false);

                                        // Every cached entry with both photos is renamed "上传成功";
                                        // these are exactly the kept pairs plus those already
                                        // marked. The list is saved back, so submitting this exam
                                        // again skips them and reports "无数据" if nothing new was
                                        // added.
                                        if (success.getCode().equals("1")) {
                                            ToastUtil.showToast("成功！");

                                            for (int i = 0; i < cachedPics.size(); i++) {

                                                //赋值上传成功
                                                if (!TextUtils.isEmpty(cachedPics.get(i).renxiang) && !TextUtils.isEmpty(cachedPics.get(i).huzhao)) {
                                                    cachedPics.get(i).name = "上传成功";
                                                }
                                            }
                                            DataCacheUtils.saveListCache(MainActivity.this, cachedPics, "考试系统" + id);
                                            mAdapter.notifyDataSetChanged();

                                        } else {
                                            ToastUtil.showToast("失败！");
                                        }

                                        // Checked after the success and failure toasts, so an
                                        // expired token first shows "失败！" and then the expiry
                                        // message before leaving for login.
                                        if (success.getCode().equals("4001")) {

                                            ToastUtil.showToast("token已过期！请重新登录！");
                                            Preferences.saveToken("");
                                            startActivity(new Intent(MainActivity.this, LoginActivity.class)
                                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                            finish();
                                        }
                                    }
                                });

                    }
                } else {

                    // The image is read and encoded here, on the calling thread; only the network
                    // request itself is moved to the io scheduler.
                    final String base64 = Base64Tool.imageToBase64(list.get(i).path);
                    String path = list.get(i).path;
                    String name = list.get(i).name;

                    Log.e("上传的图片数据：", path + "\n" + "name:" + name);

                    // Holds this loop index for the callback, which runs after the loop has moved
                    // on, so it reads the matching list entry and its position.
                    final int finalI = i;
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
                                public void onNext(Success success) {

                                    // On code "1" the server's data value is stored as the photo's
                                    // reference in its pair's detail.
                                    if (success.getCode().equals("1")) {

                                        if (list.get(finalI).name.contains("renxiang")) {
                                            //第二个为人像
                                            details.get(list.get(finalI).position)
                                                    .benrenimg = success.getData();

                                        } else {
                                            details.get(list.get(finalI).position)
                                                    .huzhaoimg = success.getData();
                                        }

                                        check.add("success");

                                        // Whichever upload finishes last sends the batch; the
                                        // handling of the save reply matches the empty-path branch
                                        // above.
                                        if (check.size() == list.size()) {

                                            String json = new Gson().toJson(details);

                                            Log.e("提交的数据：", json);

                                            RetrofitAdminHelper.getInstance().Appsaveimg(json, id, ishsk, TOKEN)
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

                                                            loading(false);

                                                            if (success.getCode().equals("1")) {

                                                                ToastUtil.showToast("成功！");

                                                                for (int i = 0; i < cachedPics.size(); i++) {

                                                                    //赋值上传成功
                                                                    if (!TextUtils.isEmpty(cachedPics.get(i).renxiang) && !TextUtils.isEmpty(cachedPics.get(i).huzhao)) {
                                                                        cachedPics.get(i).name = "上传成功";
                                                                    }
                                                                }

                                                                // Saved under the same "考试系统" plus id key that
                                                                // submit loaded from.
                                                                DataCacheUtils.saveListCache(MainActivity.this, cachedPics, "考试系统" + id);
                                                                mAdapter.notifyDataSetChanged();

                                                            } else {
                                                                ToastUtil.showToast("失败！");
                                                            }

                                                            if (success.getCode().equals("4001")) {

                                                                ToastUtil.showToast("token已过期！请重新登录！");
                                                                Preferences.saveToken("");
                                                                startActivity(new Intent(MainActivity.this, LoginActivity.class)
                                                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                                                finish();
                                                            }
                                                        }
                                                    });

                                        }

                                    } else {
                                        // A failed upload stops the indicator but leaves the other
                                        // uploads still running; their successes still count, but
                                        // the total cannot reach list.size().
                                        loading(false);
                                        ToastUtil.showToast("上传失败！");
                                    }

                                    // As in the other handlers, 4001 is checked after the failure
                                    // branch, so "上传失败！" shows before the expiry message.
                                    if (success.getCode().equals("4001")) {

                                        ToastUtil.showToast("token已过期！请重新登录！");
                                        Preferences.saveToken("");
                                        startActivity(new Intent(MainActivity.this, LoginActivity.class)
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                        finish();
                                    }
                                }
                            });


                }
            }
        }
    }

    /**
     * Overrides of BaseActivity callbacks left empty; every result on this screen arrives through
     * its own Rx subscribers.
     */
    @Override
    public void error(Object... objects) {

    }


    @Override
    public void success(Object... objects) {

    }

    //隐藏键盘
    private void hideSoftInput() {
        // getCurrentFocus returns null when no view has focus; the NullPointerException that would
        // raise is caught and printed.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        try {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes must be 11; the rows are only redrawn from the adapter's current data, and
        // nothing is fetched again.
        if (resultCode == 11 && requestCode == 11) {
            try {
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to this screen and asks the server whether the token is still
        // valid.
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

                            // Only code 1 with data false logs the user out; any other code is
                            // ignored, and a network error only shows its message.
                            if (status.code == 1) {

                                if (!status.data) {
                                    ToastUtil.showToast("token已过期！请重新登录！");
                                    Preferences.saveToken("");
                                    startActivity(new Intent(MainActivity.this, LoginActivity.class)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    finish();
                                }
                            }
                        }
                    });
        } else {
            Preferences.saveToken("");
            ToastUtil.showToast("token已过期！请重新登录！");
            startActivity(new Intent(MainActivity.this, LoginActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }

    /*判断Dialog是否已经显示了*/
    public boolean isDialogShowing(FragmentManager fragmentManager, String tag) {
        // Returns true when a fragment with the given tag is registered in the given manager, and
        // false when the lookup finds none.
        Fragment fragmentByTag = fragmentManager.findFragmentByTag(tag);
        return (fragmentByTag != null) ? true : false;
    }

    private int version() {
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        return info.versionCode;
    }


    //获取考试列表
    private void getData(String keyword) {

        // The indicator is turned off in both callbacks, and swipe refresh is also stopped there,
        // whether or not this call came from a pull.
        loading(true);
        RetrofitAdminHelper.getInstance().APPgetExaminationlist(keyword, TOKEN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<APPgetExaminationlistBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        try {
                            swipRefreshLayout.setRefreshing(false);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        loading(false);
                    }

                    @Override
                    public void onNext(APPgetExaminationlistBean bean) {

                        loading(false);
                        try {
                            swipRefreshLayout.setRefreshing(false);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                        try {
                            // If bean.data is null, reading its list throws and the catch shows an
                            // empty list instead of the previous results.
                            mAdapter.setNewData(bean.data.list);
                        } catch (Exception e) {

                            mAdapter.setNewData(new ArrayList<>());

                        }

                        // Checked after the adapter update, so an expired-token reply also clears
                        // the list before redirecting to login.
                        if (bean.code.equals("4001")) {
                            ToastUtil.showToast("token已过期！请重新登录！");
                            Preferences.saveToken("");
                            startActivity(new Intent(MainActivity.this, LoginActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                        }
                    }
                });
    }

}
