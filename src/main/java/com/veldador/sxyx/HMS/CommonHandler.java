/*
 * Reads an ID or passport number from the camera by recognizing text. CameraOperation delivers
 * NV21 frames to a background looper, where each frame becomes a bitmap. A narrow central strip is
 * cut from it, saved as a PNG and passed to ML Kit Chinese text recognition. If the cleaned text
 * passes a PassportValidator check, the strip and text are shown on the CommonActivity, and a
 * delayed message 1 on this handler returns the number and PNG path and finishes the activity.
 * Otherwise the result controls are hidden and another frame is requested. rsText and filepath
 * carry the result from the decode path to handleMessage.
 */
package com.veldador.sxyx.HMS;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzer;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.veldador.sxyx.Activity.MainActivity2;
import com.veldador.sxyx.Untils.PassportValidator;
import com.veldador.sxyx.Untils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class CommonHandler extends Handler {
    private static final String TAG = "MainHandler";
    private static final double DEFAULT_ZOOM = 1.0;
    private CameraOperation cameraOperation;
    private Activity activity;
    private HandlerThread decodeThread;
    private Handler decodeHandle;
    private int mode;
    /**
     * Result state read by handleMessage. rsText is set only when a frame's text passes
     * validation. filepath is set for every frame whose PNG write succeeds, so it holds the most
     * recently saved strip.
     */
    String  rsText="",filepath="";
    /**
     * Encodes the bitmap as a JPEG at quality 100 and returns it as Base64 with the DEFAULT flags,
     * which wrap long output into lines. Returns null for a null bitmap or when an IOException is
     * caught.
     */
    public static String bitmapToBase64NONseal(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // written bytes, and the second close in finally does nothing more.
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * DecodeThread must be started before its looper can back decodeHandle. The preview is started
     * before restart asks for the first frame.
     */
    public CommonHandler(Activity activity,
                         CameraOperation cameraOperation, int mode) {
        this.cameraOperation = cameraOperation;
        this.activity = activity;
        this.mode = mode;
        decodeThread = new HandlerThread("DecodeThread");
        decodeThread.start();
        decodeHandle = new Handler(decodeThread.getLooper()) {
            public void handleMessage(Message message) {
                if (message == null) {
                    return;
                }
                // Only MULTIPROCESSOR_ASYN_CODE decodes. Any other mode drops the frame without asking for another
                // one, so scanning stops.
                if (mode == MainActivity2.MULTIPROCESSOR_ASYN_CODE) {

                    // The frame arrives with width in arg1, height in arg2 and NV21 bytes in obj.
                    // decodeAsyn runs on DecodeThread, so conversion and cropping stay off this
                    // handler's own looper.
                    decodeAsyn(message.arg1, message.arg2, (byte[])message.obj, activity, 8191);
                }
            }
        };
        this.cameraOperation.startPreview();
        this.restart(DEFAULT_ZOOM);
    }

    @Override
    public void handleMessage(Message msg) {
        // Any message clears other pending message 1 entries, so the result is delivered at most
        // once even if several were queued.
        Log.e(TAG, String.valueOf(msg.what));
        removeMessages(1);
        if (msg.what == 1) {



            ((CommonActivity) activity).scanResultView.clear();

            ((CommonActivity) activity).setResult(123, new Intent().putExtra("code", rsText).putExtra("filepath", filepath));
           Log.e("扫描数据",rsText+" filepath"+filepath);
            activity.finish();

        }
    }

    /**
     * Stops the preview first, then quits the decode looper and waits at most 500 ms for
     * DecodeThread to end. An interrupt during that wait is only logged.
     */
    public void quit() {
        try {
            this.cameraOperation.stopPreview();
            this.decodeHandle.getLooper().quit();
            this.decodeThread.join(500L);
        } catch (InterruptedException e) {
            Log.w(TAG, e);
        }

    }

    /**
     * Hands decodeHandle to CameraOperation so the next frame is posted there at the given zoom.
     * It is called by the constructor and after every frame that yields no valid number or fails
     * recognition.
     */
    public void restart(double zoomValue) {
        this.cameraOperation.callbackFrame(this.decodeHandle, zoomValue);
    }

    /**
     * BITMAP_CODE decodes through ScanUtil and MULTIPROCESSOR_SYN_CODE through HmsScanAnalyzer;
     * any other flag returns null. The analyzer path returns null unless the first result has a non-empty value.
     */
    private HmsScan[] decodeSyn(int width, int height, byte[] data, Activity activity, int mode, int flag) {
        HmsScan[] results = null;
        Bitmap bitmap = convertToBitmap(width, height, data);
        if (flag == MainActivity2.BITMAP_CODE) {
            HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(mode).setPhotoMode(false).create();
            results = ScanUtil.decodeWithBitmap(activity, bitmap, options);
        } else if (flag == MainActivity2.MULTIPROCESSOR_SYN_CODE) {
            MLFrame frame = MLFrame.fromBitmap(bitmap);
            HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(mode).create();
            SparseArray<HmsScan> scans = new HmsScanAnalyzer(options).analyseFrame(frame);
            // Only the first entry is checked for a non-empty original value; if it passes, all
            // entries are copied in SparseArray key order.
            if (scans != null && scans.size() > 0 && scans.valueAt(0) != null && !TextUtils.isEmpty(scans.valueAt(0).getOriginalValue())) {
                results = new HmsScan[scans.size()];
                for (int i = 0; i < scans.size(); i++) {
                    results[i] = scans.valueAt(i);
                }
            }
        }


        return results;
    }

    private Bitmap convertToBitmap(int width, int height, byte[] data) {
        // NV21 input needs width*height*3/2 bytes, for example 3,110,400 for 1920x1080. The whole
        // frame is JPEG-compressed at quality 100 and decoded back into a Bitmap that the crop can
        // use.
        YuvImage img = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        img.compressToJpeg(new Rect(0, 0, width, height), 100, outputStream);
        byte[] bytes = outputStream.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private void decodeAsyn(int width, int height, byte[] data, Activity activity, int mode) {
        Bitmap bitmap = convertToBitmap(width, height, data);
        // Frames wider than tall get a 90-degree turn; square and portrait frames keep their
        // orientation.
        int rotate = bitmap.getHeight()<bitmap.getWidth()?90:0;

        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);

       // Cuts a 150-pixel column centred across the width, trimming 90 pixels at top and bottom,
       // then rotates it. For 1920x1080 the source rectangle starts at x=885, y=90 and is 150 by
       // 900, which rotates into a 900 by 150 strip. For 1080x1920 it starts at x=465 and stays
       // 150 by 1740. A frame narrower than 150 or not taller than 180 makes createBitmap throw.
       Bitmap strip = Bitmap.createBitmap(
                bitmap,
                bitmap.getWidth() / 2 - 75,
                90,
                150,
                bitmap.getHeight() - 180,
                matrix,
                true);
        bitmap.recycle();

        Log.e("扫描数据","宽"+strip.getWidth()+"高"+strip.getHeight());

        CommonActivity commonActivity= (CommonActivity)activity;
        InputImage inputImage = InputImage.fromBitmap(strip,0);
        TextRecognizer textRecognizer = TextRecognition.getClient(new ChineseTextRecognizerOptions.Builder().build());

        Calendar c = new GregorianCalendar();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        // The name has one-second resolution, so two frames saved within the same second write to
        // the same file.
        String path = activity.getFilesDir().getAbsolutePath() + "/" + df.format(c.getTime()) + ".png";
        File photo = new File(path);
        try {
            FileOutputStream fos = new FileOutputStream(photo);
            strip.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // Set only after the stream closes without error, and before recognition runs, so a
            // frame later rejected still leaves its path here.
            filepath=photo.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 获取图像中的文本
        textRecognizer
                .process(inputImage)
                .addOnSuccessListener(new OnSuccessListener<com.google.mlkit.vision.text.Text>() {
                    @Override
                    public void onSuccess(com.google.mlkit.vision.text.Text text) {
                      // Trims the text and keeps only letters, digits and hyphens: a recognized "
                      // AB-123 456." becomes "AB-123456".
                      String passportNo=text.getText().trim().replaceAll("[^a-zA-Z0-9-]", "");
                        // The ID-number check runs first. Only when it returns an empty result is
                        // the cleaned text tried with isValidPassportNumber and iszkz; on a match,
                        // hyphens are removed.
                        String cidNo=PassportValidator.isShenfenzhengNumber(passportNo);
                        if(TextUtils.isEmpty(cidNo)){
                            if(PassportValidator.isValidPassportNumber(passportNo)||PassportValidator.iszkz(passportNo)){
                                cidNo=passportNo.replaceAll("-","");
                            }
                        }

                        Log.e("数据passportNo111",cidNo);


                        if(!TextUtils.isEmpty(cidNo)){
                            cidNo=cidNo.replaceAll("-","");
                            commonActivity.value.setVisibility(View.VISIBLE);
                            commonActivity.image.setVisibility(View.VISIBLE);
                            commonActivity.cz.setVisibility(View.VISIBLE);
                            commonActivity.yes.setVisibility(View.VISIBLE);
                            commonActivity.value.setText(text.getText().trim());

                            Glide.with(commonActivity).load(strip).into(commonActivity.image);
                            // rsText must be set before the delayed message so handleMessage
                            // returns this number. The one-second delay keeps the text and strip
                            // on screen before the activity closes. This path requests no further
                            // frame.
                            rsText = cidNo;
                            commonActivity.scanResultView.setCameraInfo(1080, 1920);
                            commonActivity.scanResultView.invalidate();
                            sendEmptyMessageDelayed(1, 1000);


                            Log.e("数据passportNo111",cidNo);
                        }else{
                            commonActivity.value.setVisibility(View.GONE);
                            commonActivity.image.setVisibility(View.GONE);
                            commonActivity.cz.setVisibility(View.GONE);
                            commonActivity.yes.setVisibility(View.GONE);
                            // A rejected frame hides the controls and asks for the next frame. The
                            // strip is released here, while on the success path it is kept for
                            // Glide to display.
                            restart(DEFAULT_ZOOM);
                            strip.recycle();

                        }
                    }
                })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // A recognition failure is shown as a toast and then handled like
                                // a rejected frame.
                                ToastUtil.showToast(e.getMessage().trim());
                                commonActivity.value.setVisibility(View.GONE);
                                commonActivity.image.setVisibility(View.GONE);
                                commonActivity.cz.setVisibility(View.GONE);
                                commonActivity.yes.setVisibility(View.GONE);
                                restart(DEFAULT_ZOOM);
                                strip.recycle();
                            }
                        })
                // One recognizer per frame: it is released once this frame is read.
                .addOnCompleteListener(task -> textRecognizer.close());
    }
}
