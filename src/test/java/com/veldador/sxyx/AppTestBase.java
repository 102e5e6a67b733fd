package com.veldador.sxyx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.google.mlkit.vision.face.FaceDetection;
import com.veldador.sxyx.Activity.ChooseKcActivity;
import com.veldador.sxyx.Activity.ChooseKdActivity;
import com.veldador.sxyx.Activity.ChooseKsActivity;
import com.veldador.sxyx.Activity.LiveStudentActivity;
import com.veldador.sxyx.Activity.MainActivity2;
import com.veldador.sxyx.Activity.TeacherRzActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;
import server.ExamServer;

/**
 * Runs the app from its start under Robolectric against the exam-server stand-in, fresh for each
 * test class.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ExamServer server;
    protected AppHost host;

    @BeforeClass
    public static void startServer() {
        server = ExamServer.start(18080);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Starts the app and logs in through the login screen as a user with this seed account. */
    protected AppHost loginAs(String mobile) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host = AppHost.boot(0);
        waitFor(com.veldador.sxyx.Activity.LoginActivity.class);
        host.type("et_login_username", mobile);
        host.type("et_login_password", "secret");
        host.click("bt_login");
        waitFor(MainActivity2.class);
        return host;
    }

    /** Home → 考生核验 → the self-check menu's 常规核验 → first centre → first exam: the sessions. */
    protected void openChiefSessions() {
        host.click("renzhng");
        waitFor(TeacherRzActivity.class);
        waitUntil("self-check menu", () -> !host.views("changgui").isEmpty());
        host.click("changgui");
        waitFor(ChooseKdActivity.class);
        waitUntil("centres", () -> !host.views("ll").isEmpty());
        host.click("ll");
        waitFor(ChooseKcActivity.class);
        waitUntil("exams", () -> !host.views("ll").isEmpty());
        host.click("ll");
        waitFor(ChooseKsActivity.class);
        waitUntil("sessions", () -> !host.views("submit2").isEmpty());
    }

    /** The user, before the live face capture, looks at it and blinks. */
    protected void blink() {
        waitFor(LiveStudentActivity.class);
        FaceDetection.putBeforeCamera(0.9f, 0.9f);
        waitUntil("asks for a blink", () -> "请眨眼~".equals(host.text("tip")));
        FaceDetection.putBeforeCamera(0.1f, 0.1f);
        host.pump(600);
        FaceDetection.putBeforeCamera(0.9f, 0.9f);
    }

    /** Runs the app until the top screen is of this class; fails after 10 s. */
    protected <T extends Activity> T waitFor(Class<T> screen) {
        assertTrue("expected " + screen.getSimpleName() + " but is " + host.top().getClass().getSimpleName(),
                host.pump(10000, () -> screen.isInstance(host.top())));
        return screen.cast(host.top());
    }

    /** Runs the app until cond holds; fails after 10 s. */
    protected void waitUntil(String what, java.util.function.BooleanSupplier cond) {
        assertTrue(what, host.pump(10000, cond));
    }
}
