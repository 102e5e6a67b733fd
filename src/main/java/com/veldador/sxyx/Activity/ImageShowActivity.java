/*
 * Full-screen pager over a list of picture addresses: a horizontal RecyclerView with a
 * PagerSnapHelper shows one picture per page, loaded with Glide. The page counter follows swipes
 * through onPageSelected and programmatic scrolls through onScrolled. newInstance is the way in,
 * passing the list and start index as extras.
 */
package com.veldador.sxyx.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.githang.statusbar.StatusBarCompat;
import com.veldador.sxyx.APP.BaseActivity;
import com.veldador.sxyx.R;
import com.veldador.sxyx.Untils.PreviewRecyclerView;
import com.veldador.sxyx.Untils.RecyclerViewPageChangeListenerHelper;

import java.util.ArrayList;

/*
 * 图片查看：一页一张，左右滑动（网络地址或本地路径）
 * */
public class ImageShowActivity extends BaseActivity {
    PreviewRecyclerView rv1;
    TextView tv_position;
    ArrayList<String> urls;

    /**
     * Opens the viewer on urls (http addresses or local file paths) at index.
     */
    public static void newInstance(ArrayList<String> urls, int index, Activity activity) {
        Intent intent = new Intent(activity, ImageShowActivity.class);
        // The extras "urls" and "index" are the keys initViews reads.
        intent.putStringArrayListExtra("urls", urls);
        intent.putExtra("index", index);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_show;
    }

    @Override
    protected void initViews() {
        StatusBarCompat.setStatusBarColor(this, Color.BLACK, false);
        urls = getIntent().getStringArrayListExtra("urls");
        // A missing list becomes empty, so the screen opens with no pages.
        if (urls == null) urls = new ArrayList<>();
        // Clamps the start into range: index 7 of 5 pictures becomes 4, -2 becomes 0; with no
        // pictures size-1 is -1 and the max gives 0.
        int index = Math.max(0, Math.min(getIntent().getIntExtra("index", 0), urls.size() - 1));
        $(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_position = $(R.id.tv_position);
        rv1 = $(R.id.rv1);
        // Horizontal and not reversed: page 0 is the leftmost.
        rv1.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        final PagerSnapHelper snapHelper = new PagerSnapHelper();
        // Snapping makes each fling settle on a whole page.
        snapHelper.attachToRecyclerView(rv1);
        rv1.addOnScrollListener(new RecyclerViewPageChangeListenerHelper(snapHelper, new RecyclerViewPageChangeListenerHelper.OnPageChangeListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // A scroll without a drag (scrollToPosition) ends idle: show the page it landed on.
                View snapView = snapHelper.findSnapView(recyclerView.getLayoutManager());
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && snapView != null) {
                    setPosition(recyclerView.getLayoutManager().getPosition(snapView));
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onPageSelected(int position) {
                setPosition(position);
            }
        }));
        AddBgMusicAdapter adapter = new AddBgMusicAdapter(R.layout.item_image_show);
        rv1.setAdapter(adapter);
        adapter.setNewData(urls);
        rv1.scrollToPosition(index);
        // The counter is set right away too, so it shows the start page before any scroll event
        // arrives.
        setPosition(index);
    }

    private void setPosition(int position) {
        // Shown 1-based: position 0 of 3 reads 1/3; an empty list reads 0/0.
        tv_position.setText(urls.isEmpty() ? "0/0" : (position + 1) + "/" + urls.size());
    }

    @Override
    public void success(Object... objects) {

    }

    @Override
    public void error(Object... objects) {

    }

    public class AddBgMusicAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public AddBgMusicAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, String url) {
            ImageView image = helper.getView(R.id.image);
            // Glide takes either an http address or a local path as the source.
            Glide.with(image.getContext()).load(url).into(image);
        }
    }
}
