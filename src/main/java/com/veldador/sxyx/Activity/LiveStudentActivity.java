/*
 * Runs a blink-based liveness check on the back camera and hands one captured photo back to the
 * calling activity. Camera setup waits for the preview surface. Each NV21 preview frame is turned
 * into an upright Bitmap and sent to an ML Kit face detector, and checkBlink sets blinkDone from
 * the first face's eye-open probabilities. On the first frame after blinkDone is set, the code
 * writes a JPEG into the app's files directory, returns its path as the "filepath" extra with
 * RESULT_OK, and finishes. The camera is released in surfaceDestroyed or onDestroy, whichever runs
 * first.
 */
package com.veldador.sxyx.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.veldador.sxyx.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LiveStudentActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceView mSurfaceView;
    private SurfaceHolder mHolder;
    private Camera mCamera;
    private FaceDetector mFaceDetector;
    /**
     * Set by checkBlink once a blink completes; onPreviewFrame reads it at the start of every
     * frame to switch from detecting to saving.
     */
    private boolean blinkDone = false;
    private boolean mouthDone = false;
    /**
     * Keeps the save branch to a single pass, so only one file is written and one result set even
     * if more frames arrive before finish() takes effect.
     */
    private boolean isFinish = false;
    /**
     * Time of the latest frame with both eyes closed. It starts at 0, so the 2000 ms window in
     * checkBlink cannot open before a closed-eye frame has been seen.
     */
    private long lastBlinkTime = 0;
    private long lastMouthTime = 0;
    TextView tip;

    String  filename="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Appended straight onto the files-directory path at the save step, with no separator
        // added here.
        filename = getIntent().getStringExtra("filename");
        StatusBarCompat.setStatusBarColor(this, this.getResources().getColor(R.color.white), true);
        setContentView(R.layout.activity_live);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tip = findViewById(R.id.tip);
        mSurfaceView = findViewById(R.id.surfaceView);
        mHolder = mSurfaceView.getHolder();
        // Opening the camera waits for surfaceCreated because setPreviewDisplay needs a live
        // surface.
        mHolder.addCallback(this);

        // Classification mode is what fills in the eye-open probabilities read by checkBlink.
        // Without it those values are null and a blink can never register.
        FaceDetectorOptions options = new FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL) // 眨眼检测
                .build();
        mFaceDetector = FaceDetection.getClient(options);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);

            // This turns only the on-screen preview. The bytes passed to onPreviewFrame stay in
            // sensor orientation, which is why onPreviewFrame rotates its Bitmap itself.
            mCamera.setDisplayOrientation(90);
            Camera.Parameters parameters = mCamera.getParameters();

            // The width and height here must match the 640 and 480 hard-coded in onPreviewFrame's
            // YuvImage and Rect, so change them together.
            parameters.setPreviewSize(640, 480); // 可调整
            parameters.setPreviewFormat(ImageFormat.NV21);

            // Continuous video focus is used when the device lists it, otherwise single auto
            // focus.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            mCamera.setParameters(parameters);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            if (mCamera != null) {
                // The callback is cleared before stopping and releasing so no frame is delivered
                // to a released camera. Nulling mCamera makes the matching block in onDestroy
                // skip.
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy(){
        super.onDestroy();
        try {
            // Same release as surfaceDestroyed; whichever runs first releases the camera, and the
            // other then finds mCamera null.
            if (mCamera != null) {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            mFaceDetector.close();
        }catch (Exception e){

        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        // Each frame goes NV21 to JPEG (quality 100) to Bitmap so it can be rotated and given to
        // ML Kit and the JPEG writer as one image.
        YuvImage image = new YuvImage(
                data,
                ImageFormat.NV21,
                640,
                480,
                null
        );

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compressToJpeg(
                new android.graphics.Rect(0, 0, 640, 480),
                100,
                stream
        );

        byte[] imageBytes = stream.toByteArray();

        Bitmap bitmap = BitmapFactory.decodeByteArray(
                imageBytes,
                0,
                imageBytes.length
        );

        Matrix matrix = new Matrix();
        // A 640x480 frame decodes wider than tall, so it is rotated 90 degrees, giving 480x640.
        matrix.postRotate(bitmap.getHeight() >= bitmap.getWidth() ? 0 : 90); // 横向画面顺时针旋转90度
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        // Rotation 0 is passed because the Bitmap has already been turned upright above.
        InputImage inputImage = InputImage.fromBitmap(rotatedBitmap,0);

        // Once the blink is done, this frame is saved instead of going to the detector.
        if(blinkDone){
            if(isFinish){
                return;
            }

            isFinish = true;

            // For example, a filename extra of "/face.jpg" gives the file face.jpg directly inside
            // getFilesDir().
            File imgFile = new File(getFilesDir().getAbsolutePath() + filename);
            // 保存图片到应用文件目录
            try {
                FileOutputStream out = new FileOutputStream(imgFile);
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                // This frame never reaches the detector, so no completion listener recycles it; it
                // is recycled here once written.
                rotatedBitmap.recycle();

                String filePath = imgFile.getAbsolutePath();

                Intent result = new Intent();
                result.putExtra("filepath",filePath);
                setResult(RESULT_OK,result);
                finish();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }

        // Detection runs asynchronously. Only the first detected face is checked, and a frame with
        // no faces leaves the tip text unchanged.
        mFaceDetector.process(inputImage)
                .addOnSuccessListener(faces -> {
                    if (!faces.isEmpty()) {
                        Face face = faces.get(0);
                        checkBlink(face);

                        if(!blinkDone){
                            runOnUiThread(() -> {
                                tip.setText("请眨眼~");
                            });
                        }else{
                            runOnUiThread(() -> {
                                tip.setText("活体检测通过!");
                            });
                        }
                    }
                })
                .addOnCompleteListener(task -> {
                    // Runs after success or failure, so every frame sent to the detector has its
                    // Bitmap recycled.
                    rotatedBitmap.recycle();
                });
    }

    /**
     * A blink is a frame with both eyes closed followed by a frame without that within 2000 ms.
     * For example, eyes closed at t=10000 and open at t=10400 gives 400 < 2000, so blinkDone is
     * set.
     */
    private void checkBlink(Face face) {
        Float leftEyeOpen = face.getLeftEyeOpenProbability();
        Float rightEyeOpen = face.getRightEyeOpenProbability();

        long currentTime = System.currentTimeMillis();

        // Eye closed condition
        if (leftEyeOpen != null && rightEyeOpen != null && leftEyeOpen < 0.3f && rightEyeOpen < 0.3f) {
            lastBlinkTime = currentTime;
        } else if (currentTime - lastBlinkTime < 2000 && !blinkDone) {
            blinkDone = true;
            runOnUiThread(() -> {
                Toast.makeText(LiveStudentActivity.this, "眨眼成功", Toast.LENGTH_SHORT).show();
            });
        }
    }
    private void checkMouth(Face face) {
        Float smiling = face.getSmilingProbability();

        long currentTime = System.currentTimeMillis();

        if(smiling != null && smiling > 0.7f){
            lastMouthTime = currentTime;
        } else if (currentTime - lastMouthTime < 800 && !mouthDone) {
            mouthDone = true;
            runOnUiThread(() -> {
                Toast.makeText(LiveStudentActivity.this, "张嘴成功", Toast.LENGTH_SHORT).show();
            });
        }
    }
}
