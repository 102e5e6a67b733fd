/*
 * Lists verification records for one test number, which comes from the launching intent's
 * "testnumber" extra, requested together with the stored token. Records load on start and on
 * pull-to-refresh, with a loading indicator during the request, and an error shows its message in
 * a toast. A response code of "4001" clears the saved token and restarts at the login screen in a
 * fresh task. Each row loads its photo from Const.baseurl plus the item's path, formats a seconds
 * timestamp, and shows "无数据" for empty fields. Tapping the photo opens it in ImageShowActivity.
 */
package com.veldador.sxyx.Activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.githang.statusbar.StatusBarCompat;
import com.veldador.sxyx.APP.BaseActivity;
import com.veldador.sxyx.APP.Const;
import com.veldador.sxyx.Bean.AbnormallistBean;
import com.veldador.sxyx.R;
import com.veldador.sxyx.Untils.Preferences;
import com.veldador.sxyx.Untils.ToastUtil;
import com.veldador.sxyx.net.RetrofitAdminHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/*
 * 验证详情
 * */
public class YZHistoryActivity extends BaseActivity {
    SwipeRefreshLayout swipRefreshLayout;
    RecyclerView rv1 = null;
    AddBgMusicAdapter mAdapter = null;

    /**
     * Read once in initViews; refreshes reuse the same value.
     */
    String TOKEN = "";
    String testnumber;

    @Override
    public int getLayoutId() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), true);
        return R.layout.activity_yzdetails;
    }

    @Override
    protected void initViews() {
        // Passed to every request unchanged; each load and refresh queries records for this one
        // number.
        testnumber=getIntent().getStringExtra("testnumber");
        TOKEN = Preferences.getToken();
        rv1 = $(R.id.rv1);
        swipRefreshLayout = $(R.id.swipRefreshLayout);
        swipRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        $(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAdapter = new AddBgMusicAdapter(R.layout.item_choosebgmusic333new, this);
        rv1.setAdapter(mAdapter);
        rv1.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        mAdapter.setNewData(new ArrayList<>());
        getData();
    }


    @Override
    protected void onResume() {
        super.onResume();

    }


    private void getData() {
        // Paired with loading(false) in both onNext and onError so the indicator is cleared
        // whichever way the request ends.
        loading(true);
        subscription = RetrofitAdminHelper.getInstance().getstudentlog(TOKEN,testnumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AbnormallistBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            swipRefreshLayout.setRefreshing(false);
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                        loading(false);
                        ToastUtil.showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(AbnormallistBean baseModel) {
                        loading(false);
                        try {
                            swipRefreshLayout.setRefreshing(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // The list is replaced before the code check, so an expired-token
                            // response still updates the adapter before the screen closes.
                            mAdapter.setNewData(baseModel.getData().getList());
                        } catch (Exception ex) {
                            mAdapter.setNewData(new ArrayList<>());
                        }
                        // Code "4001" is taken as an expired token: the saved token is set to ""
                        // and the user is sent to log in again.
                        if (baseModel.getCode().equals("4001")) {
                            ToastUtil.showToast("token已过期！请重新登录！");
                            Preferences.saveToken("");
                            // CLEAR_TASK with NEW_TASK removes every existing activity in the
                            // task, so back from the login screen does not return here.
                            startActivity(new Intent(YZHistoryActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                        }
                    }
                });
    }

    @Override
    public void success(Object... objects) {

    }

    @Override
    public void error(Object... objects) {

    }

    public class AddBgMusicAdapter extends BaseQuickAdapter<AbnormallistBean.AbnormallistBeanData, BaseViewHolder> {
        Activity mActivity;

        public AddBgMusicAdapter(int layoutResId, Activity activity) {
            super(layoutResId);
            this.mActivity = activity;
        }

        @Override
        protected void convert(BaseViewHolder helper, final AbnormallistBean.AbnormallistBeanData item) {
            // The holder is never recycled, so each row keeps its own views and photo click
            // listener.
            helper.setIsRecyclable(false);
            ImageView pic = helper.getView(R.id.pic);
            Glide.with(helper.getConvertView().getContext()).load(Const.baseurl + item.getPic()).into(pic);
            String time;
            if (!TextUtils.isEmpty(item.getCreatetime())) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
                // createtime holds seconds and is multiplied by 1000 for milliseconds, e.g. "1000"
                // becomes 1,000,000 ms, formatted in the device time zone; it must be numeric or
                // parseLong throws.
                time = df.format(new Date(Long.parseLong(item.getCreatetime()) * 1000));
            } else {
                time = "无数据";
            }
            pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer receives a one-item list and starts at index 0, showing only this
                    // row's photo.
                    ArrayList<String> urls = new ArrayList<String>();
                    urls.add(Const.baseurl + item.getPic());
                    ImageShowActivity.newInstance(urls, 0, YZHistoryActivity.this);
                }
            });
            helper.setText(R.id.name, "考场时间：" + time);
            // The spaces inside the label are part of the displayed text.
            helper.setText(R.id.number, "考        场：" + (TextUtils.isEmpty(item.getExam()) ? "无数据" : item.getExam()));
            helper.setText(R.id.phone, TextUtils.isEmpty(item.getTestnumber()) ? "无数据" : item.getTestnumber());
            helper.setText(R.id.sex, TextUtils.isEmpty(item.getEn_name()) ? "无数据" : item.getEn_name());
            helper.setText(R.id.verify, !TextUtils.isEmpty(item.getSubject()) ? item.getSubject() : "无数据");
            // An empty remark shows "备注：无" instead of the "无数据" used for the other fields.
            helper.setText(R.id.remark, TextUtils.isEmpty(item.getRemark()) ? "备注：无" : "备注：" + item.getRemark());
        }
    }

}
