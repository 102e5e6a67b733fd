/*
 * Stand-in for Google ML Kit's InputImage (com.google.mlkit:vision-common), which no registry here
 * serves. It only carries the frame handed to a detector: the ML Kit stand-ins read no pixels (see
 * TextRecognition and FaceDetection for what they report instead).
 */
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public class InputImage {

    private final Bitmap bitmap;
    private final int rotationDegrees;

    private InputImage(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap, rotationDegrees);
    }
}
