/*
 * Shows the exam list for the id passed in the intent, lets the user filter it by keyword, and
 * sends locally cached image pairs for one exam to the server as a batch. initViews wires the
 * views and loads the list through getData, and onResume checks the stored token with the server
 * each time the screen returns to the front. Each row's adapter binding reads the exam's local
 * cache to decide whether its submit button shows. Pressing submit opens choosePiLiangTypeDialog,
 * whose choice starts submit: every image is uploaded, and after the last one the collected server
 * values are saved in one request and the cache entries are marked with "上传成功". A response code of
 * "4001" at any stage clears the token and returns to LoginActivity.
 */
package com.veldador.sxyx.Activity;

import android.app.Activity;
import android.content.Context;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.veldador.sxyx.APP.BaseActivity;
import com.veldador.sxyx.Bean.ExaminationlistBean;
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

/**
 * Screen hosting the exam list, the search box and the batch-submit flow; the token and exam id
 * read in initViews are reused by every request it sends.
 */
public class ChooseKsActivity extends BaseActivity {
    /**
     * Created in initViews and given a vertical LinearLayoutManager there.
     */
    RecyclerView rv1=null;
    SwipeRefreshLayout swipRefreshLayout;
    AddBgMusicAdapter mAdapter=null;

    /**
     * Read from Preferences once in initViews, so a token saved later is not seen here until the
     * activity is recreated.
     */
    String TOKEN="";

    /**
     * Taken from the "id" intent extra and sent with every list request; it is not the per-row
     * exam id used for uploads and cache keys.
     */
    String id="";

    TextView username;

    EditText search=null;

    /**
     * Holds the single upload-mode dialog while it is open and is set back to null when an option
     * is picked, so choosePiLiangTypeDialog can tell whether one is already showing.
     */
    public DialogUtils Dialog = null;

    UpgradeFragment upgradeFragment = new UpgradeFragment();


    Boolean isDownloadShowFirst = true;

    /**
     * Colours the status bar white as a side effect before handing the layout id to BaseActivity.
     */
    @Override
    public int getLayoutId() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), true);
        return R.layout.activity_choose_ks;
    }

    /**
     * Sets up every view and listener first, then issues the first list request with the search
     * box still empty.
     */
    @Override
    protected void initViews() {
        // Can be null when the caller passed no extra; it is forwarded to getExaminationlist
        // unchanged.
        id=getIntent().getStringExtra("id");
        TOKEN=Preferences.getToken();
        search=$(R.id.et_salesman);
        $(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Pull-to-refresh reloads with the current search text, so a refresh keeps the active
        // filter.
        swipRefreshLayout = $(R.id.swipRefreshLayout);
        swipRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(search.getText().toString());
            }
        });
        rv1 = $(R.id.rv1);
        username=$(R.id.username);
        // The account name is read once here and is not refreshed later.
        username.setText("账号:"+Preferences.getUserAccount());
        $(R.id.items_yichang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChooseKsActivity.this, YCRolesActivity.class));
            }
        });
        $(R.id.outlogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the token before starting LoginActivity makes onResume treat any later
                // return as logged out.
                Preferences.saveToken("");
                // NEW_TASK together with CLEAR_TASK empties the task, so Back from the login
                // screen cannot come back here.
                startActivity(new Intent(ChooseKsActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }
        });

        mAdapter = new AddBgMusicAdapter(R.layout.item_choosebgmusic1112, this);
        rv1.setAdapter(mAdapter);
        rv1.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        // Every branch uses the id of the row that was tapped, not the activity's id field.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.piliang:
                        // Request code 11 is matched in onActivityResult, which rebinds the rows
                        // once CameraSubmitActivity returns.
                        startActivityForResult(new Intent(ChooseKsActivity.this, CameraSubmitActivity.class).putExtra("id",mAdapter.getData().get(position).id),11);
                        break;
                    case R.id.kaoshenglist:
                        startActivity(new Intent(ChooseKsActivity.this, KsRolesActivity.class).putExtra("id",mAdapter.getData().get(position).id));
                        break;
                    case R.id.submit:
                        // The submit button shows only when the row's cache holds pairs still
                        // waiting to be sent (see convert), so this path normally has something to
                        // upload.
                        choosePiLiangTypeDialog(mAdapter.getData().get(position).id);
                        break;
                    case R.id.submit2:
                        // Passes the row's is_living value along with its id.
                        startActivity(new Intent(ChooseKsActivity.this,huzhaoActivity.class).putExtra("id",mAdapter.getData().get(position).id).putExtra("is_living",mAdapter.getData().get(position).is_living));
                        break;
                }
            }
        });
        mAdapter.setNewData(new ArrayList<ExaminationlistBean.list>());

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The list reloads as soon as the box becomes blank or whitespace only, which
                // restores the full list; typed keywords apply only through the keyboard's search
                // action below.
                if(TextUtils.isEmpty(s.toString().trim())) {
                    hideSoftInput();
                    getData(search.getText().toString());
                }

            }
        });

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search key; any other IME action returns false and
                // is handled by the system as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 执行搜索操作
                    hideSoftInput();


                    getData(search.getText().toString());

                    return true;
                }
                return false;
            }
        });
        // First load runs with the empty search text, so the full list is requested.
        getData(search.getText().toString());
    }

    /**
     * getCurrentFocus() is null when no view holds focus; the catch absorbs that so a search or
     * clear never crashes here.
     */
    private void hideSoftInput(){
        // 获取输入法管理器
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // 隐藏输入法
            imm.hideSoftInputFromWindow(ChooseKsActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==11&&requestCode==11){
            try {
                mAdapter.notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on every return to the front, so a token invalidated while the user was elsewhere is
     * caught here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // An empty token sends the user straight to login without a network call.
        if (!TextUtils.isEmpty(TOKEN)) {
            RetrofitAdminHelper.getInstance()
                    .loginsstatus(TOKEN)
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
                            // Only code 1 with data false logs the user out; any other code, and
                            // network errors, leave the screen open.
                            if(status.code==1){
                                if(!status.data){
                                    ToastUtil.showToast("token已过期！请重新登录！");
                                    Preferences.saveToken("");
                                    startActivity(new Intent(ChooseKsActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    finish();
                                }
                            }

                        }
                    });
        } else {
            // Saving the empty token again keeps Preferences consistent before the task is
            // cleared.
            Preferences.saveToken("");
            ToastUtil.showToast("token已过期！请重新登录！");
            startActivity(new Intent(ChooseKsActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

            finish();
        }
    }

    /**
     * Binds one exam row and decides from the exam's local cache whether its submit button is
     * shown.
     */
    public class AddBgMusicAdapter extends BaseQuickAdapter<ExaminationlistBean.list, BaseViewHolder> {
        Activity mActivity;
        public AddBgMusicAdapter(int layoutResId,Activity activity) {
            super(layoutResId);
            mActivity = activity;
        }
        /**
         * Runs for every bind, so each bind reloads the exam's cache from storage.
         */
        @Override
        protected void convert(BaseViewHolder holder, ExaminationlistBean.list item) {
            // Marking the holder non-recyclable keeps one view per row instead of reusing views,
            // at the cost of memory for long lists.
            holder.setIsRecyclable(false);
            // Prints a one-based counter against the list size, so the third of ten rows reads
            // "3/10".
            holder.setText(R.id.tv_position, (holder.getPosition() + 1) + "/" + getData().size());
            holder.setText(R.id.tv1,    "考场：");
            holder.setText(R.id.tv2,    "时间：");
            holder.setText(R.id.tv3,    "地点：");
            holder.setText(R.id.tv4,    "考点：");
            holder.setText(R.id.tv5,    "科目：");
            holder.setText(R.id.exam_name, item.exam_name);
            holder.setText(R.id.Examtime, item.Examtime);
            holder.setText(R.id.exam_address, item.exam_address);
            holder.setText(R.id.center, item.center);

            holder.setText(R.id.subject, item.subject);

            // addOnClickListener routes these taps to the OnItemChildClickListener set in
            // initViews, where the view id picks the action.
            holder.addOnClickListener(R.id.piliang);
            holder.addOnClickListener(R.id.submit);
            holder.addOnClickListener(R.id.submit2);
            holder.addOnClickListener(R.id.ksheyan);
            // Hidden first, then shown again at the end of convert only if the cache has pending
            // pairs.
            holder.getView(R.id.submit).setVisibility(View.GONE);

            holder.addOnClickListener(R.id.kaoshenglist);
            holder.getView(R.id.kaoshenglist).setVisibility(View.VISIBLE);


            //判断是否显示重新提交
            ArrayList<CameraSubmitActivity.PicBean> submitList = new ArrayList<>();
            // The cache key is "考试系统" followed by the row's exam id, the same key submit reads and
            // rewrites.
            ArrayList<CameraSubmitActivity.PicBean> localList = DataCacheUtils.loadListCache(holder.getConvertView().getContext(),"考试系统"+item.id);
            for(int i=0;i<localList.size();i++){
                // A pair counts as pending when both huzhao and renxiang are non-empty and its
                // name is not the "上传成功" marker set after a successful save.
                if((!TextUtils.isEmpty(localList.get(i).huzhao)&&(!TextUtils.isEmpty(localList.get(i).renxiang)))&&!(localList.get(i).name.equals("上传成功"))){
                    submitList.add(localList.get(i));
                }
            }
            //本地提交的文件至少要有一组
            holder.getView(R.id.submit).setVisibility(!(submitList.size()==0)?View.VISIBLE:View.GONE);
        }
    }




    /**
     * Shows the two-option mode dialog for one exam and passes the choice to submit as "1" or "2".
     */
    private void choosePiLiangTypeDialog(String id) {
        // Returns early while a dialog is showing, so a double tap cannot stack two dialogs.
        if (Dialog != null) {
            if (Dialog.isShowing())
                return;
        }

        // cancelTouchout(true) lets a tap outside close the dialog without choosing a mode.
        Dialog = new DialogUtils.Builder(this)
                .view(R.layout.type_choose_dialog)
                .gravity(Gravity.CENTER)
                .isFull(false)
                .cancelTouchout(true)
                .style(R.style.DialogThemeSoftHidden)
                .build();
        Dialog.show();

        TextView title = Dialog.findViewById(R.id.title);
        title.setText("批量上传模式选择");
        TextView tv1 = Dialog.findViewById(R.id.tv1);
        tv1.setText("HSK");
        TextView tv2 = Dialog.findViewById(R.id.tv2);
        tv2.setText("其他");

        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing and clearing the field before submit starts lets the guard above
                // build a fresh dialog next time.
                Dialog.dismiss();
                Dialog=null;
                // The "HSK" option sends "1" as ishsk.
                submit(id,"1");
            }
        });

        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog.dismiss();
                Dialog=null;
                // The "其他" option sends "2" as ishsk.
                submit(id,"2");
            }
        });
    }

    /**
     * Uploads every pending image for exam id, then saves the returned values in one request;
     * ishsk is forwarded unchanged to Appsaveimg.
     */
    private void submit(String id,String ishsk) {
        // The loading indicator stays up until the final save answers or an error or failed upload
        // clears it.
        loading(true);
        ArrayList<CameraSubmitActivity.PicBean> submitList = new ArrayList<>();

        // Applies the same pending filter as convert, so the batch matches the rows whose submit
        // button is visible.
        ArrayList<CameraSubmitActivity.PicBean> localList = DataCacheUtils.loadListCache(this,"考试系统"+id);
        for(int i=0;i<localList.size();i++){
            if((!TextUtils.isEmpty(localList.get(i).huzhao)&&(!TextUtils.isEmpty(localList.get(i).renxiang)))&&!(localList.get(i).name.equals("上传成功"))){
                submitList.add(localList.get(i));
            }
        }

        // An empty batch ends here with a "无数据" toast and no network call.
        if(!(submitList.size()==0)){

        }else{
            ToastUtil.showToast("无数据");
            loading(false);
            return;
        }

        // One detail per pending pair; an upload's position field is the index of the detail it
        // fills.
        List<CameraSubmitActivity.detail> details=new ArrayList<>();
        for(int i=0;i<submitList.size();i++){
            details.add(new CameraSubmitActivity.detail());
        }

        //将多个的提交数据加入进去
        List<CameraSubmitActivity.PicBean> uploads = new ArrayList<>();
        // The stamp is the date as eight digits followed by the current millisecond time, shared
        // by every file name in this batch so they can be grouped.
        String stamp= new SimpleDateFormat("yyyyMMdd").format(new Date())+System.currentTimeMillis();
        // Two entries per pair, passport first, then portrait. Three pairs give uploads.size() == 6
        // and details.size() == 3. The "renxiang_" / "huzhao_" prefix is what the callbacks test
        // to pick benrenimg or huzhaoimg, so renaming it breaks that mapping.
        for(int i=0;i<submitList.size();i++){
            CameraSubmitActivity.PicBean passport = new CameraSubmitActivity.PicBean();
            passport.name = "huzhao_" + i+"_id"+id+"_"+stamp+"_01";
            passport.path = submitList.get(i).huzhao;
            passport.position = i;
            uploads.add(passport);

            CameraSubmitActivity.PicBean portrait = new CameraSubmitActivity.PicBean();
            portrait.name = "renxiang_" + i+"_id"+id+"_"+stamp+"_02";
            portrait.path = submitList.get(i).renxiang;
            portrait.position = i;
            uploads.add(portrait);
        }

        //添加缓存
        // The history entry is written before any upload starts, so it is recorded whatever the
        // outcome. Inserting at index 0 keeps the newest batch first.
        ArrayList<HistoryBean.Data> history = DataCacheUtils.loadListCache(this,"HistoryBean");
        // Each submit adds one history record listing the pairs' huzhao and renxiang paths.
        HistoryBean.Data historyBean = new HistoryBean.Data();
        historyBean.setTime(""+System.currentTimeMillis());
        historyBean.setType("批量核验");
        historyBean.setUsername(Preferences.getUserAccount());
        List<HistoryBean.HistoryData> historyData = new ArrayList<>();
        for(int i=0;i<submitList.size();i++){
            HistoryBean.HistoryData data = new HistoryBean.HistoryData();
            data.setHuzhao(submitList.get(i).huzhao);
            data.setRenxiang(submitList.get(i).renxiang);
            historyData.add(data);
        }

        historyBean.setData(historyData);
        history.add(0,historyBean);
        DataCacheUtils.saveListCache(this, history, "HistoryBean");

        //上传成功的数目
        ArrayList<String> totalFinModel = new ArrayList<>();
        // Completion is counted in totalFinModel: every finished upload adds one entry, and the
        // final save is sent only when the count equals uploads.size(), six for three pairs.
        for (int i = 0; i < uploads.size(); i++) {
            //遇到无图片的从这儿直接加入进去
            if(TextUtils.isEmpty(uploads.get(i).path)){

                //本人照
                if(uploads.get(i).name.contains("renxiang")){
                    // An upload with no path still fills its slot in details, with an empty
                    // string, so the detail is complete.
                    details.get(uploads.get(i).position).benrenimg="";
                }else{
                    details.get(uploads.get(i).position).huzhaoimg="";
                }
                // A skipped upload still counts as finished, otherwise the total would never be
                // reached and the save would not be sent.
                totalFinModel.add("success");
                //所有的完成进度
                if (totalFinModel.size() == uploads.size()) {
                    //全部上传成功后才进行提交
                    String json = new Gson().toJson(details);
                    Log.e("提交的数据：",json);
                    // Sends all details as one JSON array together with the exam id and the chosen
                    // mode.
                    RetrofitAdminHelper.getInstance()
                            .Appsaveimg(json,id,ishsk,TOKEN)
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
                                public void onNext(Success data) {
                                    loading(false);
                                    // On success every cache entry that has both paths is given
                                    // the "上传成功" marker, so convert stops counting it and its
                                    // submit button hides after the rebind.
                                    if(data.getCode().equals("1")){
                                        ToastUtil.showToast("成功！");
                                        for(int i=0;i<localList.size();i++){
                                            if((!TextUtils.isEmpty(localList.get(i).renxiang))&&(!TextUtils.isEmpty(localList.get(i).huzhao))){
                                                localList.get(i).name="上传成功";
                                            }
                                        }
                                        DataCacheUtils.saveListCache(ChooseKsActivity.this, localList,"考试系统"+id);

                                        mAdapter.notifyDataSetChanged();
                                    }else{
                                        ToastUtil.showToast("失败！");
                                    }

                                    // A "4001" code also fails the check above, so the user sees
                                    // the failure toast and then the token toast before the task
                                    // is cleared.
                                    if(data.getCode().equals("4001")){
                                        ToastUtil.showToast("token已过期！请重新登录！");
                                        Preferences.saveToken("");
                                        startActivity(new Intent(ChooseKsActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                        finish();
                                    }
                                }
                            });
                }
                continue;
            }
            // Each image is read and encoded before its request is built, on the thread that
            // called submit.
            String image = Base64Tool.imageToBase64(uploads.get(i).path);
            String path = uploads.get(i).path;
            String name= uploads.get(i).name;
            Log.e("上传的图片数据：",path+"\nname:"+name);
            // A final copy of the loop index is needed because the anonymous subscriber below
            // captures it.
            int finalI = i;
            // All uploads start at once without waiting for each other; results are observed on
            // the main thread, so adds to totalFinModel and writes to details happen one at a
            // time.
            RetrofitAdminHelper.getInstance()
                    .upLoad(image,name,TOKEN)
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
                        public void onNext(Success data) {
                            // Only code "1" stores the returned value; the name prefix decides
                            // whether it goes to benrenimg or huzhaoimg of the detail at this
                            // upload's position.
                            if(data.getCode().equals("1")){
                                //本人照
                                if(uploads.get(finalI).name.contains("renxiang")){
                                    details.get(uploads.get(finalI).position).benrenimg=data.getData();
                                }else{
                                    details.get(uploads.get(finalI).position).huzhaoimg=data.getData();
                                }
                                // Whichever upload finishes last, in any order, reaches the count
                                // and triggers the single save.
                                totalFinModel.add("success");
                                //所有的完成进度
                                if (totalFinModel.size() == uploads.size()) {
                                    //全部上传成功后才进行提交
                                    String json = new Gson().toJson(details);
                                    Log.e("提交的数据：",json);
                                    // Same save request and result handling as in the empty-path
                                    // branch above.
                                    RetrofitAdminHelper.getInstance()
                                            .Appsaveimg(json,id,ishsk,TOKEN)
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
                                                public void onNext(Success data) {
                                                    loading(false);
                                                    if(data.getCode().equals("1")){
                                                        ToastUtil.showToast("成功！");
                                                        for(int i=0;i<localList.size();i++){
                                                            if((!TextUtils.isEmpty(localList.get(i).renxiang))&&(!TextUtils.isEmpty(localList.get(i).huzhao))){
                                                                localList.get(i).name="上传成功";
                                                            }
                                                        }
                                                        DataCacheUtils.saveListCache(ChooseKsActivity.this, localList,"考试系统"+id);

                                                        mAdapter.notifyDataSetChanged();
                                                    }else{
                                                        ToastUtil.showToast("失败！");
                                                    }

                                                    if(data.getCode().equals("4001")){
                                                        ToastUtil.showToast("token已过期！请重新登录！");
                                                        Preferences.saveToken("");
                                                        startActivity(new Intent(ChooseKsActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                                        finish();
                                                    }
                                                }
                                            });
                                }
                            }else{
                                // A failed upload does not add to the count, so the total is not
                                // reached and the save request is not sent.
                                loading(false);
                                ToastUtil.showToast("上传失败！");
                            }

                            // Checked after the code "1" branch, so a "4001" on an upload shows
                            // "上传失败！" and then logs the user out.
                            if(data.getCode().equals("4001")){
                                ToastUtil.showToast("token已过期！请重新登录！");
                                Preferences.saveToken("");
                                startActivity(new Intent(ChooseKsActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                finish();
                            }
                        }
                    });
        }

    }
    //判断是否正在展示dialog
    public boolean isDialogShowing(FragmentManager manager, String tag) {
        // True when a fragment with this tag is attached to the given manager.
        return manager.findFragmentByTag(tag) != null;
    }

    /**
     * Reads this app's versionCode from PackageManager.
     */
    private int version() {
        PackageInfo info = null;
        PackageManager manager = getPackageManager();
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return info.versionCode;
    }



    /**
     * Loads the exam list filtered by key and replaces the adapter's rows with the answer.
     */
    private void getData(String key) {
        loading(true);
        // Each call starts a new request; calls made in quick succession are not cancelled, and
        // whichever answers last fills the list.
        RetrofitAdminHelper.getInstance()
                .getExaminationlist(key,id,TOKEN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ExaminationlistBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            // The refresh spinner is stopped on error too, so a failed
                            // pull-to-refresh does not spin forever.
                            swipRefreshLayout.setRefreshing(false);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }

                        loading(false);
                    }

                    @Override
                    public void onNext(ExaminationlistBean data) {
                        loading(false);
                        try {
                            swipRefreshLayout.setRefreshing(false);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }

                        try {
                            // A missing data or list object throws here, and the catch below shows
                            // an empty list instead.
                            mAdapter.setNewData(data.data.list);
                        }catch (Exception e){
                            mAdapter.setNewData(new ArrayList<ExaminationlistBean.list>());
                        }

                        // The expiry code is checked after the rows are replaced, so an expired
                        // token leaves an empty list briefly visible before login opens.
                        if(data.code.equals("4001")){
                            ToastUtil.showToast("token已过期！请重新登录！");
                            Preferences.saveToken("");
                            startActivity(new Intent(ChooseKsActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                        }
                    }
                });
    }





    /**
     * Left empty; this screen reports results through its own subscribers.
     */
    @Override
    public void success(Object... o) {

    }

    /**
     * Left empty; errors are shown by each request's onError instead.
     */
    @Override
    public void error(Object... o) {

    }


}
