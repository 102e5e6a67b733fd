/*
 * Stand-in for Google ML Kit's recognised-text result (com.google.mlkit.vision.text.Text), which no
 * registry here serves: it holds the text that TextRecognition.putBeforeCamera(String) put before
 * the camera.
 */
package com.google.mlkit.vision.text;

public class Text {

    private final String text;

    Text(String text) {
        this.text = text;
    }

    /** All recognised text ("" when none). */
    public String getText() {
        return text;
    }
}
