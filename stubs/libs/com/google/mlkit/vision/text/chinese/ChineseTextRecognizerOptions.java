/*
 * Stand-in for Google ML Kit's ChineseTextRecognizerOptions (com.google.mlkit:text-recognition-chinese),
 * which no registry here serves. It has no settings: the text-recognition stand-in reads no pixels.
 */
package com.google.mlkit.vision.text.chinese;

public class ChineseTextRecognizerOptions {

    private ChineseTextRecognizerOptions() {
    }

    public static class Builder {
        public Builder() {
        }

        public ChineseTextRecognizerOptions build() {
            return new ChineseTextRecognizerOptions();
        }
    }
}
