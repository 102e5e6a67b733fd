/*
 * Scanning screen that ties the camera's lifetime to two things at once: the activity being
 * resumed and its preview surface existing. The camera opens when the second of these arrives and
 * closes when either goes away. The handler field is non-null exactly while the camera is open.
 * The three hooks startScan, quitScan and restartScan decide which handler reads the frames;
 * quitScan and restartScan cast back to the type that startScan built, so a subclass must override
 * all three together.
 */
package com.veldador.sxyx.HMS;

import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldador.sxyx.APP.BaseActivity;
import com.veldador.sxyx.Activity.MainActivity2;
import com.veldador.sxyx.R;
import com.veldador.sxyx.Untils.ToastUtil;

/**
 * OCR scanner of a document number (extra "decode_mode", MULTIPROCESSOR_ASYN_CODE decodes). The
 * camera runs while the screen is resumed and its surface exists; a CommonHandler reads the frames
 * and, on a number, shows it here and returns result 123 with "code" and "filepath" (after a
 * second, or at once with "yes"; "cz" scans again). Back returns nothing.
 */
public class CommonActivity extends BaseActivity implements SurfaceHolder.Callback {
    public ScanResultView scanResultView;
    public TextView value;
    public ImageView image;
    /**
     * Hidden by hideResult whenever the camera opens or a rescan starts. Their click listeners act
     * only while a handler exists.
     */
    public View cz, yes;
    /**
     * Protected and created once so that a subclass's startScan can hand the same camera to its
     * own handler type.
     */
    protected final CameraOperation cameraOperation = new CameraOperation();
    /**
     * Non-null only between openCamera and closeCamera. openCamera returns early when it is set,
     * so onResume and surfaceCreated both firing still start only one handler.
     */
    private Handler handler;
    private SurfaceHolder holder;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. onResume opens the camera only while
     * it is true, because cameraOperation.open needs the holder's surface.
     */
    private boolean hasSurface;
    private int mode;

    @Override
    public int getLayoutId() {
        return R.layout.activity_common;
    }

    @Override
    protected void initViews() {
        // Falls back to MULTIPROCESSOR_ASYN_CODE when the caller passed no decode_mode. The value
        // reaches startScan unchanged.
        mode = getIntent().getIntExtra("decode_mode", MainActivity2.MULTIPROCESSOR_ASYN_CODE);
        scanResultView = $(R.id.scan_result_view);
        value = $(R.id.value);
        image = $(R.id.image);
        cz = $(R.id.cz);
        yes = $(R.id.yes);
        holder = this.<SurfaceView>$(R.id.surfaceView).getHolder();
        // With this callback, a surface that appears after onResume opens the camera through
        // surfaceCreated instead.
        holder.addCallback(this);
        $(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler's message 1 returns its result and finishes.
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
            }
        });
        cz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    // Dropping a pending message 1 keeps an earlier hit from returning its result
                    // and finishing while the user scans again.
                    handler.removeMessages(1);
                    hideResult();
                    restartScan(handler);
                }
            }
        });
    }

    /** The handler that reads the frames; CommonActivityNEW uses CommonHandlernew. */
    protected Handler startScan(int mode) {
        return new CommonHandler(this, cameraOperation, mode);
    }

    protected void quitScan(Handler handler) {
        ((CommonHandler) handler).quit();
    }

    protected void restartScan(Handler handler) {
        ((CommonHandler) handler).restart(1.0);
    }

    private void hideResult() {
        scanResultView.clear();
        value.setVisibility(View.GONE);
        image.setVisibility(View.GONE);
        cz.setVisibility(View.GONE);
        yes.setVisibility(View.GONE);
    }

    private void openCamera() {
        // Guards against a second open, which would build a second handler on the same camera.
        if (handler != null) {
            return;
        }
        try {
            // On failure the screen toasts and finishes with handler still null, so the
            // closeCamera from onPause only closes cameraOperation.
            cameraOperation.open(holder);
        } catch (Exception e) {
            ToastUtil.showToast(this, "相机打开失败");
            finish();
            return;
        }
        // Clears any result left from an earlier session before the new handler starts reading
        // frames.
        hideResult();
        handler = startScan(mode);
    }

    private void closeCamera() {
        // The handler is stopped and nulled before the camera closes, and the null lets the next
        // openCamera start again.
        if (handler != null) {
            quitScan(handler);
            handler = null;
        }
        cameraOperation.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // The camera is released here even though the surface may remain. hasSurface then lets
        // onResume reopen it.
        closeCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared first so that a later onResume with no new surface does not try to open the
        // camera.
        hasSurface = false;
        closeCamera();
    }

    @Override
    public void success(Object... values) {
    }

    @Override
    public void error(Object... values) {
    }
}
