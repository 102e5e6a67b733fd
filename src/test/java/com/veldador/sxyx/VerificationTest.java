/*
 * Runs the verification screens end to end against the exam server. A camera shot is played by
 * setting AppHost.picture and pressing the shutter on CustomCarema. toSessions and openLiveCheck
 * log in and reach the session list, from which the tests open the live check, a candidate's own
 * upload screen or the batch capture pages. Results are read from the screen, from the server's
 * student state and saved batches, and from the HistoryBean cache, where the newest entry sits at
 * index 0. Live checks and uploads change state on the server, and some tests stop and restart it
 * on port 18080.
 */
package com.veldador.sxyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.mlkit.vision.face.FaceDetection;
import com.veldador.sxyx.Activity.CameraSubmitActivity;
import com.veldador.sxyx.Activity.ChooseKsActivity;
import com.veldador.sxyx.Activity.CustomCarema;
import com.veldador.sxyx.Activity.KsRolesActivity;
import com.veldador.sxyx.Activity.LiveStudentActivity;
import com.veldador.sxyx.Activity.MainActivity2;
import com.veldador.sxyx.Activity.StudentSubmitPlActivity;
import com.veldador.sxyx.Activity.YZHistoryActivity;
import com.veldador.sxyx.Activity.huzhaoActivity;
import com.veldador.sxyx.Bean.HistoryBean;
import com.veldador.sxyx.Untils.DataCacheUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import host.AppHost;
import server.ExamServer;

/** The camera screen, passport / ID verification, per-candidate upload, batch capture. */
public class VerificationTest extends AppTestBase {

    @Test
    public void passportPhotoIdentifiesCandidateAndFaceMatches() {
        openLiveCheck("13800000001", null);
        host.click("takephoto");
        assertEquals("拍摄护照", shootScreen().text("title"));
        shoot("PASSPORT P<CHN M70412358");
        // The passport text is answered with the session's candidate, shown by admission number,
        // name and passport number.
        waitUntil("candidate shown", () -> host.text("testnumber").equals("准考证：H43100110100000001"));
        assertEquals("中文名：金敏智", host.text("cn_name"));
        assertEquals("护照：M70412358", host.text("card_number"));
        host.click("takephoto2");
        assertEquals("拍摄人像", shootScreen().text("title"));
        shoot("FACE OF KIM MINJI");
        // text() reads the screen itself, because a dialog may sit over the result label.
        waitUntil("face matched", () -> "验证结果：成功".equals(text("checkrenxiang")));
        assertEquals("1", server.studentState("H43100110100000001").get("is_verify"));
        assertEquals("现场校验", history().get(0).getType());

        // The next document's upload fails: nothing of KIM MINJI is paired with it.
        host.click("button2");
        // With the server down, the next document lookup ends in a connection-error toast. The
        // restarted server then serves submitAll, which still asks for a face because none was
        // taken for this document.
        server.stop();
        host.click("takephoto");
        shoot("PASSPORT P<CHN C2918374");
        waitUntil("upload refused", () -> AppHost.lastToast().contains("connect"));
        server = ExamServer.start(18080);
        host.click("submitAll");
        assertEquals("请上传人脸", AppHost.lastToast());
    }

    @Test
    public void idCardPathAndBatchSubmit() {
        openLiveCheck("13800000001", null);
        // tv_type then tv2 switches the document type to ID card before the shot.
        host.click("tv_type");
        host.click("tv2");
        host.click("takephoto");
        shoot("ID CARD C2918374");
        waitUntil("candidate shown", () -> host.text("card_number").equals("身份证：C2918374"));
        assertEquals("身份证名：NGUYEN VAN AN", host.text("en_name"));
        host.click("takephoto2");
        shoot("FACE");
        waitUntil("next-candidate prompt", () -> !host.views("button2").isEmpty());
        host.click("button2");
        host.click("submitAll");
        // tv1 sends the batch with is_hsk "1".
        host.click("tv1");
        waitUntil("batch saved", () -> "上传成功！".equals(AppHost.lastToast()));
        Map<String, Object> batch = lastBatch();
        assertEquals("101", batch.get("kc_id"));
        assertEquals("1", batch.get("is_hsk"));
        assertEquals(1, batch.get("matched"));
    }

    @Test
    public void unknownDocumentShowsServerMessageAndNoCandidate() {
        openLiveCheck("13800000001", null);
        host.click("takephoto");
        // Backing out of the camera without a shot leaves the result label with no verdict.
        shootScreen().click("back");
        waitFor(huzhaoActivity.class);
        assertEquals("验证结果：", host.text("checkhuzhao"));
        host.click("takephoto");
        // A passport number this session does not know: the verdict is 失败, the server's message is
        // toasted and no admission number is filled in.
        shoot("PASSPORT X0000000");
        waitUntil("refused", () -> "验证结果：失败".equals(text("checkhuzhao")));
        assertTrue(AppHost.lastToast().startsWith("未识别到该场次的考生"));
        assertEquals("准考证：", host.text("testnumber"));
        host.click("takephoto2");
        shoot("FACE");
        // With no identified candidate the face is not matched, and the label points to batch
        // upload.
        waitUntil("face not matched", () -> "验证结果：失败,请选择批量上传！".equals(text("checkrenxiang")));
        host.click("listbtn");
        waitFor(KsRolesActivity.class);
    }

    @Test
    public void livingSessionTakesTheFaceByBlinking() {
        openLiveCheck("13800000001", "HSK五级");
        host.click("takephoto");
        shoot("PASSPORT TZ1083452");
        waitUntil("candidate shown", () -> host.text("testnumber").equals("准考证：H53100110200000001"));
        // putBeforeCamera sets what face detection reports for the frames the host feeds every 200
        // ms. The first values are held for 800 ms before the second set, after which
        // LiveStudentActivity returns to huzhaoActivity without a click.
        FaceDetection.putBeforeCamera(0.1f, 0.1f);
        host.click("takephoto2");
        waitFor(LiveStudentActivity.class);
        host.pump(800);
        FaceDetection.putBeforeCamera(0.9f, 0.9f);
        waitFor(huzhaoActivity.class);
        // Cleared so these detection values do not carry into other tests.
        FaceDetection.clearCamera();
        waitUntil("face matched", () -> "验证结果：成功".equals(text("checkrenxiang")));
        assertEquals("1", server.studentState("H53100110200000001").get("is_verify"));
    }

    @Test
    public void perCandidateUploadSendsBothPhotosWithTheModel() {
        toSessions("13800000001");
        host.click("kaoshenglist");
        waitFor(KsRolesActivity.class);
        waitUntil("candidates listed", () -> !host.views("submitpl").isEmpty());
        host.click("submitpl");
        waitFor(StudentSubmitPlActivity.class);
        // submitAll checks the passport first, then the face, before it offers the model choice.
        host.click("submitAll");
        assertEquals("请上传护照", AppHost.lastToast());
        host.click("takephoto");
        shoot("PASSPORT M70412358");
        host.click("submitAll");
        assertEquals("请上传人脸", AppHost.lastToast());
        host.click("takephoto2");
        shoot("FACE");
        waitUntil("both photos", () -> !host.views("tvcz").isEmpty());
        host.click("submitAll");
        // tv2 picks the 其他 model. The upload sets is_batch for the candidate, and history records
        // a 批量核验.
        host.click("tv2");
        waitUntil("uploaded", () -> "上传成功！".equals(AppHost.lastToast()));
        assertEquals("1", server.studentState("H43100110100000001").get("is_batch"));
        assertEquals("批量核验", history().get(0).getType());
        host.back();
        host.click("details");
        waitFor(YZHistoryActivity.class);
        waitUntil("log shows the model", () -> host.views("remark").stream()
                .anyMatch(v -> ((TextView) v).getText().toString().contains("批量核验照片已提交（其他）")));
    }

    @Test
    public void batchPagesUploadAllButNotAnIncompletePage() {
        toSessions("13800000001");
        host.click("piliang");
        waitFor(CameraSubmitActivity.class);
        // On the first page, tv_last only toasts.
        host.click("tv_last");
        assertEquals("当前第一页！", AppHost.lastToast());
        takePage("PASSPORT M70412358", "FACE 1");
        // tv_next adds a second page after the filled one, giving 2/2.
        host.click("tv_next");
        assertEquals("2/2", host.text("tv_position"));
        host.click("image1");
        shoot("PASSPORT C2918374");
        waitUntil("passport on page 2", () -> !host.views("iv_delete1").isEmpty());
        int saved = server.savedBatches().size();
        // A page's own submit refuses while the page lacks a portrait.
        host.click("submit");
        assertEquals("请上传护照和人像", AppHost.lastToast());
        host.click("tv_type");
        host.click("tv2");
        // submitAll sends only complete pages. That gives one batch with one detail, and is_hsk
        // "2" from the tv2 choice made just before.
        host.click("submitAll");
        waitUntil("all uploaded", () -> !host.views("button2").isEmpty());
        host.click("button2");
        assertEquals(saved + 1, server.savedBatches().size());
        Map<String, Object> batch = lastBatch();
        assertEquals("2", batch.get("is_hsk"));
        assertEquals(1, ((List<?>) batch.get("details")).size());
        assertEquals(1, batch.get("matched"));
        assertEquals("批量核验", history().get(0).getType());
        // Deleting the current, incomplete page leaves page 1. Page 1 shows 上传成功 and refuses a
        // second submit.
        host.click("tv_delete");
        assertEquals("1/1", host.text("tv_position"));
        assertEquals("上传成功", host.text("upload_state"));
        host.click("submit");
        assertEquals("本页已经上传！", AppHost.lastToast());
    }

    @Test
    public void batchPagesSurviveRestartAndUploadOnePage() {
        toSessions("13800000001");
        // No page is cached for this session yet, so its row has no submit.
        assertTrue(host.views("submit").isEmpty());
        host.click("piliang");
        waitFor(CameraSubmitActivity.class);
        takePage("PASSPORT 548127963", "FACE 3");
        host.click("back");
        waitFor(ChooseKsActivity.class);
        waitUntil("result 11 shows the pending page", () -> !host.views("submit").isEmpty());
        // A new boot keeps the saved token and the page cache, so the pending page comes back as
        // 1/1 with both photos.
        host = AppHost.boot(0);
        waitFor(MainActivity2.class);
        openChiefSessions();
        host.click("piliang");
        waitFor(CameraSubmitActivity.class);
        assertEquals("1/1", host.text("tv_position"));
        assertEquals(2, host.views("iv_delete1").size() + host.views("iv_delete2").size());
        // iv_delete2 removes only the portrait. tv_delete will not remove the last remaining page.
        host.click("iv_delete2");
        assertEquals("删除成功", AppHost.lastToast());
        assertTrue(host.views("iv_delete2").isEmpty());
        host.click("tv_delete");
        assertEquals("至少保留一页", AppHost.lastToast());
        host.click("image2");
        shoot("FACE 3 AGAIN");
        waitUntil("face on page", () -> !host.views("iv_delete2").isEmpty());
        // The page's own submit sends it alone, with is_hsk "1" although no type was picked, and
        // the server marks the candidate is_batch.
        host.click("submit");
        waitUntil("page uploaded", () -> !host.views("button2").isEmpty());
        host.click("button2");
        assertEquals("上传成功", host.text("upload_state"));
        assertEquals("1", lastBatch().get("is_hsk"));
        assertEquals("1", server.studentState("H43100110100000003").get("is_batch"));
    }

    // ---- steps ----

    /** Logs in, leaves the update check aside and opens centre → exam → session (ChooseKs). */
    private void toSessions(String mobile) {
        // Set before login, so the update answer is in place before the app reaches its main
        // screen.
        server.setUpdate("0", "0");
        loginAs(mobile);
        openChiefSessions();
    }

    /** The live check (现场核验) of the first session, or of the one the search finds. */
    private void openLiveCheck(String mobile, String search) {
        toSessions(mobile);
        // With a search, waits until exactly one session shows and its subject equals the keyword,
        // so the submit2 click below belongs to that session.
        if (search != null) {
            host.type("et_salesman", search);
            host.imeAction("et_salesman");
            waitUntil("session found", () -> host.views("subject").size() == 1 && host.text("subject").equals(search));
        }
        host.click("submit2");
        waitFor(huzhaoActivity.class);
    }

    private void takePage(String passport, String face) {
        // image1 takes the document and image2 the portrait. The page is complete once both delete
        // icons show.
        host.click("image1");
        shoot(passport);
        host.click("image2");
        shoot(face);
        waitUntil("both photos on the page", () -> !host.views("iv_delete1").isEmpty() && !host.views("iv_delete2").isEmpty());
    }

    private AppHost shootScreen() {
        // Returns the host only once the camera screen is on top, so the camera screen's texts can
        // be read.
        waitFor(CustomCarema.class);
        return host;
    }

    /** On the camera screen: this picture is before the camera and the shutter is pressed. */
    private void shoot(String picture) {
        waitFor(CustomCarema.class);
        // Set before the shutter, so the capture returns these UTF-8 bytes as its picture.
        AppHost.picture = picture.getBytes(StandardCharsets.UTF_8);
        host.click("shutter");
        // Done once the camera screen has left the top, whatever screen replaces it.
        waitUntil("camera closed", () -> !(host.top() instanceof CustomCarema));
    }

    /** A text of the screen itself, under any dialog over it. */
    private String text(String id) {
        // Unlike host.text, which reads a shown dialog first, this looks the id up in the top
        // activity's own views. An unknown id fails with an exception.
        android.app.Activity a = host.top();
        return ((TextView) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()))).getText().toString();
    }

    private Map<String, Object> lastBatch() {
        // The newest saved batch; an empty list fails with an index error.
        List<Map<String, Object>> all = server.savedBatches();
        return all.get(all.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private static List<HistoryBean.Data> history() {
        return DataCacheUtils.loadListCache(RuntimeEnvironment.getApplication(), "HistoryBean");
    }
}
