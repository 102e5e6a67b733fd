/*
 * Shows the app's version history. On start and on every pull-to-refresh it requests the update
 * log with the argument "2" on an IO thread and handles the result on the main thread. The
 * adapter's list is then replaced with the returned entries. A failed request only stops the
 * refresh spinner. A response whose data or list cannot be read replaces the list with an empty
 * one. Each row shows version number, update time, content and address.
 */
package com.veldador.sxyx.Activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.githang.statusbar.StatusBarCompat;
import com.veldador.sxyx.APP.BaseActivity;
import com.veldador.sxyx.Bean.AppUpdateLogBean;
import com.veldador.sxyx.R;
import com.veldador.sxyx.net.RetrofitAdminHelper;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/*
 * 版本说明
 * */
public class VersionActivity extends BaseActivity {
    TextView title;
    SwipeRefreshLayout swipRefreshLayout;
    RecyclerView rv1 = null;
    AddBgMusicAdapter mAdapter = null;

    @Override
    public int getLayoutId() {

        // Colors the status bar white with light-mode icons as a side effect of supplying the
        // layout id.
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), true);
        return R.layout.activity_version;
    }

    @Override
    protected void initViews() {

        title = $(R.id.title);
        title.setText("版本历史记录");
        swipRefreshLayout = $(R.id.swipRefreshLayout);
        rv1 = $(R.id.rv1);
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
        // The adapter starts with an empty list so the screen renders before the first response
        // arrives.
        mAdapter = new AddBgMusicAdapter(R.layout.item_versions);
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

        // The request subscription is stored in the inherited subscription field.
        subscription = RetrofitAdminHelper.getInstance().getappupdatelog("2")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AppUpdateLogBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            // The spinner is stopped on both error and success, so a failed
                            // refresh does not leave it running.
                            swipRefreshLayout.setRefreshing(false);
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(AppUpdateLogBean baseModel) {
                        try {
                            swipRefreshLayout.setRefreshing(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Any exception while reading the payload falls back to an empty list,
                            // which also clears entries shown before.
                            mAdapter.setNewData(baseModel.getData().getList());
                        } catch (Exception ex) {
                            mAdapter.setNewData(new ArrayList<>());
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

    /**
     * Binds the address, version number, update time and content of each log entry into the
     * item_versions row views.
     */
    public class AddBgMusicAdapter extends BaseQuickAdapter<AppUpdateLogBean.AppUpdateLogBeanDataList, BaseViewHolder> {
        public AddBgMusicAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, AppUpdateLogBean.AppUpdateLogBeanDataList item) {
            TextView versionNum = helper.getView(R.id.versionNum);
            TextView date = helper.getView(R.id.date);
            TextView updateContent = helper.getView(R.id.updateContent);
            TextView address = helper.getView(R.id.address);
            address.setText(item.getAddress());
            versionNum.setText(item.getVersionNumber());
            date.setText(item.getUpdatetime());
            updateContent.setText(item.getContent());
        }
    }


}
