package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Stand-in for the Android host (the system's activity manager and its user) on top of
 * Robolectric: it starts the app's launcher activity from the manifest, keeps the back stack,
 * starts what the app starts (activities, for a result too, and services), drops a screen from
 * the stack as soon as it finishes and hands its result back to the caller, answers permission
 * prompts (allowed, unless denyPermissions), plays the system camera app (writes {@link #picture}
 * to the capture intent's output) and lets a run click, type, press Back, turn the phone (the top
 * screen is re-created) and read the screen by view id name; a shown screen's SurfaceViews get
 * their surface.
 */
public final class AppHost {

    /** The picture in front of the camera: what a camera capture returns. */
    public static byte[] picture;

    public boolean denyPermissions;
    /** Intents that no activity of the app answers (installer, gallery ...), in order. */
    public final List<Intent> external = new ArrayList<>();

    private final Application app = RuntimeEnvironment.getApplication();
    private long nextFrame;
    private final Deque<Screen> stack = new ArrayDeque<>();

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        final Screen caller;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Screen caller) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
            this.caller = caller;
        }
    }

    /** Starts the app as the launcher does and lets it settle for ms. */
    public static AppHost boot(long ms) {
        AppHost host = new AppHost();
        // As on Android, an exception that reaches the main thread's handler (e.g. from an Rx callback) ends the app: the run fails with it.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> {
            throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
        });
        // As on a device, the public Pictures directory lies in the external storage (FileProvider's external-path).
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // A new device: FileProvider reads its roots (this run's directories) anew.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        host.launch();
        host.pump(ms);
        return host;
    }

    /** The user taps the app's icon: its launcher activity starts anew once the app has closed, else the app shows as it was. */
    public void launch() {
        if (stack.isEmpty()) {
            open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Runs the main thread and the host for ms, or until cond holds (cond may be null). */
    public boolean pump(long ms, java.util.function.BooleanSupplier cond) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = step();
            if (cond != null && cond.getAsBoolean()) {
                return true;
            }
            if (!busy) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            }
        } while (System.currentTimeMillis() < end);
        return cond == null;
    }

    public void pump(long ms) {
        pump(ms, null);
    }

    /** One round of the host's own work; true when something happened. */
    private boolean step() {
        boolean busy = false;
        if (System.currentTimeMillis() >= nextFrame) {
            nextFrame = System.currentTimeMillis() + 200;
            HostCamera.feedFrame();
        }
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
            open(started.intent, started.requestCode);
            busy = true;
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            runService(service);
            busy = true;
        }
        Screen top = stack.peek();
        for (Screen s : new ArrayList<>(stack)) {
            if (s.controller.get().isFinishing()) {
                close(s, s == top);
                busy = true;
            }
        }
        if (top != stack.peek() && !stack.isEmpty()) {
            stack.peek().controller.restart().start().resume().topActivityResumed(true);
            surfaces(top(), true);
        }
        return busy;
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) {
        try {
            Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends android.app.Service> c = Robolectric.buildService(cls, intent).create();
            c.startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) {
        ComponentName cn = intent.getComponent();
        if (cn == null && MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            capture(intent, requestCode);
            return;
        }
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            answerPermissions(intent);
            return;
        }
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            external.add(intent);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.pop().controller.pause().stop().destroy();
            }
        } else if (!stack.isEmpty()) {
            stack.peek().controller.pause().stop();
            surfaces(top(), false);
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
            Screen caller = stack.peek();
            stack.push(new Screen(Robolectric.buildActivity(cls, intent).setup(), intent, requestCode, caller));
            surfaces(top(), true);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user answers a permission prompt: allows all, or denies all when denyPermissions. */
    private void answerPermissions(Intent request) {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            if (denyPermissions) {
                results[i] = PackageManager.PERMISSION_DENIED;
            } else {
                shadowOf(app).grantPermissions(names[i]);
            }
        }
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(top()).receiveResult(request, Activity.RESULT_OK, answer);
    }

    /** The system camera app: saves the picture where the caller asked and returns RESULT_OK. */
    private void capture(Intent intent, int requestCode) {
        Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        int result = Activity.RESULT_CANCELED;
        if (picture != null && out != null) {
            try (OutputStream os = app.getContentResolver().openOutputStream(out)) {
                os.write(picture);
                result = Activity.RESULT_OK;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        if (requestCode >= 0 && top() != null) {
            shadowOf(top()).receiveResult(intent, result, null);
        }
    }

    /** A finished screen leaves the stack at once, wherever it is; its caller gets its result. */
    private void close(Screen done, boolean shown) {
        stack.remove(done);
        Activity child = done.controller.get();
        if (shown) {
            done.controller.pause().stop();
            surfaces(child, false);
        }
        done.controller.destroy();
        if (done.requestCode >= 0 && stack.contains(done.caller)) {
            shadowOf(done.caller.controller.get()).receiveResult(done.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        }
    }

    /** As Android does, a shown screen's SurfaceViews get their surface; a hidden one's lose it. */
    private static void surfaces(View v, boolean created) {
        if (v instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) {
                if (created) {
                    c.surfaceCreated(holder);
                    c.surfaceChanged(holder, PixelFormat.OPAQUE, v.getWidth(), v.getHeight());
                } else {
                    c.surfaceDestroyed(holder);
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            surfaces(((ViewGroup) v).getChildAt(i), created);
        }
    }

    private static void surfaces(Activity a, boolean created) {
        surfaces(a.getWindow().getDecorView(), created);
    }

    /** The user turns the phone: Android re-creates the top screen (and its fragments) from its saved state. */
    public void rotate() {
        stack.peek().controller.recreate();
        surfaces(top(), true);
        pump(300);
    }

    /** Presses the Back key (down, then up) in the top window: a shown dialog first, else the screen. */
    public void back() {
        View window = rootView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        pump(300);
    }

    /** The visible views with this id name (the app's, else Android's) in the top window (a dialog over the screen first). */
    public List<View> views(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android"); // a system dialog's button1 / button2
        }
        List<View> found = new ArrayList<>();
        collect(rootView(), id, found);
        return found;
    }

    public View view(String idName) {
        List<View> found = views(idName);
        if (found.isEmpty()) {
            throw new IllegalStateException("no visible view '" + idName + "' on " + top().getClass().getSimpleName());
        }
        return found.get(0);
    }

    public void click(String idName) {
        click(idName, 0);
    }

    /** Clicks the index-th visible view with this id (rows of a list repeat their ids). */
    public void click(String idName, int index) {
        views(idName).get(index).performClick();
        pump(300);
    }

    /** The user drags this view (a list that refreshes on pull) down from its top and lets go. */
    public void pull(String idName) {
        View v = view(idName);
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 0, 0));
        for (int y = 50; y <= 1000; y += 50) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 1000, 0));
        endAnimations(v);
        pump(300);
    }

    /**
     * Runs the view animations under v to their end as drawn frames do, View.onAnimationEnd
     * included (Robolectric's own animation runner never calls it).
     */
    private static void endAnimations(View v) {
        Animation a = v.getAnimation();
        if (a != null && a.getRepeatCount() == 0) {
            Transformation t = new Transformation();
            a.getTransformation(SystemClock.uptimeMillis(), t);
            a.getTransformation(SystemClock.uptimeMillis() + a.getStartOffset() + a.getDuration() + 1, t);
            v.clearAnimation();
            try {
                java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(v);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            endAnimations(((ViewGroup) v).getChildAt(i));
        }
    }

    /** The user taps the field (it takes the focus) and types the text. */
    public void type(String idName, String text) {
        EditText field = (EditText) view(idName);
        field.requestFocus();
        // Robolectric's activity reports only a focus set on it: as on Android, its window's.
        shadowOf(top()).setCurrentFocus(top().getWindow().getDecorView().findFocus());
        field.setText(text);
        pump(100);
    }

    /** The user swipes this list (or any scrolling view) up: its content moves down by one screen, its own height. */
    public void scroll(String idName) {
        View v = view(idName);
        v.scrollBy(0, v.getHeight());
        pump(300);
    }

    /** Presses the keyboard's action key (search, done ...) in this text field. */
    public void imeAction(String idName) {
        TextView field = (TextView) view(idName);
        field.onEditorAction(field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
        pump(300);
    }

    public String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    /** The texts of all visible views with this id (one per row of a list). */
    public List<String> texts(String idName) {
        List<String> out = new ArrayList<>();
        for (View v : views(idName)) {
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private View rootView() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.getWindow() != null && unwrap(d.getContext()) == top() && !isLoading(d)) {
                return d.getWindow().getDecorView();
            }
        }
        return top().getWindow().getDecorView();
    }

    private static boolean isLoading(Dialog d) {
        return d.getWindow().getDecorView().findViewById(
                RuntimeEnvironment.getApplication().getResources().getIdentifier("iv_loading", "id",
                        RuntimeEnvironment.getApplication().getPackageName())) != null;
    }

    private static Object unwrap(android.content.Context c) {
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c;
    }

    private static void collect(View v, int id, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), id, out);
            }
        }
    }

    /** The top screen's name and its visible texts, one per line, as a user reads them. */
    public String screen() {
        if (top() == null) {
            return "[no screen: the app has closed]\n";
        }
        StringBuilder sb = new StringBuilder("[" + top().getClass().getSimpleName() + "]\n");
        texts(rootView(), sb);
        return sb.toString();
    }

    private void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String name = "";
            try {
                name = v.getId() > 0 ? app.getResources().getResourceEntryName(v.getId()) : "";
            } catch (android.content.res.Resources.NotFoundException e) {
                // a view id made at run time has no name
            }
            sb.append("  ").append(name.isEmpty() ? "" : name + ": ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), sb);
            }
        }
    }
}
