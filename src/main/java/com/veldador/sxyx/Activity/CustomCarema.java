/*
 * Takes one photo with the back camera behind a framing overlay. The camera is opened only when
 * the preview surface exists: surfaceCreated opens it as the surface arrives and onResume reopens
 * it if the surface is still live, while onPause and surfaceDestroyed each close it. The shutter
 * sets taking until jpegCallback runs, which writes the bytes and finishes, or calls retry to
 * restart the preview on failure.
 */
package com.veldador.sxyx.Activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.veldador.sxyx.APP.BaseActivity;
import com.veldador.sxyx.R;
import com.veldador.sxyx.Untils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Camera screen for one photo. Extras: "type" (护照 passport frame, 人像 face frame) and
 * "filename". The shutter saves the JPEG as that file under the app's external Pictures dir (its
 * files dir when there is none) and returns RESULT_OK with "filepath"; back returns nothing.
 */
public class CustomCarema extends BaseActivity implements SurfaceHolder.Callback {
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * hasSurface: the holder's surface is live, so onResume may open the camera; taking: a picture
     * is in flight, so further shutter taps are ignored.
     */
    private boolean hasSurface, taking;
    private String filename;

    private final Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera c) {
            // Cleared first so every outcome, including each retry path, lets the shutter work
            // again.
            taking = false;
            if (data == null || data.length == 0) {
                retry();
                return;
            }
            File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // Falls back to internal storage when external storage is unavailable; a file of the
            // same name is overwritten.
            File file = new File(dir != null ? dir : getFilesDir(), filename);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            } catch (IOException e) {
                e.printStackTrace();
                retry();
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("filepath", file.getAbsolutePath()));
            finish();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_custom_carema;
    }

    @Override
    protected void initViews() {
        filename = getIntent().getStringExtra("filename");
        if (TextUtils.isEmpty(filename)) {
            // No name given: the current time in milliseconds plus .jpg, e.g. 1234567890123.jpg.
            filename = System.currentTimeMillis() + ".jpg";
        }
        // Any type other than 人像, including none, gets the passport frame and texts.
        boolean face = "人像".equals(getIntent().getStringExtra("type"));
        $(face ? R.id.frame_portrait : R.id.frame_passport).setVisibility(View.VISIBLE);
        this.<TextView>$(R.id.title).setText(face ? "拍摄人像" : "拍摄护照");
        this.<TextView>$(R.id.tip).setText(face ? "请将人脸置于框内" : "请将护照信息页置于框内");
        holder = this.<SurfaceView>$(R.id.surfaceView).getHolder();
        holder.addCallback(this);
        $(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        $(R.id.shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the camera is closed or a shot is pending, so a double tap takes
                // one picture.
                if (camera == null || taking) {
                    return;
                }
                taking = true;
                try {
                    camera.takePicture(null, null, jpegCallback);
                } catch (RuntimeException e) {
                    // takePicture threw: unlock the shutter before restarting the preview.
                    taking = false;
                    retry();
                }
            }
        });
    }

    /** A failed shot: say so and go on previewing (the camera stops its preview for a picture). */
    private void retry() {
        ToastUtil.showToast(this, "拍照失败，请重试");
        if (camera != null) {
            camera.startPreview();
        }
    }

    private void openCamera() {
        // surfaceCreated and onResume can both call this; the second call does nothing.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            List<String> focus = parameters.getSupportedFocusModes();
            if (focus != null && focus.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            // The screen is portrait: the back camera's JPEG is turned upright.
            parameters.setRotation(90);
            camera.setParameters(parameters);
            // Rotates only the on-screen preview; the saved JPEG's rotation is set separately
            // above.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            // Releases a half-opened camera before leaving, so it is not held after finish.
            closeCamera();
            ToastUtil.showToast(this, "相机打开失败");
            finish();
        }
    }

    private void closeCamera() {
        // Cleared so a shot pending when the camera closes doesn't block the shutter after
        // reopening.
        taking = false;
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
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
        // Released on every pause; onResume reopens it if the surface still exists.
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
