/*
 * Drives the invigilator self-check through the test host: each UI test logs in with a seeded
 * mobile, opens the self-check screen and then either feeds face-detector readings or calls the
 * activity result directly. It then asserts on the toast, on which menu buttons exist and on which
 * activity is on top. The @Before step sets the server's update answer and clears what the
 * detector sees, so no dialog or leftover face reaches a test. A separate test runs the image
 * compressor on generated noise JPEGs, pumping the main looper until its callback hands back a
 * file.
 */
package com.veldador.sxyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.google.mlkit.vision.face.FaceDetection;
import com.veldador.sxyx.Activity.ChooseKdActivity;
import com.veldador.sxyx.Activity.LiveStudentActivity;
import com.veldador.sxyx.Activity.LoginActivity;
import com.veldador.sxyx.Activity.MainActivity;
import com.veldador.sxyx.Activity.SFZHYActivity;
import com.veldador.sxyx.Activity.TeacherRzActivity;
import com.veldador.sxyx.Activity.YCRolesActivity;
import com.veldador.sxyx.Untils.ImageCompressHelper;
import com.veldador.sxyx.Untils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import host.AppHost;

/** The invigilator's face self-check (TeacherRzActivity, LiveStudentActivity) and its menu. */
public class FaceCheckTest extends AppTestBase {

    /**
     * Runs before every test, so the camera shows no face until a test places one.
     */
    @Before
    public void noUpdateNoFace() {
        server.setUpdate("1", "0");
        FaceDetection.clearCamera();
    }

    /**
     * Logs in, taps the home screen's self-check button, waits for the self-check activity, then
     * gives it 500 ms of looper time before the caller looks at its views.
     */
    private TeacherRzActivity openSelfCheck(String mobile) {
        loginAs(mobile);
        host.click("renzhng");
        TeacherRzActivity rz = waitFor(TeacherRzActivity.class);
        host.pump(500);
        return rz;
    }

    /**
     * True only when all three menu entries are in the view tree; it is passed to waitUntil, so it
     * is polled rather than checked once.
     */
    private boolean menuShown() {
        return !host.views("changgui").isEmpty() && !host.views("shenfenzheng").isEmpty()
                && !host.views("items_yichang").isEmpty();
    }

    @Test
    public void blinkMatchesAndShowsMenu() {
        openSelfCheck("13800000003");
        // Before any face has matched, this account sees no menu.
        assertTrue(host.views("changgui").isEmpty());
        host.click("takephoto");
        blink();
        waitFor(TeacherRzActivity.class);
        waitUntil("menu after match", this::menuShown);
        assertEquals("校验成功！", AppHost.lastToast());
        // After a match the photo button is gone, so the menu replaces it rather than sitting
        // beside it.
        assertTrue(host.views("takephoto").isEmpty());
        host.click("changgui");
        waitFor(MainActivity.class);
    }

    @Test
    public void noBlinkTakesNoPicture() {
        openSelfCheck("13800000004");
        host.click("takephoto");
        waitFor(LiveStudentActivity.class);
        host.pump(800);
        assertEquals("请正对屏幕", host.text("tip"));
        // Two different detector readings 1.5 s apart still leave the liveness screen open with
        // the blink prompt, so no picture is taken and going back shows no menu.
        FaceDetection.putBeforeCamera(0.9f, 0.9f);
        host.pump(1500);
        FaceDetection.putBeforeCamera(0.1f, 0.1f);
        host.pump(1500);
        assertTrue(host.top() instanceof LiveStudentActivity);
        assertEquals("请眨眼~", host.text("tip"));
        host.click("back");
        waitFor(TeacherRzActivity.class);
        assertTrue(host.views("changgui").isEmpty());
    }

    @Test
    public void refusedPictureShowsNoMenuAndExpiredTokenGoesToLogin() throws IOException {
        TeacherRzActivity rz = openSelfCheck("13800000003");
        // A zero-byte temp file is handed over as the captured picture; the test expects a failure
        // toast, no menu and the self-check screen still on top.
        File empty = File.createTempFile("face", ".jpg");
        rz.onActivityResult(998, Activity.RESULT_OK, new Intent().putExtra("filepath", empty.getPath()));
        waitUntil("refused", () -> "校验失败！".equals(AppHost.lastToast()));
        host.pump(300);
        assertTrue(host.views("changgui").isEmpty());
        assertTrue(host.top() instanceof TeacherRzActivity);

        File face = image(200, 200, "face.jpg");
        // A real image with a token the server does not know is expected to end on the login
        // screen.
        Preferences.saveToken("expired");
        rz.onActivityResult(998, Activity.RESULT_OK, new Intent().putExtra("filepath", face.getPath()));
        waitFor(LoginActivity.class);
    }

    @Test
    public void dutyDecidesMenuAndWhereItGoes() {
        openSelfCheck("13800000002");
        assertTrue("巡考 checks the face first", host.views("changgui").isEmpty());
        // The saved token is emptied before logging in again as another account.
        Preferences.saveToken("");
        openSelfCheck("13800000001");
        waitUntil("总监考 with is_check 0: menu at once", this::menuShown);
        host.click("changgui");
        waitFor(ChooseKdActivity.class);
        host.back();
        host.click("shenfenzheng");
        waitFor(SFZHYActivity.class);
        host.back();
        host.click("items_yichang");
        waitFor(YCRolesActivity.class);
    }

    @Test
    public void compressKeepsSmallFileAndShrinksLargeOne() throws IOException {
        // A 300x400 image is expected back as the very same File object, so small inputs are
        // returned untouched.
        File small = image(300, 400, "small.jpg");
        assertSame(small, compress(small));

        File large = image(2400, 3600, "large.jpg");
        // 2400x3600 noise must exceed 800 KB here, otherwise the shrinking branch would not be
        // exercised.
        assertTrue(large.length() > 800 * 1024);
        File out = compress(large);
        assertNotEquals(large, out);
        assertTrue("under 600 KB: " + out.length(), out.length() > 0 && out.length() <= 600 * 1024);
        BitmapFactory.Options o = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header dimensions into outWidth and outHeight without
        // allocating pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.getPath(), o);
        assertTrue("fits 720x1280: " + o.outWidth + "x" + o.outHeight, o.outWidth <= 720 && o.outHeight <= 1280);
    }

    /**
     * Runs ImageCompressHelper.process and waits up to 20 s for onSuccess; onFail records nothing,
     * so a failure shows up as the assertNotNull message below rather than as an exception.
     */
    private static File compress(File source) throws IOException {
        File dest = File.createTempFile("out", ".jpg");
        AtomicReference<File> result = new AtomicReference<>();
        ImageCompressHelper.process(source, dest, new ImageCompressHelper.OnCompletionListener() {
            @Override
            public void onSuccess(File file) {
                result.set(file);
            }

            @Override
            public void onFail() {
            }
        });
        // Each round idles the Robolectric main looper 50 ms so callbacks posted there run, then
        // sleeps 20 ms of real time for background work; the loop ends on a result or after 20 s
        // of wall clock.
        for (long end = System.currentTimeMillis() + 20000; result.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            sleep(20);
        }
        assertNotNull("compressed", result.get());
        return result.get();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it, so the thread's interrupted
            // state is kept.
            Thread.currentThread().interrupt();
        }
    }

    /** A JPEG of noise (hard to compress) of this size in the app's cache. */
    private static File image(int w, int h, String name) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // A fixed seed gives the same noise, and so the same file size, on every run.
        Random r = new Random(1);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, r.nextInt());
            }
        }
        // The file goes into the app's cache dir under the caller's name, so calling again with
        // the same name overwrites it.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(img, "jpg", f);
        return f;
    }
}
