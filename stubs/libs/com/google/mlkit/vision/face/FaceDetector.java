/*
 * Stand-in for Google ML Kit's FaceDetector (com.google.mlkit:face-detection), which no registry
 * here serves. process() reads no pixels: it reports the face put before the camera with
 * FaceDetection.putBeforeCamera(Float, Float) / FaceDetection.clearCamera() (see FaceDetection).
 */
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {

    private final boolean classifies;

    FaceDetector(FaceDetectorOptions options) {
        this.classifies = options != null && options.classifies();
    }

    /** A completed task with the faces before the camera now (empty list when none). */
    public Task<List<Face>> process(InputImage image) {
        List<Face> faces = new ArrayList<Face>();
        Face face = FaceDetection.faceBeforeCamera();
        if (face != null) {
            faces.add(classifies ? face : face.withoutClassification());
        }
        return Tasks.forResult(faces);
    }

    /** The stand-in holds no resources. */
    public void close() {
    }
}
