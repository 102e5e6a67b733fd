/*
 * Drives the app through the session screens as each duty sees them, with the exam server
 * answering. A login and the face self-check lead either to the centre → exam → session chain or
 * straight to the ordinary session list. The tests then read rows, search, follow row buttons,
 * refresh and log out. Pending pairs are set up by writing a PicBean list into DataCacheUtils
 * under 考试系统 plus the session id, and that entry decides whether a row shows its submit button.
 * The upload tests store the server's saved-batch count in before just ahead of the click, so
 * assertUploaded inspects only the batch the test itself caused.
 */
package com.veldador.sxyx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.veldador.sxyx.Activity.CameraSubmitActivity;
import com.veldador.sxyx.Activity.CameraSubmitActivity.PicBean;
import com.veldador.sxyx.Activity.ChooseKcActivity;
import com.veldador.sxyx.Activity.ChooseKdActivity;
import com.veldador.sxyx.Activity.ChooseKsActivity;
import com.veldador.sxyx.Activity.KsRolesActivity;
import com.veldador.sxyx.Activity.LoginActivity;
import com.veldador.sxyx.Activity.MainActivity;
import com.veldador.sxyx.Activity.TeacherRzActivity;
import com.veldador.sxyx.Activity.huzhaoActivity;
import com.veldador.sxyx.Bean.HistoryBean;
import com.veldador.sxyx.Untils.DataCacheUtils;
import com.veldador.sxyx.Untils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import host.AppHost;
import server.ExamServer;

/** Centre → exam → session, the ordinary sessions list, the batch upload of cached pairs. */
public class SessionsTest extends AppTestBase {

    /**
     * The Robolectric application: its files directory holds both the pictures written here and
     * the cache the app reads.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so the server's update answer is fixed before any login of the run.
     */
    @Before
    public void noUpdateDialog() {
        server.setUpdate("1", "0");
    }

    /** Logs in, opens the face self-check and its 常规核验 the way the app allows for this duty. */
    private void openSessions(String mobile) throws IOException {
        loginAs(mobile);
        host.click("renzhng");
        TeacherRzActivity rz = waitFor(TeacherRzActivity.class);
        // Only a duty other than 总监考 must pass the face capture. The test hands TeacherRzActivity
        // the result of its request 998 directly: RESULT_OK with a picture path in the filepath
        // extra.
        if (!"总监考".equals(Preferences.getDuty())) {
            // what the live face capture returns: the path of the invigilator's picture
            rz.onActivityResult(998, Activity.RESULT_OK, new Intent().putExtra("filepath", picture("face.jpg", "FACE").getPath()));
        }
        // The 常规核验 entry appears only after that step, so the click has to wait for it.
        waitUntil("self-check menu", () -> !host.views("changgui").isEmpty());
        host.click("changgui");
    }

    /**
     * Each picture is the ASCII bytes of "JPEG " plus content, so files with different content
     * differ byte for byte. Writing the same name again overwrites the earlier file.
     */
    private File picture(String name, String content) throws IOException {
        File f = new File(app.getFilesDir(), name);
        Files.write(f.toPath(), ("JPEG " + content).getBytes(StandardCharsets.US_ASCII));
        return f;
    }

    /**
     * huzhao is the document picture path and renxiang the portrait path, where "" means no
     * portrait. name is the upload state: "" means unsent and 上传成功 means sent.
     */
    private PicBean pair(String huzhao, String renxiang, String name) {
        PicBean p = new PicBean();
        p.huzhao = huzhao;
        p.renxiang = renxiang;
        p.name = name;
        return p;
    }

    /** Types the keyword, presses the keyboard's search key and waits for the sessions shown. */
    private void search(String keyword, String... subjects) {
        // Waits until the visible subject texts equal the given list exactly and in order. With no
        // subjects it waits for an empty list, as when no session matches the keyword.
        host.type("et_salesman", keyword);
        host.imeAction("et_salesman");
        waitUntil("sessions for '" + keyword + "'", () -> host.texts("subject").equals(List.of(subjects)));
    }

    @Test
    public void chiefGoesFromCentreToSessionRowActions() throws IOException {
        openSessions("13800000001");
        waitFor(ChooseKdActivity.class);
        waitUntil("centres", () -> host.texts("name").equals(List.of("海澜大学国际汉语考点")));
        assertEquals("KD31001", host.text("number"));
        host.click("ll");
        waitFor(ChooseKcActivity.class);
        waitUntil("exams", () -> host.texts("name").equals(List.of("第一考场", "第二考场")));
        assertEquals(List.of("明德楼 A201", "明德楼 A305"), host.texts("number"));
        // Index 1 picks the second exam (明德楼 A305). Its only session has id 103, and each row
        // button below passes that id in the id extra.
        host.click("ll", 1);
        waitFor(ChooseKsActivity.class);
        waitUntil("sessions", () -> host.texts("subject").equals(List.of("HSKK中级")));
        assertEquals(List.of("第二考场", "海澜大学国际汉语考点"), List.of(host.text("exam_name"), host.text("center")));

        host.click("kaoshenglist");
        assertEquals("103", waitFor(KsRolesActivity.class).getIntent().getStringExtra("id"));
        host.back();
        host.click("submit2");
        assertEquals("103", waitFor(huzhaoActivity.class).getIntent().getStringExtra("id"));
        host.back();
        // With nothing cached for 103, the row has no submit button.
        assertTrue(host.views("submit").isEmpty());
        host.click("piliang");
        waitFor(CameraSubmitActivity.class);
        // a pair taken on the capture screen (it saves its pages under this key)
        DataCacheUtils.saveListCache(app, List.of(pair(picture("h.jpg", "H").getPath(), picture("r.jpg", "R").getPath(), "")), "考试系统103");
        // Coming back from the capture screen redraws the list. The complete, unsent pair now
        // cached under 考试系统103 brings the submit button.
        host.click("back");
        waitFor(ChooseKsActivity.class);
        waitUntil("redrawn with submit", () -> !host.views("submit").isEmpty());
    }

    @Test
    public void patrolSeesItsCentresAndFiltersSessions() throws IOException {
        openSessions("13800000002");
        waitFor(ChooseKdActivity.class);
        waitUntil("both centres", () -> host.texts("name").equals(List.of("海澜大学国际汉语考点", "青溪外国语学院考点")));
        host.click("ll", 0);
        waitFor(ChooseKcActivity.class);
        waitUntil("exams", () -> host.views("name").size() == 2);
        host.click("ll", 0);
        waitFor(ChooseKsActivity.class);
        // The session list is ready once tv_position shows 1/2.
        waitUntil("sessions", () -> "1/2".equals(host.text("tv_position")));
        search("五级", "HSK五级");
        // A keyword no session matches: the list empties.
        search("托福");
        // Clearing the field without pressing the search key brings every session back, so the
        // filter also follows text changes.
        host.type("et_salesman", "");
        waitUntil("cleared: all again", () -> "1/2".equals(host.text("tv_position")));
        // Logging out returns to the login screen and leaves the saved token empty.
        host.click("outlogin");
        waitFor(LoginActivity.class);
        assertEquals("", Preferences.getToken());
    }

    @Test
    public void invigilatorListsOwnSessionsWithRowActions() throws IOException {
        openSessions("13800000004");
        waitFor(MainActivity.class);
        // This account goes from the self-check straight to MainActivity and sees only its own
        // session, id 201.
        waitUntil("own session", () -> host.texts("subject").equals(List.of("HSK三级")));
        assertEquals(List.of("第一考场", "博学楼 B102", "青溪外国语学院考点"),
                List.of(host.text("exam_name"), host.text("exam_address"), host.text("center")));
        // HSK四级 finds nothing here, although another session has that subject. 博学楼 matches only
        // the exam address, so search covers the address too.
        search("HSK四级");
        search("博学楼", "HSK三级");
        host.click("kaoshenglist");
        assertEquals("201", waitFor(KsRolesActivity.class).getIntent().getStringExtra("id"));
        host.back();
        host.click("submit2");
        assertEquals("201", waitFor(huzhaoActivity.class).getIntent().getStringExtra("id"));
        host.back();
        host.click("piliang");
        waitFor(CameraSubmitActivity.class);
        DataCacheUtils.saveListCache(app, List.of(pair(picture("h.jpg", "H").getPath(), picture("r.jpg", "R").getPath(), "")), "考试系统201");
        host.click("back");
        waitFor(MainActivity.class);
        waitUntil("redrawn with submit", () -> !host.views("submit").isEmpty());
        host.click("outlogin");
        waitFor(LoginActivity.class);
        assertEquals("", Preferences.getToken());
    }

    @Test
    public void expiredTokenOnRefreshGoesToLogin() throws IOException {
        openSessions("13800000001");
        waitFor(ChooseKdActivity.class);
        waitUntil("centres", () -> host.views("name").size() == 1);
        // the server restarts: the tokens it issued are gone
        server.stop();
        // The same port 18080, so the app still reaches the new server.
        server = ExamServer.start(18080);
        // The refresh sends a token the new server never issued. The app answers with the toast,
        // the login screen and an empty saved token.
        host.pull("swipRefreshLayout");
        waitFor(LoginActivity.class);
        assertEquals("token已过期！请重新登录！", AppHost.lastToast());
        assertEquals("", Preferences.getToken());
    }

    /** Session 101 gets two pairs to send, one without a portrait and one sent before; 102 none to send. */
    private void seedPairs() throws IOException {
        // Order matters to assertUploaded. In 101 the complete unsent entries sit at indexes 0 and
        // 2, so they become details 0 and 1 of the batch.
        DataCacheUtils.saveListCache(app, List.of(
                pair(picture("p1.jpg", "PASSPORT M70412358").getPath(), picture("f1.jpg", "FACE 1").getPath(), ""),
                pair(picture("p2.jpg", "PASSPORT C2918374").getPath(), "", ""),
                pair(picture("p3.jpg", "PASSPORT 548127963").getPath(), picture("f3.jpg", "FACE 3").getPath(), ""),
                pair(picture("p4.jpg", "PASSPORT 0").getPath(), picture("f4.jpg", "FACE 4").getPath(), "上传成功")), "考试系统101");
        DataCacheUtils.saveListCache(app, List.of(pair(picture("p5.jpg", "P5").getPath(), "", ""),
                pair(picture("p6.jpg", "P6").getPath(), picture("f6.jpg", "F6").getPath(), "上传成功")), "考试系统102");
    }

    /**
     * Checks the one batch added after before: session 101, the chosen model flag, and two matched
     * details, the second of whose portrait equals the bytes of f3.jpg. Then the cache must mark
     * indexes 0 and 2 sent and leave index 1 as "". The newest history entry, at index 0, must be
     * a 批量核验 of those two pairs.
     */
    private void assertUploaded(String isHsk) throws IOException {
        // Polls because the upload completes asynchronously; the count must reach exactly before +
        // 1.
        waitUntil("batch saved", () -> server.savedBatches().size() == 1 + before);
        Map<String, Object> batch = server.savedBatches().get(before);
        assertEquals("101", batch.get("kc_id"));
        assertEquals(isHsk, batch.get("is_hsk"));
        assertEquals(2, batch.get("matched"));
        @SuppressWarnings("unchecked")
        List<Map<String, String>> details = (List<Map<String, String>>) batch.get("details");
        assertEquals(2, details.size());
        assertArrayEquals(Files.readAllBytes(new File(app.getFilesDir(), "f3.jpg").toPath()), server.upload(details.get(1).get("benrenimg")));
        waitUntil("button hidden", () -> host.views("submit").isEmpty());
        List<PicBean> cache = DataCacheUtils.loadListCache(app, "考试系统101");
        assertEquals(List.of("上传成功", "", "上传成功", "上传成功"), List.of(cache.get(0).name, cache.get(1).name, cache.get(2).name, cache.get(3).name));
        List<HistoryBean.Data> history = DataCacheUtils.loadListCache(app, "HistoryBean");
        assertEquals("批量核验", history.get(0).getType());
        assertEquals(2, history.get(0).getData().size());
        assertEquals(new File(app.getFilesDir(), "p3.jpg").getPath(), history.get(0).getData().get(1).getHuzhao());
    }

    /**
     * Saved-batch count taken just before the submit click; assertUploaded reads the batch at this
     * index.
     */
    private int before;

    @Test
    public void sessionListUploadsCompletePairsAsHsk() throws IOException {
        seedPairs();
        openSessions("13800000001");
        waitFor(ChooseKdActivity.class);
        waitUntil("centres", () -> host.views("ll").size() == 1);
        host.click("ll");
        waitFor(ChooseKcActivity.class);
        waitUntil("exams", () -> host.views("ll").size() == 2);
        host.click("ll");
        waitFor(ChooseKsActivity.class);
        // Session 102 has no complete unsent pair, so its row has no submit; 101 (HSK四级) has two.
        search("五级", "HSK五级");
        assertTrue("nothing left to send in 102", host.views("submit").isEmpty());
        search("四级", "HSK四级");
        before = server.savedBatches().size();
        host.click("submit");
        assertEquals("批量上传模式选择", host.text("title"));
        // tv1 in the 批量上传模式选择 dialog sends is_hsk "1".
        host.click("tv1");
        assertUploaded("1");
    }

    @Test
    public void ordinaryListUploadsCompletePairsAsOther() throws IOException {
        seedPairs();
        // This account lands on MainActivity, whose list holds both 101 and 102, so the same seed
        // serves both upload tests.
        openSessions("13800000003");
        waitFor(MainActivity.class);
        search("五级", "HSK五级");
        assertTrue("nothing left to send in 102", host.views("submit").isEmpty());
        search("四级", "HSK四级");
        before = server.savedBatches().size();
        host.click("submit");
        assertEquals("其他", host.text("tv2"));
        // tv2, labelled 其他, sends is_hsk "2".
        host.click("tv2");
        assertUploaded("2");
    }

    @Test
    public void failedUploadLeavesCacheAndButton() throws IOException {
        // A zero-byte portrait file: the pair counts as complete, so submit shows, yet the upload
        // comes back with 上传失败！.
        File empty = new File(app.getFilesDir(), "empty.jpg");
        assertTrue(empty.createNewFile());
        DataCacheUtils.saveListCache(app, List.of(pair(picture("p1.jpg", "PASSPORT M70412358").getPath(), empty.getPath(), "")), "考试系统101");
        openSessions("13800000003");
        waitFor(MainActivity.class);
        waitUntil("a pair to send in 101", () -> !host.views("submit").isEmpty());
        before = server.savedBatches().size();
        host.click("submit");
        host.click("tv1");
        waitUntil("upload refused", () -> "上传失败！".equals(AppHost.lastToast()));
        // Keeps running after the toast so that any late save or cache write would show in the
        // asserts below.
        host.pump(500);
        assertEquals(before, server.savedBatches().size());
        // The entry stays unsent and the button stays, so the pair can be sent again.
        assertEquals("", DataCacheUtils.<PicBean>loadListCache(app, "考试系统101").get(0).name);
        assertTrue(!host.views("submit").isEmpty());
    }
}
