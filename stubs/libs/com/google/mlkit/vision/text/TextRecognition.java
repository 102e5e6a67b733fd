/*
 * Stand-in for Google ML Kit text recognition (com.google.mlkit:text-recognition-chinese), which no
 * registry here serves. PLAIN STAND-IN: it reads no pixels. Every TextRecognizer.process(image)
 * reports the text that is "before the camera" at the moment of the call, as set by a run through
 *
 *     TextRecognition.putBeforeCamera(String text)   // null or "" = no text before the camera
 *
 * Initially there is no text: process() then gives a Text whose getText() is "". The result comes
 * as a completed com.google.android.gms.tasks.Task, so listeners added with
 * addOnSuccessListener(listener) run on the main thread, as with the real library.
 */
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;

public final class TextRecognition {

    private static volatile String beforeCamera = "";

    private TextRecognition() {
    }

    public static TextRecognizer getClient(ChineseTextRecognizerOptions options) {
        return new TextRecognizer();
    }

    /** Puts this text before the camera for the following process() calls; null or "" = none. */
    public static void putBeforeCamera(String text) {
        beforeCamera = text == null ? "" : text;
    }

    static String textBeforeCamera() {
        return beforeCamera;
    }
}
