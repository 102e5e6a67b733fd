/*
 * A RecyclerView that stops intercepting touches once a second finger goes down, leaving the
 * gesture with the child under the fingers until the last finger lifts or the gesture is
 * cancelled; isLock is the state both overrides share.
 */
package com.veldador.sxyx.Untils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class PreviewRecyclerView extends RecyclerView {
    private boolean isLock;


    public PreviewRecyclerView(Context context) {
        super(context);
    }

    public PreviewRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                isLock = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isLock = false;
                break;
        }

        // While locked, returning false keeps the list from taking the gesture for scrolling.
        if (isLock) {
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The flag is also updated here because ViewGroup skips onInterceptTouchEvent when a child
        // has requested disallow-intercept; ACTION_POINTER_UP does not clear it.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                isLock = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isLock = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }


}
