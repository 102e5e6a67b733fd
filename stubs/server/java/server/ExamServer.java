package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the exam server (not the real one): a small working replacement that answers the
 * endpoints of the app's net/ERPAdminService (paths /addons/unidrink/User/*), the update check
 * (/appupdate) and the update download (/download/app.apk), with the field names and codes that
 * the app's Beans read. Data comes from the class-path resource /seed.json; all state (tokens,
 * uploads, verification status, absent marks, records, saved batches) lives in memory while it runs.
 *
 * Plain rules instead of the real server's work (nothing here is rebuilt):
 * - Sign-in: the app RSA-encrypts the password with a public key whose private half is not here,
 *   so a login is accepted when the mobile is a seed account and the password is a well-formed
 *   ciphertext: Base64 that decodes to exactly 256 bytes. Anything else: code 0, "账号或密码错误".
 * - Face comparison (userFcaeverify, studentFcaeverify): a non-empty image that decodes from Base64,
 *   for an existing account / candidate, matches (code "1"); an empty or undecodable image does not
 *   (code "0" with a msg).
 * - Document recognition (Studentverify, StudentverifyID, StudentverifyInfo, getPassportStr,
 *   Appsaveimg's passport pictures): the document image (an uploaded path such as uploads/x.jpg,
 *   or Base64) identifies the candidate of that session whose card number (as written or without
 *   '-') or test number occurs in the image's bytes read as ASCII; none: "未识别到该场次的考生".
 * Every endpoint that takes a token answers code "4001" (int 4001 for int-coded Beans) when the
 * token was not issued here; status answers code 1 with data false instead.
 * Candidate status is_verify: 0 unmarked, 1 verified, 2 absent, 3 人工无法核验, 4 人工核验无误;
 * "verified" (yiyanzheng, tab "1") means 1 or 4, "absent" (quekao, tab "3") means 2, and
 * weiyanzheng (tab "0") is the rest.
 * Records (a candidate's log, the abnormal list) have is_success "1" (verified), "0" (failed,
 * absent, 人工无法核验) or "" (batch photos submitted, not judged); the abnormal list's tabs
 * "-1" / "0" / "1" filter on it.
 */
public class ExamServer {

    private static final String API = "/addons/unidrink/User/";
    private static final String EXPIRED = "token已过期，请重新登录";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    // ---- seed model (Gson fills these from /seed.json) ----
    static class Seed {
        Map<String, String> system, update;
        List<Map<String, String>> updatelog;
        List<Account> accounts;
        List<Center> centers;
        List<Exam> exams;
        List<Session> sessions;
        List<Student> students;
    }

    static class Account {
        String mobile, username, identity, duty, avatar;
        List<String> centers = new ArrayList<>(), sessions = new ArrayList<>();
    }

    static class Center { String id, name, number; }

    static class Exam { String id, center_id, kcname, kcaddress; }

    static class Session { String id, exam_id, subject, Examtime, test_time, is_living; }

    static class Student {
        String id, session_id, testnumber, cn_name, en_name, sex, phone, card_number, pic;
        // run-time state
        String is_verify = "0", remark = "", face = "";
        int success, fail;
        boolean abnormal, batch;
        Map<String, String> nonpassport;
    }

    /** One verification record: a candidate's log entry and, filtered, an abnormal-list row. */
    static class Rec {
        Student st;
        String pic, remark, isSuccess;
        long time = System.currentTimeMillis() / 1000;
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final int port;
    private final Seed seed;
    private final Map<String, String> tokens = new HashMap<>();      // token -> mobile
    private final Map<String, byte[]> uploads = new HashMap<>();     // "uploads/x.jpg" -> bytes
    private final List<Rec> records = new ArrayList<>();             // newest first
    private final List<Map<String, Object>> batches = new ArrayList<>();
    private final byte[] apk;
    private String versionCode, updated;

    private ExamServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = http.getAddress().getPort();
        seed = loadSeed("http://127.0.0.1:" + this.port + "/");
        versionCode = seed.update.get("versionCode");
        updated = seed.update.get("updated");
        byte[] line = "stand-in update package of the exam app\n".getBytes(StandardCharsets.US_ASCII);
        apk = new byte[32 * 1024];
        for (int i = 0; i < apk.length; i++) apk[i] = line[i % line.length];
        addRoutes();
        http.createContext("/", this::serve);
        http.setExecutor(pool);
    }

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port) and returns it running. */
    public static ExamServer start(int port) {
        try {
            ExamServer s = new ExamServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        ExamServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Exam server stand-in listening on http://127.0.0.1:" + s.port() + "/");
    }

    // ---- public helpers for tests ----

    public int port() {
        return port;
    }

    /** A valid token for a seed account without logging in (issued once, then reused); null if unknown. */
    public synchronized String tokenOf(String mobile) {
        if (account(mobile) == null) return null;
        for (Map.Entry<String, String> e : tokens.entrySet()) if (e.getValue().equals(mobile)) return e.getKey();
        return issueToken(mobile);
    }

    /** The update check's answer from now on: versionCode, and updated "0" none, "1" optional, other forced. */
    public synchronized void setUpdate(String versionCode, String updated) {
        this.versionCode = versionCode;
        this.updated = updated;
    }

    /** The batches saved by Appsaveimg, oldest first: kc_id, is_hsk, account, time, details, matched. */
    public synchronized List<Map<String, Object>> savedBatches() {
        return new ArrayList<>(batches);
    }

    /** A candidate's state by test number: is_verify, success_count, fail_count, is_abnormal, is_batch, remark. */
    public synchronized Map<String, String> studentState(String testnumber) {
        for (Student st : seed.students) {
            if (st.testnumber.equals(testnumber)) {
                Map<String, String> state = new LinkedHashMap<>();
                state.put("is_verify", st.is_verify);
                state.put("success_count", "" + st.success);
                state.put("fail_count", "" + st.fail);
                state.put("is_abnormal", flag(st.abnormal));
                state.put("is_batch", flag(st.batch));
                state.put("remark", st.remark);
                return state;
            }
        }
        return null;
    }

    /** The stored bytes of an uploaded picture, by the path Appupload returned; null if none. */
    public synchronized byte[] upload(String path) {
        return uploads.get(path);
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            if (path.startsWith(API)) {
                Map<String, String> p = params(ex);
                Object reply;
                synchronized (this) {
                    reply = api(path.substring(API.length()), p);
                }
                if (reply == null) send(ex, 404, "application/json; charset=utf-8", json(fail("接口不存在")));
                else send(ex, 200, "application/json; charset=utf-8", json(reply));
            } else if (path.equals("/appupdate")) {
                Object reply;
                synchronized (this) {
                    reply = m("code", "200", "data", m("versionCode", versionCode, "updated", updated,
                            "url", "http://127.0.0.1:" + port + "/download/app.apk", "text", seed.update.get("text")));
                }
                send(ex, 200, "application/json; charset=utf-8", json(reply));
            } else if (path.equals("/download/app.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk);
            } else if (path.startsWith("/uploads/") && upload(path.substring(1)) != null) {
                byte[] b = upload(path.substring(1));
                send(ex, 200, isPng(b) ? "image/png" : "image/jpeg", b);
            } else if (path.startsWith("/photos/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", portrait(path));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }

    private static byte[] json(Object o) {
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    /** Query-string and form-body parameters together (a POST may carry the token in its query). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        try (InputStream in = ex.getRequestBody()) {
            parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---- endpoints ----

    /** The endpoints that take a token, by name; each gets the token's account and the parameters. */
    private final Map<String, BiFunction<Account, Map<String, String>, Object>> routes = new HashMap<>();

    private void addRoutes() {
        routes.put("getsystemInfo", (a, p) -> m("code", 1, "msg", "", "data", m("is_check", seed.system.get("is_check"))));
        routes.put("getcenterlist", (a, p) -> ok(m("list", centers(a))));
        routes.put("getExamlist", (a, p) -> ok(m("list", exams(a, p.get("centerid")))));
        routes.put("getExaminationlist", (a, p) -> ok(m("list", sessionRows(a, p.get("exam_id"), p.get("keyword")))));
        routes.put("APPgetExaminationlist", (a, p) -> ok(m("list", sessionRows(a, "", p.get("examname")))));
        routes.put("ExamStudentStatistics", (a, p) -> statistics(a, p.get("test_id")));
        routes.put("ExamStudentList", (a, p) -> studentList(a, p.get("test_id"), p.get("keyword"), p.get("is_success")));
        routes.put("getstudentExamination", (a, p) -> searchStudents(a, p.get("keyword")));
        routes.put("xunkaogetstudentExamination", (a, p) -> searchStudents(a, p.get("keyword")));
        routes.put("userFcaeverify", (a, p) -> image(p.get("image")) == null ? fail("人脸图片无效，请重新拍摄")
                : m("code", "1", "msg", "校验成功"));
        routes.put("studentFcaeverify", (a, p) -> studentFace(a, p.get("image"), p.get("test_no"), p.get("test_id"), p.get("type")));
        routes.put("Studentverify", (a, p) -> documentOfSession(a, p.get("image"), p.get("test_id")));
        routes.put("StudentverifyID", (a, p) -> documentOfSession(a, p.get("image"), p.get("test_id")));
        routes.put("StudentverifyInfo", (a, p) -> documentOfStudent(a, p.get("image"), p.get("student_id")));
        routes.put("getPassportStr", (a, p) -> passportStr(a, p.get("image")));
        routes.put("Appsaveimg", (a, p) -> saveBatch(a, p.get("details"), p.get("kc_id"), p.get("is_hsk")));
        routes.put("studentimglog", this::imageLog);
        routes.put("Nonpassportverification", this::nonPassport);
        routes.put("getstudentNonpassportLog", (a, p) -> nonPassportLog(a, p.get("student_id")));
        routes.put("quekaoaction", (a, p) -> markAbsent(a, p.get("test_id"), p.get("id")));
        routes.put("CancelquekaoAction", (a, p) -> cancelAbsent(a, p.get("test_id"), p.get("id")));
        routes.put("updateStudentverifystatus", (a, p) -> changeStatus(a, p.get("test_id"), p.get("id"), p.get("type")));
        routes.put("APPverifyResult", this::verifyResult);
        routes.put("verifyblackface", (a, p) -> student(a, p.get("id")) == null ? fail("考生不存在")
                : m("code", "1", "msg", "未命中公共黑名单"));
        routes.put("getstudentlog", (a, p) -> studentLog(a, p.get("testnumber")));
        routes.put("getAbnormallist", this::abnormalList);
    }

    /** Answers one endpoint (called under this server's lock); null for an unknown one. */
    private Object api(String name, Map<String, String> p) {
        switch (name) {
            case "login": return login(p.get("mobile"), p.get("password"));
            case "status": return m("code", 1, "msg", "", "data", tokens.containsKey(p.get("token")));
            case "getappupdatelog": return ok(m("list", seed.updatelog));
            case "Appupload": return appUpload(p.get("image"), p.get("filename"));
            default: break;
        }
        BiFunction<Account, Map<String, String>, Object> route = routes.get(name);
        if (route == null) return null;
        Account a = account(tokens.get(p.get("token")));
        if (a == null) {
            // SystemInfoBean reads an int code; the other token-taking Beans a String one.
            return m("code", "getsystemInfo".equals(name) ? (Object) 4001 : "4001", "msg", EXPIRED);
        }
        return route.apply(a, p);
    }

    private Object login(String mobile, String password) {
        Account a = account(mobile);
        byte[] cipher = base64(password);
        if (a == null || cipher == null || cipher.length != 256) {
            return m("code", 0, "msg", "账号或密码错误");
        }
        return m("code", 1, "msg", "登录成功", "data", m("token", issueToken(a.mobile), "avatar", a.avatar,
                "identity", a.identity, "username", a.username, "duty", a.duty));
    }

    private Object appUpload(String image, String filename) {
        byte[] b = base64(image);
        if (b == null) return fail("图片数据无效");
        return m("code", "1", "msg", "上传成功", "data", store(filename, b));
    }

    private List<Object> centers(Account a) {
        Set<Center> set = new LinkedHashSet<>();
        for (Session s : sessions(a)) set.add(center(s));
        return set.stream().map(c -> m("id", c.id, "name", c.name, "number", c.number)).collect(Collectors.toList());
    }

    private List<Object> exams(Account a, String centerId) {
        Set<Exam> set = new LinkedHashSet<>();
        for (Session s : sessions(a)) if (center(s).id.equals(centerId)) set.add(exam(s));
        return set.stream().map(e -> m("id", e.id, "kcname", e.kcname, "kcaddress", e.kcaddress,
                "center", centerOf(e).name)).collect(Collectors.toList());
    }

    private List<Object> sessionRows(Account a, String examId, String keyword) {
        List<Object> rows = new ArrayList<>();
        for (Session s : sessions(a)) {
            if (given(examId) && !s.exam_id.equals(examId)) continue;
            if (!matches(keyword, s.subject, exam(s).kcname, exam(s).kcaddress, s.Examtime, center(s).name)) continue;
            rows.add(m("id", s.id, "Examtime", s.Examtime, "subject", s.subject, "exam_name", exam(s).kcname,
                    "exam_address", exam(s).kcaddress, "center", center(s).name, "is_living", s.is_living));
        }
        return rows;
    }

    private Object statistics(Account a, String testId) {
        Session s = session(a, testId);
        if (s == null) return fail("场次不存在");
        int absent = 0, verified = 0, total = 0;
        for (Student st : studentsOf(s)) {
            total++;
            if (isAbsent(st)) absent++;
            if (isVerified(st)) verified++;
        }
        return ok(m("exam_name", exam(s).kcname, "subject", s.subject, "quekao", "" + absent,
                "yiyanzheng", "" + verified, "weiyanzheng", "" + (total - absent - verified)));
    }

    private Object studentList(Account a, String testId, String keyword, String tab) {
        Session s = session(a, testId);
        if (s == null) return fail("场次不存在");
        Predicate<Student> inTab = "3".equals(tab) ? ExamServer::isAbsent
                : "1".equals(tab) ? ExamServer::isVerified
                : "0".equals(tab) ? st -> !isAbsent(st) && !isVerified(st)
                : st -> true;
        List<Object> rows = new ArrayList<>();
        for (Student st : studentsOf(s)) {
            if (inTab.test(st) && matches(keyword, st.testnumber, st.cn_name, st.en_name, st.card_number, norm(st.card_number))) {
                rows.add(info(st, false));
            }
        }
        return ok(rows);
    }

    /** Candidates of the account's sessions whose test number or card number is the keyword. */
    private Object searchStudents(Account a, String keyword) {
        List<Object> rows = new ArrayList<>();
        String k = norm(keyword);
        for (Student st : students(a)) {
            if (!k.isEmpty() && (k.equals(norm(st.testnumber)) || k.equals(norm(st.card_number)))) rows.add(info(st, true));
        }
        return rows.isEmpty() ? m("code", "0", "msg", "未查询到该考生信息", "data", rows) : ok(rows);
    }

    private Object studentFace(Account a, String image, String testNo, String testId, String type) {
        Student st = null;
        for (Student c : given(testId) ? studentsOf(session(a, testId)) : students(a)) {
            if (norm(c.testnumber).equals(norm(testNo))) st = c;
        }
        if (st == null) return fail("未找到该考生");
        String what = "1".equals(type) ? "证件核验" : "3".equals(type) ? "巡考核验" : "现场核验";
        byte[] b = image(image);
        if (b == null) {
            st.fail++;
            st.abnormal = true;
            record(st, st.pic, what + "：人脸比对失败", "0");
            return fail("人脸比对失败");
        }
        st.face = store("face_" + st.testnumber, b);
        st.success++;
        st.is_verify = "1";
        record(st, st.face, what + "：人脸比对成功", "1");
        return m("code", "1", "msg", "人脸比对成功", "data", st.face);
    }

    private Object documentOfSession(Account a, String image, String testId) {
        Session s = session(a, testId);
        if (s == null) return fail("场次不存在");
        Student st = recognise(image(image), studentsOf(s));
        return st == null ? fail("未识别到该场次的考生") : m("code", "1", "msg", "识别成功", "data", info(st, false));
    }

    private Object documentOfStudent(Account a, String image, String studentId) {
        Student st = student(a, studentId);
        if (st == null) return fail("考生不存在");
        return recognise(image(image), List.of(st)) == null ? fail("证件信息与该考生不符")
                : m("code", "1", "msg", "识别成功", "data", info(st, false));
    }

    private Object passportStr(Account a, String image) {
        Student st = recognise(image(image), students(a));
        return st == null ? fail("未识别到证件号码") : m("code", "1", "msg", "识别成功", "data", st.card_number);
    }

    /** Appsaveimg: records the batch; each pair whose passport picture names a candidate of the session marks them. */
    private Object saveBatch(Account a, String details, String kcId, String isHsk) {
        Session s = session(a, kcId);
        if (s == null) return fail("场次不存在");
        List<Map<String, String>> pairs;
        try {
            pairs = GSON.fromJson(details, new TypeToken<List<Map<String, String>>>() {}.getType());
        } catch (RuntimeException e) {
            pairs = null;
        }
        if (pairs == null || pairs.isEmpty()) return fail("提交的数据为空或格式错误");
        int matched = 0;
        for (Map<String, String> pair : pairs) {
            Student st = recognise(image(pair.get("huzhaoimg")), studentsOf(s));
            if (st == null) continue;
            matched++;
            st.batch = true;
            record(st, given(pair.get("benrenimg")) ? pair.get("benrenimg") : st.pic, "批量核验照片已提交（" + hskText(isHsk) + "）", "");
        }
        batches.add(m("kc_id", kcId, "is_hsk", isHsk, "account", a.mobile, "time", "" + System.currentTimeMillis() / 1000,
                "details", pairs, "matched", matched));
        return m("code", "1", "msg", "提交成功，共" + pairs.size() + "组");
    }

    private Object imageLog(Account a, Map<String, String> p) {
        Student st = student(a, p.get("student_id"));
        if (st == null) return fail("考生不存在");
        String passport = p.get("huzhaoimg"), face = p.get("benrenimg");
        if (!given(passport) && !given(face)) return fail("请先上传照片");
        st.batch = true;
        record(st, given(face) ? face : passport, "批量核验照片已提交（" + hskText(p.get("is_hsk")) + "）", "");
        return m("code", "1", "msg", "上传成功");
    }

    private Object nonPassport(Account a, Map<String, String> p) {
        Student st = student(a, p.get("student_id"));
        if (st == null) return fail("考生不存在");
        Map<String, String> pics = new LinkedHashMap<>();
        for (String k : new String[]{"student_pic", "studentidphoto", "studentidphoto2"}) {
            String v = p.get(k);
            byte[] b = image(v);
            if (b == null) return fail("三张图片必传");
            pics.put(k, uploads.containsKey(uploadKey(v)) ? uploadKey(v) : store(k + "_" + st.testnumber, b));
        }
        pics.put("is_success", "1");
        st.nonpassport = pics;
        st.is_verify = "1";
        st.success++;
        record(st, pics.get("student_pic"), "非护照证件核验通过", "1");
        return m("code", "1", "msg", "提交成功");
    }

    private Object nonPassportLog(Account a, String studentId) {
        Student st = student(a, studentId);
        if (st == null) return fail("考生不存在");
        return st.nonpassport == null ? m("code", "1", "msg", "暂无记录") : ok(st.nonpassport);
    }

    private Object markAbsent(Account a, String testId, String id) {
        Student st = studentOfSession(a, testId, id);
        if (st == null) return fail("该场次没有这名考生");
        if (!"0".equals(st.is_verify)) return fail("只有未标记的考生可以设置缺考");
        st.is_verify = "2";
        record(st, st.pic, "标记缺考", "0");
        return m("code", "1", "msg", "已设置缺考");
    }

    private Object cancelAbsent(Account a, String testId, String id) {
        if (!"总监考".equals(a.duty) && !"巡考".equals(a.duty)) return fail("你没有权限操作！");
        Student st = studentOfSession(a, testId, id);
        if (st == null) return fail("该场次没有这名考生");
        if (!isAbsent(st)) return fail("该考生未标记缺考");
        st.is_verify = "0";
        records.removeIf(r -> r.st == st && "标记缺考".equals(r.remark));
        return m("code", "1", "msg", "已恢复为非缺考");
    }

    private Object changeStatus(Account a, String testId, String id, String type) {
        Student st = studentOfSession(a, testId, id);
        if (st == null) return fail("该场次没有这名考生");
        if (!"0".equals(type) && !"3".equals(type) && !"4".equals(type)) return fail("状态值无效");
        if (st.success > 0) return fail("该考生已核验成功，不能修改状态");
        st.is_verify = type;
        if ("4".equals(type)) record(st, st.pic, "人工核验无误", "1");
        if ("3".equals(type)) {
            st.abnormal = true;
            record(st, st.pic, "人工无法核验", "0");
        }
        return m("code", "1", "msg", "修改成功");
    }

    private Object verifyResult(Account a, Map<String, String> p) {
        Student st = studentOfSession(a, p.get("test_id"), p.get("student_id"));
        if (st == null) return fail("该场次没有这名考生");
        boolean passed = "1".equals(p.get("is_success"));
        if (passed) {
            st.is_verify = "1";
            st.success++;
        } else {
            st.fail++;
            st.abnormal = true;
        }
        st.remark = p.getOrDefault("remark", "");
        record(st, given(st.face) ? st.face : st.pic, given(st.remark) ? st.remark : passed ? "核验通过" : "核验未通过", passed ? "1" : "0");
        return m("code", "1", "msg", "提交成功");
    }

    private Object studentLog(Account a, String testnumber) {
        List<Object> rows = new ArrayList<>();
        for (Rec r : records) {
            if (session(a, r.st.session_id) != null && r.st.testnumber.equals(testnumber)) rows.add(row(r));
        }
        return ok(m("list", rows));
    }

    private Object abnormalList(Account a, Map<String, String> p) {
        String tab = p.get("is_success"), centerId = p.get("center_id"), examId = p.get("exam_id"),
                sessionId = p.get("examination_id");
        List<Object> rows = new ArrayList<>();
        for (Rec r : records) {
            Session s = session(a, r.st.session_id);
            if (s == null) continue;
            if (tab != null && !tab.isEmpty() && !"-1".equals(tab) && !tab.equals(r.isSuccess)) continue;
            if (given(centerId) && !center(s).id.equals(centerId)) continue;
            if (given(examId) && !s.exam_id.equals(examId)) continue;
            if (given(sessionId) && !s.id.equals(sessionId)) continue;
            if (!matches(p.get("keyword"), r.st.testnumber, r.st.en_name, r.st.cn_name, r.st.card_number, s.subject, r.remark)) continue;
            rows.add(row(r));
        }
        return ok(m("list", rows));
    }

    // ---- state helpers ----

    private void record(Student st, String pic, String remark, String isSuccess) {
        Rec r = new Rec();
        r.st = st;
        r.pic = pic;
        r.remark = remark;
        r.isSuccess = isSuccess;
        records.add(0, r);
    }

    private Map<String, Object> row(Rec r) {
        Session s = sessionById(r.st.session_id);
        return m("pic", r.pic, "createtime", "" + r.time, "exam", exam(s).kcname, "testnumber", r.st.testnumber,
                "en_name", r.st.en_name, "subject", s.subject, "remark", r.remark);
    }

    /**
     * One candidate with every field the candidate Beans read (ExamStudentListBean,
     * StudentExaminationBean, APPStudentverifyBean); counts as ints for StudentExaminationBean.
     */
    private Map<String, Object> info(Student st, boolean intCounts) {
        Session s = sessionById(st.session_id);
        Exam e = exam(s);
        Center c = center(s);
        return m("id", st.id, "pic", given(st.face) ? st.face : st.pic, "testnumber", st.testnumber,
                "cn_name", st.cn_name, "en_name", st.en_name, "sex", st.sex, "phone", st.phone,
                "card_number", st.card_number, "is_verify", st.is_verify, "remark", st.remark,
                "success_count", intCounts ? (Object) st.success : "" + st.success,
                "fail_count", intCounts ? (Object) st.fail : "" + st.fail,
                "is_living", s.is_living, "is_abnormal", flag(st.abnormal), "is_batch", flag(st.batch),
                "exam_text", e.kcname + " " + e.kcaddress, "subject", s.subject, "test_time", s.test_time,
                "test_address", c.name + " " + e.kcaddress, "center_name", c.name, "center_number", c.number);
    }

    private String issueToken(String mobile) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, mobile);
        return t;
    }

    /** Stores a picture and returns its path, served back at "/" + path. */
    private String store(String name, byte[] b) {
        String base = name == null ? "" : name.replaceAll("(?i)\\.(jpe?g|png)$", "").replaceAll("[^A-Za-z0-9_.-]", "");
        if (base.isEmpty()) base = UUID.randomUUID().toString();
        String path = "uploads/" + base + (isPng(b) ? ".png" : ".jpg");
        for (int n = 2; uploads.containsKey(path); n++) path = "uploads/" + base + "_" + n + (isPng(b) ? ".png" : ".jpg");
        uploads.put(path, b);
        return path;
    }

    /** A picture given as an uploaded path (as Appupload returned it, or a URL ending so) or as Base64. */
    private byte[] image(String v) {
        if (!given(v)) return null;
        byte[] stored = uploads.get(uploadKey(v));
        return stored != null ? stored : base64(v.startsWith("data:") ? v.substring(v.indexOf(',') + 1) : v);
    }

    private static String uploadKey(String v) {
        return v == null ? "" : v.replaceFirst("^https?://[^/]+/", "").replaceFirst("^/+", "");
    }

    /** Document rule: the first candidate whose card number or test number occurs in the bytes. */
    private static Student recognise(byte[] img, List<Student> candidates) {
        if (img == null) return null;
        String text = new String(img, StandardCharsets.ISO_8859_1).toUpperCase(Locale.ROOT);
        for (Student st : candidates) {
            if (text.contains(st.testnumber.toUpperCase(Locale.ROOT)) || text.contains(st.card_number.toUpperCase(Locale.ROOT))
                    || text.contains(norm(st.card_number))) {
                return st;
            }
        }
        return null;
    }

    // ---- seed lookups; an account sees the sessions it lists and every session of its centres ----

    private List<Session> sessions(Account a) {
        List<Session> list = new ArrayList<>();
        for (Session s : seed.sessions) if (a.sessions.contains(s.id) || a.centers.contains(center(s).id)) list.add(s);
        return list;
    }

    private Session session(Account a, String id) {
        for (Session s : sessions(a)) if (s.id.equals(id)) return s;
        return null;
    }

    private List<Student> students(Account a) {
        List<Student> list = new ArrayList<>();
        for (Session s : sessions(a)) list.addAll(studentsOf(s));
        return list;
    }

    private List<Student> studentsOf(Session s) {
        if (s == null) return Collections.emptyList();
        return seed.students.stream().filter(st -> st.session_id.equals(s.id)).collect(Collectors.toList());
    }

    private Student student(Account a, String id) {
        for (Student st : students(a)) if (st.id.equals(id)) return st;
        return null;
    }

    private Student studentOfSession(Account a, String testId, String id) {
        for (Student st : studentsOf(session(a, testId))) if (st.id.equals(id)) return st;
        return null;
    }

    private Account account(String mobile) {
        for (Account a : seed.accounts) if (a.mobile.equals(mobile)) return a;
        return null;
    }

    private Session sessionById(String id) {
        for (Session s : seed.sessions) if (s.id.equals(id)) return s;
        throw new IllegalStateException("seed: no session " + id);
    }

    private Exam exam(Session s) {
        for (Exam e : seed.exams) if (e.id.equals(s.exam_id)) return e;
        throw new IllegalStateException("seed: no exam " + s.exam_id);
    }

    private Center centerOf(Exam e) {
        for (Center c : seed.centers) if (c.id.equals(e.center_id)) return c;
        throw new IllegalStateException("seed: no centre " + e.center_id);
    }

    private Center center(Session s) {
        return centerOf(exam(s));
    }

    private static Seed loadSeed(String base) throws IOException {
        try (InputStream in = ExamServer.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IOException("seed.json is not on the class path");
            LocalDate today = LocalDate.now();
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("${today}", today.toString())
                    .replace("${tomorrow}", today.plusDays(1).toString())
                    .replace("${base}", base);
            return GSON.fromJson(text, Seed.class);
        }
    }

    // ---- small helpers ----

    private static boolean isAbsent(Student st) {
        return "2".equals(st.is_verify);
    }

    private static boolean isVerified(Student st) {
        return "1".equals(st.is_verify) || "4".equals(st.is_verify);
    }

    /** A filter value counts when it is neither empty nor the app's "0" (= no choice). */
    private static boolean given(String v) {
        return v != null && !v.trim().isEmpty() && !"0".equals(v.trim());
    }

    private static boolean matches(String keyword, String... fields) {
        if (keyword == null || keyword.trim().isEmpty()) return true;
        String k = keyword.trim().toUpperCase(Locale.ROOT);
        for (String f : fields) if (f != null && f.toUpperCase(Locale.ROOT).contains(k)) return true;
        return false;
    }

    /** A document or test number as the scanner reports it: letters and digits only, upper case. */
    private static String norm(String v) {
        return v == null ? "" : v.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
    }

    private static byte[] base64(String v) {
        if (v == null) return null;
        try {
            byte[] b = Base64.getDecoder().decode(v.replaceAll("\\s", ""));
            return b.length == 0 ? null : b;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean isPng(byte[] b) {
        return b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    }

    private static String hskText(String isHsk) {
        return "1".equals(isHsk) ? "HSK" : "其他";
    }

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    private static Map<String, Object> ok(Object data) {
        return m("code", "1", "msg", "成功", "data", data);
    }

    private static Map<String, Object> fail(String msg) {
        return m("code", "0", "msg", msg);
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    /** A plain generated portrait for the seed's photos/*.png (registered photos, avatars). */
    private static byte[] portrait(String path) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xDCE4EE));
        g.fillRect(0, 0, 90, 120);
        g.setColor(new Color(0x404040 + (Math.abs(path.hashCode()) % 0x808080)));
        g.fillOval(25, 16, 40, 48);
        g.fillRoundRect(8, 72, 74, 70, 36, 36);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
