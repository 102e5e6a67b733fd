/*
 * Compresses an image file in the background. process hands the work to ExecutorHelper, compress
 * decides whether the file needs shrinking, and saveImage rotates it, re-encodes it as JPEG and
 * writes it out. Files under 800 KB are passed back unchanged. Larger ones are subsampled while
 * decoding, scaled down toward 720x1280 when big enough, and written to the destination. A given
 * listener hears back on the main thread with onSuccess or, if an Exception is thrown, onFail.
 */
package com.veldador.sxyx.Untils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressHelper {

    public interface OnCompletionListener {
        void onSuccess(File file);
        void onFail();
    }

    public static void process(final File source, final File destination,final OnCompletionListener listener) {
        // Zero rotation makes saveImage skip the rotate step.
        process(source, destination,0, listener);
    }

    public static void process(final File source, final File destination, final float rotation,final OnCompletionListener listener) {
        ExecutorHelper.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                compress(source, destination, rotation,listener);
            }
        });
    }

    private static void compress(final File source, final File destination, float rotation,OnCompletionListener listener) {
        try {
            Log.e("图片大小",source.length()/1024 + "kb");
            // Integer KB, so an 819,199-byte file counts as 799 and the source itself goes to
            // onSuccess; destination is not written and rotation is not applied.
            if(source.length()/1024 < 800) {
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(source);
                    }
                });
            }
            }
            else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first pass reads only the dimensions, so inSampleSize can be chosen before
                // any pixels are loaded.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(source.getAbsolutePath(), options);
                // E.g. 4000x3000 gives 4000/1080=3 and 3000/1920=1, so ratio 3.
                options.inSampleSize = getRatioSize(options.outWidth, options.outHeight);
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
                Log.e("ImageCompressHelper", String.format("compress() inSampleSize: %d width*height: %d*%d size: %.2fk", options.inSampleSize, bitmap.getWidth(), bitmap.getHeight(), bitmap.getByteCount() / 1024d));
                //缩小图片
                int ww = 720;
                int hh = 1280;
                double widthRatio = (double) bitmap.getWidth() / ww;
                double heightRatio = (double) bitmap.getHeight() / hh;
                // Scales only when both sides reach 720x1280 or one side is over double; scale is
                // the reciprocal of the larger ratio, e.g. 2000x1500 gives ratios 2.78 and 1.17,
                // scale 0.36, about 720x540.
                if(widthRatio>=1&&heightRatio>=1||widthRatio>2||heightRatio>2) {//只有给出范围才缩小
                    float scale = (float)(widthRatio>heightRatio?1/widthRatio:1/heightRatio);
                    Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);
                    Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    // createBitmap may hand back the same object, and recycling it then would
                    // destroy the bitmap still in use.
                    if (bitmap != scaled) {
                        bitmap.recycle();
                        bitmap = scaled;
                    }
                    Log.e("ImageCompressHelper", String.format("compress() scale: %.3f width*height: %d*%d size: %.2fk", scale, bitmap.getWidth(), bitmap.getHeight(), bitmap.getByteCount() / 1024d));
                }

                saveImage(destination, bitmap, rotation);
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(destination);
                        }
                    });
                }
            }
        } catch (final Exception e) {
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFail();
                    }
                });
            }
            e.printStackTrace();
        }
    }

    private static void saveImage(File destination, Bitmap bitmap, float rotation) throws Exception {
        Bitmap rotated = null;
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            // postRotate takes degrees.
            matrix.postRotate(rotation);
            rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (bitmap != rotated) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }


        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(512000);
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality steps 100, 95, 90, 85, 80, 75 while the output exceeds 600 KB, so at most six
        // encodes, and the last result may still be over 600 KB.
        while(baos.size()/1024 > 600 && quality >= 80){
            Log.e("saveImage()", "ByteArrayOutputStream.size(): " + baos.size()/1024 + "k quality:" + quality);
            baos.reset();
            quality = quality -5;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // The bitmap is recycled here, so callers must not use it after saveImage returns.
        bitmap.recycle();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destination);
            // A write failure propagates to compress, which reports onFail; close errors below are
            // ignored.
            baos.writeTo(fos);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            try {
                baos.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Integer ratios against 1080x1920: subsampling happens only when both reach 1 or one exceeds
     * 2, e.g. 2160x1000 gives 2 and 0, so 1, while 3300x1000 gives 3.
     */
    private static int getRatioSize(int bitmapWidth, int bitmapHeight) {
        final int REQUEST_MAX_WIDTH = 1080;
        final int REQUEST_MAX_HEIGHT = 1920;
        int ratioWidth = bitmapWidth / REQUEST_MAX_WIDTH;
        int ratioHeight = bitmapHeight / REQUEST_MAX_HEIGHT;
        int ratio = 1;
        if(ratioWidth>=1&&ratioHeight>=1||ratioWidth>2||ratioHeight>2){
            //select max ratio to compress
            ratio = ratioWidth > ratioHeight ? ratioWidth : ratioHeight;
        }else {
            ratio = 1;
        }
        return ratio;
    }

    /**
     * Does nothing; nothing here needs releasing.
     */
    public static void close() {

    }
}
