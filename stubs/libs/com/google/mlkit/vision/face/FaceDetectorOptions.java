/*
 * Stand-in for Google ML Kit's FaceDetectorOptions (com.google.mlkit:face-detection), which no
 * registry here serves. Of the settings only the classification mode matters to the stand-in:
 * with CLASSIFICATION_MODE_ALL the detected face carries its eye-open probabilities.
 */
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {

    public static final int PERFORMANCE_MODE_ACCURATE = 2;
    public static final int LANDMARK_MODE_ALL = 2;
    public static final int CLASSIFICATION_MODE_ALL = 2;

    private final int classificationMode;

    private FaceDetectorOptions(int classificationMode) {
        this.classificationMode = classificationMode;
    }

    boolean classifies() {
        return classificationMode == CLASSIFICATION_MODE_ALL;
    }

    public static class Builder {
        private int classificationMode;

        public Builder() {
        }

        /** Accepted; the stand-in has one speed. */
        public Builder setPerformanceMode(int performanceMode) {
            return this;
        }

        /** Accepted; the stand-in reports no landmarks. */
        public Builder setLandmarkMode(int landmarkMode) {
            return this;
        }

        public Builder setClassificationMode(int classificationMode) {
            this.classificationMode = classificationMode;
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(classificationMode);
        }
    }
}
