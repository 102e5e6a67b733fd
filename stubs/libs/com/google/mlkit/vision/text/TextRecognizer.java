/*
 * Stand-in for Google ML Kit's TextRecognizer (com.google.mlkit:text-recognition-chinese), which no
 * registry here serves. process() reads no pixels: it reports the text put before the camera with
 * TextRecognition.putBeforeCamera(String) (see TextRecognition).
 */
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

public class TextRecognizer {

    TextRecognizer() {
    }

    /** A completed task with the text before the camera now (getText() "" when there is none). */
    public Task<Text> process(InputImage image) {
        return Tasks.forResult(new Text(TextRecognition.textBeforeCamera()));
    }

    /** Releases the recognizer; this stand-in holds nothing. */
    public void close() {
    }
}
