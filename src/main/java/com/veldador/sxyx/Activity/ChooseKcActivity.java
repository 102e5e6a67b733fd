/*
 * Lists the exam rooms (考场) of the exam site whose id arrives in the "id" extra, and lets the user
 * pick one. initViews wires the views, installs an empty list and calls getData. getData fetches
 * the rooms with the stored token on the io scheduler and fills the adapter on the main thread,
 * and pull-to-refresh runs it again. Tapping a row's ll view opens ChooseKsActivity for that room.
 * On every resume the token is checked with the server; an empty token, a false status, a "4001"
 * list code or the logout button each clear the saved token and restart LoginActivity in an
 * emptied task.
 */
package com.veldador.sxyx.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.githang.statusbar.StatusBarCompat;
import com.veldador.sxyx.APP.BaseActivity;
import com.veldador.sxyx.Bean.ExamlistBean;
import com.veldador.sxyx.Bean.loginsstatusBean;
import com.veldador.sxyx.R;
import com.veldador.sxyx.Untils.Preferences;
import com.veldador.sxyx.Untils.ToastUtil;
import com.veldador.sxyx.net.RetrofitAdminHelper;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 选择考场
 */

public class ChooseKcActivity extends BaseActivity {
    RecyclerView rv1 = null;
    AddBgMusicAdapter mAdapter = null;
    /**
     * Filled from Preferences in initViews and sent with both getExamlist and loginsstatus;
     * onResume treats an empty value as logged out.
     */
    String TOKEN = "";
    SwipeRefreshLayout swipRefreshLayout;
    /**
     * Exam-site id taken from the launching intent and sent with every getExamlist call;
     * getStringExtra yields null when the extra is absent.
     */
    String id = "";

    UpgradeFragment upgradeFragment = new UpgradeFragment();
    Boolean isDownloadShowFirst = true;

    @Override
    public int getLayoutId() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), true);
        return R.layout.activity_choose_kc;
    }

    @Override
    protected void initViews() {
        id = getIntent().getStringExtra("id");
        TOKEN = Preferences.getToken();

        swipRefreshLayout = $(R.id.swipRefreshLayout);
        // A swipe reruns the whole fetch; getData stops the spinner in both onNext and onError, so
        // it stops once the request succeeds or fails.
        swipRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }

        });
        rv1 = $(R.id.rv1);
        username=$(R.id.username);
        username.setText("账号:"+Preferences.getUserAccount());

        $(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        $(R.id.outlogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout: the token is blanked first, then NEW_TASK together with CLEAR_TASK
                // empties the current task before LoginActivity starts, so Back cannot return to
                // this list.
                Preferences.saveToken("");
                startActivity(new Intent(ChooseKcActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }
        });


        mAdapter = new AddBgMusicAdapter(R.layout.item_choosebgmusic111,this);
        rv1.setAdapter(mAdapter);
        rv1.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);

        // Child clicks arrive only for views registered with addOnClickListener in convert, which
        // here is just each row's ll container.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    case R.id.ll:
                       // position is the tapped row's index, and its exam-room id is passed
                       // on to ChooseKsActivity under the same "id" key.
                       startActivity(new Intent(ChooseKcActivity.this,ChooseKsActivity.class).putExtra("id",mAdapter.getData().get(position).id));
                        break;
                }
            }
        });

        // An empty list is installed first so the adapter has data to show before the first reply;
        // getData then turns the loading indicator on.
        mAdapter.setNewData(new ArrayList<>());
        getData();
    }
    @Override
    protected void onResume() {
        super.onResume();

        // The server is asked on every resume, so a token that expired while the user was
        // elsewhere is caught on return. Only a reply with code 1 and data false logs out; any
        // other code keeps the user here, and a network error only shows its message as a toast.
        if(!TextUtils.isEmpty(TOKEN)){
            RetrofitAdminHelper.getInstance().loginsstatus(TOKEN)
                    .subscribeOn(Schedulers.io())//请求在新的线程中执行
                    .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                    .subscribe(new Subscriber<loginsstatusBean>() {
                        @Override
                        public void onCompleted() {
                        }
                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.showToast(e.getMessage());
                        }
                        @Override
                        public void onNext(loginsstatusBean bean) {
                            if(bean.code ==1){
                                if(!bean.data){
                                    ToastUtil.showToast("token已过期！请重新登录！");
                                    Preferences.saveToken("");
                                    startActivity(new Intent(ChooseKcActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    finish();
                                }
                            }
                        }
                    });
        }else {
            // No stored token at all is handled like an expired one, without any network call.
            Preferences.saveToken("");
            ToastUtil.showToast("token已过期！请重新登录！");
            startActivity(new Intent(ChooseKcActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }

    public boolean isDialogShowing(FragmentManager supportFragmentManager, String tag) {
        // findFragmentByTag returns null when no fragment carries that tag, so this is false then
        // and true otherwise, e.g. for a dialog added with show(manager, tag).
        return supportFragmentManager.findFragmentByTag(tag) == null ? false : true;
    }

    /**
     * Binds ExamlistBean.list items: fixed labels for room, address and site, then the item's
     * kcname, kcaddress and center in the matching views.
     */
    public class AddBgMusicAdapter extends BaseQuickAdapter<ExamlistBean.list, BaseViewHolder> {
        Activity mActivity;

        public AddBgMusicAdapter(int layoutResId, Activity mActivity) {
            super(layoutResId);
            this.mActivity = mActivity;
        }

        @Override
        protected void convert(BaseViewHolder helper, ExamlistBean.list item) {
            // Holders are kept out of the recycle pool, so a bound row view is not reused for a
            // different position.
            helper.setIsRecyclable(false);
            helper.setText(R.id.tv1,"考场：");
            helper.setText(R.id.tv2,"地址：");
            helper.setText(R.id.tv3,"考点：");
            // Shows a 1-based counter: the third of five rows reads 3/5. Both operands before "/"
            // are ints, so position 2 first becomes 2+1 = 3 and only then does string
            // concatenation start.
            helper.setText(R.id.tv_position,helper.getPosition()+1+"/"+getData().size());
            helper.setText(R.id.name, item.kcname);
            helper.setText(R.id.number, item.kcaddress);
            helper.setText(R.id.center,item.center);
            helper.addOnClickListener(R.id.ll);
        }
    }

    /**
     * Reads this app's versionCode by looking up its own package name; NameNotFoundException is
     * only logged.
     */
    private int version() {
        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi.versionCode;
    }

    private void getData() {
        // The loading indicator is switched off again in both onNext and onError; onCompleted does
        // nothing.
        loading(true);
        RetrofitAdminHelper.getInstance().getExamlist(id,TOKEN)
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new Subscriber<ExamlistBean>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        try {
                            swipRefreshLayout.setRefreshing(false);
                        }catch (Exception exception){
                            exception.printStackTrace();
                        }

                        loading(false);
                    }
                    @Override
                    public void onNext(ExamlistBean bean) {
                        loading(false);
                        // The refresh spinner is stopped inside try so a failure there cannot keep
                        // the list from being updated below.
                        try {
                            swipRefreshLayout.setRefreshing(false);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // A null data field makes this line throw, and the catch then shows an
                        // empty list instead of leaving the previous rows.
                        try {
                            mAdapter.setNewData(bean.data.list);
                        } catch (Exception exception) {
                            mAdapter.setNewData(new ArrayList<>());
                        }
                        // Here code is a string and "4001" marks a rejected token; the list has
                        // already been replaced before the user is sent to login.
                        if(bean.code.equals("4001")){
                            ToastUtil.showToast("token已过期！请重新登录！");
                            Preferences.saveToken("");
                            startActivity(new Intent(ChooseKcActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                        }
                    }
                });
    }
    TextView username;
    /**
     * Both overrides are left empty; this screen's results come through its Rx subscribers
     * instead.
     */
    @Override
    public void success(Object... args) {

    }

    @Override
    public void error(Object... args) {

    }
}
