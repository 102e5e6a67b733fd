/*
 * Turns RecyclerView scroll callbacks into page-change events for a list snapped by a SnapHelper.
 * Scroll and state callbacks are forwarded to the listener, and whenever scrolling comes to rest
 * the snapped item's adapter position is compared with the last reported one, so onPageSelected
 * fires once per new page.
 */
package com.veldador.sxyx.Untils;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

public class RecyclerViewPageChangeListenerHelper extends RecyclerView.OnScrollListener {
    private SnapHelper snapHelper;
    /**
     * -1 differs from any adapter position, so the first time scrolling settles a page is
     * reported.
     */
    private int oldPosition = -1;
    private OnPageChangeListener onPageChangeListener;

    public RecyclerViewPageChangeListenerHelper(SnapHelper snapHelper, OnPageChangeListener onPageChangeListener) {
        this.snapHelper=snapHelper;
        this.onPageChangeListener=onPageChangeListener;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if(null!=onPageChangeListener){
            onPageChangeListener.onScrolled(recyclerView,dx,dy);
        }
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Stays 0 when the snap helper finds no view, so that case reports page 0.
        int position=0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        View snapView = snapHelper.findSnapView(layoutManager);
        if (snapView != null) {
            position=layoutManager.getPosition(snapView);
        }
        if(null!=onPageChangeListener){
            onPageChangeListener.onScrollStateChanged(recyclerView,newState);
            //如果滑动停止,并且当前位置与上一次停止的位置不同,则触发
            if(newState==RecyclerView.SCROLL_STATE_IDLE&&oldPosition!=position){
                oldPosition=position;//保存当前位置
                onPageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * 滑动回调接口
     */
    public interface OnPageChangeListener {
        void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy);

        void onScrollStateChanged(RecyclerView recyclerView, int newState);

        /**
         * RecyclerView 当前显示（选中）位置
         */
        void onPageSelected(int position);
    }
}
