package com.veldador.sxyx.HMS;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The back camera of a scanner screen. open() shows the preview on a surface, callbackFrame() hands
 * the next preview frame to a handler as one Message {what 0, arg1 width, arg2 height, obj the
 * NV21 bytes}, close() releases the camera. Every call after close() is ignored.
 */
public class CameraOperation {
    private Camera camera;
    private boolean previewing;
    private int width, height;

    /** Opens the back camera on the given (created) surface; the preview starts with startPreview(). */
    public synchronized void open(SurfaceHolder holder) throws IOException {
        camera = Camera.open();
        if (camera == null) {
            throw new IOException("no back camera");
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            // The handlers crop a strip sized for about 1920x1080: take the supported size nearest it.
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes != null && !sizes.isEmpty()) {
                Camera.Size best = sizes.get(0);
                for (Camera.Size s : sizes) {
                    if (Math.abs(s.width * s.height - 1920 * 1080) < Math.abs(best.width * best.height - 1920 * 1080)) {
                        best = s;
                    }
                }
                parameters.setPreviewSize(best.width, best.height);
            }
            List<String> focus = parameters.getSupportedFocusModes();
            if (focus != null && focus.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            Camera.Size size = camera.getParameters().getPreviewSize();
            width = size.width;
            height = size.height;
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
        } catch (IOException | RuntimeException e) {
            close();
            throw e;
        }
    }

    public synchronized void close() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Sends the next preview frame to handler, once. zoomValue is the zoom ratio wanted (1.0: none);
     * it is applied when the camera supports zoom.
     */
    public synchronized void callbackFrame(final Handler handler, double zoomValue) {
        if (camera == null || !previewing) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            List<Integer> ratios = parameters.getZoomRatios();
            int index = 0;
            while (index < ratios.size() - 1 && ratios.get(index + 1) <= zoomValue * 100) {
                index++;
            }
            if (index != parameters.getZoom()) {
                parameters.setZoom(index);
                camera.setParameters(parameters);
            }
        }
        final int w = width, h = height;
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            private boolean sent;

            @Override
            public void onPreviewFrame(byte[] data, Camera c) {
                if (!sent && data != null) {
                    sent = true;
                    handler.obtainMessage(0, w, h, data).sendToTarget();
                }
            }
        });
    }
}
