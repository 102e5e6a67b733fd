package host;

import android.content.Intent;

import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.text.TextRecognition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import server.ExamServer;

/**
 * The app's start here (README): starts the exam-server stand-in, boots the app under Robolectric
 * as Android does (AppApplication, then the launcher activity of the manifest) on a phone-sized
 * screen, lets the splash pass and prints the screen that the app shows. -Dsteps="..." then plays
 * a user's steps, split by ';': type:ID=TEXT, click:ID or click:ID#N (the N-th row's view), ime:ID
 * (the keyboard's action key, e.g. search, in that field), pull:ID (swipe that view down to
 * refresh), scroll:ID (swipe that list up by one screen), back (the Back key), launch (tap the
 * app's icon), wait:MS, show (prints the screen), camera:TEXT (the picture in front of the camera
 * holds these bytes), ocr:TEXT (text in front of the camera, for ML Kit's stand-in),
 * face:LEFT,RIGHT (a face with these eye-open probabilities in front of the camera), noface.
 * After each step it prints the step's new toast, each request that left the app and, when the
 * step closed the app's last screen, that the app has closed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {

    @Test
    public void start() {
        ExamServer server = ExamServer.start(18080);
        try {
            AppHost host = AppHost.boot(3000);
            System.out.println(host.screen());
            String steps = System.getProperty("steps", "");
            for (String step : steps.split(";")) {
                step = step.trim();
                if (step.isEmpty()) {
                    continue;
                }
                String toast = AppHost.lastToast();
                int outside = host.external.size();
                boolean open = host.top() != null;
                run(host, step);
                System.out.println("> " + step);
                if (AppHost.lastToast() != null && !AppHost.lastToast().equals(toast)) {
                    System.out.println("  toast: " + AppHost.lastToast());
                }
                for (Intent i : host.external.subList(outside, host.external.size())) {
                    System.out.println("  outside: " + i.getAction() + " " + i.getType() + " " + i.getData());
                }
                if (open && host.top() == null) {
                    System.out.print(host.screen());
                }
            }
            if (!steps.isEmpty()) {
                System.out.println(host.screen());
            }
        } finally {
            server.stop();
        }
    }

    private static void run(AppHost host, String step) {
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.substring(verb.length()).replaceFirst("^:", "");
        switch (verb) {
            case "type":
                host.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                break;
            case "click":
                String[] idAndRow = arg.split("#");
                host.click(idAndRow[0], idAndRow.length > 1 ? Integer.parseInt(idAndRow[1]) : 0);
                host.pump(1500);
                break;
            case "ime":
                host.imeAction(arg);
                host.pump(1500);
                break;
            case "pull":
                host.pull(arg);
                host.pump(1500);
                break;
            case "scroll":
                host.scroll(arg);
                break;
            case "back":
                host.back();
                break;
            case "launch":
                host.launch();
                host.pump(3000);
                break;
            case "wait":
                host.pump(Long.parseLong(arg));
                break;
            case "show":
                System.out.println(host.screen());
                break;
            case "camera":
                AppHost.picture = arg.getBytes(StandardCharsets.UTF_8);
                break;
            case "ocr":
                TextRecognition.putBeforeCamera(arg);
                break;
            case "face":
                String[] eyes = arg.split(",");
                FaceDetection.putBeforeCamera(Float.valueOf(eyes[0]), Float.valueOf(eyes[1]));
                break;
            case "noface":
                FaceDetection.clearCamera();
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
    }
}
