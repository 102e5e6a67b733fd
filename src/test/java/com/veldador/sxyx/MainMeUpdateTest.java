/*
 * Covers the main screen after login: the two bottom tabs with their fragment, icon and colour
 * swaps, the me tab's account fields and links, logout, and token expiry on resume. It also covers
 * the version log with pull-to-refresh, the local upload history read from DataCacheUtils, and the
 * update dialog that the server's update answer triggers. Each test logs in through the base-class
 * helper with a seeded account and drives the app by view id through the host. setUpdate takes a
 * server version and a flag: "0" is off, "1" is optional and "2" is forced. The @Before answer
 * reports the app's own version, so a dialog appears only when a test sets a higher one before
 * logging in.
 */
package com.veldador.sxyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldador.sxyx.Activity.HistoryActivity;
import com.veldador.sxyx.Activity.ImageShowActivity;
import com.veldador.sxyx.Activity.LoginActivity;
import com.veldador.sxyx.Activity.MainActivity2;
import com.veldador.sxyx.Activity.VersionActivity;
import com.veldador.sxyx.Activity.YCRolesActivity;
import com.veldador.sxyx.Bean.HistoryBean;
import com.veldador.sxyx.Untils.DataCacheUtils;
import com.veldador.sxyx.Untils.Preferences;
import com.veldador.sxyx.fragm.FragmMe;
import com.veldador.sxyx.fragm.FragmentMain;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import host.AppHost;
import server.ExamServer;

/** Main screen tabs, me tab and logout, update log, local upload history, app update. */
public class MainMeUpdateTest extends AppTestBase {

    /**
     * Runs before each test; tests that want a dialog call setUpdate again before loginAs.
     */
    @Before
    public void noUpdate() {
        server.setUpdate("1", "1"); // the app's own versionCode: no update dialog
    }

    private int color(String id) {
        // getCurrentTextColor gives the colour the TextView currently draws with, as an ARGB int
        // comparable with resolved resource colours.
        return ((TextView) host.view(id)).getCurrentTextColor();
    }

    private int icon(String id) {
        // The Robolectric shadow of the drawable reports the resource id it was created from, so
        // icons compare as R.mipmap ids.
        return shadowOf(((ImageView) host.view(id)).getDrawable()).getCreatedFromResId();
    }

    private Object frame(MainActivity2 main) {
        // The fragment currently held by the R.id.frame container; each tab tap is expected to
        // replace it.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    @Test
    public void homeAndMeTabsSwitchFragmentsIconsAndColours() {
        // After login the top activity is expected to be MainActivity2; the cast fails otherwise.
        MainActivity2 main = (MainActivity2) loginAs("13800000001").top();
        // getColor resolves the resource to the ARGB int that getCurrentTextColor returns, so the
        // two can be compared.
        int green = main.getResources().getColor(R.color.color_00c62f);
        int black = main.getResources().getColor(R.color.black);
        assertTrue(frame(main) instanceof FragmentMain);
        // Packing the two icons and two colours into one list makes a failure show all four values
        // at once.
        assertEquals(Arrays.asList(R.mipmap.table1_2, R.mipmap.table2_1, green, black),
                Arrays.asList(icon("iv_main"), icon("iv_me"), color("tv_main"), color("tv_me")));
        host.click("llme");
        assertTrue(frame(main) instanceof FragmMe);
        assertEquals(Arrays.asList(R.mipmap.table1_1, R.mipmap.table2_2, black, green),
                Arrays.asList(icon("iv_main"), icon("iv_me"), color("tv_main"), color("tv_me")));
        host.click("llmain");
        assertTrue(frame(main) instanceof FragmentMain);
        assertEquals(green, color("tv_main"));
        assertEquals("考生核验", host.text("renzhng"));
    }

    @Test
    public void meTabShowsAccountAndOpensItsScreens() {
        loginAs("13800000001");
        host.click("llme");
        assertEquals("账号:13800000001", host.text("username"));
        assertEquals("主监考", host.text("tv_identity"));
        assertEquals("总监考", host.text("tv_Duty"));
        assertEquals("版本号V1.0.0", host.text("tv_version"));
        host.click("items_yichang");
        waitFor(YCRolesActivity.class);
        host.back();
        waitFor(MainActivity2.class);
        host.click("shangchuan");
        waitFor(HistoryActivity.class);
        host.back();
        waitFor(MainActivity2.class);
        host.click("left_edition");
        waitFor(VersionActivity.class);
    }

    @Test
    public void logoutClearsTokenAndDropsTheTask() {
        // The main activity is kept so that, besides the new top screen, its own destruction can
        // be checked after logout.
        MainActivity2 main = (MainActivity2) loginAs("13800000003").top();
        host.click("llme");
        host.click("back");
        waitFor(LoginActivity.class);
        // After logout the stored token reads back as an empty string.
        assertEquals("", Preferences.getToken());
        assertTrue(main.isDestroyed());
    }

    @Test
    public void expiredTokenOnResumeGoesToLoginWithTokenCleared() {
        loginAs("13800000001");
        server.stop(); // a restarted server no longer knows the token: status answers data false
        // Restarted on the same port, so the app's base address still reaches it.
        server = ExamServer.start(18080);
        // Set again on the new instance, since the @Before call went to the old one.
        server.setUpdate("1", "1");
        host.click("llme");
        host.click("left_edition");
        waitFor(VersionActivity.class);
        host.back(); // MainActivity2 resumes and checks its token
        waitFor(LoginActivity.class);
        assertEquals("", Preferences.getToken());
        assertEquals("token已过期！请重新登录！", AppHost.lastToast());
    }

    @Test
    public void updateLogListsServerEntriesAndRefreshes() {
        loginAs("13800000001");
        host.click("llme");
        host.click("left_edition");
        waitFor(VersionActivity.class);
        // Waits for exactly three rows before reading them; the rows are listed newest version
        // first.
        waitUntil("log entries shown", () -> host.views("versionNum").size() == 3);
        assertEquals(Arrays.asList("1.2.0", "1.1.0", "1.0.0"), host.texts("versionNum"));
        assertEquals("2024-11-05", host.texts("date").get(1));
        assertEquals("首个版本：登录、监考员人脸校验、考生护照核验。", host.texts("updateContent").get(2));
        // The shown download address points at the local test server's port.
        assertEquals("http://127.0.0.1:18080/download/app.apk", host.texts("address").get(0));

        ((TextView) host.view("versionNum")).setText(""); // shown again only when the list reloads
        SwipeRefreshLayout srl = (SwipeRefreshLayout) host.view("swipRefreshLayout");
        // host.pull performs the swipe; waiting for isRefreshing to turn false shows the refresh
        // has finished.
        host.pull("swipRefreshLayout");
        waitUntil("refresh ends", () -> !srl.isRefreshing());
        // Comparing the whole list catches the blanked first row being filled in again.
        waitUntil("list reloaded", () -> host.texts("versionNum").equals(Arrays.asList("1.2.0", "1.1.0", "1.0.0")));
    }

    @Test
    public void uploadHistoryIsEmptyThenListsCacheNewestFirst() {
        loginAs("13800000003");
        host.click("llme");
        host.click("shangchuan");
        waitFor(HistoryActivity.class);
        // With nothing stored under the HistoryBean cache key, the screen shows its empty text.
        assertEquals("暂无上传记录", host.text("empty"));
        host.back();
        waitFor(MainActivity2.class);

        // What an upload screen writes: newest first, one photo pair per picture set.
        ArrayList<HistoryBean.Data> list = new ArrayList<>();
        list.add(entry("1700000060000", "巡考核验", "13800000003", "", "/r1.jpg"));
        list.add(entry("1700000000000", "批量核验", "13800000003", "/h0.jpg", "/r0.jpg"));
        // Written under the same HistoryBean key that the screen reads, before the screen is
        // reopened, so the new list is loaded.
        DataCacheUtils.saveListCache(RuntimeEnvironment.getApplication(), list, "HistoryBean");

        host.click("shangchuan");
        waitFor(HistoryActivity.class);
        assertTrue(host.views("empty").isEmpty());
        assertEquals(Arrays.asList("类型：巡考核验", "类型：批量核验"), host.texts("type"));
        assertEquals("账号：13800000003", host.texts("username").get(0));
        // 1700000000000 ms falls in mid-November 2023 UTC; the regex leaves the day digit, hour
        // and minute open so the device time zone cannot break it, but the seconds always come out
        // as 20.
        assertTrue(host.texts("time").get(1).matches("时间：2023-11-1\\d \\d\\d:\\d\\d:20"));
        // Only an entry with a non-empty passport path gets a huzhao view, which gives one
        // passport view against two face views.
        assertEquals(1, host.views("huzhao").size());
        assertEquals(2, host.views("renxiang").size());
        host.click("huzhao", 0); // the second entry's passport photo (the first has none)
        waitFor(ImageShowActivity.class);
    }

    /**
     * Builds one history entry holding a single photo pair; an empty passport path means the entry
     * has no passport photo, as the huzhao count above expects.
     */
    private static HistoryBean.Data entry(String time, String type, String user, String huzhao, String renxiang) {
        HistoryBean.HistoryData pair = new HistoryBean.HistoryData();
        pair.setHuzhao(huzhao);
        pair.setRenxiang(renxiang);
        HistoryBean.Data d = new HistoryBean.Data();
        d.setTime(time);
        d.setType(type);
        d.setUsername(user);
        d.setData(new ArrayList<>(Arrays.asList(pair)));
        return d;
    }

    @Test
    public void optionalUpdateDownloadsFromServerAndAsksToInstall() {
        // Server version 2 is above the app's 1, and flag "1" asks for an optional dialog.
        server.setUpdate("2", "1");
        loginAs("13800000001");
        waitUntil("update dialog", () -> !host.views("tv_ok").isEmpty());
        assertEquals("V2", host.text("tv_version"));
        assertTrue(host.text("tv_message").startsWith("1. 护照识别更快更准"));
        assertEquals("以后再说", host.text("tv_cancel"));
        // Android 13 on never grants the legacy storage permissions; the download needs none.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both the shadow application and the host refuse the storage permissions, so the download
        // runs with neither granted.
        host.denyPermissions = true;
        host.click("tv_ok");
        waitUntil("installer asked", () -> !host.external.isEmpty());
        // The first intent in host.external is expected to be the install request; the last
        // segment of its data URI names the APK in the cache dir.
        Intent install = host.external.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // This MIME type is the standard one for Android APK packages.
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), install.getData().getLastPathSegment());
        assertEquals(32 * 1024, apk.length()); // the stand-in's whole update file
        // The download button's label turning to the install text marks the end of the download;
        // the further 500 ms pump shows no second install intent follows.
        waitUntil("download done", () -> "安装".equals(host.text("tv_download")));
        host.pump(500);
        assertEquals("the installer is asked once", 1, host.external.size());
    }

    @Test
    public void withoutTokenTheMainScreenGoesToLoginWithNoUpdateDialog() {
        server.setUpdate("2", "1");
        // A fresh host is booted and lands on the login screen.
        host = AppHost.boot(0);
        waitFor(LoginActivity.class);
        synchronized (server) { // the server answers the update check only after the screen has gone
            host.top().startActivity(new Intent(host.top(), MainActivity2.class));
            host.pump(1000);
        }
        // Once the lock is released the held update reply can arrive; two more seconds show that
        // it opens nothing over the login screen.
        host.pump(2000);
        assertTrue(host.top() instanceof LoginActivity);
        assertEquals("token已过期！请重新登录！", AppHost.lastToast());
    }

    @Test
    public void updateDialogOnlyForHigherVersionAndForcedHidesCancel() {
        server.setUpdate("1", "2"); // equal versionCode: nothing
        loginAs("13800000001");
        host.pump(2000);
        assertNull(upgrade());

        Preferences.saveToken("");
        server.setUpdate("3", "0"); // higher but "0": not enabled
        loginAs("13800000001");
        host.pump(2000);
        assertNull(upgrade());

        Preferences.saveToken("");
        server.setUpdate("3", "1"); // higher and optional: "以后再说" closes it
        loginAs("13800000001");
        waitUntil("optional update dialog", () -> upgrade() != null && !host.views("tv_cancel").isEmpty());
        host.click("tv_cancel");
        // After cancel the fragment is expected to be removed, so the tag lookup finds nothing.
        assertNull(upgrade());

        Preferences.saveToken("");
        server.setUpdate("3", "2"); // higher and forced: no way to close it
        loginAs("13800000001");
        waitUntil("forced update dialog", () -> !host.views("tv_ok").isEmpty());
        assertEquals("V3", host.text("tv_version"));
        assertTrue(host.views("tv_cancel").isEmpty());
        // With isCancelable false, back presses and outside taps cannot dismiss the forced dialog.
        assertFalse(upgrade().isCancelable());
        // The key event goes straight to the dialog's window, so the dialog's own key handling is
        // what gets checked.
        upgrade().getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        host.pump(300);
        assertFalse("a volume key leaves the forced update", host.views("tv_ok").isEmpty());
    }

    private DialogFragment upgrade() {
        // Looks up the update dialog by its fragment tag on the top activity; the cast fails when
        // anything but MainActivity2 is on top.
        return (DialogFragment) ((MainActivity2) host.top()).getSupportFragmentManager().findFragmentByTag("upgrade");
    }
}
