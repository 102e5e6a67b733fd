/*
 * Robolectric end-to-end tests of the candidate screens. They drive the app through AppHost clicks
 * and text reads and check ExamServer's recorded state. Each test restarts the server, logs in
 * with a seeded mobile number whose role decides what the screens allow, and reaches its screen
 * through the helpers at the bottom. verifyElsewhere posts face comparisons straight to the server
 * before the UI loads, which seeds failed or matched records. Every check after an action goes
 * through waitUntil, because lists load asynchronously.
 */
package com.veldador.sxyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldador.sxyx.APP.Const;
import com.veldador.sxyx.Activity.HistoryActivity;
import com.veldador.sxyx.Activity.ImageShowActivity;
import com.veldador.sxyx.Activity.KsRolesActivity;
import com.veldador.sxyx.Activity.MainActivity;
import com.veldador.sxyx.Activity.MainActivity2;
import com.veldador.sxyx.Activity.SFZHYAllSubmitActivity;
import com.veldador.sxyx.Activity.StudentSubmitPlActivity;
import com.veldador.sxyx.Activity.TeacherRzActivity;
import com.veldador.sxyx.Activity.YCRolesActivity;
import com.veldador.sxyx.Activity.YZHistoryActivity;
import com.veldador.sxyx.Activity.huzhaoActivity;
import com.veldador.sxyx.Bean.HistoryBean;
import com.veldador.sxyx.Untils.DataCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import server.ExamServer;

/**
 * Candidate list, a candidate's log, abnormal records and the image viewer. A tall screen
 * lays out every candidate row of a session.
 */
@Config(qualifiers = "w360dp-h1600dp")
public class CandidatesTest extends AppTestBase {

    /**
     * KIM and NGUYEN are in the session that openSession opens, alongside a third candidate ending
     * in 3. TANAKA belongs to another session, which is why the filter tests single it out.
     */
    private static final String KIM = "H43100110100000001", NGUYEN = "H43100110100000002", TANAKA = "H53100110200000001";

    /** Each test starts from the seed: marks, statuses and records are the server's state. No update offered. */
    @Before
    public void freshServer() {
        // AppTestBase starts the server once per class, so restarting it on the same port here
        // drops whatever an earlier test changed.
        server.stop();
        server = ExamServer.start(18080);
        server.setUpdate("1", "0");
    }

    @Test
    public void candidateListMarksAbsentAndCancels() {
        openSession();
        // The seeded session holds three unmarked candidates: 0 absent, 0 verified, 3 unverified.
        waitUntil("statistics", () -> host.text("tip").equals("第一考场的HSK四级考试中，缺考0人，已完成核验0人，未核验3人"));
        assertEquals(Arrays.asList("姓名：KIM MINJI 金敏智", "姓名：NGUYEN VAN AN 阮文安", "姓名：SARAH JOHNSON 莎拉"), host.texts("name"));
        assertEquals(Arrays.asList("女", "男", "女"), host.texts("sex"));
        assertEquals("准考证号：" + KIM, host.texts("number").get(0));

        // Marks row 0, KIM, as absent. The server stores that as is_verify 2, and the row's button
        // switches to the cancel label.
        markFirstAbsent();
        assertEquals("设置非缺考", host.texts("is_verify").get(0));
        assertEquals("2", server.studentState(KIM).get("is_verify"));
        // The round trip through the log screen returns the list to the foreground before the
        // updated statistics are read: 1 absent, 2 unverified.
        host.click("details", 0);
        waitFor(YZHistoryActivity.class);
        host.back();
        waitUntil("statistics count the mark", () -> host.text("tip").equals("第一考场的HSK四级考试中，缺考1人，已完成核验0人，未核验2人"));

        // The same button now asks to restore the candidate. Confirming sets is_verify back to 0
        // on the server.
        host.click("is_verify", 0);
        assertEquals("是否恢复为：“非缺考”，确认则恢复", host.text("android:message"));
        host.click("android:button1");
        waitUntil("mark cancelled", () -> host.texts("verify").indexOf("异常标记：未标记") == 0);
        assertEquals("0", server.studentState(KIM).get("is_verify"));
    }

    @Test
    public void candidateLogListsItsRecords() {
        openSession();
        markFirstAbsent();
        host.click("details", 0);
        waitFor(YZHistoryActivity.class);
        waitUntil("log row", () -> !host.views("remark").isEmpty());
        // The log's first line starts with today's date in yyyy-MM-dd, because the mark was made
        // during this test.
        assertTrue(host.text("name").startsWith("考场时间：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        assertEquals("考        场：第一考场", host.text("number"));
        assertEquals(KIM, host.text("phone"));
        assertEquals("KIM MINJI", host.text("sex"));
        assertEquals("HSK四级", host.text("verify"));
        assertEquals("备注：标记缺考", host.text("remark"));
    }

    @Test
    public void abnormalRecordsShowMarksAndFailures() throws Exception {
        // An empty image fails the comparison and a non-empty one matches, so NGUYEN fails and
        // TANAKA passes.
        verifyElsewhere(NGUYEN, "");
        verifyElsewhere(TANAKA, "AAAA");
        openSession();
        markFirstAbsent();
        openAbnormalRecords();
        waitUntil("all records", () -> host.texts("phone").size() == 3);
        assertEquals(Arrays.asList(KIM, TANAKA, NGUYEN), host.texts("phone"));
        assertEquals("备注：标记缺考", host.texts("remark").get(0));
        // tv2 keeps the failures, which include KIM's absent mark. tv3 keeps only TANAKA's match.
        host.click("tv2");
        waitUntil("failed tab", () -> host.texts("phone").equals(Arrays.asList(KIM, NGUYEN)));
        host.click("tv3");
        waitUntil("verified tab", () -> host.texts("phone").equals(Arrays.asList(TANAKA)));
        host.click("tv1");
        // Back on the all tab, the keyword is applied by the IME action and leaves only NGUYEN.
        host.type("et_salesman", "NGUYEN");
        host.imeAction("et_salesman");
        waitUntil("keyword", () -> host.texts("phone").equals(Arrays.asList(NGUYEN)));
    }

    @Test
    public void imageViewerOpensAtIndexAndSwipes() {
        // An earlier upload on this device left one passport / face pair in the local history.
        HistoryBean.HistoryData pair = new HistoryBean.HistoryData();
        pair.setHuzhao("/passport.jpg");
        pair.setRenxiang("/face.jpg");
        HistoryBean.Data entry = new HistoryBean.Data();
        entry.setData(Arrays.asList(pair));
        // Written before loginAs boots the app, so the history screen finds this entry under the
        // HistoryBean key when it loads.
        DataCacheUtils.saveListCache(RuntimeEnvironment.getApplication(), Arrays.asList(entry), "HistoryBean");
        loginAs("13800000001");
        host.click("llme");
        host.click("shangchuan");
        waitFor(HistoryActivity.class);
        // Tapping the face picture opens the viewer on the second of the pair's two images, hence
        // 2/2.
        host.click("renxiang");
        waitFor(ImageShowActivity.class);
        assertEquals("2/2", host.text("tv_position"));
        // Direction 1 drags rightwards and shows the previous image (1/2). Direction -1 returns to
        // 2/2.
        swipe(host.view("rv1"), 1);
        waitUntil("first picture", () -> host.text("tv_position").equals("1/2"));
        swipe(host.view("rv1"), -1);
        waitUntil("second picture", () -> host.text("tv_position").equals("2/2"));
    }

    // ---- rules ----

    @Test
    public void tabsAndKeywordFilterTheCandidates() throws Exception {
        // NGUYEN's match puts him under the verified tab, and KIM's absent mark puts her under
        // tv2.
        verifyElsewhere(NGUYEN, "AAAA");
        openSession();
        markFirstAbsent();
        host.click("tv2");
        waitUntil("absent tab", () -> host.texts("name").equals(Arrays.asList("姓名：KIM MINJI 金敏智")));
        host.click("tv3");
        waitUntil("verified tab", () -> host.texts("name").equals(Arrays.asList("姓名：NGUYEN VAN AN 阮文安")));
        // The keyword is typed first and only takes effect when tv1 is tapped.
        host.type("et_salesman", "SARAH");
        host.click("tv1");
        waitUntil("keyword", () -> host.texts("name").equals(Arrays.asList("姓名：SARAH JOHNSON 莎拉")));
        // Clearing the text on its own, with no tap, brings all three rows back.
        host.type("et_salesman", "");
        waitUntil("cleared keyword", () -> host.texts("name").size() == 3);
    }

    @Test
    public void cancelAbsentDeniedToInvigilators() {
        // 13800000003 is an invigilator account. It has to pass its own face check (takephoto,
        // blink) first, and then reaches the candidates through MainActivity's session list rather
        // than the centre cascade.
        loginAs("13800000003");
        host.click("renzhng");
        waitFor(TeacherRzActivity.class);
        host.click("takephoto");
        blink();
        waitFor(TeacherRzActivity.class);
        waitUntil("menu", () -> !host.views("changgui").isEmpty());
        host.click("changgui");
        waitFor(MainActivity.class);
        waitUntil("sessions", () -> !host.views("kaoshenglist").isEmpty());
        host.click("kaoshenglist");
        waitFor(KsRolesActivity.class);
        waitUntil("candidates", () -> !host.views("name").isEmpty());
        markFirstAbsent();
        host.click("is_verify", 0);
        // The invigilator may mark absent, but cancelling is refused with a dialog and the server
        // keeps is_verify 2.
        assertEquals("你没有权限操作！", host.text("android:message"));
        host.click("android:button1");
        assertEquals("2", server.studentState(KIM).get("is_verify"));
    }

    @Test
    public void statusChangeOnlyWithoutSuccessAndKeepsItsLabel() throws Exception {
        // KIM matches and NGUYEN fails, while the third candidate, SARAH, has no comparison at
        // all.
        verifyElsewhere(KIM, "AAAA");
        verifyElsewhere(NGUYEN, "");
        openSession();
        waitUntil("rows", () -> host.texts("name").size() == 3);
        // Only rows without a successful comparison get an EditedState control: three rows minus
        // KIM gives 2.
        assertEquals("verified candidate offers no status change", 2, host.views("EditedState").size());
        host.type("et_salesman", "NGUYEN");
        host.click("tv1");
        // After the failed comparison, NGUYEN's row shows "* " before the name.
        waitUntil("keyword", () -> host.texts("name").equals(Arrays.asList("姓名：* NGUYEN VAN AN 阮文安")));
        host.click("EditedState");
        // The status picker reuses the name id for its three options. Index 1 is stored as
        // is_verify 4 and logged as the remark.
        assertEquals(Arrays.asList("未标记", "人工核验无误", "人工无法核验"), host.texts("name"));
        host.click("name", 1);
        waitUntil("picked label shown", () -> host.texts("verify").equals(Arrays.asList("异常标记：人工核验无误")));
        assertEquals("4", server.studentState(NGUYEN).get("is_verify"));
        host.click("details");
        waitFor(YZHistoryActivity.class);
        waitUntil("logged", () -> host.texts("remark").contains("备注：人工核验无误"));
        host.back();
        // KIM's match and NGUYEN's manual status make two of three verified.
        waitUntil("statistics count it", () -> host.text("tip").endsWith("已完成核验2人，未核验1人"));

        host.type("et_salesman", "SARAH");
        host.click("tv1");
        waitUntil("keyword", () -> host.texts("name").equals(Arrays.asList("姓名：SARAH JOHNSON 莎拉")));
        // SARAH has no comparison, so picking a status is refused and her is_verify stays 0.
        host.click("EditedState");
        host.click("name", 1);
        assertEquals("请先进行核验！", host.text("android:message"));
        host.click("android:button1");
        assertEquals("0", server.studentState("H43100110100000003").get("is_verify"));
    }

    @Test
    public void rowActionsOpenTheirScreensForThatCandidate() {
        // SARAH is the third candidate. So the all-submit screen opens on her at 3/3, and pic
        // shows her one photo under the server's photos path.
        openSession();
        host.type("et_salesman", "SARAH");
        host.click("tv1");
        waitUntil("keyword", () -> host.texts("name").size() == 1);
        host.click("pic");
        waitFor(ImageShowActivity.class);
        assertEquals("1/1", host.text("tv_position"));
        assertEquals(Const.baseurl + "photos/s3.png", host.top().getIntent().getStringArrayListExtra("urls").get(0));
        waitUntil("picture loaded", () -> ((ImageView) host.view("image")).getDrawable() != null);
        host.back();
        host.click("submitsfz");
        waitFor(SFZHYAllSubmitActivity.class);
        waitUntil("tapped candidate shown", () -> host.text("tv_position").equals("3/3"));
        assertEquals("SARAH JOHNSON 莎拉", host.text("name"));
        host.back();
        host.click("submit2");
        waitFor(huzhaoActivity.class);
        host.back();
        host.click("submitpl");
        waitFor(StudentSubmitPlActivity.class);
    }

    @Test
    public void filterCascadeNarrowsAbnormalRecords() throws Exception {
        // Two failed comparisons in different sessions give two records for the filter to narrow.
        verifyElsewhere(KIM, "");
        verifyElsewhere(TANAKA, "");
        loginAs("13800000001");
        openAbnormalRecords();
        waitUntil("all records", () -> host.texts("phone").size() == 2);
        // The cascade runs centre, then two exams, then three sessions. The third session is
        // scrolled into view before it is tapped, and only TANAKA's record is left.
        host.click("shaixuan");
        host.click("ll", 0);
        waitUntil("exams", () -> host.views("ll").size() == 2);
        host.click("ll", 1);
        waitUntil("sessions", () -> host.views("ll").size() == 3);
        scroll("rv3", 1);
        host.click("ll", 2);
        host.click("yes");
        waitUntil("one session", () -> host.texts("phone").equals(Arrays.asList(TANAKA)));
        // Picking the other exam shows its HSKK中级 sessions. Confirming with one of them leaves no
        // records.
        host.click("shaixuan");
        waitUntil("exams", () -> host.views("ll").size() == 3);
        scroll("rv2", 1);
        host.click("ll", 1);
        waitUntil("other exam's sessions", () -> host.texts("subject").contains("HSKK中级"));
        host.click("yes");
        waitUntil("no records", () -> host.texts("phone").isEmpty());
        host.click("shaixuan");
        // no resets the filter and both records return.
        host.click("no");
        waitUntil("reset", () -> host.texts("phone").size() == 2);
    }

    @Test
    public void otherDutiesFilterBySessionOnly() throws Exception {
        verifyElsewhere(KIM, "");
        verifyElsewhere(TANAKA, "");
        loginAs("13800000003");
        openAbnormalRecords();
        waitUntil("all records", () -> host.texts("phone").size() == 2);
        host.click("shaixuan");
        // For this account the filter lists sessions only, with no ll1 or ll2 rows.
        waitUntil("sessions", () -> host.views("ll").size() == 1);
        assertTrue(host.views("ll1").isEmpty() && host.views("ll2").isEmpty());
        scroll("rv3", 1);
        host.click("ll");
        host.click("yes");
        waitUntil("one session", () -> host.texts("phone").equals(Arrays.asList(TANAKA)));
    }

    // ---- helpers ----

    /** As 总监考: home → 考生核验 → 护照核验 → first centre → first exam → first session's 考生列表. */
    private void openSession() {
        loginAs("13800000001");
        openChiefSessions();
        host.click("kaoshenglist");
        waitFor(KsRolesActivity.class);
        waitUntil("candidates", () -> !host.views("name").isEmpty());
    }

    private void markFirstAbsent() {
        // android:button1 is the dialog's positive button, so this confirms the absent mark for
        // row 0.
        host.click("is_verify", 0);
        host.click("android:button1");
        waitUntil("marked absent", () -> host.texts("verify").indexOf("异常标记：缺考") == 0);
    }

    private void openAbnormalRecords() {
        while (!(host.top() instanceof MainActivity2)) host.back();
        host.click("llme");
        host.click("items_yichang");
        waitFor(YCRolesActivity.class);
    }

    /** A face comparison made on another device (巡考): a non-empty image matches, an empty one fails. */
    private static void verifyElsewhere(String testNo, String image) throws Exception {
        // Posts form-encoded fields straight to the server with account 13800000002's token, as
        // another device would. The test fails unless the reply is HTTP 200.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/addons/unidrink/User/studentFcaeverify").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("type=3&image=" + image + "&test_no=" + testNo + "&token="
                + server.tokenOf("13800000002")).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    /** The user drags a list one page: dir 1 shows the page before, -1 the page after. */
    private void swipe(View v, int dir) {
        // Eight moves, 16 ms apart, each add a twentieth of the width, ending 8/20 = 40% of the
        // width from the centre. The final pump lets the list settle on its page.
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f, from = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 8; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, from + dir * i * v.getWidth() / 20f, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 144, MotionEvent.ACTION_UP, from + dir * 8 * v.getWidth() / 20f, y, 0));
        host.pump(500);
    }

    /** The user scrolls a list of the shown dialog or screen to a row. */
    private void scroll(String id, int row) {
        ((RecyclerView) host.view(id)).scrollToPosition(row);
        // The pause lets the RecyclerView lay out the row it scrolled to before the caller clicks
        // it.
        host.pump(300);
    }
}
