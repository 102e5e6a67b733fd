/*
 * Stand-in for Google ML Kit's Face (com.google.mlkit:face-detection), which no registry here
 * serves: a face put before the camera with FaceDetection.putBeforeCamera(Float, Float).
 */
package com.google.mlkit.vision.face;

public class Face {

    private final Float leftEyeOpenProbability;
    private final Float rightEyeOpenProbability;

    Face(Float leftEyeOpenProbability, Float rightEyeOpenProbability) {
        this.leftEyeOpenProbability = leftEyeOpenProbability;
        this.rightEyeOpenProbability = rightEyeOpenProbability;
    }

    Face withoutClassification() {
        return new Face(null, null);
    }

    /** 0..1, or null when not classified. */
    public Float getLeftEyeOpenProbability() {
        return leftEyeOpenProbability;
    }

    /** 0..1, or null when not classified. */
    public Float getRightEyeOpenProbability() {
        return rightEyeOpenProbability;
    }

    /** Always null: the stand-in puts no smile before the camera. */
    public Float getSmilingProbability() {
        return null;
    }
}
