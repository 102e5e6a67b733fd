/*
 * End-to-end tests of the OCR scanner screens, patrol verification and non-passport verification,
 * for one candidate and for a paged batch. Helpers read the per-candidate photo cache from
 * DataCacheUtils, count the PNG crops the scanner saved and wait for the loading dialog to close.
 * A photo is taken by setting the host's next picture bytes before tapping an image slot.
 * Assertions then check toasts, the server's recorded student state and uploads, and the local
 * upload history. Some tests stop the server mid-flow and start a new one on the same port, which
 * no longer knows the login token.
 */
package com.veldador.sxyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.mlkit.vision.text.TextRecognition;
import com.veldador.sxyx.Activity.KsRolesActivity;
import com.veldador.sxyx.Activity.LoginActivity;
import com.veldador.sxyx.Activity.SFZHYActivity;
import com.veldador.sxyx.Activity.SFZHYAllSubmitActivity;
import com.veldador.sxyx.Activity.TeacherRzActivity;
import com.veldador.sxyx.Activity.XKHYActivity;
import com.veldador.sxyx.Bean.HistoryBean;
import com.veldador.sxyx.Bean.uploadImage;
import com.veldador.sxyx.HMS.CommonActivity;
import com.veldador.sxyx.HMS.CommonActivityNEW;
import com.veldador.sxyx.Untils.DataCacheUtils;
import com.veldador.sxyx.Untils.PassportValidator;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import host.AppHost;
import server.ExamServer;

/** OCR scanner, patrol verification, non-passport verification (single and batch). */
public class ScanVerifyTest extends AppTestBase {

    /** The testnumber+id photo cache keys of seed candidates 6 and 7 (session 103). */
    private static final String MICHAEL = "H731001103000000016", EMILY = "H731001103000000027";

    /**
     * Runs before each test so that no update dialog covers the screens under test.
     */
    @Before
    public void noUpdateOffered() {
        server.setUpdate("1", "0");
    }

    /**
     * Loads the list stored under a cache key; slot relies on it being empty, not null, when
     * nothing was saved.
     */
    private static List<uploadImage> cached(String key) {
        return DataCacheUtils.loadListCache(RuntimeEnvironment.getApplication(), key);
    }

    /** The path that the testnumber+id cache holds in this photo slot (0 to 2); "" when none. */
    private static String slot(String key, int n) {
        // Only the first cached entry is read, and any n other than 0 or 1 falls through to pic2,
        // so n=5 returns getPic2.
        List<uploadImage> c = cached(key);
        return c.isEmpty() ? "" : n == 0 ? c.get(0).getPic0() : n == 1 ? c.get(0).getPic1() : c.get(0).getPic2();
    }

    /** The scanner's saved crops (PNG) under the app's data directory. */
    private static long crops() {
        // Walks from the parent of filesDir, the app's data directory, so crops in any subfolder
        // are counted; try-with-resources closes the stream, which Files.walk keeps open on
        // directories.
        try (Stream<Path> files = Files.walk(RuntimeEnvironment.getApplication().getFilesDir().getParentFile().toPath())) {
            return files.filter(f -> f.toString().endsWith(".png")).count();
        } catch (IOException e) {
            // Wrapped as unchecked so crops can be called inside a waitUntil lambda.
            throw new UncheckedIOException(e);
        }
    }

    /** Waits, as a user does, until the loading spinner is gone. */
    private void settle() {
        // ShadowDialog lists every dialog shown so far; the spinner is the one whose content holds
        // iv_loading, and dismissed dialogs fail isShowing.
        waitUntil("loading done", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.isShowing() && d.findViewById(R.id.iv_loading) != null));
    }

    /** The user takes a photo of the candidate with this cache key in slot imageN; it is kept in the cache. */
    private void photo(int n, String picture, String key) {
        settle();
        // The current path is read first, so the wait below needs a new path and not one left from
        // an earlier photo in this slot.
        String before = slot(key, n);
        // The bytes the host returns for the next capture are set before the slot is tapped.
        AppHost.picture = picture.getBytes(StandardCharsets.UTF_8);
        host.click("image" + n);
        // The photo counts as taken only once the cache for this key holds a new, non-empty path
        // in that slot.
        waitUntil("photo " + n + " cached", () -> !slot(key, n).isEmpty() && !slot(key, n).equals(before));
    }

    @Test
    public void patrolFindsScannedNumberAndRecordsFacePhoto() {
        loginAs("13800000002");
        host.click("xkhy");
        waitFor(XKHYActivity.class);
        // Searching with an empty value field is refused with a prompt to scan first.
        host.click("search");
        assertTrue(AppHost.lastToast().startsWith("请点击拍照进行扫描"));
        host.type("value", "ZZ999999");
        host.click("search");
        waitUntil("unknown number refused", () -> "未查询到该考生信息".equals(AppHost.lastToast()));
        assertTrue(host.views("testnumber").isEmpty());

        // The next camera frames read this passport number.
        TextRecognition.putBeforeCamera("M70412358");
        host.click("scan");
        // The scanner must be on top and showing the read number before it is confirmed with yes.
        waitUntil("scanner shows the number", () -> host.top() instanceof CommonActivity && !host.views("value").isEmpty());
        assertEquals("M70412358", host.text("value"));
        host.click("yes");
        waitUntil("scanned candidate listed", () -> host.top() instanceof XKHYActivity && !host.views("testnumber").isEmpty());
        assertEquals("M70412358", host.text("value"));
        assertEquals("H43100110100000001", host.text("testnumber"));
        assertEquals("KIM MINJI", host.text("en_name"));
        // A newly found candidate starts unverified.
        assertEquals("未标记（未验证）", host.text("yanzheng"));

        settle();
        // The face capture's bytes are set after settle, so no spinner blocks the tap.
        AppHost.picture = "patrol face of KIM MINJI".getBytes(StandardCharsets.UTF_8);
        host.click("face");
        waitUntil("face verified", () -> "巡考核验成功".equals(host.text("yanzheng")));
        // On the server the student is flagged verified and the face upload is stored under its
        // admission number.
        assertEquals("1", server.studentState("H43100110100000001").get("is_verify"));
        assertNotNull(server.upload("uploads/face_H43100110100000001.jpg"));
        // The newest history entry, at index 0, records the patrol type and the logged-in account.
        List<HistoryBean.Data> history = DataCacheUtils.loadListCache(RuntimeEnvironment.getApplication(), "HistoryBean");
        assertEquals("巡考核验", history.get(0).getType());
        assertEquals("13800000002", history.get(0).getUsername());
    }

    @Test
    public void nonPassportScanThreePhotosSubmitted() {
        loginAs("13800000001");
        host.click("renzhng");
        waitFor(TeacherRzActivity.class);
        waitUntil("self-check menu", () -> !host.views("shenfenzheng").isEmpty());
        host.click("shenfenzheng");
        waitFor(SFZHYActivity.class);

        // Text without any number is read first, so the scanner saves a crop but stays open.
        TextRecognition.putBeforeCamera("UNITED KINGDOM");
        host.click("scan");
        waitFor(CommonActivityNEW.class);
        waitUntil("a frame read: its crop saved", () -> crops() > 0);
        host.pump(500);
        assertTrue("no number: the scanner reads on", host.top() instanceof CommonActivityNEW);
        // Once a frame holds an ID number, the scanner closes and the candidate is listed.
        TextRecognition.putBeforeCamera("JT482615");
        waitUntil("scanned candidate listed", () -> host.top() instanceof SFZHYActivity && !host.views("testnumber").isEmpty());
        assertEquals("EMILY CLARKE", host.text("en_name"));

        // Opens the photo dialog with its three image slots.
        host.click("face");
        photo(0, "portrait of EMILY CLARKE", EMILY);
        photo(1, "ID front JT482615", EMILY);
        host.click("submit");
        // Submitting with two of the three photos is refused with a toast.
        assertEquals("三张图片必传！", AppHost.lastToast());
        photo(2, "ID back JT482615", EMILY);
        host.click("submit");
        waitUntil("submitted", () -> "提交成功！".equals(AppHost.lastToast()));
        // The server marks the candidate verified, and the cached entry's state turns to 1.
        assertEquals("1", server.studentState("H73100110300000002").get("is_verify"));
        assertEquals("1", cached(EMILY).get(0).getState());
        host.click("face");
        // Reopening the dialog shows the submit label marked as already submitted.
        assertEquals("立即提交(已提交)", host.text("submit"));

        // The network drops while the three photos upload: every upload fails, the screen stays.
        server.stop();
        host.click("submit");
        // cz0 belongs to the photo dialog, so its absence shows the dialog closed after the failed
        // uploads.
        waitUntil("uploads refused: the photo dialog closes", () -> host.views("cz0").isEmpty());
        assertTrue(host.top() instanceof SFZHYActivity);
        // Restarted on the same port so the server field points at a running instance again.
        server = ExamServer.start(18080);
    }

    /** The chief's candidate list of session 103 (MICHAEL DAVIS, EMILY CLARKE). */
    private void openCandidatesOf103() {
        loginAs("13800000001");
        host.click("renzhng");
        waitFor(TeacherRzActivity.class);
        waitUntil("self-check menu", () -> !host.views("changgui").isEmpty());
        host.click("changgui");
        // Taps the first centre and then the second of the two exams to reach the session list.
        waitUntil("centres", () -> !host.views("ll").isEmpty());
        host.click("ll", 0);
        waitUntil("exams", () -> host.views("ll").size() == 2);
        host.click("ll", 1);
        waitUntil("sessions", () -> !host.views("kaoshenglist").isEmpty());
        host.click("kaoshenglist");
        waitFor(KsRolesActivity.class);
        // The submitsfz buttons appear only once the candidate rows have loaded.
        waitUntil("candidates", () -> !host.views("submitsfz").isEmpty());
    }

    @Test
    public void batchPagesKeepEachCandidatesPhotos() {
        openCandidatesOf103();
        // The first candidate's batch button opens the paged screen at position 1 of 2.
        host.click("submitsfz", 0);
        waitFor(SFZHYAllSubmitActivity.class);
        settle();
        assertEquals("1/2", host.text("tv_position"));
        assertEquals("H73100110300000001", host.text("number"));
        photo(0, "portrait of MICHAEL DAVIS", MICHAEL);

        // next_icon moves to the second candidate; photos taken there go to that candidate's own
        // cache key.
        host.click("next_icon");
        assertEquals("2/2", host.text("tv_position"));
        photo(0, "portrait of EMILY CLARKE", EMILY);
        photo(1, "ID front JT482615", EMILY);
        photo(2, "ID back JT482615", EMILY);
        host.click("submit");
        waitUntil("second submitted", () -> "提交成功！".equals(AppHost.lastToast()));
        assertEquals("1", server.studentState("H73100110300000002").get("is_verify"));

        // Back on the first page only the portrait was taken, so submit is refused and the server
        // keeps the candidate unverified.
        host.click("last_icon");
        settle();
        assertEquals("1/2", host.text("tv_position"));
        host.click("submit");
        assertEquals("三张图片必传！", AppHost.lastToast());
        assertEquals("0", server.studentState("H73100110300000001").get("is_verify"));
    }

    @Test
    public void batchWithoutItsListStaysOrGoesToLogin() {
        openCandidatesOf103();
        server.stop(); // the list cannot load
        host.click("submitsfz", 0);
        waitFor(SFZHYAllSubmitActivity.class);
        settle();
        // With no list loaded, paging both ways still leaves the batch screen on top.
        host.click("next_icon");
        host.click("last_icon");
        assertTrue(host.top() instanceof SFZHYAllSubmitActivity);
        host.click("back");
        server = ExamServer.start(18080); // a restarted server no longer knows the token
        host.click("submitsfz", 0);
        // Opening the batch again meets a server that rejects the old token, and the app is
        // expected to go to login.
        waitFor(LoginActivity.class);
        assertEquals("token已过期！请重新登录！", AppHost.lastToast());
    }

    @Test
    public void passportValidatorNumbers() {
        // passports: 6 to 9 capitals or digits
        assertTrue(PassportValidator.isValidPassportNumber("M70412358"));
        assertTrue(PassportValidator.isValidPassportNumber("C29183"));
        // C2918 has five characters, one short of six; the next number has ten, one over nine;
        // lowercase letters fail.
        assertFalse(PassportValidator.isValidPassportNumber("C2918"));
        assertFalse(PassportValidator.isValidPassportNumber("M704123581"));
        assertFalse(PassportValidator.isValidPassportNumber("m70412358"));
        // ID cards: US SSN, UK NINO, the 5-7-1 number; no rule for a Chinese ID
        assertEquals("532-71-4086", PassportValidator.isShenfenzhengNumber("SSN532-71-4086"));
        assertEquals("JT482615", PassportValidator.isShenfenzhengNumber("JT482615"));
        assertEquals("12345-1234567-1", PassportValidator.isShenfenzhengNumber("12345-1234567-1"));
        // An empty result means no rule matched: here an SSN without dashes, a NINO starting DQ,
        // an 18-character Chinese ID and a short dashed number.
        assertEquals("", PassportValidator.isShenfenzhengNumber("532714086"));
        assertEquals("", PassportValidator.isShenfenzhengNumber("DQ482615"));
        assertEquals("", PassportValidator.isShenfenzhengNumber("11010519491231002X"));
        assertEquals("", PassportValidator.isShenfenzhengNumber("5-71-40"));
        // admission numbers: H (HG, HX) and digits, 18 to 20 long
        assertTrue(PassportValidator.iszkz("H73100110300000001"));
        // HX followed by 16 digits is 18 characters and passes; a letter among the digits, a
        // missing H and a 17-character number all fail.
        assertTrue(PassportValidator.iszkz("HX7310011030000001"));
        assertFalse(PassportValidator.iszkz("HX731001103A000001"));
        assertFalse(PassportValidator.iszkz("X73100110300000001"));
        assertFalse(PassportValidator.iszkz("H7310011030000001"));
        assertFalse(PassportValidator.iszkz("11010519491231002X"));
    }
}
