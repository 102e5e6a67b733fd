/*
 * Lists the locally cached upload history, one card per upload with its time, type and account.
 * Each card gets one row per photo pair, passport picture left and portrait right. Tapping a
 * picture opens ImageShowActivity on all of that card's pictures, starting at the one tapped.
 */
package com.veldador.sxyx.Activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.githang.statusbar.StatusBarCompat;
import com.veldador.sxyx.APP.BaseActivity;
import com.veldador.sxyx.Bean.HistoryBean;
import com.veldador.sxyx.R;
import com.veldador.sxyx.Untils.DataCacheUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/*
 * 上传记录：本地缓存 "HistoryBean"（最新的在前）
 * */
public class HistoryActivity extends BaseActivity {
    RecyclerView rv1 = null;
    AddBgMusicAdapter mAdapter = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_history;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.WHITE, true);
        $(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rv1 = $(R.id.rv1);
        mAdapter = new AddBgMusicAdapter(R.layout.item_history);
        rv1.setLayoutManager(new LinearLayoutManager(this));
        rv1.setAdapter(mAdapter);
        ArrayList<HistoryBean.Data> history = DataCacheUtils.loadListCache(this, "HistoryBean");
        mAdapter.setNewData(history);
        // The empty view shows only when the cache has no entries.
        $(R.id.empty).setVisibility(history.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void success(Object... objects) {

    }

    @Override
    public void error(Object... objects) {

    }

    public class AddBgMusicAdapter extends BaseQuickAdapter<HistoryBean.Data, BaseViewHolder> {
        public AddBgMusicAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, HistoryBean.Data item) {
            // Raw value kept as a fallback: a time that isn't a number of milliseconds shows as
            // stored.
            String time = item.getTime();
            try {
                // Reads the time as milliseconds since the epoch and formats it in the device's
                // default time zone.
                time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(item.getTime())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty or null field shows 无数据 rather than a blank.
            helper.setText(R.id.time, "时间：" + (TextUtils.isEmpty(time) ? "无数据" : time));
            helper.setText(R.id.type, "类型：" + (TextUtils.isEmpty(item.getType()) ? "无数据" : item.getType()));
            helper.setText(R.id.username, "账号：" + (TextUtils.isEmpty(item.getUsername()) ? "无数据" : item.getUsername()));

            // Every non-empty path of this entry, in order: the viewer pages through them all.
            final ArrayList<String> paths = new ArrayList<>();
            if (item.getData() != null) {
                for (HistoryBean.HistoryData pair : item.getData()) {
                    if (!TextUtils.isEmpty(pair.getHuzhao())) paths.add(pair.getHuzhao());
                    if (!TextUtils.isEmpty(pair.getRenxiang())) paths.add(pair.getRenxiang());
                }
            }
            LinearLayout ll_pics = helper.getView(R.id.ll_pics);
            // Cleared first because a recycled card still holds the rows of the item it showed
            // before.
            ll_pics.removeAllViews();
            // index counts the pictures shown so far, so it matches each picture's place in paths;
            // both loops walk the pairs in the same order and skip the same empty paths.
            int index = 0;
            if (item.getData() != null) {
                for (HistoryBean.HistoryData pair : item.getData()) {
                    View row = LayoutInflater.from(ll_pics.getContext()).inflate(R.layout.item_history_pic, ll_pics, false);
                    // Example: pairs (A, empty) and (B, C) give paths [A, B, C]; A gets 0, the
                    // empty slot keeps 1, B gets 1 and C gets 2.
                    index = showPic(row.findViewById(R.id.huzhao), pair.getHuzhao(), paths, index);
                    index = showPic(row.findViewById(R.id.renxiang), pair.getRenxiang(), paths, index);
                    ll_pics.addView(row);
                }
            }
        }

        /**
         * Shows path in iv (hidden when empty); a tap opens the viewer at that picture. Returns
         * the index of the next picture in paths.
         */
        private int showPic(ImageView iv, String path, final ArrayList<String> paths, final int index) {
            if (TextUtils.isEmpty(path)) {
                // INVISIBLE rather than GONE keeps the slot's space, so the pair's other picture
                // stays in its column.
                iv.setVisibility(View.INVISIBLE);
                return index;
            }
            Glide.with(iv.getContext()).load(path).into(iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures its own index, the picture's place in paths.
                    ImageShowActivity.newInstance(paths, index, HistoryActivity.this);
                }
            });
            // Only a shown picture advances the count.
            return index + 1;
        }
    }
}
