/*
 * Stand-in for Google ML Kit face detection (com.google.mlkit:face-detection), which no registry
 * here serves. PLAIN STAND-IN: it reads no pixels. Every FaceDetector.process(image) reports the
 * faces "before the camera" at the moment of the call, as set by a run through
 *
 *     FaceDetection.putBeforeCamera(Float leftEyeOpen, Float rightEyeOpen)  // one face, eye-open
 *                                                                           // probabilities 0..1
 *                                                                           // (null = unknown)
 *     FaceDetection.clearCamera()                                           // no face
 *
 * Initially there is no face: process() then gives an empty list. With one face before the camera
 * process() gives a one-element list; its eye-open probabilities are reported only when the
 * detector was built with CLASSIFICATION_MODE_ALL (otherwise null, as with the real library), and
 * its smiling probability is always null (the stand-in has none). The result comes as a completed
 * com.google.android.gms.tasks.Task, so listeners added with addOnSuccessListener(listener) or
 * addOnCompleteListener(listener) run on the main thread, as with the real library.
 */
package com.google.mlkit.vision.face;

public final class FaceDetection {

    private static volatile Face beforeCamera;

    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector(options);
    }

    /** Puts one face with these eye-open probabilities before the camera (replacing any other). */
    public static void putBeforeCamera(Float leftEyeOpen, Float rightEyeOpen) {
        beforeCamera = new Face(leftEyeOpen, rightEyeOpen);
    }

    /** Leaves nothing before the camera: process() finds no face. */
    public static void clearCamera() {
        beforeCamera = null;
    }

    static Face faceBeforeCamera() {
        return beforeCamera;
    }
}
